/*
 * Supplies the same three GLFilterTransitionSpin defaults as the clockwise variant with the signs
 * swapped. The rotation range is +2π radians, the standard primary rotation is -2π, and the
 * standard input rotation is zero.
 */
package com.privodex.gl.filter.transition.spin;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionSpin;

public class GLFilterTransitionSpinCounterClockwise extends GLFilterTransitionSpin {

    public GLFilterTransitionSpinCounterClockwise(GLContext glContext) {
        super(glContext);
    }

    @Override
    protected float defaultRotationRange() {
        return (float) Math.PI * 2.0f;
    }

    @Override
    protected float defaultStandardRotationPrimary() {
        return (float) Math.PI * -2.0f;
    }

    @Override
    protected float defaultStandardRotationInput() {
        return 0.0f;
    }

}
