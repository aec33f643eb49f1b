/*
 * Produces a spinning, blurred cross-fade between the input buffer and the primary buffer. Each
 * processBufferOnContext call refreshes time and lets updateData derive progress, blur strength
 * and a reduced working size. Both images then pass through the shared resize and Gaussian blur
 * filters, the two-input spin filter combines them, and a plain GLFilter renders the result. Each
 * intermediate buffer is held in the default pool from creation until the next stage has consumed
 * it.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurDoubleInputSpin;
import com.privodex.gl.filter.blur.GLFilterBlurGaussian;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterTransitionSpin extends GLFilterTransitionBasic {

    /**
     * Copy of the curved time ratio, passed to the spin filter as its progress.
     */
    protected float mTargetProcess;
    /**
     * Rises from 0 to 1 over the first half of the transition and falls back to 0 over the second;
     * drives both the Gaussian blur opacity and the spin filter's blur ratio.
     */
    protected float mTargetBlurRatio;
    protected float mTargetStrength;

    protected GLFilterMeanResize mResizeFilter;
    protected GLFilterBlurGaussian mGaussianBlurFilter;
    protected GLFilterBlurDoubleInputSpin mBlurSpinFilter;
    
    protected GLFilter mOutputFilter;

    public GLFilterTransitionSpin(GLContext context) {

        super(context);
    }

    /**
     * Target length in pixels of the longer side after resizing; subclasses can override this and
     * the three rotation hooks below to change how the filters are set up.
     */
    protected float defaultStandardLength() {
        return 699.0f;
    }

    protected float defaultRotationRange() {
        return -(float)(Math.PI * 2.0f);
    }

    protected float defaultStandardRotationInput() {
        return 0.0f;
    }

    protected float defaultStandardRotationPrimary() {
        return (float)(Math.PI * 2.0f);
    }

    @Override
    public AGBezierInterface defaultBezier() {

        AGBezierRatio bezierRatio = new AGBezierRatio();
        bezierRatio.setStartForce(new AGPointD(0.6, 0.2));
        bezierRatio.setEndForce(new AGPointD(0.4, 1.0));
        bezierRatio.calculate();

        return bezierRatio;
    }

    @Override
    public double calculateRatioValue(double ratio) {
        return super.calculateRatioValue(ratio);
    }

    /**
     * The filters are built here, and the rotation hooks are read only here, not on each frame.
     */
    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        mResizeFilter = new GLFilterMeanResize(context);

        mGaussianBlurFilter = new GLFilterBlurGaussian(3, 10.0f, context);
        mBlurSpinFilter = new GLFilterBlurDoubleInputSpin(context);
        mBlurSpinFilter.setRotationRange(defaultRotationRange());
        mBlurSpinFilter.setStandardRotationInput(defaultStandardRotationInput());
        mBlurSpinFilter.setStandardRotationPrimary(defaultStandardRotationPrimary());

        mOutputFilter = new GLFilter(mGLContext);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {

        // Runs before updateData, which reads mTimeRatioCurved to set this frame's progress.
        refreshTime(option.time);

        // Skipping empty inputs keeps updateData from dividing by a zero side; the previous
        // progress, blur and size are then reused.
        if (inputBuffer.getSize().width > 0 && inputBuffer.getSize().height > 0) {
            updateData(inputBuffer.getSize());
        }

        mBlurSpinFilter.setProgress(mTargetProcess);
        mBlurSpinFilter.setBlurRatio(mTargetBlurRatio);

        GLBuffer primaryBuffer = getPrimaryBuffer();

        // Both images go through the same resize filter, whose forced size updateData sets once
        // per frame, so the two blurred buffers match in size.
        GLBufferPool.defaultPool().holdObject(inputBuffer);
        GLBuffer resize = mResizeFilter.processBuffer(inputBuffer, option);
        GLBufferPool.defaultPool().unholdObject(inputBuffer);
        GLBufferPool.defaultPool().holdObject(resize);

        mGaussianBlurFilter.setOpacity(mTargetBlurRatio);
        GLBuffer blur = mGaussianBlurFilter.processBuffer(resize, option);
        GLBufferPool.defaultPool().unholdObject(resize);
        GLBufferPool.defaultPool().holdObject(blur);

        GLBufferPool.defaultPool().holdObject(primaryBuffer);
        GLBuffer resizePrimary = mResizeFilter.processBuffer(primaryBuffer, option);
        GLBufferPool.defaultPool().unholdObject(primaryBuffer);
        GLBufferPool.defaultPool().holdObject(resizePrimary);

        mGaussianBlurFilter.setOpacity(mTargetBlurRatio);
        GLBuffer blurPrimary = mGaussianBlurFilter.processBuffer(resizePrimary, option);
        GLBufferPool.defaultPool().unholdObject(resizePrimary);
        GLBufferPool.defaultPool().holdObject(blurPrimary);

        // The spin filter gets no option; only the final output filter receives this frame's
        // option.
        GLBuffer spin = mBlurSpinFilter.processBuffer(blur, blurPrimary, null);
        GLBufferPool.defaultPool().unholdObject(blur);
        GLBufferPool.defaultPool().unholdObject(blurPrimary);

        return mOutputFilter.processBuffer(spin, option);
    }

    public void updateData(AGSize inputSize) {

        mTargetProcess = (float)mTimeRatioCurved;

        // Blur peaks at the midpoint of the transition.
        if (mTargetProcess == 0.5f) {

            mTargetBlurRatio = 1.0f;
        }
        else if (mTargetProcess < 0.5f) {

            // Progress 0.25 gives a blur of 0.5, and progress 0.75 also gives 0.5 through the
            // branch below; a NaN progress matches no branch and keeps the previous value.
            mTargetBlurRatio = mTargetProcess * 2.0f;
        }
        else if (mTargetProcess > 0.5f) {

            mTargetBlurRatio = (1.0f - mTargetProcess) * 2.0f;
        }

        float resizeMax = defaultStandardLength();
        // The longer side becomes defaultStandardLength and the other is scaled to keep the aspect
        // ratio, truncated by the int cast: 1920 by 1080 becomes 699 by 393 (754920 / 1920 =
        // 393.19); a square input takes the else branch and becomes 699 by 699.
        if (inputSize.width > inputSize.height) {

            mResizeFilter.setOutputSizeForced(new AGSize(
                    (int)resizeMax,
                    (int)((resizeMax * inputSize.height) / inputSize.width)));
        }
        else {

            mResizeFilter.setOutputSizeForced(new AGSize(
                    (int)((resizeMax * inputSize.width) / inputSize.height),
                    (int)resizeMax));
        }
    }

}
