/*
 * Holds one gesture's positions: the current point, the down point, the total distance since down
 * and the change since the previous point. TrimmerGesture mutates a single instance throughout a
 * touch and resets it when the touch ends, so a listener that needs the values later should copy
 * it.
 */
package com.privodex.ui.timeline.trimmer.model;

import com.privodex.ag.geometry.AGPointF;

public class TrimmerTouchPoints {

    private AGPointF mPoint;
    private AGPointF mBeganPoint;
    private AGPointF mDistance;
    private AGPointF mChangingDistance;

    public TrimmerTouchPoints() {
        mPoint = AGPointF.zero();
        mBeganPoint = AGPointF.zero();
        mDistance = AGPointF.zero();
        mChangingDistance = AGPointF.zero();
    }

    /**
     * Leaves both distances null; the copy constructor below checks those two for null but copies
     * the points without a check.
     */
    public TrimmerTouchPoints(AGPointF point, AGPointF beganPoint) {
        mPoint = point;
        mBeganPoint = beganPoint;
    }

    public TrimmerTouchPoints(TrimmerTouchPoints params) {
        mPoint = new AGPointF(params.mPoint);
        mBeganPoint = new AGPointF(params.mBeganPoint);
        mDistance = params.mDistance == null ? null : new AGPointF(params.mDistance);
        mChangingDistance = params.mChangingDistance == null ? null : new AGPointF(params.mChangingDistance);
    }

    public AGPointF getBeganPoint() {
        return mBeganPoint;
    }

    public AGPointF getChangingDistance() {
        return mChangingDistance;
    }

    public AGPointF getDistance() {
        return mDistance;
    }

    public AGPointF getPoint() {
        return mPoint;
    }

    /**
     * Assigns fresh zero points instead of mutating the old ones, so objects returned earlier by
     * the getters keep their values.
     */
    public void reset() {
        mPoint = AGPointF.zero();
        mBeganPoint = AGPointF.zero();
        mDistance = AGPointF.zero();
        mChangingDistance = AGPointF.zero();
    }

    public void setBeganPoint(AGPointF beganPoint) {
        mBeganPoint = beganPoint;
    }

    public void setChangingDistance(AGPointF changingDistance) {
        mChangingDistance = changingDistance;
    }

    public void setDistance(AGPointF distance) {
        mDistance = distance;
    }

    public void setPoint(AGPointF point) {
        mPoint = point;
    }
}
