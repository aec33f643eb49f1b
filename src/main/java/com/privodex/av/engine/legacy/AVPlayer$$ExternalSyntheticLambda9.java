/*
 * Adapts a static AVPlayer method to BiConsumer so it can take String and GLTrackBuffer pairs
 * while sharing one boolean array.
 */
package com.privodex.av.engine.legacy;

import com.privodex.av.multitrack.gl.GLTrackBuffer;

import java.util.function.BiConsumer;

public final class AVPlayer$$ExternalSyntheticLambda9 implements BiConsumer {
    public final boolean[] f$0;

    public AVPlayer$$ExternalSyntheticLambda9(boolean[] flags) {
        this.f$0 = flags;
    }

    @Override
    public final void accept(Object key, Object value) {
        // The casts throw ClassCastException if a key is not a String or a value is not a
        // GLTrackBuffer.
        AVPlayer._lambda$threadRefreshFrame$20(this.f$0, (String) key, (GLTrackBuffer) value);
    }
}
