package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda13 implements Runnable {
    public final AVPlayer f$0;
    public final long f$1;
    public final Time f$2;

    /**
     * Captures the same long and time as the sibling that runs lambda 7. Only the step that is
     * invoked differs.
     */
    public AVPlayer$$ExternalSyntheticLambda13(AVPlayer player, long value, Time time) {
        this.f$0 = player;
        this.f$1 = value;
        this.f$2 = time;
    }

    @Override
    public final void run() {
        this.f$0._lambda$threadProcessVideo$8$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2);
    }
}
