/*
 * Describes one adjustable function of a preset: its type string, value range, current value and
 * display names. setFunctionType derives the display name and the min/max/default range from the
 * type string. It also looks up thumbnail and localized names in three static maps that the static
 * setters install, so those setters need to run first for the names to resolve. copy rebuilds a
 * function through the same path, which recomputes ranges while carrying over code, default, value
 * and valueDict. isSimilar and getOptimizedFunctionType treat the paired variant types as one.
 */
package com.privodex.aimg.engine.preset.edit;

import com.privodex.util.FormatUtil;

import java.util.HashMap;

public class PresetFunction {

    private static final String TAG = PresetFunction.class.getSimpleName();


    /**
     * asString maps each constant to the lower-case string stored in functionType, which also
     * serves as the key into the static name maps.
     */
    public enum FunctionType {

        //-------------------------------------
        // 필터 관련 값
        //-------------------------------------
        FILTER,

        //-------------------------------------
        // 효과 관련 값
        //-------------------------------------
        OPACITY, OPACITY2,

        //-------------------------------------
        // 보정 관련 값
        //-------------------------------------
        EXPOSURE, SKIN_TONE, CONTRAST, FADE,
        COLOR_TEMPERATURE, VIBRANCE, VIGNETTING,
        FILM_GRAIN, TEXTURE, LIGHT_LEAK,

        TTV, TILT_SHIFT, SMOOTHING, STRENGTH,

        CLARITY, CLARITY2, OVERLAY, SHADOW,
        HUE;

        /**
         * Each constant has its own case. The final return null exists because Java requires a
         * return after a switch without a default.
         */
        public String asString() {
            switch (this) {
                case FILTER:
                    return "filter";
                case OPACITY:
                    return "opacity";
                case OPACITY2:
                    return "opacity2";
                case EXPOSURE:
                    return "exposure";
                case SKIN_TONE:
                    return "skin tone";
                case CONTRAST:
                    return "contrast";
                case FADE:
                    return "fade";
                case COLOR_TEMPERATURE:
                    return "color temp";
                case VIBRANCE:
                    return "vibrance";
                case VIGNETTING:
                    return "vignetting";
                case FILM_GRAIN:
                    return "film grain";
                case TEXTURE:
                    return "texture";
                case LIGHT_LEAK:
                    return "light leak";
                case TTV:
                    return "ttv";
                case TILT_SHIFT:
                    return "tilt shift";
                case SMOOTHING:
                    return "smoothing";
                case STRENGTH:
                    return "strength";
                case CLARITY:
                    return "clarity";
                case CLARITY2:
                    return "clarity2";
                case OVERLAY:
                    return "overlay";
                case SHADOW:
                    return "shadow";
                case HUE:
                    return "hue";
            }

            return null;
        }
    };

    /**
     * Holds an asString value such as "color temp". setFunctionType matches it ignoring case when
     * choosing ranges, but the map lookups, isSimilar and getOptimizedFunctionType compare it
     * exactly.
     */
    public String functionType;
    public String seekBarThumbName;
    public String buttonThumbName;
    public String localizableName;
    /**
     * copy() carries this over, but setFunctionType never sets it, so callers assign it.
     */
    public int functionCode;

    public String name;

    /**
     * initValue and value come from the range table in setFunctionType. defaultValue can be
     * overridden there and is what resetValue restores.
     */
    public float initValue;
    public float value;
    public float defaultValue;
    public float minimumValue;
    public float maximumValue;

    public boolean skip;

    /**
     * Holds extra per-function values; copy() gives the new function its own map holding the same
     * entries.
     */
    public HashMap<String, Object> valueDict;

    /**
     * All instances share these, and only setFunctionType reads them, so they must be installed
     * before functions are created or copied.
     */
    public static HashMap<String, String> seekBarThumbNames;
    public static HashMap<String, String> buttonThumbNames;
    public static HashMap<String, String> localizableNames;

    /**
     * setFunctionType's range table overwrites the value set here, so the returned function starts
     * at that table's value for the type.
     */
    public static PresetFunction getFunctionWithType(String functionType) {

        PresetFunction function = new PresetFunction();
        function.value = 1;
        function.setFunctionType(functionType);

        return function;
    }

    /**
     * The previous map is cleared before it is replaced; passing the map that is already
     * installed keeps it as it is.
     */
    public static void setPresetFunctionSeekBarThumbNames(HashMap<String, String> dictionary) {
        if (seekBarThumbNames != null && seekBarThumbNames != dictionary) {
            seekBarThumbNames.clear();
        }
        seekBarThumbNames = dictionary;
    }

    /**
     * Follows the same replace-and-clear rule as the seek-bar setter. Clearing the old map empties
     * it for anything else that still holds it.
     */
    public static void setPresetFunctionButtonThumbNames(HashMap<String, String> dictionary) {
        if (buttonThumbNames != null && buttonThumbNames != dictionary) {
            buttonThumbNames.clear();
        }
        buttonThumbNames = dictionary;
    }

    public static void setPresetFunctionLocalizableNames(HashMap<String, String> dictionary) {
        if (localizableNames != null && localizableNames != dictionary) {
            localizableNames.clear();
        }
        localizableNames = dictionary;
    }

    /**
     * Maps each local FormatType to the matching FormatUtil.Type; a null formatType returns null.
     */
    public static String getStringForAdditionalFormat(float value, FormatType formatType) {
        if (formatType == FormatType.DEFAULT) {
            return FormatUtil.getStringForAdditionalFormat(value, FormatUtil.Type.DEFAULT);
        } else if (formatType == FormatType.HUNDRED_NORMAL) {
            return FormatUtil.getStringForAdditionalFormat(value, FormatUtil.Type.HUNDRED_NORMAL);
        } else if (formatType == FormatType.HUNDRED_PERCENT) {
            return FormatUtil.getStringForAdditionalFormat(value, FormatUtil.Type.HUNDRED_PERCENT);
        } else if (formatType == FormatType.DEGREE) {
            return FormatUtil.getStringForAdditionalFormat(value, FormatUtil.Type.DEGREE);
        } else {
            return null;
        }
    }

    private void init() {
        value = 1;
        valueDict = new HashMap<String, Object>();
    }

    /**
     * Runs setFunctionType with the source's default as a string, so ranges and names come from
     * the type and the current static maps, then restores code, value and valueDict. Example: a
     * contrast function with default 0.2 and value 0.3 copies as range -0.5..0.5, default 0.2,
     * initValue 0 and value 0.3.
     */
    private void initWithFunction(PresetFunction function) {

        setFunctionType(function.functionType, String.valueOf(function.defaultValue));
        functionCode = function.functionCode;

        value = function.value;
        valueDict = new HashMap<String, Object>(function.valueDict);
    }

    public enum FormatType {
        DEFAULT,
        HUNDRED_NORMAL,
        HUNDRED_PERCENT,
        DEGREE
    }

    public PresetFunction() {

        init();
    }

    public PresetFunction copy() {
        PresetFunction function = new PresetFunction();
        function.initWithFunction(this);
        return function;
    }

    /**
     * Folds the numbered variants onto their base type: "opacity2" becomes "opacity" and
     * "clarity2" becomes "clarity". Other types come back unchanged.
     */
    public String getOptimizedFunctionType() {

        if (functionType.equals(FunctionType.OPACITY2.asString())) {
            return FunctionType.OPACITY.asString();
        } else if (functionType.equals(FunctionType.CLARITY2.asString())) {
            return FunctionType.CLARITY.asString();
        } else {
            return functionType;
        }
    }

    /**
     * True for an exact match, or when both types fall in one of three pairs: opacity/opacity2,
     * clarity/clarity2 or light leak/texture. The comparison is case-sensitive, and
     * this.functionType must be set.
     */
    public boolean isSimilar(String functionType) {
        if (this.functionType.equals(functionType)) {
            return true;
        } else if (
                (this.functionType.equals(FunctionType.OPACITY.asString()) || this.functionType.equals(FunctionType.OPACITY2.asString())) &&
                (functionType.equals(FunctionType.OPACITY.asString()) || functionType.equals(FunctionType.OPACITY2.asString()))) {
            return true;

        } else if (
                (this.functionType.equals(FunctionType.CLARITY.asString()) || this.functionType.equals(FunctionType.CLARITY2.asString())) &&
                (functionType.equals(FunctionType.CLARITY.asString()) || functionType.equals(FunctionType.CLARITY2.asString()))) {
            return true;

        } else if (
                (this.functionType.equals(FunctionType.LIGHT_LEAK.asString()) || this.functionType.equals(FunctionType.TEXTURE.asString())) &&
                (functionType.equals(FunctionType.LIGHT_LEAK.asString()) || functionType.equals(FunctionType.TEXTURE.asString()))) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Exposure uses the HUNDRED_NORMAL format; every other type uses DEFAULT.
     */
    private String getValueStringWithHundredFormat() {

        if (functionType.equals(FunctionType.EXPOSURE.asString())) {
            return getStringForAdditionalFormat(value, PresetFunction.FormatType.HUNDRED_NORMAL);
        } else {
            return getStringForAdditionalFormat(value, PresetFunction.FormatType.DEFAULT);
        }
    }

    /**
     * valueDict is emptied but not set to null.
     */
    public void release() {

        functionType = null;
        name = null;
        seekBarThumbName = null;
        buttonThumbName = null;
        localizableName = null;

        valueDict.clear();
    }


    /**
     * Restores defaultValue, which may differ from initValue when setFunctionType received a
     * default string.
     */
    public void resetValue() {
        value = defaultValue;
        valueDict.clear();
    }

    public void setFunctionType(String type) {
        setFunctionType(type,null);
    }

    /**
     * functionType must be non-null and non-empty, since the StringBuilder and setCharAt calls
     * throw otherwise. Only the first character is capitalized, so "skin tone" becomes "Skin
     * tone".
     */
    public void setFunctionType(String functionType, String defaultValueString) {

        if (this.functionType != null) {
            this.functionType = null;
        }

        if (functionType != null) {
            this.functionType = functionType;
        }

        StringBuilder stringBuilder = new StringBuilder(functionType);
        stringBuilder.setCharAt(0, Character.toUpperCase(functionType.charAt(0)));

        this.name = stringBuilder.toString();

        // Opacity types run from 0 to 1 and start fully on at 1.
        if (functionType.equalsIgnoreCase(FunctionType.OPACITY.asString()) ||
                functionType.equalsIgnoreCase(FunctionType.OPACITY2.asString())) {
            minimumValue = 0.0f;
            maximumValue = 1.0f;
            defaultValue = 1.0f;
            initValue = 1.0f;
            value = 1.0f;
        } else if (functionType.equalsIgnoreCase(FunctionType.FADE.asString()) || functionType.equalsIgnoreCase(FunctionType.VIGNETTING.asString()) ||
                functionType.equalsIgnoreCase(FunctionType.FILM_GRAIN.asString()) || functionType.equalsIgnoreCase(FunctionType.TEXTURE.asString()) ||
                functionType.equalsIgnoreCase(FunctionType.LIGHT_LEAK.asString()) || functionType.equalsIgnoreCase(FunctionType.TTV.asString()) ||
                functionType.equalsIgnoreCase(FunctionType.TILT_SHIFT.asString()) || functionType.equalsIgnoreCase(FunctionType.SMOOTHING.asString()) ||
                functionType.equalsIgnoreCase(FunctionType.STRENGTH.asString()) || functionType.equalsIgnoreCase(FunctionType.CLARITY.asString()) ||
                functionType.equalsIgnoreCase(FunctionType.CLARITY2.asString()) || functionType.equalsIgnoreCase(FunctionType.OVERLAY.asString())) {
            // Effect types run from 0 to 1 with default and initValue 0 but value 1.
            minimumValue = 0.0f;
            maximumValue = 1.0f;
            defaultValue = 0.0f;
            initValue = 0.0f;
            value = 1.0f;
        } else if (functionType.equalsIgnoreCase(FunctionType.CONTRAST.asString())) {
            // Contrast is centered on 0 with a narrower span of -0.5 to 0.5.
            minimumValue = -0.5f;
            maximumValue = 0.5f;
            defaultValue = 0.0f;
            initValue = 0.0f;
            value = 0.0f;
        } else if (functionType.equalsIgnoreCase(FunctionType.HUE.asString())) {
            // Hue runs from 0 to 3.6 and starts at 0.
            minimumValue = 0.0f;
            maximumValue = 3.6f;
            defaultValue = 0.0f;
            initValue = 0.0f;
            value = 0.0f;
        } else {
            // Every other type, including filter, exposure, skin tone, color temp, vibrance and
            // shadow, runs from -1 to 1 and starts at 0.
            minimumValue = -1.0f;
            maximumValue = 1.0f;
            defaultValue = 0.0f;
            initValue = 0.0f;
            value = 0.0f;
        }

        // Only defaultValue is overridden; initValue and value keep the table's numbers. A
        // non-numeric string throws NumberFormatException.
        if (defaultValueString != null) {
            defaultValue = Float.valueOf(defaultValueString);
        }

        // A type missing from a map yields null. If the map itself is unset, the previous name is
        // kept.
        if (seekBarThumbNames != null && functionType != null) {
            seekBarThumbName = seekBarThumbNames.get(functionType);
        }

        if (buttonThumbNames != null && functionType != null) {
            buttonThumbName = buttonThumbNames.get(functionType);
        }

        if (localizableNames != null && functionType != null) {
            localizableName = localizableNames.get(functionType);
        }
    }
}
