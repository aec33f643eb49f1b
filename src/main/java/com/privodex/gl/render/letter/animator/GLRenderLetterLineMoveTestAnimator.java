/*
 * Sets up line move test animations for both slots when the base animator calls
 * initAnimatorAnimations. The front animation moves lines in upward. The back animation moves them
 * out to the right. Both share a false flag, a 1.0 scalar, a 0.08 by 0.08 size, a 10.0 scalar and
 * a one-second duration.
 */
package com.privodex.gl.render.letter.animator;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineMoveTestAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterLineMoveTestAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterLineMoveTestAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        // The arguments are, in order, a flag, a scalar, direction, type, a size and a second
        // scalar. Only direction and type differ between front and back, so changing any other
        // value means editing both calls.
        mFrontAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                                                              false,
                                                              1.0,
                                                              GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP,
                                                              GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_IN,
                                                              new AGSizeF(0.08f, 0.08f), 10.0);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                                                             false,
                                                             1.0,
                                                             GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT,
                                                             GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT,
                                                             new AGSizeF(0.08f, 0.08f), 10.0);
        mBackAnimation.changeDuration(Time.valueOf(1.0));
    }
}
