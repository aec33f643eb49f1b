/*
 * Packages a player, a Time and a Runnable into a Runnable; running it hands the time and runnable
 * to the player's frame-refresh step.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda10 implements Runnable {
    public final AVPlayer f$0;
    public final Time f$1;
    public final Runnable f$2;

    public AVPlayer$$ExternalSyntheticLambda10(AVPlayer player, Time time, Runnable runnable) {
        this.f$0 = player;
        this.f$1 = time;
        this.f$2 = runnable;
    }

    @Override
    public final void run() {
        // The references are fixed at construction, so reassigning the caller's variables
        // afterwards has no effect here.
        this.f$0._lambda$threadRefreshFrame$22$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2);
    }
}
