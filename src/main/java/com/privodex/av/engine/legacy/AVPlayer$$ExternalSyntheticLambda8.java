/*
 * Captures a player and a Time; running it calls the player's seek step with that time, so seeking
 * can be queued.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda8 implements Runnable {
    public final AVPlayer f$0;
    public final Time f$1;

    public AVPlayer$$ExternalSyntheticLambda8(AVPlayer player, Time time) {
        this.f$0 = player;
        this.f$1 = time;
    }

    @Override
    public final void run() {
        this.f$0._lambda$seekTo$19$com_privodex_av_engine_legacy_AVPlayer(this.f$1);
    }
}
