/*
 * Holds only the player and, when run, calls its destroy step, so teardown can be queued as a
 * Runnable.
 */
package com.privodex.av.engine.legacy;

public final class AVPlayer$$ExternalSyntheticLambda25 implements Runnable {
    public final AVPlayer f$0;

    public AVPlayer$$ExternalSyntheticLambda25(AVPlayer player) {
        this.f$0 = player;
    }

    @Override
    public final void run() {
        this.f$0._lambda$destroy$0$com_privodex_av_engine_legacy_AVPlayer();
    }
}
