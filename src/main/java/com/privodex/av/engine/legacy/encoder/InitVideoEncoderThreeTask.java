/*
 * Runnable for video encoder setup that calls the encoder method suffixed $4; two sibling classes
 * call $2 and $3 instead.
 */
package com.privodex.av.engine.legacy.encoder;

public final class InitVideoEncoderThreeTask implements Runnable {
   public final AVEncoder encoder;

   public InitVideoEncoderThreeTask(AVEncoder encoder) {
      this.encoder = encoder;
   }

   @Override
   public final void run() {
      this.encoder._lambda$initVideoEncoderRunnable$4$com_privodex_av_engine_legacy_encoder_AVEncoder();
   }
}
