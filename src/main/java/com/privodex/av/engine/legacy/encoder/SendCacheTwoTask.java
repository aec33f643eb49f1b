/*
 * Adapts the encoder's sendCache step to the buffer callback interface: the time and an inner
 * callback are fixed at construction, while the three buffers arrive only when run is called.
 */
package com.privodex.av.engine.legacy.encoder;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;
import com.privodex.lang.time.Time;

public final class SendCacheTwoTask implements GLBufferRunnable.Triple {
   public final AVEncoder encoder;
   public final Time time;
   public final GLBufferRunnable.Triple triple;

   public SendCacheTwoTask(AVEncoder encoder, Time time, GLBufferRunnable.Triple triple) {
      this.encoder = encoder;
      this.time = time;
      this.triple = triple;
   }

   @Override
   public final void run(GLBuffer first, GLBuffer second, GLBuffer third) {
      // Joins the captured time and callback with the three buffers supplied by the caller,
      // keeping their order.
      this.encoder._lambda$sendCache$16$com_privodex_av_engine_legacy_encoder_AVEncoder(this.time, this.triple, first, second, third);
   }
}
