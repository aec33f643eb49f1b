/*
 * Builds a letter-text animator whose front is a per-item dangling animation and whose back is a
 * fade-out over the whole text. Both phase lengths are fixed, so the calculator ignores the text.
 * The front animation receives a list of floats held in a field. When the animator is built from
 * another dangling animator, that field is repointed to the base animator's list after the
 * superclass's initialisation.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemDanglingAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterDanglingAnimator extends GLRenderLetterAnimator {

    // region Member

    protected List<Float> mStartRandomList;

    // endregion

    // region Renderer

    public GLRenderLetterDanglingAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterDanglingAnimator(GLRenderLetterAnimator baseAnimator) {
        super(baseAnimator);
    }

    /**
     * The two lengths are constants, 1.0 and 7/30 ≈ 0.233, matching the durations set in
     * initAnimatorAnimations; any text yields the same values.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText entity) {
                return Time.valueOf(1.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText entity) {
                return Time.valueOf(7.0/30.0);
            }
        };
    }

    @Override
    protected void initAnimatorAnimations() {
        // A new empty list is created here and handed to the front animation, so the field and
        // that animation refer to the same list object.
        mStartRandomList = new ArrayList<>();
        mFrontAnimation = new GLRenderLetterItemDanglingAnimation(getGLContext(), 0, mStartRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));
        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(7.0/30.0));
    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> baseAnimator) {
        // The superclass step runs first; then, only if the base is also a dangling animator, the
        // field takes the base's list instead of keeping its own. Any other base type leaves the
        // field unchanged.
        super.initAnimatorAnimations(baseAnimator);
        if (baseAnimator instanceof GLRenderLetterDanglingAnimator) {
            mStartRandomList = ((GLRenderLetterDanglingAnimator) baseAnimator).mStartRandomList;
        }
    }

    // endregion

}
