/*
 * Supplies a diagonal case to GLFilterTransitionDirectionBlur: angle -π/4, ratio multiplier {-1,
 * 1} and position adder {1, 1}, keeping the base blur defaults.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionBlurLeftBottomToRightTop extends GLFilterTransitionDirectionBlur {
    
    public GLFilterTransitionDirectionBlurLeftBottomToRightTop(GLContext glContext) {
        super(glContext);
    }
    
    @Override
    protected float defaultDirectionAngle() {
        return -(float) Math.PI * 0.25f;
    }
    
    @Override
    protected float[] defaultRatioMultiplier() {
        // The right-top-to-left-bottom variant shares the angle and adder and flips both signs
        // here, giving {1, -1}.
        return new float[] {-1, 1};
    }
    
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {1, 1};
    }
    
}
