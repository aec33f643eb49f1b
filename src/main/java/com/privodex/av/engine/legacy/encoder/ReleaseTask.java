/*
 * Wraps an encoder so that its release step can be scheduled as a Runnable instead of being called
 * directly.
 */
package com.privodex.av.engine.legacy.encoder;

public final class ReleaseTask implements Runnable {
   public final AVEncoder encoder;

   public ReleaseTask(AVEncoder encoder) {
      this.encoder = encoder;
   }

   @Override
   public final void run() {
      this.encoder._lambda$release$1$com_privodex_av_engine_legacy_encoder_AVEncoder();
   }
}
