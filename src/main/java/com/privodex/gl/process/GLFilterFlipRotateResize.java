/*
 * Renders its input flipped, rotated and optionally resized by swapping in custom texture
 * coordinates. setOutputFlip and setOutputOrientation rebuild those coordinates through a
 * GLTransformMode, and textureCoordinates hands the current buffer to the base filter.
 * setOutputSize changes only the reported output size.
 */
package com.privodex.gl.process;

import com.privodex.geometry.Size;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLAssist;
import com.privodex.global.GlobalFlip;
import com.privodex.global.GlobalOrientation;

import java.nio.FloatBuffer;

public class GLFilterFlipRotateResize extends GLFilter {
    private static String TAG = "GLFilterFlipRotateResize";

    private Size outputSize;
    private GlobalFlip outputFlip;
    private GlobalOrientation outputOrientation;

    /**
     * Starts as the base default coordinates until a flip or orientation is set.
     */
    private FloatBuffer outputTextureCoordinatesBuffer;

    ////////////////////////////////////////////////////////////////
    // 생성
    ////////////////////////////////////////////////////////////////

    public GLFilterFlipRotateResize() {
        outputSize = new Size();
        outputFlip = GlobalFlip.NONE;
        outputOrientation = GlobalOrientation.DEGREE_NONE;

        outputTextureCoordinatesBuffer = defaultTextureCoordinatesBuffer;
    }

    ////////////////////////////////////////////////////////////////
    // Implementation
    ////////////////////////////////////////////////////////////////

    @Override
    public Size outputBufferSizeWithInputBufferSize(Size inputBufferSize) {
        // An explicit size wins. Otherwise a landscape orientation swaps the sides, so a 1920x1080
        // input gives 1080x1920, and any other orientation keeps the input size.
        if(outputSize.isEmpty())
            if(outputOrientation.isLandscape())
                return new Size(inputBufferSize.height, inputBufferSize.width);
            else
                return inputBufferSize;
        else
            return outputSize;
    }

    @Override
    protected FloatBuffer textureCoordinates() {
        return outputTextureCoordinatesBuffer;
    }

    ////////////////////////////////////////////////////////////////
    // Setter
    ////////////////////////////////////////////////////////////////

    public void setOutputSize(Size size) {
        // Does not rebuild the coordinates, since size only affects
        // outputBufferSizeWithInputBufferSize.
        this.outputSize.set(size);
    }

    public void setOutputFlip(GlobalFlip flip) {
        this.outputFlip = flip;
        refreshPositionBuffer();
    }

    public void setOutputOrientation(GlobalOrientation orientation) {
        this.outputOrientation = orientation;
        refreshPositionBuffer();
    }

    ////////////////////////////////////////////////////////////////
    // 프로세스
    ////////////////////////////////////////////////////////////////

    public void refreshPositionBuffer() {
        // Orientation and flip are combined into one transform mode; this must be rerun after
        // either changes, which both setters do.
        GLTransformMode flipRotateTransformMode = GLTransformMode.getTransformMode(outputOrientation, outputFlip);
        this.outputTextureCoordinatesBuffer = GLAssist.getTextureCoordinatesForTransformMode(flipRotateTransformMode);
    }
}
