package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda12 implements Runnable {
    public final AVPlayer f$0;
    public final long f$1;
    public final Time f$2;

    /**
     * Captures a long and a time for one video-processing step. The sibling that runs lambda 8
     * captures the same pair.
     */
    public AVPlayer$$ExternalSyntheticLambda12(AVPlayer player, long value, Time time) {
        this.f$0 = player;
        this.f$1 = value;
        this.f$2 = time;
    }

    @Override
    public final void run() {
        this.f$0._lambda$threadProcessVideo$7$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2);
    }
}
