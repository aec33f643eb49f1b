/*
 * Freezes a Triple callback together with three GLBuffers so the call can be posted as a plain
 * Runnable; running it sends all four to a static cache-sending step.
 */
package com.privodex.av.engine.legacy;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;

public final class AVPlayer$$ExternalSyntheticLambda22 implements Runnable {
    public final GLBufferRunnable.Triple f$0;
    public final GLBuffer f$1;
    public final GLBuffer f$2;
    public final GLBuffer f$3;

    public AVPlayer$$ExternalSyntheticLambda22(GLBufferRunnable.Triple triple, GLBuffer buffer, GLBuffer buffer2, GLBuffer buffer3) {
        this.f$0 = triple;
        this.f$1 = buffer;
        this.f$2 = buffer2;
        this.f$3 = buffer3;
    }

    @Override
    public final void run() {
        // Because the buffers are stored at construction, the Triple receives exactly those three
        // even when run later.
        AVPlayer._lambda$sendCache$28(this.f$0, this.f$1, this.f$2, this.f$3);
    }
}
