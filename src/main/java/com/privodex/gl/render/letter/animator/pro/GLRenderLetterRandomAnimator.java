/*
 * Configures a letter animator whose front and back phases are line-item random animations, typed
 * IN and OUT and each lasting 1.0 s. Two float lists are created per animator and handed to both
 * animations, so the two phases share the same list objects. Copying from another random animator
 * makes this animator take over that animator's list references. After each refresh, the back
 * animation is set to the front animation's start and fade lists.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRandomAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterRandomAnimator extends GLRenderLetterAnimator {

    /**
     * These lists are passed by reference to both animations built in initAnimatorAnimations, not
     * copied.
     */
    protected List<Float> mStartRandomList;
    protected List<Float> mFadeRandomList;

    public GLRenderLetterRandomAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRandomAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {

            @Override
            public Time getNaturalFrontDuration(Object object) {
                return Time.valueOf(1.0);
            }

            @Override
            public Time getNaturalBackDuration(Object object) {
                return Time.valueOf(1.0);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        // New empty lists are made on each call, and both animations below receive these same
        // instances.
        mStartRandomList = new ArrayList<>();
        mFadeRandomList = new ArrayList<>();

        mFrontAnimation = new GLRenderLetterLineItemRandomAnimation(getGLContext(), 0.0, GLRenderLetterLineItemRandomAnimation.Type.IN, mStartRandomList, mFadeRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterLineItemRandomAnimation(getGLContext(), 0.0, GLRenderLetterLineItemRandomAnimation.Type.OUT, mStartRandomList, mFadeRandomList);
        mBackAnimation.changeDuration(Time.valueOf(1.0));

    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> animator) {

        super.initAnimatorAnimations(animator);

        // Only another random animator has these lists; for any other source the fields keep their
        // current values.
        if (animator instanceof GLRenderLetterRandomAnimator) {
            GLRenderLetterRandomAnimator randomAnimator = (GLRenderLetterRandomAnimator) animator;
            // This is a reference assignment, so afterwards this animator and the source share the
            // same list objects.
            mStartRandomList = randomAnimator.mStartRandomList;
            mFadeRandomList = randomAnimator.mFadeRandomList;
        }

    }

    @Override
    public void refreshAnimatorAnimations() {

        super.refreshAnimatorAnimations();

        // The casts require both animations to be GLRenderLetterLineItemRandomAnimation instances;
        // anything else throws ClassCastException.
        GLRenderLetterLineItemRandomAnimation frontAnimation = (GLRenderLetterLineItemRandomAnimation) mFrontAnimation;
        GLRenderLetterLineItemRandomAnimation backAnimation = (GLRenderLetterLineItemRandomAnimation) mBackAnimation;

        // This runs after the superclass refresh, so the back animation's lists are set last and
        // come from the front animation.
        backAnimation.setStartRandomList(frontAnimation.getStartRandomList());
        backAnimation.setFadeRandomList(frontAnimation.getFadeRandomList());

    }

}
