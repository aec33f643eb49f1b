/*
 * Zooms the whole letter text in on entry and has no exit effect, since the back animation is a
 * no-op with zero duration. The calculator reports a constant 0.4 front duration and zero back
 * duration for every text, the same values set in initAnimatorAnimations, so an edit to one must
 * be repeated in the other.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalNoneAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalZoomAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterZoomInAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterZoomInAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterZoomInAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {
                return Time.valueOf(0.4);
            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {
                return Time.zero();
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        // Type.IN selects the inward zoom; the ZoomOut animator builds the same class with
        // Type.OUT.
        mFrontAnimation = new GLRenderLetterTotalZoomAnimation(this.getGLContext(), GLRenderLetterTotalZoomAnimation.Type.IN);
        mFrontAnimation.changeDuration(Time.valueOf(0.4));

        mBackAnimation = new GLRenderLetterTotalNoneAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.zero());

    }

}
