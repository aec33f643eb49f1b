/*
 * AVItem represents one timeline clip and hands its frames to a GL compositor. For video assets,
 * init builds a JBVideoDecoder and, when audio is allowed, an AudioItem, then wires callbacks
 * between them. Decoded audio lands in a concurrent queue, and seek and resume events pass between
 * the audio and video sides. frameUpdate turns the decoder's surface texture into a single cached
 * GLTrackBuffer stamped with timeline time. Image and blank assets instead decode a bitmap into a
 * GLBuffer, and active transitions upload their Image into a pooled GLBuffer. The usual call order
 * is construct, init, then enable/seek/pause/resume, per-frame buffer calls, and finally release.
 */
package com.privodex.av.engine.legacy.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.Matrix;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.av.asset.Asset;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.decoder.DecoderCallback;
import com.privodex.av.engine.legacy.decoder.JBVideoDecoder;
import com.privodex.av.multitrack.gl.GLTrackBuffer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.AssetUtil;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Ordered by asset start time, then by play duration, so a sorted list plays clips in timeline
 * order.
 */
public class AVItem implements Comparable<AVItem> {

    private static final String TAG = "VideoItem";

    private Context mContext;
    /**
     * When non-null, createMediaRetriever ignores this descriptor and opens a fresh one from the
     * app assets, using mUri as the asset path.
     */
    private AssetFileDescriptor mAfd = null;
    private Uri mUri = null;
    private Asset mAsset;

    /**
     * Created in init and set to null by release, which is why nearly every method checks it for
     * null first.
     */
    private JBVideoDecoder mVideoDecoder = null;
    private AudioItem mAudioItem;
    private AVItem mTransitionAVItem = null;
    private Transition mTransition = null;

    private AssetInfo mAssetInfo;

    /**
     * Holds the result of the last init call; it is false until the decoder has initialised.
     */
    private boolean mInitialized = false;

    /**
     * In encode mode, audio is pulled straight from mAudioItem instead of the queue, audio
     * timestamps are rewritten to timeline time, and pause/disable/resume leave the audio side
     * alone.
     */
    private boolean mIsEncode = false;

    private boolean mIsThreadStarted = false;

    private long mClipId;
    /**
     * Truncated copy of mClipId; for example, clipId 4294967297 gives item id 1, so getItemTag and
     * getClipTag can differ.
     */
    private int mItemId;
    /**
     * Written by the decoder's onResumeReady callback on another thread and read by isResumeReady,
     * hence volatile.
     */
    private volatile boolean mResumeReady = false;

    private long currentSeek = 0;

    private OnSyncListener mOnSyncListener;
    /**
     * Filled by the audio callback's onQueueAudio and drained by getAudioBuffer or
     * getAudioBuffers; it is cleared whenever audio seeks.
     */
    private ConcurrentLinkedQueue<AudioBuffer> mAudioBuffers;
    private OnBufferUpdate mOnBufferUpdateListener;
    private DecoderCallback mAudioCallback;

    private long mLastUpdateFrameTime = -1;
    private int mItemUpdateCount = 0;
    private int mItemAvailableCount = 0;
    private GLContext mGLContext;

    /**
     * mSize is the working size derived from mNaturalSize in initAssetValues; preview mode can
     * halve it.
     */
    private AGSize mSize;
    private AGSize mNaturalSize;

    /**
     * Replaced by an identity matrix in init; frameUpdate() uses it to derive the texture size,
     * and prepareTrackBuffer puts it into the buffer options.
     */
    private float[] mSurfaceMatrix = new float[16];
    private float[] mMirrorMatrix = new float[16];

    private AtomicBoolean isSurfaceListenerEnabled = new AtomicBoolean(false);
    private GLBuffer mBitmapBuffer;
    /**
     * The single track buffer handed out by this item; it is created lazily and reused while
     * possible, and only destroyed by prepareTrackBuffer on a size change or by releaseBuffers.
     */
    private GLTrackBuffer mCachingBuffer;
    private Asset.Type mAssetType;
    /**
     * Transition frame waiting for upload; after its pixels are copied into mTransitionGLBuffer it
     * is released and set back to null.
     */
    private Image mTransitionImage;
    private GLBuffer mTransitionGLBuffer;
    private MediaFormat mVideoFormat;

    private boolean mHasAudioTrack;
    private int mVideoOrder;

    /**
     * The reference passed to OnSyncListener from inside the anonymous callbacks; release clears
     * it first.
     */
    private AVItem mSelf;

    /**
     * Used when the clip comes from app assets; afdIn only marks that case, since
     * createMediaRetriever reopens by mUri.
     */
    public AVItem(Context context, AssetFileDescriptor afdIn, Uri uriIn, AssetInfo assetInfo, long clipId) {
        this.mContext = context;
        this.mAfd = afdIn;
        this.mUri = uriIn;
        this.mAssetInfo = assetInfo;
        this.mItemId = (int) clipId;
        this.mClipId = clipId;

        // Vertical flip matrix
        Matrix.setIdentityM(mMirrorMatrix, 0);
        // In column-major layout, element 5 scales y by -1 and element 13 translates y by 1, so
        // y=0 maps to 1 and y=1 maps to 0.
        mMirrorMatrix[5] = -1;
        mMirrorMatrix[13] = 1;

        mAssetType = mAssetInfo.assetType;
        mSelf = this;
    }

    /**
     * Leaves mAfd null, so createMediaRetriever reads mUri through the Context rather than the
     * asset manager.
     */
    public AVItem(Context context, Uri assetUri, AssetInfo assetInfo, long clipId) {
        this.mContext = context;
        this.mUri = assetUri;
        this.mAssetInfo = assetInfo;
        this.mItemId = (int) clipId;
        this.mClipId = clipId;

        // Vertical flip matrix
        Matrix.setIdentityM(mMirrorMatrix, 0);
        mMirrorMatrix[5] = -1;
        mMirrorMatrix[13] = 1;

        mAssetType = mAssetInfo.assetType;

        mSelf = this;
    }

    /**
     * True only when a transition is set and its time range contains currentTime; with no
     * transition the answer is always false.
     */
    public boolean checkTransition(long currentTime) {

        if (hasTransition()) {
            if (mTransition.getTimeRange().contains(new Time(currentTime))) {
                return true;
            }
        }

        return false;
    }

    public void clearAudioBuffer() {
        if (mAudioBuffers != null) {
            mAudioBuffers.clear();
        }
    }

    /**
     * For example, two items that both start at 0 with durations of 2 s and 5 s sort the 2 s item
     * first; 0 is returned only when start and duration both match.
     */
    @Override
    public int compareTo(AVItem o) {
        if (getAssetInfo().startTime.getValue() > o.getAssetInfo().startTime.getValue()) {
            return 1;
        } else if (getAssetInfo().startTime.getValue() < o.getAssetInfo().startTime.getValue()) {
            return -1;
        } else if (getAssetInfo().getPlayDuration() > o.getAssetInfo().getPlayDuration()) {
            return 1;
        } else if (getAssetInfo().getPlayDuration() < o.getAssetInfo().getPlayDuration()) {
            return -1;
        }
        return 0;
    }

    /**
     * Any exception is printed and the retriever is still returned, possibly without a data
     * source, so callers must expect extractMetadata to fail and must release it.
     */
    public MediaMetadataRetriever createMediaRetriever() {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            if (mAfd != null) {
                // A separate descriptor is opened and closed here, so the one held in mAfd is
                // never consumed by the retriever.
                AssetFileDescriptor afd = mContext.getAssets().openFd(mUri.toString());
                try {
                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                retriever.setDataSource(mContext, mUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retriever;
    }

    /**
     * Returns a new identity array on each call, so the caller can mutate it without affecting
     * other items.
     */
    public float[] defaultSurfaceMatrix() {
        float[] matrix = new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };

        return matrix;
    }

    public void flush() {
        if (mVideoDecoder != null) {
            mVideoDecoder.flush();
        }
    }

    /**
     * Needs init to have run, because mSize is used here; it does nothing until the decoder
     * exposes a GL surface.
     */
    public void frameUpdate() {

        AGSize size = GLUtil.getTransposeMatrixSize(mSize, mSurfaceMatrix);

        if (mVideoDecoder != null && mVideoDecoder.getGLSurface() != null) {
            frameUpdate(mVideoDecoder.getGLSurface(), size);
        }
    }

    /**
     * Latches the decoder's newest frame and records it in mCachingBuffer at timeline time,
     * creating the buffer on the first call.
     */
    public void frameUpdate(GLSurface glSurface, AGSize size) {
        SurfaceTexture surface = glSurface.getSurfaceTexture();

        if (mVideoDecoder != null && surface != null) {
            // Latches the newest decoded frame into the surface texture and returns the texture id
            // to sample.
            int textureId = mVideoDecoder.updateGLSurfaceTexture();
            float[] surfaceMatrix = glSurface.getSurfaceMatrix();

            OptionMap options = new OptionMap();
            options.put("id", textureId);
            options.put("matrix", surfaceMatrix);
            options.put("size", size);

            long temp = System.nanoTime();
            // SurfaceTexture timestamps are nanoseconds; dividing by 1000 gives microseconds, so
            // 2,000,000,000 ns becomes 2,000,000 µs.
            long textureTime = surface.getTimestamp() / 1000;
            // Maps the file timestamp onto the timeline through the asset info, then subtracts the
            // decoder's pass-range gap.
            long realTime = mAssetInfo.getRealTime(textureTime);
            realTime -= mVideoDecoder.getPassrangeGap();

            // Negative results are clamped, for example realTime 100 with gap 300 gives -200,
            // which becomes 0, so the buffer never carries a time before zero.
            if (realTime < 0) {
                Log.logInfo("onTextureUpdated Cancel realtime:" + realTime + " passGap:" + mVideoDecoder.getPassrangeGap() + " textureTime:" + surface.getTimestamp() / 1000);
                realTime = 0;
            }

            mItemUpdateCount++;

            // The track buffer receives clones rather than the item's own size objects.
            AGSize itemSize = mSize.clone();
            AGSize naturalSize = mNaturalSize.clone();

            // The first frame builds the buffer with this frame's texture id, matrix and options;
            // later frames take the else branch and only move its current time.
            if (mCachingBuffer == null) {
                if (mCachingBuffer != null) {
                    Log.logInfo("mCachingBuffer.getSize() :" + mCachingBuffer.getSize().toString() + "  size:" + itemSize.toString());
                }

                if (mCachingBuffer != null) {
                    mCachingBuffer.destroy();
                    mCachingBuffer = null;
                }

                mCachingBuffer = new GLTrackBuffer(itemSize, naturalSize, textureId, Time.valueOf(realTime), getClipTag());
                mCachingBuffer.setType(mAssetType.asInt());
                mCachingBuffer.setVideoMatrix(surfaceMatrix);
                mCachingBuffer.setOptionMap(options);

                // Format queries can throw before the codec is configured, so the error is printed
                // and the buffer is kept.
                try {
                    mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                    mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.logInfo("mCachingBuffer create mCachingBuffer.getSize() :" + mCachingBuffer.getSize().toString() + " size:" + itemSize.toString());

            } else {
                mCachingBuffer.setCurrent(Time.valueOf(realTime));
            }

            // Format and codec info are pushed again on every frame, so a configuration that
            // arrives late still reaches the buffer.
            if (mVideoDecoder != null) {
                try {
                    mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                    mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    public Asset.Type getAssetType() {
        return mAssetType;
    }

    /**
     * In preview mode it polls one buffer from the queue, returning null if the queue is empty or
     * not yet created; in encode mode it reads from the audio item directly.
     */
    public AudioBuffer getAudioBuffer() {
        if (!mIsEncode) {
            if (mAudioBuffers != null) {
                if (mAudioBuffers.size() > 0) {
                    return mAudioBuffers.poll();
                } else {
                    return null;
                }
            }
        } else {
            if (mAudioItem != null) {
                return mAudioItem.read(true);
            }
        }

        return null;
    }

    /**
     * Reads mAudioBuffers in preview and the primary track's buffers in encode, so it expects init
     * to have created those.
     */
    public int getAudioBufferSize() {
        if (!mIsEncode) {
            return mAudioBuffers.size();
        } else {
            return mAudioItem.getPrimaryTrack().getAudioBuffers().size();
        }
    }

    /**
     * Drains the whole queue and returns clones in arrival order; a buffer whose clone throws is
     * still removed but left out of the result.
     */
    public ArrayList<AudioBuffer> getAudioBuffers() {
        ArrayList<AudioBuffer> audioBuffers = new ArrayList<AudioBuffer>();
        ConcurrentLinkedQueue<AudioBuffer> temp = mAudioBuffers;
        AudioBuffer buffer;
        while ((buffer = temp.poll()) != null) {
            try {
                audioBuffers.add(buffer.clone());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return audioBuffers;
    }

    public AudioItem getAudioItem() {
        return mAudioItem;
    }

    public GLBuffer getBitmapBuffer() {
        return mBitmapBuffer;
    }

    /**
     * Only asset transitions supply bitmaps, either directly or wrapped in a ComplexTransition;
     * any other transition, or none, gives null.
     */
    public Bitmap getBitmapByTime(Time t) {
        AssetTransition transition = null;
        if (mTransition instanceof AssetTransition) {
            transition = (AssetTransition) mTransition;
        } else if (mTransition instanceof ComplexTransition) {
            transition = ((ComplexTransition) mTransition).getAssetTransition();
        } else {
            transition = null;
        }

        if (transition != null) {
            return transition.getBitmapByTime(t);
        }

        return null;
    }

    public int getChannelCount() {
        if (mAudioItem != null) {
            return mAudioItem.getChannelCount();
        }

        return 0;
    }

    public long getClipId() {
        return mClipId;
    }

    public String getClipTag() {
        return String.valueOf(mClipId);
    }

    public int getFps() {
        if (mVideoDecoder != null) {
            return mVideoDecoder.getFps();
        }

        return 0;
    }

    /**
     * Same resolution as getBitmapByTime, returning an Image; readTransitionBitmap calls it with
     * time relative to the transition start.
     */
    public Image getImageByTime(Time t) {
        AssetTransition transition = null;
        if (mTransition instanceof AssetTransition) {
            transition = (AssetTransition) mTransition;
        } else if (mTransition instanceof ComplexTransition) {
            transition = ((ComplexTransition) mTransition).getAssetTransition();
        } else {
            transition = null;
        }

        if (transition != null) {
            return transition.getImageByTime(t);
        }

        return null;
    }

    public int getItemAvailableCount() {
        return mItemAvailableCount;
    }

    public int getItemId() {
        return mItemId;
    }

    public String getItemTag() {
        return String.valueOf(mItemId);
    }

    public int getItemUpdateCount() {
        return mItemUpdateCount;
    }

    public OnSyncListener getOnSyncLisnter() {
        return mOnSyncListener;
    }

    public int getSampleRate() {
        if (mAudioItem != null) {
            return mAudioItem.getSampleRate();
        }

        return 0;
    }

    public AGSize getSize() {
        return mSize;
    }

    /**
     * For image and blank assets it lazily wraps mBitmapBuffer, which must already be prepared;
     * for video it returns whatever frameUpdate last built, which can be null.
     */
    public GLTrackBuffer getTrackBuffer() {
        if (mAssetType == Asset.Type.IMAGE || mAssetType == Asset.Type.BLANK_IMAGE || mAssetType == Asset.Type.BLANK_VIDEO) {
            if (mCachingBuffer == null) {
                mCachingBuffer = new GLTrackBuffer(mBitmapBuffer.getSize(), mNaturalSize, mBitmapBuffer, mAssetInfo.startTime, getClipTag());
                mCachingBuffer.setType(mAssetType.asInt());
            }
        }

        return mCachingBuffer;
    }

    /**
     * Makes sure a bitmap buffer has been attempted, then refreshes the track buffer and
     * transition upload for this time.
     */
    public GLTrackBuffer getTrackBuffer(long time) {
        if (mBitmapBuffer == null) prepareBitmapBuffer();
        prepareTrackBuffer(time);

        return mCachingBuffer;
    }

    public Transition getTransition() {
        return mTransition;
    }

    /**
     * Works only in encode mode with an asset or complex transition that is active at this time.
     * It uploads any pending transition image and otherwise returns the last uploaded buffer, or
     * null.
     */
    public GLBuffer getTransitionGLBuffer(long time) {
        if (mTransition != null && mIsEncode) {
            if ((mTransition instanceof AssetTransition || mTransition instanceof ComplexTransition)) {
                if (checkTransition(time)) {
                    mTransitionImage = getTransitionImage();

                    if (mTransitionImage != null) {
                        int width = mTransitionImage.getWidth();
                        int height = mTransitionImage.getHeight();
                        // A buffer of the same size is reused; for example, 1280x720 followed by
                        // 1280x720 reuses it, while 640x360 releases it and takes a new one from
                        // the pool.
                        if (mTransitionGLBuffer != null && mTransitionGLBuffer.getSize().width == width && mTransitionGLBuffer.getSize().height == height) {
                            mTransitionGLBuffer.changeImage(mTransitionImage);

                            mTransitionImage.release();
                            mTransitionImage = null;
                        } else {
                            if (mTransitionGLBuffer != null) {
                                mTransitionGLBuffer.release();
                            }

                            mTransitionGLBuffer = GLBufferPool.defaultPool().poolBuffer(mTransitionImage.getSize());
                            mTransitionGLBuffer.changeImage(mTransitionImage);

                            mTransitionImage.release();
                            mTransitionImage = null;
                        }
                    }
                }
            }
        }
        return mTransitionGLBuffer;
    }

    public Image getTransitionImage() {
        return mTransitionImage;
    }

    public AVItem getTransitionItem() {
        return mTransitionAVItem;
    }

    public Uri getUri() {
        return mUri;
    }

    public JBVideoDecoder getVideoCodec() {
        return mVideoDecoder;
    }

    public int getVideoOrder() {
        return mVideoOrder;
    }

    public boolean hasAudioTrack() {
        return mHasAudioTrack;
    }

    public boolean hasTransition() {
        return mTransition != null;
    }

    /**
     * Defaults to allowing an audio track and to preview mode.
     */
    public boolean init(GLContext glContext, int width, int height) {
        return init(glContext, width, height, true);
    }

    public boolean init(GLContext glContext, int width, int height, boolean hasAudioTrack) {
        return init(glContext, width, height, hasAudioTrack, false);
    }

    /**
     * width and height become the natural size; returns true only when the video decoder
     * initialised, and any exception yields false.
     */
    public boolean init(GLContext glContext, int width, int height, boolean hasAudioTrack, boolean isEncode) {
        boolean result = false;

        try {
            mGLContext = glContext;

            // Must run first, because it fills fileDuration, mHasAudioTrack and mSize, which the
            // code below relies on.
            initAssetValues(new AGSize(width, height), isEncode, hasAudioTrack);

            mVideoDecoder = new JBVideoDecoder(mContext, mItemId, mUri, mAfd, false, 0);
            setModeEncode(mIsEncode);

            // Callbacks are wired only when audio is present, so an item without audio gets no
            // DecoderCallback from this class and mResumeReady is never set.
            if (mHasAudioTrack) {
                mAudioItem = new AudioItem(mContext, (int) mClipId, mUri, mAssetInfo);
                mAudioItem.initAudioItem();
                mAudioItem.start();

                initAudioItemCallback(mAudioItem);
                initVideoDecoderCallback(mVideoDecoder);
            }

            mVideoDecoder.setHasAudio(mHasAudioTrack);
            result = mVideoDecoder.init(mUri, mGLContext, mAssetInfo, 0);

            // On failure the decoder is sent to 0 and the item stays uninitialised.
            if (!result) {
                mVideoDecoder.seekTo(0);

                mInitialized = false;
                return false;
            }

            mSurfaceMatrix = defaultSurfaceMatrix();
            initSurfaceFrameAvailableListener();

            mInitialized = true;

            // Created only once; the audio callback also creates the queue lazily if it is
            // missing.
            if (mAudioBuffers == null) {
                mAudioBuffers = new ConcurrentLinkedQueue<>();

            }

            initFormatChangeCallback(mVideoDecoder);

        } catch (Exception e) {
            mInitialized = false;
            e.printStackTrace();
        }

        return mInitialized;
    }

    /**
     * Throws when the duration metadata cannot be parsed; init catches that and returns false.
     */
    public void initAssetValues(AGSize naturalSize, boolean isEncode, boolean hasAudioTrackIn) throws Exception {
        mIsEncode = isEncode;

        mNaturalSize = naturalSize.clone();

        Time ft = mAssetInfo.fileDuration;
        Objects.nonNull((ft));
        MediaMetadataRetriever retriever = null;

        // A missing fileDuration is read from metadata in milliseconds and stored in microseconds,
        // so "12345" becomes 12,345,000.
        if (ft == null) {
            retriever = createMediaRetriever();
            Objects.nonNull(retriever);

            if (retriever != null) {
                try {
                    long value = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    mAssetInfo.fileDuration = Time.valueOf(value);
                } catch (Exception e) {
                    retriever.release();
                    throw e;
                }
            }
        }

        // Audio is used only if the asset reports audio and the caller allows it.
        mHasAudioTrack = mAssetInfo.hasAudio;

        if (!hasAudioTrackIn) {
            mHasAudioTrack = false;
        }

        Objects.nonNull(retriever);
        if (retriever != null) {
            retriever.release();
        }

        // Encode keeps the full size. Preview halves it, using integer division, once either side
        // reaches 1920: 3840x2160 becomes 1920x1080, 1920x1080 becomes 960x540, and 1280x720 is
        // unchanged.
        if (mIsEncode) {
            mSize = mNaturalSize.clone();
        } else {
            if (mNaturalSize.width < 1920 && mNaturalSize.height < 1920) {
                mSize = mNaturalSize.clone();
            } else {
                mSize = new AGSize(mNaturalSize.width / 2, mNaturalSize.height / 2);
            }
        }
    }

    /**
     * Links audio decoding to the queue and to the video decoder's sync state; only onSeekChanged
     * and onQueueAudio act, and getAudioTime reports -1.
     */
    public void initAudioItemCallback(AudioItem audioItem) {
        mAudioCallback = new DecoderCallback() {

            @Override
            public void onEosReached() {

            }

            @Override
            public void onOutputFormatChanged(MediaFormat format) {

            }

            @Override
            public void onFlush() {

            }

            @Override
            public void onSeekChanged(long currentTime) {
                // Audio queued before the seek belongs to the old position, so it is dropped, and
                // in preview the video decoder takes the new sync time.
                if (mAudioBuffers != null) {
                    mAudioBuffers.clear();
                }
                if (!mIsEncode && (mVideoDecoder != null)) {
                    mVideoDecoder.setVideoSyncTime(currentTime);
                }
            }

            @Override
            public void onQueueAudio(AudioBuffer buffer) {
                try {
                    // In encode mode the file time is kept in orgPresentationTime and replaced by
                    // timeline time minus the primary track gap, for example 5,000,000 - 200,000 =
                    // 4,800,000.
                    if (mVideoDecoder.isModeEncode()) {
                        buffer.orgPresentationTime = buffer.info.presentationTimeUs;
                        long realTimeOffset = mAssetInfo.getRealTime(buffer.info.presentationTimeUs) - mAudioItem.getPrimaryTrack().getPassrangeGap();
                        buffer.info.presentationTimeUs = realTimeOffset;
                    }

                    if (mAudioBuffers == null) {
                        mAudioBuffers = new ConcurrentLinkedQueue<>();
                    }

                    mAudioBuffers.add(buffer);

                    if (mVideoDecoder != null) {
                        // Tells the video decoder that audio has arrived, and at which timestamp,
                        // so it can sync to it.
                        mVideoDecoder.setAudioFrameReceived(true, buffer.info.presentationTimeUs + 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFrameAvailable(int textureId, long textureTimeUs) {

            }

            @Override
            public long getAudioTime() {
                return -1;
            }

            @Override
            public void onResumeReady() {

            }
        };

        audioItem.setCallback(mAudioCallback);
    }

    /**
     * Stores the new format, copies it into an existing track buffer, and reports it to the sync
     * listener with this item.
     */
    public void initFormatChangeCallback(JBVideoDecoder decoder) {
        if (decoder == null) return;

        decoder.setFormatChangedCallback(new JBVideoDecoder.FormatChangeCallback() {
            @Override
            public void onOutputFormatChanged(JBVideoDecoder decoder) {
                mVideoFormat = decoder.getConfiguredFormat();

                if (mCachingBuffer != null) {
                    mCachingBuffer.setVideoFormat(decoder.getConfiguredFormat());
                    mCachingBuffer.setCodecInfo(decoder.getConfiguredCodecInfo());
                }

                if (mOnSyncListener != null) {
                    mOnSyncListener.onVideoFormatChanged(mSelf, mVideoFormat);
                }
            }
        });
    }

    /**
     * The flag only ever moves from false to true here.
     */
    public void initSurfaceFrameAvailableListener() {
        if (!isSurfaceListenerEnabled.get()) {
            isSurfaceListenerEnabled.set(true);
        }
    }

    /**
     * Forwards flushes to the buffer-update listener, makes video seeks drive audio seeks in
     * preview, feeds the audio clock back to video, and records resume readiness.
     */
    public void initVideoDecoderCallback(JBVideoDecoder videoDecoder) {
        if (videoDecoder == null) return;

        videoDecoder.setCallback(new DecoderCallback() {
            @Override
            public void onEosReached() {

            }

            @Override
            public void onOutputFormatChanged(MediaFormat format) {

            }

            @Override
            public void onFlush() {
                if (mOnBufferUpdateListener != null) {
                    mOnBufferUpdateListener.onFlush();
                }
            }

            @Override
            public void onSeekChanged(long currentTime) {
                // A video seek clears the decoder's audio-received state and seeks audio to the
                // same time, which makes video wait for fresh audio; in encode mode nothing
                // happens.
                if (mAudioItem != null && !mIsEncode) {
                    Log.e(TAG, "onSeekChanged video:" + currentTime + " id:" + mClipId);
                    mVideoDecoder.setAudioFrameReceived(false, -1);
                    mAudioItem.seekTo(currentTime, true);

                    if (mOnSyncListener != null) {
                        mOnSyncListener.onVideoSeekChanged(mSelf, currentTime);
                    }
                }
            }

            @Override
            public void onQueueAudio(AudioBuffer buffer) {

            }

            @Override
            public void onFrameAvailable(int textureId, long textureTimeUs) {
                boolean isEncode = mIsEncode;
            }

            @Override
            public long getAudioTime() {
                // The decoder uses the primary track's last audio time as its clock, with -1
                // meaning none.
                if (mAudioItem != null) {
                    return mAudioItem.getPrimaryTrack().getLastAudioTime();
                }

                return -1;
            }

            @Override
            public void onResumeReady() {
                mResumeReady = true;
            }
        });
    }

    public boolean isAudioPause() {
        if (mAudioItem != null) {
            return mAudioItem.primaryTrack.isPause();
        }

        return false;
    }

    /**
     * Reports disabled whenever there is no decoder, for example after release.
     */
    public boolean isDisabled() {
        if (mVideoDecoder != null) {
            return mVideoDecoder.isDisabled();
        }

        return true;
    }

    /**
     * Video items ask the decoder; image and blank items count as enabled once their bitmap buffer
     * exists.
     */
    public boolean isEnabled() {
        if (mVideoDecoder != null) {
            return mVideoDecoder.isEnabled();
        } else if (getAssetType() == Asset.Type.IMAGE || getAssetType() == Asset.Type.BLANK_IMAGE || getAssetType() == Asset.Type.BLANK_VIDEO) {
            if (mBitmapBuffer != null) {
                return true;
            }
        }

        return false;
    }

    public boolean isItemPaused() {
        if (mVideoDecoder != null) {
            return mVideoDecoder.isPause();
        }

        return false;
    }

    public boolean isResumeReady() {
        return mResumeReady;
    }

    public boolean isThreadStarted() {
        return mIsThreadStarted;
    }

    /**
     * Needs setAsset for IMAGE items and a GL context for the upload; nothing happens once a
     * bitmap buffer exists.
     */
    public void prepareBitmapBuffer() {
        if (mBitmapBuffer == null) {
            final AtomicReference<Bitmap> reference = new AtomicReference(null);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, which are used to choose the sample size
            // and the target size.
            options.inJustDecodeBounds = true;

            if (getAssetType() == Asset.Type.IMAGE) {
                try {
                    AssetFileDescriptor afd = mAsset.openDescriptor();
                    if (afd != null) {
                        try {
                            FileDescriptor fd = afd.getFileDescriptor();
                            BitmapFactory.decodeFileDescriptor(fd, null, options);
                        } finally {
                            afd.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                int textureWidth = options.outWidth;
                int textureHeight = options.outHeight;

                BitmapFactory.Options opt = new BitmapFactory.Options();
                AGSize limitSize = GlobalFeature.getQualityVideoSize(new AGSize(textureWidth, textureHeight), GlobalFeature.Quality.HD);
                int maxWidth = limitSize.width;
                int maxHeight = limitSize.height;

                // The sample size doubles while both halved sides stay at or above the limit. For
                // example, 4000x2250 with a 1280x720 limit stops at 4, then scale 0.32 gives
                // 1280x720.
                if ((textureWidth) > maxWidth || (textureHeight) > maxHeight) {
                    int tempSize = 2;
                    while ((textureHeight) / tempSize >= maxHeight && (textureWidth) / tempSize >= maxWidth) {
                        tempSize *= 2;
                    }

                    opt.inSampleSize = tempSize;
                    if (textureWidth >= textureHeight) {
                        float scale = (float) limitSize.width / (float) textureWidth;
                        textureWidth = limitSize.width;
                        // Compound assignment converts back to int by truncation.
                        textureHeight *= scale;
                    } else {
                        float scale = (float) limitSize.height / (float) textureHeight;
                        textureHeight = limitSize.height;
                        textureWidth *= scale;
                    }
                }

                try {
                    AssetFileDescriptor decodeAfd = mAsset.openDescriptor();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeFileDescriptor(decodeAfd.getFileDescriptor(), null, opt);
                    } finally {
                        if (decodeAfd != null) {
                            decodeAfd.close();
                        }
                    }
                    // The result is exactly the target size; the decoded bitmap is recycled only
                    // if it differs, since createScaledBitmap can return its source when no
                    // scaling is needed.
                    reference.set(Bitmap.createScaledBitmap(bitmap, textureWidth, textureHeight, true));

                    if (!bitmap.sameAs(reference.get())) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If decoding failed, the bitmap is loaded from the URI path instead.
                if (reference.get() == null) {
                    reference.set(AssetUtil.getBitmap(mUri.getPath()));
                }
            } else if (getAssetType() == Asset.Type.BLANK_VIDEO || getAssetType() == Asset.Type.BLANK_IMAGE) {
                if (reference.get() == null) {
                    reference.set(AssetUtil.getBitmap("default_multi_track_blank.jpg"));
                }
            }

            if (reference.get() != null) {
                // The texture upload runs on the GL context's thread, and the bitmap is recycled
                // right after it is copied.
                mGLContext.runSync(() -> {
                    if (mBitmapBuffer != null) {
                        mBitmapBuffer.destroy();
                    }
                    mBitmapBuffer = new GLBuffer(new AGSize(reference.get().getWidth(), reference.get().getHeight()), false, mGLContext);
                    mBitmapBuffer.changeBitmap(reference.get());
                    reference.get().recycle();
                    reference.set(null);
                });
            }
        }
    }

    /**
     * Needs mBitmapBuffer non-null. A same-size track buffer only moves its current time, a size
     * change rebuilds it, and an active transition is uploaded regardless of encode mode.
     */
    public void prepareTrackBuffer(long time) {
        int textureWidth = mBitmapBuffer.getSize().width;
        int textureHeight = mBitmapBuffer.getSize().height;

        if (mCachingBuffer != null && mCachingBuffer.getSize().width == textureWidth && mCachingBuffer.getSize().height == textureHeight) {
            mCachingBuffer.setCurrent(Time.valueOf(time));
        } else {
            if (mCachingBuffer != null) {
                mCachingBuffer.destroy();
            }

            mCachingBuffer = null;

            OptionMap options = new OptionMap();
            options.put("id", mBitmapBuffer.getTextureId());
            options.put("matrix", mSurfaceMatrix);
            options.put("size", new AGSize(textureWidth, textureHeight));

            mCachingBuffer = new GLTrackBuffer(new AGSize(textureWidth, textureHeight), mNaturalSize, mBitmapBuffer, Time.valueOf(time), getClipTag());
            mCachingBuffer.setOptionMap(options);
            mCachingBuffer.setType(mAssetType.asInt());
        }

        if (mTransition != null && (mTransition instanceof AssetTransition || mTransition instanceof ComplexTransition)) {
            if (checkTransition(time)) {
                mTransitionImage = getTransitionImage();

                if (mTransitionImage != null) {
                    AGSize size = new AGSize(mTransitionImage.getWidth(), mTransitionImage.getHeight());
                    if (mTransitionGLBuffer != null && mTransitionGLBuffer.getSize().width == size.width && mTransitionGLBuffer.getSize().height == size.height) {
                        mTransitionGLBuffer.changeImage(mTransitionImage);
                        mTransitionImage.release();
                        mTransitionImage = null;
                    } else {
                        if (mTransitionGLBuffer != null) {
                            mTransitionGLBuffer.release();
                        }

                        mTransitionGLBuffer = GLBufferPool.defaultPool().poolBuffer(mTransitionImage.getSize());
                        mTransitionGLBuffer.changeImage(mTransitionImage);
                        mTransitionImage.release();
                        mTransitionImage = null;
                    }
                }
            }
        }
    }

    /**
     * Converts timeline time to transition-local time, for example 7,000,000 - 5,000,000 =
     * 2,000,000; other transition types leave mTransitionImage unchanged.
     */
    public void readTransitionBitmap(long currentTime) {
        if (mTransition instanceof AssetTransition) {
            AssetTransition transition = (AssetTransition) mTransition;
            mTransitionImage = getImageByTime(Time.valueOf(currentTime - transition.getTimeRange().getStartValue()));
        } else if (mTransition instanceof ComplexTransition) {
            ComplexTransition transition = (ComplexTransition) mTransition;
            mTransitionImage = getImageByTime(Time.valueOf(currentTime - transition.getTimeRange().getStartValue()));
        }
    }

    /**
     * Each step checks for null and then clears its field, so a second call does nothing further;
     * a decoder release failure is printed and teardown continues.
     */
    public void release() {
        mSelf = null;

        if (mVideoDecoder != null) {
            try {
                mVideoDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoDecoder = null;
        }

        releaseBuffers();

        if (mTransitionImage != null) {
            mTransitionImage.release();
            mTransitionImage = null;
        }

        if (mAudioItem != null) {
            mAudioItem.release();
            mAudioItem = null;
        }

        if (mAudioBuffers != null) {
            mAudioBuffers.clear();
            mAudioBuffers = null;
        }

        mOnBufferUpdateListener = null;
        mAudioCallback = null;
        mOnSyncListener = null;
    }

    /**
     * Each buffer sits in its own try block, so a failure on one still lets the others be freed.
     */
    public void releaseBuffers() {
        try {
            if (mCachingBuffer != null) {
                mCachingBuffer.destroy();
                mCachingBuffer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mBitmapBuffer != null) {
                mBitmapBuffer.release();
                mBitmapBuffer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mTransitionGLBuffer != null) {
                mTransitionGLBuffer.release();
                mTransitionGLBuffer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions at or past fileDuration are ignored; fileDuration must be set, which
     * initAssetValues ensures.
     */
    public void seekTo(final long position) {
        if (position < mAssetInfo.fileDuration.getValue()) {
            currentSeek = position;

            if (mVideoDecoder != null) {
                mVideoDecoder.seekToDirectPost(currentSeek);
            }
        }
    }

    public void setAsset(Asset asset) {
        mAsset = asset;
    }

    /**
     * Stores a clone and pushes it to the decoder and audio item; mAssetType keeps the value taken
     * in the constructor.
     */
    public void setAssetInfo(AssetInfo assetInfo) {
        mAssetInfo = assetInfo.clone();

        if (mVideoDecoder != null) {
            mVideoDecoder.setAVInfo(mAssetInfo);
        }

        if (mAudioItem != null) {
            mAudioItem.setAssetInfo(mAssetInfo);
        }
    }

    public void setAudioPause() {
        if (mAudioItem != null) {
            mAudioItem.setPause(-1);
        }
    }

    public void setAudioResume() {
        if (mAudioItem != null) {
            mAudioItem.setResume();
        }
    }

    /**
     * The flag picks between fully disabling audio and only pausing it; in encode mode audio is
     * left untouched.
     */
    public void setDisable(boolean releaseBitmapBuffer) {
        if (mVideoDecoder != null) {
            mVideoDecoder.setDisable(0);
        }

        if (!mIsEncode) {
            if (mAudioItem != null) {
                if (releaseBitmapBuffer) {
                    mAudioItem.setDisable();
                } else {
                    mAudioItem.setPause(-1);
                }
            }
        }
    }

    public void setEnable() {
        setEnable(false);
    }

    /**
     * Image and blank items enable by preparing their bitmap; video items enable the decoder,
     * passing force, and the audio item.
     */
    public void setEnable(boolean force) {
        if (getAssetType() == Asset.Type.IMAGE || getAssetType() == Asset.Type.BLANK_IMAGE || getAssetType() == Asset.Type.BLANK_VIDEO) {
            prepareBitmapBuffer();
        } else {
            if (mVideoDecoder != null) {
                mVideoDecoder.setEnable(force);
            }

            if (mAudioItem != null) {
                mAudioItem.setEnable();
            }
        }
    }

    public void setGLContext(GLContext glContext) {
        mGLContext = glContext;
    }

    /**
     * Can be called before or after init; it reaches only the decoder and audio item that exist at
     * the time.
     */
    public void setModeEncode(boolean flag) {
        mIsEncode = flag;

        if (mVideoDecoder != null) {
            mVideoDecoder.setModeEncode(flag);
        }

        if (mAudioItem != null) {
            mAudioItem.setModeEncode(flag);
        }
    }

    public void setNeedDelayFrame(long time) {
        if (mVideoDecoder != null) {
            mVideoDecoder.setNeedDelayFrame(time);
        }
    }

    public void setOnBufferUpdate(OnBufferUpdate listener) {
        mOnBufferUpdateListener = listener;
    }

    public void setOnSyncLisnter(OnSyncListener listener) {
        mOnSyncListener = listener;
    }

    /**
     * Video always pauses; audio pauses at the same time only in preview mode.
     */
    public void setPause(long time) {
        if (mVideoDecoder != null) {
            mVideoDecoder.setPause(time);
        }

        if (!mIsEncode) {
            if (mAudioItem != null) {
                mAudioItem.setPause(time);
            }
        }
    }

    public void setResume() {
        setResume(-1);
    }

    /**
     * Clearing mResumeReady first means isResumeReady turns true only after the decoder's
     * onResumeReady callback arrives.
     */
    public void setResume(long time) {
        if (mVideoDecoder != null) {
            mResumeReady = false;
            mVideoDecoder.setResumeDirect();
        }

        if (!mIsEncode) {
            if (mAudioItem != null && mAudioItem.getPrimaryTrack() != null) {
                mAudioItem.getPrimaryTrack().setResume(time);
            }
        }
    }

    /**
     * Resumes video at the given position; audio resumes through the whole AudioItem instead of
     * its primary track alone.
     */
    public void setResumeDirect(long time) {
        if (mVideoDecoder != null) {
            mResumeReady = false;
            mVideoDecoder.setResumePos(time);
        }

        if (!mIsEncode) {
            if (mAudioItem != null) {
                mAudioItem.setResume();
            }
        }
    }

    /**
     * Passes the confirmation to both sides whatever the encode mode.
     */
    public void setSeekConfirm(long time) {
        if (mVideoDecoder != null) {
            mVideoDecoder.setSeekConfirm(time);
        }
        if (mAudioItem != null) {
            mAudioItem.setSeekConfirm();
        }
    }

    public void setStartTrigger() {
        if (mVideoDecoder != null) {
            mVideoDecoder.setStartTrigger(true);
        }
    }

    public void setTransition(Transition transition) {
        mTransition = transition;
    }

    public void setmVideoOrder(int videoOrder) {
        mVideoOrder = videoOrder;
    }

    /**
     * onFlush is called from the video decoder's flush callback.
     */
    interface OnBufferUpdate {
        void onBufferUpdate(long time, GLBuffer glBuffer, int bufferId);

        void onFlush();
    }

    /**
     * Receives video seek and format changes together with the item they belong to.
     */
    public interface OnSyncListener {
        void onVideoSeekChanged(AVItem item, long currentTime);

        void onVideoFormatChanged(AVItem mSelf, MediaFormat videoFormat);
    }

}
