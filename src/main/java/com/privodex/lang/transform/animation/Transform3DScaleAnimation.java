/*
 * Builds the start or end transform of a zoom animation by halving the given x and y scale or
 * multiplying it by 1.5, keeping the translation. The constructor derives UP or DOWN from the
 * option map's animation type. The type is written into descriptionOptionMap and, as its integer
 * id, into parsableDescription.
 */
package com.privodex.lang.transform.animation;

import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

public class Transform3DScaleAnimation extends Transform3DAnimation implements Cloneable {

    public enum ScaleType {
        UP, DOWN;

        /**
         * Only 0 maps to UP; any other id, including negatives, maps to DOWN.
         */
        public static ScaleType fromInt(int scaleTypeId) {
            return scaleTypeId == 0 ? UP : DOWN;
        }

        public int toInt() {
            return this == UP ? 0 : 1;
        }
    }

    protected ScaleType mScaleType;

    public Transform3DScaleAnimation(OptionMap optionMap) {
        super(optionMap);

        // For animation types other than ZOOM_IN and ZOOM_OUT, mScaleType stays null until a
        // setter assigns it.
        if (mType!= AnimationType.ZOOM_IN && mType != AnimationType.ZOOM_OUT)
            return;

        if (mType == AnimationType.ZOOM_IN) {
            mScaleType = ScaleType.fromInt(0);
        }
        else {
            mScaleType = ScaleType.fromInt(1);
        }

    }

    public Transform3DScaleAnimation(Transform3DScaleAnimation source) throws CloneNotSupportedException {
        super(source);
        this.mScaleType = ScaleType.fromInt(source.mScaleType.toInt());
    }


    @Override
    public Transform3DScaleAnimation clone() throws CloneNotSupportedException {
        return new Transform3DScaleAnimation(this);
    }

    @Override
    public OptionMap descriptionOptionMap() {
        OptionMap optionMap = new OptionMap();
        optionMap.put("animation-type", mType);
        optionMap.put("inout-type", mInOutType);
        optionMap.put("timeRange", mTimeRange);

        optionMap.put("identifier", mIdentifier);
        optionMap.put("origin-opacity", mOriginOpacity);

        optionMap.put("animation-detail-type", mScaleType);
        return optionMap;
    }

    @Override
    public Transform3D getAnimationTransform(Transform3D transform, InOutType inOutType) {

        // The copy keeps every other field of the input before scale and translate are replaced.
        // The translate kept is the input's own instance, not a new object.
        Transform3D transform_ = new Transform3D(transform);
        Transform3D.Scale scale = transform_.scale;
        Transform3D.Translate translate = transform.translate;

        // IN with UP, and OUT with DOWN, use half scale: sx 2.0 becomes 1.0, with z set to 1.0.
        if ((inOutType == InOutType.IN && mScaleType == ScaleType.UP)
                || (inOutType == InOutType.OUT && mScaleType == ScaleType.DOWN)) {

            scale = new Transform3D.Scale(transform.scale.sx * 0.5, transform.scale.sy * 0.5, 1.0);

        }
        else if ((inOutType == InOutType.IN && mScaleType == ScaleType.DOWN)
                || (inOutType == InOutType.OUT && mScaleType == ScaleType.UP)) {

            // The mirrored pairs multiply by 1.5. Any other in/out value leaves the copied scale
            // unchanged.
            double defaultScale = 1.5;
            scale = new Transform3D.Scale(transform.scale.sx * defaultScale, transform.scale.sy * defaultScale, 1.0);
        }

        transform_.scale = scale;
        transform_.translate = translate;

        return transform_;
    }

    @Override
    public String parsableDescription() {

        String parsableDescription = "";
        parsableDescription += super.parsableDescription();
        // Appends the detail type as its id after the base class fields, for example
        // animation-detail-type='1' for DOWN.
        parsableDescription += "animation-detail-type" + "='" + mScaleType.toInt() + "' ";

        return parsableDescription;
    }

    public void setAnimationDetailType(int animationDetailType) {
        mScaleType = ScaleType.fromInt(animationDetailType);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }
}
