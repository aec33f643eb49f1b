/*
 * Declares static native drawing operations: masking one Image with another, texturing with
 * Android Bitmaps, blending two images or an image with a color, and drawing letters from a Bitmap
 * using letter value and option objects. The native methods are available once the static
 * initializer has loaded JBEngine.
 */
package com.privodex.aimg.engine.image;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterValue;

@SuppressWarnings("JniMissingFunction")
public class ImageDrawer {

    static {
        System.loadLibrary("JBEngine");
    }

    native public static Image nativeCreateMasked(Image image1, Image image2);
    native public static Image nativeCreateTextured(Image image, int width, int height, Bitmap bitmap, int blendMode, int rotation, float red, float green);
    /**
     * textures is an untyped Object array, passed alongside int and float arrays, a separate
     * numberOfImages count and one shared scale.
     */
    native public static Image nativeCreateTexturedValues(Image image, int numberOfImages, int width, int height, Object[] textures, int[] blendModes, int[] rotations, float[] reds, float scale);

    native public static Image nativeCreateBlend(Image image1, Image image2, int blendMode, float strength);
    native public static Image nativeCreateBlendColor(Image image, int color, int blendMode);

    /**
     * Unlike the other methods, this one starts from a Bitmap and a size rather than from an
     * existing Image.
     */
    native public static Image nativeCreateLetterImage(Bitmap src, int width, int height, TextureLetterValue textureLetterValue, TextureLetterOption textureLetterOption);
    native public static Image nativeCreateLettered(Image image, Bitmap src, TextureLetterValue textureLetterValue, TextureLetterOption textureLetterOption);

}
