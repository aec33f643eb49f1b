/*
 * Stateless three-buffer callback: the buffers from a video-processing step go straight to a
 * static AVPlayer handler.
 */
package com.privodex.av.engine.legacy;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;

public final class AVPlayer$$ExternalSyntheticLambda24 implements GLBufferRunnable.Triple {

    @Override
    public final void run(GLBuffer buffer, GLBuffer buffer2, GLBuffer buffer3) {
        AVPlayer._lambda$threadProcessVideo$9(buffer, buffer2, buffer3);
    }
}
