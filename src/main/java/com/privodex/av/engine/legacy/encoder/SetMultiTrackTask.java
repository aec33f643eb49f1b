/*
 * Captures an encoder and a multi-track object so that the encoder's setMultiTrack step can run
 * later; the track passes through unchanged.
 */
package com.privodex.av.engine.legacy.encoder;

import com.privodex.av.multitrack.MultiTrack;

public final class SetMultiTrackTask implements Runnable {
   public final AVEncoder encoder;
   public final MultiTrack track;

   public SetMultiTrackTask(AVEncoder encoder, MultiTrack track) {
      this.encoder = encoder;
      this.track = track;
   }

   @Override
   public final void run() {
      this.encoder._lambda$setMultiTrack$7$com_privodex_av_engine_legacy_encoder_AVEncoder(this.track);
   }
}
