/*
 * Supplies a horizontal case to GLFilterTransitionDirectionBlur: angle π, with y zeroed in both
 * the ratio multiplier and the position adder.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionBlurLeftToRight extends GLFilterTransitionDirectionBlur {
    
    public GLFilterTransitionDirectionBlurLeftToRight(GLContext glContext) {
        super(glContext);
    }
    
    @Override
    protected float defaultDirectionAngle() {
        return (float)Math.PI;
    }
    
    @Override
    protected float[] defaultRatioMultiplier() {
        // The right-to-left variant uses +1 here while keeping the same angle and the same -1
        // adder.
        return new float[] {-1, 0};
    }
    
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {-1, 0};
    }
    
}
