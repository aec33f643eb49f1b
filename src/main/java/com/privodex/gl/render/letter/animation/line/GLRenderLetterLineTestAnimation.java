/*
 * Leaves motion to the base class and overrides only the line opacities. Lines are opaque in the
 * ready pose and transparent in the end pose, and in between each line's opacity equals its own
 * time-range ratio.
 */
package com.privodex.gl.render.letter.animation.line;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineTestAnimation extends GLRenderLetterLineAnimation {

    //////////////////////////////////////////////////
    // Initialize
    //////////////////////////////////////////////////

    public GLRenderLetterLineTestAnimation(GLContext glContext, double duration) {
        super(glContext, duration);

        init();
    }

    /** Default data for copy function */
    public GLRenderLetterLineTestAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        init();
    }

    /** Initialize */
    private void init() {
    }

    //////////////////////////////////////////////////
    // Change for Time
    //////////////////////////////////////////////////

    /** Change for initial time range */
    @Override
    public void animateChangeReady() {
        super.animateChangeReady();

        for (int lineIndex=0; lineIndex<mTotalLineCount; lineIndex++) {
            GLRenderLetterValue lineValue = mLineValues.get(lineIndex);
            // Runs after super, so these opacities replace whatever the base ready pose set.
            lineValue.opacity = 1f;
        }
    }

    /** Change for end time range */
    @Override
    public void animateChangeEnd() {
        super.animateChangeEnd();

        for (int lineIndex=0; lineIndex<mTotalLineCount; lineIndex++) {
            GLRenderLetterValue lineValue = mLineValues.get(lineIndex);
            lineValue.opacity = 0f;
        }
    }

    /** Change for time */
    public void animateChangeTo(Time time) {
        super.animateChangeTo(time);

        for (int lineIndex=0; lineIndex<mTotalLineCount; lineIndex++) {
            GLRenderLetterValue lineValue = mLineValues.get(lineIndex);
            // Written after super, so each line's opacity follows its own range ratio in place of
            // the base result.
            lineValue.opacity = mTimeRanges.get(lineIndex).getRatioF(time);
        }
    }

}
