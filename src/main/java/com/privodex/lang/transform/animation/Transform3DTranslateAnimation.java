/*
 * Builds the start or end transform of a slide animation by moving the given translation one unit
 * along x or y, keeping the scale. The constructor maps TO_RIGHT, TO_LEFT, TO_BOTTOM and TO_TOP to
 * four translate types with ids 0 to 3. fromInt and toInt convert between type and id, and
 * parsableDescription writes out the id.
 */
package com.privodex.lang.transform.animation;

import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

public class Transform3DTranslateAnimation extends Transform3DAnimation implements Cloneable {

    public enum TranslateType {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        TOP_TO_BOTTOM,
        BOTTOM_TO_TOP;

        /**
         * Ids 0, 1 and 2 match their constants. Any other value, including negatives or numbers
         * above 3, falls through to BOTTOM_TO_TOP.
         */
        public static TranslateType fromInt(int translateTypeId) {
            if (translateTypeId == 0) {
                return LEFT_TO_RIGHT;
            }
            else if (translateTypeId == 1) {
                return RIGHT_TO_LEFT;
            }
            else if (translateTypeId == 2) {
                return TOP_TO_BOTTOM;
            }

            return BOTTOM_TO_TOP;
        }

        /**
         * Inverse of fromInt for the four constants, so fromInt(toInt()) returns the same
         * constant.
         */
        public int toInt() {
            if (this == LEFT_TO_RIGHT) {
                return 0;
            }
            else if (this == RIGHT_TO_LEFT) {
                return 1;
            }
            else if (this == TOP_TO_BOTTOM) {
                return 2;
            }

            return 3;
        }
    }

    protected TranslateType mTranslateType;

    public Transform3DTranslateAnimation(OptionMap optionMap) {
        super(optionMap);

        // Any other animation type returns early with mTranslateType null; only a setter assigns
        // it later.
        if (mType!= AnimationType.TO_RIGHT
                && mType != AnimationType.TO_LEFT
                && mType != AnimationType.TO_BOTTOM
                && mType != AnimationType.TO_TOP)
            return;

        if (mType == AnimationType.TO_RIGHT) {
            mTranslateType = TranslateType.fromInt(0);
        }
        else if (mType == AnimationType.TO_LEFT) {
            mTranslateType = TranslateType.fromInt(1);
        }
        else if (mType == AnimationType.TO_BOTTOM) {
            mTranslateType = TranslateType.fromInt(2);
        }
        else {
            mTranslateType = TranslateType.fromInt(3);
        }

    }

    /**
     * Copies the translate type by round-tripping its id. The source's type must be non-null,
     * because toInt is called on it.
     */
    public Transform3DTranslateAnimation(Transform3DTranslateAnimation source) throws CloneNotSupportedException {
        super(source);
        this.mTranslateType = TranslateType.fromInt(source.mTranslateType.toInt());
    }


    @Override
    public Transform3DTranslateAnimation clone() throws CloneNotSupportedException {
        return new Transform3DTranslateAnimation(this);
    }

    @Override
    public OptionMap descriptionOptionMap() {
        OptionMap optionMap = new OptionMap();
        optionMap.put("animation-type", mType);
        optionMap.put("inout-type", mInOutType);
        optionMap.put("timeRange", mTimeRange);

        optionMap.put("identifier", mIdentifier);
        optionMap.put("origin-opacity", mOriginOpacity);

        optionMap.put("animation-detail-type", mTranslateType);
        return optionMap;
    }

    @Override
    public Transform3D getAnimationTransform(Transform3D transform, InOutType inOutType) {
        Transform3D transform_ = new Transform3D(transform);
        // The scale is rebuilt with the input's sx and sy and z reset to 1.0.
        Transform3D.Scale scale = new Transform3D.Scale(transform.scale.sx, transform.scale.sy, 1.0);
        Transform3D.Translate translate = new Transform3D.Translate(transform.translate);

        // IN with LEFT_TO_RIGHT, or OUT with RIGHT_TO_LEFT, places the transform one unit to the
        // left: x 0.2 becomes -0.8. Every branch resets z to 0.
        if ((inOutType == InOutType.IN && mTranslateType == TranslateType.LEFT_TO_RIGHT)
                || (inOutType == InOutType.OUT && mTranslateType == TranslateType.RIGHT_TO_LEFT)) {

            translate = new Transform3D.Translate(transform.translate.x - 1.0, transform.translate.y, 0.0);
        }
        else if ((inOutType == InOutType.IN && mTranslateType == TranslateType.RIGHT_TO_LEFT)
                || (inOutType == InOutType.OUT && mTranslateType == TranslateType.LEFT_TO_RIGHT)) {

            // The mirrored horizontal pairs shift one unit to the right instead.
            translate = new Transform3D.Translate(transform.translate.x + 1.0, transform.translate.y, 0.0);
        }
        else if ((inOutType == InOutType.IN && mTranslateType == TranslateType.TOP_TO_BOTTOM)
                || (inOutType == InOutType.OUT && mTranslateType == TranslateType.BOTTOM_TO_TOP)) {

            // IN top-to-bottom and OUT bottom-to-top subtract one from y, and the mirrored pairs
            // add one. Any other combination keeps the copied translation.
            translate = new Transform3D.Translate(transform.translate.x, transform.translate.y - 1.0, 0.0);
        }
        else if ((inOutType == InOutType.IN && mTranslateType == TranslateType.BOTTOM_TO_TOP)
                || (inOutType == InOutType.OUT && mTranslateType == TranslateType.TOP_TO_BOTTOM)) {

            translate = new Transform3D.Translate(transform.translate.x, transform.translate.y + 1.0, 0.0);
        }

        transform_.scale = scale;
        transform_.translate = translate;


        return transform_;
    }

    @Override
    public String parsableDescription() {

        String parsableDescription = "";
        parsableDescription += super.parsableDescription();
        // Writes the id 0 to 3 after the base fields, for example animation-detail-type='2' for
        // TOP_TO_BOTTOM.
        parsableDescription += "animation-detail-type" + "='" + mTranslateType.toInt() + "' ";

        return parsableDescription;
    }

    public void setAnimationDetailType(int animationDetailType) {
        mTranslateType = TranslateType.fromInt(animationDetailType);
    }

    public void setTranslateType(TranslateType translateType) {
        mTranslateType = translateType;
    }
}
