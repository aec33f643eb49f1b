/*
 * Captures three lists and two flags for video-item configuration and, when run, passes them to
 * the player's configuration step.
 */
package com.privodex.av.engine.legacy;

import java.util.List;

public final class AVPlayer$$ExternalSyntheticLambda23 implements Runnable {
    public final AVPlayer f$0;
    public final List f$1;
    public final List f$2;
    public final boolean f$3;
    public final boolean f$4;
    public final List f$5;

    public AVPlayer$$ExternalSyntheticLambda23(AVPlayer player, List list, List list2, boolean flag, boolean otherFlag, List list3) {
        this.f$0 = player;
        this.f$1 = list;
        this.f$2 = list2;
        this.f$3 = flag;
        this.f$4 = otherFlag;
        this.f$5 = list3;
    }

    @Override
    public final void run() {
        // The third list goes last, after both flags, matching the constructor's order; the raw
        // List types mean a swapped list argument would not be caught at compile time.
        this.f$0._lambda$handleVideoItemConfig$2$com_privodex_av_engine_legacy_AVPlayer(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
