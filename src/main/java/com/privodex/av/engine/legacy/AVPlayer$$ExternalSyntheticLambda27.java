package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda27 implements Runnable {
    public final AVPlayer f$0;
    public final long f$1;
    public final Time f$2;
    public final boolean f$3;

    /**
     * Same captured long, time and flag as the sibling that runs lambda 11. Only the seek step that
     * is invoked differs.
     */
    public AVPlayer$$ExternalSyntheticLambda27(AVPlayer player, long value, Time time, boolean flag) {
        this.f$0 = player;
        this.f$1 = value;
        this.f$2 = time;
        this.f$3 = flag;
    }

    @Override
    public final void run() {
        this.f$0._lambda$threadProcessSeekTo$12$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2, this.f$3);
    }
}
