package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda29 implements Runnable {
    public final AVPlayer f$0;
    public final Time f$1;
    public final Runnable f$2;

    /**
     * Defers one play/pause step with a time and a runnable. The sibling that runs lambda 17
     * captures the same pair.
     */
    public AVPlayer$$ExternalSyntheticLambda29(AVPlayer player, Time time, Runnable runnable) {
        this.f$0 = player;
        this.f$1 = time;
        this.f$2 = runnable;
    }

    @Override
    public final void run() {
        this.f$0._lambda$threadCommandPlayPause$16$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2);
    }
}
