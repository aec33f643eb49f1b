/*
 * Composites one image layer onto the incoming frame buffer for each processed frame.
 * processBufferOnContext first advances the entry and exit animations through updateData.
 * prepareBuffer then takes the layer texture from the image source, reusing a held cached texture
 * when the time matches, or falls back to the option's primary buffer. The texture goes through
 * the alpha-buffer filter or the color filter and is placed with the 3D transform and opacity,
 * either directly by a transform render or, for a non-NORMAL blend mode, on a cleared intermediate
 * buffer that the hue-blend filter mixes with the frame. Pool holds and delayed returns keep each
 * intermediate buffer alive only as long as its step needs it.
 */
package com.privodex.gl.filter.blend;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.buffer.GLFilterAlphaBuffer;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.render.GLFilterRenderHueBlend;
import com.privodex.gl.filter.render.GLFilterRenderTransformBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderColor;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

public class GLFilterBlendBufferAlpha extends GLFilter {


    public static final String TAG = "GLFilterBlendBufferAlpha";


    /**
     * Source of per-time textures. While it is null, prepareBuffer falls back to the option's
     * primary buffer instead.
     */
    private TrackImageSource mImageSource;

    /**
     * Texture chosen by prepareBuffer for the current pass. processBufferOnContext reads it and
     * clears it straight after, so it lives only between those two steps.
     */
    private GLBuffer mPrepareBuffer;


    /**
     * Multiplies the rendering size only on the alpha path. The color path ignores it.
     */
    protected float mTextureScale;

    protected AGRectF mRatioFrame;

    protected boolean mAlphaEnabled;

    protected boolean mColorEnabled;
    protected GLColorComponents mColor;
    protected float mHue;

    protected GLBlendMode mBlendMode;
    protected GLFillMode mFillMode;
    /**
     * Derived in setBlendMode, never set directly. It selects the intermediate-buffer blend path
     * in processBufferOnContext.
     */
    private boolean mBlendEnabled;
    private GLFilterRenderHueBlend mBlendFilter;


    /**
     * Used only on the blend path, to draw the image into the intermediate buffer.
     */
    private GLRenderTransformBuffer mBufferRender;

    /**
     * Clears the intermediate buffer before the image is drawn. Its color comes from
     * setBackgroundColor.
     */
    private GLRenderColor mBackgroundRender;
    protected GLColorComponents mBackgroundColor;

    private GLFilterAlphaBuffer mAlphaBufferFilter;
    private GLFilterColor mColorFilter;

    private GLFilterRenderTransformBuffer mTransformBufferRender;

    @Override
    public void setFrame(AGRectF frame) {
        // On the non-blend path, processBufferOnContext replaces this frame with the unit
        // rectangle on every pass.
        mTransformBufferRender.setFrame(frame);
    }

    /**
     * updateData overwrites this from an active animation on each frame, so a value given to
     * setOpacity lasts only while no animation window covers the time.
     */
    private float mRenderOpacity;

    @Override
    public void setOpacity(float opacity) {
        mRenderOpacity = opacity;

        // The null checks let this run on an instance built with the no-argument constructor,
        // which creates no filters.
        if (mTransformBufferRender != null) {
            mTransformBufferRender.setOpacity(opacity);
        }

        if (mBlendFilter != null) {
            mBlendFilter.setOpacity(opacity);
        }
    }

    protected Transform3D mTransform3D;

    protected Transform3DAnimation mAnimationIn;
    protected Transform3DAnimation mAnimationOut;

    /**
     * Creates no filters or renderers and calls no initContext, so every reference field keeps its
     * default.
     */
    public GLFilterBlendBufferAlpha() {}

    public GLFilterBlendBufferAlpha(GLContext context) {
        initContext(context);

        mBlendFilter = new GLFilterRenderHueBlend(context);

        mAlphaBufferFilter = new GLFilterAlphaBuffer(context);
        mTransformBufferRender = new GLFilterRenderTransformBuffer(context);
        mBufferRender = new GLRenderTransformBuffer(context, false);
        mBackgroundRender = new GLRenderColor(context, false);
        mBackgroundColor = GLColorComponents.color();

        mTextureScale = 1.f;

        mColorFilter = new GLFilterColor(context);

        mBlendEnabled = false;
        mHue = 0f;

        mRenderOpacity = 1f;
        // processBufferOnContext dereferences mTransform3D whenever a texture exists, so a
        // transform must be set, or an animation must be active, before processing.
        mTransform3D = null;
        mAnimationIn = null;
        mAnimationOut = null;

        cachedTextureBuffer = null;
        cachedTime = Time.zero();
        isTimeRangeChanged = false;
    }




    ///// MARK: - Process

    private void updateData(Time time) {

        // The entry animation applies only inside its range, with both ends included. For example,
        // start 2 s and duration 1 s at time 2.5 s gives a local 0.5 s, which lies in [0, 1], so
        // transform and opacity come from it. At 3.5 s nothing changes and the previous values
        // stay.
        if (mAnimationIn != null) {

            TimeRange timeRange = mAnimationIn.getTimeRange();
            double localSeconds = Time.secondsFrom(time.subtract(timeRange.getStart()).value);
            if (localSeconds >= 0. && localSeconds <= Time.secondsFrom(timeRange.getDurationValue())) {
                // < 레이어 투명도 적용
                mTransform3D = mAnimationIn.getTransform3D(time);
                mRenderOpacity = (float) mAnimationIn.opacityTime(time);

            }

        }

        // Runs after the entry check and receives the current opacity and transform as its base
        // values. Where both windows cover a time, the exit result wins and is built on the entry
        // result.
        if (mAnimationOut != null) {

            TimeRange timeRange = mAnimationOut.getTimeRange();
            double localSeconds = Time.secondsFrom(time.subtract(timeRange.getStart()).value);
            if (localSeconds >= 0. && localSeconds <= Time.secondsFrom(timeRange.getDurationValue())) {
                // < 레이어 투명도 적용
                mRenderOpacity = (float) mAnimationOut.opacityTime(time, timeRange, mRenderOpacity);
                mTransform3D = mAnimationOut.getTransform3D(time, mTransform3D);

            }

        }

    }





    @Override
    public void destroy() {
        super.destroy();

        // Destroys the source and releases the held cached texture through a delayed pool return.
        if (mImageSource != null) {
            mImageSource.destroy();
            mImageSource = null;
        }

        if (cachedTimeRange != null) {
            cachedTimeRange = null;
        }

        releaseCacheBuffer();
    }





    public TrackImageSource getImageSource() {
        return mImageSource;
    }

    /**
     * Texture kept held in its pool across frames, with the time it was fetched for.
     * isTimeRangeChanged is set only by setImageSource.
     */
    private GLBuffer cachedTextureBuffer;
    private Time cachedTime;
    private boolean isTimeRangeChanged;

    @Override
    public GLBuffer prepareBuffer(GLBuffer frameBuffer, GLProcess.Option option) {

        Time time = option.time;
        GLBufferPool bufferPool = GLBufferPool.defaultPool();
        // Null data or a missing key reads as false. When true, the cache is bypassed and a fresh
        // texture is requested.
        boolean isSaveProcess = (option.data != null) && option.data.containsKey("save_process") ? option.data.getBoolean("save_process") : false;

        // Only fetches when no texture is pending. The image source takes priority over the
        // primary buffer.
        if (mPrepareBuffer == null && mImageSource != null) {

            // A cache hit needs an equal time, no save pass and an unchanged range. For example,
            // two passes at 1.0 s reuse one texture without asking the source again.
            if (cachedTextureBuffer != null && cachedTime != null && cachedTime.compareTo(time) == 0 && !isSaveProcess && !isTimeRangeChanged) {
                // < 캐시 데이터 사용
                mPrepareBuffer = cachedTextureBuffer;

            } else {
                // < 새 데이터 설정
                GLBuffer textureBuffer = mImageSource.poolTextureBuffer(time, bufferPool);

                // If the source returns null, the old cached texture is used instead. It may
                // belong to another time, or be null, leaving nothing to draw.
                if (textureBuffer != null) {

                    // < 캐시 해제
                    releaseCacheBuffer();

                    // < 새 데이터 설정
                    mPrepareBuffer = textureBuffer;

                    // < 새 이미지 캐시
                    cachedTextureBuffer = mPrepareBuffer;
                    // The previous cache was released just above, so only one cached texture is
                    // held at a time. The hold keeps the pool from reclaiming it while it is
                    // cached.
                    cachedTime = time;

                    // < 버퍼 캐시 잠금
                    cachedTextureBuffer.getUsingPool().holdObject(cachedTextureBuffer);

                } else {
                    // < 새 버퍼가 없으면 캐시된 버퍼 사용
                    mPrepareBuffer = cachedTextureBuffer;
                }

            }

        } else if (mPrepareBuffer == null && option.getPrimaryBuffer() != null) {
            // Used when there is no image source, for example when an upstream step supplies the
            // layer.
            mPrepareBuffer =  option.getPrimaryBuffer();
        }

        return super.prepareBuffer(frameBuffer, option);
    }


    @Override
    public GLBuffer processBufferOnContext(GLBuffer frameBuffer, GLProcess.Option option) {


        // Replaced by the option's render pool when one is given. Only the blend path's
        // intermediate buffer is taken from it.
        GLBufferPool bufferPool = GLBufferPool.defaultPool();



        // Fresh option for the sub-filters, carrying none of the caller's time or data.
        GLProcess.Option option1 = new GLProcess.Option();
        GLBuffer buffer = frameBuffer;

        boolean isSaveProcess = (option.data != null) && option.data.containsKey("save_process") ? option.data.getBoolean("save_process") : false;

        // < 렌더 버퍼 풀 설정
        if (option.getRenderBufferPool() != null) {
            bufferPool = option.getRenderBufferPool();
        }

        // < 데이터 업데이트
        updateData(option.time);

        GLBuffer imageBuffer = null;
        // Run after updateData so the transform is current. The pending texture is taken and
        // cleared, so the next pass fetches again.
        prepareBuffer(frameBuffer, option);
        GLBuffer textureBuffer = mPrepareBuffer;
        mPrepareBuffer = null;

        // Without a texture, frameBuffer passes unchanged to the superclass.
        if (textureBuffer != null) {

            AGSizeF size;

            if (mAlphaEnabled) {

                // Width and height within 0.01 keep the full size. Otherwise the output height is
                // halved, so 1080 by 3840 becomes 1080 by 1920.
                if (Math.abs(textureBuffer.getSizeFloat().width - textureBuffer.getSizeFloat().height) < 0.01) {
                    mAlphaBufferFilter.setOutputSizeForced(new AGSize(textureBuffer.getSize().width, (textureBuffer.getSize().height)));
                } else {
                    mAlphaBufferFilter.setOutputSizeForced(new AGSize(textureBuffer.getSize().width, (textureBuffer.getSize().height / 2)));
                }


                imageBuffer = mAlphaBufferFilter.processBuffer(textureBuffer, option1);
                // Held until it is composited below, then unheld and returned with a delay.
                imageBuffer.getUsingPool().holdObject(imageBuffer);

                // < 이미지 렌더링 크기 갱신
                size = new AGSizeF(imageBuffer.getSizeFloat().width * mTextureScale, imageBuffer.getSizeFloat().height * mTextureScale);

            } else {

                // Color path: hue is applied and the size is used unscaled.
                imageBuffer = mColorFilter.processBuffer(textureBuffer, option1);
                imageBuffer.getUsingPool().holdObject(imageBuffer);

                // < 이미지 렌더링 크기 갱신
                size = imageBuffer.getSizeFloat();
            }

            if (mBlendEnabled) {

                // < 다음 필터에 사용할 버퍼 생성
                GLBuffer nextBuffer = bufferPool.poolBuffer(getOutputSize(frameBuffer, option));
                // Held for the duration of the blend and released once the blend filter has
                // produced its output.
                bufferPool.holdObject(nextBuffer);

                // < 배경 렌더링
                OptionMap cleanOptionMap = new OptionMap();
                // Clearing first keeps the previous contents of the pooled buffer from showing
                // around the image.
                cleanOptionMap.put("clear", true);
                mBackgroundRender.processInputOptionMap(cleanOptionMap, nextBuffer);



                AGSize outputSize = nextBuffer.getSize();

                // Maps the image's content size into the intermediate buffer's pixel size.
                Transform3D diffTransform3D = mTransform3D.getNaturalTransform3D(outputSize, size);
                mBufferRender.setTransform3D(diffTransform3D);
                mBufferRender.setFillMode(GLFillMode.NONE);
                mBufferRender.setTransformMode(GLTransformMode.NONE);

                OptionMap optionMap = new OptionMap();
                optionMap.put("time", option.time);
                optionMap.put("buffer", imageBuffer);
                // Draws over the whole unit area of the target, with placement left to the
                // transform.
                optionMap.put("normalized_frame", new AGRectF(0.f, 0.f, 1.f, 1.f));
                mBufferRender.processInputOptionMap(optionMap, nextBuffer);




                GLProcess.Option blendOption = new GLProcess.Option();
                // The intermediate buffer is the blend source, and frameBuffer is the base it is
                // mixed onto.
                blendOption.setPrimaryBuffer(nextBuffer);

                mBlendFilter.setOpacity(mRenderOpacity);
                buffer = mBlendFilter.processBuffer(frameBuffer, blendOption);

                // < 버퍼 홀드
                buffer.getUsingPool().holdObject(buffer);

                // < 사용한 버퍼 사용 해제
                bufferPool.unholdObject(nextBuffer);
                // Returned with a delay rather than at once, after its hold is dropped.
                bufferPool.pushObjectDelayDefault(nextBuffer);

                if (imageBuffer != null) {
                    imageBuffer.getUsingPool().unholdObject(imageBuffer);
                    imageBuffer.getUsingPool().pushObjectDelayDefault(imageBuffer);
                }

            } else {
                // Forces the full unit frame so that placement comes only from the transform.
                mTransformBufferRender.setFrame(new AGRectF(0f, 0f, 1f, 1f));

                AGSize outputSize = mRenderingBuffer.getSize();

                Transform3D diffTransform3D = mTransform3D.getNaturalTransform3D(outputSize, size);
                mTransformBufferRender.setTransform3D(diffTransform3D);

                mTransformBufferRender.setOpacity(mRenderOpacity);

                // The processed image is passed as the primary input, and frameBuffer is the
                // destination base.
                option1.setPrimaryBuffer(imageBuffer);
                buffer = mTransformBufferRender.processBuffer(frameBuffer, option1);

                // Matched by the single unhold after the superclass call, whichever branch ran.
                buffer.getUsingPool().holdObject(buffer);

                if (imageBuffer != null) {
                    imageBuffer.getUsingPool().unholdObject(imageBuffer);
                    imageBuffer.getUsingPool().pushObjectDelayDefault(imageBuffer);
                }
            }
        }

        // The unhold runs only when a texture existed, because only then was a hold taken on
        // buffer.
        GLBuffer renderedBuffer = super.processBufferOnContext(buffer, option);
        if (textureBuffer != null) {
            buffer.getUsingPool().unholdObject(buffer);
        }

        return renderedBuffer;
    }

    /**
     * Public, and also called on each fresh fetch and on destroy. It drops the hold and queues the
     * texture for return with a delay value of 1300.
     */
    public void releaseCacheBuffer() {

        if (cachedTextureBuffer != null) {
            cachedTextureBuffer.getUsingPool().unholdObject(cachedTextureBuffer);
            cachedTextureBuffer.getUsingPool().pushObjectDelay(cachedTextureBuffer, 1300);
            cachedTextureBuffer = null;
        }
    }

    @Override
    public void setBlendMode(GLBlendMode blendMode) {

        this.mBlendMode = blendMode;
        // Any mode except NORMAL, including null, turns on the blend path.
        this.mBlendEnabled = !(mBlendMode == GLBlendMode.NORMAL);

        if (mBlendFilter != null) {
            mBlendFilter.setBlendMode(blendMode);
        }
    }

    @Override
    public void setFillMode(GLFillMode fillMode) {

        this.mFillMode = fillMode;
        if (mBlendFilter != null) {
            mBlendFilter.setFillMode(fillMode);
        }
    }

    public void setRatioFrame(AGRectF ratioFrame) {
        this.mRatioFrame = ratioFrame;
        if (mBlendFilter != null) {
            // The ratio frame becomes the blend filter's frame.
            mBlendFilter.setFrame(mRatioFrame);
        }
    }

    public void setBackgroundColor(GLColorComponents backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        if (mBackgroundRender != null) {
            mBackgroundRender.setColorComponents(mBackgroundColor);
        }
    }

    public void setBackgroundColorString(String string) {
        // Null strings are ignored, so the current color stays.
        if (string == null) {
            return;
        }

        this.setBackgroundColor(GLUtilColor.getGLColorComponentsFromString(string));
    }

    public void setAlphaEnabled(boolean alphaEnabled) {
        // Read on every processBufferOnContext, so it takes effect on the next frame.
        this.mAlphaEnabled = alphaEnabled;
    }

    public void setColorEnabled(boolean colorEnabled) {
        this.mColorEnabled = colorEnabled;
        if (mAlphaBufferFilter != null) {
            mAlphaBufferFilter.setColorComponentsEnabled(colorEnabled);
        }
    }

    public void setColor(GLColorComponents color) {
        this.mColor = color;
        if (mAlphaBufferFilter != null) {
            mAlphaBufferFilter.setColorComponents(color);
        }
    }

    public void setColorString(String string) {
        if (string == null) {
            return;
        }

        this.setColor(GLUtilColor.getGLColorComponentsFromString(string));
    }

    public void setTextureScale(float textureScale) {
        this.mTextureScale = textureScale;
    }

    public void setHue(float hue) {
        this.mHue = hue;
        mAlphaBufferFilter.setHue(hue);
        mColorFilter.setHue(hue);
    }

    public void setTransform3D(Transform3D transformIn) {
        this.mTransform3D = transformIn;
    }

    public void setAnimationIn(Transform3DAnimation animationIn) {
        this.mAnimationIn = animationIn;
    }

    public void setAnimationOut(Transform3DAnimation animationOut) {
        this.mAnimationOut = animationOut;
    }

    public void resetCache() {
        // A null cachedTime fails the cache check, forcing a refetch. The cached texture stays
        // held until the next successful fetch or releaseCacheBuffer.
        cachedTime = null;
        mPrepareBuffer = null;
    }

    public void setImageSource(TrackImageSource imageSource) {

        // The first source only records its range. Later sources compare start and duration with
        // the last range, so start 0 s and duration 5 s followed by start 0 s and duration 6 s
        // sets the flag and bypasses the cache.
        if (mImageSource == null) {
            cachedTimeRange = imageSource.getTimeRange();
        } else {
            TimeRange currTimeRange = imageSource.getTimeRange();
            if (cachedTimeRange.getStart().compareTo(currTimeRange.getStart()) == 0 && cachedTimeRange.getDuration().compareTo(currTimeRange.getDuration()) == 0) {
                isTimeRangeChanged = false;
            } else {
                // < Time Range가 변경됨
                isTimeRangeChanged = true;
            }
        }

        mImageSource = imageSource;
        // The flag stays as set until the next setImageSource, so the cache stays bypassed across
        // frames after a change.
        cachedTimeRange = mImageSource.getTimeRange();
    }

    /**
     * Time range of the most recently set source, used by setImageSource to detect a change.
     */
    private TimeRange cachedTimeRange;
}
