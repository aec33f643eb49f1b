/*
 * Wraps an encoder so that its audio encoder setup can be scheduled as a Runnable, which calls one
 * encoder method with no arguments.
 */
package com.privodex.av.engine.legacy.encoder;

public final class InitAudioEncoderTask implements Runnable {
   public final AVEncoder encoder;

   public InitAudioEncoderTask(AVEncoder encoder) {
      this.encoder = encoder;
   }

   @Override
   public final void run() {
      this.encoder._lambda$initAudioEncoderRunnable$5$com_privodex_av_engine_legacy_encoder_AVEncoder();
   }
}
