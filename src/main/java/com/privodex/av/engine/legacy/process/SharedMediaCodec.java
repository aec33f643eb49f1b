/*
 * Hands a MediaCodec to one user at a time: acquire claims it with a compare-and-set on isBusy and
 * returns null while busy, and release flushes, stops and resets the codec before clearing the
 * flag.
 */
package com.privodex.av.engine.legacy.process;

import android.media.MediaCodec;

import java.util.concurrent.atomic.AtomicBoolean;

public class SharedMediaCodec {

	public MediaCodec codec;

	public int index;

	public AtomicBoolean isBusy = new AtomicBoolean(false);

	public SharedMediaCodec(int index) {

		this.index = index;
	}

	public MediaCodec acquire() {
		if (!isBusy.compareAndSet(false, true)) {

			return null;
		}

		return codec;
	}

	public void release() {
		if (codec != null) {
			try {
				codec.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				codec.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				codec.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}

			isBusy.set(false);
		}
	}
}
