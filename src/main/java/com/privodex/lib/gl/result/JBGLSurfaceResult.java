/*
 * Draws a finished image texture onto the default framebuffer with a pass-through shader, then
 * presents it by swapping buffers. The constructor queues shader compilation onto the GL thread,
 * so programId and the attribute and uniform locations hold real values only after that task has
 * run. Each received buffer is drawn as one quad. Its texture coordinates come from
 * textureTransformMode and are then fitted by resultFillMode against resultOutputSize. clear
 * presents an empty frame through the same default framebuffer and swap.
 */
package com.privodex.lib.gl.result;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.JBGLResult;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilter;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLSurfaceResult implements JBGLResult {

    static final String TAG = "SurfaceResult";

    // MARK: - Variables
    protected int programId;
    /**
     * Locations are looked up by name in the compiled program; like programId they stay 0 until
     * the queued setup task fills them.
     */
    protected int displayPositionAttribute, displayTextureCoordinateAttribute;
    protected int displayTextureUniform;

    /**
     * Picks the base texture coordinates; when JBGLAssist.needSwapTransformMode reports true, the
     * output width and height are exchanged before the fill step.
     */
    public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;

    /**
     * Pixel size of the surface; receivedResultBuffer draws nothing while either side is 0.
     */
    public JBSize<Integer> resultOutputSize = new JBSize<>();
    public JBGLFillMode resultFillMode = JBGLFillMode.ASPECT_FILL;

    // MARK: - Constructor
    public JBGLSurfaceResult() {

        JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The context is bound only for this task and released at its end, so the compile
                // and the location lookups must stay between these two calls.
                JBGLManager.getManager().bindContext();
                programId = JBGLAssist.loadProgram(""
                        + " attribute vec4 position;\n"
                        + " attribute vec4 inputTextureCoordinateIn;\n"
                        + " \n"
                        + " varying vec2 inputTextureCoordinate;\n"
                        + " \n"
                        + " void main()\n"
                        + " {\n"
                        + "     gl_Position = position;\n"
                        + "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n"
                        + " }\n",
                        ""
                                + " varying highp vec2 inputTextureCoordinate;\n"
                                + " \n"
                                + " uniform sampler2D inputTexture;\n"
                                + " \n"
                                + " void main()\n"
                                + " {\n"
                                + "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n"
                                + " }\n");

                displayPositionAttribute = GLES20.glGetAttribLocation(programId, "position");
                displayTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");
                displayTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");

                GLES20.glUseProgram(programId);

                JBGLManager.getManager().unbindContext();
            }
        });
    }

    private FloatBuffer resultTextureCoordinatesBuffer(JBSize<Integer> imageSize) {

        FloatBuffer inputTextureCoordinates = JBGLAssist.getTextureCoordinatesForTransformMode(textureTransformMode);

        float imageWidth, imageHeight;

        // Example: with an output of 1080x1920 and a mode that swaps axes, the fill is computed
        // against 1920x1080, which matches the texture as it appears after the transform.
        if (JBGLAssist.needSwapTransformMode(textureTransformMode)) {
            imageWidth = resultOutputSize.height;
            imageHeight = resultOutputSize.width;
        } else {
            imageWidth = resultOutputSize.width;
            imageHeight = resultOutputSize.height;
        }

        // The fill step adjusts the transformed coordinates so that an image of imageSize is
        // fitted into the possibly swapped output size, according to resultFillMode.
        inputTextureCoordinates = JBGLAssist.getTextureCoordinatesForFill(resultFillMode, imageWidth, imageHeight, inputTextureCoordinates, imageSize.width, imageSize.height);

        return inputTextureCoordinates;
    }



    /**
     * GL calls here need the context current on the calling thread; binding framebuffer 0 makes
     * the clear reach the window surface rather than an offscreen target.
     */
    public void clear() {

        // Bind to frame buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Clear
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Swap Buffer
        JBGLManager.getManager().swapBuffers();
    }

    // MARK: - JBGLResult Interface

    @Override
    public boolean useResult() {
        return true;
    }

    @Override
    public void receivedResultBuffer(JBGLImageFrameBuffer resultBuffer) {

        // Returning here also skips swapBuffers, so no frame is presented until a nonzero output
        // size is set.
        if (resultOutputSize == null || resultOutputSize.width == 0 || resultOutputSize.height == 0) {
            return;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glUseProgram(programId);

        GLES20.glViewport(0, 0, resultOutputSize.width, resultOutputSize.height);

        // Sampling uses unit 4, and the value passed to glUniform1i below must stay in step with
        // this unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);

        IntBuffer currentTextureID = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, currentTextureID);
        // The current binding is queried first, so the bind call is skipped when the result
        // texture is already on unit 4.
        if (currentTextureID.get(0) != resultBuffer.getTextureId()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resultBuffer.getTextureId());
        }

        GLES20.glUniform1i(displayTextureUniform, 4);

        GLES20.glVertexAttribPointer(displayPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, JBGLFilter.defaultPositionVerticesBuffer);
        GLES20.glEnableVertexAttribArray(displayPositionAttribute);
        // Coordinates are rebuilt on every frame, so a change to the transform mode, fill mode or
        // output size takes effect on the next buffer received.
        GLES20.glVertexAttribPointer(displayTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, resultTextureCoordinatesBuffer(resultBuffer.size));
        GLES20.glEnableVertexAttribArray(displayTextureCoordinateAttribute);

        // Four vertices drawn as a triangle strip form the two triangles of the quad, read from
        // the two-component arrays set above.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(displayPositionAttribute);
        GLES20.glDisableVertexAttribArray(displayTextureCoordinateAttribute);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        JBGLManager.getManager().swapBuffers();
    }
}
