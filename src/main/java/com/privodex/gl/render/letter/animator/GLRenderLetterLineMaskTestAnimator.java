/*
 * Sets up line mask test animations for both slots when the base animator calls
 * initAnimatorAnimations. The front animation masks lines in while moving up. The back animation
 * masks them out while moving right. Both use the same 1.0 scalar, a 0.5 by 0.5 size and a
 * one-second duration.
 */
package com.privodex.gl.render.letter.animator;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineMaskTestAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterLineMaskTestAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterLineMaskTestAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        // The arguments are, in order, direction, type, a scalar and a size. Only direction and
        // type differ between front and back.
        mFrontAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                                                              GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_UP,
                                                              GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN,
                                                              1.0,
                                                              new AGSizeF(0.5f, 0.5f));
        // Duration is set explicitly after construction, so each slot runs for exactly one second.
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                                                             GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT,
                                                             GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT,
                                                             1.0,
                                                             new AGSizeF(0.5f, 0.5f));
        mBackAnimation.changeDuration(Time.valueOf(1.0));
    }
}
