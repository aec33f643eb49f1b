/*
 * Builds a letter-text animator that rocks characters in with a roly-poly line-item animation and
 * out with the same animation in OUT mode. Both animations share one list of floats kept in a
 * field, which is repointed to a base roly-poly animator's list when one is supplied. The front
 * length grows with the longest line's character count. The back length is fixed at 39/60.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRolyPolyAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterRolyPolyAnimator extends GLRenderLetterAnimator {

    // region Member

    protected List<Float> mFadeRandomList;

    // endregion

    // region Renderer

    public GLRenderLetterRolyPolyAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRolyPolyAnimator(GLRenderLetterAnimator baseAnimator) {
        super(baseAnimator);
    }

    /**
     * Returns a new stateless calculator; only the front method reads the text.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText entity) {
                double delay = 0;
                double frontDuration = 60 * 1000;
                double itemDuration = 6 * 1000;

                // Takes the largest per-line sum of word sizes rather than the total over all
                // lines; lines of 2+3 and 4 characters give 5, and an empty text gives 0.
                int chars = 0;
                for (int lineIndex = 0; lineIndex < entity.getLineCount(); lineIndex++) {
                    LetterLine line = entity.getLine(lineIndex);
                    int lineChars = 0;
                    for (int wordIndex = 0; wordIndex < line.size(); wordIndex++) {
                        lineChars += line.getWord(wordIndex).size();
                    }
                    if (lineChars > chars) {
                        chars = lineChars;
                    }
                }

                // Front: (60000 + 6000 × chars) / 60000 = 1.0 + 0.1 per character; chars = 5 gives
                // 90000 / 60000 = 1.5.
                double duration = delay + frontDuration + chars*itemDuration;
                return Time.valueOf(duration / 60000);
            }

            @Override
            public Time getNaturalBackDuration(LetterText entity) {
                // Back length does not depend on the text: 39/60 = 0.65.
                return Time.valueOf(39.0/60.0);
            }
        };
    }

    @Override
    protected void initAnimatorAnimations() {
        // The same new list goes to both animations, so front and back read one shared object.
        mFadeRandomList = new ArrayList<>();
        // The 1.0/10.0 argument equals the calculator's 0.1 per-character step, and the base
        // duration of 1.0 equals its constant term.
        mFrontAnimation = new GLRenderLetterLineItemRolyPolyAnimation(getGLContext(), 0f, 1.0/10.0, GLRenderLetterLineItemRolyPolyAnimation.Type.IN, mFadeRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));
        // The back passes 0f where the front passes 1/10, consistent with the calculator giving
        // the back a fixed 0.65 with no per-character term.
        mBackAnimation = new GLRenderLetterLineItemRolyPolyAnimation(getGLContext(), 0f, 0f, GLRenderLetterLineItemRolyPolyAnimation.Type.OUT, mFadeRandomList);
        mBackAnimation.changeDuration(Time.valueOf(39.0/60.0));
    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> baseAnimator) {
        // The superclass runs first; only a base of this exact animator class hands its list over,
        // and other bases keep the field's current list.
        super.initAnimatorAnimations(baseAnimator);
        if (baseAnimator instanceof GLRenderLetterRolyPolyAnimator) {
            mFadeRandomList = ((GLRenderLetterRolyPolyAnimator) baseAnimator).mFadeRandomList;
        }
    }

    // endregion

}
