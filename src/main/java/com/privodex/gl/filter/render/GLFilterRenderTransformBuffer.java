/*
 * Composites two buffers into one output: the incoming buffer is drawn across the whole rendering
 * buffer as a background, then the option's primary buffer is blended on top inside a sub-frame.
 * processBufferOnContext drives each pass: it captures the primary buffer, runs the superclass
 * prepare step, calls updateValues to turn the frame given to setFrame into a normalized frame,
 * and then issues the two draws in order onto mRenderingBuffer. Fill mode, opacity, premultiplied
 * alpha and the 3D transform apply to the primary draw only, through the transform renderer.
 */
package com.privodex.gl.filter.render;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.gl.util.GLUtilTransform;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

public class GLFilterRenderTransformBuffer extends GLProcess {

    public static final String TAG = "GLFilterRenderTransformBuffer";

    /**
     * Draws the primary buffer and holds the fill mode, premultiplied-alpha flag and 3D transform
     * passed through this class's setters.
     */
    protected GLRenderTransformBuffer mBufferRender;
    /**
     * Draws the incoming buffer across the full output; its fill and transform modes are reset to
     * FILL and NONE on every pass.
     */
    protected GLRenderBuffer mBackgroundRender;

    protected GLBuffer mPrimaryBuffer;

    /**
     * Last value given to setFillMode; null makes the primary draw fall back to FILL.
     */
    protected GLFillMode mFillMode;

    protected GLTransformMode mTextureTransformMode;
    protected GLTransformMode mResultTransformMode;

    /**
     * Recomputed by updateValues on every pass that has a primary buffer, so it always matches the
     * current input size.
     */
    protected AGRectF mNormalizedBufferFrame;

    protected boolean mSquareFitEnabled;

    /**
     * An empty frame turns off the primary draw and leaves only the background in the output.
     */
    protected AGRectF mBufferFrame;

    // MARK: - Constructor

    public GLFilterRenderTransformBuffer() { }
    public GLFilterRenderTransformBuffer(GLContext glContext) {
        super(glContext);

        mBufferRender = new GLRenderTransformBuffer(glContext, false);
        mBackgroundRender = new GLRenderBuffer(glContext, false);
        mBufferFrame = new AGRectF();
    }

    // MARK: - Getters

    @Override
    public GLFillMode getFillMode() { return mBufferRender.getFillMode(); }

    public boolean isBufferFrameEnabled() {
        return !mBufferFrame.isEmpty();
    }

    public boolean isPremultipliedAlphaEnabled() {
        return mBufferRender.isPremultipliedAlphaEnable();
    }

    // MARK: - Process

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {
        // Without a primary buffer nothing is drawn and the input buffer is returned unchanged.
        if (option.hasPrimaryBuffer()) {
            mPrimaryBuffer = option.getPrimaryBuffer();

            // The superclass prepare step runs first, then updateValues normalizes the frame
            // against this input's size before either draw.
            super.prepareBuffer(buffer, option);
            updateValues(buffer, option);

            // The background covers the whole rendering buffer. The primary buffer is drawn into
            // the buffer frame normalized by updateValues.
            AGRectF normalizedFrame = new AGRectF(0f, 0f, 1f, 1f);
            OptionMap inputOptionMap;

            // Draw background buffer.
            inputOptionMap = new OptionMap();

            inputOptionMap.put("buffer", buffer);
            inputOptionMap.put("normalized_frame", normalizedFrame);

            mBackgroundRender.setFillMode(GLFillMode.FILL);
            mBackgroundRender.setTransformMode(GLTransformMode.NONE);
            // The background goes down first so that the primary buffer, drawn later with
            // blending, lands on top of it.
            mBackgroundRender.processInputOptionMap(inputOptionMap, mRenderingBuffer);

            // Draw buffer.
            if (isBufferFrameEnabled()) {
                inputOptionMap = new OptionMap();

                inputOptionMap.put("buffer", mPrimaryBuffer);
                inputOptionMap.put("normalized_frame", mNormalizedBufferFrame);
                inputOptionMap.put("blend", true);
                // The flag is put into the map only when it is true.
                if (option.waitUntilCompleted) {
                    inputOptionMap.put("wait_until_completed", option.waitUntilCompleted);
                }

                mBufferRender.setFillMode(mFillMode != null ? mFillMode : GLFillMode.FILL);
                // This reads the superclass's texture transform mode, not this class's own field
                // of the same name.
                mBufferRender.setTransformMode(super.mTextureTransformMode);
                mBufferRender.setOpacity(mOpacity);
                mBufferRender.processInputOptionMap(inputOptionMap, mRenderingBuffer);
            }

            return mRenderingBuffer;
        }

        return buffer;
    }

    // MARK: - Function

    @Override
    public void setFillMode(GLFillMode fillMode) { mFillMode = fillMode; mBufferRender.setFillMode(fillMode); }

    /**
     * The given rect object itself is stored, so later changes to that object move the primary
     * draw on the next pass.
     */
    @Override
    public void setFrame(AGRectF bufferFrame) { mBufferFrame = bufferFrame; }

    public void setPremultipliedAlphaEnabled(boolean enabled) { mBufferRender.setPremultipliedAlphaEnable(enabled); }

    public void setTransform3D(Transform3D transform3D) { mBufferRender.setTransform3D(transform3D); }


    /**
     * Applies the superclass result transform mode to the input size and normalizes mBufferFrame
     * against that mode; with square fit enabled, the frame is first passed through
     * normalizedSquareFittedFrame with the transformed size.
     */
    public void updateValues(GLBuffer buffer, Option option) {
        GLTransformMode transformMode = super.mResultTransformMode;
        AGSizeF textureSize = GLUtilTransform.textureSizeWithTransformMode(transformMode, buffer.getSizeFloat());

        // --> Update normalized buffer frame
        if (mSquareFitEnabled) {
            AGRectF squareBufferFrame = GLUtilNormalize.normalizedSquareFittedFrame(textureSize, mBufferFrame);
            mNormalizedBufferFrame = GLUtilNormalize.normalizedFrame(transformMode, squareBufferFrame);
        } else {
            mNormalizedBufferFrame = GLUtilNormalize.normalizedFrame(transformMode, mBufferFrame);
        }
        // <--- Update normalized buffer frame
    }

}
