/*
 * Mixes the input texture with a primary buffer by opacity across all four channels, each sampled
 * through its own coordinate buffer. The base textureCoordinate step is switched off, so
 * renderBasic points textureCoordinate at mInputTextureCoordinates, and the extra
 * primaryCoordinate attribute at mPrimaryTextureCoordinates, after the base bindings. The
 * three-argument processBuffer installs a primary buffer for the span of one call only.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

public class GLFilterDoubleInput extends GLFilter implements GLInterface.PrimaryBuffer {

    protected int mPrimaryCoordinateAttributeId;

    /**
     * Both start from duplicateFloatBuffer of mRenderingTextureCoordinates in initProgramBack,
     * which runs after initValuesDefault has created that buffer.
     */
    protected FloatBuffer mInputTextureCoordinates;
    protected FloatBuffer mPrimaryTextureCoordinates;

    protected GLFilterDoubleInput() {}
    public GLFilterDoubleInput(GLContext glContext) {
        super(glContext);
    }

    @Override
    protected String vertexText() {

        String vertexText = "" +

        "attribute vec4 positionVertex;\n" +
        "attribute vec4 textureCoordinate;\n" +
        "attribute vec4 primaryCoordinate;\n" +
        "\n" +
        "varying vec2 varTextureCoordinate;\n" +
        "varying vec2 varPrimaryCoordinate;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "    gl_Position = positionVertex;\n" +
        "    varTextureCoordinate = textureCoordinate.xy;\n" +
        "    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
        "}\n";

        return vertexText;

    }

    @Override
    protected String fragmentText() {

        String fragmentText = "" +

        "varying highp vec2 varTextureCoordinate;\n" +
        "varying highp vec2 varPrimaryCoordinate;\n" +
        "\n" +
        "uniform sampler2D inputTexture;\n" +
        "uniform sampler2D primaryTexture;\n" +
        "\n" +
        "uniform highp float opacity;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "    gl_FragColor = mix(\n" +
        "        texture2D(inputTexture, varTextureCoordinate), \n" +
        "        texture2D(primaryTexture, varPrimaryCoordinate), opacity);\n" +
        "}\n";

        return fragmentText;

    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mPrimaryCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "primaryCoordinate");

        mInputTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
        mPrimaryTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        // Enabled once here; its data pointer is set again on every draw in renderBasic.
        GLES20.glEnableVertexAttribArray(mPrimaryCoordinateAttributeId);

    }

    @Override
    protected boolean renderingTextureCoordinatesEnabled() {
        return false;
    }

    /////////////////////////////////////
    // Behavior Control
    /////////////////////////////////////

    public GLBuffer processBuffer(GLBuffer inputBuffer, GLBuffer primaryBuffer, GLProcess.Option glSelector) {

        // After the call the primary buffer is set to null, not restored to any earlier value.
        // With a null primaryBuffer argument, the current primary buffer is used unchanged.
        if (primaryBuffer != null) {

            GLBuffer outputImage;

            this.setPrimaryBuffer(primaryBuffer);
            // Runs the two-argument processBuffer inherited from GLProcess while the given buffer
            // is the primary.
            outputImage = this.processBuffer(inputBuffer, glSelector);
            this.setPrimaryBuffer(null);

            return outputImage;

        } else {

            return this.processBuffer(inputBuffer, glSelector);

        }
    }

    /////////////////////////////////////
    // Object Data Control
    /////////////////////////////////////

    @Override
    public void renderBasic(GLBuffer inputBuffer, GLBuffer renderBuffer, GLProcess.Option glSelector) {
        super.renderBasic(inputBuffer, renderBuffer, glSelector);

        // Sets the pointer after super.renderBasic, which skipped textureCoordinate because
        // renderingTextureCoordinatesEnabled returns false here.
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mInputTextureCoordinates);
        GLES20.glVertexAttribPointer(mPrimaryCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPrimaryTextureCoordinates);

    }

    /////////////////////////////////////
    // Helper Method
    /////////////////////////////////////

    public void updateData(GLBuffer inputBuffer, GLBuffer renderBuffer, GLProcess.Option glSelector) {}

}
