/*
 * Animates lines of letter text moving RIGHT on entry and exit, using the same duration formulas
 * as the leftward animator: a base plus 6000 / 60000 = 0.1 per line. The durations fixed in
 * initAnimatorAnimations, 1.3333333333333333 and 0.4666666666666667, equal what the formulas give
 * for a text with no lines.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMoveRightAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterMoveRightAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMoveRightAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {

                // Example: 4 lines give (80000 + 24000) / 60000 ≈ 1.7333.
                double duration = 80000;
                duration += totalObject.getLineCount() * 6000;
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {

                // Example: 4 lines give (28000 + 24000) / 60000 ≈ 0.8667.
                double duration = 28000;
                duration += totalObject.getLineCount() * 6000;
                duration /= 60000;

                return Time.valueOf(duration);

            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        // The final 80.0 equals the 80000 front base divided by 1000. The size here is 1.48 per
        // axis, against 1.44 in the leftward animator.
        mFrontAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(), false, 0.1, GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT, GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_IN, new AGSizeF(1.48f, 1.48f), 80.0);
        mFrontAnimation.changeDuration(Time.valueOf(1.3333333333333333));

        // The exit adds a 0.8f argument that the entry call lacks and shrinks the size to 0.82 per
        // axis. Its 28.0 mirrors the 28000 back base.
        mBackAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(), false, 0.1, GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT, GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT, new AGSizeF(0.82f, 0.82f), 0.8f, 28.0);
        mBackAnimation.changeDuration(Time.valueOf(0.4666666666666667));

    }

}
