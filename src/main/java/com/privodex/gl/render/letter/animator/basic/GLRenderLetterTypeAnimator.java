/*
 * Reveals letter text item by item with a typing animation on entry and has no exit effect. The
 * back animation is a no-op with zero duration, and the calculator reports zero back duration for
 * every text. The front natural duration grows by 9000 / 60000 = 0.15 per item after the first.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemTypeAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalNoneAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTypeAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterTypeAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterTypeAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {

                double duration = 40000;
                // Example: 5 items give (40000 + 4 * 9000) / 60000 ≈ 1.2667, and 1 item gives
                // 0.6666666666666666, the fixed front duration. With 0 items the term turns
                // negative, giving 31000 / 60000 ≈ 0.5167, shorter than the one-item case.
                duration += (totalObject.getItemCount() - 1) * 9000;
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {
                return Time.zero();
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterItemTypeAnimation(getGLContext(), 0.15);
        mFrontAnimation.changeDuration(Time.valueOf(0.6666666666666666));

        mBackAnimation = new GLRenderLetterTotalNoneAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.zero());

    }

}
