/*
 * Fades each character in by setting its opacity directly to the progress ratio of its own range
 * in mTimeRanges, so characters appear one after another in the parent's stagger order. While the
 * ready flag is clear, a time below 33333 only applies the all-hidden starting state.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLRenderLetterLineItemFadeRightAnimation extends GLRenderLetterLineItemAnimation {
	
	protected AGBezierRatio mCurveForScale;

	/**
	 * Set by animateChangeReady and cleared by animateChangeEnd, so after each run the early-time
	 * check shows the hidden state again.
	 */
	protected boolean isAlreadyReady = false;
	
	public GLRenderLetterLineItemFadeRightAnimation(GLContext renderContext, double lineInterval, double itemInterval) {
		super(renderContext, lineInterval, itemInterval);
		
		init();
	}

	public GLRenderLetterLineItemFadeRightAnimation(GLRenderLetterAnimation render) {
		super(render);
	}

	protected void init() {

	}
	
	@Override
	public void animateChangeEnd() {
		isAlreadyReady = false;
		
		for(int itemIndex=0; itemIndex<mTotalItemCount; itemIndex++) {
			mItemValues.get(itemIndex).reset();
		}

		mTextValue.opacity = 1.0f;
	}

	@Override
	public void animateChangeReady() {
		isAlreadyReady = true;

		for(int itemIndex=0; itemIndex<mTotalItemCount; itemIndex++) {
			mItemValues.get(itemIndex).opacity = 0.0f;
		}

		mTextValue.opacity = 0.0f;
	}
	
	@Override
	public void animateChangeTo(Time time) {
		
		// 처음 서페이스로 생성되었을때 아무런 변화도 없는 초기 애니메이션 화면을 보여주기 위해 넣었습니다.
		if(!isAlreadyReady && time.value < 33333L) {
			animateChangeReady();
			return;
		}

		float currentRatio = 0.0f;
		
		for(int itemIndex=0; itemIndex<mTotalItemCount; itemIndex++) {
			TimeRange timeRange = mTimeRanges.get(itemIndex);
			// Needs a range for each of mTotalItemCount items, so refreshAnimation must have built
			// mTimeRanges before the first frame past the early-time check.
			currentRatio = (float) timeRange.getRatio(time);
			
			mItemValues.get(itemIndex).opacity = currentRatio;
		}
		
		mTextValue.opacity = 1.0f;
	}

}
