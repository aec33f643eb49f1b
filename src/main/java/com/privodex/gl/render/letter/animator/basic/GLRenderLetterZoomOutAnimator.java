/*
 * Zooms the whole letter text with the OUT zoom type on entry and has no exit effect, using a
 * zero-length no-op as the back animation. The calculator ignores the text and returns a constant
 * 0.5333333333333333 front duration and zero back duration, the same values set on the animations,
 * so both places must change together.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalNoneAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalZoomAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterZoomOutAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterZoomOutAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterZoomOutAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {
                return Time.valueOf(0.5333333333333333);
            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {
                return Time.zero();
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        // Only the Type.OUT argument and the 0.5333333333333333 duration set this up differently
        // from the ZoomIn animator's front animation.
        mFrontAnimation = new GLRenderLetterTotalZoomAnimation(this.getGLContext(), GLRenderLetterTotalZoomAnimation.Type.OUT);
        mFrontAnimation.changeDuration(Time.valueOf(0.5333333333333333));

        mBackAnimation = new GLRenderLetterTotalNoneAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.zero());

    }

}
