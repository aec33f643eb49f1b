/*
 * Draws an input texture through a GLSL program as a four-vertex triangle strip and hands back the
 * filter's rendering buffer. Construction with a GLContext runs a fixed setup chain inside
 * bindingSync: default values, value hooks, compiling the program from vertexText and
 * fragmentText, attribute and uniform lookups, then the back hooks. Each processBufferOnContext
 * call prepares and activates the target, clears it and makes the program current. renderBasic
 * then binds samplers and vertex data, renderAdditional lets subclasses add more, and the quad is
 * drawn. Subclasses change behavior by overriding the shader text, the init hooks,
 * renderAdditional and the rendering*Enabled switches.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilShader;

import java.nio.FloatBuffer;

public class GLFilter extends GLProcess {

    public final static String TAG = GLFilter.class.getSimpleName();

    /**
     * Handle from GLUtilShader.loadProgram; it stays -1 until initProgramFront runs, and every
     * later lookup and glUseProgram depends on it.
     */
    protected int mProgramId;

    /**
     * These locations follow GL's rule that -1 means the name is absent from the linked program.
     * glUniform calls with location -1 are silently ignored, so a shader without, say,
     * primaryTexture simply skips that binding.
     */
    protected int mInputVertexAttributeId;
    protected int mInputCoordinateAttributeId;
    protected int mInputBufferUniformId;
    protected int mOpacityUniformId;

    protected int mPrimaryBufferUniformId;
    protected int mSecondaryBufferUniformId;
    protected int mTertiaryBufferUniformId;
    protected int mQuaternaryBufferUniformId;

    /**
     * Fed to positionVertex and textureCoordinate as two floats per vertex; four vertices are
     * drawn, so eight floats are read from each buffer.
     */
    protected FloatBuffer mRenderingPositionVertices;
    protected FloatBuffer mRenderingTextureCoordinates;

    /**
     * Leaves the context uninitialized, so a subclass using this constructor must call initContext
     * itself, as GLFilterObject does through initDetails.
     */
    protected GLFilter() {}
    public GLFilter(GLContext glContext) {
        this.initContext(glContext);
    }

    /**
     * Runs first in the setup chain so later hooks can build on these values; for example,
     * GLFilterBuffer derives mBufferCoordinates from mRenderingTextureCoordinates in
     * initValuesFront.
     */
    protected void initValuesDefault() {

        mProgramId = -1;
        mInputVertexAttributeId = -1;
        mInputCoordinateAttributeId = -1;
        mInputBufferUniformId = -1;
        mPrimaryBufferUniformId = -1;
        mSecondaryBufferUniformId = -1;
        mTertiaryBufferUniformId = -1;

        mRenderingPositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_POSITION_VERTICES);
        mRenderingTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        // Mixing subclasses treat 1.0 as full strength; the base fragment shader declares opacity
        // but never reads it.
        this.setOpacity(1.0f);

    }

    protected void initValuesFront() {}

    /**
     * Compiles from vertexText and fragmentText, so a subclass changes its shaders just by
     * overriding those two methods.
     */
    protected void initProgramFront() {
        mProgramId = GLUtilShader.loadProgram(this.vertexText(), this.fragmentText());
    }

    /**
     * Needs mProgramId from initProgramFront. The program is made current here and is still
     * current when the initProgramBack hooks that follow run.
     */
    protected void initProgram() {

        GLES20.glUseProgram(mProgramId);

        mInputVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "positionVertex");
        mInputCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "textureCoordinate");

        mInputBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");

        mPrimaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryTexture");
        mSecondaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryTexture");
        mTertiaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "tertiaryTexture");
        mQuaternaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "quaternaryTexture");

        GLES20.glEnableVertexAttribArray(mInputVertexAttributeId);
        GLES20.glEnableVertexAttribArray(mInputCoordinateAttributeId);

    }

    protected void initValuesBack() {}

    protected void initProgramBack() {}

    @Override
    protected void initContext(final GLContext glContext) {

        super.initContext(glContext);

        // The order matters: values exist before the program is compiled, and the back hooks see
        // the program already current with its base locations resolved.
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {

                initValuesDefault();
                initValuesFront();
                initProgramFront();
                initProgram();
                initProgramBack();
                initValuesBack();

            }
        });

    }


    //////////////////////////////////////
    // Object Data Control
    //////////////////////////////////////

    protected String vertexText() {

        String vertexText = "" +

        "attribute vec4 positionVertex;\n" +
        "attribute vec4 textureCoordinate;\n" +
        "\n" +
        "varying vec2 varTextureCoordinate;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "    gl_Position = positionVertex;\n" +
        "    varTextureCoordinate = textureCoordinate.xy;\n" +
        "}\n";

        return vertexText;

    }

    protected String fragmentText() {

        String fragmentText = "" +

        "varying highp vec2 varTextureCoordinate;\n" +
        "\n" +
        "uniform sampler2D inputTexture;\n" +
        "uniform highp float opacity;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "    gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n" +
        "}\n";

        return fragmentText;

    }

    //////////////////////////////////////
    // Behavior Control
    //////////////////////////////////////

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option glSelector) {

        // Prepare Buffer
        this.prepareBuffer(inputBuffer, glSelector);

        // Bind Buffer
        mRenderingBuffer.active();

        // Clear
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Using Program
        GLES20.glUseProgram(mProgramId);

        // Render
        this.renderBasic(inputBuffer, mRenderingBuffer, glSelector);
        // Runs after renderBasic and before the draw, so subclass attributes and uniforms go to
        // the program made current above; glUniform only affects the current program.
        this.renderAdditional(inputBuffer, mRenderingBuffer, glSelector);

        // Draw TriangleStrip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Returns the filter's own mRenderingBuffer field rather than a new object, so successive
        // calls hand back whatever prepareBuffer left there.
        return mRenderingBuffer;

    }

    /**
     * Binds the input to texture unit 2 and the optional primary, secondary and tertiary buffers
     * to units 3, 4 and 5. Each sampler uniform receives the unit number passed to glActiveTexture
     * just before, e.g. GL_TEXTURE3 pairs with value 3.
     */
    public void renderBasic(GLBuffer inputBuffer, GLBuffer renderBuffer, GLProcess.Option glSelector) {

        // Bind input texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputBuffer.getTextureId());
        GLES20.glUniform1i(mInputBufferUniformId, 2);

        // Bind texture buffer
        if (this.renderingPrimaryBufferEnabled()) {
            GLBuffer primaryTextureBuffer = this.getTargetPrimaryBuffer(glSelector);
            // A null buffer from getTargetPrimaryBuffer leaves unit 3 and its sampler untouched;
            // the other two slots follow the same rule.
            if (primaryTextureBuffer != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, primaryTextureBuffer.getTextureId());
                GLES20.glUniform1i(mPrimaryBufferUniformId, 3);
            }
        }
        if (this.renderingSecondaryBufferEnabled()) {
            GLBuffer secondaryTextureBuffer = this.getTargetSecondaryBuffer(glSelector);
            if (secondaryTextureBuffer != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondaryTextureBuffer.getTextureId());
                GLES20.glUniform1i(mSecondaryBufferUniformId, 4);
            }
        }
        if (this.renderingTertiaryBufferEnabled()) {
            GLBuffer commonBackBuffer = this.getTargetTertiaryBuffer(glSelector);
            if (commonBackBuffer != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, commonBackBuffer.getTextureId());
                GLES20.glUniform1i(mTertiaryBufferUniformId, 5);
            }

        }

        // Set vertices data
        if (this.renderingPositionVerticesEnabled()) {
            // Two floats per vertex, tightly packed (stride 0); GL fills the missing z and w of
            // the vec4 attribute with 0 and 1.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
        }
        if (this.renderingTextureCoordinatesEnabled()) {
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);
        }

        if (this.renderingOpacityEnabled()) {
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);
        }

    }

    public void renderAdditional(GLBuffer inputBuffer, GLBuffer renderBuffer, GLProcess.Option option) {}

    //////////////////////////////////////
    // Helper Method
    //////////////////////////////////////

    protected boolean renderingTextureCoordinatesEnabled() {
        // GLFilterDoubleInput overrides this to return false, so that its own renderBasic sets
        // textureCoordinate from mInputTextureCoordinates.
        return true;
    }

    protected boolean renderingPositionVerticesEnabled() {
        return true;
    }

    protected boolean renderingSecondaryBufferEnabled() {
        return true;
    }

    protected boolean renderingTertiaryBufferEnabled() {
        return true;
    }

    protected boolean renderingQuaternaryBufferEnabled() {
        return true;
    }

    protected boolean renderingPrimaryBufferEnabled() {
        return true;
    }

    protected boolean renderingOpacityEnabled() {
        return true;
    }

}
