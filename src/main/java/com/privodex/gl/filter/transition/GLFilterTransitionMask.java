/*
 * Blends the input texture with the primary texture, using the red channel of the secondary buffer
 * as a per-pixel mask, and computes on the CPU where that mask is sampled on each render. The two
 * shader strings reach the base class through vertexText and fragmentText. initValuesBack looks up
 * the extra maskCoordinate attribute in the built program. renderAdditional then fits the mask to
 * the input size using the transform, fill mode and position last stored by setTransformMode, and
 * points that attribute at the result.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

public class GLFilterTransitionMask extends GLFilterTransitionBasic
        implements
        GLInterface.SecondaryBuffer,
        GLInterface.TransformMode,
        GLInterface.MaskFillMode,
        GLInterface.MaskPosition {

    /**
     * Passes each coordinate attribute on as a two-component varying; maskCoordinate carries the
     * per-vertex values that renderAdditional supplies.
     */
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
                    "\n" +
                    "attribute vec4 textureCoordinate;\n" +
                    "attribute vec4 primaryCoordinate;\n" +
                    "attribute vec4 maskCoordinate;\n" +
                    "\n" +
                    "varying vec2 varTextureCoordinate;\n" +
                    "varying vec2 varPrimaryCoordinate;\n" +
                    "varying vec2 varSecondaryCoordinate;\n" +
                    "varying vec2 varMaskCoordinate;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = positionVertex;\n" +
                    "    \n" +
                    "    varTextureCoordinate = textureCoordinate.xy;\n" +
                    "    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
                    "    varSecondaryCoordinate = primaryCoordinate.xy;\n" +
                    "    varMaskCoordinate = maskCoordinate.xy; \n" +
                    "}";
    
    /**
     * mix uses the mask's red channel as its weight: 0 keeps the input colour, 1 takes the primary
     * colour, and 0.25 gives 75% input plus 25% primary; alpha is forced to 1.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varPrimaryCoordinate;\n" +
                    "varying highp vec2 varSecondaryCoordinate;\n" +
                    "varying highp vec2 varMaskCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D primaryTexture;\n" +
                    "uniform sampler2D secondaryTexture;\n" +
                    "\n" +
                    "void main() \n" +
                    "{\n" +
                    "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                    "    lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
                    "    lowp vec4 maskColor = texture2D(secondaryTexture, varMaskCoordinate);\n" +
                    "    \n" +
                    "    gl_FragColor = vec4(mix(inputColor.rgb, primaryColor.rgb, maskColor.r), 1.0);\n" +
                    "}\n";

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }


    // Mask coordinate state, sampled from the secondary texture.
    protected int mMaskCoordinateAttributeId;
    /**
     * Rebuilt on every renderAdditional call and kept in a field, so the buffer handed to
     * glVertexAttribPointer is still referenced when the draw reads it.
     */
    protected FloatBuffer mMaskCoordinates;
    /**
     * Size of the secondary buffer for the current render, with width and height exchanged for
     * quarter-turn transforms under aspect fill.
     */
    protected AGSize mMaskSize;


    // Empty for subclassing.
    protected GLFilterTransitionMask() {
    }

    public GLFilterTransitionMask(GLContext context) {
        super(context);
    }

    /**
     * Queries mProgramId, so it needs the built program; the attribute id stored here is what
     * renderAdditional later points at the mask coordinates.
     */
    @Override
    protected void initValuesBack() {

        // Get mask coordinate location.
        mMaskCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "maskCoordinate");
        GLES20.glEnableVertexAttribArray(mMaskCoordinateAttributeId);

    }


    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {

        // Read again on each call, from whichever secondary buffer getTargetSecondaryBuffer
        // selects for this option.
        mMaskSize = getTargetSecondaryBuffer(option).getSize();

        // A quarter turn swaps the axes, so under aspect fill the mask is measured as rotated: a
        // 1080 by 1920 mask under ROTATE_LEFT or ROTATE_RIGHT is fitted as 1920 by 1080.
        if (mMaskFillMode == GLFillMode.ASPECT_FILL &&
                mTransformMode != GLTransformMode.NONE &&
                (mTransformMode == GLTransformMode.ROTATE_RIGHT ||
                        mTransformMode == GLTransformMode.ROTATE_LEFT)) {

            mMaskSize = new AGSize(mMaskSize.height, mMaskSize.width);
        }

        // Base coordinates for the current transform mode.
        FloatBuffer initialCoordinate = GLUtil.getTextureCoordinatesForTransformMode(mTransformMode);

        // Get mask buffer coordinate.
        mMaskCoordinates = GLUtil.getTextureCoordinatesForFill(
                mMaskFillMode, mMaskSize.width, mMaskSize.height, initialCoordinate,
                inputBuffer.getSize().width, inputBuffer.getSize().height);

        // Adjust mask coordinate for aspect fill.
        if (mMaskFillMode == GLFillMode.ASPECT_FILL) {

            // Second pass shifts the aspect-fill coordinates according to mMaskPosition; other
            // fill modes keep the first-pass coordinates.
            mMaskCoordinates = GLUtil.getTextureCoordinatesForFill(
                    mMaskFillMode, mMaskPosition, mMaskCoordinates);

        }

        // Set mask coordinate.
        GLES20.glVertexAttribPointer(mMaskCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mMaskCoordinates);
    }


    /**
     * Only stores the three values read by the next renderAdditional call; nothing is recomputed
     * here, so a change shows on the following render.
     */
    public void setTransformMode(GLTransformMode transformMode, GLFillMode maskFillMode, GLMaskPosition maskPosition) {
        mTransformMode = transformMode;

        mMaskFillMode = maskFillMode;
        mMaskPosition = maskPosition;
    }


}
