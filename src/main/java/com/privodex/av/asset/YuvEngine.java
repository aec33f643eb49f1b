/*
 * Wraps native YUV conversion routines from the JBSupport library. It routes Image-to-Bitmap and
 * Image-to-byte-array conversion through one shared YuvEngineContext. The native methods take raw
 * arrays or ByteBuffers together with explicit strides, sizes and scale factors.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public class YuvEngine {
    static {
        // Loaded when the class initializes. If the library cannot be loaded, class initialization
        // fails and no method here can be used.
        System.loadLibrary("JBSupport");
    }

    /**
     * Created on the first apply call and shared by all later callers.
     */
    private static YuvEngineContext staticEngineContext = null;

    // native function section
    public static native void NV12toI420(byte[] source, byte[] output, int width, int height, int size);

    public static native void I420ToRGBA(byte[] source, byte[] output, int width, int height, int size);

    public static native void yuvI420WithScale(byte[] pY, ByteBuffer pU, int strideY, ByteBuffer pV, ByteBuffer result,
                                               int scale, int width, int height, int heightScaled, int pixelStride, int outputLength);

    public static native void yuvI420WithScale1Buffer(byte[] pY, ByteBuffer result, int strideY, int strideU, int strideV, int height, int heightScaled, int uvHeight, int uvWidth);

    public static native void yuvI420ToRGBA(byte[] preset, ByteBuffer pY, int strideY, ByteBuffer pU, int strideU,
                                            ByteBuffer pV, int strideV, int width, int height);

    public static native void yuvI420ToRGBAWithScale2(byte[] preset, ByteBuffer pY, int strideY, ByteBuffer pU, ByteBuffer pV,
                                           int scale, int width, int height, int heightScaled, int dstWidth, int dstHeight);

    public static native void yuvI420ToNV21(byte[] input, byte[] output, int stride, int height);

    public static native void yuvI420ToNV212(byte[] input, ByteBuffer pY, int strideY, ByteBuffer pU, int strideU,
                                             ByteBuffer result, int uvHeight, int uvWidth, int pixelStride);

    /**
     * The application context is passed so the shared engine context is not tied to the caller's
     * Context. Once it exists, later calls ignore their context argument.
     */
    public static boolean applyImageToBitmap(Context context, Image source, Bitmap output) {
        if(staticEngineContext == null) {
            staticEngineContext = new YuvEngineContext(context.getApplicationContext());
        }

        return staticEngineContext.applyImageToBitmap(source, output);
    }

    /**
     * Same lazy setup as applyImageToBitmap, but it writes into a byte array.
     */
    public static boolean applyImageToByteArray(Context context,Image source, byte[] output) {
        if(staticEngineContext == null) {
            staticEngineContext = new YuvEngineContext(context.getApplicationContext());
        }

        return staticEngineContext.applyImageToByteArray(source, output);
    }

}
