package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda26 implements Runnable {
    public final AVPlayer f$0;
    public final long f$1;
    public final Time f$2;
    public final boolean f$3;

    /**
     * Captures a long, a time and a flag for one seek step. The sibling that runs lambda 12
     * captures the same three values.
     */
    public AVPlayer$$ExternalSyntheticLambda26(AVPlayer player, long value, Time time, boolean flag) {
        this.f$0 = player;
        this.f$1 = value;
        this.f$2 = time;
        this.f$3 = flag;
    }

    @Override
    public final void run() {
        this.f$0._lambda$threadProcessSeekTo$11$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2, this.f$3);
    }
}
