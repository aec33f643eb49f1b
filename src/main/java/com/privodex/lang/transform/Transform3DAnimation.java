/*
 * Describes one animation that blends a Transform3D and an opacity from a start value to a
 * destination value over a TimeRange. The OptionMap constructor reads the identifier, time range
 * and type codes, and picks the easing curves. Before getTransform3D or opacityTime is called,
 * setTransform3D and setOpacity must supply the endpoints, because the blending methods read
 * mTransform3D, mDestTransform3D and mDestOpacity directly. Each time value becomes the elapsed
 * fraction of the range. That fraction goes through a Bezier curve, one for geometry and one for
 * opacity, and each component is then blended linearly. parsableDescription writes the type codes,
 * time range and identifier under the same keys the constructor reads.
 */
package com.privodex.lang.transform;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class Transform3DAnimation implements Cloneable {

    public enum InOutType {
        IN, OUT;

        /**
         * Only 0 gives IN; every other value, including negatives and 2, gives OUT. A round trip
         * through toInt is exact only for the codes 0 and 1.
         */
        public static InOutType fromInt(int value) {
            if (value == 0) {
                return IN;
            } else {
                return OUT;
            }
        }

        public int toInt() {
            if (this == IN) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    public enum AnimationType {
        NONE,
        FADE,
        ZOOM_IN,
        ZOOM_OUT,
        TO_RIGHT,
        TO_LEFT,
        TO_BOTTOM,
        TO_TOP,
        SPIN_RIGHT,
        SPIN_LEFT;

        /**
         * Codes 1 to 9 follow the declaration order after NONE; 0 and any value outside 1 to 9
         * give NONE. toInt is the exact inverse, so fromInt(t.toInt()) returns t for every
         * constant.
         */
        public static AnimationType fromInt(int value) {
            if (value == 1) {
                return FADE;
            } else if (value == 2) {
                return ZOOM_IN;
            } else if (value == 3) {
                return ZOOM_OUT;
            } else if (value == 4) {
                return TO_RIGHT;
            } else if (value == 5) {
                return TO_LEFT;
            } else if (value == 6) {
                return TO_BOTTOM;
            } else if (value == 7) {
                return TO_TOP;
            } else if (value == 8) {
                return SPIN_RIGHT;
            } else if (value == 9) {
                return SPIN_LEFT;
            } else {
                return NONE;
            }
        }

        public int toInt() {
            if (this == FADE) {
                return 1;
            } else if (this == ZOOM_IN) {
                return 2;
            } else if (this == ZOOM_OUT) {
                return 3;
            } else if (this == TO_RIGHT) {
                return 4;
            } else if (this == TO_LEFT) {
                return 5;
            } else if (this == TO_BOTTOM) {
                return 6;
            } else if (this == TO_TOP) {
                return 7;
            } else if (this == SPIN_RIGHT) {
                return 8;
            } else if (this == SPIN_LEFT) {
                return 9;
            } else {
                return 0;
            }
        }
    }

    /**
     * Stays 0 when the option map has no "identifier" key.
     */
    protected int mIdentifier;

    /**
     * Stays null when "animation-type" is absent; the copy constructor and parsableDescription
     * call toInt on it, so those need it set.
     */
    protected AnimationType mType;

    /**
     * Also decides the default opacity curve in the constructor, so it is parsed before the curves
     * are chosen.
     */
    protected InOutType mInOutType;

    /**
     * The span that maps to the ratio range 0..1; it is a zero-length range unless an option or
     * setTimeRange supplies one.
     */
    protected TimeRange mTimeRange;

    /**
     * Eases the time ratio for translate, scale and angle together.
     */
    protected AGBezierRatio mTransformCurve;

    protected AGBezierRatio mOpacityCurve;

    /**
     * Start transform, used by the overloads that take no explicit start.
     */
    protected Transform3D mTransform3D;

    /**
     * Destination for every blend, even when a caller passes a different start transform.
     */
    protected Transform3D mDestTransform3D;

    protected double mOpacity;

    /**
     * Returned unchanged once the time ratio reaches 1.
     */
    protected double mDestOpacity;

    /**
     * Stored and serialized only; no blend in this class reads it.
     */
    protected double mOriginOpacity;

    /**
     * Identifier and type values must be numeric Strings: the cast fails on other types and
     * Integer.parseInt throws on non-numeric text.
     */
    public Transform3DAnimation(OptionMap option) {

        if (option.containsKey("identifier")) {
            mIdentifier = Integer.parseInt((String) option.get("identifier"));
        }

        mTimeRange = TimeRange.zero();

        // A TimeRange object is used as is and a String is parsed; any other type leaves the zero
        // range.
        if (option.containsKey("timeRange")) {
            Object timeRangeObj = option.get("timeRange");
            if (timeRangeObj instanceof TimeRange) {
                mTimeRange = (TimeRange) timeRangeObj;
            } else if (timeRangeObj instanceof String) {
                mTimeRange = new TimeRange((String) timeRangeObj);
            }
        }

        if (option.containsKey("animation-type")) {
            mType = AnimationType.fromInt(Integer.parseInt((String) option.get("animation-type")));
        }

        if (option.containsKey("inout-type")) {
            mInOutType = InOutType.fromInt(Integer.parseInt((String) option.get("inout-type")));
        }

        // Both curve keys must be present; if only one is given, both curves fall back to the
        // defaults.
        if (option.containsKey("transform-curve") && option.containsKey("opacity-curve")) {
            int transformCurveType = Integer.parseInt((String) option.get("transform-curve"));
            int opacityCurveType = Integer.parseInt((String) option.get("opacity-curve"));
            setCurveType(AGBezierRatio.CurveType.fromInt(transformCurveType), AGBezierRatio.CurveType.fromInt(opacityCurveType));
        } else {
            // With no "inout-type" key, mInOutType is null here, which is not IN, so the opacity
            // default is QUAD_IN.
            setCurveType(defaultTransformCurveType(), defaultOpacityCurveType(mInOutType));
        }
    }

    /**
     * Every object field of the source is dereferenced, so the source must already have its
     * transforms set. mIdentifier is not copied and stays 0.
     */
    public Transform3DAnimation(Transform3DAnimation otherAnimation) throws CloneNotSupportedException {

        // create
        mType = AnimationType.fromInt(otherAnimation.mType.toInt());
        mInOutType = InOutType.fromInt(otherAnimation.mInOutType.toInt());

        mTransformCurve = otherAnimation.mTransformCurve.clone();
        mOpacityCurve = otherAnimation.mOpacityCurve.clone();

        mTransform3D = otherAnimation.mTransform3D.clone();

        mDestTransform3D = otherAnimation.mDestTransform3D.clone();

        mOpacity = otherAnimation.mOpacity;
        mDestOpacity = otherAnimation.mDestOpacity;
        mOriginOpacity = otherAnimation.mOriginOpacity;

        // set time-range
        mTimeRange = otherAnimation.mTimeRange.clone();
    }

    /**
     * Builds a copy through the copy constructor, so the copy is always a plain
     * Transform3DAnimation whatever the runtime class of this object.
     */
    @Override
    public Transform3DAnimation clone() throws CloneNotSupportedException {
        return new Transform3DAnimation(this);
    }

    /**
     * IN animations begin at the crossfade start, and OUT animations end at the crossfade end.
     * Example: a crossfade from 10s to 12s with a 1s duration gives 10s–11s for IN and 11s–12s for
     * OUT.
     */
    public static TimeRange getTransformAnimationTimeRange(TimeRange compositionCrossfadeTimeRange, Time duration, InOutType inoutType) {
        Time compositionZeroTime = Time.zero();
        TimeRange animationTimeRange;
        Time animationStartTime;

        // get animation start
        if (inoutType == InOutType.IN) {
            animationStartTime = compositionCrossfadeTimeRange.getStart();
        } else {
            animationStartTime = compositionCrossfadeTimeRange.getEnd().subtract(duration);
        }

        // get animation
        animationTimeRange = new TimeRange(animationStartTime, duration);
        return animationTimeRange;
    }

    public Transform3D getTransform3D(Time time) {
        return getTransform3D(time, mTransform3D);
    }

    public Transform3D getTransform3D(Time time, Transform3D fromTransform3D) {

        /** get trimmed timescale */
        double ratio = time.subtract(mTimeRange.getStart()).getSeconds() / mTimeRange.getDuration().getSeconds();
        if (ratio < 0) ratio = 0;
        if (ratio > 1) ratio = 1;

        // The same eased ratio drives all three components, so translate, scale and angle move in
        // step.
        double calcRatio = mTransformCurve.getRatioValue(ratio);

        /** translate curve */
        Transform3D.Translate translate = translateTimeRatioCurve(calcRatio, fromTransform3D);

        /** scale curve */
        Transform3D.Scale scale = scaleTimeRatioCurve(calcRatio, fromTransform3D);

        /** angle curve */
        Transform3D.Angle angle = angleTimeRatioCurve(calcRatio, fromTransform3D);

        // A fresh Transform3D is returned, so neither stored endpoint is modified.
        Transform3D transform3D = new Transform3D();
        transform3D.translate = translate;
        transform3D.scale = scale;
        transform3D.angle = angle;
        return transform3D;
    }

    /**
     * Stores the references themselves; later changes to either object affect this animation.
     */
    public void setTransform3D(Transform3D fromTransform3D, Transform3D destTransform3D) {
        mTransform3D = fromTransform3D;
        mDestTransform3D = destTransform3D;
    }

    public double opacityTime(Time time) {
        return opacityTime(time, mTimeRange, mOpacity);
    }

    /**
     * Unlike getTransform3D, the ratio is only clamped below. At or beyond the end, the exact
     * mDestOpacity is returned without going through the curve. Example: a start opacity of 0, a
     * destination of 1 and a curve output of 0.5 give 0.5.
     */
    public double opacityTime(Time time, TimeRange timeRange, double fromOpacity) {

        double seconds = Time.secondsFrom(time.subtract(timeRange.getStart()).getValue());
        double duration = Time.secondsFrom(timeRange.getDuration().getValue());

        /** get trimmed timescale */
        double ratio = seconds / duration;
        if (ratio < 0) ratio = 0;

        if (ratio >= 1) {
            return mDestOpacity;
        } else {
            double calcRatio = calculateTimeRatioCurve(ratio);
            return (fromOpacity * (1 - calcRatio)) + (mDestOpacity * calcRatio);
        }
    }

    public AnimationType getAnimationType() {
        return mType;
    }

    public InOutType getInOutType() {
        return mInOutType;
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    /**
     * Replaces both curves at once; the constructor also calls this.
     */
    public void setCurveType(AGBezierRatio.CurveType transformCurveType, AGBezierRatio.CurveType opacityCurveType) {
        mTransformCurve = AGBezierRatio.curve(transformCurveType);
        mOpacityCurve = AGBezierRatio.curve(opacityCurveType);
    }

    /**
     * Returns the given transform itself. When the creator uses this result, the start and
     * destination transforms are the same object.
     */
    public Transform3D getAnimationTransform(Transform3D fromTransform3D, InOutType inOutType) {
        return fromTransform3D;
    }

    public AGBezierRatio.CurveType defaultTransformCurveType() {
        return AGBezierRatio.CurveType.EASE_0;
    }

    /**
     * IN gets QUAD_OUT; OUT and a null type both get QUAD_IN.
     */
    public AGBezierRatio.CurveType defaultOpacityCurveType(InOutType inOutType) {
        if (inOutType == InOutType.IN) {
            return AGBezierRatio.CurveType.QUAD_OUT;
        } else {
            return AGBezierRatio.CurveType.QUAD_IN;
        }
    }

    public Transform3D.Translate translateTimeRatioCurve(double ratio) {
        return translateTimeRatioCurve(ratio, mTransform3D);
    }

    public Transform3D.Translate translateTimeRatioCurve(double ratio, Transform3D fromTransform3D) {

        Transform3D.Translate fromTranslate = Transform3D.Translate.identity();
        Transform3D.Translate destTranslate = Transform3D.Translate.identity();

        // set translate
        Transform3D.Translate translate = fromTransform3D.translate;
        fromTranslate.x = translate.x;
        fromTranslate.y = translate.y;
        fromTranslate.z = translate.z;

        translate = mDestTransform3D.translate;
        destTranslate.x = translate.x;
        destTranslate.y = translate.y;
        destTranslate.z = translate.z;

        // translate
        Transform3D.Translate translateCalc = Transform3D.Translate.identity();
        // Linear blend: ratio 0 gives the start and 1 gives the destination. Example: an x of 0
        // going to 100 at ratio 0.25 gives 25.
        translateCalc.x = (fromTranslate.x * (1 - ratio)) + (destTranslate.x * ratio);
        translateCalc.y = (fromTranslate.y * (1 - ratio)) + (destTranslate.y * ratio);
        translateCalc.z = (fromTranslate.z * (1 - ratio)) + (destTranslate.z * ratio);

        return translateCalc;
    }

    public Transform3D.Scale scaleTimeRatioCurve(double ratio) {
        return scaleTimeRatioCurve(ratio, mTransform3D);
    }

    public Transform3D.Scale scaleTimeRatioCurve(double ratio, Transform3D fromTransform3D) {

        Transform3D.Scale fromScale = Transform3D.Scale.identity();
        Transform3D.Scale destScale = Transform3D.Scale.identity();

        // set scale
        Transform3D.Scale scale = fromTransform3D.scale;
        fromScale.sx = scale.sx;
        fromScale.sy = scale.sy;
        fromScale.sz = scale.sz;

        scale = mDestTransform3D.scale;
        destScale.sx = scale.sx;
        destScale.sy = scale.sy;
        destScale.sz = scale.sz;

        // scale
        Transform3D.Scale scaleCalc = Transform3D.Scale.identity();
        // Example: an sx of 1.0 going to 1.4 at ratio 0.5 gives 1.2.
        scaleCalc.sx = (fromScale.sx * (1 - ratio)) + (destScale.sx * ratio);
        scaleCalc.sy = (fromScale.sy * (1 - ratio)) + (destScale.sy * ratio);
        scaleCalc.sz = (fromScale.sz * (1 - ratio)) + (destScale.sz * ratio);

        return scaleCalc;
    }

    public Transform3D.Angle angleTimeRatioCurve(double ratio) {
        return angleTimeRatioCurve(ratio, mTransform3D);
    }

    public Transform3D.Angle angleTimeRatioCurve(double ratio, Transform3D fromTransform3D) {

        Transform3D.Angle fromAngle = Transform3D.Angle.identity();
        Transform3D.Angle destAngle = Transform3D.Angle.identity();

        // set angle
        Transform3D.Angle angle = fromTransform3D.angle;
        fromAngle.a = angle.a;
        fromAngle.x = angle.x;
        fromAngle.y = angle.y;
        fromAngle.z = angle.z;

        angle = mDestTransform3D.angle;
        destAngle.a = angle.a;
        destAngle.x = angle.x;
        destAngle.y = angle.y;
        destAngle.z = angle.z;

        // angle
        Transform3D.Angle calcAngle = Transform3D.Angle.identity();
        // The angle a and the axis x, y, z are blended independently, with no normalization of the
        // axis. Example: an a of 0 going to 90 at ratio 0.5 gives 45.
        calcAngle.a = (fromAngle.a * (1 - ratio)) + (destAngle.a * ratio);
        calcAngle.x = (fromAngle.x * (1 - ratio)) + (destAngle.x * ratio);
        calcAngle.y = (fromAngle.y * (1 - ratio)) + (destAngle.y * ratio);
        calcAngle.z = (fromAngle.z * (1 - ratio)) + (destAngle.z * ratio);

        return calcAngle;
    }

    /**
     * Maps the linear time ratio through mOpacityCurve. opacityTime relies on this.
     */
    public double calculateTimeRatioCurve(double ratio) {
        return mOpacityCurve.getRatioValue(ratio);
    }

    /**
     * Sets the start and destination opacity that opacityTime blends between.
     */
    public void setOpacity(double opacity, double destOpacity) {
        mOpacity = opacity;
        mDestOpacity = destOpacity;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public void setOriginOpacity(double opacity) {
        mOriginOpacity = opacity;
    }

    /**
     * Values are stored as enum constants, a TimeRange and boxed numbers, while the OptionMap
     * constructor casts animation-type, inout-type and identifier to String.
     */
    public OptionMap descriptionOptionMap() {
        OptionMap map = new OptionMap();
        map.put("animation-type", mType);
        map.put("inout-type", mInOutType);
        map.put("timeRange", mTimeRange);
        map.put("identifier", mIdentifier);
        map.put("origin-opacity", mOriginOpacity);
        return map;
    }

    /**
     * Each pair ends with a space, including the last one. Example: FADE, OUT and identifier 3
     * give "animation-type='1' inout-type='1' timeRange='…' identifier='3' origin-opacity='1.0' ".
     */
    public String parsableDescription() {
        String descriptionString = "animation-type='" + mType.toInt() + "' ";
        descriptionString += "inout-type='" + mInOutType.toInt() + "' ";
        descriptionString += "timeRange='" + mTimeRange.toParsableString() + "' ";
        descriptionString += "identifier='" + mIdentifier + "' ";
        descriptionString += "origin-opacity='" + mOriginOpacity + "' ";
        return descriptionString;
    }
}
