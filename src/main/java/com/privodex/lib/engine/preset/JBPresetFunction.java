/*
 * Models one adjustable image function, such as opacity, contrast or hue, identified by a
 * lowercase string key from FunctionType.asString. setFunctionType is the central step: it stores
 * the key, derives a capitalized name, picks the value range and defaults from the type, and looks
 * up thumbnail and localized names in three static maps. Those maps are installed through the
 * static setters and are read only during setFunctionType. copy rebuilds a function through
 * setFunctionType and then carries over the code, current value and value map; isSimilar and
 * getOptimizedFunctionType treat the "2" variants and texture or light leak as one feature.
 */
package com.privodex.lib.engine.preset;

import com.privodex.lib.others.additional.JBStringFloatFormat;

import java.util.HashMap;
import java.util.Locale;

public class JBPresetFunction {

    // MARK: - Public

    /**
     * 타입 Enum 정의
     */
    public enum FunctionType {

        FILTER,
        OPACITY,
        OPACITY2,
        EXPOSURE,
        SKIN_TONE,
        CONTRAST,
        FADE,
        COLOR_TEMPERATURE,
        VIBRANCE,
        VIGNETTING,
        FILM_GRAIN,
        TEXTURE,
        LIGHT_LEAK,
        TTV,
        TILT_SHIFT,
        SMOOTHING,
        STRENGTH,
        CLARITY,
        CLARITY2,
        OVERLAY,
        SHADOW,
        HUE;

        public String asString() {
            // These keys are the values stored in functionType and matched by setFunctionType,
            // isSimilar and the static name maps; some contain spaces, for example "skin tone" and
            // "color temp".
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
                default:
                    return null;
            }
        }
    }

    /**
     * 포매트 Enum 정의
     */
    public enum FormatType {

        DEFAULT,
        HUNDRED_NORMAL,
        HUNDRED_PERCENT,
        DEGREE;
    }

    public static HashMap<String, String> sliderThumbNames;
    public static HashMap<String, String> buttonThumbNames;
    public static HashMap<String, String> localizableNames;

    public int functionCode;
    public String functionType;

    public String name;
    public String sliderThumbName;
    public String buttonThumbName;
    public String localizableName;

    public float minimumValue;
    public float maximumValue;

    public float defaultValue;
    public float initValue;
    public float value;

    public boolean skip;

    public HashMap<String, Object> valueDict;

    // MARK: - Private

    private static final String TAG = "JBPresetFunction";

    // MARK: - Lifecycle

    /**
     * 생성자
     */
    public JBPresetFunction() {

        init();
    }

    /**
     * JBPresetFunction 생성 및 functionType 세팅
     * @param functionType FunctionType을 문자열로 변환한 값
     * @return JBPresetFunction 객체
     */
    public static JBPresetFunction getFunctionWithType(String functionType) {

        // Only the key is stored; name, range and thumbnail lookups are not set until
        // setFunctionType is called.
        JBPresetFunction function = new JBPresetFunction();

        function.value = 1;
        function.functionType = functionType;

        return function;
    }

    /**
     * 입력된 number(float)를 특정 형태의 문자열(String)로 변환하여 리턴한다.
     * @param number 문자열로 변환할 값
     * @param type 변환시킬 타입
     *
     * @return number를 변환시킨 문자열
     */
    public static String getStringForAdditionalFormat(float number, FormatType type) {

        // DEFAULT
        if (type == FormatType.DEFAULT)
            return JBStringFloatFormat.getStringForAdditionalFormat(number, JBStringFloatFormat.Type.DEFAULT);

        // HUNDRED_NORMAL
        else if (type == FormatType.HUNDRED_NORMAL)
            return JBStringFloatFormat.getStringForAdditionalFormat(number, JBStringFloatFormat.Type.HUNDRED_NORMAL);

        // HUNDRED_PERCENT
        else if (type == FormatType.HUNDRED_PERCENT)
            return JBStringFloatFormat.getStringForAdditionalFormat(number, JBStringFloatFormat.Type.HUNDRED_PERCENT);

        // DEGREE
        else if (type == FormatType.DEGREE)
            return JBStringFloatFormat.getStringForAdditionalFormat(number, JBStringFloatFormat.Type.DEGREE);

        // Reached only when type is null, since every FormatType value is handled above.
        return null;
    }

    /**
     * exposure 타입이면 100 Format을, 그 외에는 기본 Format을 적용한다.
     * @return Format이 적용된 value값 문자열
     */
    private String getValueStringWithHundredFormat() {

        // functionType must be set, or equals throws here.
        if (functionType.equals(FunctionType.EXPOSURE.asString()))
            return getStringForAdditionalFormat(value, FormatType.HUNDRED_NORMAL);
        else return getStringForAdditionalFormat(value, FormatType.DEFAULT);
    }

    /**
     * JBPresetFunction 객체에 대한 초기화를 처리한다.
     */
    private void init() {

        value = 1;
        valueDict = new HashMap<>();
    }

    /**
     * JBPresetFunction 객체 복사를 위한 초기화 기능을 처리한다.
     * @param origin 기존에 있던 JBPresetFunction 객체를 복사하기 위함
     */
    private void initWithFunction(JBPresetFunction origin) {

        // The default value goes through a string because setFunctionType takes one; Locale.US
        // gives a dot separator, so 0.5 becomes "0.500000", which Float.valueOf parses in any
        // default locale. The range, initValue and thumbnail names come from the type table and
        // current static maps, not from origin.
        setFunctionType(origin.functionType, String.format(Locale.US, "%1$f", origin.defaultValue));
        functionCode = origin.functionCode;
        // Must come after setFunctionType, which resets value to the type default.
        value = origin.value;

        // Shallow copy: the stored values themselves are shared with origin.
        valueDict = new HashMap<>(origin.valueDict);
    }


    // MARK: - Public

    public static void setPresetFunctionButtonThumbNames(HashMap<String, String> buttonThumbNames) {
        // The previous map is cleared before it is replaced, so anyone still holding it sees it
        // empty. Passing the same map again keeps it as it is. The other two setters behave the
        // same way.
        if (JBPresetFunction.buttonThumbNames != null && JBPresetFunction.buttonThumbNames != buttonThumbNames) {
            JBPresetFunction.buttonThumbNames.clear();
        }
        JBPresetFunction.buttonThumbNames = buttonThumbNames;
    }

    /**
     * Install these maps before functions are created, since setFunctionType reads them only at
     * that time.
     */
    public static void setPresetFunctionLocalizableNames(HashMap<String, String> localizableNames) {
        if (JBPresetFunction.localizableNames != null && JBPresetFunction.localizableNames != localizableNames) {
            JBPresetFunction.localizableNames.clear();
        }
        JBPresetFunction.localizableNames = localizableNames;
    }

    public static void setPresetFunctionSliderThumbNames(HashMap<String, String> sliderThumbNames) {
        if (JBPresetFunction.sliderThumbNames != null && JBPresetFunction.sliderThumbNames != sliderThumbNames) {
            JBPresetFunction.sliderThumbNames.clear();
        }
        JBPresetFunction.sliderThumbNames = sliderThumbNames;
    }

    public JBPresetFunction copy() {
        JBPresetFunction result = new JBPresetFunction();
        result.initWithFunction(this);
        return result;
    }

    public String getOptimizedFunctionType() {
        // Folds each "2" variant onto its base key, for example "clarity2" gives "clarity"; all
        // other keys come back unchanged.
        if (functionType.equals(FunctionType.OPACITY2.asString())) {
            return FunctionType.OPACITY.asString();
        } else if (functionType.equals(FunctionType.CLARITY2.asString())) {
            return FunctionType.CLARITY.asString();
        }
        return functionType;
    }

    /**
     * 입력된 functionType(String)과 현재 가지고 있는 functionType이 같은 기능인지를 판별한다.
     * @param functionType 현재 가지고 있는 functionType과 비교하기 위해 입력받는 값
     * @return 같은 기능이면 true, 다르면 false
     */
    public boolean isSimilar(String functionType) {

        // Opacity and opacity2, clarity and clarity2, and light leak and texture each count as the
        // same feature; this.functionType must be non-null.
        if (this.functionType.equals(functionType))
            return true;
        else if ((this.functionType.equals(JBPresetFunction.FunctionType.OPACITY.asString()) || this.functionType.equals(JBPresetFunction.FunctionType.OPACITY2.asString())) && (functionType.equals(JBPresetFunction.FunctionType.OPACITY.asString()) || functionType.equals(JBPresetFunction.FunctionType.OPACITY2.asString())))
            return true;
        else if ((this.functionType.equals(JBPresetFunction.FunctionType.CLARITY.asString()) || this.functionType.equals(JBPresetFunction.FunctionType.CLARITY2.asString())) && (functionType.equals(JBPresetFunction.FunctionType.CLARITY.asString()) || functionType.equals(JBPresetFunction.FunctionType.CLARITY2.asString())))
            return true;
        else if ((this.functionType.equals(JBPresetFunction.FunctionType.LIGHT_LEAK.asString()) || this.functionType.equals(JBPresetFunction.FunctionType.TEXTURE.asString())) && (functionType.equals(JBPresetFunction.FunctionType.LIGHT_LEAK.asString()) || functionType.equals(JBPresetFunction.FunctionType.TEXTURE.asString())))
            return true;

        return false;
    }

    public void release() {

        functionType = null;

        name = null;
        sliderThumbName = null;
        buttonThumbName = null;
        localizableName = null;

        // valueDict is cleared rather than nulled, so resetValue still works after release.
        valueDict.clear();
    }

    public void resetValue() {

        // defaultValue is the type default unless a default string was given to setFunctionType.
        value = defaultValue;
        valueDict.clear();
    }

    public void setFunctionType(String functionType) {

        setFunctionType(functionType, null);
    }

    public void setFunctionType(String functionType, String defaultValue) {

        if (this.functionType != null)
            this.functionType = null;
        if (functionType != null)
            this.functionType = functionType;

        // functionType must be non-null and non-empty for charAt(0); only the first letter is
        // raised, so "color temp" becomes "Color temp".
        StringBuilder nameBuilder = new StringBuilder(functionType);
        nameBuilder.setCharAt(0, Character.toUpperCase(functionType.charAt(0)));
        name = nameBuilder.toString();

        // This branch and the next set the same range, 0 to 1 with default 1, for different groups
        // of keys.
        if (functionType.equals(JBPresetFunction.FunctionType.OPACITY.asString()) || functionType.equals(JBPresetFunction.FunctionType.OPACITY2.asString())) {

            minimumValue = 0;
            maximumValue = 1;
            this.defaultValue = 1;
            initValue = 1;
            value = 1;
        }
        else if (functionType.equals(JBPresetFunction.FunctionType.FADE.asString()) || functionType.equals(JBPresetFunction.FunctionType.VIGNETTING.asString()) || functionType.equals(JBPresetFunction.FunctionType.FILM_GRAIN.asString()) || functionType.equals(JBPresetFunction.FunctionType.TEXTURE.asString()) || functionType.equals(JBPresetFunction.FunctionType.LIGHT_LEAK.asString()) || functionType.equals(JBPresetFunction.FunctionType.TTV.asString()) || functionType.equals(JBPresetFunction.FunctionType.TILT_SHIFT.asString()) || functionType.equals(JBPresetFunction.FunctionType.SMOOTHING.asString()) || functionType.equals(JBPresetFunction.FunctionType.STRENGTH.asString()) || functionType.equals(JBPresetFunction.FunctionType.CLARITY.asString()) || functionType.equals(JBPresetFunction.FunctionType.CLARITY2.asString()) || functionType.equals(JBPresetFunction.FunctionType.OVERLAY.asString())) {

            minimumValue = 0;
            maximumValue = 1;
            this.defaultValue = 1;
            initValue = 1;
            value = 1;
        }
        else if (functionType.equals(FunctionType.CONTRAST.asString())) {

            minimumValue = -0.5f;
            maximumValue = 0.5f;
            this.defaultValue = 0;
            initValue = 0;
            value = 0;
        }
        else if (functionType.equals(FunctionType.HUE.asString())) {

            minimumValue = 0;
            maximumValue = 3.6f;
            this.defaultValue = 0;
            initValue = 0;
            value = 0;
        }
        else {

            // Covers every key not named above, such as exposure, skin tone, color temp, vibrance,
            // shadow and filter: range -1 to 1, default 0.
            minimumValue = -1;
            maximumValue = 1;
            this.defaultValue = 0;
            initValue = 0;
            value = 0;
        }

        // Set input default value
        if (defaultValue != null)
            this.defaultValue = Float.valueOf(defaultValue);

        // Slider Thumb Name
        if (sliderThumbNames != null && functionType != null)
            this.sliderThumbName = sliderThumbNames.get(functionType);

        // Button Thumb Name
        if (buttonThumbNames != null && functionType != null)
            this.buttonThumbName = buttonThumbNames.get(functionType);

        // Localizable Name
        if (localizableNames != null && functionType != null)
            this.localizableName = localizableNames.get(functionType);
    }

}
