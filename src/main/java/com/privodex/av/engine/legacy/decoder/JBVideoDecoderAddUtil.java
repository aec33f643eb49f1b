/*
 * Helper routines that work directly on a JBVideoDecoder's fields. passCheck skips pass ranges by
 * moving the extractor and flushing the codec, and performCreateFailed tears down a codec that
 * failed to create. findNearFrame and clearBeforeTime select or discard entries in the decoder's
 * result buffer list by presentation time, and logPerSecString limits how often a message is
 * logged. Each routine reads and changes decoder state (extractor position, codec references,
 * result buffers, play state) in place rather than returning new data.
 */
package com.privodex.av.engine.legacy.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.privodex.GlobalCodec;
import com.privodex.av.engine.legacy.data.FrameBuffer;
import com.privodex.lang.Log;
import com.privodex.lang.time.TimeRange;

public class JBVideoDecoderAddUtil {

    public static boolean passCheck(JBVideoDecoder decoder, long input) {
        return passCheck(decoder, input, false);
    }

    /**
     * When the asset reports a pass range covering input, it seeks the extractor to the range's
     * upper bound. In normal playback it uses the closest sync frame; in encode mode or with
     * forcePass it uses the previous sync frame. It stores upper bound plus one frame duration in
     * passrangeProcDelta, drops queued result buffers and flushes the codec so that no earlier
     * output remains. A CodecException from flush goes to tryRecover and the method still returns
     * true. With no range, nothing changes and it returns false.
     */
    public static boolean passCheck(JBVideoDecoder decoder, long input, boolean forcePass) {
        System.currentTimeMillis();
        TimeRange passRange = decoder.mAssetInfo.calculatePassRanges(input);
        if (passRange != null) {
            Log.logInfo("PassCheck input:" + input + " passRange:" + passRange + " id:" + decoder.mDecoderId);
            if (!decoder.mModeEncode && !forcePass) {
                decoder.extractorSeek(passRange.getUpper(), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            } else {
                decoder.extractorSeek(passRange.getUpper(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            decoder.mPlayState.get().passrangeProcDelta = passRange.getUpper() + decoder.mFramePerUS;
            decoder.mResultBuffers.clear();
            try {
                decoder.mDecoder.get().flush();
            } catch (MediaCodec.CodecException ce) {
                decoder.tryRecover(ce);
            }
            return true;
        }
        return false;
    }

    /**
     * Resets and drops the MediaCodec if one is set, then destroys the shared AVCodec through
     * GlobalCodec and clears the reference; the result is always false.
     */
    public static boolean performCreateFailed(JBVideoDecoder decoder) {

        Log.logInfo("####SeekAndPlay CodecIssue Codec CreateFailed. id:" + decoder.mDecoderId);
        if (decoder.mDecoder.get() != null) {
            try {
                decoder.mDecoder.get().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder.mDecoder.set(null);
        }

        if (decoder.mAvCodec != null) {
            GlobalCodec.destroyCodec(decoder.mAvCodec, decoder.mDecoderId);
            decoder.mAvCodec = null;
        }

        return false;
    }

    /**
     * Looks for frames within 1.5 frame durations of time; for example, at 33333 µs per frame
     * REF_DELTA is 49999, so a frame 40000 µs away qualifies. Because the check uses equality
     * after min, a later frame with the same distance replaces an earlier one. If the winning
     * candidate has a buffer size of 0 or less and a non-null frame came before it in the list,
     * that earlier frame is marked as EOS and returned instead. The result is null when no frame
     * is close enough.
     */
    public static FrameBuffer findNearFrame(JBVideoDecoder decoder, long time) {
        long REF_DELTA = (long) ((float) decoder.mFramePerUS * 1.5f);
        long better_delta = 9999999;
        FrameBuffer lastFrame = null;
        FrameBuffer nearFrame = null;
        for (FrameBuffer f : decoder.mResultBuffers) {
            if (f != null) {
                long delta = Math.abs(f.info.presentationTimeUs - time);
                if (delta < REF_DELTA) {
                    better_delta = Math.min(delta, better_delta);
                    if (better_delta == delta) {
                        if (f.bufferSize <= 0) {
                            if (lastFrame != null) {
                                Log.logInfo("findNearFrame bufferSize 0, replace to lastFrame :" + f.info.presentationTimeUs + " to " + lastFrame.info.presentationTimeUs + " size:" + lastFrame.bufferSize);
                                lastFrame.isEOS = true;
                                return lastFrame;
                            }
                        }
                        nearFrame = f;
                    }
                }
                lastFrame = f;
            }
        }
        return nearFrame;
    }

    /**
     * Gives buffers whose presentation time is earlier than time back to the codec without
     * rendering them, and removes them from the result list.
     */
    public static void clearBeforeTime(JBVideoDecoder decoder, long time) {
        for (FrameBuffer f : decoder.mResultBuffers) {
            if (f != null) {
                if (f.info.presentationTimeUs < time) {
                    decoder.mDecoder.get().releaseOutputBuffer(f.bufferIndex, false);
                    decoder.mResultBuffers.remove(f);
                }
            }
        }
    }

    /**
     * Logs at most once per 500 ms, using decoder.mBeforePrintedVideo as the time of the last
     * print; messages in between are dropped.
     */
    public static void logPerSecString(JBVideoDecoder decoder, String str) {
        long current = System.currentTimeMillis();
        if ((current - decoder.mBeforePrintedVideo) > 500) { //0.5sec print
            Log.logInfo(str);
            decoder.mBeforePrintedVideo = current;
        }
    }
}
