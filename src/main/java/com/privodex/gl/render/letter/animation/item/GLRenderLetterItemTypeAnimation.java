/*
 * Reveals letter items in a typewriter style. Before playback every item and the text are hidden.
 * During playback each item snaps from invisible to fully visible once time reaches the start of
 * its range, with no fade in between. animateChangeEnd makes everything opaque and clears the
 * ready flag, so the next playback from near zero hides everything again.
 */
package com.privodex.gl.render.letter.animation.item;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLRenderLetterItemTypeAnimation extends GLRenderLetterItemAnimation {


    private boolean isAlreadyReady = false;

    public GLRenderLetterItemTypeAnimation(GLContext glContext, double defaultIntervalSeconds) {
        super(glContext, defaultIntervalSeconds);
    }

    public GLRenderLetterItemTypeAnimation(GLRenderLetterAnimation copy) {
        super(copy);
    }




    @Override
    public void animateChangeEnd() {

        for (int i = 0; i < mTotalItemCount; i ++) {
            GLRenderLetterValue value = mItemValues.get(i);
            value.opacity = 1.0f;
        }
        mTextValue.opacity = 1.0f;

        isAlreadyReady = false;
    }

    @Override
    public void animateChangeReady() {

        for (int i = 0; i < mTotalItemCount; i ++) {
            GLRenderLetterValue value = mItemValues.get(i);
            value.opacity = 0.0f;
        }

        mTextValue.opacity = 0.0f;
        isAlreadyReady = true;
    }

    @Override
    public void animateChangeTo(Time time) {

        // If playback reaches a frame below 33333 without a prior ready call, this frame only
        // hides everything.
        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }

        // Sets the text opacity back to 1 after animateChangeReady set it to 0, so the per-item
        // values alone decide what is visible.
        mTextValue.opacity = 1.0f;

        for (int i = 0; i < mTotalItemCount; i ++) {
            TimeRange range = mTimeRanges.get(i);
            GLRenderLetterValue itemValue = mItemValues.get(i);

            if (time.getValue() >= range.getStartValue()) {
                itemValue.opacity = 1.0f;

            } else {
                itemValue.opacity = 0.0f;
            }

        }

    }

}
