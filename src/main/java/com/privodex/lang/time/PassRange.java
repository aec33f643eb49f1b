/*
 * Holds up to two time ranges to pass over, a primary and a secondary, plus a count of how many
 * are in use. The valueOf factories build one from two start times, a single range, two ranges
 * (kept apart or merged when they overlap), a parsed string or a list. toParsableString joins the
 * two ranges with "|:|" and valueOf(String) splits them back. getSecondaryRangeForRemove shifts
 * the secondary range back by the primary's length, and getPassedFrontBackRange trims a play range
 * at an end that matches a pass range.
 */
package com.privodex.lang.time;

import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

import java.util.List;

public class PassRange implements Cloneable, ParsableInitMap, ParsableToString {
    
    /**
     * The setters copy into the existing objects through TimeRange.set rather than replacing them,
     * so both range fields must be non-null before any set call.
     */
    private TimeRange mPrimaryRange;
    private TimeRange mSecondaryRange;
    /**
     * Count of meaningful ranges, 0 to 2; it is set by the factories and setters and is not
     * recomputed from the ranges, except in valueOf(String).
     */
    private int mRangeCount;

    public PassRange() {
        mPrimaryRange = TimeRange.zero();
        mSecondaryRange = TimeRange.zero();
        mRangeCount = 0;
    }

    public PassRange(OptionMap option) {
        initParsable(ParsableMap.getMap(option));
    }

    public PassRange(PassRange value) {
        init(value);
    }

    public static PassRange valueOf(Time frontPassTime, Time backPassTime) {

        PassRange passRange = new PassRange();

        passRange.setPrimaryRange(new TimeRange(frontPassTime, Time.zero()));
        passRange.setSecondaryRange(new TimeRange(backPassTime, Time.zero()));
        passRange.setRangeCount(2);

        return passRange;
    }

    /**
     * The secondary range stays at TimeRange.zero() from the constructor.
     */
    public static PassRange valueOf(TimeRange passTimeRange) {

        PassRange passRange = new PassRange();

        passRange.setPrimaryRange(passTimeRange);
        passRange.setRangeCount(1);

        return passRange;
    }

    public static PassRange valueOf(TimeRange primaryTimeRange, TimeRange secondaryTimeRange) {

        PassRange passRange = new PassRange();

        TimeRange intersectTimeRange = TimeRange.intersectRanges(primaryTimeRange, secondaryTimeRange);

        // A zero-length intersection, which includes ranges that only touch, keeps the ranges
        // apart. For example, non-overlapping ranges starting at 30 and 10 become primary 10 and
        // secondary 30 with count 2. Overlapping ranges are united into the primary, leaving the
        // secondary zero and the count 1.
        if (intersectTimeRange.getDurationValue() == 0) {

            // 교집합이 존재하지 않는다면, 시작이 앞선 범위가 Primary 가 되도록 정렬합니다.
            if (primaryTimeRange.getStartValue() < secondaryTimeRange.getStartValue()) {
                passRange.setPrimaryRange(primaryTimeRange);
                passRange.setSecondaryRange(secondaryTimeRange);
            } else {
                passRange.setPrimaryRange(secondaryTimeRange);
                passRange.setSecondaryRange(primaryTimeRange);
            }
            passRange.setRangeCount(2);
        } else {
            // 두 범위가 겹쳤다면, 두 개를 합쳐 set합니다.
            passRange.setPrimaryRange(TimeRange.uniteRanges(primaryTimeRange, secondaryTimeRange));
            passRange.setRangeCount(1);
        }

        return passRange;
    }

    public static PassRange valueOf(String parsedString) {
        // The separator is escaped because split takes a regex; input without "|:|" has no second
        // element, and indexing it throws ArrayIndexOutOfBoundsException.
        String[] parsedStringArray = parsedString.split("\\|:\\|");
        String primaryParsedString = parsedStringArray[0];
        String secondaryParsedString = parsedStringArray[1];

        TimeRange primaryPassRange = new TimeRange(primaryParsedString);
        TimeRange secondaryPassRange = new TimeRange(secondaryParsedString);

        PassRange passRange = new PassRange();
        passRange.setPrimaryRange(primaryPassRange);
        passRange.setSecondaryRange(secondaryPassRange);

        // The count is the number of halves that parse to a valid TimeRange.
        int rangeCount = 0;
        if (primaryPassRange.isValid()) {
            ++rangeCount;
        }

        if (secondaryPassRange.isValid()) {
            ++rangeCount;
        }

        passRange.setRangeCount(rangeCount);

        return passRange;
    }

    /**
     * Only the first two ranges of a longer list are used, and an empty list returns null.
     */
    public static PassRange valueOf(List<TimeRange> passTimeRanges) {
        if (passTimeRanges.size() == 1) {
            return PassRange.valueOf(passTimeRanges.get(0));
        } else if (passTimeRanges.size() > 1) {
            return PassRange.valueOf(passTimeRanges.get(0), passTimeRanges.get(1));
        }
        return null;
    }

    /**
     * Copies both ranges into new TimeRange objects so this instance shares none with value; null
     * yields empty ranges and a count of 0.
     */
    private void init(PassRange value) {
        if (value != null) {
            mPrimaryRange = new TimeRange(value.mPrimaryRange);
            mSecondaryRange = new TimeRange(value.mSecondaryRange);
            mRangeCount = value.mRangeCount;
        } else {
            mPrimaryRange = new TimeRange();
            mSecondaryRange = new TimeRange();
            mRangeCount = 0;
        }
    }

    @Override
    public void initParsable(ParsableMap map) {

    }

    @Override
    public String toParsableString() {
        String description = String.format("%s|:|%s",
                mPrimaryRange.toParsableString(), mSecondaryRange.toParsableString());
        return description;
    }

    @Override
    public PassRange clone() {
        PassRange value = new PassRange();
        // Clones each range so the copy can be changed through its own set calls without affecting
        // this instance.
        value.mPrimaryRange = mPrimaryRange.clone();
        value.mSecondaryRange = mSecondaryRange.clone();
        value.mRangeCount = mRangeCount;
        return value;
    }

    @Override
    public String toString() {
        return "PassRange{" +
                "mPrimaryRange=" + mPrimaryRange +
                ", mSecondaryRange=" + mSecondaryRange +
                ", mRangeCount=" + mRangeCount +
                '}';
    }

    // Getter Setter
    public boolean isPrimaryRangeValid() {
        if (hasPrimaryRange()) {
            return mPrimaryRange.isValid();
        } else {
            return false;
        }
    }

    public boolean isSecondaryRangeValid() {
        if (hasSecondaryRange()) {
            return mSecondaryRange.isValid();
        } else {
            return false;
        }
    }

    public TimeRange getPrimaryRange() {
        // Returns a copy, so changing the result leaves this PassRange unchanged.
        return new TimeRange(mPrimaryRange);
    }

    public TimeRange getSecondaryRange() {
        return new TimeRange(mSecondaryRange);
    }

    /**
     * Moves the secondary start back by the primary's duration, giving its position once the
     * primary is cut out of the timeline; for example primary start 10 and duration 5 with
     * secondary start 40 and duration 8 gives start 35 and duration 8.
     */
    public TimeRange getSecondaryRangeForRemove() {
        return TimeRange.valueOf(
                mSecondaryRange.getStartValue() - mPrimaryRange.getDurationValue(),
                mSecondaryRange.getDurationValue());
    }

    public int getRangeCount() {
        return mRangeCount;
    }

    public boolean hasPrimaryRange() {
        return mPrimaryRange != null;
    }

    public boolean hasSecondaryRange() {
        return mSecondaryRange != null;
    }

    public void setPrimaryRange(TimeRange passRange) {
        mPrimaryRange.set(passRange);
    }

    public void setSecondaryRange(TimeRange passRange) {
        mSecondaryRange.set(passRange);
    }

    public void setRangeCount(int rangeCount) {
        mRangeCount = rangeCount;
    }

    public void set(PassRange passRange) {
        set(passRange.mPrimaryRange, passRange.mSecondaryRange, passRange.mRangeCount);
    }

    public void set(TimeRange primaryPassRange, TimeRange secondaryPassRange, int rangeCount) {
        mPrimaryRange.set(primaryPassRange);
        mSecondaryRange.set(secondaryPassRange);
        mRangeCount = rangeCount;
    }

    /**
     * Trims the start only when it exactly equals the primary start, and the end only when it
     * exactly equals the secondary end. For example, play range 0 to 100 with primary 0 to 10 and
     * secondary 90 to 100 gives 10 to 90.
     */
    public TimeRange getPassedFrontBackRange(TimeRange playRange) {

        Time startTime = playRange.getStart();
        Time endTime = playRange.getEnd();

        if (isPrimaryRangeValid() && (startTime.getValue() == getPrimaryRange().getStart().getValue())) {
            startTime = getPrimaryRange().getEnd();
        }

        if (isSecondaryRangeValid() && (endTime.getValue() == getSecondaryRange().getEnd().getValue())) {
            endTime = getSecondaryRange().getStart();
        }

        return TimeRange.timeToTime(startTime, endTime);
    }
}
