/*
 * Shares the blurred up-to-down direction values: angle π/2, multiplier {0, -1}, adder {0, 1}. It
 * returns zero for both blur strength and blur length, the only two defaults where it departs from
 * that variant.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionUpToDown extends GLFilterTransitionDirectionBlur {
    
    public GLFilterTransitionDirectionUpToDown(GLContext glContext) {
        super(glContext);
    }
    
    @Override
    protected float defaultGaussianBlurStrength() {
        // Paired with the zero in defaultBlurLength, this removes the blur defaults while the
        // direction values stay as in the blurred class.
        return 0.0f;
    }
    
    @Override
    protected float defaultBlurLength() {
        return 0.0f;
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
        return new float[] {0, 1};
    }
    
}
