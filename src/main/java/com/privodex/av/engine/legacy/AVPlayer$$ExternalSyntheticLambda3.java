/*
 * Stateless three-buffer callback used while seeking; it forwards the received buffers unchanged
 * to a static AVPlayer handler.
 */
package com.privodex.av.engine.legacy;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;

public final class AVPlayer$$ExternalSyntheticLambda3 implements GLBufferRunnable.Triple {

    @Override
    public final void run(GLBuffer buffer, GLBuffer buffer2, GLBuffer buffer3) {
        AVPlayer._lambda$threadProcessSeekTo$13(buffer, buffer2, buffer3);
    }
}
