/*
 * Runnable for video encoder setup that calls the encoder method suffixed $2; two sibling classes
 * call $3 and $4 instead.
 */
package com.privodex.av.engine.legacy.encoder;

public final class InitVideoEncoderOneTask implements Runnable {
   public final AVEncoder encoder;

   public InitVideoEncoderOneTask(AVEncoder encoder) {
      this.encoder = encoder;
   }

   @Override
   public final void run() {
      this.encoder._lambda$initVideoEncoderRunnable$2$com_privodex_av_engine_legacy_encoder_AVEncoder();
   }
}
