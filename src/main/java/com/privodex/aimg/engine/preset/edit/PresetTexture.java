/*
 * Describes one texture overlay read from an XML element and applies it, with its sub-textures, to
 * an image. initWithNode gathers the element's attributes into a map, and initWithInfo turns that
 * map into fields. copy makes a shallow duplicate. createTexturedImage loads one bitmap for the
 * main texture and one for each sub-texture, then passes them to ImageEngine with parallel lists
 * of blend mode, fill mode and opacity. The shared default texture instead yields a plain copy of
 * the input.
 */
package com.privodex.aimg.engine.preset.edit;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PresetTexture {

    private final static String TAG = "JBTexture";
    /**
     * Built on the first getDefaultTexture call and shared by every caller after that.
     */
    private static PresetTexture defaultTexture;

    public String name;
    public String textureName;
    public String smallTextureName;
    public String thumbnailName;
    public String blendName;
    /**
     * initWithNode does not read this from XML, so parsed textures keep null here. In the shown
     * code only the default texture sets a code. A null code fails the equals check in
     * createTexturedImage, so parsed textures take the textured path.
     */
    public String code;
    public TextureMode fillMode;
    public float opacity;
    public boolean premium;

    private PresetTextureTheme textureTheme;
    /**
     * Extra layers applied after this texture. initWithInfo starts this as an empty list, and
     * copies share the same list.
     */
    public ArrayList<PresetTexture> subTextures;

    // Static method

    public static PresetTexture getDefaultTexture() {
        // Created on first call and then reused. createTexturedImage compares against this
        // instance and its code, so a copy of it also counts as the default.
        if (defaultTexture == null) {
            defaultTexture = new PresetTexture();
            defaultTexture.name = "Grain";
            defaultTexture.textureName = "texture_grain/texture_grain_01.jpg";
            defaultTexture.code = "Default";
        }
        return defaultTexture;
    }

    /**
     * The four lists are parallel: index 0 holds this texture's bitmap and settings, and index k
     * holds sub-texture k-1. For example, with two sub-textures the loop runs i = 0, 1, 2, and
     * each list ends with three entries.
     */
    private static Image createTexturedImage(PresetTexture jbTexture, Image image, AGSize newSize) {
        List<BlendMode> blendModeList = new ArrayList<>();
        List<TextureMode> fillModeList = new ArrayList<>();
        List<Float> opacityList = new ArrayList<>();
        List<Bitmap> bitmapList = new ArrayList<>();

        for (int i=0; i<=jbTexture.subTextures.size(); i++){
            if(i ==0){
                bitmapList.add(BitmapLoader.getBitmapFromAssetUnException("texture", jbTexture.textureName));
            }else{
                bitmapList.add(BitmapLoader.getBitmapFromAssetUnException("texture", jbTexture.subTextures.get(i-1).textureName));
            }
        }

        blendModeList.add(jbTexture.getBlendMode());
        fillModeList.add(jbTexture.fillMode);
        opacityList.add(jbTexture.opacity);

        for(PresetTexture presetSubTexture : jbTexture.subTextures){
            blendModeList.add(presetSubTexture.getBlendMode());
            fillModeList.add(presetSubTexture.fillMode);
            opacityList.add(presetSubTexture.opacity);
        }

        // Passed to ImageEngine unchanged and always 1.0 here.
        float rate = 1.0f;

        return ImageEngine.createTexturedValues(image, newSize, bitmapList, blendModeList, fillModeList, opacityList, rate);
    }

    public PresetTexture initWithNode(Node inNode) {
        Element el = (Element) inNode;
        HashMap<String, String> infoMap = new HashMap<String, String>();

        setElement(infoMap,el,"name");
        setElement(infoMap,el,"tex_name");
        setElement(infoMap,el,"tex_small");
        setElement(infoMap,el,"tex_thumb");
        setElement(infoMap,el,"tex_blend");
        setElement(infoMap,el,"tex_fill");
        setElement(infoMap,el,"tex_opacity");
        setElement(infoMap,el,"premium");

        initWithInfo(infoMap);

        return this;
    }

    private void initWithInfo(HashMap<String, String> infoMap) {
        name = infoMap.get("name");

        textureName = infoMap.get("tex_name");

        // tex_small and tex_thumb must be present, because calling replaceAll on a null map value
        // throws NullPointerException.
        smallTextureName = infoMap.get("tex_small").replaceAll(".jpg","");

        thumbnailName = infoMap.get("tex_thumb").replaceAll(".jpg","");

        blendName = infoMap.get("tex_blend");

        TextureMode recvFilterMode = TextureMode.fromString(infoMap.get("tex_fill"));
        fillMode = recvFilterMode;

        // tex_opacity must be present and numeric. Float.valueOf throws NullPointerException on
        // null and NumberFormatException on text such as "half". PresetTextureParser then abandons
        // the whole file.
        opacity = Float.valueOf(infoMap.get("tex_opacity"));

        // A missing attribute gives false. The comparison ignores case, so "TRUE", "Yes" and "1"
        // give true, while "y" or "2" give false.
        premium = ((infoMap.get("premium") != null) &&
                (infoMap.get("premium").equalsIgnoreCase("true") || infoMap.get("premium").equalsIgnoreCase("yes") || infoMap.get("premium").equalsIgnoreCase("1")));

        subTextures = new ArrayList<>();
    }

    /**
     * For copy
     *
     * @param inTex Input Texture
     */
    private void initWithTexture(PresetTexture inTex) {
        // Shallow copy: subTextures and textureTheme are shared with the source.
        code = inTex.code;
        name = inTex.name;
        textureName = inTex.textureName;
        smallTextureName = inTex.smallTextureName;
        thumbnailName = inTex.thumbnailName;
        blendName = inTex.blendName;
        fillMode = inTex.fillMode;
        opacity = inTex.opacity;
        textureTheme = inTex.textureTheme;
        premium = inTex.premium;
        subTextures = inTex.subTextures;
    }

    private void setElement(HashMap<String, String> infoMap, Element el, String key){
        setElement(infoMap, el, key, false);
    }

    private void setElement(HashMap<String, String> infoMap, Element el, String key, boolean isSplitName){
        if (el.hasAttribute(key)) {
            infoMap.put(key, isSplitName ? stringWithoutExtension(el.getAttribute(key)) : el.getAttribute(key));
        }
    }

    private String stringWithoutExtension(String str){
        // Keeps only the text before the first dot, so "grain_01.large.jpg" becomes "grain_01".
        String[] strArr = str.split("\\.");
        return new StringBuilder(strArr[0]).toString();
    }

    public PresetTexture copy(){
        PresetTexture copy = new PresetTexture();
        copy.initWithTexture(this);
        return copy;
    }

    public Image createTexturedImage(Image inputImage, AGSize newSize) {
        // Compared to the shared default and its code, so a copy of the default matches too. The
        // default returns a copy, so the caller never gets the input object itself.
        if (this != PresetTexture.getDefaultTexture() && !PresetTexture.getDefaultTexture().code.equals(code)) {
            return createTexturedImage(this, inputImage, newSize);

        } else {
            return inputImage.copy();
        }
    }

    /**
     * Resolved from blendName on every call rather than stored, so changing blendName changes the
     * mode that createTexturedImage uses.
     */
    public BlendMode getBlendMode() {
        return BlendMode.fromString(blendName);
    }

    public String getBlendName() {
        return blendName;
    }

    public PresetTexture getTexture() {
        return this;
    }

    public PresetTextureTheme getTextureTheme() {
        return textureTheme;
    }

    /**
     * Clears only the name strings and the fill mode. opacity, premium, code, subTextures and
     * textureTheme keep their values.
     */
    public void release() {
        name = null;
        textureName = null;
        smallTextureName = null;
        thumbnailName = null;
        blendName = null;
        fillMode = null;
    }

    public void setTextureTheme(PresetTextureTheme textureTheme) {
        this.textureTheme = textureTheme;
    }

}
