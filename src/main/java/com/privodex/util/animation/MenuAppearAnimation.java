/*
 * Slides a view up into place by writing translationY on each frame, from one own height below
 * down to 0.
 */
package com.privodex.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MenuAppearAnimation extends Animation {

	private View targetView;
	private float originalTranslationY;
	private float targetTranslationY;
	
	public MenuAppearAnimation(View targetView) {
		this.originalTranslationY = 0;
		this.targetTranslationY = 0;
		this.targetView = targetView;
		// Reads the height now, so the view must already be laid out; with a height of 0 it does
		// not move. Setting the translation here shifts the view down before the animation starts.
		originalTranslationY = targetView.getHeight();
		this.targetView.setTranslationY(originalTranslationY);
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
        // The target stays 0, so for a 200 px view translationY is 200 at the start, 100 halfway
        // and 0 at the end.
        targetView.setTranslationY(originalTranslationY + ((targetTranslationY - originalTranslationY) * interpolatedTime));
    }
    
}
