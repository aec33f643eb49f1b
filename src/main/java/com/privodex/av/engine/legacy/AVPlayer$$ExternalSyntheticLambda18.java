/*
 * Serves as the three-buffer callback for cache sending: it stores a player, two flags, a Time and
 * a downstream Triple, and when buffers arrive calls the player's cache-sending step with all of
 * them.
 */
package com.privodex.av.engine.legacy;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;
import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda18 implements GLBufferRunnable.Triple {
    public final AVPlayer f$0;
    public final boolean f$1;
    public final Time f$2;
    public final boolean f$3;
    public final GLBufferRunnable.Triple f$4;

    public AVPlayer$$ExternalSyntheticLambda18(AVPlayer player, boolean flag, Time time, boolean otherFlag, GLBufferRunnable.Triple triple) {
        this.f$0 = player;
        this.f$1 = flag;
        this.f$2 = time;
        this.f$3 = otherFlag;
        this.f$4 = triple;
    }

    @Override
    public final void run(GLBuffer buffer, GLBuffer buffer2, GLBuffer buffer3) {
        // Captured values go first and the three buffers last, matching that step's parameter
        // order; the nested Triple is passed along, not called here.
        this.f$0._lambda$sendCache$29$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2, this.f$3, this.f$4, buffer, buffer2, buffer3);
    }
}
