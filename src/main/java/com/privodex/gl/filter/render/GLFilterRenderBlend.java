/*
 * Composites a primary buffer over an input buffer in two passes into the process's rendering
 * buffer. First a buffer render copies the input in as a background, then a blend render draws the
 * target primary buffer over it. The blend render uses the normalized frame, the texture transform
 * mode and an optional secondary buffer as alpha. Blend mode and fill mode live only in the blend
 * render, so the getters and setters here forward to it. Setting the primary buffer also forces
 * the output size.
 */
package com.privodex.gl.filter.render;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBlend;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

public class GLFilterRenderBlend extends GLProcess
        implements
        GLInterface.Frame,
        GLInterface.SecondaryBuffer,
        GLInterface.ResultTransformMode,
        GLInterface.TextureTransformMode {

    //----------------------------------------------------------------------------------------------
    // GLFilterRenderBlend Constants
    //----------------------------------------------------------------------------------------------
    public static final String TAG = "GLFilterRenderBlend";


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderBlend Members
    //----------------------------------------------------------------------------------------------
    private GLRenderBlend mBlendRender;

    /**
     * Copies the unmodified input into the rendering buffer before the blend pass draws over it.
     */
    private GLRenderBuffer mBackgroundRender;

    /**
     * Recomputed from mFrame on every process call, and sent to the blend only when not empty.
     */
    private AGRectF mNormalizedFrame;
    /**
     * Starts as 0x0 and is left out of the blend options while empty.
     */
    private AGSizeF mNormalizedCoordSize;


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderBlend Initialization
    //----------------------------------------------------------------------------------------------
    public GLFilterRenderBlend() { }

    public GLFilterRenderBlend(GLContext context) {
        super(context);

        mBlendRender = new GLRenderBlend(context, false);

        mBackgroundRender = new GLRenderBuffer(context, false);

        mNormalizedFrame = new AGRectF();
        mNormalizedCoordSize = new AGSizeF(0, 0);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Only the reference is dropped, after the base class has released its own state; the
        // buffer itself is not destroyed here.
        mSecondaryBuffer = null;
    }


    //----------------------------------------------------------------------------------------------
    // GLProcess - Override
    //----------------------------------------------------------------------------------------------
    @Override
    public GLBlendMode getBlendMode() { return mBlendRender.getBlendMode(); }

    @Override
    public GLFillMode getFillMode() { return mBlendRender.getFillMode(); }

    @Override
    public GLBuffer getPrimaryBuffer() { return mPrimaryBuffer; }

    /**
     * The null check covers an instance built with the no-argument constructor, which creates no
     * blend render.
     */
    public void performWaitUntilCompleted() {
        if (mBlendRender != null) {
            mBlendRender.performWaitUntilCompleted();
        }
    }


    //----------------------------------------------------------------------------------------------
    // GLProcess - Implements
    //----------------------------------------------------------------------------------------------
    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        // Must run first so mRenderingBuffer exists for the size read and for both render passes.
        prepareBuffer(buffer, option);

        // Refresh values.
        refreshValues(mRenderingBuffer.getSizeFloat());

        OptionMap options = new OptionMap();
        options.put("buffer", buffer);

        // The blend source is the primary buffer resolved for this option.
        options.put("blend", getTargetPrimaryBuffer(option));

        // Process background.
        mBackgroundRender.processInputOptionMap(new OptionMap("buffer", buffer), mRenderingBuffer);

        // Optional keys are omitted rather than sent with an empty frame or size.
        if (mNormalizedFrame != null && mNormalizedFrame.isEmpty() == false) options.put("normalized_frame", mNormalizedFrame);
        if (mNormalizedCoordSize != null && mNormalizedCoordSize.isEmpty() == false) options.put("normalized_coord_size", mNormalizedCoordSize);

        // A secondary buffer, when one resolves for this option, is passed as "blend_alpha".
        GLBuffer alpha = getTargetSecondaryBuffer(option);
        if (alpha != null) options.put("blend_alpha", alpha);

        // Added only when waiting is requested; a false flag leaves the key absent.
        if (option.waitUntilCompleted) options.put("wait_until_completed", option.waitUntilCompleted);

        // Process Blend.
        mBlendRender.setTransformMode(mTextureTransformMode);
        // Drawn after the background pass into the same rendering buffer, so the blend lands over
        // the copied input.
        mBlendRender.processInputOptionMap(options, mRenderingBuffer);

        // Returns the process's own rendering buffer rather than a new one.
        return mRenderingBuffer;
    }

    /**
     * Converts mFrame for the current result transform mode before the options are built, so a
     * mode change since the last call is picked up.
     */
    public void refreshValues(AGSizeF outputSize) {
        // Normalize the frame for the current result transform mode.
        mNormalizedFrame = GLUtilNormalize.normalizedFrame(getResultTransformMode(), mFrame);
    }


    //----------------------------------------------------------------------------------------------
    // GLProcess - Override
    //----------------------------------------------------------------------------------------------
    @Override
    public void setBlendMode(GLBlendMode blendMode) {
        // The mode is stored only in the blend render, which getBlendMode reads back.
        mBlendRender.setBlendMode(blendMode);
    }

    @Override
    public void setFillMode(GLFillMode fillMode) {
        mBlendRender.setFillMode(fillMode);
    }

    @Override
    public void setPrimaryBuffer(GLBuffer primaryBuffer) {
        super.setPrimaryBuffer(primaryBuffer);

        // Output size follows the rendering buffer's size, or is forced to an empty size when
        // there is none.
        if (mRenderingBuffer != null) {
            setOutputSizeForced(mRenderingBuffer.getSize());
        } else {
            setOutputSizeForced(new AGSize());
        }
    }

}
