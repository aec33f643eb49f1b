/*
 * Builds a letter-text animator that enters and leaves with a line-item spread animation in
 * NORMAL_TO_WIDE mode, IN on the front and OUT on the back. The static calculator derives each
 * phase's natural length from the number of lines. initAnimatorAnimations gives the two animations
 * base durations equal to that calculator's constant terms, and per-line fractions equal to its
 * per-line steps.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemSpreadAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterSpreadNarrowReverseAnimator extends GLRenderLetterAnimator {

    // region Renderer

    public GLRenderLetterSpreadNarrowReverseAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterSpreadNarrowReverseAnimator(GLRenderLetterAnimator baseAnimator) {
        super(baseAnimator);
    }


    /**
     * Each call yields a new stateless calculator whose arithmetic is identical to the
     * narrow-spread animator's; only the spread mode differs between the two classes.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText entity) {
                double delay = 0;
                double frontDuration = 60 * 1000;
                double itemDuration = 3 * 2 * 1000;
                // Front: (60000 + 6000 × lines) / 60000 = 1.0 + 0.1 per line, so two lines give
                // 72000 / 60000 = 1.2.
                double duration = delay + frontDuration + itemDuration*entity.getLineCount();
                return Time.valueOf(duration / 60000);
            }

            @Override
            public Time getNaturalBackDuration(LetterText entity) {
                double delay = 0;
                double backDuration = 60 * 6 * 100;
                double itemDuration = 3 * 2 * 500;
                // Back: (36000 + 3000 × lines) / 60000 = 0.6 + 0.05 per line, so two lines give
                // 42000 / 60000 = 0.7.
                double duration = delay + backDuration + itemDuration*entity.getLineCount();
                return Time.valueOf(duration / 60000);
            }
        };
    }

    @Override
    protected void initAnimatorAnimations() {
        // Front and back share mode and the 0.28f argument and differ only in direction, per-line
        // fraction (1/10 against 1/20) and base duration (1.0 against 0.6), which mirror the
        // calculator's terms.
        mFrontAnimation = new GLRenderLetterLineItemSpreadAnimation(getGLContext(), 1.0/10.0, 0f, GLRenderLetterLineItemSpreadAnimation.SpreadType.NORMAL_TO_WIDE, GLRenderLetterLineItemSpreadAnimation.Type.IN, 0.28f);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));
        mBackAnimation = new GLRenderLetterLineItemSpreadAnimation(getGLContext(), 1.0/20.0, 0f, GLRenderLetterLineItemSpreadAnimation.SpreadType.NORMAL_TO_WIDE, GLRenderLetterLineItemSpreadAnimation.Type.OUT, 0.28f);
        mBackAnimation.changeDuration(Time.valueOf(0.6));
    }

    // endregion

}
