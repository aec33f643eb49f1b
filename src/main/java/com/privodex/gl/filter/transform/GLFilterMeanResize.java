/*
 * Resizes a buffer in two passes of one-direction mean filters: the first changes only the width
 * and keeps the input height, and the second takes that intermediate to the final size. For
 * example, 1000x800 to 250x200 passes through 250x800.
 */
package com.privodex.gl.filter.transform;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterMeanResize extends GLProcess {

    protected GLFilterMeanResizeSingleSide mHorizontalFilter;
    protected GLFilterMeanResizeSingleSide mVerticalFilter;

    private GLFilterMeanResize() {
    }

    public GLFilterMeanResize(GLContext context) {
        this();
        initContext(context);
    }

    /**
     * Initialize context.
     *
     * @param context GL context.
     */
    @Override
    protected void initContext(GLContext context) {
        // Both sub-filters are built and given their directions before the base setup runs.
        mHorizontalFilter = new GLFilterMeanResizeSingleSide(context);
        mVerticalFilter = new GLFilterMeanResizeSingleSide(context);

        mHorizontalFilter.setDirection(GLFilterMeanResizeSingleSide.Direction.Horizontal);
        mVerticalFilter.setDirection(GLFilterMeanResizeSingleSide.Direction.Vertical);

        super.initContext(context);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        // Get output size.
        AGSize outputSize = getOutputSize(buffer, option);

        // Process horizontally.
        mHorizontalFilter.setOutputSizeForced(new AGSize(outputSize.width, buffer.getHeight()));
        GLBuffer resultHorizontalBuffer = mHorizontalFilter.processBuffer(buffer, option);

        // The intermediate is held in its pool while the vertical pass reads it and released right
        // after, so only the final buffer leaves this method.
        resultHorizontalBuffer.getUsingPool().holdObject(resultHorizontalBuffer);

        // Process vertically.
        mVerticalFilter.setOutputSizeForced(outputSize);
        GLBuffer resultVerticalBuffer = mVerticalFilter.processBuffer(resultHorizontalBuffer, option);

        resultHorizontalBuffer.getUsingPool().unholdObject(resultHorizontalBuffer);

        return resultVerticalBuffer;
    }

}
