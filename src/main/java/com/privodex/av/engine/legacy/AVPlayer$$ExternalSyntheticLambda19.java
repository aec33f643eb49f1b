/*
 * Holds a player, a Time and a BitmapRunnable; running it calls the player's source-bitmap caching
 * step with that time and runnable.
 */
package com.privodex.av.engine.legacy;

import com.privodex.aimg.engine.BitmapRunnable;
import com.privodex.lang.time.Time;

public final class AVPlayer$$ExternalSyntheticLambda19 implements Runnable {
    public final AVPlayer f$0;
    public final Time f$1;
    public final BitmapRunnable f$2;

    public AVPlayer$$ExternalSyntheticLambda19(AVPlayer player, Time time, BitmapRunnable bitmapRunnable) {
        this.f$0 = player;
        this.f$1 = time;
        this.f$2 = bitmapRunnable;
    }

    @Override
    public final void run() {
        // Only the time and the BitmapRunnable are arguments; the captured player is the receiver
        // of the call.
        this.f$0._lambda$threadCacheSourceBitmap$26$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2);
    }
}
