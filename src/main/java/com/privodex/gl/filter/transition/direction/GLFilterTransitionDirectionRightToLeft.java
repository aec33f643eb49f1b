/*
 * Carries the blurred right-to-left direction values: angle π, multiplier {1, 0}, adder {-1, 0}.
 * Blur strength and blur length are overridden to zero, which is all that separates it from the
 * blurred version.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionRightToLeft extends GLFilterTransitionDirectionBlur {
    
    public GLFilterTransitionDirectionRightToLeft(GLContext glContext) {
        super(glContext);
    }
    
    @Override
    protected float defaultGaussianBlurStrength() {
        // Zero strength and zero blur length together turn off the blur defaults of
        // GLFilterTransitionDirectionBlur.
        return 0.0f;
    }
    
    @Override
    protected float defaultBlurLength() {
        return 0.0f;
    }
    
    @Override
    protected float defaultDirectionAngle() {
        return (float) Math.PI;
    }
    
    @Override
    protected float[] defaultRatioMultiplier() {
        return new float[] {1, 0};
    }
    
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {-1, 0};
    }
    
}
