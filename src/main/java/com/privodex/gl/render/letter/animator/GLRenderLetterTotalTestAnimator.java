/*
 * Fills both slots with total test animations when the base animator calls initAnimatorAnimations.
 * The front slot uses the SHOWN type and the back slot uses HIDDEN. Both run for the same
 * duration.
 */
package com.privodex.gl.render.letter.animator;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalTestAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalTestAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterTotalTestAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterTotalTestAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterTotalTestAnimation(getGLContext(), GLRenderLetterTotalAnimation.Type.SHOWN);
        // 2.0 * 1.0 / 3.0 is evaluated left to right and gives about 0.667 s.
        mFrontAnimation.changeDuration(Time.valueOf(2.0 * 1.0 / 3.0));

        mBackAnimation = new GLRenderLetterTotalTestAnimation(getGLContext(), GLRenderLetterTotalAnimation.Type.HIDDEN);
        mBackAnimation.changeDuration(Time.valueOf(2.0 * 1.0 / 3.0));
    }
}
