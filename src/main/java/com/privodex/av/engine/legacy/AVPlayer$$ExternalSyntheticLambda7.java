/*
 * Wraps only a BitmapRunnable; running it calls a static AVPlayer caching step with that runnable
 * and no bitmap.
 */
package com.privodex.av.engine.legacy;

import com.privodex.aimg.engine.BitmapRunnable;

public final class AVPlayer$$ExternalSyntheticLambda7 implements Runnable {
    public final BitmapRunnable f$0;

    public AVPlayer$$ExternalSyntheticLambda7(BitmapRunnable bitmapRunnable) {
        this.f$0 = bitmapRunnable;
    }

    @Override
    public final void run() {
        AVPlayer._lambda$threadCacheSourceBitmap$24(this.f$0);
    }
}
