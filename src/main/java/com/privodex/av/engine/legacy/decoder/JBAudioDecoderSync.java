/*
 * Decodes the audio track of one media source with MediaCodec on a single worker thread and turns
 * each decoded buffer into an AudioBuffer. Each buffer goes either to a DecoderCallback or, in
 * encode mode or when no callback is set, onto a bounded deque that consumers drain with
 * pollFirst. setup opens the extractor, reads the track format and starts the worker, which stays
 * in PAUSE until setEnable asks it to create the codec and setResume switches it to PLAY. Each
 * worker pass feeds one compressed sample in and pulls one decoded buffer out. Seeks, pass ranges
 * and loop jumps move the extractor while mInterrupt holds the worker off. For looping background
 * tracks, intro and tail buffers are pre-decoded on their own threads, and the tail buffers are
 * mixed into the first frames after a loop jump.
 */
package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import com.privodex.GlobalCodec;
import com.privodex.app.AppThread;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.legacy.JBPlayerLog;
import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Two sides drive each instance: control calls such as seekTo, setPause, setLoop and release come
 * from outside, and the decoding runs on the worker that startThread submits. The atomic and
 * volatile fields carry flags and positions between those two sides.
 */
public class JBAudioDecoderSync {
    private static final String TAG = JBAudioDecoderSync.class.getSimpleName();
    /**
     * Passed as the timeout of dequeueInputBuffer and dequeueOutputBuffer, which MediaCodec takes
     * in microseconds. Each worker step therefore waits at most 10 ms for an input slot and 10 ms
     * for an output buffer.
     */
    private static final int TIME_OUT = 10000;

    /**
     * seekToDirect moves the extractor this far ahead of the requested position. The codec then
     * has data to decode before the target, and mAudioSeekTime drops everything decoded before the
     * target.
     */
    private static final long SECOND_US = 1000_000;

    private static final int MODE_VIDEO = 0;
    private static final int MODE_AUDIO = 1;

    /**
     * setup stores a clone of the caller's AssetInfo, and setLoop and the pass-range logic then
     * read and edit this instance. It supplies the loop range, intro range, loop offset, pass
     * ranges and file duration used throughout.
     */
    private AssetInfo mTimeInfo;

    private DecoderCallback mCallback;
    private JBLoopEvent mLoopEvent = null;

    private Context mContext;
    private String mPath;
    private Uri mUri;
    private AssetFileDescriptor mAfd;

    /**
     * When set, seekTo always goes through seekToDirect, passCheck takes its intro- and loop-aware
     * branch, doSeek keeps the codec's queued data instead of flushing, and setModeEncode opens no
     * video reference extractor.
     */
    private boolean mIsAudioOnly;                                               // 오디오 Only Flag;
    private boolean mEos;

    private String mMimeType;

    /**
     * Raised around every extractor reposition. While it is set, the worker loop sleeps in 5 ms
     * steps and procAudioInputBuffer returns without reading a sample, so no sample is read from
     * the extractor while it is being moved.
     */
    private AtomicBoolean mInterrupt = new AtomicBoolean(false);

    private MediaExtractor mExtractor;                                         //< audio source eExtractor
    /**
     * Created only by setModeEncode for sources that are not audio-only, and closed together with
     * mExtractor in releaseExtractor.
     */
    private MediaExtractor mReferExtractor;                                    //< video treck 만을 뽑아낸 extractor


    /**
     * Holds the codec that the worker and the control calls share. createDecoder installs a new
     * reference object holding the created codec, and releaseDecoder and a failed configure set
     * the held codec to null.
     */
    private AtomicReference<MediaCodec> mDecoder = new AtomicReference<>();
    private MediaFormat mMediaFormat;

    /**
     * The decoder executor runs the endless decode loop from startThread, the intro executor runs
     * prepareIntroBuffer, and the mix executor runs prepareMixBuffer. Each is a one-thread pool,
     * so tasks on the same executor run one after another.
     */
    private ThreadPoolExecutor mDecoderThreadExecutor;
    private ThreadPoolExecutor mMixThreadExecutor;
    private ThreadPoolExecutor mIntroPrepareThreadExecutor;

    /**
     * Holds decoded output when no callback is set or in encode mode. procAudioOutputBufferPlay
     * appends to its tail, and pollFirst, peekFirst and getFirst read from its head. isBufferfull
     * stalls the worker once the deque holds more than 150 entries.
     */
    private ConcurrentLinkedDeque<AudioBuffer> mAudioBuffers;

    private byte[] mCsdData = null;
    private int mDecoderId;                                             //< Decoder Id

    /**
     * Polled by the intro and tail decode loops on every pass. releaseProc sets it so that those
     * loops stop and free their own codec and extractor.
     */
    private AtomicBoolean mCancelPrepare = new AtomicBoolean(false);
    /**
     * Set by release. The worker loop then runs releaseProc on its own thread and returns, so
     * teardown happens between two decode steps.
     */
    private AtomicBoolean isReleaseREQ = new AtomicBoolean(false);

    private boolean mModeEncode = false;                                //< true 일경우 DecoderCallback을 무시하고 바로 pool 입장으로 한다.
    /**
     * Set by setup and setLoop. When true, an end of stream on input moves the extractor back to
     * the loop start, and an end of stream on output flushes the codec so that it accepts input
     * again.
     */
    private boolean mIsLoop = false;

    /**
     * A value of -1 means no seek is pending. seekCheck runs doSeek before each input read
     * whenever the value is 0 or more, and doSeek puts it back to -1.
     */
    private AtomicLong mSeekPos = new AtomicLong(-1);                   //< seekPos가 설정 되었지만 dequeInputBuffer가 끝나야지 seekTo가 수행된다.
    /**
     * Records the extractor sample time reached after the last pass-range jump in passCheck.
     */
    private volatile long mBeforeSeek2 = 0;

    /**
     * Holds the presentation time of the last decoded buffer. doSeek also sets it to the position
     * the extractor landed on, so the getter reports the new position before any new output
     * arrives.
     */
    private volatile long mLastAudioTime = 0;

    /**
     * Holds the difference between where the extractor landed after a pass-range jump and the
     * upper bound of that range. In encode mode with frame adjustment, this amount is subtracted
     * from each remapped presentation time.
     */
    private long mPassrangeGap = 0;

    /**
     * While 0 or more, procAudioOutputBufferPlay releases and drops every output buffer whose time
     * lies before this value. The first buffer at or past it turns the filter off by resetting the
     * value to -1.
     */
    private long mAudioSeekTime = -1;

    /**
     * Holds the length in microseconds of a 1024-sample frame. setup recomputes it from the sample
     * rate: 44100 Hz gives 1000000 / 43.066 = 23219, and 48000 Hz gives 21333. It sets the
     * loop-end window, the three-frame preroll in passCheck and the tail-buffer cutoff.
     */
    private long mFramePerUS = 33333; // default

    private int mFps = 30;
    private int mSampleRate = 0;
    private int mChannelCount = 0;

    /**
     * When true, procAudioOutputBufferPlay skips processMusicBuffer (and with it the loop jumps
     * and tail mixing), seekTo always seeks directly, and encode-mode output is remapped through
     * AssetInfo.getRealTime.
     */
    private boolean mNeedAdjustFrame = false;

    /**
     * Each AtomicReference wraps one mutable state object. Code changes the fields of that object
     * in place rather than replacing it, so every thread reads the same instance.
     */
    private AtomicReference<JBVideoDecoderState.PlayState> mPlayState = new AtomicReference<>(new JBVideoDecoderState.PlayState());
    private AtomicReference<JBVideoDecoderState.CodecState> mCodecState = new AtomicReference<>(new JBVideoDecoderState.CodecState());
    private AtomicReference<JBVideoDecoderState.RunState> mRunBlock = new AtomicReference<>(new JBVideoDecoderState.RunState());

    /**
     * Stays false while prepareIntroBuffer is decoding and turns true once its decode loop ends,
     * whether it ended at end of stream, on cancel or on an error.
     */
    AtomicBoolean introReady = new AtomicBoolean(false);
    private ArrayList<AudioBuffer> mIntroBuffers = new ArrayList<>();
    /**
     * Holds the position of the next intro buffer that getIntroBuffer hands out. Callers can
     * reposition it with setIntroIndex.
     */
    AtomicInteger introIndex = new AtomicInteger(0);

    private long mAudioStartTime;

    /**
     * Counts empty output buffers while frame adjustment is on. seekToDirect resets it.
     */
    int zeroCount = 0;

    /**
     * Used only as a plain object monitor, in adjustPresentationTime, for timed waits.
     */
    ReentrantLock mVideoSync = new ReentrantLock();

        /*
            테일 믹스용
         */
    private ArrayList<AudioBuffer> mTailBuffers;
    /**
     * Holds the position of the next entry getTailBuffer returns. It wraps to 0 after the last
     * entry, and the start of a tail mix sets it to 1.
     */
    private int mTailIndex = 0;
    /**
     * While true, processMusicBuffer mixes every main frame it is given with the next run of tail
     * bytes. A tail buffer marked EOS, an empty tail buffer or a missing tail buffer switches it
     * off.
     */
    private boolean mTailMixEnabled = false;
    /**
     * When true, the mix started at the loop-start frame takes no second tail buffer and ends
     * after that single frame. clearBuffer and the end of that mix reset it.
     */
    private boolean mTailMixOnce = false;

    /**
     * Holds the extractor sample time right after a loop jump that will start a tail mix. Until a
     * frame with exactly this time is decoded, procAudioOutputBufferPlay drops every other frame,
     * and that frame starts the mix.
     */
    private long mTailMixStartTime = -1;
    /**
     * Holds the time of the main frame on which the loop jump was triggered. When that same frame
     * is processed, the matching tail buffer is split at the loop end, and the part after the loop
     * end becomes tempBuffer.
     */
    private long mTailMixCutTime = -1;


    private volatile boolean tailReady = false;
    /**
     * Holds tail bytes left over after the last mixed frame was filled. They go first into the
     * next frame's tail bytes, so tail audio is not skipped at frame edges.
     */
    private byte[] tempBuffer = null;
    /**
     * Holds the time of the tail buffer that tempBuffer came from. It is only logged.
     */
    private long tempBufferTimeStamp = -1;

    /**
     * Only records the source and creates the empty output deque. The extractor, codec and threads
     * come from setup.
     */
    public JBAudioDecoderSync(Context context, int decoderId, Uri uri, AssetFileDescriptor afd, Surface surface,
            boolean loop, long timeStampUs) {
        mContext = context;
        mDecoderId = decoderId;
        mUri = uri;
        mAfd = afd;
        // The path is only logged and returned by getPath. Decoding always opens the Uri or file
        // descriptor.
        mPath = JBPlayerLog.getPathFromUri(context, uri);
        Log.logInfo("mPath :" + mPath + " mUri:" + mUri);
        mAudioBuffers = new ConcurrentLinkedDeque<>();
    }

    /**
     * Blocks until endtime microseconds have passed since frame time pts on the nanoTime clock,
     * then returns pts. Each pass recomputes the remaining interval and waits on mVideoSync for
     * that long. Example: pts is 5000 µs ago and endtime is 20000, so interval is 15000 and the
     * wait is 15 ms and 0 ns. A non-positive pts returns the current time at once.
     */
    private long adjustPresentationTime(long pts, long endtime) {
        if (pts <= 0) {
            return System.nanoTime() / 1000;
        }

        while (true) {
            long nowUs = System.nanoTime() / 1000;
            long interval = endtime - (nowUs - pts);           //< endtime 은 기준값, pts는 실재 프레임타임
            if (interval > 0) {
                // A remaining wait above 1000 ms in audio-only or encode mode is not waited out.
                // The method returns one frame before pts instead, or the current time when that
                // would be negative.
                if (interval / 1000 > 1000 && (mIsAudioOnly || mModeEncode)) { // 서로 타이밍 매칭이 조금이라도 어긋나면 무한대기에 걸려버린다. 부정합을 처리한다.
                    if (pts - mFramePerUS < 0) {
                        return System.nanoTime() / 1000;
                    } else {
                        return pts - mFramePerUS;
                    }
                }

                // wait needs the monitor of mVideoSync. A notify from elsewhere or a timeout ends
                // the wait, and the loop then checks the remaining time again.
                synchronized (mVideoSync) {
                    try {
                        mVideoSync.wait(
                                interval / 1000, (int) ((interval % 1000) * 1000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                break;
            }
        }
        return pts;
    }

    private boolean doSeek(int seekType) {
        // Reached through seekCheck, which passes SEEK_TO_NEXT_SYNC.
        return doSeek(seekType, 0);
    }

    /**
     * Applies the pending mSeekPos: it moves the extractor, records where it landed as the time
     * below which output is dropped, empties the queue and tail-mix state, and tells the callback.
     * The extractor move always uses SEEK_TO_NEXT_SYNC. Returns false only when there is no
     * extractor.
     */
    private boolean doSeek(int seekType, int millisec) {
        if (mExtractor == null) {
            return false;
        }

        Log.logInfo("AudioIssue doSeek start");

        // If no position is pending (-1), extractorSeek ignores the negative value and curr is
        // simply the current sample time.
        extractorSeek(mSeekPos.get(), MediaExtractor.SEEK_TO_NEXT_SYNC);
        long curr = mExtractor.getSampleTime();

        Log.e(TAG, "AudioIssue audio doseeked doSeek curr:" + curr + "  seekPos:" + mSeekPos + " uri:" + mUri);

        // With mAudioSeekTime set to the landing time, procAudioOutputBufferPlay discards output
        // that the codec decoded from before the seek.
        mAudioSeekTime = curr;
        mLastAudioTime = mAudioSeekTime;
        mAudioStartTime = 0;

        // Sources that are not audio-only flush the codec so that no sample from before the seek
        // is decoded after it. Audio-only sources keep what the codec already holds.
        if (mDecoder != null && !mIsAudioOnly) {
            try {
                mDecoder.get().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        clearBuffer();

        if (mCallback != null) {
            mCallback.onSeekChanged(curr);
        }

        // The pending position is cleared only after the move and the callback. seekCheck
        // therefore does not run the same seek twice, and a position set meanwhile is lost.
        mSeekPos.set(-1);

        return true;
    }


    /*
        루프 구간에서 termbuffer를 사용할 TimeStamp를 체크한다.
     */
    public long checkTailMix(long timestamp) {

        //check loop
        if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly)
                && timestamp >= mTimeInfo.loopRange.getEndValue() && mIsLoop && mTimeInfo.exceptIntro) {

            // Reached only for a secondary or audio-only looping track with exceptIntro set when
            // the requested time is at or past the loop end. seekToDirect calls it to map such a
            // time back into the loop.
            long offset = mTimeInfo.offsetTime.getValue();                              //< audio loop start

            if (mTimeInfo.exceptIntro && offset <= mTimeInfo.introRange.getDurationValue()) {       //<exceptIntro 가 true 일 경우 배경음이 절대적으로 intro 부터 시작해야 할경우
                // Example: loop end 30000000 and request 31500000 return 1500000. Tail mixing is
                // also switched on, so the frames after the seek are blended with tail data. A
                // loop offset beyond the intro duration, or any other case, returns the timestamp
                // unchanged.
                long deltaPassPos = timestamp - (mTimeInfo.loopRange.getEndValue());

                mTailMixEnabled = true;
                Log.logInfo("####  AudioIssue checkTailMix Enabled input:" + timestamp + " calc:" + deltaPassPos );

                return deltaPassPos;
            }
        }
        return timestamp;
    }

    /**
     * Resets all tail-mix progress and empties the output deque. Every seek calls it, so a new
     * position never mixes in leftovers from the old one. The intro and tail lists and mTailIndex
     * are left as they are.
     */
    public void clearBuffer() {
        mTailMixStartTime = -1;
        mTailMixCutTime = -1;
        mTailMixEnabled = false;
        mTailMixOnce = false;
        tailReady = false;
        tempBuffer = null;
        tempBufferTimeStamp = -1;
        try {
            if (mAudioBuffers != null) {
                mAudioBuffers.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected MediaCodec.BufferInfo cloneBufferInfo(MediaCodec.BufferInfo org) {
        // The copy gives each AudioBuffer its own time, flags, offset and size, so it does not
        // depend on the BufferInfo the codec filled.
        return cloneBufferInfo(org, 1, 1);
    }

    /**
     * When the two format values differ, offset and size are multiplied by the integer ratio
     * newFormat / format. Example: format 2 and newFormat 4 turn offset 100 and size 2048 into 200
     * and 4096. A ratio below 1 truncates to 0, and a zero format with a different newFormat
     * throws ArithmeticException.
     */
    protected MediaCodec.BufferInfo cloneBufferInfo(MediaCodec.BufferInfo org, int format, int newFormat) {
        MediaCodec.BufferInfo clone = new MediaCodec.BufferInfo();
        clone.presentationTimeUs = org.presentationTimeUs;
        clone.flags = org.flags;

        if (format == newFormat) {
            clone.offset = org.offset;
            clone.size = org.size;

        } else {
            int nScale = newFormat / format;
            clone.offset = org.offset * nScale;
            clone.size = org.size * nScale;
        }

        return clone;
    }


    /**
     * Needs mMimeType and mMediaFormat from setup, and returns false when no decoder exists for
     * the mime type. Without a codec, it opens the extractor if needed, creates a codec,
     * configures it for buffer output with no surface, reapplies any pending seek, starts it, and
     * moves the state through CODEC_CREATED to CODEC_STARTED. With an existing codec, it flushes
     * and starts it again.
     */
    public boolean createDecoder() {
        try {
            if (mMimeType == null || !MediaUtils.hasDecoder(mMimeType)) {
                Log.e(TAG, "No decoder found for mimeType= " + mMimeType + "  mPath:" + mPath);
                return false;
            }

            if (mDecoder == null || mDecoder.get() == null) {
                Log.e(TAG, "createDecoder Audio " + mUri + ": audio");

                try {
                    if (mExtractor == null) createExtractor();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    final String mime = mMimeType;
                    if (mime != null) {
                        final MediaCodec decoder = MediaCodec.createDecoderByType(mime);
                        if (decoder != null) {
                            // The new reference object replaces the field, so getCodec and the
                            // worker read the codec through this object from now on.
                            mDecoder = new AtomicReference<>();
                            mDecoder.set(decoder);
                            mDecoder.get().configure(mMediaFormat, null, null, 0);

                            // A pending seek moves the extractor to the closest sync sample now.
                            // mSeekPos stays set, so doSeek still runs at the first input read and
                            // empties the queues.
                            if (mSeekPos.get() != -1) { //createDecoder 후 seek 요청이 있으면 다시 호출
                                extractorSeek(mSeekPos.get(), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            }

                            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed create or configure releases the partly set-up codec and clears the
                    // reference, so the next enable attempt starts over.
                    if (mDecoder.get() != null) {
                        mDecoder.get().release();
                        mDecoder.set(null);
                    }
                    return false;
                }

                try {
                    if (mDecoder.get() != null) {
                        mDecoder.get().start();
                    }
                    mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_STARTED);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Reuses the codec that already exists: flush drops whatever it holds, errors from
                // flush or start are ignored, and the state becomes CODEC_STARTED.
                if (mExtractor == null) createExtractor();

                try {
                    if (mDecoder.get() != null) {
                        mDecoder.get().flush();
                    }
                } catch (Exception e) {
                }

                try {
                    if (mDecoder.get() != null) {
                        mDecoder.get().start();
                    }
                } catch (Exception e) {
                }

                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_STARTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Does nothing when an extractor is already open. Otherwise it opens one for the "audio/" type
     * through MediaUtils and selects the track index that the extractor reports for its current
     * sample. On failure mExtractor stays null, and setup then turns the resulting error into a
     * RuntimeException.
     */
    public void createExtractor() {

        if (mExtractor == null) {

            try {
                MediaExtractor extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
                if (extractor != null) {
                    extractor.selectTrack(extractor.getSampleTrackIndex());
                    mExtractor = extractor;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the worker right after it sets CODEC_CREATING. The isEnabling flag keeps a second
     * enable from starting while one is running. A missing, shared-released or still-creating
     * codec is built by createDecoder, and failure marks it CODEC_RELEASED. An existing codec is
     * resumed instead.
     */
    public void decoderEnable() {

        if (!mCodecState.get().isStarted() && !mRunBlock.get().isEnabling()) {
            mRunBlock.get().isEnabling(true);
            try {
                if (mDecoder.get() == null || mCodecState.get().isShareCodecReleased() || mCodecState.get().isDecoderCreating()) {
                    if (!createDecoder()) {
                        mRunBlock.get().isEnabling(false);
                        mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASED);
                        return;
                    }
                } else {
                    setResume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRunBlock.get().isEnabling(false);
        }
    }

    /**
     * Sleeps the calling thread. An interrupt is printed and the caller continues.
     */
    public void decoderWait(final int milli) {
        try {
            Thread.sleep(milli);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits up to TIME_OUT for a free input slot. It returns false when no codec exists or no slot
     * frees up, and otherwise returns what onInputBufferAvailable reports for that slot.
     */
    public boolean dequeInputBuffer() {

        if (mDecoder == null || mDecoder.get() == null) {
            return false;
        }

        int inputBufIndex = mDecoder.get().dequeueInputBuffer(TIME_OUT);
        if (inputBufIndex >= 0) {
            return onInputBufferAvailable(inputBufIndex);
        }

        return false;
    }

    /**
     * Runs releaseProc on the caller's thread at once. release, by contrast, leaves teardown to
     * the worker.
     */
    public void destroy() {
        Log.logInfo("AudioDecoder " + mDecoderId + " DestroyCalled");
        try {
            releaseProc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Seeks to the specified time position.
     */
    public void extractorSeek(long position, int seekMode) {
        // Negative positions are ignored, so -1 (no pending seek) leaves the extractor where it
        // is. A null extractor also makes the call do nothing.
        if (mExtractor != null && Objects.nonNull(mExtractor)) {
            if (mExtractor != null) {
                if (position >= 0) {
                    mExtractor.seekTo(position, seekMode);
                }
            }
        }
    }

    /**
     * Returns the position of the first intro buffer whose time is at or after timeStamp, or the
     * list size when every buffer is earlier. A list with fewer than 5 entries always gives 0.
     * Example: times 0, 23219, 46438 and so on with timeStamp 30000 give 2.
     */
    public int findIntroIndex(long timeStamp) {

        synchronized (mIntroBuffers) {
            if (mIntroBuffers.size() < 5) {
                return 0;
            } else if (mIntroBuffers.size() > 0) {
                int cnt = 0;
                for (int i = 0; i < mIntroBuffers.size(); i++) {
                    final AudioBuffer buf = mIntroBuffers.get(i);
                    if (timeStamp <= buf.info.presentationTimeUs) {
                        Log.logInfo("find Index:" + cnt + " input:" + timeStamp + " time:" + buf.info.presentationTimeUs + " size:" + buf.data.length);
                        return cnt;
                    }
                    cnt++;
                }
                return cnt;
            }

            return 0;
        }
    }

    /**
     * Returns the position of the first tail buffer whose time is at or after timeStamp, the list
     * size when all are earlier, and 0 for an empty list. prepareMixBuffer must have created the
     * list first, since the method locks on it.
     */
    public int findTailIndex(long timeStamp) {

        synchronized (mTailBuffers) {
            if (mTailBuffers.size()  > 0) {
                int cnt = 0;
                for (int i = 0; i < mTailBuffers.size(); i++) {
                    final AudioBuffer buf = mTailBuffers.get(i);
                    if (timeStamp <= buf.info.presentationTimeUs) {
                        Log.logInfo("find Index:" + cnt + " input:" + timeStamp + " time:" + buf.info.presentationTimeUs + " size:" + buf.data.length);
                        return cnt;
                    } else {
                        Log.logInfo("find Not Index:" + cnt + " input:" + timeStamp + " time:" + buf.info.presentationTimeUs + " size:" + buf.data.length);
                    }
                    cnt++;
                }
                return cnt;
            }

            return 0;
        }
    }

    public AssetInfo getAssetInfo() {
        return mTimeInfo;
    }

    public ConcurrentLinkedDeque<AudioBuffer> getAudioBuffers() {
        return mAudioBuffers;
    }

    /**
     * Converts an AudioFormat encoding into bytes per sample: 8-bit gives 1, 16-bit, IEC61937 and
     * DEFAULT give 2, and float gives 4. Any other encoding throws IllegalArgumentException.
     */
    public int getBytesPerSample(int format) {
        switch (format) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_IEC61937:
            case AudioFormat.ENCODING_DEFAULT:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                throw new IllegalArgumentException("Bad audio format " + format);
        }
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public MediaCodec getCodec() {
        return mDecoder.get();
    }

    /**
     * ConcurrentLinkedDeque.getFirst throws NoSuchElementException on an empty deque. peekFirst
     * returns null instead.
     */
    public AudioBuffer getFirst() {
        return mAudioBuffers.getFirst();
    }

    public int getFps() {
        return mFps;
    }

    /**
     * Hands out the intro buffer at introIndex as a new AudioBuffer built from its fields, and
     * then advances the index. It returns null once the index reaches the list size, until
     * setIntroIndex moves the index back. The list lock keeps the read and the increment together.
     */
    public AudioBuffer getIntroBuffer() {
        synchronized (mIntroBuffers) {
            if (mIntroBuffers.size() > 0 && mIntroBuffers.size() > introIndex.get()) {
                AudioBuffer temp = mIntroBuffers.get(introIndex.get());
                AudioBuffer buf = new AudioBuffer(temp.data, temp.sampleRate, temp.channelCount, temp.info, temp.decoderId, temp.index);
                buf.isEOS = temp.isEOS;
                buf.sampleRate = temp.sampleRate;

                introIndex.set(introIndex.get() + 1);
                return buf;
            }
        }
        return null;
    }

    public ArrayList<AudioBuffer> getIntroBuffers() {
        return mIntroBuffers;
    }

    public int getIntroIndex() {
        return introIndex.get();
    }

    public boolean getIntroReady() {
        return introReady.get();
    }

    public long getLastAudioTime() {
        return mLastAudioTime;
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    public long getPassrangeGap() {
        return mPassrangeGap;
    }

    public String getPath() {
        return mPath;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Cycles through the tail list: each call returns the entry at mTailIndex and advances. The
     * last entry comes back marked isEOS and sends the index back to 0, which tells the mixer that
     * the tail has run out. Example with three entries: 0, 1, then 2 marked EOS, and the index
     * returns to 0. An empty list gives null.
     */
    public AudioBuffer getTailBuffer() {

        synchronized (mTailBuffers) {
            if (mTailBuffers.size() > 0) {
                final AudioBuffer src = mTailBuffers.get(mTailIndex);
                AudioBuffer buf = new AudioBuffer(src.data, src.sampleRate, src.channelCount, src.info, src.decoderId, src.index);

                buf.isEOS = src.isEOS;

                if (mTailIndex >= mTailBuffers.size() - 1) {
                    mTailIndex = 0;
                    buf.isEOS = true;
                } else {
                    mTailIndex++;
                }

                return buf;
            }
        }

        return null;
    }

    public int getTailIndex() {
        return mTailIndex;
    }

    public boolean getTailReady() {
        return tailReady;
    }

    /**
     * Creates only the executors that are missing. Each has one thread and a queue of 500 tasks. A
     * full queue makes execute throw RejectedExecutionException under ThreadPoolExecutor's default
     * policy. releaseProc sets the executors to null, so a later call builds new ones.
     */
    public void initThread() {

        if (mDecoderThreadExecutor == null) {
            final BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(500);
            mDecoderThreadExecutor = new ThreadPoolExecutor(
                    1, 1,
                    1, TimeUnit.MINUTES,
                    blockingQueue);
        }

        if (mIntroPrepareThreadExecutor == null) {
            final BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(500);
            mIntroPrepareThreadExecutor = new ThreadPoolExecutor(
                    1, 1,
                    1, TimeUnit.MINUTES,
                    blockingQueue);
        }

        if (mMixThreadExecutor == null) {
            final BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(500);
            mMixThreadExecutor = new ThreadPoolExecutor(
                    1, 1,
                    1, TimeUnit.MINUTES,
                    blockingQueue);
        }
    }

    /**
     * More than 150 queued buffers counts as full. A deque that releaseProc has already dropped
     * also counts as full.
     */
    boolean isBufferfull() {

        if (mAudioBuffers != null) {
            return mAudioBuffers.size() > 150;
        } else {
            return true;
        }
    }

    public boolean isEnabled() {
        return mCodecState.get().isStarted();
    }

    public boolean isModeEncode() {
        return mModeEncode;
    }

    public boolean isPause() {
        return mPlayState.get().isPause();
    }

    /**
     * While no pass-range drop is pending, checks whether the next sample lies in a pass range. If
     * passCheck moved the extractor, the method returns false without queuing this slot, and the
     * sample is read on a later pass from the new position. Otherwise it feeds one sample unless
     * the play state is interrupted. Every other outcome returns true.
     */
    public boolean onInputBufferAvailable(int index) {

        try {
            if (mPlayState.get().passrangeProcDelta < 0) {
                long curr = mExtractor.getSampleTime();
                if (curr >= 0 && passCheck(curr)) {
                    int flags = 0;
                    flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                    return false;
                }
            }

            try {

                if (!mPlayState.get().interruptedFlag()) {
                    procAudioInputBufferPlay(mDecoder.get(), index);

                } else {
                    Log.logInfo("onInputBuffer interrupt:" + mPlayState.get().interruptedFlag());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (MediaCodec.CodecException e) {
            // A CodecException raised outside the inner feed, such as from passCheck, goes to
            // tryRecover.
            tryRecover(e);
        } catch (Exception e) {
        }
        return true;
    }


    /**
     * Asks AssetInfo for the pass range around sample time curr. null means no jump and returns
     * false. On a jump it flushes the codec, moves the extractor past the range, records where it
     * landed and the gap to the range's upper bound, and returns true. The target is checked
     * differently for audio-only sources and other sources.
     */
    public boolean passCheck(long curr) {
        TimeRange deltaTime = mTimeInfo.calculatePassRanges(curr);

        if (deltaTime != null) {
            mExtractor.getSampleTime();

            if (mIsAudioOnly) {
                // The jump target starts as the upper bound of the range that covers curr.
                long passPos = deltaTime != null ? deltaTime.getUpper() : curr;
                long introDur = mTimeInfo.introRange.getDurationValue();

                //intro - loop
                long loopStartTime = mTimeInfo.offsetTime.getValue();
                // Example: intro 5000000, loop start 2000000 and target 3000000 return false, so
                // the intro plays through without a jump.
                if (introDur > 0 && (passPos < introDur && loopStartTime <  introDur)) {
                    // skip intro
                    return false;
                }
                //loop - loop
                if (mIsLoop && passPos >= mTimeInfo.loopRange.getEndValue()) {
                    // Looping past the loop end redirects the jump to the loop start, skipped past
                    // any pass range that covers the loop start. If the end of that range reaches
                    // the end of the file, the loop start itself is used.
                    TimeRange loopDeltaTime = mTimeInfo.calculatePassRanges(
                            mTimeInfo.offsetTime.getValue());                    //<Loop 가 발생했을때 여기서 Passrange를 비교
                    if (loopDeltaTime != null) {
                        passPos = loopDeltaTime.getUpper();
                        if (passPos >= mTimeInfo.fileDuration.getValue()) {
                            passPos = mTimeInfo.offsetTime.getValue();
                        }
                    } else {
                        passPos = mTimeInfo.offsetTime.getValue();
                    }
                }

                mInterrupt.set(true);
                try {
                    mDecoder.get().flush();
                } catch (Exception e) {
                }

                // seek three frames before the pass position
                long passprevPos = passPos - (mFramePerUS * 3);
                if (passprevPos < 0) passprevPos = 0;
                extractorSeek(passprevPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                mPlayState.get().passrangeProcDelta = passPos;
                mAudioStartTime = 0;

                mInterrupt.set(false);

            } else {

                final long deltaPassPos = deltaTime.getUpper();         //< Get PassPos from PassRanges

                // Other sources jump straight to the next sync sample at or after the range's
                // upper bound, and they make no jump when that bound is at or past the end of the
                // file.
                if (deltaPassPos >= mTimeInfo.fileDuration.getValue()) { //< PassPos 가 EndTime을 넘어갔을 경우 무조건 종료해야한다.
                    return false;
                }

                mInterrupt.set(true);
                try {
                    mDecoder.get().flush();
                } catch (Exception e) {
                }

                extractorSeek(deltaPassPos, MediaExtractor.SEEK_TO_NEXT_SYNC);

                mInterrupt.set(false);
            }
            long beforeSeek2_1 = mExtractor.getSampleTime();
            mBeforeSeek2 = beforeSeek2_1;
            // Example: upper bound 10000000 and landing 9930000 give a gap of -70000. Encode-mode
            // remapping later subtracts this gap from each presentation time.
            mPassrangeGap = beforeSeek2_1 - deltaTime.getUpper();
            return true;
        }

        return false;
    }

    /**
     * Returns null when the deque is empty.
     */
    public AudioBuffer peekFirst() {
        return mAudioBuffers.peekFirst();
    }

    /**
     * Removes and returns the head buffer, and may first reset the loop from the consumer side.
     * For a looping secondary or audio-only track whose buffer is at or past the loop end, the
     * reset needs three things: the loop start outside any pass range, exceptIntro off, and the
     * loop start within the intro. The reset flushes the codec, moves the extractor to the loop
     * start and empties the deque. The returned buffer is marked isLoopReset with the loop offset.
     */
    public AudioBuffer pollFirst() {
        AudioBuffer buf = mAudioBuffers.pollFirst();
        if (buf != null) {
            long curr = buf.info.presentationTimeUs;

            if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly)
                    && (curr >= mTimeInfo.loopRange.getEndValue()) && mIsLoop) {

                TimeRange deltaTime = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());

                if (deltaTime == null) {
                    long beginOffset = mTimeInfo.offsetTime.getValue();                              //< audio loop start

                    Log.logInfo("AudioDecoder  pollFirst loopCheck " + "\nexIntro:" + mTimeInfo.exceptIntro + "\noffset:" + beginOffset + "\nintro:" + mTimeInfo.introRange.getDurationValue());
                    if (!mTimeInfo.exceptIntro && beginOffset <= mTimeInfo.introRange.getDurationValue()) {
                        mInterrupt.set(true);
                        try {
                            mDecoder.get().flush();
                        } catch (Exception e) {
                        }
                        try {
                            extractorSeek(beginOffset, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            // clearBuffer also throws away every buffer decoded after this one,
                            // since they belong to the stretch past the loop end.
                            clearBuffer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        buf.isLoopReset = true;
                        buf.loopOffset = mTimeInfo.offsetTime.getValue();

                        mInterrupt.set(false);
                    }
                    Log.logInfo("PollCheck 1");
                } else {
                    Log.logInfo("PollCheck 2");

                }
            }
        }
        return buf;
    }
    /*
        AudioList에 Intro Pernodcall Range 만큼을 미리 넣는다.
     */

    public void prepareIntroBuffer(Uri uri, AssetFileDescriptor afd, long timeStampUs) {

        // Decodes the given source on the intro thread, with its own extractor and codec, from the
        // sync sample at or before timeStampUs to the end of the stream, and stores every decoded
        // buffer in mIntroBuffers. Nothing runs unless initThread has created the executor. The
        // list is emptied on the calling thread before the task starts.
        introReady.set(false);

        mIntroBuffers.clear();

        if (mIntroPrepareThreadExecutor != null) {
            mIntroPrepareThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    boolean mEosReceived = false;
                    boolean inputDone = false;
                    MediaExtractor extractorMain = null;
                    MediaCodec mAudioDecoder = null;

                    long timeStamp = 0L;
                    long timestampUs = 0L;
                    try {
                        try {
                            extractorMain = MediaUtils.createMediaExtractorForMimeType(mContext, uri, afd, "audio/");
                            extractorMain.selectTrack(extractorMain.getSampleTrackIndex());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int sampleRateTemp = 0;
                        int channelCountTemp = 0;

                        try {                                                   //<Create and Configure Decoder MediaCodec
                            final MediaFormat format = extractorMain.getTrackFormat(extractorMain.getSampleTrackIndex());
                            final String mime = format.getString(MediaFormat.KEY_MIME);
                            sampleRateTemp = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            channelCountTemp = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                            mAudioDecoder = AVUtil.createDecoderByType(mime, false);
                            mAudioDecoder.configure(format, null, null, 0);
                            Log.logInfo("codec name2:" + mAudioDecoder.getCodecInfo().getName());
                            mAudioDecoder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Starting at the previous sync sample means the first stored buffers can
                        // begin before timeStampUs. They are kept as they are and not trimmed.
                        extractorMain.seekTo(timeStampUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        while (!mEosReceived && !mCancelPrepare.get()) {

                            // Once the end-of-stream sample has been queued, no more input is
                            // read, and the loop only drains output until the codec emits its own
                            // end-of-stream buffer.
                            if (!inputDone) {
                                try {
                                    int inputBufIndex = mAudioDecoder.dequeueInputBuffer(TIME_OUT);
                                    if (inputBufIndex >= 0) {
                                        ByteBuffer inputBuf = mAudioDecoder.getInputBuffer(inputBufIndex);
                                        timestampUs = extractorMain.getSampleTime();
                                        if (timestampUs >= 0) {
                                            timeStamp = timestampUs; // backup;
                                        }
                                        int size = extractorMain.readSampleData(inputBuf, 0);
                                        // advance returning false marks the last sample, which is
                                        // queued with the end-of-stream flag. If that read failed
                                        // (size or time negative), an empty end-of-stream buffer
                                        // carries the last valid time instead.
                                        if (!extractorMain.advance()) {
                                            Log.logInfo("AudioDecoder EOS Reached " + JBPlayerLog.getUsTimeString(timestampUs) + " timestampUs:" + timestampUs + " size:" + size + " lastInputTime:" + timeStamp);
                                            if (size >= 0 && timestampUs >= 0) {
                                                mAudioDecoder.queueInputBuffer(inputBufIndex, 0, size, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                            } else {
                                                mAudioDecoder.queueInputBuffer(inputBufIndex, 0, 0, timeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                            }
                                            inputDone = true;
                                        } else {
                                            mAudioDecoder.queueInputBuffer(inputBufIndex, 0, size, timestampUs, 0);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any codec or extractor error ends the loop. introReady still
                                    // turns true, with whatever was decoded so far.
                                    e.printStackTrace();
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            try {
                                final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                int dequeueIndex = mAudioDecoder.dequeueOutputBuffer(info, TIME_OUT);
                                // Negative indices, such as format changes or try-again, are
                                // skipped. Only real output buffers are copied out.
                                if (dequeueIndex >= 0) {
                                    ByteBuffer bb = mAudioDecoder.getOutputBuffer(dequeueIndex);
                                    // The bytes are copied before releaseOutputBuffer hands the
                                    // codec buffer back, because MediaCodec may overwrite it after
                                    // that.
                                    final byte[] data = new byte[bb.remaining()];
                                    bb.get(data);

                                    final AudioBuffer buf = new AudioBuffer(data, sampleRateTemp, channelCountTemp, cloneBufferInfo(info), mDecoderId, dequeueIndex);
                                    if ((buf.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        buf.isEOS = true;
                                        mEosReceived = true;
                                    }
                                    mIntroBuffers.add(buf);
                                    // Release the buffer so MediaCodec can use it again.
                                    // The contents of the buffer may be lost.
                                    mAudioDecoder.releaseOutputBuffer(dequeueIndex, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        // Marked ready before teardown, so readers can start on the list while the
                        // codec and extractor are being closed.
                        introReady.set(true);

                        // Tears down in the order flush, stop, release for the codec, then closes
                        // the extractor. Each step is guarded, so one failure does not skip the
                        // rest.
                        try {
                            mAudioDecoder.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            mAudioDecoder.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.logInfo("ReleaseIssue prepareIntro AudioRelease id:" + mDecoderId);
                        try {
                            mAudioDecoder.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            extractorMain.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*
    AudioList에 Tail 만큼을 미리 넣는다.
 */
    public void prepareMixBuffer(long timeStampUs) {

        // Builds the tail list on the mix thread from the object's own source. Decoding starts
        // about 200 ms before timeStampUs and keeps only frames after timeStampUs minus one frame
        // and not after the loop end. The new empty list replaces the old one at once, and readers
        // then see it grow under its lock.
        mTailBuffers = new ArrayList<AudioBuffer>();

        if (mMixThreadExecutor != null) {
            mMixThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    boolean mEosReceived = false;
                    boolean inputDone = false;
                    MediaExtractor extractor = null;
                    MediaCodec mAudioDecoder = null;
                    long timeStamp = 0L;
                    long timestampUs = 0L;

                    try {
                        try {
                            extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
                            extractor.selectTrack(extractor.getSampleTrackIndex());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int sampleRateTemp = 0;
                        int channelCountTemp = 0;

                        try {                                                   //<Create and Configure Decoder MediaCodec
                            final MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
                            final String mime = format.getString(MediaFormat.KEY_MIME);
                            sampleRateTemp = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            channelCountTemp = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                            // A missing mime type leaves the codec null. Decoding is then skipped,
                            // and only the extractor is closed.
                            if (mime != null) {
                                mAudioDecoder = MediaCodec.createDecoderByType(mime);
                                mAudioDecoder.configure(format, null, null, 0);
                                Log.logInfo("codec name2:" + mAudioDecoder.getCodecInfo().getName());
                                mAudioDecoder.start();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Example: timeStampUs 30000000 gives a seek to the sync sample at or
                        // before 29800000. The frames between that point and the kept range prime
                        // the codec and are discarded.
                        long fileEnd = timeStampUs - (200 * 1000);
                        Log.logInfo("");

                        if (mAudioDecoder != null) {
                            extractor.seekTo(fileEnd, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            while (!mEosReceived && !mCancelPrepare.get()) {

                                if (!inputDone) {
                                    try {
                                        int inputBufIndex = mAudioDecoder.dequeueInputBuffer(TIME_OUT);
                                        if (inputBufIndex >= 0) {
                                            ByteBuffer inputBuf = mAudioDecoder.getInputBuffer(inputBufIndex);
                                            timestampUs = extractor.getSampleTime();
                                            if (timestampUs >= 0) {
                                                timeStamp = timestampUs; // backup;
                                            }
                                            int size = extractor.readSampleData(inputBuf, 0);

                                            // Same end-of-stream handling as the intro decoder:
                                            // the last sample carries the flag, or an empty buffer
                                            // carries the last valid time.
                                            if (!extractor.advance()) {
                                                Log.logInfo("TailBuffer EOS Reached  " + JBPlayerLog.getUsTimeString(timestampUs) + " timestampUs:" + timestampUs + " size:" + size + " lastInputTime:" + timeStamp);
                                                if (size >= 0 && timestampUs >= 0) {
                                                    mAudioDecoder.queueInputBuffer(inputBufIndex, 0, size, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                                } else {
                                                    mAudioDecoder.queueInputBuffer(inputBufIndex, 0, 0, timeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                                }
                                                inputDone = true;
                                            } else {
                                                mAudioDecoder.queueInputBuffer(inputBufIndex, 0, size, timestampUs, 0);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }

                                try {
                                    final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    int dequeueIndex = mAudioDecoder.dequeueOutputBuffer(info, TIME_OUT);
                                    if (dequeueIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                                    } else if (dequeueIndex >= 0) {
                                        ByteBuffer bb = mAudioDecoder.getOutputBuffer(dequeueIndex);
                                        final byte[] data = new byte[bb.remaining()];
                                        bb.get(data);
                                        final AudioBuffer buf = new AudioBuffer(data, sampleRateTemp, channelCountTemp, cloneBufferInfo(info)  , mDecoderId, dequeueIndex);
                                        if ((buf.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                            buf.isEOS = true;
                                            mEosReceived = true;
                                        }

                                        // The upper limit is the loopSeconds value, or the file
                                        // duration when that value is 0 or less. It is worked out
                                        // again for each frame.
                                        long loopEnd = mTimeInfo.loopSeconds.getValue();
                                        if (loopEnd <= 0) {
                                            loopEnd = mTimeInfo.fileDuration.getValue();
                                        }

                                        // Example: timeStampUs 30000000 and frame 23219 keep
                                        // frames with times above 29976781 up to the limit. All
                                        // other frames are released without being stored.
                                        if (info.presentationTimeUs > (timeStampUs - mFramePerUS) && info.presentationTimeUs <= loopEnd) {
                                            synchronized (mTailBuffers) {
                                                mTailBuffers.add(buf);
                                            }
                                            Log.logInfo("prepare tail  Add :" + info.presentationTimeUs + " flag:" + buf.info.flags + " size:" + buf.data.length + " loopSeconds:" + mTimeInfo.loopSeconds.getValue());
                                        }

                                        // Release the buffer so MediaCodec can use it again.
                                        // The contents of the buffer may be lost.
                                        mAudioDecoder.releaseOutputBuffer(dequeueIndex, false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            try {
                                mAudioDecoder.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                mAudioDecoder.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.logInfo("ReleaseIssue prepareMix AudioRelease id:" + mDecoderId);
                            try {
                                mAudioDecoder.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                extractor.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (extractor != null) {
                            extractor.release();
                        }

                        try {
                            Log.logInfo("prepare tailBuffer Done. size:" + mTailBuffers.size()  + " loopEnd:" + timeStampUs + " loopSec:" + mTimeInfo.loopSeconds.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Applies any pending seek, then reads one sample into input slot index, unless mInterrupt was
     * raised meanwhile. A normal sample is queued with no flags.
     */
    public void procAudioInputBuffer(MediaCodec decoder, int index) {

        seekCheck();

        if (mExtractor != null) {
            final ByteBuffer buf = decoder.getInputBuffer(index);
            if (buf != null && buf.remaining() > 0) {

                long curr = mExtractor.getSampleTime();

                if (mInterrupt.get()) {
                    Log.logInfo("AudioIssue readSampleData Cancel:" + mDecoderId + " isAudioOnly:" + mIsAudioOnly);
                    return;
                }
                int size = mExtractor.readSampleData(buf, 0);
                boolean ok = mExtractor.advance();
                // The last sample or a failed read is queued with the end-of-stream flag, with its
                // size clamped to 0 and the file duration used when no time is known. MediaCodec
                // takes no more input after that until a flush. For loops,
                // procAudioOutputBufferPlay makes that flush when the end-of-stream output
                // arrives.
                if (!ok || size < 0) {

                    Log.logInfo("AudioDecoder EOS Reached " + curr + " size:" + size + " advance:" + ok +  " fileEnd:" + mTimeInfo.fileDuration.getValue());

                    decoder.queueInputBuffer(
                            index,
                            0,
                            (size < 0 ? 0 : size),
                            (curr < 0 ? mTimeInfo.fileDuration.getValue() : curr),
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                    //check loop
                    if (mIsLoop) {
                        // Moves the extractor back to the loop start at once, skipped past any
                        // pass range that covers the loop start. If the end of that range reaches
                        // the end of the file, the plain loop start is used.
                        final TimeRange deltaTime = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());
                        long deltaPassPos;

                        if (deltaTime != null) {
                            deltaPassPos = deltaTime.getUpper();

                            if (deltaPassPos >= mTimeInfo.fileDuration.getValue()) {
                                Log.logInfo("AudioDecoder procAudioInputBuffer  deltaPassPos:" + deltaPassPos + " fileEnd:" + mTimeInfo.fileDuration.getValue());
                                deltaPassPos = mTimeInfo.offsetTime.getValue();
                            }
                        } else {
                            deltaPassPos = mTimeInfo.offsetTime.getValue();
                        }

                        mInterrupt.set(true);
                        extractorSeek(deltaPassPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
                        mInterrupt.set(false);
                    }
                } else {
                    decoder.queueInputBuffer(index, 0, size, curr, 0);
                }
            }
        }
    }

    /**
     * Play mode adds no extra steps to input handling.
     */
    public void procAudioInputBufferPlay(MediaCodec decoder, int index) {
        procAudioInputBuffer(decoder, index);
    }

    /**
     * Handles one decoded buffer. It drops frames before a seek target or inside a pass-range
     * skip, copies the PCM bytes and returns the codec buffer, drops frames while waiting for a
     * tail-mix start, and runs loop and mix handling. It then delivers the result to the callback
     * or the deque, and flushes at end of stream when looping.
     */
    public void procAudioOutputBufferPlay(MediaCodec codec, int decoderIndex, MediaCodec.BufferInfo info) {

        try {
            if (mAudioSeekTime >= 0) {
                // Example: a seek to 5000000 releases frames at 4976000 unseen, and the first
                // frame at 5001000 passes and clears the filter.
                if (info.presentationTimeUs < mAudioSeekTime) {
                    try {
                        if (mDecoder.get() != null) {
                            mDecoder.get().releaseOutputBuffer(decoderIndex, false);
                        }
                    } catch (Exception e) {
                        Log.logInfo("CodecException : " + mPath);
                        e.printStackTrace();
                    }
                    return;
                } else {
                    mAudioSeekTime = -1;
                }
            }

            if (mPlayState.get().passrangeProcDelta >= 0) {
                // Frames at or before the pass target are released and dropped. The first later
                // frame ends the skip.
                if (mPlayState.get().passrangeProcDelta >= info.presentationTimeUs) {
                    Log.logInfo("EncoderIssue PassRangeDrop Frame curr:" + JBPlayerLog.getUsTimeString(info.presentationTimeUs)
                            + " delta:" + JBPlayerLog.getUsTimeString(mPlayState.get().passrangeProcDelta)
                            + " id:" + mDecoderId);

                    mDecoder.get().releaseOutputBuffer(decoderIndex, false);
                    return;
                } else {
                    mPlayState.get().passrangeProcDelta = -1;
                    mAudioStartTime = 0;
                }
            }

            ByteBuffer bb = codec.getOutputBuffer(decoderIndex);
            // rewind makes the copy start at position 0 of the output buffer and run to its limit.
            bb.rewind();
            final byte[] data = new byte[bb.remaining()];
            bb.get(data);

            if (mNeedAdjustFrame) {
                if (data.length <= 0) {
                    zeroCount++;
                }
            }

            // The codec buffer is handed back as soon as its bytes are copied, so the codec can
            // reuse it while the copy is processed.
            if (mDecoder != null) {
                mDecoder.get().releaseOutputBuffer(decoderIndex, false);
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e(TAG, "AudioPlayerIssue AudioDecoder onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM " + (info.presentationTimeUs));
            }

            mLastAudioTime = info.presentationTimeUs;
            final AudioBuffer buf = new AudioBuffer(data, mSampleRate, mChannelCount, cloneBufferInfo(info), mDecoderId, decoderIndex);

            // While a tail-mix start is pending, only the frame with exactly that time gets
            // through. Earlier output from the codec is dropped here even though its buffer has
            // already been released.
            if (mTailMixStartTime >= 0) {
                if (info.presentationTimeUs == mTailMixStartTime) {

                } else {
                    Log.logInfo("AudioIssue mTailMixStartTime not Matched MixStart:" + mTailMixStartTime + " currFrame:" + info.presentationTimeUs);
                    return;
                }
            }

            long timestamp = info.presentationTimeUs;

            if (mNeedAdjustFrame == false) {
                processMusicBuffer(buf, timestamp, info);
            }

            // The callback path delivers the buffer as it is. Remapping and the deque are used
            // only in encode mode or when there is no callback.
            if (mCallback != null && !mModeEncode) {
                mCallback.onQueueAudio(buf);

            } else {

                if (isModeEncode() && mNeedAdjustFrame) {

                    // orgPresentationTime keeps the decoder time, which restarts at each loop. The
                    // new time is getRealTime of it minus the pass-range gap. Example: real time
                    // 12000000 and gap -70000 give 12070000.
                    buf.orgPresentationTime = buf.info.presentationTimeUs; //with loop

                    final long calcPresentationTimeUs =  mTimeInfo.getRealTime(buf.info.presentationTimeUs);

                    long gap = mPassrangeGap;
                    buf.info.presentationTimeUs = calcPresentationTimeUs - gap;
                }

                // Blocks the worker in 3 ms sleeps until consumers bring the deque to 150 entries
                // or fewer, so decoding runs no further ahead than that.
                if (isBufferfull()) {
                    while (isBufferfull()) {
                        AppThread.sleepCurrentThreadUnException(3);
                    }
                }

                if ((buf.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.e(TAG, "AudioIssue AudioDecoder onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM " + (buf.info.presentationTimeUs) + " flag:" + buf.info.flags + " 2 size:" + buf.data.length);
                    buf.isEOS = true;
                }

                mAudioBuffers.addLast(buf);
            }

            // Without looping, decoding stops producing here. With looping, a flush lets the codec
            // accept input again, and the extractor is already at the loop start.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e(TAG, "AudioIssue AudioDecoder onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM " + (info.presentationTimeUs) + " 1 size:" + buf.data.length);

                if (!mIsLoop) {
                    return;
                }
                try {
                    mDecoder.get().flush();
                } catch (Exception e) {
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits up to TIME_OUT for one decoded buffer and hands it on. A format change is ignored, so
     * mSampleRate and mChannelCount keep the values setup read.
     */
    public void procOutputBuffer() {

        try {
            if (mDecoder.get() != null) {
                final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int dequeueIndex = mDecoder.get().dequeueOutputBuffer(info, TIME_OUT);
                if (dequeueIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                } else if (dequeueIndex >= 0) {
                    try {
                        if (mDecoder.get() != null) {
                            procAudioOutputBufferPlay(mDecoder.get(), dequeueIndex, info);
                        }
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
     * Runs for every output frame unless frame adjustment is on. It first checks whether this
     * frame reaches the loop end and, if so, jumps back to the loop start. It then either mixes
     * the frame with tail bytes or prepares the cut and start frames of a new mix. buf may be
     * replaced by a padded or mixed copy.
     */
    public void processMusicBuffer(AudioBuffer buf, long timestamp, MediaCodec.BufferInfo info) {
        /*
            다음 루프구간에 대해서 준비를 한다. 음악의 시작 위치로 seek한다.
         */

        if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly)
                && timestamp + (mFramePerUS) >= mTimeInfo.loopRange.getEndValue() && mIsLoop) {

            // Applies only to a looping secondary or audio-only track whose frame plus one frame
            // reaches the loop end.
            long offset = mTimeInfo.offsetTime.getValue();                              //< audio loop start

            if (mTimeInfo.exceptIntro && offset <= mTimeInfo.introRange.getDurationValue()) {       //<exceptIntro 가 true 일 경우 배경음이 절대적으로 intro 부터 시작해야 할경우


                // Triggers on the frame whose time lies in the last frame before the loop end.
                // Example: loop end 30000000 and frame 23219 cover times from 29976781 to
                // 30000000. It flushes, moves to the loop start at the closest sync sample, and
                // records the landing time as the mix start and this frame's time as the cut
                // point. It needs a non-empty tail list.
                if (mTailBuffers.size() > 0 && timestamp + (mFramePerUS) >= mTimeInfo.loopRange.getEndValue() &&
                        timestamp + (mFramePerUS) <= mTimeInfo.loopRange.getEndValue() + (mFramePerUS)) {

                    mInterrupt.set(true);
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                    }

                    extractorSeek(offset, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    mTailMixStartTime = mExtractor.getSampleTime();
                    mTailMixCutTime = timestamp;

                    Log.logInfo("AudioIssue mTailMixStartTime Triggered. TimeStamp:" + timestamp + " fpsTime:" + mFramePerUS + " offset:" + offset + " loopRange:" + mTimeInfo.loopRange.getDurationValue() + " loopSeconds:" + mTimeInfo.loopSeconds.getValue() + " mTailMixStartTime:" + mTailMixStartTime+ " tailBufferSize:" + mTailBuffers.size() + " mTailMixOnce:" + mTailMixOnce + " mIsPause:" + mPlayState.get().isPause());
                    mInterrupt.set(false);
                }


            } else {                            //< movie  UseCase
                // Without exceptIntro, or with a loop start past the intro, only a track that is
                // not secondary jumps back to the loop start, and it does so without any tail
                // mixing.
                if (!mTimeInfo.getIsSecondaryTrack()) {

                    mInterrupt.set(true);
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                    }
                    extractorSeek(offset, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    Log.logInfo("AudioIssue Loop Triggered. TimeStamp:" + timestamp + " fpsTime:" + mFramePerUS + " offset:" + offset);

                    mInterrupt.set(false);
                }

            }
        }

        // Mix in progress: builds a tail byte run as long as the main frame, mixes the two and
        // replaces buf.data with the result.
        if (mTailMixEnabled) {

            byte[] mainData = buf.data;

            int needSize = GlobalCodec.getAudioDataLength(2);

            byte[] tailByte = null;
            ByteBuffer tailByteBuffer = null;

            AudioBuffer tailBuf = null;

            // A main frame shorter than the length GlobalCodec.getAudioDataLength(2) gives is
            // padded with zeros at the front. Example: a 3000-byte frame against 4096 becomes 1096
            // zero bytes followed by the 3000 data bytes.
            if (mainData.length < needSize) {
                Log.logInfo("AudioIssue maind Data insufficient : " + mainData.length);
                tailByte = new byte[needSize];
                int padding =  needSize - mainData.length;

                tailByteBuffer = ByteBuffer.wrap(tailByte);
                tailByteBuffer.position(padding);
                tailByteBuffer.put(mainData);

                byte[] backup = tailByte.clone();
                buf.data = backup;
                mainData = buf.data;
            }

            // init size
            tailByte = new byte[buf.data.length];

            tailByteBuffer = ByteBuffer.wrap(tailByte);

            /*
                이전 REMAIN_BUFFER 가 있다면 재활용한다.
             */
            if (tempBuffer != null && tempBuffer.length > 0) {
                // Leftover bytes from the last frame go first. The buffer position then stays
                // after them, so the top-up below fills in the rest.
                Log.logInfo("AudioIssue TailMix input tempBuffer pos:" + tailByteBuffer.position() + " put:" + tempBuffer.length + " maindataSize:" + mainData.length + " tailByteBuffer:" + tailByteBuffer.remaining());

                tailByteBuffer.put(tempBuffer.clone());
                tempBuffer = null;

            } else {
                //If Not exist TempBuffer ,take and from TailList
                tailBuf = getTailBuffer();

                // Without a decoded tail buffer the frame stays unmixed and mixing ends.
                if (tailBuf == null) {
                    // With no tail buffer left, this frame is delivered unmixed and mixing ends.
                    mTailMixEnabled = false;
                    tempBuffer = null;
                    return;
                }

                if (tailBuf.data.length <= 0) {
                    Log.logInfo("AudioIssue 1 tailBuffer eos:" + tailBuf.isEOS);
                    mTailMixEnabled = false;
                    tempBuffer = null;
                } else {

                    tailByte = tailBuf.data;
                    tailByteBuffer = ByteBuffer.wrap(tailByte);
                }
            }

            // Tops up when fewer bytes than the main frame have been written. It takes the next
            // tail buffer, writes its first remain bytes at the current position, and keeps any
            // bytes after those in tempBuffer for the next frame. Example: a 4096-byte frame after
            // a 1000-byte leftover needs 3096, so a 4096-byte tail buffer leaves 1000 for later.
            if (tailByteBuffer.position() < mainData.length ) { // 부족한 데이터가 있다면..

                int remain = (mainData.length - tailByteBuffer.position());

                tailBuf = getTailBuffer();

                if (tailBuf.data.length <= 0) {
                    Log.logInfo("AudioIssue 2 tailBuffer eos:" + tailBuf.isEOS + " time:" + tailBuf.info.presentationTimeUs + " pos:" + tailByteBuffer.position());
                    mTailMixEnabled = false;
                    tempBuffer = null;
                } else {

                    ByteBuffer bb = ByteBuffer.wrap(tailBuf.data);
                    bb.rewind();

                    int left = tailBuf.data.length - remain;                             // 남는 사이즈
                    byte[] tempSrcBuffer = new byte[remain];

                    bb.get(tempSrcBuffer);                                              //tailBuffer.data

                    tailByteBuffer.put(tempSrcBuffer);                                  //tailByte  --> next 구간 입력

                    Log.logInfo( "AudioIssue TailMix input tailBuffer pos:" + tailByteBuffer.position() + " put:" + remain + " remain:" + bb.remaining() + " rSize:" + left);
                    Log.logInfo("AudioIssue TailMix input tailBuffer time:" + tailBuf.info.presentationTimeUs + " tempTime:" + tempBufferTimeStamp);

                    if (left > 0) {
                        byte[] tempDstBuffer = new byte[left];
                        bb.get(tempDstBuffer);
                        tempBuffer = tempDstBuffer.clone();
                        tempBufferTimeStamp = tailBuf.info.presentationTimeUs;
                    }
                }
            }

            // Reaching the tail buffer marked EOS (the last entry) ends mixing after this frame
            // and drops the leftover.
            if (tailBuf != null && tailBuf.isEOS) {
                mTailMixEnabled = false;
                tempBuffer = null;
            }

            ArrayList<byte[]> src = new ArrayList<byte[]>();
            src.add(mainData);
            src.add(tailByte);

            // Main and tail bytes go to mixByByte in that order, and the result becomes the
            // frame's data.
            byte[] muted = mixByByte(src);
            int mix_size = muted != null ? muted.length : 0;
            buf.data = muted.clone();

            Log.logInfo("AudioIssue TailMixed main:" + buf.info.presentationTimeUs + " size:" + buf.data.length + " tail:" + tailBuf.info.presentationTimeUs + " size:" + tailByteBuffer.position() + " tailMixEnabled:" + mTailMixEnabled + " mix:" + mix_size + " eos:" + tailBuf.isEOS);

        } else {

            // Not mixing yet: prepares the split at the cut frame and starts the mix at the first
            // frame after the jump. Both checks can pass in one call only if the two times match.
            AudioBuffer temp = buf;

            // Runs in the same call that triggered the loop jump, because that call set the cut
            // time to this frame's time. Only tempBuffer carries on from this branch: the frame
            // that gets queued is left unchanged here, and the split tail frame lives on a local
            // clone.
            if (temp.info.presentationTimeUs == mTailMixCutTime) {

                mTailMixCutTime = -1;

                // Picks the tail frame at or after the cut time, clamped to the last entry.
                int index = Math.min(findTailIndex(info.presentationTimeUs), mTailBuffers.size() - 1);

                temp = mTailBuffers.get(index).clone();

                final byte[] data = temp.data;
                long timeStamp = info.presentationTimeUs;
                long eos = mTimeInfo.loopRange.getEndValue();
                long r_size = eos - timeStamp;

                if (mTailBuffers.size() > index + 1 && r_size >= 0) {

                    AudioBuffer right = mTailBuffers.get(index + 1);

                    long temp_size2 = right.info.presentationTimeUs - timeStamp;
                    int temp_size3 = right.data.length;

                    Log.logInfo("AudioIssue nextGap:" + temp_size2 + " bufferSize:" + temp_size3);

                    // The byte split comes from the time per byte up to the next tail frame.
                    // Example: next frame 23219 µs later and 4096 bytes give 5.669 µs per byte.
                    // 10000 µs left before the loop end then give 1764 bytes, rounded down to a
                    // multiple of 4. A 4096-byte next frame leaves 2332 bytes for tempBuffer.
                    float samplePerTime = temp_size2 / (float) data.length;
                    ByteBuffer bb = ByteBuffer.wrap(data);
                    bb.rewind();
                    Log.logInfo("AudioIssue samplePerTime:" + samplePerTime + " data.length:" + data.length);

                    int l_size = (int) (r_size / samplePerTime / 4) * 4;
                    int r_size2 = temp_size3 - l_size;

                    Log.logInfo("AudioIssue l_size:" + l_size + " r_size:" + r_size2);

                    byte[] tempSrcBuffer = new byte[l_size];
                    byte[] tempDstBuffer = new byte[r_size2];

                    bb.get(tempSrcBuffer);
                    bb.get(tempDstBuffer);

                    temp.data = tempSrcBuffer.clone();
                    tempBuffer = tempDstBuffer.clone();
                    tempBufferTimeStamp = temp.info.presentationTimeUs;
                    temp.isCutFrame = true;

                    Log.logInfo("AudioIssue TailStart Cut :" + (temp.data.length) + " time:" + info.presentationTimeUs + " tempBuffer:" + tempBuffer.length + " nextFrame:" + right.info.presentationTimeUs + " mTailBuffers.get(0):" + mTailBuffers.get(0).info.presentationTimeUs + " mTailIndex:" + mTailIndex);
                } else {
                    // With no next tail frame, or with the loop end already behind the cut, the
                    // whole tail frame becomes the leftover.
                    byte[] byte_ = temp.data;
                    tempBuffer = byte_.clone();

                }
            }

            // The first frame decoded at the loop start switches mixing on. mTailIndex becomes 1,
            // so later getTailBuffer calls go on after entry 0. Here temp is buf itself, so the
            // mix lands in the frame that gets queued, with the leftover from the cut going first.
            if (temp.info.presentationTimeUs == mTailMixStartTime) {
                mTailMixStartTime = -1;

                mTailMixEnabled = true;
                mTailIndex = 1;


                byte[] mainData = temp.data;

                int needSize = GlobalCodec.getAudioDataLength(2);

                byte[] tailByte = null;
                ByteBuffer tailByteBuffer = null;

                AudioBuffer tailBuf = null;

                if (mainData.length < needSize) {
                    Log.logInfo("AudioIssue maind Data insufficient :" + mainData.length);
                    byte[] maindata_temp = new byte[needSize];
                    int padding =  (needSize - mainData.length);

                    tailByteBuffer = ByteBuffer.wrap(maindata_temp);
                    tailByteBuffer.position(padding);
                    tailByteBuffer.put(mainData);
                    byte[] backup = maindata_temp.clone();
                    temp.data = backup;
                    mainData = temp.data;
                }

                tailByte = new byte[temp.data.length];
                tailByteBuffer = ByteBuffer.wrap(tailByte);
                tailByteBuffer.rewind();

                if (tempBuffer != null && tempBuffer.length > 0) {
                    Log.logInfo("AudioIssue TailMix Start input tempBuffer pos:" + tailByteBuffer.position() + " put:" + tempBuffer.length + " maindataSize:" + mainData.length + " tailByteBuffer:" + tailByteBuffer.remaining());
                    tailByteBuffer.put(tempBuffer);
                    Log.logInfo("");
                    tempBuffer = null;
                } else {
                    // With no leftover, a whole tail buffer supplies the tail bytes for this
                    // frame.
                    tailBuf = getTailBuffer();

                    tailByte = tailBuf.data;

                    tailByteBuffer = ByteBuffer.wrap(tailByte);
                }

                // Unless the single-frame mode is set, a shortfall is filled from the next tail
                // buffer, and the surplus goes to tempBuffer, as in the running mix.
                if (mTailMixOnce == false) {
                    if (tailByteBuffer.position() < mainData.length) { // 부족한 데이터가 있다면..


                        int remain = mainData.length - tailByteBuffer.position();

                        tailBuf = getTailBuffer();

                        ByteBuffer bb = ByteBuffer.wrap(tailBuf.data);

                        bb.rewind();

                        int left = tailBuf.data.length - remain;                             // 남는 사이즈
                        byte[] tempSrcBuffer = new byte[remain];                      //다음 frame으로부터 잘라준 byteBuffer
                        byte[] tempDstBuffer = new byte[left];

                        bb.get(tempSrcBuffer);                  //tailBuffer.data

                        tailByteBuffer.put(tempSrcBuffer);                                  //tailByte  --> next 구간 입력
                        Log.logInfo("AudioIssue TailMix input tailBuffer pos:" + tailByteBuffer.position() + " put:" + remain + " remain:" + bb.remaining() + " rSize:" + left);
                        Log.logInfo("AudioIssue TailMix input tailBuffer time:" + tailBuf.info.presentationTimeUs + " tempTime:" + tempBufferTimeStamp);

                        if (left > 0) {
                            bb.get(tempDstBuffer);
                            tempBuffer = tempDstBuffer.clone();
                            tempBufferTimeStamp = tailBuf.info.presentationTimeUs;
                        }
                    }
                }

                if (tailBuf != null && tailBuf.isEOS) {
                    mTailMixEnabled = false;
                }

                ArrayList<byte[]> src = new ArrayList<byte[]>();
                Log.logInfo("AudioIssue TailMixed target main:" + mainData.length + " tail:" + tailByte.length );
                src.add(mainData);
                src.add(tailByte);

                byte[] muted = mixByByte(src);
                int mix_size = muted != null ? muted.length : 0;
                temp.data = muted.clone();

                long tailTimestamp = 0;
                boolean isEos = false;
                if (tailBuf != null) {
                    tailTimestamp = tailBuf.info.presentationTimeUs;
                    isEos = tailBuf.isEOS;
                }

                Log.logInfo("AudioIssue TailMixed main:" + temp.info.presentationTimeUs + " size:" + temp.data.length + " tail:" + tailTimestamp + " size:" + tailByteBuffer.position() + " tailMixEnabled:" + mTailMixEnabled + " mix:" + mix_size + " eos:" + isEos  + " mTailMixOnce:" + mTailMixOnce);

                // Single-frame mode ends mixing right after this first mixed frame and drops the
                // leftover.
                if (mTailMixOnce) {
                    mTailMixOnce = false;
                    mTailMixEnabled = false;
                    tempBuffer = null;
                }
            }
        }
    }

    /**
     * Clones each input array and passes the clones, together with the length of the longest one,
     * to JBAudioMixer.mixByShort. The callers' arrays are therefore never handed to the mixer
     * themselves.
     */
    public byte[] mixByByte(ArrayList<byte[]> list) {
        ArrayList<byte[]> copies = new ArrayList<>();
        int maxLength = 0;
        for (byte[] bytes : list) {
            copies.add(bytes.clone());
            maxLength = Math.max(bytes.length, maxLength);
        }
        return JBAudioMixer.mixByShort(copies, maxLength);
    }

    /**
     * Releases the codec and extractor used by the worker thread.
     */
    public void release() {
        // Only raises the flag. The worker reaches releaseProc when it next gets to that check,
        // which comes after codec-creation, interrupt and codec-release requests in its order.
        isReleaseREQ.set(true);
    }

    public void releaseDecoder() {
        releaseDecoder(false);
    }

    /**
     * The isDisabling flag keeps two releases from overlapping. mInterrupt holds the worker off
     * while the codec is flushed, stopped, released and cleared. The extractor is closed too, so
     * the next createDecoder opens a fresh one.
     */
    public void releaseDecoder(boolean removeSurface) {
        try {
            if (!mRunBlock.get().isDisabling()) {
                if (mDecoder != null && mDecoder.get() != null) {
                    mRunBlock.get().isDisabling(true);

                    mInterrupt.set(true);

                    if (mDecoder != null) {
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

                        Log.e(TAG, " setPause cause  release  flush " + mUri + " isAudio");
                        mDecoder.set(null);

                    }

                    mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASED);

                    releaseExtractor();
                    mInterrupt.set(false);

                }
                mRunBlock.get().isDisabling(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the extractor.
     */
    public void releaseExtractor() {
        // Closes both extractors and clears extractorInitialized. Each extractor is set to null
        // right after it is closed, so a second call closes nothing twice.
        try {
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }

            if (mReferExtractor != null) {
                mReferExtractor.release();
                mReferExtractor = null;
            }
            mCodecState.get().extractorInitialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the intro and tail decode loops, shuts down all three executors, releases the codec
     * and extractors, drops the buffer lists, and sets the play state to FINISH. shutdown does not
     * interrupt a running task. When the worker calls this itself through release, it returns
     * right afterwards.
     */
    public void releaseProc() {
        mContext = null;

        mCancelPrepare.set(true);

        if (mDecoderThreadExecutor != null) {
            try {
                mDecoderThreadExecutor.shutdown();
                mDecoderThreadExecutor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mIntroPrepareThreadExecutor != null) {
            try {
                mIntroPrepareThreadExecutor.shutdown();
                mIntroPrepareThreadExecutor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mMixThreadExecutor != null) {
            try {
                mMixThreadExecutor.shutdown();
                mMixThreadExecutor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        releaseDecoder();
        releaseExtractor();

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



        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.FINISH);
        mLoopEvent = null;
    }

    /**
     * Called before each input read, so a position stored by setSeekConfirm or createDecoder takes
     * effect there. Returns whether a seek ran.
     */
    public boolean seekCheck() {
        if (mSeekPos.get() != -1) {
            return doSeek(MediaExtractor.SEEK_TO_NEXT_SYNC);
        }
        return false;
    }


    /**
     * Secondary and audio-only tracks always seek directly. Otherwise a negative position is
     * ignored, and without frame adjustment the position is stored and applied at once through
     * doSeek, with the worker held off reading samples meanwhile.
     */
    public void seekTo(long seekPos) {
        // The mInterrupt hold keeps the worker from reading input while doSeek moves the
        // extractor. doSeek clears mSeekPos, so the next input read finds nothing pending.
        if (mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) {
            seekToDirect(seekPos);
        } else if (seekPos >= 0) {
            if (!mNeedAdjustFrame) {
                mInterrupt.set(true);
                mSeekPos.set(seekPos);
                doSeek(MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                mInterrupt.set(false);
            } else {
                seekToDirect(seekPos);
            }
        }
    }

    /**
     * Maps the request onto file time, seeks and filters. It flushes and clears the queues, folds
     * a request past the loop end back into the loop when tail mixing applies, and, for
     * non-looping tracks, adds the upper bound of a covering pass range. It then seeks one second
     * earlier, flushes again, and drops output before the target. Returns the landing sample time,
     * or 0 without an extractor.
     */
    public long seekToDirect(long seekPos) {
        if (mExtractor == null) {
            return 0;
        }

        Log.e(TAG, "AddAudioItem seekToDirect audio");
        mInterrupt.set(true);
        try {
            mDecoder.get().flush();
        } catch (Exception e) {
        }

        mAudioStartTime = 0;

        Log.logInfo("AudioIssue decoder Seek id:" + mDecoderId + " input:" + seekPos + " start:" + mTimeInfo.startTime.getValue() + " pass:" + (mTimeInfo.passRanges.isEmpty() ? "none" : mTimeInfo.passRanges.get(0).getEndValue()) + " duration:" + mTimeInfo.getPlayDuration());

        clearBuffer();

        if (!mNeedAdjustFrame) {
            seekPos = checkTailMix(seekPos);
        }

        if (!mIsLoop) {
            final TimeRange deltaTime = mTimeInfo.calculatePassRanges(seekPos);
            if (deltaTime != null) {
                seekPos += deltaTime.getUpper();
            }
        }

        Log.logInfo("AddAudioItem decoder Seek calc:" + seekPos + " id:" + mDecoderId);
        // Example: target 5000000 moves the extractor to the sync sample at or before 4000000, and
        // the decoded frames up to 5000000 are dropped by mAudioSeekTime.
        long seekPrevPos = seekPos - (SECOND_US);
        if (seekPrevPos < 0) seekPrevPos = 0;
        extractorSeek(seekPrevPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        // A second flush after the move clears anything queued from the old position between the
        // two steps.
        try {
            mDecoder.get().flush();
        } catch (Exception e) {
        }

        zeroCount = 0;

        mAudioSeekTime = seekPos;
        mInterrupt.set(false);

        return mExtractor.getSampleTime();
    }

    public void setAssetInfo(AssetInfo timeInfo) {
        // Stores the object as given, without the clone that setup makes.
        mTimeInfo = timeInfo;
    }

    public void setAudioOnly() {
        mIsAudioOnly = true;
    }

    public void setCallback(DecoderCallback callback) {
        mCallback = callback;
    }

    /**
     * Shuts down the worker executor, then releases the codec and, if still marked initialized,
     * the extractor. A stale isEnabling flag is cleared so that a later decoderEnable is not
     * blocked.
     */
    public void setDisable() {
        stopThread();

        if (mDecoder != null) {
            releaseDecoder();

            if (!mCodecState.get().extractorInitialized) releaseExtractor();

            if (mRunBlock.get().isEnabling) {
                mRunBlock.get().isEnabling = false;
            }
        }
    }

    /**
     * Starts a new worker if the last one finished, then asks the worker to create the codec by
     * setting CODEC_CREATE_REQ, unless the codec is already started or being created. The worker
     * itself does the creation on its next pass.
     */
    public void setEnable() {
        if (mPlayState.get().threadFinish()) {
            startThread();
        }

        if (!mCodecState.get().isStarted() && !mCodecState.get().isDecoderCreating() && !mPlayState.get().threadFinish()) {
            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATE_REQ);
        }
    }

    public void setIntroIndex(int index) {
        introIndex.set(index);
    }

    public void setLastAudioTime(long time) {
        mLastAudioTime = time;
    }

    /**
     * Needs mTimeInfo from setup or setAssetInfo. The loop range is built with offsetTime as its
     * first value and terminalTime - offsetTime as its second. Example: 2000000 and 30000000 give
     * 2000000 and 28000000.
     */
    public void setLoop(boolean looping, long offsetTime, long terminalTime, boolean exceptIntro) {
        mIsLoop = looping;

        mTimeInfo.exceptIntro = exceptIntro;                                //< 배경음이 컨셉에 따라서 Intro 영역을 skip할지 아닌지를 정한다.
        mTimeInfo.offsetTime.setValue(offsetTime);
        mTimeInfo.loopRange = new TimeRange(Time.valueOf(offsetTime), Time.valueOf(terminalTime - offsetTime));
        Log.logInfo("AudioIssue secondaryTrack deoder setLoop start_time:" + offsetTime + " loopRange:" + mTimeInfo.loopRange  + " exceptIntro:" + exceptIntro);
    }

    /**
     * For sources that are not audio-only, opens a second extractor on the video track and selects
     * it. An IOException is printed, and the mode flag is still set.
     */
    public void setModeEncode(boolean encode) {
        if (!mIsAudioOnly) {                                                            //< AudioOnly 일때는 mReferExtractor 생성안함
            try {
                MediaExtractor extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/");

                mReferExtractor = extractor;
                extractor.selectTrack(extractor.getSampleTrackIndex());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mModeEncode = encode;
    }

    public void setNeedAdjustFrame(boolean needAdjustFrame) {
        mNeedAdjustFrame = needAdjustFrame;
    }

    /**
     * Returns false if already paused. Otherwise it sets PAUSE, and the worker then idles in 5 ms
     * steps with the codec left configured.
     */
    public boolean setPause(long delay) {

        if (mPlayState.get().isPause()) return false;
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
        return true;
    }

    public void setResume() {
        setResume(-1);
    }

    /**
     * Resumes only when the codec is started or can be created now. The resumeRunning flag blocks
     * a second resume at the same time. A non-negative argument is passed to seekToDirect as the
     * position before the state becomes PLAY.
     */
    public void setResume(long percentage) {

        try {
            if (mCodecState.get().isStarted() || createDecoder()) {
                if (!mRunBlock.get().resumeRunning()) {
                    mRunBlock.get().resumeRunning(true);
                    if (percentage >= 0) seekToDirect(percentage);
                    mPlayState.get().frameStartTime = 0;
                    mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
                    mRunBlock.get().resumeRunning(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the extractor's current sample time as the pending seek. At the next input read,
     * doSeek then empties the queue, resets the tail-mix state and notifies the callback at that
     * position.
     */
    public void setSeekConfirm() {

        if (mExtractor != null) {
            mAudioStartTime = 0;
            mSeekPos.set(mExtractor.getSampleTime());
        }
    }

    public void setTailIndex(int index) {
        mTailIndex = index;
    }

    public boolean setup(Uri uri, Surface surface, AssetInfo timeinfo, long timeStampUs) {
        return setup(uri, surface, false, timeinfo, timeStampUs, -1);
    }

    /**
     * Stores the loop flag and a clone of the timing data, opens the extractor, and reads mime
     * type, duration, sample rate and channel count from the track format. It then creates the
     * executors and starts the worker in PAUSE. A missing decoder for the mime type returns false
     * before any thread starts. Other failures become a RuntimeException.
     */
    public boolean setup(Uri uri,
                         Surface surface, boolean loop, AssetInfo timeinfo, long timeStampUs, int decoderId) {
        mIsLoop = loop;
        mTimeInfo = timeinfo.clone();

        try {

            createExtractor();

            mMediaFormat = mExtractor.getTrackFormat(mExtractor.getSampleTrackIndex());

            mMimeType = mMediaFormat.getString(MediaFormat.KEY_MIME);
            if (mMimeType == null) {
                // A track with no mime type closes the extractor and returns true without starting
                // the worker.
                releaseExtractor();
                Log.logTest("Error: JBAudioDecoder MimeType is null, value: " + mMimeType);
                return true;

            } else {

                try {
                    Log.e(TAG, "mediaFormat :" + mMediaFormat.toString());

                    // The file duration from the format becomes the end limit for pass ranges,
                    // loop fallbacks and end-of-stream times. makeSegments runs only after the
                    // duration is set.
                    mTimeInfo.fileDuration = new Time(mMediaFormat.getLong(MediaFormat.KEY_DURATION));
                    mTimeInfo.makeSegments();

                    mSampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mChannelCount = mMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    mFramePerUS = (long) ((1000_000.0f / (mSampleRate / 1024.0f)));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!MediaUtils.hasDecoder(mMimeType)) {
                    return false;
                }
            }

            initThread();

            startThread();

        } catch (Exception e) {
            throw new RuntimeException("error reading input resource", e);
        }
        return true;
    }

    /**
     * Sets PAUSE and submits the decode loop. Each pass handles the first matching condition in
     * this order: create request, interrupt, codec release request, full release request, no
     * started codec, pause. Otherwise it does one input step and one output step. Only that step
     * and exceptions reach the 1 ms sleep at the end of a pass, because the other branches
     * continue at once.
     */
    public void startThread() {
        Log.logInfo("AudioDecoder StartThread :" + mPath);

        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
        if (mDecoderThreadExecutor != null) {
            mDecoderThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    while (!mPlayState.get().threadFinish()) {
                        try {
                            if (mCodecState.get().isDecoderCreate()) {
                                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATING);
                                decoderEnable();
                                continue;
                            } else if (mPlayState.get().interruptedFlag() || mInterrupt.get()) {
                                decoderWait(5);
                                continue;
                            } else if (mCodecState.get().isDecoderRelease()) {
                                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASING);
                                releaseDecoder();

                                continue;
                            } else if (isReleaseREQ.get()) {
                                // Teardown runs on the worker thread itself, and the task returns
                                // right after it.
                                releaseProc();
                                return;
                            } else if (mDecoder == null || mDecoder.get() == null || !mCodecState.get().isStarted()) {
                                decoderWait(30);
                                continue;
                            } else if (mPlayState.get().isPause()) {
                                decoderWait(5);
                                continue;
                            } else if (mPlayState.get().interruptedFlag() || mInterrupt.get()) {
                                decoderWait(5);
                                continue;
                            } else if (mDecoder.get() != null) {

                                dequeInputBuffer();

                                procOutputBuffer();

                            } else {
                                continue;
                            }
                        } catch (MediaCodec.CodecException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        decoderWait(1);
                    }
                }
            });
        }
    }

    /**
     * shutdown stops new tasks from being accepted but does not end a loop that is already
     * running. The loop ends only through the play state or a release request.
     */
    public void stopThread() {
        if (mDecoderThreadExecutor != null) {
            try {
                mDecoderThreadExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a recoverable CodecException, it stops the codec, configures it again with mMediaFormat
     * and starts it, and the extractor keeps its position. A transient error is only logged, so
     * the next worker pass simply tries again. A fatal error is printed.
     */
    public void tryRecover(MediaCodec.CodecException e) {

        try {
            if (mDecoder != null) {
                if (e.isRecoverable()) {
                    Log.logInfo("CODEC_ISSUE isRecoverable:" + e.getDiagnosticInfo() );

                    // Recoverable errors.
                    // An action indicated by the exception can be performed to resume operation,
                    // for example stop() followed by configure().
                    mDecoder.get().stop();
                    mDecoder.get().configure(mMediaFormat, null, null, 0);
                    mDecoder.get().start();

                    return;
                }
                if (e.isTransient()) {
                    // Transient errors

                    Log.logInfo("CODEC_ISSUE isTransient:" + e.getDiagnosticInfo() );

                    return;
                }
                Log.logInfo("CODEC_ISSUE FATAL:" + e.getDiagnosticInfo() );
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public interface JBLoopEvent {
        public void onLoopSeeked(long id, long seekPos, String isAudio);
    }
}
