/*
 * Moves and scales a view at the same time. Scale and translation are interpolated linearly from
 * the values the view has at construction to the given targets, and are written straight to the
 * view on each frame rather than through the Transformation.
 */
package com.privodex.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewScaleTranslateAnimation extends Animation {
    
    float originalScaleX = 1;
    float originalScaleY = 1;
    float originalTranslationX = 0;
    float originalTranslationY = 0;
    float targetScaleX = 1;
    float targetScaleY = 1;
    float targetTranslationX = 0;
    float targetTranslationY = 0;
    View targetView;
    
    /*
     * SET
     */
    
    public ViewScaleTranslateAnimation(View targetView, float targetScaleX, float targetScaleY, float targetTranslationX, float targetTranslationY) {
        // Unlike the translate-then-scale classes, this constructor takes the scale arguments
        // first and the translation arguments after.
        super();
        this.targetView = targetView;
        // The start values are captured here, not when the animation starts.
        this.originalScaleX = targetView.getScaleX();
        this.originalScaleY = targetView.getScaleY();
        this.originalTranslationX = targetView.getTranslationX();
        this.originalTranslationY = targetView.getTranslationY();
        this.targetScaleX = targetScaleX;
        this.targetScaleY = targetScaleY;
        this.targetTranslationX = targetTranslationX;
        this.targetTranslationY = targetTranslationY;
    }
    
    /*
     * ANIMATION
     */
    
    @Override
    public boolean willChangeBounds() {
        return true;
    }
    
    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }
    
    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        
        // translation
        float nextTranslationX = originalTranslationX + ((targetTranslationX - originalTranslationX) * interpolatedTime);
        // Both properties use the same interpolatedTime, so translation and scale progress
        // together.
        float nextTranslationY = originalTranslationY + ((targetTranslationY - originalTranslationY) * interpolatedTime);
        
        // scale
        float nextScaleX = originalScaleX + ((targetScaleX - originalScaleX) * interpolatedTime);
        float nextScaleY = originalScaleY + ((targetScaleY - originalScaleY) * interpolatedTime);
        
        // Example: scale from 1 to 2 and translation from 0 to 100 give scale 1.25 and translation
        // 25 at interpolatedTime 0.25.
        targetView.setScaleX(nextScaleX);
        targetView.setScaleY(nextScaleY);
        
        targetView.setTranslationX(nextTranslationX);
        targetView.setTranslationY(nextTranslationY);
        
    }
    
}
