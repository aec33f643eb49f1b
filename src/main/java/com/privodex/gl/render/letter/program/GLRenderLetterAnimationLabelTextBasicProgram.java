/*
 * Per-frame processing for labels drawn around the whole text block. processOptionMap reads
 * "target_size" and "line_height", refreshes the label buffer, and, for a label type other than
 * NONE, builds the affine matrix and a base frame from the text's ratio frame. It derives the bar
 * thickness and stores it relative to the frame height in mRatioThickness. For DOUBLELINE it draws
 * two bars inset from the frame's top and bottom; any other type hands the whole frame to the
 * render hook. renderLabelBuffer caches the label texture by the label's own key.
 */
package com.privodex.gl.render.letter.program;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

public class GLRenderLetterAnimationLabelTextBasicProgram extends GLRenderLetterAnimationLabelBasicProgram {

    public static final float TEXT_OUTLINE_RATIO_MIN_RATIO = 0.05f;
    public static final float TEXT_OUTLINE_RATIO_BASIC_RATIO = 0.45f;
    public static final float TEXT_DOUBLELINE_RATIO_MIN_RATIO = 0.03f;
    public static final float TEXT_DOUBLELINE_RATIO_BASIC_RATIO = 0.19f;
    public static final float LINE_OFFSET_WIDTH = 0.02f;

    /**
     * Bar thickness relative to the base frame height, doubled; for example, a thickness of 0.01
     * in a frame 0.4 high gives 0.05.
     */
    protected float mRatioThickness;

    public GLRenderLetterAnimationLabelTextBasicProgram(GLContext context) {
        super(context);
    }

    @Override
    public void processOptionMap(OptionMap optionMap, GLBuffer inputGLBuffer) {

        LetterTextValueLabel letterTextValueLabel = null;
        AGSize targetSize = null;
        float lineHeight = 0.0f;

        // PROCESS

        if (mLetterText != null) {
            letterTextValueLabel = mLetterText.getValue().getLabel();
        }

        Object tempTargetSizeObject = optionMap.get("target_size");

        if (tempTargetSizeObject != null && (tempTargetSizeObject instanceof AGSize)) {
            targetSize = (AGSize)tempTargetSizeObject;
        }

        Object tempLineHeightObject = optionMap.get("line_height");

        // Only a boxed Float matches; otherwise the height stays 0, which makes both the thickness
        // and the inset terms zero.
        if (tempLineHeightObject != null && (tempLineHeightObject instanceof Float)) {
            lineHeight = (Float)tempLineHeightObject;
        }

        AGSizeF inputBufferSize = inputGLBuffer.getSize().toFloatSize();

        // PROCESS BUFFER

        renderLabelBuffer();

        // PROCESS

        if (letterTextValueLabel != null && targetSize != null) {

            if (letterTextValueLabel.getType() != LetterTextValueLabel.Type.NONE) {

                // Affine Matrix
                mAffineMatrix = mTransform3D.getMatrix4f(new AGSizeF(1.0f, inputBufferSize.height / inputBufferSize.width));

                AGRectF layoutRatioFrame = mLetterText.getRatioFrameDefault();
                AGRectF baseRatioFrame = new AGRectF(layoutRatioFrame, 1.0f, 0.95f);
                // For example, label thickness 0.5 gives 0.03 + 0.095 = 0.125, and a line height
                // of 0.08 then gives a base thickness of 0.01.
                float thicknessSizeRatio = TEXT_DOUBLELINE_RATIO_MIN_RATIO + (letterTextValueLabel.getThickness() * TEXT_DOUBLELINE_RATIO_BASIC_RATIO);
                float baseThickness = lineHeight * thicknessSizeRatio;

                mRatioThickness = (baseThickness / baseRatioFrame.size.height) * 2;

                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

                if (letterTextValueLabel.getType() == LetterTextValueLabel.Type.DOUBLELINE) {

                    float lineWidth = baseRatioFrame.size.width - LINE_OFFSET_WIDTH;

                    // Offset is half a line's height, minus half of 0.03 and half of 0.22 of the
                    // line height, scaled by position; for example, height 0.4, 2 lines, line
                    // height 0.08 and position 1 give 0.1 − 0.0012 − 0.0088 = 0.09, while position
                    // 0 puts both bars on the frame edges.
                    float lineOffset = baseRatioFrame.size.height / mLetterText.getLineCount() / 2;								// TOP2BOTTOM HALF: 한 줄
                    lineOffset -= (lineHeight * TEXT_DOUBLELINE_RATIO_MIN_RATIO) / 2;												// R-TOP2BOTTOM HALF: 라인 여백
                    lineOffset -= (lineHeight * 0.22f) / 2;											// R-BOTTOM2BOTTOM HALF: 라인 폭
                    lineOffset *= letterTextValueLabel.getPosition();

                    // The top bar is centred at top + offset and the bottom bar at bottom −
                    // offset, so the pair is symmetric about the frame's middle.
                    AGRectF topLineRectF = new AGRectF(baseRatioFrame.origin.x + (LINE_OFFSET_WIDTH / 2),
                            baseRatioFrame.top() + lineOffset - (baseThickness / 2),
                            lineWidth, baseThickness);

                    AGRectF bottomLineRectF = new AGRectF(baseRatioFrame.origin.x + (LINE_OFFSET_WIDTH / 2),
                            baseRatioFrame.bottom() - lineOffset - (baseThickness / 2),
                            lineWidth, baseThickness);

                    // Both bars share the blend state set above and the same label texture.
                    render(topLineRectF, letterTextValueLabel, inputGLBuffer);
                    render(bottomLineRectF, letterTextValueLabel, inputGLBuffer);

                }
                else {
                    // Types other than DOUBLELINE receive the whole base frame as their drawing
                    // area.
                    render(baseRatioFrame, letterTextValueLabel, inputGLBuffer);
                }

                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }

    @Override
    public void renderLabelBuffer() {

        if (mLetterText == null) {
            return;
        }

        LetterTextValueLabel letterTextValueLabel = mLetterText.getValue().getLabel();

        // For a non-text type the texture is released and the key cleared, so a later text type
        // always rebuilds it.
        if (!letterTextValueLabel.getType().isTextDrawing()) {
            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }

            mLabelKey = null;

            return;
        }
        else {
            // 레이블 버퍼가 없거나, 문자열 라벨이 교체된 경우
            if (mLetterText != null && (mLabelKey == null || !mLabelKey.equals(letterTextValueLabel.getKey()))) {

                // 이전 레이블 버퍼가 있다면 지움
                if (mLabelBuffer != null) {
                    mLabelBuffer.release();
                    mLabelBuffer = null;
                }

                // Without a label bitmap the buffer stays null, yet the key is stored, so no
                // rebuild happens until the key changes.
                if (letterTextValueLabel.has()) {

                    Bitmap labelBitmap = letterTextValueLabel.getBitmap();
                    mLabelBuffer = new GLBuffer(labelBitmap, false, false);
                }

                mLabelKey = letterTextValueLabel.getKey();
            }
        }

    }

    /**
     * Hook that draws one bar or the whole frame; it does nothing here.
     */
    public void render(AGRectF textRectF, LetterTextValueLabel letterTextValueLabel, GLBuffer inputGLBuffer) {
        // Override...
    }
}
