/*
 * Holds the shared state of a motion: its operation type, duration, time range and base size.
 * getTransform3D here returns the identity for every ratio. The baseSize constructor sets defaults
 * but leaves the time range null, so setTimeRange is needed before clone or the copy constructor,
 * which copy every field.
 */
package com.privodex.lang.transform;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class Transform3DMotion implements Cloneable {

    public enum OperationType {
        OVER_ALL, IN, OUT;

        /**
         * 1 gives IN, 2 gives OUT, and any other value gives OVER_ALL; toInt is the exact inverse.
         */
        public static OperationType fromInt(int value) {
            if (value == 1) {
                return IN;
            } else if (value == 2) {
                return OUT;
            } else {
                return OVER_ALL;
            }
        }

        public int toInt() {
            switch (this) {
                case IN:
                    return 1;

                case OUT:
                    return 2;

                case OVER_ALL:
                default:
                    return 0;
            }
        }
    }

    protected OperationType mOperationType;

    protected Time mDuration;

    protected TimeRange mTimeRange;

    protected AGSizeF mBaseSize;

    /**
     * Leaves all fields null, so clone and the copy constructor fail on such an instance until
     * every field is set.
     */
    public Transform3DMotion() {

    }

    public Transform3DMotion(AGSizeF baseSize) {
        // The duration defaults to Time.max() and the type to OVER_ALL.
        mDuration = defaultDuration();
        mOperationType = defaultOperationType();

        mBaseSize = baseSize;
    }

    protected Transform3DMotion(Transform3DMotion otherMotion) {

        mOperationType = OperationType.fromInt(otherMotion.mOperationType.toInt());

        mDuration = otherMotion.mDuration.clone();
        mTimeRange = otherMotion.mTimeRange.clone();
        mBaseSize = otherMotion.mBaseSize.clone();
    }

    @Override
    protected Transform3DMotion clone() throws CloneNotSupportedException {
        // super.clone keeps the runtime class; the fields are then replaced with copies so that
        // the clone shares no mutable state with this motion.
        Transform3DMotion motion = (Transform3DMotion) super.clone();
        motion.mOperationType = OperationType.fromInt(mOperationType.toInt());
        motion.mDuration = mDuration.clone();
        motion.mTimeRange = mTimeRange.clone();
        motion.mBaseSize = mBaseSize.clone();
        return motion;
    }

    public OperationType defaultOperationType() {
        return OperationType.OVER_ALL;
    }

    public Time defaultDuration() {
        return Time.max();
    }

    public void setDuration(Time duration) {
        mDuration = duration;
    }

    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    public Time getDuration() {
        return mDuration;
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    protected Transform3D getTransform3D(double ratio) {
        return Transform3D.identity();
    }
}
