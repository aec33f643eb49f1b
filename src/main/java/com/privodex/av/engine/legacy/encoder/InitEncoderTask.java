/*
 * Defers the encoder's setup by capturing a layout, a long value, a size and an option map, then
 * passing them unchanged to one encoder method when run.
 */
package com.privodex.av.engine.legacy.encoder;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLLayout;
import com.privodex.lang.OptionMap;

public final class InitEncoderTask implements Runnable {
   public final AVEncoder encoder;
   public final GLLayout layout;
   /**
    * Stored and forwarded as given; this class applies no unit, range or check to it.
    */
   public final long value;
   public final AGSize size;
   public final OptionMap options;

   public InitEncoderTask(AVEncoder encoder, GLLayout layout, long value, AGSize size, OptionMap options) {
      this.encoder = encoder;
      this.layout = layout;
      this.value = value;
      this.size = size;
      this.options = options;
   }

   @Override
   public final void run() {
      this.encoder._lambda$new$0$com_privodex_av_engine_legacy_encoder_AVEncoder(this.layout, this.value, this.size, this.options);
   }
}
