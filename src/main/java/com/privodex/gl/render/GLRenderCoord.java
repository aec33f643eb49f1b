/*
 * Draws a texture through a fragment shader that copies one sample per fragment, and provides the
 * geometry helpers its subclasses use to rewrite vertex and texture-coordinate buffers.
 * initValuesFront creates the working buffers and the AtomicReference wrappers that the change
 * methods write through. Those methods either delegate to GLUtilFrame or GLUtilNormalize or put
 * the eight floats directly. The fill-mode overloads turn target and texture sizes into a
 * normalized size for aspect fit or fill. setOptionMap keeps an optional set of target texture
 * coordinates.
 */
package com.privodex.gl.render;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.gl.util.GLUtilTransform;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderCoord extends GLRender {

    protected GLRenderCoord() {

    }

    public GLRenderCoord(GLContext ctx, boolean isBindGLContext) {
        this();
        initContext(ctx, isBindGLContext);
    }

    // SHADER
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // SOURCE
    private static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +

            "uniform sampler2D inputTexture;\n" +
            "\n" +

            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "}\n";

    // ---------------------------------------------------------------------------------------
    // Coord
    // ---------------------------------------------------------------------------------------

    /**
     * Initialize
     */
    @Override
    public void initValuesFront() {
        super.initValuesFront();

        // The working buffers start from the rendering defaults and are rewritten per draw through
        // the references below, as GLRenderCrop does.
        mPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        mRefPositionVertices = new AtomicReference<>(mPositionVertices);
        mRefTextureCoordinates = new AtomicReference<>(mTextureCoordinates);
    }

    protected FloatBuffer mTargetTextureCoordinates;
    protected FloatBuffer mPositionVertices;
    protected FloatBuffer mTextureCoordinates;

    protected AtomicReference<FloatBuffer> mRefPositionVertices;
    protected AtomicReference<FloatBuffer> mRefTextureCoordinates;

    /**
     * Change Vertices
     *
     */
    public void changePositionVertices(AtomicReference<FloatBuffer> refBuffer, AGRectF normalizedFrame) {
        GLUtilFrame.renderVertices(refBuffer, normalizedFrame);
    }

    /**
     * Maps normalizedFrame into the space of frame: a frame with origin (0.5, 0) and size (0.5,
     * 1), and a normalized origin and size of (0.5, 0.5), give left-top (0.75, 0.5) and
     * right-bottom (1.0, 1.0).
     */
    public void changePositionVertices(AtomicReference<FloatBuffer> refBuffer, AGRectF frame, AGRectF normalizedFrame) {

        // Calculate real normalized frame
        AGPointF leftTop = new AGPointF(
                frame.origin.x + (frame.size.width * normalizedFrame.origin.x),
                frame.origin.y + (frame.size.height * normalizedFrame.origin.y)
        );

        AGPointF rightBottom = new AGPointF(
                leftTop.x + (frame.size.width * normalizedFrame.size.width),
                leftTop.y + (frame.size.height * normalizedFrame.size.height)
        );

        GLUtilFrame.renderVertices(refBuffer, leftTop, rightBottom);
    }

    // ---------------------------------------------------------------------------------------
    // Change Texture Coordinates
    // ---------------------------------------------------------------------------------------

    /**
     * Texture Coordinates
     *
     */
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refBuffer, AGRectF normalizedFrame) {

        GLUtilFrame.renderCoordinates(refBuffer, normalizedFrame);
    }

    /**
     * Uses the same mapping as the frame-relative changePositionVertices, but writes the corners
     * here instead of delegating.
     */
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refBuffer, AGRectF frame, AGRectF normalizedFrame) {

        // Calculate real normalized frame
        AGPointF leftTop = new AGPointF(
                frame.origin.x + (frame.size.width * normalizedFrame.origin.x),
                frame.origin.y + (frame.size.height * normalizedFrame.origin.y)
        );

        AGSizeF normalizedSize = new AGSizeF(frame.size.width * normalizedFrame.size.width, frame.size.height * normalizedFrame.size.height);

        // Set to float buffer
        refBuffer.get().put(0, leftTop.x);
        refBuffer.get().put(1, leftTop.y);

        refBuffer.get().put(2, leftTop.x + normalizedSize.width);
        refBuffer.get().put(3, leftTop.y);

        refBuffer.get().put(4, leftTop.x);
        refBuffer.get().put(5, leftTop.y + normalizedSize.height);

        refBuffer.get().put(6, leftTop.x + normalizedSize.width);
        refBuffer.get().put(7, leftTop.y + normalizedSize.height);
    }

    /**
     * Writes the frame's coordinates first and then lets GLUtilNormalize adjust them for
     * transformMode, so the transform acts on the framed values.
     */
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refBuffer, AGRectF normalizedFrame, GLTransformMode transformMode) {

        // Rect which has same size with normalized
        changeTextureCoordinates(refBuffer, normalizedFrame);

        // Normalize
        GLUtilNormalize.normalizeVertices(transformMode, refBuffer);

    }

    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refBuffer, AGSizeF targetFrameSize, AGSizeF textureRealSizeRatio, AGSizeF textureFoldRatio, AGSizeF textureFrameSize, GLFillMode glFillMode, GLTransformMode glTransformMode) {

        // Identity matrix
        float[] matrix = new float[16];
        // The same identity array is passed as both matrix arguments.
        Matrix.setIdentityM(matrix, 0);

        changeTextureCoordinates(refBuffer, targetFrameSize, textureRealSizeRatio, textureFoldRatio, textureFrameSize, glFillMode, glTransformMode, matrix, matrix);
    }

    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refBuffer, AGSizeF targetFrameSize, AGSizeF textureRealSizeRatio, AGSizeF textureFoldRatio, AGSizeF textureFrameSize, GLFillMode glFillMode, GLTransformMode glTransformMode, float[] textureMatrixPrimary, float[] textureMatrixInner) {

        /* Calculate normalized size depends on frame size */
        AGSizeF normalizedSize = new AGSizeF(1.0f, 1.0f);
        // Every fill mode starts from textureRealSizeRatio; NONE and FILL keep it, and the aspect
        // modes overwrite only one axis.
        normalizedSize.width = textureRealSizeRatio.width;
        normalizedSize.height = textureRealSizeRatio.height;

        if (glFillMode == GLFillMode.NONE || glFillMode == GLFillMode.FILL) {
            normalizedSize.width = textureRealSizeRatio.width;
            normalizedSize.height = textureRealSizeRatio.height;
        }
        else if (glFillMode == GLFillMode.ASPECT_FILL || glFillMode == GLFillMode.ASPECT_FIT) {

            // The target size is scaled by the fold ratio before the aspect ratios are compared.
            AGSizeF targetSize = new AGSizeF(targetFrameSize.width * textureFoldRatio.width, targetFrameSize.height * textureFoldRatio.height);
            AGSizeF swappedTextureFrameSize = GLUtilTransform.swappedSizeWidthHeight(glTransformMode, textureFrameSize);

            float targetRatio;
            // When the transform swaps width and height, the ratio is inverted to texture aspect
            // over target aspect.
            if (!GLUtilTransform.swappingWidthHeight(glTransformMode)) {
                targetRatio = (
                        (targetSize.width / targetSize.height)
                                /
                                (swappedTextureFrameSize.width / swappedTextureFrameSize.height)
                );
            }
            else {
                targetRatio = (
                        (swappedTextureFrameSize.width / swappedTextureFrameSize.height)
                                /
                                (targetSize.width / targetSize.height)
                );
            }


            // With fold ratio 1, a 1920x1080 target over a 1080x1080 texture and no swap gives a
            // ratio of 1.778. ASPECT_FIT then sets width to 1.778, while ASPECT_FILL sets height
            // to 1/1.778 = 0.5625. A zero height makes the float ratio Infinity or NaN rather than
            // throwing.
            if ((glFillMode == GLFillMode.ASPECT_FIT && targetRatio < 1.0f)
                    || (glFillMode == GLFillMode.ASPECT_FILL && targetRatio > 1.0f))
                normalizedSize.height = 1.0f / targetRatio;
            else
                normalizedSize.width = targetRatio;

        }

        // Real to coord

        GLUtilNormalize.normalizeCoordinates(glTransformMode, refBuffer, normalizedSize);
    }

    public boolean defaultClearOptionEnabled() {

        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Target Texture Coordinates
    // ---------------------------------------------------------------------------------------

    public boolean targetTextureCoordsEnabled() {
        // True once setOptionMap has received "target-texture-coords"; nothing here sets the
        // buffer back to null.
        return (mTargetTextureCoordinates != null);
    }

    // ---------------------------------------------------------------------------------------
    // Option Control
    // ---------------------------------------------------------------------------------------

    @Override
    public void setOptionMap(OptionMap optionMap) {
        if (optionMap.containsKey("target-texture-coords")) {
            // Created once, from the rendering coordinates, on first use; later calls overwrite
            // the same buffer.
            if (mTargetTextureCoordinates == null) {
                mTargetTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
            }

            FloatBuffer buffer = (FloatBuffer) optionMap.get("target-texture-coords");
            // put copies the source's remaining floats and advances only this buffer. Reading
            // through a read-only view leaves the caller's position unchanged, and a source with
            // more remaining floats than fit throws BufferOverflowException.
            mTargetTextureCoordinates.put(buffer.asReadOnlyBuffer());
            // Rewinds so readers start at the first coordinate and the next write overwrites from
            // index 0.
            mTargetTextureCoordinates.position(0);
        }
    }
}
