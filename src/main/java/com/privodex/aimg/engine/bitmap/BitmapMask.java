/*
 * Exposes static native routines that each take an Android Bitmap plus tile size, pyramid level,
 * center, angle and blur-radius values, or a point array for shapes. The static initializer loads
 * the JBEngine library, which must succeed before any of these can be called.
 */
package com.privodex.aimg.engine.bitmap;

import android.graphics.Bitmap;

public class BitmapMask {

    static {
        // Runs once, when the class is first initialized; if loading fails, the class cannot
        // initialize and none of the native methods can be reached.
        System.loadLibrary("JBEngine");
    }

    public static native void nativeProcessLineTiltShiftMask(Bitmap bitmap, int tileSize, int pyramidLevel, float centerX, float centerY, float angle, float gradientSpread, float minimumBlurRadius, float maximumBlurRadius, float exp);
    public static native void nativeProcessEllipseTiltShiftMask(Bitmap bitmap, int tileSize, int pyramidLevel, float excludeCircleRadius, float centerX, float centerY, float maximumBlurRadius, float angle, float aspectRatio, float exp);
    public static native void nativeProcessTiltShiftMask(Bitmap bitmap, int tileSize, int pyramidLevel, float innerRadius, float outerRadius, float centerX, float centerY, float maximumBlurRadius, float angle, float aspectRatio, int dir);

    public static native void nativeProcessShapeMask(Bitmap bitmap, float[] points, int dir);
}
