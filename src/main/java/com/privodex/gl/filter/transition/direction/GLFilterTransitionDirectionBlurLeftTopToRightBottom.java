/*
 * Supplies a diagonal case to GLFilterTransitionDirectionBlur: angle π/4, both ratio multiplier
 * components at -1, and position adder {1, 1}.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionBlurLeftTopToRightBottom extends GLFilterTransitionDirectionBlur {
    
    public GLFilterTransitionDirectionBlurLeftTopToRightBottom(GLContext glContext) {
        super(glContext);
    }
    
    @Override
    protected float defaultDirectionAngle() {
        return (float) Math.PI * 0.25f;
    }
    
    @Override
    protected float[] defaultRatioMultiplier() {
        // The right-bottom-to-left-top variant shares the angle and adder and uses {1, 1} here,
        // the opposite sign on both axes.
        return new float[] {-1, -1};
    }
    
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {1, 1};
    }
    
}
