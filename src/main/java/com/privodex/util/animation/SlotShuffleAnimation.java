/*
 * Moves a view from a previous rectangle to its own place. The constructor records the view's
 * current translation, size and rotation as the end state. It then jumps the view to be centred on
 * previousRect, scaled to fit inside it and unrotated. Each frame interpolates translation, scale
 * and rotation linearly back to the recorded values.
 */
package com.privodex.util.animation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlotShuffleAnimation extends Animation {

	View targetView;
    RectF previousRect;
    
    float targetRotation = 0f;

    RectF targetRect = null;
    
    float startX = 0f;
    float startY = 0f;
    
    float startScale = 1f;
    
    public SlotShuffleAnimation(View targetView, RectF previousRect) {
    	
    	this.targetView = targetView;
    	this.previousRect = previousRect;
    	
    	// 초기값이 세팅된 상태에서. 
    	this.targetRotation = targetView.getRotation();
    	
    	// The end rectangle is in translation coordinates: the view's current offset plus its
    	// size.
    	float translationX = targetView.getTranslationX();
    	float translationY = targetView.getTranslationY();
    	
    	// 새로운 객체 영역 정의,..
    	targetRect = new RectF(translationX, translationY, translationX + targetView.getWidth(), translationY + targetView.getHeight());
    	
    	// 기준 중앙 위치 정의.
    	PointF startCenter = new PointF(previousRect.centerX(), previousRect.centerY());
    	
    	// 기준위치와 타겟 뷰크기 비교
    	startX = startCenter.x - (targetRect.width() / 2f);
    	// Centres the view on previousRect. With previousRect (0,0,100,50) and a 200 x 100 view,
    	// startX is 50 - 100 = -50 and startY is 25 - 50 = -25.
    	startY = startCenter.y - (targetRect.height() / 2f);

    	// 시작위치로 이동.
    	targetView.setTranslationX(startX);
    	targetView.setTranslationY(startY);
    	
		// 초기 스케일을 지정한다. scaleXY
    	float scale = 1f;

    	// Takes the smaller ratio so the scaled view fits inside previousRect; the example above
    	// gives min(0.5, 0.5) = 0.5. The view needs a non-zero laid-out size here.
    	scale = Math.min(previousRect.width() / (float) targetView.getWidth(), previousRect.height() / (float) targetView.getHeight());
    	startScale = scale;
		targetView.setScaleX(scale);
		targetView.setScaleY(scale);
		
		// 회전값 0처리. 
		targetView.setRotation(0);
    	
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
    	
    	float moveX = startX + ((targetRect.left - startX) *interpolatedTime);
    	float moveY = startY + ((targetRect.top - startY) * interpolatedTime);
    	targetView.setTranslationX(moveX);
    	targetView.setTranslationY(moveY);
    	
    	float scale = startScale + ((1f - startScale) *interpolatedTime);
    	targetView.setScaleX(scale);
    	targetView.setScaleY(scale);

    	// Rotation runs from the 0 set in the constructor to the recorded rotation.
    	float rotation = targetRotation * interpolatedTime;
    	targetView.setRotation(rotation);
    }

}
