/*
 * Writes an Image to a file path through one native save call, after the static block loads the
 * JBEngine library. The JPEG and PNG helpers fix isAlpha and quality, and every public save goes
 * through saveImageToSafety.
 */
package com.privodex.aimg.engine;

public class ImageIO {

    static { System.loadLibrary("JBEngine"); }

    /* Save Image To File */

    public static native boolean nativeSaveImageTo(Image image, String path, boolean isAlpha, int quality);
    public static boolean saveImageTo(Image image, String path, boolean isAlpha, int quality) {
        return saveImageToSafety(image, path, isAlpha, quality);
    }
    public static boolean saveImageToJPEG(Image image, String path, int quality) { return saveImageToSafety(image, path, false, quality); }
    /**
     * The PNG path sends isAlpha as true with quality 0.
     */
    public static boolean saveImageToPNG(Image image, String path) { return saveImageToSafety(image, path, true, 0); }

    private static boolean saveImageToSafety(Image image, String path, boolean isAlpha, int quality) {
        // The image is retained for the whole native save, and the result is stored first so that
        // release still runs before returning.
        image.retain();
        boolean result = nativeSaveImageTo(image, path, isAlpha, quality);
        image.release();

        return result;
    }

}
