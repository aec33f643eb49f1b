/*
 * Configures a letter animator whose front phase is a line mask animation with the LEFT direction
 * and IN type, and whose back phase uses the RIGHT direction and OUT type. The calculator adds
 * 9000 units per line to a 64000 base for the front and half of each for the back. It then divides
 * by 60000, which turns 1000 units per frame at 60 frames per second into seconds. The bases equal
 * the 64-frame and 32-frame durations set in initAnimatorAnimations.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMaskLeftAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterMaskLeftAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMaskLeftAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {

            @Override
            public Time getNaturalFrontDuration(Object object) {

                LetterText text = (LetterText) object;

                double length = 0.0;

                length += 64000; // 1.067초 = 64프레임

                // Two lines give 64000 + 18000 = 82000, about 1.367 s.
                length += text.getLineCount() * 9000;

                return Time.valueOf(length / 60000);
            }

            @Override
            public Time getNaturalBackDuration(Object object) {

                LetterText text = (LetterText) object;

                double length = 0.0;

                length += 32000; // 0.533초 = 32프레임

                // Two lines give 32000 + 9000 = 41000, about 0.683 s.
                length += text.getLineCount() * 4500;

                return Time.valueOf(length / 60000);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT,
                GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN, 0.15, new AGSizeF(1.4f, 1.4f));
        mFrontAnimation.changeDuration(Time.valueOf(1.0666666666666667)); // 64

        // The back animation reverses the direction to RIGHT, halves the front's 0.15 to 0.075,
        // and uses a 1.25 size instead of 1.4.
        mBackAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT,
                GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT, 0.075, new AGSizeF(1.25f, 1.25f));
        mBackAnimation.changeDuration(Time.valueOf(0.5333333333333333)); // 32


    }

}
