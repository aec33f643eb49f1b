/*
 * Wraps one decoder (JBAudioDecoderSync) for a single audio asset and hands out its decoded
 * AudioBuffer frames. The constructor fixes the mode for good: default mode decodes primaryUri
 * into primaryTrack, and JB mode decodes secondaryUri into secondaryTrack. In JB mode an intro,
 * decoded from the primary source, plays first and is then mixed into the loop frames. Callers
 * must run initAudioItem before read, prepare, seekTo or setCallback. read sends work to
 * readNormal or readJB, which update mElapsedTime (source position) while read advances
 * mOutElapsedTime (output position). seekTo resets both clocks and the intro carry-over buffer,
 * and release or reset tears the decoders down.
 */
package com.privodex.av.engine.legacy.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.GlobalCodec;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.decoder.DecoderCallback;
import com.privodex.av.engine.legacy.decoder.JBAudioDecoderSync;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Audio Decoder를 생성하고 buffer를 가져와서 제공하는 역할을 합니다.
 * AUDIO_MODE_DEFAULT는 primary track을 사용하고,
 * AUDIO_MODE_JBMUSIC는 secondary track(인트로/루프)을 사용합니다.
 */
public class AudioItem {

    /**
     * Used only as the log tag in printLog.
     */
    protected String TAG = "AudioItem";


    /**
     * The context and the Uri or AssetFileDescriptor sources are handed to the JBAudioDecoderSync
     * constructor in initAudioItem. release keeps the context and URIs, so reset can build the
     * decoders again.
     */
    protected Context context;
    protected Uri primaryUri;
    protected Uri secondaryUri;
    protected AssetFileDescriptor mPrimaryAfd;
    protected AssetFileDescriptor mSecondaryAfd;

    /**
     * The timing settings shared by every read and seek path (start, end, offset, intro and loop
     * ranges, music duration). release and destroy set it to null, and most methods dereference it
     * without a check, so seekTo alone guards against null.
     */
    protected AssetInfo mAssetInfo;

    /**
     * Passed to each decoder this item creates and returned by getItemId.
     */
    protected int mId;


    /**
     * initAudioItem creates only the track for the current mode, so in practice at most one of
     * these two is non-null. Because of this, the getters that try primaryTrack first and then
     * secondaryTrack end up reading the active track.
     */
    protected JBAudioDecoderSync primaryTrack = null;
    protected JBAudioDecoderSync secondaryTrack = null;

    //AUDIO_MODE - 0:AUDIO_MODE_DEFAULT, 1:AUDIO_MODE_JBMUSIC)
    protected int audioMode;

    protected boolean isCompletedMusic = false; // makeLoopBuffer 호출 여부 flag

    /**
     * In encode mode, initAudioItem blocks until the intro is ready, readJB waits for queued
     * buffers and does not drop loop buffers, and setLoop does not seek.
     */
    protected boolean isEncode = false;

    /**
     * Holds the result of the last initAudioItem call. A setup failure or an exception leaves it
     * false.
     */
    protected boolean isInited = false; //초기화 여부 flag



    /**
     * Computed lazily on the first readNormal or readJB as 1,000,000 divided by (sampleRate /
     * 1024) microseconds per 1024-sample frame. For 44100 Hz this is 1e6 / 43.066, which gives
     * 23219 us. A value of 0 means it has not been computed yet, and nothing in this class sets it
     * back to 0.
     */
    protected long mFramePerUS = 0;
    protected float mFrameRate = 0;



    public static final int AUDIO_MODE_DEFAULT = 0; // primary track 사용
    public static final int AUDIO_MODE_JBMUSIC = 1; // secondary track(인트로/루프) 사용

    /**
     * Set only by setAudioOnly. It changes the time base used in seekTo and turns on the
     * end-of-range cutoff and the buffer waits in read.
     */
    protected boolean isAudioOnly = false;

    /**
     * Counts read calls, including those that return null. readJB uses a count of 0 to place the
     * intro index at the offset on the very first read.
     */
    protected long readCount = 0;

    /**
     * Set by prepare and setPrepare, and reported by isPrepared.
     */
    protected boolean mIsPrepared;


    /**
     * Default mode. prepare and read use primaryTrack, decoded from primaryUri or primaryAfd.
     */
    public AudioItem(Context context, int id, Uri primaryUri,
                     AssetFileDescriptor primaryAfd, AssetInfo assetInfo) {
        this.context = context;
        this.primaryUri = primaryUri;
        this.mPrimaryAfd = primaryAfd;
        this.mAssetInfo = assetInfo;
        this.audioMode = AUDIO_MODE_DEFAULT;
        this.mId = id;
    }

    /**
     * JB mode with no file descriptors. initAudioItem then needs secondaryUri to be non-null, or
     * it fails.
     */
    public AudioItem(Context context, int id, Uri primaryUri, Uri secondaryUri, AssetInfo assetInfo) {
        this.context = context;
        this.primaryUri = primaryUri;
        this.secondaryUri = secondaryUri;
        this.audioMode = AUDIO_MODE_JBMUSIC;
        this.mAssetInfo = assetInfo;
        this.mId = id;
    }

    /**
     * JB mode with both descriptors. The secondary source feeds the loop decoder, and the primary
     * source is used only to prepare the intro buffer.
     */
    public AudioItem(Context context, int id, Uri primaryUri, Uri secondaryUri,
                     AssetFileDescriptor primaryAfd, AssetFileDescriptor secondaryAfd, AssetInfo assetInfo) {
        this.context = context;
        this.primaryUri = primaryUri;
        this.secondaryUri = secondaryUri;
        this.mPrimaryAfd = primaryAfd;
        this.mSecondaryAfd = secondaryAfd;

        this.audioMode = AUDIO_MODE_JBMUSIC;

        this.mAssetInfo = assetInfo;
        this.mId = id;
    }

    /**
     * Default mode with only a Uri. mPrimaryAfd stays null.
     */
    public AudioItem(Context context, int id, Uri primaryUri, AssetInfo assetInfo) {
        this.context = context;
        this.primaryUri = primaryUri;
        this.mAssetInfo = assetInfo;
        this.audioMode = AUDIO_MODE_DEFAULT;
        this.mId = id;
    }

    /**
     * Drops decoded buffers already queued in each existing track. seekTo calls this last so that
     * no frames from before the seek survive. Exceptions are printed and swallowed.
     */
    public void clearBuffer() {
        try {
            if (primaryTrack != null)
                primaryTrack.clearBuffer();

            if (secondaryTrack != null)
                secondaryTrack.clearBuffer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source-timeline position in microseconds of the most recent frame read. In JB mode it
     * includes the intro duration and decides whether readJB is in its intro or its loop phase.
     */
    protected long mElapsedTime = 0;

    /**
     * Loop flag from setLoop. It controls the modulo wrapping in seekTo and the wrap back to the
     * offset inside the intro phase of readJB.
     */
    protected boolean loop;

    /**
     * Output-timeline clock. read stamps each frame's elapsedTime with it and then advances it by
     * one frame duration, and seekTo resets it.
     */
    protected long mOutElapsedTime = 0;

    /**
     * Unlike release, destroy also sets context to null. After it, reset would hand a null context
     * to the new decoders.
     */
    public void destroy() {
        if (primaryTrack != null) {
            primaryTrack.destroy();
            primaryTrack = null;
        }

        if (secondaryTrack != null) {
            secondaryTrack.destroy();
            secondaryTrack = null;
        }

        isInited = false;
        mPrimaryAfd = null;
        mSecondaryAfd = null;
        mAssetInfo = null;
        context = null;
    }

    public AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    public int getAudioMode() {
        return audioMode;
    }

    /**
     * Counts the frames queued in the active track. prepare compares this with 5 to decide whether
     * it needs to seek and refill.
     */
    public int getBufferSize() {
        if (audioMode == AUDIO_MODE_DEFAULT) {
            if (primaryTrack != null)
                return primaryTrack.getAudioBuffers().size();
        } else {
            if (secondaryTrack != null)
                return secondaryTrack.getAudioBuffers().size();
        }
        return 0;
    }

    /**
     * Uses the first track that exists. Returns 0 before initAudioItem or after release.
     */
    public int getChannelCount() {
        if (primaryTrack != null) {
            return primaryTrack.getChannelCount();
        } else if (secondaryTrack != null) {
            return secondaryTrack.getChannelCount();
        }

        return 0;
    }


    /**
     * Play duration of whichever track exists. Returns 0 if no track exists or its asset info is
     * null.
     */
    public long getDuration() {
        if (primaryTrack != null && primaryTrack.getAssetInfo() != null) {
            return primaryTrack.getAssetInfo().getPlayDuration();
        } else if (secondaryTrack != null && secondaryTrack.getAssetInfo() != null) {
            return secondaryTrack.getAssetInfo().getPlayDuration();
        }

        return 0;
    }

    public long getElapsedTime() {
        return mElapsedTime;
    }

    public int getItemId() {
        return this.mId;
    }

    public long getOutElapsedTime() {
        return mOutElapsedTime;
    }

    public AssetFileDescriptor getPrimaryAfd() {
        return mPrimaryAfd;
    }

    /**
     * Returns the track for the current mode, which is secondaryTrack in JB mode despite the name.
     * prepare, readJB and readNormal use this as the active track.
     */
    public JBAudioDecoderSync getPrimaryTrack() {
        if (audioMode == AUDIO_MODE_DEFAULT) {
            return primaryTrack;
        } else {
            return secondaryTrack;
        }
    }

    public Uri getPrimaryUri() {
        return primaryUri;
    }

    /**
     * Maps mElapsedTime through the asset info, so mAssetInfo must be non-null. That rules out
     * calls after release or destroy.
     */
    public long getRealTime() {
        return mAssetInfo.getRealTime(mElapsedTime);
    }

    public int getSampleRate() {
        if (primaryTrack != null) {
            return primaryTrack.getSampleRate();
        } else if (secondaryTrack != null) {
            return secondaryTrack.getSampleRate();
        }

        return 0;
    }


    long tempIdentifier = 0;

    /**
     * Remembers a frame that was peeked and already shifted, so that polling the same object later
     * does not add the intro duration a second time.
     */
    private AudioBuffer shiftedPeekBuffer = null;


    /**
     * Takes the next loop frame from secondaryTrack: it polls the frame when bRemove is set and
     * peeks it otherwise. It keeps the decoder timestamp in orgPresentationTime and shifts
     * presentationTimeUs by the intro duration. For example, with a 5,000,000 us intro, decoder
     * time 1,000,000 becomes 6,000,000. Returns null if the track is missing or empty.
     */
    public AudioBuffer getSecondData(boolean bRemove) {
        if (secondaryTrack != null) {
            AudioBuffer mAudioBuffer = null;
            if (bRemove) {
                mAudioBuffer = secondaryTrack.pollFirst(); //remove 요청에 대해서만 buffer 삭제
            } else {
                mAudioBuffer = secondaryTrack.peekFirst();
            }

            if (mAudioBuffer != null) {

                long offset = mAssetInfo.offsetTime.getValue();
                long introEnd = mAssetInfo.introRange.getDurationValue();
                long introDuration = mAssetInfo.introSeconds.getValue();

                long sum = introEnd;
                // A peek followed by a poll returns the same object, so the identity check applies
                // the shift only once. A frame that is peeked again without being removed is also
                // not shifted again.
                if (mAudioBuffer != shiftedPeekBuffer) {
                    mAudioBuffer.orgPresentationTime = mAudioBuffer.info.presentationTimeUs;
                    mAudioBuffer.info.presentationTimeUs += sum;
                }
                shiftedPeekBuffer = bRemove ? null : mAudioBuffer;

                // Follows the shifted timestamp, so in the loop phase the elapsed time stays past
                // the intro duration.
                mElapsedTime = mAudioBuffer.info.presentationTimeUs;

                // The decoder marked a wrap back to the loop start. The elapsed time and intro
                // index jump back to the offset, and any intro carry-over is dropped so it is not
                // mixed into the restarted loop.
                if (mAudioBuffer.isLoopReset) {
                    mElapsedTime = offset; // offset

                    int offsetIntro = secondaryTrack.findIntroIndex(offset);
                    secondaryTrack.setIntroIndex(offsetIntro);

                    clearTempBuffer();

                    Log.a("audio LoopReset mElapsedTime:" + mElapsedTime + " timeStamp:" + mAudioBuffer.info.presentationTimeUs + " sum:" + sum);
                }
            }
            return mAudioBuffer;
        }

        return null;
    }

    public AssetFileDescriptor getSecondaryAfd() {
        return mSecondaryAfd;
    }

    public JBAudioDecoderSync getSecondaryTrack() {
        return secondaryTrack;
    }

    public Uri getSecondaryUri() {
        return secondaryUri;
    }

    /**
     * Creates and sets up only the decoder for the current mode. result is the decoder's setup
     * result. In JB mode with no secondary source the method returns false without creating
     * anything.
     */
    public boolean initAudioItem() {
        // 초기화 한다.
        tempIdentifier = System.currentTimeMillis();

        // Any exception during construction or setup leaves isInited false, and the method returns
        // that.
        try {
            boolean result = false;
            if (audioMode == AUDIO_MODE_DEFAULT) {
                primaryTrack = new JBAudioDecoderSync(context, mId, primaryUri, mPrimaryAfd, null, true, 0L);
                result = primaryTrack.setup(primaryUri, null, mAssetInfo, 0L);
            } else {
                if (secondaryUri != null || mSecondaryAfd != null) {
                    secondaryTrack = new JBAudioDecoderSync(context, mId, secondaryUri, mSecondaryAfd, null, true, 0L);
                    result = secondaryTrack.setup(secondaryUri, null, mAssetInfo, 0L);
                    // Marks the decoder's own asset info as belonging to a secondary track.
                    secondaryTrack.getAssetInfo().setIsSecondaryTrack(true);

                    long offset = mAssetInfo.offsetTime.getValue();
                    long introEnd = mAssetInfo.introRange.getDurationValue();
                    long loopRange = mAssetInfo.loopRange.getDurationValue();

                    // The intro is prepared only when the start offset falls inside the intro.
                    // Otherwise readJB never enters its intro phase and starts straight in the
                    // loop phase. The intro is decoded from the primary source through the
                    // secondary decoder.
                    if (offset <= introEnd) {
                        secondaryTrack.prepareIntroBuffer(primaryUri, mPrimaryAfd, offset);

                        if (isEncode) {
                            // Encode mode polls every millisecond until getIntroReady is true,
                            // with no upper bound on the wait.
                            while (!secondaryTrack.getIntroReady()) { // 인트로 버퍼 준비 대기
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    result = false;
                }
            }

            isInited = result;
        } catch (Exception e) {
            isInited = false;
            e.printStackTrace();
        }

        return isInited;
    }

    public boolean isAudioOnly() {
        return isAudioOnly;
    }

    /**
     * Forwards to the first existing track. Returns false when none exists.
     */
    public boolean isEnabled() {
        if (primaryTrack != null) {
            return primaryTrack.isEnabled();
        } else if (secondaryTrack != null) {
            return secondaryTrack.isEnabled();
        }
        return false;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * An active track that does not exist counts as paused.
     */
    public boolean isPause() {
        if (audioMode == AUDIO_MODE_DEFAULT) {
            if (primaryTrack != null)
                return primaryTrack.isPause();
        } else {
            if (secondaryTrack != null)
                return secondaryTrack.isPause();
        }

        return true;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    /**
     * Sets isCompletedMusic and passes time to prepareMixBuffer on the active track only.
     */
    public void makeLoopBuffer(long time) {
        isCompletedMusic = true;

        if (audioMode == AUDIO_MODE_DEFAULT) {
            if (primaryTrack != null) {
                primaryTrack.prepareMixBuffer(time);
            }
        } else {
            if (secondaryTrack != null) {
                secondaryTrack.prepareMixBuffer(time);
            }
        }
    }

    /**
     * Uses the asset's start time as the argument.
     */
    public void prepare() {
        prepare(mAssetInfo.startTime);
    }

    /**
     * If fewer than 5 frames are queued, it enables and resumes the active track, then seeks to
     * the asset offset, which also clears the queued buffers. Otherwise it keeps the queue and
     * calls setPause(0) on the active track. Either way, the active track must exist.
     */
    public void prepare(Time time) {
        mIsPrepared = true;
        if (getBufferSize() < 5) {
            if (!getPrimaryTrack().isEnabled()) {
                setEnable();
            }
            if (getPrimaryTrack().isPause()) {
                setResume();
            }
            seekTo(mAssetInfo.offsetTime.getValue(), false);
        } else {
            getPrimaryTrack().setPause(0);
        }
    }

    /**
     * Dumps the asset info held by each track's decoder. It dereferences primaryTrack and
     * secondaryTrack directly.
     */
    public void printLog() {

        {
            AssetInfo mInfo = primaryTrack.getAssetInfo();
            Log.e(TAG, "SetEnable ----- ");
            Log.e(TAG, "primaryTrack ----:");
            Log.i(TAG, "asset info start : " + mInfo.startTime);
            Log.i(TAG, "asset info end : " + mInfo.endTime);
            Log.i(TAG, "asset offsetTime : " + mInfo.offsetTime);
            Log.i(TAG, "asset intro duration : " + mInfo.introRange);
            Log.i(TAG, "asset intro range : " + mInfo.introRange + " / ");
            Log.i(TAG, "asset loop range : " + mInfo.loopRange + " / ");
            Log.i(TAG, "volume : " + mInfo.volume);
            Log.i(TAG, "fade in : " + mInfo.fadeInDuration);
            Log.i(TAG, "fade out : " + mInfo.fadeOutDuration);
            Log.i(TAG, "loop : " + mInfo.loop);
        }

        {
            AssetInfo mInfo = secondaryTrack.getAssetInfo();
            Log.e(TAG, "secondaryTrack ----:");
            Log.i(TAG, "asset info start : " + mInfo.startTime);
            Log.i(TAG, "asset info end : " + mInfo.endTime);
            Log.i(TAG, "asset offsetTime : " + mInfo.offsetTime);
            Log.i(TAG, "asset intro duration : " + mInfo.introRange);
            Log.i(TAG, "asset intro range : " + mInfo.introRange + " / ");
            Log.i(TAG, "asset loop range : " + mInfo.loopRange + " / ");
            Log.i(TAG, "volume : " + mInfo.volume);
            Log.i(TAG, "fade in : " + mInfo.fadeInDuration);
            Log.i(TAG, "fade out : " + mInfo.fadeOutDuration);
            Log.i(TAG, "loop : " + mInfo.loop);
        }
    }

    /**
     * The intro carry-over. tempBuffer holds intro bytes that did not fit in the previous frame,
     * and readJB's loop phase mixes them into the front of the next loop frame.
     * tempBufferTimeStamp is -1 when nothing is pending, and tempAudioBuffer is a copy of the
     * source frame.
     */
    long tempBufferTimeStamp = -1;

    byte[] tempBuffer = null;

    AudioBuffer tempAudioBuffer = null;

    /**
     * Called by seekTo, by a loop reset in getSecondData, and after the carry-over is used, so
     * that stale intro bytes are never mixed twice.
     */
    public void clearTempBuffer() {
        tempBuffer = null;
        tempAudioBuffer = null;
        tempBufferTimeStamp = -1;
    }

    /**
     * Sends the call to readNormal or readJB, stamps the track's sample rate on the frame and
     * counts the call. time is used only for logging and for the audio-only cutoff, and
     * read(boolean) passes -1 to turn that cutoff off.
     */
    public AudioBuffer read(long time, boolean bRemove) {
        AudioBuffer audioBuffer = null;
        if (audioMode == AUDIO_MODE_DEFAULT) {
            audioBuffer =  readNormal(bRemove);
            if(audioBuffer != null)
                audioBuffer.sampleRate = primaryTrack.getSampleRate();
            readCount += 1;

        } else {
            audioBuffer =  readJB(bRemove);
            if(audioBuffer != null)
                audioBuffer.sampleRate = secondaryTrack.getSampleRate();
            readCount += 1;
        }

        if( audioBuffer == null ) {
            Log.a("AudioIssue CheckAudio audioBufferNull isJB:"+(audioMode == AUDIO_MODE_JBMUSIC)+" time:"+time);
        }

        long currTime = time - mAssetInfo.startTime.getValue();
        // Length of the playable range. For example, start 2,000,000, end 12,000,000 and
        // trackSkipPos 0 give 10,000,000 us. Once an audio-only item's output clock passes this,
        // read returns null even if a frame was already polled.
        long overDuration = mAssetInfo.endTime.getValue() - mAssetInfo.startTime.getValue() - mAssetInfo.trackSkipPos;

        if( time >= 0 && isAudioOnly && mOutElapsedTime > overDuration ){
            Log.a("AudioIssue AudioFrame Over OutElapse:"+mOutElapsedTime+" currTime:"+currTime);
            return null;
        }

        if( audioBuffer != null ) {
            // A frame shorter than 4096 bytes advances the clock in proportion to its byte count.
            // For example, 2048 bytes at mFramePerUS 23219 adds 23219 / 4096 * 2048, which is
            // 11609 us instead of 23219.
            if (audioBuffer.data.length < 4096) {
                Log.a("AudioIssue AudioFrame Not Enough Frame Size:" + audioBuffer.data.length);
                long addDuration= (long)((mFramePerUS / 4096f) * audioBuffer.data.length);
                // The frame is stamped with the clock value from before it is advanced, so
                // elapsedTime marks where the frame starts on the output timeline.
                audioBuffer.elapsedTime = mOutElapsedTime;
                mOutElapsedTime += addDuration;

            } else {
                audioBuffer.elapsedTime = mOutElapsedTime;
                mOutElapsedTime += mFramePerUS;
            }
        }


        return audioBuffer;
    }

    public AudioBuffer read(boolean bRemove) {
        return read(-1, bRemove);
    }

    /**
     * Has two phases. While mElapsedTime is below the intro duration and the offset is inside the
     * intro, it returns intro frames and splits the frame that crosses the intro end. After that,
     * each loop frame from getSecondData is mixed with the carried-over intro bytes, when there
     * are any.
     */
    public AudioBuffer readJB(boolean bRemove) {
        ArrayList<byte[]> audioData = new ArrayList<>();

        if (mFramePerUS == 0) {
            if (audioMode == AUDIO_MODE_DEFAULT) {
                mFrameRate = primaryTrack.getSampleRate() / 1024f;
            } else {
                mFrameRate = secondaryTrack.getSampleRate() / 1024f;
            }

            mFramePerUS = (long) (1000000f / mFrameRate);
        }

        long offset =  mAssetInfo.offsetTime.getValue();
        long introDuration = mAssetInfo.introRange.getDurationValue();

        // If the intro is not ready, waits up to about 200 one-millisecond sleeps for 10 intro
        // frames to be queued.
        if (offset <= mAssetInfo.introRange.getDurationValue()) {
            if (!secondaryTrack.getIntroReady()) {
                int j = 0;
                while (secondaryTrack.getIntroBuffers().size() < 10) {
                    try {
                        Thread.sleep(1);
                        j++;

                        if (j > 200) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // In encode mode for audio-only items, waits up to about 100 one-millisecond sleeps for 5
        // frames on the active track.
        if(isEncode   && isAudioOnly)  {
            int j = 0;
            while (getPrimaryTrack().getAudioBuffers().size() < 5) {
                try {
                    Thread.sleep(1);
                    j++;
                    if (j > 100) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The intro phase. It requires both the current position and the start offset to lie
        // before the end of the intro.
        if( mElapsedTime < introDuration && offset <= introDuration) {
            Log.a("AudioIssue AudioItem read intro 1 :" + mElapsedTime);

            // At the start of playback, meaning within a quarter frame of 0 (5804 us at 23219 us
            // per frame) or on the first read, the intro index is moved to the start offset.
            if (mElapsedTime <= mFramePerUS / 4 || readCount == 0) {
                int offsetIntro = secondaryTrack.findIntroIndex(offset);
                secondaryTrack.setIntroIndex(offsetIntro);
                Log.a("AudioIssue AudioItem read intro mElapsedTime:" + mElapsedTime + " offset:" + offset
                        + " index:" + offsetIntro);
            }

            // While the intro is still being prepared, the index is realigned to the current
            // position.
            if (!secondaryTrack.getIntroReady()) {
                int elapsedIntro = secondaryTrack.findIntroIndex(mElapsedTime);
                secondaryTrack.setIntroIndex(elapsedIntro);
                Log.a("AudioIssue AudioItem read intro notReady mElapsedTime:" + mElapsedTime + " offset:" + offset
                        + " index:" + elapsedIntro);
            }

            // Resumes the loop decoder so that loop frames are decoding while the intro plays.
            if (secondaryTrack.isPause()) {
                Log.a("AudioItem Second setResume");
                secondaryTrack.setResume(0);
            }

            AudioBuffer mAudioBuffer = secondaryTrack.peekFirst();
            // Outside encode mode, queued loop frames are dropped. The first one is polled without
            // a check, and the rest are dropped only after a peek, so the first frame at or below
            // the offset stays in the queue.
            if(mAudioBuffer != null && !isEncode && mAudioBuffer.info.presentationTimeUs > offset ) {
                Log.a("AudioItem $$" + mAudioBuffer.info.presentationTimeUs + " isNOT offset :" + offset);
                // offset보다 큰 버퍼 삭제 (최대 100개)
                mAudioBuffer = secondaryTrack.pollFirst();
                int cnt = 0;
                while( mAudioBuffer != null && mAudioBuffer.info.presentationTimeUs > offset ) {
                    mAudioBuffer = secondaryTrack.peekFirst();
                    if( mAudioBuffer == null || mAudioBuffer.info.presentationTimeUs <= offset ) {
                        if (mAudioBuffer != null) {
                            Log.a("AudioItem $$ secondary reordered. :" + mAudioBuffer.info.presentationTimeUs);
                        }
                        break;
                    }

                    mAudioBuffer = secondaryTrack.pollFirst();
                    Log.a("AudioItem $$ secondary Drop :" + mAudioBuffer.info.presentationTimeUs);

                    cnt++;
                    if( cnt > 100 ) {
                        break;
                    }
                }

            }


            //intro
            AudioBuffer introBuffer = secondaryTrack.getIntroBuffer();

            // A null intro frame is returned as it is, and mElapsedTime is left unchanged.
            if (introBuffer != null ) {
                // The end-of-stream intro frame clears its flag and sets the position to the intro
                // duration, so the next read moves to the loop phase.
                if(introBuffer.isEOS) {
                    Log.a("AudioItem read intro last:"+mElapsedTime+" eos:"+introBuffer.isEOS);
                    introBuffer.isEOS = false;
                    mElapsedTime = introDuration; // last
                } else {
                    // The position is set to the middle of the returned frame. For example, a
                    // timestamp of 1,000,000 with 23219 us frames gives 1,011,609.
                    mElapsedTime = introBuffer.info.presentationTimeUs + mFramePerUS / 2;
                }
                // In loop mode with the intro included, reaching the music duration past the
                // offset wraps the intro back to the offset.
                if( mElapsedTime >= mAssetInfo.musicDuration.getValue() + offset && loop
                        && !mAssetInfo.exceptIntro && offset <= mAssetInfo.introRange.getDurationValue() ) {
                    long lEnd = mElapsedTime;
                    mElapsedTime = offset; // for loop to loop
                    int offsetIntro = secondaryTrack.findIntroIndex(offset);
                    secondaryTrack.setIntroIndex(offsetIntro);
                    Log.a("AudioItem Intro LoopReset :"+lEnd);
                }

                // Looks at the intro frame at the current intro index. If it starts past the intro
                // duration, the frame just returned crosses the intro end and is split.
                int index = secondaryTrack.getIntroIndex();

                AudioBuffer nextFrame = null;

                if (secondaryTrack.getIntroBuffers().size() > index) {
                    nextFrame = secondaryTrack.getIntroBuffers().get(index);
                }

                if ( nextFrame != null && nextFrame.info.presentationTimeUs > introDuration ) {
                    // Jumping the position to the next frame's time puts it past the intro
                    // duration, so the next read takes the loop phase.
                    mElapsedTime = nextFrame.info.presentationTimeUs;
                    byte[] introArray = introBuffer.data;
                    long us = introBuffer.info.presentationTimeUs;
                    long introEnd = mAssetInfo.introRange.getEndValue();
                    long curTime = us;
                    // diff is the time from this frame's start to the end of the intro range. It
                    // decides how many bytes stay in the intro frame.
                    long diff = introEnd - curTime;

                    int currentIntroIndex = secondaryTrack.getIntroIndex();
                    long usDiff = nextFrame.info.presentationTimeUs - us;
                    int mLength = nextFrame.data.length;
                    if( nextFrame != null ) {
                        Log.a("AudioIssue Intro Cut nextGap:" + usDiff + " bufferSize:" + mLength + " EOS:" + nextFrame.isEOS + " dataSize:" + introArray.length + " gap:" + diff);

                        Log.a("AudioIssue Intro Cut currTime:" + curTime + " introEnd:" + introEnd + " gap:" + diff);
                    } else {
                        Log.a("AudioIssue Intro Cut nextFrame is NULL");
                    }

                    int mLengthIntro = introArray.length;

                    float maxLength = (float) usDiff / mLengthIntro;
                    ByteBuffer buff = ByteBuffer.wrap(introArray);
                    buff.rewind();

                    // Cut the intro buffer at the intro end. maxLength is microseconds per byte of
                    // the intro buffer, and the cut is rounded down to a multiple of 4 bytes. For
                    // example, usDiff 23219 over 4096 bytes gives about 5.669 us per byte, so a
                    // 10000 us gap keeps 1764 bytes. introLength must lie between 0 and
                    // mLengthIntro, or the array allocation throws.
                    int introLength = (((int) (diff / maxLength / 4f)) * 4);
                    int tempLength = mLengthIntro - introLength;
                    byte[] introDummyArray = new byte[introLength];
                    byte[] tempDummyArray = new byte[tempLength];

                    // The head goes back into the returned intro frame, which is marked as a cut
                    // frame. The tail becomes the carry-over for the next read's loop phase and
                    // keeps this frame's timestamp.
                    buff.get(introDummyArray);
                    buff.get(tempDummyArray);
                    introBuffer.data = introDummyArray.clone();
                    tempBuffer = tempDummyArray.clone();
                    tempBufferTimeStamp = introBuffer.info.presentationTimeUs;
                    tempAudioBuffer = introBuffer.clone();
                    introBuffer.isCutFrame = true;
                    Log.a("AudioIssue Intro Cut :" + introBuffer.data.length + " time:" + introBuffer.info.presentationTimeUs + " tempBuffer:" + tempBuffer.length + " nextFrame:" + nextFrame.info.presentationTimeUs + " index:" + currentIntroIndex);
                }
            }

            Log.a("AudioItem read intro after:" + mElapsedTime);
            return introBuffer;

        } else {
            // The mix frame has the standard output length from GlobalCodec. The carry-over is
            // copied to its front. put needs the carry-over to fit in this length.
            byte[] dummyArray = new byte[GlobalCodec.getAudioDataLength(2)];
            ByteBuffer dummyByteBuffer = ByteBuffer.wrap(dummyArray);
            dummyByteBuffer.rewind();

            boolean isTempExisted = false;
            long timeStamp = -1;
            AudioBuffer introBuffer = null;

            if (tempBuffer != null && tempBuffer.length > 0) {

                Log.a("AudioIssue secondData TempBuffer mix "
                        + "remain:"+ tempBuffer.length);

                dummyByteBuffer.put(tempBuffer);
                isTempExisted = true;
                timeStamp = tempBufferTimeStamp;
                // Clears the carry-over fields once they are copied, so the bytes are used only
                // once.
                clearTempBuffer();
            }

            // While still inside the intro seconds, fills the rest of the frame with the next
            // intro frame. ByteBuffer.get needs that frame to hold at least the remaining byte
            // count.
            if (isTempExisted && mElapsedTime <= mAssetInfo.introSeconds.getValue()) {


                int remainIntroSize = dummyByteBuffer.remaining();

                if( remainIntroSize > 0 ) {

                    introBuffer = secondaryTrack.getIntroBuffer();
                    if( introBuffer != null && introBuffer.data.length > 0 ) {

                        ByteBuffer dummyTempByteBuffer = ByteBuffer.wrap(introBuffer.data);
                        byte[] dummyTempArray = new byte[remainIntroSize];
                        dummyTempByteBuffer.get(dummyTempArray);
                        dummyByteBuffer.put(dummyTempArray);

                        // 남은 인트로 데이터는 다음 read에서 사용하도록 보관
                        int remain = dummyTempByteBuffer.remaining();
                        // The leftover bytes of that intro frame become the new carry-over, so the
                        // intro keeps spilling into later loop frames until it runs out.
                        if( remain > 0 ){
                            dummyArray = new byte[remain];
                            dummyTempByteBuffer.get(dummyArray);
                            tempBuffer = dummyArray.clone();
                            tempAudioBuffer = introBuffer.clone();
                            tempBufferTimeStamp = introBuffer.info.presentationTimeUs;
                        } else {
                            clearTempBuffer();
                        }

                        isTempExisted = true;
                    } else {
                        clearTempBuffer();
                    }
                }
            }

            // Number of intro bytes written into the mix frame. For example, a 2332-byte
            // carry-over with no top-up gives 2332.
            int introBufferSize = GlobalCodec.getAudioDataLength(2) - dummyByteBuffer.remaining();


            // A loop frame is fetched even when there is no intro data. If none is available, read
            // returns null and the intro bytes already copied are lost with the local frame.
            AudioBuffer mixLoopBuffer = getSecondData(bRemove);

            if (mixLoopBuffer == null) {
                Log.a("AudioPlayerIssue data secondData null : " + mElapsedTime + " size:"+secondaryTrack.getAudioBuffers().size());
                return null;
            } else if (mixLoopBuffer.data == null || mixLoopBuffer.isEOS) {
                Log.a("AudioPlayerIssue data:" + (mixLoopBuffer.data != null) + " isEOS:" + mixLoopBuffer.isEOS + " frametime:" + mixLoopBuffer.orgPresentationTime + " time:" + mixLoopBuffer.info.presentationTimeUs);
            }

            int loopBufferSize = mixLoopBuffer.data.length;

            // Mixing happens only when carry-over bytes were present. Otherwise the loop frame is
            // returned unchanged.
            if (introBufferSize > 0 && isTempExisted) {

                byte[] dummyIntroArray = new byte[introBufferSize];
                dummyByteBuffer.rewind();

                dummyByteBuffer.get(dummyIntroArray);

                // The shorter input is padded with zeros to the longer length. Loop data is
                // aligned to the end, with zeros in front, and intro data to the start. For
                // example, a 2332-byte intro and a 1024-byte loop frame give 2332 bytes, with the
                // loop data placed after 1308 zeros.
                int bufferSize = Math.max(introBufferSize, loopBufferSize);

                if( loopBufferSize < bufferSize ) {
                    //Loop
                    byte[] tempIntro = new byte[bufferSize];
                    ByteBuffer tempIntroBuff = ByteBuffer.wrap(tempIntro);
                    tempIntroBuff.position(bufferSize - loopBufferSize);
                    tempIntroBuff.put(mixLoopBuffer.data);
                    mixLoopBuffer.data = tempIntro.clone();
                } else if( introBufferSize < bufferSize ){
                    //Intro
                    byte[] tempLoop = new byte[bufferSize];
                    ByteBuffer tempLoopBuff = ByteBuffer.wrap(tempLoop);
                    tempLoopBuff.put(dummyIntroArray);
                    dummyIntroArray = tempLoop.clone();
                }

                audioData.add(dummyIntroArray);
                audioData.add(mixLoopBuffer.data.clone());

                // mixByShort combines the two same-length arrays. The loop frame carries the
                // result and is flagged as mixed.
                mixLoopBuffer.data = JBAudioMixer.mixByShort(audioData, bufferSize).clone(); // mix
                mixLoopBuffer.isMixed = true;
                //debug
                Log.a("AudioIssue Intro mix result:" + mixLoopBuffer.data.length + " mixSize:" + bufferSize
                        + " introTime:" + timeStamp + " loopTime:" + mixLoopBuffer.orgPresentationTime
                        + " introBufferSize:" + introBufferSize + " secondBufferSize:" + loopBufferSize);

                // A mixed result shorter than the standard frame length is flagged as cut.
                if( bufferSize < GlobalCodec.getAudioDataLength(2)) { // 버퍼보다 부족할 경우
                    mixLoopBuffer.isCutFrame = true;
                }
            }

            return mixLoopBuffer;
        }
    }

    /**
     * Plain read with no buffer wait.
     */
    public AudioBuffer readNormal(boolean bRemove) {
        return readNormal(bRemove, false);
    }

    /**
     * Reads from primaryTrack, polling only when bRemove is set. isMergeJB with audio-only waits
     * up to about 100 ms for 5 frames. A loop-reset frame moves the position to the frame's own
     * loopOffset instead of its timestamp.
     */
    public AudioBuffer readNormal(boolean bRemove, boolean isMergeJB) {

        if( isMergeJB && isAudioOnly ){
            int j = 0;
            while (getPrimaryTrack().getAudioBuffers().size() < 5) {
                try {
                    Thread.sleep(1);
                    j++;
                    if (j > 100) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Computes the frame duration from primaryTrack, which must exist. read calls this method
        // only in default mode.
        if (mFramePerUS == 0) {
            mFrameRate = primaryTrack.getSampleRate() / 1024f;
            mFramePerUS = (long) (1000000f / mFrameRate);
        }

        AudioBuffer mAudioBuffer = null;

        if(bRemove){
            mAudioBuffer = primaryTrack.pollFirst();//remove 요청에 대해서만 buffer 삭제
        }else {
            mAudioBuffer = primaryTrack.peekFirst();
        }

        if (mAudioBuffer != null) {


            mElapsedTime = mAudioBuffer.info.presentationTimeUs +  1;

            if (mAudioBuffer.isLoopReset) {
                mElapsedTime = mAudioBuffer.loopOffset; // offset
                Log.a("LoopReset mElapsedTime:" + mElapsedTime + " timeStamp:" + mAudioBuffer.info.presentationTimeUs + " size:" + mAudioBuffer.data.length);
            }
        }

        return mAudioBuffer;
    }

    /**
     * Releases both decoders and clears the descriptors and asset info, but keeps context, id,
     * mode and URIs. isInited becomes false until initAudioItem runs again.
     */
    public void release() {
        // 재사용 가능 형태로 해제한다.
        if (primaryTrack != null) {
            primaryTrack.release();
            primaryTrack = null;
        }

        if (secondaryTrack != null) {
            secondaryTrack.release();
            secondaryTrack = null;
        }

        isInited = false;
        mPrimaryAfd = null;
        mSecondaryAfd = null;
        mAssetInfo = null;
    }

    /**
     * Saves the asset info and descriptors, because release clears them, then rebuilds the
     * decoders. initAudioItem passes only the sources and mAssetInfo to the new decoder. Settings
     * made through setAudioOnly, setModeEncode, setLoop or setCallback are therefore not sent to
     * it again here.
     */
    public void reset() {
        AssetInfo assetInfo = mAssetInfo;
        AssetFileDescriptor primaryAfd = mPrimaryAfd;
        AssetFileDescriptor secondaryAfd = mSecondaryAfd;
        release();
        mAssetInfo = assetInfo;
        mPrimaryAfd = primaryAfd;
        mSecondaryAfd = secondaryAfd;
        initAudioItem();

    }

    /**
     * Repositions both clocks and the active decoder. Without asset info it only logs and returns.
     * trackSkipPos is taken off the input first.
     */
    public void seekTo(long seekPos, boolean isMusic) {

        if( mAssetInfo == null ) {
            Log.a("SEEK TO ERROR!");
            return;
        }

        seekPos = seekPos - mAssetInfo.trackSkipPos;

        clearTempBuffer();

        long offset = mAssetInfo.offsetTime.getValue();


        long mTime;

        // The output clock starts at the seek position. For non-audio-only items it is mapped
        // through getLocalTimeFrom when isMusic is set, and for audio-only items it is measured
        // from the asset start.
        if( isMusic ) { //isMusic
            mTime = !isAudioOnly ? mAssetInfo.getLocalTimeFrom(seekPos) : seekPos - mAssetInfo.startTime.getValue();
        } else {
            mTime = !isAudioOnly ? seekPos : seekPos - mAssetInfo.startTime.getValue();
        }
        mOutElapsedTime = mTime;
        if (audioMode == AUDIO_MODE_JBMUSIC) {
            long introDuration = mAssetInfo.introRange.getDurationValue();
            long loopRange = mAssetInfo.loopRange.getDurationValue();

            // JB mode works in time relative to the asset start, clamped at 0. In loop mode, for
            // example, musicDuration 30,000,000, offset 2,000,000 and timeUs 65,000,000 give
            // 5,000,000 + 2,000,000 = 7,000,000.
            long timeUs = seekPos - mAssetInfo.startTime.getValue();
            if (timeUs < 0) {
                timeUs = 0;
            }
            long startTime;
            long seekTimeUs;
            if (loop) {
                seekTimeUs = timeUs % mAssetInfo.musicDuration.getValue() + offset;
                Log.a("AudioIssue Seek Calc loop ");
            } else {
                startTime =  mAssetInfo.startTime.getValue();
                if( isMusic ) {
                    // A music seek outside loop mode subtracts the intro duration from the offset
                    // before adding it.
                    offset = offset - introDuration;
                }
                seekTimeUs = timeUs +  offset;

                Log.a("AudioIssue Seek Calc input:"+seekPos + " start:"+startTime+" timeUS:"+seekTimeUs+" offset:"+offset);
            }

            // A target inside the intro rewinds the loop decoder to 0 and resumes it, then places
            // the intro index at the target. mElapsedTime set below the intro duration keeps
            // readJB in its intro phase.
            if (seekTimeUs <= introDuration && offset <= introDuration
                    && (!mAssetInfo.exceptIntro || timeUs <= introDuration)) {
                //intro 구간에서 Seek시
                if (secondaryTrack != null) {
                    secondaryTrack.seekTo(0);
                    secondaryTrack.setLastAudioTime(0);
                    secondaryTrack.setResume();

                    int index = secondaryTrack.findIntroIndex(seekTimeUs);
                    secondaryTrack.setIntroIndex(index);
                }

                mElapsedTime = seekTimeUs;
            } else {
                //bgm 구간에서 Seek시
                if (loop) { // 루프모드
                    // In loop mode the time is wrapped into the loop range. For example, loop
                    // start 5,000,000 and length 20,000,000 with timeUs 47,000,000 give 7,000,000
                    // + 5,000,000 = 12,000,000. When the intro is excluded, the intro duration is
                    // then subtracted.
                    if (introDuration > loopRange && mAssetInfo.exceptIntro) {
                        timeUs = seekTimeUs % loopRange;
                    } else {
                        startTime = secondaryTrack.getAssetInfo().loopRange.getStartValue();
                        timeUs = timeUs % secondaryTrack.getAssetInfo().loopRange.getDurationValue();
                        timeUs += startTime;
                        if( mAssetInfo.exceptIntro ) {
                            timeUs = timeUs - introDuration;
                        }
                    }
                } else {
                    // Outside loop mode, the part of the intro after the offset is subtracted. For
                    // example, intro 5,000,000 with offset 2,000,000 removes 3,000,000.
                    long introGap =  introDuration - offset;
                    if( introGap > 0 ) {
                        timeUs -= introGap;
                    }

                }


                timeUs = timeUs < 0 ? 0 : timeUs;
                // Only non-music seeks use the computed time. A music seek passes its adjusted
                // input position to the decoder unchanged.
                if (!isMusic) {
                    seekPos = timeUs;
                }

                if (secondaryTrack != null) {
                    secondaryTrack.seekTo(seekPos);
                    int index = secondaryTrack.findIntroIndex(seekPos);
                    secondaryTrack.setIntroIndex(index);
                }

                // Adds the intro duration, as getSecondData does to each loop timestamp, so the
                // position and the following frame times are on the same scale.
                mElapsedTime = seekPos + mAssetInfo.introRange.getDurationValue();
            }
        } else {
            // Default-mode audio-only seeks measure from the asset start (music seeks use the
            // input as given) and clamp at 0. They then add the offset, wrapping by music duration
            // in loop mode. For example, offset 1,000,000, duration 10,000,000 and position
            // 23,000,000 give 4,000,000.
            if (isAudioOnly) {
                if (!isMusic) {
                    seekPos -= mAssetInfo.startTime.getValue();
                }
                seekPos = seekPos < 0 ? 0 : seekPos;
                mTime = loop ? offset + seekPos % mAssetInfo.musicDuration.getValue() : seekPos + offset;
            }

            // primaryTrack must exist here, because default mode has no other track.
            primaryTrack.seekTo(mTime);
            mElapsedTime = mTime;
        }

        clearBuffer();
    }

    /**
     * Forwards the new asset info to each existing decoder, so later reads and seeks all use the
     * same settings.
     */
    public void setAssetInfo(AssetInfo assetInfo) {
        this.mAssetInfo = assetInfo;
        if (primaryTrack != null) {
            primaryTrack.setAssetInfo(assetInfo);
        }
        if (secondaryTrack != null) {
            secondaryTrack.setAssetInfo(assetInfo);
        }
    }

    /**
     * The flag stays on this item, but only decoders that already exist receive it. Call this
     * after initAudioItem.
     */
    public void setAudioOnly() {
        isAudioOnly = true;

        if (primaryTrack != null) {
            primaryTrack.setAudioOnly();
        }
        if (secondaryTrack != null) {
            secondaryTrack.setAudioOnly();
        }
    }

    /**
     * Sets the callback on the active track only, which initAudioItem must already have created.
     */
    public void setCallback(DecoderCallback callback) {
        if (audioMode == AUDIO_MODE_DEFAULT) {
            primaryTrack.setCallback(callback);
        } else {
            secondaryTrack.setCallback(callback);
        }
    }

    /**
     * Disables each existing decoder. This is the same as stop.
     */
    public void setDisable() {
        if (primaryTrack != null) {
            primaryTrack.setDisable();
        }
        if (secondaryTrack != null) {
            secondaryTrack.setDisable();
        }
    }

    public void setEnable() {
        if (primaryTrack != null) {
            primaryTrack.setEnable();
        }
        if (secondaryTrack != null) {
            secondaryTrack.setEnable();
        }
    }

    /**
     * Updates the loop flags in mAssetInfo and moves mElapsedTime to startTime, then configures
     * the active track. Outside encode mode it also seeks that track to startTime.
     */
    public void setLoop(boolean loop, long startTime, long endTime, boolean exceptIntro) {

        this.loop = loop;
        mAssetInfo.exceptIntro = exceptIntro;
        mAssetInfo.loop = this.loop;
        this.mElapsedTime = startTime;

        if (audioMode == AUDIO_MODE_DEFAULT) {
            if (primaryTrack != null) {
                long fileDuration = primaryTrack.getAssetInfo().fileDuration.getValue();
                primaryTrack.setLoop(loop, startTime, endTime, exceptIntro);

                if(!isEncode) {
                    primaryTrack.seekTo(startTime);
                }
            }
        } else {
            if (secondaryTrack != null) {
                long fileDuration = secondaryTrack.getAssetInfo().fileDuration.getValue();
                // The loop end is capped at the file length. For example, endTime 40,000,000 with
                // a 35,000,000 file gives 35,000,000.
                long loopEnd = endTime;
                if( fileDuration <= endTime) {
                    loopEnd = fileDuration;
                }

                Log.a("AudioIssue2 secondaryTrack setLoop file duration:"+fileDuration+" loopEnd:"+loopEnd);

                long intro = mAssetInfo.introRange.getDurationValue();

                // With the intro included and an end before the start, the range is rebased to
                // start at 0 with length endTime minus intro. For example, end 12,000,000 and
                // intro 4,000,000 give a loopEnd of 8,000,000.
                if( !mAssetInfo.exceptIntro && loopEnd < startTime ) {
                    Log.a("AudioIssue2 secondaryTrack setLoop loopEnd < intro");

                    Log.a("AudioIssue2 secondaryTrack setLoop end_time:"+endTime+" start_time:"+startTime+" intro:"+intro);

                    loopEnd = endTime - startTime -( intro - startTime );
                    startTime = 0;

                } else if( startTime < intro ) {
                    mAssetInfo.loopRange.getDurationValue();
                    Log.a("AudioIssue2 secondaryTrack setLoop start_time < intro");
                }

                Log.a("AudioIssue2 secondaryTrack setLoop start_time:"+startTime+" loopEnd:"+loopEnd);

                secondaryTrack.setLoop(loop, startTime, loopEnd, exceptIntro);

                if(!isEncode) {
                    secondaryTrack.seekTo(startTime);
                }
            }
        }


    }

    /**
     * Stores the flag and forwards it to existing decoders. Decoders created later by
     * initAudioItem are not given it.
     */
    public void setModeEncode(boolean encode) {
        this.isEncode = encode;
        if (this.primaryTrack != null) {
            this.primaryTrack.setModeEncode(encode);
        }

        if (this.secondaryTrack != null) {
            this.secondaryTrack.setModeEncode(encode);
        }
    }

    /**
     * Forwards to each existing decoder.
     */
    public void setNeedAdjustFrame(boolean set) {
        if(primaryTrack != null)
            primaryTrack.setNeedAdjustFrame(set);
        if(secondaryTrack != null)
            secondaryTrack.setNeedAdjustFrame(set);
    }

    /**
     * Pauses each existing decoder at the given position.
     */
    public void setPause(long position) {
        if (primaryTrack != null) {
            primaryTrack.setPause(position);
        }
        if (secondaryTrack != null) {
            secondaryTrack.setPause(position);
        }
    }

    /**
     * Sets the flag without touching the decoders, unlike prepare.
     */
    public void setPrepare(boolean isPrepared) {
        mIsPrepared = isPrepared;
    }

    /**
     * In JB mode, primaryTrack resumes only while the position is still inside the intro, and
     * secondaryTrack always resumes. Default mode resumes every existing track.
     */
    public void setResume() {
        if (audioMode == AUDIO_MODE_JBMUSIC) {
            if (primaryTrack != null) {

                if (mElapsedTime < mAssetInfo.introRange.getDurationValue()) {
                    primaryTrack.setResume();
                }

            }
            if (secondaryTrack != null) {
                secondaryTrack.setResume();
            }
        } else {
            if (primaryTrack != null) {
                primaryTrack.setResume();
            }
            if (secondaryTrack != null) {
                secondaryTrack.setResume();
            }
        }
    }

    /**
     * Forwards the seek confirmation to each existing decoder.
     */
    public void setSeekConfirm() {
        if (primaryTrack != null) {
            primaryTrack.setSeekConfirm();
        }
        if (secondaryTrack != null) {
            secondaryTrack.setSeekConfirm();
        }
    }

    /**
     * Enables each existing decoder. This is the same as setEnable.
     */
    public void start() {
        if (primaryTrack != null) {
            primaryTrack.setEnable();
        }
        if (secondaryTrack != null) {
            secondaryTrack.setEnable();
        }
    }

    /**
     * Disables each existing decoder. This is the same as setDisable, and unlike release it keeps
     * the decoders and their state.
     */
    public void stop() {
        if (primaryTrack != null) {
            primaryTrack.setDisable();
        }
        if (secondaryTrack != null) {
            secondaryTrack.setDisable();
        }
    }
}
