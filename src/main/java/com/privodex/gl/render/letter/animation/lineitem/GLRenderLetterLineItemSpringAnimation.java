/*
 * Gives each letter item a springy vertical stretch: it grows to 1.225 times its height, settles
 * back, grows to 1.32 times, and settles again, all pivoted on the item's bottom centre. init()
 * fixes the stage durations, turns them into five cumulative ratio boundaries and builds the up
 * and down easing curves. animateChangeTo picks a stage from each item's own time ratio and
 * applies the scale to that item's model matrix. When the last item is almost done,
 * animateChangeEnd resets every item.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemSpringAnimation extends GLRenderLetterLineItemAnimation {

	/**
	 * Animation start ratio
	 */
	protected float mStartAnimationRatio;
	/**
	 * Animation duration ratio
	 */
	protected float mFirstHalfArcUpAnimationDuration;
	/**
	 * Each duration is a share of an item's time ratio, not a time value.
	 */
	protected float mFirstHalfArcDownAnimationDuration;
	protected float mSecondHalfArcUpAnimationDuration;
	protected float mSecondHalfArcDownAnimationDuration;
	
	protected AGBezierRatio mHalfArcUpAnimationCurve;
	protected AGBezierRatio mHalfArcDownAnimationCurve;
	
	/**
	 * Peak vertical scales of the first and second bounce.
	 */
	protected float mFirstAnimationTargetScale;
	protected float mSecondAnimationTargetScale;
	
	/**
	 * Largest item count of any one line. It is never reset, so it keeps the maximum over every
	 * change() call.
	 */
	protected int mMaxItems;
	/**
	 * Five cumulative stage boundaries built from the durations: about 0.0667, 0.1583, 0.25,
	 * 0.4083 and 0.5833.
	 */
	protected List<Float> mAnimationStartList;
	
	protected AGPointD mLineFrameCenter;
	
	/**
	 * Set by animateChangeReady and cleared by animateChangeEnd, so early frames prepare the start
	 * state once.
	 */
	protected boolean isAlreadyReady = false;

	public GLRenderLetterLineItemSpringAnimation(GLContext glContext, double inFrameRate, double outFrameRate) {
		super(glContext, inFrameRate, outFrameRate);
		
		init();
	}
	
	/**
	 * init() is called here as well, so this constructor builds the durations, curves and
	 * mAnimationStartList.
	 */
	public GLRenderLetterLineItemSpringAnimation(GLRenderLetterAnimation letterAnimation) {
		super(letterAnimation);
		
		init();
	}
	
	@Override
	public void animateChangeEnd() {
		
		isAlreadyReady = false;
		
        for(int i = 0; i < mTotalItemCount; i++) {
        	mItemValues.get(i).reset();
        }
		mTextValue.opacity = 1.0f;

	}
	
	@Override
	public void animateChangeReady() {
		
		isAlreadyReady = true;
		
        for(int i = 0; i < mTotalItemCount; i++) {
        	mItemValues.get(i).reset();
        	// Every item starts hidden before its stage frames run.
        	mItemValues.get(i).opacity = 0.0f;
        }
		mTextValue.opacity = 1.0f;

	}
	
	@Override
	public void animateChangeTo(Time time) {
		// Frames whose time value is below 33333 only apply the start state, and only if it has
		// not been applied yet.
		if (!this.isAlreadyReady && time.value < 33333L) {
			this.animateChangeReady();
			return;
		}
		
		int itemIndex = 0;
        for(int i = 0; i < mAnimateObject.getLineCount(); i++) {
        	LetterLine drawObject = mAnimateObject.getLine(i);
        	
        	for(int j = 0; j < drawObject.size(); j++) {
        		LetterWord word = drawObject.getWord(j);
        		for(int k = 0; k < word.size(); k++) {
        			LetterItem letterItem = word.getItem(k);
        			
        			float exactRatio = mTimeRanges.get(itemIndex).getRatioF(time);
        			
        			float animateVaule;
        			// Comparisons are strict, so a ratio at or before 0.0667, exactly on a
        			// boundary, or past 0.5833 gets scale 1.0.
        			if(exactRatio > mAnimationStartList.get(0) && exactRatio < mAnimationStartList.get(1)) {
        				animateVaule = setupFirstHalfArcUpAnimation(exactRatio);
        			} else if(exactRatio > mAnimationStartList.get(1) && exactRatio < mAnimationStartList.get(2)) {
        				animateVaule = setupFirstHalfArcDownAnimation(exactRatio);
        			} else if(exactRatio > mAnimationStartList.get(2) && exactRatio < mAnimationStartList.get(3)) {
        				animateVaule = setupSecondHalfArcUpAnimation(exactRatio);
        			} else if(exactRatio > mAnimationStartList.get(3) && exactRatio < mAnimationStartList.get(4)) {
        				animateVaule = setupSecondHalfArcDownAnimation(exactRatio);
        			} else {
        				animateVaule = 1.0f;
        			}

        			mItemValues.get(itemIndex).reset();
        			// Translating to the bottom centre, scaling and translating back makes the
        			// item stretch upward from its base instead of from its origin.
        			AGRectF itemFrame = letterItem.getItemFrame(0.0f, 2.0f);
        			float itemCenterX = itemFrame.centerX();
        			float itemBottomY = itemFrame.bottom();
        			Matrix.translateM(mItemValues.get(itemIndex).model, 0, itemCenterX, itemBottomY, 0.0f);
            		Matrix.scaleM(mItemValues.get(itemIndex).model, 0, 1.0f, animateVaule, 0.0f);
            		Matrix.translateM(mItemValues.get(itemIndex).model, 0, -itemCenterX, -itemBottomY, 0.0f);

                	itemIndex++;
                	// Once the last item's ratio passes 0.99, every item is reset to rest. This
                	// overwrites the transform just applied and clears the ready flag.
                	if(itemIndex == mTotalItemCount && exactRatio > 0.99) {
                		animateChangeEnd();
                	}
        		}
        	}
        }
		
        mTextValue.opacity = 1.0f;
	}
	
	@Override
	public void change(LetterText animationObject, Time duration, Time offset, double speed) {
		super.change(animationObject, duration, offset, speed);

		if (animationObject != null) {
        	for(int i = 0; i < animationObject.getLineCount(); i++) {
        		LetterLine drawObject = animationObject.getLine(i);
        		
        		int lineItemCount = 0;
        		for(int j = 0; j < drawObject.size(); j++) {
        			LetterWord word = drawObject.getWord(j);
        			lineItemCount += word.size();
        		}
        		if(mMaxItems < lineItemCount) mMaxItems = lineItemCount;
        	}
        }
		
	}
	
	protected void init() {
		
		initDuration();
		initAnimationStartRatios();
		initCurve();
		
	}
	
	/**
	 * Each entry adds the next stage's duration to the previous entry, so the entries are
	 * increasing as long as the durations are positive.
	 */
	protected void initAnimationStartRatios() {
		mAnimationStartList = new ArrayList<Float>();
		mAnimationStartList.add(mStartAnimationRatio);
		mAnimationStartList.add(mStartAnimationRatio + mFirstHalfArcUpAnimationDuration);
		mAnimationStartList.add(mStartAnimationRatio + mFirstHalfArcUpAnimationDuration + mFirstHalfArcDownAnimationDuration);
		mAnimationStartList.add(mStartAnimationRatio + mFirstHalfArcUpAnimationDuration + mFirstHalfArcDownAnimationDuration + mSecondHalfArcUpAnimationDuration);
		mAnimationStartList.add(mStartAnimationRatio + mFirstHalfArcUpAnimationDuration + mFirstHalfArcDownAnimationDuration + mSecondHalfArcUpAnimationDuration + mSecondHalfArcDownAnimationDuration);
	}
	
	protected void initCurve() {
		
		mHalfArcUpAnimationCurve = new AGBezierRatio();
        mHalfArcUpAnimationCurve.setStartForce(new AGPointD(0, 0.46));
        mHalfArcUpAnimationCurve.setEndForce(new AGPointD(0.46, 1));
        mHalfArcUpAnimationCurve.calculate();
        
        mHalfArcDownAnimationCurve = new AGBezierRatio();
        mHalfArcDownAnimationCurve.setStartForce(new AGPointD(0.83, 0));
        mHalfArcDownAnimationCurve.setEndForce(new AGPointD(1, 1));
        mHalfArcDownAnimationCurve.calculate();
        
        AGBezierRatio bezierCurve = new AGBezierRatio();
        bezierCurve.setStartForce(new AGPointD(0, 0));
        bezierCurve.setEndForce(new AGPointD(1, 1));
        bezierCurve.calculate();
        
        mCurve = bezierCurve;
	}
	
	protected void initDuration() {
		
		// Scale stays at 1 for ratios up to 0.0667. The four stages then fill the range up to
		// about 0.5833, and the item is at rest for the remainder.
		mStartAnimationRatio = 0.06666667f;
        mFirstHalfArcUpAnimationDuration = 0.09166667f;
        mFirstHalfArcDownAnimationDuration = 0.09166667f;
        mSecondHalfArcUpAnimationDuration = 0.15833333f;
        mSecondHalfArcDownAnimationDuration = 0.175f;
        
        mFirstAnimationTargetScale = 1.225f;
        mSecondAnimationTargetScale = 1.32f;
        
	}
	
	protected float setupFirstHalfArcDownAnimation(float exactRatio) {
		// Maps the stage to 0..1 and eases it with the down curve. A curve value v gives 1.225 −
		// 0.225v, falling from the first peak to 1.0.
		return ((float)mHalfArcDownAnimationCurve.getRatioValue((exactRatio - mAnimationStartList.get(1)) / mFirstHalfArcDownAnimationDuration) * (1.0f - mFirstAnimationTargetScale) + mFirstAnimationTargetScale);
	}
	
	protected float setupFirstHalfArcUpAnimation(float exactRatio) {
		// The stage-local ratio (exactRatio − 0.0667) / 0.0917 is eased with the up curve. A curve
		// value v gives 1 + 0.225v, rising from 1.0 to the first peak.
		return ((float)mHalfArcUpAnimationCurve.getRatioValue((exactRatio - mAnimationStartList.get(0)) / mFirstHalfArcUpAnimationDuration) * (mFirstAnimationTargetScale - 1.0f) + 1.0f);
	}
	
	protected float setupSecondHalfArcDownAnimation(float exactRatio) {
		// Same falling mapping as the first bounce, but from 1.32 down to 1.0 over 0.175 of the
		// ratio.
		return ((float)mHalfArcDownAnimationCurve.getRatioValue((exactRatio - mAnimationStartList.get(3)) / mSecondHalfArcDownAnimationDuration) * (1.0f - mSecondAnimationTargetScale) + mSecondAnimationTargetScale);
	}
	
	protected float setupSecondHalfArcUpAnimation(float exactRatio) {
		// Rises from 1.0 to 1.32 over 0.1583 of the ratio, starting at the third boundary (0.25).
		return ((float)mHalfArcUpAnimationCurve.getRatioValue((exactRatio - mAnimationStartList.get(2)) / mSecondHalfArcUpAnimationDuration) * (mSecondAnimationTargetScale - 1.0f) + 1.0f);
	}

}
