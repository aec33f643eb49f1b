/*
 * Animator whose front and back are both GLRenderLetterTestAnimation, each given a duration of
 * Time.valueOf(2.0 / 3.0). That matches the natural durations it reports for any LetterText.
 */
package com.privodex.gl.render.letter;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.lang.time.Time;

public class GLRenderLetterTestAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterTestAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterTestAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    public Time defaultNaturalFrontDuration(LetterText animateObject) {
        // The animate object is not read. This value repeats the durations set in
        // initAnimatorAnimations, so changing one without the others lets them differ.
        return Time.valueOf(2.0 / 3.0);
    }

    @Override
    public Time defaultNaturalBackDuration(LetterText animateObject) {
        return Time.valueOf(2.0 / 3.0);
    }

    @Override
    protected void initAnimatorAnimations() {
        // Both animations are created here with the context from getGLContext, which feeds
        // initAnimatorBack's typed handles.
        mFrontAnimation = new GLRenderLetterTestAnimation(getGLContext());
        mFrontAnimation.changeDuration(Time.valueOf(2.0 / 3.0));

        mBackAnimation = new GLRenderLetterTestAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.valueOf(2.0 / 3.0));
    }

}
