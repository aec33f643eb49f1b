/*
 * Hands image data to a native library: the two public helpers read width, height and a native
 * address or bitmap index from their argument and pass them to private native methods.
 */
package com.privodex.gl;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.Image;

public class GLEngine {

    private static final String TAG = "GLEngine";

    private static boolean supportEngine = false;

    static {
        // Runs once when the class is first used, so the native methods are linked before any
        // helper calls them.
        System.loadLibrary("JBGLEngine");
    }

    public static boolean isSupport() {
        return supportEngine;
    }

    public static void glTexImage2DBitmapInfo(BitmapInfo info) {
        glTexImage2DBitmapIndex(info.getWidth(), info.getHeight(), info.getBitmapIndex());
    }

    public static void glTexImage2DImage(Image image) {
        glTexImage2DImageAddress(image.getWidth(), image.getHeight(), image.getAddress());
    }

    private static native void glTexImage2DImageAddress(int width, int height, long address);

    private static native void glTexImage2DBitmapIndex(int width, int height, long bitmapIndex);

}
