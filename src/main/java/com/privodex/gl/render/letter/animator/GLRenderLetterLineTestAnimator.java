/*
 * Fills both slots with line test animations when the base animator calls initAnimatorAnimations.
 * The front slot uses a 0.5 s interval and a 0.25 s duration. The back slot uses 0.3 s and 0.15 s,
 * so the back timings are 0.6 times the front ones.
 */
package com.privodex.gl.render.letter.animator;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineTestAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineTestAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterLineTestAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterLineTestAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineTestAnimation(getGLContext(), 0.5);
        mFrontAnimation.changeDuration(Time.valueOf(0.25));

        mBackAnimation = new GLRenderLetterLineTestAnimation(getGLContext(), 0.3);
        mBackAnimation.changeDuration(Time.valueOf(0.15));
    }
}
