/*
 * Declares two static native calls that build an Image from a source Image and an int glass type,
 * one of them also taking a float strength.
 */
package com.privodex.aimg.engine.image;

import com.privodex.aimg.engine.Image;

@SuppressWarnings("JniMissingFunction")
public class ImageCreator {

    static {
        System.loadLibrary("JBEngine");
    }

    native public static Image nativeCreateGlass(Image image, int glassType);
    native public static Image nativeCreateGlassWithStrength(Image image, int glassType, float strength);

}
