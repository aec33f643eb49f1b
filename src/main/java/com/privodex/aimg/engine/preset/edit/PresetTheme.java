/*
 * Models a filter theme read from an XML element. It holds display image names, a list of
 * adjustable functions, slider types that pick which functions get sliders, and the filters
 * belonging to the theme. initWithNode collects attributes into a map, initWithInfo converts that
 * map into fields, and the theme parser fills the filters list afterwards. copy produces an
 * independent theme whose functions and filters are copied and whose filters point back to the
 * copy.
 */
package com.privodex.aimg.engine.preset.edit;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PresetTheme {
    public HashMap<String, String> info;
    public ArrayList<PresetFunction> functions;
    public ArrayList<String> sliderTypes;
    /**
     * Null until the parser assigns it. initWithTheme, filterWithCode and removePresetFilter
     * iterate this list, so they need it set.
     */
    public ArrayList<PresetFilter> filters;

    private static final String TAG = "PresetTheme";

    public String name;      //테마의 명칭
    public String imageName; //기본 뷰 이미지의 명칭
    public String thumbName; //테마의 선택 또는 클리 이미지의 명칭
    public String imageTextName;  //기본 뷰 명칭 이미지의 명칭
    public String imageOnName;
    public String imageTextOnName;
    public boolean premium; //프리미엄 여부
    public boolean useFilterSliderTypes; //use_slider_types 속성 값

    /**
     * initialize with node
     */
    public void initWithNode(Node inNode) {
        Element el = (Element) inNode;
        HashMap<String, String> infoMap = new HashMap<>();

        setElement(infoMap,el,"name");
        setElement(infoMap,el,"function");
        setElement(infoMap,el,"function_default");
        setElement(infoMap,el,"slider");
        // Image attributes are stored without their extension; for example, "btn_warm.png" becomes
        // "btn_warm".
        setElement(infoMap,el,"image", true);
        setElement(infoMap,el,"thumb", true);
        setElement(infoMap,el,"imageText", true);
        setElement(infoMap,el,"onImage", true);
        setElement(infoMap,el,"onImageText", true);
        setElement(infoMap,el,"clarity");
        setElement(infoMap,el,"use_slider_types");
        setElement(infoMap,el,"premium");

        initWithInfo(infoMap);
    }

    /**
     * Key-Value 형태를 객체로 변환
     */
    private void initWithInfo(HashMap<String, String> infoMap) {
        info = new HashMap<>(infoMap);
        name = infoMap.get("name");
        imageName = infoMap.get("image");
        thumbName = infoMap.get("thumb");
        imageTextName = infoMap.get("imageText");
        imageOnName = infoMap.get("onImage");
        imageTextOnName = infoMap.get("onImageText");

        ArrayList<PresetFunction> recvFuncs;
        if (infoMap.containsKey("function")) {
            // The pipe is escaped because split takes a regular expression. "bright|contrast|sat"
            // gives three functions with functionCode 0, 1 and 2.
            String[] functionsString = infoMap.get("function").split("\\|");
            ArrayList<String> funcStrings = new ArrayList<>();
            funcStrings.addAll(Arrays.asList(functionsString));

            ArrayList<String> funcDefaultStrings = new ArrayList<>();
            if (infoMap.containsKey("function_default")) {
                final String[] functionDefaultString = infoMap.get("function_default").split("\\|");
                funcDefaultStrings.addAll(Arrays.asList(functionDefaultString));
            }

            recvFuncs = new ArrayList<>();
            int funcNum = 0;
            for (String functionString: funcStrings) {
                PresetFunction function = new PresetFunction();
                function.functionCode = funcNum;

                // Set default value
                if (funcDefaultStrings.isEmpty()) {
                    function.setFunctionType(functionString);
                } else {
                    function.setFunctionType(functionString, funcDefaultStrings.get(funcNum));
                }

                recvFuncs.add(function);
                ++funcNum;
            }

            // When function is present but slider is absent, sliderTypes stays null. The branch
            // with no function sets an empty list instead.
            if (infoMap.containsKey("slider")) {
                String[] sliderString = infoMap.get("slider").split("\\|");
                sliderTypes = new ArrayList<>();
                sliderTypes.addAll(Arrays.asList(sliderString));
            }

        } else {
            recvFuncs = new ArrayList<>();
            sliderTypes = new ArrayList<>();
        }
        functions = recvFuncs;

        premium = ((infoMap.get("premium") != null) &&
                (infoMap.get("premium").equalsIgnoreCase("true") || infoMap.get("premium").equalsIgnoreCase("yes") || infoMap.get("premium").equalsIgnoreCase("1")));

        // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" give false here
        // even though premium accepts them. A missing attribute gives false.
        useFilterSliderTypes = Boolean.valueOf(infoMap.get("use_slider_types"));
    }

    /**
     * For copy
     *
     * @param theme Input Theme
     */
    private void initWithTheme(PresetTheme theme) {
        // The copy gets its own info map, so edits to its attributes leave the source untouched.
        // theme.info must be non-null.
        info = new HashMap<>();
        info.putAll(theme.info);
        name = theme.name;
        imageName = theme.imageName;
        thumbName = theme.thumbName;
        imageOnName = theme.imageOnName;
        imageTextName = theme.imageTextName;
        imageTextOnName = theme.imageTextOnName;
        premium = theme.premium;
        ArrayList<PresetFunction> functions = new ArrayList<>();
        for (PresetFunction f : theme.functions) {
            functions.add(f.copy());
        }
        this.functions = functions;

        // A null sliderTypes on the source stays null on the copy.
        sliderTypes = theme.sliderTypes == null ? null : (ArrayList<String>) theme.sliderTypes.clone();

        useFilterSliderTypes = theme.useFilterSliderTypes;

        ArrayList<PresetFilter> filters = new ArrayList<>();
        // Each filter is copied and re-pointed at this new theme, so the copy's filters never
        // refer back to the source. The source must already have a filters list.
        for (PresetFilter f : theme.filters) {
            PresetFilter filter = f.copy();
            filter.setTheme(this);
            filters.add(filter);
        }
        this.filters = filters;
    }

    /**
     * Setter Method
     */
    private void setElement(HashMap<String, String> infoMap, Element el, String key){
        setElement(infoMap, el, key, false);
    }

    private void setElement(HashMap<String, String> infoMap, Element el, String key, boolean isSplitName){
        if (el.hasAttribute(key)) {
            infoMap.put(key, isSplitName ? stringWithoutExtension(el.getAttribute(key)) : el.getAttribute(key));
        }
    }

    private String stringWithoutExtension(String str){
        String[] strArr = str.split("\\.");
        return new StringBuilder(strArr[0]).toString();
    }

    public PresetTheme copy(){
        PresetTheme copy = new PresetTheme();
        copy.initWithTheme(this);
        return copy;
    }

    /**
     * Function List Copy Method
     */
    public ArrayList<PresetFunction> copyFunctions() {
        ArrayList<PresetFunction> copyFuncs = new ArrayList<>();
        for (PresetFunction function : functions) {
            copyFuncs.add(function.copy());
        }

        return copyFuncs;
    }

    /**
     * Default value를 가지고 있는 Function List Copy Method
     */
    public ArrayList<PresetFunction> copyFunctionsDefaultValue() {
        // Works on fresh copies, so resetting their values leaves this theme's functions
        // unchanged.
        ArrayList<PresetFunction> copyFuncs = copyFunctions();
        for (PresetFunction function : copyFuncs) {
            function.resetValue();
        }

        return copyFuncs;
    }

    /**
     * Filter's code를 가지고 Filter를 리턴
     */
    public PresetFilter filterWithCode(String code) {
        // Returns the first filter whose code equals the given one. A null code or no match gives
        // null.
        if (code != null) {
            for (PresetFilter filter : filters) {
                if (code.equals(filter.code)) {
                    return filter;
                }
            }
        }

        return null;
    }

    /**
     * Function의  index를 가지고 Function을 리턴
     */
    public PresetFunction functionAtIndex(int index) {
        return functions.get(index);
    }

    public ArrayList<PresetFilter> getFilters(){
        return filters;
    }

    public boolean hasFunctionType(String functionTypeName) {
        Boolean hasType = false;

        for (PresetFunction function : functions) {
            // Checks every function without stopping early. The match is case-sensitive, unlike
            // the one in sliderFunctionsWithFunctions.
            hasType |= function.functionType.equals(functionTypeName);
        }

        return hasType;
    }

    /**
     * Insert 특정 Filter Instance into PresetFilter ArrayList
     */
    public void insertPresetFilter(int index, PresetFilter presetFilter){
        // Follows ArrayList.add(index, element): index may range from 0 to size, and later filters
        // shift up. A null list makes the call do nothing.
        if(filters != null){
            filters.add(index,presetFilter);
        }

    }

    /**
     * Release Field Instance
     */
    public void release() {
        // The lists become null, so later copy, filterWithCode or function queries throw
        // NullPointerException. premium and useFilterSliderTypes keep their values.
        name = null;
        imageName = null;
        thumbName = null;
        imageTextName = null;
        imageOnName = null;
        imageTextOnName = null;

        functions = null;
        filters = null;
        info = null;

        sliderTypes = null;
    }

    public void removePresetFilter(String filterName){
        for(PresetFilter filter : filters){
            if(filter.name.equalsIgnoreCase(filterName)){
                // Only the first name match, ignoring case, is removed. The break right after
                // remove exits the loop before the iterator can detect the change and throw
                // ConcurrentModificationException.
                filters.remove(filter);
                break;
            }
        }
    }

    public ArrayList<PresetFunction> sliderFunctionsWithFunctions(ArrayList<PresetFunction> arrFuncs) {
        // Uses this theme's sliderTypes, which must be non-null.
        return sliderFunctionsWithFunctions(arrFuncs, sliderTypes);
    }
    /**
     * Filter에 포함 되어 있는 SliderType값을 가지고 해당 SliderType만 별도 로 추출
     */
    public ArrayList<PresetFunction> sliderFunctionsWithFunctions(ArrayList<PresetFunction> arrFuncs, ArrayList<String> sliderTypes) {

        ArrayList<PresetFunction> sliderFuncs = new ArrayList<>();

        // Output order follows sliderTypes, and each type takes the first function whose type
        // matches ignoring case. For example, sliderTypes ["sat", "bright"] with functions bright,
        // contrast, sat yields [sat, bright]. A type with no match adds nothing, and a repeated
        // type adds the same function twice.
        for (String sliderType : sliderTypes) {
            for (PresetFunction function : arrFuncs) {
                if (function.functionType.equalsIgnoreCase(sliderType)) {
                    sliderFuncs.add(function);
                    break;
                }
            }
        }
        return sliderFuncs;
    }

    public void toStringValues(){
        // info must be non-null, so this throws after release.
        Log.i("FilterService", "\nname : " + name + "\nimageName : " + imageName + "\nthumb : " + thumbName + "\ninfoMap : " + info.toString());
    }

    public String uppercaseName() {
        return name.toUpperCase();
    }
}
