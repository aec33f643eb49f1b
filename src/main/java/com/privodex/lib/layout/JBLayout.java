/*
 * Holds one layout definition parsed from string attributes, such as those read from an XML
 * element by getAttributeMap. The map constructor reads type-specific keys to fill ratio,
 * baseSize, slotCount and the options map, then snapshots them into the default fields.
 * changeAspect and exchangeAspect rewrite ratio, baseSize and options from those defaults. The
 * copy constructor and clone duplicate the layout so that a copy can be rotated without touching
 * the original. The static parsers turn the compact text formats for points, slots, pivots and
 * ratios into lists and maps.
 */
package com.privodex.lib.layout;

import android.util.Log;

import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JBLayout implements Cloneable {

    private static final String TAG = "JBLayout";

    // MARK: - Variables
    // MARK: Public Variables
    public String name;
    public String flurryName;
    public int slotCount;
    public boolean premium;
    public Type type;

    /**
     * Each pair holds the parsed value (default) and the value in effect; only the non-default
     * fields change when the aspect is switched.
     */
    public JBSize<Float> defaultRatio = new JBSize<>(), ratio = new JBSize<>();
    public JBSize<Float> defaultBaseSize = new JBSize<>(), baseSize = new JBSize<>();

    // MARK: Private Variables
    private JBLayoutCollection collection;

    /**
     * Options follow the same default/current split as the sizes; for JOIN layouts they hold
     * joinWidth and joinHeight as the original strings, which the aspect methods exchange.
     */
    private HashMap<String, Object> defaultOptions = new HashMap<>();
    private HashMap<String, Object> options = new HashMap<>();

    /**
     * The map constructor fills this with 0 up to slotCount minus 1.
     */
    private List<Integer> slotIndexes = new ArrayList<>();

    private List<JBLayoutElement> elements = new ArrayList<>();
    private List<JBLayoutAttachment> attachments = new ArrayList<>();

    // MARK: - Enums
    public enum Type {
        NONE,
        JOIN,
        MOLDIV_BASIC,
        PATHS,
        MAGAZINE;

        public static Type fromString(String value) {
            // A null value, as from a map without a "type" key, makes this equals call throw;
            // unknown strings map to NONE.
            if (value.equals("join")) {
                return JOIN;
            } else if (value.equals("moldiv-basic")) {
                return MOLDIV_BASIC;
            } else if (value.equals("paths")) {
                return PATHS;
            } else if (value.equals("magazine")) {
                return MAGAZINE;
            }
            return NONE;
        }

        public String asString() {
            if (this == JOIN) {
                return "join";
            } else if (this == MOLDIV_BASIC) {
                return "moldiv-basic";
            } if (this == PATHS) {
                return "paths";
            } if (this == MAGAZINE) {
                return "magazine";
            }
            return "none";
        }
    }

    // MARK: - Constructor
    public JBLayout() { }

    /**
     * Elements and attachments are cloned one by one, while the option maps copy only their
     * entries. List values such as points or slots therefore stay shared with the source layout,
     * as does collection.
     */
    public JBLayout(JBLayout layout) {

        type = layout.type;
        name = layout.name;
        flurryName = layout.flurryName;
        defaultRatio.set(layout.defaultRatio);
        ratio.set(layout.ratio);
        defaultBaseSize.set(layout.defaultBaseSize);
        baseSize.set(layout.baseSize);
        slotCount = layout.slotCount;
        collection = layout.collection;
        premium = layout.premium;

        defaultOptions.putAll(layout.defaultOptions);
        options.putAll(layout.options);

        for (JBLayoutAttachment attachment : layout.attachments) {
            attachments.add(attachment.clone());
        }

        for (JBLayoutElement element : layout.elements) {
            elements.add(element.clone());
        }

        slotIndexes.addAll(layout.slotIndexes);
    }

    public JBLayout(Map<String, String> attributeMap) {

        Map<String, Object> extraOptions = new HashMap<>();

        // PATHS and NONE match none of the branches below, so they keep slotCount 0, get no slot
        // indexes and leave ratio and baseSize as constructed.
        type = Type.fromString(attributeMap.get("type"));

        name = attributeMap.get("name");
        flurryName = attributeMap.get("flurry");

        if (type == Type.JOIN) {

            ratio.set(JBSize.getFloatSize(attributeMap.get("ratio")));

            if (attributeMap.containsKey("baseSize")) {
                baseSize.set(JBLayoutUtil.getFloatSize(attributeMap.get("baseSize")));
            } else {
                baseSize.set(JBSize.getFloatZeroSize());
            }

            // Example: joinWidth "2" and joinHeight "3" give six slots, indexes 0 to 5; both keys
            // must be present and numeric, or parseInt throws.
            slotCount = Integer.parseInt(attributeMap.get("joinWidth")) * Integer.parseInt(attributeMap.get("joinHeight"));

            extraOptions.put("joinWidth", attributeMap.get("joinWidth"));
            extraOptions.put("joinHeight", attributeMap.get("joinHeight"));

        } else if (type == Type.MOLDIV_BASIC) {

            // MOLDIV_BASIC always uses a square ratio, whatever the attributes say.
            ratio.set(1f, 1f);

            if (attributeMap.containsKey("baseSize")) {
                baseSize.set(JBLayoutUtil.getFloatSize(attributeMap.get("baseSize")));
            } else {
                baseSize.set(JBSize.getFloatZeroSize());
            }

            slotCount = Integer.parseInt(attributeMap.get("numberOfSlots"));

            extraOptions.put("points", JBLayout.getPoints(attributeMap.get("points")));
            extraOptions.put("slots", JBLayout.getSlots(attributeMap.get("slots")));
            extraOptions.put("pivots", JBLayout.getPivots(attributeMap.get("pivots")));


        } else if (type == Type.MAGAZINE) {

            // Unlike JOIN, the magazine ratio goes through getRatio as colon-separated width and
            // height, so "3:4" gives 3 by 4; baseSize is read here without a presence check.
            ratio.set(JBLayout.getRatio(attributeMap.get("ratio")));

            baseSize.set(JBLayoutUtil.getFloatSize(attributeMap.get("baseSize")));

            slotCount = Integer.parseInt(attributeMap.get("numberOfSlots"));

            extraOptions.put("thumbnail", JBLayout.getThumbnailImage(attributeMap.get("thumbnailImage")));
            extraOptions.put("coord", attributeMap.get("coordType"));

        }

        // This loop runs after the type branches because slotCount is only known there.
        for (int i = 0; i < slotCount; i++) {
            slotIndexes.add(i);
        }

        // Defaults are taken after parsing so that changeAspect can always rebuild the current
        // values from the unrotated originals.
        defaultRatio.set(ratio);
        defaultBaseSize.set(baseSize);

        defaultOptions.putAll(extraOptions);
        options.putAll(extraOptions);

        // premium
        if (attributeMap.containsKey("premium")) {
            // Only the exact value 1 marks a layout premium; a missing key leaves the field false.
            premium = (Integer.parseInt(attributeMap.get("premium")) == 1);
        }
    }

    /**
     * Builds a single-slot join layout through the normal parsing path, so it gets the same fields
     * and defaults as one read from attributes.
     */
    public static JBLayout getDefaultLayout() {

        Map<String, String> layoutAttribute = new HashMap<>();

        layoutAttribute.put("name", "Default");
        layoutAttribute.put("type", "join");
        layoutAttribute.put("joinWidth", "1");
        layoutAttribute.put("joinHeight", "1");
        layoutAttribute.put("ratio", "{3,4}");

        return new JBLayout(layoutAttribute);
    }

    public static JBLayout getDefaultSquareLayout() {

        Map<String, String> layoutAttribute = new HashMap<>();

        layoutAttribute.put("name", "DefaultSquare");
        layoutAttribute.put("type", "join");
        layoutAttribute.put("joinWidth", "1");
        layoutAttribute.put("joinHeight", "1");
        layoutAttribute.put("ratio", "{1,1}");

        return new JBLayout(layoutAttribute);
    }

    // MARK: - Util Methods
    public static Map<String, String> getAttributeMap(Element element) {
        // Attribute names are unique within an XML element, so no entry is overwritten.
        Map<String, String> attributeMap = new HashMap<String, String>();

        NamedNodeMap nodeMap = element.getAttributes();

        for (int i = 0; i < nodeMap.getLength(); i++) {
            Node node = nodeMap.item(i);
            attributeMap.put(node.getNodeName(), node.getNodeValue());
        }

        return attributeMap;
    }

    public static List<Map<String, Object>> getPivots(String pivotsText) {
        List<Map<String, Object>> pivots = new ArrayList<>();

        // Pivots are separated by " / ", and ":" separates the fields of one pivot. Example:
        // "0.5,0.5:0.5:h:0,1-2,3:1,2" gives location (0.5,0.5), position 0.5, direction "h", range
        // begin ["0","1"], range end ["2","3"] and moving points ["1","2"].
        for (String pivotText : pivotsText.split("\\ / ")) {

            String[] pivotTexts = pivotText.split("\\:");

            JBPoint<Float> location;
            float position;
            String direction;
            String[] movingPoints;

            String[] pPoint = pivotTexts[0].split("\\,");

            location = new JBPoint<>(Float.parseFloat(pPoint[0]), Float.parseFloat(pPoint[1]));

            position = Float.parseFloat(pivotTexts[1]);
            direction = pivotTexts[2];

            // The range ends and the moving points stay as string arrays and are not converted to
            // numbers here.
            String[] ranges = pivotTexts[3].split("\\-");

            String[] rangeBegin = ranges[0].split("\\,");
            String[] rangeEnd = ranges[1].split("\\,");

            HashMap rangeMap = new HashMap();
            rangeMap.put("rangeBegin", rangeBegin);
            rangeMap.put("rangeEnd", rangeEnd);

            movingPoints = pivotTexts[4].split("\\,");

            HashMap pivotMap = new HashMap();
            pivotMap.put("location", location);
            pivotMap.put("position", position);
            pivotMap.put("direction", direction);
            pivotMap.put("range", rangeMap);
            pivotMap.put("movingPoints", movingPoints);
            pivots.add(pivotMap);
        }

        return pivots;
    }

    public static List<JBPoint<Float>> getPoints(String pointsText) {
        List<JBPoint<Float>> points = new ArrayList<>();

        // Points use the opposite separators from pivots: "," between points and ":" inside one,
        // so "0:0,1:0.5" gives (0,0) and (1,0.5).
        for (String pointText : pointsText.split("\\,")) {
            String[] pPoint = pointText.split("\\:");

            points.add(new JBPoint<Float>(Float.parseFloat(pPoint[0]), Float.parseFloat(pPoint[1])));
        }

        return points;
    }

    public static JBSize<Float> getRatio(String ratioText) {
        String[] ratioTexts = ratioText.split("\\:");

        return new JBSize<>(Float.parseFloat(ratioTexts[0]), Float.parseFloat(ratioTexts[1]));
    }

    public static List<List<Integer>> getSlots(String slotsText) {
        List<List<Integer>> slots = new ArrayList<List<Integer>>();

        // Example: "0,1,4 / 1,2,4" gives two slots, [0,1,4] and [1,2,4].
        for (String slotText : slotsText.split("\\ / ")) {
            List<Integer> slot = new ArrayList<>();

            for (String s : slotText.split("\\,")) {
                slot.add(Integer.parseInt(s));
            }

            slots.add(slot);
        }

        return slots;
    }

    public static String getThumbnailImage(String thumbnailText) {
        // Keeps the text before the first dot, so "cover.png" becomes "cover" and a name without a
        // dot is kept whole; getThumbnailPath adds an extension back.
        return thumbnailText.split("\\.")[0];
    }

    // MARK: - Getter
    public List<JBLayoutAttachment> getAttachments() {
        // The getters return the live collections, so any change made by a caller alters this
        // layout.
        return attachments;
    }

    public JBLayoutCollection getCollection() {
        return collection;
    }

    public HashMap<String, Object> getDefaultOptions() {
        return defaultOptions;
    }

    public List<JBLayoutElement> getElements() {
        return elements;
    }

    public HashMap<String, Object> getOptions() {
        return options;
    }

    public List<Integer> getSlotIndexes() {
        return slotIndexes;
    }

    public String getThumbnailPath(String extension) {
        return JBLayoutSetting.thumbnailAssetPath + "/" + options.get("thumbnail") + "." + extension;
    }

    // MARK: - Setter
    public void setCollection(JBLayoutCollection collection) {
        this.collection = collection;
    }

    // MARK: - Aspect
    public boolean needChangeAspect() {
        // Only join layouts rotate; the other types keep their geometry in either orientation.
        return type == Type.JOIN;
    }

    /**
     * Landscape always swaps from the defaults, not from the current values, so repeated calls do
     * not toggle. Example: default ratio 3x4 with joinWidth "1" and joinHeight "2" becomes 4x3
     * with joinWidth "2" and joinHeight "1"; portrait restores the defaults exactly.
     */
    public void changeAspect(JBOrientation orientation) {
        if (needChangeAspect()) {
            if (orientation.isLandscape()) {

                ratio.set(defaultRatio.height, defaultRatio.width);
                baseSize.set(defaultBaseSize.height, defaultBaseSize.width);

                Map<String, Object> exOptions = new HashMap<>(defaultOptions);
                exOptions.put("joinWidth", defaultOptions.get("joinHeight"));
                exOptions.put("joinHeight", defaultOptions.get("joinWidth"));

                options.clear();
                options.putAll(exOptions);

            } else {

                ratio.set(defaultRatio);
                baseSize.set(defaultBaseSize);

                options.clear();
                options.putAll(defaultOptions);
            }
        }
    }

    /**
     * Works for any type: ratio and baseSize swap from their current values, while options are
     * rebuilt from defaultOptions with the join keys exchanged. For types without join keys, the
     * map gains joinWidth and joinHeight mapped to null.
     */
    public void exchangeAspect() {
        ratio.set(ratio.height, ratio.width);
        baseSize.set(baseSize.height, baseSize.width);

        Map<String, Object> exOptions = new HashMap<>(defaultOptions);
        exOptions.put("joinWidth", defaultOptions.get("joinHeight"));
        exOptions.put("joinHeight", defaultOptions.get("joinWidth"));

        options.clear();
        options.putAll(exOptions);
    }

    @Override
    public JBLayout clone() {
        // Goes through the copy constructor instead of Object.clone, so the element and attachment
        // lists are copied entry by entry.
        return new JBLayout(this);
    }

    // MARK: - Custom Methods
    public boolean equals(JBLayout layout) {
        // This overloads rather than overrides equals(Object), so hash-based collections and calls
        // typed as Object still compare by identity; a layout with a null collection makes this
        // throw.
        return collection.equals(layout.collection) && name.equals(layout.name);
    }

    public boolean isFullScreenLayout(int index, JBOrientation orientation) {

        if (type == Type.JOIN) {

            // Index 0 accepts either 3x4 or 4x3 in any orientation; other indexes need 3x4 in
            // portrait and 4x3 otherwise. The Float values are compared exactly, so a 0.75 by 1
            // ratio does not count.
            if (index == 0) {
                if ((ratio.width == 3 && ratio.height == 4) || (ratio.height == 3 && ratio.width == 4)) {
                    return true;
                } else {
                    return false;
                }
            } else {

                if (orientation.isPortrait()) {

                    if (ratio.width == 3 && ratio.height == 4) {
                        return true;
                    } else {
                        return false;
                    }

                } else {

                    if (ratio.width == 4 && ratio.height == 3) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    public void log() {

        Log.i(TAG, "Log Layout");

        Log.i(TAG, "Name : " + name);
        // Prints the enum constant name, not the asString form.
        Log.i(TAG, "Type : " + type.toString());
        Log.i(TAG, "Ratio : " + ratio.toString());
        Log.i(TAG, "DrawingOptions : " + options);
        Log.i(TAG, "SlotIndexes : " + slotIndexes);

        for (JBLayoutElement element : getElements()) {
            Log.i(TAG, "Element : " + element.type.toString());
        }

        for (JBLayoutAttachment attachment : getAttachments()) {
            Log.i(TAG, "Attachment : " + attachment.type.toString());
        }
    }

    @Override
    public String toString() {

        return "type : " + type + " name : " + name + " options : " + options;
    }
}
