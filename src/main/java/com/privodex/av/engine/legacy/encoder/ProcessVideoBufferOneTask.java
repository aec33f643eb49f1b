/*
 * Captures an encoder, a time and three atomic holders so that a video buffer step can run later
 * as a Runnable, forwarding all four values to the encoder method suffixed $10.
 */
package com.privodex.av.engine.legacy.encoder;

import com.privodex.lang.time.Time;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class ProcessVideoBufferOneTask implements Runnable {
   public final AVEncoder encoder;
   public final Time time;
   /**
    * The atomic fields hold references, not copies, so the code that built the task sees any value
    * the encoder method stores in them.
    */
   public final AtomicReference reference;
   public final AtomicLong counter;
   public final AtomicBoolean flag;

   public ProcessVideoBufferOneTask(AVEncoder encoder, Time time, AtomicReference reference, AtomicLong counter, AtomicBoolean flag) {
      this.encoder = encoder;
      this.time = time;
      this.reference = reference;
      this.counter = counter;
      this.flag = flag;
   }

   @Override
   public final void run() {
      // The argument order must match the encoder method's parameters: time, then reference,
      // counter and flag.
      this.encoder._lambda$processVideoBuffer$10$com_privodex_av_engine_legacy_encoder_AVEncoder(this.time, this.reference, this.counter, this.flag);
   }
}
