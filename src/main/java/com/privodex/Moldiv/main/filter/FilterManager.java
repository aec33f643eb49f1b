/*
 * Runs an image through an ordered list of PresetFunctions, each step producing a retained Image
 * from the previous step's output, and for the opacity steps from one or two outputs back. With
 * useCache, the output image and value of each function type are kept in cacheMap and cacheValues,
 * and cached images are reused until the first function whose value differs, after which every
 * later step is recomputed. Smoothing results keyed by size, index and value are computed on a
 * background thread into cachePermanentMap, which is locked on itself and survives
 * clearCaches(false). release, also called from finalize, clears every cache once, after which
 * late smoothing results are released instead of stored. The static refreshTextureWithFilter
 * loads, replaces or recycles the texture bitmaps kept in a function's valueDict.
 */
package com.privodex.Moldiv.main.filter;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetFunction;
import com.privodex.app.AppThread;
import com.privodex.util.AssetUtil;
import com.privodex.util.TransformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FilterManager {

    private static final String TAG = FilterManager.class.getSimpleName();

    /**
     * Maps a function type to a HashMap whose "image" entry holds a retained Image output of that
     * step.
     */
    private HashMap<String, Object> cacheMap = new HashMap<>();
    /**
     * Maps a smoothing key from getSmoothingCacheKey to an Image; every access locks on this map
     * because background tasks write to it.
     */
    private HashMap<String, Object> cachePermanentMap = new HashMap<>();
    private HashMap<String, Object> cacheClarityMap = new HashMap<>();
    /**
     * Holds the value each function type was last processed with, which is compared in
     * createProcessedImage to decide cache reuse.
     */
    private HashMap<String, Float> cacheValues = new HashMap<>();

    /**
     * Set once by release() and read under the cachePermanentMap lock by background smoothing
     * tasks.
     */
    private boolean released = false;

    // - / About cache

    public void clearCacheWithFunction(PresetFunction func) {

        // Removing both entries makes the next createProcessedImage treat this function as
        // changed, so it and every function after it are recomputed.
        if (cacheMap.containsKey(func.functionType)) {
            clearCacheValue(cacheMap.remove(func.functionType));
        }

        if (cacheValues.containsKey(func.functionType)) {
            clearCacheValue(cacheValues.remove(func.functionType));
        }
    }

    public void clearCaches(boolean clearPermanent) {
        // cacheMap and cacheClarityMap are always cleared, while the permanent smoothing cache is
        // cleared only on request and under its lock, since background tasks may write to it at
        // the same time.
        clearCacheValue(cacheMap);
        clearCacheValue(cacheClarityMap);
        if (clearPermanent) {
            synchronized (cachePermanentMap) {
                clearCacheValue(cachePermanentMap);
            }
        }
        // With no stored values, the next createProcessedImage recomputes every function.
        cacheValues.clear();
    }

    private void clearCacheValue(Object val) {

        if (val != null) {
            // The exact class is compared, so only plain Image and Bitmap instances are released
            // or recycled; other objects, such as the Float values passed in from cacheValues,
            // fall through untouched.
            if (val.getClass() == Image.class) {
                ((Image) val).release();
            } else if (val.getClass() == Bitmap.class) {
                ((Bitmap) val).recycle();
            }

            // Each entry is removed through the map, and a fresh iterator is then taken, because
            // removing through the map would make the old iterator fail. Each removed value is
            // cleared recursively, which releases nested image maps, and every key must be a
            // String for the cast to succeed.
            if (val.getClass() == HashMap.class) {
                HashMap dict = (HashMap) val;
                Iterator iterator = dict.keySet().iterator();
                while (iterator.hasNext()) {
                    Object removed = dict.remove((String) iterator.next());
                    iterator = dict.keySet().iterator();
                    clearCacheValue(removed);
                }
            }
        }
    }


    // - / Image

    public static ArrayList<Bitmap> refreshTextureWithFilter(PresetFilter filter, PresetFunction func, AssetUtil.BitmapType type, TextureTransform transform, ArrayList<Bitmap> bitmaps) {
        // Given bitmaps, the method stores them as is. Given a filter with texture names, it loads
        // each texture: TEXTURE, LIGHT_LEAK and TTV are transformed, FILM_GRAIN is kept as loaded,
        // and other types add nothing, so the list can be empty. With neither, it removes the
        // stored list, recycles its bitmaps and returns null.
        ArrayList<Bitmap> textureImages;
        if (bitmaps != null) {
            textureImages = bitmaps;

            // Add in data.
            func.valueDict.put("textureImages", textureImages);

            // The list is read back from valueDict, so the caller gets the same instance that is
            // now stored.
            return (ArrayList<Bitmap>) func.valueDict.get("textureImages");
        } else {

            if (filter.textureNameList != null) {
                textureImages = new ArrayList<>();
                for (String name : filter.textureNameList) {
                    Bitmap textureImage = AssetUtil.getTextureBitmap(name, type);

                    if (func.functionType.equals(PresetFunction.FunctionType.TEXTURE.asString()) ||
                            func.functionType.equals(PresetFunction.FunctionType.LIGHT_LEAK.asString()) ||
                            func.functionType.equals(PresetFunction.FunctionType.TTV.asString())) {
                        textureImages.add(TransformUtil.getTextureImage(textureImage, transform, textureImage.getWidth(), textureImage.getHeight()));
                        // The loaded source bitmap is recycled right after its transformed result
                        // is added, so only the transformed bitmap stays in the list.
                        textureImage.recycle();
                        textureImage = null;
                    } else if (func.functionType.equals(PresetFunction.FunctionType.FILM_GRAIN.asString())) {
                        textureImages.add(textureImage);
                    }
                }

                // Add in data.
                func.valueDict.put("textureImages", textureImages);
                return (ArrayList<Bitmap>) func.valueDict.get("textureImages");
            } else {
                textureImages = (ArrayList<Bitmap>) func.valueDict.remove("textureImages");
                for (int i = 0; textureImages != null && i < textureImages.size(); i++) {
                    textureImages.get(i).recycle();
                }

                return null;
            }
        }
    }


    public Image createSmoothing(Image image, float value) {
        // The user value is scaled by 0.8 before smoothing; for example, 1.0 becomes 0.8.
        // Vignetting below uses the same scaling.
        float smoothingValue = value * 0.8f;
        return ImageEngine.createSmoothing(image, smoothingValue);
    }

    public Image createVignetting(Image image, float value) {
        float vignettingValue = value * 0.8f;
        return ImageEngine.createVignettingCenter(image, vignettingValue);
    }

    public Image createClarity(Image inputImage, ArrayList<String> effect) {
        // effect holds the theme's "clarity" string split on '|': index 0 is the intensity, 1 the
        // blur scale and 2 the blend mode name. Float.valueOf throws on a non-numeric entry.
        float intensity = Float.valueOf(effect.get(0));

        float scale = Float.valueOf(effect.get(1));
        // The blur size is the longer side times the scale, capped at 250. For example, a
        // 2000x1500 image at scale 0.1 gives 200, and at scale 0.2 gives 400, which is capped to
        // 250.
        float part = (inputImage.getWidth() > inputImage.getHeight()) ? inputImage.getWidth() : inputImage.getHeight();
        float clampedPart = part * scale;

        // Limit the blur size
        if (clampedPart > 250f) {
            clampedPart = 250f;
        }

        float shrinkedSize = 0.49f;

        // Blurring runs on a copy at 49% of each side, with a radius scaled the same way; for
        // example, 2000x1500 becomes 980x735, and a size of 250 becomes a radius of 122.
        Image shrinkedInputImage = ImageEngine.createResize(inputImage, (int) (inputImage.getWidth() * shrinkedSize), (int) (inputImage.getHeight() * shrinkedSize));
        Image blurredImage = ImageEngine.createBlur(shrinkedInputImage, (int) (clampedPart * shrinkedSize));
        // Each intermediate image is released as soon as the next stage has consumed it.
        shrinkedInputImage.release();

        // The blur is resized back to the input size, so createClarity blends two images of equal
        // dimensions.
        Image normalSmoothedImage = ImageEngine.createResize(blurredImage, inputImage.getSize());
        blurredImage.release();

        Image processedImage = ImageEngine.createClarity(inputImage, normalSmoothedImage,
                BlendMode.fromString(effect.get(2)), intensity);
        normalSmoothedImage.release();

        return processedImage;
    }


    /**
     * Keeps a sliding window of three images: temp01 is the current input, temp02 the previous one
     * and temp03 the one before. Every slot holds its own retained reference, and the caller owns
     * the returned image. With an empty funcs list, the returned image is the retained orgImage
     * itself.
     */
    public Image createProcessedImage(Image orgImage, PresetFilter filter, ArrayList<PresetFunction> funcs, boolean useCache, boolean isThumbnail) {

        String key;
        String value;

        // Loaded Original.
        // temp01Image is the current input, temp02Image the previous one, temp03Image the one before.
        Image temp01Image = orgImage.retain();
        // The retain gives the window its own reference to orgImage, so releasing it from the
        // window leaves the caller's reference valid.
        Image temp02Image = null;
        Image temp03Image = null;
        Image processedImage = null;

        // Once a value differs from the cache, all following functions are processed again.
        boolean isValueChanged = false;
        for (int i = 0; i < funcs.size(); i++) {
            PresetFunction func = funcs.get(i);
            key = String.format("%1$s", func.functionType);
            value = String.valueOf(func.value);

            if (!isValueChanged && cacheValues.containsKey(key)) {
                // The cached Float is unboxed and compared with func.value. Once any step differs
                // or has no stored value, the else branch keeps isValueChanged true for the rest
                // of the loop; for example, with functions A, B and C where only B changed, A
                // comes from cache and B and C are recomputed.
                isValueChanged = cacheValues.get(key) != func.value;
            } else {
                isValueChanged = true;
            }

            if (useCache && !isValueChanged) {

                // Get cache data.
                HashMap<String, Image> cacheValue = (HashMap<String, Image>) cacheMap.get(key);
                // A stored value implies an image entry, because both are written together below
                // and removed together in clearCacheWithFunction and clearCaches.
                processedImage = cacheValue.get("image");

                // The cache keeps its own reference, so the window takes an extra one.
                processedImage.retain();

                // temp03 drops out of the window at the shift below, so it is released here on the
                // cache path too.
                if (temp03Image != null) {
                    temp03Image.release();
                }
            } else {
                boolean isImageChanged = true;

                float floatValue = func.value;

                HashMap<String, Object> newCacheValue = new HashMap<String, Object>();

                // Filter
                if (func.functionType.equals(PresetFunction.FunctionType.FILTER.asString())) {
                    processedImage = filter.createFiltered(temp01Image, null);
                }

                // Opacity
                else if (func.functionType.equals(PresetFunction.FunctionType.OPACITY.asString())) {

                    // At value 1 the current input is copied, and at 0 the previous step's input
                    // is copied. Any other value blends the current input over the previous one at
                    // that opacity; for example, 0.3 keeps 30% of the current image.
                    if (func.value == 1f) {
                        processedImage = temp01Image.copy();
                    } else if (func.value == 0f) {
                        processedImage = temp02Image.copy();
                    } else {
                        processedImage = ImageEngine.createBlend(temp02Image, temp01Image, BlendMode.NORMAL, floatValue);
                    }
                }

                // Opacity2
                else if (func.functionType.equals(PresetFunction.FunctionType.OPACITY2.asString())) {

                    // This works like OPACITY but mixes against the input from two steps back.
                    if (func.value == 1f) {
                        processedImage = temp01Image.copy();
                    } else if (func.value == 0f) {
                        processedImage = temp03Image.copy();
                    } else {
                        processedImage = ImageEngine.createBlend(temp03Image, temp01Image, BlendMode.NORMAL, floatValue);
                    }
                }

                // Smoothing
                else if (func.functionType.equals(PresetFunction.FunctionType.SMOOTHING.asString())) {

                    // Smoothing is skipped for thumbnails and at the initial value. Otherwise a
                    // result prepared by processSmoothingCacheAsync is used when one exists for
                    // the same size, step index and value.
                    if (isThumbnail || floatValue == func.initValue) {
                        isImageChanged = false;

                        processedImage = temp01Image;
                    } else {
                        // The loop index i is passed as the strength part of the key, so a
                        // prepared result matches only if the async call used the same index.
                        processedImage = this.getSmoothingCachedImage(temp01Image.getSize(), i, floatValue);

                        if (processedImage == null) {
                            processedImage = createSmoothing(temp01Image, floatValue);
                        } else {
                            // The permanent cache keeps its reference, so the window takes its
                            // own.
                            processedImage.retain();
                        }
                    }
                }

                // Exposure
                else if (func.functionType.equals(PresetFunction.FunctionType.EXPOSURE.asString())) {

                    if (floatValue == func.initValue) {
                        isImageChanged = false;

                        processedImage = temp01Image;
                    } else {
                        processedImage = ImageEngine.createBrightness(temp01Image, floatValue);
                    }
                }

                // Vignetting
                else if (func.functionType.equals(PresetFunction.FunctionType.VIGNETTING.asString())) {

                    if (floatValue == func.initValue) {
                        isImageChanged = false;

                        processedImage = temp01Image;
                    } else {
                        processedImage = createVignetting(temp01Image, floatValue);
                    }
                }

                // Texture
                else if (func.functionType.equals(PresetFunction.FunctionType.TEXTURE.asString())
                        || func.functionType.equals(PresetFunction.FunctionType.LIGHT_LEAK.asString())
                        || func.functionType.equals(PresetFunction.FunctionType.TTV.asString())
                        || func.functionType.equals(PresetFunction.FunctionType.FILM_GRAIN.asString())) {

                    if (floatValue == func.initValue) {
                        isImageChanged = false;

                        processedImage = temp01Image;
                    } else {
                        List<Bitmap> textures = new ArrayList<>();

                        // Textures already stored in valueDict, either one Bitmap or a List, take
                        // priority. Otherwise they are loaded from assets: thumbnail names through
                        // BitmapLoader, full-size names through AssetUtil.
                        if (func.valueDict.containsKey("textureImages")) {
                            Object textureImages = func.valueDict.get("textureImages");
                            if (textureImages instanceof List) {
                                textures.addAll((List<Bitmap>) textureImages);
                            } else {
                                textures.add((Bitmap) textureImages);
                            }
                        } else {
                            if (isThumbnail) {
                                for (String s : filter.textureThumbNameList) {
                                    textures.add(BitmapLoader.getBitmapFromAssetUnException("texture", s));
                                }
                            } else {
                                for (String textureName : filter.textureNameList) {
                                    textures.add(AssetUtil.getTextureBitmap(textureName));
                                }
                            }
                        }

                        // All blend modes, fill modes and opacities come from the filter, and
                        // floatValue sets the strength of the whole texture pass.
                        processedImage = ImageEngine.createTexturedValues(temp01Image, temp01Image.getSize(), textures, filter.textureBlendModeList, filter.textureFillModeList, filter.textureOpacityList, floatValue);
                    }
                }

                // (Pro) Clarity
                else if (func.functionType.equals(PresetFunction.FunctionType.CLARITY.asString())
                        || func.functionType.equals(PresetFunction.FunctionType.CLARITY2.asString())) {

                    if (isThumbnail || floatValue == func.initValue) {
                        isImageChanged = false;

                        processedImage = temp01Image;
                    } else {
                        // The key is the size in the form "{width,height}", then '-', then the
                        // theme's clarity string; for example, an 800x600 input gives "{800,600}-"
                        // followed by that string.
                        String clarityKey = String.format("%1$s-%2$s",
                                String.format("{%1$d,%2$d}", temp01Image.getWidth(), temp01Image.getHeight()),
                                filter.getTheme().info.get("clarity")
                        );

                        if (cacheClarityMap.containsKey(clarityKey) && func.functionType.equals(PresetFunction.FunctionType.CLARITY.asString())) {
                            processedImage = ((Image) cacheClarityMap.get("clarity"));
                        } else {
                            String effect = filter.getTheme().info.get("clarity");
                            ArrayList<String> effectData = new ArrayList<>();
                            // The '|' is escaped because split takes a regular expression.
                            effectData.addAll(Arrays.asList((effect.split("\\|"))));
                            processedImage = createClarity(temp01Image, effectData);
                        }
                    }

                }
                // Overlay
                else if (func.functionType.equals(PresetFunction.FunctionType.OVERLAY.asString())) {

                    if (floatValue == func.initValue) {
                        isImageChanged = false;

                        processedImage = temp01Image;
                    } else {
                        // The image is blended with itself in OVERLAY mode at floatValue.
                        processedImage = ImageEngine.createBlend(temp01Image, temp01Image, BlendMode.OVERLAY, floatValue);
                    }
                }

                // Other functions
                else {
                    // Function types not handled above pass the image through unchanged.
                    isImageChanged = false;

                    processedImage = temp01Image;
                }

                // If image is not changed, processed image is original.
                // So, processed image is copy and not changde it'instance.
                if (!isImageChanged) {
                    // Unchanged steps still produce a copy, so each window slot is a separate
                    // Image that can be released independently.
                    processedImage = temp01Image.copy();
                }

                // Cache model!
                if (useCache) {

                    // Remove old cache data.
                    if (cacheMap.containsKey(key)) {
                        // The previously cached image is released before the new one replaces it.
                        HashMap<String, Image> cache = (HashMap<String, Image>) cacheMap.remove(key);
                        clearCacheValue(cache.get("image"));
                    }

                    // The cache takes its own reference, separate from the one the window holds.
                    newCacheValue.put("image", processedImage.retain());
                    cacheMap.put(key, newCacheValue);

                    // Save new value.
                    cacheValues.put(key, Float.valueOf(value));

                }

                // Release temp images!
                if (temp03Image != null) {
                    // temp03 is about to fall out of the window at the shift below.
                    temp03Image.release();
                }
            }

            // Setup temp images.
            temp03Image = temp02Image;
            temp02Image = temp01Image;
            temp01Image = processedImage;
        }

        // Only the two older images are released here; temp01 is returned with the reference the
        // caller must release.
        if (temp03Image != null) {
            temp03Image.release();
        }

        if (temp02Image != null) {
            temp02Image.release();
        }

        return temp01Image;
    }


    // - / Smoothing

    public String getSmoothingCacheKey(AGSize size, int strength, float value) {
        // For example, a 1080x1920 size with strength 2 and value 0.5 gives
        // "{1080,1920}-2-0.500000", since %f prints six decimals.
        return String.format("%1$s-%2$d-%3$f",
                String.format("{%1$d,%2$d}", size.width, size.height),
                strength, value);
    }

    public Image getSmoothingCachedImage(AGSize size, int strength, float value) {
        String key = getSmoothingCacheKey(size, strength, value);

        synchronized (cachePermanentMap) {
            if (cachePermanentMap.containsKey(key)) {
                // The image is returned without a retain, so a caller that keeps it must retain
                // it, as createProcessedImage does.
                return (Image) cachePermanentMap.get(key);
            }
        }

        return null;
    }

    public void processSmoothingCacheAsync(Image inputImage, int strength, float value) {
        String key = getSmoothingCacheKey(inputImage.getSize(), strength, value);

        boolean cached;
        synchronized (cachePermanentMap) {
            // Only the lookup holds the lock; smoothing runs outside it, on the thread scheduled
            // below.
            cached = cachePermanentMap.containsKey(key);
        }

        if (!cached) {

            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    Image image = createSmoothing(inputImage, value);

                    synchronized (cachePermanentMap) {
                        // released is read under the same lock that clearCaches(true) takes, so a
                        // result that finishes after release() is released rather than stored.
                        if (!released) {
                            cachePermanentMap.put(key, image);
                        } else {
                            image.release();
                        }
                    }
                }
            }, AppThread.Type.NEW);
        }
    }


    // - / Release

    public void release() {
        // The flag makes release idempotent, so an explicit call followed by finalize clears the
        // caches only once.
        if (!released) {
            released = true;

            clearCaches(true);
        }
    }


    // - / Finalize

    @Override
    protected void finalize() throws Throwable {
        // Caches are cleared when the object is finalized without release() having been called
        // first.
        release();

        super.finalize();
    }




}
