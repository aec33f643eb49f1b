/*
 * Wraps one timeline clip, video or still image, and turns its frames into a GLTrackBuffer for the
 * renderer, alongside an optional legacy audio item. For video, init builds and sets up an
 * AVVideoDecoder. Each frameUpdate then pulls the newest decoder texture and either creates the
 * caching buffer or only moves its current time. Playback and seek calls go straight to the same
 * decoder. For images, getTrackBuffer lazily decodes the picture into a GLBuffer on the GL context
 * and wraps it in the caching buffer. mCachingBuffer is the shared output of both paths, and
 * configDisable, destroyBuffers and destroy tear it down.
 */
package com.privodex.av.engine.legacy.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGSize;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.decoder.AVVideoDecoder;
import com.privodex.av.multitrack.gl.GLTrackBuffer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.AssetUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class AVTotalItem extends AVBaseItem {

    /**
     * GL texture holding the decoded still image; only prepareBitmapBuffer sets it.
     */
    GLBuffer     mBitmapBuffer;
    /**
     * Output buffer handed to the renderer, built from the decoder texture for video or from
     * mBitmapBuffer for images. It is rebuilt when its size no longer matches.
     */
    GLTrackBuffer mCachingBuffer;

    /**
     * Created lazily by createClipAudioItem, and only when the asset has audio.
     */
    AudioItem mLegacyAudio;
    AVAudioItem mAudioItem;

    AVVideoDecoder mVideoDecoder;
    MediaFormat    mVideoFormat;

    String mImagePath;

    AGSize mNaturalSize;
    Transition mTransition;

    /**
     * Passed as the texture matrix for images in prepareTrackBuffer, and combined with mSize to
     * derive the video texture size.
     */
    float[] mSurfaceMatrix;
    float[] mMirrorMatrix;

    GLContext mGLContext;

    /**
     * Last seek target accepted by processSeekOutput, in microseconds.
     */
    private long mSeekTimeUS;

    /**
     * Working size that initAssetValues derives from mNaturalSize; the video caching buffer is
     * kept at this size.
     */
    AGSize mSize;

    /**
     * Keeps the file descriptor for the decoder. assetInfo must be non-null, since its path and
     * asset type are read here.
     */
    public AVTotalItem(Context context, AssetFileDescriptor afd, Uri uri, AssetInfo assetInfo, long id) {
        mContext = context;
        mAfd = afd;
        mUri = uri;
        mAssetInfo = assetInfo;
        mItemId = (int) id;
        this.mClipId = id;
        mImagePath = assetInfo.path;
        mSurfaceMatrix = new float[16];

        mMirrorMatrix = new float[16];
        // Column-major matrix that flips y: element 5 scales y by -1 and element 13 shifts it by
        // 1, so y maps to 1 - y (0 becomes 1 and 1 becomes 0).
        Matrix.setIdentityM(mMirrorMatrix, 0);
        mMirrorMatrix[5] = -1;
        mMirrorMatrix[13] = 1;

        mAssetType = mAssetInfo.assetType;
    }

    /**
     * Same as the other constructor but without a descriptor, so mAfd stays null from the base
     * constructor and init passes null to the decoder.
     */
    public AVTotalItem(Context context, Uri uri, AssetInfo assetInfo, long id) {
        mContext = context;
        mUri = uri;
        mAssetInfo = assetInfo;
        mItemId = (int) id;
        this.mClipId = id;
        mImagePath = assetInfo.path;
        mSurfaceMatrix = new float[16];

        mMirrorMatrix = new float[16];
        Matrix.setIdentityM(mMirrorMatrix, 0);
        mMirrorMatrix[5] = -1;
        mMirrorMatrix[13] = 1;

        mAssetType = mAssetInfo.assetType;
    }

    /*
     * General
     */

    @Override
    public void destroy() {
        // Stops the decoder and drops the caching buffer before releasing the audio item and the
        // bitmap texture.
        configDisable();
        destroyAudioItem();
        destroyBuffers();
    }

    public boolean checkTransition(long currentTimeUS) {
        if (hasTransition()) {
            // True only while a transition is set and its time range contains the given
            // microsecond time.
            return mTransition.getTimeRange().contains(new Time(currentTimeUS));
        }
        return false;
    }

    public boolean hasTransition() {
        return mTransition != null;
    }

    public void destroyAudioItem() {
        if (mLegacyAudio != null) {
            // The item is disabled before it is destroyed. The reference is then cleared so
            // createClipAudioItem can build a new one.
            mLegacyAudio.setDisable();
            mLegacyAudio.destroy();
            mLegacyAudio = null;
        }
    }

    public void destroyBuffers() {
        // Each buffer is freed in its own try block, so a failure on the caching buffer still lets
        // the bitmap buffer be released.
        try {
            if(mCachingBuffer != null) {
                mCachingBuffer.destroy();
                mCachingBuffer = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mBitmapBuffer != null) {
                mBitmapBuffer.release();
                mBitmapBuffer = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemId() {
        // Returns the clip id narrowed to int, the same value the constructors store in mItemId.
        return (int) mClipId;
    }

    public boolean isEnabled() {
        // Usable only when a decoder exists, reports itself enabled and is not partway through a
        // configure-enable.
        return (mVideoDecoder != null && mVideoDecoder.isEnabled() && !mVideoDecoder.isConfigureEnabling());
    }

    public Transition getTransition() {
        return mTransition;
    }

    public void setTransition(Transition t) {
        mTransition = t;
    }

    public void setGLContext(GLContext glContext) {
        mGLContext = glContext;
    }

    @Override
    public void setAssetInfo(AssetInfo assetInfo) {
        mAssetInfo = assetInfo;
        // Passes the info on to the audio item so both read the same timing data.
        if (mLegacyAudio != null) {
            mLegacyAudio.setAssetInfo(assetInfo);
        }
    }

    public Bitmap getTransitionBitmap(Time time) {
        Transition t = mTransition;
        AssetTransition at = null;

        // A ComplexTransition contributes the asset transition it wraps. Any other transition type
        // yields no bitmap.
        if(t instanceof AssetTransition) at = (AssetTransition)t;
        else if(t instanceof ComplexTransition) at = ((ComplexTransition) t).getAssetTransition();
        if(at != null) return at.getBitmapByTime(time);

        return null;
    }

    public void configDisable() {
        if (mVideoDecoder != null) {
            mVideoDecoder.configDisable();
        }

        // Dropping the buffer lets the next frameUpdate or prepareTrackBuffer build a fresh one.
        if(mCachingBuffer != null) {
            mCachingBuffer.destroy();
            mCachingBuffer = null;
        }
    }

    public boolean configEnable(boolean isNormal) {
        // Returns the decoder's result, or false when init has not created a decoder.
        if (mVideoDecoder != null) {
            Log.logInfo("CODEC #" + mVideoDecoder.getUniqueId());
            return mVideoDecoder.configEnable(isNormal);
        }
        return false;
    }


    /*
     * Buffer and codec.
     */

    public long getLastFrameTime() {
        // -1 means no decoder has been created.
        if(mVideoDecoder != null) {
            return mVideoDecoder.getLastFrameTimeUs();
        }
        return -1;
    }

    public GLTrackBuffer getTrackBuffer(Time time) {
        // Image items build their texture lazily. When the bitmap buffer or its texture is
        // missing, the picture is decoded, wrapped in the caching buffer and given this time.
        // Otherwise the cached buffer is returned as it is, and its time does not move.
        if(mAssetType.isImageType()) {
            if(mBitmapBuffer ==null || mBitmapBuffer.getTexture() == null) {
                prepareBitmapBuffer();
                prepareTrackBuffer(time);
                if(mCachingBuffer != null) mCachingBuffer.setCurrent(time);
            }
        }
        return mCachingBuffer;
    }

    public GLTrackBuffer getTrackBuffer() {
        return mCachingBuffer;
    }

    public AudioItem getLegacyAudioItem() {
        return mLegacyAudio;
    }

    public AVAudioItem getAudioItem() {
        return mAudioItem;
    }

    public AudioItem createClipAudioItem() {
        // Built at most once. The result stays null when the asset has no audio, so callers must
        // handle null.
        if(mLegacyAudio == null && mAssetInfo.hasAudio) {
            mLegacyAudio = new AudioItem(mContext, (int) mClipId, mUri, mAssetInfo);
            mLegacyAudio.initAudioItem();
            mLegacyAudio.setNeedAdjustFrame(true);
        }
        return mLegacyAudio;
    }

    public boolean init(GLContext globalContext, int frameWidth, int frameHeight, boolean includeTransition) {
        return init(globalContext, frameWidth, frameHeight, includeTransition, false);
    }

    public boolean init(GLContext globalContext, int frameWidth, int frameHeight, boolean includeTransition, boolean originalResolution) {
        try {
            // A new false flag on each call, set true only after decoder setup. Any exception is
            // printed and leaves it false, and the flag is what the method returns.
            refInitialized = new AtomicBoolean(false);
            mGLContext = globalContext;
            // The frame size becomes the natural size, and mSize is derived from it.
            initAssetValues(new AGSize(frameWidth, frameHeight), originalResolution, includeTransition);

            mVideoDecoder = new AVVideoDecoder(mContext, mItemId, mUri, mAfd);
            mVideoDecoder.setup(mUri, mGLContext, false, mAssetInfo, 0);
            refInitialized.set(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return refInitialized.get();
    }

    public void initAssetValues(AGSize naturalSize, boolean isOriginal, boolean includeTransition) throws Exception {

        mNaturalSize = naturalSize.clone();
        // Unless original resolution is requested, the size is halved when either side is 1920 or
        // more. 3840x2160 gives 1920x1080, 1920x1080 gives 960x540 and 1280x1920 gives 640x960,
        // while 1280x720 is kept.
        if (isOriginal) {
            mSize = mNaturalSize.clone();
        } else {
            if (mNaturalSize.width < 1920 &&
                    mNaturalSize.height < 1920) {
                mSize = mNaturalSize.clone();
            } else{
                mSize = new AGSize(mNaturalSize.width / 2, mNaturalSize.height / 2);
            }
        }
    }

    public float[] defaultSurfaceMatrix() {
        // Identity matrix, built as a new array on each call.
        return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    public boolean frameUpdate() {
        // The texture size is mSize transformed through mSurfaceMatrix by
        // GLUtil.getTransposeMatrixSize. Nothing happens until the decoder exposes a GL surface.
        AGSize textureSize = GLUtil.getTransposeMatrixSize(mSize, mSurfaceMatrix);
        if (mVideoDecoder != null && mVideoDecoder.getGLSurface() != null) {
            return frameUpdate(mVideoDecoder.getGLSurface(), textureSize);
        }
        return false;
    }

    public boolean frameUpdate(GLSurface glSurface, AGSize textureSize) {
        SurfaceTexture oesSurface = glSurface.getSurfaceTexture();

        if (mVideoDecoder != null && oesSurface != null) {

            // Takes the newest decoded frame and returns its texture id. A negative id means no
            // frame is ready, so the caching buffer is left as it was.
            int mTextureId = mVideoDecoder.updateGLSurfaceTexture();
            if (mTextureId < 0) {
                return false;
            }

            float[] matrix = glSurface.getSurfaceMatrix();

            // 필요 값 Map으로 담기.
            OptionMap options = new OptionMap();
            options.put("id", mTextureId);
            options.put("matrix", matrix);
            options.put("size", textureSize);

            AGSize naturalSize = null;
            AGSize srcSize = null;

            // SurfaceTexture timestamps are in nanoseconds, so dividing by 1000 gives
            // microseconds: 2,500,000,000 ns becomes 2,500,000 us. getRealTime then maps that to
            // timeline time, which is clamped to 0 when negative.
            long lastFrameTime = oesSurface.getTimestamp() / 1000L;
            long lastRealTime = mAssetInfo.getRealTime(lastFrameTime);

            if (lastRealTime < 0) {
                lastRealTime = 0;
            }

            srcSize = mSize.clone();
            naturalSize = mNaturalSize.clone();

            // The buffer is rebuilt only when it is absent or mSize has changed. The texture id,
            // matrix and options are fixed when it is created, and a reused buffer only has its
            // current time moved.
            if (mCachingBuffer == null || !mCachingBuffer.getSize().equals(srcSize)) {
                if (mCachingBuffer != null) {
                    mCachingBuffer.destroy();
                    mCachingBuffer = null;
                }

                // 보조 버퍼의 사이즈를 지정.
                mCachingBuffer = new GLTrackBuffer(srcSize, naturalSize, mTextureId, Time.valueOf(lastRealTime), getClipTag());
                mCachingBuffer.setType(mAssetType.asInt());
                mCachingBuffer.setVideoMatrix(matrix);
                mCachingBuffer.setOptionMap(options);

                // Tag 값 설정.
                mCachingBuffer.setTag(getClipTag());

                try {
                    mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                    mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo());
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                mCachingBuffer.setCurrent(Time.valueOf(lastRealTime));
            }

            // Format and codec info are refreshed on every update. A failure is printed but the
            // frame still counts as updated.
            if(mVideoDecoder != null) {
                try {
                    mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                    mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    /*
     * Bitmap Manipulate.
     */
    public void prepareBitmapBuffer() {

        Bitmap bitmap = null;
        // The image path takes precedence, and the asset's descriptor path is used only when no
        // path is set.
        if(mImagePath != null) {
            bitmap = BitmapFactory.decodeFile(mImagePath);
        } else if(mAsset != null) {
            bitmap = AssetUtil.getBitmap(mAsset.getDescriptorUri().getPath());
        }

        if (bitmap != null) {
            // Without a GL context the decoded bitmap is dropped and no texture is made.
            if (mGLContext != null) {
                Bitmap finalBitmap = bitmap;
                AGSize bitmapSize = new AGSize(bitmap.getWidth(), bitmap.getHeight());
                // The texture is created and filled inside the GL context binding. The bitmap is
                // recycled right after upload, and the isRecycled check skips the upload if it was
                // already recycled.
                mGLContext.bindingSync(() -> {
                    mBitmapBuffer = new GLBuffer(bitmapSize, false, mGLContext);
                    if (!finalBitmap.isRecycled()) {
                        mBitmapBuffer.changeBitmap(finalBitmap);
                        finalBitmap.recycle();
                    }
                });
            }
        }
    }

    public void prepareTrackBuffer(Time time) {
        if (mBitmapBuffer != null) {
            int width = mBitmapBuffer.getSize().width;
            int height = mBitmapBuffer.getSize().height;

            // Rebuilt when missing or when the bitmap size differs from the buffer size. The
            // options carry the bitmap texture id, mSurfaceMatrix and the bitmap size.
            if (mCachingBuffer == null
                    || mCachingBuffer.getSize().width != width || mCachingBuffer.getSize().height != height) {

                // 보조 버퍼 지정
                if(mCachingBuffer != null) mCachingBuffer.destroy();
                mCachingBuffer = null;

                OptionMap options = new OptionMap();
                options.put("id", mBitmapBuffer.getTextureId());
                options.put("matrix", mSurfaceMatrix);
                options.put("size", new AGSize(width, height));

                // 보조 버퍼 초기화
                mCachingBuffer = new GLTrackBuffer(new AGSize(width, height), mNaturalSize, mBitmapBuffer, time, getClipTag());
                mCachingBuffer.setOptionMap(options);
                mCachingBuffer.setType(mAssetType.asInt());
                mCachingBuffer.setTag(getClipTag());
            }
        }
        // Runs on both paths, so a reused buffer also moves to the requested time.
        if (mCachingBuffer != null) {
            mCachingBuffer.setCurrent(time);
        }
    }

    public void destroyBitmapBuffer() {
        if(mBitmapBuffer != null) {
            mBitmapBuffer.destroy();
            mBitmapBuffer = null;
        }
    }

    /*
     * Playback
     */

    public int getChannelCount() {
        // 0 when the clip has no audio item.
        if(mLegacyAudio != null) return mLegacyAudio.getChannelCount();
        return 0;
    }

    public int getSampleRate() {
        // 0 when the clip has no audio item.
        if(mLegacyAudio != null) return mLegacyAudio.getSampleRate();
        return 0;
    }

    public long processOutput(long currentTimeUS) {
        // Decodes only while the time is before the file's duration. It returns -1 past the end or
        // when there is no decoder.
        long durationUS = mAssetInfo.fileDuration.getValue();
        if(currentTimeUS < durationUS && mVideoDecoder !=null) {
            return mVideoDecoder.processPlayOutput(currentTimeUS, durationUS);
        }
        return -1;
    }

    public long processSeekDirect(long seekTimeUS) {

        if(mVideoDecoder != null) {
            return mVideoDecoder.processSeekDirect(seekTimeUS);
        }
        return -1;
    }

    public long processSeekOutput(long seekTimeUS, boolean isSeekEnded) {

        long durationUS = mAssetInfo.fileDuration.getValue();

        // The end bound is inclusive here, unlike processOutput, so a seek exactly to the duration
        // is accepted. The time is recorded even when there is no decoder.
        if(seekTimeUS <= durationUS) {
            mSeekTimeUS = seekTimeUS;

            if (mVideoDecoder != null) {
                return mVideoDecoder.processSeekOutput(seekTimeUS, null, isSeekEnded);
            }
        }
        return -1;
    }

    public void clearFrameInfo() {
        if(mVideoDecoder != null) mVideoDecoder.clearFrameInfo();
    }
}
