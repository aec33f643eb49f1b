/*
 * Carries a codec output buffer index and its BufferInfo, plus public fields for copied bytes,
 * their size, an original time and an end-of-stream flag.
 */
package com.privodex.av.engine.legacy.data;

import android.media.MediaCodec;

public class FrameBuffer {

    public MediaCodec.BufferInfo info;
    public int bufferIndex;
    public byte[] bytes;
    public int bufferSize;

    public long orgTime;

    public boolean isEOS;

    /**
     * Keeps the caller's BufferInfo object itself, unlike AudioBuffer, which copies its fields.
     */
    public FrameBuffer(int bufferIndex, MediaCodec.BufferInfo info) {
        this.bufferIndex = bufferIndex;
        this.info = info;
    }
}
