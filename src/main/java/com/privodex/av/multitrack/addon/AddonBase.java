/*
 * Keeps an addon's timeline range, a cached copy of it, an offset and a playback speed. It
 * converts between the stored range and the natural range, whose duration is the stored duration
 * times 1 / speed. Addons compare by start time, which AddonTrack uses to sort them.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class AddonBase extends ObjectBase implements Comparable, Cloneable {

    protected TimeRange mTimeRange = TimeRange.zero();
    protected TimeRange mCachedTimeRange = TimeRange.zero();
    protected Time mOffset = Time.invalid();
    /**
     * Boxed and left null here. getSpeed, getSpeedRate and the natural-range methods unbox it, so
     * they throw NullPointerException until a subclass sets it, as Addon does.
     */
    protected Double mSpeed;

    //////////
    // Begin / Start

    public Time getStart() {
        return mTimeRange.getStart();
    }

    public void setStart(Time start) {
        this.mTimeRange.setStart(start);
    }

    //////////
    // Duration

    public Time getDuration() {
        return mTimeRange.getDuration();
    }

    public void setDuration(Time duration) {
        this.mTimeRange.setDuration(duration);
    }

    //////////
    // End

    public Time getEnd() {
        return mTimeRange.getEnd();
    }

    //////////
    // Time range

    public TimeRange getTimeRange() {
        return this.mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.mTimeRange = timeRange;
        // The given object is stored as it is, not copied, and the offset is reset to its start.
        setOffset(timeRange.getStart());
    }

    //////////
    // Offset

    public Time getOffset() {
        return this.mOffset;
    }

    public void setOffset(Time offset) {
        this.mOffset = offset;
    }

    //////////
    // Speed

    public double getSpeed() {
        return this.mSpeed;
    }

    public double getSpeedRate() {
        return 1.0 / this.mSpeed;
    }

    //////////
    // Natural time range

    public void setNaturalTimeRange(TimeRange timeRange) {

        // This is the inverse of getNaturalDuration. A natural range of 5 s at speed 2 has rate
        // 0.5, so 5 / 0.5 = 10 s is stored, and getNaturalDuration later gives 10 × 0.5 = 5 s
        // back.
        Time duration = timeRange.getDuration().divide(getSpeedRate());

        setTimeRange(new TimeRange(timeRange.getStart(), duration));
    }

    public TimeRange getNaturalTimeRange() {
        return new TimeRange(mTimeRange.getStart(), getNaturalDuration());
    }

    public Time getNaturalDuration() {
        return mTimeRange.getDuration().multiply(getSpeedRate());
    }

    //////////
    // Compare to

    @Override
    public int compareTo(Object o) {

        int result = 0;

        // Objects that are not AddonBase compare as equal (0).
        if (o instanceof AddonBase) {
            result = getStart().compareTo(((AddonBase) o).getStart());
        }

        return result;
    }

    //////////
    // Cache

    /**
     * 현재 time range를 cache에 저장합니다.
     */
    public void cache() {
        mCachedTimeRange.set(mTimeRange);
    }

    public TimeRange getCachedTimeRange() {
        return mCachedTimeRange;
    }

    //////////
    // Clone

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
