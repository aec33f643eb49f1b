/*
 * Builds a configured Transform3DAnimation from an origin transform and an option map. The type
 * code selects the class: FADE gives the fade class, the two zoom types give the scale class, the
 * four TO_ types give the translate class, and the two spin types give the spin class. The chosen
 * object's getAnimationTransform derives the other endpoint from the origin. IN runs from that
 * endpoint at opacity 0 to the origin at originOpacity, and OUT runs the reverse. NONE gets the
 * base class, with the origin at both ends and an opacity of 1 to 1.
 */
package com.privodex.lang.transform;

import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.animation.Transform3DFadeAnimation;
import com.privodex.lang.transform.animation.Transform3DScaleAnimation;
import com.privodex.lang.transform.animation.Transform3DSpinAnimation;
import com.privodex.lang.transform.animation.Transform3DTranslateAnimation;

public class Transform3DAnimationCreator {

    public static Transform3DAnimation transform3DAnimation(Transform3D origin, OptionMap option) {
        // Convenience overload that passes a zero time range.
        return transform3DAnimation(origin, option, TimeRange.zero());
    }

    public static Transform3DAnimation transform3DAnimation(Transform3D origin, OptionMap option, TimeRange zeroTimeRange) {

        Transform3DAnimation animation;

        Transform3DAnimation.AnimationType animationType;
        Transform3DAnimation.InOutType inOutType;
        // Without origin-opacity this stays 1, so IN and OUT animations run between opacity 0 and
        // full opacity.
        double originOpacity = 1;

        // type
        animationType = Transform3DAnimation.AnimationType.fromInt(Integer.parseInt((String) option.get("animation-type")));
        inOutType = Transform3DAnimation.InOutType.fromInt(Integer.parseInt((String) option.get("inout-type")));

        if (option.containsKey("origin-opacity")) {
            // Parsed from a String. Example: "0.5" makes an IN animation blend opacity from 0 to
            // 0.5.
            originOpacity = Double.parseDouble((String) option.get("origin-opacity"));
        }

        // This branch returns early, so it skips setOriginOpacity and the animation's origin
        // opacity stays 0 even when the key is given.
        if (animationType == Transform3DAnimation.AnimationType.NONE) {
            animation = new Transform3DAnimation(option);
            animation.setTransform3D(origin, origin);
            animation.setOpacity(1, 1);

            return animation;
        } else if (animationType == Transform3DAnimation.AnimationType.FADE) {
            animation = new Transform3DFadeAnimation(option);

            // The derived transform becomes the start for IN and the destination for OUT.
            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            // The start opacity is 0 for IN; for OUT the blend ends at 0.
            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }

        } else if (animationType == Transform3DAnimation.AnimationType.ZOOM_IN) {
            // ZOOM_IN and ZOOM_OUT build the same class with identical setup in this method.
            animation = new Transform3DScaleAnimation(option);

            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }
        } else if (animationType == Transform3DAnimation.AnimationType.ZOOM_OUT) {
            animation = new Transform3DScaleAnimation(option);

            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }
        } else if (animationType == Transform3DAnimation.AnimationType.TO_RIGHT) {
            // All four TO_ types build the translate class with identical setup here.
            animation = new Transform3DTranslateAnimation(option);

            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }
        } else if (animationType == Transform3DAnimation.AnimationType.TO_LEFT) {
            animation = new Transform3DTranslateAnimation(option);

            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }
        } else if (animationType == Transform3DAnimation.AnimationType.TO_BOTTOM) {
            animation = new Transform3DTranslateAnimation(option);

            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }
        } else if (animationType == Transform3DAnimation.AnimationType.TO_TOP) {
            animation = new Transform3DTranslateAnimation(option);

            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }
        } else if (animationType == Transform3DAnimation.AnimationType.SPIN_RIGHT) {
            // Both spin types build the spin class with identical setup here.
            animation = new Transform3DSpinAnimation(option);

            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }
        } else if (animationType == Transform3DAnimation.AnimationType.SPIN_LEFT) {
            animation = new Transform3DSpinAnimation(option);

            Transform3D destTransform3D = animation.getAnimationTransform(origin, inOutType);

            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0, originOpacity);
                animation.setTransform3D(destTransform3D, origin);
            } else {
                animation.setOpacity(originOpacity, 0);
                animation.setTransform3D(origin, destTransform3D);
            }
        } else {
            // Reached only if a constant is added to AnimationType without a matching branch here;
            // fromInt currently returns only handled constants.
            return null;
        }

        // Recorded so that parsableDescription writes the value back out.
        animation.setOriginOpacity(originOpacity);

        return animation;
    }
}
