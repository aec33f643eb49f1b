/*
 * Holds the preset texture themes parsed from xml/textures.xml and turns a chosen preset into a
 * textured image. newManager creates the shared instance once, and its constructor parses the
 * themes, numbers every texture and stores themes and textures under the XML name. A caller builds
 * an options map with optionsHashMapWithTexture and passes it with the source image to
 * createProcessedImage. That method loads, transforms and hue-shifts each texture layer unless the
 * map already carries the layer bitmaps, then blends all layers through ImageEngine.
 */
package com.privodex.Moldiv.main.texture;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.aimg.engine.preset.edit.PresetTexture;
import com.privodex.aimg.engine.preset.edit.PresetTextureParser;
import com.privodex.aimg.engine.preset.edit.PresetTextureTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TextureManager {
    private static final String TAG = "JBTextureManager";

    /**
     * Stays null until newManager runs; getTextureManager returns this field as is.
     */
    public static TextureManager sharedInstance;

    /**
     * Keyed by the XML name; the value is the list of parsed themes in file order.
     */
    public HashMap<String, Object> presetTextureThemes;
    /**
     * Keyed by the XML name; the value is every texture of every theme, flattened in theme order.
     */
    public HashMap<String, Object> presetTextures;
    public ArrayList<PresetTextureTheme> texturesList;

    public TextureManager() {
        init();
    }

    public static String presetTextureThemesXMLName() {
        return "xml/textures.xml";
    }

    public static TextureManager getTextureManager() {
        return sharedInstance;
    }

    public static void newManager() {
        // Later calls keep the first instance, so the XML is parsed only once while the field is
        // set.
        if (sharedInstance == null) { sharedInstance = new TextureManager(); }
    }

    private void init() {
        HashMap<String, Object> presetTextureThemes = new HashMap<>();
        HashMap<String, Object> presetTextures = new HashMap<>();
        ArrayList<PresetTextureTheme> tempList = new ArrayList<>();
        ArrayList<PresetTexture> textures = new ArrayList<>();

        // Parse themes from xml
        ArrayList<PresetTextureTheme> xmlThemes = PresetTextureParser.parserWithFileName(presetTextureThemesXMLName());
        ArrayList<PresetTexture> allFilters = new ArrayList<>();
        // Codes continue across themes instead of restarting: a first theme with three textures
        // gets "1" to "3" and the next theme starts at "4".
        int itemCode = 1;

        // Number every texture in order across all themes
        for (PresetTextureTheme textureTheme : xmlThemes) {

            for (PresetTexture textureFilter : textureTheme.getTextures()) {
                textureFilter.code = String.format("%1$d", itemCode);
                allFilters.add(textureFilter);
                itemCode++;
            }

            // Save list
            tempList.add(textureTheme);
            textures.addAll(textureTheme.textures);
        }

        // Save themes by xml name
        presetTextureThemes.put(presetTextureThemesXMLName(), tempList);

        // Save textures by xml name
        presetTextures.put(presetTextureThemesXMLName(), textures);

        // Save
        this.presetTextureThemes = new HashMap<>(presetTextureThemes);
        this.presetTextures = new HashMap<>(presetTextures);
    }

    /**
     * Returns null when no texture is given, otherwise a map with the keys createProcessedImage
     * reads; without "textureImages" the layers are rebuilt from assets on every processing call.
     */
    public HashMap<String, Object> optionsHashMapWithTexture(PresetTexture presetTexture, float opacity, float hue, TextureTransform textureTransform, AGSize originalImageSize) {
        if (presetTexture != null) {
            HashMap<String, Object> options = new HashMap<String, Object>();
            options.put("originalImageSize", originalImageSize);
            options.put("opacity", opacity);
            options.put("hue", hue);
            options.put("texture", presetTexture);
            options.put("textureTransform", textureTransform);
            return options;
        } else {
            return null;
        }
    }

    /**
     * Also stores ready layer bitmaps, which makes createProcessedImage skip asset loading,
     * transform and hue, so the list must hold one bitmap for the main texture followed by one per
     * subtexture.
     */
    public HashMap<String, Object> optionsHashMapWithTexture(PresetTexture presetTexture, float opacity, float hue, TextureTransform textureTransform, ArrayList<Bitmap> textureImages, AGSize originalImageSize) {
        if (presetTexture != null) {
            HashMap<String, Object> options = new HashMap<String, Object>();
            options.put("originalImageSize", originalImageSize);
            options.put("opacity", opacity);
            options.put("hue", hue);
            options.put("texture", presetTexture);
            options.put("textureImages", textureImages);
            options.put("textureTransform", textureTransform);
            return options;
        } else {
            return null;
        }
    }

    public Image createProcessedImage(Image image, HashMap<String, Object> optionsHashMap) {

        // An empty map yields null; otherwise "opacity" and "texture" must be present, since the
        // opacity is unboxed and the texture is dereferenced.
        if (optionsHashMap.size() == 0) {
            return null;
        }

        AGSize originalImageSize = (AGSize)optionsHashMap.get("originalImageSize");

        // 농도
        float opacity = (Float) optionsHashMap.get("opacity");

        float hue = 0;

        if (optionsHashMap.get("hue") != null) {
            hue = (Float)optionsHashMap.get("hue");

            // Divides by 1.8 and wraps results above 1 down by 2: 0.9 becomes 0.5, while 2.7
            // becomes 1.5 and then -0.5.
            if (hue != 0) {
                hue = hue / 1.8f;

                // In case of hue , -1f -> 1
                if (hue > 1) {
                    hue += -2;
                }
            }
        }

        List<Bitmap> textureImages = (ArrayList<Bitmap>) optionsHashMap.get("textureImages");
        List<BlendMode> blendModes = new ArrayList<>();
        List<TextureMode> textureModes = new ArrayList<>();
        List<Float> textureOpacities = new ArrayList<>();

        PresetTexture presetTexture = (PresetTexture)optionsHashMap.get("texture");

        if (textureImages == null) {
            textureImages = new ArrayList<>();
            TextureTransform textureTransform = (TextureTransform)optionsHashMap.get("textureTransform");

            // Runs subTextures.size() + 1 times: index 0 loads the main texture and index i loads
            // subtexture i - 1, so two subtextures give three images.
            for (int i = 0; i <= presetTexture.subTextures.size(); i++) {

                // Get original image
                Bitmap originalImage = BitmapLoader.getBitmapFromAssetUnException("texture", (i == 0 ? presetTexture : presetTexture.subTextures.get(i - 1)).textureName);

                // If the transform returns a new bitmap the loaded one is recycled; if it returns
                // the same object, recycling is skipped so the bitmap still in use stays valid.
                Bitmap renderImage = BitmapEngine.createTextureTransformed(originalImage, textureTransform, originalImage.getWidth(), originalImage.getHeight());
                if (originalImage != renderImage) originalImage.recycle();
                originalImage = renderImage;

                // Hue
                if (hue != 0) {
                    // Hue goes through a temporary Image wrapper, and both wrappers are released
                    // once the resulting bitmap has been taken out.
                    Image tempImg = new Image(originalImage);
                    Image hueImage = ImageEngine.createHueSaturationVibrance(tempImg, hue, 0, 0);

                    tempImg.release();

                    originalImage = hueImage.getBitmap(true);
                    hueImage.release();
                }

                // Save image list
                textureImages.add(originalImage);
            }
        }

        // Main texture settings go first, then each subtexture's, so blend modes, fill modes and
        // opacities line up index by index with textureImages.
        blendModes.add(presetTexture.getBlendMode());
        textureModes.add(presetTexture.fillMode);
        textureOpacities.add(presetTexture.opacity);

        for (PresetTexture subTexture : presetTexture.subTextures) {
            blendModes.add(subTexture.getBlendMode());
            textureModes.add(subTexture.fillMode);
            textureOpacities.add(subTexture.opacity);
        }

        // The overall opacity from the map is passed separately from the per-layer opacities
        // gathered above.
        image = ImageEngine.createTexturedValues(image, originalImageSize, textureImages, blendModes, textureModes, textureOpacities, opacity);

        return image;
    }

    public void clearCaches() {
    }

    public void release() {
        clearCaches();
    }

    /**
     * Releases a value by its exact class: BitmapInfo through ImageLegacyEngine, Bitmap by
     * recycling, and HashMap by emptying it and releasing each removed value recursively;
     * subclasses match none of these checks.
     */
    private void clearCacheValue(Object removedObject) {
        if (removedObject != null) {
            if (removedObject.getClass() == BitmapInfo.class) {
                ImageLegacyEngine.releaseBitmapInfo((BitmapInfo) removedObject);
            } else if (removedObject.getClass() == Bitmap.class) {
                Bitmap bitmap = (Bitmap) removedObject;
                bitmap.recycle();
            }

            if (removedObject.getClass() == HashMap.class) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) removedObject;
                for (Iterator<String> iterator = hashMap.keySet().iterator(); iterator.hasNext(); ) {
                    Object object = hashMap.remove(iterator.next());
                    // The key iterator is recreated after each removal because removing through
                    // the map invalidates the old one; the loop ends once the map is empty.
                    iterator = hashMap.keySet().iterator();
                    clearCacheValue(object);
                }
            }
        }
    }

}
