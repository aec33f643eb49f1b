/*
 * Configures a letter animator that runs a line-item scale with Type.UP for the front phase and
 * Type.DOWN for the back phase, plus a calculator whose lengths grow with the text. Both
 * calculator methods scan every line, summing the sizes of its words to find the largest line
 * total and the index of the first line that reaches it. They then weight those values, add a
 * base, and divide by 60000 to get seconds. The bases, 40000 and 20000, equal the fixed 40/60 s
 * and 20/60 s durations set in initAnimatorAnimations.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemScaleAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterItemScaleAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterItemScaleAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterItemScaleAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {

            @Override
            public Time getNaturalFrontDuration(Object object) {

                // The cast throws ClassCastException if the calculator is given anything other
                // than a LetterText.
                LetterText text = (LetterText) object;

                int maxWordCount = 0;

                int maxLineCount = 0;
                int currentLineCount = 0;

                for (int i=0; i<text.getLineCount(); i++) {

                    LetterLine line = text.getLine(i);

                    int currentWordCount = 0;

                    for (int j=0; j<line.size(); j++) {
                        currentWordCount += line.getWord(j).size();
                    }

                    // The strict comparison keeps the earliest line on ties: line totals 4, 7, 7
                    // give maxWordCount 7 and maxLineCount 1.
                    if (currentWordCount > maxWordCount) {
                        maxLineCount = currentLineCount;
                        maxWordCount = currentWordCount;
                    }

                    currentLineCount ++;

                }

                // With totals 4, 7, 7 over three lines: 40000 + max(7*3960 + 1*12000, 3*12000) =
                // 40000 + 39720 = 79720, about 1.329 s. An empty text gives 40000, about 0.667 s.
                double length = 0.0;

                length += 40000;
                // the longer of the item-based and line-based spans
                length += Math.max(maxWordCount * 3960 + maxLineCount * 12000, text.getLineCount() * 12000);

                return Time.valueOf(length / 60000);
            }

            @Override
            public Time getNaturalBackDuration(Object object) {

                LetterText text = (LetterText) object;

                int maxWordCount = 0;

                int maxLineCount = 0;
                int currentLineCount = 0;

                for (int i=0; i<text.getLineCount(); i++) {

                    LetterLine line = text.getLine(i);

                    int currentWordCount = 0;

                    for (int j=0; j<line.size(); j++) {
                        currentWordCount += line.getWord(j).size();
                    }

                    if (currentWordCount > maxWordCount) {
                        maxLineCount = currentLineCount;
                        maxWordCount = currentWordCount;
                    }

                    currentLineCount ++;

                }

                // Same scan as the front, but the weights are halved and there is no line-count
                // floor, so totals 4, 7, 7 give 20000 + 13860 + 6000 = 39860, about 0.664 s.
                double length = 0.0;

                length += 20000;
                length += maxWordCount * 1980;
                length += maxLineCount * 6000;

                return Time.valueOf(length / 60000);

            }

        };

    }


    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineItemScaleAnimation(getGLContext(), 0.2, 0.066, GLRenderLetterLineItemScaleAnimation.Type.UP);
        mFrontAnimation.changeDuration(Time.valueOf(40 / 60.0));

        // The back animation uses Type.DOWN, and both of its numeric arguments are half the
        // front's.
        mBackAnimation = new GLRenderLetterLineItemScaleAnimation(getGLContext(), 0.1, 0.033, GLRenderLetterLineItemScaleAnimation.Type.DOWN);
        mBackAnimation.changeDuration(Time.valueOf(20 / 60.0));

    }

}
