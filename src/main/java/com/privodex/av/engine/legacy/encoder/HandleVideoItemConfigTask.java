/*
 * Holds an encoder and three lists so that the encoder's handleVideoItemConfig step can be
 * deferred and run as a Runnable.
 */
package com.privodex.av.engine.legacy.encoder;

import java.util.List;

public final class HandleVideoItemConfigTask implements Runnable {
   public final AVEncoder encoder;
   public final List firstList;
   public final List secondList;
   public final List thirdList;

   public HandleVideoItemConfigTask(AVEncoder encoder, List firstList, List secondList, List thirdList) {
      this.encoder = encoder;
      this.firstList = firstList;
      this.secondList = secondList;
      this.thirdList = thirdList;
   }

   @Override
   public final void run() {
      // The lists go to the encoder in constructor order, so swapping the constructor arguments
      // changes which list each parameter receives.
      this.encoder._lambda$handleVideoItemConfig$14$com_privodex_av_engine_legacy_encoder_AVEncoder(this.firstList, this.secondList, this.thirdList);
   }
}
