/*
 * Declares three static native color operations, each returning an Image: per-band hue, saturation
 * and lightness, hue/saturation/vibrance, and temperature/tint. The class loads JBEngine when it
 * is initialized.
 */
package com.privodex.aimg.engine.image;

import com.privodex.aimg.engine.Image;

@SuppressWarnings("JniMissingFunction")
public class ImageColor {

    static {
        System.loadLibrary("JBEngine");
    }

    /**
     * The three array helpers in ColorHSL build float arrays of this kind from one list and keep
     * the list's order.
     */
    native public static Image nativeCreateHSLWithImage(Image image, float[] hues, float[] saturations, float[] lightnesses);
    native public static Image nativeCreateHueSaturationVibrance(Image image, float hue, float saturation, float vibrance);
    native public static Image nativeCreateTemperatureTint(Image image, float temperature, float tint);

}
