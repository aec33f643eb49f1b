/*
 * Blinks a view by writing its alpha directly on each frame rather than through the
 * Transformation. The constructor fixes a 1000 ms cycle that repeats forever in reverse, so alpha
 * swings from 1.0 down to 0.5 and back until the animation is cancelled.
 */
package com.privodex.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 텍스트 커서 작용 애니메이션.
 *
 */
public class BlinkingAnimation extends Animation {
	   
	View targetView;

	/**
	 * Construct instance.
	 * @param targetView target view to blink.
	 */
    public BlinkingAnimation(View targetView) {

        this.targetView = targetView;
    	setDuration(1000);
    	setRepeatCount(Animation.INFINITE);
    	setRepeatMode(Animation.REVERSE);
    }
    
    @Override
    public void initialize(int width, int height, int parentWidth,
    		int parentHeight) {
    	super.initialize(width, height, parentWidth, parentHeight);
    }
    
    @Override
    public boolean willChangeBounds() {
        return true;
    }
    
    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

    	// interpolatedTime 0 gives alpha 1.0, 0.5 gives 0.75, and 1 gives 0.5.
    	targetView.setAlpha(0.5f + (0.5f * (1 - interpolatedTime)));
    	
    }
    
}
