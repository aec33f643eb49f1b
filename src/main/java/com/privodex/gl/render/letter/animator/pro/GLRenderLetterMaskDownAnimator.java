/*
 * Configures a letter animator whose front and back phases are line mask animations with the DOWN
 * direction, typed IN for the front and OUT for the back. The calculator adds a per-line term to a
 * fixed base. It counts 1000 units per frame at 60 frames per second, so dividing by 60000 gives
 * seconds. The bases match the 64-frame and 32-frame durations that initAnimatorAnimations sets.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMaskDownAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterMaskDownAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMaskDownAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {

            @Override
            public Time getNaturalFrontDuration(Object object) {

                LetterText text = (LetterText) object;

                double length = 0.0;

                length += 64000; // 1.067초 = 64프레임

                // Three lines give 64000 + 36000 = 100000, about 1.667 s; a text with no lines
                // keeps the base.
                length += text.getLineCount() * 12000;

                return Time.valueOf(length / 60000);
            }

            @Override
            public Time getNaturalBackDuration(Object object) {

                LetterText text = (LetterText) object;

                double length = 0.0;

                length += 32000; // 0.533초 = 32프레임

                // The per-line cost is half the front's: three lines give 32000 + 18000 = 50000,
                // about 0.833 s.
                length += text.getLineCount() * 6000;

                return Time.valueOf(length / 60000);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN,
                GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN, 0.2, new AGSizeF(1.1f, 1.1f));
        mFrontAnimation.changeDuration(Time.valueOf(1.0666666666666667)); // 64

        // The back animation keeps the DOWN direction but halves the front's 0.2 to 0.1 and uses a
        // 1.0 size instead of 1.1.
        mBackAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN,
                GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT, 0.1, new AGSizeF(1.0f, 1.0f));
        mBackAnimation.changeDuration(Time.valueOf(0.5333333333333333));

    }

}
