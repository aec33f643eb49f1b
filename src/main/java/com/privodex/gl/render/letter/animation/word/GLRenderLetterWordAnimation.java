/*
 * Staggers the animated text word by word: each word gets its own time range, and each range
 * starts one interval after the one before it. The interval is the default seconds times the speed
 * multiplier. Both constructors and refreshAnimation rebuild mTimeRanges through
 * refreshWordTimeRanges. Subclasses then read mTimeRanges by word index.
 */
package com.privodex.gl.render.letter.animation.word;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterWordAnimation extends GLRenderLetterAnimation {

    /**
     * Holds one entry per word and is cleared on every refresh. It stays empty while no animated
     * object is set.
     */
    protected List<TimeRange> mTimeRanges;
    protected double mDefaultIntervalSeconds;
    protected Time mDefaultIntervalTime;
    protected TimeRangeMode mTimeRangeMode;

    protected AGSizeF mLineRenderingSize;


    public GLRenderLetterWordAnimation(GLContext conetxt, double intervalSeconds) {
        super(conetxt);

        mDefaultIntervalSeconds = intervalSeconds;
        mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);
        mTimeRangeMode = TimeRangeMode.NONE;

        init();
    }

    public GLRenderLetterWordAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        if(animation instanceof GLRenderLetterWordAnimation) {
            mDefaultIntervalSeconds = ((GLRenderLetterWordAnimation)animation).mDefaultIntervalSeconds;
            mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);
            mTimeRangeMode = ((GLRenderLetterWordAnimation)animation).mTimeRangeMode;
        }
        else {
            // The source is not a word animation, so mDefaultIntervalSeconds keeps the field
            // default of 0.0 and every word range starts at zero.
            mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);
            mTimeRangeMode = TimeRangeMode.NONE;
        }

        init();
    }


    private void init() {

        mTimeRanges = new ArrayList<>();
        refreshWordTimeRanges();
    }



    /**
     * Example: a duration of 0.25 s, an interval of 0.5 s, 4 items and speed 1 give 0.25 + 2.0 =
     * 2.25 s.
     */
    @Override
    public Time getNaturalDuration() {
        return getDuration().add(Time.valueOf(mDefaultIntervalSeconds * mAnimateObject.getItemCount()))
                .multiply(getSpeedMultiplier());
    }

    public Time getNaturalIntervalTime() {
        return mDefaultIntervalTime.multiply(getSpeedMultiplier());
    }


    /**
     * Gives the per-word length, taken from the parent's natural duration rather than from the
     * interval-extended override above.
     */
    public Time getSuperNaturalDuration() {
        return super.getNaturalDuration();
    }


    @Override
    public void refreshAnimation() {
        super.refreshAnimation();
        refreshWordTimeRanges();
    }

    protected void refreshWordTimeRanges() {

        mTimeRanges.clear();

        if(mAnimateObject == null) {
            return;
        }

        Time time = Time.zero();
        Time interval = getNaturalIntervalTime();

        for(int i = 0 ; i < mAnimateObject.getWordCount() ; i++) {
            // NONE appends, so word 0 comes first; any other mode inserts at the front and
            // reverses the order. With a 0.5 s interval and 3 words the starts are 0, 0.5 and 1.0,
            // and index 0 then holds the 1.0 s range.
            if(mTimeRangeMode == TimeRangeMode.NONE) {
                mTimeRanges.add(new TimeRange(time, getSuperNaturalDuration()));
            }
            else {
                mTimeRanges.add(0, new TimeRange(time, getSuperNaturalDuration()));
            }
            time = time.add(interval);
        }
    }
}
