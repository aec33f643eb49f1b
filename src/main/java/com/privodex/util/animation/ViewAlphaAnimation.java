/*
 * Fades a view from the alpha it has when the animation is constructed to a given alpha. The
 * view's alpha is written directly on each frame, not through the Transformation.
 */
package com.privodex.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAlphaAnimation extends Animation {
    
    float originalAlpha = 0;
    float targetAlpha = 1f;
    
    View targetView;
    
    /*
     * SET
     */
    
    public ViewAlphaAnimation(View targetView, float alpha) {
        super();
        this.targetView = targetView;
        // The start alpha is captured here, so the first frame resets the view to this value even
        // if its alpha changed before the animation began.
        this.originalAlpha = targetView.getAlpha();
        this.targetAlpha = alpha;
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
        
        // The blend is linear: an original of 0.2 and a target of 1 give 0.2 + 0.8 × 0.5 = 0.6 at
        // interpolatedTime 0.5.
        targetView.setAlpha(originalAlpha + ((targetAlpha - originalAlpha) * interpolatedTime));
        
    }
    
}
