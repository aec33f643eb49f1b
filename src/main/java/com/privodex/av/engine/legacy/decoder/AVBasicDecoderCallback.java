/*
 * Declares the two listener interfaces used with AVBasicDecoder. EventCallback receives integer
 * event codes with an OptionMap of details. DecoderCallback covers frame, end-of-stream, format,
 * flush, seek, audio-queue and resume notifications, and also supplies an audio time.
 */
package com.privodex.av.engine.legacy.decoder;

import android.media.MediaFormat;

import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.lang.OptionMap;

public interface AVBasicDecoderCallback {

    interface EventCallback {

        /**
         * performEvent passes itself as decoder, so one listener can tell several decoders apart.
         */
        void onEvent(AVBasicDecoder decoder, int eventType, OptionMap details);
    }

    interface DecoderCallback {

        void onFrameAvailable(int index, long videoTime);

        void onEosReached();

        void onOutputFormatChanged(MediaFormat mediaFormat);

        void onFlush();

        void onSeekChanged(long seekTime);

        void onQueueAudio(AudioBuffer buffer);

        void onResumeReady();

        long getAudioTime();
    }
}
