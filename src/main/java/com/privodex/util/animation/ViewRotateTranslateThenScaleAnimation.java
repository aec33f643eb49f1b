/*
 * Animates a view through three phases split by two checkpoints on the interpolated time. By
 * default the order is rotation, then translation, then scale; with reverse set it is scale, then
 * translation, then rotation. Each phase interpolates linearly from the values the view had at
 * construction to the targets, and once a phase is past, its property is pinned to its target on
 * every later frame. Checkpoints and the reverse flag come from setters and are read on every
 * frame, and values are written straight to the view, not through the Transformation.
 */
package com.privodex.util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewRotateTranslateThenScaleAnimation extends Animation {
    
    private float originalDegree = 0;
    private float targetDegree = 0;
    private float originalScaleX = 1f;
    private float originalScaleY = 1f;
    private float originalTranslationX = 0;
    private float originalTranslationY = 0;
    private float targetScaleX = 1f;
    private float targetScaleY = 1f;
    private float targetTranslationX = 0;
    private float targetTranslationY = 0;
    /**
     * The defaults split the run into roughly equal thirds: phase one ends at 0.33 and phase two
     * at 0.66.
     */
    private float firstCheckPoint = .33f;
    private float secondCheckPoint = .66f;
    private boolean isReverse = false;
    
    /** NOTE : 0 <= firstCheckPoint < secondCheckPoint <= 1 **/
    
    private View targetView;
    
    /*
     * SET
     */
    
    public ViewRotateTranslateThenScaleAnimation(View targetView, float targetDegree, float targetTranslationX, float targetTranslationY, float targetScaleX, float targetScaleY) {
        super();
        this.targetView = targetView;
        this.originalDegree = targetView.getRotation();
        this.originalScaleX = this.targetView.getScaleX();
        this.originalScaleY = this.targetView.getScaleY();
        this.originalTranslationX = this.targetView.getTranslationX();
        this.originalTranslationY = this.targetView.getTranslationY();
        this.targetDegree = targetDegree;
        this.targetScaleX = targetScaleX;
        this.targetScaleY = targetScaleY;
        this.targetTranslationX = targetTranslationX;
        this.targetTranslationY = targetTranslationY;
    }
    
    /*
     * GET
     */
    
    public float getFirstCheckPoint() {
        return firstCheckPoint;
    }
    
    public float getSecondCheckPoint() {
        return secondCheckPoint;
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
            
            // In reverse, phase one is scale. When firstCheckPoint is 0 the guard skips the
            // division and applies the full target scale.
            if (interpolatedTime <= firstCheckPoint) {
                
                // scale
                float nextScaleX = originalScaleX + ((targetScaleX - originalScaleX) * (firstCheckPoint == 0 ? 1f : interpolatedTime / firstCheckPoint));
                float nextScaleY = originalScaleY + ((targetScaleY - originalScaleY) * (firstCheckPoint == 0 ? 1f : interpolatedTime / firstCheckPoint));
                
                targetView.setScaleX(nextScaleX);
                targetView.setScaleY(nextScaleY);
                
            } else if (interpolatedTime <= secondCheckPoint) {
                
                // The scale is pinned to its target here, so a frame that jumps past phase one
                // still leaves the scale fully applied.
                targetView.setScaleX(targetScaleX);
                targetView.setScaleY(targetScaleY);
                
                // translation
                float nextTranslationX = originalTranslationX + ((targetTranslationX - originalTranslationX) * ((interpolatedTime - firstCheckPoint) / (1 - firstCheckPoint - (1 - secondCheckPoint))));
                // The divisor 1 - firstCheckPoint - (1 - secondCheckPoint) reduces to
                // secondCheckPoint - firstCheckPoint. With the defaults, interpolatedTime 0.5
                // gives a fraction of (0.5 - 0.33) / 0.33 ≈ 0.52.
                float nextTranslationY = originalTranslationY + ((targetTranslationY - originalTranslationY) * ((interpolatedTime - firstCheckPoint) / (1 - firstCheckPoint - (1 - secondCheckPoint))));
                
                targetView.setTranslationX(nextTranslationX);
                targetView.setTranslationY(nextTranslationY);
                
            } else {
                
                // Translation is pinned before the last phase begins. The rotation fraction then
                // runs from 0 at secondCheckPoint to 1 at the end.
                targetView.setTranslationX(targetTranslationX);
                targetView.setTranslationY(targetTranslationY);
                
                // rotate
                if (this.targetDegree < 0)
                    this.targetDegree += 360f;
                
                // This is the same shortest-turn adjustment used in the forward order. It writes
                // back into the fields and is redone on every frame of this phase.
                if (this.originalDegree < 0)
                    this.originalDegree += 360f;
                
                if (this.targetDegree - this.originalDegree > 180)
                    this.targetDegree -= 360f;
                
                if (this.targetDegree - this.originalDegree < -180)
                    this.targetDegree += 360f;
                
                float nextRotate = this.originalDegree +
                        (this.targetDegree - this.originalDegree) * ((interpolatedTime - secondCheckPoint) / (1 - secondCheckPoint));
                
                targetView.setRotation(nextRotate);
                
            }
            
            // Returning here keeps the forward-order branch below from also running.
            return;
            
        }
            
            // In the forward order, phase one is rotation.
            if (interpolatedTime <= firstCheckPoint) {
                
                // rotate
                if (this.targetDegree < 0)
                    this.targetDegree += 360f;
                
                // Negative angles are first lifted by 360, and then the target is shifted by 360
                // so the turn goes the shorter way. Example: an original of 350 and a target of 10
                // differ by -340, so the target becomes 370 and the view turns +20 degrees.
                if (this.originalDegree < 0)
                    this.originalDegree += 360f;
                
                if (this.targetDegree - this.originalDegree > 180)
                    this.targetDegree -= 360f;
                
                if (this.targetDegree - this.originalDegree < -180)
                    this.targetDegree += 360f;
                
                // A firstCheckPoint of 0 skips the division and jumps straight to the adjusted
                // target angle.
                float nextRotate = this.originalDegree +
                        (this.targetDegree - this.originalDegree) * (firstCheckPoint == 0 ? 1f : interpolatedTime / firstCheckPoint);
                
                targetView.setRotation(nextRotate);
                
            } else if (interpolatedTime <= secondCheckPoint) {
                
                // Rotation is pinned using the adjusted targetDegree left by phase one.
                targetView.setRotation(this.targetDegree);
                
                // translation
                float nextTranslationX = originalTranslationX + ((targetTranslationX - originalTranslationX) * ((interpolatedTime - firstCheckPoint) / (1 - firstCheckPoint - (1 - secondCheckPoint))));
                float nextTranslationY = originalTranslationY + ((targetTranslationY - originalTranslationY) * ((interpolatedTime - firstCheckPoint) / (1 - firstCheckPoint - (1 - secondCheckPoint))));
                
                targetView.setTranslationX(nextTranslationX);
                targetView.setTranslationY(nextTranslationY);
                
            } else {
                
                // Translation is pinned before scaling starts.
                targetView.setTranslationX(targetTranslationX);
                targetView.setTranslationY(targetTranslationY);
                
                // scale
                
                float nextScaleX = originalScaleX + ((targetScaleX - originalScaleX) * ((interpolatedTime - secondCheckPoint) / (1 - secondCheckPoint)));
                // The scale fraction is (interpolatedTime - secondCheckPoint) / (1 -
                // secondCheckPoint). With the defaults, 0.83 gives (0.83 - 0.66) / 0.34 = 0.5.
                float nextScaleY = originalScaleY + ((targetScaleY - originalScaleY) * ((interpolatedTime - secondCheckPoint) / (1 - secondCheckPoint)));
                
                targetView.setScaleX(nextScaleX);
                targetView.setScaleY(nextScaleY);
                
            }
        
    }
    
    /*
     * CONTROL
     */
    
    public void setFirstCheckPoint(float point) {
        // The value is stored as given, with no range check.
        firstCheckPoint = point;
    }
    
    public void setSecondCheckPoint(float point) {
        // The value is stored as given, with no range check.
        secondCheckPoint = point;
    }
    
    /**
     * @param isReverse default : false
     */
    public void setReverse(boolean isReverse) {
        // The flag is read on every frame.
        this.isReverse = isReverse;
    }
    
}
