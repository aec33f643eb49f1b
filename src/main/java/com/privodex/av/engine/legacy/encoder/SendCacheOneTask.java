/*
 * Binds a buffer callback to three GL buffers so that the static sendCache helper can run later as
 * a plain Runnable with no encoder instance.
 */
package com.privodex.av.engine.legacy.encoder;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;

public final class SendCacheOneTask implements Runnable {
   public final GLBufferRunnable.Triple triple;
   public final GLBuffer first;
   public final GLBuffer second;
   public final GLBuffer third;

   public SendCacheOneTask(GLBufferRunnable.Triple triple, GLBuffer first, GLBuffer second, GLBuffer third) {
      this.triple = triple;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final void run() {
      // The call is static, so the three buffers and the callback are all the state this task
      // passes along.
      AVEncoder._lambda$sendCache$15(this.triple, this.first, this.second, this.third);
   }
}
