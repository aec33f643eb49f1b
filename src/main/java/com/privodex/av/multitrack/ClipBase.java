/*
 * Holds a timeline clip's timing and geometry state on top of a layer group. Setters write into
 * mutable time and size holders, then call refresh methods. Timing setters (duration, start,
 * speed, delay ranges) all end in refreshTransitionEnd, which re-anchors any attached transition
 * to the end of the pass-ranged time range. Geometry setters (size, rect, transform, rotation)
 * recompute the transformed and natural sizes, and rotation, scale and translation setters update
 * the recoordination flag. The natural getters scale stored durations by the speed rate, the
 * reciprocal of speed, and add any active delays; clips order by start, then by natural duration.
 */
package com.privodex.av.multitrack;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.ag.geometry.AGTransformF;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class ClipBase extends LayerGroup implements Comparable<ClipBase>, Cloneable {

    // 4 seconds
    protected static final long LONG_DURATION = Time.valueFrom(4.0);

    // 0.4s
    protected static final long TRANSITION_ADJUSTABLE_DURATION = Time.valueFrom(0.4);

    // 클립 구분자
    private static long staticClipIdentifier = -1;

    // 해당 클립의 이름
    protected String mName = new String();

    // 전체 영상 시작점
    protected Time mStart = Time.invalid();

    // 영상 재생 길이
    protected Time mDuration = Time.zero();

    // 영상 시작점
    protected Time mVideoFront = Time.zero();

    // 영상 끝점
    protected Time mVideoBack = Time.zero();

    // 클립 영상 길이
    protected Time mVideoDuration = Time.invalid();

    // 클립 음성 길이
    protected Time mAudioDuration = Time.invalid();

    // 실제 편집되지 않은 앞뒤의 영역 길이 (처리 승격/강등 여부에 따랄 고유 영역 길이)
    protected TimeRange mLeadingRange = TimeRange.zero();

    // 중간 몇 초동안의 처리해야 하는 영역
    protected TimeRange mPriorityRange = TimeRange.zero();

    // 클립의 사이즈
    protected AGSizeF mSize = AGSizeF.zero();

    // 정방향 사이즈
    protected AGSizeF mTransformedSize = AGSizeF.zero();

    // 동영상 트랜스폼
    protected AGTransformF mTransform = AGTransformF.identity();

    // 해당 클립의 실제 펴진 영역
    protected AGRect mLeadingRect = AGRect.zero();

    // Size Rotation 적용여부
    protected boolean mRecoordination = false;

    // CHECK insert 시 처리하는 값들
    // 자연 사이즈
    protected AGSizeF mNaturalSize = AGSizeF.zero();

    // 자연 각도
    protected double mNaturalDegree = 0.0;

    // Rotation
    protected double mRotation = 0.0;

    // 전체 화면에서 현재 클립의 비율
    protected double mScale = 1.0;

    // Frame Rate
    protected double mFrameRate = 0.0;

    // Transition
    protected Transition mTransition;

    // 영상 Playrate
    protected double mSpeed = 1.0;

    // 속도 비율 (playrate 1 기준)
    protected double mSpeedRate = 1.0;

    // 재생 길이에서 제외할 시간 범위
    protected PassRange mPassRange;

    // Last 딜레이 적용 범위
    protected TimeRange mLastDelayRange = TimeRange.zero();

    // Last 딜레이 적용 끝
    protected Time mLastDelayEnd = Time.zero();

    // Last 딜레이 적용 여부
    protected boolean mHasLastDelay = false;

    // Front 딜레이 적용 범위
    protected TimeRange mFrontDelayRange = TimeRange.zero();

    // Front 딜레이 적용 끝
    protected Time mFrontDelayEnd = Time.zero();

    // Front 딜레이 적용 여부
    protected boolean mHasFrontDelay = false;

    // 현재 화면 비율
    protected AGPointF mTranslationRatio = AGPointF.zero();

    // 클립 구분자
    protected long mIdentifier;

    //****************************************************************************************************
    // Construction and Destruction
    //****************************************************************************************************

    public ClipBase() {
        super();

    }

    // 새로운 클립 Identifier를 생성.
    public static long generateClipIdentifier() {
        // Pre-increments the static counter shared by all clips; it starts at -1, so the first
        // identifier returned is 0, then 1, 2 and so on. The value isn't stored on any clip here;
        // callers hand it to setIdentifier.
        return ++staticClipIdentifier;
    }

    //****************************************************************************************************
    // Basic
    //****************************************************************************************************

    @Override
    public ClipBase clone() throws CloneNotSupportedException {

        // Fields that this method doesn't reassign below, such as mTransition, mPassRange,
        // mPriorityRange and mIdentifier, keep whatever the superclass clone produced.
        ClipBase instance = (ClipBase) super.clone();

        // Shallow copy
        instance.mName = mName;

        // Clone instances
        instance.mOperationLayer = mOperationLayer.clone();

        // Clone basics
        instance.mStart = mStart.clone();
        // The time and geometry holders are cloned because setters change them in place through
        // set, setEnd and setZero; sharing them would let a setter on the copy change the original
        // too.
        instance.mDuration = mDuration.clone();
        instance.mVideoBack = mVideoBack.clone();
        instance.mVideoFront = mVideoFront.clone();
        instance.mVideoDuration = mVideoDuration.clone();
        instance.mAudioDuration = mAudioDuration.clone();
        instance.mSize = mSize.clone();
        instance.mTransformedSize = mTransformedSize.clone();
        instance.mTransform = mTransform.clone();
        instance.mLeadingRect = mLeadingRect.clone();
        instance.mRecoordination = mRecoordination;
        instance.mNaturalSize = mNaturalSize.clone();
        instance.mNaturalDegree = mNaturalDegree;
        instance.mRotation = mRotation;
        instance.mScale = mScale;
        instance.mFrameRate = mFrameRate;
        instance.mSpeed = mSpeed;
        instance.mSpeedRate = mSpeedRate;
        instance.mLeadingRange = mLeadingRange.clone();
        instance.mFrontDelayRange = mFrontDelayRange.clone();
        instance.mFrontDelayEnd = mFrontDelayEnd.clone();
        instance.mLastDelayRange = mLastDelayRange.clone();
        instance.mLastDelayEnd = mLastDelayEnd.clone();
        // The translation ratio is rebuilt as a fresh zero point and then given the original's
        // coordinates, so the copy owns its own point object.
        instance.mTranslationRatio = AGPointF.zero();
        instance.mTranslationRatio.set(mTranslationRatio);

        return instance;
    }

    //****************************************************************************************************
    // Getter / Setter
    //****************************************************************************************************

    public Time getAudioDuration() {
        return mAudioDuration;
    }

    public Time getDuration() {
        return mDuration;
    }

    /**
     * Builds a window from zero to the natural duration, in clip-local time rather than timeline
     * time, then subtracts the overlap of each valid pass range with that window. Example: natural
     * duration 10s, primary pass range 2s to 5s and secondary 8s to 12s take away 3s and 2s,
     * leaving 5s. With no pass range the natural duration is returned unchanged, and an invalid
     * window returns zero.
     */
    public Time getDurationPassRanged() {

        Time duration = getNaturalDuration();
        TimeRange timeRange = new TimeRange(Time.zero(), duration);
        TimeRange intersectedRange;

        if (timeRange.isValid()) {
            if (mPassRange != null) {
                if (mPassRange.isPrimaryRangeValid()) {
                    intersectedRange = TimeRange.intersectRanges(mPassRange.getPrimaryRange(), timeRange);
                    if (intersectedRange.isValid()) {
                        duration = duration.subtract(intersectedRange.getDuration());
                    }
                }

                if (mPassRange.isSecondaryRangeValid()) {
                    intersectedRange = TimeRange.intersectRanges(mPassRange.getSecondaryRange(), timeRange);
                    if (intersectedRange.isValid()) {
                        duration = duration.subtract(intersectedRange.getDuration());
                    }
                }
            }

            return duration;
        } else {
            return Time.zero();
        }
    }

    public double getDurationSeconds() {
        return mDuration.getSeconds();
    }

    public double getFrameRate() {
        return mFrameRate;
    }

    public Time getFrontDelayEnd() {
        return mFrontDelayEnd;
    }

    public TimeRange getFrontDelayRange() {
        return mFrontDelayRange;
    }

    public Long getIdentifier() {
        return mIdentifier;
    }

    public Time getLastDelayEnd() {
        return mLastDelayEnd;
    }

    public TimeRange getLastDelayRange() {
        return mLastDelayRange;
    }

    public Time getLeadingDuration() {
        return mLeadingRange.getDuration();
    }

    public double getLeadingDurationSeconds() {
        return mLeadingRange.getDuration().getSeconds();
    }

    public Time getLeadingEnd() {
        return mLeadingRange.getEnd();
    }

    public TimeRange getLeadingRange() {
        return mLeadingRange;
    }

    /**
     * A zero leading rect counts as unset, and then a rect at the origin with the clip size,
     * truncated to ints by widthInt and heightInt, is returned instead.
     */
    public AGRect getLeadingRect() {
        if (!mLeadingRect.isZero())
            return mLeadingRect;

        return new AGRect(0, 0, mSize.widthInt(), mSize.heightInt());
    }

    public Time getLeadingStart() {
        return mLeadingRange.getStart();
    }

    public String getName() {
        return mName;
    }

    public double getNaturalDegree() {
        return mNaturalDegree;
    }

    /**
     * Each delay is added only when its flag is set and its range is valid, and the sum is built
     * on a new Time made from the argument. Example: 6s with a 1s front delay and a 0.5s last
     * delay gives 7.5s.
     */
    public Time getNaturalDelayed(Time time) {

        Time result = new Time(time);

        if (mHasFrontDelay && mFrontDelayRange.isValid())
            result = result.add(mFrontDelayRange.getDuration());

        if (mHasLastDelay && mLastDelayRange.isValid())
            result = result.add(mLastDelayRange.getDuration());

        return result;
    }

    /**
     * Example: duration 4s at speed 2 gives a rate of 0.5, so 2s, and a 1s front delay then makes
     * the result 3s.
     */
    public Time getNaturalDuration() {
        return getNaturalDelayed(mDuration.multiply(mSpeedRate));
    }

    public double getNaturalDurationSeconds() {
        return getNaturalDuration().getSeconds();
    }

    public Time getNaturalEnd() {
        return mStart.add(getNaturalDuration());
    }

    public double getNaturalEndSeconds() {
        return getNaturalEnd().getSeconds();
    }

    /**
     * The same scaling as getNaturalDuration, but without the delays.
     */
    public Time getNaturalOriginDuration() {
        return mDuration.multiply(mSpeedRate);
    }

    public double getNaturalOriginDurationSeconds() {
        return getNaturalOriginDuration().getSeconds();
    }

    public Time getNaturalOriginEnd() {
        return mStart.add(getNaturalOriginDuration());
    }

    public AGSizeF getNaturalSize() {
        return mNaturalSize;
    }

    /**
     * Gives the same range as getTimeRange, except that the start comes through getStart, so a
     * subclass override of getStart is used here.
     */
    public TimeRange getNaturalTimeRange() {
        return new TimeRange(getStart(), getNaturalDuration());
    }
    /**
     * Taken from the leading range alone, not from the duration, speed or delays.
     */
    public Time getNaturalTotalDuration() {
        return getLeadingDuration();
    }

    public double getNaturalTotalDurationSeconds() {
        return getNaturalTotalDuration().getSeconds();
    }

    /**
     * Always equal to getNaturalEnd.
     */
    public Time getNaturalTransitionStart() {
        return getNaturalEnd();
    }

    public double getNaturalTransitionStartSeconds() {
        return getNaturalTransitionStart().getSeconds();
    }

    public Time getNaturalVideoBack() {
        return mVideoBack.multiply(mSpeedRate);
    }

    public Time getNaturalVideoDuration() {
        return getNaturalDelayed(mVideoDuration.multiply(mSpeedRate));
    }

    /**
     * The whole timeline end, start included, is scaled, not just the video length.
     */
    public Time getNaturalVideoEnd() {
        return getVideoEnd().multiply(mSpeedRate);
    }

    public Time getNaturalVideoFront() {
        return mVideoFront.multiply(mSpeedRate);
    }

    /**
     * The rate scales the sum of start and front offset: start 10s and front 2s at speed 2 give
     * 6s.
     */
    public Time getNaturalVideoStart() {
        return getVideoStart().multiply(mSpeedRate);
    }

    /**
     * Returns a copy, so changing the result doesn't touch this clip's range.
     */
    public TimeRange getPriorityRange() {
        return mPriorityRange.clone();
    }

    public double getRotation() {
        return mRotation;
    }

    public double getScale() {
        return mScale;
    }

    public AGSizeF getSize() {
        return mSize;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public double getSpeedRate() {
        return mSpeedRate;
    }

    public Time getStart() {
        return mStart;
    }

    public double getStartSeconds() {
        return mStart.getSeconds();
    }

    public TimeRange getTimeRange() {
        return new TimeRange(mStart, getNaturalDuration());
    }

    /**
     * This pass-ranged range is the one refreshTransitionEnd uses to place the transition.
     */
    public TimeRange getTimeRangePassRanged() {
        return new TimeRange(mStart, getDurationPassRanged());
    }

    /**
     * Only the flags are checked here; getNaturalDelayed also requires each range to be valid
     * before adding it.
     */
    public Time getTotalDelayDuration() {

        Time result = Time.zero();

        if (mHasFrontDelay)
            result = result.add(mFrontDelayRange.getDuration());

        if (mHasLastDelay)
            result = result.add(mLastDelayRange.getDuration());

        return result;
    }

    public double getTotalDelayDurationSeconds() {
        return getTotalDelayDuration().getSeconds();
    }

    public AGTransformF getTransform() {
        return mTransform;
    }

    /**
     * The float width and height are truncated toward zero by the int casts.
     */
    public AGRect getTransformedRect() {

        AGSizeF size = getTransformedSize();
        return new AGRect(0, 0, (int)size.width, (int)size.height);
    }

    
    public AGSizeF getTransformedSize() {
        return mTransformedSize;
    }

    public Transition getTransition() {
        return mTransition;
    }

    public AGPointF getTranslationRatio() {
        return mTranslationRatio;
    }

    public Time getVideoBack() {
        return mVideoBack;
    }

    public Time getVideoDuration() {
        return mVideoDuration;
    }

    public double getVideoDurationSeconds() {
        return mVideoDuration.getSeconds();
    }

    public Time getVideoEnd() {
        return mStart.add(mVideoDuration);
    }

    public Time getVideoFront() {
        return mVideoFront;
    }

    public Time getVideoStart() {
        return mStart.add(mVideoFront);
    }

    public boolean isRecoordination() {
        return mRecoordination;
    }

    /**
     * Copies the value into the existing holder rather than storing the argument, so the caller's
     * Time stays independent.
     */
    public void setAudioDuration(Time duration) {
        mAudioDuration.set(duration);
    }

    /**
     * After the duration changes, the transition is re-anchored through refreshNaturalDuration.
     */
    public void setDuration(Time val) {
        mDuration.set(val);
        refreshNaturalDuration();
    }

    public void setFrameRate(double val) {
        mFrameRate = val;
    }

    /**
     * An invalid range is ignored completely, leaving the previous range, flag and end as they
     * were. A zero-length range switches the front delay off and zeroes its end; otherwise the
     * delay is switched on and its end recorded, and then the transition is re-anchored.
     */
    public void setFrontDelayRange(TimeRange range) {

        if (!range.isValid())
            return;

        mFrontDelayRange.set(range);

        // 딜레이 영역 적용 여부 체크
        if (range.getDuration().isZero()) {
            mHasFrontDelay = false;
            mFrontDelayEnd.setZero();
        } else {
            mHasFrontDelay = true;
            mFrontDelayEnd.set(range.getEnd());
        }

        refreshDelayValues();
    }

    public void setIdentifier(Long val) { mIdentifier = val; }

    /**
     * Follows the same rules as setFrontDelayRange, applied to the last delay fields.
     */
    public void setLastDelayRange(TimeRange range) {

        if (!range.isValid())
            return;

        mLastDelayRange.set(range);

        // 딜레이 영역 적용 여부 체크
        if (range.getDuration().isZero()) {
            mHasLastDelay = false;
            mLastDelayEnd.setZero();
        } else {
            mHasLastDelay = true;
            mLastDelayEnd.set(range.getEnd());
        }

        refreshDelayValues();
    }

    /**
     * Stores the caller's object itself, so setLeadingRangeStart and setLeadingRangeEnd later
     * change that same object.
     */
    public void setLeadingRange(TimeRange range) {
        mLeadingRange = range;
    }

    public void setLeadingRangeEnd(Time end) {
        mLeadingRange.setEnd(end);
    }

    public void setLeadingRangeStart(Time start) {
        mLeadingRange.setStart(start);
    }

    /**
     * Stores the rect by reference and recomputes the transformed and natural sizes from it; a
     * zero rect makes them fall back to the clip size.
     */
    public void setLeadingRect(AGRect rect) {
        mLeadingRect = rect;
        refreshNaturalValues();
    }

    public void setName(String str) {
        mName = str;
    }

    public void setPriorityRange(TimeRange range) {
        mPriorityRange = range;
    }

    /**
     * Rotation feeds into mNaturalDegree, so the natural values are recomputed along with the
     * flag.
     */
    public void setRotation(double val) {
        mRotation = val;
        refreshRecoordination();
        refreshNaturalValues();
    }

    /**
     * Scale affects only the recoordination flag; no size is recomputed.
     */
    public void setScale(double val) {
        mScale = val;
        refreshRecoordination();
    }

    public void setSize(AGSizeF size) {
        mSize.set(size);
        refreshNaturalValues();
    }

    /**
     * The rate is 1.0 / speed, so a speed of 0 gives an infinite rate in double arithmetic.
     */
    public void setSpeed(double val) {
        mSpeed = val;
        refreshSpeedRate();
    }

    public void setStart(Time val) {
        // Refreshes the transition after moving the start.
        mStart.set(val);
        refreshNaturalDuration();
    }

    public void setTransform(AGTransformF transform) {
        mTransform.set(transform);
        refreshNaturalValues();
    }

    public void setTransition(Transition transition) {
        mTransition = transition;
    }

    public void setTranslationRatio(AGPointF ratio) {
        mTranslationRatio.set(ratio);
        refreshRecoordination();
    }

    // 영상 끝점 (0이면 재생 길이로 설정)
    public void setVideoBack(Time val) {
        // The zero fallback copies mDuration as it is at this call, so setDuration has to run
        // first for the fallback to pick up the intended length.
        if (!val.isZero())
            mVideoBack.set(val);
        else
            mVideoBack.set(mDuration);
    }

    // 영상 전체 길이
    public void setVideoDuration(Time val) {
        mVideoDuration.set(val);
    }

    // 시작점 (넣어지기 전)
    public void setVideoFront(Time val) {
        mVideoFront.set(val);
    }

    /**
     * Delay changes alter the natural duration, so they take the same path to
     * refreshTransitionEnd.
     */
    protected void refreshDelayValues() {
        refreshNaturalDuration();
    }

    protected void refreshNaturalDuration() {
        refreshTransitionEnd();
    }

    protected void refreshNaturalValues() {

        //CHECK 트랜스폼된 크기 및 가장 자연스러운 각도를 구함.
        int transformedCorrectDegree = ((int) mTransform.getAngleDegree() + 720) % 360;

        // The rect comes through getLeadingRect, so without a leading rect the clip size is used.
        AGSize size = getLeadingRect().size;
        // The int cast truncates the transform angle, and adding 720 maps angles from -720 upward
        // into 0 to 359: -90 becomes 270. Only exactly 90 or 270 swaps width and height.
        if (transformedCorrectDegree == 90 || transformedCorrectDegree == 270) {
            mTransformedSize = new AGSizeF(size.height, size.width);
        } else {
            mTransformedSize = new AGSizeF(size.width, size.height);
        }

        // Example: a transform angle of 0 with a rotation of 90 gives 90, so a 1920x1080 rect
        // gives a natural size of 1080x1920 while the transformed size stays 1920x1080.
        mNaturalDegree = ((int) (transformedCorrectDegree + mRotation ) + 720) % 360;

        // New size objects replace the old ones, so a reference obtained earlier from
        // getNaturalSize or getTransformedSize no longer follows later changes.
        if (mNaturalDegree == 90 || mNaturalDegree == 270) {
            mNaturalSize = new AGSizeF(size.height, size.width);
        } else {
            mNaturalSize = new AGSizeF(size.width, size.height);
        }

    }

    /**
     * The flag is only ever set to true here, never cleared, so it stays on even after rotation,
     * scale and translation return to their defaults.
     */
    protected void refreshRecoordination() {

        if (mRotation != 0.0)
            mRecoordination = true;

        if (mScale != 1.0)
            mRecoordination = true;

        if (mTranslationRatio.x != 0.0f || mTranslationRatio.y != 0.0f)
            mRecoordination = true;
    }

    /**
     * Example: speed 0.5 gives a rate of 2.0, doubling every natural duration.
     */
    protected void refreshSpeedRate() {
        mSpeedRate = 1.0 / mSpeed;
        refreshNaturalDuration();
    }

    /**
     * Places the transition so that it ends at the pass-ranged end. Example: start 10s,
     * pass-ranged duration 5s and a 1s transition give a range starting at 14s and lasting 1s.
     * Nothing happens when no transition is attached.
     */
    protected void refreshTransitionEnd() {

        if (mTransition != null)
            mTransition.setTimeRange(new TimeRange(
                            getTimeRangePassRanged().getEnd().subtract(mTransition.getDuration()),
                            mTransition.getDuration()));
    }

    public void cacheClipInserted() {

    }

    /**
     * Orders by start value, then by natural duration; clips equal on both compare as 0 even if
     * they are different clips. Example: two clips starting at 3s with natural durations of 2s and
     * 4s sort shorter first.
     */
    @Override
    public int compareTo(ClipBase clip) {

        if (mStart.getValue() > clip.mStart.getValue()) {
            return 1;
        } else if (mStart.getValue() < clip.mStart.getValue()) {
            return -1;
        } else {
            if (getNaturalDuration().getValue() > clip.getNaturalDuration().getValue()) {
                return 1;
            } else if (getNaturalDuration().getValue() < clip.getNaturalDuration().getValue()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * The decimal form of hashCode, as a string.
     */
    public String hashString() {
        return String.format("%d", hashCode());
    }
}
