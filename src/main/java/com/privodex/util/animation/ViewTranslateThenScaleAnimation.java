/*
 * Animates a view in two phases split at mid on the interpolated time: translation then scale by
 * default, or scale then translation with reverse set. Each phase maps its slice of time onto 0 to
 * 1 and interpolates linearly from the view's values at construction to the targets. Once the
 * first phase is over, its property is pinned to its target on each later frame. Values go
 * straight onto the view, not into the Transformation.
 */
package com.privodex.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewTranslateThenScaleAnimation extends Animation {
    
    private float originalScaleX = 1f;
    private float originalScaleY = 1f;
    private float originalTranslationX = 0;
    private float originalTranslationY = 0;
    private float targetScaleX = 1f;
    private float targetScaleY = 1f;
    private float targetTranslationX = 0;
    private float targetTranslationY = 0;
    
    /**
     * The default of 0.5 gives each phase half the run.
     */
    private float mid = 0.5f;
    
    private boolean isReverse = false;
    
    /** NOTE : 0 < mid < 1 **/
    
    private View targetView;
    
    /*
     * SET
     */
    
    public ViewTranslateThenScaleAnimation(View targetView, float targetTranslationX, float targetTranslationY, float targetScaleX, float targetScaleY) {
        super();
        this.targetView = targetView;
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
     * GET
     */
    
    public float getMid() {
        return mid;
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
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        
        if (isReverse) {
            
            // In reverse, scale runs first over 0 to mid. With mid 0.5, time 0.25 gives half of
            // the scale change.
            if (interpolatedTime <= mid) {
                
                // scale
                float nextScaleX = originalScaleX + ((targetScaleX - originalScaleX) * (interpolatedTime / mid));
                float nextScaleY = originalScaleY + ((targetScaleY - originalScaleY) * (interpolatedTime / mid));
                
                targetView.setScaleX(nextScaleX);
                targetView.setScaleY(nextScaleY);
                
            } else if (interpolatedTime >= mid) {
                
                // Every time past mid lands here, because the first branch already took every
                // value up to and including mid. Scale is pinned before translation starts.
                targetView.setScaleX(targetScaleX);
                targetView.setScaleY(targetScaleY);
                
                // translation
                float nextTranslationX = originalTranslationX + ((targetTranslationX - originalTranslationX) * ((interpolatedTime - mid) / (1 - mid)));
                // The fraction is (interpolatedTime - mid) / (1 - mid). With mid 0.5, time 0.75
                // gives 0.5 and time 1 gives the full target.
                float nextTranslationY = originalTranslationY + ((targetTranslationY - originalTranslationY) * ((interpolatedTime - mid) / (1 - mid)));
                
                targetView.setTranslationX(nextTranslationX);
                targetView.setTranslationY(nextTranslationY);
                
            }
            
        } else {
            
            // In the default order, translation runs first over 0 to mid, using interpolatedTime /
            // mid.
            if (interpolatedTime <= mid) {
                
                // translation
                float nextTranslationX = originalTranslationX + ((targetTranslationX - originalTranslationX) * (interpolatedTime / mid));
                float nextTranslationY = originalTranslationY + ((targetTranslationY - originalTranslationY) * (interpolatedTime / mid));
                
                targetView.setTranslationX(nextTranslationX);
                targetView.setTranslationY(nextTranslationY);
                
            } else if (interpolatedTime >= mid) {
                
                // Translation is pinned so that skipped frames still end phase one at its target.
                targetView.setTranslationX(targetTranslationX);
                targetView.setTranslationY(targetTranslationY);
                
                // scale
                float nextScaleX = originalScaleX + ((targetScaleX - originalScaleX) * ((interpolatedTime - mid) / (1 - mid)));
                // Scale follows the same second-phase fraction as translation does in reverse
                // order.
                float nextScaleY = originalScaleY + ((targetScaleY - originalScaleY) * ((interpolatedTime - mid) / (1 - mid)));
                
                targetView.setScaleX(nextScaleX);
                targetView.setScaleY(nextScaleY);
                
            }
            
        }
        
    }
    
    /*
     * CONTROL
     */
    
    public void setMid(float point) {
        // The value is stored without a check and is read on every frame.
        this.mid = point;
    }
    
    /**
     * @param isReverse default : false
     */
    public void setReverse(boolean isReverse) {
        // The flag is read on every frame and selects which property moves first.
        this.isReverse = isReverse;
    }
    
}
