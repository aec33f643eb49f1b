/*
 * Wraps an encoder so that its startCallbackThread step can be scheduled as a Runnable with no
 * arguments.
 */
package com.privodex.av.engine.legacy.encoder;

public final class StartCallbackThreadTask implements Runnable {
   public final AVEncoder encoder;

   public StartCallbackThreadTask(AVEncoder encoder) {
      this.encoder = encoder;
   }

   @Override
   public final void run() {
      this.encoder._lambda$startCallbackThread$6$com_privodex_av_engine_legacy_encoder_AVEncoder();
   }
}
