/*
 * Sets the defaults for a GLFilterTransitionSpin. The rotation range is minus one full turn (-2π ≈
 * -6.283 radians), the standard primary rotation is plus one turn, and the standard input rotation
 * is zero.
 */
package com.privodex.gl.filter.transition.spin;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionSpin;

public class GLFilterTransitionSpinClockwise extends GLFilterTransitionSpin {

    public GLFilterTransitionSpinClockwise(GLContext glContext) {
        super(glContext);
    }

    @Override
    protected float defaultRotationRange() {
        return (float) Math.PI * -2.0f;
    }

    @Override
    protected float defaultStandardRotationPrimary() {
        return (float) Math.PI * 2.0f;
    }

    @Override
    protected float defaultStandardRotationInput() {
        return 0.0f;
    }

}
