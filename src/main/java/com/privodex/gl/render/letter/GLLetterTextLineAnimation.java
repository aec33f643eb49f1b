/*
 * Base for line-level letter animations. It holds the per-line interval, a time-range mode and the
 * rendered line size, and gives subclasses initDetails and refreshAnimation as hooks. Both hooks
 * re-read the line size from the animated object and rebuild mTimeRanges, so subclass overrides
 * call super first to have the size ready.
 */
package com.privodex.gl.render.letter;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;

public class GLLetterTextLineAnimation extends GLRenderLetterAnimation {

    /*
     * VARIABLE AREA
     */

    // Measurements
    protected AGSizeF mTextLineSize;

    // Time propagation
    protected ArrayList<TimeRange> mTimeRanges;

    // Animation
    protected float mDefaultInterval;
    protected Time mDefaultIntervalTime;

    protected GLRenderAnimation.GLTimeRangeMode mTimeRangeMode;


    /*
     * CONSTRUCTOR AREA
     */

    protected GLLetterTextLineAnimation() {
        super();
    }

    /**
     * refreshTimeRanges multiplies mDefaultIntervalTime, so initDetails must come after that field
     * is set. A subclass override of initDetails runs here too, before the subclass constructor
     * has set its own fields.
     */
    public GLLetterTextLineAnimation(final GLContext environment, boolean blendEnabled, float interval) {
        super(environment);

        mDefaultInterval = interval;
        mDefaultIntervalTime = new Time(interval);

        mTimeRangeMode = GLRenderAnimation.GLTimeRangeMode.TIME_RANGE_NONE;

        initDetails();

    }

    /**
     * Casts the source, so an animation that is not a GLLetterTextLineAnimation throws
     * ClassCastException. The interval Time object is shared, not copied. This constructor does
     * not assign the line size or the time ranges.
     */
    public GLLetterTextLineAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        GLLetterTextLineAnimation lineAnimation = ((GLLetterTextLineAnimation) animation);

        mDefaultInterval        = lineAnimation.mDefaultInterval;
        mDefaultIntervalTime    = lineAnimation.mDefaultIntervalTime;
        mTimeRangeMode          = lineAnimation.mTimeRangeMode;

    }


    /*
     * GETTER / SETTER AREA
     */

    public Time defaultAnimationDuration() {
        // Scales the stored duration by the speed multiplier, while getNaturalDuration returns it
        // unscaled.
        return mDuration.multiply(getSpeedMultiplier());
    }

    @Override
    public Time getNaturalDuration() {

        Time naturalDuration = mDuration;

        return mDuration;

    }


    /*
     * INITIALIZATION AREA
     */

    protected void initDetails() {
        refreshTextLineSize();
        refreshTimeRanges();
    }


    /*
     * ACTION AREA
     */

    @Override
    public void refreshAnimation() {
        refreshTextLineSize();
        refreshTimeRanges();
    }

    /**
     * When there is no animated object, the previous size stays in place.
     */
    public void refreshTextLineSize() {

        if (mAnimateObject != null) {
            mTextLineSize = mAnimateObject.getLineRenderingSize();
        }
    }

    /**
     * Replaces mTimeRanges with a new list on every call. Nothing is added here, so the list is
     * empty afterwards.
     */
    protected void refreshTimeRanges() {

        // Re-create TimeRanges
        mTimeRanges = new ArrayList<>();

        Time accumulatedTime = Time.zero();
        Time applyInterval = mDefaultIntervalTime.multiply(getSpeedMultiplier());

    }

}
