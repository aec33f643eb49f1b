/*
 * Configures a letter animator that masks the whole text with the UP_DOWN direction, typed IN for
 * the front phase and OUT for the back, using a unit AGSizeF. Durations are fixed. The calculator
 * ignores the text and reports 0.6 s and 0.3 s, the same values that initAnimatorAnimations gives
 * the two animations.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMaskOpenHorizontalAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterMaskOpenHorizontalAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMaskOpenHorizontalAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {

            // The argument is ignored; unlike the line mask animators, there is no per-line term.
            @Override
            public Time getNaturalFrontDuration(Object object) {
                return Time.valueOf(0.6);
            }

            @Override
            public Time getNaturalBackDuration(Object object) {
                return Time.valueOf(0.3);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterTotalMaskAnimation(getGLContext(), GLRenderLetterTotalMaskAnimation.Direction.UP_DOWN, GLRenderLetterTotalMaskAnimation.Type.IN, new AGSizeF(1.f, 1.f));
        mFrontAnimation.changeDuration(Time.valueOf(0.6));

        // The back animation uses the same direction and size as the front, differs only in
        // Type.OUT, and runs half as long.
        mBackAnimation = new GLRenderLetterTotalMaskAnimation(getGLContext(), GLRenderLetterTotalMaskAnimation.Direction.UP_DOWN, GLRenderLetterTotalMaskAnimation.Type.OUT, new AGSizeF(1.f, 1.f));
        mBackAnimation.changeDuration(Time.valueOf(0.3));

    }


}
