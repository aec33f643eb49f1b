/*
 * Builds a letter-text animator in which characters rain in on the front and rain out on the back.
 * Both rain animations are created around one shared list of floats held in a field. After every
 * refresh, the back animation is pointed again at the list the front animation holds, so both
 * phases keep reading the same values. Phase lengths are fixed at 32/30 and 27/30.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRainAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterRainAnimator extends GLRenderLetterAnimator {

    // region Member

    protected List<Float> mStartRandomList;

    // endregion

    // region Renderer

    public GLRenderLetterRainAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRainAnimator(GLRenderLetterAnimator baseAnimator) {
        super(baseAnimator);
    }

    /**
     * Fixed lengths, 32/30 ≈ 1.067 and 27/30 = 0.9, independent of the text and equal to the
     * durations set below.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText entity) {
                return Time.valueOf(32.0 / 30.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText entity) {
                return Time.valueOf(27.0 / 30.0);
            }
        };
    }

    @Override
    protected void initAnimatorAnimations() {
        // One new list is given to both rain animations, so the field, front and back all refer to
        // the same object from the start.
        mStartRandomList = new ArrayList<>();
        mFrontAnimation = new GLRenderLetterLineItemRainAnimation(getGLContext(), 0f, 0f, GLRenderLetterLineItemRainAnimation.Type.IN, mStartRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(32.0/30.0));
        mBackAnimation = new GLRenderLetterLineItemRainAnimation(getGLContext(), 0f, 0f, GLRenderLetterLineItemRainAnimation.Type.OUT, mStartRandomList);
        mBackAnimation.changeDuration(Time.valueOf(27.0/30.0));
    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> baseAnimator) {
        // After the superclass step, a base that is also a rain animator supplies its list to this
        // field; other bases leave the field as it was.
        super.initAnimatorAnimations(baseAnimator);
        if (baseAnimator instanceof GLRenderLetterRainAnimator) {
            mStartRandomList = ((GLRenderLetterRainAnimator) baseAnimator).mStartRandomList;
        }
    }

    @Override
    public void refreshAnimatorAnimations() {
        super.refreshAnimatorAnimations();

        // Both fields must hold rain animations at this point; any other type makes these casts
        // throw ClassCastException.
        GLRenderLetterLineItemRainAnimation frontAnimation = (GLRenderLetterLineItemRainAnimation) mFrontAnimation;
        GLRenderLetterLineItemRainAnimation backAnimaiton = (GLRenderLetterLineItemRainAnimation) mBackAnimation;

        // Runs after the superclass refresh, so whatever list the front animation ends up holding
        // is also the one the back animation reads.
        backAnimaiton.setStartRandomList(frontAnimation.getStartRandomList());
    }

    // endregion

}
