/*
 * Blends a primary buffer over the input image. The fragment shader mixes input and primary RGB by
 * opacity and keeps the input's alpha, sampling the primary at bufferCoordinate divided by the
 * bufferRatio uniform. Setup adds that attribute and uniform through the initValuesFront and
 * initProgramBack hooks. On each draw, renderAdditional recomputes mBufferCoordinates and
 * mStandardRatio from the primary buffer's size, the fill mode and the texture transform mode,
 * then passes them to GL. Static helpers turn an orientation and a mirroring flag into a transform
 * mode and push it into filters, recursing through process groups.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilTransform;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLFilterBuffer extends GLFilter implements GLInterface.PrimaryBuffer,
        GLInterface.TextureTransformMode, GLInterface.FillMode {

    protected int mBufferCoordinateAttributeId;

    protected int mStandardRatioUniformId;

    /**
     * False by default. While false, renderAdditional starts from
     * GLUtil.DEFAULT_TEXTURE_COORDINATES and refreshTextureTransform skips this filter.
     */
    protected boolean mTextureTransformModeEnabled;

    protected FloatBuffer mBufferCoordinates;
    protected AGSizeF mStandardRatio;

    protected GLFilterBuffer() {}
    public GLFilterBuffer(GLContext context) {
        super(context);
    }

    @Override
    protected String vertexText() {

        // Dividing by bufferRatio rescales the primary lookup per axis: with bufferRatio (2.0,
        // 1.0), the coordinate (0.5, 0.5) samples the primary at (0.25, 0.5).
        String vertexText = "" +

                "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "attribute vec4 bufferCoordinate;\n" +
                "\n" +
                "uniform highp vec2 bufferRatio;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "varying vec2 varBufferCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = positionVertex;\n" +
                "\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "    varBufferCoordinate = bufferCoordinate.xy / bufferRatio;\n" +
                "}\n";

        return vertexText;

    }

    @Override
    protected String fragmentText() {

        String fragmentText = "" +

                "varying highp vec2 varTextureCoordinate;\n" +
                "varying highp vec2 varBufferCoordinate;\n" +
                "\n" +
                "uniform highp float opacity;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform sampler2D primaryTexture;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "    highp vec4 primaryColor = texture2D(primaryTexture, varBufferCoordinate);\n" +
                "\n" +
                "    gl_FragColor = vec4(mix(inputColor.rgb, primaryColor.rgb, opacity), inputColor.a);\n" +
                "}\n";

        return fragmentText;

    }

    /**
     * Runs after initValuesDefault, so mRenderingTextureCoordinates already exists to seed
     * mBufferCoordinates.
     */
    protected void initValuesFront() {
        super.initValuesFront();

        mStandardRatio = new AGSizeF();
        mBufferCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

    }

    protected void initProgramBack() {
        super.initProgramBack();

        mBufferCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "bufferCoordinate");
        mStandardRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "bufferRatio");

        GLES20.glEnableVertexAttribArray(mBufferCoordinateAttributeId);


    }

    //////////////////////////////////////
    // Object Data Control
    //////////////////////////////////////

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer renderBuffer, Option option) {

        // Without a primary buffer, this draw sets neither the bufferCoordinate pointer nor
        // bufferRatio.
        if (mPrimaryBuffer != null) {

            // Get Texture Coordinates
            FloatBuffer inputTextureCoordinates;

            // Cropped
            if (this.isTextureTransformModeEnabled()) {
                inputTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.getTextureCoordinatesForTransformMode(this.getTextureTransformMode()));
            }
            // All
            else {
                inputTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
            }

            AGSize pixelBufferSize = mPrimaryBuffer.getSize();
            GLTransformMode transformMode = mTextureTransformMode;

            AGSizeF primaryTextureSize = GLUtilTransform.textureSizeWithTransformMode(transformMode, pixelBufferSize.toFloatSize());

            // Only FILL mode with a rotating transform swaps the size, e.g. 1920x1080 becomes
            // 1080x1920; other fill modes keep what textureSizeWithTransformMode returned.
            if (mFillMode == GLFillMode.FILL) {
                if (transformMode != GLTransformMode.NONE) {
                    if (transformMode.isRotatedEnabled()) {
                        primaryTextureSize.set(primaryTextureSize.height, primaryTextureSize.width);
                    }
                }
            }

            // The AtomicReference wrappers are dropped after this call, so only changes made
            // inside mBufferCoordinates and mStandardRatio themselves reach the GL calls below.
            GLUtil.changeCoordinates(mFillMode,
                    new AtomicReference<FloatBuffer>(mBufferCoordinates),
                    primaryTextureSize,
                    new AtomicReference<FloatBuffer>(inputTextureCoordinates),
                    inputBuffer.getSizeFloat(),
                    new AtomicReference<AGSizeF>(mStandardRatio),
                    3000.0f);

            // This swap applies when the transform mode does not rotate, the opposite of the FILL
            // case above; e.g. width 1.0, height 1.5 becomes width 1.5, height 1.0.
            if (!mTextureTransformMode.isRotatedEnabled()) {
                mStandardRatio.set(mStandardRatio.height, mStandardRatio.width);
            }

            // Hook for subclasses to adjust data after the coordinates are computed and before
            // they are handed to GL.
            this.updateData();

            // GL reads client-side vertex data at draw time, so it sees mBufferCoordinates as it
            // stands after changeCoordinates and updateData.
            GLES20.glVertexAttribPointer(mBufferCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBufferCoordinates);
            GLES20.glUniform2f(mStandardRatioUniformId, mStandardRatio.width, mStandardRatio.height);

        }

    }

    /////////////////////////////////////
    // Helper Method
    /////////////////////////////////////

    public static GLTransformMode defaultTextureTransform() {
        return GLTransformMode.ROTATE_RIGHT;
    }

    /**
     * DEGREE_180 maps to ROTATE_LEFT, DEGREE_90 to NONE, DEGREE_270 to ROTATE_UP_DOWN, and any
     * other value, including null, to ROTATE_RIGHT. Mirroring then flips the result vertically, so
     * DEGREE_90 mirrored gives NONE.flip(AGFlip.VERTICAL).
     */
    public static GLTransformMode getTextureTransformMode(AGOrientation orientation, boolean mirroring) {

        GLTransformMode transformMode = GLTransformMode.ROTATE_RIGHT;

        if (orientation == AGOrientation.DEGREE_180) {
            transformMode = GLTransformMode.ROTATE_LEFT;
        } else if (orientation == AGOrientation.DEGREE_90) {
            transformMode = GLTransformMode.NONE;
        } else if (orientation == AGOrientation.DEGREE_270) {
            transformMode = GLTransformMode.ROTATE_UP_DOWN;
        }

        if (mirroring) {
            transformMode = transformMode.flip(AGFlip.VERTICAL);
        }

        return transformMode;
    }

    public static void refreshTextureTransform(GLProcess GLProcess, AGOrientation orientation, boolean mirroring) {
        refreshTextureTransform(GLProcess, getTextureTransformMode(orientation, mirroring));
    }

    /**
     * Groups are walked recursively, so nested groups are reached too. Only GLFilterBuffer
     * instances, subclasses included, that have the transform mode enabled are changed; any other
     * process is left alone.
     */
    public static void refreshTextureTransform(GLProcess GLProcess, GLTransformMode textureTransformMode) {
        if (GLProcess instanceof GLProcessGroup) {

            for (GLProcess process : ((GLProcessGroup) GLProcess).getProcesses()) {
                refreshTextureTransform(process, textureTransformMode);
            }

        } else if (GLProcess instanceof GLFilterBuffer) {

            GLFilterBuffer renderingGLProcess = (GLFilterBuffer) GLProcess;
            if (renderingGLProcess.isTextureTransformModeEnabled()) {
                renderingGLProcess.setTextureTransformMode(textureTransformMode);
            }

        }
    }

    public void updateData() {}

    //////////////////////
    // Getter
    //////////////////////

    public boolean isTextureTransformModeEnabled() {
        return mTextureTransformModeEnabled;
    }

    //////////////////////
    // Setter
    //////////////////////

    public void setTextureTransformModeEnabled(boolean textureTransformModeEnabled) {
        mTextureTransformModeEnabled = textureTransformModeEnabled;
    }

}
