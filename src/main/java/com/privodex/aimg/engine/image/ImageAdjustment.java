/*
 * Exposes tone and color adjustments as static native methods, each taking a source Image plus its
 * settings and returning an Image. The static initializer loads the JBEngine library when the
 * class is first initialized, so the native methods link only after that load. A missing library
 * makes initialization fail with UnsatisfiedLinkError.
 */
package com.privodex.aimg.engine.image;

import com.privodex.aimg.engine.Image;

/**
 * The suppression silences the Android lint check that flags native methods it cannot match to a C
 * or C++ function.
 */
@SuppressWarnings("JniMissingFunction")
public class ImageAdjustment {

    static {
        System.loadLibrary("JBEngine");
    }

    native public static Image nativeCreateAdvancedAuto(Image image);
    native public static Image nativeCreateAuto(Image image);
    native public static Image nativeCreateAutoEnhance(Image image);

    /**
     * The curve is passed as a raw long rather than as a Curve object, followed by one float
     * strength.
     */
    native public static Image nativeCreateApplyCurve(Image image, long curve, float strength);
    /**
     * Takes one long per red, green, blue and gray channel, followed by a single shared strength.
     */
    native public static Image nativeCreateApplyCurveChannel(Image image, long red, long green, long blue, long gray, float strength);

    native public static Image nativeCreateBrightness(Image image, float brightness);
    native public static Image nativeCreateChannel(Image image, int channel);
    native public static Image nativeCreateChannelSwap(Image image, int channel1, int channel2);
    native public static Image nativeCreateContrast(Image image, float contrast);
    native public static Image nativeCreateFade(Image image, float fadeValue, float strength);
    native public static Image nativeCreateGrayScale(Image image, float strength);
    native public static Image nativeCreateGrayScaleChannel(Image image, float redWeight, float greenWeight, float blueWeight, float strength);

    native public static Image nativeCreateHighlightShadow(Image image, float highlight, float shadow, float strength);
    native public static Image nativeCreateInvert(Image image);
    native public static Image nativeCreateLevel(Image image, int inputLow, int inputHigh, float gamma);
    /**
     * Unlike nativeCreateLevel, the third setting here is an int output low value rather than a
     * float gamma.
     */
    native public static Image nativeCreateLevelFromValues(Image image, int inputLow, int inputHigh, int outputLow);

    /**
     * Besides the source, a second Image is passed as the mask, along with four separate float
     * arrays and one overall strength.
     */
    native public static Image nativeCreateSplitColorLighten(Image image, Image mask, float[] hues, float[] saturations, float[] vibrances, float[] lightnesses, float strength);

    native public static Image nativeCreateTone(Image image, float glow, float midtone, float shadow, float strength);

}
