/*
 * Fills both slots with word test animations, using a 0.5 s interval and 0.25 s duration in front
 * and 0.3 s and 0.15 s in back. For the front with 4 items at speed 1, the natural duration is
 * 0.25 + 0.5 × 4 = 2.25 s.
 */
package com.privodex.gl.render.letter.animator;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.word.GLRenderLetterWordTestAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterWordTestAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterWordTestAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterWordTestAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterWordTestAnimation(getGLContext(), 0.5);
        mFrontAnimation.changeDuration(Time.valueOf(0.25));

        mBackAnimation = new GLRenderLetterWordTestAnimation(getGLContext(), 0.3);
        mBackAnimation.changeDuration(Time.valueOf(0.15));
    }
}
