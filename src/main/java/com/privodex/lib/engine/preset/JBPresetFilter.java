/*
 * Holds one filter preset for the image engine: its display name, engine filter name, code,
 * feature flags, texture layers, per-function values and slider types. Data comes in either as a
 * string map through initWithInfo or as an XML element through initWithNode, which copies known
 * attributes into such a map first. getFilteredBitmap passes the engine filter name to JBEngine
 * and gives the shared default instance special treatment. isPremium reads the theme, so setTheme
 * must be called before it. copy duplicates a preset, and release drops its references.
 */
package com.privodex.lib.engine.preset;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBEngine;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.model.TextureMode;
import com.privodex.lib.gl.model.JBGLBlendMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JBPresetFilter {

    // MARK: - Public

    public static JBPresetFilter defaultFilter;

    public String name;
    public String code;
    public String filterName;

    public HashMap<String, String> infoMap;
    public HashMap<String, String> storeMap;

    public ArrayList<String> textureNameList;
    public ArrayList<String> textureBlendModeList;
    public ArrayList<String> textureFillModeList;
    public ArrayList<Float> textureOpacityList;
    public ArrayList<String> textureThumbNameList;
    public ArrayList<String> functionValueList;
    public ArrayList<String> sliderTypeList;

    // MARK: - Private

    private static final String TAG = "JBPresetFilter";

    private JBPresetTheme theme;

    private boolean freeWithReview;
    private boolean highPerformance;
    private boolean premium;
    private boolean resetValues;

    // MARK: - Public

    public static JBPresetFilter getDefaultFilter() {
        if (defaultFilter == null) {
            defaultFilter = new JBPresetFilter();
            defaultFilter.name = "Normal";
            defaultFilter.filterName = "Normal";
            defaultFilter.code = "Default";
        }

        return defaultFilter;
    }

    // MARK: - Private

    private String getPathExtension(String filename) {
        // Returns the text after the last dot. A name with no dot has lastIndexOf of -1, so the
        // whole name comes back, for example "dust" gives "dust".
        return filename.substring(filename.lastIndexOf(".") + 1, filename.length());
    }

    private String getStringByDeletingPathExtension(String filename) {
        // Expects a dot in the name: with none, lastIndexOf gives -1 and substring(0, -1) throws;
        // "grain.png" gives "grain".
        return filename.substring(0, filename.lastIndexOf("."));
    }

    private void initWithFilter(JBPresetFilter origin) {
        // Both maps are copied, so the source's maps must be non-null here.
        infoMap = new HashMap<>(origin.infoMap);

        name = origin.name;
        code = origin.code;
        filterName = origin.filterName;

        highPerformance = origin.highPerformance;
        resetValues = origin.resetValues;
        theme = origin.theme;
        premium = origin.premium;
        // The function and slider lists are copied so edits to the copy's values stay local, while
        // the five texture lists below are assigned by reference and are shared with the source.
        if (origin.functionValueList != null) {
            functionValueList = new ArrayList<>(origin.functionValueList);
        }
        if (origin.sliderTypeList != null) {
            sliderTypeList = new ArrayList<>(origin.sliderTypeList);
        }

        if (origin.textureNameList != null) {
            textureNameList = origin.textureNameList;
            textureBlendModeList = origin.textureBlendModeList;
            textureFillModeList = origin.textureFillModeList;
            textureOpacityList = origin.textureOpacityList;
            textureThumbNameList = origin.textureThumbNameList;
        }

        storeMap = new HashMap<>(origin.storeMap);
    }

    private void setElement(HashMap<String, String> info, Element element, String key) {
        // Only attributes that are present become keys, so initWithInfo's containsKey checks can
        // tell a missing attribute from an empty one.
        if (element.hasAttribute(key)) {
            info.put(key, element.getAttribute(key));
        }
    }

    // MARK: - Public

    public JBPresetFilter copy() {
        JBPresetFilter result = new JBPresetFilter();
        result.initWithFilter(this);
        return result;
    }

    public JBBitmapInfo getFilteredBitmap(JBBitmapInfo originBitmapInfo) {
        // Identity check against the singleton: the default preset returns a fresh copy of the
        // input instead of running the engine.
        if (this != getDefaultFilter()) {
            return getFilteredBitmap(originBitmapInfo, filterName);
        }
        return JBImage.Copy(originBitmapInfo);
    }

    public JBBitmapInfo getFilteredBitmap(JBBitmapInfo originBitmapInfo, String filterName) {
        if (this != getDefaultFilter()) {
            JBBitmapInfo result;
            // A null argument falls back to this preset's own filterName; the default preset
            // returns the input object itself, not a copy.
            if (filterName != null) {
                result = JBEngine.filteredBitmapInfo(originBitmapInfo, filterName);
            } else {
                result = JBEngine.filteredBitmapInfo(originBitmapInfo, this.filterName);
            }

            return result;
        }
        return originBitmapInfo;
    }

    public float getFunctionValueAtFunctionCode(int functionCode) {
        // functionCode is used directly as a list index, and the stored string is parsed, so an
        // empty entry throws NumberFormatException; useFunctionValues(int) tests for that first.
        return Float.valueOf(functionValueList.get(functionCode));
    }

    public JBPresetTheme getTheme() {
        return theme;
    }

    public String getUppercaseName2() {
        return filterName.toUpperCase();
    }

    public void initWithInfo(HashMap<String, String> filterInfo) {
        // Keeps the caller's map itself, so later changes to it show through infoMap.
        infoMap = filterInfo;

        name = filterInfo.get("name");
        filterName = filterInfo.get("filter");
        code = filterInfo.get("code");

        // Boolean.valueOf is true only for "true" in any case and false for null or anything else,
        // whereas premium also accepts "yes" and "1".
        highPerformance = Boolean.valueOf(filterInfo.get("high_performance"));
        freeWithReview = Boolean.valueOf(filterInfo.get("free_with_review"));
        resetValues = Boolean.valueOf(filterInfo.get("reset_values"));
        premium = filterInfo.get("premium") != null && (filterInfo.get("premium").equalsIgnoreCase("true") || filterInfo.get("premium").equalsIgnoreCase("yes") || filterInfo.get("premium").equalsIgnoreCase("1"));

        // Texture
        if (filterInfo.containsKey("tex_name")) {
            String textureName = filterInfo.get("tex_name");

            String baseName = getStringByDeletingPathExtension(textureName);
            String extensionName = getPathExtension(textureName);
            String textureThumbName;
            if (extensionName != null) {
                // For example "grain.png" gives the thumbnail name "grain_thumb.png".
                textureThumbName = String.format("%1$s_thumb.%2$s", baseName, extensionName);
            } else {
                textureThumbName = String.format("%1$s_thumb", baseName);
            }

            textureNameList = new ArrayList<>();
            textureThumbNameList = new ArrayList<>();
            textureOpacityList = new ArrayList<>();

            textureNameList.add(textureName);
            textureThumbNameList.add(textureThumbName);

            textureBlendModeList = new ArrayList<>();
            textureFillModeList = new ArrayList<>();

            textureBlendModeList.add(JBGLBlendMode.fromString(filterInfo.get("tex_blend")).toString());
            textureFillModeList.add(TextureMode.fromString(filterInfo.get("tex_fill")).asString());
            textureOpacityList.add(Float.valueOf(filterInfo.get("tex_opacity")));
        } else if (filterInfo.containsKey("tex_names")) {
            // Results are built in locals and assigned only after the loop, so an entry that
            // throws leaves the previous texture lists in place.
            ArrayList<String> textureNameList_ = new ArrayList<>();
            ArrayList<String> textureThumbNameList_ = new ArrayList<>();
            ArrayList<String> textureBlendModeList_ = new ArrayList<>();
            ArrayList<String> textureFillModeList_ = new ArrayList<>();
            ArrayList<Float> textureOpacityList_ = new ArrayList<>();

            String[] textureNames = filterInfo.get("tex_names").split("\\|");
            ArrayList<String> temp = new ArrayList<>();
            temp.addAll(Arrays.asList(textureNames));
            for (String textureName : temp) {
                // Entry format: name:blend:fill:opacity
                String[] textureInfo = textureName.split("\\:");

                String textureName_ = textureInfo[0];
                int dotIndex = textureName_.lastIndexOf(".");
                // Unlike the single-texture branch, a name without a dot is allowed here: "dust"
                // keeps base "dust", has an empty extension, and gets the thumbnail "dust_thumb".
                String baseName = dotIndex >= 0 ? textureName_.substring(0, dotIndex) : textureName_;
                String extensionName = dotIndex >= 0 ? textureName_.substring(dotIndex + 1) : "";
                String blendMode = textureInfo[1];
                String fillMode = textureInfo[2];
                String opacity = textureInfo[3];

                String textureThumbName;
                if (extensionName.length() != 0) {
                    textureThumbName = String.format("%1$s_thumb.%2$s", baseName, extensionName);
                } else {
                    textureThumbName = String.format("%1$s_thumb", baseName);
                }

                textureNameList_.add(textureName_);
                textureThumbNameList_.add(textureThumbName);
                textureBlendModeList_.add(JBGLBlendMode.fromString(blendMode).toString());
                textureFillModeList_.add(TextureMode.fromString(fillMode).asString());
                textureOpacityList_.add(Float.valueOf(opacity));
            }

            textureNameList = textureNameList_;
            textureThumbNameList = textureThumbNameList_;
            textureBlendModeList = textureBlendModeList_;
            textureFillModeList = textureFillModeList_;
            textureOpacityList = textureOpacityList_;
        }

        // Function
        if (filterInfo.containsKey("function_value")) {
            functionValueList = new ArrayList<>();

            // String.split keeps interior empty entries but drops trailing ones, so "0.5||1" gives
            // three entries, the middle one empty, which useFunctionValues(int) reports as unused.
            String[] functionValueStringArray = filterInfo.get("function_value").split("\\|");
            functionValueList.addAll(Arrays.asList(functionValueStringArray));
        }

        // Slider
        if (filterInfo.containsKey("slider")) {
            sliderTypeList = new ArrayList<>();

            String[] sliderTypeStringArray = filterInfo.get("slider").split("\\|");
            sliderTypeList.addAll(Arrays.asList(sliderTypeStringArray));
        }
    }

    public void initWithNode(Node node) {
        // The node must be a DOM Element or the cast throws.
        Element element = (Element) node;
        HashMap<String, String> filterInfo = new HashMap<>();

        setElement(filterInfo, element, "name");
        setElement(filterInfo, element, "filter");
        setElement(filterInfo, element, "code");
        setElement(filterInfo, element, "high_performance");
        setElement(filterInfo, element, "free_with_review");
        setElement(filterInfo, element, "reset_values");
        setElement(filterInfo, element, "premium");
        setElement(filterInfo, element, "tex_name");
        setElement(filterInfo, element, "tex_blend");
        setElement(filterInfo, element, "tex_fill");
        setElement(filterInfo, element, "tex_opacity");
        setElement(filterInfo, element, "tex_names");
        setElement(filterInfo, element, "function_value");
        setElement(filterInfo, element, "slider");

        initWithInfo(filterInfo);
    }

    public boolean isFreeWithReview() {
        return freeWithReview;
    }

    public boolean isHighPerformance() {
        return highPerformance;
    }

    public boolean isNormalFilter() {
        // Case-insensitive match on the display name, not on filterName; name must be non-null.
        return name.equalsIgnoreCase("none") || name.equalsIgnoreCase("normal");
    }

    public boolean isPremium() {
        // theme must have been set with setTheme, or this throws.
        return theme.premium || premium;
    }

    public boolean isResetValues() {
        return resetValues;
    }

    public void release() {
        theme = null;

        infoMap = null;

        name = null;
        code = null;
        filterName = null;
        storeMap = null;

        textureNameList = null;
        textureBlendModeList = null;
        textureFillModeList = null;
        textureThumbNameList = null;

        // These two lists are cleared rather than nulled, so useFunctionValues() returns false
        // afterwards instead of throwing.
        if (functionValueList != null)
            functionValueList.clear();
        if (sliderTypeList != null)
            sliderTypeList.clear();
    }

    public void setTheme(JBPresetTheme theme) {
        this.theme = theme;
    }

    public boolean useFunctionValues() {
        return functionValueList != null && !functionValueList.isEmpty();
    }

    public boolean useFunctionValues(int functionCode) {
        // True when the entry at that index is non-empty; the list must exist and hold that index.
        return functionValueList.get(functionCode).length() > 0;
    }

    public boolean useSliderTypes() {
        // Requires sliderTypeList to have been created, which only happens when a "slider" key was
        // present.
        return sliderTypeList.size() != 0;
    }

}
