/*
 * Pairs a command with a Runnable and, when run, passes both to AVPlayer's static
 * command-processing step; no player instance is held.
 */
package com.privodex.av.engine.legacy;

public final class AVPlayer$$ExternalSyntheticLambda11 implements Runnable {
    public final AVPlayerCommand f$0;
    public final Runnable f$1;

    public AVPlayer$$ExternalSyntheticLambda11(AVPlayerCommand command, Runnable runnable) {
        this.f$0 = command;
        this.f$1 = runnable;
    }

    @Override
    public final void run() {
        AVPlayer._lambda$threadProcessCommand$15(this.f$0, this.f$1);
    }
}
