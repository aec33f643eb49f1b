/*
 * Wraps an encoder so that its cancel step can be scheduled as a Runnable instead of being called
 * directly.
 */
package com.privodex.av.engine.legacy.encoder;

public final class SendCancelTask implements Runnable {
   public final AVEncoder encoder;

   public SendCancelTask(AVEncoder encoder) {
      this.encoder = encoder;
   }

   @Override
   public final void run() {
      this.encoder._lambda$sendCancel$8$com_privodex_av_engine_legacy_encoder_AVEncoder();
   }
}
