/*
 * Builds a letter-text animator that plays a whole-text pong animation on entry and a whole-text
 * fade-out on exit. Both lengths are fixed, 1.0 and 14/30. The calculator returns those constants
 * for any text, and initAnimatorAnimations configures the same durations on the animations it
 * creates.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalPongAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterPongAnimator extends GLRenderLetterAnimator {

    // region Renderer

    public GLRenderLetterPongAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterPongAnimator(GLRenderLetterAnimator baseAnimator) {
        super(baseAnimator);
    }

    /**
     * Returns a new stateless calculator; the entity is never read, so an empty text reports the
     * same 1.0 and 14/30 ≈ 0.467.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText entity) {
                return Time.valueOf(1.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText entity) {
                return Time.valueOf(14.0/30.0);
            }
        };
    }

    @Override
    protected void initAnimatorAnimations() {
        // The pong and fade animations take only the context, so duration is the only setting here
        // and must match the calculator's values.
        mFrontAnimation = new GLRenderLetterTotalPongAnimation(getGLContext());
        mFrontAnimation.changeDuration(Time.valueOf(1.0));
        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(14.0/30.0));
    }

    // endregion

}
