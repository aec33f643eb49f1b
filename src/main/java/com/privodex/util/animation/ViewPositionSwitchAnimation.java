/*
 * Swaps two views' positions in two phases, with one instance for each phase chosen by
 * isFirstHalf. In the first half each view's translation moves toward the other's while both fade
 * out. In the second half both views only fade back in. Starting translations and sizes are read
 * in the constructor, and an optional callback runs after every frame of either phase.
 */
package com.privodex.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.privodex.util.Executor;

public class ViewPositionSwitchAnimation extends Animation {
    
    float xv1 = 0;
    float yv1 = 0;
    float wv1 = 0;
    float hv1 = 0;
    float xv2 = 0;
    float yv2 = 0;
    float wv2 = 0;
    float hv2 = 0;
    
    float tx1 = 0;
    float ty1 = 0;
    float tx2 = 0;
    float ty2 = 0;
    
    boolean isFirstHalf = true;
    View targetView1;
    View targetView2;
    
    Executor afterEveryFrame;
    
    /*
     * SET
     */
    
    public ViewPositionSwitchAnimation(boolean isFirstHalf, View targetView1, View targetView2, Executor afterEveryFrame) {
        super();
        
        this.isFirstHalf = isFirstHalf;
        this.targetView1 = targetView1;
        this.targetView2 = targetView2;
        this.afterEveryFrame = afterEveryFrame;
        
        xv1 = targetView1.getTranslationX();
        yv1 = targetView1.getTranslationY();
        wv1 = targetView1.getWidth();
        hv1 = targetView1.getHeight();
        xv2 = targetView2.getTranslationX();
        yv2 = targetView2.getTranslationY();
        wv2 = targetView2.getWidth();
        hv2 = targetView2.getHeight();
        
        // Each view moves by the gap between the two translations plus half the size difference,
        // so the two moves are equal and opposite. Example: translations 0 and 100 with widths 50
        // and 150 give tx1 = 100 + 50 = 150 and tx2 = -150.
        tx1 = (xv2 - xv1) + (wv2 - wv1) / 2 ;
        ty1 = (yv2 - yv1) + (hv2 - hv1) / 2 ;
        tx2 = (xv1 - xv2) + (wv1 - wv2) / 2 ;
        ty2 = (yv1 - yv2) + (hv1 - hv2) / 2 ;
        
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
        
        if (isFirstHalf) {
            
            float nx1 = xv1 + (tx1 * interpolatedTime);
            float ny1 = yv1 + (ty1 * interpolatedTime);
            float nx2 = xv2 + (tx2 * interpolatedTime);
            float ny2 = yv2 + (ty2 * interpolatedTime);
            
            targetView1.setTranslationX(nx1);
            targetView1.setTranslationY(ny1);
            targetView2.setTranslationX(nx2);
            targetView2.setTranslationY(ny2);
            
            // Both views reach alpha 0 at the end of the first half.
            targetView1.setAlpha(1 - interpolatedTime);
            targetView2.setAlpha(1 - interpolatedTime);
            
        } else {
        
            // No translation is set in this phase, so the views stay where the first half left
            // them while alpha rises from 0 to 1.
            targetView1.setAlpha(interpolatedTime);
            targetView2.setAlpha(interpolatedTime);
            
        }
        
        // The callback is optional; null skips it.
        if (afterEveryFrame != null) {
            // run the per-frame callback
            afterEveryFrame.execute();
        }
        
    }
    
}
