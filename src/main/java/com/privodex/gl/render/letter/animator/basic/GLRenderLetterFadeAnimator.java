/*
 * Fades the whole letter text in as the front animation and out as the back animation, each
 * lasting 0.6666666666666666 Time units. A calculator reports those same fixed natural durations
 * for any text. The constant appears in four places across the calculator and
 * initAnimatorAnimations, so changing only one side leaves the reported durations out of step with
 * the animations built here.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFadeAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterFadeAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterFadeAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    /**
     * The returned calculator ignores its LetterText argument, so every text, including an empty
     * one, gets the same front and back duration.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {
                return Time.valueOf(0.6666666666666666);
            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {
                return Time.valueOf(0.6666666666666666);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.IN);
        mFrontAnimation.changeDuration(Time.valueOf(0.6666666666666666));

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.6666666666666666));

    }

}
