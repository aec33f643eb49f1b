/*
 * Animates lines of letter text entering in the UP direction and leaving in the DOWN direction.
 * Natural durations grow by 9000 per line on entry and 4500 per line on exit before the division
 * by 60000. The fixed durations set on the two animations are the zero-line values of those
 * formulas.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMoveUpAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterMoveUpAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMoveUpAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {

                // Example: 2 lines give (56000 + 18000) / 60000 ≈ 1.2333, and 0 lines give
                // 0.9333333333333333.
                double duration = 56000;
                duration += totalObject.getLineCount() * 9000;
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {

                // Example: 2 lines give (26000 + 9000) / 60000 ≈ 0.5833, and 0 lines give
                // 0.43333333333333335.
                double duration = 26000;
                duration += totalObject.getLineCount() * 4500;
                duration /= 60000;

                return Time.valueOf(duration);

            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        // The entry passes 0.15 and a 2.1 size where the exit passes 0.075 and 2.5. The trailing
        // 56.0 mirrors the 56000 front base.
        mFrontAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(), false, 0.15, GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP, GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_IN, new AGSizeF(2.1f, 2.1f), 56.0);
        mFrontAnimation.changeDuration(Time.valueOf(0.9333333333333333));

        // The exit uses DIRECTION_DOWN, not UP, so lines leave in the opposite direction to their
        // entry. This call matches the downward animator's exit except for 0.075 in place of 0.1.
        mBackAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(), false, 0.075, GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN, GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT, new AGSizeF(2.5f, 2.5f), 26.0);
        mBackAnimation.changeDuration(Time.valueOf(0.43333333333333335));

    }

}
