/*
 * Holds one filter preset, filled either from an XML element or from an attribute map.
 * initWithNode gathers the known attributes into a map and passes it to initWithInfo, which turns
 * them into flags, parallel texture-layer lists, per-function value strings and slider types.
 * setTheme links the preset to a PresetTheme. getImageName, getCategoryName and isPremium then
 * read that theme, so setTheme must run before them. createFiltered copies the input for the
 * shared default filter and hands every other preset's filter name to FilterEngine. Obtained and
 * update-checked flags persist through StoreService under keys built from the preset name.
 */
package com.privodex.aimg.engine.preset.edit;

import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.filter.FilterEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.support.store.StoreService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PresetFilter implements Cloneable {

    private static final String TAG = PresetFilter.class.getSimpleName();


    /**
     * Created on first use. createFiltered recognizes it by identity, not by name, so another
     * preset named "Normal" still goes through FilterEngine.
     */
    public static PresetFilter defaultFilter;

    /**
     * The default instance sets only name, filterName and code; its infoMap, theme and texture
     * lists stay null.
     */
    public static PresetFilter getDefaultFilter() {
        if (defaultFilter == null) {
            defaultFilter = new PresetFilter();
            defaultFilter.name = "Normal";
            defaultFilter.filterName = "Normal";
            defaultFilter.code = "Default";
        }
        return defaultFilter;
    }


    public PresetTheme theme;
    public String name;
    public String code;

    public String themeName;
    public String tagName;
    public String filterName;
    public String imageName;

    public boolean premium;
    public boolean freeWithReview;
    public boolean freeAfterInstagram;

    public HashMap<String, String> storeMap;
    public HashMap<String, String> infoMap;

    /**
     * initWithInfo sets these from the attribute map, and only their getters expose them;
     * setUpdateNew can also change updateNew.
     */
    private boolean highPerformance;
    private boolean updateNew;
    private boolean resetValues;

    /**
     * Holds one string per function code, split from the "|"-separated function_value attribute.
     * An empty entry means the preset leaves that function untouched.
     */
    public List<String> functionValueList;
    public ArrayList<String> sliderTypeList;

    /**
     * The five texture lists run in parallel: index i of each list describes the same texture
     * layer.
     */
    public List<BlendMode> textureBlendModeList;
    public List<TextureMode> textureFillModeList;
    public List<String> textureNameList;
    public List<String> textureThumbNameList;
    public List<Float> textureOpacityList;

    /**
     * Both keys are built from the preset name, so presets that share a name also share their
     * stored flags.
     */
    private String presetObtainKey() {
        return "ObtainFilterBadge-" + this.name;
    }

    private String presetStoreKey() {
        return "PresetFilterUpdateNew-" + this.name;
    }

    /**
     * Returns false for an empty entry: function_value "0.5||1" gives ["0.5", "", "1"], so code 1
     * is unused. String.split drops trailing empty entries, so "0.5|" yields one entry and code 1
     * throws IndexOutOfBoundsException instead.
     */
    public boolean useFunctionValues(int functionCode) {
        return functionValueList.get(functionCode).length() > 0;
    }

    /**
     * Returns everything after the last dot, so "grain.png" gives "png". With no dot, lastIndexOf
     * returns -1 and the whole path comes back.
     */
    private String getPathExtension(String path) {
        return path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    /**
     * Returns everything before the last dot. The path must contain a dot, since with none
     * substring(0, -1) throws.
     */
    private String getStringByDeletingPathExtension(String path) {
        return path.substring(0, path.lastIndexOf("."));
    }

    /**
     * Float.valueOf throws NumberFormatException on an empty entry, so check
     * useFunctionValues(functionCode) first.
     */
    public float getFunctionValueAtFunctionCode(int functionCode) {
        return Float.valueOf(functionValueList.get(functionCode));
    }

    /**
     * The info map, function values, slider types and store map get new collections. Theme and the
     * texture lists are shared by reference, so a change to a texture list through either filter
     * shows in both. The source's infoMap must be non-null, because the HashMap copy constructor
     * throws on null.
     */
    private void initWithFilter(PresetFilter filter) {
        infoMap = new HashMap<String, String>(filter.infoMap);
        name = filter.name;
        code = filter.code;
        filterName = filter.filterName;
        highPerformance = filter.highPerformance;
        resetValues = filter.resetValues;
        tagName = filter.tagName;
        theme = filter.theme;

        premium = filter.premium;
        freeAfterInstagram = filter.freeAfterInstagram;
        updateNew = filter.updateNew;

        if (filter.functionValueList != null) {
            functionValueList = new ArrayList<String>(filter.functionValueList);
        }
        if (filter.sliderTypeList != null) {
            sliderTypeList = new ArrayList<String>(filter.sliderTypeList);
        }
        if (filter.textureNameList != null) {
            // TODO : 이 값들 배열 복사가 필요한지 여부 판단 필요.
            textureNameList = filter.textureNameList;
            textureBlendModeList = filter.textureBlendModeList;
            textureFillModeList = filter.textureFillModeList;
            textureOpacityList = filter.textureOpacityList;
            textureThumbNameList = filter.textureThumbNameList;
        }

        if (filter.storeMap != null) {
            storeMap = new HashMap<String, String>(filter.storeMap);
        }
    }

    /**
     * Absent attributes stay out of the map, so initWithInfo's containsKey tests treat them as
     * missing.
     */
    private void setElement(HashMap<String, String> map, Element element, String attribute) {
        if (element.hasAttribute(attribute)) {
            map.put(attribute, element.getAttribute(attribute));
        }
    }

    public PresetFilter() {

    }

    public PresetFilter copy() {
        PresetFilter stickerImage = new PresetFilter();
        stickerImage.initWithFilter(this);
        return stickerImage;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The node must be an Element, or the cast throws ClassCastException. Only the attributes
     * named below reach initWithInfo; any others are ignored.
     */
    public void initWithNode(Node entryNode) {

        Element element = (Element) entryNode;
        HashMap<String, String> infoDict = new HashMap<String, String>();

        setElement(infoDict, element, "name");
        setElement(infoDict, element, "filter");
        setElement(infoDict, element, "tag");
        setElement(infoDict, element, "code");
        setElement(infoDict, element, "high_performance");
        setElement(infoDict, element, "free_with_review");
        setElement(infoDict, element, "free_with_instagram");
        setElement(infoDict, element, "reset_values");
        setElement(infoDict, element, "update_new");
        setElement(infoDict, element, "update_new_checked");
        setElement(infoDict, element, "premium");
        setElement(infoDict, element, "tex_name");
        setElement(infoDict, element, "tex_blend");
        setElement(infoDict, element, "tex_fill");
        setElement(infoDict, element, "tex_opacity");
        setElement(infoDict, element, "tex_names");
        setElement(infoDict, element, "function_value");
        setElement(infoDict, element, "slider");

        initWithInfo(infoDict);
    }

    /**
     * The given map itself becomes infoMap, with no copy made.
     */
    public void initWithInfo(HashMap<String, String> infoDict) {
        infoMap = infoDict;

        name = infoDict.get("name");
        filterName = infoDict.get("filter");
        tagName = infoDict.get("tag");
        code = infoDict.get("code");

        // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" leave
        // high_performance, free_with_review and reset_values false. free_with_instagram and
        // update_new accept only "yes", and premium accepts "true", "yes" or "1".
        highPerformance = Boolean.valueOf(infoDict.get("high_performance"));
        freeWithReview = Boolean.valueOf(infoDict.get("free_with_review"));
        freeAfterInstagram = (infoDict.get("free_with_instagram") != null) &&
                infoDict.get("free_with_instagram").equalsIgnoreCase("yes");
        updateNew = (infoDict.get("update_new") != null) && infoDict.get("update_new").equalsIgnoreCase("yes");

        resetValues = Boolean.valueOf(infoDict.get("reset_values"));
        premium = (infoDict.get("premium") != null) &&
                (infoDict.get("premium").equalsIgnoreCase("true")
                        || infoDict.get("premium").equalsIgnoreCase("yes") || infoDict.get("premium").equalsIgnoreCase("1"));

        // tex_name wins over tex_names. Its name, thumbnail and opacity are appended to any
        // existing lists, while the blend and fill lists become new one-entry lists. tex_opacity
        // must be present, since Float.valueOf(null) throws. Example: "leak/a.png" gets the
        // thumbnail "leak/a_thumb.png".
        if (infoDict.containsKey("tex_name")) {

            String texName = infoDict.get("tex_name");
            String texDirectory = getStringByDeletingPathExtension(texName);
            String texExtension = getPathExtension(texName);

            String texThumb = null;

            if (texExtension != null) {
                texThumb = String.format("%1$s_thumb.%2$s", texDirectory, texExtension);
            } else {
                texThumb = String.format("%1$s_thumb", texDirectory);
            }

            if (textureNameList == null) {
                textureNameList = new ArrayList<String>();
            }
            if (textureThumbNameList == null) {
                textureThumbNameList = new ArrayList<String>();
            }
            if (textureOpacityList == null) {
                textureOpacityList = new ArrayList<Float>();
            }

            textureNameList.add(texName);
            textureThumbNameList.add(texThumb);

            textureBlendModeList = new ArrayList<BlendMode>();
            textureFillModeList = new ArrayList<TextureMode>();

            textureBlendModeList.add(BlendMode.fromString(infoDict.get("tex_blend")));
            textureFillModeList.add(TextureMode.fromString(infoDict.get("tex_fill")));

            textureOpacityList.add(Float.valueOf(infoDict.get("tex_opacity")));
        } else if (infoDict.containsKey("tex_names")) {

            // Each "|"-separated entry must hold four ":"-separated parts in the order
            // name:blend:fill:opacity; fewer parts throw ArrayIndexOutOfBoundsException. Example:
            // "a.png:b1:f1:0.5|dust:b2:f2:1" yields names [a.png, dust] and thumbnails
            // [a_thumb.png, dust_thumb].
            ArrayList<String> texNames = new ArrayList<String>();
            ArrayList<String> texThumbs = new ArrayList<String>();
            ArrayList<BlendMode> blendNums = new ArrayList<BlendMode>();
            ArrayList<TextureMode> blendModes = new ArrayList<TextureMode>();
            ArrayList<Float> texOpacities = new ArrayList<Float>();

            String texInfo = infoDict.get("tex_names");

            String rex = "\\|";
            String[] texInfos = texInfo.split(rex);

            ArrayList<String> texInfoList = new ArrayList<String>();
            texInfoList.addAll(Arrays.asList(texInfos));

            // 파일 이름과 확장자를 분리해 썸네일 이름을 만든다.
            for (String info : texInfoList) {

                rex = "\\:";

                String[] texInfos1 = info.split(rex);

                String texName = texInfos1[0];
                String texBlend = texInfos1[1];
                String texMode = texInfos1[2];
                String texOpacity = texInfos1[3];

                String texThumb;

                if (texName.lastIndexOf(".") >= 0) {
                    texThumb = String.format("%1$s_thumb.%2$s", getStringByDeletingPathExtension(texName), getPathExtension(texName));
                } else {
                    texThumb = String.format("%1$s_thumb", texName);
                }

                texNames.add(texName);
                texThumbs.add(texThumb);

                blendNums.add(BlendMode.fromString(texBlend));
                blendModes.add(TextureMode.fromString(texMode));

                texOpacities.add(Float.valueOf(texOpacity));
            }

            // All five lists are replaced together, so they keep the same length.
            textureNameList = texNames;
            textureThumbNameList = texThumbs;

            textureBlendModeList = blendNums;
            textureFillModeList = blendModes;

            textureOpacityList = texOpacities;
        }

        // Values stay strings so that an empty entry can mark an unused function; only
        // getFunctionValueAtFunctionCode parses them.
        if (infoDict.containsKey("function_value")) {
            ArrayList<String> functionValues = new ArrayList<String>();
            String[] values = infoDict.get("function_value").split("\\|");
            functionValues.addAll(Arrays.asList(values));
            functionValueList = functionValues;
        }

        if (infoDict.containsKey("slider")) {
            ArrayList<String> sliderTypes = new ArrayList<String>();
            String[] types = infoDict.get("slider").split("\\|");
            sliderTypes.addAll(Arrays.asList(types));
            sliderTypeList = sliderTypes;
        }
    }

    public String getCategoryName() {
        return theme.name;
    }

    /**
     * This identity test calls getDefaultFilter, which creates the default instance if it does not
     * yet exist.
     */
    public Image createFiltered(Image inputImage) {

        if (this != PresetFilter.getDefaultFilter()) {

            return createFiltered(inputImage, this.filterName);

        } else {

            // This path returns a copy, not the input itself, so the caller gets a separate Image.
            return inputImage.copy();
        }
    }

    /**
     * A non-null filterName argument overrides this preset's own filterName. The default filter
     * ignores both and copies the input.
     */
    public Image createFiltered(Image inputImage, String filterName) {

        if (this != PresetFilter.getDefaultFilter()) {

            if (filterName != null) {
                return FilterEngine.createFiltered(inputImage, filterName);
            }
            return FilterEngine.createFiltered(inputImage, this.filterName);

        } else {

            return inputImage.copy();
        }
    }

    /**
     * An explicit imageName wins. Otherwise "ORIGINAL" in any case maps to a fixed basic image.
     * Any other name is built from the lower-cased theme name and the code: theme "Vintage" with
     * code "03" gives "filter_vintage_03". That last case needs theme to be set.
     */
    public String getImageName() {

        if (this.imageName != null) {
            return this.imageName;
        } else if (name.equalsIgnoreCase("ORIGINAL")) {
            return "filter_basic_00";
        } else {
            String imageName = "filter_" + theme.name.toLowerCase(Locale.ENGLISH) + "_" + code;
            return imageName;
        }
    }

    public String getUppercaseName2() {
        return filterName.toUpperCase();
    }

    /**
     * tagName and themeName come from the theme only when still unset, so a tag read from XML
     * survives. The theme field itself is always replaced.
     */
    public void setTheme(PresetTheme theme) {
        if (tagName == null) {
            tagName = theme.name;
        }

        if (themeName == null) {
            themeName = theme.name;
        }

        this.theme = theme;
    }

    public PresetTheme getTheme() {
        return theme;
    }

    public void setUpdateNew(boolean updateNew) {
        this.updateNew = updateNew;
    }

    public boolean isFreeWithReview() {
        return freeWithReview;
    }

    public boolean isFreeAfterInstagram() {
        return freeAfterInstagram;
    }

    /**
     * A premium theme makes every filter in it premium. theme must be set, or this throws
     * NullPointerException.
     */
    public boolean isPremium() {
        return this.theme.premium || this.premium;
    }

    public boolean isUpdateNew() {
        return this.updateNew;
    }

    /**
     * Reads the persisted flag under the name-based key, not the updateNew field.
     */
    public boolean isUpdateNewChecked() {
        return StoreService.service().getBoolean(presetStoreKey());
    }

    /**
     * Only true is ever written, so once the flag is set this method cannot clear it.
     */
    public void setUpdateNewChecked(boolean value) {
        if (value) {
            StoreService.service().setValue(presetStoreKey(), true);
        }
    }

    public boolean isObtained() {
        return StoreService.service().getBoolean(presetObtainKey());
    }

    public void setObtained() {
        StoreService.service().setValue(presetObtainKey(), true);
    }

    public boolean isHighPerformance() {
        return this.highPerformance;
    }

    /**
     * The comparison ignores case; name must be non-null.
     */
    public boolean isNormalFilter() {
        return this.name.equalsIgnoreCase("none") || this.name.equalsIgnoreCase("normal") || this.name.equalsIgnoreCase("original");
    }

    public boolean isResetValues() {
        return this.resetValues;
    }


    /**
     * Unlike useFunctionValues(int), this asks only whether any function values were given, not
     * whether a particular one is used.
     */
    public boolean useFunctionValues() {
        if (functionValueList == null) {
            return false;
        } else {
            return !functionValueList.isEmpty();
        }
    }

    public boolean useSliderTypes() {
        if (sliderTypeList == null) {
            return false;
        } else {
            return !sliderTypeList.isEmpty();
        }
    }

    /**
     * The function and slider lists are cleared in place rather than dropped. Copies made by
     * copy() own their lists and are unaffected, but a clone() shares them and sees them emptied.
     */
    public void release() {

        theme = null;
        infoMap = null;
        name = null;
        code = null;

        filterName = null;
        storeMap = null;
        textureNameList = null;
        textureThumbNameList = null;

        textureBlendModeList = null;
        textureFillModeList = null;

        if (functionValueList != null) {
            functionValueList.clear();
        }
        if (sliderTypeList != null) {
            sliderTypeList.clear();
        }
    }
}
