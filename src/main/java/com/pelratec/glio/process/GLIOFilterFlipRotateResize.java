/*
 * Flips, rotates and resizes by choosing texture coordinates and an output size instead of using
 * custom shaders. Setting the flip or the orientation rebuilds the coordinate buffer from their
 * combined transform mode, and textureCoordinates hands that buffer to rendering. The output size
 * comes from outputSize when it is non-empty; otherwise it is the input size, swapped when the
 * orientation is landscape.
 */
package com.pelratec.glio.process;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.util.GLIOAssist;

import java.nio.FloatBuffer;

public class GLIOFilterFlipRotateResize extends GLIOFilter{

    private static String TAG = "GLFilterFlipRotateResize";

    private AGSize outputSize = new AGSize();
    private AGFlip outputFlip = AGFlip.NONE;
    private AGOrientation outputOrientation = AGOrientation.DEGREE_NONE;

    /**
     * Holds the default coordinates until a flip or orientation setter runs refreshPositionBuffer.
     */
    private FloatBuffer outputTextureCoordinatesBuffer = GLIOFilter.defaultTextureCoordinatesBuffer;


    //*********************************************************************************
    //* Processing
    //*********************************************************************************

    @Override
    protected FloatBuffer textureCoordinates() {
        return outputTextureCoordinatesBuffer;
    }


    //*********************************************************************************
    //* General
    //*********************************************************************************

    @Override
    public AGSize outputBufferSizeWithInputBufferSize(AGSize inputSize) {
        if (!outputSize.isEmpty()) {
            return outputSize;
        } else {
            // Example: with no explicit size and a landscape orientation, a 1280x720 input gives a
            // 720x1280 output.
            if (outputOrientation.isLandscape()) {
                return new AGSize(inputSize.height, inputSize.width);
            }
        }
        return inputSize;
    }

    /**
     * Both flip and orientation setters call this, so the two are always combined into one
     * transform mode; setOutputSize does not, since size plays no part in the coordinates.
     */
    public void refreshPositionBuffer() {
        outputTextureCoordinatesBuffer = GLIOAssist.getTextureCoordinatesForTransformMode(
                GLIOTransformMode.getTransformMode(outputOrientation, outputFlip));
    }

    //*********************************************************************************
    //* Setter
    //*********************************************************************************

    public void setOutputFlip(AGFlip outputFlip) {
        this.outputFlip = outputFlip;
        refreshPositionBuffer();
    }

    public void setOutputOrientation(AGOrientation outputOrientation) {
        this.outputOrientation = outputOrientation;
        refreshPositionBuffer();
    }

    public void setOutputSize(AGSize outputSize) {
        this.outputSize.set(outputSize);
    }

}
