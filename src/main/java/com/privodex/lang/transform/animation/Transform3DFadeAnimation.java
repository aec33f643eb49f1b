/*
 * Declares a fade animation whose behaviour comes from Transform3DAnimation; it only picks sine
 * ease-in-out as the default curve for opacity, whatever the in/out type, and for the transform.
 */
package com.privodex.lang.transform.animation;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3DAnimation;

public class Transform3DFadeAnimation extends Transform3DAnimation {

    public Transform3DFadeAnimation(OptionMap optionMap) {
        super(optionMap);
    }


    @Override
    public AGBezierRatio.CurveType defaultOpacityCurveType(InOutType inOutType) {
        return AGBezierRatio.CurveType.SINE_IN_OUT;
    }

    @Override
    public AGBezierRatio.CurveType defaultTransformCurveType() {
        return AGBezierRatio.CurveType.SINE_IN_OUT;
    }
}
