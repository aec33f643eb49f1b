/*
 * Fades words one at a time: each word's opacity is set from that word's time range in the parent.
 * animateChangeReady sets every word to opacity 1, and animateChangeEnd sets every word to 0.
 */
package com.privodex.gl.render.letter.animation.word;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterWordTestAnimation extends GLRenderLetterWordAnimation {

    public GLRenderLetterWordTestAnimation(GLContext context, double intervalSeconds) {
        super(context, intervalSeconds);

        init();
    }

    public GLRenderLetterWordTestAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        init();
    }


    private void init() {

    }



    @Override
    public void animateChangeEnd() {
        super.animateChangeEnd();

        for (int wordIndex = 0 ; wordIndex < mTotalWordCount ; wordIndex++) {

            mWordValues.get(wordIndex).opacity = 0.0f;
        }
    }

    @Override
    public void animateChangeReady() {
        super.animateChangeReady();

        for (int wordIndex = 0 ; wordIndex < mTotalWordCount ; wordIndex++) {

            mWordValues.get(wordIndex).opacity = 1.0f;
        }
    }




    @Override
    public void animateChangeTo(Time progressTime) {
        super.animateChangeTo(progressTime);

        for (int wordIndex = 0 ; wordIndex < mTotalWordCount ; wordIndex++) {

            // Reads mTimeRanges by word index, so the list needs at least mTotalWordCount entries.
            // In a reversed range mode, word 0 gets the latest-starting range.
            mWordValues.get(wordIndex).opacity = mTimeRanges.get(wordIndex).getRatioF(progressTime);
        }

    }


}
