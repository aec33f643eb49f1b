/*
 * Builds a letter-text animator that flips lines horizontally, IN on entry and OUT on exit. The
 * static calculator gives each phase a base length plus a fixed step per line.
 * initAnimatorAnimations creates both flip animations with a 1/8 argument and base durations of
 * 4/3 and 2/3, which equal the calculator's constant terms.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineFlipHorizontalAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFlipHorizontalAnimator extends GLRenderLetterAnimator {

    // region Renderer

    public GLRenderLetterFlipHorizontalAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterFlipHorizontalAnimator(GLRenderLetterAnimator baseAnimator) {
        super(baseAnimator);
    }

    /**
     * Returns a new stateless calculator that reads only the line count of the entity.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText entity) {
                double delay = 0;
                double frontDuration = 80 * 1000;
                double itemDuration = 75 * 100;
                // Front: (80000 + 7500 × lines) / 60000 = 4/3 + 0.125 per line; two lines give
                // 95000 / 60000 ≈ 1.583.
                double duration = delay + frontDuration + itemDuration*entity.getLineCount();
                return Time.valueOf(duration / 60000);
            }

            @Override
            public Time getNaturalBackDuration(LetterText entity) {
                double delay = 0;
                double backDuration = 40 * 1000;
                double itemDuration = 75 * 100;
                // Back: (40000 + 7500 × lines) / 60000 = 2/3 + 0.125 per line; two lines give
                // 55000 / 60000 ≈ 0.917.
                double duration = delay + backDuration + itemDuration*entity.getLineCount();
                return Time.valueOf(duration / 60000);
            }
        };
    }

    @Override
    protected void initAnimatorAnimations() {
        // The 1f/8f argument equals the calculator's 0.125 per-line step in both directions, so
        // the two must change together.
        mFrontAnimation = new GLRenderLetterLineFlipHorizontalAnimation(getGLContext(), 1f/8f, GLRenderLetterLineFlipHorizontalAnimation.Type.IN);
        mFrontAnimation.changeDuration(Time.valueOf(4.0/3.0));
        mBackAnimation = new GLRenderLetterLineFlipHorizontalAnimation(getGLContext(), 1f/8f, GLRenderLetterLineFlipHorizontalAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(2.0/3.0));
    }

    // endregion

}
