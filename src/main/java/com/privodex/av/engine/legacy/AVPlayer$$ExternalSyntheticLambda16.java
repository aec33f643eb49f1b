/*
 * Captures a player and an int, then on run passes the int to the player's command-running step,
 * so that step can be queued.
 */
package com.privodex.av.engine.legacy;

public final class AVPlayer$$ExternalSyntheticLambda16 implements Runnable {
    public final AVPlayer f$0;
    public final int f$1;

    public AVPlayer$$ExternalSyntheticLambda16(AVPlayer player, int i) {
        this.f$0 = player;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        this.f$0._lambda$threadRunCommand$6$com_privodex_av_engine_legacy_AVPlayer(this.f$1);
    }
}
