/*
 * Smooths an image in three stages. If the longer side exceeds the standard length, the input is
 * first shrunk with a mean resize. Then the bilateral single-side filter runs once vertically and
 * once horizontally, with the tap spacing scaled to the working size. The skin-mask filter then
 * combines the blurred result with the untouched primary buffer at opacity times strength. Child
 * filters are created in initContext before any setter that forwards to them. Each intermediate
 * buffer is held in its pool only while the next pass reads it.
 */
package com.privodex.gl.filter.smoothing;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterSmoothing extends GLProcess
        implements GLInterface.Strength {

    private GLFilterSmoothing() {
        super();
    }

    public GLFilterSmoothing(GLContext manager) {
        this();
        initContext(manager);
    }

    /**
     * Child filters are created in initContext and reused across calls; the single-side filter is
     * reconfigured with a new spacing before each of its two passes.
     */
    protected GLProcess mResizeFilter;
    protected GLFilterSmoothingBicubicSkinMask mSkinMaskFilter;
    protected GLFilterBilateralSingleSide mSingleSideFilter;

    /**
     * Tap spacing in pixels at the standard working size; it is scaled down for inputs smaller
     * than that size.
     */
    protected float mSpacingLength;

    public float getDistanceFactor() {
        return mSingleSideFilter.getDistanceFactor();
    }

    /**
     * Longest side, in pixels, that the blur works at; larger inputs are resized to this length
     * and smaller ones keep their size.
     */
    protected int mStandardLength;

    public int getStandardLength() {
        return mStandardLength;
    }

    /**
     * The child filters must exist before the setters run, because setDistanceFactor and
     * setBackground forward to them; super.initContext runs last, after those defaults are in
     * place.
     */
    @Override
    protected void initContext(GLContext manager) {

        // Default filter
        mResizeFilter = new GLFilterMeanResize(manager);
        mSkinMaskFilter = new GLFilterSmoothingBicubicSkinMask(manager);
        mSingleSideFilter = new GLFilterBilateralSingleSide(7.f ,manager);

        // Setting
        setStrength(0.65f);
        setSpacingLength(4.f);
        setDistanceFactor(7.f);
        setStandardLength(699);
        setBackground(true);

        super.initContext(manager);

    }

    public boolean isBackground() {
        return mSkinMaskFilter.isBackground();
    }

    public void setSpacingLength(float spacingLength) {
        this.mSpacingLength = spacingLength;
    }

    public void setStandardLength(int standardLength) {
        this.mStandardLength = standardLength;
    }

    public void setBackground(boolean background) {
        mSkinMaskFilter.setBackground(background);
    }

    public void setDistanceFactor(float distanceFactor) {
        mSingleSideFilter.setDistanceFactor(distanceFactor);
    }

    /**
     * Compares only the longer side; when width equals height the height branch decides.
     */
    public boolean isResizeEnabled(AGSize size) {

        if (size.width > size.height) {
            if (size.width > mStandardLength) return true;
        } else {
            if (size.height > mStandardLength) return true;
        }

        return false;

    }

    /**
     * Ratio of the longer side to the standard length, e.g. 640x480 with 699 gives 640/699 ≈
     * 0.916; after a resize it is exactly 1.
     */
    public float getStandardBlurRatio(AGSize size) {
        if (size.width > size.height) {
            return size.widthFloat() / (float)mStandardLength;
        }
        else {
            return size.heightFloat() / (float)mStandardLength;
        }
    }

    /**
     * Keeps the aspect ratio by flooring the short side, e.g. 1920x1080 with 699 gives 699x393
     * (754920/1920 = 393.19).
     */
    public AGSize getResizeTargetSize(AGSize inputSize) {

        AGSize size = new AGSize(inputSize);

        if (inputSize.width > inputSize.height) {
            size.width = mStandardLength;
            size.height = (int) Math.floor((float) mStandardLength * inputSize.height / inputSize.width);
        }
        else {
            size.height = mStandardLength;
            size.width = (int) Math.floor((float) mStandardLength * inputSize.width / inputSize.height);
        }

        return size;

    }

    public float getSpacingLength() {
        return mSpacingLength;
    }

    /**
     * The caller's option is passed only to the final skin-mask pass; the resize and both blur
     * passes get null.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer primaryBuffer, GLProcess.Option option) {

        AGSize size = primaryBuffer.getSize();

        GLBuffer resizeBuffer = primaryBuffer;
        if (isResizeEnabled(size)) {

            mResizeFilter.setOutputSizeForced(getResizeTargetSize(size));
            resizeBuffer = mResizeFilter.processBuffer(primaryBuffer, null);

        }

        // Spacing follows the working size, e.g. 4 * 0.916 ≈ 3.66 pixels for a 640x480 input, or 4
        // for any input that was resized.
        float blurRatio = getStandardBlurRatio(resizeBuffer.getSize());
        float spacing = mSpacingLength * blurRatio;

        // STEP 1 - vertical process
        resizeBuffer.getUsingPool().holdObject(resizeBuffer);

        // A zero x spacing makes this pass vertical; the input stays held in its pool until the
        // pass that reads it has finished.
        mSingleSideFilter.setSpacing(new AGSizeF(0, spacing));
        GLBuffer verticalProcessBuffer = mSingleSideFilter.processBuffer(resizeBuffer, null);
        resizeBuffer.getUsingPool().unholdObject(resizeBuffer);

        // STEP 2 - Horizontal process;
        verticalProcessBuffer.getUsingPool().holdObject(verticalProcessBuffer);

        mSingleSideFilter.setSpacing(new AGSizeF(spacing, 0));
        GLBuffer horizontalProcessBuffer = mSingleSideFilter.processBuffer(verticalProcessBuffer, null);
        verticalProcessBuffer.getUsingPool().unholdObject(verticalProcessBuffer);

        // STEP 3 - Make skin mask;
        horizontalProcessBuffer.getUsingPool().holdObject(horizontalProcessBuffer);
        // The skin mask gets the original full-size input as its primary buffer, and its opacity
        // is opacity times strength, e.g. 1 * 0.65 = 0.65 with the defaults.
        mSkinMaskFilter.setPrimaryBuffer(primaryBuffer);
        mSkinMaskFilter.setOpacity(getOpacity() * getStrength());
        GLBuffer outputBuffer = mSkinMaskFilter.processBuffer(horizontalProcessBuffer, option);
        horizontalProcessBuffer.getUsingPool().unholdObject(horizontalProcessBuffer);

        return outputBuffer;

    }
}
