/*
 * Slides a view down by its own height by writing translationY on each frame, from 0 to the height
 * read in the constructor.
 */
package com.privodex.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MenuDisappearAnimation extends Animation {

	private View targetView;
	private float originalTranslationY;
	private float targetTranslationY;
	
	public MenuDisappearAnimation(View targetView) {
		this.originalTranslationY = 0;
		this.targetTranslationY = 0;
		this.targetView = targetView;
		originalTranslationY = 0;
		// The height is read at construction, so a view not yet laid out gives 0 and no motion.
		// Unlike the appear animation, nothing moves before the start.
		targetTranslationY = targetView.getHeight();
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
        // For a 200 px view translationY goes 0, then 100 halfway, then 200.
        targetView.setTranslationY(originalTranslationY + ((targetTranslationY - originalTranslationY) * interpolatedTime));
    }
    
}
