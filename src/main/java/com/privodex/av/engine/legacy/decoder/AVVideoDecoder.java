/*
 * Decodes the video track of one media source into a GL surface through a codec obtained from
 * GlobalCodec, and serves two kinds of request: sequential playback and seeking to a chosen time.
 * The calls must run in order: setup, then configEnable, then processPlayOutput and the seek
 * methods, then configDisable or destroy. setup creates the GLSurface and derives a frame duration
 * from the format. configEnable builds the extractor, configures the codec onto that surface and
 * starts it. processPlayOutput feeds samples in order and renders the first frame within one frame
 * duration of the play time, while processSeekOutput rewinds the extractor to a sync sample when
 * it must and decodes forward until a frame brackets the target. Both paths share
 * mLastFrameTimeUs, mFrameInfo and the inherited run, seek and codec state, and both stop as soon
 * as the decoder is disabled.
 */
package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.GlobalCodec;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The codec, extractor and state objects come from inherited references that every method reads
 * again through get(). A codec that configEnable swaps in, or that configDisable clears, is
 * therefore seen on the next access.
 */
public class AVVideoDecoder extends AVBasicDecoder {

    public final static int TAG_VIDEO_DECODER = 20000;

    /**
     * Event tag (20001) that the seek loop passes to performEvent on an output format change, with
     * "format" and "codec_info" entries.
     */
    public final static int TAG_OUTPUT_FORMAT_CHANGED = TAG_VIDEO_DECODER + 1;

    /**
     * Each dequeue in the play and seek loops waits at most 10,000 µs (10 ms) for a buffer before
     * returning a negative id.
     */
    final static long INPUT_TIME_OUT_US = 10 * 1000;
    final static long OUTPUT_TIME_OUT_US = 10 * 1000;

    final static int VIDEO_FRAME_TIME_US = 1000000 / 30;
    final static int VIDEO_GAP_MIN_FRAME_TIME_US = VIDEO_FRAME_TIME_US * 3;
    final static int VIDEO_SEEK_SEARCH_RANGE = VIDEO_FRAME_TIME_US * 4;

    /**
     * The seek loop counts every output poll that yields neither a buffer nor a format change. On
     * the 15th such poll it ends the output side if input has already ended, and otherwise cancels
     * both sides. The count is never reset within a single call.
     */
    final static int OUTPUT_FAILED_MAX_COUNT = 15;
    /**
     * configEnable makes at most this many configure attempts before it hands the codec back to
     * GlobalCodec.
     */
    final static int OUTPUT_FAILED_TRY_COUNT = 5;

    final static int RESULT_BUFFER_LIST_COUNT = 3;

    final static int DEBUG_LOG_FPS = 25;

    long mFrameStartTime = 0;
    /**
     * Time in µs of the last requested play or seek position, and -1 before the first one.
     * processPlayOutput skips any request that falls less than one frame duration after it.
     */
    long mLastFrameTimeUs = -1;

    /* State */
    int mKeyFrameRate;
    /**
     * One frame's duration in µs, derived in setup from the format's frame rate. It is the
     * tolerance used when matching a decoded frame to a play time, and it is 0 when the rate is
     * unknown.
     */
    long mKeyFrameDuration;
    /**
     * Half a frame duration, for example 16,666 µs at 30 fps, where the full duration is 33,333.
     */
    long mNextFrameDuration;

    /* Frame */
    AVVideoDecoderFrame.Info mFrameInfo;

    /* Configure */
    GLContext mGLContext;
    /**
     * Width and height read from mMediaFormat in setup, used only to size the GL surface.
     */
    AGSize mSize;

    /**
     * Surface the codec renders into, created or replaced on the GL context by setup. configEnable
     * passes its Surface to configure, so setup must have run first.
     */
    GLSurface mGLSurface;

    /* Codec */
    MediaCodecInfo mConfiguredCodecInfo;
    /**
     * Assigned only when the seek loop receives INFO_OUTPUT_FORMAT_CHANGED, and null until then.
     * mConfiguredCodecInfo is assigned at the same moment.
     */
    MediaFormat mConfiguredFormat;

    /* Thread */
    AtomicBoolean mConfigureEnabling;
    /**
     * Re-entry flags. While one of them is true, the matching config method does no work:
     * configEnable returns false and configDisable returns at once.
     */
    AtomicBoolean mConfigureDisabling;

    /**
     * If an iteration early in a seek gets no input and no output buffer while both statuses are
     * still BEGAN, and the elapsed time is at most 0.1 s, the seek is cancelled.
     */
    static final double LOOP_STATUS_CANCEL_SECONDS = 0.1;
    /**
     * If neither an input nor an output buffer has arrived for 0.2 s or more, the seek loop ends
     * both sides and reports seekTime.
     */
    static final double LOOP_STATUS_END_SECONDS = 0.2;

    static final double LOOP_INPUT_REST_NEXT_SECONDS = 0.1;
    static final double LOOP_INPUT_REST_BACK_SECONDS = 0.5f;
    static final double LOOP_INPUT_REST_FRONT_SECONDS = 0.25f;

    /* ----------------------------------------------------------
        Instance
       ---------------------------------------------------------- */

    public AVVideoDecoder(Context context, int sessionKey, Uri uri) {
        // Delegates with no asset descriptor, so the base class works from the Uri alone.
        this(context, sessionKey, uri, null);
    }

    public AVVideoDecoder(Context context, int sessionKey, Uri uri, AssetFileDescriptor assetFileDescriptor) {
        super(context, sessionKey, uri, assetFileDescriptor);
    }

    /* ----------------------------------------------------------
        Operation
       ---------------------------------------------------------- */

    /** Create codec instance. */
    private boolean createDecoder() {
        // Checks only that a decoder exists for mMimeType and marks the codec state CODEC_CREATED.
        // The codec itself is taken from GlobalCodec in configEnable. When no decoder is
        // supported, the method returns false and leaves the state untouched.
        logUnique("CREATE DECODER");

        /*
         * 4-1. Checking codec and create codec.
         */

        if (!AVCodecInfo.MediaCodecUtil.hasDecoderSupported(mMimeType)) {
            logUnique("CREATE DECODER ERROR");

            return false;
        }

        refCodecState.get().setStatus(AVBasicDecoderState.Codec.Status.CODEC_CREATED);

        return true;
    }

    /** Destorying codec instance. */
    private void destroyDecoder() {
        destroyDecoder(false);
    }

    private void destroyDecoder(boolean isForce) {
        // Unless forced, the status change is skipped when the shared codec is already released or
        // a disable is already running, so two teardowns never both flip the status.
        logUnique("DESTROY DECODER");

        /*
         * 5-1. Destroying codec.
         */

        if (!isForce && (refCodecState.get().isShareCodecReleased() || refRunState.get().isDisabling())) {
            logUnique("DESTROY DECODER ERROR");
        } else {
            // Disabling is raised around the status change, so isDisabling() reads true meanwhile
            // and the play and seek loops, which poll it, stop.
            refRunState.get().setDisabling(true);
            refCodecState.get().setStatus(AVBasicDecoderState.Codec.Status.CODEC_RELEASED);

            refRunState.get().setDisabling(false);
        }

        // The extractor is destroyed on both branches, even when the codec status was left alone.
        destroyExtractor();
    }

    private void destroySurface() {
        // Null check plus reset makes repeated calls harmless; destroy runs this on the GL
        // context.
        if (mGLSurface != null) {
            mGLSurface.destroy();
            mGLSurface = null;
        }
    }


    public void clearFrameInfo() {

        /*
         * 5-2. Destroying frame info.
         */

        if (mFrameInfo != null && mFrameInfo.getLastItem() != null) {
            // Clears only when the frame info actually holds a decoded output buffer, and hands it
            // the current codec.
            mFrameInfo.clear(refCodec.get());
        }

    }

    /* ----------------------------------------------------------
        Codec Config
       ---------------------------------------------------------- */

    public void configDisable() {
        // Teardown order matters: frame info is cleared first while its buffers still belong to
        // the live codec, then the codec status is released, and only then is the codec flushed,
        // reset and returned.
        if (mConfigureDisabling != null && !mConfigureDisabling.get()) {
            mConfigureDisabling.set(true);
            logUnique("DISABLE START");

            /*
             * 5-1. Disable task.
             */

            if (refEnabled.get()) {
                // Enabled is cleared before any teardown, so loops that check isEnabled() stop
                // dequeuing from a codec that is about to be reset.
                refEnabled.set(false);
                logUnique("DISABLE DO");

                /*
                 * 5-1-1. Disable.
                 */

                clearFrameInfo();

                destroyDecoder();

                AtomicBoolean isShared = new AtomicBoolean(true);

                // Remove codec instance.
                if (refCodec.get() != null) {
                    // Flush and reset each catch their own CodecException. A failed flush still
                    // lets reset run, and teardown continues whichever of the two fails.
                    try {
                        refCodec.get().flush();
                    } catch (MediaCodec.CodecException e) {
                        e.printStackTrace();
                    }

                    try {
                        refCodec.get().reset(true);

                        isShared.set(false);
                    } catch (MediaCodec.CodecException e) {
                        e.printStackTrace();
                    }
                } else {
                    isShared.set(false);

                    logUnique("DISABLE ERROR!!");
                }

                if (refCodec.get() != null) {
                    // The codec goes back to GlobalCodec under mUniqueId and the reference is
                    // cleared, so the next configEnable requests a codec again instead of reusing
                    // this one.
                    GlobalCodec.destroyCodec(refCodec.get(), mUniqueId);
                }
                refCodec.set(null);
            }
            mConfigureDisabling.set(false);
        }
    }

    public boolean configEnable(boolean force) {
        // Runs only when no enable is already in progress. It then acts only if the decoder is not
        // yet enabled or force is true; a forced call rebuilds the extractor and reconfigures the
        // existing codec.
        if (mConfigureEnabling != null && !mConfigureEnabling.get()) {
            mConfigureEnabling.set(true);
            logUnique("CONFIG ENABLE START " + "FORCE:" + force);

            /*
             * 5-2. Enable task.
             */

            if (!refEnabled.get() || force) {
                refEnabled.set(true);
                logUnique("CONFIG ENABLE DO");

                /*
                 * 5-2-1. Enable.
                 */

                createExtractor();

                createDecoder();

                // Assign codec instance.
                if (refCodec.get() == null) {
                    // A codec left over from an earlier enable is reset back to the uninitialized
                    // state so that it can be configured again; otherwise a new one is requested
                    // for mMimeType.
                    refCodec.set(GlobalCodec.createCodec(mMimeType, mUniqueId));
                } else {
                    refCodec.get().reset(true);
                }

                AtomicBoolean isResetOrConfig = new AtomicBoolean(false);
                int configTryCount = 0;

                // Preparing codec setup.
                do {
                    // Retry trace: attempts one to four throw, and each resets the codec and loops
                    // again. The fifth failure returns the codec to GlobalCodec and nulls the
                    // reference, so the next pass takes the else branch, sets the flag and leaves
                    // the loop after logging the error.
                    if (refCodec.get() != null ) {
                        try {
                            // Configures mMediaFormat to render into mGLSurface's Surface, with no
                            // crypto and flags 0, which selects decoding.
                            refCodec.get().configure(mMediaFormat, mGLSurface.getSurface(), null, 0);

                            isResetOrConfig.set(true);
                        } catch (MediaCodec.CodecException e) {
                            if (refCodec.get() != null) {
                                refCodec.get().reset(true);
                            }

                            e.printStackTrace();

                            if (++configTryCount >= OUTPUT_FAILED_TRY_COUNT && refCodec.get() != null) {
                                GlobalCodec.destroyCodec(refCodec.get(), mUniqueId);
                                refCodec.set(null);
                            }
                        }
                    } else {
                        isResetOrConfig.set(true);

                        logUnique("CODEC CONFIG OR RESET ERROR!!");
                    }
                } while (!isResetOrConfig.get());

                if (refCodec.get() != null) {
                    // Start is followed by a flush so the codec begins with empty input and output
                    // queues.
                    refCodec.get().start();

                    try {
                        refCodec.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    logUnique("CODEC CONFIG START ERROR!!");
                }
            }
            mConfigureEnabling.set(false);

            // True means only that the guard was free; whether a codec is running must be checked
            // through refCodec.
            return true;
        }

        return false;
    }

    /* ----------------------------------------------------------
        Getter
       ---------------------------------------------------------- */

    @Override
    protected void initDetails() {

        /*
         * 3-2. AVVideoDecoder's property.
         */

        mFrameInfo = new AVVideoDecoderFrame.Info();

        // Until these guards exist, configEnable returns false and configDisable does nothing,
        // because both check for null first.
        mConfigureEnabling = new AtomicBoolean(false);
        mConfigureDisabling = new AtomicBoolean(false);
    }

    @Override
    protected void destroy() {

        /*
         * 5-1. Destroying all.
         */

        if (isEnabled()) {
            // Disabling first releases the codec and its frame buffers while the surface they
            // render into still exists.
            configDisable();
        }

        destroyExtractor();

        // With GL.
        if (mGLContext != null) {
            // The surface is destroyed on the GL context that created it, and then the context
            // reference is dropped.
            mGLContext.runSync(this::destroySurface);
            mGLContext = null;
        }
    }

    public boolean isDisabling() {
        if (refRunState != null) {
            // Null-safe, so the play and seek loops can poll it even before the base state exists.
            return refRunState.get().isDisabling();
        }

        return false;
    }

    public boolean isEnabled() {
        if (refEnabled != null) {
            return refEnabled.get();
        }

        return false;
    }

    public boolean isConfigureEnabling() {
        if (mConfigureEnabling != null) {
            return mConfigureEnabling.get();
        }

        return false;
    }

    /** Codec info captured when the output format changed. */
    public MediaCodecInfo getConfiguredCodecInfo() {
        return mConfiguredCodecInfo;
    }

    /** Format of the buffers during runtime decoding. */
    public MediaFormat getConfiguredFormat() {
        return mConfiguredFormat;
    }

    public GLSurface getGLSurface() {
        return mGLSurface;
    }

    public long getLastFrameTimeUs() {
        return mLastFrameTimeUs;
    }

    public boolean hasGLSurface() {
        return mGLSurface != null;
    }

    public boolean isValidGLSurface() {
        // Requires a surface to exist; call hasGLSurface first.
        return mGLSurface.isValid();
    }

    /* ----------------------------------------------------------
        Setter
       ---------------------------------------------------------- */

    public boolean setup(Uri uri, GLContext glContext, boolean isLoop, AssetInfo timeInfo, long duration) {
        return setup(uri, glContext, isLoop, timeInfo, duration, NO_ID);
    }

    public boolean setup(Uri uri, GLContext glContext, boolean isLoop, AssetInfo timeInfo, long duration, int overlayKey) {
        OptionMap options = new OptionMap();
        // Packs the arguments into an OptionMap. Of these keys, the override below reads only
        // "time_info" and "gl_context".
        options.put("id", uri);
        options.put("gl_context", glContext);
        options.put("loop", isLoop);
        options.put("time_info", timeInfo);
        options.put("last_buffer_time", duration);
        options.put("session_id", overlayKey);
        return setup(options);
    }

    @Override
    public boolean setup(OptionMap options) {
        // Without "time_info", an empty AssetInfo is used, so later reads of
        // mTimeInfo.fileDuration find an object rather than null.
        if (options.containsKey("time_info")) {
            mTimeInfo = (AssetInfo) options.get("time_info");
        } else {
            mTimeInfo = new AssetInfo();
        }

        if (options.containsKey("gl_context")) {
            /*
             * 3-3. AVDecoder setup. AndroidMediaCodec.
             */

            mGLContext = (GLContext) options.get("gl_context");

            // Reads the width and height from mMediaFormat, which must already hold the track
            // format when setup is called.
            mSize = AVUtil.getSize(mMediaFormat.getInteger(MediaFormat.KEY_WIDTH),
                    mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT));

            // Runs on the GL context. Any earlier surface is destroyed before the new one is
            // created, so calling setup again replaces the surface instead of leaking it.
            mGLContext.bindingSync(() -> {

                if (mGLSurface != null) {
                    mGLSurface.destroy();
                    mGLSurface = null;
                }

                mGLSurface = new GLSurface(mGLContext, mSize.width, mSize.height);
            });

            // A format without KEY_FRAME_RATE gives a rate of 0, which in turn makes the frame
            // duration 0.
            mKeyFrameRate = mMediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
            // Example: 30 fps gives 33,333 µs and 24 fps gives 41,666 µs by integer division. A
            // missing or zero frame rate gives 0.
            mKeyFrameDuration = mKeyFrameRate > 0 ? 1000000 / mKeyFrameRate : 0;
            mNextFrameDuration = mKeyFrameDuration / 2;

            return true;
        } else {
            // Without a GL context, only mTimeInfo is changed and no surface exists, so
            // configEnable cannot configure the codec.
            return false;
        }
    }

    public int updateGLSurfaceTexture() {
        if (hasGLSurface()) {
            // Returns updateTexture's value, or -1 when there is no surface.
            return mGLSurface.updateTexture();
        }

        return -1;
    }

    /* ----------------------------------------------------------
        Play Process
       ---------------------------------------------------------- */

    public long processPlayOutput(long playTime, long duration) {
        // Mutable holders. readInputBuffer sets sawInputEOS through the reference it receives.
        AtomicReference<Boolean> sawOutputEOS = new AtomicReference<>(false);
        AtomicReference<Boolean> sawInputEOS = new AtomicReference<>(false);
        AtomicReference<Long> result = new AtomicReference<>((long) -1);

        // Checking extractor or codec exist. (safety)
        if (refExtractor == null || refExtractor.get() == null || refCodec == null || refCodec.get() == null) {
            // Returns -1 without decoding when the extractor or the codec is missing.
            return result.get();
        }

        // 이전 시간과 만약 같은 시인데 skip인 경우 하지않음.
        if (mLastFrameTimeUs + mKeyFrameDuration > playTime) {
            // Example: with mLastFrameTimeUs 1,000,000 and a frame duration of 33,333, a request
            // for 1,020,000 returns 1,000,000 without decoding, while a request for 1,040,000
            // decodes.
            return mLastFrameTimeUs;
        }

        boolean isEOS = false;

        // Start current time codec process with setup surface target.
        while (!sawOutputEOS.get() && !isDisabling() && isEnabled()) {

            // Each pass queues at most one sample and polls once for output. The loop has no time
            // limit; it ends only on a chosen frame, an EOS, or a disable.
            if (!sawInputEOS.get()) {
                int inputBufIndex = -1;
                try {
                    inputBufIndex = refCodec.get().dequeueInputBuffer(INPUT_TIME_OUT_US);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (inputBufIndex >= 0) {
                    readInputBuffer(inputBufIndex, playTime, sawInputEOS);
                }
            }

            /*
             * 5-3. Read output buffer.
             */

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufferId = -1;
            try {
                outputBufferId = refCodec.get().dequeueOutputBuffer(info, OUTPUT_TIME_OUT_US);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Here the format change is only logged; the seek loop is the one that stores it and
            // raises an event.
            if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (refCodec.get() != null) {
                    Log.t("Decoder outputForamt changed: " + refCodec.get().getOutputFormat());
                }
            } else if (outputBufferId >= 0) {

                // set EOS
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // The EOS buffer still goes through the time test below, but is never
                    // rendered.
                    sawOutputEOS.set(true);

                    logUnique("GET EOS FRAME, TIME US: " + playTime);

                    isEOS = true;
                }

                // Render the frame once it reaches the requested time.
                if (info.presentationTimeUs + mKeyFrameDuration >= playTime) {

                    // Rendering current time video.
                    if (info.size > 0 && !isEOS) {
                        // Only a non-empty, non-EOS frame is sent to the surface. Any frame that
                        // passes the time test ends the loop, rendered or not.
                        refCodec.get().releaseOutputBuffer(outputBufferId, true);
                    } else {
                        refCodec.get().releaseOutputBuffer(outputBufferId, false);
                    }

                    // Example: with playTime 1,000,000 and a duration of 33,333, a frame at
                    // 950,000 (983,333 < 1,000,000) is dropped, and one at 970,000 (1,003,333) is
                    // rendered, returning 970,000.
                    result.set(info.presentationTimeUs);

                    sawOutputEOS.set(true);
                } else {
                    // Frames more than one frame duration before playTime are released unrendered,
                    // and decoding continues.
                    refCodec.get().releaseOutputBuffer(outputBufferId, false);
                }
            }
        }

        // Reset last frame info. (reload)
        clearFrameInfo();

        // Records the requested time, not the decoded frame's time, so the skip test at the top
        // measures from the request.
        mLastFrameTimeUs = playTime;

        if (isEOS) {
            // After an EOS the codec accepts no more input until it is flushed.
            refCodec.get().flush();
        }

        return result.get();
    }

    /* ----------------------------------------------------------
        Extractor
       ---------------------------------------------------------- */

    public void readInputBuffer(int inputBufIndex, long playTime, AtomicReference<Boolean> sawInputEOS) {
        // Copies the extractor's current sample into the codec's input buffer and advances the
        // extractor, so successive calls feed the samples in order.
        ByteBuffer inputBuffer = refCodec.get().getInputBuffer(inputBufIndex);

        if (inputBuffer != null) {

            long sampleTime = refExtractor.get().getSampleTimeUs();
            int sampleSize = refExtractor.get().readSampleData(inputBuffer, inputBuffer.position());
            boolean isAdvanced = refExtractor.get().advance();

            // The normal case: real data with a valid time, queued without flags.
            if (isAdvanced && sampleSize > 0 && sampleTime >= 0) {
                logUnique("PROCESS PLAY OUT, SAMPLE TIME US: " + sampleTime);

                refCodec.get().queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, 0);

            } else {

                // Clamps the size and time, because queueInputBuffer cannot take a negative size;
                // a missing sample time is replaced by playTime.
                if (sampleSize < 0) {
                    sampleSize = 0;
                }

                if (sampleTime < 0) {
                    sampleTime = playTime;
                }

                int flags = 0;
                if (!isAdvanced) {
                    // A sample that fails to advance is queued with its data and the EOS flag
                    // together. Example: a last sample of 4,000 bytes goes in as 4,000 bytes
                    // marked END_OF_STREAM.
                    sawInputEOS.set(true);

                    flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }

                logUnique("PROCESS PLAY OUT, SAMPLE TIME US: " + sampleTime + " MEDIA DUARTION: " + getMediaDurationUs()
                        + " FALG: " + flags + "IS SELECTED TRACK: " + refExtractor.get().isSelectedTrack());

                refCodec.get().queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, flags);
            }
        }
    }

    /* ----------------------------------------------------------
        Seek Process
       ---------------------------------------------------------- */

    public interface SeekCallback {
        /**
         * Called by processSeekOutput with (1, false) when a seek is skipped as a repeat of the
         * last forced seek position.
         */
        void onSeekFinished(int state, boolean installCurrentAction);
    }

    public enum LoopStatus {
        BEGAN,

        PROCESSING,

        CANCEL,

        END,

        EOF,

        ERROR;

        /**
         * BEGAN and PROCESSING keep a side of the seek loop running; every other status stops that
         * side.
         */
        public boolean isValid() {
            return this == LoopStatus.PROCESSING || this == LoopStatus.BEGAN;
        }
    }

    /**
     * A quick seek: it moves the extractor to the sync sample closest to seekTime and drops the
     * codec's queued buffers, but decodes no frame. It always returns seekTime unchanged.
     */
    public long processSeekDirect(final long seekTime) {

        // Seek the extractor to the closest sync sample and flush the codec.

        if (refExtractor.get() != null) {

            refExtractor.get().seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }

        try {
            if (refCodec.get() != null) {
                refCodec.get().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return seekTime;
    }

    public long processSeekOutput(long seekTime) {
        // Shortcut with no callback and no forced seek.
        return processSeekOutput(seekTime, null, false);
    }

    /**
     * Decodes until a frame at or around seekTime is rendered. It returns seekTime when the seek
     * runs, mLastFrameTimeUs when the last input time already equals seekTime, and -1 when it is
     * skipped, cannot run, or seekTime is negative.
     */
    public long processSeekOutput(final long seekTime, SeekCallback callback, boolean isForceSeek) {
        long result = -1;

        mFrameStartTime = 0;

        // Assigned before any early return, so even a skipped seek moves the play-skip reference
        // to seekTime.
        mLastFrameTimeUs = seekTime;

        // A repeat of the last forced seek position is skipped unless force is set, and the
        // callback still hears about it.
        if (refSeekState.get().beforeForceSeekPos == seekTime && !isForceSeek) {
            if (callback != null) {
                callback.onSeekFinished(1, false);
            }

            return result;
        }

        if (refExtractor.get() == null) {
            return result;
        }

        // ready to codec process before codec process. (it not ready, stop more process...)
        if (refCodec.get() == null) {
            return result;
        }

        // Preventing multiple seek action.
        if (refRunState.get() != null && refRunState.get().isSeekRunning()) {
            // Returns when another seek is still inside its loop; the finally block below clears
            // the flag.
            return result;
        }

        if (isDisabling() || !isEnabled()) {
            return result;
        }

        // -1, 0 or 1. Zero takes a shortcut in the loop, and a negative time skips the whole seek
        // block.
        int direction = seekTime < 0 ? -1 : (seekTime == 0 ? 0 : 1);

        if (direction >= 0) {

            // 만약 동일한 시간을 리턴할 경우 패스.
            if (!isForceSeek) {
                // Without force, a seek to the time the frame info last took as input returns at
                // once, before the seek-running flag is raised.
                if (seekTime == mFrameInfo.getLastInputTimeUs()) {
                    logUnique("PASS TIME:" + mFrameInfo.getLastInputTimeUs());
                    return mLastFrameTimeUs;
                }
            }

            /* seek 진행 전&후 key frame 확인 및 keyframe pass 확인 진행. */
            long prevKeySampleTime = mFrameInfo.getKeyFrameTimeUs();

            // 기존 seek 정보 이전 frame 정보 체크 및 seek 진행 여부
            final long prevBufferTimeUs = mFrameInfo.getLastItemTimeUs();

            // seek를 진행하지않고, 바로 encoding을 진행하는 경우.
            boolean isEncodingRequired = !mFrameInfo.isEnded();

            // Start seek action.
            mFrameInfo.begin(seekTime);

            // Cleared in the finally block below, so every path that sets this flag also clears
            // it.
            if (refRunState != null && refRunState.get() != null)
                refRunState.get().setSeekRunning(true);

            // prevKeySampleTime, prevBufferTimeUs and isEncodingRequired above are read before
            // begin(seekTime), so they describe the previous seek.
            try {

            // Checking pass seek action.
            if (AVVideoDecoderAddUtil.passCheck(this, seekTime, true)) {
                // When passCheck accepts, the extractor is not moved and decoding continues
                // forward from where it stands.
                isEncodingRequired = true;
            } else {

                /*
                 * 5-4-2. Check pass.
                 *  - pass case
                 *      1. prev status과 이번 seek time 사이에 seek time frame이 존재할 경우.
                 *  - pass에 실패한 경우 현재 가장 가까운 keyframe & 빠른 seek을 이용하여 seek 진행.
                 *  - exception case를 통해 seek 진행.
                 */

                /* 5-4-3. Seek exception */

                if (refExtractor.get() != null) {
                    // Moves the extractor back to the sync sample at or before seekTime; decoding
                    // must start from a key frame.
                    refExtractor.get().seekTo(seekTime, -1, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }

                long currentKeySampleTime = prevKeySampleTime;
                // Check and save seek keyframe info.
                if (refExtractor.get() != null) {
                    // The extractor now sits on that sync sample, so its time is the key frame the
                    // seek will decode from.
                    currentKeySampleTime = refExtractor.get().getSampleTimeUs();
                }

                /*
                 * 5-4-2. Check pass.
                 *  - pass case
                 *      2. 동일한 keyframe으로 seek을 진행할 경우, 이전 seek 시간과 비교하여 같은 keyframe일 경우.
                 *  - 그 외의 경우 keyframe 정보를 갱신하고 frame 정보를 초기화.
                 */

                if (isForceSeek || currentKeySampleTime != prevKeySampleTime || seekTime <= prevBufferTimeUs) {
                    // State is discarded when the seek is forced, the key frame changed, or the
                    // target is not after the last output. Example: previous key 2,000,000 and
                    // last output 2,300,000; a seek to 2,500,000 on the same key keeps the state,
                    // but a seek to 2,200,000 clears it.
                    mFrameInfo.setKeyFrameTimeUs(currentKeySampleTime);

                    if (refCodec.get() != null) {
                        mFrameInfo.clear(refCodec.get().getCodec());
                    }

                    isEncodingRequired = false;
                }
            }

            /*
             * 5-4-5. Codec flush.
             */

            if ((!isEncodingRequired || mFrameInfo.isEnded())) {
                // Flushes when the decoded state cannot be reused, so stale output from the
                // previous position cannot satisfy this seek.
                if (refCodec.get() != null) {
                    mFrameInfo.clear(refCodec.get());

                    refCodec.get().flush();
                }
            }

            LoopStatus inputLoopStatus = LoopStatus.BEGAN;
            LoopStatus outputLoopStatus = LoopStatus.BEGAN;

            // Both lists collect queued sample times. Only the sorted one is read, to find where
            // seekTime falls among the samples queued so far.
            List<Time> debugInputTimeList = new ArrayList<>();
            List<Time> debugInputTimeSortedList = new ArrayList<>();

            Time inputStart = Time.now();
            Time testInputEnd = Time.now();
            Time testOutputEnd = Time.now();


            // Set when a frame is rendered or when the stall timeout fires.
            long resultTimeUs = -1;
            long inputPrevTimeUs = -1;
            // inputPrevTimeUs and inputNextTimeUs bracket seekTime among the queued sample times.
            // An output frame whose time lies within them completes the seek, and -2 in both marks
            // the zero-time shortcut.
            long inputNextTimeUs = Long.MAX_VALUE;
            int outputCheckFailedCount = 0;

            // Time of the last sample before the extractor ran out. An output frame with that time
            // also completes the seek.
            long eofTime = -1;

            Time now;

            int loopCount = 0;

            // Becomes true once the bracket is known. After that, no further samples change it.
            boolean isInputGoal = false;

            while (inputLoopStatus.isValid() || outputLoopStatus.isValid()) {
                // The loop continues while either side is BEGAN or PROCESSING, and exits once both
                // have stopped.
                logUnique("VIDEO SEEK NOW, INPUT STATUS: " + inputLoopStatus + " OUTPUT STATUS: " + outputLoopStatus);

                now = Time.now();

                // Leaving here skips the result handling, but the finally block still clears the
                // seek-running flag.
                if (isDisabling() || !isEnabled()) {
                    break;
                }

                int inputBufferId = -1;

                if (inputLoopStatus.isValid() && refCodec.get() != null && refCodec.get().isAvailable()) {

                    // input
                    if (refCodec.get() != null) {
                        try {
                            inputBufferId = refCodec.get().dequeueInputBuffer(INPUT_TIME_OUT_US);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (inputBufferId >= 0) {
                        testInputEnd = Time.now();

                        // Getting an input buffer moves input out of BEGAN, which also keeps the
                        // early cancel check from firing.
                        inputLoopStatus = LoopStatus.PROCESSING;

                        ByteBuffer inputBuffer = null;
                        if (refCodec.get() != null) {
                            inputBuffer = refCodec.get().getInputBuffer(inputBufferId);
                        }

                        // Stays 0 when no extractor exists; the empty buffer queued below then
                        // carries time 0.
                        long sampleTime = 0;

                        if (refExtractor.get() != null) {
                            sampleTime = refExtractor.get().getSampleTimeUs();
                        }

                        if (inputBuffer != null && refExtractor.get() != null) {

                            int sampleSize = refExtractor.get().readSampleData(inputBuffer, inputBuffer.position());

                            boolean isAdvanced = refExtractor.get().advance();

                            // Read after advance, so it is the following sample's time, or -1 once
                            // the extractor has no more samples.
                            long nextSampleTime = refExtractor.get().getSampleTimeUs();

                            Time inputTime = Time.valueMicroOf(sampleTime);
                            debugInputTimeList.add(inputTime);
                            debugInputTimeSortedList.add(inputTime);
                            debugInputTimeSortedList.sort(new Comparator<Time>() {
                                @Override
                                public int compare(Time object1, Time object2) {
                                    return object1.compareTo(object2);
                                }
                            });

                            // A seek to 0 needs no search: the first decoded frame will do.
                            if (direction == 0) {
                                isInputGoal = true;

                                inputPrevTimeUs = -2;
                                inputNextTimeUs = -2;
                            } else if (nextSampleTime == -1) {
                                // The extractor reached its end, so the last queued sample becomes the goal.
                                if (!isInputGoal) {
                                    // At the extractor's end, the largest time queued so far
                                    // becomes the goal, used both as the bracket and as eofTime.
                                    Time lastTime = debugInputTimeSortedList.get(debugInputTimeSortedList.size() - 1);

                                    inputPrevTimeUs = lastTime.value;
                                    inputNextTimeUs = lastTime.value;
                                    eofTime = lastTime.value;

                                    isInputGoal = true;
                                }
                            } else if (!isInputGoal && sampleTime < nextSampleTime) {

                                // The bracket is searched only while the next sample is later than
                                // the current one. Example: queued times 0, 33,333, 66,666 and
                                // seekTime 50,000 make 66,666 the first time at or after the
                                // target, giving the bracket 33,333 to 66,666.
                                for (int i = 0; i< debugInputTimeSortedList.size(); i++){
                                    Time time = debugInputTimeSortedList.get(i);

                                    if (nextSampleTime == -1) {
                                        if (i > 0) {
                                            inputPrevTimeUs = debugInputTimeSortedList.get(i - 1).value;
                                        }

                                        inputNextTimeUs = time.value;
                                    }

                                    if (time.value >= seekTime) {
                                        if (time.value == seekTime) {
                                            inputPrevTimeUs = seekTime;
                                            inputNextTimeUs = seekTime;
                                        } else {
                                            if (i > 0) {
                                                inputPrevTimeUs = debugInputTimeSortedList.get(i - 1).value;
                                            } else {
                                                // When the very first queued time already passes
                                                // seekTime, the bracket starts just below seekTime.
                                                inputPrevTimeUs = seekTime - 1;
                                            }
                                            inputNextTimeUs = time.value;
                                        }
                                        isInputGoal = true;

                                        break;
                                    }
                                }
                            }

                            // End of data, the last sample, or an empty read. Only a failed
                            // advance marks input as EOF and sets the EOS flag.
                            if (!isAdvanced || nextSampleTime == -1 || sampleSize <= 0) {
                                int EOS_FLAG = 0;

                                if (sampleSize < 0) {
                                    sampleSize = 0;
                                }

                                if (!isAdvanced) {
                                    inputLoopStatus = LoopStatus.EOF;

                                    eofTime = sampleTime;

                                    EOS_FLAG = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                                }

                                if (refCodec.get() != null) {
                                    refCodec.get().queueInputBuffer(inputBufferId, 0, sampleSize, sampleTime, EOS_FLAG);
                                }

                                // only support first time before getting duration.
                                boolean isBeforeEofDuration = (sampleTime == mTimeInfo.fileDuration.getValue());

                                // If the first sample read already hits the end and is not the
                                // file's end time, the extractor was at the wrong place: the codec
                                // is flushed, which drops the EOS just queued, and the extractor
                                // is sought back to the sync sample.
                                if (loopCount == 0 && !isAdvanced && !isBeforeEofDuration) {
                                    if (refCodec.get() != null) {
                                        refCodec.get().flush();
                                    }

                                    if (refExtractor.get() != null) {
                                        refExtractor.get().seekTo(seekTime, -1, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                    }

                                    inputLoopStatus = LoopStatus.PROCESSING;

                                    logUnique("ERROR: FIRST TIME EOF SEEK!!, RETRY TO SEEK!");
                                }
                            } else {
                                if (refCodec.get() != null) {
                                    refCodec.get().queueInputBuffer(inputBufferId, 0, sampleSize, sampleTime, 0);
                                }
                            }

                            // Output polling starts only after something has been queued.
                            outputLoopStatus = LoopStatus.PROCESSING;
                        } else {
                            if (refCodec.get() != null) {
                                // Returns an input buffer that got no data to the codec as an
                                // empty sample, so the codec does not run out of buffers.
                                refCodec.get().queueInputBuffer(inputBufferId, 0, 0, sampleTime, 0);
                            }
                        }
                    }
                } else {
                    // A codec that is missing, unavailable or disabling cancels both sides;
                    // continue then meets the loop condition and the loop exits.
                    if (refCodec.get() == null || refCodec.get() != null && !refCodec.get().isAvailable() || isDisabling()) {
                        inputLoopStatus = LoopStatus.CANCEL;

                        outputLoopStatus = LoopStatus.CANCEL;

                        // Skips the output step for this pass.
                        continue;
                    }
                }


                if (refCodec.get() != null && (refCodec.get().isAvailable() && !isDisabling())) {

                    // output
                    int outputBufferId = -1;
                    if (outputLoopStatus.isValid()) {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // -1 marks a BufferInfo that the codec never filled, which isInputComplete
                        // rejects.
                        bufferInfo.presentationTimeUs = -1;

                        if (refCodec.get() != null) {
                            try {
                                outputBufferId = refCodec.get().dequeueOutputBuffer(bufferInfo, OUTPUT_TIME_OUT_US);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // Subsequent data will conform to new format.
                            // Can ignore if using getOutputFormat(outputBufferId)
                            if (refCodec.get() != null) {

                                try {
                                    // Records the format and codec info so getConfiguredFormat and
                                    // getConfiguredCodecInfo return them, then tells listeners
                                    // through performEvent.
                                    mConfiguredFormat = refCodec.get().getOutputFormat();
                                    mConfiguredCodecInfo = refCodec.get().getCodecInfo();

                                    if (mFrameInfo != null) {
                                        mFrameInfo.render(refCodec.get());
                                    }

                                    performEvent(TAG_OUTPUT_FORMAT_CHANGED, OptionMap.getMap(
                                            "format", mConfiguredFormat,
                                            "codec_info", mConfiguredCodecInfo
                                    ));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (outputBufferId >= 0) {
                            testOutputEnd = Time.now();

                            // success
                            if (mFrameInfo.isRendered()) {
                                // A frame was already rendered, so this extra buffer is only kept
                                // and output ends.
                                mFrameInfo.setLastItem(outputBufferId, bufferInfo, refCodec.get());

                                outputLoopStatus = LoopStatus.END;

                            } else {

                                // A frame counts as the target when the bracket is known and the
                                // frame's time lies inside it, or when it is the stream's end.
                                // Example: with the bracket 33,333 to 66,666, a frame at 33,333
                                // completes the seek and one at 0 is held instead.
                                boolean isInputComplete = isInputGoal && bufferInfo.presentationTimeUs != -1;

                                boolean isInputGoalComplete = (inputPrevTimeUs == -2 && inputNextTimeUs == -2);

                                if (isInputGoalComplete || inputPrevTimeUs <= bufferInfo.presentationTimeUs && bufferInfo.presentationTimeUs <= inputNextTimeUs) {
                                    isInputGoalComplete = true;
                                }

                                boolean isEndOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                                boolean isComplete = isEndOfStream || (bufferInfo.presentationTimeUs == eofTime);

                                // Since && binds tighter than ||, an end-of-stream frame completes
                                // the seek even when the bracket has not been reached.
                                if (isInputComplete && (isInputGoalComplete) || isComplete) {
                                    ByteBuffer output = refCodec.get().getOutputBuffer(outputBufferId);

                                    // A ByteBuffer is read from its position, so rewinding lets
                                    // remaining() report the whole payload.
                                    if (output != null) {
                                        ((Buffer) output).rewind();
                                    }

                                    // When no ByteBuffer is returned, the size in BufferInfo
                                    // decides whether the frame has data; an empty frame is
                                    // released and the frame info renders what it already holds.
                                    if (output == null ? bufferInfo.size > 0 : output.remaining() > 0) {
                                        mFrameInfo.setLastItemAndRender(outputBufferId, bufferInfo, refCodec.get());
                                    } else {
                                        try {
                                            refCodec.get().releaseOutputBuffer(outputBufferId, false);
                                        } catch (MediaCodec.CodecException e) {
                                            e.printStackTrace();
                                        }

                                        mFrameInfo.render(refCodec.get());
                                    }

                                    // Success: the rendered item's time becomes the result and
                                    // both sides end.
                                    if (mFrameInfo.isRendered()) {
                                        resultTimeUs = mFrameInfo.getLastItemTimeUs();
                                        inputLoopStatus = LoopStatus.END;
                                        outputLoopStatus = LoopStatus.END;

                                        logUnique("LOOP TRY : AFTER FRONT!");
                                    }

                                    // Marks the frame info ended. The next seek reads isEnded() to
                                    // decide whether to flush first.
                                    mFrameInfo.end();

                                    if (isEndOfStream && refCodec.get() != null) {
                                        // Flushes after an EOS frame so the codec will take input
                                        // again on the next seek.
                                        refCodec.get().flush();
                                    }
                                } else {
                                    // Holds this non-target frame in the frame info and keeps
                                    // decoding toward the bracket.
                                    mFrameInfo.setLastItem(outputBufferId, bufferInfo, refCodec.get());
                                }
                            }

                        } else {
                            // Counts try-again results as well as -1 from a failed dequeue; format
                            // changes are not counted.
                            outputCheckFailedCount++;

                            if (outputCheckFailedCount >= OUTPUT_FAILED_MAX_COUNT) {
                                if (inputLoopStatus == LoopStatus.END) {
                                    outputLoopStatus = LoopStatus.END;
                                } else {
                                    inputLoopStatus = LoopStatus.CANCEL;
                                    outputLoopStatus = LoopStatus.CANCEL;
                                }
                            }
                        }
                    }

                    // 경과 시간 체크. 시작 직후 input, output buffer를 모두 얻지 못한 경우 cancel로 전환.
                    if (inputLoopStatus == LoopStatus.BEGAN && outputLoopStatus == LoopStatus.BEGAN &&
                            inputBufferId == -1 && outputBufferId == -1) {
                        if (Time.now().subtract(inputStart).getSeconds() <= LOOP_STATUS_CANCEL_SECONDS) {

                            inputLoopStatus = LoopStatus.CANCEL;

                            outputLoopStatus = LoopStatus.CANCEL;
                        }
                    }

                    // 각각의 input, output operation 종료로 인해 멈춰있을 경우.
                    if (now.subtract(testInputEnd).getSeconds() >= LOOP_STATUS_END_SECONDS &&
                            now.subtract(testOutputEnd).getSeconds() >= LOOP_STATUS_END_SECONDS) {

                        // Both sides have stalled for 0.2 s, so the seek ends and reports seekTime
                        // itself.
                        inputLoopStatus = LoopStatus.END;

                        outputLoopStatus = LoopStatus.END;

                        // Break finished loop and returning seek action.
                        resultTimeUs = seekTime;
                    }

                    // Only the first pass (loopCount 0) may trigger the EOF retry above.
                    loopCount++;
                } else {
                    // The codec is gone, unavailable or disabling, so both sides stop.
                    inputLoopStatus = LoopStatus.CANCEL;

                    outputLoopStatus = LoopStatus.CANCEL;
                }
            }

            if (resultTimeUs != -1) {
                mLastFrameTimeUs = resultTimeUs;
            }

            // Whatever was rendered, the recorded time and the return value are seekTime.
            mLastFrameTimeUs = seekTime;

            return seekTime;
            } finally {
                if (refRunState != null && refRunState.get() != null) {
                    // Runs on every exit from the try block, including break and exceptions, so a
                    // failed seek cannot leave later seeks blocked.
                    refRunState.get().setSeekRunning(false);
                }
            }
        }

        // Reached only when seekTime is negative, and returns -1.
        return result;
    }

}
