/*
 * Resizes images on the Java side: each Image-based method takes a Bitmap out of the input,
 * resizes it with BitmapEngine, wraps the result in a new Image, and hands the intermediate
 * bitmaps to recycleExternalBitmap. The AGSize overloads only split the size into width and
 * height.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;

public class ImageJavaEngine {

    static final String TAG = "ImageJavaEngine";

    /**
     * Resize
     */

    public static Image createResize(Bitmap bitmap, int width, int height) {
        Bitmap resizeBitmap = BitmapEngine.createResize(bitmap, width, height);

        Image resultImage = new Image(resizeBitmap);
        resultImage.recycleExternalBitmap(resizeBitmap);

        return resultImage;
    }

    public static Image createResize(Bitmap bitmap, AGSize size) { return createResize(bitmap, size.width, size.height); }

    public static Image createResize(Image image, int width, int height) {
        Bitmap sourceBitmap = image.getBitmap(false);
        Bitmap resultBitmap = BitmapEngine.createResize(sourceBitmap, width, height);

        // The source bitmap is handed back only after BitmapEngine has finished with it, so moving
        // this line above the resize would pass it on before it is used.
        image.recycleExternalBitmap(sourceBitmap);

        Image resultImage = new Image(resultBitmap);
        resultImage.recycleExternalBitmap(resultBitmap);

        return resultImage;
    }

    public static Image createResize(Image image, AGSize size) { return createResize(image, size.width, size.height); }

    public static Image createResizeAndCrop(Image image, int width, int height) {
        Bitmap sourceBitmap = image.getBitmap(false);
        Bitmap resultBitmap = BitmapEngine.createResizeAndCrop(sourceBitmap, width, height);

        image.recycleExternalBitmap(sourceBitmap);

        Image resultImage = new Image(resultBitmap);
        resultImage.recycleExternalBitmap(resultBitmap);

        return resultImage;
    }

    public static Image createResizeAndCrop(Image image, AGSize size) { return createResizeAndCrop(image, size.width, size.height); }


}
