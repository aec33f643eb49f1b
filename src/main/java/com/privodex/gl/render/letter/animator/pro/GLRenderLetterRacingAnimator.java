/*
 * Configures a letter animator that runs a line-item racing animation, Type.IN for the front phase
 * and Type.OUT for the back. It has two sources of duration. The static calculator grows the front
 * length by 9000 units per line on a 60000 base, while the overridden default methods return a
 * fixed 1.0 s and 0.75 s for any text. These same fixed values are given to the animations in
 * initAnimatorAnimations.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRacingAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterRacingAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterRacingAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRacingAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {

            @Override
            public Time getNaturalFrontDuration(Object object) {

                LetterText text = (LetterText) object;

                double length = 0.0;

                length += 60000;

                // Two lines give 60000 + 18000 = 78000, which is 1.3 s; with no lines the result
                // is exactly 1.0 s.
                length += text.getLineCount() * 9000;

                return Time.valueOf(length / 60000);
            }

            @Override
            public Time getNaturalBackDuration(Object object) {
                return Time.valueOf(0.75);
            }

        };
    }

    @Override
    public Time defaultNaturalFrontDuration(LetterText text) {
        return Time.valueOf(1.0);
    }

    @Override
    public Time defaultNaturalBackDuration(LetterText text) {
        return Time.valueOf(0.75);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineItemRacingAnimation(getGLContext(), 0.15, 0.0, GLRenderLetterLineItemRacingAnimation.Type.IN, 1.2f);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        // The back animation sets to zero the 0.15 that the front passes as its first numeric
        // argument and keeps the 1.2f value.
        mBackAnimation = new GLRenderLetterLineItemRacingAnimation(getGLContext(), 0.0, 0.0, GLRenderLetterLineItemRacingAnimation.Type.OUT, 1.2f);
        mBackAnimation.changeDuration(Time.valueOf(0.75));

    }

}
