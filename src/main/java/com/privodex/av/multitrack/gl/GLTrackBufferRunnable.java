/*
 * Declares callbacks that receive a track buffer, with or without its string key.
 */
package com.privodex.av.multitrack.gl;

public interface GLTrackBufferRunnable {

    interface Single {

        void run(GLTrackBuffer buffer);
    }

    interface KeySingle {

        void run(String key, GLTrackBuffer buffer);
    }
}
