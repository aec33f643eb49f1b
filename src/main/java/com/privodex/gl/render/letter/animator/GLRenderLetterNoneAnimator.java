/*
 * Puts plain base letter animations in both the front and back slots. Neither slot gets a subclass
 * or a duration change.
 */
package com.privodex.gl.render.letter.animator;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;

public class GLRenderLetterNoneAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterNoneAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterNoneAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterAnimation(getGLContext());
        mBackAnimation = new GLRenderLetterAnimation(getGLContext());
    }
}
