package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.privodex.GlobalCodec;
import com.privodex.av.AVUtil;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.legacy.JBPlayerLog;
import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.data.SeekRunnable;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Extends MediaCodec.Callback so the codec's asynchronous input, output, format and error events
 * arrive on mHandler's thread, where createDecoder registers this instance.
 */
public class JBAudioDecoder extends MediaCodec.Callback {

    private static final String TAG = "JBAudioDecoder";

    private static int APPLICATION_AUDIO_PERIOD_MS = 200;
    private static int TEST_MAX_SPEED = 1;

    /**
     * Holds the BufferInfo of the most recent output callback; onOutputBufferAvailable overwrites
     * it on every call.
     */
    private MediaCodec.BufferInfo info;

    // >> Callback
    private DecoderCallback mCallback;

    /** JBLoopEvent */
    private JBLoopEvent mLoopEvent = null;

    private Context mContext;

    /**
     * Mode values that seekCheck passes to doSeek, chosen by mIsAudio.
     */
    private static final int MODE_VIDEO = 0;
    private static final int MODE_AUDIO = 1;

    // >> Codec
    private MediaExtractor mExtractor;
    /**
     * Timeout in microseconds, as MediaCodec dequeue calls take it, for the synchronous decode
     * loops in prepareIntroBuffer and prepareMixBuffer, so each wait lasts at most 10 ms.
     */
    private static final int TIME_OUT = 10000;
    private String mMimeType;

    /**
     * Path resolved from the URI at construction; used in logs and handler thread names and
     * returned by getPath.
     */
    private String mPath;

    /**
     * Cleared by seekerReset for non-audio instances.
     */
    private ConcurrentLinkedDeque<SeekRunnable> mSeekerDeque = new ConcurrentLinkedDeque<>();

    /**
     * Monitor held around sample reads in the input callback and around codec and extractor
     * release in setDisable, so the extractor is not released while a sample is being read from
     * it.
     */
    private final Object mExtractorLock = new Object();

    /**
     * Second extractor on the video track of the same source, opened by setModeEncode for main
     * audio; passCheck seeks it to find the video sync sample at which audio should resume after a
     * pass range.
     */
    private MediaExtractor mReferExtractor;

    // >> Seeker
    private Handler mSeekerHandler;

    /**
     * Stamped into every AudioBuffer this instance creates, so consumers can tell which decoder
     * produced it.
     */
    private int mDecoderId;

    /**
     * Null until createDecoder runs and set back to null by release and setDisable; callers test
     * the field for null before calling get(), so a null field means no codec exists.
     */
    private AtomicReference<MediaCodec> mDecoder;

    private Surface mSurface;
    private MediaFormat mMediaFormat;

    private GLContext mGlContext;

    /**
     * Thread whose looper delivers all codec callbacks and runs the tasks posted by seekto,
     * setEnable, setDisable and release.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    // >> Thread
    private HandlerThread mSeekerHandlerThread;

    private Uri mUri;
    private AssetFileDescriptor mAfd;

    private boolean mIsAudio;

    private long mLastBufferTimestampUs;

    /**
     * Decoded buffers waiting for a consumer in encode mode or when no callback is set;
     * isBufferfull caps it by making the output thread wait above 100 entries, and release sets it
     * to null.
     */
    private ConcurrentLinkedDeque<AudioBuffer> mAudioBuffers;

    /**
     * Raised around each flush-seek-start sequence; while true the input callback leaves its wait
     * loop and returns, and procAudioInputBuffer skips reading, so no sample from the old position
     * is queued into the restarted codec.
     */
    private AtomicBoolean mInterrupt = new AtomicBoolean(false);

    /**
     * Concatenation of the track format's csd-0 and csd-1 bytes, built once in setup for non-audio
     * instances.
     */
    private byte[] mCsdData = null;

    /**
     * The following flags are written from the caller's thread and read on the codec callback
     * thread, so they are volatile or atomic.
     */
    private volatile boolean mIsVideoFrameReceived = false;

    private volatile boolean mAudioFrameReceived = false;

    private volatile boolean mIsAudioSeekCompleted = false;

    private volatile boolean mLastFound = false;
    private volatile boolean mIsPrevSeek = false;
    private volatile boolean mIsFlushed = false;

    private volatile boolean mIsNextSeek = false;

    private volatile boolean mIsSeeked = false;
    /**
     * Starts true; seekto's video path clears it on the first seek and setSeekConfirm sets it
     * again. doSeek flushes and starts the codec only while it is true, and procAudioInputBuffer
     * returns after a seek only while it is true.
     */
    private volatile boolean mIsSeekConfirm = true;
    /**
     * Starts true, so a new decoder neither reads input nor emits output until setResume clears
     * it; setPause sets it again.
     */
    private AtomicBoolean mIsPause = new AtomicBoolean(true);
    /**
     * Set by release to stop the intro and tail decode loops at their next iteration.
     */
    private AtomicBoolean mCancelPrepare = new AtomicBoolean(false);
    /**
     * Cleared by getNextFrame and release.
     */
    private volatile boolean mIsWait = true;
    private volatile boolean mIsRetry = false;

    /**
     * True while onInputBufferAvailable spins in its wait loop.
     */
    private volatile boolean isInputWaiting = false;
    /**
     * While true, the input callback keeps waiting even when not paused; setVideoSyncTime clears
     * it.
     */
    private volatile boolean seekPause = false;

    private boolean mEos;

    private boolean mFadeEnable = false;

    private boolean mModeEncode = false;
    private boolean mIsAudioOnly = false;

    private boolean mIsMainCodec = false;

    private boolean mIsReleased = false;
    private boolean mAudioSync = true;

    private boolean mIsClipChange = false;

    private boolean mIsEosOccured = false;
    private boolean mHasAudioTrack = true;
    private boolean mHasFirstFrame = false;

    private boolean mIsLoop = false;

    private boolean isCompletedMusic = false;

    private long mCurrentTime;

    /**
     * The next fields hold timestamps in microseconds as MediaExtractor and MediaCodec report
     * them.
     */
    private volatile long mCurrentReqTimeUS = 0;
    private volatile long mLastSeeker = 0;
    private volatile long mLastPosFound = 0;

    private volatile long mBeforeSeek = 0;
    private volatile long mBeforeSeek2 = 0;

    /**
     * Pending seek target; -1 means none. seekto sets it for main audio and setSeekConfirm sets it
     * to the extractor position; seekCheck applies it through doSeek on the next input callback,
     * and doSeek resets it to -1.
     */
    private AtomicLong mSeekPos = new AtomicLong(-1);
    private volatile long mDeltaSeek = 0;

    private volatile long mDeltaTimeUS;

    /**
     * Timestamp of the last output buffer, or of the position after a seek;
     * procAudioOutputBufferPlay adds forward steps from it into mElapsedTime.
     */
    private volatile long mLastAudioTime = 0;
    private volatile long mLastVideoTime;
    private volatile long mLastInputTime = 0;

    private long lastExtractPos = 0;
    private long mPrevTime;
    /**
     * How far the extractor landed past the end of the last skipped pass range; in encode mode it
     * is subtracted from each buffer's timeline time.
     */
    private long mPassrangeGap = 0;
    private long mRealGap = 0;

    // >> AssetInfo
    private AssetInfo mTimeInfo;

    private long mCreateTime = 0;
    /**
     * Outputs with a timestamp below this are dropped after a seek; -1 turns the filter off, and
     * procAudioOutputBufferPlay sets it back to -1 at the first output that reaches it.
     */
    private long mAudioSeekTime = -1;

    /**
     * Wall-clock base in microseconds: System.nanoTime()/1000 minus the media time that was
     * current at the last seek or resume, so base plus a buffer's timestamp is when that buffer is
     * due in play mode.
     */
    private long mVideoStartTime;
    private long mInputCount = 0;
    private long mOutputCount = 0;
    /**
     * Duration of one frame in microseconds; 33333 matches 30 fps until setup recomputes it from
     * the frame rate for video or from the sample rate for audio.
     */
    private long mFramePerUS = 33333;
    private long mElapsedTime = 0;
    private long procTime = 0;

    /**
     * -1 while disabled (initial value and after setDisable), 1 after setEnable, 0 after stop or
     * when the input callback finds no codec; the input wait loop stops waiting once it is not 1.
     */
    private AtomicInteger mCodecStatus = new AtomicInteger(-1);

    private int mDecoderOutputCount = 0;

    private int mFps = 30;
    private int mSampleRate = 0;
    private int mChannelCount = 0;

    private int threadingMode = 0;

    /**
     * Only the lock object's own monitor is used, through synchronized and wait in
     * adjustPresentationTime, as a timed sleep for output pacing.
     */
    ReentrantLock mVideoSync = new ReentrantLock();

    /**
     * Index of the next tail buffer getTailBuffer hands out; it wraps to 0 after the last one.
     */
    private int mTailIndex = 0;
    /**
     * While true, each output buffer is mixed with the next bytes of the tail list before
     * delivery.
     */
    private boolean mTailMixEnabled = false;

    /**
     * When true, the mix that starts at mTailMixStartTime covers that one buffer and then turns
     * mixing off; clearBuffer resets it.
     */
    private boolean mTailMixOnce = false;
    /**
     * Timestamp where the extractor landed after the loop jump in the tail-mix branch; while it is
     * set, outputs with any other timestamp are dropped, and the matching output starts mixing.
     */
    private long mTailMixStartTime = -1;
    /**
     * Timestamp of the output that reached the loop end; that output is replaced by a tail buffer
     * cut at the loop end.
     */
    private long mTailMixCutTime = -1;
    private volatile boolean tailReady = false;

    /**
     * Decoded PCM around the loop end, filled by prepareMixBuffer's thread under its own monitor;
     * it stays null until prepareMixBuffer is called, and the tail methods lock on it.
     */
    private ArrayList<AudioBuffer> mTailBuffers;

    /**
     * Tail bytes left over from the last mix or cut that did not fit into the buffer being mixed;
     * the next mix uses them before taking a new tail buffer. tempBufferTimeStamp is the timestamp
     * of the tail buffer they came from.
     */
    private byte[] tempBuffer = null;
    private long tempBufferTimeStamp = -1;

    /**
     * Set by prepareIntroBuffer's thread when its decode loop ends, for whatever reason it ended.
     */
    AtomicBoolean introReady = new AtomicBoolean(false);

    /**
     * Decoded PCM from the intro decode, appended under its own monitor by the helper thread and
     * read by getIntroBuffer and findIntroIndex.
     */
    private ArrayList<AudioBuffer> mIntroBuffers = new ArrayList<>();

    /**
     * Next index getIntroBuffer returns; prepareIntroBuffer does not reset it, only setIntroIndex
     * does.
     */
    AtomicInteger introIndex = new AtomicInteger(0);
    boolean introMixEnabled = false;

    long introMixStartTime = -1;

    private int mAudioSessionId;

    /**
     * Only stores its arguments and creates the buffer deque; the handler threads, extractor and
     * track format come from setup, and the codec from setEnable.
     */
    public JBAudioDecoder(Context context, int decoderId, Uri uri, AssetFileDescriptor afd, Surface surface, boolean isAudio, long lastBufferTimestampUs) {

        mContext = context;
        mDecoderId = decoderId;
        mUri = uri;
        mAfd = afd;
        mPath = JBPlayerLog.getPathFromUri(mContext, uri);
        mSurface = surface;
        mIsAudio = isAudio;
        mLastBufferTimestampUs = lastBufferTimestampUs;

        mAudioBuffers = new ConcurrentLinkedDeque<>();

        // Kept so createDecoder can register this instance as the codec callback.
        self = this;
    }

    private JBAudioDecoder self;

    /**
     * Paces play-mode output: blocks until the wall clock reaches base plus the buffer time and
     * returns the base to keep for the next buffer. With the base at 95,000,000 (seek at clock
     * 100,000,000 to media time 5,000,000), a buffer at 5,046,000 is due at clock 100,046,000. A
     * base of zero or less is replaced by the current clock and returned without waiting.
     */
    private long adjustPresentationTime(long presentationTimeUs, long startTimeUs) {

        // Reference time
        if (presentationTimeUs > 0) {

            long currentTime = System.nanoTime() / 1000L;
            long pt = presentationTimeUs;
            long et = currentTime;
            // Microseconds left until the buffer is due; zero or less means the buffer is late or
            // on time and no wait happens.
            long adjustTime = pt + startTimeUs - et;

            while ((adjustTime) > 0) {

                // More than 1000 ms ahead: for audio-only or encoding audio the wait is skipped,
                // and the base moves to one frame before the old base and is returned so the
                // caller stores it.
                if (adjustTime / 1000L > 1000) {

                    if(mIsAudioOnly||( mIsAudio && mModeEncode)){

                        mVideoStartTime = presentationTimeUs - mFramePerUS;
                        return mVideoStartTime;

                    }

                }

                synchronized (mVideoSync) {

                    try {
                        // Splits the remaining microseconds into the milliseconds and nanoseconds
                        // that Object.wait takes: 20,500 µs waits 20 ms plus 500,000 ns. The loop
                        // then recomputes the remainder, so a wake-up before the due time leads to
                        // another wait.
                        mVideoSync.wait(adjustTime / 1000L, (int) (1000 * (adjustTime % 1000)));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                currentTime = System.nanoTime() / 1000L;
                pt = presentationTimeUs;
                et = currentTime;
                adjustTime = pt + startTimeUs - et;
            }
        } else {
            // First call with no base yet: the current clock becomes the base.
            presentationTimeUs = System.nanoTime() / 1000L;
        }

        return presentationTimeUs;
    }

    /**
     * Delegates with the second argument 0, which the two-argument form does not read.
     */
    private boolean doSeek(int mode) {
        return doSeek(mode, 0);
    }

    /**
     * Via audioOnly,mainAudio,Secondary
     * Video Seek Except
     * do seek.
     * @param mode mode
     * @param dummy unused
     */
    private boolean doSeek(int mode, int dummy) {

        // Without an extractor there is nothing to seek, and mSeekPos stays set, so seekCheck will
        // try again on the next input callback.
        if (mExtractor == null)
            return false;

        synchronized (mExtractor) {

            Log.logInfo("AudioIssue doSeek start");

            // SEEK_TO_NEXT_SYNC lands on the first sync sample at or after the target, so the real
            // position is read back instead of using mSeekPos.
            extractorSeek(mSeekPos.get(), MediaExtractor.SEEK_TO_NEXT_SYNC);

            long currentExSampleTime = mExtractor.getSampleTime();

            Log.e(TAG, "AudioIssue audio doseeked doSeek curr:" + currentExSampleTime + "  seekPos:" + mSeekPos + " uri:" + mUri);

            mIsSeeked = true;

            mAudioSeekTime = currentExSampleTime;
            mLastAudioTime = currentExSampleTime;

            // Rebases the play clock so the first sample after the seek is due immediately in
            // adjustPresentationTime.
            mVideoStartTime = (System.nanoTime() / 1000L) - mExtractor.getSampleTime();

            if (mIsSeekConfirm && mDecoder != null && !mIsAudioOnly) {

                try {
                    // A flush hands all buffers back to the codec and, in asynchronous mode, the
                    // codec offers input again only after start, so each flush here is followed by
                    // start.
                    mDecoder.get().flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mDecoder.get().start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Exception process
            // remove buffer added when seek is occured
            clearBuffer();

            // video seeked callback
            if (mCallback != null) {
                mCallback.onSeekChanged(currentExSampleTime);
            }

            // Clears the pending request so seekCheck does not repeat this seek on the next input
            // callback.
            mSeekPos.set(-1);

            return true;
        }
    }

    /**
     * Logs at most once per 1000 ms, using mBeforePrintedVideo as the time of the last print; the
     * input wait loop calls it on every 1 ms spin.
     */
    public void LogPerSecString(String logString){
        long currTime = System.currentTimeMillis();

        if(currTime - mBeforePrintedVideo > 1000){
            Log.e(TAG, logString);
            mBeforePrintedVideo = currTime;
        }
    }

    long mBeforePrintedVideo;

    /**
     * For a looping secondary or audio-only track, a time at or past the loop end is moved back by
     * the loop end value and tail mixing is turned on; with a loop end of 30,000,000, a time of
     * 31,500,000 becomes 1,500,000. Other times come back unchanged.
     */
    public long checkTailMix(long timeStamp){
        if((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly)
                &&(timeStamp >= mTimeInfo.loopRange.getEndValue())
                && mIsLoop) {


            timeStamp = timeStamp - mTimeInfo.loopRange.getEndValue();
            mTailMixEnabled = true;
        }

        return timeStamp;
    }

    /**
     * Resets all tail-mix state, tells the callback to flush what it holds, and empties the
     * decoded-buffer deque; exceptions are printed and swallowed. Seeks, pauses and loop resets
     * call it so no buffer from before the jump is delivered afterwards.
     */
    public void clearBuffer(){

        mTailMixStartTime = -1;
        mTailMixCutTime = -1;

        mTailMixEnabled = false;


        mTailMixOnce = false;
        tailReady = false;
        tempBuffer = null;
        tempBufferTimeStamp = -1;

        try {

            if (mCallback != null) {
                mCallback.onFlush();
            }

            if (mAudioBuffers != null)
                mAudioBuffers.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the device has no decoder for the track's MIME type, and true for a
     * non-audio instance whose source has no audio track, without creating anything. Otherwise it
     * makes the extractor if needed, creates and configures the codec and registers the callback
     * on mHandler, so setup must have run; the codec is not started here, setEnable posts that.
     * Exceptions inside creation are printed and true is still returned.
     */
    public boolean createDecoder() {

        try {

            if (!MediaUtils.hasDecoder(mMimeType)) {
                return false;
            }

            if ((!mIsAudio && !mHasAudioTrack)) {
                return true;
            }


            Log.e(TAG, "createDecoder " + mUri + ":" + mIsAudio);

            mCreateTime = System.nanoTime();

            if (mDecoder == null) {

                Log.e(TAG, "createDecoder Audio " + mUri + ":" + mIsAudio);

                try {
                    if (mExtractor == null) {
                        createExtractor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // A fresh reference per creation; other methods test the field itself for null
                    // to know whether a codec exists.
                    mDecoder = new AtomicReference<>();
                    mDecoder.set(AVUtil.createDecoderByType(mMimeType, true));

                    Log.logInfo("createDecoder Audio codecName:" + mDecoder.get().getCodecInfo().getName());

                    if (mIsAudio) {
                        mDecoder.get().configure(mMediaFormat, null, null, 0);
                    } else {
                        mDecoder.get().configure(mMediaFormat, mSurface, null, 0);
                    }

                    // Registered after configure; the callbacks run on mHandler's thread, which
                    // setup creates.
                    mDecoder.get().setCallback(self, mHandler);

                    if(mIsAudio) {
                        // A deferred seek requested before the codec existed positions the
                        // extractor at the closest sync sample now.
                        if (mSeekPos.get() != -1) {
                            extractorSeek(mSeekPos.get(), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;


        } catch (Exception e) {

            e.printStackTrace();

        }

        return false;
    }

    /**
     * Opens the source through MediaUtils asking for the audio/ MIME prefix, for audio and
     * non-audio instances alike, and selects the track the extractor reports as current; a failure
     * is printed and leaves mExtractor null. Does nothing when an extractor exists.
     */
    public void createExtractor(){
        if (mExtractor == null) {

            try {

                MediaExtractor extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
                extractor.selectTrack(extractor.getSampleTrackIndex());

                mExtractor = extractor;

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * The value goes straight to MediaExtractor.seekTo, which takes microseconds. Non-audio
     * instances ignore targets below 0 or at or beyond the file duration; audio instances ignore
     * only negative targets. Nothing happens without an extractor.
     */
    public void extractorSeek(long timeMs, int mode) {


        if (mExtractor != null) {

            if (!mIsAudio) {

                if (timeMs < 0L || timeMs >= mTimeInfo.fileDuration.getValue()) {
                    Log.e(TAG, "getExtractor extractor Out of Range, " + timeMs);
                    return;
                }

                mExtractor.seekTo(timeMs, mode);
            }
            else {

                if (timeMs >= 0) {
                    mExtractor.seekTo(timeMs, mode);
                    Log.e(TAG, "AUDIO Seek:" + timeMs + "  after:" + mExtractor.getSampleTime());
                }

            }
        }
    }

    /**
     * Returns the first intro buffer whose timestamp is at or after inputTime, the buffer count
     * when every buffer is earlier, and 0 while fewer than 5 buffers exist. With timestamps 0,
     * 23000, 46000, 69000 and 92000, input 30000 gives 2 and input 100000 gives 5.
     */
    public int findIntroIndex(long inputTime){
        int resultIndex = 0;

        synchronized (mIntroBuffers) {
            int size = mIntroBuffers.size();

            if (size < 5)
                return resultIndex;

            if (mIntroBuffers.size() > 0) {
                // Falls back to the buffer count when no buffer is late enough
                resultIndex = mIntroBuffers.size();

                for (int i = 0; i < mIntroBuffers.size(); i++) {

                    AudioBuffer item = mIntroBuffers.get(i);

                    if (inputTime <= item.info.presentationTimeUs) {
                        resultIndex = i;
                        Log.logInfo("find Index:" + resultIndex + " input:" + inputTime + " time:" + item.info.presentationTimeUs + " size:" + item.data.length);
                        break;
                    }
                }
            }

        }

        return resultIndex;
    }

    /**
     * Same search as findIntroIndex over the tail list but without the five-buffer minimum; an
     * empty list gives 0. The tail list must exist, that is prepareMixBuffer must have been
     * called.
     */
    public int findTailIndex(long inputTime){
        int resultIndex = 0;

        synchronized (mTailBuffers) {
            if (mTailBuffers.size() > 0) {
                // Falls back to the buffer count when no buffer is late enough
                resultIndex = mTailBuffers.size();

                for (int i = 0; i < mTailBuffers.size(); i++) {

                    AudioBuffer item = mTailBuffers.get(i);

                    if (inputTime <= item.info.presentationTimeUs) {
                        resultIndex = i;
                        Log.logInfo("find Index:" + resultIndex + " input:" + inputTime + " time:" + item.info.presentationTimeUs + " size:" + item.data.length);
                        break;
                    } else {
                        Log.logInfo("find Not Index:" + i + " input:" + inputTime + " time:" + item.info.presentationTimeUs + " size:" + item.data.length);
                    }
                }
            }

        }

        return resultIndex;
    }

    public AssetInfo getAssetInfo() {
        return mTimeInfo;
    }

    public ConcurrentLinkedDeque<AudioBuffer> getAudioBuffers() {
        return mAudioBuffers;
    }

    /**
     * Bytes per sample for an AudioFormat encoding; IEC61937 and the default encoding count as
     * 16-bit, and ENCODING_INVALID or any other value throws IllegalArgumentException.
     */
    public int getBytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_IEC61937: // Use 16BIT for IEC61937
            case AudioFormat.ENCODING_DEFAULT:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            case AudioFormat.ENCODING_INVALID:
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }
    }

    /**
     * mDecoder must exist, so only valid between createDecoder and release or setDisable.
     */
    public MediaCodec getCodec() {
        return mDecoder.get();
    }

    public int getCodecStatus() {
        return mCodecStatus.get();
    }

    public long getCurrentFrameTime() {
        return mCurrentTime;
    }

    /**
     * ConcurrentLinkedDeque.getFirst throws NoSuchElementException on an empty deque; peekFirst
     * returns null instead.
     */
    public AudioBuffer getFirst(){
        return mAudioBuffers.getFirst();
    }

    public int getFps(){
        return mFps;
    }

    /**
     * Hands out intro buffers in order, one per call, as new AudioBuffer objects; returns null
     * once introIndex reaches the list size or while the list is empty.
     */
    public AudioBuffer getIntroBuffer(){

        synchronized (mIntroBuffers) {
            if ((mIntroBuffers.size() > 0) && (mIntroBuffers.size() > introIndex.get())) {

                AudioBuffer buffer = mIntroBuffers.get(introIndex.get());

                // Built from the stored buffer's data and info with this decoder's sample rate and
                // channel count; the stored buffer's own sampleRate then overwrites the field.
                AudioBuffer clone = new AudioBuffer(buffer.data, mSampleRate, mChannelCount, buffer.info, buffer.decoderId, buffer.index);
                clone.isEOS = buffer.isEOS;
                clone.sampleRate = buffer.sampleRate;

                // Advanced under the list monitor, so two callers of this method cannot get the
                // same index.
                introIndex.set(introIndex.get() + 1);
                return clone;

            }
        }
        return null;
    }

    public ArrayList<AudioBuffer> getIntroBuffers(){
        return mIntroBuffers;
    }

    public int getIntroIndex(){
        return introIndex.get();
    }

    public boolean getIntroReady(){
        return introReady.get();
    }

    public long getLastAudioTime() {
        return mLastAudioTime;
    }

    public long getLastVideoTime() {
        return mLastVideoTime;
    }

    public JBLoopEvent getLoopEvent() {
        return mLoopEvent;
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    /**
     * Accepts the time only when it is not earlier than mCurrentTime, and then clears mIsWait.
     */
    public void getNextFrame(long deltaTimeUS) {
        if (deltaTimeUS >= mCurrentTime) {
            mDeltaTimeUS = deltaTimeUS;
            mIsWait = false;
        }
    }

    public long getPassrangeGap(){
        return mPassrangeGap;
    }

    public String getPath(){
        return mPath;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Cycles through the tail list: each call returns a new AudioBuffer for mTailIndex and
     * advances it; the copy of the last element is marked end-of-stream and the index wraps to 0.
     * With three buffers the calls return 0, 1, 2 (end-of-stream), then 0 again; an empty list
     * gives null.
     */
    public AudioBuffer getTailBuffer(){

        synchronized (mTailBuffers) {
        if(mTailBuffers.size() > 0) {

            AudioBuffer buffer = mTailBuffers.get(mTailIndex);

            AudioBuffer clone = new AudioBuffer(buffer.data, mSampleRate, mChannelCount, buffer.info, buffer.decoderId, buffer.index);

            clone.isEOS = buffer.isEOS;
            clone.sampleRate = buffer.sampleRate;

            // Last element reached: the end-of-stream mark on the copy is what ends tail mixing in
            // procAudioOutputBufferPlay.
            if(mTailIndex >= mTailBuffers.size() - 1) {
                mTailIndex = 0;
                clone.isEOS = true;

            } else {
                mTailIndex ++;
            }

            return clone;
        }
        }

        return null;
    }

    public int getTailIndex(){
        return mTailIndex;
    }

    public boolean getTailReady(){
        return tailReady;
    }

    /**
     * Full above 100 queued buffers; a null deque, as after release, also counts as full.
     */
    boolean isBufferfull() {

        if (mAudioBuffers != null)
            return mAudioBuffers.size() > 100;
        else
            return true;
    }

    public boolean isModeEncode() {
        return mModeEncode;
    }

    public boolean isPause() {
        return mIsPause.get();
    }

    /**
     * Mixes the data of each buffer through JBAudioMixer.mixByShort after cloning every array,
     * with the longest input length passed as the output size.
     */
    public byte[] mix(ArrayList<AudioBuffer> input){

        ArrayList<byte[]> mixInputBuffers = new ArrayList<byte[]>();
        int mixionDataSize = 0;

        for (AudioBuffer item : input) {
            mixInputBuffers.add(item.data.clone());
            mixionDataSize = Math.max(item.data.length, mixionDataSize);
        }

        return JBAudioMixer.mixByShort(mixInputBuffers, mixionDataSize);
    }

    /**
     * Byte-array form of mix; the tail-mix paths call it with the main buffer's data and the tail
     * data of the same length.
     */
    public byte[] mixByByte(ArrayList<byte[]> input){

        ArrayList<byte[]> mixInputBuffers = new ArrayList<byte[]>();

        int mixDataSize = 0;

        for (byte[] item : input) {
            mixInputBuffers.add(item.clone());
            mixDataSize = Math.max(item.length, mixDataSize);
        }


        return JBAudioMixer.mixByShort(mixInputBuffers, mixDataSize);
    }

    /**
     * Only logs the codec's diagnostic info; the codec state and this instance's flags are left as
     * they are.
     */
    @Override
    public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {

        Log.e(TAG, "VideoDecoder ERR :" + e.getDiagnosticInfo());

    }

    /**
     * Runs on mHandler's thread for each free input buffer. An index that is returned from without
     * queuing stays with this instance until the next flush, when start makes the codec offer its
     * input buffers again.
     */
    @Override
    public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {

        try {

            // Paused audio takes no input at all; setResume's flush and start bring the codec's
            // input buffers back.
            if (mIsAudio && mIsPause.get()) {
                return;
            }

            if (mDecoder == null) {
                Log.e(TAG, "DECODER:" + (mDecoder != null) + " EXTRACTOR:" + (mExtractor != null));
                return;
            }

            // The condition groups as (paused with a codec and no prev/next seek) or seekPause or
            // mInterrupt. The loop sleeps 1 ms per turn, stops waiting when the codec status
            // leaves 1, and returns on the first turn that sees mInterrupt, so an interrupted
            // callback queues nothing.
            while ((mIsPause.get() && mDecoder != null) && !mIsPrevSeek && !mIsNextSeek || seekPause || mInterrupt.get()) {

                isInputWaiting = true;

                LogPerSecString(" wait onInputBuffer id:" + mUri);

                Thread.sleep(1);


                // Stop waiting once the codec is no longer enabled
                if (mCodecStatus.get() != 1)
                    break;

                // Interrupted while waiting
                if (mInterrupt.get())
                    return;
            }

            // A codec released while waiting leaves nothing to queue into; the status becomes 0.
            isInputWaiting = false;

            if (mDecoder == null) {
                Log.e(TAG, "DECODER NULL");
                mCodecStatus.set(0);
                return;
            }

            // Non-audio and audio-only instances check whether the next sample lies in a pass
            // range; if passCheck jumped past one it has flushed and started the codec again, so
            // this index belongs to the codec before the flush and is dropped.
            if (!mIsAudio || mIsAudioOnly) {
                synchronized (mExtractorLock) {

                    boolean skip = passCheck(mExtractor.getSampleTime());

                    // The extractor jumped over a pass range, nothing is queued this time
                    if (skip) {
                        return;
                    }
                }
            }

            try {

                // The read holds mExtractorLock, the same monitor setDisable's task holds while it
                // releases codec and extractor, so both cannot touch them at once.
                synchronized (mExtractorLock)  {

                    // Queue input
                    procAudioInputBuffer(mediaCodec, index);
                }

            } catch (MediaCodec.CodecException ex) {

                Log.e(TAG,"CodecException - procAudioInputBuffer id:" + mDecoderId );
                ex.printStackTrace();
                // Codec errors from queuing go to tryRecover, which decides from the exception's
                // kind whether to reconfigure.
                tryRecover(ex);

            } catch (Exception ex) {

                Log.e(TAG,"Exception - procAudioInputBuffer id:" + mDecoderId );
                ex.printStackTrace();
            }

        } catch (Exception e) {

            Log.e(TAG, "ERR :" + mPath );
            e.printStackTrace();
        }
    }

    /**
     * In play or encode mode, an unpaused codec's output goes to procAudioOutputBufferPlay with
     * mEos recording the end-of-stream flag; while paused the buffer is handed back without being
     * read.
     */
    @Override
    public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {

        try {

            info = bufferInfo;

            if (!mIsPause.get() || mDecoder == null) {

                if (mDecoder == null) {
                    return;
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.e(TAG, "onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM");
                }

                mEos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                try {
                    // Dequeue output
                    procAudioOutputBufferPlay(mediaCodec, index, bufferInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    // Paused: the output is discarded so the codec can reuse the buffer;
                    // exceptions are ignored.
                    mDecoder.get().releaseOutputBuffer(index, false);
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            // Exceptions reach the log only for non-audio instances; audio ones are dropped.
            if (!mIsAudio) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs; mSampleRate and mChannelCount keep the values setup read from the extractor
     * format.
     */
    @Override
    public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {

        if(mIsAudio) {
            Log.e(TAG, " onOutputFormatChanged  callback :" + (mCallback != null));
        } else {
            Log.e(TAG, "VideoDecoder onOutputFormatChanged " + mediaFormat);
        }

    }

    /**
     * Asks AssetInfo for a pass range that covers the timestamp; none means false and nothing
     * moves. Otherwise the extractor is moved past the range by flush, seek and start with
     * mInterrupt raised, mPassrangeGap records how far past the range end the extractor landed,
     * and true is returned. Audio-only, main audio and other instances choose the landing point
     * differently.
     */
    public boolean passCheck(long timeStamp) {

        long startTime = System.currentTimeMillis();

        TimeRange deltaPass = mTimeInfo.calculatePassRanges(timeStamp);

        if (deltaPass == null) {
            return false;
        }

        else {

            long exCurrentTime = mExtractor.getSampleTime();

            if (mIsAudioOnly) {


                // deltaPass is non-null in this branch, so this is the range's upper bound.
                long deltaPassPos = deltaPass != null ? deltaPass.getUpper() : timeStamp;

                // A target inside an intro of positive duration, with a loop offset smaller than
                // the intro, is not skipped here: false is returned and the extractor stays.
                long intro = mTimeInfo.introRange.getDurationValue();
                long exceptIntro = mTimeInfo.offsetTime.getValue();

                // ExceptIntro & NextSeek On
                if ((intro > 0 && deltaPassPos < intro) && exceptIntro < intro) {
                    Log.logInfo("AudioIssue passCheck intro:" + intro + " offset:" + exceptIntro + " delta:" + deltaPassPos + " timestampUs:" + timeStamp);
                    return false;
                }


                // When looping and the range end reaches the loop end, the target becomes the end
                // of the pass range that covers the loop offset, or the offset itself when no
                // range covers it or that range ends at or beyond the file duration.
                if(mIsLoop){
                    Log.logInfo("AudioLoopIssue deltaPass:" + deltaPassPos + " loopRange:" + mTimeInfo.loopRange.getEndValue());

                    if(deltaPassPos >= mTimeInfo.loopRange.getEndValue()){
                        TimeRange deltaPass2Range =mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());

                        if(deltaPass2Range != null) {

                            long deltaPassPos2 =  deltaPass2Range.getUpper();
                            Log.logInfo("AudioLoopIssue 1 upper:" + deltaPassPos2);

                            if(deltaPassPos2 >= mTimeInfo.fileDuration.getValue()){
                                Log.logInfo("AudioDecoder  deltaPassPos:" + deltaPassPos2 + " fileEnd:" + mTimeInfo.fileDuration.getValue());
                                deltaPassPos2 = mTimeInfo.offsetTime.getValue();
                            }

                            deltaPassPos = deltaPassPos2;
                        } else {
                            deltaPassPos = mTimeInfo.offsetTime.getValue();
                        }
                    }
                }

                // The flush, seek and start run with mInterrupt raised so no input callback reads
                // from the extractor in between.
                mInterrupt.set(true);

                try {
                    mDecoder.get().flush();
                } catch (Exception e) {}

                extractorSeek(deltaPassPos, MediaExtractor.SEEK_TO_NEXT_SYNC);

                try {
                    mDecoder.get().start();
                } catch (Exception e) {}

                mInterrupt.set(false);

            }
            /**
             * Via mainAudio only
             */
            else if (mIsAudio && !mIsAudioOnly) {

                // Main audio needs the video reference extractor from setModeEncode; without it no
                // skip happens.
                if (mReferExtractor == null)
                    return false;

                long deltaPassPos = deltaPass.getUpper();

                if(deltaPassPos >= mTimeInfo.fileDuration.getValue()){
                    return false;
                }

                // The video extractor finds the first video sync sample after the range, and audio
                // then seeks to that sample's time, so audio resumes where video can resume; a
                // range ending at or beyond the file duration is not skipped.
                mReferExtractor.seekTo(deltaPassPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
                long currentPos = mReferExtractor.getSampleTime();

                mInterrupt.set(true);

                try {
                    mDecoder.get().flush();
                } catch (Exception e) {}

                // Same bracketing as the audio-only branch, with the audio extractor sent to the
                // video sync time.
                extractorSeek(currentPos, MediaExtractor.SEEK_TO_NEXT_SYNC);

                try {
                    mDecoder.get().start();
                } catch (Exception e) {}

                mInterrupt.set(false);

            }
            /**
             * Via non-audio track
             */
            else {

                // Other instances seek straight to the first sync sample after the range end.
                mInterrupt.set(true);

                try {
                    mDecoder.get().flush();
                } catch (Exception e) {}

                extractorSeek(deltaPass.getUpper(), MediaExtractor.SEEK_TO_NEXT_SYNC);

                try {
                    mDecoder.get().start();
                } catch (Exception e) {}

                mInterrupt.set(false);

            }

            mBeforeSeek2 = mExtractor.getSampleTime();
            // Example: a range ending at 10,000,000 with the next sync sample at 10,021,333 gives
            // a gap of 21,333, which encode-mode output later subtracts from each buffer's
            // timeline time.
            mPassrangeGap = mBeforeSeek2 - deltaPass.getUpper();

            Log.e(TAG,timeStamp + " AddAudioItem passCheck, TRUE to Pos:" + deltaPass.getUpper() + " start:" + deltaPass.getStartValue() +  " curr:" + mBeforeSeek2 + "  procTime:" + (System.currentTimeMillis() - startTime) + "  uri:" + mUri + " audio:" + mIsAudio + " passGap:" + mPassrangeGap);
            Log.e(TAG,"AddAudioItem passCheck realTime:" + mTimeInfo.getRealTime(mBeforeSeek2) + "  bef:" + mTimeInfo.getRealTime(mCurrentTime) + " passGap:" + mPassrangeGap + " audio:" + mIsAudio);


            return true;
        }

    }

    /**
     * Returns null on an empty deque without removing anything.
     */
    public AudioBuffer peekFirst(){
        return mAudioBuffers.peekFirst();
    }

    /**
     * Note :
     * Continual Audio Import
     * Both Mode. encode, render
     */
    public AudioBuffer pollFirst(){

        // Consumer side of the deque. When a looping secondary or audio-only track hands out a
        // buffer at or past the loop end, the buffer may be marked as a loop reset with the loop
        // offset, and the decoder restarts from that offset.
        AudioBuffer buffer = mAudioBuffers.pollFirst();

        if (buffer != null) {

            long currentTimeStamp = buffer.info.presentationTimeUs;

            // Same loop-end test as checkTailMix, applied to the buffer being handed out.
            if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) &&(currentTimeStamp >= mTimeInfo.loopRange.getEndValue()) && mIsLoop) {

                TimeRange deltaPass = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());

                if (deltaPass == null) {

                    long nextSeekTime = mTimeInfo.offsetTime.getValue();

                    long exceptIntro = mTimeInfo.offsetTime.getValue();
                    Log.logInfo("AudioDecoder  pollFirst loopCheck \nexIntro:" + mTimeInfo.exceptIntro+"\noffset:"+ exceptIntro+"\nintro:" + mTimeInfo.introRange.getDurationValue()
                    );


                    // Restart only when no pass range covers the offset, the intro is not
                    // excepted, and the offset lies within the intro duration; the buffer's
                    // isLoopReset and loopOffset tell the consumer where playback continues.
                    if (!mTimeInfo.exceptIntro && exceptIntro <= mTimeInfo.introRange.getDurationValue()){
                        buffer.isLoopReset = true;
                        buffer.loopOffset = mTimeInfo.offsetTime.getValue();

                        mInterrupt.set(true);

                        try {
                            mDecoder.get().flush();
                        } catch (Exception e) {
                        }

                        try {

                            // The extractor goes to the sync sample closest to the offset, and
                            // clearBuffer drops everything decoded after the returned buffer, so
                            // the next buffers come from the offset.
                            extractorSeek(nextSeekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                            clearBuffer();

                        } catch (Exception e) {

                        }

                        try {
                            mDecoder.get().start();
                        } catch (Exception e) {

                        }

                        mInterrupt.set(false);
                    }

                    Log.logInfo("PollCheck 1");
                }else{
                    Log.logInfo("PollCheck 2");
                }


            }
        }

        return buffer;
    }

    /**
     * Decodes the source synchronously on a new thread, from the sync sample at or before
     * startOffset to the end of the stream or until release sets mCancelPrepare, and appends every
     * decoded output to mIntroBuffers. The list is emptied and introReady cleared first;
     * introReady becomes true when the loop ends, and introIndex is left unchanged.
     */
    public void prepareIntroBuffer(Uri uri, AssetFileDescriptor afd, long startOffset){

        introReady.set(false);
        mIntroBuffers.clear();

        // The thread owns its own codec and extractor, so the main decoder's extractor position
        // and codec state are untouched.
        Thread thread = new Thread() {

            public void run() {
                super.run();
                MediaCodec codec = null;
                MediaExtractor extractor = null;
                long lastInputTime = 0;

                // EXTRACTOR
                try {
                    extractor = MediaUtils.createMediaExtractorForMimeType(mContext, uri, afd, "audio/");
                    extractor.selectTrack(extractor.getSampleTrackIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    int samplerate = 0;
                    int channelCount = 0;
                    String mime = null;

                    try {

                        MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
                        mime = format.getString(MediaFormat.KEY_MIME);

                        samplerate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                        codec = AVUtil.createDecoderByType(mime,false);

                        codec.configure(format, null, null, 0);

                        Log.logInfo("codec name2:" + codec.getCodecInfo().getName());

                        codec.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // SEEK_TO_PREVIOUS_SYNC makes decoding start at or before startOffset, so the
                    // first buffers can cover it.
                    extractor.seekTo(startOffset, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                    boolean isEOS = false;

                    boolean inputEOS = false;

                    // Each turn queues at most one input sample, then waits up to 10 ms for one
                    // output, so input and output advance together until output reports end of
                    // stream.
                    while (!isEOS && !mCancelPrepare.get()) {

                        if (!inputEOS) {
                            try {

                                // Get input buffer index
                                final int index = codec.dequeueInputBuffer(TIME_OUT);

                                if (index >= 0) {

                                    // Get the ByteBuffer
                                    ByteBuffer buffer = codec.getInputBuffer(index);

                                    // Read the sample data into the ByteBuffer
                                    long sampleTime = extractor.getSampleTime();

                                    // The last valid sample time is kept so an end-of-stream
                                    // marker queued after a failed read still carries a timestamp.
                                    if (sampleTime >= 0) {
                                        lastInputTime = sampleTime;
                                    }

                                    // Get the input sample data
                                    final int size = extractor.readSampleData(buffer, 0);

                                    // Check end of stream
                                    if (!extractor.advance()) {

                                        Log.logInfo("AudioDecoder EOS Reached " + JBPlayerLog.getUsTimeString(sampleTime) + " timestampUs:" + sampleTime + " size:" + size + " lastInputTime:" + lastInputTime);

                                        // advance() returned false, so this sample is the last: it
                                        // is queued with the end-of-stream flag, or, when the read
                                        // returned no data, an empty end-of-stream buffer stamped
                                        // with lastInputTime is queued instead.
                                        if (size >= 0 && sampleTime >= 0) {
                                            // Queue input
                                            codec.queueInputBuffer(index, 0, size, sampleTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                                        } else {
                                            // Queue input
                                            codec.queueInputBuffer(index, 0, 0, lastInputTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        }

                                        // Mark as input EOS
                                        inputEOS = true;

                                    }

                                    // Normal decoding
                                    else {

                                        // Queue input
                                        codec.queueInputBuffer(index, 0, size, sampleTime, 0);

                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        // Negative indices, such as try-again or format-changed, skip the copy and
                        // the loop continues; an exception in either half ends the loop.
                        try {

                            // Get output buffer index
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                            // Get output buffer index
                            final int index = codec.dequeueOutputBuffer(bufferInfo, TIME_OUT);

                            // Data available
                            if (index != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && index >= 0) {

                                // ByteBuffer
                                ByteBuffer byteBuffer = codec.getOutputBuffer(index);

                                // Create a new Buffer object and copy PCM data from native memory (ByteBuffer) to Java memory (byte[])
                                byte[] data = new byte[byteBuffer.remaining()];

                                // The PCM is copied out because the output buffer goes back to the
                                // codec a few lines later.
                                byteBuffer.get(data);

                                // Each stored buffer gets its own BufferInfo copy.
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                info.presentationTimeUs = bufferInfo.presentationTimeUs;
                                info.flags = bufferInfo.flags;
                                info.offset = bufferInfo.offset;
                                info.size = bufferInfo.size;

                                AudioBuffer audioBuffer = new AudioBuffer(data, samplerate, channelCount, info, mDecoderId, index);

                                // All decoded frames have been rendered, we can stop playing now
                                if ((audioBuffer.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    // Output end-of-stream stops the loop after this buffer is
                                    // stored with isEOS set.
                                    isEOS = true;
                                    audioBuffer.isEOS = isEOS;
                                }

                                synchronized (mIntroBuffers) {
                                    mIntroBuffers.add(audioBuffer);
                                }

                                codec.releaseOutputBuffer(index, false);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    // Set even when the loop ended by cancellation or by an exception, so
                    // readiness does not mean the whole file was decoded.
                    introReady.set(true);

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

                    Log.logInfo("ReleaseIssue prepareIntro AudioRelease id:" + mDecoderId);

                    try {
                        codec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        extractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Read for the log line only.
                    long offset = mTimeInfo.offsetTime.getValue();
                    long intro = mTimeInfo.introRange.getDurationValue();

                    Log.logInfo("prepare introBuffer Done. size:" + mIntroBuffers.size() + " uri:" + String.valueOf(uri) + " offset:" + offset + " introIndex:" + introIndex.get());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.setName("getAudioBuffer Thread()");
        thread.start();

    }

    /**
     * Decodes from the sync sample at or before loopEnd minus 200000 µs to the end of the stream
     * on a new thread, keeping only outputs between one frame before loopEnd and the loop or file
     * end. mTailBuffers is replaced by a new list at once, before the thread has stored anything,
     * and isCompletedMusic is set.
     */
    public void prepareMixBuffer(long loopEnd) {

        isCompletedMusic = true;

        mTailBuffers = new ArrayList<>();

        // Like the intro thread, this one uses its own codec and extractor and stops on
        // mCancelPrepare.
        Thread thread = new Thread() {

            public void run() {
                super.run();

                MediaCodec codec = null;
                MediaExtractor extractor = null;

                // EXTRACTOR
                try {
                    extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
                    extractor.selectTrack(extractor.getSampleTrackIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    int samplerate = 0;
                    String mime;

                    try {

                        MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
                        mime = format.getString(MediaFormat.KEY_MIME);

                        samplerate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                        // Created directly by MIME type rather than through AVUtil as the main and
                        // intro codecs are.
                        codec = MediaCodec.createDecoderByType(mime);

                        codec.configure(format, null, null, 0);

                        Log.logInfo("codec name2:" + codec.getCodecInfo().getName());

                        codec.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.logInfo("");

                    // Decoding starts before the loop end; outputs earlier than the kept window
                    // are decoded and discarded.
                    extractor.seekTo(loopEnd-200000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                    boolean inputEOS = false;
                    boolean isEOS = false;

                    // Same end-of-stream handling as the intro loop: the last valid sample time
                    // stamps an empty end-of-stream buffer after a failed read.
                    long lastInputTime = 0;

                    while (!isEOS && !mCancelPrepare.get()) {

                        if (!inputEOS) {
                            try {

                                // Get input buffer index
                                final int index = codec.dequeueInputBuffer(TIME_OUT);

                                if (index >= 0) {

                                    // Get the ByteBuffer
                                    ByteBuffer buffer = codec.getInputBuffer(index);

                                    // Read the sample data into the ByteBuffer
                                    long sampleTime = extractor.getSampleTime();

                                    if(sampleTime >= 0) {
                                        lastInputTime = sampleTime;
                                    }

                                    // Get the input sample data
                                    final int size = extractor.readSampleData(buffer, 0);

                                    // Check end of stream
                                    if (!extractor.advance()) {

                                        Log.logInfo("TailBuffer EOS Reached  "+ JBPlayerLog.getUsTimeString(sampleTime) + " timestampUs:" + sampleTime + " size:" + size + " lastInputTime:" + lastInputTime);

                                        if (size >= 0 && sampleTime >= 0) {
                                            // Queue input
                                            codec.queueInputBuffer(index, 0, size, sampleTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                                        } else {
                                            // Queue input
                                            codec.queueInputBuffer(index, 0, 0, lastInputTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        }

                                        // Mark as input EOS
                                        inputEOS = true;
                                    }

                                    // Normal decoding
                                    else {

                                        // Queue input
                                        codec.queueInputBuffer(index, 0, size, sampleTime, 0);

                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        try {

                            // Get output buffer index
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                            // Get output buffer index
                            final int index = codec.dequeueOutputBuffer(bufferInfo, TIME_OUT);

                            // Data available
                            if (index != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && index >= 0) {

                                // ByteBuffer
                                ByteBuffer byteBuffer = codec.getOutputBuffer(index);

                                // Create a new Buffer object and copy PCM data from native memory (ByteBuffer) to Java memory (byte[])

                                byte[] data = new byte[byteBuffer.remaining()];
                                byteBuffer.get(data);

                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                info.presentationTimeUs = bufferInfo.presentationTimeUs;
                                info.flags = bufferInfo.flags;
                                info.offset = bufferInfo.offset;
                                info.size = bufferInfo.size;


                                // Stored with a channel count of 0; getTailBuffer builds its
                                // copies with this decoder's channel count instead.
                                AudioBuffer audioBuffer = new AudioBuffer(data, samplerate, 0, info, mDecoderId, index);

                                // All decoded frames have been rendered, we can stop playing now
                                if ((audioBuffer.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    isEOS = true;
                                    audioBuffer.isEOS = isEOS;
                                }

                                // The window ends at loopSeconds when that is positive, otherwise
                                // at the file duration.
                                long loopSeconds = mTimeInfo.loopSeconds.getValue();
                                long endTime = loopSeconds <= 0? mTimeInfo.fileDuration.getValue():loopSeconds;

                                // Kept when the timestamp is after loopEnd minus one frame and not
                                // after the window end; with loopEnd 30,000,000 and a frame of
                                // 23,219, timestamps in (29,976,781, endTime] are kept.
                                if (bufferInfo.presentationTimeUs > loopEnd - mFramePerUS && bufferInfo.presentationTimeUs <= endTime)
                                {
                                    synchronized (mTailBuffers) {
                                        mTailBuffers.add(audioBuffer);
                                    }
                                    Log.logInfo("prepare tail  Add :" + bufferInfo.presentationTimeUs + " flag:" + info.flags + " size:" + audioBuffer.data.length + " loopSeconds:" + mTimeInfo.loopSeconds.getValue());


                                }

                                codec.releaseOutputBuffer(index, false);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    // Teardown runs after the loop however it ended; each step's exception is
                    // printed and the next step still runs.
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

                    Log.logInfo("ReleaseIssue prepareMix AudioRelease id:" + mDecoderId);

                    try {
                        codec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        extractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // tailReady is not set here, so getTailReady does not report this thread's
                    // completion.
                    Log.logInfo("prepare tailBuffer Done. size:" + mTailBuffers.size()+" loopEnd:"+loopEnd+" loopSec:"+mTimeInfo.loopSeconds.getValue());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.setName("getAudioBuffer Thread()");
        thread.start();


    }

    /**
     * Runs under mExtractorLock from the input callback. A pending seek is applied first; a seek
     * that flushed the codec ends the call, else one sample is read and queued. The last sample,
     * or a failed read, is queued with the end-of-stream flag, and a missing timestamp becomes the
     * file duration. When looping, the extractor then moves back to the loop offset, or past a
     * pass range at the offset. The output side flushes and restarts the codec once that
     * end-of-stream buffer comes out.
     */
    public void procAudioInputBuffer(MediaCodec mediaCodec, int index) {

        // Seek Request Check. A seek that flushed and restarted the codec took this input index
        // back; the restarted codec offers its input buffers again, so nothing is queued here.
        if (seekCheck() && mIsSeekConfirm && !mIsAudioOnly) {
            // seekCheck runs on every call, so a pending mSeekPos is applied before any sample is
            // read.
            return;
        }

        // setDisable's task may have released the extractor; the index is then dropped.
        if (mExtractor == null) {
            return;
        }

        // A null or full buffer makes the call return without queuing this index.
        ByteBuffer buffer = mediaCodec.getInputBuffer(index);

        if (buffer != null && buffer.remaining() > 0) {

            long sampleTime = mExtractor.getSampleTime();

            // Kept so a failed read at the end still has a sensible time to log.
            if(sampleTime >= 0) {
                mLastInputTime = sampleTime;
            }

            // A flush-seek-start on another thread is under way; nothing is read so no sample from
            // the old position enters the restarted codec.
            if (mInterrupt.get()) {
                Log.logInfo("AudioIssue readSampleData Cancel:" + mDecoderId +" isAudioOnly:"+ mIsAudioOnly);
                return;
            }

            // readSampleData returns -1 when no sample is left; advance then returns false too,
            // and the end-of-stream path below runs.
            int size = mExtractor.readSampleData(buffer, 0);

            boolean advance = mExtractor.advance();

            // A sample that has a successor is queued without flags.
            if (advance && size >= 0) {
                // Queue input
                mediaCodec.queueInputBuffer(index, 0, size, sampleTime, 0);
            }
            else{

                // Example for the timestamp below: a sample at 59,980,000 keeps that time, while a
                // failed read with sample time -1 is stamped with the file duration, and size -1
                // is queued as 0 bytes.
                Log.logInfo("AudioDecoder EOS Reached " + sampleTime + " size:" + size + " advance:" + advance + " fileEnd:" + mTimeInfo.fileDuration.getValue());
                long insertTime = sampleTime < 0 ? mTimeInfo.fileDuration.getValue() : sampleTime;

                // Queue input
                mediaCodec.queueInputBuffer(index, 0, size < 0 ? 0 : size, insertTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                // Loop: move the extractor back to the loop offset
                if (mIsLoop){

                    // When looping, the extractor is moved back at once so that, after the output
                    // side flushes and starts the codec on the end-of-stream buffer, the next
                    // input comes from the loop offset, or from the end of a pass range that
                    // covers it.
                    TimeRange deltaPass = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());

                    long currentPos = 0;

                    if (deltaPass != null){
                        currentPos = deltaPass.getUpper();

                        // Pass range ends beyond the file
                        if(currentPos >= mTimeInfo.fileDuration.getValue()){
                            Log.logInfo("AudioDecoder procAudioInputBuffer  deltaPassPos:" + currentPos + " fileEnd:" + mTimeInfo.fileDuration.getValue());
                            currentPos = mTimeInfo.offsetTime.getValue();
                        }

                    }
                    else {
                        currentPos = mTimeInfo.offsetTime.getValue();
                    }

                    // Raised around the seek so other input paths skip reading while the position
                    // changes.
                    mInterrupt.set(true);

                    extractorSeek(currentPos, MediaExtractor.SEEK_TO_NEXT_SYNC);

                    mInterrupt.set(false);
                }
            }

        }

    }

    /**
     * Post-processes one decoded output: drops outputs before a seek target, copies the PCM and
     * releases the codec buffer, tracks elapsed time, triggers the loop jump and tail mixing near
     * the loop end, then paces and hands the buffer to the callback, or queues it in encode mode.
     * An end-of-stream output while looping flushes and starts the codec. Exceptions anywhere are
     * printed and the buffer is lost.
     */
    public void procAudioOutputBufferPlay(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {

        try {

            if (mAudioSeekTime >= 0) {

                // Example: a seek that landed at 5,015,000 drops an output at 4,992,000; the first
                // output at or after 5,015,000 turns the filter off.
                if (bufferInfo.presentationTimeUs < mAudioSeekTime) {

                    try {

                            mDecoder.get().releaseOutputBuffer(index, false);
                    } catch (Exception e) {
                        Log.logInfo("CodecException : " + mPath);
                        e.printStackTrace();
                    }

                    return;

                } else {
                    mAudioSeekTime = -1;
                }
            }

            // Rewinding makes the copy start at byte 0 and run to the buffer's limit.
            ByteBuffer output = mediaCodec.getOutputBuffer(index);
            output.rewind();

            byte[] data = new byte[output.remaining()];
            output.get(data);

            // The codec buffer goes back at once; everything after works on the copy.
            if (mDecoder != null)
                mDecoder.get().releaseOutputBuffer(index, false);

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e(TAG, "AudioPlayerIssue AudioDecoder onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM " + bufferInfo.presentationTimeUs);
            }

            // Only forward steps count: from 1,000,000 to 1,023,219 adds 23,219, while a jump back
            // to 500,000 after a loop adds nothing and just moves mLastAudioTime.
            if (bufferInfo.presentationTimeUs >= mLastAudioTime) {
                mElapsedTime += (bufferInfo.presentationTimeUs - mLastAudioTime);
            }

            mLastAudioTime = bufferInfo.presentationTimeUs;

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.presentationTimeUs = bufferInfo.presentationTimeUs;
            info.flags = bufferInfo.flags;
            info.offset = bufferInfo.offset;
            info.size = bufferInfo.size;

            // Wraps the copied PCM and a fresh BufferInfo copy; the tail-mix code below may
            // replace its data or the whole object.
            AudioBuffer audioBuffer = new AudioBuffer(data, mSampleRate, mChannelCount, info, mDecoderId, index);

            // Filter wrong frame date
            if(mTailMixStartTime >= 0 && bufferInfo.presentationTimeUs != mTailMixStartTime){
                // Reached while a loop jump waits for its first output: any output with another
                // timestamp, including ones decoded before the flush, is dropped after its buffer
                // was released.
                Log.logInfo("AudioIssue mTailMixStartTime not Matched MixStart:" + mTailMixStartTime + " currFrame:" + bufferInfo.presentationTimeUs);
                return;
            }


            long currentTimeStamp = bufferInfo.presentationTimeUs;

            // Triggers on the output whose next frame would reach the loop end: with a loop end of
            // 30,000,000 and a 23,219 µs frame, an output at 29,976,781 or later qualifies.
            if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) && (currentTimeStamp + mFramePerUS >= mTimeInfo.loopRange.getEndValue()) && mIsLoop) {

                // The loop restarts from offsetTime, which setLoop sets to the loop start.
                long offsetTime = mTimeInfo.offsetTime.getValue();

                boolean exceptIntro = mTimeInfo.exceptIntro;

                // With the intro excepted and the offset inside the intro, the restart is
                // cross-mixed with the tail list, so it needs prepareMixBuffer's buffers;
                // otherwise a plain jump is made for non-secondary tracks.
                if (exceptIntro && offsetTime <= mTimeInfo.introRange.getDurationValue()) {

                    if (mTailBuffers.size() > 0) {
                        // Together with the outer test this limits the trigger to outputs from one
                        // frame before the loop end up to the loop end itself, so later outputs do
                        // not trigger a second jump.
                        if ((currentTimeStamp + mFramePerUS >= mTimeInfo.loopRange.getEndValue()) && (currentTimeStamp + mFramePerUS) <= mTimeInfo.loopRange.getEndValue() + mFramePerUS) {

                            // Synchronize and set to force Pause.
                            mInterrupt.set(true);

                            try {
                                mDecoder.get().flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            extractorSeek(offsetTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                            // Where the extractor landed; outputs are now filtered until one with
                            // this time arrives, which then starts the mix.
                            mTailMixStartTime = mExtractor.getSampleTime();
                            // The current output is the cut frame; mixing is still off, so the
                            // cut-frame branch below handles this same output within this call.
                            mTailMixCutTime = currentTimeStamp;

                            Log.logInfo("AudioIssue mTailMixStartTime Triggered. TimeStamp:" + currentTimeStamp + " fpsTime:" + mFramePerUS + " offset:" + offsetTime + " loopRange:" + mTimeInfo.loopRange.getDurationValue() + " loopSeconds:" +
                                    mTimeInfo.loopSeconds.getValue() + " mTailMixStartTime:" + mTailMixStartTime + " tailBufferSize:" + mTailBuffers.size() + " mTailMixOnce:" + mTailMixOnce + " mIsPause:" + mIsPause.get());

                            try {
                                mDecoder.get().start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mInterrupt.set(false);

                        }

                    }

                } else if (!mTimeInfo.getIsSecondaryTrack()) {

                    // Synchronize and set to force Pause.
                    mInterrupt.set(true);

                    // Loop jump without mixing for audio-only tracks that do not meet the tail-mix
                    // conditions; secondary tracks that do not meet them are not moved here.
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    extractorSeek(offsetTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    Log.logInfo("AudioIssue Loop Triggered. TimeStamp:" + currentTimeStamp + " fpsTime:" + mFramePerUS + " offset:" + offsetTime);

                    try {
                        mDecoder.get().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mInterrupt.set(false);

                }

            }

            // Mix from here, if Tail start
            if (mTailMixEnabled) {

                // Tail mixing is active: this output is mixed with the next tail bytes of the same
                // length.
                ByteBuffer mainByteBuffer = null;
                ByteBuffer tailByteBuffer = null;
                byte[] mainData = audioBuffer.data;

                // Outputs shorter than this length are padded first.
                int requiredSize = GlobalCodec.getAudioDataLength(2);

                // Padding puts zeros in front: with a required 4096 bytes and 3000 bytes of data,
                // 1096 zero bytes come first and the data fills the rest.
                if(mainData.length < requiredSize){

                    Log.logInfo("AudioIssue maind Data insufficient :" + mainData.length);

                    byte[] fillData = new byte[requiredSize];

                    int insufficientSize = (requiredSize - mainData.length);
                    mainByteBuffer = ByteBuffer.wrap(fillData);
                    mainByteBuffer.position(insufficientSize);
                    mainByteBuffer.put(mainData);

                    audioBuffer.data = fillData.clone();

                    mainData = audioBuffer.data;

                }

                // Tail bytes for this mix, zero-filled where nothing is written.
                byte[] tailData = new byte[mainData.length];
                tailByteBuffer = ByteBuffer.wrap(tailData);

                AudioBuffer tailAudioBuffer = null;

                // Leftover bytes from the last mix go first, so the tail continues without a gap.
                if(tempBuffer != null && tempBuffer.length > 0) {

                    Log.logInfo("AudioIssue TailMix input tempBuffer pos:" + tailByteBuffer.position() + " put:" + tempBuffer.length + " maindataSize:" + mainData.length + " tailByteBuffer:" + tailByteBuffer.remaining());

                    tailByteBuffer.put(tempBuffer.clone());

                    tempBuffer = null;

                } else {

                    tailAudioBuffer = getTailBuffer();

                    // An empty tail buffer ends mixing and discards any leftover.
                    if (tailAudioBuffer.data.length <= 0) {

                        Log.logInfo("AudioIssue 1 tailBuffer eos:" + tailAudioBuffer.isEOS);

                        mTailMixEnabled = false;
                        tempBuffer = null;

                    } else {
                        // Copies as much of the tail buffer as fits and keeps the rest in
                        // tempBuffer for the next mix.
                        int fit = Math.min(tailAudioBuffer.data.length, tailByteBuffer.remaining());
                        tailByteBuffer.put(tailAudioBuffer.data, 0, fit);
                        if (fit < tailAudioBuffer.data.length) {
                            tempBuffer = Arrays.copyOfRange(tailAudioBuffer.data, fit, tailAudioBuffer.data.length);
                            tempBufferTimeStamp = tailAudioBuffer.info.presentationTimeUs;
                        }
                    }

                }

                // Tops up the tail bytes from the next tail buffer when the leftover did not fill
                // them.
                if(tailByteBuffer.position() < mainData.length) {

                    // Bytes still missing: with 4096 bytes of main data and 1000 leftover bytes,
                    // 3096 are taken from the next tail buffer and its remaining bytes become the
                    // new leftover.
                    int ff = mainData.length - tailByteBuffer.position();

                    tailAudioBuffer = getTailBuffer();

                    if(tailAudioBuffer.data.length <= 0){

                        Log.logInfo("AudioIssue 2 tailBuffer eos:" + tailAudioBuffer.isEOS +" time:" + tailAudioBuffer.info.presentationTimeUs + " pos:" + tailByteBuffer.position());

                        mTailMixEnabled = false;
                        tempBuffer = null;

                    } else {

                        ByteBuffer pb = ByteBuffer.wrap(tailAudioBuffer.data);
                        pb.rewind();

                        // Bytes of that tail buffer beyond the part used here; they are kept in
                        // tempBuffer.
                        int remainSize = tailAudioBuffer.data.length-ff;
                        byte[] fillSize = new byte[ff];
                        byte[] tempSize = new byte[remainSize];

                        pb.get(fillSize);

                        tailByteBuffer.put(fillSize);

                        Log.logInfo("AudioIssue TailMix input tailBuffer pos:" + tailByteBuffer.position() + " put:" + ff + " remain:" + pb.remaining() + " rSize:" + remainSize);
                        Log.logInfo("AudioIssue TailMix input tailBuffer time:" + tailAudioBuffer.info.presentationTimeUs + " tempTime:" + tempBufferTimeStamp);

                        if (remainSize > 0) {

                            pb.get(tempSize);

                            tempBuffer = tempSize.clone();
                            tempBufferTimeStamp = tailAudioBuffer.info.presentationTimeUs;
                        }

                    }

                }

                // getTailBuffer marks its copy end-of-stream when it wraps past the last element,
                // so mixing stops once the tail list has been used up.
                if (tailAudioBuffer != null && tailAudioBuffer.isEOS) {
                    mTailMixEnabled = false;
                    tempBuffer = null;
                }


                // Both arrays have the main buffer's length, which mixByByte also uses as the
                // output size.
                ArrayList<byte[]> mixData = new ArrayList<byte[]>();
                mixData.add(mainData);
                mixData.add(tailData);

                byte[] mixByte = mixByByte(mixData);
                int mixLen = 0;
                if(mixByte != null){
                    mixLen = mixByte.length;
                }else{
                    mixLen = 0;
                }

                audioBuffer.data = mixByte.clone();

                Log.logInfo("AudioIssue TailMixed main:" + audioBuffer.info.presentationTimeUs + " size:" + audioBuffer.data.length + " tail:" + (tailAudioBuffer != null ? tailAudioBuffer.info.presentationTimeUs : 0) + " size:" + tailByteBuffer.position() + " tailMixEnabled:" + mTailMixEnabled + " mix:" + mixLen + " eos:" + (tailAudioBuffer != null ? tailAudioBuffer.isEOS : false));

            } else {

                // Cut frame: the output is replaced by a copy of the first tail buffer at or after
                // its time when one exists; the tail list must exist here.
                if(bufferInfo.presentationTimeUs == mTailMixCutTime){
                    mTailMixCutTime = -1;

                    int findIndex = findTailIndex(bufferInfo.presentationTimeUs);
                    if (findIndex < mTailBuffers.size())
                        audioBuffer = mTailBuffers.get(findIndex).clone();

                    byte[] tailBufferData = audioBuffer.data;

                    long currTime = bufferInfo.presentationTimeUs;
                    // Microseconds from this output to the loop end; negative when the output lies
                    // past it.
                    long gap = mTimeInfo.loopRange.getEndValue() - currTime ;

                    if(mTailBuffers.size() > findIndex) {

                        if (gap >= 0) {

                            AudioBuffer nextItem = findIndex + 1 < mTailBuffers.size() ? mTailBuffers.get(findIndex + 1) : null;

                            // The span this tail buffer covers is measured up to the next tail
                            // buffer, or taken as one frame when it is the last.
                            long nextGap = nextItem != null ? nextItem.info.presentationTimeUs - currTime : mFramePerUS;
                            int bufferSize = nextItem != null ? nextItem.data.length : tailBufferData.length;

                            Log.logInfo("AudioIssue nextGap:" + nextGap + " bufferSize:" + bufferSize);


                            // Microseconds per byte of this buffer.
                            float samplePerTime = (float) nextGap / (float) tailBufferData.length;

                            ByteBuffer bb = ByteBuffer.wrap(tailBufferData);
                            bb.rewind();

                            Log.logInfo("AudioIssue samplePerTime:" + samplePerTime + " data.length:" + tailBufferData.length);

                            // Bytes up to the loop end, rounded down to a multiple of 4. Example:
                            // gap 10,000, next buffer 23,219 later, 4096 bytes: 5.669 µs per byte
                            // gives 1764.07 bytes, rounded to 1764, and with a 4096-byte next
                            // buffer r_size is 2332.
                            int l_size = (int) ((gap / samplePerTime) / 4) * 4;
                            int r_size = bufferSize - l_size;

                            Log.logInfo("AudioIssue l_size:" + l_size + " r_size:" + r_size);

                            byte[] ll = new byte[l_size];
                            byte[] rr = new byte[r_size];
                            bb.get(ll);
                            bb.get(rr);

                            // The delivered buffer ends at the loop end; the bytes after it are
                            // kept for the first mix after the jump.
                            audioBuffer.data = ll.clone();

                            tempBuffer = rr.clone();
                            tempBufferTimeStamp = audioBuffer.info.presentationTimeUs;

                            // Marks for consumers that this buffer was shortened.
                            audioBuffer.isCutFrame = true;

                            Log.logInfo("AudioIssue TailStart Cut :" + audioBuffer.data.length + " time:" + bufferInfo.presentationTimeUs + " tempBuffer:" + tempBuffer.length + " nextFrame:" + (nextItem != null ? nextItem.info.presentationTimeUs : -1) + " mTailBuffers.get(0):" + mTailBuffers.get(0).info.presentationTimeUs + " mTailIndex:" + mTailIndex);

                        }else{
                            // Output past the loop end: delivered whole, and its whole data also
                            // becomes the leftover for the next mix.
                            tempBuffer = audioBuffer.data.clone();
                        }

                    }

                }

                // Check if the time is matched with MiddleFrame
                if (audioBuffer.info.presentationTimeUs == mTailMixStartTime) {

                    // First output after the loop jump: mixing starts here and mTailIndex restarts
                    // at 1, so later mixes continue with the second tail buffer.
                    mTailMixStartTime = -1;

                    mTailMixEnabled = true;

                    mTailIndex = 1;


                    ByteBuffer mainByteBuffer = null;
                    ByteBuffer tailByteBuffer = null;
                    byte[] mainData = audioBuffer.data;

                    // Same front padding as in the running-mix branch.
                    int requiredSize = GlobalCodec.getAudioDataLength(2);

                    if (mainData.length < requiredSize) {

                        Log.logInfo("AudioIssue maind Data insufficient :" + mainData.length);

                        byte[] fillData = new byte[requiredSize];

                        int insufficientSize = (requiredSize - mainData.length);
                        mainByteBuffer = ByteBuffer.wrap(fillData);
                        mainByteBuffer.position(insufficientSize);
                        mainByteBuffer.put(mainData);

                        audioBuffer.data = fillData.clone();

                        mainData = audioBuffer.data;

                    }

                    // Tail bytes for this first mix, filled from the cut frame's leftover when
                    // there is one.
                    byte[] tailData = new byte[mainData.length];
                    tailByteBuffer = ByteBuffer.wrap(tailData);
                    tailByteBuffer.rewind();

                    AudioBuffer tailAudioBuffer = null;

                    // Use the remainder left over from the cut frame first
                    if (tempBuffer != null && tempBuffer.length > 0) {

                        Log.logInfo("AudioIssue TailMix Start input tempBuffer pos:" + tailByteBuffer.position() + " put:" + tempBuffer.length + " maindataSize:" + mainData.length + " tailByteBuffer:" + tailByteBuffer.remaining());

                        tailByteBuffer.put(tempBuffer);

                        tempBuffer = null;

                        Log.logInfo("");

                    } else {

                        // Without a leftover, the tail data is the next tail buffer's own array,
                        // starting at position 0.
                        tailAudioBuffer = getTailBuffer();
                        tailData = tailAudioBuffer.data;
                        tailByteBuffer = ByteBuffer.wrap(tailData);
                    }

                    // Tops up from the next tail buffer as in the running-mix branch, unless
                    // mTailMixOnce limits mixing to this one buffer.
                    if (!mTailMixOnce && tailByteBuffer.position() < mainData.length) {

                        int ff = mainData.length - tailByteBuffer.position();

                        tailAudioBuffer = getTailBuffer();

                        ByteBuffer pb = ByteBuffer.wrap(tailAudioBuffer.data);
                        pb.rewind();

                        int remainSize = tailAudioBuffer.data.length - ff;
                        byte[] fillSize = new byte[ff];
                        byte[] tempSize = new byte[remainSize];

                        pb.get(fillSize);

                        tailByteBuffer.put(fillSize);

                        Log.logInfo("AudioIssue TailMix input tailBuffer pos:" + tailByteBuffer.position() + " put:" + ff + " remain:" + pb.remaining() + " rSize:" + remainSize);
                        Log.logInfo("AudioIssue TailMix input tailBuffer time:" + tailAudioBuffer.info.presentationTimeUs + " tempTime:" + tempBufferTimeStamp);

                        if (remainSize > 0) {

                            pb.get(tempSize);

                            tempBuffer = tempSize.clone();
                            tempBufferTimeStamp = tailAudioBuffer.info.presentationTimeUs;
                        }

                    }

                    // An end-of-stream tail copy ends mixing after this buffer.
                    if (tailAudioBuffer != null && tailAudioBuffer.isEOS)
                        mTailMixEnabled = false;


                    ArrayList<byte[]> mixData = new ArrayList<byte[]>();

                    Log.logInfo("AudioIssue TailMixed target main:" + mainData.length + " tail:" + tailData.length);


                    mixData.add(mainData);
                    mixData.add(tailData);

                    byte[] mixByte = mixByByte(mixData);
                    int mixLen = 0;
                    if (mixByte != null) {
                        mixLen = mixByte.length;
                    } else {
                        mixLen = 0;
                    }

                    audioBuffer.data = mixByte.clone();

                    Log.logInfo("AudioIssue TailMixed main:" + audioBuffer.info.presentationTimeUs + " size:" + audioBuffer.data.length + " tail:" + (tailAudioBuffer != null ? tailAudioBuffer.info.presentationTimeUs : 0) + " size:" + tailByteBuffer.position() + " tailMixEnabled:" + mTailMixEnabled + " mix:" + mixLen + " eos:" + (tailAudioBuffer != null? tailAudioBuffer.isEOS:false) + " mTailMixOnce:" + mTailMixOnce);


                    // Mix once
                    if (mTailMixOnce) {
                        // Single mix: mixing and the leftover end after this one buffer.
                        mTailMixOnce = false;
                        mTailMixEnabled = false;
                        tempBuffer = null;
                    }

                }
            }


            // In play mode the callback thread blocks here until the buffer is due; the returned
            // base is kept for the next buffer.
            if(!mModeEncode) {
                mVideoStartTime = adjustPresentationTime(mVideoStartTime, bufferInfo.presentationTimeUs + procTime*1000);
            }

            // Simple Audio Play
            if (mCallback != null && !mModeEncode) {

                // The first output delivered after a seek clears mIsSeeked.
                if (mIsSeeked) {

                    mIsSeeked = false;
                    Log.e(TAG, "AudioIssue output seeked audioTime:" + audioBuffer.info.presentationTimeUs);

                }

                // Play mode hands the buffer to the callback and does not queue it.
                mCallback.onQueueAudio(audioBuffer);

            }

            // Render Encoding
            else {

                // Encode mode for main audio: the decoder timestamp is kept in orgPresentationTime
                // and the buffer is moved to timeline time. The same path also runs in play mode
                // when no callback is set.
                if (isModeEncode() && !mIsAudioOnly) {
                    audioBuffer.orgPresentationTime = audioBuffer.info.presentationTimeUs;

                    // Example: a timeline time of 12,000,000 with a pass-range gap of 21,333 gives
                    // 11,978,667.
                    long tt = mTimeInfo.getRealTime(audioBuffer.info.presentationTimeUs) - mPassrangeGap;
                    audioBuffer.info.presentationTimeUs = tt;

                }

                // Back-pressure: this callback thread sleeps in 1 ms steps while more than 100
                // buffers wait, and since input callbacks share the thread, no input is queued
                // meanwhile either.
                if (isBufferfull()) {

                    while (isBufferfull()) {
                        Thread.sleep(1);
                    }
                }

                // The end-of-stream flag is copied into isEOS for consumers.
                if ((audioBuffer.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.e(TAG, "AudioIssue AudioDecoder onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM " + audioBuffer.info.presentationTimeUs + " flag:" + audioBuffer.info.flags + " 2 size:" + audioBuffer.data.length);
                    audioBuffer.isEOS = true;
                }

                mAudioBuffers.addLast(audioBuffer);
            }

            // Output end of stream on a looping track: the extractor was already moved back by
            // procAudioInputBuffer, and flush plus start makes the codec accept input again after
            // its end of stream.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e(TAG, "AudioIssue AudioDecoder onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM " + bufferInfo.presentationTimeUs + " 1 size:" + audioBuffer.data.length);

                // Loop checking for Audio
                if(mIsLoop){

                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        mDecoder.get().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses, flushes and disables, then posts the final teardown to the handler thread.
     * setDisable's task is posted first, so it releases codec and extractor before this task runs
     * and this one mostly finds them null. Afterwards the handler, codec, extractors and buffer
     * collections are null.
     */
    public void release() {

        // For audio this flushes the codec; setPause returns early if already paused.
        setPause(0);

        try {
            mDecoder.get().flush();
        } catch (Exception e) {

        }

        setDisable(0);

        // Runs after tasks already queued on the handler thread, and quits that thread's looper
        // from inside it; quitSafely lets this task finish.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // Stops the intro and tail decode threads at their next loop iteration.
                mCancelPrepare.set(true);

                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    try {
                        mHandlerThread.quitSafely();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHandlerThread = null;
                    if (mSeekerHandlerThread != null) {
                        mSeekerHandlerThread.quitSafely();
                        mSeekerHandlerThread = null;
                        mSeekerHandler = null;
                    }
                }

                // Only reached when setDisable did not release the codec, for example when the
                // status was already -1.
                if (mDecoder != null) {

                    Log.e(TAG, "release Flush " + mUri);

                    mIsWait = false;

                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {}

                    try {
                        mDecoder.get().stop();
                    } catch (Exception e) {
                    }

                    Log.logInfo("ReleaseIssue release() AudioRelease id:" + mDecoderId);

                    try {
                        mDecoder.get().release();
                    } catch (Exception e) {
                    }

                    mDecoder.set(null);
                    mDecoder = null;
                }

                if (mReferExtractor != null) {
                    mReferExtractor.release();
                    mReferExtractor = null;
                }


                // Nulling the collections makes later calls that use them fail instead of working
                // on stale data.
                if (mAudioBuffers != null) {
                    mAudioBuffers.clear();
                    mAudioBuffers = null;
                }

                if (mIntroBuffers != null) {
                    mIntroBuffers.clear();
                    mIntroBuffers = null;
                }


                if (mTailBuffers != null) {
                    mTailBuffers.clear();
                    mTailBuffers = null;
                }

                if(mExtractor != null){

                    Log.logInfo("AudioRelease Extractor");

                    try {
                        mExtractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mExtractor = null;
                }
            }
        });

    }

    /**
     * Applies a pending mSeekPos through doSeek and returns whether that seek ran; with nothing
     * pending it returns false and nothing changes.
     */
    public boolean seekCheck(){

        if(mSeekPos.get() != -1) {
            if (mIsAudio) {
                return doSeek(MODE_AUDIO, 0);
            } else {
                return doSeek(MODE_VIDEO,0);
            }
        }

        return false;
    }

    /**
     * Immediate seek on the caller's thread: like doSeek it drops outputs before the landing point
     * and rebases the clock, but it always flushes and starts the codec, does not notify
     * onSeekChanged and leaves mSeekPos as is. The extractor must exist, since it is the lock
     * object.
     */
    public void seekJB(long seekPos){

        synchronized (mExtractor) {

            extractorSeek(seekPos, MediaExtractor.SEEK_TO_NEXT_SYNC);

            long currentExSampleTime = mExtractor.getSampleTime();

            Log.e(TAG, "audio doseeked JB curr:" + currentExSampleTime + "  seekPos:" + seekPos + " uri:" + mUri);

            mIsSeeked = true;

            // Outputs before the actual landing time are dropped by procAudioOutputBufferPlay.
            mAudioSeekTime = currentExSampleTime;
            mLastAudioTime = currentExSampleTime;

            mVideoStartTime = (System.nanoTime() / 1000L) - mExtractor.getSampleTime();

            try {
                mDecoder.get().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mDecoder.get().start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            clearBuffer();


        }
    }

    /**
     * Seeks at once from the caller's thread and returns the extractor's new sample time, or 0
     * without an extractor. mInterrupt is raised for the whole flush-seek-start so the input
     * callback does not read in between.
     */
    public long seekToDirect(long seekPos) {

        if(mExtractor == null) {
            Log.e(TAG," seekToDirect mExtractor NULL");
            return 0;
        }

        Log.e(TAG,"AddAudioItem seekToDirect a:" + mIsAudio);

        mInterrupt.set(true);

        try {
            if (mDecoder != null)
                mDecoder.get().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG,"AddAudioItem  synchronized (mExtractorLock)");

        // Non-audio instances jump to the sync sample closest to the target and rebase the clock.
        if (!mIsAudio) {
            extractorSeek(seekPos, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mVideoStartTime = (System.nanoTime() / 1000L) - mExtractor.getSampleTime();
            mAudioFrameReceived = false;
            mIsAudioSeekCompleted = false;
            mIsSeeked = true;

            try {
                if(mDecoder != null)
                    mDecoder.get().start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (mIsAudio) {
            // The clock is rebased before the seek, from the position the extractor held until
            // now.
            mVideoStartTime = (System.nanoTime() / 1000L) - mExtractor.getSampleTime();
            mAudioFrameReceived = false;
            mIsSeeked = true;

            Log.logInfo("AudioIssue decoder Seek input:" + seekPos + " start:" + mTimeInfo.startTime.getValue() + " pass:" + (mTimeInfo.passRanges.size() > 0 ? mTimeInfo.passRanges.get(0).getEndValue() : -1) + " duration:" + mTimeInfo.getPlayDuration());

            // remove buffer added when seek is occured
            clearBuffer();

            // A looping track's time past the loop end is wrapped into the loop and tail mixing is
            // turned on.
            long calcSeek = checkTailMix(seekPos);

            // Without looping, a target inside a pass range moves to the range's end: a target of
            // 12,000,000 inside a range ending at 15,000,000 becomes 15,000,000.
            if(!mIsLoop){
                TimeRange range = mTimeInfo.calculatePassRanges(calcSeek);

                if(range != null) {
                    calcSeek = range.getUpper();
                }
            }

            Log.logInfo("AddAudioItem decoder Seek calc:" + calcSeek  + " id:" + mDecoderId);

            extractorSeek(calcSeek, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            try {
                if(mDecoder != null)
                    mDecoder.get().start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Lowered after start, so input resumes from the new position.
        mInterrupt.set(false);

        return mExtractor.getSampleTime();
    }

    /**
     * Audio instances are left unchanged; only non-audio ones clear the seek queue and the seek
     * hold flags.
     */
    public void seekerReset() {

        if (!mIsAudio) {

            mSeekerDeque.clear();

            mIsPrevSeek = false;
            mIsNextSeek = false;
            seekPause = false;
       }

    }

    /**
     * Audio seeks run either at once or on the next input callback; video seeks run as a task on
     * the handler thread.
     */
    public void seekto(long toTimeUS) {

        // Secondary and audio-only tracks seek immediately through seekToDirect; main audio only
        // records mSeekPos, which seekCheck applies inside the next input callback, on the codec's
        // thread.
        if (mIsAudio){
           if(mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) {
               seekToDirect(toTimeUS);
           }
           else{
               Log.logInfo("AddAudioItem Seekto indirect :" + mSeekPos.get());
               mSeekPos.set(toTimeUS);
           }
        }
        else{

            // Drops every task still queued on the handler thread, so only the newest seek runs.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    mDeltaSeek = toTimeUS;

                    // The first seek after a confirmation clears mIsSeekConfirm; seeks before the
                    // next setSeekConfirm keep it cleared. Both paths seek directly.
                    if (mIsSeekConfirm) {

                        mSeekPos.set(toTimeUS);

                        if (!mIsAudio) {
                            mIsSeekConfirm = false;
                            seekToDirect(toTimeUS);
                        }

                    } else {

                        if (!mIsAudio) {
                            seekToDirect(toTimeUS);
                        }
                    }
                }
            });

        }
    }

    /**
     * Replaces the asset info without cloning it, unlike setup.
     */
    public void setAssetInfo(AssetInfo timeInfo){
        mTimeInfo = timeInfo;
    }

    void setAudioFrameReceived(boolean audioFrameReceived, long deltaTime) {

        mAudioFrameReceived = audioFrameReceived;
        mLastAudioTime = deltaTime;

    }

    public void setAudioOnly() {
        mIsAudioOnly = true;
    }

    public void setCallback(DecoderCallback decoderCallback) {

        mCallback = decoderCallback;
        Log.e(TAG, "set callback isAudio:" + mIsAudio + " callback :" + (mCallback != null));
    }

    public void setClipChange(boolean isChanged){
        mIsClipChange = isChanged;
    }

    /**
     * Only acts on the change away from -1, and only when a codec exists. The codec and extractor
     * are released in a task on the handler thread under mExtractorLock, after every task still
     * queued there is removed. The extractor position is saved in lastExtractPos, and setEnable
     * later creates extractor and codec anew.
     */
    public void setDisable(int flag) {

        // The status drops to -1 before the task runs, so an input callback waiting at that time
        // stops waiting.
        if (mCodecStatus.get() != -1) {

            mCodecStatus.set(-1);

            if (mDecoder != null) {

                seekerReset();

                // Release the codec on the handler thread
                mHandler.removeCallbacksAndMessages(null);
                // Runs after the input callback currently holding mExtractorLock returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            synchronized (mExtractorLock) {

                                if (mDecoder == null) {
                                    return;
                                }

                                    try {
                                        mDecoder.get().flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        mDecoder.get().stop();

                                    } catch (Exception e) {
                                    }

                                Log.logInfo("ReleaseIssue setDisable AudioRelease id:" + mDecoderId);

                                try {

                                        mDecoder.get().release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Log.e(TAG, " setPause cause  release  flush " + mUri + " isAudio:" + mIsAudio + " codecStatus:" + mCodecStatus);

                                // Left at -1 so a later setEnable starts from the disabled state.
                                mCodecStatus.set(-1);

                                mDecoder.set(null);
                                mDecoder = null;



                                // The extractor is released too; createExtractor will open a new
                                // one that starts from the beginning of the file.
                                if (mExtractor != null) {

                                    lastExtractPos = mExtractor.getSampleTime();
                                    mExtractor.release();
                                    mExtractor = null;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void setElapsedTime(long elapsedTime) {
        mElapsedTime = elapsedTime;
    }

    public void setEnable() {
        setEnable(false);
    }

    /**
     * Only acts on the change to status 1. Creates the extractor, then either creates the codec
     * and posts its start to the handler thread, or, for audio with an existing codec, flushes and
     * starts it on the caller's thread. With preResumed, setResume runs after the start.
     */
    public void setEnable(boolean preResumed) {

        // Status 1 is set at once, so repeated calls before the start task runs do nothing.
        if (mCodecStatus.get() != 1) {

            mCodecStatus.set(1);

            seekerReset();

            mIsReleased = false;

            try {

                // Does nothing when an extractor exists; after setDisable it opens a new one.
                createExtractor();

                // createDecoder configures and registers callbacks on this thread; the start is
                // posted so it runs after any handler tasks already queued, such as setDisable's
                // release.
                if (mDecoder == null) {

                    createDecoder();

                    // The posted task starts the codec, sets the status again and resumes when
                    // asked.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                if (mDecoder.get() != null)
                                    mDecoder.get().start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mCodecStatus.set(1);

                            if (preResumed) {
                                setResume();
                            }
                        }
                    });
                } else {
                    // An existing audio codec is flushed and started again so it offers its input
                    // buffers anew.
                    if (mIsAudio) {

                        if (mDecoder.get() != null) {
                            try {
                                mDecoder.get().flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                mDecoder.get().start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (preResumed) {
                                setResume();
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void setFadeEnable(boolean isFade){
        mFadeEnable = isFade;
    }

    public void setGlContext(GLContext glContext){
        mGlContext=glContext;
    }

    public void setHasAudio(boolean hasAudio){
        mHasAudioTrack = hasAudio;
    }

    public void setIntroIndex(int index){
        introIndex.set(index);
    }

    public void setLastAudioTime(long lastAudioTime) {
        mLastAudioTime = lastAudioTime;
    }

    /**
     * mTimeInfo must exist, so setup or setAssetInfo comes first. The loop range starts at
     * startTime with a duration of endTime minus startTime: 5,000,000 to 30,000,000 gives a
     * duration of 25,000,000. offsetTime becomes startTime, which the loop jumps seek to.
     */
    public void setLoop(boolean isLoop, long startTime, long endTime, boolean exceptIntro) {

        mIsLoop = isLoop;

        mTimeInfo.exceptIntro = exceptIntro;
        mTimeInfo.offsetTime.setValue(startTime);
        mTimeInfo.loopRange = new TimeRange(Time.valueOf(startTime),Time.valueOf(endTime - startTime));

        Log.logInfo("AudioIssue secondaryTrack deoder setLoop start_time:"+ startTime + " loopRange:"+ mTimeInfo.loopRange + " exceptIntro:" + exceptIntro);

    }

    public void setLoopEvent(JBLoopEvent loopEvent) {
        mLoopEvent = loopEvent;
    }

    /**
     * Main-audio instances open a second extractor on the video track of the same source, which
     * passCheck uses to line audio up with video sync samples; a failure to open it is printed and
     * mReferExtractor keeps its previous value.
     */
    public void setModeEncode(boolean encode){

        if (mIsAudio && !mIsAudioOnly) {

            try {

                MediaExtractor extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/");
                mReferExtractor = extractor;

                mReferExtractor.selectTrack(mReferExtractor.getSampleTrackIndex());

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Encode mode queues outputs in mAudioBuffers without pacing instead of handing them to
        // the callback.
        mModeEncode = encode;

    }

    /**
     * @return whether the decoder is marked as released
     */
    public boolean setPause(long elapsedTime) {

        // Already paused: nothing changes and false is returned.
        if (mIsPause.get()) {
            return false;
        }

        int disableFlag = 0;

        seekerReset();

        // Set before the buffers are cleared so the output callback starts discarding at once.
        mIsPause.set(true);

        // remove buffer added when seek is occured
        clearBuffer();

        // Non-audio instances compare their asset window with the player's current time: before
        // the start marks the instance released, after the end marks it released with flag 1, and
        // a released instance is disabled.
        if (!mIsAudio) {

            if (mTimeInfo.startTime.getValue() > PlayerService.service().getTimeValue()) {
                mIsReleased = true;
            } else if (mTimeInfo.endTime.getValue() < PlayerService.service().getTimeValue()) {
                mIsReleased = true;
                disableFlag = 1;
            }

            if (mIsReleased) {
                setDisable(disableFlag);
            }

        } else {

            // Audio keeps its codec and only flushes it; the codec offers input again after
            // setResume's start.
            try{
                mDecoder.get().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Audio instances return whatever mIsReleased held before, since this path does not change
        // it.
        return mIsReleased;
    }

    /**
     * Resumes from the extractor's current position: clears the pause, rebases the clock and, for
     * audio, flushes and starts the codec so input flows again. Nothing happens unless paused, and
     * the extractor must exist.
     */
    public void setResume() {

        try {
            if (mIsPause.get()) {

                seekerReset();

                // Rechecked after seekerReset; the clock is rebased only by the call that clears
                // the pause.
                if (mIsPause.get()) {
                    mIsPause.set(false);

                    // Rebasing makes the next sample due immediately.
                    mVideoStartTime = (System.nanoTime() / 1000L) - mExtractor.getSampleTime();
                }

                // For audio the flush-seek-start runs with mInterrupt raised, as in the other seek
                // paths.
                if (mIsAudio) {

                    mInterrupt.set(true);

                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    long sampleTime = mExtractor.getSampleTime();

                    Log.logInfo("AddAudioItem setResume :" + mLastAudioTime + " curr:" + sampleTime + " path:" + mPath + " bufferSize:" + mAudioBuffers.size());

                    // A position of 0 or below, including the -1 the extractor reports after its
                    // last sample, restarts from 0.
                    if(sampleTime <= 0){

                        extractorSeek(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                        sampleTime = mExtractor.getSampleTime();

                        Log.logInfo("AddAudioItem setResume2 :" + mLastAudioTime + " curr:" + sampleTime + " path:" + mPath + " bufferSize:" + mAudioBuffers.size());

                    }

                    try {
                        mDecoder.get().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mInterrupt.set(false);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes at a given time: audio seeks there through seekToDirect before the pause is cleared,
     * and then the clock is rebased from the extractor's new position. Non-audio instances only
     * clear the pause.
     */
    public void setResume(long seekTime){

        try {
            seekerReset();

            if (mIsAudio) {

                if(mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) {
                    Log.logInfo("AddAudioItem setResume ");
                }

                Log.logInfo("AddAudioItem Audio Set Resume+" + seekTime);

                // Flushes, seeks and starts the codec, following the loop and pass-range rules of
                // seekToDirect.
                seekToDirect(seekTime);
            }

            // The pause is cleared after the seek, so output from before the seek is still
            // discarded while it runs.
            if (mIsPause.get()) {
                mIsPause.set(false);

                mVideoStartTime = (System.nanoTime() / 1000L) - mExtractor.getSampleTime();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables seek confirmation and makes the current extractor position a pending seek, so the
     * next input callback runs doSeek there, which now flushes and starts the codec for
     * non-audio-only instances.
     */
    public void setSeekConfirm(){

        mIsSeekConfirm = true;

        if (mExtractor != null) {
            mVideoStartTime = (System.nanoTime() / 1000L) - mExtractor.getSampleTime();
            // Any pending target is overwritten by the current position.
            mSeekPos.set(mExtractor.getSampleTime());
        }

    }

    public void setTailIndex(int index){
        mTailIndex = index;
    }

    public void setThreadingMode(int threadingMode){
        this.threadingMode = threadingMode;
    }

    /**
     * Called when video has reached the sync time: marks the audio seek done, releases the
     * seekPause hold on the input callback and sets the last audio time.
     */
    public void setVideoSyncTime(long videoSyncTime) {

        Log.e(TAG, "complete audio doseeked :" + videoSyncTime);

        mIsAudioSeekCompleted = true;

        // Clearing seekPause lets the input wait loop continue.
        if (seekPause)
            seekPause = false;
        mLastAudioTime = videoSyncTime;

    }

    /**
     * Non-looping setup with no audio session id.
     */
    public boolean setup(Uri uri, Surface surface, AssetInfo timeInfo, long lastEndInputUS) {

        return setup(uri, surface, false, timeInfo, lastEndInputUS, -1);
    }

    /**
     * Must run before setEnable: it creates the handler thread or threads, opens the extractor and
     * reads the track format, frame timing and MIME type. Returns false when the device has no
     * decoder for that MIME type; a failure to open or read the source becomes a RuntimeException.
     */
    public boolean setup(Uri uri, Surface surface, boolean isLoop, AssetInfo timeInfo, long lastEndInputUS, int audioSessionId) {

        long currentTime = System.currentTimeMillis();

        // setLoop can change the loop state and range later.
        mIsLoop = isLoop;

        // AssetInfo set
        mTimeInfo = timeInfo.clone();

        // AudioSessionId
        mAudioSessionId = audioSessionId;

        // Video instances get a codec callback thread and a separate seeker thread; audio
        // instances get one thread named after the file path.
        if (!mIsAudio) {

            // Thread
            mSurface = surface;

            mHandlerThread = new HandlerThread("SyncViewVidDec");
            mHandlerThread.start();

            // Handler
            mHandler = new Handler(mHandlerThread.getLooper());

            // Thread
            mSeekerHandlerThread = new HandlerThread("SeekerHandlerThread");
            mSeekerHandlerThread.start();

            // Handler
            mSeekerHandler = new Handler(mSeekerHandlerThread.getLooper());

        } else {

            // The audio thread also runs the tasks posted by setEnable, setDisable and release.
            mHandlerThread = new HandlerThread("SyncViewAudio_" + mPath);
            mHandlerThread.start();

            // Handler
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        mLastBufferTimestampUs = lastEndInputUS;

        try {
            // createExtractor prints and swallows its own failure, so a null extractor shows up in
            // the next line as an exception turned into a RuntimeException.
            createExtractor();

            // The format of the track the extractor currently points at, which createExtractor
            // selected.
            mMediaFormat = mExtractor.getTrackFormat(mExtractor.getSampleTrackIndex());

            // Date calculation
            try {

                if (!mIsAudio) {

                    mFps = mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);

                    // Integer division: 30 fps gives 33,333 µs per frame.
                    mFramePerUS = 1000000 / mFps;

                }

                if (mIsAudio) {

                    // The file duration comes from the track format, and the segments are rebuilt
                    // from it before any pass-range or loop calculation.
                    mTimeInfo.fileDuration = new Time(mMediaFormat.getLong(MediaFormat.KEY_DURATION));
                    mTimeInfo.makeSegments();

                    // With 48,000 Hz and 1024 samples per frame below, one frame lasts 1000000 /
                    // 46.875 = 21,333 µs; 44,100 Hz gives 23,219 µs.
                    mSampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mChannelCount = mMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                    // 1024 samples per audio frame
                    mFramePerUS = (long) (1000000f / (mSampleRate / 1024.0f));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // csd-0 and csd-1 are copied back to back into mCsdData, and both buffers are rewound
            // so the format stays readable for configure.
            if (mCsdData == null && !mIsAudio) {

                ByteBuffer csd0 = mMediaFormat.getByteBuffer("csd-0");
                ByteBuffer csd1 = mMediaFormat.getByteBuffer("csd-1");// Extracts raw data from CSD buffers
                byte[] sps = new byte[csd0.remaining()];
                byte[] pps = new byte[csd1.remaining()];
                mCsdData = new byte[sps.length + pps.length];// Concatenates both bytes to a single array
                csd0.get(sps);
                csd1.get(pps);
                System.arraycopy(sps, 0, mCsdData, 0, sps.length);
                System.arraycopy(pps, 0, mCsdData, sps.length, pps.length);
                csd0.rewind();
                csd1.rewind();

            }

            // createDecoder reads this MIME type to choose and create the codec.
            mMimeType = mMediaFormat.getString(MediaFormat.KEY_MIME);

            // Checked here so the caller learns early that createDecoder would fail.
            if (!MediaUtils.hasDecoder(mMimeType)) {
                Log.i(TAG, "No decoder found for mimeType= " + mMimeType + ":" + mMediaFormat + ":" + mIsAudio);
                return false;
            }

            return true;

        } catch (Exception e) {
            // Any failure in opening or reading the source reaches the caller as an unchecked
            // exception.
            throw new RuntimeException("error reading input resource", e);
        }
    }

    /**
     * Starts an existing codec unless the status is already 1; when setEnable posted a start, the
     * status is 1 and this does nothing.
     */
    public void start() {

        if (mDecoder != null) {
            if (mCodecStatus.get() != 1) {
                mDecoder.get().start();
            }
        }

    }

    /**
     * Flushes and stops the codec and sets the status to 0; unlike the other teardown paths, codec
     * exceptions reach the caller.
     */
    public void stop() {

        if (mDecoder != null) {
            Log.e(TAG, "stop Flush" );
            mDecoder.get().flush();
            mDecoder.get().stop();
            mCodecStatus.set(0);
        }

    }

    public void stopSeekerThread(){


    }

    /**
     * Reacts to a codec error by its kind: a recoverable error stops the codec and configures and
     * starts it again with the stored format and no surface, a transient one is only logged, and
     * any other is logged as fatal without changing state.
     */
    public void tryRecover(MediaCodec.CodecException e) {

        try{

            if (mDecoder == null) {
                return;
            }

            // Recovery reuses mMediaFormat from setup.
            if (e.isRecoverable()) {
                Log.logInfo("CODEC_ISSUE isRecoverable:" + e.getDiagnosticInfo());
                mDecoder.get().stop();
                mDecoder.get().configure(mMediaFormat, null, null, 0);
                mDecoder.get().start();
            }

            else if (e.isTransient()) {
                // Nothing is done for a transient error; the next input callback queues again.
                Log.logInfo("CODEC_ISSUE isTransient:" + e.getDiagnosticInfo());
                // do nothing
            }

            else {

                // No recovery is attempted; the codec stays as the error left it.
                Log.logInfo("CODEC_ISSUE FATAL:" + e.getDiagnosticInfo());
                e.printStackTrace();
            }
        } catch(Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Listener stored by setLoopEvent and returned by getLoopEvent.
     */
    public interface JBLoopEvent {
        void onLoopSeeked(long lastSec, long offset, String method);
    }
}
