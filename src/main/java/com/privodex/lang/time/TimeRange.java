/*
 * Represents a span of time as a start Time and a duration Time, both owned by the range.
 * Constructors and getStart/getDuration copy them, and set, setStart and setDuration copy values
 * into the existing objects. The end is derived as start plus duration, and setEnd recomputes the
 * duration from the current start, so a caller changing both must set the start first. A range is
 * valid only when start and duration are both non-negative, and intersection, union and
 * containment give empty or false results for invalid ranges.
 */
package com.privodex.lang.time;

public class TimeRange implements Cloneable {

    private Time mStart;
    private Time mDuration;


    /**
     * Constructors
     */
    public TimeRange() {
        // Starts with an invalid start (Long.MIN_VALUE) and zero duration, so isValid stays false
        // until a start is set.
        mStart = new Time();
        mDuration = new Time(0);
    }

    public TimeRange(long start, long duration) {
        mStart = new Time(start);
        mDuration = new Time(duration);
    }

    /**
     * The int only selects this end-based overload over (start, duration) and is never read;
     * (2,000,000, 5,000,000, 0) gives a 3,000,000 µs duration.
     */
    public TimeRange(long start, long end, int dummy) {
        mStart = new Time(start);
        mDuration = new Time(end - start);
    }

    public TimeRange(Time start, Time duration) {
        mStart = new Time(start);
        mDuration = new Time(duration);
    }

    public TimeRange(TimeRange timeRange) {
        mStart = new Time(timeRange.mStart);
        mDuration = new Time(timeRange.mDuration);
    }

    public TimeRange(String xmlString) {
        // The escaped pipes match the literal "|#|", so "1000000|1000000|#|2000000|1000000" gives
        // start 1 s and duration 2 s. Without the separator, both fields stay null.
        String[] strings = xmlString.split("\\|#\\|");
        if (strings.length >= 2) {

            mStart = new Time(strings[0]);
            mDuration = new Time(strings[1]);

        }
    }

    public TimeRange(double location, double length) {
        mStart = new Time(location);
        mDuration = new Time(length);
    }

    /**
     * Creates invalid time value.
     */
    static public TimeRange invalid() {
        // Both longs are Long.MIN_VALUE, so isValid is false.
        return new TimeRange(Time.INVALID, Time.INVALID);
    }

    /**
     * Creates zero time value.
     */
    static public TimeRange zero() {
        return new TimeRange(Time.zero(), Time.zero());
    }

    static public TimeRange valueOf(long location, long length) {
        return new TimeRange(location, length);
    }

    static public TimeRange valueOf(Time location, Time length) {
        return new TimeRange(location, length);
    }

    static public TimeRange valueOf(double location, double length) {
        return new TimeRange(location, length);
    }

    static public TimeRange timeToTime(Time startTime, Time endTime) {
        // Orders the endpoints so the duration is never negative; equal times give a zero-length
        // range at that point.
        if (startTime.getValue() < endTime.getValue()) {
            return TimeRange.valueOf(startTime.getValue(), endTime.getValue() - startTime.getValue());
        } else {
            return TimeRange.valueOf(endTime.getValue(), startTime.getValue() - endTime.getValue());
        }
    }

    static public TimeRange intersectRanges(TimeRange range1, TimeRange range2) {
        // Disjoint or invalid inputs leave this invalid start in place, so the result reports
        // isValid false.
        TimeRange mergeRange = new TimeRange();

        if (range1.isValid() && range2.isValid()) {

            // Is overlapped time.
            if (range1.getStartValue() < range2.getStartValue()) {
                // Here range1 starts first: touching or disjoint ranges give no overlap, and
                // otherwise the overlap begins at range2's start.
                if (range1.getEndValue() <= range2.getStartValue()) {
                    mergeRange.setDuration(Time.zero());
                    return mergeRange;
                } else {
                    mergeRange.setStart(range2.getStart());
                }
            } else if (range1.getStartValue() <= range2.getStartValue()) {
                // Reached only when the two starts are equal.
                mergeRange.setStart(range1.getStart());
            } else {
                if (range1.getStartValue() >= range2.getEndValue()) {
                    mergeRange.setDuration(Time.zero());
                    return mergeRange;
                } else {
                    mergeRange.setStart(range1.getStart());
                }
            }

            // setEnd measures from the start just set, so this order is required. Example: [0, 10
            // s) and [5 s, 20 s) give start 5 s, end 10 s, duration 5 s.
            if (range1.getEndValue() < range2.getEndValue()) {
                mergeRange.setEnd(range1.getEnd());
            } else {
                mergeRange.setEnd(range2.getEnd());
            }

        }

        return mergeRange;
    }

    static public TimeRange uniteRanges(TimeRange range1, TimeRange range2) {
        TimeRange mergeRange = new TimeRange();

        // Spans from the earlier start to the later end, including any gap: [0, 2 s] and [5 s, 7
        // s] give [0, 7 s].
        if (range1.isValid() && range2.isValid()) {

            if (range1.getStartValue() < range2.getStartValue()) {
                mergeRange.setStart(range1.getStart());
            } else {
                mergeRange.setStart(range2.getStart());
            }

            if (range1.getEndValue() > range2.getEndValue()) {
                mergeRange.setEnd(range1.getEnd());
            } else {
                mergeRange.setEnd(range2.getEnd());
            }

        }

        return mergeRange;
    }

    /**
     * Containment checks
     */
    public boolean contains(Time time) {
        return contains(time, true);
    }

    public boolean contains(Time time, boolean containsEnd) {
        if (isValid()) {
            if (containsEnd) {
                // The end is inclusive here and exclusive in the other branch.
                return time.getValue() >= getStartValue() && time.getValue() <= getEndValue();
            } else {
                return time.getValue() >= getStartValue() && time.getValue() < getEndValue();
            }
        } else {
            return false;
        }
    }

    public boolean contains(TimeRange timeRange) {
        if (isValid()) {
            // Only this range is checked for validity; the argument's bounds are compared as they
            // stand.
            return timeRange.getStartValue() >= getStartValue() && timeRange.getEndValue() <= getEndValue();
        } else {
            return false;
        }
    }

    /**
     * TimeRange validity
     */
    public boolean isValid() {
        return (mStart.getValue() >= 0) && (mDuration.getValue() >= 0);
    }

    /**
     * TimeRange value getter
     */
    public Time getStart() {
        // Returns a copy, so callers cannot change the stored start.
        return mStart.clone();
    }

    public long getStartValue() {
        return mStart.getValue();
    }

    public Time getDuration() {
        return mDuration.clone();
    }

    public long getDurationValue() {
        return mDuration.getValue();
    }

    public Time getEnd() {
        // Builds a new Time on each call from start plus duration.
        return mStart.add(mDuration);
    }

    public long getEndValue() {
        return getStartValue() + getDurationValue();
    }

    public long getLower() {
        return getStartValue();
    }

    public long getUpper() {
        return getEndValue();
    }

    public double getRatio(Time time) {
        if (this.contains(time)) {
            // Start 10 s, duration 4 s: time 11 s gives 0.25, a time before the start gives 0.0,
            // and a time after the end gives 1.0.
            return time.subtract(mStart).getSeconds() / mDuration.getSeconds();
        } else {
            if (time.getValue() < mStart.getValue()) {
                return 0.0;
            } else {
                return 1.0;
            }
        }
    }

    public float getRatioF(Time time) {
        return (float) getRatio(time);
    }

    public Time getRelativeTime(Time anchorTime) {
        if (anchorTime.isInvalid()) {
            return Time.invalid();
        }

        // The offset is clamped to [0, duration]: with start 10 s and duration 4 s, anchor 15 s
        // gives a 4 s copy and anchor 8 s gives zero.
        Time relatTime = anchorTime.subtract(mStart);
        if (relatTime.isNegative()) {
            return Time.zero();
        } else {
            if (relatTime.getValue() > mDuration.getValue()) {
                return mDuration.clone();
            } else {
                return relatTime;
            }
        }
    }

    /**
     * Setters
     */
    public void setZero() {
        mStart.setZero();
        mDuration.setZero();
    }

    public void setInvalid() {
        mStart.setInvalid();
        // Leaves the same state as the default constructor.
        mDuration.setZero();
    }

    public void set(TimeRange timeRange) {
        // Copies values rather than references, so the two ranges stay independent.
        mStart.set(timeRange.mStart);
        mDuration.set(timeRange.mDuration);
    }

    public void setStart(Time time) {
        mStart.set(time);
    }

    public void setDuration(Time time) {
        mDuration.set(time);
    }

    public void setEnd(Time time) {
        // An end before the start gives a zero duration instead of a negative one.
        if (mStart.getValue() <= time.getValue()) {
            mDuration.setValue(time.getValue() - mStart.getValue());
        } else {
            mDuration.setValue(Time.ZERO);
        }
    }

    /**
     * Casting to String value.
     */
    public String toParsableString() {
        // Example: start 1 s and duration 2 s give "1000000|1000000|#|2000000|1000000".
        return mStart.toXmlString() + "|#|" + mDuration.toXmlString();
    }

    /**
     * Interface conformance
     */
    @Override
    public TimeRange clone() {
        return new TimeRange(this);
    }

    @Override
    public String toString() {
        return "TimeRange{" +
                "start=" + mStart +
                ", duration=" + mDuration +
                '}';
    }
}
