/*
 * Builds a letter-text animator that uses the reverse roly-poly line-item animation, IN for entry
 * and OUT for exit, with both animations sharing one list of floats held in a field. When the
 * animator is based on another of the same class, that field is repointed to the base's list. The
 * entry length scales with the character count of the longest line, while the exit length stays at
 * 39/60.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRolyPolyReverseAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterRolyPolyReverseAnimator extends GLRenderLetterAnimator {

    // region Member

    protected List<Float> mFadeRandomList;

    // endregion

    // region Renderer

    public GLRenderLetterRolyPolyReverseAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRolyPolyReverseAnimator(GLRenderLetterAnimator baseAnimator) {
        super(baseAnimator);
    }

    /**
     * Returns a new stateless calculator with the same arithmetic as the non-reverse roly-poly
     * animator.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText entity) {
                double delay = 0;
                double frontDuration = 60 * 1000;
                double itemDuration = 6 * 1000;

                // Scans every line, sums its word sizes, and keeps only the maximum; lines of 6
                // and 3+2 give 6, and a text with no lines gives 0.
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

                // Front: (60000 + 6000 × chars) / 60000 = 1.0 + 0.1 per character; chars = 6 gives
                // 96000 / 60000 = 1.6, and chars = 0 gives 1.0.
                double duration = delay + frontDuration + chars*itemDuration;
                return Time.valueOf(duration / 60000);
            }

            @Override
            public Time getNaturalBackDuration(LetterText entity) {
                // Fixed back length of 39/60 = 0.65, whatever the text.
                return Time.valueOf(39.0/60.0);
            }
        };
    }

    @Override
    protected void initAnimatorAnimations() {
        // The list is created once and passed to both animations, so they share it.
        mFadeRandomList = new ArrayList<>();
        // The 1/10 argument and the 1.0 duration mirror the calculator's per-character step and
        // base term.
        mFrontAnimation = new GLRenderLetterLineItemRolyPolyReverseAnimation(getGLContext(), 0f, 1.0/10.0, GLRenderLetterLineItemRolyPolyReverseAnimation.Type.IN, mFadeRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));
        // The back animation uses 0f and 0.65, matching the calculator's fixed back length that
        // has no per-character part.
        mBackAnimation = new GLRenderLetterLineItemRolyPolyReverseAnimation(getGLContext(), 0f, 0f, GLRenderLetterLineItemRolyPolyReverseAnimation.Type.OUT, mFadeRandomList);
        mBackAnimation.changeDuration(Time.valueOf(39.0/60.0));
    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> baseAnimator) {
        // After the superclass step, only a base of this same class replaces the field's list; any
        // other base type leaves the field unchanged.
        super.initAnimatorAnimations(baseAnimator);
        if (baseAnimator instanceof GLRenderLetterRolyPolyReverseAnimator) {
            mFadeRandomList = ((GLRenderLetterRolyPolyReverseAnimator) baseAnimator).mFadeRandomList;
        }
    }

    // endregion

}
