/*
 * Runnable for video encoder setup that calls the encoder method suffixed $3; two sibling classes
 * call $2 and $4 instead.
 */
package com.privodex.av.engine.legacy.encoder;

public final class InitVideoEncoderTwoTask implements Runnable {
   public final AVEncoder encoder;

   public InitVideoEncoderTwoTask(AVEncoder encoder) {
      this.encoder = encoder;
   }

   @Override
   public final void run() {
      this.encoder._lambda$initVideoEncoderRunnable$3$com_privodex_av_engine_legacy_encoder_AVEncoder();
   }
}
