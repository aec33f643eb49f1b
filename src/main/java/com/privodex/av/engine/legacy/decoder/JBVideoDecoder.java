/*
 * Decodes the video track of a Uri or asset descriptor through MediaCodec onto a GLSurface, driven
 * by a background thread that init starts. That thread repeatedly calls threadDecoderRun, which
 * reads codec, play, seek, audio-sync and run state objects held in AtomicReferences. Other
 * threads change those objects through setEnable, setDisable, the seek calls and pause/resume, and
 * the thread then creates or destroys the codec, runs a pending force seek, or moves one output
 * buffer and one input sample. Two extractors are opened on the same file: one feeds samples to
 * the codec, and the other only probes sync positions for seeks. Decoded output is either rendered
 * at once with wall-clock pacing or held in mResultBuffers for drainFrame, seeking or encode mode
 * to consume.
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
import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.av.AVCodec;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.legacy.JBPlayerLog;
import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.FrameBuffer;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class JBVideoDecoder {

    /**
     * Timeout in microseconds for every dequeueInputBuffer and dequeueOutputBuffer call in this
     * class, so each call blocks for at most 10 ms.
     */
    private static final int TIME_OUT = 10000;

    /**
     * Worker thread created by startThread. drainFrame returns null while this is null, and
     * release interrupts the thread and clears this field.
     */
    Thread mDecoderThread;

    /**
     * Identifier passed to GlobalCodec when the shared codec is acquired and returned, and
     * appended to the thread name and to log lines.
     */
    int mDecoderId;

    private Context mContext;
    /**
     * Codec wrapper obtained from GlobalCodec for the video path. When it is non-null, teardown
     * stops and resets it and hands it back through GlobalCodec.destroyCodec instead of releasing
     * mDecoder directly.
     */
    AVCodec mAvCodec = null;
    GLContext mGLContext;
    private CodecCreateListener mCodecCreateListener;

    /**
     * When true, createDecoder configures the codec without a surface, seekerReset does nothing,
     * and adjustPresentationTime never re-anchors the clock for a frame far ahead.
     */
    boolean mIsAudio;
    boolean mIsLoop;
    Uri mUri;
    /**
     * Track width and height from init. createDecoder rebuilds mGLSurface when the existing
     * surface has a different size.
     */
    AGSize mSize;
    AssetFileDescriptor mAfd;
    String mMimeType;
    String mPath;
    GLSurface mGLSurface;

    /**
     * Track format read by init. It configures the codec in createDecoder and again in tryRecover.
     */
    MediaFormat mMediaFormat;
    /**
     * Output format and codec info captured on INFO_OUTPUT_FORMAT_CHANGED and reported through
     * mFormatChangeCallback. Both stay null until the first format change.
     */
    MediaFormat mConfiguredFormat;
    MediaCodecInfo mConfiguredCodecInfo;

    /**
     * Play, pause, interrupt and finish state, together with the timing fields (frameStartTime,
     * lastVideoTime, resumeSeekPos) and the pending force-seek request that the decoder thread
     * picks up.
     */
    AtomicReference<JBVideoDecoderState.PlayState> mPlayState = new AtomicReference<>(new JBVideoDecoderState.PlayState());

    /**
     * Seek type (request, previous, next, direct, confirm) together with the seek target and the
     * last positions used to drop repeated requests.
     */
    AtomicReference<JBVideoDecoderState.SeekState> mSeekState = new AtomicReference<>(new JBVideoDecoderState.SeekState());

    /**
     * Codec lifecycle type (create request, creating, started, release request, releasing,
     * released), plus extractorInitialized and enableSeekPos.
     */
    AtomicReference<JBVideoDecoderState.CodecState> mCodecState = new AtomicReference<>(new JBVideoDecoderState.CodecState());

    /**
     * Flags that hold video back while the audio side realigns (audioSyncWait) and until audio
     * reports its first frame (audioFrameReceived).
     */
    AtomicReference<JBVideoDecoderState.AudioSyncState> mAudioSyncState = new AtomicReference<>(new JBVideoDecoderState.AudioSyncState());

    /**
     * Re-entry guards for enabling, disabling, force seeking and resuming. These calls can come
     * from different threads.
     */
    AtomicReference<JBVideoDecoderState.RunState> mRunState = new AtomicReference<>(new JBVideoDecoderState.RunState());

    /**
     * Supplies the file duration, first and last times and the time mapping for encode output.
     * Seek targets are clamped against fileDuration.
     */
    AssetInfo mAssetInfo;

    /**
     * Receives seek positions, resume readiness and frame availability, and supplies the audio
     * clock for drift checks.
     */
    DecoderCallback mCallback;

    private FormatChangeCallback mFormatChangeCallback = null;

    /**
     * Decoded output buffer indices that have not yet gone back to the codec, oldest first. Each
     * entry must be returned by releaseOutputBuffer (drainFrame, frameBufferClear, seeks) before
     * the codec can reuse that buffer.
     */
    final ConcurrentLinkedDeque<FrameBuffer> mResultBuffers = new ConcurrentLinkedDeque<>();

    /**
     * Codec currently in use. It is null before createDecoder and after destroyDecoder or release,
     * which is why most calls on it sit inside try blocks.
     */
    AtomicReference<MediaCodec> mDecoder = new AtomicReference<>(null);
    /**
     * Feeding extractor. Both the container and its content are created lazily by createExtractor,
     * so callers guard both levels.
     */
    AtomicReference<MediaExtractor> mExtractor;
    /**
     * Second extractor on the same file. dequeInputBuffer seeks it to find the sync sample near a
     * target without moving the feeding extractor.
     */
    AtomicReference<MediaExtractor> mReferExtractor;

    /**
     * Held by the decoder thread around each output and input step, and by seekToDirect and
     * seekToDirectPost, so a seek never moves the extractor in the middle of a step.
     */
    final Object mSeekLock = new Object();
    /**
     * Used here only as a monitor object for the timed wait in adjustPresentationTime.
     */
    final ReentrantLock mVideoSync = new ReentrantLock();

    /**
     * When true, output is collected into mResultBuffers with remapped times instead of being
     * rendered, input is fed without pacing, and seekerReset does nothing.
     */
    boolean mModeEncode = false;
    long mBeforePrintedVideo;
    /**
     * When false, video input does not wait for the first audio frame, and a seeked state is not
     * confirmed on the first output.
     */
    boolean mHasAudioTrack = true;

    byte[] mCsdData = null;
    /**
     * Last position passed to seekToDirectPost. It is kept even when that request is ignored and
     * appears in extractor-failure logs.
     */
    long mRecoverPos = -1;

    /**
     * Timestamp of the last non-EOS sample queued on the seek path of dequeInputBuffer. It is used
     * only in logging.
     */
    long mLastRead = 0;

    /**
     * Duration of one frame in microseconds. The default matches 30 fps, and init replaces it from
     * the track rate. Seeks use it as their tolerance in many places.
     */
    long mFramePerUS = 33333L;

    int mFps = 30;

    /**
     * Only records the context, id, source and descriptor. The extractors come from init, the
     * codec from createDecoder and the thread from startThread.
     */
    public JBVideoDecoder(Context context, int id, Uri uri, AssetFileDescriptor afd, boolean isAudio, long videoStartUS) {
        mContext = context;
        mDecoderId = id;
        mPath = JBPlayerLog.getPathFromUri(context, uri);
        mIsAudio = isAudio;
        mUri = uri;
        mAfd = afd;
    }

    /**
     * Same as the other constructor but without an asset descriptor, so mAfd stays null when
     * extractors are opened.
     */
    public JBVideoDecoder(Context context, int id, Uri uri, boolean isAudio, long videoStartUS) {
        mContext = context;
        mDecoderId = id;
        mPath = JBPlayerLog.getPathFromUri(context, uri);
        mIsAudio = isAudio;
        mUri = uri;
    }

    /**
     * Sleeps until the frame is due and returns the wall-clock anchor (µs) to keep. A frame is due
     * once now minus frameStart reaches its presentation time. Example: anchor 1,000,000, now
     * 1,020,000, pts 40,000 leaves 20,000 µs to go, so the method waits about 20 ms, loops and
     * returns the unchanged anchor. A zero anchor starts a new one at the current time, so the
     * first frame after a seek or resume shows at once.
     */
    private long adjustPresentationTime(long frameStart, long presentationTimeUs) {
        if (frameStart > 0) {
            long nowUs = System.nanoTime() / 1000L;
            while(true) {
                long jitterUs = nowUs - frameStart;
                long timeUntilNextFrameUs = presentationTimeUs - jitterUs;
                if (timeUntilNextFrameUs <= 0) {
                    break;
                }

                // A video frame more than 500 ms ahead re-anchors the clock so that this frame is
                // due now, instead of blocking the thread for the whole gap. Audio waits out the
                // gap.
                if ((timeUntilNextFrameUs / 1000) >  500 && (!mIsAudio)) {
                    frameStart = System.nanoTime() / 1000L - presentationTimeUs;
                    mPlayState.get().frameStartTime = frameStart;
                    return frameStart;
                }

                synchronized (mVideoSync) {
                    try {
                        // Splits the remaining time into milliseconds and nanoseconds, for example
                        // 20,500 µs becomes 20 ms plus 500,000 ns. The wait can end early, so the
                        // loop recomputes the remaining time afterwards.
                        mVideoSync.wait(timeUntilNextFrameUs / 1000, (int)(timeUntilNextFrameUs % 1000 * 1000));
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop goes on waiting until the
                        // frame is due.
                        e.printStackTrace();
                    }
                }

                nowUs = System.nanoTime() / 1000L;
            }
        }
        else {
            frameStart = System.nanoTime() / 1000L;
        }
        return frameStart;
    }

    /**
     * Stops a running force-seek loop, which checks isForceSeekRunning on every pass. It also
     * drops any pending enable position and leaves the decoder paused with its seek confirmed.
     */
    public void clearForceSeek() {
        Log.logInfo( "ClipChange clearForceSeek id:" + mDecoderId + " isForceSeekRunning:" + mRunState.get().isForceSeekRunning());
        mCodecState.get().enableSeekPos = -1;
        mRunState.get().isForceSeekRunning(false) ;
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
    }

    /**
     * Builds and starts the codec. Returns false when the device has no decoder for mMimeType,
     * when GlobalCodec yields no wrapper (through performCreateFailed), or when a
     * NullPointerException escapes, for example from a missing extractor.
     */
    public boolean createDecoder() {
        if (!MediaUtils.hasDecoder(mMimeType)) return false;
        try {
            // Reopens the extractors when an earlier destroyExtractor closed them. Its own
            // failures are only printed.
            createExtractor();

            if (mIsAudio) {
                try {
                    mDecoder.set(MediaCodec.createDecoderByType(mMimeType));
                    mDecoder.get().configure(mMediaFormat, null, null, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {

                // The surface is reused unless it is missing, destroyed or of another size. In
                // that case the old surface is destroyed first, so only one surface is held.
                if (mGLSurface == null || mGLSurface.isDestroyed() || !mGLSurface.getSize().equals(mSize)) {
                    if (mGLSurface != null) {
                        mGLSurface.destroy();
                    }

                    mGLSurface = new GLSurface(mGLContext, mSize.width, mSize.height);
                }

                if (mDecoder.get() == null) {
                    // The shared codec is requested by mime type and decoder id. A null result
                    // goes to performCreateFailed, whose return value becomes this method's
                    // result.
                    mAvCodec = GlobalCodec.createCodec(mMimeType, mDecoderId);

                    if (mAvCodec == null) return JBVideoDecoderAddUtil.performCreateFailed(this);

                    // A wrapper with no codec gets a hardware one. A wrapper holding a codec for
                    // another mime type has it released and recreated. In both cases the wrapper
                    // is set to hardware.
                    if (mAvCodec.getCodec() == null) {
                        mAvCodec.createCodec(null);
                        mAvCodec.setSoftware(false);
                    }
                    else {
                        if (!mMimeType.equals(mAvCodec.getMimeType())) {
                            mAvCodec.releaseCodec();
                            mAvCodec.setMimeType(mMimeType);
                            mAvCodec.setSoftware(false);
                            mAvCodec.createCodec(null);
                        }
                        // Reset returns the existing codec to the uninitialized state, which
                        // configure requires.
                        mAvCodec.reset();
                    }
                    try{
                        // Output goes to the GL surface, so frames reach the screen through
                        // releaseOutputBuffer(index, true). mDecoder is set only after configure
                        // returned.
                        mAvCodec.getCodec().configure(mMediaFormat, mGLSurface.getSurface(), null, 0);
                        mDecoder.set(mAvCodec.getCodec());
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Reusing this object's codec: reset is needed before configure can be called
                    // again.
                    mDecoder.get().reset();
                    try{
                        mDecoder.get().configure(mMediaFormat, mGLSurface.getSurface(), null, 0);
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            // isEnabled reports CODEC_STARTED, which is set after start is attempted.
            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATED);

            try{
                mDecoder.get().start();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }

            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_STARTED);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        // The listener runs only when this method returns true.
        if (mCodecCreateListener != null) mCodecCreateListener.onCodecCreated();
        return true;
    }

    /**
     * Opens both extractors once per initialization. extractorInitialized is set only when both
     * exist, so a failed open is tried again on the next call. destroyExtractor clears the flag so
     * that both are reopened.
     */
    public void createExtractor() {
        if (!mCodecState.get().extractorInitialized) {
            if (mExtractor == null) mExtractor = new AtomicReference<>();
            if (mReferExtractor == null) mReferExtractor = new AtomicReference<>();
            if (mExtractor.get() == null) {
                try {
                    MediaExtractor extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd,"video/");
                    mExtractor.set(extractor);
                    mExtractor.get().selectTrack(mExtractor.get().getSampleTrackIndex());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (mReferExtractor.get() == null) {
                try {
                    MediaExtractor extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd,"video/");
                    mReferExtractor.set(extractor);
                    mReferExtractor.get().selectTrack(mReferExtractor.get().getSampleTrackIndex());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mExtractor.get() != null && mReferExtractor.get() != null) mCodecState.get().extractorInitialized = true;
        }
    }

    /**
     * Runs on the decoder thread after a create request became CODEC_CREATING. It builds the codec
     * when there is none, when the shared one was released or while creating; otherwise it only
     * resumes playback. isEnabling blocks re-entry and is cleared on every exit path. A failed
     * create sets CODEC_RELEASED so the thread stops waiting for a start.
     */
    public void decoderEnable() {
        if(!mCodecState.get().isStarted() && !mRunState.get().isEnabling()) {
            mRunState.get().isEnabling(true);
            seekerReset();
            boolean result = false;
            try {
                if (mDecoder.get() == null || mCodecState.get().isShareCodecReleased() || mCodecState.get().isDecoderCreating() ) {
                    result = createDecoder();
                    if (result == false) {
                        mRunState.get().isEnabling(false);
                        mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASED);
                        return;
                    }
                }
                else {
                    setResume();
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }

            mRunState.get().isEnabling(false);
        }
    }

    /**
     * Feeds at most one sample. While a seek is pending it first consumes seekNewPos and picks a
     * backward or forward strategy. Once the seek is confirmed it hands the buffer to
     * onInputBufferAvailable. Returns false when interrupted, when no buffer was queued, or when
     * the seek is met by frames already decoded.
     */
    public boolean dequeInputBuffer() {
        boolean seekConfirm = mSeekState.get().isSeekConfirm();
        try {
            if (!seekConfirm) {
                long timeStamp = -1;
                long referStamp = -1;
                int inputbufferIndex = -1;
                long mSeekTime = -1;

                // The request is consumed once: seekNewPos goes back to -1 so that the next call
                // feeds without seeking again.
                if (mSeekState.get().seekNewPos  != -1) {
                    referStamp = mSeekState.get().seekNewPos;
                    mSeekTime = mSeekState.get().seekNewPos;
                    mSeekState.get().seekNewPos = -1;
                    if (mReferExtractor.get() != null) {
                        try {
                            // The probe extractor moves to the sync sample closest to the target.
                            // Its time, referStamp, is used below while the feeding extractor
                            // keeps its place.
                            mReferExtractor.get().seekTo(referStamp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        } catch ( IllegalStateException e) {
                            e.printStackTrace();
                        }
                        referStamp = mReferExtractor.get().getSampleTime();
                    }

                    // The oldest queued frame has not been shown yet, so it counts as the current
                    // video position.
                    if (mResultBuffers.size() > 0) {
                        FrameBuffer frameBuffer = mResultBuffers.getFirst();
                        if (frameBuffer != null) {
                            mPlayState.get().lastVideoTime = frameBuffer.info.presentationTimeUs;
                        }
                    }

                    // 이전 시간으로 돌려야 하는 경우
                    if (mSeekTime < mPlayState.get().lastVideoTime) {
                        // A target less than one frame behind the current position needs no
                        // rewind. Example at 30 fps: lastVideoTime 1,000,000 and target 980,000
                        // give 980,000 + 33,333 ≥ 1,000,000, so only the seek state is reset.
                        if (mSeekTime + mFramePerUS >= mPlayState.get().lastVideoTime) {
                            seekerReset();
                            return false;
                        }
                        MediaCodec.BufferInfo trashInfo = new MediaCodec.BufferInfo();
                        // Going backward moves the extractor to the sync sample before referStamp,
                        // empties the queue and flushes the codec. SEEK_PREV with deltaTimeUS set
                        // to the target makes onSeekOutput drop every output before the target.
                        extractorSeek(referStamp, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        mResultBuffers.clear();
                        try {
                            mDecoder.get().flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mExtractor.get() != null) mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();
                        mSeekState.get().deltaTimeUS = mSeekTime;
                        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_PREV);
                    }
                    else {
                        // 이전 시간으로 돌려야 하는 경우가 아닐때 // 버퍼를 클리어 해야 하는 지 판단
                        // 시간에 걸맞은 데이터가 이미 존재하면 버퍼 클리어 안함

                        if (mResultBuffers.size() > 0) {
                            FrameBuffer frameBuffer = mResultBuffers.getFirst();
                            // When the oldest queued frame is more than a frame before the target,
                            // the whole queue is stale and is released. If it lands up to ten
                            // frames after the target (under 333,330 µs at 30 fps), the queue
                            // already holds a frame to show, so SEEK_NEXT is set and nothing is
                            // fed.
                            if (frameBuffer.info.presentationTimeUs + mFramePerUS < mSeekTime) {
                                frameBufferClear();
                            }
                            else {
                                long delta = frameBuffer.info.presentationTimeUs-mSeekTime;
                                if (delta > 0 && delta < mFramePerUS*10) {
                                    mSeekState.get().deltaTimeUS = mSeekTime;
                                    mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_NEXT);
                                    mSeekState.get().seekNewPos = -1;
                                    return false;
                                }
                                else {
                                    frameBufferClear();
                                }
                            }
                        }

                        // 이전 버퍼와 시간이 다르고 시간상 250ms 이내 차이가 나는 것만 시크한다.
                        if (mSeekState.get().currentSeekTime != referStamp && (Math.abs(referStamp - mSeekTime) < 250000)) {
                            extractorSeek(mSeekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();
                        }

                        // SEEK_NEXT with a non-negative deltaTimeUS makes onSeekOutput render the
                        // next output and confirm the seek.
                        mSeekState.get().deltaTimeUS = mSeekTime;
                        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_NEXT);
                    }
                }

                if (mExtractor.get() != null) {
                    try {
                        timeStamp = mExtractor.get().getSampleTime();
                    } catch ( IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // timeStamp stays -1 when no sample is left or getSampleTime throws; the else
                    // branch handles that case.
                    if (timeStamp >= 0) {
                        if (mPlayState.get().interruptedFlag()) return false;
                        try {
                            inputbufferIndex = mDecoder.get().dequeueInputBuffer(TIME_OUT);
                        }  catch ( IllegalStateException e) {
                            e.printStackTrace();
                        }
                        if (inputbufferIndex >= 0) {
                            ByteBuffer inputBuffer = mDecoder.get().getInputBuffer(inputbufferIndex);
                            int sampleSize	= mExtractor.get().readSampleData(inputBuffer, 0);
                            if (sampleSize < 0) return false;
                            try {
                                // When advance returns false this was the last sample, so it is
                                // queued with END_OF_STREAM.
                                if (mExtractor.get().advance()== false) {
                                    mDecoder.get().queueInputBuffer(inputbufferIndex, 0, sampleSize,
                                            timeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM );
                                }
                                else {
                                    mDecoder.get().queueInputBuffer(inputbufferIndex, 0, sampleSize, timeStamp, 0);
                                    mLastRead = timeStamp;
                                }
                            } catch (MediaCodec.CodecException e) {
                                // Codec errors go to tryRecover, which restarts, waits or only
                                // logs depending on the kind of error.
                                tryRecover( e);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        Log.logInfo("CODEC_ISSUE timeStamp:" + timeStamp +" mLastRead:" + mLastRead + " mRecoverPos:" + mRecoverPos +" mDeltaTimeUS:" + mSeekState.get().deltaTimeUS + " seekConfirm:" + mSeekState.get().isSeekConfirm());
                        // The extractor ran out or broke. Both extractors are reopened at the sync
                        // sample before lastInputSampleTime, which the confirmed path records, and
                        // any pending seek is cleared.
                        destroyExtractor();
                        createExtractor();
                        extractorSeek(mPlayState.get().lastInputSampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        seekerReset();
                    }
                }
                return true;
            }
            else {

                // Confirmed path. Outside encode mode each sample time is saved as
                // lastInputSampleTime, and a negative time reopens the extractors at the sync
                // sample before that saved position.
                long timeStamp = -1;
                int inputbufferIndex = -1;
                if (mExtractor.get() != null ) {
                    timeStamp = mExtractor.get().getSampleTime();
                    if ( mModeEncode == false) {
                        if (timeStamp < 0) {
                            Log.logInfo("CODEC_ISSUE tempTime Failed:" + timeStamp + "  id:" + mDecoderId + " lastInputSampleTime:" + mPlayState.get().lastInputSampleTime + " fileEnd:" +  mAssetInfo.fileDuration.getValue()+ " endTime:" + mAssetInfo.endTime.getValue());
                            destroyExtractor();
                            createExtractor();
                            extractorSeek(mPlayState.get().lastInputSampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }
                        else {
                            mPlayState.get().lastInputSampleTime = timeStamp;
                        }
                    }
                }

                if (mPlayState.get().interruptedFlag()) {
                    return false;
                }
                try {
                    inputbufferIndex = mDecoder.get().dequeueInputBuffer(TIME_OUT);
                }  catch ( IllegalStateException e) {
                    e.printStackTrace();
                }
                if (inputbufferIndex >= 0) {
                    // Returns false when the pass-range check held the buffer back, otherwise
                    // true.
                    return onInputBufferAvailable(inputbufferIndex);
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a codec or extractor cleared during
            // teardown, makes this call return false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Non-forced teardown. It is skipped when the shared codec is already released or another
     * disable is running.
     */
    public void destroyDecoder() {
        destroyDecoder(false);
    }
    
    /**
     * Clears seek, audio wait and force-seek state and drops the queue without releasing buffers
     * to the codec. It then hands the shared codec back to GlobalCodec, or stops, resets and
     * releases its own codec, and closes the extractors. Each step on its own codec has a separate
     * try, so one failure does not skip the others. isDisabling blocks re-entry.
     */
    public void destroyDecoder(boolean force) {
        if (!force && (mCodecState.get().isShareCodecReleased() || mRunState.get().isDisabling())) return;
        mRunState.get().isDisabling(true);
        seekerReset();
        mAudioSyncState.get().audioSyncWait(false);
        mResultBuffers.clear();

        clearForceSeek();
        resetLastForcePos();

        if (mAvCodec != null) {
            mAvCodec.stop();
            mAvCodec.reset();
            GlobalCodec.destroyCodec(mAvCodec, mDecoderId);
        }
        else if ( mDecoder.get() != null ) {
            try {
                mDecoder.get().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mDecoder.get().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mDecoder.get().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mDecoder.set(null);
        mAvCodec = null;

        mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASED);
        destroyExtractor();

        mRunState.get().isDisabling(false);
    }

    /**
     * Releases and clears both extractors and drops extractorInitialized, so the next
     * createExtractor reopens them. The AtomicReference containers are kept.
     */
    public void destroyExtractor() {
        try {
            if (mExtractor != null && mExtractor.get() != null) {
                mExtractor.get().release();
                mExtractor.set(null);
            }

            if (mReferExtractor != null && mReferExtractor.get() != null) {
                mReferExtractor.get().release();
                mReferExtractor.set(null);
            }
            mCodecState.get().extractorInitialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with a target time in µs. It picks a queued frame near currTime through
     * findNearFrame, releases the frames before it through clearBeforeTime, then renders and
     * removes the chosen one. Returns null when the thread is not started, the queue is empty or
     * nothing matches. The EOS flag comes from the oldest queued frame rather than the chosen one.
     */
    public FrameBuffer drainFrame(long currTime) {
        synchronized (mResultBuffers) {
            if (mDecoderThread == null || mResultBuffers.size() <= 0) return null;
            FrameBuffer resultBuffer = null;
            FrameBuffer firstBuffer = mResultBuffers.getFirst();

            if (firstBuffer == null) return null;

            long lastTime = firstBuffer.info.presentationTimeUs;
            boolean eos = (firstBuffer.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

            resultBuffer = JBVideoDecoderAddUtil.findNearFrame(this, currTime);
            if (resultBuffer != null) {
               JBVideoDecoderAddUtil.clearBeforeTime(this, resultBuffer.info.presentationTimeUs);

                resultBuffer.isEOS = eos;

                if (resultBuffer.isEOS) {
                    mPlayState.get().isEOS = true;
                }

                // The render timestamp is in nanoseconds, so µs are multiplied by 1000, for
                // example 2,000,000 µs becomes 2,000,000,000 ns.
                mDecoder.get().releaseOutputBuffer(resultBuffer.bufferIndex, currTime * 1000);
                mResultBuffers.remove(resultBuffer);
            }
            return resultBuffer;
        }
    }

    /**
     * Clamps the target into [0, fileDuration] and seeks only the feeding extractor with the given
     * mode. Examples: -5,000 becomes 0, and 12,000,000 with a 10,000,000 duration becomes
     * 10,000,000. Seek exceptions are only printed.
     */
    protected boolean extractorSeek(long seekTime , int type) {
        // Opens the extractors when the container does not exist yet.
        if (mExtractor == null) createExtractor();
        if (seekTime < 0) {
            seekTime = 0;
        }
        else if (seekTime > mAssetInfo.fileDuration.getValue()) {
            seekTime = mAssetInfo.fileDuration.getValue();
        }

        if (seekTime < 0 || seekTime > mAssetInfo.fileDuration.getValue()) {
            if (mModeEncode) {
                if (mCallback != null) mCallback.onFrameAvailable(-1, -1);
            }
            return false;
        }


        try {
            if (mExtractor != null && mExtractor.get() != null) mExtractor.get().seekTo(seekTime, type);
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Discards every pending input and output in the codec. Output indices obtained before the
     * flush become invalid, so entries still in mResultBuffers can no longer be released.
     */
    public void flush() {
        try{
            if (mDecoder.get() != null) {
                Log.logInfo( "FLUSH CALL");
                mDecoder.get().flush();
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the force seek on the calling thread. forceSeekWithThread hands it to the decoder
     * thread instead.
     */
    public void forceSeek(long forceSeekPos, String pName, ForceSeekCallback callback, boolean force) {
        forceSeekProcess(forceSeekPos, pName, callback, force);
    }

    /**
     * Seeks to forceSeekPos and decodes until a frame at or after the target is rendered, blocking
     * the caller meanwhile. It is skipped when the target equals the last completed force seek and
     * force is false; the callback then gets what 1, otherwise what 0 with whether a frame was
     * rendered.
     */
    public void forceSeekProcess(long forceSeekPos, String pName, ForceSeekCallback callback, boolean force) {
        if (mPlayState.get().threadFinish()) return;
        // A codec that is not started is created now, with the target recorded as enableSeekPos.
        if (!isEnabled()) {
            setEnableSeekPos(forceSeekPos);
            createDecoder();
        }
        if ((mSeekState.get().beforeForceSeekPos != forceSeekPos) ||  force) {
            int result = 0;
            if (mExtractor == null || mExtractor.get() == null) {
                createExtractor();
            }

            seekerReset();

            // Playback is set to INTERRUPT for the duration of the seek. clearForceSeek at the end
            // sets it back to PAUSE.
            mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.INTERRUPT);

            long forceSeekTime = -1;
            // sample time of the input buffer queued with the end-of-stream flag
            long eosTimeStamp = -1;
            boolean eos = false;
            // Clamps the target. A target of zero or less becomes the first time, and a target at
            // or beyond the last time becomes one frame before it, then the result is capped one
            // frame before the file end. Example at 30 fps with last time 10,000,000: 10,000,000
            // becomes 9,966,667.
            if (forceSeekPos <= 0) {
                forceSeekTime = mAssetInfo.findFirstTime();
            }
            else if (forceSeekPos >= mAssetInfo.findLastTime()) {
                forceSeekTime = mAssetInfo.findLastTime() - mFramePerUS;
            }
            else {
                forceSeekTime = forceSeekPos;
            }

            if (forceSeekTime >= mAssetInfo.fileDuration.getValue()) {
                forceSeekTime = mAssetInfo.fileDuration.getValue() - mFramePerUS;
            }

            if (mExtractor.get() == null) {
                createExtractor();
            }
            else {
                // An extractor whose sample time is negative has run out, so both extractors are
                // reopened before seeking.
                mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();

                // 예외처리
                if (mSeekState.get().currentSeekTime < 0) {
                    destroyExtractor();
                    createExtractor();
                }
            }

            // When passCheck accepts the target, the extractor seek and the codec flush are
            // skipped (result 1) and passrangeProcDelta is cleared.
            boolean passCheckResult = JBVideoDecoderAddUtil.passCheck(this, forceSeekTime, true);
            if (passCheckResult) {
                mPlayState.get().passrangeProcDelta = -1;
                result = 1;
            }
            else {
                extractorSeek(forceSeekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }

            if (mExtractor.get() != null) {
                mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();
            }
            // Queued outputs are released before the flush, because the flush invalidates their
            // indices.
            frameBufferClear();
            if (result == 0  ) {
                try {
                    if (mDecoder != null) {
                        mDecoder.get().flush();
                    }
                } catch (Exception e) {
                    Log.logInfo("SeekAndPlay ClipChange forceSeek Exception id:" + mDecoderId);
                    e.printStackTrace();
                }
            }

            // Each pass feeds one sample until seekFinished and drains one output, then sleeps 1
            // ms. The loop ends when the codec is disabled, a dequeue throws, a frame was
            // rendered, clearForceSeek stops it, or 50 passes go by after feeding stopped without
            // a rendered frame.
            int loopCount = 0;
            boolean inputFailed = false;
            boolean outputFailed = false;
            boolean seekFinished = false;
            AtomicBoolean ready = new AtomicBoolean(false);
            mRunState.get().isForceSeekRunning(true);
            do {
                if (!isEnabled()) break;
                if (inputFailed || outputFailed || ready.get()) break;

                if (!mRunState.get().isForceSeekRunning()) break;
                int subInputbufferIndex = -1;
                long subTimeStamp = -1;

                if (seekFinished == false) {
                    try {
                        subInputbufferIndex = mDecoder.get().dequeueInputBuffer(TIME_OUT);
                    } catch (IllegalStateException e) {
                        inputFailed = true;
                        e.printStackTrace();
                    }

                    if (subInputbufferIndex >= 0) {
                        // Locks the extractor container so other users of the same monitor cannot
                        // move it between reading, timing and advancing.
                        synchronized (mExtractor) {
                            if (mExtractor != null && mExtractor.get() != null) {
                                ByteBuffer inputBuffer = mDecoder.get().getInputBuffer(subInputbufferIndex);
                                int position = inputBuffer.position();
                                int sampleSize = mExtractor.get().readSampleData(inputBuffer, inputBuffer.position());
                                subTimeStamp = mExtractor.get().getSampleTime();
                                boolean advanceSuccess = mExtractor.get().advance();
                                // At end of file or on a failed read, the sample is queued with
                                // END_OF_STREAM and its time is saved as eosTimeStamp so the
                                // matching output can be recognized. The loop then only drains.
                                if (!advanceSuccess || sampleSize < 0)
                                {
                                    Log.logInfo("forceSeek Input BUFFER_FLAG_END_OF_STREAM :" + subTimeStamp + " size:" + sampleSize + " advance:" + advanceSuccess + " toTimeUS:" + forceSeekTime + " bufferPos:" + position + " id:" + mDecoderId);
                                    try {
                                        mDecoder.get().queueInputBuffer(subInputbufferIndex, 0, (sampleSize < 0) ? 0 : sampleSize, subTimeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                    eosTimeStamp = subTimeStamp;
                                    seekFinished = true;
                                    eos = true;
                                    continue;
                                } else {
                                    // Feeding stops once input runs ten frames past the target
                                    // (333,330 µs at 30 fps), which gives the codec room to emit
                                    // the target frame.
                                    if (subTimeStamp > forceSeekTime + (mFramePerUS * 10)) {
                                        seekFinished = true;
                                    }
                                    try {
                                        mDecoder.get().queueInputBuffer(subInputbufferIndex, 0, sampleSize, subTimeStamp, 0);
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                inputFailed = true;
                            }
                        }
                    }
                }
                int subOutputIndex = -1;
                MediaCodec.BufferInfo subInfo = new MediaCodec.BufferInfo();
                try {
                    subOutputIndex = mDecoder.get().dequeueOutputBuffer(subInfo, TIME_OUT);
                } catch (IllegalStateException e) {
                    outputFailed = true;
                    e.printStackTrace();
                }

                if (subOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mConfiguredFormat = mDecoder.get().getOutputFormat();
                    mConfiguredCodecInfo = mDecoder.get().getCodecInfo();
                    if (mFormatChangeCallback != null) mFormatChangeCallback.onOutputFormatChanged(this);
                } else if (subOutputIndex >= 0) {
                    if (ready.get()) {
                        mResultBuffers.addLast(new FrameBuffer(subOutputIndex, subInfo));
                    } else if (subInfo.presentationTimeUs < forceSeekTime && (subInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && subInfo.presentationTimeUs != eosTimeStamp) {
                        frameBufferClear();
                        mResultBuffers.addLast(new FrameBuffer(subOutputIndex, subInfo));
                    } else {
                        // The first output at or past the target, or the EOS output, is rendered.
                        // If it is empty, it is dropped and the newest earlier queued frame is
                        // rendered instead. The clock anchor is then reset so playback restarts
                        // from this frame.
                        ByteBuffer outputByteBuffer = mDecoder.get().getOutputBuffer(subOutputIndex);
                        outputByteBuffer.rewind();
                        if (outputByteBuffer.remaining() <= 0) {
                            mDecoder.get().releaseOutputBuffer(subOutputIndex, false);
                            if (mResultBuffers.size() > 0) {
                                FrameBuffer frameBuffer = mResultBuffers.getFirst();
                                if (frameBuffer != null) {
                                    try {
                                        if (mDecoder != null) mDecoder.get().releaseOutputBuffer(frameBuffer.bufferIndex, true);
                                        Log.logInfo( "forceSeek outputByteBuffer 0, replace to lastFrame :" + frameBuffer.info.presentationTimeUs);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            mDecoder.get().releaseOutputBuffer(subOutputIndex, true);
                        }
                        ready.set(true);
                        mPlayState.get().lastVideoTime = subInfo.presentationTimeUs;
                        mPlayState.get().frameStartTime = 0;
                        // EOS is recognized by the output flag or by a time equal to the sample
                        // that was queued with EOS.
                        if ((subInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || subInfo.presentationTimeUs == eosTimeStamp) {
                            mPlayState.get().isEOS = true;
                        }
                        else {
                            mPlayState.get().isEOS = false;
                        }
                        Log.logInfo( "seekconfirm forceSeek RenderFrame:" + mPath + " frame:" + subInfo.presentationTimeUs + " toTimeUS:" + JBPlayerLog.getUsTimeString(forceSeekTime) + "  EOS:" + (subInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) + " id:" + mDecoderId);
                        seekFinished = true;
                    }
                }

                AppThread.sleepCurrentThreadUnException(1);

                // Timeout after 50 passes of at least 1 ms each without a qualifying frame. The
                // newest earlier frame is rendered instead, and EOS is set if input had reached
                // the end.
                if (seekFinished && !ready.get()) {
                    loopCount++;

                    if (loopCount > 50) {
                        // 타임아웃으로 해당 버퍼에 처리중이던 프레임 보여줌
                        if (mResultBuffers.size() > 0) {
                            FrameBuffer frameBuffer = mResultBuffers.getFirst();
                            if (frameBuffer != null) {
                                try {
                                    if (mDecoder != null) mDecoder.get().releaseOutputBuffer(frameBuffer.bufferIndex, true);
                                    if (eos) {
                                        mPlayState.get().isEOS = true;
                                        break;
                                    }
                                    else {
                                        mPlayState.get().isEOS = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                }
            }  while (true);

            // The extractor's position afterwards is reported through onSeekChanged. If the
            // extractor ran past the end (negative time), it goes back to the position read before
            // the loop and the codec is flushed.
            if (mExtractor != null) {
                long sampleTime = mSeekState.get().currentSeekTime;
                if (mExtractor.get() != null) {
                    try {
                        sampleTime = mExtractor.get().getSampleTime();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                if (sampleTime < 0) {
                    Log.logInfo( "forceSeek sampleTime result :" + sampleTime);
                    sampleTime = mSeekState.get().currentSeekTime;
                    // 예외처리
                    extractorSeek(sampleTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                seekerReset();

                if (mCallback != null) mCallback.onSeekChanged(sampleTime);
            }
            // beforeForceSeekPos is stored only when a frame was rendered, so a failed target can
            // be requested again without force.
            clearForceSeek();
            if (ready.get()) mSeekState.get().beforeForceSeekPos = forceSeekPos;
            if (callback != null) callback.onForceSeekFinished(0, ready.get());
        }
        else {
            if (callback != null) callback.onForceSeekFinished(1, false);
        }
    }

    /**
     * Stores the request in play state so the decoder thread runs forceSeekProcess on its next
     * pass. A repeat of the last completed target is dropped unless force is set. A second request
     * made before the thread picks up the first one overwrites it.
     */
    public void forceSeekWithThread(long forceSeekPos, String pName, ForceSeekCallback callback, boolean force) {
        if (mSeekState.get().beforeForceSeekPos == forceSeekPos && !force) {
            return;
        }
        mPlayState.get().reqForceSeekPos = forceSeekPos;
        mPlayState.get().forceSeekCallback = callback;
        mPlayState.get().forceSeekReqFrom = pName;
        mPlayState.get().flagForce = force;
        mPlayState.get().needForceSeek = true;
    }

    /**
     * Releases every queued output to the codec without rendering it. pollFirst keeps taking
     * entries until the queue is empty, so buffers added meanwhile are released too.
     */
    public void frameBufferClear() {
        if (mResultBuffers.size() > 0) {
            while (mResultBuffers.size () > 0) {
                FrameBuffer frameVBuffer = mResultBuffers.pollFirst();
                if (frameVBuffer != null) {
                    try {
                        mDecoder.get().releaseOutputBuffer(frameVBuffer.bufferIndex, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public AssetInfo getAVInfo() {
        return mAssetInfo;
    }

    public MediaCodecInfo getConfiguredCodecInfo() {
        return mConfiguredCodecInfo;
    }

    public MediaFormat getConfiguredFormat() {
        return mConfiguredFormat;
    }

    public long getCurrentForceSeekPos() {
        return mSeekState.get().beforeForceSeekPos;
    }

    public String getDecoderName() { if (mDecoder.get() != null)  return mDecoder.get().getName(); return "";}

    public long getEOSTime() {
        return mPlayState.get().EOSTime;
    }

    public boolean getForceSeekRunning() {
        return mRunState.get().isForceSeekRunning();
    }

    public int getFps() {return  mFps;}

    public GLSurface getGLSurface() {
        return mGLSurface;
    }

    public long getLastAudioTime() {
        return mPlayState.get().lastAudioTime;
    }

    public long getLastVideoTime() {
        return mPlayState.get().lastVideoTime;
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    public long getPassrangeGap() {
        return mPlayState.get().passrangeGap;
    }

    public MediaExtractor getReferExtractor() {
        return mReferExtractor.get();
    }

    public boolean hasGLSurface() {
        return (mGLSurface != null);
    }

    /**
     * Convenience form that uses the non-encoding settings and a decode flag of -1.
     */
    public boolean init(Uri videoUri, GLContext glContext, AssetInfo assetInfo, long prevInterval) {
        return init(videoUri, glContext, false, assetInfo, prevInterval, -1);
    }

    /**
     * Reads the track format, frame rate, mime type and size from the feeding extractor, then
     * starts the decoder thread. The codec itself is not built until setEnable requests it.
     * Returns false, without starting the thread, when the device has no decoder for the mime
     * type.
     */
    public boolean init(Uri videoUri, GLContext glContext, boolean isEncoder, AssetInfo assetInfo, long prevInterval, int decodeFlag) {
        mAssetInfo = assetInfo;

        if (mExtractor == null) createExtractor();
        mMediaFormat = mExtractor.get().getTrackFormat(mExtractor.get().getSampleTrackIndex());
        // Frame duration in µs from the rate, e.g. 30 fps gives 33,333 and 24 fps gives 41,666. A
        // missing or zero rate keeps the default 30 fps.
        if (mMediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE) && mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE) > 0) {
            mFramePerUS = 1000000 / (mFps = mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
        }
        mMimeType = mMediaFormat.getString(MediaFormat.KEY_MIME);
        mGLContext = glContext;

        // createDecoder compares mSize with the existing surface to decide whether to rebuild it.
        mSize = AVUtil.getSize(mMediaFormat.getInteger(MediaFormat.KEY_WIDTH), mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT));

        if (!MediaUtils.hasDecoder(mMimeType)) return false;

        startThread();
        return true;
    }

    /**
     * True while the shared codec is in its released state.
     */
    public boolean isDisabled() {
        return mCodecState.get().isShareCodecReleased();
    }

    public boolean isEOS() {
        return mPlayState.get().isEOS;
    }

    public boolean isEnabled() {
        return mCodecState.get().isStarted();
    }

    public boolean isEncoderEOS() {
        return mPlayState.get().isEOS;
    }

    public boolean isModeEncode() {
        return mModeEncode;
    }

    public boolean isPause() {
        return mPlayState.get().isPause();
    }

    public boolean isSeekConfirm() {
        return mSeekState.get().isSeekConfirm();
    }

    /**
     * Handles a dequeued input buffer once the seek is confirmed. With no pass range active
     * (passrangeProcDelta < 0), passCheck on the next sample can decline it, and the method then
     * returns false without queuing. Encode mode feeds without pacing; play mode feeds unless
     * interrupted.
     */
    public boolean onInputBufferAvailable(int index) {
        try{
            if (mPlayState.get().passrangeProcDelta < 0 && mExtractor.get() != null) {
                long sampleTime = mExtractor.get().getSampleTime();
                if (sampleTime >= 0 && JBVideoDecoderAddUtil.passCheck(this, sampleTime)) return false;
            }

            if (mModeEncode == true) {
                processEncodeInput(mDecoder.get(), index);
            }
            else {
                if (!mPlayState.get().interruptedFlag()) {
                    processVideoInputBufferPlay(mDecoder.get(), index);
                }
            }
        } catch (MediaCodec.CodecException e) {
            tryRecover( e);
        }
        return true;
    }

    /**
     * While a pass range is active, outputs at or before passrangeProcDelta are dropped, and the
     * first later output ends the range and resets the clock anchor. After that: encode mode
     * queues the frame, pause queues it for drainFrame, an audio-sync wait drops it, and otherwise
     * it is paced and rendered.
     */
    public void onOutputBufferAvailable(int index, MediaCodec.BufferInfo info) {
        try {
            if (mPlayState.get().passrangeProcDelta >= 0) {
                if (mPlayState.get().passrangeProcDelta >= info.presentationTimeUs) {
                    Log.logInfo("EncoderIssue PassRangeDrop Frame curr:" + JBPlayerLog.getUsTimeString(info.presentationTimeUs) + " delta:" + JBPlayerLog.getUsTimeString(mPlayState.get().passrangeProcDelta) + " id:" + mDecoderId);
                    mDecoder.get().releaseOutputBuffer(index,false);
                    return;
                }
                else {
                    mPlayState.get().passrangeProcDelta = -1;
                    mPlayState.get().frameStartTime = 0;
                }
            }

            if (mModeEncode == true) {
                processEncodeOutput(mDecoder.get(), index, info);
                mPlayState.get().lastVideoTime = info.presentationTimeUs;
            }
            else {
                if (mPlayState.get().isPause()) {
                    mResultBuffers.addLast(new FrameBuffer(index, info));
                    return;
                }
                if (mAudioSyncState.get().audioSyncWait()) {
                    Log.logInfo("sent need audio doseeked SKIP");
                    if (mDecoder != null) mDecoder.get().releaseOutputBuffer(index,false);
                    return;
                }
                processVideoOutputBufferPlay(mDecoder.get(), index, info);
            }
        } catch (MediaCodec.CodecException e) {
            tryRecover( e);
        }
    }

    /**
     * Handles outputs while a seek is pending. SEEK_PREV drops frames until one reaches
     * deltaTimeUS, then renders it unless interrupted and confirms the seek. SEEK_NEXT renders the
     * first output and confirms, or queues it when deltaTimeUS is negative. Any other seek type
     * drops the output.
     */
    public void onSeekOutput(int index, MediaCodec.BufferInfo info) {
        if (!mSeekState.get().isSeekConfirm()) {
            if (mSeekState.get().isPrevSeek()) {
                if (info.presentationTimeUs >= mSeekState.get().deltaTimeUS) {
                    mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
                    if (mPlayState.get().interruptedFlag()) {
                        mDecoder.get().releaseOutputBuffer(index,false);
                    }
                    else {
                        mDecoder.get().releaseOutputBuffer(index,true);
                    }
                    mPlayState.get().lastVideoTime = info.presentationTimeUs;
                    mSeekState.get().deltaTimeUS = -1;
                }
                else {
                    mDecoder.get().releaseOutputBuffer(index,false);
                }
            }
            else if (mSeekState.get().isNextSeek()) {
                // The outer check has already shown the seek is unconfirmed, so only the sign of
                // deltaTimeUS picks the branch here.
                boolean isSeekConfirm = mSeekState.get().isSeekConfirm();
                if (mSeekState.get().deltaTimeUS < 0 || isSeekConfirm) {
                    mResultBuffers.addLast(new FrameBuffer(index, info));
                    return;
                }
                if (mSeekState.get().deltaTimeUS >= 0 && !isSeekConfirm ) {
                    mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
                    if (mPlayState.get().interruptedFlag()) {
                        mDecoder.get().releaseOutputBuffer(index,false);
                    }
                    else {
                        mDecoder.get().releaseOutputBuffer(index,true);
                    }
                    mPlayState.get().lastVideoTime = info.presentationTimeUs;
                    mSeekState.get().deltaTimeUS = -1;
                }
            }
            else {
                mDecoder.get().releaseOutputBuffer(index,false);
            }
        }
    }

    /**
     * Feeds the next sample for encoding. The last sample, a failed read or a negative time is
     * queued with END_OF_STREAM, and a negative time is replaced by the file duration.
     */
    public boolean processEncodeInput(MediaCodec mediaCodec, int index) {
        ByteBuffer inputBuffer = mediaCodec.getInputBuffer(index);
        int sampleSize = mExtractor.get().readSampleData(inputBuffer, 0);
        long timeStamp = mExtractor.get().getSampleTime();
        boolean nextSuccess = mExtractor.get().advance();
        long sampleTime = mExtractor.get().getSampleTime();
        if (!nextSuccess || sampleSize < 0 || timeStamp < 0 ) {
            mediaCodec.queueInputBuffer(index, 0, (sampleSize < 0) ? 0 : sampleSize, (timeStamp < 0) ? mAssetInfo.fileDuration.getValue() : timeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        else {
            mediaCodec.queueInputBuffer(index, 0, sampleSize, timeStamp, 0 );
        }
        return true;
    }

    /**
     * Queues an output for the encoder side with its time mapped through getRealTime. An index
     * already in the queue is ignored. Only the very first frame is shifted to 0, with its
     * original time kept in firstFrameGap; for example a first pts of 66,666 stores 66,666 and
     * maps time 0. An EOS frame with a time of 0 or less takes endTime.
     */
    public void processEncodeOutput(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
        synchronized (mResultBuffers) {
            for (FrameBuffer frameBuffer : mResultBuffers) {
                if (frameBuffer.bufferIndex == index) {
                    return;
                }
            }

            if (!mPlayState.get().hadFirstFrame) {
                mPlayState.get().hadFirstFrame = true;
                if (info.presentationTimeUs > 0) {
                    mPlayState.get().firstFrameGap = info.presentationTimeUs;
                    info.presentationTimeUs = 0;
                }
            }

            FrameBuffer frameBuffer = new FrameBuffer(index, info);
            frameBuffer.orgTime = info.presentationTimeUs;
            long timeStamp = mAssetInfo.getRealTime(info.presentationTimeUs);
            frameBuffer.info.presentationTimeUs = timeStamp;

            ByteBuffer outputByteBuffer = mDecoder.get().getOutputBuffer(index);
            outputByteBuffer.rewind();

            // The byte count left after rewind is recorded as the frame's size.
            frameBuffer.bufferSize = outputByteBuffer.remaining();
            if (((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) &&
                    (frameBuffer.info.presentationTimeUs <= 0)) {
                frameBuffer.info.presentationTimeUs = mAssetInfo.endTime.getValue();
            }

            mResultBuffers.addLast(frameBuffer);
        }
    }

    /**
     * Moves one output per call. In play mode the oldest queued frame is taken first; otherwise
     * the codec is asked for one with a 10 ms wait. Negative codes other than a format change are
     * ignored.
     */
    public void processOutputBuffer() {
        try {
            int decoderType = -1;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            if (!mModeEncode && (mResultBuffers.size() > 0)) {
                FrameBuffer frameBuffer = mResultBuffers.pollFirst();
                if (frameBuffer != null) {
                    decoderType = frameBuffer.bufferIndex;
                    info = frameBuffer.info;
                }
            }
            if (decoderType < 0) {
                info = new MediaCodec.BufferInfo();
                try {
                    decoderType = mDecoder.get().dequeueOutputBuffer(info, TIME_OUT);
                }  catch ( IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            if (decoderType == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mConfiguredFormat = mDecoder.get().getOutputFormat();
                mConfiguredCodecInfo = mDecoder.get().getCodecInfo();
                if (mFormatChangeCallback != null) mFormatChangeCallback.onOutputFormatChanged(this);
            }
            else if (decoderType >= 0){
                // After a seeking resume, outputs before resumeSeekPos are dropped. The first one
                // at or after it clears the position, calls onResumeReady and, when needVideoWait
                // is set, waits up to 51 one-millisecond sleeps for setStartTrigger(true).
                if (mPlayState.get().resumeSeekPos >= 0 && !mModeEncode) {

                    if (info.presentationTimeUs < mPlayState.get().resumeSeekPos) {
                        mDecoder.get().releaseOutputBuffer(decoderType,false);
                        return;
                    }
                    else {
                        mPlayState.get().resumeSeekPos = -1;
                        if (mCallback != null) {
                            mPlayState.get().videoContinue = false;
                            mCallback.onResumeReady();
                            if (mPlayState.get().needVideoWait) {
                                int loopCount = 0;
                                do {
                                    if (mPlayState.get().videoContinue) break;
                                    AppThread.sleepCurrentThreadUnException(1);
                                    loopCount++;

                                } while (loopCount <= 50);
                            }
                        }
                    }
                }

                // Routes the output to seek handling or to normal output handling depending on the
                // seek state.
                if (!mSeekState.get().isSeekConfirm())  {
                    onSeekOutput(decoderType, info);
                }
                else {
                    onOutputBufferAvailable(decoderType, info);
                }
            }
        }  catch (MediaCodec.CodecException e) {
            tryRecover( e);
        }
    }

    /**
     * Feeds one sample in play mode. A negative sample time reopens the extractors at the sync
     * after lastVideoTime and flushes. While playing, a large gap to the audio clock asks audio to
     * realign. Until audio reports its first frame, each input is held back briefly.
     */
    public void processVideoInputBufferPlay(MediaCodec mediaCodec, int index) {
        long lastVideoTimeStamp = -1;
        if (mExtractor.get() != null) lastVideoTimeStamp =  mExtractor.get().getSampleTime();

        if (lastVideoTimeStamp < 0 ) {
            destroyExtractor();
            createExtractor();
            extractorSeek(mPlayState.get().lastVideoTime, MediaExtractor.SEEK_TO_NEXT_SYNC);
            mPlayState.get().frameStartTime = 0;
            try {
                mDecoder.get().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        lastVideoTimeStamp = mExtractor.get().getSampleTime();
        int loopCount = 0;
        if (mCallback != null && !mPlayState.get().isPause()) {
            // Example: video 5,000,000, audio 4,200,000 and latency 100,000 give 800,000 >
            // 760,000. Audio is asked to seek to 5,100,000, and this thread waits up to 31 sleeps
            // of 5 ms for setVideoSyncTime to clear the wait.
            long audioDelta = lastVideoTimeStamp - mCallback.getAudioTime();
            long latencyUs = GlobalCodec.getAudioLatencyTimeUs();
            // 비디오와 오디오 차이가 660ms + 출력 지연보다 크면 오디오를 다시 맞춘다
            if (Math.abs(audioDelta) > 660000 + latencyUs && !mAudioSyncState.get().audioSyncWait() && lastVideoTimeStamp >= 0) {
                System.currentTimeMillis();
                mAudioSyncState.get().audioSyncWait(true);
                if (mCallback != null) mCallback.onSeekChanged(latencyUs + lastVideoTimeStamp);
                if (!mPlayState.get().isPause()) {
                    for (int waitCount = 0; mAudioSyncState.get().audioSyncWait() && waitCount <= 30; waitCount++) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mPlayState.get().lastVideoTime = lastVideoTimeStamp;
            }
        }

        ByteBuffer inputBuffer = mediaCodec.getInputBuffer(index);
        int sampleSize = 0;
        long timeStamp = -1;
        long nextTimeStamp = -1;
        if (mExtractor.get() != null) {
            sampleSize = mExtractor.get().readSampleData(inputBuffer, 0);
            timeStamp = mExtractor.get().getSampleTime();
            boolean nextSuccess = mExtractor.get().advance();
            nextTimeStamp = mExtractor.get().getSampleTime();

            // The last sample, a failed read or a negative time is queued with END_OF_STREAM, and
            // a negative time is replaced by the file duration.
            if (!nextSuccess || sampleSize < 0 || timeStamp < 0 ) {
                mediaCodec.queueInputBuffer(index, 0, (sampleSize < 0) ? 0 : sampleSize, (timeStamp < 0) ? mAssetInfo.fileDuration.getValue() : timeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM );
            }
            else {
                // Waits for setAudioFrameReceived in sleeps of 1 ms plus 1 µs. It gives up after
                // 51 tries, on pause, or when a seek starts.
                if (!mAudioSyncState.get().audioFrameReceived() && mHasAudioTrack) {
                    do {
                        try {
                         JBVideoDecoderAddUtil.logPerSecString(this, "audioWait input :" + mPath);
                            Thread.sleep(1,1000);
                            loopCount++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mPlayState.get().isPause()) break;
                        if (!mSeekState.get().isSeekConfirm()) break;
                        if (loopCount > 50) break;

                    } while (!mAudioSyncState.get().audioFrameReceived());
                }

                // An interrupted decoder leaves the read buffer unqueued.
                if (!mPlayState.get().interruptedFlag()) {
                    mediaCodec.queueInputBuffer(index, 0, sampleSize, timeStamp, 0 );
                }
            }
        }
    }

    /**
     * With an audio track, a seeked state is confirmed on this output and the clock anchor is
     * reset. The frame is then paced by adjustPresentationTime and rendered unless interrupted. On
     * an EOS output the codec is flushed, since a codec that has emitted EOS takes no more input
     * until it is flushed.
     */
    public void processVideoOutputBufferPlay(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
        if (mHasAudioTrack && mSeekState.get().isSeeked() ) {
            mPlayState.get().frameStartTime = 0;
            mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
        }
        try {
            mPlayState.get().frameStartTime = adjustPresentationTime(mPlayState.get().frameStartTime, info.presentationTimeUs);
            mPlayState.get().lastVideoTime = info.presentationTimeUs;
            if (mDecoder != null && mDecoder.get() != null) {
                if (mPlayState.get().interruptedFlag()) {
                    mDecoder.get().releaseOutputBuffer(index, false);
                }
                else {
                    mDecoder.get().releaseOutputBuffer(index, true); // if you don't want to render to currentSurface, replace to false
                }
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mPlayState.get().isEOS = true;

                if (mDecoder != null && mDecoder.get() != null) {
                    mDecoder.get().flush();
                }
            } else {
                mPlayState.get().isEOS = false;
            }
        } catch (MediaCodec.CodecException e) {
            tryRecover( e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final teardown. Callbacks are dropped first, FINISH ends the thread loop, and the thread is
     * interrupted without a join. The codec is then returned or released, and the extractors and
     * GL surface are destroyed.
     */
    public void release() {
        mContext = null;
        mCallback = null;
        mFormatChangeCallback = null;
        mPlayState.get().setType( JBVideoDecoderState.PlayState.Type.FINISH);

        if (mDecoderThread != null) {
            try {
                mDecoderThread.interrupt();
                mDecoderThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (mAvCodec != null) {
                mAvCodec.stop();
                mAvCodec.reset();
                GlobalCodec.destroyCodec(mAvCodec, mDecoderId);
            }
            else if ( mDecoder.get() != null ) {
                try {
                    mDecoder.get().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mDecoder.get().reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mDecoder.get().release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mDecoder.set(null);
            mAvCodec = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        destroyExtractor();

        if (mGLSurface != null) {
            mGLSurface.destroy();
            mGLSurface = null;
        }
        mGLContext = null;
    }

    /**
     * Lets the next force seek to the same position run again.
     */
    public void resetLastForcePos() {
        mSeekState.get().beforeForceSeekPos = -1;
    }

    public void seekTo(long currentTime) {
        seekToDirect(currentTime);
    }

    /**
     * Moves the feeding extractor to the sync sample closest to currentTime, drops queued outputs,
     * resets the clock anchor and the audio-received flag, and sets SEEK_DIRECT. A repeated time
     * returns the cached position without seeking. Returns 0 when no extractor container exists.
     * The codec is not flushed here.
     */
    public long seekToDirect(long currentTime) {
        if (mExtractor == null) return 0;
        synchronized (mSeekLock) {
            if (mSeekState.get().beforeSeekDirectPos == currentTime) return mSeekState.get().beforeSeekDirectExtractPos;
            mSeekState.get().beforeSeekDirectPos = currentTime;

            if (mDecoder != null) {
                frameBufferClear();
            }

            extractorSeek(currentTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mSeekState.get().beforeSeekDirectExtractPos = mExtractor.get().getSampleTime();
            mPlayState.get().frameStartTime = 0;

            mAudioSyncState.get().audioFrameReceived(false);

            mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_DIRECT) ;
        }
        return mExtractor.get().getSampleTime();
    }

    /**
     * Turns a position into a SEEK_REQ for dequeInputBuffer, but only when no seek is pending. A
     * backward move must exceed 150,000 µs and a forward move one frame. Example at 30 fps from a
     * previous request of 1,000,000: 1,020,000 and 900,000 are ignored, while 1,040,000 and
     * 800,000 are accepted.
     */
    public void seekToDirectPost(long recoverPos) {
        if (recoverPos > -1) {
            synchronized (mSeekLock) {
                mRecoverPos = recoverPos;
                if (mSeekState.get().isSeekConfirm() == false) return;
                if (mSeekState.get().prevSeekReqTime > recoverPos) {
                    if (Math.abs((mSeekState.get().prevSeekReqTime) - recoverPos) > 150000) {
                        mSeekState.get().prevSeekReqTime = recoverPos;
                        mSeekState.get().seekNewPos = mRecoverPos;
                        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_REQ);
                    }
                }
                else {
                    if ((mSeekState.get().prevSeekReqTime + mFramePerUS) < recoverPos) {
                        mSeekState.get().prevSeekReqTime = recoverPos;
                        mSeekState.get().seekNewPos = mRecoverPos;
                        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_REQ);
                    }
                }
            }
        }
    }

    /**
     * Clears any pending seek, the audio wait and the pass range, and confirms the seek state. In
     * encode or audio mode it does nothing.
     */
    public void seekerReset() {
        if (!mModeEncode && !mIsAudio) {
            mSeekState.get().deltaTimeUS = -1;
            mSeekState.get().seekNewPos = -1;
            mSeekState.get().currentSeekTime = -1;
            mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
            mAudioSyncState.get().audioSyncWait(false);
            mPlayState.get().passrangeProcDelta = -1;
        }
    }

    /**
     * Replaces the asset info and resets passrangeGap to 0.
     */
    public void setAVInfo(AssetInfo assetInfo) {
        mAssetInfo = assetInfo;
        mPlayState.get().passrangeGap = 0;
    }
    /**
     * Releases the first-audio-frame wait in processVideoInputBufferPlay and stores the audio
     * time.
     */
    public void setAudioFrameReceived(boolean audioFrameReceived, long audioTime) {
        mAudioSyncState.get().audioFrameReceived(audioFrameReceived);
        mPlayState.get().lastAudioTime = audioTime;
    }

    public void setCallback(DecoderCallback callback) {
        mCallback = callback;
    }

    /**
     * Requests release; the decoder thread then runs destroyDecoder through its release branch. It
     * also cancels enabling and any running force seek, and closes the extractors at once if they
     * are open.
     */
    public void setDisable(int index) {
        if (mDecoder != null) {
            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASE_REQ);
            if (mRunState.get().isEnabling) mRunState.get().isEnabling = false;
            if (mRunState.get().isForceSeekRunning ) clearForceSeek();
            if (mCodecState.get().extractorInitialized) {
                destroyExtractor();
            }
        }
    }

    /**
     * Requests codec creation, which threadDecoderRun performs on its next pass. The request is
     * ignored when the codec is started, is being created, or the thread is finishing.
     */
    public void setEnable(boolean isAudio) {
        if ((mCodecState.get().isStarted() == false) && !mCodecState.get().isDecoderCreating()) {
            if (mPlayState.get().threadFinish()) return;
            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATE_REQ);
        }
    }

    public void setEnableSeekPos(long startPos) {
        mCodecState.get().enableSeekPos = startPos;
    }

    /**
     * Calls the new callback once at registration. getConfiguredFormat is still null at that point
     * if no format change has happened yet.
     */
    public void setFormatChangedCallback(FormatChangeCallback callback) {
        mFormatChangeCallback = callback;
        if (mFormatChangeCallback != null) mFormatChangeCallback.onOutputFormatChanged(this);
    }

    public void setHasAudio(boolean hasAudio) {
        this.mHasAudioTrack = hasAudio;
    }

    public void setLastVideoTime(long lastVideoTime) {
        mPlayState.get().lastVideoTime = lastVideoTime;
    }

    /**
     * The start becomes the asset offset, and the loop range is built from the start and its
     * length. Example: 2,000,000 to 5,000,000 gives a range starting at 2,000,000 with a duration
     * of 3,000,000.
     */
    public void setLoop(boolean isLoop, long startUS, long endUS){
        mIsLoop = isLoop;
        mAssetInfo.offsetTime.setValue(startUS);
        mAssetInfo.loopRange = new TimeRange(Time.valueOf(startUS), Time.valueOf(endUS - startUS));
    }

    public void setModeEncode(boolean modeEncode) {
        mModeEncode = modeEncode;
    }

    /**
     * Pauses, then requests a seek to seekTimeUS. No seek is requested when the last shown frame
     * lies within 50 ms of the first or last time, when the extractor has run out, or when its
     * next sample is non-zero, within 50 ms after the first time and not near the end.
     */
    public void setNeedDelayFrame(long seekTimeUS) {
        mPlayState.get().setType( JBVideoDecoderState.PlayState.Type.PAUSE);
        if (mPlayState.get().lastVideoTime > 0 &&
                (mPlayState.get().lastVideoTime < mAssetInfo.findFirstTime() + 50000 ||
                mPlayState.get().lastVideoTime > mAssetInfo.findLastTime() - 50000)) {
            return;
        }
        long lastTime = mExtractor.get().getSampleTime();
        if ((lastTime < 0 )) return;
        if (lastTime != 0 && (lastTime <= mAssetInfo.findFirstTime() + 50000) &&
                (lastTime <= mAssetInfo.findLastTime() - 50000)) {
            Log.logInfo( "setNeedDelayFrame Skip:"+seekTimeUS+ " timestampUS:"+lastTime);
            return;
        }

        mSeekState.get().seekNewPos = seekTimeUS;
        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_REQ);
    }

    /**
     * When already paused, this only releases the queued frames. Otherwise it clears the seek
     * state and pauses; outputs decoded while paused then queue in mResultBuffers.
     */
    public void setPause(long pauseInfoUS) {
        if (mPlayState.get().isPause()) {
            frameBufferClear();
            return;
        }

        Log.logInfo( "call seekerReset setPause:"+mPath + " timeUS:"+pauseInfoUS + " id:"+mDecoderId);
        seekerReset();
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
    }

    public void setResume() {
        setResumeDirect();
    }

    /**
     * Resumes from pause. For video it rewinds to the sync before seekPos (or before the current
     * sample when seekPos is negative), flushes, and sets resumeSeekPos so earlier frames are
     * dropped. A seekPos below -1 also sets needVideoWait. onResumeReady is called here only when
     * resumeSeekPos ≤ 0; otherwise processOutputBuffer calls it.
     */
    public void setResume(long seekPos) {
        try{
            if (mPlayState.get().isPause()) {
                seekerReset();
                mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);

                if (mModeEncode || mIsAudio) {
                } else {
                    if (seekPos < -1) {
                        mPlayState.get().needVideoWait = true;
                    }
                    else {
                        mPlayState.get().needVideoWait = false;
                    }

                    if (seekPos >= 0) {
                        mPlayState.get().resumeSeekPos = seekPos;
                    }
                    else {
                        mPlayState.get().resumeSeekPos = mExtractor.get().getSampleTime();
                    }

                    extractorSeek(mPlayState.get().resumeSeekPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                long sampleTime = mExtractor.get().getSampleTime();
                if (mCallback != null) mCallback.onSeekChanged(sampleTime);

                mPlayState.get().frameStartTime = 0;
                mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPlayState.get().resumeSeekPos <= 0 && mCallback != null) mCallback.onResumeReady();
    }

    /**
     * Same resume with an explicit waitVideo flag. It does not update currentSeekTime.
     */
    public void setResume(long resumeSeekPos, boolean waitVideo) {
        try{
            if (mPlayState.get().isPause()) {
                seekerReset();
                mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);

                if (mModeEncode || mIsAudio) {
                } else {
                    if (waitVideo) {
                        mPlayState.get().needVideoWait = true;
                    }
                    else {
                        mPlayState.get().needVideoWait = false;
                    }
                    if (resumeSeekPos >= 0) {
                        mPlayState.get().resumeSeekPos = resumeSeekPos;
                    }
                    else {

                        mPlayState.get().resumeSeekPos = mExtractor.get().getSampleTime();
                    }

                    extractorSeek(mPlayState.get().resumeSeekPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long sampleTime = mExtractor.get().getSampleTime();
                if (mCallback != null) mCallback.onSeekChanged(sampleTime);
                mPlayState.get().frameStartTime = 0;
                mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPlayState.get().resumeSeekPos <= 0 && mCallback != null) mCallback.onResumeReady();
    }

    /**
     * Resumes without seeking, releasing the frames queued during the pause.
     */
    public void setResumeDirect() {
        if (mPlayState.get().isPause()) {
            frameBufferClear();
            seekerReset();
            mPlayState.get().frameStartTime = 0;
            mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
        }
    }

    /**
     * Resumes and seeks to seekPos only when the extractor has run out. resumeRunning blocks
     * concurrent calls.
     */
    public void setResumeDirect(long seekPos) {
        if (mPlayState.get().isPause() && ! mRunState.get().resumeRunning()) {
            mRunState.get().resumeRunning(true);
            seekerReset();
            mPlayState.get().frameStartTime = 0;
            if (mExtractor != null && mExtractor.get() != null) {
                if (mExtractor.get().getSampleTime() < 0) {
                    if (mRunState.get().isForceSeekRunning()) clearForceSeek();
                    seekToDirect(seekPos);
                }
            }
            mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
            mRunState.get().resumeRunning(false);
        }
    }

    public void setResumePos(long seekPos) {
        setResumeDirect(seekPos);
    }

    /**
     * Confirms the seek. A repeated time returns 0 without seeking; otherwise it seeks to the
     * closest sync and returns that sample time. Returns 0 when there is no extractor.
     */
    public long setSeekConfirm(long seekTime) {
        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);

        if (mSeekState.get().beforeSeekConfirmPos == seekTime) return 0;
        mSeekState.get().beforeSeekConfirmPos = seekTime;

        if (mExtractor != null && mExtractor.get() != null) {
            extractorSeek(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mPlayState.get().frameStartTime = 0;
        }
        else return 0;
        return mExtractor.get().getSampleTime();
    }

    /**
     * Sets videoContinue, which ends the needVideoWait loop in processOutputBuffer.
     */
    public void setStartTrigger(boolean trigger) {
        mPlayState.get().videoContinue = trigger;
    }

    /**
     * The audio side reports its time, which ends any audio-sync wait so video input resumes.
     */
    public void setVideoSyncTime(long audioTime) {
        mPlayState.get().lastAudioTime = audioTime;
        if (mAudioSyncState.get().audioSyncWait()) {
            mAudioSyncState.get().audioSyncWait(false);
        }
    }

    /**
     * Stops the previous worker by setting FINISH and interrupting it, and joins it unless called
     * from that thread. It then sets PAUSE and starts a new loop that calls threadDecoderRun until
     * FINISH.
     */
    public void startThread() {
        mPlayState.get().setType(  JBVideoDecoderState.PlayState.Type.FINISH);
        if (mDecoderThread != null) {
            Thread oldThread = mDecoderThread;
            mDecoderThread.interrupt(); mDecoderThread = null;
            if (oldThread != Thread.currentThread()) {
                try { oldThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
            }
        }

        mPlayState.get().setType( JBVideoDecoderState.PlayState.Type.PAUSE);

        mDecoderThread = new Thread() {
            @Override
            public void run() {
                while(true) {
                    if (mPlayState.get().threadFinish()) break;
                    threadDecoderRun();
                }
            }
        };
        mDecoderThread.setName("VideoDecoderThread"+mDecoderId);
        mDecoderThread.start();
    }

    /**
     * One pass of the worker, checked in order: create request, pending force seek, interrupted (5
     * ms sleep), release request, idle until started (30 ms sleep), then one output step and, when
     * allowed, one input step, each under mSeekLock.
     */
    public void threadDecoderRun() {
        try{
            if (mCodecState.get().isDecoderCreate()) {
                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATING);
                decoderEnable();
                return;
            }

            if (mPlayState.get().needForceSeek) {
                mPlayState.get().needForceSeek = false;
                forceSeekProcess(mPlayState.get().reqForceSeekPos, mPlayState.get().forceSeekReqFrom, mPlayState.get().forceSeekCallback, mPlayState.get().flagForce);
                return;
            }

            if (mPlayState.get().interruptedFlag()) {
                AppThread.sleepCurrentThreadUnException(5);
                return;
            }

            if (mCodecState.get().isDecoderRelease()) {
                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASING);
                destroyDecoder();
                return;
            }
            if (mDecoder.get() == null || mCodecState.get().isStarted() == false) {
                AppThread.sleepCurrentThreadUnException(30);
                return;
            }

            synchronized (mSeekLock) {
                if (!mPlayState.get().threadFinish()) {
                    processOutputBuffer();
                }
            }

            if (mSeekState.get().isSeekConfirm()) {
                // With the seek confirmed, input is skipped while paused or while audio realigns.
                // While a seek is pending, input continues so the target can be reached.
                if (mPlayState.get().isPause() && !mSeekState.get().isPrevSeek()&&!mSeekState.get().isNextSeek()) return;
                if (mAudioSyncState.get().audioSyncWait()) return;
                if (mDecoder.get() == null) return;
                    synchronized (mSeekLock) {
                        if (mPlayState.get().interruptedFlag()) return;
                        if (!mPlayState.get().threadFinish()) {
                            dequeInputBuffer();
                        }
                    }
            }
            else {
                if (mDecoder.get() == null) return;
                synchronized (mSeekLock) {
                    if (mPlayState.get().interruptedFlag()) return;
                    if (!mPlayState.get().threadFinish()) {
                        dequeInputBuffer();
                    }
                }
            }
        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
            tryRecover( e);
        }
    }

    /**
     * Sleeps the calling thread for the standard interval from GlobalFeature.
     */
    public void threadDecoderSleep() {
        AppThread.sleepCurrentThreadUnException(GlobalFeature.getStandardThreadSleepSeconds());
    }

    /**
     * A recoverable error stops, resets, reconfigures with the same format and surface, and starts
     * the codec, tolerating each step failing on its own. A transient error waits 1 ms and returns
     * so the next pass retries. A fatal error is only logged.
     */
    public void tryRecover( MediaCodec.CodecException e) {
        try {
            if (mDecoder == null) return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        boolean isRecoverable = e.isRecoverable();
        boolean isTransient = e.isTransient();
        if(isRecoverable) {
            // recover by gracefully stopping/starting the codec
            Log.logInfo( "CODEC_ISSUE isRecoverable:"+e.getDiagnosticInfo());
        } else if(isTransient) {
            // wait until condition fixed, then try again
            Log.logInfo( "CODEC_ISSUE isTransient:"+e.getDiagnosticInfo());
            AppThread.sleepCurrentThreadUnException(1);
            return;
        } else {
            Log.logInfo( "CODEC_ISSUE FATAL:"+e.getDiagnosticInfo());
            e.printStackTrace();
            return;
        }

        try{
            mDecoder.get().stop();
        } catch ( Exception e1) {
        }

        try{
            mDecoder.get().reset();
        } catch ( Exception e1) {
        }

        try{
            mDecoder.get().configure(mMediaFormat, mGLSurface.getSurface(), null, 0);
        } catch ( Exception e1) {
        }

        try{
            mDecoder.get().start();
        } catch ( Exception e1) {
        }
    }

    /**
     * Returns -1 when there is no surface; otherwise it returns the surface's updateTexture
     * result.
     */
    public int updateGLSurfaceTexture() {
        if (hasGLSurface()) {
            return mGLSurface.updateTexture();
        }
        return -1;
    }

    public interface CodecCreateListener {
        public void onCodecCreated();
    }

    /**
     * Called on each output format change and once when registered.
     */
    public interface FormatChangeCallback {
        public void onOutputFormatChanged(JBVideoDecoder decoder);
    }

    /**
     * what 0 means the seek ran and found tells whether a frame was rendered; what 1 means it was
     * skipped as a repeat.
     */
    public interface ForceSeekCallback {
        public void onForceSeekFinished(int what, boolean found);
    }

}
