/*
 * Wraps one GL buffer with the metadata needed to draw a decoded video track: display and natural
 * size, start and current times, MediaFormat, transform matrix, codec info, type, tag and options.
 * The constructors chain to two full forms, one that builds an OES-texture GLBuffer from a texture
 * id and one that takes an existing GLBuffer. Crop and size readers derive rectangles from
 * MediaFormat keys only when those keys are present. Size getters return clones, so callers cannot
 * change the stored sizes.
 */
package com.privodex.av.multitrack.gl;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodec;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLTrackBuffer {

    protected String mTag = "";

    // Buffer
    protected GLBuffer mBuffer;
    /**
     * When no natural size is given, mNaturalSize becomes a copy of mSize.
     */
    protected AGSize mSize, mNaturalSize;

    // 버퍼와 연계된 텍스쳐.
    protected int mTextureId;

    // Video Format
    protected MediaCodecInfo mCodecInfo;
    protected MediaFormat mVideoFormat;
    protected float[] mVideoMatrix;

    /**
     * Constructors keep the passed Time references; only setCurrent stores a clone.
     */
    protected Time mStart, mCurrent;
    /**
     * GLTrackCache.getBitmap scales the bitmap with its scale only when this is 0.
     */
    protected int mType;

    protected OptionMap mOptionMap;

    public GLTrackBuffer(AGSize size, AGSize naturalSize, int textureId, Time start) {
        this(size, naturalSize, textureId, start, "");
    }

    public GLTrackBuffer(AGSize size, AGSize naturalSize, int textureId, Time start, String tag) {
        // The current time starts as the same reference as the start time.
        this(size, naturalSize, textureId, start, start, tag);
    }

    public GLTrackBuffer(AGSize size, AGSize naturalSize, int textureId, Time start, Time current) {
        this(size, naturalSize, textureId, start, current, "");
    }

    public GLTrackBuffer(AGSize size, AGSize naturalSize, int textureId, Time start, Time current, String tag) {

        // Cloned so later changes to the caller's size object do not alter this buffer.
        mSize = size.clone();
        if (naturalSize != null) {
            mNaturalSize = naturalSize.clone();
        } else {
            mNaturalSize = mSize.clone();
        }

        mStart = start;
        mCurrent = current;

        // This form always builds an OES-texture buffer around the given id.
        mBuffer = new GLBuffer(size, GLTexture.Type.TEXTURE_OES, textureId);
        mTextureId = textureId;

        mOptionMap = new OptionMap();

        mTag = tag;
    }

    public GLTrackBuffer(AGSize size, AGSize naturalSize, GLBuffer buffer, Time start, String tag) {

        mSize = size.clone();
        if (naturalSize != null) {
            mNaturalSize = naturalSize.clone();
        } else {
            mNaturalSize = mSize.clone();
        }

        mStart = start;
        mCurrent = start;

        mBuffer = buffer;
        // The texture id comes from the given buffer, so that buffer must be non-null.
        mTextureId = mBuffer.getTextureId();

        mOptionMap = new OptionMap();

        mTag = tag;
    }

    /**
     * After this, getBuffer returns null and a second destroy call throws NullPointerException.
     */
    public void destroy() {

        mBuffer.destroy();
        mBuffer = null;
    }

    public GLBuffer getBuffer() {
        return mBuffer;
    }

    public AVCodec.Type getCodecType() {
        if (mCodecInfo != null) {
            // The codec name is combined with the device manufacturer and model to pick the type;
            // without codec info the result is OTHERS.
            return AVCodec.Type.from(mCodecInfo.getName(), Build.MANUFACTURER, Build.MODEL);
        } else {
            return AVCodec.Type.OTHERS;
        }
    }

    public Time getCurrent() {
        return mCurrent;
    }

    public AGSize getNaturalSize() {
        return mNaturalSize.clone();
    }

    public OptionMap getOptionMap() {
        return mOptionMap;
    }

    public AGSize getSize() {
        return mSize.clone();
    }

    public Time getStart() {
        return mStart;
    }

    public String getTag() {
        return mTag;
    }

    public int getType() {
        return mType;
    }

    /**
     * Null unless hasVideoFormatCrop; otherwise crop-left 0, crop-right 1919, crop-top 0,
     * crop-bottom 1079 with increase 1 give a 1920x1080 rect at 0,0.
     */
    public AGRect getVideoFormatCrop(int increase) {

        AGRect rect = null;

        if (hasVideoFormatCrop()) {

            int top = mVideoFormat.getInteger("crop-top");
            int left = mVideoFormat.getInteger("crop-left");
            int bottom = mVideoFormat.getInteger("crop-bottom");
            int right = mVideoFormat.getInteger("crop-right");

            rect = new AGRect(left, top, right - left + increase, bottom - top + increase);
        }

        return rect;
    }

    public AGSize getVideoFormatSize() {

        AGSize size = null;

        if (hasVideoFormatSize()) {

            size = new AGSize(
                    mVideoFormat.getInteger("width"),
                    mVideoFormat.getInteger("height"));
        }

        return size;
    }

    public float[] getVideoMatrix() {
        return mVideoMatrix;
    }

    public boolean hasVideoFormatCrop() {
        // Also requires the width key, although getVideoFormatCrop does not read it.
        return !(mVideoFormat == null) &&
                mVideoFormat.containsKey("crop-top") &&
                mVideoFormat.containsKey("crop-bottom") &&
                mVideoFormat.containsKey("crop-left") &&
                mVideoFormat.containsKey("crop-right") &&
                mVideoFormat.containsKey("width");
    }

    public boolean hasVideoFormatSize() {
        return !(mVideoFormat == null) &&
                mVideoFormat.containsKey("width") &&
                mVideoFormat.containsKey("height");
    }

    public void setCodecInfo(MediaCodecInfo codecInfo) {
        mCodecInfo = codecInfo;
    }

    public void setCurrent(Time current) {
        // Stores a clone; a null argument throws.
        mCurrent = current.clone();
    }

    public void setGLBuffer(GLBuffer glBuffer) {

        // The previous buffer is not destroyed here, and the texture id is refreshed from the new
        // one.
        mBuffer = glBuffer;
        mTextureId = mBuffer.getTextureId();
    }

    public void setOptionMap(OptionMap map) {
        // Copies entries into the existing map, so keys missing from the argument are dropped and
        // later changes to the argument do not reach this map.
        mOptionMap.clear();
        mOptionMap.putAll(map);
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setVideoFormat(MediaFormat videoFormat) {
        mVideoFormat = videoFormat;
    }

    public void setVideoMatrix(float[] videoMatrix) {
        mVideoMatrix = videoMatrix;
    }
}
