/*
 * Captures an encoder and a completion callback so that the encoder's finish step can be queued as
 * a Runnable and run later on any thread.
 */
package com.privodex.av.engine.legacy.encoder;

public final class EncoderFinishTask implements Runnable {
   public final AVEncoder encoder;
   public final Runnable completion;

   public EncoderFinishTask(AVEncoder encoder, Runnable completion) {
      this.encoder = encoder;
      this.completion = completion;
   }

   @Override
   public final void run() {
      this.encoder._lambda$encoderFinish$9$com_privodex_av_engine_legacy_encoder_AVEncoder(this.completion);
   }
}
