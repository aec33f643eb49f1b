/*
 * Per-frame processing for line labels drawn across one text line. processOptionMap reads
 * "target_size", "line" and "line_height" from the option map, refreshes the label buffer, and,
 * when a label, target size and line are all present and the label type is not NONE, builds the
 * affine matrix and a thin rectangle spanning the line. It then enables blending around the render
 * hook, which subclasses implement to draw that rectangle.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

public class GLRenderLetterAnimationLabelLineBasicProgram extends GLRenderLetterAnimationLabelBasicProgram {

    /**
     * Thickness ratio is 0.03 + thickness × 0.19; for example, thickness 1 gives 0.22 and
     * thickness 0 gives 0.03 of the line height.
     */
    public static final float LINE_RATIO_MIN_RATIO = 0.03f;
    public static final float LINE_RATIO_BASIC_RATIO = 0.19f;
    /**
     * The line is shortened by this amount and shifted right by half of it, so it stays centred
     * within the line frame.
     */
    public static final float LINE_OFFSET_WIDTH = 0.02f;

    public GLRenderLetterAnimationLabelLineBasicProgram(GLContext context) {
        super(context);
    }

    @Override
    public void processOptionMap(OptionMap optionMap, GLBuffer inputGLBuffer) {

        LetterTextValueLabel letterTextValueLabel = null;
        AGSize targetSize = null;
        LetterLine line = null;
        float lineHeight = 0.0f;

        // PROCESS

        if (mLetterText != null) {
            letterTextValueLabel = mLetterText.getValue().getLabel();
        }

        // A missing key or a value of the wrong type leaves the local at null or 0; instanceof
        // alone is already false for null.
        Object tempTargetSizeObject = optionMap.get("target_size");

        if (tempTargetSizeObject != null && (tempTargetSizeObject instanceof AGSize)) {
            targetSize = (AGSize)tempTargetSizeObject;
        }

        Object tempLineObject = optionMap.get("line");

        if (tempLineObject != null && (tempLineObject instanceof LetterLine)) {
            line = (LetterLine)tempLineObject;
        }

        Object tempLineHeightObject = optionMap.get("line_height");

        // Only a boxed Float matches; any other number type leaves the height at 0, which gives a
        // zero-height rectangle that the fill render skips.
        if (tempLineHeightObject != null && (tempLineHeightObject instanceof Float)) {
            lineHeight = (Float)tempLineHeightObject;
        }

        AGSizeF inputBufferSize = inputGLBuffer.getSize().toFloatSize();

        // PROCESS BUFFER

        renderLabelBuffer();

        // PROCESS

        if (letterTextValueLabel != null && targetSize != null && line != null) {

            // The affine matrix uses an aspect of 1 : height/width of the input buffer; for
            // example, 1920×1080 gives 1 : 0.5625.
            if (letterTextValueLabel.getType() != LetterTextValueLabel.Type.NONE) {

                // Affine Matrix
                mAffineMatrix = mTransform3D.getMatrix4f(new AGSizeF(1.0f, inputBufferSize.height / inputBufferSize.width));

                AGRectF absoluteRatioFrame = line.getAbsoluteRatioFrameDefault();
                float thicknessSizeRatio = LINE_RATIO_MIN_RATIO + (letterTextValueLabel.getThickness() * LINE_RATIO_BASIC_RATIO);
                float lineThickness = lineHeight * thicknessSizeRatio;
                float lineWidth = absoluteRatioFrame.size.width - LINE_OFFSET_WIDTH;
                // The centre Y is origin.y + height × (1 − position); for example, origin.y 0.4,
                // height 0.1, position 0.25 and thickness 0.022 give a top of 0.4 + 0.075 − 0.011
                // = 0.464, while position 1 centres the line on origin.y and position 0 centres it
                // on origin.y + height.
                AGRectF lineRectF = new AGRectF(absoluteRatioFrame.origin.x + (LINE_OFFSET_WIDTH / 2),
                        absoluteRatioFrame.origin.y + (absoluteRatioFrame.size.height * (1 - letterTextValueLabel.getPosition())) - (lineThickness / 2),
                        lineWidth, lineThickness);

                GLES20.glEnable(GLES20.GL_BLEND);
                // Colour is blended by source alpha, while the destination alpha is increased by
                // the source alpha instead of being replaced.
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                render(lineRectF, letterTextValueLabel, inputGLBuffer);
                GLES20.glDisable(GLES20.GL_BLEND);

            }
        }
    }

    @Override
    public void renderLabelBuffer() {
        // Override...
    }

    /**
     * Hook that draws the computed rectangle; it does nothing here.
     */
    public void render(AGRectF lineRectF, LetterTextValueLabel letterTextValueLabel, GLBuffer inputGLBuffer) {
        // Override...
    }
}
