/*
 * Describes one photo layout built from the attributes of a layout XML element. The type decides
 * which attributes are parsed into a ratio, a base output size, a slot count and drawing options:
 * the join grid size; points, slots and pivots; or a thumbnail and coordinate type. The parsed
 * values are also kept as defaults, and changeAspect and exchangeAspect rebuild the working ratio,
 * base size and options from them when a join layout turns between portrait and landscape. Copies
 * share the collection and the option values but clone each element and attachment. Getters return
 * the live lists and maps rather than copies.
 */
package com.privodex.function.layout;

import android.util.Log;

import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSizeF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Layout implements Cloneable {

    private static final String TAG = "Layout";

    /*
     * Layout Type.
     * Moldiv layout
     * Join layout
     * Magazine layout
     * Path layout
     *
     * raw     : HashMap{String, String} (xml layout tag's attribute)
     * */
    public enum Type {
        NONE,
        JOIN,
        MOLDIV_BASIC,
        PATHS,
        MAGAZINE;

        /*
         * Get layout type with string format.
         * */
        public static Type fromString(String str) {
            // Matching is exact and case-sensitive, and unknown strings give NONE. A null str
            // throws, so a raw map without "type" fails here.
            if (str.equals("join")) {
                return Type.JOIN;
            } else if (str.equals("moldiv-basic")) {
                return Type.MOLDIV_BASIC;
            } else if (str.equals("paths")) {
                return Type.PATHS;
            } else if (str.equals("magazine")) {
                return Type.MAGAZINE;
            } else {
                return Type.NONE;
            }
        }

        /*
         * Get layout type as string format.
         * */
        public String asString() {
            // Inverse of fromString for the four named types; NONE gives "none", which fromString
            // also reads back as NONE.
            if (this == JOIN) {
                return "join";
            } else if (this == MOLDIV_BASIC) {
                return "moldiv-basic";
            } else if (this == PATHS) {
                return "paths";
            } else if (this == MAGAZINE) {
                return "magazine";
            } else {
                return "none";
            }
        }
    }

    // Layout type.
    public Type type;

    // Layout properties.
    public String name;

    // Flurry event property.
    public String flurryName;

    // Related layout collection.
    private LayoutCollection collection;

    // Layout properties.
    public AGSizeF defaultRatio;
    /**
     * Working aspect ratio; defaultRatio keeps the parsed value that aspect changes start from.
     */
    public AGSizeF ratio;
    /**
     * Holds the options as parsed; options is the working copy that changeAspect and
     * exchangeAspect rewrite.
     */
    private HashMap<String, Object> defaultOptions;
    private HashMap<String, Object> options;

    // Slot index.
    private List<Integer> slotIndexes;
    /**
     * After parsing, slotIndexes holds 0 to slotCount - 1.
     */
    public int slotCount;

    // Layout components.
    private List<LayoutElement> elements;
    /**
     * Only the copy constructor adds to elements or attachments; any other change goes through the
     * getters, which return these lists.
     */
    private List<LayoutAttachment> attachments;

    // Premium Layout.
    public boolean premium;

    // Base output size.
    public AGSizeF defaultBaseSize;
    /**
     * Working output size, swapped with the ratio; defaultBaseSize keeps the parsed value.
     */
    public AGSizeF baseSize;

    /*
     * Constructor.
     * */

    public Layout() {
        // Everything starts empty: type is null and slotCount is 0.
        defaultRatio = new AGSizeF();
        ratio = new AGSizeF();
        defaultBaseSize = new AGSizeF();
        baseSize = new AGSizeF();

        defaultOptions = new HashMap<>();
        options = new HashMap<>();

        slotIndexes = new ArrayList<>();
        elements = new ArrayList<>();
        attachments = new ArrayList<>();
    }

    /**
     * layout preset 으로 부터 생성 시키기 위한 생성자
     */
    public Layout(Map<String, String> rawLayout) {
        defaultRatio = new AGSizeF();
        ratio = new AGSizeF();
        defaultBaseSize = new AGSizeF();
        baseSize = new AGSizeF();

        defaultOptions = new HashMap<>();
        options = new HashMap<>();

        slotIndexes = new ArrayList<>();
        elements = new ArrayList<>();
        attachments = new ArrayList<>();

        // Type
        type = Layout.Type.fromString(rawLayout.get("type"));

        // Basic
        name = rawLayout.get("name");

        flurryName = rawLayout.get("flurry");

        // Collected per type, then copied into both defaultOptions and options. PATHS and NONE add
        // nothing and leave slotCount at 0.
        Map<String, Object> drawingOptions = new HashMap<>();

        // Join
        if (type == Type.JOIN) {
            // Join ratios go through AGSizeF.fromString, e.g. "{3,4}" as in getDefaultLayout;
            // magazine ratios use the "w:h" form that getRatio reads.
            ratio.set(AGSizeF.fromString(rawLayout.get("ratio")));

            // Optional for join and moldiv layouts; without it the base size is set to a
            // default-constructed AGSizeF.
            if (rawLayout.containsKey("baseSize")) {
                baseSize.set(LayoutUtil.getFloatSize(rawLayout.get("baseSize")));
            } else {
                baseSize.set(new AGSizeF());
            }

            // A join grid has one slot per cell, so joinWidth 2 and joinHeight 3 give 6 slots.
            // Both values must parse as integers, or NumberFormatException is thrown.
            slotCount = Integer.parseInt(rawLayout.get("joinWidth")) * Integer.parseInt(rawLayout.get("joinHeight"));

            // The counts are kept as the raw strings, and changeAspect swaps them between the two
            // keys.
            drawingOptions.put("joinWidth", rawLayout.get("joinWidth"));
            drawingOptions.put("joinHeight", rawLayout.get("joinHeight"));
        }

        // Moldiv
        else if (type == Type.MOLDIV_BASIC) {
            // Moldiv layouts are always square.
            ratio.set(1, 1);

            if (rawLayout.containsKey("baseSize")) {
                baseSize.set(LayoutUtil.getFloatSize(rawLayout.get("baseSize")));
            } else {
                baseSize.set(new AGSizeF());
            }

            slotCount = Integer.parseInt(rawLayout.get("numberOfSlots"));

            // Points, slots and pivots are parsed right away, so each attribute must be present
            // and well formed for the parsers below.
            drawingOptions.put("points", getPoints(rawLayout.get("points")));
            drawingOptions.put("slots", getSlots(rawLayout.get("slots")));
            drawingOptions.put("pivots", getPivots(rawLayout.get("pivots")));
        }

        // Magazine
        else if (type == Type.MAGAZINE) {
            ratio.set(getRatio(rawLayout.get("ratio")));
            // Unlike join and moldiv, magazine layouts must carry baseSize.
            baseSize.set(LayoutUtil.getFloatSize(rawLayout.get("baseSize")));
            slotCount = Integer.parseInt(rawLayout.get("numberOfSlots"));

            // Only the file name before the first dot is kept; getThumbnailPath adds an extension
            // back.
            drawingOptions.put("thumbnail", getThumbnailImage(rawLayout.get("thumbnailImage")));
            drawingOptions.put("coord", rawLayout.get("coordType"));
        }

        // Add slot indexes.
        for (int i = 0; i < slotCount; ++i) {
            slotIndexes.add(i);
        }

        // Default properties.
        defaultRatio.set(ratio);
        defaultBaseSize.set(baseSize);
        // putAll copies entries, not values, so defaultOptions and options share the same lists
        // and maps, and an in-place edit of one of those values shows in both.
        defaultOptions.putAll(drawingOptions);

        options.putAll(drawingOptions);

        if (rawLayout.containsKey("premium")) {
            // Only the value 1 marks the layout premium. Any other integer leaves it false, and an
            // absent key keeps the default false.
            premium = Integer.parseInt(rawLayout.get("premium")) == 1;
        }
    }

    /**
     * 복사 생성자
     */
    public Layout(Layout other) {
        defaultRatio = new AGSizeF();
        ratio = new AGSizeF();
        defaultBaseSize = new AGSizeF();
        baseSize = new AGSizeF();

        defaultOptions = new HashMap<>();
        options = new HashMap<>();

        slotIndexes = new ArrayList<>();
        elements = new ArrayList<>();
        attachments = new ArrayList<>();

        // Type
        type = other.type;

        // Basic
        name = other.name;

        flurryName = other.flurryName;

        // Properties.
        defaultRatio.set(other.defaultRatio);
        ratio.set(other.ratio);
        defaultBaseSize.set(other.defaultBaseSize);
        baseSize.set(other.baseSize);
        slotCount = other.slotCount;
        // The collection is shared, not copied, so the copy still compares equal to the original
        // under equals(Layout).
        collection = other.collection;
        premium = other.premium;

        // These are shallow map copies, so option values such as point lists are shared with the
        // other layout.
        defaultOptions.putAll(other.defaultOptions);
        options.putAll(other.options);

        // Attachments.
        for (LayoutAttachment attachment : other.attachments) {
            // Attachments and elements are cloned one by one rather than shared with the other
            // layout.
            attachments.add(attachment.clone());
        }

        // Elements.
        for (LayoutElement element : other.elements) {
            elements.add(element.clone());
        }

        // Slots.
        slotIndexes.addAll(other.slotIndexes);

    }

    /*
     * Create default layout
     * */
    public static Layout getDefaultLayout() {
        // Builds a single-slot 1x1 join layout at 3:4. It has no baseSize, so its base size is a
        // default-constructed AGSizeF.
        Map<String, String> xmlMap = new HashMap<>();

        // Basic
        xmlMap.put("name", "Default");
        xmlMap.put("type", "join");

        // Options
        xmlMap.put("joinWidth", "1");
        xmlMap.put("joinHeight", "1");
        xmlMap.put("ratio", "{3,4}");

        return new Layout(xmlMap);
    }

    public static Layout getDefaultSquareLayout() {
        // Same as getDefaultLayout, but with a 1:1 ratio.
        Map<String, String> xmlMap = new HashMap<>();

        // Basic
        xmlMap.put("name", "DefaultSquare");
        xmlMap.put("type", "join");

        // Options
        xmlMap.put("joinWidth", "1");
        xmlMap.put("joinHeight", "1");
        xmlMap.put("ratio", "{1,1}");

        return new Layout(xmlMap);
    }

    /*
     * Layout Clone Function.
     * */
    @Override
    public Layout clone() {
        // Delegates to the copy constructor, so it never throws CloneNotSupportedException and
        // does not go through Object.clone.
        return new Layout(this);
    }

    /*
     * Extract the attributes of a layout xml element
     * */
    public static Map<String, String> getAttributeMap(Element element) {
        // Copies every attribute of the element as a name-to-value entry, the raw form the map
        // constructor reads.
        HashMap<String, String> map = new HashMap<>();
        NamedNodeMap attributeMap = element.getAttributes();
        for (int i = 0; i < attributeMap.getLength(); ++i) {
            Node node = attributeMap.item(i);
            map.put(node.getNodeName(), node.getNodeValue());
        }
        return map;
    }

    public static List<AGPointF> getPoints(String pointsString) {
        List<AGPointF> pointFList = new ArrayList<>();
        // Points are comma-separated, each written "x:y"; "0:0,0.5:1" gives (0,0) and (0.5,1). A
        // point without a colon throws ArrayIndexOutOfBoundsException.
        for (String pointString : pointsString.split("\\,")) {
            String[] point = pointString.split("\\:");
            pointFList.add(new AGPointF(Float.parseFloat(point[0]), Float.parseFloat(point[1])));
        }
        return pointFList;
    }

    public static List<List<Integer>> getSlots(String slotsString) {
        List<List<Integer>> slots = new ArrayList<>();
        // Rows split on " / " including the spaces, and indexes within a row on commas; "0,1 / 2"
        // gives [[0,1],[2]].
        for (String slotRow : slotsString.split("\\ / ")) {
            List<Integer> slot = new ArrayList<>();
            for (String slotIndex : slotRow.split("\\,")) {
                slot.add(Integer.parseInt(slotIndex));
            }
            slots.add(slot);
        }
        return slots;
    }

    public static List<Map<String, Object>> getPivots(String pivotsString) {
        List<Map<String, Object>> pivots = new ArrayList<>();
        // Pivots split on " / ". Each pivot has five colon-separated fields: location "x,y",
        // position, direction, a range "begin-end" with a comma list on each side, and
        // comma-separated moving points, e.g. "0.5,0:0.5:h:0,1-2,3:1,2". Only location and
        // position become numbers; the direction, range and moving points stay strings.
        for (String pivotString : pivotsString.split("\\ / ")) {
            String[] pivotSetting = pivotString.split("\\:");
            String[] locationCoord = pivotSetting[0].split("\\,");
            AGPointF location = new AGPointF(Float.parseFloat(locationCoord[0]), Float.parseFloat(locationCoord[1]));
            float position = Float.parseFloat(pivotSetting[1]);
            String direction = pivotSetting[2];
            String[] rangeString = pivotSetting[3].split("\\-");
            String[] rangeBegin = rangeString[0].split("\\,");
            String[] rangeEnd = rangeString[1].split("\\,");
            Map<String, String[]> range = new HashMap<>();
            range.put("rangeBegin", rangeBegin);
            range.put("rangeEnd", rangeEnd);
            String[] movingPoints = pivotSetting[4].split("\\,");
            Map<String, Object> pivotInfo = new HashMap<>();
            pivotInfo.put("location", location);
            pivotInfo.put("position", position);
            pivotInfo.put("direction", direction);
            pivotInfo.put("range", range);
            pivotInfo.put("movingPoints", movingPoints);
            pivots.add(pivotInfo);
        }
        return pivots;
    }

    public static AGSizeF getRatio(String ratioString) {
        // "3:4" gives width 3 and height 4.
        String[] ratio = ratioString.split("\\:");
        return new AGSizeF(Float.parseFloat(ratio[0]), Float.parseFloat(ratio[1]));
    }

    public static String getThumbnailImage(String thumbnailImageString) {
        // split takes a regex, hence the escaped dot; a name without a dot comes back whole.
        return thumbnailImageString.split("\\.")[0];
    }

    /**
     * Only JOIN layouts change. Ratio, base size and the swapped join counts always come from the
     * defaults.
     */
    public void changeAspect(AGOrientation orientation) {
        if (needChangeAspect()) {
            if (orientation.isLandscape()) {
                // Landscape swaps the defaults. A default ratio of 3:4 with joinWidth 1 and
                // joinHeight 2 becomes 4:3 with joinWidth 2 and joinHeight 1.
                ratio.set(defaultRatio.height, defaultRatio.width);
                baseSize.set(defaultBaseSize.height, defaultBaseSize.width);
                Map<String, Object> newOptions = new HashMap<>(defaultOptions);
                newOptions.put("joinWidth", defaultOptions.get("joinHeight"));
                newOptions.put("joinHeight", defaultOptions.get("joinWidth"));
                // Clearing and refilling keeps the same options map instance, so a reference
                // obtained from getOptions sees the change.
                options.clear();
                options.putAll(newOptions);

            } else {
                // Portrait restores the defaults, so repeated calls with the same orientation give
                // the same result.
                ratio.set(defaultRatio);
                baseSize.set(defaultBaseSize);
                options.clear();
                options.putAll(defaultOptions);
            }
        }
    }

    /**
     * This overloads rather than overrides Object.equals, so hash-based collections and calls
     * typed as Object do not use it. This layout's collection and name must be non-null.
     */
    public boolean equals(Layout layout) {
        return collection.equals(layout.collection) && name.equals(layout.name);
    }

    public void exchangeAspect() {
        // Ratio and base size swap from their current values, so a second call swaps them back.
        // The options are rebuilt from the defaults with the join counts swapped on every call.
        // Unlike changeAspect, this runs for any layout type.
        ratio.set(ratio.height, ratio.width);
        baseSize.set(baseSize.height, baseSize.width);

        Map<String, Object> newOptions = new HashMap<>(defaultOptions);
        newOptions.put("joinWidth", defaultOptions.get("joinHeight"));
        newOptions.put("joinHeight", defaultOptions.get("joinWidth"));

        options.clear();
        options.putAll(newOptions);
    }

    /*
     * Layout Getter Functions
     * */
    public List<LayoutAttachment> getAttachments() {
        // Returns the live list, so additions through it change this layout.
        return attachments;
    }

    public LayoutCollection getCollection() {
        return collection;
    }

    public HashMap<String, Object> getDefaultOptions() {
        return defaultOptions;
    }

    public List<LayoutElement> getElements() {
        return elements;
    }

    public HashMap<String, Object> getOptions() {
        return options;
    }

    public List<Integer> getSlotIndexes() {
        return slotIndexes;
    }

    public String getThumbnailPath(String extension) {
        // Only magazine layouts set the "thumbnail" option; for other types, string concatenation
        // writes "null" as the name.
        return LayoutSetting.thumbnailAssetPath + "/" + options.get("thumbnail") + "." + extension;
    }

    public boolean isFullScreenLayout(int slotIndex, AGOrientation orientation) {
        // Only join layouts qualify. Slot 0 counts for either 3:4 or 4:3, while other slots count
        // only when the ratio matches the orientation: 3:4 in portrait, 4:3 in landscape. Ratios
        // are compared exactly, so 6:8 does not match.
        if (type == Type.JOIN) {
            if (slotIndex == 0) {
                return (ratio.width == 3 && ratio.height == 4) || (ratio.height == 3 && ratio.width == 4);
            } else {
                if (orientation.isPortrait()) {
                    return (ratio.width == 3 && ratio.height == 4);
                } else {
                    return (ratio.width == 4 && ratio.height == 3);
                }
            }
        }
        return false;
    }

    public void log() {
        // Writes the layout at info level, with one line per element and per attachment type.
        Log.i(TAG, "Log Layout");
        Log.i(TAG, "Name : " + name);
        Log.i(TAG, "Type : " + type.toString());
        Log.i(TAG, "Ratio : " + ratio.toString());
        Log.i(TAG, "DrawingOptions : " + options);
        Log.i(TAG, "SlotIndexes : " + slotIndexes);
        for (LayoutElement layoutElement : getElements()) {
            Log.i(TAG, "Element : " + layoutElement.type.toString());
        }
        for (LayoutAttachment layoutAttachment : getAttachments()) {
            Log.i(TAG, "Attachment : " + layoutAttachment.type.toString());
        }
    }

    public boolean needChangeAspect() {
        // changeAspect does anything only when this returns true.
        return type == Type.JOIN;
    }

    /*
     * Layout Setter Functions
     * */
    public void setCollection(LayoutCollection collection) {
        // equals(Layout) compares this collection, so it must be set before layouts are compared.
        this.collection = collection;
    }

    /*
     * Layout toString Function
     * */
    @Override
    public String toString() {
        return "type : " + type + " name : " + name + " options : " + options;
    }
}
