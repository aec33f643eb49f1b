/*
 * Supplies a vertical case to GLFilterTransitionDirectionBlur: angle π/2, ratio multiplier {0,
 * -1}, position adder {0, 1}.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionBlurUpToDown extends GLFilterTransitionDirectionBlur {
    
    public GLFilterTransitionDirectionBlurUpToDown(GLContext glContext) {
        super(glContext);
    }
    
    @Override
    protected float defaultDirectionAngle() {
        return (float) Math.PI * 0.5f;
    }
    
    @Override
    protected float[] defaultRatioMultiplier() {
        return new float[] {0, -1};
    }
    
    @Override
    protected float[] defaultPositionAdder() {
        // The adder stays +1 on y while the multiplier is -1. The down-to-up variant has +1 in
        // both.
        return new float[] {0, 1};
    }
    
}
