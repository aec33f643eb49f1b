/*
 * Declares static native filters that each return an Image: blur, high-pass, chroma, clarity,
 * mosaic, smoothing, unsharp mask, vignetting, sketch and color pencil. JBEngine is loaded when
 * the class is initialized.
 */
package com.privodex.aimg.engine.image;

import com.privodex.aimg.engine.Image;

@SuppressWarnings("JniMissingFunction")
public class ImageEffects {

    static {
        System.loadLibrary("JBEngine");
    }

    native public static Image nativeCreateBlur(Image image, int level);
    /**
     * Highpass and clarity take a second Image in addition to the source.
     */
    native public static Image nativeCreateHighpass(Image image, Image image2);
    /**
     * The chroma option is typed as Object, so the compiler does not check what is passed.
     */
    native public static Image nativeCreateChroma(Image image, Object chromaOption);
    native public static Image nativeCreateClarity(Image image, Image image2, int level, float step);
    native public static Image nativeCreateMosaic(Image image, int size);
    native public static Image nativeCreateSmoothing(Image image, float strengthH);
    native public static Image nativeCreateUnsharpMask(Image image, float radius, float strength);
    native public static Image nativeCreateVignetting(Image image, float level, float level2, float strength);
    native public static Image nativeCreateVignettingCenter(Image image, float strength);

    native public static Image nativeCreateSketch(Image image);
    native public static Image nativeCreateColorPencil(Image image);


}
