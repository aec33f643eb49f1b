/*
 * Holds an AVPlayer, a TimeRange and a Runnable so that the player's play-pause-range step can be
 * queued as a plain Runnable and run later with both captured values.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.time.TimeRange;

public final class AVPlayer$$ExternalSyntheticLambda0 implements Runnable {
    public final AVPlayer f$0;
    public final TimeRange f$1;
    public final Runnable f$2;

    public AVPlayer$$ExternalSyntheticLambda0(AVPlayer player, TimeRange timeRange, Runnable runnable) {
        this.f$0 = player;
        this.f$1 = timeRange;
        this.f$2 = runnable;
    }

    @Override
    public final void run() {
        // Range and runnable are passed in captured order; nothing here checks them for null.
        this.f$0._lambda$threadCommandPlayPauseRange$18$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2);
    }
}
