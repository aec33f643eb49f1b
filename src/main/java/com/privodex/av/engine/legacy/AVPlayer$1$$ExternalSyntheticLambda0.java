/*
 * Holds the AVPlayer$1 callback and a Time; running it passes that time to the callback's
 * frame-time step, so per-frame work can be deferred.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$1$$ExternalSyntheticLambda0 implements Runnable {
    public final AVPlayer$1 f$0;
    public final Time f$1;

    public AVPlayer$1$$ExternalSyntheticLambda0(AVPlayer$1 callback, Time time) {
        this.f$0 = callback;
        this.f$1 = time;
    }

    @Override
    public final void run() {
        this.f$0._lambda$doFrameTime$0$com_privodex_av_engine_legacy_AVPlayer$1(this.f$1);
    }
}
