/*
 * Decodes bitmaps from file paths or byte arrays and picks a decoder from the path or type string.
 * PNG and unrecognised formats go through BitmapFactory, while JPEG goes through the native
 * JBEngine loader with its roughly flag off. The native library is loaded once when the class
 * initialises, before any native method can run.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapIO {

    /*******************************************************************************************************/

    static {
        System.loadLibrary("JBEngine");
    }

    private final static String TAG = "BitmapIO";

    /*******************************************************************************************************/

    public static Bitmap loadBitmapFrom(String path) {
        // Matching uses contains rather than a suffix check, and PNG is tested first, so a path
        // such as a.png.jpg is decoded as PNG.
        if (path.contains(".png")) {
            return loadBitmapFromPNGPath(path);
        } else if (path.contains(".jpeg") || path.contains(".jpg")) {
            return loadBitmapFromJPEGPath(path);
        } else {
            return BitmapFactory.decodeFile(path);
        }
    }

    /**
     * The type string is matched the same way, so image/jpeg selects the native loader; a null
     * type throws NullPointerException.
     */
    public static Bitmap loadBitmapFrom(byte[] buffer, String type) {
        if (type.contains("png")) {
            return loadBitmapFromPNGBuffer(buffer);
        } else if (type.contains("jpeg") || type.contains("jpg")) {
            return loadBitmapFromJPEGBuffer(buffer);
        } else {
            return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        }
    }

    public static Bitmap loadBitmapFromJPEGPath(String path) {
        // roughly is false for every JPEG load made by this class.
        return nativeLoadBitmapFromPath(path, false);
    }

    public static Bitmap loadBitmapFromJPEGBuffer(byte[] buffer) {
        return nativeLoadBitmapFromBuffer(buffer, false);
    }

    public static Bitmap loadBitmapFromPNGPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmapFromPNGBuffer(byte[] buffer) {
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }

    /*******************************************************************************************************/

    public static native Bitmap nativeLoadBitmapFromPath(String path, boolean roughly);

    public static native Bitmap nativeLoadBitmapFromBuffer(byte[] buffer, boolean roughly);

    /*******************************************************************************************************/

}
