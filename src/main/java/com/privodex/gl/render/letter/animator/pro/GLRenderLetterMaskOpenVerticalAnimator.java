/*
 * Configures a letter animator that masks the whole text with the LEFT_RIGHT direction, typed IN
 * for the front phase and OUT for the back, using a unit AGSizeF. Durations are fixed. The
 * calculator ignores the text and reports about 1.067 s (64/60) and 0.6 s, the same values that
 * initAnimatorAnimations assigns.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMaskOpenVerticalAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterMaskOpenVerticalAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMaskOpenVerticalAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {

            // The argument is ignored, so line count and text length never change this result.
            @Override
            public Time getNaturalFrontDuration(Object object) {
                return Time.valueOf(1.0666666666666667);
            }

            @Override
            public Time getNaturalBackDuration(Object object) {
                return Time.valueOf(0.6);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterTotalMaskAnimation(getGLContext(), GLRenderLetterTotalMaskAnimation.Direction.LEFT_RIGHT, GLRenderLetterTotalMaskAnimation.Type.IN, new AGSizeF(1.f, 1.f));
        mFrontAnimation.changeDuration(Time.valueOf(1.0666666666666667));

        // Only the type differs from the front animation; direction and size are the same.
        mBackAnimation = new GLRenderLetterTotalMaskAnimation(getGLContext(), GLRenderLetterTotalMaskAnimation.Direction.LEFT_RIGHT, GLRenderLetterTotalMaskAnimation.Type.OUT, new AGSizeF(1.f, 1.f));
        mBackAnimation.changeDuration(Time.valueOf(0.6));

    }


}
