/*
 * Composites a primary buffer over an input buffer with a hue blend render. The input is first
 * copied into the rendering buffer as a background. The hue blend render then draws the target
 * primary buffer on top, using the normalized frame, the texture transform mode and an optional
 * alpha buffer. Blend mode, fill mode, hue and opacity live in the hue blend render, and the
 * methods here forward to it. Setting the primary buffer forces the output size to that buffer's
 * size.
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
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderHueBlend;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

public class GLFilterRenderHueBlend extends GLProcess
        implements
        GLInterface.Frame,
        GLInterface.TertiaryBuffer,
        GLInterface.ResultTransformMode,
        GLInterface.TextureTransformMode {

    //----------------------------------------------------------------------------------------------
    // GLFilterRenderHueBlend Constants
    //----------------------------------------------------------------------------------------------
    public static final String TAG = "GLFilterRenderHueBlend";


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderHueBlend Members
    //----------------------------------------------------------------------------------------------
    private GLRenderBuffer mBackgroundRender;

    /**
     * Holds every blend setting; this class keeps no copies.
     */
    private GLRenderHueBlend mHueBlendRender;

    /**
     * Recomputed from mFrame on every process call, and sent only when not empty.
     */
    private AGRectF mNormalizedFrame;
    /**
     * Starts as 0x0 and is left out of the options while empty.
     */
    private AGSizeF mNormalizedCoordSize;


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderHueBlend Initialization
    //----------------------------------------------------------------------------------------------
    public GLFilterRenderHueBlend() { }

    public GLFilterRenderHueBlend(GLContext context) {
        super(context);

        mBackgroundRender = new GLRenderBuffer(context, false);
        mHueBlendRender = new GLRenderHueBlend(context, false);

        mNormalizedFrame = new AGRectF();
        mNormalizedCoordSize = new AGSizeF(0, 0);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Only the reference is dropped, after the base class has released its own state.
        mTertiaryBuffer = null;
    }


    //----------------------------------------------------------------------------------------------
    // GLProcess - Override
    //----------------------------------------------------------------------------------------------
    @Override
    public GLBlendMode getBlendMode() { return mHueBlendRender.getBlendMode(); }

    @Override
    public GLFillMode getFillMode() { return mHueBlendRender.getFillMode(); }

    @Override
    public GLBuffer getPrimaryBuffer() { return mPrimaryBuffer; }


    //----------------------------------------------------------------------------------------------
    // GLProcess - Implements
    //----------------------------------------------------------------------------------------------
    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        // Must run first so mRenderingBuffer exists for both render passes.
        prepareBuffer(buffer, option);

        // Refresh values.
        refreshValues(buffer, option);

        OptionMap options = new OptionMap();
        options.put("buffer", buffer);

        // The blend source is the primary buffer resolved for this option.
        options.put("blend", getTargetPrimaryBuffer(option));

        // Process background.
        mBackgroundRender.processInputOptionMap(new OptionMap("buffer", buffer), mRenderingBuffer);

        // Optional keys are omitted rather than sent with an empty frame or size.
        if (mNormalizedFrame != null && mNormalizedFrame.isEmpty() == false) options.put("normalized_frame", mNormalizedFrame);
        if (mNormalizedCoordSize != null && mNormalizedCoordSize.isEmpty() == false) options.put("normalized_coord_size", mNormalizedCoordSize);

        // The alpha is resolved through getTargetSecondaryBuffer and added only when present.
        GLBuffer alpha = getTargetSecondaryBuffer(option);
        if (alpha != null) options.put("blend_alpha", alpha);

        // Process Blend.
        mHueBlendRender.setTransformMode(mTextureTransformMode);
        // Drawn after the background pass into the same rendering buffer, so the hue blend lands
        // over the copied input.
        mHueBlendRender.processInputOptionMap(options, mRenderingBuffer);

        // Returns the process's own rendering buffer rather than a new one.
        return mRenderingBuffer;
    }

    /**
     * Converts mFrame for the current result transform mode before the options are built on each
     * call.
     */
    public void refreshValues(GLBuffer inputBuffer, Option option) {
        // Normalize the frame for the current result transform mode.
        mNormalizedFrame = GLUtilNormalize.normalizedFrame(getResultTransformMode(), mFrame);
    }


    //----------------------------------------------------------------------------------------------
    // GLProcess - Override
    //----------------------------------------------------------------------------------------------
    @Override
    public void setBlendMode(GLBlendMode blendMode) {
        // The mode is stored only in the hue blend render, which getBlendMode reads back.
        mHueBlendRender.setBlendMode(blendMode);
    }

    @Override
    public void setFillMode(GLFillMode fillMode) {
        mHueBlendRender.setFillMode(fillMode);
    }

    @Override
    public void setPrimaryBuffer(GLBuffer primaryBuffer) {
        super.setPrimaryBuffer(primaryBuffer);

        // Output size follows the primary buffer's size, or is forced to an empty size when it is
        // null.
        if (mPrimaryBuffer != null) {
            setOutputSizeForced(mPrimaryBuffer.getSize());
        } else {
            setOutputSizeForced(new AGSize());
        }
    }


    //----------------------------------------------------------------------------------------------
    // GLFilterRenderHueBlend Public - Override
    //----------------------------------------------------------------------------------------------

    @Override
    public void setHueValue(float hueValue) {
        // The hue value is handed to the render as its degree value.
        mHueBlendRender.setDegreeValue(hueValue);
    }

    @Override
    public void setOpacity(float opacity) {
        // Opacity is stored only in the hue blend render.
        mHueBlendRender.setOpacity(opacity);
    }
}
