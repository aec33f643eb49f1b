/*
 * Describes one processing layer by type, name and tag, together with an option map and a list of
 * double values, and converts it to and from a tagged text form. The append methods write a layer
 * element with nested options and values blocks, encoding each option as a class name followed by
 * pipe-separated fields. initParsable reads that structure back and rebuilds preset items through
 * FilterPresetData and ColorPresetData lookups. Static registries shared by all layers hold the
 * migration callbacks and the per-location type orders that sort uses.
 */
package com.privodex.av.multitrack.layer;

import com.privodex.av.multitrack.data.Data;
import com.privodex.gl.render.GLRenderColorPreset;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.transform.Transform3D;
import com.privodex.preset.animation.AnimationPresetValue;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetItem;

import java.util.ArrayList;
import java.util.List;

public class Layer extends LayerBase implements Cloneable, ParsableInitMap {

    public enum Location {
        INPUT,
        OUTPUT
    }

    public static class Type {

        /**
         * Layer type identifiers; sort compares registered keys against getType() to order layers.
         */
        public static final String CANVAS = "canvas";
        public static final String COLOR = "color";

        public static final String ROTATE = "rotate";
        public static final String RESIZE = "resize";
        public static final String CROP = "crop";
        public static final String LIGHT = "light";
        public static final String BLING = "bling";
        public static final String CHROMA = "chroma";
        public static final String GLASS = "glass";

        public static final String FILTER_PRESET = "filter-preset";
        public static final String DATING_STAMP = "date-stamp";

        public static final String SHARPEN = "sharpen";
        public static final String SMOOTHING = "smoothing";
        public static final String LENS = "lens";
        public static final String VIGNETTING = "vignetting";

        public static final String GRAY_SCALE = "grayscale";
        public static final String ART = "art";
        public static final String LOOKUP = "lookup";

        public static final String GLASS_MASK = "glass-mask";
    }

    /**
     * Keys used inside a layer's option map. Option.OPACITY and Option.DEFAULT_OPACITY feed
     * getOpacity, and Option.FILTER_PRESET receives a parsed filter-preset-object entry.
     */
    public static class Key {

        public static class Canvas {
            public static final String SCALE = "canvas-scale";
            public static final String ANIMATION = "canvas-animation";
            public static final String TRANSFORM = "canvas-transform";
            public static final String ANGLE = "canvas-angle";
            public static final String PRESET = "canvas-preset";
            public static final String HUE = "canvas-hue";
        }

        public static class Frame {
            public static final String TYPE = "frame" + "-type";
            public static final String COLOR_MODE = "frame" + "-color-mode";
            public static final String COLOR = "frame" + "_color";
            public static final String COLOR_INDEX = "frame-color-index";
            public static final String MOTION = "frame" + "-motion";
            public static final String RATIO_DIFFERENT = "frame" + "-ratio-different";
            public static final String CAMERA = "frame" + "-camera";
            public static final String RECT = "frame" + "-rect";
            public static final String GLASS_STRENGTH = "frame-glass-strength";
        }

        public static class Option {
            public static final String FILTER_PRESET = "filter-preset-object";

            public static final String FILE_NAME = "file";

            public static final String OPACITY = "opacity";
            public static final String DEFAULT_OPACITY = "default-opacity";
            public static final String RESET_OPACITY = "reset-opacity";
        }

    }

    public interface MigrationClassNameCallback {
        List<String> getMigrationClassName(String savedVersion, Layer layer);
    }

    public interface MigrationValuesCallback {
        List<List<String>> getMigrationValues(List<String> values, Layer layer);
    }

    /**
     * The callbacks live in static fields, so each register call replaces the earlier one for
     * every Layer; both start as null.
     */
    static MigrationClassNameCallback staticMigrationClassNameCallback = null;
    static MigrationValuesCallback staticMigrationValuesCallback = null;

    /**
     * These start empty, so until keys are registered, sort returns layers in their original
     * order.
     */
    static List<String> staticSortingInputLayerKeys = new ArrayList<>();
    static List<String> staticSortingOutputLayerKeys = new ArrayList<>();

    public Layer(String type, String name, String tag) {

        super(type, name, tag);

        // parsing 에서는 사용되지 않음.
    }

    /**
     * Copy constructor. The source's option map is cloned and its entries put into this layer's
     * map, and the values are copied into a fresh list, so adding to or removing from either
     * layer's values list leaves the other untouched.
     */
    public Layer(Layer layer) {

        super(layer.mType, layer.mName, layer.mTag);

        if (layer.mOption != null) {

            OptionMap option = layer.mOption.clone();
            mOption.clear();
            mOption.putAll(option);
        }
        List<Double> values = new ArrayList<>(layer.mValues);

        mValues.clear();
        mValues.addAll(values);
    }

    /**
     * Builds a layer purely from parsed data; type, name and tag come from the map rather than
     * from arguments.
     */
    public Layer(OptionMap map) {

        initParsable(ParsableMap.getMap(map));
    }

    static public Layer getLayer(String type, String name, String tag) {

        return new Layer(type, name, tag);
    }

    static public void registerMigrationClassName(MigrationClassNameCallback callback) {

        Layer.staticMigrationClassNameCallback = callback;
    }

    static public void registerMigrationValues(MigrationValuesCallback callback) {

        Layer.staticMigrationValuesCallback = callback;
    }

    /**
     * Copies the keys into the shared list for that location, so later changes to the caller's
     * list have no effect; a null location changes nothing.
     */
    static public void registerSortingLayerKeys(List<String> keys, Location location) {

        if (location == Location.INPUT) {
            staticSortingInputLayerKeys.clear();
            staticSortingInputLayerKeys.addAll(keys);
        }
        else if (location == Location.OUTPUT) {
            staticSortingOutputLayerKeys.clear();
            staticSortingOutputLayerKeys.addAll(keys);
        }
    }

    /**
     * Returns a new list ordered by the registered keys: for each key in turn, every layer of that
     * type is taken in its original relative order, and layers matching no key follow at the end.
     * For example, keys [crop, rotate] and layers [rotate A, color B, crop C] give [C, A, B]. The
     * input list is not modified, and any location other than INPUT uses the output keys.
     */
    static public List<Layer> sort(List<Layer> layerList, Location location) {

        List<Layer> sortingLayers = new ArrayList<>();
        List<Layer> remainingLayers = new ArrayList<>(layerList);

        List<String> filterKeys;

        if (location == Location.INPUT) {
            filterKeys = staticSortingInputLayerKeys;
        }
        else {
            filterKeys = staticSortingOutputLayerKeys;
        }

        if (filterKeys != null) {

            for (String layerKey : filterKeys) {

                for (Layer layer : layerList) {

                    if (layer.getType().equals(layerKey)) {

                        sortingLayers.add(layer);
                        remainingLayers.remove(layer);
                    }
                }
            }
        }

        remainingLayers.stream().forEach(sortingLayers::add);

        return sortingLayers;
    }

    /**
     * Writes one option as an option element whose text is ClassName|fields, the form initParsable
     * splits on '|'. The preset-item checks come before ParsableToString, so those items always
     * get their own field layout. A null value is only logged and nothing is written; any other
     * type is logged and then throws UnsupportedOperationException.
     */
    public void appendObjectOptionString(Data data, String objKey, Object obj) {

        if (obj != null) {

            if (obj instanceof FilterPresetItem) {

                data.appendTabFormat("<option key='%s'>%s|%s|%s</option>", objKey, obj.getClass().getSimpleName(), getParsableName((FilterPresetItem) obj), getParsableCategoryName((FilterPresetItem) obj));
            }
            else if (obj instanceof ColorPresetItem) {

                ColorPresetItem colorPresetItem = (ColorPresetItem) obj;

                // The fields are tag, type key and source name; initParsable looks the item up
                // with the tag as name and the type key as category.
                data.appendTabFormat("<option key='%s'>%s|%s|%s|%s</option>", objKey, obj.getClass().getSimpleName(), colorPresetItem.getTag(), colorPresetItem.getType().asKey(), colorPresetItem.getSourceName());
            }
            else if (obj instanceof ParsableToString) {

                data.appendTabFormat("<option key='%s'>%s|%s</option>", objKey, obj.getClass().getSimpleName(), ((ParsableToString) obj).toParsableString());
            }
            else if (obj instanceof String) {

                data.appendTabFormat("<option key='%s'>%s|%s</option>", objKey, obj.getClass().getSimpleName(), obj);
            }
            else if (obj instanceof Integer) {

                data.appendTabFormat("<option key='%s'>%s|%d</option>", objKey, obj.getClass().getSimpleName(), obj);
            }
            else if (obj instanceof Float || obj instanceof Double) {

                // %f writes six decimals, so 0.25 becomes 0.250000, and the class name lets the
                // reader restore a Float or a Double.
                data.appendTabFormat("<option key='%s'>%s|%f</option>", objKey, obj.getClass().getSimpleName(), obj);
            }
            else {

                Log.logInfo("ERROR key => " + objKey + " obj => " + obj.toString());

                throw new UnsupportedOperationException("appendObjectOptionString unsupported Class <<" + obj.getClass().getSimpleName() + ">>");
            }
        }
        else {

            Log.logInfo("ERROR key => " + objKey + " obj =>> null");
        }
    }

    /**
     * Only '&' is replaced, so "R&B" becomes "R&amp;B"; every other character passes through
     * unchanged.
     */
    public String getParsableString(String string) {

        if (string.contains("&")) {
            return string.replace("&", "&amp;");
        }

        return string;
    }

    public String getParsableName(FilterPresetItem filterItem) {

        return getParsableString(filterItem.getName());
    }

    public String getParsableCategoryName(FilterPresetItem filterItem) {

        return getParsableString(filterItem.getCategoryName());
    }

    public String getParsableTag() {

        return getParsableString(getTag());
    }

    /**
     * Concatenates type, name and tag with no separator and skips null parts; type "color", name
     * "warm" and a null tag give "colorwarm".
     */
    public String getDataString() {

        String dataString = "";

        if (mType != null) {
            dataString = dataString + mType;
        }

        if (mName != null) {
            dataString = dataString + mName;
        }

        if (mTag != null) {
            dataString = dataString + mTag;
        }

        return dataString;
    }

    /**
     * Goes through the copy constructor rather than Object.clone, so the copy does not share the
     * values list.
     */
    @Override
    public Layer clone() {

        return new Layer(this);
    }

    @Override
    public boolean appendExtraEnabled() {

        return super.appendExtraEnabled();
    }

    @Override
    public void appendExtraTo(Data data) {

        super.appendExtraTo(data);
    }

    /**
     * After the base content, an options block is written only when the map has entries, and a
     * values block only when there are values. The tab shifts are paired +1 and -1 so that later
     * elements keep their indentation.
     */
    @Override
    public void appendBasicTo(Data data) {

        super.appendBasicTo(data);

        OptionMap optionMap = getOptionMap();

        if (optionMap != null && optionMap.size() > 0) {
            data.appendTabFormat("<options>");
            data.appendTabCountShift(1);

            for (String key : optionMap.keySet()) {

                Object obj = optionMap.get(key);

                appendObjectOptionString(data, key, obj);
            }

            data.appendTabCountShift(-1);
            data.appendTabFormat("</options>");
        }

        List<Double> values = getValues();

        if (values != null && values.size() > 0) {
            data.appendTabFormat("<values>");
            data.appendTabCountShift(1);

            for (Double value : values) {
                data.appendTabFormat("<value>%f</value>", value);
            }

            data.appendTabCountShift(-1);
            data.appendTabFormat("</values>");
        }
    }

    @Override
    public void appendBeginTo(Data data) {

        super.appendBeginTo(data);

        // Opens the layer element and indents its content one level, which appendEndTo undoes. The
        // name is escaped only when it is non-null.
        data.appendTabFormat("<layer type='%s' name='%s' tag='%s'>", getType(), getName() != null ? getParsableString(getName()) : getName(), getParsableTag());
        data.appendTabCountShift(1);
    }

    @Override
    public void appendEndTo(Data data) {

        super.appendEndTo(data);

        data.appendTabCountShift(-1);
        data.appendTabString("</layer>");
    }

    /**
     * An explicit opacity wins over the default one, and 1.0 is returned when neither is set. The
     * stored value must be a Double, because the cast unboxes it.
     */
    @Override
    public double getOpacity() {

        if (containsOptionKey(Layer.Key.Option.OPACITY)) {
            return (double) mOption.get(Layer.Key.Option.OPACITY);
        }
        else if (containsOptionKey(Layer.Key.Option.DEFAULT_OPACITY)) {
            return (double) mOption.get(Layer.Key.Option.DEFAULT_OPACITY);
        }
        else {
            return 1.0d;
        }
    }

    /**
     * Writes into the result of clone() and assigns that to mOption, instead of modifying the
     * current map.
     */
    @Override
    public void setOpacity(double opacity) {

        OptionMap option = mOption.clone();
        option.put(Layer.Key.Option.OPACITY, opacity);
        mOption = option;
    }

    /**
     * Makes two passes over the parsed map. The first reads type, name and tag with
     * case-insensitive keys, so init runs with all three before anything else, wherever those keys
     * sit in the map. The second pass fills fresh collections that then replace the layer's values
     * and options.
     */
    @Override
    public void initParsable(ParsableMap parsableMap) {

        parsableMap.forEach((key, obj) -> {
            if (key.equalsIgnoreCase("type")) {
                mType = (String) obj;
            }
            else if (key.equalsIgnoreCase("name")) {
                mName = (String) obj;
            }
            else if (key.equalsIgnoreCase("tag")) {
                mTag = (String) obj;
            }
        });

        init(mType, mName, mTag);

        List<Double> values = new ArrayList<>();
        OptionMap optionMap = new OptionMap();

        parsableMap.forEach((key, obj) -> {
            if (key.equalsIgnoreCase("values")) {

                // The values entry is a nested map whose "values" key holds the numbers as
                // strings; a non-numeric string makes parseDouble throw NumberFormatException.
                List<String> valuesString = (List<String>) ((OptionMap) obj).get("values");

                for (String stringDouble : valuesString) {
                    values.add(Double.parseDouble(stringDouble));
                }
            }
            else if (key.equalsIgnoreCase("options")) {

                // Each option is a string of the form ClassName|fields. Non-string entries, and
                // entries whose class part matches none of the checks, are dropped.
                OptionMap tmpOptionMap = (OptionMap) ((OptionMap) obj).get("options");

                for (String tmpOptionKey : tmpOptionMap.keySet()) {

                    Object tmpOptionInfo = tmpOptionMap.get(tmpOptionKey);

                    if (tmpOptionInfo instanceof String) {

                        String[] tmpOptionSplit = ((String) tmpOptionInfo).split("\\|");

                        String tmpOptionClassInfo = tmpOptionSplit[0];

                        // Class parts are matched with contains in this order, so the preset and
                        // transform types are tested before the generic String, Double, Float and
                        // Integer cases.
                        if (tmpOptionClassInfo.contains("FilterPresetItem")) {

                            if (tmpOptionSplit.length >= 2) {

                                FilterPresetItem filterItem = null;

                                // Two parts mean a lookup by name alone; three or more add the
                                // category, so "FilterPresetItem|Warm|Film" looks up item Warm in
                                // category Film. A null lookup result leaves the option out.
                                if (tmpOptionSplit.length == 2) {

                                    String itemName = tmpOptionSplit[1];
                                    filterItem = FilterPresetData.data().getItem(itemName);
                                }
                                else {
                                    String itemName = tmpOptionSplit[1];
                                    String categoryName = tmpOptionSplit[2];
                                    filterItem = FilterPresetData.data().getItem(categoryName, itemName);
                                }

                                if (filterItem != null) {

                                    optionMap.put(tmpOptionKey, filterItem);
                                }
                            }
                        }
                        else if (tmpOptionClassInfo.contains("ColorPresetItem")) {

                            // At least four parts are needed. The item is looked up by part 2 as
                            // category and part 1 as name, and the saved source name is applied to
                            // it before it is stored.
                            if (tmpOptionSplit.length >= 4) {

                                String itemName = tmpOptionSplit[1];
                                String categoryName = tmpOptionSplit[2];

                                String sourceName = tmpOptionSplit[3];

                                ColorPresetItem colorPresetItem = ColorPresetData.data().getItem(categoryName, itemName);

                                if (colorPresetItem != null) {
                                    colorPresetItem.updateSourceName(sourceName);
                                }

                                if (colorPresetItem != null) {

                                    optionMap.put(tmpOptionKey, colorPresetItem);
                                }
                            }
                        }
                        else if (tmpOptionClassInfo.contains("AnimationPresetValue")) {
                            if (tmpOptionSplit.length >= 3) {

                                // Newlines are removed from the path, and path and version are
                                // rejoined with '|' for the AnimationPresetValue constructor.
                                String filePath = tmpOptionSplit[1].replace("\n", "");
                                String version = tmpOptionSplit[2];

                                AnimationPresetValue value = new AnimationPresetValue(filePath + "|" + version);

                                optionMap.put(tmpOptionKey, value);
                            }
                        }
                        else if (tmpOptionClassInfo.contains("Transform3D")) {
                            optionMap.put(tmpOptionKey, new Transform3D(tmpOptionSplit[1]));
                        }
                        else if (tmpOptionClassInfo.contains("AngleType")) {

                            optionMap.put(tmpOptionKey, GLRenderColorPreset.AngleType.fromDegree(tmpOptionSplit[1]));

                        }
                        else if (tmpOptionClassInfo.contains("String")) {
                            // Splitting with limit -1 keeps trailing empty strings, so "String|"
                            // yields an empty value instead of an out-of-range index.
                            optionMap.put(tmpOptionKey, ((String) tmpOptionInfo).split("\\|", -1)[1]);
                        }
                        else if (tmpOptionClassInfo.contains("Double")) {
                            optionMap.put(tmpOptionKey, Double.valueOf(tmpOptionSplit[1]));
                        }
                        else if (tmpOptionClassInfo.contains("Float")) {
                            optionMap.put(tmpOptionKey, Float.valueOf(tmpOptionSplit[1]));
                        }
                        else if (tmpOptionClassInfo.contains("Integer")) {
                            optionMap.put(tmpOptionKey, Integer.valueOf(tmpOptionSplit[1]));
                        }
                    }
                }
            }
            else if (key.equalsIgnoreCase("filter-preset-object")) {

                OptionMap tmpObj = (OptionMap) obj;

                String tmpCategoryName = tmpObj.getString("category");
                String tmpItemName = tmpObj.getString("name");

                tmpCategoryName = tmpCategoryName.toUpperCase();
                tmpItemName = tmpItemName.toUpperCase();

                optionMap.put(Key.Option.FILTER_PRESET, FilterPresetData.data().getItem(tmpCategoryName, tmpItemName));
            }
        });

        setValues(values);
        setOptionMap(optionMap);
    }

    @Override
    public String toString() {
        return "TYPE:" + mType + " NAME:" + mName;
    }

}
