package com.privodex.gl.buffer;

import com.privodex.ag.geometry.AGSize;

public class GLBufferList {
    /**
     * Always returns a zero size.
     */
    public AGSize getSize() {
        return AGSize.zero();
    }
}
