/*
 * Fades letter text in line item by line item toward the right, then fades the whole text out at
 * once. The front calculator scales its duration with the line that has the largest summed word
 * size and with that line's index, while initAnimatorAnimations sets fixed durations. The back
 * duration of 0.4666666666666667 is the same constant in both places.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemFadeRightAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFadeRightAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterFadeRightAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterFadeRightAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText totalObject) {

                LetterText text = totalObject;

                // The value is built up in units that the division by 60000 turns into a Time
                // value. With nothing added, 40000 / 60000 gives 0.6666666666666666, the fixed
                // front duration below.
                double duration = 40000;

                int maxWordCountLine = 0;
                int maxWordCount = 0;

                for (int i = 0; i < text.getLineCount(); i++) {

                    LetterLine line = text.getLine(i);

                    int wordCount = 0;

                    for (int j = 0; j < line.size(); j++) {
                        wordCount += line.getWord(j).size();
                    }

                    // wordCount sums each word's size, not one per word. The strict comparison
                    // keeps the first line on ties, and an empty text leaves both maxima at zero.
                    if (wordCount > maxWordCount) {
                        maxWordCount = wordCount;
                        maxWordCountLine = i;
                    }

                }

                duration += maxWordCount * 3960 + maxWordCountLine * 6000;
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(LetterText totalObject) {
                return Time.valueOf(0.4666666666666667);
            }

        };
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineItemFadeRightAnimation(getGLContext(), 0.1, 0.066);
        mFrontAnimation.changeDuration(Time.valueOf(0.6666666666666666));

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.4666666666666667));

    }

}
