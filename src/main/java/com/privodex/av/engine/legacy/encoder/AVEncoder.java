/*
 * Renders a multitrack timeline into an encoded H.264/AAC file by running a video loop and an
 * audio loop on their own single-thread pools and feeding both into one AVEncoderSync. The
 * constructor builds the formats and creates the encoder on the GL thread. setMultiTrack then
 * turns the clips into time-sorted AVTotalItems, split into alternating primary and secondary
 * lists, and turns music addons into AudioItems. startThread primes decoder setup at time zero and
 * launches the two loops plus a progress-reporting thread. The loops share atomic finish flags and
 * written-time counters, and the video loop waits on mItemConfigMap while a needed clip's decoder
 * is being reconfigured. When audio and video are both done, encoderFinish releases the encoder
 * and reports completion or cancellation.
 */
package com.privodex.av.engine.legacy.encoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVFeature;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.legacy.JBPlayerLog;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.model.AVTotalItem;
import com.privodex.av.engine.legacy.model.AudioItem;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.ClipInformation;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackCompositor;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.gl.GLTrackBuffer;
import com.privodex.av.multitrack.gl.GLTrackCache;
import com.privodex.av.multitrack.gl.GLTrackProcess;
import com.privodex.av.multitrack.gl.GLTrackProcessAddChanging;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class AVEncoder {

    private final static String TAG = AVEncoder.class.getSimpleName();

    /**
     * Kept so that AudioItem and AVTotalItem instances built later in setMultiTrack and
     * addAudioItem can be created with it.
     */
    private Context mContext;
    /**
     * Every GL-side step runs through this context: encoder creation, clip setup, compositing and
     * release. Some methods fall back to the default context when it is null.
     */
    private GLContext mGLContext;

    /**
     * Final encoded frame size chosen by calculateEncoderSize. It sizes the track process and is
     * reported back as width and height in encoderFinalizeProgress.
     */
    private AGSize mSize;

    /**
     * Loop bodies are built lazily by startThread and submitted once to the audio and video pools.
     * release sets them to null.
     */
    private Runnable mAudioEncoderRunnable;
    private Runnable mVideoEncoderRunnable;

    /**
     * Single sink for encoded output. It is created on the GL thread in initEncoder and used by
     * both loops, the write-frame listener and the finish paths.
     */
    private AVEncoderSync mEncoder;
    private MediaFormat mAudioFormat, mVideoFormat;

    /**
     * Reused GL texture for transition bitmaps. It is rebuilt only when the bitmap size changes;
     * see processTransitionBuffer.
     */
    private GLBuffer mTransitionBuffer;
    /**
     * Compositor that combines the per-clip track buffers into one output frame. setMultiTrack
     * creates it sized to mSize and registers each clip with it.
     */
    private GLTrackProcess mTrackProcess;

    private Executor mVideoConfigThreadPoolExecutor;
    /**
     * Video and audio pools each hold exactly one worker and a queue of at most 100 tasks, so each
     * loop body runs alone on its own thread.
     */
    private ThreadPoolExecutor mVideoThreadPoolExecutor;
    private ThreadPoolExecutor mAudioThreadPoolExecutor;
    private Executor mCallbackThreadExecutor;

    private ThreadMainFactory mVideoConfigThreadFactory;
    private ThreadMainFactory mCallbackThreadFactory;

    /**
     * Notified at most once, from the encoder's exception callback, after which the field is
     * cleared.
     */
    EncoderThreadExceptionListener mExceptionListener;

    /**
     * Keys read from the OptionMap passed to the constructor. WIDTH, HEIGHT and SAVED_URI share
     * their string values with the result map that encoderFinalizeProgress builds.
     */
    public class Option {

        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        /**
         * Expects a GlobalFeature.Quality value, which picks the size cap in getStandVideoLength.
         */
        public static final String QUALITY = "quality";
        public static final String VIDEO_BITRATE = "video_bitrate";
        public static final String AUDIO_BITRATE = "audio_bitrate";
        public static final String FRAME_RATE = "frame_rate";
        public static final String SAMPLE_RATE = "sample_rate";
        public static final String FILE_NAME = "file_name";
        /**
         * Its value matches the "saved_path" key under which encoderFinalizeProgress reports the
         * inserted output Uri.
         */
        public static final String SAVED_URI = "saved_path";

    }

    /**
     * Timeline source. sendCache reads the clips and addon groups active at each frame time from
     * it.
     */
    private MultiTrack mTrack;

    private ProgressCallback mEncoderProgress = null;
    /**
     * Set once the video side has reached its end time. When set, the video loop drains the
     * encoder before every frame and performReceivedOutputBuffer records the EOS time.
     */
    private AtomicBoolean mIsVideoEOS = new AtomicBoolean(false);
    /**
     * The audio loop exits when this is set. The video loop, after finishing, waits on it before
     * calling encoderFinish.
     */
    private AtomicBoolean mIsAudioFinished = new AtomicBoolean(false);
    /**
     * Ends the video loop and the progress thread. encoderFinish sets it unconditionally, so any
     * finish path stops all three threads.
     */
    private AtomicBoolean mIsVideoFinished = new AtomicBoolean(false);
    /**
     * Next timeline time the video loop will render. It only advances by one frame after the
     * encoder accepts a buffer, so a rejected frame is retried at the same time.
     */
    private AtomicLong mVideoWrittenPresentationTimeUs = new AtomicLong(0L);
    /**
     * Copied from the encoder's audio write time after each write. Audio completion compares it
     * against the total video time.
     */
    private AtomicLong mAudioWrittenPresentationTimeUs = new AtomicLong(0L);

    /**
     * Starts as the constructor's totalTimeUs and is recomputed in setMultiTrack as the latest
     * clip end time.
     */
    private long mTotalVideoTimeUs;
    /**
     * Sum of per-clip audio durations. It only feeds the progress denominator and log output.
     */
    private long mTotalAudioTimeUs;
    private Time mTotalVideoTime;

    /**
     * Timeline items sorted by sortTotalItems. An item's index here is what findMainIndex returns
     * and what the ±1 enable window in the config handlers uses.
     */
    private ArrayList<AVTotalItem> mTotalItems;
    private ArrayList<AudioItem> mAudioItems;
    /**
     * One clip-audio item per timeline item, in the same sorted order. handleAudioItemConfig
     * relies on this, because it compares list positions with the main index.
     */
    private ArrayList<AudioItem> mClipAudioItems;

    /**
     * Even-indexed items go to the primary list and odd-indexed items to the secondary list, so
     * neighbouring clips are decoded on different threads.
     */
    private ArrayList<AVTotalItem> mPrimaryItems;
    private ArrayList<AVTotalItem> mSecondaryItems;

    /**
     * Used only in processAudioBuffer's end-wait branch: more than 800 consecutive passes there
     * force audioFinish.
     */
    private static final int AUDIO_END_WAIT_COUNT = 800;

    private int mAudioEndCheckCount = 0;
    /**
     * Timeline time of the frame that triggered EOS, or -1 before then. The write-frame listener
     * treats any write at or past it as the end of video.
     */
    private volatile long mEOSVideoTime = -1;

    /**
     * Set of clip ids whose decoder enable/seek is queued but not yet finished.
     * handleVideoItemConfig adds an id and its GL task removes it. processVideoBuffer spins while
     * any clip it needs is still in the set.
     */
    private AtomicReference<HashMap<Long, Boolean>> mItemConfigMap;

    /**
     * Microseconds per video frame, computed by integer division. At 30 fps this is 1,000,000 / 30
     * = 33,333.
     */
    private long mFramePerUS = 0;
    /**
     * Microseconds per AAC frame of 1024 samples. At 44,100 Hz this is 1,000,000 / (44,100 / 1024)
     * ≈ 23,219.
     */
    private long mAudioFramePerUs = 0;

    /**
     * Wall-clock start of the progress estimate. The progress thread resets it while progress is
     * under 1%.
     */
    private long mProgressStart = 0L;

    private JBAudioMixer mAudioMixer;

    /**
     * Multipliers applied to every music sample. mMasterVolume also scales clip audio; both are
     * set by the three-argument addAudioItems.
     */
    float mMasterVolume = 1.0f;
    float mMusicMuteVolume = 1.0f;

    /**
     * Must be called with width, height, quality, bitrates, frame rate, sample rate and file name
     * in the option map. The encoder is built synchronously on the GL thread, so the instance is
     * ready for setMultiTrack once this returns.
     */
    public AVEncoder(Context context, GLLayout layout, long totalTimeUs, OptionMap option) {

        mContext = context;

        mGLContext = layout.getGLContext();

        AVCodecInfo codecInfo = GlobalCodec.getCodecInfo();
        GlobalFeature.Quality quality = (GlobalFeature.Quality) option.get(Option.QUALITY);

        // The requested size is clamped to codec limits and the quality cap before any format is
        // built; see calculateEncoderSize for a worked example.
        mSize = calculateEncoderSize(codecInfo, new AGSize(option.getInt(Option.WIDTH), option.getInt(Option.HEIGHT)),
                quality, "video/avc");

        int videoBitrate = option.getInt(Option.VIDEO_BITRATE);
        int maxBitrate = codecInfo.findMaxBitrateEncoder("video/avc", true);
        // Caps the requested bitrate at the highest rate the device's AVC encoder reports, so the
        // format never asks for more than the codec supports.
        if (videoBitrate > maxBitrate) videoBitrate = maxBitrate;

        int frameRate = option.getInt(Option.FRAME_RATE);
        int sampleRate = option.getInt(Option.SAMPLE_RATE);
        int audioBitrate = option.getInt(Option.AUDIO_BITRATE);

        // configureMediaCodecs
        mVideoFormat = createVideoFormat(mSize, totalTimeUs, videoBitrate, frameRate);
        mAudioFormat = createAudioFormat(totalTimeUs, sampleRate, audioBitrate);

        // Reads the size back from the format, so the encoder gets exactly the dimensions written
        // into it, which are mSize.
        AGSize videoSize = new AGSize(mVideoFormat.getInteger(MediaFormat.KEY_WIDTH), mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT));

        mTotalVideoTimeUs = totalTimeUs;
        mTotalVideoTime = Time.valueOf(totalTimeUs);

        // Pools must exist before the encoder and config code run, because startThread and
        // processVideoBuffer submit work to them.
        initThread();

        // runSync blocks until initEncoder has run on the GL thread, so mEncoder is non-null after
        // the constructor.
        mGLContext.runSync(() -> initEncoder(layout, totalTimeUs, videoSize, option));

        mAudioMixer = new JBAudioMixer(null);

        // These are created after initEncoder. Until then the config helpers see a null reference
        // and treat every clip as not being configured.
        mItemConfigMap = new AtomicReference<HashMap<Long, Boolean>>(new HashMap<Long, Boolean>());
        mTrackBufferMap = new AtomicReference<>(new LinkedHashMap());
        mTotalItems = new ArrayList<>();
        mAudioItems = new ArrayList<>();

    }

    /**
     * Builds an H.264 format that takes frames through an input surface rather than byte buffers,
     * with one key frame per second, stride equal to width and slice height equal to height.
     */
    public MediaFormat createVideoFormat(AGSize size, long playTime, int bitrate, float frameRate) {

        String encoderType = "video/avc";

        MediaFormat format = MediaFormat.createVideoFormat(encoderType, size.width, size.height);

        Log.logTest("VIDEO FORMAT SIZE: " + size.toString() + " DURATION: " + playTime + " BITRATE: " + bitrate + " FRAME RATE: " + frameRate);

        format.setInteger(MediaFormat.KEY_TRACK_ID, 1);      // 기본 인덱스
        format.setLong(MediaFormat.KEY_DURATION, playTime);             // 가변값
        format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);         // 가변값

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);     // 기본값

        format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, 1.0f);        // 기본값, 1초
        format.setInteger(MediaFormat.KEY_STRIDE, size.width);          // 기본값

        format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, size.height);      // 기본값

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);           // 가변값
        return format;
    }

    /**
     * Builds a stereo AAC format on track id 2, next to the video format's track id 1.
     */
    public MediaFormat createAudioFormat(long playTime, int sampleRate, int bitrate) {

        String encoderType = "audio/mp4a-latm";

        MediaFormat format = MediaFormat.createAudioFormat(encoderType, sampleRate, 2);

        format.setInteger(MediaFormat.KEY_TRACK_ID, 2);
        format.setLong(MediaFormat.KEY_DURATION, playTime);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        return format;
    }

    public void setEncoderProgress(ProgressCallback progress) {
        mEncoderProgress = progress;
    }

    public void setExceptionListener(EncoderThreadExceptionListener listener) {
        mExceptionListener = listener;
    }


    /**
     * Tears everything down whether or not encoding finished. Pools get shutdown(), which stops
     * new tasks but does not interrupt a running loop. GL objects and the encoder are released
     * inside runSync, so they are freed on the GL thread before this returns.
     */
    public void release() {

        Log.logTest("EncoderRelease release()");

        if (mVideoThreadPoolExecutor != null) {
            try {
                mVideoThreadPoolExecutor.shutdown();
                mVideoThreadPoolExecutor = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (mAudioThreadPoolExecutor != null) {
            try {
                mAudioThreadPoolExecutor.shutdown();
                mAudioThreadPoolExecutor = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // The primary and secondary decode pools are shut down only here, not in encoderFinish.
        if (mPrimaryThreadPoolExecutor != null) {
            try {
                mPrimaryThreadPoolExecutor.shutdown();
                mPrimaryThreadPoolExecutor = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        if (mSecondaryThreadPoolExecutor != null) {
            try {
                mSecondaryThreadPoolExecutor.shutdown();
                mSecondaryThreadPoolExecutor = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        mVideoConfigThreadFactory = null;
        mVideoConfigThreadPoolExecutor = null;

        destroyClipAudioItems();

        try {
            if (mAudioMixer != null) {
                mAudioMixer.release();
                mAudioMixer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mClipAudioItems != null) {
            mClipAudioItems.clear();
            mClipAudioItems = null;
        }

        // Falls back to the default context so GL-owned resources can still be destroyed after
        // encoderFinish or an earlier release has cleared the field.
        if (mGLContext == null) {
            mGLContext = GLContext.defaultContext();
        }

        mGLContext.runSync(() -> {

            try {
                if (mEncoder != null) {
                    mEncoder.release();
                    mEncoder = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (mTransitionBuffer != null) {
                mTransitionBuffer.destroy();
                mTransitionBuffer = null;
            }

            if (mTrackProcess != null) {
                mTrackProcess.destroy();
                mTrackProcess = null;
            }

            if (mTotalItems != null) {

                for (AVTotalItem item : mTotalItems) {
                    item.destroy();
                }

                mTotalItems.clear();
                mTotalItems = null;

            }

        });

        if (mProcessingCache != null) {
            mProcessingCache.clear();
            mProcessingCache = null;
        }

        mVideoEncoderRunnable = null;
        mAudioEncoderRunnable = null;

        // Only an ExecutorService can be shut down. startCallbackThread always creates one, so
        // this stops the progress thread's executor.
        if (mCallbackThreadExecutor instanceof ExecutorService) {
            ((ExecutorService) mCallbackThreadExecutor).shutdown();
        }
        mCallbackThreadExecutor = null;
        mCallbackThreadFactory = null;

        mExceptionListener = null;

        // Cleared last because the runSync above still needs the context.
        mGLContext = null;

    }

    /**
     * Stores the encoded output under the app tag name and hands the resulting Uri and the encoded
     * size to the progress callback. Runs only through the runnable passed to onComplete or built
     * in sendCancel.
     */
    private void encoderFinalizeProgress() {

        Uri url = mEncoder.insert(GlobalFeature.getAppTagName());

        OptionMap resultOption = new OptionMap();

        resultOption.put("saved_path", url);
        resultOption.put("width", mSize.width);
        resultOption.put("height", mSize.height);

        mEncoderProgress.onFinalized(resultOption);

    }

    /**
     * Common end path for completion and cancellation. Setting both flags first makes the audio
     * loop, the video loop and the progress thread all leave their while loops. The encoder
     * release and callback notification then run synchronously on the GL thread.
     */
    public void encoderFinish(Runnable runnable) {

        mIsAudioFinished.set(true);
        mIsVideoFinished.set(true);

        if (mVideoThreadPoolExecutor != null) {
            try {
                mVideoThreadPoolExecutor.shutdown();
                mVideoThreadPoolExecutor = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (mAudioThreadPoolExecutor != null) {
            try {
                mAudioThreadPoolExecutor.shutdown();
                mAudioThreadPoolExecutor = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Clears the end-wait counter so a later run does not start partway to the
        // AUDIO_END_WAIT_COUNT limit.
        mAudioEndCheckCount = 0;

        if (mGLContext != null) {

            mGLContext.bindingSync(() -> {

                Log.logInfo("EncoderThread Release....");

                try {

                    // Release errors are swallowed so the callback below is still notified.
                    if (mEncoder != null) mEncoder.release();

                } catch (Exception e1) {
                }

                if (mEncoderProgress != null) {

                    // The cancel flag decides which callback fires. A user cancel gets onCancel
                    // and never receives the finalize runnable, so no output is inserted.
                    if (mIsCanceledByUser) {

                        mEncoderProgress.onCancel();

                    } else {

                        // The callback owns the runnable and decides when to run it, which is when
                        // the output is inserted and onFinalized is sent.
                        mEncoderProgress.onComplete(runnable);
                        Log.logInfo("EncoderFinishIssue mEncoderProgress sent");

                    }

                } else {
                    Log.logInfo("EncoderFinishIssue mEncoderProgress NULL");
                }

                if (mTotalItems != null) {

                    for (AVTotalItem item : mTotalItems) {
                        item.destroy();
                    }

                    mTotalItems.clear();
                    mTotalItems = null;

                }

                if (mAudioItems != null) {

                    for (AudioItem item : mAudioItems) {
                        item.release();
                    }

                    mAudioItems.clear();
                    mAudioItems = null;

                }

            });

        }

    }

    /**
     * The flag is set before encoderFinish so encoderFinish reports onCancel, and so the video
     * loop's own encoderFinish call at its end is skipped.
     */
    public void sendCancel() {

        this.mIsCanceledByUser = true;

        try {
            encoderFinish(() -> {
                encoderFinalizeProgress();
                mEncoder = null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the encoded size in three steps. It takes the device's largest AVC size, clamps that
     * by the quality length, and fits the request inside it. The result is then passed through
     * AVUtil.getSize, preferring the variant that keeps both sides even.
     */
    public AGSize calculateEncoderSize(AVCodecInfo codecInfo, AGSize videoSize, GlobalFeature.Quality quality,
                                       String encoderType) {

        AGSize size = codecInfo.findMaxSizeEncoder(encoderType);
        int standVideoLength = getStandVideoLength(quality);

        Log.logTest("maxVideoSize: " + size.toString() + " standVideoLength: " + standVideoLength);

        AGSize maxEncoderSize = getEncoderSize(videoSize, size, standVideoLength);

        AGSize psize = AVUtil.getSize(maxEncoderSize.width, maxEncoderSize.height, 1, 1);
        // Both variants are computed up front; the even one is used only when the first has an odd
        // side.
        AGSize evenSize = AVUtil.getSize(maxEncoderSize.width, maxEncoderSize.height, 16, 2);

        // Odd dimensions are rejected here, for example a 1919-wide result, because the second
        // variant is used whenever either side of the first is odd.
        if (psize.width % 2 > 0 || psize.height % 2 > 0) {
            return evenSize;
        }

        return psize;

    }

    /**
     * Returns the requested size unchanged when it fits the cap, otherwise scales it down so its
     * longer side equals the cap. Example: request 3840x2160, device max 4096x4096, quality length
     * 2160. The cap becomes 2160x2160, then 1920x1920 by the rule below. The ratio is 1920/3840 =
     * 0.5, giving 1920x1080. maxSize is modified in place.
     */
    public AGSize getEncoderSize(AGSize size, AGSize maxSize, int maxWidth) {

        int videoW = size.width;
        int videoH = size.height;

        if (maxSize.width > maxWidth) maxSize.width = maxWidth;
        if (maxSize.height > maxWidth) maxSize.height = maxWidth;

        int maxW = maxSize.width;
        int maxH = maxSize.height;

        // 가로/세로 모두 4096 이상이 아닌 경우 1920 또는 1680 으로 제한
        if (maxW < 4096 || maxH < 4096) {

            // Any side above 1920 drops the cap to 1920. Otherwise a side above 1680 drops it to
            // 1680, and smaller caps are left as they are.
            if (maxW > 1920 || maxH > 1920) {
                maxW = 1920;
                maxH = 1920;
                maxSize.width = 1920;
                maxSize.height = 1920;
            } else if (maxW > 1680 || maxH > 1680) {
                maxW = 1680;
                maxH = 1680;
                maxSize.width = 1680;
                maxSize.height = 1680;
            }

        }

        if (videoW <= maxW && videoH <= maxH) {
            return size;
        } else {

            float ratio = 1.0f;

            int w;
            int h;

            // Landscape and square inputs scale by width and portrait inputs by height. The other
            // side is truncated by the int cast, for example 1080 * 0.7 = 756.
            if (videoW >= videoH) {
                ratio = (float) maxSize.width / (float) videoW;
                w = maxSize.width;
                h = (int) (videoH * ratio);
            } else {
                ratio = (float) maxSize.height / (float) videoH;
                h = maxSize.height;
                w = (int) (videoW * ratio);
            }

            return new AGSize(w, h);

        }

    }

    /**
     * Starts from the quality's own video length and replaces it with a fixed value for MEDIUM,
     * HD, UHD4K and HIGH. Any other quality keeps asVideoLength().
     */
    public int getStandVideoLength(GlobalFeature.Quality quality) {

        int standVideoLength = quality.asVideoLength();

        switch (quality) {

            case MEDIUM:
                standVideoLength = 1120;
                break;

            case HD:
                standVideoLength = 2520;
                break;

            case UHD4K:
                standVideoLength = 2160;
                break;

            case HIGH:
                standVideoLength = 1680;
                break;

        }

        return standVideoLength;

    }

    /**
     * Set only by sendCancel. It switches encoderFinish to onCancel and stops the video loop from
     * calling encoderFinish itself.
     */
    private boolean mIsCanceledByUser = false;

    /**
     * Checked at the top of each loop pass. A paused loop keeps spinning without doing work, and
     * the audio loop still sleeps 1 ms per pass.
     */
    AtomicBoolean isPause = new AtomicBoolean(false);

    /**
     * Returns the music item whose start time is the smallest strictly positive distance after the
     * given time, or null. Example: at 5 s with items starting at 3 s, 8 s and 12 s, the 8 s item
     * is returned. An item starting exactly at 5 s is not returned.
     */
    public AudioItem findNextMusicItem(Time time) {

        AudioItem next = null;

        Iterator iter = mAudioItems.iterator();

        long timeUs = time.getValue();
        long nextTime = Long.MAX_VALUE;

        while (iter.hasNext()) {

            AudioItem item = (AudioItem) iter.next();
            long startTime = item.getAssetInfo().startTime.getValue();
            long diff = startTime - timeUs;

            if (diff > 0 && diff < nextTime) {
                nextTime = diff;
                next = item;
            }

        }

        return next;

    }

    /**
     * Must follow setMultiTrack and the audio-item setup, since it reads the encoder FPS and
     * configures items at time zero before launching the loops.
     */
    public void startThread() {

        mFramePerUS = (1000000 / mEncoder.getFPS());
        mAudioFramePerUs = (long) (1000000f / (GlobalCodec.getAudioSampleRate() / 1024f));

        // 미리 설정해 주기 위해 1회 호출
        handleAudioItemConfig(Time.zero(), true);

        // 미리 설정해 주기 위해 1회 호출
        handleVideoItemConfig(Time.zero());

        // Gives the asynchronous GL config queued above a head start before the loops begin.
        AppThread.sleepCurrentThreadUnException(300);

        if (mAudioEncoderRunnable == null) initAudioEncoderRunnable();

        if (mVideoEncoderRunnable == null) initVideoEncoderRunnable();

        if (mAudioThreadPoolExecutor != null && mAudioEncoderRunnable != null)
            mAudioThreadPoolExecutor.execute(mAudioEncoderRunnable);

        if (mVideoThreadPoolExecutor != null && mVideoEncoderRunnable != null)
            mVideoThreadPoolExecutor.execute(mVideoEncoderRunnable);

        // The progress thread starts only once, because mCallbackThreadExecutor stays non-null
        // until release.
        if (mCallbackThreadExecutor == null)
            startCallbackThread();

    }

    public boolean isPause() {
        return isPause.get();
    }

    public void setPause() {

        isPause.set(true);

    }

    /**
     * Unpausing happens on the GL thread only after the encoder's input surface is reconfigured,
     * so neither loop resumes before the surface is ready.
     */
    public void setResume() {

        if (mGLContext != null) {

            mGLContext.bindingAsync(new Runnable() {
                @Override
                public void run() {

                    if (mEncoder != null) {
                        mEncoder.reConfigInputSurface();
                    }
                    isPause.set(false);

                }
            });

        }

    }

    /**
     * Runs at most once per run because of the flag check. It releases and drops the music items,
     * so after this nothing may call readMusicBuffer.
     */
    public void audioFinish() {

        if (!mIsAudioFinished.get()) {

            mIsAudioFinished.set(true);

            if (mAudioItems != null) {

                for (AudioItem Item : mAudioItems) {
                    Item.release();
                }

                mAudioItems.clear();
                mAudioItems = null;

            }

        }

    }

    /**
     * Reached from the video loop once the timeline time passes the total, and from the encoder's
     * write listener. The drain always runs, but the flags and the EOS signal are set only on the
     * first call.
     */
    public void videoFinish() {

        Log.logTest("VIDEO ENCODER FINISHED");

        if (mEncoder != null) {
            mEncoder.drainVideoEncoder(1000);
        }

        if (!mIsVideoFinished.get()) {

            if (mIsVideoFinished != null) {
                mIsVideoFinished.set(true);
            }

            if (mIsVideoEOS != null) {
                mIsVideoEOS.set(true);
            }

            if (mEncoder != null) {

                try {
                    mEncoder.sendVideoEncdoerEOS();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

        }

    }

    /**
     * Reports progress every 500 ms on its own thread until video finishes. Progress is the slower
     * of the two written clocks over the longer of the two totals, capped at 0.95 so 100% is left
     * for completion.
     */
    public void startCallbackThread() {

        mCallbackThreadExecutor = Executors.newSingleThreadExecutor(
                mCallbackThreadFactory = new ThreadMainFactory("com.privodex.av.AVEncoder.Callback"));

        mCallbackThreadExecutor.execute(() -> {

            while (!mIsVideoFinished.get()) {

                if (!isPause()) {
                    if (mEncoderProgress != null) {

                        float progress = (float) Math.min(mVideoWrittenPresentationTimeUs.get(), mAudioWrittenPresentationTimeUs.get()) / Math.max(mTotalVideoTimeUs,
                                mTotalAudioTimeUs);

                        Log.logInfo("Encoding Progress :" + progress + " " + mVideoWrittenPresentationTimeUs + "/" + mTotalVideoTimeUs);

                        float successRate = 0.95f;

                        if (progress < 0) {
                            progress = 0;
                        } else if (progress > successRate) {
                            progress = successRate;
                        }

                        // Estimates milliseconds per percent, then multiplies by the percentage
                        // still left up to 95%. Example: 20,000 ms elapsed at 0.40 gives 500 ms
                        // per percent, and 500 × 55 = 27,500 ms, reported as 27.5 s remaining.
                        long ETP = (long) ((System.currentTimeMillis() - mProgressStart) / (progress * 100));
                        long remainTime = (long) (ETP * ((successRate - progress) * 100));
                        double remainSeconds = remainTime / 1000.0;

                        // Under 1% the estimate is not usable, so the whole timeline duration is
                        // reported instead and the clock restarts from now.
                        if (progress < 0.01f) {
                            remainSeconds = Time.secondsFrom(mTotalVideoTimeUs);
                            mProgressStart = System.currentTimeMillis();
                        }

                        // Copied to a local so a concurrent null assignment cannot land between
                        // the check and the call.
                        ProgressCallback progressCallback = mEncoderProgress;
                        if (progressCallback != null) {
                            progressCallback.onProgress(progress, Time.valueOf(remainSeconds));
                        }

                    }
                }

                try {
                    Thread.sleep(500);
                } catch (Exception e) {

                }

            }

        });

    }

    /**
     * The video loop renders one frame per pass at the current written time. processVideoBuffer
     * blocks until the frame is composited and handed to the encoder, which then advances the
     * written time. After video finishes, the loop waits for audio before finishing the whole
     * encode.
     */
    public void initVideoEncoderRunnable() {

        mVideoEncoderRunnable = () -> {

            // Resets the video clock and the progress clock so a restarted run counts from time
            // zero.
            mVideoWrittenPresentationTimeUs.set(0L);

            mProgressStart = System.currentTimeMillis();

            while (!mIsVideoFinished.get()) {

                if (!isPause()) {

                    String dateString = JBPlayerLog.getUsTimeString(mVideoWrittenPresentationTimeUs.get());
                    JBPlayerLog.logPerSecString(TAG, " isVideoFinished:" + mIsVideoFinished + " videoTime:" + dateString);

                    if (!mIsVideoFinished.get()) {

                        // After EOS, pending output is drained before every pass so the encoder
                        // can empty and report its last write.
                        if (mIsVideoEOS.get()) {
                            mEncoder.drainVideoEncoder(1000);
                        }

                        // The callback runs after the composited frame reaches the encoder, so
                        // each rendered frame is drained right away.
                        processVideoBuffer(mVideoWrittenPresentationTimeUs.get(), () -> {

                            try {
                                if (!mIsVideoFinished.get()) {
                                    if (mEncoder != null) {
                                        mEncoder.drainVideoEncoder(1000);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                    }

                }

            }

            // The file is finalized only after both streams are done, so video waits here in 100
            // ms steps for audio to finish.
            if (!mIsAudioFinished.get()) {

                while (!mIsAudioFinished.get()) {

                    String dateString = JBPlayerLog.getUsTimeString(mVideoWrittenPresentationTimeUs.get());
                    String audioDateString = JBPlayerLog.getUsTimeString(mAudioWrittenPresentationTimeUs.get());
                    JBPlayerLog.logPerSecString(TAG, "AudioEncodeWait isVideoFinished:" + mIsVideoFinished + " videoTime:" + dateString + " isAudioFinished:" + mIsAudioFinished + " audioTime:" + audioDateString + " totalAudioTime: " + mTotalAudioTimeUs);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }

            // Skipped after a user cancel, because sendCancel has already run encoderFinish.
            if (!mIsCanceledByUser) encoderFinish(() -> {
                encoderFinalizeProgress();
                mEncoder = null;
            });

        };

    }

    /**
     * The audio loop advances in its own steps. Each pass mixes and writes one chunk at the
     * current audio written time, with a 1 ms sleep between passes.
     */
    public void initAudioEncoderRunnable() {

        mAudioEncoderRunnable = () -> {

            while (!mIsAudioFinished.get()) {

                if (!isPause()) {

                    String dateString = JBPlayerLog.getUsTimeString(mAudioWrittenPresentationTimeUs.get());
                    JBPlayerLog.logPerSecString(TAG, " isAudioFinished:" + mIsAudioFinished + " audioTime:" + dateString + "totalTimeUs: " + mTotalVideoTimeUs);
                    if (!mIsAudioFinished.get()) {
                        processAudioBuffer(mAudioWrittenPresentationTimeUs.get());
                    }

                }

                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };

    }

    /**
     * Gathers one volume-adjusted buffer from each music item active at the given time into
     * buffers. It returns true if any of them is flagged as a cut frame. The next upcoming item is
     * only prepared, and items outside their own range are paused and unprepared so they restart
     * cleanly later.
     */
    public boolean readMusicBuffer(ArrayList<AudioBuffer> buffers, long time) {

        AudioItem nextItem = findNextMusicItem(Time.valueOf(time));

        Iterator iter = mAudioItems.iterator();

        boolean isCutFrame = false;

        while (iter.hasNext()) {

            AudioItem item = (AudioItem) iter.next();

            if (item == null) continue;

            // 다음 음악 아이템은 준비만 해 둔다.
            if (nextItem != null && nextItem.getItemId() == item.getItemId()) {

                if (!item.isPrepared()) {

                    item.prepare();

                }

                continue;

            }

            // Both bounds are checked, so only items whose start..end range contains the time are
            // read.
            if (item.getAssetInfo().startTime.getValue() > time) {
                item.setPause(0);
                item.setPrepare(false);
                continue;
            } else if (item.getAssetInfo().endTime.getValue() < time) {
                item.setPause(0);
                item.setPrepare(false);
                continue;
            }

            if (!item.isEnabled()) {
                item.setEnable();
            }

            // A paused item is resumed and seeked to the timeline time, so its output lines up
            // with the audio clock.
            if (item.isPause()) {
                item.setResume();
                item.seekTo(time, false);
            }

            // Skips reading from an item when the mixer holds less than twice
            // GlobalCodec.getAudioDataLength(2) in write space for it, so the item does not get
            // further ahead of the mix.
            if (mAudioMixer.getWriteBufferSize(item) < GlobalCodec.getAudioDataLength(2) * 2) {

                Log.logInfo("AudioPlayer MixBuffer full, skip :" + item.getSampleRate() + " id:" + item.getItemId());
                continue;

            }

            AudioBuffer buffer = item.read(true);

            if (buffer != null) {

                long elapsedTime = 0;
                // The fade is looked up from the buffer's elapsedTime, so it follows the item's
                // own playback position rather than the timeline time.
                float musicFadeValue = item.getAssetInfo().getFadeVolumeByFrameTime(elapsedTime, buffer.elapsedTime);

                byte[] data = buffer.data;
                short[] rawData = new short[data.length / 2];
                // The bytes are treated as little-endian 16-bit PCM; the scaled samples are
                // written back into the same array below.
                ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(rawData);

                // Selects the timeline clip at this time; its musicVolume scales the music under
                // it.
                int index = findMainIndex(time);
                AVTotalItem totalItem = mTotalItems.get(index);
                float transitionVolume = 1;
                if (totalItem != null) {
                    transitionVolume = totalItem.getAssetInfo().musicVolume;

                    // Inside a transition, the music level is interpolated linearly from this
                    // clip's musicVolume to the next clip's, then clamped to 0..1. Example:
                    // current 1.0, next 0.2, progress 0.25 gives 1.0 × 0.75 + 0.2 × 0.25 = 0.8.
                    if (totalItem.hasTransition()) {
                        long startTime = totalItem.getTransition().getStart().getValue();
                        if (startTime <= time) {

                            double progress = (time - startTime) / (double) totalItem.getTransition().getDuration().getValue();

                            progress = Math.max(0, progress);
                            progress = Math.min(1, progress);

                            int nextIndex = index + 1;
                            if (mTotalItems.size() > nextIndex) {
                                AVTotalItem nextTotalItem = mTotalItems.get(nextIndex);
                                transitionVolume = (float) (transitionVolume * (1 - progress) + nextTotalItem.getAssetInfo().musicVolume * progress);
                            }
                            transitionVolume = Math.max(0, transitionVolume);
                            transitionVolume = Math.min(1, transitionVolume);
                        }
                    }
                }

                int sampleLength = rawData.length;
                for (int i = 0; i < sampleLength; i++) {
                    if (rawData[i] != 0) {

                        // Total gain is fade × item volume × master × music mute × transition
                        // level; the cast truncates toward zero. Example: sample 16384 at total
                        // gain 0.5 becomes 8192. Zero samples stay zero, so they are not
                        // recomputed.
                        rawData[i] = (short) (((float) rawData[i] / Short.MAX_VALUE) * musicFadeValue * item.getAssetInfo().volume * mMasterVolume * mMusicMuteVolume * transitionVolume * Short.MAX_VALUE);
                    }
                }

                ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(rawData);
                buffer.data = data;

                buffers.add(buffer);

                // When a buffer is flagged as a cut frame, the caller sends everything gathered to
                // the mixer at once. It then returns without writing an encoder frame for this
                // step.
                if (buffer.isCutFrame) {

                    isCutFrame = buffer.isCutFrame;

                }

            }

        }

        return isCutFrame;

    }

    /**
     * Appends items as given, without switching them to encode mode or changing the volumes.
     */
    public void addAudioItems(ArrayList<AudioItem> audioItems) {

        mAudioItems.addAll(audioItems);

    }

    /**
     * Switches every item in the list to encode mode, including ones added earlier, and replaces
     * both music gain factors used by readMusicBuffer.
     */
    public void addAudioItems(ArrayList<AudioItem> audioItems, float masterVolume, float musicMuteVolume) {

        mAudioItems.addAll(audioItems);

        for (AudioItem item : mAudioItems) {
            item.setModeEncode(true);
        }

        mMasterVolume = masterVolume;
        mMusicMuteVolume = musicMuteVolume;

    }

    /**
     * Builds one music AudioItem from an addon's option map and appends it to mAudioItems. Each
     * key is optional. Defaults are id -1, zero ranges, volume 0.6, fade-in off, fade-out on, loop
     * on and no exception-intro mode. The passRanges set here and the loop bounds below decide
     * which parts of the source are skipped and where looping restarts.
     */
    public void addAudioItem(HashMap<String, Object> audioInfo) {

        int id = -1;
        if (containsKey(audioInfo, MusicParsableKey.ID)) {
            id = (int) getObject(audioInfo, MusicParsableKey.ID);
        }

        // 음악 길이
        TimeRange timeRange = TimeRange.zero();
        if (containsKey(audioInfo, MusicParsableKey.TIME_RANGE)) {
            timeRange = (TimeRange) getObject(audioInfo, MusicParsableKey.TIME_RANGE);
        }

        // 음악 도입부 구간
        TimeRange introRange = TimeRange.zero();
        if (containsKey(audioInfo, MusicParsableKey.INTRO_RANGE)) {
            introRange = (TimeRange) getObject(audioInfo, MusicParsableKey.INTRO_RANGE);
        }

        TimeRange loopRange = TimeRange.zero();
        if (containsKey(audioInfo, MusicParsableKey.LOOP_RANGE)) {
            loopRange = (TimeRange) getObject(audioInfo, MusicParsableKey.LOOP_RANGE);
        }

        double introSeconds = 0.0;
        if (containsKey(audioInfo, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            introSeconds = (double) getObject(audioInfo, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }
        double loopSeconds = 0.0;
        if (containsKey(audioInfo, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            loopSeconds = (double) getObject(audioInfo, MusicParsableKey.NATURAL_LOOP_SECONDS);
        }

        TimeRange musicTimeRange = TimeRange.zero();
        if (containsKey(audioInfo, MusicParsableKey.COMPOSITION_RANGE)) {
            musicTimeRange = (TimeRange) getObject(audioInfo, MusicParsableKey.COMPOSITION_RANGE);
        }

        // 볼륨값 수신
        float volume = 0.6f;
        if (containsKey(audioInfo, MusicParsableKey.VOLUME)) {
            volume = (float) getObject(audioInfo, MusicParsableKey.VOLUME);
        }
        boolean enabledFadeIn = false;
        if (containsKey(audioInfo, MusicParsableKey.FADE_IN)) {
            enabledFadeIn = (boolean) getObject(audioInfo, MusicParsableKey.FADE_IN);
        }

        // 페이드 아웃 수신
        boolean enabledFadeOut = true;
        if (containsKey(audioInfo, MusicParsableKey.FADE_OUT)) {
            enabledFadeOut = (boolean) getObject(audioInfo, MusicParsableKey.FADE_OUT);
        }

        boolean enabledLoop = true;
        if (containsKey(audioInfo, MusicParsableKey.LOOP)) {
            enabledLoop = (boolean) getObject(audioInfo, MusicParsableKey.LOOP);
        }

        boolean isExceptionLoop = false;
        if (containsKey(audioInfo, MusicParsableKey.EXCEPTION_INTRO)) {
            isExceptionLoop = (boolean) getObject(audioInfo, MusicParsableKey.EXCEPTION_INTRO);
        }

        AssetFileDescriptor primaryAfd = null;
        if (containsKey(audioInfo, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {
            primaryAfd = (AssetFileDescriptor) getObject(audioInfo, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }

        AssetFileDescriptor secondayAfd = null;
        if (containsKey(audioInfo, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {
            secondayAfd = (AssetFileDescriptor) getObject(audioInfo, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }

        Uri musicUri = null;
        if (containsKey(audioInfo, MusicParsableKey.PRIMARY_FILE_NAME)) {
            // Raw get with the key's string form, the same lookup getObject performs. A null file
            // name leaves the Uri null.
            String fileName = (String) audioInfo.get(MusicParsableKey.PRIMARY_FILE_NAME.toString());
            if (fileName != null) musicUri = Uri.parse(fileName);
        }

        Uri secondaryUri = null;
        if (containsKey(audioInfo, MusicParsableKey.SECONDARY_FILE_NAME)) {
            String fileName = (String) audioInfo.get(MusicParsableKey.SECONDARY_FILE_NAME.toString());
            if (fileName != null) secondaryUri = Uri.parse(fileName);
        }

        AudioItem item;

        AssetInfo info = new AssetInfo();
        info.startTime = timeRange.getStart();
        info.endTime = timeRange.getEnd();
        info.introSeconds = Time.valueOf(introSeconds);
        info.introRange = introRange;
        info.loopRange = loopRange;
        info.volume = volume;
        info.loop = enabledLoop;
        info.loopSeconds = Time.valueOf(loopSeconds);
        info.musicDuration = musicTimeRange.getDuration();
        if (enabledFadeIn) info.fadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());
        if (enabledFadeOut) info.fadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());

        Log.logInfo("AudioIssue musicTimeRange:" + musicTimeRange);
        Log.logInfo("AudioIssue timeRange:" + timeRange);
        Log.logInfo("AudioIssue loopRange:" + loopRange);
        Log.logInfo("AudioIssue introRange:" + introRange);
        // Default pass ranges, built from the composition's start and end. The branches below may
        // replace them.
        info.passRanges.add(new TimeRange(0, musicTimeRange.getStart().getValue()));
        long secondStartPos = musicTimeRange.getEndValue();
        long secondEndPos = new Time(loopSeconds).subtract(musicTimeRange.getEnd()).getValue();
        info.passRanges.add(new TimeRange(secondStartPos, secondEndPos));

        // 도입부나 루프 구간이 없으면 도입부 구간을 루프 구간으로 사용한다.
        if (introRange.getDurationValue() <= 0 || loopRange.getDurationValue() <= 0) {
            info.loopRange = info.introRange.clone();
            info.introRange = new TimeRange();

            info.makeSegments();

            loopRange = introRange.clone();
            introRange = new TimeRange();
        }

        long musicPlayOffsetTime = musicTimeRange.getStartValue();
        long introDuration = introRange.getDurationValue();
        info.offsetTime = new Time(musicPlayOffsetTime);
        // When the composition starts beyond the intro, the first pass runs to that start minus
        // the intro length. Example: a 10 s composition start with a 4 s intro gives a first pass
        // ending at 6 s. The second pass begins 69660 µs after 6 s plus the composition duration.
        if (musicPlayOffsetTime > introDuration) {
            long firstPassEnd = musicPlayOffsetTime - introDuration;
            info.passRanges.set(0, new TimeRange(0, firstPassEnd));
            long secondPassStart = firstPassEnd + musicTimeRange.getDurationValue();
            long secondPassEnd = Time.valueOf(loopSeconds).getValue() - secondPassStart;
            info.passRanges.set(1, new TimeRange(secondPassStart + 69660L, secondPassEnd));
        }
        else if (introDuration > loopRange.getDurationValue()) {
            long introLimitTime = introDuration - musicTimeRange.getStartValue();
            long clipDuration = musicTimeRange.getDurationValue() - introLimitTime;
            if (clipDuration > loopRange.getDurationValue()) clipDuration = loopRange.getDurationValue();
            info.passRanges.set(0, new TimeRange(0, 0));
            info.passRanges.set(1, new TimeRange(clipDuration + 69660L, Time.valueOf(loopSeconds).getValue() - clipDuration));
        }

        // The expected file length is the intro length plus the loop length, and segments are
        // rebuilt so they reflect the updated pass ranges.
        long fileDuration = info.introRange.getDurationValue() + loopRange.getDuration().getValue();
        info.fileDuration.setValue(fileDuration);
        info.makeSegments();

        //루프 반복 없음일때
        if (!enabledLoop) {
            info.passRanges.remove(1);
            info.makeSegments();
        }

        // The two-source constructor is used only when both an intro and a loop remain. After the
        // swap above the intro is always empty, so that path then takes the single-source
        // constructor.
        if (introRange.getDurationValue() > 0 && loopRange.getDurationValue() > 0) {
            item = new AudioItem(mContext, id, musicUri, secondaryUri, primaryAfd, secondayAfd, info);
        } else {
            item = new AudioItem(mContext, id, musicUri, primaryAfd, info);
        }

        item.initAudioItem();
        item.setAudioOnly();
        item.setModeEncode(true);

        // Computes where the loop restarts and where it ends. Without an intro it restarts at the
        // end of the first pass range. With an intro it ends after the composition's remaining
        // length, plus 69660 µs unless exception-intro mode uses the loop range's end directly.
        if (enabledLoop) {

            TimeRange actualLoopRange = new TimeRange();

            if (isExceptionLoop) {
                actualLoopRange.setStart(Time.zero());
                actualLoopRange.setEnd(loopRange.getEnd());
            } else {
                actualLoopRange.set(musicTimeRange);
            }

            // 루프 음악 모드
            long loopEndTime = actualLoopRange.getEndValue();

            long sourceIntroDuration = introRange.getDurationValue();

            long loopStartTime = info.passRanges.get(0).getEndValue();

            long introLoopStartTime = 0L;

            // 도입부 있는 음악의 경우
            if (sourceIntroDuration > 0L) {

                // A negative result means the composition starts beyond the intro, so the loop
                // restarts where the first pass range ends.
                long innerStartTime = sourceIntroDuration - musicTimeRange.getStartValue();
                if (innerStartTime < 0) {
                    introLoopStartTime = loopStartTime;
                    innerStartTime = 0L;
                }

                long introStartTime = musicTimeRange.getDurationValue() - innerStartTime;

                loopEndTime = introLoopStartTime + introStartTime;

                if (isExceptionLoop) {
                    loopEndTime = loopRange.getEndValue();
                } else {
                    loopEndTime += 69660L;
                }

            } else {

                introLoopStartTime = loopStartTime;

            }

            item.setLoop(true, introLoopStartTime, loopEndTime, isExceptionLoop);

            // Only exception-intro mode precomputes a loop buffer up to the end time.
            if (isExceptionLoop) {
                item.makeLoopBuffer(loopEndTime);
            }

        }

        item.setAudioOnly();
        mAudioItems.add(item);

    }

    protected boolean containsKey(HashMap<String, Object> audioInfo, MusicParsableKey key) {
        return audioInfo.containsKey(key.toString());
    }

    protected Object getObject(HashMap<String, Object> audioInfo, MusicParsableKey key) {
        return audioInfo.get(key.toString());
    }

    protected void putObject(OptionMap map, Object object, MusicParsableKey key) {
        map.put(key.toString(), object);
    }

    /**
     * Rebuilds everything derived from the timeline on the GL thread, under bindingSync. This
     * covers the track process at encoder size, one sorted AVTotalItem per clip, one clip-audio
     * item per timeline item, both totals, and one music item per MusicAddon. Call it before
     * startThread.
     */
    public void setMultiTrack(MultiTrack track) {

        mTrack = track;

        if (mTotalItems != null) {
            mTotalItems.clear();
        }

        if (mGLContext == null) {
            mGLContext = GLContext.defaultContext();
        }

        mGLContext.bindingSync(() -> {

            mTrackProcess = new GLTrackProcess(mSize.toFloatSize(), mSize.toFloatSize(),
                    mSize.toFloatSize(), AVFeature.defaultStandardLength(), mGLContext);
            mTrackProcess.setSaveProcess(true);

            // All clips are cast as AssetClip, so the track is expected to contain only asset
            // clips.
            List<AssetClip> assetClips = (List<AssetClip>) (List) track.getClips();

            int index = 0;

            for (AssetClip assetClip : assetClips) {

                AVTotalItem item = createTotalItem(assetClip, index);

                mTotalItems.add(item);

                index++;
            }

            // Sorting happens before the clip-audio list is built, so the two lists share the same
            // indices.
            sortTotalItems();

            ArrayList<AudioItem> audioItems = new ArrayList<AudioItem>();

            for (AVTotalItem item : mTotalItems) {

                AudioItem audioItem = item.createClipAudioItem();
                audioItems.add(audioItem);

            }

            mClipAudioItems = audioItems;

            // The clip-derived end time replaces the duration passed to the constructor, and it
            // becomes the bound that ends the video loop.
            mTotalVideoTimeUs = getTotalDurationUs();
            mTotalAudioTimeUs = getTotalAudioDurationUs();

            Log.logTest("totalTimeUs: " + mTotalVideoTimeUs + " audioTotalDurationUs: " + mTotalAudioTimeUs);

            List<Addon> addons = track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons();
            addons.forEach(addon -> {

                if (addon instanceof MusicAddon) {
                    addAudioItem(((MusicAddon) addon).getAudioOptions());
                }
            });

        });

    }

    /**
     * Creates the timeline item for one clip. Image assets get the GL context and the asset
     * itself, while video assets get a decoder initialised at the asset's display size. The clip
     * is also registered with the track process at the item's start time.
     */
    public AVTotalItem createTotalItem(AssetClip assetClip, int index) {

        AssetInfo assetInfo = new AssetInfo(assetClip, index);

        AVTotalItem item = new AVTotalItem(mContext, assetClip.getAsset().getUri(),
                assetInfo, assetClip.getIdentifier().longValue());

        if (assetClip.getAsset().type.isImageType()) {

            item.setGLContext(mGLContext);
            item.setAsset(assetClip.getAsset());

        } else {

            AGSize assetSize = assetClip.getAsset().getSize(AVUtil.defaultPrimaryFactor(),
                    AVUtil.defaultSecondaryFactor());

            item.init(mGLContext, assetSize.width, assetSize.height, true);

        }

        GLTrackProcessAddChanging.changeClip(mTrackProcess, assetClip, item.getClipTag(), item.getAssetInfo().startTime);

        if (assetClip.getTransition() != null) {
            item.setTransition(assetClip.getTransition());
        } else {
            item.setTransition(null);
        }

        return item;

    }

    /**
     * Sorts a copy of the items with their compareTo and swaps it in. It then splits by
     * alternating index, so any two neighbouring clips, which can overlap during a transition, sit
     * on different decode threads.
     */
    public void sortTotalItems() {

        ArrayList<AVTotalItem> items = new ArrayList<AVTotalItem>(mTotalItems);

        Collections.sort(items, new Comparator<AVTotalItem>() {
            @Override
            public int compare(AVTotalItem item1, AVTotalItem item2) {

                return item1.compareTo(item2);

            }
        });

        mTotalItems = items;

        ArrayList<AVTotalItem> primaryItems = new ArrayList<AVTotalItem>();
        ArrayList<AVTotalItem> secondaryItems = new ArrayList<AVTotalItem>();

        // 짝수 인덱스는 primary, 홀수 인덱스는 secondary 로 나눈다.
        for (int i = 0; i < mTotalItems.size(); i++) {

            AVTotalItem item = mTotalItems.get(i);

            if ((i % 2) == 0) {
                primaryItems.add(item);
            } else {
                secondaryItems.add(item);
            }

        }

        mPrimaryItems = primaryItems;
        mSecondaryItems = secondaryItems;

    }

    /**
     * Returns the index of the first item whose start and end both enclose the time, with both
     * ends inclusive. On a shared boundary the earlier item wins. A time before the first item or
     * after the last returns 0.
     */
    public int findMainIndex(long currentTimeUs) {

        int index = 0;

        for (AVTotalItem item : mTotalItems) {

            if (item == null) continue;

            if (item.getAssetInfo().startTime.getValue() <= currentTimeUs) {
                if (item.getAssetInfo().endTime.getValue() >= currentTimeUs) {
                    return index;
                }
            }

            index++;

        }

        return 0;

    }

    /**
     * Adds up each item's audio length: the decoded clip audio duration when the asset has audio,
     * otherwise the play duration for video or the time range length for images. This is a sum,
     * not a latest end time, so overlapping clips are counted twice.
     */
    public long getTotalAudioDurationUs() {
        long totalAudioDurationUs = 0;

        for (AVTotalItem item : mTotalItems) {

            AssetInfo info = item.getAssetInfo();

            long audioTime;
            AudioItem audioItem = item.getLegacyAudioItem();

            if (audioItem != null && info.hasAudio) {
                Log.logTest("audio duration: " + audioItem.getDuration());
                audioTime = audioItem.getDuration();
            } else {
                if (!item.getAssetType().isImageType()) {
                    audioTime = info.getPlayDuration();
                } else {
                    audioTime = info.getTimeRange().getDurationValue();
                }
            }

            totalAudioDurationUs += audioTime;

        }

        return totalAudioDurationUs;

    }

    /**
     * Returns the latest end time among the items. It also refreshes mFramePerUS from the encoder
     * FPS, so the encoder must already exist.
     */
    public long getTotalDurationUs() {

        long totalDurationUs = 0;

        for (AVTotalItem item : mTotalItems) {

            long endTimeUs = item.getAssetInfo().endTime.getValue();

            totalDurationUs = Math.max(endTimeUs, totalDurationUs);

        }

        mFramePerUS = (1000000 / mEncoder.getFPS());


        return totalDurationUs;

    }

    private AtomicReference<Map<String, GLTrackBuffer>> mTrackBufferMap;

    private GLTrackCache mProcessingCache;

    /**
     * Loads the current transition frame for the item at index into mTransitionBuffer and gives it
     * to the track process. The bitmap is looked up at time relative to the transition's own
     * start. Only AssetTransition and ComplexTransition carry bitmaps, so other types leave the
     * buffer as it was.
     */
    public void processTransitionBuffer(Time time, int index) {

        if (mTotalItems == null) return;
        if (index < 0 || index >= mTotalItems.size()) return;

        AVTotalItem item = mTotalItems.get(index);
        if (item == null) return;

        if (!item.hasTransition()) return;

        Transition transition = item.getTransition();
        if (transition instanceof AssetTransition) {
            Time localTime = time.subtract(((AssetTransition) transition).getTimeRange().getStart());
            Bitmap transitionBitmap = item.getTransitionBitmap(localTime);

            if (transitionBitmap != null) {

                int width = transitionBitmap.getWidth();
                int height = transitionBitmap.getHeight();

                // A new GL buffer is built only when there is none or the bitmap size changed.
                // Otherwise the existing texture is refilled and the bitmap recycled right after
                // the copy.
                if (mTransitionBuffer == null ||
                        mTransitionBuffer.getSize().width != width || mTransitionBuffer.getSize().height != height) {

                    if (mTransitionBuffer != null) {
                        mTransitionBuffer.release();
                    }

                    mTransitionBuffer = new GLBuffer(transitionBitmap, true);

                } else {

                    mTransitionBuffer.getTexture().changeBitmap(transitionBitmap);
                    transitionBitmap.recycle();

                }

                if (mTrackProcess != null) {
                    mTrackProcess.setTransitionBuffer(mTransitionBuffer);
                }

            }
        } else if (transition instanceof ComplexTransition) {

            Time localTime = time.subtract(((ComplexTransition) transition).getTimeRange().getStart());
            Bitmap transitionBitmap = item.getTransitionBitmap(localTime);

            if (transitionBitmap != null) {

                int width = transitionBitmap.getWidth();
                int height = transitionBitmap.getHeight();

                if (mTransitionBuffer == null ||
                        mTransitionBuffer.getSize().width != width || mTransitionBuffer.getSize().height != height) {

                    if (mTransitionBuffer != null) {
                        mTransitionBuffer.release();
                    }

                    mTransitionBuffer = new GLBuffer(transitionBitmap, true);

                } else {

                    mTransitionBuffer.getTexture().changeBitmap(transitionBitmap);
                    transitionBitmap.recycle();

                }

                if (mTrackProcess != null) {
                    mTrackProcess.setTransitionBuffer(mTransitionBuffer);
                }

            }
        }

    }

    private ThreadPoolExecutor mPrimaryThreadPoolExecutor;
    private ThreadPoolExecutor mSecondaryThreadPoolExecutor;

    /**
     * Finds the first primary item whose range contains the time, with false as contains' second
     * argument. For video it pulls decoded output at the item-local time and converts the result
     * back to timeline time. Images are not decoded and leave "process-time" at -1. The matched
     * item is returned under "primary-item".
     */
    protected OptionMap processPrimaryBuffer(Time time) {

        OptionMap map = new OptionMap();

        Time localTime = time.clone();
        AssetInfo assetInfo;
        Time startAssetTime;

        long processedTimeUs = -1L;

        if (mPrimaryItems != null) {

            Iterator iterator = mPrimaryItems.iterator();
            AVTotalItem item;

            while (iterator.hasNext()) {

                item = (AVTotalItem) iterator.next();

                assetInfo = item.getAssetInfo();

                if (assetInfo == null) continue;

                if (assetInfo.getTimeRange().contains(time, false)) {

                    if (!item.getAssetType().isImageType()) {
                        startAssetTime = assetInfo.getTimeRange().getStart();
                        processedTimeUs = item.processOutput(assetInfo.getLocalTimeFrom(localTime.getValue()));
                        processedTimeUs += startAssetTime.getValue();
                    }

                    map.put("primary-item", item);

                    break;

                }

            }

        }

        map.put("process-time", processedTimeUs);

        return map;

    }

    /**
     * Same search as processPrimaryBuffer over the odd-indexed items, returning the match under
     * "secondary-item".
     */
    protected OptionMap processSecondaryBuffer(Time time) {

        OptionMap map = new OptionMap();

        Time localTime = time.clone();
        AssetInfo assetInfo;
        Time startAssetTime;

        long processedTimeUs = -1L;

        if (mSecondaryItems != null) {

            Iterator iterator = mSecondaryItems.iterator();
            AVTotalItem item;

            while (iterator.hasNext()) {

                item = (AVTotalItem) iterator.next();

                assetInfo = item.getAssetInfo();

                if (assetInfo == null) continue;

                if (assetInfo.getTimeRange().contains(time, false)) {

                    if (!item.getAssetType().isImageType()) {
                        startAssetTime = assetInfo.getTimeRange().getStart();
                        processedTimeUs = item.processOutput(assetInfo.getLocalTimeFrom(localTime.getValue()));
                        processedTimeUs += startAssetTime.getValue();
                    }

                    map.put("secondary-item", item);

                    break;

                }

            }

        }

        map.put("process-time", processedTimeUs);

        return map;

    }

    /**
     * Renders one frame at the given timeline time. It sets up decoders, waits for any clip still
     * mid-config, decodes the primary and secondary candidates in parallel, then composites and
     * encodes on the GL thread. bindingSync makes the caller block until that work is done. Past
     * the total time, video finishes instead.
     */
    public void processVideoBuffer(long presentationTimeUS, Runnable runnable) {

        Log.logTest("PROCESS VIDEO BUFFER: " + presentationTimeUS);

        Time time = Time.valueOf(presentationTimeUS);
        Time totalVideoTime = Time.valueOf(mTotalVideoTimeUs);

        if (mProcessingCache == null) {
            // The cache is bound once to the shared track-buffer map, which is cleared and
            // refilled for every frame.
            mProcessingCache = new GLTrackCache(mTrackBufferMap.get(), 1);
        }

        /* 총 비디오 시간이 아직 비디오 장면을 갖고 있을 경우 */
        if (time.getValue() <= totalVideoTime.getValue()) {

            handleVideoItemConfig(time);

            int index = findMainIndex(presentationTimeUS);

            AtomicReference primaryItem = new AtomicReference(null);
            AtomicReference secondaryItem = new AtomicReference(null);

            AtomicLong primaryTime = new AtomicLong();
            AtomicLong secondaryTime = new AtomicLong();

            AtomicBoolean isFinishedPrimary = new AtomicBoolean(false);
            AtomicBoolean isFinishedSecondary = new AtomicBoolean(false);

            // Collects the clips covering this time and waits while handleVideoItemConfig still
            // has an enable/seek queued for any of them. Decoding a clip before its seek lands
            // would produce frames from the wrong position.
            List<Long> needDecoderIds = checkNeedDecoderIds(time);

            while (needToWaitDecoderConfig(needDecoderIds)) {
                Log.logTest("WAITING DECODER CONFIG");
                AppThread.sleepCurrentThreadUnException(5);
            }

            if (mPrimaryThreadPoolExecutor != null) {

                // Each decode runs on its list's single worker and reports its result through the
                // shared atomics. The loop below polls the finished flags.
                mPrimaryThreadPoolExecutor.execute(() -> {

                    OptionMap map = processPrimaryBuffer(time);

                    long processTime = map.getLong("process-time");

                    if (map.containsKey("primary-item")) {
                        primaryItem.set((AVTotalItem) map.get("primary-item"));
                    }

                    primaryTime.set(processTime);

                    isFinishedPrimary.set(true);

                });

            }

            if (mSecondaryThreadPoolExecutor != null) {

                mSecondaryThreadPoolExecutor.execute(() -> {

                    OptionMap map = processSecondaryBuffer(time);

                    long processTime = map.getLong("process-time");

                    if (map.containsKey("secondary-item")) {
                        secondaryItem.set((AVTotalItem) map.get("secondary-item"));
                    }

                    secondaryTime.set(processTime);

                    isFinishedSecondary.set(true);

                });

            }

            while (true) {

                // With one clip needed, only the list holding the main index is awaited. Even
                // indices are primary and odd are secondary, matching sortTotalItems. With zero or
                // two clips, both threads must finish.
                if (needDecoderIds.size() == 1) {

                    if ((index % 2) == 0) {

                        if (isFinishedPrimary.get()) {
                            break;
                        }

                    } else {

                        if (isFinishedSecondary.get()) {
                            break;
                        }

                    }

                } else {

                    if (isFinishedPrimary.get() && isFinishedSecondary.get()) {
                        break;
                    }

                }

                AppThread.sleepCurrentThreadUnException(5);

            }

            if (mGLContext != null) {

                mGLContext.bindingSync(() -> {

                    if (mTrackBufferMap.get() != null) {

                        // Last frame's buffers are removed so a clip that has ended does not stay
                        // in the composite.
                        mTrackBufferMap.get().clear();

                    }

                    AVTotalItem primeryAvTotalItem = (AVTotalItem) primaryItem.get();
                    AVTotalItem secondaryAvTotalItem = (AVTotalItem) secondaryItem.get();

                    if (primeryAvTotalItem != null) {

                        if (!primeryAvTotalItem.getAssetType().isImageType()) {
                            // Only video items need their decoded frame pushed into the texture.
                            // Image items already hold theirs.
                            primeryAvTotalItem.frameUpdate();
                        }

                        // 비디오 스레드와 다른 쓰레드
                        // OFFSET TIME 이 아닌, 메인 타임
                        GLTrackBuffer primeryBuffer = primeryAvTotalItem.getTrackBuffer(time);

                        if (primeryBuffer != null) {

                            if (mTrackBufferMap != null && mTrackBufferMap.get() != null) {
                                mTrackBufferMap.get().put(primeryBuffer.getTag(), primeryBuffer);
                                Log.logTest("Has Primary Track buffer, TAG: " + primeryBuffer.getTag() + " primeryBuffer: " + primeryBuffer);
                            }

                        }

                    }

                    if (secondaryAvTotalItem != null) {

                        if (!secondaryAvTotalItem.getAssetType().isImageType()) {
                            secondaryAvTotalItem.frameUpdate();
                        }

                        // 비디오 스레드와 다른 쓰레드
                        // OFFSET TIME 이 아닌, 메인 타임
                        GLTrackBuffer secondaryBuffer = secondaryAvTotalItem.getTrackBuffer(time);

                        if (secondaryBuffer != null) {

                            if (mTrackBufferMap != null && mTrackBufferMap.get() != null) {
                                mTrackBufferMap.get().put(secondaryBuffer.getTag(), secondaryBuffer);
                                Log.logTest("Has Secondary Track buffer");
                            }

                        }

                    }

                    // Runs after the clip buffers are in place, so the transition texture is
                    // current before sendCache composites.
                    processTransitionBuffer(time, index);

                    Log.logTest("mTrackBufferMap.size: " + mTrackBufferMap.get().size());

                    // Nothing is composited or sent to the encoder when no track buffer exists.
                    // The written time then does not move and the same time is tried again.
                    if (mTrackBufferMap.get().size() > 0) {

                        mProcessingCache.setDataMap(mTrackBufferMap.get());
                        mProcessingCache.setTime(time);

                        sendCache(mProcessingCache, time, (previousBuffer, mainBuffer, outputBuffer) -> {

                            if (runnable != null) {
                                runnable.run();
                            }

                        });

                    }

                });

            }

        }
        /* 총 비디오 시간을 넘어선 경우 종료 */
        else {

            // The else branch below covers times past the total.
            Log.logTest("ENCODER WRITTEN PRESENTATION TIME: " + mEncoder.getWrittenPresentationTimeUs() + " TOTAL TIME: " + mTotalVideoTimeUs + " PROCESS TIME: " + presentationTimeUS);

            videoFinish();

        }

    }

    /**
     * Before compositing, brings the track process up to date for this frame. That means each
     * active clip with its operation and output layers, every addon group in sorted order, and the
     * primary clip's transition. It then prepares and processes the cache. Past the end, the
     * configuration time is clamped to the total, while the output still carries the original
     * time.
     */
    private void sendCache(GLTrackCache cache, Time mainTime, GLBufferRunnable.Triple bufferRunnable) {

        ClipInformation clipInformation = MultiTrackCompositor.getClipInformation(mTrack, mainTime);

        Time configTime;

        if (mainTime.getValue() > mTotalVideoTime.getValue()) {
            configTime = mTotalVideoTime;
        } else {
            configTime = mainTime;
        }

        for (String identifierString : clipInformation.keySet()) {

            Clip clip = clipInformation.get(identifierString);
            String clipTag = clip.getIdentifier().toString();

            GLTrackProcessAddChanging.changeClip(mTrackProcess, clip, clipTag, configTime);
            GLTrackProcessAddChanging.changeOperationLayer(mTrackProcess, clip.getOperationLayer(), clipTag, configTime,
                    clip.getNaturalSize().toIntSize());
            GLTrackProcessAddChanging.changeOutputLayers(mTrackProcess, clip.getLayers(Layer.Location.OUTPUT), configTime);

        }

        List<AddonTrackGroup> addonTrackGroups = mTrack.getSortedAddonTrackGroups();
        for (AddonTrackGroup atg : addonTrackGroups) {
            GLTrackProcessAddChanging.changeAddonTrackGroup(mTrackProcess, atg, configTime);
        }

        Clip primaryClip = MultiTrackCompositor.getPrimaryClip(mTrack, configTime);
        if (primaryClip != null) {
            GLTrackProcessAddChanging.changeTransition(mTrackProcess, primaryClip.getTransition(), configTime);
        }

        mTrackProcess.prepareBuffer(cache, configTime);
        mTrackProcess.processBuffer(cache, configTime, (transitionBuffer, mainBuffer, outputBuffer) -> {

            if (outputBuffer != null) {

                performReceivedOutputBuffer(outputBuffer, mainTime, () -> {

                    bufferRunnable.run(transitionBuffer, mainBuffer, outputBuffer);

                });

            }

        });

    }

    /**
     * Stamps the composited frame with its timeline time and submits it to the encoder. On success
     * it advances the video clock by one frame: at 30 fps, a frame at 1,000,000 µs moves it to
     * 1,033,333 µs. A frame at or beyond the total switches on EOS and records its time for the
     * write listener.
     */
    private void performReceivedOutputBuffer(GLBuffer outputBuffer, Time time, Runnable runnable) {

        if (mIsVideoEOS.get() || time.getValue() >= mTotalVideoTimeUs) {

            mEOSVideoTime = time.getValue();
            Log.logInfo("EncoderIssue got EOS mEOSVideoTime:" + mEOSVideoTime + " total:" + mTotalVideoTimeUs + " mIsVideoEOS:" + mIsVideoEOS.get());
            mIsVideoEOS.set(true);

        }

        outputBuffer.setTime(time.getValue());

        if (mEncoder != null) {

            boolean result = mEncoder.processBuffer(outputBuffer);

            Log.logTest("VIDEO OUTPUT BUFFER SIZE: " + outputBuffer.getSize().toString() + " TIME: " + time.getSeconds() + " RESULT: " + result);

            if (result) {

                mVideoWrittenPresentationTimeUs.set(time.getValue() + mFramePerUS);

            } else {
                Log.logTest("ERROR: ENCODER PROCESS BUFFER FAILED");
            }

        }

        // The runnable runs whether or not the encoder accepted the buffer, so the drain still
        // happens.
        if (runnable != null) {
            runnable.run();
        }

    }

    /**
     * Lists the clip ids whose range contains the time. The last item and any item with a
     * transition are checked with true as contains' second argument, all others with false.
     */
    public List<Long> checkNeedDecoderIds(Time time) {

        ArrayList<Long> ids = new ArrayList<Long>();

        if (mTotalItems != null) {

            int lastIndex = mTotalItems.size() - 1;
            int index = 0;

            for (AVTotalItem item : mTotalItems) {

                AssetInfo assetInfo = item.getAssetInfo();
                boolean isLastIndex = (index == lastIndex || item.hasTransition());

                if (assetInfo != null) {

                    if (assetInfo.getTimeRange().contains(time, isLastIndex)) {
                        ids.add(item.getClipId());
                    }

                }

                index++;

            }

        }

        return ids;

    }

    /**
     * Produces one mixed audio chunk at the given time. Music and the clip audio of every clip in
     * [start, end) go to the mixer. The mixed bytes are written with the encoder's own audio
     * timestamp, and the audio clock is then taken from the encoder. Audio finishes once that
     * clock reaches the total video time.
     */
    public void processAudioBuffer(long presentationTimeUs) {

        boolean isCutFrame = false;
        Time time = Time.valueOf(presentationTimeUs);
        ArrayList<AudioBuffer> bufferList = new ArrayList<AudioBuffer>();

        isCutFrame = readMusicBuffer(bufferList, presentationTimeUs);

        // A cut frame from music sends the gathered buffers to the mixer and returns without
        // writing, so the audio clock does not move on this pass.
        if (isCutFrame) {

            Log.logInfo("AudioIssue isCutFrame return");

            if (mAudioMixer != null) {
                mAudioMixer.storeItemsEncoder(bufferList);
            }

            return;

        }

        handleAudioItemConfig(time, false);

        AVTotalItem item = null;

        for (AVTotalItem i : mTotalItems) {

            // Remembers the last item containing the time, to pick an id for a silent buffer if
            // nothing is read.
            if (i.getAssetInfo().getTimeRange().contains(time)) {
                item = i;
            }

            long startTimeUs = i.getAssetInfo().startTime.getValue();
            long endTimeUs = i.getAssetInfo().endTime.getValue();

            AudioItem audioItem = i.getLegacyAudioItem();

            if (audioItem != null && presentationTimeUs >= startTimeUs && presentationTimeUs < endTimeUs) {

                // Same mixer-space check as for music: a clip that is too far ahead is skipped
                // this pass.
                if (mAudioMixer != null && mAudioMixer.getWriteBufferSize(audioItem) < GlobalCodec.getAudioDataLength(2) * 2) {

                    Log.logInfo("MixBuffer full, skip :" + audioItem.getSampleRate() + " id:" + audioItem.getItemId());
                    continue;

                }

                AudioBuffer clipAudioBuffer = audioItem.readNormal(true);

                if (clipAudioBuffer != null) {

                    long elapsedTime = 0;
                    float musicFadeValue = i.getAssetInfo().getFadeVolume(elapsedTime, presentationTimeUs);

                    byte[] data = clipAudioBuffer.data;
                    short[] rawData = new short[data.length / 2];

                    ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(rawData);

                    int sampleLength = rawData.length;

                    for (int ii = 0; ii < sampleLength; ii++) {

                        // Clip audio gets the clip fade, its volume and the master volume. The
                        // music mute and transition levels apply only to music.
                        rawData[ii] = (short) (((float) rawData[ii] / Short.MAX_VALUE) * musicFadeValue * i.getAssetInfo().volume * mMasterVolume * Short.MAX_VALUE);

                    }

                    ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(rawData);
                    clipAudioBuffer.data = data;

                    clipAudioBuffer.isVideoAudio = true;

                    bufferList.add(clipAudioBuffer);

                } else {

                    // A read that returns nothing still adds a silent buffer, so the mixer keeps a
                    // chunk for this clip.
                    bufferList.add(createEmptyAudioBuffer(audioItem.getItemId(), presentationTimeUs));

                }

            }

        }

        // If no music or clip buffer was collected, a silent buffer keeps the audio stream moving.
        // It is tagged with the containing item, or the last item when none contains the time.
        if (bufferList.size() <= 0) {

            if (item == null) {

                int lastIndex = mTotalItems.size() - 1;
                if (lastIndex < 0) lastIndex = 0;
                item = mTotalItems.get(lastIndex);

            }

            bufferList.add(createEmptyAudioBuffer(item.getItemId(), presentationTimeUs));

        }

        if (bufferList.size() > 0) {

            mAudioEndCheckCount = 0;

            // The first buffer is reused as the carrier for the mixed result, keeping its
            // BufferInfo.
            AudioBuffer buffer = bufferList.get(0);

            if (mAudioMixer != null) {

                mAudioMixer.storeItemsEncoder(bufferList);

                if (buffer == null) {
                    Log.logTest("AudioIssue mainBuffer Null");
                    return;
                }

                buffer.data = mAudioMixer.procBuffers();

                if (buffer.data != null) {

                    // Timestamps come from the encoder's running audio write time, not from
                    // presentationTimeUs, so the written audio stays continuous.
                    buffer.info.presentationTimeUs = mEncoder.getAudioWriteTime();
                    mEncoder.audioWrite(buffer);
                    mAudioWrittenPresentationTimeUs.set(mEncoder.getAudioWriteTime());

                    if (isCutFrame) {
                        Log.logInfo("isCutFrame Write size:" + buffer.data.length + " time" + buffer.info.presentationTimeUs);
                    }

                    mEncoder.drainAudioEncoder(1000);

                    Log.logTest("TOTAL: " + mTotalAudioTimeUs + " AUDIO WRITTEN PRESENTATION TIME US: " + mAudioWrittenPresentationTimeUs.get());

                    // Audio ends at the video total, not the summed audio total, so both streams
                    // stop at the same point.
                    if (mTotalVideoTimeUs <= mAudioWrittenPresentationTimeUs.get()) {

                        Log.logTest("###########$    mIsAudioFinished  ########## videoDone:" + mIsVideoFinished.get() + " audioWrite:" + mAudioWrittenPresentationTimeUs.get() + " total:" + mTotalVideoTimeUs);
                        Log.logTest("TOTAL AUDIO TIME: " + mTotalAudioTimeUs + " PRESENTATION TIME US: " + mAudioWrittenPresentationTimeUs);
                        audioFinish();

                    }

                } else {

                    // A null mix still checks the end condition, so audio can finish even when the
                    // mixer returned nothing.
                    if (mTotalVideoTimeUs <= mAudioWrittenPresentationTimeUs.get()) {

                        Log.e(TAG, "###########%    mIsAudioFinished  ########## videoDone:" + mIsVideoFinished.get() + " audioWrite:" + mAudioWrittenPresentationTimeUs.get() + " total:" + mTotalVideoTimeUs);
                        Log.logTest("TOTAL AUDIO TIME: " + mTotalAudioTimeUs + " PRESENTATION TIME US: " + mAudioWrittenPresentationTimeUs);
                        audioFinish();

                    }

                }

            }

        } else {

            Log.logTest("TOTAL AUDIO TIME: " + mTotalAudioTimeUs + " PRESENTATION TIME US: " + mAudioWrittenPresentationTimeUs);

            long presentTimeUs = mAudioWrittenPresentationTimeUs.get();
            // Distance between the summed audio total and the current audio clock, used below to
            // choose between moving forward and counting toward the wait limit.
            long endCheckTime = Math.abs(mTotalAudioTimeUs - presentTimeUs);

            if (mTotalVideoTimeUs <= mAudioWrittenPresentationTimeUs.get()) {

                Log.logTest("###########    mIsAudioFinished  ########## videoDone:" + mIsVideoFinished.get() + " audioWrite:" + mAudioWrittenPresentationTimeUs.get() + " total:" + mTotalVideoTimeUs);
                audioFinish();

            } else {

                // While at least 500 µs remain, the audio clock is moved forward by one AAC frame
                // without writing. Otherwise each pass counts toward the AUDIO_END_WAIT_COUNT
                // limit.
                if (endCheckTime >= 500) {

                    // PreventAudioEnd
                    presentTimeUs = mAudioWrittenPresentationTimeUs.get() + mAudioFramePerUs;
                    mAudioWrittenPresentationTimeUs.set(presentTimeUs);

                } else {

                    mAudioEndCheckCount++;

                    if (mAudioEndCheckCount > AUDIO_END_WAIT_COUNT) {
                        Log.logTest("NOTICE: AUDIO END WAIT!!!");
                        audioFinish();
                    }

                }

            }

        }

    }

    /**
     * Builds a zero-filled chunk, which is silence in PCM. Its size is
     * GlobalCodec.getAudioDataLength(2) at the global sample rate, stamped at the given time and
     * flagged as clip audio.
     */
    public AudioBuffer createEmptyAudioBuffer(int itemId, long presentationTimeUs) {

        int headerSize = 2;
        int dataSize = GlobalCodec.getAudioDataLength(headerSize);
        int sampleRate = GlobalCodec.getAudioSampleRate();

        byte[] data = new byte[dataSize];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        info.presentationTimeUs = presentationTimeUs;
        info.size = dataSize;
        info.offset = 0;

        AudioBuffer buffer = new AudioBuffer(data, sampleRate, headerSize, info, itemId, 0);

        buffer.isVideoAudio = true;

        return buffer;

    }

    /**
     * Disables each clip-audio item before destroying it and drops the list. release calls this
     * before its other teardown.
     */
    protected void destroyClipAudioItems() {

        if (mClipAudioItems != null) {

            for (AudioItem item : mClipAudioItems) {

                if (item != null) {
                    item.setDisable();
                    item.destroy();
                }

            }

            mClipAudioItems.clear();
            mClipAudioItems = null;

        }

    }

    /**
     * Keeps clip audio enabled only for the main item and its direct neighbours. Example: with
     * items 0..4 and the time inside item 2, items 1, 2 and 3 stay active. 0 and 4 are disabled
     * unless their range still contains the time. Newly enabled or paused items are resumed and
     * seeked to the timeline time.
     */
    public void handleAudioItemConfig(final Time time, boolean isResetAudio) {

        final int index = findMainIndex(time.getValue());

        // The main index is computed before this check, so a missing list just returns.
        if (mClipAudioItems == null) return;

        for (int i = 0; i < mClipAudioItems.size(); i++) {

            AudioItem disableItem = mClipAudioItems.get(i);
            Objects.nonNull(disableItem);
            if (disableItem == null) continue;
            AssetInfo disableAssetInfo = disableItem.getAssetInfo();

            if (Math.abs(index - i) <= 1) {

                if (!disableItem.isEnabled()) {

                    disableItem.setEnable();
                    disableItem.setResume();
                    disableItem.seekTo(time.getValue(), true);

                } else {

                    if (disableItem.isPause()) {
                        disableItem.setResume();
                        disableItem.seekTo(time.getValue(), true);
                    } else {

                        // On a reset, a neighbour that has not started yet is seeked to its own
                        // start, so its first read begins at the right place. The seek is skipped
                        // when its last read time already matches or it is mid-config.
                        if (isResetAudio) {

                            if (i != index) {

                                long startTimeUs = disableAssetInfo.startTime.getValue();
                                boolean isContainTime = disableAssetInfo.getTimeRange().contains(time);

                                if (!isContainTime) {

                                    if (time.getValue() < startTimeUs) {

                                        long seekTimeUs = disableAssetInfo.getLocalTimeFrom(startTimeUs);

                                        long writenPrecentTimeUs = disableItem.getElapsedTime();

                                        if (writenPrecentTimeUs != -1 && writenPrecentTimeUs != seekTimeUs) {

                                            if (!isReadyConfig(disableItem.getItemId())) {
                                                disableItem.seekTo(seekTimeUs, false);
                                                Log.logTest("CLIP AUDIO SEEK TO: " + seekTimeUs + " LAST FRAME TIME: " + writenPrecentTimeUs);
                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            } else {

                if (disableItem.isEnabled()) {

                    if (!disableAssetInfo.getTimeRange().contains(time)) {
                        disableItem.setDisable();
                    }

                }

            }

        }

    }

    /**
     * Video counterpart of handleAudioItemConfig with the same ±1 window. Items to enable are
     * marked in mItemConfigMap on the calling thread, so processVideoBuffer waits for them. The
     * actual disabling, enabling and seeking are queued to the GL thread without blocking.
     */
    public void handleVideoItemConfig(final Time time) {

        final int index = findMainIndex(time.getValue());

        List<AVTotalItem> enableItems = new ArrayList<>();
        List<Time> enableItemTimes = new ArrayList<>();

        List<AVTotalItem> disableItems = new ArrayList<>();

        for (int i = 0; i < mTotalItems.size(); i++) {

            AVTotalItem item = mTotalItems.get(i);

            Objects.nonNull(item);
            if (item == null) continue;

            AssetInfo assetInfo = item.getAssetInfo();

            if (Math.abs(index - i) <= 1) {

                long seekTimeUs = assetInfo.getLocalTimeFrom(time.getValue());

                if (!item.isEnabled()) {

                    // A clip already marked is skipped, so repeated calls before the GL task runs
                    // do not queue a second enable.
                    if (!isReadyConfig(item.getClipId())) {

                        readyConfig(item.getClipId());
                        enableItems.add(item);
                        enableItemTimes.add(Time.valueOf(seekTimeUs));

                    }

                }

            } else {

                if (item.isEnabled()) {

                    // A neighbour outside the window is still kept while its range contains the
                    // time, for example a clip that is still overlapping during a transition.
                    if (!assetInfo.getTimeRange().contains(time, false)) {

                        disableItems.add(item);

                    }

                }

            }

        }

        if (mGLContext != null) {

            mGLContext.bindingAsync(() -> {

                // Disables run before enables so a freed decoder is available first. The 5 ms and
                // 30 ms sleeps space out the decoder operations.
                for (int i = 0; i < disableItems.size(); i++) {

                    AVTotalItem item = disableItems.get(i);

                    if (item.isEnabled()) {
                        item.configDisable();
                    }

                }

                AppThread.sleepCurrentThreadUnException(5);

                for (int i = 0; i < enableItems.size(); i++) {

                    AVTotalItem item = enableItems.get(i);
                    Time _time = enableItemTimes.get(i);

                    if (!item.isEnabled()) {

                        item.configEnable(false);
                        AppThread.sleepCurrentThreadUnException(30);
                        // Each enabled clip is seeked to its local time before being unmarked, so
                        // a waiting processVideoBuffer only decodes after the seek.
                        item.processSeekOutput(_time.getValue(), true);

                    }

                    // Unmarked even if the item was already enabled, so the wait in
                    // processVideoBuffer cannot hang on it.
                    finalizeConfig(item.getClipId());

                }

            });

        }

    }

    /**
     * These three helpers synchronize on this instance, so marking and unmarking from the video
     * thread and the GL thread do not interleave.
     */
    protected synchronized boolean isReadyConfig(long clipId) {

        if (mItemConfigMap != null && mItemConfigMap.get() != null) {
            return mItemConfigMap.get().containsKey(clipId);
        }

        return false;

    }

    protected synchronized void readyConfig(long clipId) {

        if (mItemConfigMap != null && mItemConfigMap.get() != null) {
            mItemConfigMap.get().put(clipId, true);
        }

    }

    protected synchronized void finalizeConfig(long clipId) {

        if (mItemConfigMap == null || mItemConfigMap.get() == null) return;

        mItemConfigMap.get().remove(clipId);

    }

    /**
     * Returns true while any of the given clip ids is still marked in mItemConfigMap. A null or
     * empty list never waits.
     */
    public boolean needToWaitDecoderConfig(List<Long> checkIds) {

        if (checkIds == null) return false;

        if (checkIds.size() <= 0) return false;

        boolean needToWait = false;

        for (long id : checkIds) {

            if (isReadyConfig(id)) {

                needToWait = true;
                break;

            }

        }

        return needToWait;

    }

    /**
     * Creates single-worker executors with bounded queues of 100 for video, audio, primary
     * decoding and secondary decoding, plus a single-thread config executor with a named thread
     * factory.
     */
    public void initThread() {

        LinkedBlockingQueue<Runnable> videoQueue = new LinkedBlockingQueue<>(100);
        mVideoThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, videoQueue);

        LinkedBlockingQueue<Runnable> audioQueue = new LinkedBlockingQueue<>(100);
        mAudioThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, audioQueue);

        mVideoConfigThreadPoolExecutor = Executors.newSingleThreadExecutor(
                mVideoConfigThreadFactory = new ThreadMainFactory("com.privodex.av.AVEncoder.Config"));

        LinkedBlockingQueue<Runnable> primaryQueue = new LinkedBlockingQueue<>(100);
        mPrimaryThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, primaryQueue);

        LinkedBlockingQueue<Runnable> secondaryQueue = new LinkedBlockingQueue<>(100);
        mSecondaryThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, secondaryQueue);

    }

    /**
     * Creates the encoder with the two formats and the output file name, and sets its FPS. It then
     * wires the write listener that ends video and the exception listener that cancels. Runs on
     * the GL thread from the constructor.
     */
    public void initEncoder(GLLayout layout, long playTime, AGSize videoSize, OptionMap option) {

        // Configure
        mEncoder = new AVEncoderSync(layout, playTime, mVideoFormat, mAudioFormat, option.getString(Option.FILE_NAME));

        mEncoder.setFPS(option.getInt(Option.FRAME_RATE));

        mEncoder.setWriteFrameListener(new AVEncoderSync.WriteFrameListener() {

            @Override
            public void onProcessVideoFrame() {

            }

            @Override
            public void onWriteVideoFrame(long writeTime) {

                // 총 비디오 시간 또는 EOS 시간에 도달하기 전까지는 종료하지 않는다.
                if (writeTime < mTotalVideoTimeUs && (mEOSVideoTime <= 0 || writeTime < mEOSVideoTime)) {
                    return;
                }

                Log.logInfo("EncoderIssue VideoFinished timeUS:" + writeTime + " mEOSVideoTime:" + mEOSVideoTime + " totalTime:" + mTotalVideoTimeUs);
                videoFinish();

            }

        });

        mEncoder.setExceptionListener(new AVEncoderSync.EncoderExceptionListener() {

            @Override
            public void onExceptionOccurred(int exceptionCode, Exception e) {

                // Only exception code 0 cancels the encode. The listener is cleared after its one
                // call, so later reports are ignored.
                if (exceptionCode == 0) {

                    if (mExceptionListener != null) {
                        sendCancel();
                        mExceptionListener.onExceptionOccurred(exceptionCode, e);
                        mExceptionListener = null;
                    }

                }

            }

        });

    }

    /**
     * Receives encode status from the progress thread and the GL thread. Progress stays within
     * 0..0.95. onComplete receives the runnable that inserts the output and triggers onFinalized,
     * and a user cancel gets onCancel instead.
     */
    public interface ProgressCallback {
        void onProgress(float progress, Time remainSeconds);

        void onComplete(Runnable runnable);

        void onFinalized(OptionMap resultOption);

        void onCancel();
    }

    /**
     * Notified once, after the encode has already been cancelled through sendCancel, when the
     * encoder reports exception code 0.
     */
    public interface EncoderThreadExceptionListener {
        /**
         * Encoder 쓰레드를 진행하면서 예외 발생시에 전달받는 이벤트
         *
         * @param exceptionCode int : AVEncoderSync 에서 예외 조건에 따라서 다름.
         * @param exception     Exception : 예외 케이스 (Trycatch)
         */
        void onExceptionOccurred(int exceptionCode, Exception exception);
    }

}
