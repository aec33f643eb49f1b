/*
 * Declares static native geometric operations, each returning an Image: rotate, flip, straighten,
 * six resize variants that take a target width and height, and crop. JBEngine is loaded when the
 * class is initialized.
 */
package com.privodex.aimg.engine.image;

import com.privodex.aimg.engine.Image;

@SuppressWarnings("JniMissingFunction")
public class ImageTransform {

    static {
        System.loadLibrary("JBEngine");
    }

    native public static Image nativeCreateRotate(Image image, float angle);
    native public static Image nativeCreateFlip(Image image, boolean horizontal, boolean vertical);
    /**
     * Straighten takes a scale in addition to the angle, while rotate takes only the angle.
     */
    native public static Image nativeCreateStraighten(Image image, float angle, float scale);

    native public static Image nativeCreateResizeBicubic(Image image, int width, int height);
    native public static Image nativeCreateResizeBilinear(Image image, int width, int height);
    native public static Image nativeCreateResizeMedian(Image image, int width, int height);
    native public static Image nativeCreateResizeNearestNeighbor(Image image, int width, int height);
    native public static Image nativeCreateResizeOptimized(Image image, int width, int height);
    native public static Image nativeCreateResizeOptimizedAndCrop(Image image, int width, int height);

    /**
     * Crop takes its rectangle as floats, whereas every resize variant takes int sizes.
     */
    native public static Image nativeCreateCrop(Image image, float x, float y, float width, float height);

}
