/*
 * Scrolls a stitch view vertically from its current offset to a target Y, keeping the horizontal
 * offset fixed. The start offset is read once in the constructor, and each frame moves the view
 * through its scrollTo rather than through the Transformation.
 */
package com.privodex.util.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.privodex.Moldiv.layout.BaseViewStitch;

public class StitchScrollingAnimation extends Animation {
    
    private BaseViewStitch stitchView = null;
    
    int startX = 0;
    int startY = 0;

    int targetY = 0;
    float diff = 0;
    
    /*
     * SET
     */
    
    public StitchScrollingAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public StitchScrollingAnimation(BaseViewStitch stitchView, int targetY) {
        super();
        this.stitchView = stitchView;
        startX = this.stitchView.getOffset().x;
        startY = this.stitchView.getOffset().y;
        this.targetY = targetY;
        this.diff = this.targetY - this.startY;
    }
    
    /*
     * ANIMATION
     */
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        
        // Example: with startY 100 and targetY 300, diff is 200, so interpolatedTime 0.5 scrolls
        // to Y 200. The int cast truncates toward zero.
        stitchView.scrollTo(startX, startY + (int) (diff * interpolatedTime));
        
    }
    
}
