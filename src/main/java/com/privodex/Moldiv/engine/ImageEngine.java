/*
 * Bridges Java to a native image library: the static block loads it, the native methods hand it
 * bitmaps and parameters, and Java helpers run whole operations. createBlurImage and
 * createShadowImage use the same call order: nativeSetBitmap, one processing call,
 * nativeGetBitmap, then nativeClean. Their processing calls take no bitmap, so they work on what
 * nativeSetBitmap last supplied. The percentage, resize and rotate helpers use only Android Canvas
 * and Matrix, though calling them still loads the class and so the library.
 */
package com.privodex.Moldiv.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.ag.geometry.AGSize;

public class ImageEngine {

    static {
        // Runs once when the class is first used, pure-Java helpers included; if the library is
        // missing, loadLibrary throws UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("MoldivLibrary");
    }

    public static native void AutoEnhance();
    public static native void removeStackBlur();
    public static native int[] getHistogramGraphIndex();
    public static native void setLiveIndex(Bitmap bitmap);
    public static native void setTintAllIndex(float amount);
    public static native void setSoftLightTextureBlend(float amount);

    public static native void setContrastBrightnessAllIndex(int contrast, float brightness);
    public static native void setCurvesIndexRGBIndex(int type, int[] controlPoints, boolean limit);
    public static native void setCurvesIndexRGBIndexWithAlpha(int type, int[] controlPoints, float alpha);

    public static native void setWhiteBalanceAllIndex(float amount);
    public static native void setHueSaturationAllIndex(float hue, float saturation);
    public static native void setSelectiveColorAllIndex(float hue, float saturation);
    public static native void setHalfAllIndex(int mode, int type, int angle, int scale, int startx, int starty, float slope, float scalar);
    public static native void setVignettingWithColorAllIndex(float amount, int color);
    public static native void setVignettingWithAlphaAllIndex(float alpha);
    public static native void setMultiplyAllIndex(float alpha);
    public static native void setScaleStamp(int type, int imageWidth, int imageHeight, int centerX, int centerY, int angle, Bitmap image);
    public static native int[] setUserStamp(Bitmap image);
    public static native void setStackBlurAllIndex(int amount);
    public static native void setStackBlurFilter(int amount);
    public static native void setEllipseVignettingWithColorAllIndex(int amount, int color, int type, float cx, float cy, float rx, float ry);
    public static native void setMiniatureMaskAllIndex(int amount, int orientation, float cx, float cy, float scale);
    public static native void setOutfocusMaskAllIndex(int amount, int color, float cx, float cy);
    public static native void setEllipseOutfocusMaskAllIndex(int amount, int color, float cx, float cy, float rx, float ry);
    public static native void setExclusionIndex(int mode, int texIndex, int blend);
    public static native void setHistogramWithPercentAllIndex(int channel, int blackPoint, int whitePoint);
    public static native void setGrayScaleAllIndex();
    public static native void setGrayScaleAllIndexWithAlpha(float alpha);
    public static native void setInvertIndex();
    public static native void setOverlayAllIndex();
    public static native void setScreenAllIndex();
    public static native void setHighPassAllIndex();
    public static native void setMakeUpAllIndex();
    public static native void setBlurIndex(Bitmap image);
    public static native void setColorDodgeBlurIndex();
    public static native void changeOriTextureToBlurIndex();
    public static native void changePreTextureToBlurIndex();
    public static native void getTextureIndex(Bitmap bitmap);
    public static native void setBilateralBlur(float amount);
    public static native void setBilateralBlurSmallImage(float amount);
    public static native void setNewHDR();
    public static native void rotateBitmap(int rotation, Bitmap bitmap);
    public static native void setOverlayRAllIndex();
    public static native void setOverlayRGB(int r, int g, int b);
    public static native void setScreenRGB(int r, int g, int b);
    public static native void setOverlaySelf();
    public static native void setColorizeIndex(float amount);
    public static native void setTextureIndex(Bitmap bitmap);
    public static native void setAlphaBlendIndex(int index, Bitmap blendImage);
    public static native void setThumbTextureIndex(Bitmap blendImage);
    public static native void setLUTBitmap(Bitmap blendImage);
    public static native void setGrayChannelAllIndex(int channel);
    public static native void setAlphaBlendIndexForList(int index);
    public static native void setCartoonFilter(float value1, float value2, boolean antialias);
    public static native void setOverlayPattern();
    public static native void setSoftLightChennelBlend(int index, int channel, int value);
    public static native void removeTextureIndex();
    public static native void setAlphaBlendForBilaterBlur(Bitmap image);
    public static native void removeTiltIndex();
    public static native void setAlphaBlendIndexForPainting(Bitmap image);
    public static native void setChannelSwap(int factor);
    public static native void setColorDodge(Bitmap image);
    public static native void setLiveBitmap(float screen_w, float screen_h, float live_x, float live_y, float factor, Bitmap live);

    public static native boolean checkTextureIndex();

    /**
     * The helpers use these in order: set the working bitmap, process, fetch the result, then
     * clean last, after the result is in hand.
     */
    public static native void nativeSetBitmap(Bitmap bitmap);
    public static native void nativeSetTexture(Bitmap bitmap);
    public static native Bitmap nativeGetBitmap();
    public static native void nativeClean();
    /**
     * Private, so shadows come only through createShadowImage, which supplies the bitmap first.
     */
    private static native void nativeCreateShadowImage(int value);


    /***********************************************************************************************
     * * * * * * * * * * * * *  # I M A G E   M E T H O D S   * * * * * * * * * * * * * * * * * * *
     **********************************************************************************************/

    public static Bitmap createBlurImage(Bitmap image, float factor) {

        // Works on a mutable ARGB_8888 copy, so the caller's bitmap is not handed to native code
        // and the pixel format is fixed whatever the input's config.
        image = image.copy(Bitmap.Config.ARGB_8888, true);

        nativeSetBitmap(image);

        // Radius scales with the longer side and is truncated: factor 0.05 on 1200 x 800 gives 60,
        // while 0.0005 gives 0.
        int radius = (int)(factor * (float)Math.max(image.getWidth(), image.getHeight()));
        setStackBlurFilter(radius);

        Bitmap blurImage = nativeGetBitmap();
        nativeClean();

        return blurImage;
    }

    public static Bitmap createShadowImage(Bitmap originalImage, int factor) {

        // Same copy and call order as createBlurImage; factor goes to native code unchanged, with
        // no scaling by image size.
        originalImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);

        nativeSetBitmap(originalImage);

        nativeCreateShadowImage(factor);

        Bitmap shadowedImage = nativeGetBitmap();
        nativeClean();

        return shadowedImage;
    }


    /***********************************************************************************************
     * * * * * * * * * * * * * *  # V A L U E   M E T H O D S   * * * * * * * * * * * * * * * * * *
     **********************************************************************************************/

    public static int getPercentValue(int value, int min, int max) {
        // Maps value linearly onto 0 to 100 and truncates: 50 in 0 to 200 gives 25, 1 in 0 to 3
        // gives 33. Values outside the range give results below 0 or above 100; if min equals max,
        // float division gives 0 when value equals min, else Integer.MAX_VALUE or MIN_VALUE.
        return (int)(((float)(value - min) / (float)(max - min)) * 100.f);
    }


    /***********************************************************************************************
     * * * * * * * * * * * *  # G R A P H   H I S T O G R A M   * * * * * * * * * * * * * * * * * *
     **********************************************************************************************/

    public static int[] histogramGraph() {
        // Returns the native array as is; its length and contents come from the native library.
        return getHistogramGraphIndex();
    }


    /***********************************************************************************************
     * * * * * * * * * * * * * * * * * *   # S I Z E   * * * * * * * * * * * * * * * * * * * * * * *
     **********************************************************************************************/

    public static Bitmap resize(Bitmap image, AGSize size) {

        // Writes back into the caller's AGSize, raising a zero or negative width or height to 1,
        // since createBitmap rejects sizes below 1.
        size.width = (size.width > 0) ? size.width : 1;
        size.height = (size.height > 0) ? size.height : 1;

        Bitmap resizedImage = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedImage);

        Rect srcRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        Rect desRect = new Rect(0, 0, size.width, size.height);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // The whole source is stretched onto the whole target, so aspect ratio holds only if size
        // already has it; FILTER_BITMAP_FLAG smooths the scaling.
        canvas.drawBitmap(image, srcRect, desRect, paint);

        return resizedImage;
    }

    public static Bitmap resizeByRatio(Bitmap image, float ratio) {
        // Each side is scaled and truncated: 1000 x 600 at 0.5 gives 500 x 300, and a side that
        // drops to 0 is raised to 1 by resize.
        return resize(image, new AGSize((int)((float)image.getWidth() * ratio), (int)((float)image.getHeight() * ratio)));
    }

    public static Bitmap resizeByRatio(Bitmap image, float widthRatio, float heightRatio) {
        // Separate ratios let the sides scale differently, e.g. 1000 x 600 at 0.5 and 2 gives 500
        // x 1200.
        return resize(image, new AGSize((int)((float)image.getWidth() * widthRatio), (int)((float)image.getHeight() * heightRatio)));
    }


    /***********************************************************************************************
     * * * * * * * * * * * * * * * * * * * # A N G L E * * * * * * * * * * * * * * * * * * * * * * *
     **********************************************************************************************/

    public static Bitmap rotate(Bitmap image, float angle) {

        // Bounding box of the image after rotation
        RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());

        // For a 100 x 50 image at 90 degrees the rect maps to (25, -25)-(75, 75), a 50 x 100 box;
        // at 45 degrees the box grows and its corners stay transparent.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle, imageRect.centerX(), imageRect.centerY());
        matrix.mapRect(imageRect);

        // Width and height are truncated, which can shave up to a pixel off a fractional box.
        Bitmap rotatedImage = Bitmap.createBitmap((int)imageRect.width(), (int)imageRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedImage);

        // A fresh matrix rotates about the box centre, which is still the image centre, then
        // shifts by half the size difference: for the 100 x 50 case dx = -25 and dy = 25, moving
        // the image to (0, 0)-(50, 100).
        matrix = new Matrix();
        matrix.postRotate(angle, imageRect.centerX(), imageRect.centerY());
        float dx = (imageRect.width() - image.getWidth()) / 2.0f;
        float dy = (imageRect.height() - image.getHeight()) / 2.0f;
        matrix.postTranslate(dx, dy);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(image, matrix, paint);

        return rotatedImage;
    }
}
