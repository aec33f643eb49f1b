/*
 * Plays back a multitrack edit: each clip becomes an AVItem that decodes video and clip audio, and
 * each music addon becomes an AudioItem that produces PCM. Frames are composed through a
 * GLTrackProcess and handed to the GLLayout. Samples are scaled, mixed by JBAudioMixer and written
 * to an AudioTrack. A command thread runs queued play, change and seek commands from two
 * single-slot mailboxes. A video thread seeks or renders once per video frame period, and an audio
 * thread mixes roughly every 10 ms while not paused. A Choreographer callback publishes the
 * displayed position. All threads share one StateValues instance for clocks and the play and seek
 * state machines, and two one-permit semaphores keep at most one render and one seek pass in
 * flight on the GL context.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Choreographer;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapRunnable;
import com.privodex.app.AppThread;
import com.privodex.av.AVFeature;
import com.privodex.av.AVUtil;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.decoder.JBVideoDecoder;
import com.privodex.av.engine.legacy.model.AVItem;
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
import com.privodex.gl.GLSurface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.lang.reflect.Method;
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
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The constructor starts only the command thread; startVideoAudio must be called before any render
 * or seek pass, because it creates the two semaphores that threadRunRender and runSeekLoop
 * acquire.
 */
public class JBPlayer {

    /**
     * Timing and state container reached through mStateValues by the command, video, audio and
     * main threads. Most Time fields are changed in place with set, so anyone holding one of these
     * objects sees later updates; the getters that must hand out a stable value return clones.
     */
    public static class StateValues {

        /**
         * Frames per second for decoding and for display refresh; both are taken from
         * GlobalFeature in the constructor and never changed afterwards in this class.
         */
        int videoFrameRate;
        int refreshFrameRate;

        /**
         * One frame period, built from 1,000,000,000 / rate nanoseconds with integer division; a
         * rate of 30 gives 33,333,333 ns, and the lost remainder is ignored.
         */
        Time videoFrame;
        Time refreshFrame;

        /**
         * Largest end time among the video items, kept current by refreshVideoItemsForDuration;
         * used for the end-of-play check and to clamp getPlayElapsed.
         */
        Time videoDuration;

        /**
         * videoElapsed is "now minus videoStarted"; while not paused the render loop copies it
         * into processElapsed, so moving videoStarted is how playback is repositioned.
         */
        Time videoElapsed;
        Time videoStarted;

        /**
         * processElapsed is the timeline position being played or last placed. processElapsedStamp
         * is the uptime at which it was written, so getPlayElapsed can extrapolate.
         * processElapsedBefore is the position already sent for rendering; threadRunRender skips a
         * pass when the two match.
         */
        Time processElapsed;
        Time processElapsedBefore;
        Time processElapsedStamp;

        /**
         * seekElapsedTarget is the position asked for by seekTo. seekElapsed is the position
         * runSeekLoop is handling, and seekElapsedBefore the one it handled last; when the last
         * two are equal there is nothing new to seek.
         */
        Time seekElapsed;
        Time seekElapsedBefore;
        Time seekElapsedTarget;
        Time seekElapsedStamp;

        /**
         * Uptime deadline before which the frame callback publishes nothing; playAlone sets it 75
         * ms ahead.
         */
        Time skippingElapsed;

        /**
         * Audio clock: audioElapsed is "now minus audioStarted" and is the time procAudio mixes
         * for on each audio tick.
         */
        Time audioElapsed;
        Time audioStarted;

        Time tempElapsed;

        /**
         * Last position passed to checkOnTime; startVideoAudio rebases every clock from it.
         */
        Time lastElapsed;

        /**
         * returning is the last display position published by threadRunDisplay. processing is the
         * timeline time of the frame being composed, which render and seek passes shift by
         * frameGap.
         */
        Time returning;
        Time processing;

        /**
         * When valid, the position at which threadRunRender pauses playback on its own, as set by
         * seekAndPlayQueued. While valid, non-direct refreshFrame and refreshAddon calls are
         * ignored.
         */
        Time delta;

        Time totalDuration;

        /**
         * Difference between the first collected track buffer's own time and the requested
         * position, written by checkOnTime; later passes add it to processing and subtract it
         * again for the cache time.
         */
        Time frameGap;

        /**
         * Makes the video thread render one pass even when paused or when the position has not
         * moved; threadRunRender clears it as soon as it commits to a pass.
         */
        boolean forceRendering;

        public static int defaultVideoFrameRate() {
            return GlobalFeature.getStandardVideoFrameRate();
        }
        public static int defaultRefreshFrameRate() {
            return GlobalFeature.getStandardRefreshFrameRate();
        }

        /**
         * Starts null, so none of the is-checks match until the first track change or play/pause.
         * PLAY and PAUSE come from setPlaying. CHANGING blocks seeks, refreshes and further
         * changes while a track is swapped. READY follows a change and is accepted like PAUSE by
         * setPlayPause and seekBegin.
         */
        State state;
        enum State { PLAY, PAUSE, CHANGING, READY }
        public boolean isPause() { return state == State.PAUSE; }
        public boolean isPlaying() { return state == State.PLAY; }
        public boolean isChanging() { return state == State.CHANGING; }
        public void setPlaying(boolean playing) {
            if (playing) { state = State.PLAY; }
            else { state = State.PAUSE; }
        }
        public boolean isReady() { return state == State.READY; }
        public void beginChanging() { state = State.CHANGING; }
        public void endChanging() { state = State.READY; }

        /**
         * Seek cycle IDLE to BEGIN (seekBegin) to SEEKING (seekTo) to END (seekEnd), then back to
         * IDLE once a seek or render pass runs. BEGIN, SEEKING and IDLE force the play state to
         * PAUSE, and IDLE also invalidates the target.
         */
        SeekState seekState = SeekState.IDLE;
        enum SeekState { IDLE, BEGIN, SEEKING, END }
        public boolean isSeekIdle() { return seekState == SeekState.IDLE; }
        public boolean isSeekBegin() { return seekState == SeekState.BEGIN; }
        public boolean isSeekEnd() { return seekState == SeekState.END; }
        /**
         * END still counts as seeking, so the video thread runs the final seek pass for the last
         * target before the pass itself moves the state to IDLE.
         */
        public boolean isSeeking() { return seekState == SeekState.SEEKING || seekState == SeekState.END; }
        /**
         * true jumps straight to SEEKING and pauses. false only returns the seek state to IDLE
         * and, unlike setSeekState(IDLE), leaves the target and the play state untouched.
         */
        public void setSeeking(boolean seeking) {
            if (seeking) {
                state = State.PAUSE;
                seekState = SeekState.SEEKING;
            } else {
                seekState = SeekState.IDLE;
            }
        }
        public void setSeekState(SeekState seekState) {
            this.seekState = seekState;
            if (this.seekState == SeekState.BEGIN) {
                setPlaying(false);
            } else if (this.seekState == SeekState.IDLE) {
                setSeekElapsedTarget(Time.invalid());
                setPlaying(false);
            } else if (this.seekState == SeekState.SEEKING) {
                setPlaying(false);
            }
        }

        /**
         * Writes a fresh stamp so getPlayElapsed extrapolates from this moment. With isCheckBefore
         * the position also counts as already rendered, so threadRunRender will not render it
         * again unless forceRendering is set.
         */
        protected void setProcessElapsed(Time time, boolean isCheckBefore) {
            if (isCheckBefore) {
                processElapsedBefore.set(time);
            }
            processElapsed.set(time);
            processElapsedStamp = Time.nowUptime();
        }

        protected void setVideoElapsed(Time time) {
            videoElapsed.set(time);
        }

        /**
         * Unlike setProcessElapsed, isCheckBefore here saves the previous seekElapsed before
         * overwriting it, which is what lets runSeekLoop detect that the position moved.
         */
        protected void setSeekElapsed(Time time, boolean isCheckBefore) {
            if (isCheckBefore) {
                seekElapsedBefore.set(seekElapsed);
            }
            seekElapsed.set(time);
            seekElapsedStamp = Time.nowUptime();
        }

        protected void setLastElapsed(Time time) {
            lastElapsed.set(time);
        }

        protected void setSeekElapsedTarget(Time time) { seekElapsedTarget.set(time); }

        public void applySeekElapsedBeforeTargetTime(Time time) { seekElapsedBefore.set(time); }
        public void applyProcessElapsedBeforeTargetTime(Time time) { processElapsedBefore.set(time); }

        public void applyTempElapsedFromProcessElapsed() { tempElapsed.set(processElapsed); }
        public void applyAudioElapsedFromNowSubtractAudioStarted() { audioElapsed.set(Time.nowUptime().subtract(audioStarted)); }
        /**
         * Rebases the video clock so that now minus videoStarted equals the target, then copies it
         * to the audio clock. For example, a 5 s target at 100 s uptime gives videoStarted 95 s
         * and videoElapsed 5 s.
         */
        public void applyTotalTimesFromNowSubtractTargetTime(Time time) {
            applyVideoTimesFromNowSubtractTargetTime(time);
            // Recomputes videoElapsed with a newer uptime than the one used just before, so it may
            // exceed the target by the few microseconds between the two reads.
            applyVideoElapsedFromNowSubtractVideoStarted();
            applyAudioTimesFromVideoTimes();
        }
        /**
         * Pins the rendered marker, the processing time, lastElapsed and both clocks to one
         * position after a seek or a change. processElapsed itself is left as it was, so callers
         * set it separately when needed.
         */
        public void applyTimes(Time time) {
            applyProcessElapsedBeforeTargetTime(time);
            applyProcessing(time);
            setLastElapsed(time);
            applyTotalTimesFromNowSubtractTargetTime(time);
        }

        /**
         * Builds a new Time instead of mutating delta, so a clone taken earlier by getDeltaTime is
         * not affected.
         */
        public void applyDeltaTimeFromProcessElapsedAddTargetTime(Time targetTime) {
            delta = processElapsed.add(targetTime);
        }

        public void applyProcessElapsedFromVideoElapsed(boolean isCheckBefore) {
            setProcessElapsed(videoElapsed, isCheckBefore);
        }

        public void applyVideoElapsedFromNowSubtractVideoStarted() { setVideoElapsed(Time.nowUptime().subtract(videoStarted)); }
        public void applyVideoTimesFromNowSubtractTargetTime(Time targetTime) {
            Time nowTime = Time.nowUptime();
            videoStarted.set(nowTime.subtract(targetTime));
            setVideoElapsed(nowTime.subtract(videoStarted));
        }

        public void applyVideoStartedFromNow() { videoStarted.set(Time.nowUptime()); }
        public void applyAudioStartedFromNow() { audioStarted.set(Time.nowUptime()); }
        public void applyAudioTimesFromVideoTimes() {
            audioElapsed.set(videoElapsed);
            audioStarted.set(videoStarted);
        }

        public void applyProcessing(Time time) {
            processing.set(time);
        }

        public void applySkippingElapsedToDelaySecondsDefault() {
            applySkippingElapsedToDelaySeconds(0.075);
        }
        public void applySkippingElapsedToDelaySeconds(double delaySeconds) {
            skippingElapsed = Time.nowUptime().add(Time.valueOf(delaySeconds));
        }

        public void setVideoDuration(Time duration) { videoDuration = duration.clone(); }

        public void setTotalDuration(Time duration) { totalDuration = duration; }

        /**
         * Returns false and keeps the stored object when the value is unchanged. Otherwise it
         * stores a clone, so later changes to the caller's Time do not leak into returning.
         */
        public boolean changeReturning(Time returning) {
            if (this.returning != null && this.returning.getValue() == returning.getValue()) {
                return false;
            }
            this.returning = returning.clone();
            return true;
        }

        public boolean isForceRendering() {
            return forceRendering;
        }
        public void setForceRendering(boolean force) {
            forceRendering = force;
        }

        /**
         * Positions start at zero, while the "before" markers, skippingElapsed, returning,
         * processing and delta start invalid. This lets the first render or seek pass differ from
         * its marker and leaves the auto-pause disabled.
         */
        public StateValues() {

            videoFrameRate = defaultVideoFrameRate();
            videoFrame = Time.valueNanoOf(1000000000 / videoFrameRate);

            refreshFrameRate = defaultRefreshFrameRate();
            refreshFrame = Time.valueNanoOf(1000000000 / refreshFrameRate);

            videoDuration = Time.zero();

            videoElapsed = Time.zero();
            videoStarted = Time.zero();

            processElapsed = Time.zero();
            processElapsedStamp = Time.zero();
            processElapsedBefore = Time.invalid();

            seekElapsed = Time.zero();
            seekElapsedStamp = Time.zero();
            seekElapsedBefore = Time.invalid();
            seekElapsedTarget = Time.zero();

            skippingElapsed = Time.invalid();

            audioElapsed = Time.zero();
            audioStarted = Time.zero();

            lastElapsed = Time.zero();

            tempElapsed = Time.zero();

            returning = Time.invalid();
            processing = Time.invalid();
            delta = Time.invalid();

            frameGap = Time.zero();
        }

        /**
         * Position one video frame period ahead of processElapsed, returned as a new Time.
         */
        public Time getNextProcessElapsed() {
            return  processElapsed.add(videoFrame);
        }
        public Time getSeekElapsed() { return seekElapsed; }
        public Time getReturning() { return returning; }

        public Time getPlayElapsed() { return getPlayElapsed(defaultRefreshFrameRate()); }
        /**
         * While playing, adds the time since processElapsedStamp to processElapsed; otherwise it
         * uses processElapsed unchanged. It then rounds up to a whole number of frameRate frames
         * and clamps to videoDuration. At 60 Hz, 1.005 s gives ceil(60.3) = 61 frames. Any
         * exception during extrapolation falls back to processElapsed.
         */
        public Time getPlayElapsed(int frameRate) {
            Time playElapsed;

            if (isPlaying()) {
                if (processElapsed == null) {
                    Log.a("getPlayElapsed processElapsed IS NULL");
                }
                if (processElapsedStamp == null) {
                    Log.a("getPlayElapsed processElapsedStamp IS NULL");
                }
                if (processElapsed == null || processElapsedStamp == null) {
                    return processElapsed;
                }
                try {
                    playElapsed = processElapsed.add(Time.nowUptime().subtract(processElapsedStamp));
                } catch (Exception e) {
                    e.printStackTrace();
                    playElapsed = processElapsed;
                }
            } else {
                playElapsed = processElapsed;
            }

            // round up to the next refresh frame boundary
            playElapsed = Time.valueMicroOf((long)(Math.ceil(playElapsed.getSeconds() * frameRate) * 1E06), (double) frameRate);

            // Past the end the result is a clone of videoDuration. Either way the caller receives
            // a fresh object it may mutate.
            if (videoDuration.value < playElapsed.value) {
                playElapsed = videoDuration.clone();
            } else {
                playElapsed = playElapsed.clone();
            }

            return playElapsed;
        }

        /**
         * Sub-millisecond part of one video frame period, passed to Object.wait next to
         * getWaitVideoFpsMillis. At 30 fps this gives 33,333,333 % 1,000,000 = 333,333 ns, added
         * to 1000 / 30 = 33 ms.
         */
        public int getWaitVideoFpsMilliRemainderNanos() {
            return (1000000000 / videoFrameRate) % 1000000;
        }

        public long getWaitVideoFpsMillis() {
            return (1000 / videoFrameRate);
        }

    }

    private static final String TAG = "JBPlayer";


    private static final int TEST_MAX_SPEED = 1;
    /**
     * checkOnTime modes. CHECK_ON_PLAY also resumes paused music, and CHECK_ON_SEEK also seeks
     * every covering item and records processElapsed. CHECK_ON_REFRESH and CHECK_ON_SEEKCONFIRM
     * only refresh transitions, and SEEKCONFIRM also skips the step that disables far items and
     * pre-seeks neighbours.
     */
    public static final int CHECK_ON_PLAY = 0;

    public static final int CHECK_ON_SEEK = 1;
    public static final int CHECK_ON_REFRESH = 2;
    public static final int CHECK_ON_SEEKCONFIRM = 3;

    Context mContext;

    /**
     * mClips is the current track's sorted clip list, patched in place by refreshPassRange.
     * mVideoItems holds one AVItem per clip in timeline order after sortItems; findMainIndex and
     * the "within one index" neighbour logic rely on that order.
     */
    protected List<Clip> mClips = new ArrayList<>();
    protected ArrayList<AVItem> mVideoItems;
    ArrayList<AudioItem> mAudioItemList;

    /**
     * Null until the first applyChangedTrack; the video thread does nothing until it is set.
     */
    MultiTrack mTrack = null;

    AudioTrack mAudioTrack;
    JBAudioMixer mAudioMixer;
    /**
     * Both multiply every music sample in procAudio and readJBMusic; only mMasterVolume is applied
     * to clip audio. setMuteMusicVolume switches mMusicMuteVolume between 0 and 1.
     */
    float mMasterVolume = 1.0f;
    float mMusicMuteVolume = 1.0f;
    GLLayout mGLLayout;
    GLContext mGLContext;
    GLSurface mGLSurface;
    /**
     * mSendingCache is a clone of the last cache sent for output, reused by refreshes, addon
     * refreshes and bitmap capture. mProcessingCache is refilled from mTrackBufferMap before each
     * render or seek pass.
     */
    GLTrackCache mSendingCache;
    GLTrackCache mProcessingCache;
    GLTrackProcess mProcess;
    GLBuffer mTransitionGLBuffer;
    /**
     * Insertion-ordered map from track tag to buffer, cleared and refilled by checkOnTime on each
     * pass; its first entry sets frameGap, and an empty map means nothing is rendered.
     */
    private Map<String, GLTrackBuffer> mTrackBufferMap;

    /**
     * One permit each. threadRunRender and runSeekLoop take the permit with tryAcquire before
     * queueing work on the GL context, and the queued pass gives it back either directly or from
     * the output callback, so a busy pass makes later ticks skip instead of piling up.
     */
    Semaphore mPlaySemaphore;
    Semaphore mSeekSemaphore;

    AudioManager mAudioManager;
    Method mAudioMethod;

    Thread mVideoThread;
    Thread mAudioThread;

    /**
     * mVideoSync is only the monitor for the timed wait that paces the video loop; mTimeSync
     * serialises clock rebasing with the lastElapsed update in checkOnTime.
     */
    final Object mVideoSync = new Object();
    final Object mAudioSync = new Object();
    final Object mTimeSync = new Object();

    /**
     * Generation counter raised by every render pass, seek pass, seek confirm and resetPlayValues.
     * A queued pass whose captured index no longer matches drops its output, so only the newest
     * request reaches the screen.
     */
    long mRenderingTotalIndex = 0;
    Choreographer.FrameCallback mFrameCallback = null;

    AtomicReference<StateValues> mStateValues;

    /**
     * playAlone sleeps one twentieth of this, 10 ms, between buffer polls.
     */
    private static final int APPLICATION_AUDIO_PERIOD_MS = 200;

    /**
     * mDestroyed ends every loop. mPause stops the audio loop and, with mOnlyOneFrame, gates
     * threadRunRender. mFinish is written by destroy.
     */
    volatile boolean mDestroyed = false;
    volatile boolean mPause = true;
    volatile boolean mFinish = false;
    volatile boolean mOnlyOneFrame = true;

    /**
     * In trimmer mode checkOnTime only looks at the item whose clip id equals mTrimmerIdentifier,
     * and sendCache applies no transition.
     */
    volatile boolean mTrimmerMode = false;
    /**
     * Cleared when a change resets the track; the next change that has clips then performs a
     * synchronous seek confirm to show a first frame.
     */
    volatile boolean hasFirstFrame = false;

    volatile boolean preventPopNoise = false;
    volatile int preventPopNoiseCount = 0;

    volatile long mTrimmerIdentifier = -1;

    /**
     * mInterrupt is set during track changes and seek confirms. While it is set the video loop
     * does no work, queued passes abandon themselves and isBusy reports true. mPlayReserved
     * records a play asked for during a seek, and it is acted on when the seek confirm finishes.
     */
    volatile boolean mInterruptRefresh = false;
    AtomicBoolean mInterrupt = new AtomicBoolean(false);
    AtomicBoolean mPlayReserved = new AtomicBoolean(false);

    public JBPlayer(Context context, GLLayout layout, AudioTrack audioTrack) {
        init(context, layout, audioTrack);
    }

    /**
     * Completion adapter for renderFrameChecked; the three buffers are accepted only to match the
     * output callback shape.
     */
    static void onRenderFrameDone(Runnable completion, GLBuffer source, GLBuffer processing, GLBuffer send) {
        if (completion != null) {
            completion.run();
        }
    }

    static void onBitmapReady(BitmapRunnable completion, Bitmap bitmap) {
        if (completion != null) {
            completion.run(bitmap);
        }
    }

    /**
     * Builds the bitmap from the source buffer on the thread that delivers the output, the GL
     * context here, then hands it to the handler on the main thread. Nothing is delivered when the
     * source buffer is null.
     */
    static void onSendingBufferForBitmap(BitmapRunnable bitmapRunnable,
                                         GLBuffer sourceBuffer,
                                         GLBuffer remapperBuffer,
                                         GLBuffer sendBuffer) {
        if (!Objects.nonNull(sourceBuffer) || sourceBuffer == null) {
            return;
        }
        Bitmap bitmap = sourceBuffer.createBitmap();
        AppThread.runAsyncOnMain(() -> onBitmapReady(bitmapRunnable, bitmap));
    }

    static void noopBufferCallback(GLBuffer sourceBuffer,
                                   GLBuffer remapBuffer,
                                   GLBuffer sendBuffer) {
    }

    /**
     * Uses a one-element array so the forEach lambda in refreshFrameCache can report a drop; a
     * missing entry or a missing GL buffer both count.
     */
    static void checkTrackBuffer(boolean[] dropped, String key, GLTrackBuffer trackBuffer) {
        if (trackBuffer == null) {
            Log.a("refreshFrame Dropped by " + key + " trackBuffer is NULL");
            dropped[0] = true;
            return;
        }
        if (trackBuffer.getBuffer() == null) {
            Log.a("refreshFrame Dropped by " + key + " glbuffer is NULL");
            dropped[0] = true;
        }
    }

    static void logBuffers(GLBuffer sourceBuffer,
                           GLBuffer processingBuffer,
                           GLBuffer sendingBuffer) {
        Log.a("S:" + sourceBuffer + " P:" + processingBuffer + " SP");
    }

    static void runOnMainIfPresent(Runnable completion) {
        if (completion != null) {
            AppThread.runAsyncOnMain(completion);
        }
    }

    static void runTriple(GLBufferRunnable.Triple handler, GLBuffer source, GLBuffer processing, GLBuffer send) {
        handler.run(source, processing, send);
    }

    /**
     * Only the send buffer goes to the layout. The completion runs after processBuffer returns, on
     * the same thread.
     */
    private void performReceivedOutputBuffer(GLBuffer sourceBuffer,
                                             GLBuffer processingBuffer,
                                             GLBuffer sendingBuffer,
                                             Time receiveTime,
                                             boolean isEndLayout,
                                             Runnable completion) {
        if (Objects.nonNull(mGLLayout) && mGLLayout != null) {
            mGLLayout.processBuffer(sendingBuffer);
        }
        if (completion != null) {
            completion.run();
        }
    }

    private void
    sendCache(GLTrackCache inputCache,
              final Time receiveTime,
              final boolean isEndLayout,
              final GLBufferRunnable.Triple runnable) {
        sendCache(inputCache, receiveTime, isEndLayout, true, runnable);
    }
    /**
     * Must run with the GL context bound; every caller in this class reaches it from bindingSync
     * or bindingAsync. For receiveTime it first pushes each visible clip's content, operation
     * layer and output layers, then every addon group and the primary clip's transition into
     * mProcess. It records a snapshot of the cache as mSendingCache and then composes. With
     * isReceive false nothing is delivered.
     */
    private void
    sendCache(GLTrackCache inputCache,
              final Time receiveTime,
              final boolean isEndLayout,
              final boolean isReceive,
              final GLBufferRunnable.Triple runnable) {

        // Keys are the clips visible at receiveTime; each clip is pushed under its identifier
        // string.
        ClipInformation clipInformation = MultiTrackCompositor.getClipInformation(mTrack, receiveTime);

        if (mProcess == null) {
            Log.a("### SEND CACHE ERROR mProcess is NULL");
            return;
        }

        for (String key : clipInformation.keySet()) {
            Clip clip = clipInformation.get(key);
            String uniqueId = clip.getIdentifier().toString();

            GLTrackProcessAddChanging.changeClip(mProcess, clip, uniqueId, receiveTime);
            GLTrackProcessAddChanging.changeOperationLayer(mProcess, clip.getOperationLayer(), uniqueId, receiveTime, clip.getNaturalSize().toIntSize());
            GLTrackProcessAddChanging.changeOutputLayers(mProcess, clip.getLayers(Layer.Location.OUTPUT), receiveTime);
        }

        for (AddonTrackGroup addonTrackGroup: mTrack.getSortedAddonTrackGroups()) {
            GLTrackProcessAddChanging.changeAddonTrackGroup(mProcess, addonTrackGroup, receiveTime);
        }

        Clip currentClip = MultiTrackCompositor.getPrimaryClip(mTrack, receiveTime);

        if (currentClip != null) {
            // Transitions are applied only outside trimmer mode and when there is more than one
            // video item.
            if (!mTrimmerMode && mVideoItems.size() > 1) {
                GLTrackProcessAddChanging.changeTransition(mProcess, currentClip.getTransition(), receiveTime);
            }
        }

        // Resending mSendingCache itself keeps the same object. Any other cache is cloned, so
        // refilling mProcessingCache on the next pass cannot change what later refreshes resend.
        if (mSendingCache != inputCache) {
            mSendingCache = inputCache.clone();
        }

        if (mProcess != null) {
            mProcess.prepareBuffer(inputCache, receiveTime);
            // When there is a send buffer it goes to the layout before the handler runs; otherwise
            // the handler receives null for it.
            mProcess.processBuffer(inputCache, receiveTime, (GLBuffer source, GLBuffer processing, GLBuffer send) -> {
                // output is only delivered when the caller asked to receive it
                if (!isReceive) {
                    return;
                }
                if (send != null) {
                    performReceivedOutputBuffer(source, processing, send, receiveTime, isEndLayout, () -> {
                        runTriple(runnable, source, processing, send);
                    });
                    return;
                }
                runnable.run(source, processing, null);
            });
        }
    }

    /**
     * Turns one music addon's option map into an AudioItem and appends it to mAudioItemList.
     * Missing keys default to volume 0.6, fade-out on, loop on and no fade-in. The steps are:
     * build the AssetInfo and its pass ranges, collapse single-part music, create the item with
     * one or two descriptors, configure looping, then apply a negative track offset. getAudioAsset
     * repeats the AssetInfo part and must stay in step with it for duplicate detection.
     */
    public void addAudioItem(HashMap<String, Object> audioOptions) {
        int id = containsKey(audioOptions, MusicParsableKey.ID)? (int)getObject(audioOptions, MusicParsableKey.ID) : -1;

        TimeRange timeRange = TimeRange.zero();
        if (containsKey(audioOptions, MusicParsableKey.TIME_RANGE)) {
            timeRange = (TimeRange) getObject(audioOptions, MusicParsableKey.TIME_RANGE);
        }
        TimeRange introRange = TimeRange.zero();
        if (containsKey(audioOptions, MusicParsableKey.INTRO_RANGE)) {
            introRange = (TimeRange) getObject(audioOptions, MusicParsableKey.INTRO_RANGE);
        }
        TimeRange loopRange = TimeRange.zero();
        if (containsKey(audioOptions, MusicParsableKey.LOOP_RANGE)) {
            loopRange = (TimeRange) getObject(audioOptions, MusicParsableKey.LOOP_RANGE);
        }
        Time offsetTime = Time.zero();
        if (containsKey(audioOptions, MusicParsableKey.OFFSET_TIME)) {
            offsetTime = (Time) getObject(audioOptions, MusicParsableKey.OFFSET_TIME);
        }
        double naturalIntroSeconds = 0.0;
        if (containsKey(audioOptions, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            naturalIntroSeconds = (double) getObject(audioOptions, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }
        double naturalLoopSeconds = 0.0;
        if (containsKey(audioOptions, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            naturalLoopSeconds = (double) getObject(audioOptions, MusicParsableKey.NATURAL_LOOP_SECONDS);
        }
        TimeRange musicTimeRange = TimeRange.zero();
        if (containsKey(audioOptions, MusicParsableKey.COMPOSITION_RANGE)) {
            musicTimeRange = (TimeRange) getObject(audioOptions, MusicParsableKey.COMPOSITION_RANGE);
        }
        double trackPassSeconds = 0.0;
        if (containsKey(audioOptions, MusicParsableKey.TRACK_PASS_SECONDS)) {
            trackPassSeconds = (double) getObject(audioOptions, MusicParsableKey.TRACK_PASS_SECONDS);
        }
        float volume = 0.6f;
        if (containsKey(audioOptions, MusicParsableKey.VOLUME)) {
            volume = (float) getObject(audioOptions, MusicParsableKey.VOLUME);
        }
        boolean fadeIn = false;
        if (containsKey(audioOptions, MusicParsableKey.FADE_IN)) {
            fadeIn = (boolean) getObject(audioOptions, MusicParsableKey.FADE_IN);
        }
        boolean fadeOut = true;
        if (containsKey(audioOptions, MusicParsableKey.FADE_OUT)) {
            fadeOut = (boolean) getObject(audioOptions, MusicParsableKey.FADE_OUT);
        }
        boolean loop = true;
        if (containsKey(audioOptions, MusicParsableKey.LOOP)) {
            loop = (boolean) getObject(audioOptions, MusicParsableKey.LOOP);
        }
        boolean exceptionIntro = false;
        if (containsKey(audioOptions, MusicParsableKey.EXCEPTION_INTRO)) {
            exceptionIntro = (boolean) getObject(audioOptions, MusicParsableKey.EXCEPTION_INTRO);
        }
        AssetFileDescriptor primaryFileDescriptor = null;
        if (containsKey(audioOptions, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {
            primaryFileDescriptor = (AssetFileDescriptor) getObject(audioOptions, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }
        AssetFileDescriptor secondaryFileDescriptor = null;
        if (containsKey(audioOptions, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {
            secondaryFileDescriptor = (AssetFileDescriptor) getObject(audioOptions, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }

        Uri primaryFilePath = null;
        if (containsKey(audioOptions, MusicParsableKey.PRIMARY_FILE_NAME)) {
            String temp = (String)audioOptions.get(MusicParsableKey.PRIMARY_FILE_NAME.toString());
            if (temp != null) {
                primaryFilePath = Uri.parse(temp);
            }
        }
        if (containsKey(audioOptions, MusicParsableKey.SECONDARY_FILE_NAME)) {
            String temp = (String)audioOptions.get(MusicParsableKey.SECONDARY_FILE_NAME.toString());
            if (temp != null) {
                Uri.parse(temp);
            }
        }



        AssetInfo assetInfo = new AssetInfo();
        assetInfo.startTime = timeRange.getStart();
        assetInfo.endTime = timeRange.getEnd();
        assetInfo.introSeconds = Time.valueOf(naturalIntroSeconds);
        assetInfo.introRange = introRange;
        assetInfo.loopRange = loopRange;
        assetInfo.volume = volume;
        assetInfo.loop = loop;
        assetInfo.loopSeconds = Time.valueOf(naturalLoopSeconds);
        assetInfo.musicDuration = musicTimeRange.getDuration();

        if (fadeIn) {
            assetInfo.fadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());
        }
        if (fadeOut) {
            assetInfo.fadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());
        }

        // Seeds exactly two pass ranges from the composition range and naturalLoopSeconds. The
        // branches below may replace them, and later code indexes them as 0 and 1.
        assetInfo.passRanges.add(new TimeRange(0, musicTimeRange.getStart().getValue()));
        assetInfo.passRanges.add(new TimeRange(musicTimeRange.getEndValue(),
                new Time(naturalLoopSeconds).subtract(musicTimeRange.getEnd()).getValue()));

        // When either the intro or the loop range is empty, the music is treated as single-part.
        // The intro range takes the loop slot and intro becomes empty, both in assetInfo and in
        // the locals the rest of the method reads.
        if (introRange.getDurationValue() <= 0 || loopRange.getDurationValue() <= 0) {
            assetInfo.loopRange = assetInfo.introRange.clone();
            assetInfo.introRange = new TimeRange();
            assetInfo.makeSegments();
            loopRange = introRange.clone();
            introRange = new TimeRange();
        }

        long offset = musicTimeRange.getStartValue();
        long intro = introRange.getDurationValue();
        offsetTime = new Time(offset);
        assetInfo.offsetTime = offsetTime;
        // Composition starts past the intro: the first range covers offset minus intro, and the
        // second starts after the composition plus the fixed 69660 offset. With offset 3,000,000,
        // intro 1,000,000 and duration 10,000,000, the first is built from 2,000,000 and the
        // second starts at 12,069,660.
        if (offset > intro) {
            assetInfo.passRanges.set(0, new TimeRange(0, offset - intro));
            assetInfo.passRanges.set(1, new TimeRange(
                    offset - intro + musicTimeRange.getDurationValue() + 69660L,
                    Time.valueOf(naturalLoopSeconds).getValue() - (offset - intro + musicTimeRange.getDurationValue())));
        } else if (intro > loopRange.getDurationValue()) {
            // Intro longer than the loop: loop1 becomes the smaller of (duration minus shoot) and
            // the loop length. With intro 4,000,000, start 1,000,000, loop 2,000,000 and duration
            // 10,000,000, shoot is 3,000,000 and 7,000,000 is capped to 2,000,000.
            long shoot = intro - musicTimeRange.getStartValue();
            long loop1 = musicTimeRange.getDurationValue();
            if (loop1 - shoot > loopRange.getDurationValue()) {
                loop1 = loopRange.getDurationValue();
            } else {
                loop1 = loop1 - shoot;
            }
            assetInfo.passRanges.set(0, new TimeRange(0, 0));
            assetInfo.passRanges.set(1, new TimeRange(
                    loop1 + 69660L,
                    naturalLoopSeconds - loop1));
        }

        // File duration is the intro length plus the loop length as they stand after the collapse
        // above.
        assetInfo.fileDuration.setValue(assetInfo.introRange.getDurationValue() + loopRange.getDuration().getValue());

        assetInfo.makeSegments();

        // Without looping, the second pass range is dropped and the segments are rebuilt from the
        // one that remains.
        if (!loop) {
            assetInfo.passRanges.remove(1);
            assetInfo.makeSegments();
        }

        AudioItem audioItem;
        // Two descriptors are used only when both parts are non-empty after the collapse;
        // otherwise a single descriptor drives the item.
        if (introRange.getDurationValue() > 0 && loopRange.getDurationValue() > 0) {
            audioItem = new AudioItem(mContext, id, primaryFilePath,
                    null,
                    primaryFileDescriptor,
                    secondaryFileDescriptor,
                    assetInfo);
        } else {
            audioItem = new AudioItem(mContext, id, primaryFilePath, primaryFileDescriptor, assetInfo);
        }
        audioItem.initAudioItem();
        // loop target "to" defaults to the end of the loop-pass range. With an intro it becomes
        // the composition duration minus max(intro minus start, 0), plus lastDelay, plus 69660;
        // lastDelay is zeroed when the intro reaches the start. With exceptionIntro, "to" is the
        // loop end instead and a loop buffer is built up to it.
        if (loop) {

            TimeRange loopPassRange = new TimeRange();
            if (exceptionIntro) {

                loopPassRange.setStart(Time.zero());
                loopPassRange.setEnd(loopRange.getEnd());

            } else {

                loopPassRange.set(musicTimeRange);

            }

            long to = loopPassRange.getEndValue();
            intro = introRange.getDurationValue();

            long lastDelay = assetInfo.passRanges.get(0).getEndValue();
            if (intro > 0) {
                long loopFrameFitDelta = intro - musicTimeRange.getStartValue();
                if (loopFrameFitDelta < 0) {
                    loopFrameFitDelta = 0;
                } else {
                    lastDelay = 0;
                }
                loopFrameFitDelta = musicTimeRange.getDurationValue() - loopFrameFitDelta;
                loopFrameFitDelta = loopFrameFitDelta + lastDelay;

                if (!exceptionIntro) {
                    to = loopFrameFitDelta + 69660L;
                } else {
                    to = loopRange.getEndValue();
                }
            }
            audioItem.setLoop(true, lastDelay, to, exceptionIntro);

            if (exceptionIntro) {
                audioItem.makeLoopBuffer(to);
            }

        }

        audioItem.setAudioOnly();
        // The pass seconds are converted to Time value units and added to the start. A negative
        // sum clamps start to 0, shortens end by the same amount and records it as trackSkipPos.
        // For example, start 1,000,000 with pass -3,000,000 gives -2,000,000, so end moves
        // 2,000,000 earlier.
        trackPassSeconds = Time.valueOf(trackPassSeconds).getValue();
        long trimOffset = audioItem.getAssetInfo().startTime.getValue() + (long)trackPassSeconds;
        if (trimOffset < 0) {
            audioItem.getAssetInfo().startTime.setValue(0l);
            audioItem.getAssetInfo().endTime.setValue(audioItem.getAssetInfo().endTime.getValue() + trimOffset);
            audioItem.getAssetInfo().trackSkipPos = trimOffset;
            Log.a("AddAudioItem trackSkipPos:" + trimOffset + " start:" + audioItem.getAssetInfo().startTime.getValue()
                    + " end:"+audioItem.getAssetInfo().endTime);
        }

        mAudioItemList.add(audioItem);

    }

    /**
     * Appends and recomputes durations; timeline order is restored later by sortItems at the end
     * of changeClips.
     */
    public void addVideoItem(AVItem item) {
        if (item.getVideoOrder() == 0) {
            mVideoItems.add(item);
        } else {
            mVideoItems.add(item);
        }

        refreshVideoItemsForDuration();

    }

    /**
     * Keeps decoders for music whose AssetInfo equals an existing item. Those items are pulled out
     * and their addons removed from the list getAddons returned. Every other item is released, the
     * remaining addons are rebuilt through addAudioItem, and the kept items are appended again.
     */
    public void changeAudioItem(MultiTrack track) {
        ArrayList<AudioItem> removes = new ArrayList<>();
        List<Addon> addons = track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons();

        ArrayList<Addon> removeMusicAddons = new ArrayList<>();

        for (Addon addon : addons) {
            if (addon instanceof MusicAddon) {
                MusicAddon musicAddon = (MusicAddon) addon;
                AssetInfo assetInfo = getAudioAsset(musicAddon.getAudioOptions());
                AudioItem duplicated = findDuplicatedAudio(assetInfo);
                if (duplicated != null) {
                    mAudioItemList.remove(duplicated);
                    removes.add(duplicated);
                    removeMusicAddons.add(addon);
                    Log.a("Skip Duplicated AudioItem :" + duplicated.getItemId());
                }
            }
        }

        addons.removeAll(removeMusicAddons);

        removeAllAudioItem();

        for (Addon addon : addons) {
            if (addon instanceof MusicAddon) {
                MusicAddon musicAddon = (MusicAddon) addon;
                addAudioItem(musicAddon.getAudioOptions());
            }
        }

        for (AudioItem duplicated : removes) {
            mAudioItemList.add(duplicated);
        }
    }

    /**
     * Syncs mVideoItems to the track's clips. Items whose clip is gone, or every item when reset,
     * are released. Surviving items get fresh AssetInfo and new clips become new items. The index
     * handed to AssetInfo counts only clips without an exception, so failed clips do not take a
     * slot. Ends with sortItems.
     */
    public void changeClips(MultiTrack track, boolean reset) {
        List<Clip> clips = track.getClips();

        Iterator<AVItem> iterator = mVideoItems.iterator();
        List<AVItem> removes = new ArrayList<>();

        while (iterator.hasNext()) {
            AVItem item = iterator.next();

            long clipItemId = item.getClipId();

            Iterator<Clip> iter = clips.iterator();

            boolean isHas = false;

            if (!reset) {
                while (iter.hasNext()) {
                    Clip clip = iter.next();
                    if (clipItemId == clip.getIdentifier().longValue()) {
                        isHas = true;
                    }
                }
            }

            if (!isHas) {
                item.release();
                removes.add(item);
            }
        }

        mVideoItems.removeAll(removes);

        int index = 0;

        // The unchecked cast assumes every clip is an AssetClip; any other type fails with
        // ClassCastException inside the loop.
        for (AssetClip clip : (List<AssetClip>) (List) clips) {

            Iterator<AVItem> iter = mVideoItems.iterator();

            boolean isHas = false;

            while (iter.hasNext()) {
                AVItem item = iter.next();
                if (item.getClipId() == clip.getIdentifier().longValue()) {
                    updateClipInfo(index, item, clip);
                    isHas = true;
                    break;
                }
            }

            if (!isHas) {
                insertClip(index, clip);
            }

            if (clip.getException() == null) {
                index++;
            }
        }

        sortItems();
    }

    /**
     * Without an explicit position the change keeps the current processElapsed.
     */
    public void changeMultiTrack(MultiTrack track, boolean reset) {
        changeMultiTrack(track, reset, mStateValues.get().processElapsed, null);
    }

    public void changeMultiTrack(MultiTrack track, boolean reset, Time positionTime) {
        changeMultiTrack(track, reset, positionTime, null);
    }

    /**
     * Returns silently when there is no command thread or a change is already running. It enters
     * CHANGING at once, on the caller's thread, so seeks, refreshes and further changes bail out.
     * It drops queued commands and queues applyChangedTrack in the play slot.
     */
    public void changeMultiTrack(MultiTrack track, boolean reset, Time positionTime, Runnable completion) {

        Log.a("CHANGE MULTI TRACK");

        if (!Objects.nonNull(mCommandThread) || mCommandThread == null) {
            return;
        }

        Log.a("CHANGE MULTI TRACK COMMAND THREAD");

        if (mStateValues.get().isChanging()) {
            return;
        }

        Log.a("CHANGE MULTI TRACK IS CHAINGING");

        Log.a("ChangeMultitrack clipCount:" + track.getClips().size() + " reset:" + reset);

        mStateValues.get().beginChanging();

        Log.a("CHANGE MULTI TRACK HANDLER FRONT");
        threadRunCommandReset();
        threadRunCommandPlay(() -> {

            applyChangedTrack(track, reset, positionTime, completion);

        });

    }

    /**
     * Runs on the command thread with mInterrupt set so the video loop idles. It swaps in the
     * track, resizes the GL process before items are synced, updates video and audio items,
     * recomputes durations and moves to READY. When a first frame is needed it seeks
     * synchronously, and the callback updates the main frame, forces one render and clears the
     * interrupt. Otherwise clocks are pinned and the interrupt is cleared here. The completion is
     * posted to the main thread.
     */
    void applyChangedTrack(MultiTrack track, boolean reset, Time positionTime, Runnable completion) {
        Log.a("CHANGE MULTI TRACK HANDLER BACK");
        mInterrupt.set(true);
        mStateValues.get().setSeeking(false);
        mTrack = track;
        mTrack.sortClips();
        mClips = mTrack.getClips();

        // Must come before changeClips, because insertClip only registers items while mProcess
        // exists.
        changeMultiTrackProcess(track.getSize());

        changeClips(track, reset);
        changeAudioItem(track);

        if (reset) {
            hasFirstFrame = false;
        }

        refreshVideoItemsForDuration();

        mStateValues.get().endChanging();

        boolean hasClip = mClips.size() > 0;

        if (!hasFirstFrame && hasClip) {
            Log.a("CHANGE MULTI TRACK HAS FIRST FRAME !!!!");
            hasFirstFrame = true;
            // isIgnoreChanging is passed as true, so this seek proceeds even though the state
            // guard it would otherwise check has just been lifted.
            seekConfirmDirect(positionTime, true, new Runnable() {
                @Override
                public void run() {
                    Log.a("CHANGE MULTI TRACK BINDING");
                    mGLContext.bindingSync(new Runnable() {
                        @Override
                        public void run() {

                            if (mVideoItems != null && mVideoItems.size() > 0) {
                                int mainIndex = findMainIndex(positionTime);
                                AVItem mainItem = mVideoItems.get(mainIndex);
                                if (mainItem.getVideoCodec() != null) {
                                    mainItem.frameUpdate();
                                }
                            }

                            mStateValues.get().setForceRendering(true);
                            mInterrupt.set(false);

                        }
                    });
                }
            }, true, true);
            Log.a("CHANGE MULTI TRACK SEEKED");
        } else {

            if (positionTime != null && !positionTime.isInvalid()) {
                mStateValues.get().applyTimes(positionTime);
            }
            mInterrupt.set(false);
        }

        if (completion != null) {
            AppThread.runAsyncOnMain(completion);
        }

    }

    public void changeMultiTrack(MultiTrack track, boolean reset, Runnable completion) {
        changeMultiTrack(track, reset, mStateValues.get().processElapsed, completion);
    }

    /**
     * Creates the GL process on first use and resizes it afterwards, using the track size for all
     * three size arguments.
     */
    public void changeMultiTrackProcess(AGSizeF size) {
        if (mProcess == null) {
            mProcess = new GLTrackProcess(size, size, size, AVFeature.defaultStandardLength(), mGLContext);
        } else {
            mProcess.changeProcess(size, size, size, AVFeature.defaultStandardLength(), mGLContext, null);
        }
    }

    /**
     * Core per-position pass, run with the GL context bound. It records lastElapsed and, except in
     * SEEKCONFIRM mode, disables far items and pre-positions the neighbours. It then pauses items
     * not covering the position, resumes or delays covering ones, refreshes transitions and
     * collects each covering item's track buffer into mTrackBufferMap. Finally it pauses music
     * outside its range and enables or resumes music inside it.
     */
    public void checkOnTime(int mode, Time seekPos) {

        Time startTime = seekPos.clone();

        if (mVideoItems != null) {

            Iterator<AVItem> iterator = mVideoItems.iterator();

            synchronized (mTimeSync) {
                mStateValues.get().setLastElapsed(startTime);
            }


            boolean checkTransition = false;
            int mainIndex = findMainIndex(startTime);

            if (mode != CHECK_ON_SEEKCONFIRM) {
                disableNotNearItems(mainIndex, startTime.getValue(), "checkOnTime mode " + mode);

                for (int i = 0; i < mVideoItems.size(); i++) {
                    if (Math.abs(mainIndex - i) <= 1) {

                        AVItem item = mVideoItems.get(i);

                        if (item.getVideoCodec() != null) {

                            // Neighbours are positioned at the local time of their own start, not
                            // the requested position, so the next or previous clip is ready from
                            // its beginning. The main item is not re-seeked here.
                            long seekPosLocal = item.getAssetInfo().startTime.getValue();
                            seekPosLocal = item.getAssetInfo().getLocalTimeFrom(seekPosLocal);

                            if (!item.isEnabled()) {
                                item.getVideoCodec().setEnableSeekPos(seekPosLocal);
                                item.setEnable();
                            } else {
                                if (mainIndex != i) {
                                    item.getVideoCodec().forceSeekWithThread(seekPosLocal, " checkOnTime ", null,false);
                                }
                            }
                        }


                    }
                }
            }

            while (iterator.hasNext()) {

                AVItem item = iterator.next();

                if (mTrimmerMode && item.getClipId() != mTrimmerIdentifier) {
                    continue;
                }

                // Local time converts the timeline position into the item's own media time.
                long localTime = item.getAssetInfo().getLocalTimeFrom(seekPos.getValue());

                if (item != null) {

                    // Items that have not started are paused. Items that have ended are paused
                    // too, unless their last-delay range still covers the position, in which case
                    // they keep supplying frames.
                    if (item.getAssetInfo().startTime.getValue() > startTime.getValue()) {
                        item.setPause(-1);
                        continue;
                    } else if (item.getAssetInfo().endTime.getValue() < startTime.getValue()) {

                        if (item.getAssetInfo().hasLastDelay && item.getAssetInfo().lastDelayRange.getEndValue() > startTime.getValue()) {
                            Log.a("has LastDelay:"+JBPlayerLog.getPathFromUri(mContext, item.getUri())+ JBPlayerLog.getUsTimeString(startTime.getMillis()));
                        } else {
                            item.setPause(-1);
                            continue;
                        }

                    }

                    boolean lastDelay = false;

                    // While playing inside an item's front-delay range, the item shows its delay
                    // frame and is not resumed.
                    if (mStateValues.get().isPlaying() && item.getAssetInfo().hasFrontDelay) {

                        if (item.getAssetInfo().frontDelayRange.getEndValue() > startTime.getValue()) {
                            item.setNeedDelayFrame(localTime);
                            lastDelay = true;
                        }

                    }
                    if (mStateValues.get().isPlaying() && !lastDelay && item.isItemPaused()) {
                        item.setResumeDirect(localTime);
                    }

                    if (mVideoItems.size() > 1) {
                        checkTransition = item.checkTransition(startTime.getValue());
                    }

                    GLTrackBuffer trackBuffer = null;

                    // Still and blank items produce a buffer for the timeline position. Decoded
                    // video first advances its decoder frame and then returns its latest buffer.
                    if (item.getAssetType() == Asset.Type.IMAGE || item.getAssetType() == Asset.Type.BLANK_IMAGE ||
                            item.getAssetType() == Asset.Type.BLANK_VIDEO) {
                        trackBuffer = item.getTrackBuffer(startTime.getValue());
                    } else {

                        item.frameUpdate();

                        trackBuffer = item.getTrackBuffer();

                    }

                    if (trackBuffer != null) {
                        // Only the first buffer collected sets frameGap, as its current time minus
                        // the requested position; a decoder frame slightly ahead of the request
                        // gives a positive gap.
                        if (mTrackBufferMap.size() == 0) {

                            long frameGap = trackBuffer.getCurrent().getValue() - startTime.getValue();

                            mStateValues.get().frameGap = Time.valueOf(frameGap);

                        }
                        // Keyed by tag, so two items with the same tag keep only the later buffer.
                        mTrackBufferMap.put(trackBuffer.getTag(), trackBuffer);
                    }

                    switch (mode) {

                        // Seek mode moves the item to the local time and records processElapsed
                        // without marking it rendered, so the next render pass will still draw it.
                        case CHECK_ON_SEEK: {

                            item.seekTo(localTime);
                            mStateValues.get().setProcessElapsed(startTime, false);

                            if (checkTransition) {
                                setTransitionBuffer(item, startTime);
                            }

                        }
                        break;
                        case CHECK_ON_SEEKCONFIRM:
                        case CHECK_ON_PLAY:
                        case CHECK_ON_REFRESH: {
                            if (checkTransition) {
                                setTransitionBuffer(item, startTime);
                            }
                        }
                        break;

                    }
                }
            }
        }

        // Music bounds are inclusive at both ends. Only CHECK_ON_PLAY resumes a paused item and
        // seeks it to the timeline position.
        if (mAudioItemList != null) {

            long currentValue = startTime.getValue();

            for (AudioItem audioItem : mAudioItemList) {

                audioItem.getAssetInfo().getLocalTimeFrom(seekPos.getValue());

                if (audioItem != null) {

                    AssetInfo assetInfo = audioItem.getAssetInfo();

                    if (assetInfo.startTime.getValue() > currentValue) {
                        audioItem.setPause(0);
                        continue;
                    } else if (assetInfo.endTime.getValue() < currentValue) {
                        audioItem.setPause(0);
                        continue;
                    }

                    if (!audioItem.isEnabled()) {
                        audioItem.setEnable();
                    }

                    if (mode == CHECK_ON_PLAY && audioItem.isPause()) {
                        audioItem.setResume();
                        audioItem.seekTo(currentValue, false);
                    }
                }
            }
        }

    }

    /**
     * Empties the processing cache and replaces it with a new one of the same scale. It also drops
     * the sending cache, so refreshes and bitmap capture have nothing to resend until the next
     * pass.
     */
    public void clearCaches() {
        if (Objects.nonNull(mProcessingCache) && mProcessingCache != null) {
            mProcessingCache.clear();
        }
        mProcessingCache = new GLTrackCache(mProcessingCache.getScale());

        if (Objects.nonNull(mSendingCache) && mSendingCache != null) {
            mSendingCache.clear();
            mSendingCache = null;
        }

    }

    /**
     * Clears pending forced seeks on enabled decoders that are not in seek-confirm, leaving a
     * running confirm alone. The return value is always false.
     */
    public boolean clearForceSeek() {

        if (mVideoItems != null) {

            for (AVItem item : mVideoItems) {

                if (item.getVideoCodec() != null && item.isEnabled()) {
                    if (!item.getVideoCodec().isSeekConfirm()) {
                        item.getVideoCodec().clearForceSeek();
                    }
                }
            }

        }

        return false;
    }

    /**
     * Releases every video item and destroys every music item's primary track, then recomputes
     * durations for the now empty list.
     */
    public void clearItems() {

        if (mVideoItems != null) {

            for (AVItem item : mVideoItems) {
                item.release();
            }
            mVideoItems.clear();
        }

        if (mAudioItemList != null) {

            for (AudioItem audioItem : mAudioItemList) {
                audioItem.getPrimaryTrack().destroy();
            }

            mAudioItemList.clear();
        }

        refreshVideoItemsForDuration();
    }

    protected boolean containsKey(HashMap<String, Object> options, MusicParsableKey key) {
        return options.containsKey(key.toString());
    }

    /**
     * mDestroyed is set before the threads are interrupted, so every loop that wakes up exits
     * instead of going round again. Audio output is stopped and released before the items that
     * feed it.
     */
    public void destroy() {
        Log.aDestroy();

        mContext = null;

        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }

        mAudioManager = null;
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if (mAudioMixer != null) {
            mAudioMixer.release();
            mAudioMixer = null;
        }

        mPause = true;
        mFinish = true;

        mDestroyed = true;


        mAudioMixer = null;

        clearItems();

        if (mVideoThread != null) {
            mOnlyOneFrame = false;
            mVideoThread.interrupt();
            mVideoThread = null;
        }
        if (mAudioThread != null) {
            mAudioThread.interrupt();
            mAudioThread = null;
        }

        destroyCommandThread();
    }

    public void destroyCommandThread() {
        if (mCommandThread != null) {
            mCommandThread.interrupt();
            mCommandThread = null;
        }
    }

    public void disableNotNearItems(int mainIndex, long seekPos, String tag) {
        disableNotNearItems(mainIndex, seekPos, tag, false);
    }

    /**
     * Disables every item more than one index away from mainIndex, leaving the main item and its
     * two neighbours alone.
     */
    public void disableNotNearItems(int mainIndex, long seekPos, String tag, boolean isConfirm) {
        ArrayList<AVItem> enables = new ArrayList<>();

        String appendStr = "GlobalCodec Disable Index ";

        for (int i = 0; i < mVideoItems.size(); i++) {
            if (Math.abs(mainIndex - i) > 1) {
                appendStr += " " + i + ":" + mVideoItems.get(i).getClipId();
                mVideoItems.get(i).setDisable(true);
                enables.add(mVideoItems.get(i));
            }
        }
    }

    /**
     * With null duration it redraws the current processElapsed in REFRESH mode; with a time it
     * draws that time in SEEKCONFIRM mode. The work runs synchronously under the GL context
     * binding.
     */
    public void doRenderFrame(Runnable completion, Time duration) {

        int mode = CHECK_ON_REFRESH;

        if (duration == null) {
            duration = mStateValues.get().processElapsed.clone();
            mode = CHECK_ON_REFRESH;
        } else {
            mode = CHECK_ON_SEEKCONFIRM;
        }

        Time finalDuration = duration;
        int finalMode = mode;
        mGLContext.bindingSync(() -> renderFrameChecked(finalMode, finalDuration, completion));
    }

    public AudioItem findDuplicatedAudio(AssetInfo assetInfo) {
        for (AudioItem audioItem : mAudioItemList) {
            if (audioItem.getAssetInfo().isEqual(assetInfo)) {
                return audioItem;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first item whose start-to-end range, inclusive at both ends,
     * contains the position, so a shared boundary belongs to the earlier clip. Returns 0 when no
     * item covers it, including positions past the end.
     */
    public int findMainIndex(Time seekPos) {
        Iterator<AVItem> iterator = mVideoItems.iterator();
        int index = 0;

        while (iterator.hasNext()) {

            AVItem item = iterator.next();

            if (item != null) {

                if (item.getAssetInfo().startTime.getValue() >
                        seekPos.getValue()) {
                    index++;
                    continue;
                } else if (item.getAssetInfo().endTime.getValue()
                        < seekPos.getValue()) {
                    index++;
                    continue;
                } else {
                    return index;
                }

            }
        }

        return 0;
    }

    /**
     * Nearest music item starting strictly after the position, or null; an item starting exactly
     * at the position is not counted.
     */
    public AudioItem findNextMusicItem(Time seekPos) {
        Iterator<AudioItem> iterator = mAudioItemList.iterator();

        long value = seekPos.getValue();
        long diff = Long.MAX_VALUE;

        AudioItem nextMusicItem = null;

        while (iterator.hasNext()) {
            AudioItem item = iterator.next();

            long startTick = item.getAssetInfo().startTime.getValue();

            long offsetTick = startTick - value;
            if (offsetTick > 0 && offsetTick < diff) {
                nextMusicItem = item;
                diff = offsetTick;
            }

        }

        return nextMusicItem;
    }

    public void flush() {

        mOnlyOneFrame = false;

        for (AVItem avItem : mVideoItems) {

            if (avItem != null) {

                avItem.flush();

            }
        }
    }

    /**
     * Rebuilds the same AssetInfo that addAudioItem makes, without creating an AudioItem, so
     * changeAudioItem can compare it with existing items. Any change to the pass-range or trimming
     * arithmetic must be made in both places or duplicates stop matching.
     */
    public AssetInfo getAudioAsset(HashMap<String, Object> audioOptions) {

        int id = containsKey(audioOptions, MusicParsableKey.ID) ?
                (int)getObject(audioOptions, MusicParsableKey.ID) : -1;

        TimeRange timeRange = TimeRange.zero();
        if (containsKey(audioOptions, MusicParsableKey.TIME_RANGE)) {
            timeRange = (TimeRange)getObject(audioOptions, MusicParsableKey.TIME_RANGE);
        }
        TimeRange introRange = TimeRange.zero();
        if (containsKey(audioOptions, MusicParsableKey.INTRO_RANGE)) {
            introRange = (TimeRange)getObject(audioOptions, MusicParsableKey.INTRO_RANGE);
        }
        TimeRange loopRange = TimeRange.zero();
        if (containsKey(audioOptions, MusicParsableKey.LOOP_RANGE)) {
            loopRange = (TimeRange)getObject(audioOptions, MusicParsableKey.LOOP_RANGE);
        }
        Time offsetTime = Time.zero();
        if (containsKey(audioOptions, MusicParsableKey.OFFSET_TIME)) {
            offsetTime = (Time)getObject(audioOptions, MusicParsableKey.OFFSET_TIME);
        }
        double naturalIntroSeconds = 0.0;
        if (containsKey(audioOptions, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            naturalIntroSeconds = (double)getObject(audioOptions, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }
        double naturalLoopSeconds = 0.0;
        if (containsKey(audioOptions, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            naturalLoopSeconds = (double)getObject(audioOptions, MusicParsableKey.NATURAL_LOOP_SECONDS);
        }
        TimeRange musicTimeRange = TimeRange.zero();
        if (containsKey(audioOptions, MusicParsableKey.COMPOSITION_RANGE)) {
            musicTimeRange = (TimeRange) getObject(audioOptions, MusicParsableKey.COMPOSITION_RANGE);
        }
        double trackPassSeconds = 0.0;
        if (containsKey(audioOptions, MusicParsableKey.TRACK_PASS_SECONDS)) {
            trackPassSeconds = (double) getObject(audioOptions, MusicParsableKey.TRACK_PASS_SECONDS);
        }
        float volume = 0.6f;
        if (containsKey(audioOptions, MusicParsableKey.VOLUME)) {
            volume = (float) getObject(audioOptions, MusicParsableKey.VOLUME);
        }
        boolean fadeIn = false;
        if (containsKey(audioOptions, MusicParsableKey.FADE_IN)) {
            fadeIn = (boolean) getObject(audioOptions, MusicParsableKey.FADE_IN);
        }
        boolean fadeOut = true;
        if (containsKey(audioOptions, MusicParsableKey.FADE_OUT)) {
            fadeOut = (boolean) getObject(audioOptions, MusicParsableKey.FADE_OUT);
        }
        boolean loop = true;
        if (containsKey(audioOptions, MusicParsableKey.LOOP)) {
            loop = (boolean) getObject(audioOptions, MusicParsableKey.LOOP);
        }
        boolean exceptionIntro = false;
        if (containsKey(audioOptions, MusicParsableKey.EXCEPTION_INTRO)) {
            exceptionIntro = (boolean) getObject(audioOptions, MusicParsableKey.EXCEPTION_INTRO);
        }
        AssetFileDescriptor primaryFileDescriptor = null;
        if (containsKey(audioOptions, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {
            primaryFileDescriptor = (AssetFileDescriptor) getObject(audioOptions, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }
        AssetFileDescriptor secondaryFileDescriptor = null;
        if (containsKey(audioOptions, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {
            secondaryFileDescriptor = (AssetFileDescriptor) getObject(audioOptions, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }

        Uri primaryFilePath = null;
        Uri secondaryFilePath = null;
        if (containsKey(audioOptions, MusicParsableKey.PRIMARY_FILE_NAME)) {
            String temp = (String)audioOptions.get(MusicParsableKey.PRIMARY_FILE_NAME.toString());
            if (temp != null) {
                primaryFilePath = Uri.parse(temp);
            }
        }
        if (containsKey(audioOptions, MusicParsableKey.SECONDARY_FILE_NAME)) {
            String temp = (String)audioOptions.get(MusicParsableKey.SECONDARY_FILE_NAME.toString());
            if (temp != null) {
                secondaryFilePath = Uri.parse(temp);
            }
        }



        AssetInfo assetInfo = new AssetInfo();
        assetInfo.startTime = timeRange.getStart();
        assetInfo.endTime = timeRange.getEnd();
        assetInfo.introSeconds = Time.valueOf(naturalIntroSeconds);
        assetInfo.introRange = introRange;
        assetInfo.loopRange = loopRange;

        assetInfo.volume = volume;
        assetInfo.loop = loop;
        assetInfo.loopSeconds = Time.valueOf(naturalLoopSeconds);
        assetInfo.musicDuration = musicTimeRange.getDuration();

        if (fadeIn) {
            assetInfo.fadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());

        }
        if (fadeOut) {
            assetInfo.fadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());

        }

        assetInfo.passRanges.add(new TimeRange(0, musicTimeRange.getStart().getValue()));
        assetInfo.passRanges.add(new TimeRange(musicTimeRange.getEndValue(),
                new Time(naturalLoopSeconds).subtract(musicTimeRange.getEnd()).getValue()));

        if (introRange.getDurationValue() <= 0 || loopRange.getDurationValue() <= 0) {
            assetInfo.loopRange = assetInfo.introRange.clone();
            assetInfo.introRange = new TimeRange();
            assetInfo.makeSegments();
            loopRange = introRange.clone();
            introRange = new TimeRange();
        }

        long offset = musicTimeRange.getStartValue();
        long intro = introRange.getDurationValue();
        offsetTime = new Time(offset);
        assetInfo.offsetTime = offsetTime;
        // Same pass-range arithmetic as addAudioItem, with extra logging of the composition range.
        if (offset > intro) {
            assetInfo.passRanges.set(0, new TimeRange(0, offset - intro));

            Log.a("AudioIssue musicTimeRange.start:"+musicTimeRange.getStartValue()+" start:"+(offset - intro)+" intro:"+intro);
            Log.a("AudioIssue musicTimeRange.end:"+musicTimeRange.getEndValue()+" musicTimeRange.duration:"+musicTimeRange.getDurationValue()+" dur:"+(assetInfo.endTime.getValue() - assetInfo.startTime.getValue()));

            assetInfo.passRanges.set(1, new TimeRange(
                    offset - intro + musicTimeRange.getDurationValue() + 69660L,
                    Time.valueOf(naturalLoopSeconds).getValue() - (offset - intro + musicTimeRange.getDurationValue())));
        } else if (intro > loopRange.getDurationValue()) {
            long shoot = intro - musicTimeRange.getStartValue();
            long loop1 = musicTimeRange.getDurationValue();
            if (loop1 - shoot  > loopRange.getDurationValue()) {
                loop1 = loopRange.getDurationValue();
            } else {
                loop1 = loop1 - shoot;
            }
            assetInfo.passRanges.set(0, new TimeRange(0, 0));
            assetInfo.passRanges.set(1, new TimeRange(
                    loop1 + 69660L,
                    naturalLoopSeconds - loop1));
        }


        assetInfo.fileDuration.setValue(assetInfo.introRange.getDurationValue() + loopRange.getDuration().getValue());

        assetInfo.makeSegments();

        if (!loop) {
            assetInfo.passRanges.remove(1);
            assetInfo.makeSegments();
        }


        if (loop) {

            double introSeconds = introRange.getEnd().getSeconds();

            double introVal = introRange.getDuration().getSeconds();
            double loopVal = loopRange.getDuration().getSeconds();

            TimeRange loopPassRange = new TimeRange();
            if (exceptionIntro) {

                loopPassRange.setStart(Time.zero());
                loopPassRange.setEnd(loopRange.getEnd());

            } else {

                loopPassRange.set(musicTimeRange);

            }

            loopPassRange.getStartValue();
            long to = loopPassRange.getEndValue();
            intro = introRange.getDurationValue();

            long lastDelay = assetInfo.passRanges.get(0).getEndValue();
            if (intro > 0) {
                long loopFitDelta = intro - musicTimeRange.getStartValue();
                if (loopFitDelta < 0) {
                    loopFitDelta = 0;
                } else {
                    lastDelay = 0;
                }
                loopFitDelta = musicTimeRange.getDurationValue() - loopFitDelta;
                loopFitDelta = loopFitDelta + lastDelay;

                if (!exceptionIntro) {
                    to = loopFitDelta + 69660L;
                } else {
                    to = loopRange.getEndValue();
                }
            }

        }

        // Same negative-offset trimming as addAudioItem, applied to the returned AssetInfo.
        trackPassSeconds = Time.valueOf(trackPassSeconds).getValue();
        long trimOffset = assetInfo.startTime.getValue() + (long)trackPassSeconds;
        if (trimOffset < 0) {
            assetInfo.startTime.setValue(0l);
            assetInfo.endTime.setValue(assetInfo.endTime.getValue() + trimOffset);
            assetInfo.trackSkipPos = trimOffset;
        }

        return assetInfo;
    }

    public AudioItem getAudioItem(int id) {
        for (AudioItem item : mAudioItemList) {
            if (item.getItemId() == id) {
                return item;
            }
        }

        return null;
    }

    public ArrayList<AudioItem> getAudioItemList() {
        return mAudioItemList;
    }

    public AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    /**
     * Returns a copy, so callers cannot move the auto-pause point.
     */
    public Time getDeltaTime() {
        return mStateValues.get().delta.clone();
    }

    public GLContext getGLContext() {
        return mGLContext;
    }

    protected Object getObject(HashMap<String, Object> options, MusicParsableKey key) {
        return options.get(key.toString());
    }

    /**
     * Maps each non-image item's clip tag to the position, for items covering it, including items
     * still inside their last-delay range.
     */
    public HashMap<String, Long> getPreviewItems(Time seekPos) {
        HashMap<String, Long> items = new HashMap<>();

        Iterator<AVItem> iterator = mVideoItems.iterator();

        Time startTime = seekPos.clone();

        while (iterator.hasNext()) {

            AVItem item = iterator.next();

            item.getAssetInfo().getLocalTimeFrom(seekPos.getValue());

            if (item != null) {

                if (item.getAssetInfo().startTime.getValue() > startTime.getValue()) {
                    continue;
                } else if (item.getAssetInfo().endTime.getValue() < startTime.getValue()) {

                    if (item.getAssetInfo().hasLastDelay && item.getAssetInfo().lastDelayRange.getEndValue() > startTime.getValue()) {

                    } else {
                        continue;
                    }

                }

                if (item.getAssetInfo().assetType != Asset.Type.IMAGE) {
                    items.put(item.getClipTag(), startTime.getValue());
                }
            }
        }

        return items;
    }

    /**
     * Resumes each covering non-image item at its local time as a side effect; the list it returns
     * stays empty.
     */
    public ArrayList<AVItem> getResumeItems(Time seekPos) {
        ArrayList<AVItem> items = new ArrayList<>();

        Iterator<AVItem> iterator = mVideoItems.iterator();

        Time startTime = seekPos.clone();

        while (iterator.hasNext()) {

            AVItem item = iterator.next();

            long localTime = item.getAssetInfo().getLocalTimeFrom(seekPos.getValue());

            if (item != null) {

                if (item.getAssetInfo().startTime.getValue() > startTime.getValue()) {
                    continue;
                } else if (item.getAssetInfo().endTime.getValue() < startTime.getValue()) {

                    if (item.getAssetInfo().hasLastDelay && item.getAssetInfo().lastDelayRange.getEndValue() > startTime.getValue()) {

                    } else {
                        continue;
                    }

                }

                if (item.getAssetInfo().assetType != Asset.Type.IMAGE) {
                    item.setResumeDirect(localTime);
                }
            }
        }

        return items;
    }

    /**
     * Resends on the GL context asynchronously, and only when the sending cache exists and holds
     * at least one track buffer.
     */
    public void getSendingCacheBuffer(Time receiveTime, GLBufferRunnable.Triple outputHandler) {

        mGLContext.bindingAsync(() -> {
            if (mSendingCache != null && mSendingCache.getDataMap() != null && mSendingCache.getDataMap().size() > 0) {
                sendCache(mSendingCache, receiveTime, true, outputHandler);
            }
        });
    }

    /**
     * Captures at the sending cache's own time, or zero when there is no cache.
     */
    public void getSendingCacheSourceBitmap(BitmapRunnable bitmapHandler) {
        getSendingCacheSourceBitmap(getSendingCacheTime(), bitmapHandler);
    }

    public void getSendingCacheSourceBitmap(Time receiveTime, BitmapRunnable bitmapHandler) {
        mGLContext.bindingAsync(() -> {
            sendSourceBitmap(receiveTime, bitmapHandler);
        });
    }

    /**
     * With no cached frame it queues a seek confirm followed by a redraw, and the bitmap handler
     * is not called on that path. Otherwise the cache is resent at receiveTime and the handler
     * gets the source bitmap on the main thread.
     */
    void sendSourceBitmap(Time receiveTime, BitmapRunnable bitmapHandler) {
        if (mSendingCache == null) {
            // nothing cached yet: seek and render a frame instead
            seekConfirm(receiveTime, true, new Runnable() {
                @Override
                public void run() {
                    doRenderFrame(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, null);
                }
            }, true);
            return;
        }
        sendCache(mSendingCache, receiveTime, true, (GLBuffer source, GLBuffer processing, GLBuffer send) ->
                onSendingBufferForBitmap(bitmapHandler, source, processing, send));
    }

    public Time getSendingCacheTime() {
        if (mSendingCache != null) {
            return mSendingCache.getTime();
        } else {
            return Time.zero();
        }
    }

    public GLTrackProcess getTrackProcess() { return mProcess; }

    /**
     * Recomputes from the items first and returns a copy.
     */
    public Time getVideoDuration() {

        refreshVideoItemsForDuration();

        return mStateValues.get().videoDuration.clone();
    }

    public ArrayList<AVItem> getVideoItems() {
        return mVideoItems;
    }

    public void ignoringAddonProcess(boolean isIgnoring) {
        if (mProcess != null) {
            if (isIgnoring) {
                mProcess.beginIgnoringAddonProcess();
            } else {
                mProcess.endIgnoringAddonProcess();
            }
        }
    }

    /**
     * Order matters here. StateValues exists before anything reads it, and the mixer is built on
     * the final AudioTrack. The GL context and surface come from the layout before the processing
     * cache is made, and that cache shares mTrackBufferMap with scale 2. The command thread starts
     * last.
     */
    protected void init(Context context, GLLayout layout, AudioTrack audioTrack) {
        Log.aInit();

        mContext = context;

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mAudioItemList = new ArrayList<AudioItem>();

        mAudioTrack = audioTrack;

        mStateValues = new AtomicReference<>(new StateValues());

        if (mAudioTrack == null) {
            makeAudioTrack();
        }
        mAudioMixer = new JBAudioMixer(mAudioTrack);

        // Reflective lookup and call of getOutputLatency for the music stream; the result is not
        // kept, and a failure is only printed.
        try {
            mAudioMethod = mAudioManager.getClass().getMethod("getOutputLatency",
                    Integer.TYPE);

            int result = (Integer)mAudioMethod.invoke(mAudioManager, AudioManager.STREAM_MUSIC);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mVideoItems = new ArrayList<AVItem>();
        mGLLayout = layout;
        mGLContext = mGLLayout.getGLContext();
        mGLSurface = mGLLayout.getGLSurface();
        mTrackBufferMap = new LinkedHashMap<>();
        mProcessingCache = new GLTrackCache(mTrackBufferMap, 2);

        initCommandThread();
    }

    Thread mCommandThread;
    AtomicReference<Runnable> mCommandPlayRef;
    AtomicReference<Runnable> mCommandSeekRef;
    /**
     * Two single-slot mailboxes: setting a slot replaces any command that has not run yet, so only
     * the newest play and newest seek command survive.
     */
    protected void initCommandThread() {
        mCommandPlayRef = new AtomicReference<>(null);
        mCommandSeekRef = new AtomicReference<>(null);

        mCommandThread = new Thread(() -> runCommandLoop());
        mCommandThread.setName("CommandThread");
        mCommandThread.start();
    }


    /**
     * Builds AssetInfo for the index and an AVItem for the asset. Still and blank types get the GL
     * context and the asset. Video gets a decoder sized with the default factors. The item is
     * configured and added to mVideoItems only when mProcess exists.
     */
    public void insertClip(int index, AssetClip assetClip) {

        AssetInfo assetInfo = new AssetInfo(assetClip, index);

        AVItem item = new AVItem(mContext, assetClip.getAsset().getUri(), assetInfo, assetClip.getIdentifier().longValue());

        if (assetClip.getAsset().type == Asset.Type.IMAGE || assetClip.getAsset().type == Asset.Type.BLANK_IMAGE
            || assetClip.getAsset().type == Asset.Type.BLANK_VIDEO) {

            item.setGLContext(mGLContext);
            item.setAsset(assetClip.getAsset());

        } else {

            AGSize videoSize = assetClip.getAsset().getSize(AVUtil.defaultPrimaryFactor(), AVUtil.defaultSecondaryFactor());
            item.init(mGLContext, videoSize.width, videoSize.height, true);

        }

        if (mProcess != null) {
            GLTrackProcessAddChanging.changeClip(mProcess, assetClip, item.getClipTag(), item.getAssetInfo().startTime);

            if (assetClip.getTransition() != null) {
                item.setTransition(assetClip.getTransition());
            }

            item.setOnSyncLisnter(mOnSyncListener);

            addVideoItem(item);
        }

    }

    /**
     * Busy means a seek cycle is under way or an interrupting operation holds mInterrupt.
     */
    public boolean isBusy() {
        return !mStateValues.get().isSeekIdle() || mInterrupt.get();
    }

    public boolean isPlaying() {
        return mStateValues.get().isPlaying();
    }

    public boolean isSeekBegin() {
        return mStateValues.get().isSeekBegin();
    }

    public boolean isSeekEnd() {
        return mStateValues.get().isSeekEnd();
    }

    public boolean isSeekIdle() {
        return mStateValues.get().isSeekIdle();
    }

    public boolean isSeeking() {
        return mStateValues.get().isSeeking();
    }

    public void logAvItemList(String tag) {
        String log = tag + " LogAvItems : ";
        for (AVItem item: mVideoItems) {
            log += item.getClipId() + ", ";
        }
        Log.a(log);
    }

    /**
     * 44.1 kHz stereo 16-bit streaming track on the music stream. The buffer is the larger of the
     * platform minimum and 2 × 17640 = 35,280 bytes, since CHANNEL_IN_STEREO has two bits set.
     */
    public void makeAudioTrack() {
        int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        int channels = Integer.bitCount(AudioFormat.CHANNEL_IN_STEREO) * 17640;
        bufferSize = Math.max(bufferSize, channels);

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

    }

    public void pause() {
        setPlayPause(false, false);
    }

    /**
     * Stops the track and pauses every video and music item, on the caller's thread.
     */
    public void pauseAlone() {

        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }

        for (AVItem item : mVideoItems) {
            item.setPause(-1);
        }

        for (AudioItem audioItem : mAudioItemList) {
            audioItem.setPause(-1);
        }

    }

    public void play() {
        setPlayPause(true, false);
    }

    /**
     * Starts playback from the position PlayerService shows. It cancels the seek cycle, clears the
     * mixer and item audio buffers, and re-enables music that covers that position or starts
     * within 232200 of it, plus the next upcoming one. All music is seeked to the shown time and
     * the prepared items get a short wait for data. Then the window surface is switched, clocks
     * are rebased, the track is restarted, PLAY is set and the frame callback is attached.
     */
    public void playAlone() {
        seekCancel();

        Time ppShowTime = PlayerService.service().getTime();

        mPlayReserved.set(false);

        if (mAudioTrack != null) {
            mAudioMixer.clearBuffer();
            for (AVItem item : mVideoItems) {
                item.clearAudioBuffer();
            }
            for (AudioItem item : mAudioItemList) {
                item.clearBuffer();
            }
        }

        ArrayList<AudioItem> prepared = new ArrayList<>();

        Iterator<AudioItem> iterator = mAudioItemList.iterator();
        long currentValue = PlayerService.service().getTimeValue();

        while (iterator.hasNext()) {
            AudioItem item = iterator.next();

            // Music starting later than the window is skipped; music starting inside it is marked
            // to prepare and then handled like covering music.
            if (item.getAssetInfo().startTime.getValue() > currentValue) {
                if (Math.abs(item.getAssetInfo().startTime.getValue() - currentValue) < 232200L) {
                    item.setPrepare(true);
                } else {
                    continue;
                }
            }


            if (item.getAssetInfo().endTime.getValue() > currentValue) {

                if (!item.isEnabled()) {
                    item.setEnable();
                }
                item.setResume();
                prepared.add(item);
            }
        }

        AudioItem audioItem = findNextMusicItem(Time.valueOf(currentValue));
        if (audioItem != null) {
            if (!audioItem.isEnabled()) {
                audioItem.setEnable();
            }
            audioItem.setResume();
            prepared.add(audioItem);
        }

        for (AudioItem item : mAudioItemList) {
            item.seekTo(ppShowTime.getValue(), false);

            for (AudioItem prepareItem : prepared) {
                if (item.getItemId() == prepareItem.getItemId()) {
                    int bufferSize = item.getBufferSize();
                    int count = 0;
                    // Polls each prepared item at most 10 times, 10 ms apart, roughly 100 ms,
                    // until it reports a buffer size of at least 10.
                    while (bufferSize < 10 &&  count < 10) {
                        bufferSize = item.getBufferSize();
                        try {
                            Thread.sleep(APPLICATION_AUDIO_PERIOD_MS / 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count++;
                    }
                }
            }
        }

        mGLContext.changeWindowSurfaceDirect(mGLLayout.getWindow_2(), false);

        mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(ppShowTime);
        mStateValues.get().applySkippingElapsedToDelaySecondsDefault();

        if (mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.play();
            preventPopNoiseCount = 0;
            preventPopNoise = true;
        }

        // Rebased a second time after the track was flushed and restarted, so the clocks count
        // from the moment output resumed.
        synchronized (mTimeSync) {
            mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(ppShowTime);
        }

        mInterrupt.set(false);

        mStateValues.get().setPlaying(true);
        mPause = false;
        mOnlyOneFrame = false;
        mInterruptRefresh = false;
        threadRefreshFrameCallback();

    }

    public void playPauseDirect(boolean play) {
        playPauseDirect(play, true);
    }

    public void playPauseDirect(boolean play, boolean isCheckSeek) {
        playPauseDirect(play, isCheckSeek, null);
    }

    /**
     * The play path hands off to playAlone. The pause path cancels seeking, pins every clock to
     * the current processElapsed, sets PAUSE, and detaches the frame callback, since isPlaying is
     * now false. It then stops audio and pauses all items. Both run on the caller's thread and
     * call the completion directly.
     */
    public void playPauseDirect(boolean play, boolean isCheckSeek, Runnable completion) {
        mPlayReserved.set(play);
        if (play) {
            Log.a("SeekAndPlay  playPause  notSeeking.");
            playAlone();
            if (completion != null) {
                completion.run();
            }
        } else {

            seekCancel();

            Time procElapsed = mStateValues.get().processElapsed.clone();

            mStateValues.get().applyProcessElapsedBeforeTargetTime(procElapsed);
            mStateValues.get().applyProcessing(procElapsed);
            mStateValues.get().setLastElapsed(procElapsed);
            mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(procElapsed);
            mStateValues.get().setPlaying(false);

            threadRefreshFrameCallback();
            mPause = true;
            mOnlyOneFrame = false;
            pauseAlone();

            if (completion != null) {
                completion.run();
            }

        }
    }

    /**
     * One audio tick at the audio clock. Music is handled first: the next upcoming item is only
     * prepared, items outside their range are paused and unprepared, and items inside are resumed,
     * scaled and collected. Clip audio from covering video items follows, with silence for clips
     * that have no audio track. The collected buffers are mixed into the first one and written to
     * the AudioTrack while it is playing.
     */
    public void procAudio(Time currentTime) {

        ArrayList<AudioBuffer> bufferItemList = new ArrayList<>();

        AudioBuffer buffer;

        Iterator<AVItem> iterator = mVideoItems.iterator();

        AudioItem nextItem = findNextMusicItem(currentTime);

        for (AudioItem audioItem : mAudioItemList) {

            if (audioItem != null) {

                if (nextItem != null && nextItem.getItemId() == audioItem.getItemId()) {
                    if (!audioItem.isPrepared()) {
                        audioItem.prepare();
                    }
                    continue;
                }


                if (audioItem.getAssetInfo().startTime.getValue() > currentTime.getValue()) {
                    audioItem.setPause(0);
                    audioItem.setPrepare(false);
                    continue;
                } else if (audioItem.getAssetInfo().endTime.getValue() < currentTime.getValue()) {
                    audioItem.setPause(0);
                    audioItem.setPrepare(false);
                    continue;
                }

                if (!audioItem.isEnabled()) {
                    audioItem.setEnable();
                }

                if (audioItem.isPause()) {
                    audioItem.setResume();
                    audioItem.seekTo(currentTime.getValue(), false);
                }

                // An item is skipped for this tick when the mixer reports less than twice one
                // stereo chunk for it.
                if (mAudioMixer.getWriteBufferSize(audioItem) < GlobalCodec.getAudioDataLength(2) * 2) {
                    Log.a("AudioPlayer MixBuffer full, skip :" + audioItem.getSampleRate() + " id:" + audioItem.getItemId());
                    continue;
                }

                buffer = audioItem.read(true);

                if (buffer != null) {

                    float fadeV = audioItem.getAssetInfo().getFadeVolumeByFrameTime(0, buffer.elapsedTime);

                    byte[] data = buffer.data;

                    int shortsize = data.length / 2;
                    short[] shorts = new short[shortsize];
                    ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

                    // Music gain follows the covering clip's musicVolume. During that clip's
                    // transition it fades linearly toward the next clip's value and is clamped to
                    // 0 to 1. With 1.0 and 0.2, halfway through (ratio 0.5) gives 0.6.
                    float scale = 1.0f;

                    int mainIndex = findMainIndex(currentTime);

                    AVItem item = mVideoItems.get(mainIndex);

                    if (item != null) {

                        scale = item.getAssetInfo().musicVolume;


                        if (item.hasTransition()) {

                            long start = item.getTransition().getStart().getValue();

                            if (start <= currentTime.getValue()) {

                                long duration = item.getTransition().getDuration().getValue();

                                long position = currentTime.getValue() - start;

                                double ratio = Math.min(1.0, Math.max(0.0, (double)position / duration));

                                AVItem nextItem2 = (mVideoItems.size() > mainIndex + 1)? mVideoItems.get(mainIndex + 1) : null;

                                // crossfade the music volume towards the next clip during the transition
                                if (nextItem2 != null) {
                                    scale = (float) ((float) (scale * (1.0 - ratio))
                                            + nextItem2.getAssetInfo().musicVolume * ratio);
                                }

                                scale = Math.min(1.0f, Math.max(0.0f, scale));

                            }
                        }

                    }

                    // Each little-endian 16-bit sample is normalised, multiplied by fade, item
                    // volume, master volume, mute and clip music gain, and written back into the
                    // same byte array.
                    for (int i = 0; i < shortsize; i++) {

                        shorts[i] = (short) ((((float) shorts[i] / Short.MAX_VALUE) * fadeV * audioItem.getAssetInfo().volume * mMasterVolume
                                * mMusicMuteVolume * scale) * Short.MAX_VALUE);

                    }

                    ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
                    buffer.data = data;

                    bufferItemList.add(buffer);

                    // A cut frame sends the buffers collected so far, music only, to the mixer's
                    // encoder store and ends the tick without clip audio or a track write.
                    if (buffer.isCutFrame) {
                        mAudioMixer.storeItemsEncoder(bufferItemList);
                        return;
                    }
                } else {
                    Log.a("JBMusic isNULL");
                }

            }
        }

        while (iterator.hasNext()) {
            AVItem item = iterator.next();
            if (item != null) {
                if (item.getAssetInfo().startTime.getValue() > currentTime.getValue()) {
                    continue;
                } else if (item.getAssetInfo().endTime.getValue() < currentTime.getValue()) {

                    // Clips that have ended get their audio paused, and clips whose item is
                    // running get their audio resumed.
                    item.setAudioPause();
                    continue;

                }

                if (!item.isItemPaused() && item.isAudioPause()) {
                    item.setAudioResume();
                }

                if (mAudioMixer.getWriteBufferSize(item) < GlobalCodec.getAudioDataLength(2) * 2) {
                    Log.a("MixBuffer full, skip :" + item.getSampleRate() + " id:" + item.getItemId());
                    continue;
                }
                buffer = item.getAudioBuffer();
                if (buffer != null) {

                    // Clip audio uses its own volume and timeline fade plus master volume, but not
                    // the music mute or music gain.
                    float fadeV = item.getAssetInfo().getFadeVolume(0, currentTime.getValue());

                    byte[] data = buffer.data;

                    int shortsize = data.length / 2;
                    short[] shorts = new short[shortsize];
                    ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

                    for (int i = 0; i < shortsize; i++) {

                        shorts[i] = (short) ((((float) shorts[i] / Short.MAX_VALUE) * fadeV * item.getAssetInfo().volume * mMasterVolume) * Short.MAX_VALUE);

                    }
                    ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
                    buffer.data = data;

                    bufferItemList.add(buffer);

                } else {

                    if (!item.hasAudioTrack()) {
                        // clip without an audio track contributes silence
                        int bufferLength = GlobalCodec.getAudioDataLength(item.getChannelCount());
                        byte[] silenceData = new byte[bufferLength];
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.presentationTimeUs = currentTime.getValue();
                        info.size = bufferLength;
                        info.offset = 0;
                        buffer = new AudioBuffer(silenceData, item.getSampleRate(), item.getChannelCount(), info, item.getItemId(), 0);
                        bufferItemList.add(buffer);

                    }
                }
            }

        }
        if (bufferItemList.size() > 0) {

            // The first buffer carries the timestamp and receives the mixed data. The write blocks
            // while the track is playing, under the track's monitor, and a short or failed write
            // flushes the track.
            long timeStamp =  bufferItemList.get(0).info.presentationTimeUs;
            buffer = bufferItemList.get(0);
            buffer.info.presentationTimeUs = timeStamp;
            buffer.data = mAudioMixer.procItems(bufferItemList);
            if (buffer.data != null) {
                synchronized (mAudioTrack) {
                    if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        int writeSize = mAudioTrack.write(buffer.data, 0, buffer.data.length, AudioTrack.WRITE_BLOCKING);
                        if (writeSize < 0 || buffer.data.length != writeSize) {
                            mAudioTrack.flush();
                        }

                    }
                }
            }
        }
    }

    protected void putObject(OptionMap options, Object value, MusicParsableKey key) {
        options.put(key.toString(), value);
    }

    /**
     * Mixes music only, for an explicit time, into the caller's list without writing output; it
     * returns true when any buffer is a cut frame. It uses the same gain chain as procAudio, and
     * covering music is enabled but not resumed or seeked here.
     */
    public boolean readJBMusic(ArrayList<AudioBuffer> bufferItemList, long time) {

        AudioBuffer buffer;
        boolean isDiffPTSCut = false;

        for (AudioItem audioItem : mAudioItemList) {

            if (audioItem != null) {

                if (audioItem.getAssetInfo().startTime.getValue() <= time &&
                        audioItem.getAssetInfo().endTime.getValue() >= time) {

                    if (!audioItem.isEnabled()) {
                        audioItem.setEnable();
                    }

                    if (mAudioMixer.getWriteBufferSize(audioItem) < GlobalCodec.getAudioDataLength(2) * 2) {
                        Log.a("AudioIssue MixBuffer full, skip music :" + audioItem.getSampleRate() + " id:" + audioItem.getItemId());
                        continue;
                    }

                    // In AUDIO_MODE_JBMUSIC this blocks, polling every millisecond, until the
                    // secondary track's intro is ready.
                    if (audioItem.getAudioMode() == AudioItem.AUDIO_MODE_JBMUSIC) {
                        if (!audioItem.getSecondaryTrack().getIntroReady()) {
                            while (!audioItem.getSecondaryTrack().getIntroReady()) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    buffer = audioItem.read(true);

                    if (buffer != null) {

                        float fadeV = audioItem.getAssetInfo().getFadeVolume(0, time);

                        byte[] data = buffer.data;

                        int shortsize = data.length / 2;
                        short[] shorts = new short[shortsize];
                        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

                        float scale = 1.0f;

                        int mainIndex = findMainIndex(Time.valueOf(time));

                        AVItem item = mVideoItems.get(mainIndex);

                        if (item != null) {

                            scale = item.getAssetInfo().musicVolume;

                            if (item.hasTransition()) {

                                long start = item.getTransition().getStart().getValue();

                                if (start <= time) {

                                    long duration = item.getTransition().getDuration().getValue();

                                    long position = time - start;

                                    double ratio = Math.min(1.0, Math.max(0.0, (double)position / duration));

                                    AVItem nextItem2 = (mVideoItems.size() > mainIndex + 1)? mVideoItems.get(mainIndex + 1) : null;

                                    if (nextItem2 != null) {
                                        scale = (float) ((float) (scale * (1.0 - ratio))
                                                + nextItem2.getAssetInfo().musicVolume * ratio);
                                    }

                                    scale = Math.min(1.0f, Math.max(0.0f, scale));

                                }

                            }
                        }

                        for (int i = 0; i < shortsize; i++) {

                            shorts[i] = (short) ((((float) shorts[i] / Short.MAX_VALUE) * fadeV * audioItem.getAssetInfo().volume * mMasterVolume
                                    * mMusicMuteVolume * scale) * Short.MAX_VALUE);
                        }

                        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
                        buffer.data = data;

                        bufferItemList.add(buffer);

                        if (buffer.isCutFrame) {
                            Log.a("AudioIssue isCutFrame size:"+buffer.data.length+" time:"+buffer.info.presentationTimeUs);
                            isDiffPTSCut = true;
                        }
                    }

                }
            }
        }

        return isDiffPTSCut;
    }

    /**
     * Skipped with no cached frame or while a seek-and-play end point is set. Otherwise it resends
     * the cache at seekPos asynchronously on the GL context so addon changes appear; exceptions
     * from posting are swallowed.
     */
    public void refreshAddon(Time seekPos, Addon addon) {
        if (mSendingCache == null) {
            return;
        }

        if (!mStateValues.get().delta.isInvalid()) {
            return;
        }

        try {
            mGLContext.bindingAsync(new Runnable() {
                @Override
                public void run() {
                    refreshAddonCache(seekPos);
                }
            });
        } catch (Exception e) {

        }
    }

    public void refreshFrame() {
        refreshFrame(false);
    }

    public void refreshFrame(Time seekPos) {
        refreshFrame(seekPos, false);
    }

    /**
     * Skipped during a change, with no cached frame, or, unless direct, while a seek-and-play end
     * point is set. Otherwise it re-composes the cached buffers at seekPos without decoding.
     */
    public void refreshFrame(Time seekPos, boolean isDirect) {

        if (mStateValues.get().isChanging()) {
            return;
        }

        if (mSendingCache == null) {
            return;
        }

        if (!mStateValues.get().delta.isInvalid() &&
                !isDirect) {
            return;
        }


        try {
            mGLContext.bindingAsync(new Runnable() {
                @Override
                public void run() {
                    refreshFrameCache(seekPos);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A direct refresh first invalidates delta, which also ends any pending seek-and-play
     * auto-pause, then redraws at the cache's own time.
     */
    public void refreshFrame(boolean isDirect) {

        if (mStateValues.get().isChanging()) {
            return;
        }

        if (isDirect) {
            mStateValues.get().delta.setInvalid();
        }

        if (mSendingCache != null) {
            refreshFrame(mSendingCache.getTime(), isDirect);
        }

    }

    public void refreshPassRange(AssetClip clip) {
        refreshPassRange(clip, null);
    }

    public void refreshPassRange(AssetClip clip, Time seekTime) {
        refreshPassRange(clip, seekTime, false);
    }

    /**
     * Replaces the clip in mClips, which must already contain it, and lets MultiTrack.refresh
     * recompute the list. It rebuilds AssetInfo for the matching item with index 0, optionally
     * seeks, then recomputes durations.
     */
    public void refreshPassRange(AssetClip clip, Time seekTime, boolean segment) {
        if (clip != null) {

            int index = MultiTrack.getClipIndex(mClips, clip.getIdentifier().longValue());
            mClips.set(index, clip);

            MultiTrack.refresh(mClips);

            for (int i = 0; i < mVideoItems.size(); i++) {
                AVItem item = mVideoItems.get(i);
                if (item != null && item.getClipId() == clip.getIdentifier().longValue()) {
                    updateClipInfo(0, item, clip, segment);
                }
            }

        }

        if (seekTime != null) {
            seekToTime(seekTime);
        }

        refreshVideoItemsForDuration();
    }

    /**
     * videoDuration is the largest end among the items. totalDuration is the end of the last
     * item's range, which matches only when the items are sorted and do not overlap. With no
     * items, videoDuration becomes zero and totalDuration is left unchanged.
     */
    public void refreshVideoItemsForDuration() {

        Time duration = Time.zero();

        long endTime = 0;

        for (AVItem item : mVideoItems) {
            endTime = Math.max(item.getAssetInfo().endTime.getValue(), endTime);
        }

        duration = Time.valueMicroOf(endTime);

        mStateValues.get().setVideoDuration(duration);

        int endIndex = mVideoItems.size() - 1;

        if (endIndex >= 0) {
            int lastIndex = mVideoItems.size() - 1;
            AVItem lastItem = mVideoItems.get(lastIndex);

            if (lastItem != null) {
                duration = new Time(lastItem.getAssetInfo().getTimeRange().getEnd());
                mStateValues.get().setTotalDuration(duration);
            }
        } else {
            Log.a("ERROR, REFRESH VIDEO ITEMS");
            return;
        }

    }

    public void removeAllAudioItem() {

        for (int i = mAudioItemList.size() - 1; i >= 0; i--) {
            AudioItem item = mAudioItemList.get(i);
            item.release();
        }
        mAudioItemList.clear();

    }

    public void removeAudioItem(int id) {
        removeAudioItem(getAudioItem(id));
    }

    public void removeAudioItem(AudioItem audioItem) {

        if (audioItem != null) {
            mAudioItemList.remove(audioItem);
            audioItem.release();
        }


    }

    /**
     * Same reset as the start of seekConfirmDirect without the seeking: clears the seek target,
     * advances the render generation, and marks and pins every clock at time.
     */
    public void resetPlayValues(Time time) {
        mStateValues.get().setSeeking(false);
        mStateValues.get().setSeekElapsedTarget(Time.invalid());
        mRenderingTotalIndex += 1;
        mStateValues.get().setProcessElapsed(time, true);
        mStateValues.get().applyProcessElapsedBeforeTargetTime(time);
        mStateValues.get().applyProcessing(time);
        mStateValues.get().setLastElapsed(time);
        mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(time);
        seekCancel();
    }

    public void seekAndPlayDuration(Time duration) {
        seekAndPlayDuration(PlayerService.service().getTime(), duration);
    }

    public void seekAndPlayDuration(Time positionTime, Time duration) {
        seekAndPlayDuration(positionTime, duration, null);
    }

    /**
     * Clears queued commands and any earlier end point, drops pending forced seeks and pauses
     * directly on the caller's thread. The pause completion then queues the seek-and-play on the
     * command thread.
     */
    public void seekAndPlayDuration(Time positionTime, Time duration, Runnable completion) {
        threadRunCommandReset();
        mStateValues.get().delta.setInvalid();
        clearForceSeek();
        playPauseDirect(false, false, () -> {
            threadRunCommandPlay(() -> seekAndPlayQueued(positionTime, duration, completion));
        });
    }

    /**
     * After a synchronous seek the end point becomes processElapsed plus duration; for a 2 s
     * position and a 3 s duration, threadRunRender pauses at 5 s. Play then starts directly, and
     * the completion is posted to the main thread.
     */
    void seekAndPlayQueued(Time positionTime, Time duration, Runnable completion) {
        seekConfirmDirect(positionTime, true, () -> {
            Log.a("SEEK AND PLAY EXECUTE");
            // stop playing again once the duration has elapsed
            mStateValues.get().delta = Time.valueOf(mStateValues.get().processElapsed.getValue() + duration.getValue());
            mInterrupt.set(false);
            playPauseDirect(true, false, () -> runOnMainIfPresent(completion));
        }, true, true);
    }

    public void seekAndPlayDurationCancel() {
        Log.a("SeekAndPlay removeCallbacksAndMessages seekAndPlayDurationCancel");
        Log.a("SEEK AND PLAY DURATION CANCEL");
        threadRunCommandReset();
        mStateValues.get().delta.setInvalid();
        playPauseDirect(false);
        clearForceSeek();
    }

    public void seekAndPlayTimeRange(TimeRange timeRange) {
        seekAndPlayDuration(timeRange.getStart(), timeRange.getDuration());
    }

    public void seekAndPlayTimeRange(TimeRange timeRange, Runnable completion) {
        seekAndPlayDuration(timeRange.getStart(), timeRange.getDuration(), completion);
    }

    public boolean seekBegin() {
        return seekBegin(false);
    }

    /**
     * Refused while interrupted or changing, and unless READY or PAUSE or forced. When busy,
     * pending forced seeks are cleared first. Entering BEGIN also sets the play state to PAUSE.
     */
    public boolean seekBegin(boolean force) {
        if (mInterrupt.get() || mStateValues.get().isChanging()) {
            return false;
        }

        if (!mStateValues.get().isReady() && !mStateValues.get().isPause() && !force) {
            return false;
        }

        if (isBusy()) {
            clearForceSeek();
        }

        mStateValues.get().setSeekState(StateValues.SeekState.BEGIN);
        return true;
    }

    public void seekCancel() {
        mStateValues.get().setSeekState(StateValues.SeekState.IDLE);
    }

    /**
     * The ratio is applied to videoDuration here, while seekTo(double) applies it to
     * totalDuration.
     */
    public void seekConfirm(double ratio) {
        seekConfirm(mStateValues.get().videoDuration.multiply(ratio), true, null, true);
    }

    public void seekConfirm(Time positionTime) {
        seekConfirm(positionTime, true, null, true);
    }

    public void seekConfirm(Time positionTime, Runnable completion) {
        seekConfirm(positionTime, true, completion, true);
    }

    /**
     * With no command thread the completion runs immediately. Otherwise the confirm is queued in
     * the seek slot, replacing any confirm that has not run yet.
     */
    public void seekConfirm(Time positionTime, boolean isWait, Runnable completion, boolean isSync) {
        if (!Objects.nonNull(mCommandThread) || mCommandThread == null) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        threadRunCommandSeek(() -> seekConfirmDirect(positionTime, isWait, completion, isSync));
    }

    public void seekConfirmDirect(Time positionTime, boolean isWait, Runnable completion, boolean isSync) {
        seekConfirmDirect(positionTime, isWait, completion, isSync, false);
    }

    /**
     * Runs on the calling thread, the command thread when queued. With no items, or during a
     * change not ignored, the completion runs at once. It then sets mInterrupt, resets the seek
     * cycle, advances the generation and pins every clock to the position. The main item is marked
     * for confirm, far items are disabled and neighbours are force-seeked to their local times.
     * Each path calls the completion, starts a reserved play where it renders, and clears
     * mInterrupt only at its end, so the video loop stays idle throughout.
     */
    public void seekConfirmDirect(Time positionTime, boolean isWait, Runnable completion, boolean isSync, boolean isIgnoreChanging) {

        if (mVideoItems == null || mVideoItems.size() <= 0) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        if (mStateValues.get().isChanging() && !isIgnoreChanging) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        mInterrupt.set(true);
        mStateValues.get().setSeeking(false);
        mStateValues.get().setSeekElapsedTarget(Time.invalid());
        mRenderingTotalIndex += 1;

        final int mainIndex = findMainIndex(positionTime);

        mStateValues.get().setProcessElapsed(positionTime, true);
        mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(positionTime);
        mStateValues.get().applyTimes(positionTime);

        ArrayList<AVItem> seekItems = new ArrayList<>();

        final AVItem mainItem = mVideoItems.get(mainIndex);
        mainItem.setSeekConfirm(mainItem.getAssetInfo().getLocalTimeFrom(positionTime.getValue()));
        seekItems.add(mainItem);

        disableNotNearItems(mainIndex, positionTime.getValue(), "seekConfirm", true);

        mainItem.setEnable();

        for (int i = 0; i < mVideoItems.size(); i++) {
            if (Math.abs(mainIndex - i) <= 1) {
                AVItem item = mVideoItems.get(i);
                if (i != mainIndex && item.getVideoCodec() != null) {
                    seekItems.add(item);
                    long localTime = item.getAssetInfo().getLocalTimeFrom(positionTime.getValue());
                    if (isSync) {
                        item.getVideoCodec().forceSeek(localTime, "MainSeekConfirm", null, isSync);
                    } else {
                        item.getVideoCodec().forceSeekWithThread(localTime, "MainSeekConfirm", null, isSync);
                    }
                }
            }
        }

        // Polls up to 101 times, 10 ms apart, about one second, re-enabling the main item each
        // round; on timeout the confirm goes on anyway.
        if (isWait) {
            boolean enabled = false;
            for (int count = 0; count <= 100; count++) {
                if (mainItem.isEnabled()) {
                    enabled = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mainItem.setEnable();
            }
            if (!enabled) {
                Log.a("SeekAndPlay seekconfirm abort Enabled :" + mainItem.getClipId() + " main:" + mainIndex);
            }
        }

        // The decoder's pending forced seek is cleared before the new forced seek; its callback
        // redraws in SEEKCONFIRM mode at the position.
        if (mainItem.getVideoCodec() != null) {
            long localTime = mainItem.getAssetInfo().getLocalTimeFrom(positionTime.getValue());
            mainItem.getVideoCodec().clearForceSeek();
            mainItem.getVideoCodec().forceSeek(localTime, " PLAYER DIRECT " + mainItem.getItemId(),
                    new JBVideoDecoder.ForceSeekCallback() {
                @Override
                public void onForceSeekFinished(int code, boolean hasFrame) {
                    Log.a("SeekAndPlay seekconfirm forceSeek Complete main:" + mainIndex + " positionTime:"
                            + String.valueOf(positionTime) + " mainId:" + mainItem.getClipId() + " hasFrame:" + hasFrame
                            + " code:" + code);
                    doRenderFrame(new Runnable() {
                        @Override
                        public void run() {
                            // When the main item is the last one, its decoder hit end of stream
                            // and the position is past zero, the clocks snap to the video end
                            // instead of the requested position.
                            if (findMainIndex(getVideoDuration()) == mainIndex
                                    && mainItem.getVideoCodec().isEOS() && positionTime.getValue() > 0) {
                                Log.a("Play End reached onForceSeekFinished : proc:"
                                        + mStateValues.get().processElapsed.getValue()
                                        + " duration:" + mStateValues.get().videoDuration.getValue()
                                        + " seekPos:" + mStateValues.get().seekElapsed.getValue()
                                        + " positionTime:" + positionTime.getValue());
                                Time endTime = mStateValues.get().videoDuration.clone();
                                mStateValues.get().applyTimes(endTime);
                            } else {
                                mStateValues.get().applyTimes(positionTime);
                            }
                            Log.a("SeekAndPlay seekconfirm doRenderFrame Complete main:" + mainIndex
                                    + " positionTime:" + String.valueOf(positionTime) + " playReserved:"
                                    + mPlayReserved.get());
                            if (completion != null) {
                                completion.run();
                            }
                            if (mPlayReserved.get()) {
                                playAlone();
                            }
                            mInterrupt.set(false);
                        }
                    }, positionTime);
                }
            }, isSync);
        } else {
            // Still and blank items need no decoder seek and are redrawn directly; any other item
            // without a decoder just completes.
            if (mainItem.getAssetType() == Asset.Type.IMAGE || mainItem.getAssetType() == Asset.Type.BLANK_IMAGE
                    || mainItem.getAssetType() == Asset.Type.BLANK_VIDEO) {
                doRenderFrame(new Runnable() {
                    @Override
                    public void run() {
                        mStateValues.get().applyTimes(positionTime);
                        if (completion != null) {
                            completion.run();
                        }
                        if (mPlayReserved.get()) {
                            playAlone();
                        }
                        mInterrupt.set(false);
                    }
                }, positionTime);
            } else {
                if (completion != null) {
                    completion.run();
                }
                mInterrupt.set(false);
            }
        }

        Log.a("SEEK CONFIRM END");
    }

    /**
     * Leaves END so the video thread runs one more seek pass for the final target, which returns
     * the state to IDLE.
     */
    public boolean seekEnd() {
        mStateValues.get().setSeekState(StateValues.SeekState.END);
        return true;
    }

    /**
     * For example, a ratio of 0.5 with a totalDuration of 10 s seeks to 5 s.
     */
    public void seekTo(double ratio) {
        seekTo(mStateValues.get().totalDuration.multiply(ratio));
    }

    /**
     * Ignored while interrupted or changing. It stores the target and enters SEEKING so the video
     * loop picks it up, and drops queued commands so a stale play or confirm cannot override the
     * new position.
     */
    public void seekTo(Time seekTime) {
        if (mInterrupt.get() || mStateValues.get().isChanging()) {
            return;
        }

        mStateValues.get().setSeekElapsedTarget(seekTime);
        mStateValues.get().setSeekState(StateValues.SeekState.SEEKING);
        threadRunCommandReset();
    }

    /**
     * A full begin, seek and end cycle that only proceeds when seekBegin accepts it.
     */
    public void seekToRatio(double ratio) {
        if (seekBegin()) {
            seekTo(ratio);
            seekEnd();
        }
    }

    public void seekToTime(Time seekTime) {
        if (seekBegin()) {
            seekTo(seekTime);
            seekEnd();
        }
    }

    /**
     * Collects buffers for the position. When no item contributes one, the completion runs at once
     * without drawing. Otherwise the position is marked rendered and the buffers are composed,
     * with the completion called after the layout received the output.
     */
    void renderFrameChecked(int mode, Time stateProcessElapsedTime, Runnable completion) {
        mTrackBufferMap.clear();

        checkOnTime(mode, stateProcessElapsedTime);


        if (mTrackBufferMap.size() <= 0) {

            if (completion != null) {
                completion.run();
            }
            return;

        }

        mStateValues.get().applyProcessElapsedBeforeTargetTime(stateProcessElapsedTime);
        mStateValues.get().applyProcessing(stateProcessElapsedTime);

        mProcessingCache.setDataMap(mTrackBufferMap);
        mProcessingCache.setTime(mStateValues.get().processing);
        sendCache(mProcessingCache, mStateValues.get().processing, false, (GLBuffer source,
                                                                           GLBuffer processing,
                                                                           GLBuffer send) ->
                                                                              onRenderFrameDone(completion,
                                                                                                source,
                                                                                                processing,
                                                                                                send));
    }

    /**
     * Each round runs the play slot once and the seek slot twice, with short sleeps between. Every
     * command runs on this thread, so a long one, such as a waiting seek confirm, delays
     * everything queued after it. The loop ends once mDestroyed is set.
     */
    void runCommandLoop() {

        while (!mDestroyed) {

            Runnable command = mCommandPlayRef.get();
            mCommandPlayRef.set(null);

            if (command != null) {
                command.run();
            }

            AppThread.sleepCurrentThreadUnException(0.0011f);

            command = mCommandSeekRef.get();
            mCommandSeekRef.set(null);
            if (command != null) {

                command.run();

            }
            AppThread.sleepCurrentThreadUnException(0.0011f);

            command = mCommandSeekRef.get();
            mCommandSeekRef.set(null);
            if (command != null) {

                command.run();

            }
            AppThread.sleepCurrentThreadUnException(0.0011f);

        }
        Log.aDestroy("CommandThread");
    }

    /**
     * Resends the cached buffers with a callback that ignores the output, since the layout already
     * receives the send buffer.
     */
    void refreshAddonCache(Time receiveTime) {
        sendCache(mSendingCache, receiveTime, true, JBPlayer::noopBufferCallback);
    }

    /**
     * Abandons the refresh when the cache has no data map or any entry lacks a track buffer or GL
     * buffer. Otherwise it resends through getSendingCacheBuffer, which posts a second
     * asynchronous binding.
     */
    void refreshFrameCache(Time receiveTime) {
        boolean[] dropped = new boolean[] {false};

        Map<String, GLTrackBuffer> dataMap = mSendingCache.getDataMap();

        if (dataMap != null) {
            dataMap.forEach((key, trackBuffer) -> checkTrackBuffer(dropped, key, trackBuffer));
        } else {
            Log.a("refreshFrame Dropped by datamap is NULL");
            dropped[0] = true;
        }

        if (!dropped[0]) {
            getSendingCacheBuffer(receiveTime, JBPlayer::logBuffers);

        }
    }

    /**
     * Runs with the GL context bound while holding the play permit; every exit releases it
     * directly or through releasePlaySemaphore after output. processing is the position shifted by
     * frameGap, while the cache time and receive time stay at the requested position. A request of
     * 5,000,000 with a 33,000 gap gives processing 5,033,000 and cache time 5,000,000.
     */
    void renderQueued(Time stateProcessElapsedTime, long renderingIndex) {
        GLBufferRunnable.Triple outputHandler;

        if (mInterrupt.get()) {
            mPlaySemaphore.release();
            return;
        }
        int mode = CHECK_ON_PLAY;

        mTrackBufferMap.clear();

        checkOnTime(mode, stateProcessElapsedTime);

            if (mStateValues.get().isSeekEnd()) {
                mStateValues.get().setSeekState(StateValues.SeekState.IDLE);

            }

            if (mTrackBufferMap.size() <= 0) {

                mPlaySemaphore.release();
                return;

            } else {
                mStateValues.get().applyProcessElapsedBeforeTargetTime(stateProcessElapsedTime.add(mStateValues.get().frameGap));
                mStateValues.get().applyProcessing(stateProcessElapsedTime.add(mStateValues.get().frameGap));

                mProcessingCache.setDataMap(mTrackBufferMap);
                mProcessingCache.setTime(mStateValues.get().processing.subtract(mStateValues.get().frameGap));
            }

            // A newer render, seek or confirm since this pass was queued leaves the output unsent.
            if (renderingIndex == mRenderingTotalIndex) {
                outputHandler = JBPlayer.this::releasePlaySemaphore;
                sendCache(mProcessingCache, mStateValues.get().processing.subtract(mStateValues.get().frameGap), true, outputHandler);
            } else {
                mPlaySemaphore.release();
            }

    }

    void releasePlaySemaphore(GLBuffer source, GLBuffer processing, GLBuffer send) {
        mPlaySemaphore.release();
    }

    /**
     * Runs on the video thread. A negative target ends the seek cycle. A new target is copied into
     * seekElapsed, keeping the previous value as the marker. When the marker equals the position
     * nothing is drawn; otherwise a generation is taken and seekQueued runs synchronously on the
     * GL context.
     */
    void runSeekLoop(Runnable completion) {
        if (!mSeekSemaphore.tryAcquire()) {
            Log.a("ERROR, threadRunSeek");
            return;
        }
        try {

            if (mStateValues.get().seekElapsedTarget.getValue() < 0) {
                mSeekSemaphore.release();
                seekCancel();
                return;
            }

            if (mStateValues.get().seekElapsedTarget.getValue() != mStateValues.get().seekElapsed.getValue()) {

                mStateValues.get().setSeekElapsed(mStateValues.get().seekElapsedTarget, true);

            }

            if (mStateValues.get().seekElapsedBefore.getValue() == mStateValues.get().seekElapsed.getValue()) {
                mSeekSemaphore.release();
                return;
            }

            final long semaIndex = ++mRenderingTotalIndex;

            final Time seekTime = mStateValues.get().seekElapsed.clone();

            mGLContext.bindingSync(() -> seekQueued(semaIndex, seekTime, completion));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs with the GL context bound while holding the seek permit; every exit releases it
     * directly or through releaseSeekSemaphore after output. An interrupt cancels the whole seek
     * cycle, and a stale generation only releases. The completion runs after checkOnTime and
     * before output, and an END state returns to IDLE once buffers were collected.
     */
    void seekQueued(long semaIndex, Time seekTime, Runnable completion) {
        GLBufferRunnable.Triple outputHandler;

        if (mInterrupt.get()) {
            mSeekSemaphore.release();
            seekCancel();
            return;
        }

        mTrackBufferMap.clear();

        if (semaIndex == mRenderingTotalIndex) {

            checkOnTime(CHECK_ON_SEEK, seekTime);

            if (completion != null) {
                completion.run();
            }

            if (mTrackBufferMap.size() <= 0) {

                mSeekSemaphore.release();
                return;
            }

            if (mStateValues.get().isSeekEnd()) {
                mStateValues.get().setSeekState(StateValues.SeekState.IDLE);
            }

            mStateValues.get().applySeekElapsedBeforeTargetTime(seekTime.add(mStateValues.get().frameGap));
            mStateValues.get().applyProcessing(seekTime.add(mStateValues.get().frameGap));
            mProcessingCache.setDataMap(mTrackBufferMap);
            mProcessingCache.setTime(mStateValues.get().processing.subtract(mStateValues.get().frameGap));

            outputHandler = JBPlayer.this::releaseSeekSemaphore;
            sendCache(mProcessingCache, mStateValues.get().processing.subtract(mStateValues.get().frameGap), true, outputHandler);
        } else {
            mSeekSemaphore.release();
        }

    }

    void releaseSeekSemaphore(GLBuffer source, GLBuffer processing, GLBuffer send) {
        mSeekSemaphore.release();
    }

    /**********************

     VIDEO AUDIO THREAD

     **********************/

    public void startVideoAudio() {

        // Both permits are created here, so no render or seek pass can run before this method.
        mPlaySemaphore = new Semaphore(1);
        mSeekSemaphore = new Semaphore(1);

        mVideoThread = new Thread() {
            @Override
            public void run() {


                // Waits in 10 ms steps for the first track change to install mTrack, or for
                // destroy.
                if (mTrack == null) {
                    while (mTrack == null && !mDestroyed) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                mStateValues.get().applyVideoStartedFromNow();

                while (!mDestroyed) {

                    // While interrupted the loop only waits. Otherwise a seek cycle takes priority
                    // over rendering, and rendering runs while playing or when one forced pass is
                    // requested.
                    if (mInterrupt.get()) {

                    } else {

                        if (mStateValues.get().isSeeking()) {

                            threadRunSeek();

                        } else if (mStateValues.get().isPlaying() || mStateValues.get().isForceRendering()) {

                            threadRunRender();

                            // Reaching the end pauses through the command queue, which applies
                            // only while the state is PLAY.
                            if (mStateValues.get().processElapsed.getValue() >= mStateValues.get().videoDuration.getValue()) {

                                Log.a("Play End reached : proc:"+mStateValues.get().processElapsed.getValue()+" duration:"+mStateValues.get().videoDuration.getValue());

                                pause();

                            }

                        }

                    }

                    synchronized (mVideoSync) {
                        try {

                            // Paces the loop at one video frame period, milliseconds plus the
                            // nanosecond remainder.
                            mVideoSync.wait(mStateValues.get().getWaitVideoFpsMillis(), mStateValues.get().getWaitVideoFpsMilliRemainderNanos());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };
        mVideoThread.setName("VideoThread");
        mVideoThread.start();

        mAudioThread = new Thread() {
            @Override
            public void run() {

                long startTime = 0, sleepTime = 0, loopTime = 0;

                mStateValues.get().applyAudioStartedFromNow();

                while (!mDestroyed) {

                    // Each tick aims at 9,993,404 ns including its own work; if mixing took
                    // 2,000,000 ns, it sleeps 7,993,404 ns, passed as 7 ms plus 993,404 ns.
                    // Exceptions are printed and the loop continues.
                    while (!mPause) {

                        try {

                            startTime = System.nanoTime();

                            mStateValues.get().applyAudioElapsedFromNowSubtractAudioStarted();
                            procAudio(mStateValues.get().audioElapsed);

                            loopTime = System.nanoTime() - startTime;
                            sleepTime = 9993404L - loopTime;

                            if (sleepTime > 0) {

                                synchronized (mAudioSync) {

                                    try {
                                        Thread.sleep(sleepTime / 1000000, (int) (sleepTime % 1000000));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Paused: wait a tick instead of spinning.
                    AppThread.sleepCurrentThreadUnException(10L);
                }
                Log.aDestroy("AudioThread");
            }
        };
        mAudioThread.setName("AudioThread");
        mAudioThread.start();

        // Re-posts itself only while playing and not destroyed, so pausing detaches it after one
        // more frame. Frames before the skipping deadline publish nothing.
        mFrameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {

                if (!mStateValues.get().isPlaying() || mDestroyed) {
                    return;
                }

                Choreographer.getInstance().postFrameCallback(this);

                long elapsed = Time.valueNanoOf(frameTimeNanos).value;

                if (elapsed <= mStateValues.get().skippingElapsed.value) {
                    return;
                }

                threadRunDisplay();
            }
        };

        // Starts both clocks as if playback had been at lastElapsed from now on.
        synchronized (mTimeSync) {
            mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(mStateValues.get().lastElapsed);
        }

    }

    /**
     * Runs on the main thread. It removes any posted callback before posting again only while
     * playing, so at most one frame callback stays queued.
     */
    public void threadRefreshFrameCallback() {
        Runnable runnable = () -> {
            if (mFrameCallbackAttached) {
                Choreographer.getInstance().removeFrameCallback(mFrameCallback);
            }

            mFrameCallbackAttached = isPlaying() && !mDestroyed && mFrameCallback != null;
            if (mFrameCallbackAttached) {
                Choreographer.getInstance().postFrameCallback(mFrameCallback);
            }
        };

        if (AppThread.isMainThread()) {
            runnable.run();
        } else {
            AppThread.runAsyncOnMain(runnable);
        }
    }

    public void threadRunCommandPlay(Runnable runnable) {
        mCommandPlayRef.set(runnable);
    }

    public void threadRunCommandReset() {
        mCommandSeekRef.set(null);
        mCommandPlayRef.set(null);
    }

    public void threadRunCommandSeek(Runnable runnable) {
        mCommandSeekRef.set(runnable);
    }

    /**
     * Publishes the rounded, clamped play position into returning.
     */
    public void threadRunDisplay() {
        Time time = mStateValues.get().getPlayElapsed();
        mStateValues.get().changeReturning(time);
    }

    /**
     * Touched only on the main thread, inside threadRefreshFrameCallback.
     */
    boolean mFrameCallbackAttached = false;

    /**
     * Runs on the video thread. It is skipped when paused with no single-frame or forced pass.
     * While not paused, processElapsed follows the video clock, and reaching a valid delta
     * publishes, pauses and clears it. With the permit taken it skips an unchanged position unless
     * forced, then takes a generation and runs renderQueued synchronously on the GL context; the
     * permit is released if queueing throws.
     */
    public void threadRunRender() {

        if (mPause && !mOnlyOneFrame && !mStateValues.get().isForceRendering()) {
            return;
        }

        mStateValues.get().applyVideoElapsedFromNowSubtractVideoStarted();

        if (!mPause) {
            mStateValues.get().applyProcessElapsedFromVideoElapsed(false);
        }

        if (mStateValues.get().delta.isValid() &&
                mStateValues.get().processElapsed.getValue() >= mStateValues.get().delta.getValue()) {
            threadRunDisplay();
            pause();
            mStateValues.get().delta.setInvalid();
        }

        if (!mPlaySemaphore.tryAcquire()) {
            return;
        }

        try {

            if (mStateValues.get().processElapsedBefore.getValue() == mStateValues.get().processElapsed.getValue() &&
                    !mStateValues.get().isForceRendering()) {
                mPlaySemaphore.release();
                return;
            }

            mStateValues.get().setForceRendering(false);

            final long semaIndex = ++mRenderingTotalIndex;

            Time playElapsed = mStateValues.get().processElapsed.clone();

            if (mGLContext != null) {

                mGLContext.bindingSync(() -> renderQueued(playElapsed, semaIndex));

            }
        } catch (Exception e) {

            mPlaySemaphore.release();
            e.printStackTrace();

        }
    }


    public void threadRunSeek() {
        runSeekLoop(null);
    }

    public void threadRunSeek(Runnable completion) {
        runSeekLoop(completion);
    }

    public void updateClipInfo(int index, AVItem item, AssetClip clip) {
        updateClipInfo(index, item, clip, false);
    }

    /**
     * With segment, the start moves to the first segment time and the end to start plus play
     * duration. A null transition leaves the item's existing transition in place.
     */
    public void updateClipInfo(int index, AVItem item, AssetClip clip, boolean segment) {

        AssetInfo assetInfo = new AssetInfo(clip, index);

        if (segment) {
            assetInfo.startTime.setValue(assetInfo.findSegmentTime(0));
            assetInfo.endTime.setValue(assetInfo.startTime.getValue() + assetInfo.getPlayDuration());
        }

        if (clip.getTransition() != null) {
            Transition transition = clip.getTransition();
            Log.e(TAG, "transitionType:" +transition.getTransitionType() + " " + (transition instanceof AssetTransition));
            item.setTransition(transition);
        }

        item.setAssetInfo(assetInfo);
    }

    /**
     * Redraws from the cache when a decoder reports a new output format; seek changes are ignored.
     */
    AVItem.OnSyncListener mOnSyncListener = new AVItem.OnSyncListener() {
        @Override
        public void onVideoFormatChanged(AVItem item, MediaFormat format) {
            refreshFrame();
        }

        @Override
        public void onVideoSeekChanged(AVItem item, long time) {
        }

    };

    /**
     * Changes only the first item with that clip id; procAudio and readJBMusic read the value on
     * their next tick as the music gain while that clip is on screen.
     */
    public void setClipMusicVolume(long clipId, float volume) {

        for (AVItem item : mVideoItems) {
            if (item != null && item.getClipId() == clipId) {
                item.getAssetInfo().musicVolume = volume;
                break;
            }
        }

    }


    /**
     * Changes the first matching item's clip-audio volume, read by procAudio on its next tick.
     */
    public void setClipVolume(long clipId, float volume) {

        for (AVItem item : mVideoItems) {
            if (item != null && item.getClipId() == clipId) {
                item.getAssetInfo().volume = volume;
                break;
            }
        }

    }

    public void setMuteMusicVolume(boolean mute) {
        if (mute) {
            mMusicMuteVolume = 0.0f;
        } else {
            mMusicMuteVolume = 1.0f;
        }
    }

    public void setPlayPause(boolean play, boolean forcePlay) {
        setPlayPause(play, forcePlay, null);
    }

    void setPlayPauseQueued(boolean play, Runnable completion) {
        Log.a("SET PLAY PAUSE RUNNABLE");
        playPauseDirect(play);

        runOnMainIfPresent(completion);
    }

    /**
     * Returns silently without a command thread. Unless forced, play is accepted only from READY
     * or PAUSE and pause only from PLAY, so play is refused while the state is still null. A play
     * during a seek cycle is only reserved for the seek confirm to start, and a pause cancels any
     * reservation. The accepted change is queued in the play slot.
     */
    public void setPlayPause(boolean play, boolean forcePlay, Runnable completion) {

        if (!Objects.nonNull(mCommandThread) || mCommandThread == null) {
            return;
        }

        if (!forcePlay && (play ? !mStateValues.get().isReady() && !mStateValues.get().isPause() : !mStateValues.get().isPlaying())) {
            return;
        }

        Log.a("SeekAndPlay removeCallbacksAndMessages setPlayPause :"+play);

        if (play) {
            if (!mStateValues.get().isSeekIdle()) {
                Log.a("SeekAndPlay  playPause  setPlayReserved.");
                mPlayReserved.set(true);
                return;
            }
        } else {
            mPlayReserved.set(false);
        }

        Log.a("SET PLAY PAUSE");
        threadRunCommandPlay(() -> setPlayPauseQueued(play, completion));
    }

    /**
     * Leaving trimmer mode resets the identifier to -1.
     */
    public void setTrimmerMode(boolean trimmerMode, long clipId) {
        mTrimmerMode = trimmerMode;
        mTrimmerIdentifier = clipId;

        if (!mTrimmerMode) {
            mTrimmerIdentifier = -1;
        }

    }

    /**
     * For asset and complex transitions, fetches the item's bitmap for receiveTime measured from
     * the transition start. A GL buffer of the same size gets the new pixels and the bitmap is
     * recycled; otherwise the old buffer is released and a new one is made from the bitmap. Other
     * transition types change nothing.
     */
    public void setTransitionBuffer(AVItem item, Time receiveTime) {
        Transition transition = item.getTransition();

        Bitmap bmp = null;

        if (transition instanceof AssetTransition) {
            AssetTransition assetTransition = (AssetTransition) transition;

            Time checkTime = receiveTime.clone();
            Time startTime = assetTransition.getTimeRange().getStart();
            checkTime = checkTime.subtract(startTime);
            bmp = item.getBitmapByTime(checkTime);

            if (bmp != null) {

                int width = bmp.getWidth();
                int height = bmp.getHeight();

                if (mTransitionGLBuffer != null && mTransitionGLBuffer.getSize().width == width && mTransitionGLBuffer.getSize().height == height) {
                    mTransitionGLBuffer.getTexture().changeBitmap(bmp);
                    bmp.recycle();
                } else {
                    if (Objects.nonNull(mTransitionGLBuffer) && mTransitionGLBuffer != null) {
                        mTransitionGLBuffer.release();
                    }
                    mTransitionGLBuffer = new GLBuffer(bmp, true);
                }

                mProcess.setTransitionBuffer(mTransitionGLBuffer);
            }
        } else if (transition instanceof ComplexTransition) {
            ComplexTransition complexTransition = (ComplexTransition) transition;

            Time checkTime = receiveTime.clone();
            Time startTime = complexTransition.getTimeRange().getStart();
            checkTime = checkTime.subtract(startTime);
            bmp = item.getBitmapByTime(checkTime);

            if (bmp != null) {

                int width = bmp.getWidth();
                int height = bmp.getHeight();

                if (mTransitionGLBuffer != null && mTransitionGLBuffer.getSize().width == width && mTransitionGLBuffer.getSize().height == height) {
                    mTransitionGLBuffer.getTexture().changeBitmap(bmp);
                    bmp.recycle();
                } else {
                    if (Objects.nonNull(mTransitionGLBuffer) && mTransitionGLBuffer != null) {
                        mTransitionGLBuffer.release();
                    }
                    mTransitionGLBuffer = new GLBuffer(bmp, true);
                }

                mProcess.setTransitionBuffer(mTransitionGLBuffer);
            }
        }
    }

    /**
     * Pauses directly, detaches the frame callback and disables every video and music item, on the
     * caller's thread.
     */
    public void shutdownAllDecoders() {

        playPauseDirect(false);

        threadRefreshFrameCallback();
        mPause = true;
        mOnlyOneFrame = false;

        for (int i = 0; i < mVideoItems.size(); i++) {
            mVideoItems.get(i).setDisable(true);
        }

        for (AudioItem item : mAudioItemList) {
            item.setDisable();
        }

    }

    /**
     * Sorts a copy with AVItem.compareTo and swaps the reference, so a list obtained earlier from
     * getVideoItems keeps its old order.
     */
    public void sortItems() {
        ArrayList<AVItem> list = new ArrayList<>(mVideoItems);

        Collections.sort(list, new Comparator<AVItem>() {
            @Override
            public int compare(AVItem item, AVItem other) {
                return item.compareTo(other);
            }
        });

        mVideoItems = list;

        refreshVideoItemsForDuration();
    }

}
