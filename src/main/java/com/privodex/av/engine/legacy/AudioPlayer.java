/*
 * Plays one audio item through a single stereo 16-bit AudioTrack, decoding and writing on one
 * background task that the constructor starts. That task loops until destroyed; while playing it
 * reads a buffer from the current AudioItem, resamples it when its format differs from the
 * GlobalCodec format, applies volume and fade gain through JBAudioMixer, writes it with a blocking
 * write, then advances the elapsed clock and reports progress to the listener. setAudioItem builds
 * an AssetInfo from an option map and swaps the item in, setPlayPause gates the loop through
 * mPause, and destroy tears everything down. mAudioSync guards the mixer and track between destroy
 * and each frame's write, and also paces the loop through a timed wait.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;

import com.privodex.GlobalCodec;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.model.AudioItem;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AudioPlayer {

    private static final String TAG = AudioPlayer.class.getSimpleName();

    private static final int TEST_MAX_SPEED = 1;

    //////////////////////////
    //////////////////////////

    private static final int APPLICATION_AUDIO_PERIOD_MS = 200;

    /**
     * Event kinds passed to the listener: PLAY carries periodic progress while frames are written,
     * PAUSE is sent when a non-looping item reaches its end.
     */
    public enum Event {
        PLAY, PAUSE
    }

    public interface OnEventListener {
        /**
         * Called on the playback thread, not the caller's thread; for PAUSE the time is the
         * asset's time range end and position is 1, for PLAY the position is elapsed time over the
         * asset duration clamped to 0..1.
         */
        void onAudioPlayerEvented(AudioPlayer audioPlayer, Time time, float position, Event event);
    }

    //////////////////////////
    //////////////////////////

    Context mContext;

    /**
     * Single-thread pool with up to 500 queued tasks; startThread submits the one long-running
     * playback loop, so any later submission would only queue behind it until that loop ends.
     */
    private ThreadPoolExecutor mDecoderThreadExecutor;

    /**
     * Built over mAudioTrack and used to resample and scale PCM for each frame; accessed under
     * mAudioSync by the loop and nulled under the same lock by destroy.
     */
    private JBAudioMixer mJBAudioMixer;

    /**
     * Streaming track built by makeAudioTrack in the constructor and released by destroy.
     */
    private AudioTrack mAudioTrack;
    AudioManager mAudioManager;

    /**
     * Holds the current item so setAudioItem and resetAudioItem can swap it while the loop reads
     * it; destroy sets the reference itself to null, which is why users check both the reference
     * and its content.
     */
    private AtomicReference<AudioItem> mAudioItem;

    /**
     * Receives PLAY and PAUSE events from the playback thread; cleared by destroy.
     */
    protected OnEventListener mEventListener;

    //////////////////////////
    //////////////////////////

    volatile boolean mDestroyed = false;
    /**
     * Starts true, so nothing is written until setPlayPause(true); the inner playback loop runs
     * only while this is false, and the end-of-item branch sets it back to true.
     */
    volatile boolean mPause = true;

    /**
     * System.nanoTime() base for the elapsed time; resume shifts it back by the elapsed time so
     * the two stay consistent.
     */
    volatile long mAudioStarted = 0; // nanosecond
    /**
     * Position of the current item in microseconds, counted from its first written frame; compared
     * against the asset end time to detect the end and to compute fade gain.
     */
    volatile long mAudioElapsed = 0; // microsecond


    /**
     * When true, reaching the end seeks back to zero instead of pausing, and fade-out is not
     * applied; setAudioItem overwrites it from the option map.
     */
    volatile boolean mIsLoop = false;

    /**
     * Held while a frame is resampled, scaled and written and while destroy releases the mixer and
     * track; the loop also waits on it to pace frames.
     */
    final Object mAudioSync = new Object();


    //////////////////////////
    //////////////////////////

    protected float mAudioVolume;

    /**
     * Fade flags and durations are read on every frame; setAudioItem replaces them with MultiTrack
     * defaults when its options enable a fade.
     */
    protected boolean mIsFadeIn = false;
    protected Time mFadeInDuration = new Time();

    protected boolean mIsFadeOut = false;
    protected Time mFadeOutDuration = new Time();


    //////////////////////////
    //////////////////////////


    //////////////////////////
    //////////////////////////

    protected long mElapseGap = 0;

    /**
     * Frames written since the last setAudioItem; zero marks the next frame as the one whose time
     * becomes mElapseGap, and when a listener is set every third frame sends a PLAY event.
     */
    protected long mAudioFrameCount = 0;

    //////////////////////////
    //////////////////////////


    //////////////////////////////////////////////////
    //////////////////////////////////////////////////

    public AudioPlayer(Context context) {

        // Order matters here: the track must exist before JBAudioMixer is built on it, and the
        // executor before startThread submits the loop, which writes nothing until the player is
        // unpaused and an item is set.
        Log.aInit();

        //////////////////////////
        //////////////////////////

        mContext = context;

        mAudioVolume = getDefaultAudioVolume();

        mAudioItem = new AtomicReference<>();

        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // AudioTrack Setting _S
        // AudioTrack Setting _S

        makeAudioTrack();

        // AudioTrack Setting _E
        // AudioTrack Setting _E

        //////////////////////////
        //////////////////////////

        if (mDecoderThreadExecutor == null) {

            // Bounded to 500 pending tasks; with its one thread busy running the loop, later
            // submissions stay queued.
            BlockingQueue<Runnable> exportQueue = new LinkedBlockingQueue<>(500);
            mDecoderThreadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, exportQueue);
        }

        //////////////////////////
        //////////////////////////

        mJBAudioMixer = new JBAudioMixer(mAudioTrack);


        //////////////////////////
        //////////////////////////

        startThread();
    }

    /**
     * Marks the player paused and destroyed first so the loop leaves both while loops after its
     * current frame, then releases the mixer and track under mAudioSync so a frame in progress
     * finishes its write before they go away. Nothing in this class restarts the loop afterwards.
     */
    public void destroy() {
        Log.aDestroy();

        //////////////////////////
        //////////////////////////

        mContext = null;

        try
        {
            mPause = true;

            mDestroyed = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        //////////////////////////////////////////////////
        //////////////////////////////////////////////////

        synchronized (mAudioSync) {
        if (mJBAudioMixer != null) {
            mJBAudioMixer.destroy();
            mJBAudioMixer = null;
        }

        if (mAudioTrack != null)
        {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
        }

        //////////////////////////
        //////////////////////////

        if (mDecoderThreadExecutor != null)
        {
            try
            {
                // shutdown does not interrupt the running loop; it ends on its own once it sees
                // mDestroyed.
                mDecoderThreadExecutor.shutdown();
                mDecoderThreadExecutor = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        //////////////////////////////////////////////////
        //////////////////////////////////////////////////


        //////////////////////////////////////////////////
        //////////////////////////////////////////////////

        if (mAudioItem != null && mAudioItem.get() != null) {

            mAudioItem.get().destroy();
            mAudioItem = null;
        }

        mAudioManager = null;

        mEventListener = null;


        //////////////////////////
        //////////////////////////
    }

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////


    public boolean isPlaying() {

        // Reports the requested state from mPause, not the AudioTrack's play state; it turns false
        // on its own when a non-looping item reaches its end.
        return !mPause;
    }

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////

    public void setPlayPause(boolean playPause) {

        // Same as the two-argument form with no callback.
        setPlayPause(playPause, null);
    }

    /**
     * Acts only on a change of state, so repeated calls change nothing apart from the callback,
     * which runs synchronously on the caller's thread in every case.
     */
    public void setPlayPause(boolean playPause, Runnable run) {

        //////////////////////////
        //////////////////////////

        if (playPause) {

            if (mPause) {

                mPause = false;

                //////////////////////////
                //////////////////////////

                mAudioStarted = System.nanoTime() - (mAudioElapsed * 1000);
                // Rebases mAudioStarted so that now minus it equals the saved elapsed time, then
                // recomputes elapsed from it; e.g. elapsed 3,000,000 us puts the start
                // 3,000,000,000 ns before now, and recomputing yields about 3,000,000 again, so
                // resume continues from the paused position.
                mAudioElapsed = (System.nanoTime() - mAudioStarted) / 1000;
                if (mAudioTrack != null) {

                    // Flushing before play drops data left in the track from before the pause, so
                    // playback resumes with fresh frames from the loop.
                    mAudioTrack.flush();
                    mAudioTrack.play();
                }
            }

        } else {

            if (!mPause) {

                mPause = true;

                //////////////////////////
                //////////////////////////

                if (mAudioTrack != null) {

                    // Pause stops output first, then flush discards the buffered frames so they
                    // are not heard on the next resume.
                    mAudioTrack.pause();
                    mAudioTrack.flush();
                }
            }
        }

        //////////////////////////
        //////////////////////////

        if (run != null) {

            run.run();
        }
    }

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////

    protected void startThread() {
        // Each pass of the inner loop handles one frame: end-of-item check, buffer read, format
        // and gain processing and write under mAudioSync, clock update and listener notification,
        // then a timed wait that fills the rest of a roughly 10 ms period.
        Log.t("START THREAD!!!!!!!!!");

        //////////////////////////
        //////////////////////////

        if (mDecoderThreadExecutor != null) {

            mDecoderThreadExecutor.execute(() -> {

                while (!mDestroyed) {

                    //////////////////////////
                    while (!mPause) {

                        // Start of this pass, used below to subtract the pass's own duration from
                        // the pacing wait.
                        long lastRunnedTime = System.nanoTime();

                        // leaving this block always falls through to the wait below
                        frame:
                        if (mAudioItem != null && mAudioItem.get() != null) {


                            try {

                                // End of the item in the same units as mAudioElapsed, set by
                                // setAudioItem to the duration of the requested time range.
                                long tlEnd = mAudioItem.get().getAssetInfo().endTime.getValue();

                                ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////
                                // AUDIO : ADJUST ELAPSED TIME
                                ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////

                                if (mAudioElapsed >= tlEnd) {

                                    // End reached: looping restarts from zero, otherwise playback
                                    // pauses and the listener is told; both cases skip this pass's
                                    // read and write.
                                    if (mIsLoop) {

                                        Log.a("AudioPlayer Loop Triggered.");

                                        //////////////////////////
                                        //////////////////////////

                                        mAudioItem.get().seekTo(0, true);

                                        //////////////////////////
                                        //////////////////////////

                                        try {

                                            // Gives the seek a short head start before the clock
                                            // is reset; an interrupt here is ignored and the loop
                                            // carries on.
                                            Thread.sleep(50);

                                        } catch (Exception e) {
                                        }

                                        //////////////////////////
                                        //////////////////////////

                                        mAudioStarted = System.nanoTime();
                                        mAudioElapsed = 0;

                                    } else {

                                        // Sets mPause, so the inner loop ends after this pass;
                                        // since mAudioElapsed stays past the end, resuming without
                                        // a new item takes this branch again on the next pass.
                                        setPlayPause(false);
                                        Log.a("setPlayPause:");

                                        if (mEventListener != null) {

                                            mEventListener.onAudioPlayerEvented(this, mAudioItem.get().getAssetInfo().getTimeRange().getEnd(), 1f, Event.PAUSE);
                                        }
                                    }

                                    break frame;
                                }

                                ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////

                                if (mAudioItem.get().getPrimaryTrack() != null) {

                                    // Checked on every frame, so a primary track found paused
                                    // between frames is resumed before the next read.
                                    if (mAudioItem.get().getPrimaryTrack().isPause()) {

                                        mAudioItem.get().getPrimaryTrack().setResume();
                                    }
                                }

                                //////////////////////////
                                //////////////////////////

                                AudioBuffer audioBuffer = mAudioItem.get().read(true);
                                // The lock is held from the null check through the write, so
                                // destroy cannot release the mixer or track mid-frame; a blocking
                                // write therefore also holds destroy back until it returns.
                                synchronized (mAudioSync) {
                                // A null buffer skips the frame with the clock unchanged, and the
                                // loop moves on to the pacing wait.
                                if (audioBuffer == null || mJBAudioMixer == null) {

                                    break frame;
                                }

                                //////////////////////////
                                //////////////////////

                                if (audioBuffer.sampleRate != GlobalCodec.getAudioSampleRate() || audioBuffer.channelCount != GlobalCodec.getAudioChannelCount()) {

                                    ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////
                                    // AUDIO : RESAMPLE TO AUDIOTRACK INIT CONDITION
                                    ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////

                                    mJBAudioMixer.resampleData(audioBuffer);

                                    // After resampleData, the buffer's format fields are set to
                                    // the track's format so later code treats it as converted; the
                                    // channel count is fixed at 2 to match the stereo track.
                                    audioBuffer.sampleRate = GlobalCodec.getAudioSampleRate();
                                    audioBuffer.channelCount = 2;
                                }


                                ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////
                                // AUDIO : CHANGE VOLUME
                                ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////

                                byte[] data = audioBuffer.data;

                                // FADE_IN
                                float fadeInRate;
                                // Fade-in gain rises linearly from 0 at the start to 1 at the
                                // fade-in duration; e.g. a 2,000,000 duration at elapsed 500,000
                                // gives 0.25.
                                if (mIsFadeIn && mAudioElapsed <= mFadeInDuration.getValue()) {

                                    fadeInRate = (float)mAudioElapsed / (float)mFadeInDuration.getValue();

                                } else {

                                    fadeInRate = 1f;
                                }

                                // FADE_OUT
                                float fadeOutRate;
                                // Fade-out applies only when not looping and within the last
                                // fade-out duration before tlEnd; e.g. tlEnd 10,000,000 and
                                // duration 2,000,000 at elapsed 9,000,000 gives 1 - 1,000,000 /
                                // 2,000,000 = 0.5, reaching 0 at the end.
                                if (mIsFadeOut && !mIsLoop && mAudioElapsed >= tlEnd - mFadeOutDuration.getValue()) {

                                    fadeOutRate = (1f - ((float) (mAudioElapsed - (tlEnd - mFadeOutDuration.getValue())) / (float) mFadeOutDuration.getValue()));

                                } else {

                                    fadeOutRate = 1f;
                                }

                                // Clamping keeps both gains within 0..1 whatever elapsed value
                                // reaches this point.
                                if (fadeInRate > 1f) {

                                    fadeInRate = 1f;

                                } else if (fadeInRate < 0f) {

                                    fadeInRate = 0f;
                                }

                                if (fadeOutRate > 1f) {

                                    fadeOutRate = 1f;

                                } else if (fadeOutRate < 0f) {

                                    fadeOutRate = 0f;
                                }

                                // The smaller gain wins, so overlapping fades never boost each
                                // other; e.g. 0.8 and 0.3 give 0.3.
                                float fadeRate = Math.min(fadeInRate, fadeOutRate);

                                // destroy() clears the mixer under mAudioSync, which this frame
                                // holds, so it is checked again just before use.
                                if (mJBAudioMixer == null) {

                                    break frame;
                                }

                                // Volume and fade gain are applied together to the 16-bit samples;
                                // the result replaces data and is checked for null before writing.
                                data = mJBAudioMixer.changeVolumeByShort(data, mAudioVolume, fadeRate);

                                //////////////////////////
                                //////////////////////////

                                if (mAudioTrack == null || data == null) {

                                    break frame;
                                }

                                // The blocking write returns only once the data is queued in the
                                // track, which holds the loop back when the track's buffer is
                                // full.
                                int writeRet = mAudioTrack.write(data, 0, data.length, AudioTrack.WRITE_BLOCKING);

                                // A negative result is an error code and a smaller count a partial
                                // write; both are only logged and the frame is not retried.
                                if (writeRet < 0 || data.length != writeRet) {

                                    Log.a("AudioTrack write ret: " + writeRet);
                                }
                                }


                                ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////
                                // AUDIO : ADJUST ELAPSED TIME
                                ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////

                                AssetInfo assetInfo = mAudioItem.get().getAssetInfo();

                                // Elapsed is the item's presentation time minus the asset offset,
                                // then shifted so the first frame after setAudioItem reads as
                                // zero.
                                long offset = assetInfo.offsetTime.getValue();
                                long audioPresentationTime = mAudioItem.get().getElapsedTime();

                                assetInfo.introRange.getDurationValue();

                                mAudioElapsed = (audioPresentationTime - offset);
                                if (mAudioFrameCount != 0) {

                                    mAudioElapsed = mAudioElapsed - mElapseGap;

                                } else {

                                    // First frame: its offset-adjusted time becomes the gap
                                    // subtracted from all later frames; e.g. presentation
                                    // 1,200,000 with offset 200,000 gives a gap of 1,000,000, so a
                                    // later 1,500,000 yields elapsed 300,000.
                                    mElapseGap = mAudioElapsed;
                                    mAudioElapsed = 0;
                                }
                                mAudioFrameCount++;


                                // The listener sees one PLAY call per three frames written.
                                if (mEventListener != null && mAudioFrameCount % 3 == 0) {

                                    long assetDuration = assetInfo.getTimeRange().getDurationValue();
                                    // 23220 us is about one 1024-sample frame at 44.1 kHz
                                    long audioTlElapsed = (mAudioElapsed - 23220);
                                    // Progress is the lagged elapsed time over the asset duration,
                                    // clamped to 0..1; e.g. elapsed 5,023,220 with a 10,000,000
                                    // duration reports 5,000,000 and 0.5.
                                    float audioProgress = Math.min(1f, Math.max(0f, (float)audioTlElapsed / assetDuration));

                                    mEventListener.onAudioPlayerEvented(this, new Time(audioTlElapsed), audioProgress, Event.PLAY);
                                }

                                // After reporting, elapsed is pushed 13,220 ahead; this raised
                                // value is what the next pass compares against tlEnd and uses for
                                // fades, until that pass's update recomputes it from the
                                // presentation time.
                                mAudioElapsed = mAudioElapsed + 13220;

                                //////////////////////////
                                //////////////////////////

                                if (audioBuffer.isEOS) {

                                    Log.a("AudioPlayerIssue get EOS");
                                    // End of stream forces elapsed past tlEnd, so the next pass
                                    // takes the end branch and loops or pauses even if the
                                    // presentation time stopped short of the end.
                                    mAudioElapsed = tlEnd + 23220;
                                }


                            } catch (Exception e) {
                                // An exception from the item, mixer or track is printed and the
                                // pass continues to the wait, so one failed frame does not end the
                                // loop.
                                e.printStackTrace();
                            }

                        }


                        //////////////////////////
                        //////////////////////////
                        //////////////////////////

                        long delay = 9993404 - (System.nanoTime() - lastRunnedTime);
                        // The pass targets a period of 9,993,404 ns; e.g. a pass that took
                        // 4,000,000 ns waits 5,993,404 ns, split into 5 ms and 993,404 ns for
                        // Object.wait, while a pass longer than the period starts the next at
                        // once.
                        if (delay > 0)
                        {


                            synchronized (mAudioSync)
                            {
                                try {

                                    // Waiting on mAudioSync releases the lock for the duration, so
                                    // destroy can take it while the loop sleeps.
                                    mAudioSync.wait(delay / 1000000, (int)(delay % 1000000));
                                }
                                catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    //////////////////////////
                }
            });
        }
    }

    /**
     * Shuts down the executor without interrupting the running loop, which continues until
     * mDestroyed is set; unlike destroy, it keeps the executor reference.
     */
    protected void stopThread() {

        if (mDecoderThreadExecutor != null) {

            try
            {
                mDecoderThreadExecutor.shutdown();
            }
            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////

    public void setOnEventListener(OnEventListener listener) {

        mEventListener = listener;
    }

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////

    public void makeAudioTrack() {

        // The buffer holds at least 200 ms: 44100 * 2 bytes * 200 / 1000 = 17,640 bytes per
        // channel, times the 2 channels from the stereo mask's bit count, gives 35,280 bytes, used
        // unless the platform minimum is larger.
        int minBufferSize = AudioTrack.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        int channelCount = Integer.bitCount(
                AudioFormat.CHANNEL_OUT_STEREO);

        int bufferSize = Math.max(minBufferSize, channelCount * (44100 * 2 * APPLICATION_AUDIO_PERIOD_MS / 1000));

        // Fixed 44100 Hz, 16-bit stereo, so each frame is 4 bytes.
        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
    }


    //////////////////////////////////////////////////
    //////////////////////////////////////////////////

    public float getDefaultAudioVolume() {

        // Initial mAudioVolume, passed to the mixer as the volume factor for every frame until
        // setAudioVolume changes it.
        return 0.6f;
    }

    /**
     * Takes effect on the next frame written; the value goes to the mixer as given.
     */
    public void setAudioVolume(float volume) {

        mAudioVolume = volume;
    }


    /**
     * Takes effect from the next frame; a later setAudioItem overrides the flag and, when fade-in
     * is enabled, replaces the duration with the MultiTrack default.
     */
    public void setFadeIn(boolean isFadeIn, long duration) {

        mIsFadeIn = isFadeIn;
        mFadeInDuration = Time.valueOf(duration);
    }

    /**
     * As with setFadeIn, a later setAudioItem overrides both the flag and, when enabled, the
     * duration.
     */
    public void setFadeOut(boolean isFadeOut, long duration) {

        mIsFadeOut = isFadeOut;
        mFadeOutDuration = Time.valueOf(duration);
    }

    /**
     * Read at each end-of-item check and fade-out decision; setAudioItem overwrites it with its
     * LOOP option, which defaults to true.
     */
    public void setLoop(boolean isLoop) {

        mIsLoop = isLoop;
    }

    public void setAudioPreset() {

    }

    /**
     * Option maps are keyed by the key's string form, so entries must be put under key.toString(),
     * as putObject does.
     */
    protected boolean containsKey(HashMap<String, Object> map, MusicParsableKey key) {

        return map.containsKey(key.toString());
    }

    protected Object getObject(HashMap<String, Object> map, MusicParsableKey key) {

        return map.get(key.toString());
    }

    protected void putObject(OptionMap optionMap, Object object, MusicParsableKey key) {

        optionMap.put(key.toString(), object);
    }

    /**
     * Reads each option with a default when absent (generated id, zero ranges and offset, fade-in
     * off, fade-out and loop on, no descriptors or path); a present value of the wrong type throws
     * ClassCastException from the casts. It then builds the AssetInfo, updates the player's loop
     * and fade settings, and replaces the current item only when the path or asset info differs.
     */
    public void setAudioItem(HashMap<String, Object> setAudioOption) {

        int identifier = View.generateViewId();
        if (containsKey(setAudioOption, MusicParsableKey.ID)) {

            identifier = (int) getObject(setAudioOption, MusicParsableKey.ID);
        }
        Log.a("identifier:" + identifier);

        TimeRange timeRange =  TimeRange.zero();
        if (containsKey(setAudioOption, MusicParsableKey.TIME_RANGE)) {

            timeRange = (TimeRange)getObject(setAudioOption, MusicParsableKey.TIME_RANGE);
        }

        TimeRange introRange = TimeRange.zero();
        if (containsKey(setAudioOption, MusicParsableKey.INTRO_RANGE)) {

            introRange = (TimeRange)getObject(setAudioOption, MusicParsableKey.INTRO_RANGE);
        }

        double introSeconds = 0;
        if (containsKey(setAudioOption, MusicParsableKey.NATURAL_INTRO_SECONDS)) {

            introSeconds = (double)getObject(setAudioOption, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }

        TimeRange loopRange = TimeRange.zero();
        if (containsKey(setAudioOption, MusicParsableKey.LOOP_RANGE)) {

            loopRange = (TimeRange)getObject(setAudioOption, MusicParsableKey.LOOP_RANGE);
        }

        Time offsetTime = Time.zero();
        if (containsKey(setAudioOption, MusicParsableKey.OFFSET_TIME)) {

            offsetTime = (Time)getObject(setAudioOption, MusicParsableKey.OFFSET_TIME);
        }

        TimeRange compositionRange = TimeRange.zero();
        if (containsKey(setAudioOption, MusicParsableKey.COMPOSITION_RANGE)) {

            compositionRange = (TimeRange)getObject(setAudioOption, MusicParsableKey.COMPOSITION_RANGE);
        }

        boolean isFadeIn = false;
        if (containsKey(setAudioOption, MusicParsableKey.FADE_IN)) {

            isFadeIn = (boolean)getObject(setAudioOption, MusicParsableKey.FADE_IN);
        }

        boolean isFadeOut = true;
        if (containsKey(setAudioOption, MusicParsableKey.FADE_OUT)) {

            isFadeOut = (boolean)getObject(setAudioOption, MusicParsableKey.FADE_OUT);
        }

        boolean isLoop = true;
        if (containsKey(setAudioOption, MusicParsableKey.LOOP)) {

            isLoop = (boolean)getObject(setAudioOption, MusicParsableKey.LOOP);
        }

        AssetFileDescriptor primaryAFD = null;
        if (containsKey(setAudioOption, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {

            primaryAFD = (AssetFileDescriptor) getObject(setAudioOption, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }

        AssetFileDescriptor secondaryAFD = null;
        if (containsKey(setAudioOption, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {

            secondaryAFD = (AssetFileDescriptor) getObject(setAudioOption, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }

        //////////////////////////////////////////////////
        //////////////////////////////////////////////////

        ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////
        // AUDIO ITEM : CREATE
        ////////// ////////// ////////// ////////// ////////// ////////// ////////// ////////////

        AssetInfo assetInfo = new AssetInfo();

        assetInfo.startTime = Time.valueOf(0L);
        // The item's end time is the length of the requested range, so playback runs from zero to
        // that duration wherever the range starts.
        assetInfo.endTime = new Time(timeRange.getDuration());

        assetInfo.introSeconds = Time.valueOf(introSeconds);
        assetInfo.introRange = new TimeRange(introRange);
        assetInfo.offsetTime = new Time(offsetTime);
        // The loop segment starts where the intro ends and lasts the loop range's duration; the
        // loop range's own start is not used.
        assetInfo.loopRange = new TimeRange(introRange.getEnd(), loopRange.getDuration());

        assetInfo.loop = isLoop;

        ///////////////////////

        mIsLoop = isLoop;

        ///////////////////////

        if (isFadeIn) {

            // An enabled fade uses the MultiTrack default duration, replacing any set through
            // setFadeIn or setFadeOut; a disabled fade keeps the old duration but clears the flag.
            mFadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());
        }

        if (isFadeOut) {

            mFadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());
        }

        mIsFadeIn = isFadeIn;
        mIsFadeOut = isFadeOut;

        ///////////////////////

        assetInfo.passRanges.add(new TimeRange(0, timeRange.getStartValue()));
        assetInfo.fileDuration.setValue(timeRange.getDurationValue());
        // These are the same Time objects the player holds, until setFadeIn or setFadeOut assign
        // new ones.
        assetInfo.fadeInDuration = mFadeInDuration;
        assetInfo.fadeOutDuration = mFadeOutDuration;

        ///////////////////////

        long tlOffset = timeRange.getStartValue();
        long audioOffset = introRange.getDurationValue();
        offsetTime.getValue();
        // The skipped start shrinks by the intro length when the range starts after the intro;
        // e.g. a range starting at 5,000,000 with a 2,000,000 intro gives a pass range built from
        // 3,000,000, otherwise the range start itself is used.
        if (tlOffset > audioOffset) {

            assetInfo.passRanges.set(0, new TimeRange(0, tlOffset - audioOffset));
        }

        assetInfo.makeSegments();


        ///////////////////////
        ///////////////////////

        String primaryFilePath = null;
        if (containsKey(setAudioOption, MusicParsableKey.PRIMARY_FILE_PATH)) {

            primaryFilePath = (String)getObject(setAudioOption, MusicParsableKey.PRIMARY_FILE_PATH);
        }

        //////////////////////////////////////////////////
        //////////////////////////////////////////////////
        // 기존 AudioItem 과 다른 AudioItem을 생성하려고 하는가?
        //////////////////////////////////////////////////
        //////////////////////////////////////////////////

        boolean isNeedToCreateAudioItem = true;
        if (mAudioItem != null && mAudioItem.get() != null) {

            boolean isAssetInfoChanged = !mAudioItem.get().getAssetInfo().compare(assetInfo);

            // A missing path, or one matching the current item's URI string case-insensitively,
            // recreates only when the asset info changed; a different path always recreates, and
            // the old item is destroyed before the new one is built.
            if (primaryFilePath == null || primaryFilePath.equalsIgnoreCase(String.valueOf(mAudioItem.get().getPrimaryUri()))) {

                isNeedToCreateAudioItem = isAssetInfoChanged;
            }

            if (isNeedToCreateAudioItem) {

                resetAudioItem();
            }
        }

        // Without a current item the flag keeps its initial true, so the first call always creates
        // one; on return the current item and clock stay untouched, though the loop and fade
        // settings above are already updated.
        if (!isNeedToCreateAudioItem) {

            return;
        }

        //////////////////////////////////////////////////
        //////////////////////////////////////////////////

        AudioItem audioItem;

        // With both an intro and a loop range the item gets both descriptors; otherwise the intro
        // range moves into the loop range, the intro is cleared, and only the primary descriptor
        // is passed.
        if (introRange.getDurationValue() > 0 && loopRange.getDurationValue() > 0) {

            Log.i(TAG, "AddAudioItem create with Intro  loop: " + assetInfo.loopRange + " intro:" + assetInfo.introRange);
            audioItem = new AudioItem(mContext, identifier, primaryFilePath != null ? Uri.parse(primaryFilePath) : null, null, primaryAFD, secondaryAFD, assetInfo);

        } else {

            Log.i(TAG, "AddAudioItem create without Intro  loop: " + assetInfo.loopRange + " intro:" + assetInfo.introRange);

            assetInfo.loopRange = assetInfo.introRange.clone();
            assetInfo.introRange = new TimeRange();
            audioItem = new AudioItem(mContext, identifier, primaryFilePath != null ? Uri.parse(primaryFilePath) : null, primaryAFD, assetInfo);
        }

        // Initialisation and audio-only mode are applied before the item is published through
        // mAudioItem, so the loop never reads it half set up.
        audioItem.initAudioItem();
        audioItem.setAudioOnly();

        ////////////

        mAudioFrameCount = 0;
        // With the frame count reset, the next written frame recomputes mElapseGap, so the new
        // item's position starts at zero.
        mAudioStarted = System.nanoTime();
        mAudioElapsed = 0;

        if (mAudioItem == null) {

            // Recreated because destroy sets the reference to null.
            mAudioItem = new AtomicReference<>();
        }
        mAudioItem.set(audioItem);
        mAudioItem.get().setEnable();
    }

    public void modifyAudioItem(HashMap<String, Object> setAudioOption) {

    }

    /**
     * Destroys the current item and empties the reference but keeps the reference itself; the loop
     * then skips reading until setAudioItem installs another item, and the clocks are not reset
     * here.
     */
    public void resetAudioItem() {

        if (mAudioItem != null && mAudioItem.get() != null) {

            mAudioItem.get().destroy();
            mAudioItem.set(null);
        }
    }

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
}
