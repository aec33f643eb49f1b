/*
 * Captures two atomic references, a time, an int index and a completion callback so that a video
 * buffer step can run later, forwarding all five values to the encoder method suffixed $13.
 */
package com.privodex.av.engine.legacy.encoder;

import com.privodex.lang.time.Time;

import java.util.concurrent.atomic.AtomicReference;

public final class ProcessVideoBufferThreeTask implements Runnable {
   public final AVEncoder encoder;
   /**
    * Both references are shared with whoever built the task, so any value the encoder method sets
    * in them is visible there afterwards.
    */
   public final AtomicReference first;
   public final AtomicReference second;
   public final Time time;
   public final int index;
   public final Runnable completion;

   public ProcessVideoBufferThreeTask(AVEncoder encoder, AtomicReference first, AtomicReference second, Time time, int index, Runnable completion) {
      this.encoder = encoder;
      this.first = first;
      this.second = second;
      this.time = time;
      this.index = index;
      this.completion = completion;
   }

   @Override
   public final void run() {
      // The order of the arguments must match the encoder method's parameter list.
      this.encoder._lambda$processVideoBuffer$13$com_privodex_av_engine_legacy_encoder_AVEncoder(this.first, this.second, this.time, this.index, this.completion);
   }
}
