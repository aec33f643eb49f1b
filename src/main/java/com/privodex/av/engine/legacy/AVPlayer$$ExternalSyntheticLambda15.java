/*
 * Adapts a BitmapRunnable to the three-buffer callback: when the three GLBuffers arrive, it
 * forwards them with the captured BitmapRunnable to a static source-bitmap caching step in
 * AVPlayer.
 */
package com.privodex.av.engine.legacy;

import com.privodex.aimg.engine.BitmapRunnable;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;

public final class AVPlayer$$ExternalSyntheticLambda15 implements GLBufferRunnable.Triple {
    public final BitmapRunnable f$0;

    public AVPlayer$$ExternalSyntheticLambda15(BitmapRunnable bitmapRunnable) {
        this.f$0 = bitmapRunnable;
    }

    @Override
    public final void run(GLBuffer buffer, GLBuffer buffer2, GLBuffer buffer3) {
        // Buffers are passed in the order received.
        AVPlayer._lambda$threadCacheSourceBitmap$25(this.f$0, buffer, buffer2, buffer3);
    }
}
