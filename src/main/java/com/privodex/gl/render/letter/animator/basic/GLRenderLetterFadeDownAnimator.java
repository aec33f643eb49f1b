/*
 * Builds letter text that fades in while moving in the DOWN direction, then fades straight out,
 * with a calculator whose natural durations (0.4 in, 0.3 out) mirror the durations set on the
 * animations. Front and back are built differently: only the front gets a direction and a size
 * argument, while the back uses the shorter constructor with just the OUT type.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFadeDownAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterFadeDownAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterFadeDownAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    /**
     * These durations are constants that do not depend on the text; keep them equal to the values
     * passed to changeDuration in initAnimatorAnimations.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {
                return Time.valueOf(0.4);
            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {
                return Time.valueOf(0.3);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        // The 1.2 by 1.2 AGSizeF and the DOWN direction are used only on entry.
        mFrontAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Direction.DOWN, GLRenderLetterTotalFadeAnimation.Type.IN, new AGSizeF(1.2f, 1.2f));
        mFrontAnimation.changeDuration(Time.valueOf(0.4));

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.3));

    }

}
