/*
 * Builds the start or end transform of a spin animation at half the given x and y scale, turned
 * two full turns one way or the other. The constructor maps SPIN_LEFT or SPIN_RIGHT to a LEFT or
 * RIGHT spin type. That type goes into descriptionOptionMap and, as its integer id, into
 * parsableDescription.
 */
package com.privodex.lang.transform.animation;

import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

public class Transform3DSpinAnimation extends Transform3DAnimation implements Cloneable {

    public enum SpinType {
        LEFT, RIGHT;

        /**
         * Only 0 gives LEFT; every other id gives RIGHT.
         */
        public static SpinType fromInt(int scaleTypeId) {
            return scaleTypeId == 0 ? LEFT : RIGHT;
        }

        public int toInt() {
            return this == LEFT ? 0 : 1;
        }
    }

    protected SpinType mSpinType;

    public Transform3DSpinAnimation(OptionMap optionMap) {
        super(optionMap);

        // For any other animation type, mSpinType stays null until a setter assigns it.
        if (mType != AnimationType.SPIN_LEFT && mType != AnimationType.SPIN_RIGHT)
            return;

        if (mType == AnimationType.SPIN_LEFT) {
            mSpinType = SpinType.fromInt(0);
        }
        else {
            mSpinType = SpinType.fromInt(1);
        }

    }

    public Transform3DSpinAnimation(Transform3DSpinAnimation source) throws CloneNotSupportedException {
        super(source);
        this.mSpinType = SpinType.fromInt(source.mSpinType.toInt());
    }


    @Override
    public Transform3DSpinAnimation clone() throws CloneNotSupportedException {
        return new Transform3DSpinAnimation(this);
    }

    @Override
    public OptionMap descriptionOptionMap() {
        OptionMap optionMap = new OptionMap();
        optionMap.put("animation-type", mType);
        optionMap.put("inout-type", mInOutType);
        optionMap.put("timeRange", mTimeRange);

        optionMap.put("identifier", mIdentifier);
        optionMap.put("origin-opacity", mOriginOpacity);

        optionMap.put("animation-detail-type", mSpinType);
        return optionMap;
    }

    @Override
    public Transform3D getAnimationTransform(Transform3D transform, InOutType inOutType) {
        Transform3D transform_ = new Transform3D(transform);
        Transform3D.Translate translate = transform.translate;
        // The scale is halved whatever the direction or in/out type: sx 1.0 becomes 0.5.
        Transform3D.Scale scale = new Transform3D.Scale(transform.scale.sx * 0.5, transform.scale.sy * 0.5, 1.0);

        transform_.translate = translate;
        transform_.scale = scale;

        // IN with LEFT, and OUT with RIGHT, add 720 degrees to the copied rotation. The mirrored
        // pairs subtract 720, so 30 becomes -690. Any other combination keeps the rotation.
        if ((inOutType == InOutType.IN && mSpinType == SpinType.LEFT)
                || (inOutType == InOutType.OUT && mSpinType == SpinType.RIGHT)) {
            transform_.setDegree(transform_.getDegree() + 720);
        }
        else if ((inOutType == InOutType.IN && mSpinType == SpinType.RIGHT)
                || (inOutType == InOutType.OUT && mSpinType == SpinType.LEFT)) {
            transform_.setDegree(transform_.getDegree() - 720);
        }

        return transform_;
    }

    @Override
    public String parsableDescription() {

        String parsableDescription = "";
        parsableDescription += super.parsableDescription();
        // The spin type is appended as 0 or 1 after the base class fields.
        parsableDescription += "animation-detail-type" + "='" + mSpinType.toInt() + "' ";

        return parsableDescription;
    }

    public void setAnimationDetailType(int animationDetailType) {
        mSpinType = SpinType.fromInt(animationDetailType);
    }

    public void setSpinType(SpinType spinType) {
        mSpinType = spinType;
    }
}
