/*
 * Binds a BitmapRunnable to a specific Bitmap so the pair can be posted as a Runnable; running it
 * hands both to a static caching step in AVPlayer.
 */
package com.privodex.av.engine.legacy;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.BitmapRunnable;

public final class AVPlayer$$ExternalSyntheticLambda6 implements Runnable {
    public final BitmapRunnable f$0;
    public final Bitmap f$1;

    public AVPlayer$$ExternalSyntheticLambda6(BitmapRunnable bitmapRunnable, Bitmap bitmap) {
        this.f$0 = bitmapRunnable;
        this.f$1 = bitmap;
    }

    @Override
    public final void run() {
        AVPlayer._lambda$threadCacheSourceBitmap$23(this.f$0, this.f$1);
    }
}
