/*
 * Configures a letter animator whose front phase is a whole-text bounce animation and whose back
 * phase is a whole-text fade with Type.OUT. Both lengths are fixed, and the static calculator
 * reports the same values, 40/60 s and 8/60 s, that initAnimatorAnimations assigns to the two
 * animations.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalBounceAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterBounceAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterBounceAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterBounceAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    /**
     * Both methods ignore their argument, so every text gets a front length of about 0.667 s and a
     * back length of about 0.133 s.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {

            @Override
            public Time getNaturalFrontDuration(Object object) {
                return Time.valueOf(40 / 60.0);
            }

            @Override
            public Time getNaturalBackDuration(Object object) {
                return Time.valueOf(8 / 60.0);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterTotalBounceAnimation(getGLContext());
        mFrontAnimation.changeDuration(Time.valueOf(0.66666666666666663));

        // The 0.1333 s given here equals the calculator's 8/60 s back length.
        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.13333333333333333));

    }

}
