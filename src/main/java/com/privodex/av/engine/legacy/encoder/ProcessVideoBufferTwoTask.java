/*
 * Holds the same encoder, time and atomic holders as its $10 sibling, but calls the encoder method
 * suffixed $11 when run.
 */
package com.privodex.av.engine.legacy.encoder;

import com.privodex.lang.time.Time;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class ProcessVideoBufferTwoTask implements Runnable {
   public final AVEncoder encoder;
   public final Time time;
   /**
    * Shared atomic holders, not snapshots; their values are read or written at run time rather
    * than fixed at construction.
    */
   public final AtomicReference reference;
   public final AtomicLong counter;
   public final AtomicBoolean flag;

   public ProcessVideoBufferTwoTask(AVEncoder encoder, Time time, AtomicReference reference, AtomicLong counter, AtomicBoolean flag) {
      this.encoder = encoder;
      this.time = time;
      this.reference = reference;
      this.counter = counter;
      this.flag = flag;
   }

   @Override
   public final void run() {
      // Forwards time, reference, counter and flag in that fixed order.
      this.encoder._lambda$processVideoBuffer$11$com_privodex_av_engine_legacy_encoder_AVEncoder(this.time, this.reference, this.counter, this.flag);
   }
}
