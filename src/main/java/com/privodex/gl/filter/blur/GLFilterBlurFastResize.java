/*
 * Produces a wide blur cheaply. When the input's longer side exceeds a standard length, the image
 * is first shrunk by a downscaling filter whose output is forced to a square of that length. It is
 * then optionally converted to grayscale and passed through mBlurTimes rounds of a single-side
 * blur, horizontal then vertical, and finally bicubically resized back to the input size. Blur
 * spacing is scaled by the standard length divided by the longer side of the buffer actually
 * blurred. initContext creates the sub-filters, and setStandardLength also resizes the downscaler,
 * so that filter must exist before it is called.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.GLFilterGrayscale;
import com.privodex.gl.filter.transform.GLFilterBicubicResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurFastResize extends GLProcess {

    protected int mBlurTimes;
    protected float mBlurRatio;
    protected boolean mBlurTimesRatio;
    protected int mStandardLength;
    protected boolean mGrayscale;

    protected GLFilterBlurFastResize() {
    }

    public GLFilterBlurFastResize(GLContext context) {
        super(context);
    }

    /**
     * Base
     */

    protected GLFilterBlurGaussianSingleSide mSingleSideBlurFilter;
    protected GLFilter mDownscalingFilter;
    protected GLFilterBicubicResize mUpscalingFilter;
    protected GLFilterGrayscale mGrayscaleFilter;

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        mSingleSideBlurFilter = new GLFilterBlurGaussianSingleSide(context);
        mDownscalingFilter = new GLFilter(context);
        mUpscalingFilter = new GLFilterBicubicResize(context);
        mGrayscaleFilter = new GLFilterGrayscale(context);

        // setStandardLength has to come after mDownscalingFilter is created, because it calls
        // setOutputSizeForced on that filter.
        setBlurRatio(1.0f);
        setBlurTimes(1);
        setStandardLength(399);
        mSingleSideBlurFilter.setSpacing(new AGSizeF(0, 0));
    }

    /**
     * Standard length over the longer side; a square uses its height. For example, a 300×200
     * buffer with length 399 gives 1.33, and a 399×399 buffer gives 1.0.
     */
    public float getStandardBlurRatio(AGSize size) {
        if (size.width > size.height) {
            return ((float) mStandardLength) / size.width;
        }
        else {
            return ((float) mStandardLength) / size.height;
        }
    }

    /**
     * True only when the longer side exceeds the standard length. For example, 1920×1080 against
     * 399 is true, and 399×399 is false.
     */
    public boolean isBilinearFilterEnabled(AGSize size) {
        if (size.width > size.height) {
            return size.width > mStandardLength;
        }
        else {
            return size.height > mStandardLength;
        }
    }

    /**
     * Process
     */

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {

        AGSize inputSize = inputBuffer.getSize();

        AGSize inputDownscaledSize;
        GLBuffer downscalingBuffer;
        boolean bilinearFilterEnabled = isBilinearFilterEnabled(inputSize);

        if (bilinearFilterEnabled) {
            // The output takes the size forced by setStandardLength, a square, whatever the
            // input's aspect ratio.
            downscalingBuffer = mDownscalingFilter.processBuffer(inputBuffer, option);

        } else {
            downscalingBuffer = inputBuffer;
        }

        inputDownscaledSize = downscalingBuffer.getSize();

        // Measured on the buffer actually blurred, so spacing is expressed relative to the
        // downscaled image when downscaling happened.
        float standardBlurRatio = getStandardBlurRatio(inputDownscaledSize);

        GLBuffer grayscalingBuffer;

        if (mGrayscale) {
            grayscalingBuffer = mGrayscaleFilter.processBuffer(downscalingBuffer, option);

        } else {
            grayscalingBuffer = downscalingBuffer;

        }

        GLBuffer previousBuffer = grayscalingBuffer;

        for (int i = 0; i < mBlurTimes; i++) {

            GLBuffer singleSideBufferX;
            GLBuffer singleSideBufferY;

            float blurRatio;

            // With mBlurRatio 1, a standard ratio of 1 and three rounds, spacings are 1, 2 and 3
            // when this flag is set, and 1, 1 and 1 otherwise.
            if (mBlurTimesRatio) {
                blurRatio = mBlurRatio * standardBlurRatio * (i + 1);
            }
            else {
                blurRatio = mBlurRatio * standardBlurRatio;
            }

            // horizontal pass, then vertical pass
            mSingleSideBlurFilter.setSpacing(new AGSizeF(blurRatio, 0));
            // Each pass reads the previous pass's output, so rounds compound: the vertical pass
            // blurs the horizontal result.
            singleSideBufferX = mSingleSideBlurFilter.processBuffer(previousBuffer, option);
            mSingleSideBlurFilter.setSpacing(new AGSizeF(0, blurRatio));
            singleSideBufferY = mSingleSideBlurFilter.processBuffer(singleSideBufferX, option);

            previousBuffer = singleSideBufferY;
        }

        // Restores the original input size after downscaling. When mBlurTimes is 0 the loop is
        // skipped, and the downscaled or grayscale buffer is still upscaled.
        if (bilinearFilterEnabled) {
            mUpscalingFilter.setOutputSizeForced(inputSize);

            return mUpscalingFilter.processBuffer(previousBuffer, option);
        }
        else {
            return previousBuffer;
        }
    }

    /**
     * Setter & Getter
     */

    public int getBlurTimes() {
        return mBlurTimes;
    }

    public void setBlurTimes(int blurTimes) {
        mBlurTimes = blurTimes;
    }

    public boolean isBlurTimesRatio() {
        return mBlurTimesRatio;
    }

    public void setBlurTimesRatio(boolean blurTimesRatio) {
        mBlurTimesRatio = blurTimesRatio;
    }

    public float getBlurRatio() {
        return mBlurRatio;
    }

    public void setBlurRatio(float blurRatio) {
        mBlurRatio = blurRatio;
    }

    public int getStandardLength() {
        return mStandardLength;
    }

    public void setStandardLength(int standardLength) {
        mStandardLength = standardLength;

        // Keeps the downscaler's forced output in step with the standard length, as a square of
        // that size.
        mDownscalingFilter.setOutputSizeForced(new AGSize(mStandardLength, mStandardLength));
    }

    public boolean isGrayscale() {
        return mGrayscale;
    }

    public void setGrayscale(boolean grayscale) {
        mGrayscale = grayscale;
    }

}
