/*
 * Adapts a Runnable to the three-buffer callback: when buffers arrive during a frame refresh, they
 * go with the stored Runnable to a static AVPlayer method.
 */
package com.privodex.av.engine.legacy;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;

public final class AVPlayer$$ExternalSyntheticLambda4 implements GLBufferRunnable.Triple {
    public final Runnable f$0;

    public AVPlayer$$ExternalSyntheticLambda4(Runnable runnable) {
        this.f$0 = runnable;
    }

    @Override
    public final void run(GLBuffer buffer, GLBuffer buffer2, GLBuffer buffer3) {
        AVPlayer._lambda$threadRefreshFrame$21(this.f$0, buffer, buffer2, buffer3);
    }
}
