/*
 * Holds the player and, when run, calls its shutdown step, so shutting down can be posted as a
 * Runnable.
 */
package com.privodex.av.engine.legacy;

public final class AVPlayer$$ExternalSyntheticLambda5 implements Runnable {
    public final AVPlayer f$0;

    public AVPlayer$$ExternalSyntheticLambda5(AVPlayer player) {
        this.f$0 = player;
    }

    @Override
    public final void run() {
        this.f$0._lambda$shutdown$1$com_privodex_av_engine_legacy_AVPlayer();
    }
}
