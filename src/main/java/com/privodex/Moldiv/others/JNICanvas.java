/*
 * Declares static native methods, implemented in the MoldivLibrary shared library, that set, get
 * and clear a canvas bitmap, a target image (drawn at a crop offset) and a photo background image.
 */
package com.privodex.Moldiv.others;

import android.graphics.Bitmap;

public class JNICanvas {

    static {

        // Runs once when the class initialises, before any native method can be called; a missing
        // library throws UnsatisfiedLinkError.
        System.loadLibrary("MoldivLibrary");
    }

    public native static Bitmap nativeGetCanvasBitmap();

    public native static void nativeSetCanvas(Bitmap image);

    public native static void nativeClearCanvas();

    public native static void nativeSetTargetImage(Bitmap image);

    public native static void nativeDrawTargetImage(int cropX, int cropY);

    public native static void nativeClearTargetItem();

    public native static void nativeSetPhotoBGImage(Bitmap image);

    public native static Bitmap nativeGetPhotoBGImage();

    public native static void nativeClearPhotoBGImage();
}
