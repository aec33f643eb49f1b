/*
 * Base class for animations that stagger per-line effects. It builds one TimeRange per text line,
 * each starting one scaled interval after the previous one from mOffset and lasting the parent's
 * natural duration. The line count and rendering size come from the animated object and are
 * re-read on every refreshAnimation. getNaturalDuration lengthens the parent's duration by the
 * total stagger so the last line can finish.
 */
package com.privodex.gl.render.letter.animation.line;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineAnimation extends GLRenderLetterAnimation {

    protected double mDefaultIntervalSeconds;
    protected Time mDefaultIntervalTime;

    /**
     * NONE keeps the ranges in line order, and any other mode stores them in reverse.
     */
    protected TimeRangeMode mTimeRangeMode;

    protected List<TimeRange> mTimeRanges;

    protected AGSizeF mLineRenderingSize;



    public GLRenderLetterLineAnimation(GLContext glContext, double defaultIntervalSeconds) {
        super(glContext);

        mDefaultIntervalSeconds = defaultIntervalSeconds;
        mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);
        mTimeRangeMode = TimeRangeMode.NONE;

        init();
    }

    public GLRenderLetterLineAnimation(GLRenderLetterAnimation copy) {
        super(copy);

        if (copy instanceof GLRenderLetterLineAnimation) {
            GLRenderLetterLineAnimation copyAnim = (GLRenderLetterLineAnimation) copy;
            mDefaultIntervalSeconds = copyAnim.mDefaultIntervalSeconds;
            mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);
            mTimeRangeMode = ((GLRenderLetterLineAnimation) copy).mTimeRangeMode;
        } else {
            mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);
            mTimeRangeMode = TimeRangeMode.NONE;
        }

        init();
    }

    private void init() {
        mTimeRanges = new ArrayList<>();
        refreshLineSize();
        refreshLineTimeRanges();
    }


    @Override
    public Time getNaturalDuration() {
        // Returns the duration plus one interval for each line after the first, then scales it.
        // For example, a 1 s duration, a 0.1 s interval and 5 lines give 1.4 s before the speed
        // multiplier is applied.
        return getDuration().add(Time.valueOf(mDefaultIntervalSeconds * (mAnimateObject.getLineCount() - 1))).multiply(getSpeedMultiplier());
    }

    public Time getNaturalIntervalTime() {
        return mDefaultIntervalTime.multiply(getSpeedMultiplier());
    }

    /**
     * The parent's duration for a single line, used as the length of every line's range.
     */
    public Time getSuperNaturalDuration() {
        return super.getNaturalDuration();
    }

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        refreshLineSize();
        refreshLineTimeRanges();
    }


    protected void refreshLineSize() {

        // Until an animated object is attached, the previous size is kept.
        if (mAnimateObject != null) {
            mLineRenderingSize = mAnimateObject.getLineRenderingSize();
        }
    }

    protected void refreshLineTimeRanges() {

        mTimeRanges.clear();

        if (mAnimateObject != null) {
            Time.zero();
            Time naturalIntervalTime = getNaturalIntervalTime();

            for (int i = 0; i < mAnimateObject.getLineCount(); i ++) {

                Time intervalTime = mOffset.add(naturalIntervalTime.multiply(i));

                if (mTimeRangeMode == TimeRangeMode.NONE) {
                    mTimeRanges.add(new TimeRange(intervalTime, getSuperNaturalDuration()));
                } else {
                    // Inserting at the front reverses the list, so index 0 gets the latest start
                    // and the last line animates first.
                    mTimeRanges.add(0, new TimeRange(intervalTime, getSuperNaturalDuration()));
                }

            }
        }
    }



}
