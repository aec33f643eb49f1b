/*
 * A test variant that lets the parent item animation run first and then overrides each item's
 * opacity. Items are hidden at the end, fully shown when ready, and during playback their opacity
 * equals the item's linear time-range ratio, so they fade in one after another as their ranges
 * start.
 */
package com.privodex.gl.render.letter.animation.item;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLRenderLetterItemTestAnimation extends GLRenderLetterItemAnimation {


    public GLRenderLetterItemTestAnimation(GLContext glContext, double defaultIntervalSeconds) {
        super(glContext, defaultIntervalSeconds);

        init();
    }

    public GLRenderLetterItemTestAnimation(GLRenderLetterAnimation copy) {
        super(copy);

        init();
    }


    private void init() {

    }

    @Override
    public void animateChangeEnd() {
        super.animateChangeEnd();

        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).opacity = .0f;
        }

    }


    @Override
    public void animateChangeReady() {
        super.animateChangeReady();

        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).opacity = 1.0f;
        }
    }

    @Override
    public void animateChangeTo(Time time) {
        super.animateChangeTo(time);

        for (int i = 0; i < mTotalItemCount; i++) {
            TimeRange range = mTimeRanges.get(i);
            // getRatioF is the linear ratio with no easing, so an item halfway through its range
            // has opacity 0.5.
            mItemValues.get(i).opacity = range.getRatioF(time);
        }

    }


}
