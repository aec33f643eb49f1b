/*
 * Static facade for image operations in which each method forwards to exactly one call on
 * ImageLookup, ImageTransform, ImageCreator, ImageDrawer, ImageEffects, ImageColor or
 * ImageAdjustment and returns that call's Image unchanged. The only work done here is reshaping
 * arguments into plain values: enums become ints through asInt or getValue, AGSize is split into
 * width and height, lists become arrays, and curves are passed as their getAddress values. The
 * class holds no fields, so its methods need no set-up call and no order among themselves.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.image.ImageAdjustment;
import com.privodex.aimg.engine.image.ImageColor;
import com.privodex.aimg.engine.image.ImageCreator;
import com.privodex.aimg.engine.image.ImageDrawer;
import com.privodex.aimg.engine.image.ImageEffects;
import com.privodex.aimg.engine.image.ImageLookup;
import com.privodex.aimg.engine.image.ImageTransform;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.ColorHSL;
import com.privodex.aimg.engine.model.Curve;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.aimg.engine.model.mesh.MeshChromaOption;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterValue;
import com.privodex.util.ConvertUtil;

import java.util.List;

/**
 * Extending ImageJavaEngine lets callers reach both the bitmap-based resize methods and these
 * forwarding methods through the single name ImageEngine.
 */
public class ImageEngine extends ImageJavaEngine {

    /**
     * Image Lookup
     */

    public static Image createLookup(Image image, String path) { return ImageLookup.nativeCreateLookup(image, path); }

    /**
     * Routes to the strength variant of the lookup call and passes the extra float through
     * untouched, while the two-argument overload above uses the call without it.
     */
    public static Image createLookup(Image image, String path, float strength) { return ImageLookup.nativeCreateLookupStrength(image, path, strength); }

    /**
     * Image Transform
     */

    public static Image createCrop(Image image, float x, float y, float w, float h) { return ImageTransform.nativeCreateCrop(image, x, y, w, h); }

    /**
     * Width and height go through as given, and nothing here checks them against the source size
     * or its aspect ratio.
     */
    public static Image createResizeOptimized(Image image, int width, int height) { return ImageTransform.nativeCreateResizeOptimized(image, width, height); }

    /**
     * Differs from createResizeOptimized only in the ImageTransform call it selects, since the
     * arguments are identical.
     */
    public static Image createResizeOptimizedAndCrop(Image image, int width, int height) { return ImageTransform.nativeCreateResizeOptimizedAndCrop(image, width, height); }

    public static Image createRotate(Image image, float degree) { return ImageTransform.nativeCreateRotate(image, degree); }

    /**
     * Unlike createRotate, this also forwards a scale alongside the angle, and both go through
     * untouched.
     */
    public static Image createStraighten(Image image, float degree, float scale) { return ImageTransform.nativeCreateStraighten(image, degree, scale); }


    /**
     * The two flags are independent, so passing both as true asks for both flips in one call, and
     * passing both as false is forwarded as is.
     */
    public static  Image createFlip(Image image, boolean isVertical, boolean isHorizontal) { return ImageTransform.nativeCreateFlip(image, isVertical, isHorizontal); }

    /**
     * Image Creator
     */

    public static Image createGlass(Image image, int size) { return ImageCreator.nativeCreateGlass(image, size); }

    /**
     * Strength variant of createGlass, with size kept as an int and strength as a float, both
     * forwarded without change.
     */
    public static Image createGlassWithStrength(Image image, int size, float strength) { return ImageCreator.nativeCreateGlassWithStrength(image, size, strength); }

    /**
     * Image Drawer
     */

    public static Image createBlend(Image image, Image image2, BlendMode blendMode, float opacity) { return ImageDrawer.nativeCreateBlend(image, image2, blendMode.asInt(), opacity); }

    /**
     * The color is a single int rather than an Image, and the blend mode is reduced to its int
     * code through asInt, so a null blendMode throws NullPointerException here before any helper
     * call is made.
     */
    public static Image createBlendColor(Image image, int color, BlendMode blendMode) { return ImageDrawer.nativeCreateBlendColor(image, color, blendMode.asInt()); }

    public static Image createMasked(Image image, Image mask) { return ImageDrawer.nativeCreateMasked(image, mask); }

    /**
     * Splits the AGSize into its width and height fields and converts both enums with asInt, so
     * apart from the image and the bitmap the helper receives only primitives.
     */
    public static Image createTextured(
            Image image, AGSize size, Bitmap bitmap,
            BlendMode blendMode, TextureMode textureMode, float opacity, float scale) { return ImageDrawer.nativeCreateTextured(image, size.width, size.height, bitmap, blendMode.asInt(), textureMode.asInt(), opacity, scale); }


    /**
     * Each list is converted separately: bitmaps through toArray into an Object array, modes
     * through the enums' toIntArray, and opacities through ConvertUtil.toFloatArray. The count is
     * forwarded as the caller gives it, whatever the list sizes are.
     */
    public static Image createTexturedValues(Image image, AGSize size, int count, List<Bitmap> bitmapList, List<BlendMode> blendModeList, List<TextureMode> textureModeList, List<Float> opacityList, float scale) {
        return ImageDrawer.nativeCreateTexturedValues(
                image, size.width, size.height, count, bitmapList.toArray(),
                BlendMode.toIntArray(blendModeList),
                TextureMode.toIntArray(textureModeList),
                ConvertUtil.toFloatArray(opacityList), scale); }
    /**
     * Array overload of the method above, where only the two enum arrays need converting and the
     * bitmap and opacity arrays are passed on directly.
     */
    public static Image createTexturedValues(Image image, AGSize size, int count, Bitmap[] bitmaps, BlendMode[] blendModes, TextureMode[] textureModes, float[] opacities, float scale) {
        return ImageDrawer.nativeCreateTexturedValues(
                image, size.width, size.height, count, bitmaps,
                BlendMode.toIntArray(blendModes),
                TextureMode.toIntArray(textureModes),
                opacities, scale); }
    /**
     * Same conversion as the list overload that takes a count, except that the count is fixed at
     * 3000 instead of coming from the caller or the list sizes.
     */
    public static Image createTexturedValues(Image image, AGSize size, List<Bitmap> bitmapList, List<BlendMode> blendModeList, List<TextureMode> textureModeList, List<Float> opacityList, float scale) {
        return ImageDrawer.nativeCreateTexturedValues(
                image, size.width, size.height, 3000, bitmapList.toArray(),
                BlendMode.toIntArray(blendModeList),
                TextureMode.toIntArray(textureModeList),
                ConvertUtil.toFloatArray(opacityList), scale); }
    /**
     * Array counterpart of the fixed-count overload, which also passes 3000 as the count
     * regardless of the array lengths.
     */
    public static Image createTexturedValues(Image image, AGSize size, Bitmap[] bitmaps, BlendMode[] blendModes, TextureMode[] textureModes, float[] opacities, float scale) {
        return ImageDrawer.nativeCreateTexturedValues(
                image, size.width, size.height, 3000, bitmaps,
                BlendMode.toIntArray(blendModes),
                TextureMode.toIntArray(textureModes),
                opacities, scale); }


    /**
     * Builds from a bitmap plus an explicit width and height with no source Image, while
     * createLettered below applies the same value and option objects to an existing image.
     */
    public static Image createLetterImage(Bitmap bitmap, int width, int height, TextureLetterValue textureLetterValue, TextureLetterOption textureLetterOption) { return ImageDrawer.nativeCreateLetterImage(bitmap, width, height, textureLetterValue, textureLetterOption); }

    public static Image createLettered(Image image, Bitmap bitmap, TextureLetterValue textureLetterValue, TextureLetterOption textureLetterOption) { return ImageDrawer.nativeCreateLettered(image, bitmap, textureLetterValue, textureLetterOption); }

    /**
     * Image Effects
     */

    public static Image createVignettingCenter(Image image, float amount) { return ImageEffects.nativeCreateVignettingCenter(image, amount); }

    /**
     * Fuller form of createVignettingCenter that takes fade and radius in addition to amount.
     */
    public static Image createVignetting(Image image, float amount, float fade, float radius) { return ImageEffects.nativeCreateVignetting(image, amount, fade, radius); }

    public static Image createBlur(Image image, int radius) { return ImageEffects.nativeCreateBlur(image, radius); }

    public static Image createSmoothing(Image image, float strength) { return ImageEffects.nativeCreateSmoothing(image, strength); }

    public static Image createUnsharpMask(Image image, float strength, float saturation) { return ImageEffects.nativeCreateUnsharpMask(image, strength, saturation); }

    /**
     * Takes a second image, a blend mode and an opacity like createBlend, but routes to the
     * clarity call in ImageEffects.
     */
    public static Image createClarity(Image image, Image image2, BlendMode blendMode, float opacity) { return ImageEffects.nativeCreateClarity(image, image2, blendMode.asInt(), opacity); }

    public static Image createMosaic(Image image, int size) { return ImageEffects.nativeCreateMosaic(image, size); }

    public static Image createHighpass(Image image, Image image2) { return ImageEffects.nativeCreateHighpass(image, image2); }

    public static Image createSketch(Image image) { return ImageEffects.nativeCreateSketch(image); }

    /**
     * The chroma option object is passed whole to the helper rather than split into fields.
     */
    public static Image createChroma(Image image, MeshChromaOption option) { return ImageEffects.nativeCreateChroma(image, option); }

    public static Image createColorPencil(Image image) { return ImageEffects.nativeCreateColorPencil(image); }


    /**
     * Image Color
     */

    public static Image createHSLWithImage(Image image, List<ColorHSL> colors) { return ImageColor.nativeCreateHSLWithImage(
                image, ColorHSL.toFloatHueValueArray(colors),
                ColorHSL.toFloatSaturationValueArray(colors),
                ColorHSL.toFloatLightValueArray(colors)); }

    public static Image createTemperatureTint(Image image, float temperature, float tint) { return ImageColor.nativeCreateTemperatureTint(image, temperature, tint); }

    public static Image createHueSaturationVibrance(Image image, float hue, float saturation, float vibrance) { return ImageColor.nativeCreateHueSaturationVibrance(image, hue, saturation, vibrance); }


    /**
     * Image Adjustment
     */

    public static Image createChannel(Image image, ImageType.Channel originChannel) { return ImageAdjustment.nativeCreateChannel(image, originChannel.getValue()); }

    /**
     * Both channels are reduced to their getValue codes, and passing the same channel twice is
     * forwarded without any check here.
     */
    public static Image createChannelSwap(Image image, ImageType.Channel channelA, ImageType.Channel channelB) { return ImageAdjustment.nativeCreateChannelSwap(image, channelA.getValue(), channelB.getValue()); }

    public static Image createInvert(Image image) { return ImageAdjustment.nativeCreateInvert(image); }


    public static Image createBrightness(Image image, float brightness) { return ImageAdjustment.nativeCreateBrightness(image, brightness); }

    public static Image createContrast(Image image, float contrast) { return ImageAdjustment.nativeCreateContrast(image, contrast); }

    /**
     * The Curve object itself is not passed, and only its getAddress value reaches
     * ImageAdjustment.
     */
    public static Image createApplyCurve(Image image, Curve curve, float amount) {
        return ImageAdjustment.nativeCreateApplyCurve(image, curve.getAddress(), amount);
    }

    /**
     * Reads the total, red, green and blue curves off the Channel and passes their four addresses
     * in that order, with one shared amount.
     */
    public static Image createApplyCurveChannel(Image image, Curve.Channel channelCurve, float amount) {
        return ImageAdjustment.nativeCreateApplyCurveChannel(image,
                channelCurve.total.getAddress(), channelCurve.red.getAddress(), channelCurve.green.getAddress(), channelCurve.blue.getAddress(), amount);
    }

    /**
     * A float gamma selects nativeCreateLevel, while createLevelWithValues below takes an int
     * gamma and selects a different call.
     */
    public static Image createLevel(Image image, int blackLevel, int whiteLevel, float gamma) { return ImageAdjustment.nativeCreateLevel(image, blackLevel, whiteLevel, gamma); }

    public static Image createLevelWithValues(Image image, int blackLevel, int whiteLevel, int gamma) { return ImageAdjustment.nativeCreateLevelFromValues(image, blackLevel, whiteLevel, gamma); }

    public static Image createFade(Image image, float blackLevel, float gamma) { return ImageAdjustment.nativeCreateFade(image, blackLevel, gamma); }

    public static Image createGrayScale(Image image, float gamma) { return ImageAdjustment.nativeCreateGrayScale(image, gamma); }

    /**
     * The four weights are forwarded as is, and nothing here normalises them.
     */
    public static Image createGrayScaleChannel(Image image, float red, float green, float blue, float average) { return ImageAdjustment.nativeCreateGrayScaleChannel(image, red, green, blue, average); }

    public static Image createTone(Image image, float shadowsAmount, float highlightsAmount, float maskAmount, float gamma) { return ImageAdjustment.nativeCreateTone(image, shadowsAmount, highlightsAmount, maskAmount, gamma); }

    public static Image createHighlightShadow(Image image, float g1, float g2, float g3) { return ImageAdjustment.nativeCreateHighlightShadow(image, g1, g2, g3); }

    /**
     * createAuto, createAutoEnhance and createAdvancedAuto take only the image, and each selects a
     * different ImageAdjustment call.
     */
    public static Image createAuto(Image image) { return ImageAdjustment.nativeCreateAuto(image); }

    public static Image createAutoEnhance(Image image) { return ImageAdjustment.nativeCreateAutoEnhance(image); }

    public static Image createAdvancedAuto(Image image) { return ImageAdjustment.nativeCreateAdvancedAuto(image); }

    /**
     * The second image, the four float arrays and the mask value are passed straight through, and
     * the arrays' lengths are not checked here.
     */
    public static Image createSplitColorLighten(Image image, Image image2, float[] hue, float[] saturation, float[] light, float[] degree, float mask) { return ImageAdjustment.nativeCreateSplitColorLighten(image, image2, hue, saturation, light, degree, mask); }

}
