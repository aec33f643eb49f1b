/*
 * Rotates, mirrors and optionally resizes a frame by swapping the texture coordinates the base
 * filter draws with and by reporting the output size. The flip and orientation setters rebuild the
 * coordinate buffer at once, and the size setter only records the size.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;

public class JBGLFilterFlipRotateResize extends JBGLFilter {

    private static String TAG = "JBGLFilterFlipRotateResize";

    private JBSize<Integer> outputSize = new JBSize<>();

    private JBFlip outputFlip = JBFlip.NONE;
    private JBOrientation outputOrientation = JBOrientation.DEGREE_NONE;

    /**
     * The default coordinates stay in use until a flip or orientation setter runs.
     */
    private FloatBuffer outputTextureCoordinatesBuffer = JBGLFilterFlipRotateResize.defaultTextureCoordinatesBuffer;

    @Override
    public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> size) {

        // A non-empty outputSize wins. Otherwise landscape orientations swap the sides, so a
        // 1920x1080 input at 90 degrees reports 1080x1920.
        if (!outputSize.isEmpty())
            return outputSize;

        // 회전이 90, 270 도일 경우 회전 시킨다.
        if (outputOrientation.isLandscape())
            return new JBSize<>(size.height, size.width);

        return size;

    }

    public void refreshPositionBuffer() {
        // The coordinates are built from orientation and flip together, so either setter leaves
        // them consistent with both current values.
        outputTextureCoordinatesBuffer = JBGLAssist.getTextureCoordinatesForTransformMode(JBGLTransformMode.getTransformMode(outputOrientation, outputFlip));
    }

    public void setOutputFlip(JBFlip flip) {

        outputFlip = flip;
        refreshPositionBuffer();
    }

    public void setOutputOrientation(JBOrientation orientation) {
        outputOrientation = orientation;
        refreshPositionBuffer();
    }

    public void setOutputSize(JBSize<Integer> size) {
        outputSize.set(size);
    }

    @Override
    protected FloatBuffer textureCoordinates() {
        return outputTextureCoordinatesBuffer;
    }
}
