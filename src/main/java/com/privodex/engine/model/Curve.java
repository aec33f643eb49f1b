/*
 * Wraps a native curve built from matched input and output float arrays: the constructor passes
 * the native address to NativeObject, and destroy frees it before the base teardown.
 */
package com.privodex.engine.model;

import com.privodex.lang.NativeObject;

public class Curve extends NativeObject {

    private static native long nativeCreateFromValues(float[] inputs, float[] outputs, int size);
    private static native void nativeDestroy(long address);

    public Curve(float[] inputs, float[] outputs, int size) {
        super.init(nativeCreateFromValues(inputs, outputs, size));
    }

    @Override
    public void destroy() {
        nativeDestroy(initializedAddress);
        super.destroy();
    }

    /**
     * Non-static, so each Channel instance needs an enclosing Curve.
     */
    public class Channel {
        public Curve total;
        public Curve blue;
        public Curve green;
        public Curve red;
    }
}
