package com.pelratec.glio;

import android.graphics.Bitmap;

/**
 * Stand-in for the device's GPU buffer-image engine (fast texture read-back), which is not rebuilt here. It is used only when isSupport is true;
 * no native library backs it here, so register leaves support off and callers fall back to
 * glReadPixels.
 */
public class GLIOEngine {

    public static void register(String gpuName) {
    }

    public static boolean isSupport() {
        return false;
    }

    public static native long newBufferImage(int width, int height);

    public static native void bufferImageBindTargetTexture2D(long handle);

    public static native Bitmap bufferImageGetBitmap(long handle, int width, int height);
}
