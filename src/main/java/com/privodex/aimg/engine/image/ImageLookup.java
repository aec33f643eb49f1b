/*
 * Applies a named lookup to an Image through JBEngine natives, either at the default strength or
 * at a given float strength.
 */
package com.privodex.aimg.engine.image;

import com.privodex.aimg.engine.Image;

@SuppressWarnings("JniMissingFunction")
public class ImageLookup {

    static {
        System.loadLibrary("JBEngine");
    }

    native public static Image nativeCreateLookup(Image image, String lookupName);
    native public static Image nativeCreateLookupStrength(Image image, String lookupName, float strength);

}
