/*
 * Wraps a frame callback in a Runnable so it can be posted; running it hands the callback to a
 * static AVPlayer step.
 */
package com.privodex.av.engine.legacy;

import com.privodex.app.AppThread;

public final class AVPlayer$$ExternalSyntheticLambda2 implements Runnable {
    public final AppThread.FrameCallback f$0;

    public AVPlayer$$ExternalSyntheticLambda2(AppThread.FrameCallback frameCallback) {
        this.f$0 = frameCallback;
    }

    @Override
    public final void run() {
        AVPlayer._lambda$threadRunFrameCallback$3(this.f$0);
    }
}
