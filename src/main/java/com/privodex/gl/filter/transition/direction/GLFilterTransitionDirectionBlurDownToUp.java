/*
 * Supplies a vertical case to GLFilterTransitionDirectionBlur: angle π/2, with x zeroed in both
 * the ratio multiplier and the position adder, keeping the base blur defaults.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionBlurDownToUp extends GLFilterTransitionDirectionBlur {
    
    public GLFilterTransitionDirectionBlurDownToUp(GLContext glContext) {
        super(glContext);
    }
    
    @Override
    protected float defaultDirectionAngle() {
        return (float) Math.PI * 0.5f;
    }
    
    @Override
    protected float[] defaultRatioMultiplier() {
        // The up-to-down variant uses -1 here, and this sign is its only difference from this
        // class.
        return new float[] {0, 1};
    }
    
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {0, 1};
    }
    
}
