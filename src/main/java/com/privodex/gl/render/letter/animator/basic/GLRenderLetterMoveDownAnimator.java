/*
 * Animates lines of letter text moving in the DOWN direction on both entry and exit, with a
 * calculator whose natural durations grow by a fixed step per line. The durations fixed in
 * initAnimatorAnimations equal the zero-line results of the calculator formulas, so the base
 * constants must stay in step with them.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMoveDownAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterMoveDownAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMoveDownAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {

                // Example: 3 lines give (56000 + 3 * 12000) / 60000 = 92000 / 60000 ≈ 1.5333. 0
                // lines give 0.9333333333333333, the fixed front duration.
                double duration = 56000;
                duration += totalObject.getLineCount() * 12000;
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {

                // Each line adds half as much here as on entry: 3 lines give (26000 + 18000) /
                // 60000 ≈ 0.7333, and 0 lines give 0.43333333333333335.
                double duration = 26000;
                duration += totalObject.getLineCount() * 6000;
                duration /= 60000;

                return Time.valueOf(duration);

            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        // The trailing 56.0 equals the 56000 front base divided by 1000, and the exit's 26.0
        // matches the 26000 back base in the same way.
        mFrontAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(), false, 0.2, GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN, GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_IN, new AGSizeF(3f, 3f), 56.0);
        mFrontAnimation.changeDuration(Time.valueOf(0.9333333333333333));

        mBackAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(), false, 0.1, GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN, GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT, new AGSizeF(2.5f, 2.5f), 26.0);
        mBackAnimation.changeDuration(Time.valueOf(0.43333333333333335));

    }

}
