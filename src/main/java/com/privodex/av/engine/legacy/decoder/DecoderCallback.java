/*
 * Receives output from a decoder: queued audio buffers and available frame textures, plus notices
 * of end of stream, flush, format change, seek and resume readiness; getAudioTime lets the decoder
 * read the audio clock.
 */
package com.privodex.av.engine.legacy.decoder;

import android.media.MediaFormat;

import com.privodex.av.engine.legacy.data.AudioBuffer;

public interface DecoderCallback {
    public void onQueueAudio(AudioBuffer buffer);

    public void onFrameAvailable(int texNames, long timestampNanos);

    public void onEosReached();

    public void onFlush();

    public void onOutputFormatChanged(final MediaFormat mediaFormat);

    public void onSeekChanged(long newusec);

    public long getAudioTime();

    public void onResumeReady();
}
