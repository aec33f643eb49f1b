/*
 * Captures a player, a Time and an int for a seek step; running it passes the time and the int to
 * the player's seek-processing method.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda28 implements Runnable {
    public final AVPlayer f$0;
    public final Time f$1;
    public final int f$2;

    public AVPlayer$$ExternalSyntheticLambda28(AVPlayer player, Time time, int i) {
        this.f$0 = player;
        this.f$1 = time;
        this.f$2 = i;
    }

    @Override
    public final void run() {
        this.f$0._lambda$threadProcessSeekTo$14$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2);
    }
}
