/*
 * Builds a letter-text animator that flips each character vertically, IN on the front and OUT on
 * the back. Its calculator sizes both phases from the longest line, counted as the sum of the
 * sizes of the line's words, so a longer line stretches both phases. initAnimatorAnimations sets
 * base durations of 0.75 and 0.25, equal to the calculator's constant terms, and passes a 1/20
 * argument equal to its per-character step of 0.05.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemFlipVerticalAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFlipVerticalAnimator extends GLRenderLetterAnimator {

    // region Renderer

    public GLRenderLetterFlipVerticalAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterFlipVerticalAnimator(GLRenderLetterAnimator baseAnimator) {
        super(baseAnimator);
    }

    /**
     * Returns a new stateless calculator; both methods repeat the same longest-line scan before
     * applying their own base length.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText entity) {
                double delay = 0;
                double frontDuration = 45 * 1000;
                double itemDuration = 3 * 1000;

                // Finds the largest per-line total of word sizes; lines are compared, not summed,
                // so a text with lines of 3+4 and 5 gives 7. An empty text or one whose lines have
                // no words gives 0.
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

                // Front: (45000 + 3000 × chars) / 60000 = 0.75 + 0.05 per character; chars = 7
                // gives 66000 / 60000 = 1.1, and chars = 0 gives 0.75.
                double duration = delay + frontDuration + chars*itemDuration;
                return Time.valueOf(duration / 60000);
            }

            @Override
            public Time getNaturalBackDuration(LetterText entity) {
                double delay = 0;
                double backDuration = 15 * 1000;
                double itemDuration = 3 * 1000;

                // Same longest-line scan as the front method, so both phases grow with the same
                // character count.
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

                // Back: (15000 + 3000 × chars) / 60000 = 0.25 + 0.05 per character; chars = 7
                // gives 36000 / 60000 = 0.6.
                double duration = delay + backDuration + chars*itemDuration;
                return Time.valueOf(duration / 60000);
            }
        };
    }

    @Override
    protected void initAnimatorAnimations() {
        // The 1.0/20.0 argument equals the calculator's 0.05 per-character step, and 0.75 and 0.25
        // equal its base terms; change them together to keep the reported lengths accurate.
        mFrontAnimation = new GLRenderLetterLineItemFlipVerticalAnimation(getGLContext(),  0f, 1.0/20.0, GLRenderLetterLineItemFlipVerticalAnimation.Type.IN);
        mFrontAnimation.changeDuration(Time.valueOf(0.75));
        mBackAnimation = new GLRenderLetterLineItemFlipVerticalAnimation(getGLContext(), 0f, 1.0/20.0, GLRenderLetterLineItemFlipVerticalAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.25));
    }

    // endregion

}
