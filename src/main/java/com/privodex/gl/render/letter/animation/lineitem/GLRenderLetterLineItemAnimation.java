/*
 * Builds a staggered timeline for lettered text, giving each character its own time range. Each
 * character starts one item interval after the previous one in its line, and each line starts one
 * line interval after the line before. The intervals are kept both as doubles, which
 * getNaturalDuration uses to estimate the total length, and as Time values. refreshAnimation
 * scales the Time values by the speed multiplier when it rebuilds mTimeRanges. The renderers in
 * this package read mTimeRanges by flat item index, in line, word and character order.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemAnimation extends GLRenderLetterAnimation {
	
	protected double mDefaultLineInterval;
	protected Time mDefaultLineIntervalTime;
	protected double mDefaultItemInterval;
	protected Time mDefaultItemIntervalTime;
	
	protected List<TimeRange> mTimeRanges;
	protected List<TimeRange> mTimeFadeRanges;
	
	public GLRenderLetterLineItemAnimation(GLContext renderContext, double lineInterval, double itemInterval) {
		super(renderContext);

		mDefaultLineInterval = lineInterval;
		mDefaultLineIntervalTime = new Time(mDefaultLineInterval);

		mDefaultItemInterval = itemInterval;
		mDefaultItemIntervalTime = new Time(mDefaultItemInterval);

		init();
	}
	
	/**
	 * Copies the intervals only from another renderer of this family; for any other source the
	 * Time intervals are rebuilt from the double fields, which this constructor does not assign.
	 */
	public GLRenderLetterLineItemAnimation(GLRenderLetterAnimation render) {
		super(render);

		if(render instanceof GLRenderLetterLineItemAnimation) {
			GLRenderLetterLineItemAnimation lineItemRender = (GLRenderLetterLineItemAnimation) render;
	    	
	    	// Animation intervals
	    	mDefaultLineInterval = lineItemRender.mDefaultLineInterval;
	    	mDefaultLineIntervalTime = lineItemRender.mDefaultLineIntervalTime;
			mDefaultItemInterval = lineItemRender.mDefaultItemInterval;
			mDefaultItemIntervalTime = lineItemRender.mDefaultItemIntervalTime;
		} else {
			mDefaultLineIntervalTime = new Time(mDefaultLineInterval);
			mDefaultItemIntervalTime = new Time(mDefaultItemInterval);
		}

		init();
	}
	

	private void init() {
		mTimeRanges = new ArrayList<>();
	}

	// Supers
	// 저절로 [(Super) 단순 duration + (길이를 길게 하는 조건)] 가 합쳐져서 자연스럽게 되도록 합니다.
	@Override
	public Time getNaturalDuration() {
		Time streightDuration = getDuration();
		
		// Tracks the latest start of any line's final character. Starting at zero means a line
		// whose value comes out negative can never lower the result; an empty line gives lineIndex
		// × lineInterval minus one item interval.
		float lastEndTime = 0;
		
		for(int lineIndex=0; lineIndex<mAnimateObject.getLineCount(); lineIndex++) {
			LetterLine line = mAnimateObject.getLine(lineIndex);
			float currentEndTime = (float)(lineIndex*mDefaultLineInterval);
			
			for (int wordIndex=0; wordIndex<line.size(); wordIndex++) {
				LetterWord word = line.getWord(wordIndex);
				currentEndTime += (float)(word.size() * mDefaultItemInterval);
			}
			
			// Subtracts one interval so the value is the start of the line's last character rather
			// than the slot after it: with line interval 0.5 and item interval 0.1, a second line
			// of three characters gives 0.5 + 0.3 - 0.1 = 0.7.
			currentEndTime -= mDefaultItemInterval;
			
			if(lastEndTime < currentEndTime) {
				lastEndTime = currentEndTime;
			}
		}
		
		// The stagger is added to the base duration before scaling, so the whole sum takes the
		// same speed multiplier that refreshLineItemTimeRanges applies to the intervals.
		return streightDuration.add(Time.valueOf(lastEndTime)).multiply(getSpeedMultiplier());
	}
	
	
	// Natural between times
	public Time getNaturalItemIntervalTime() {
		return mDefaultItemIntervalTime.multiply(getSpeedMultiplier());
	}
	
	public Time getNaturalLineIntervalTime() {
		return mDefaultLineIntervalTime.multiply(getSpeedMultiplier());
	}


	// 자기 클래스의 getNaturalDuration 이 아닌 가장 super 클래스의 getNaturalDuration() 이 필요함.
	public Time getSuperNaturalDuration() {
		// Because this call is written in this class, it always reaches GLRenderLetterAnimation's
		// getNaturalDuration, even from subclasses. Each character's range length therefore
		// excludes the stagger added by this class's override.
		return super.getNaturalDuration();
	}
	
	
	@Override
	public void refreshAnimation() {
		// Ranges are rebuilt on every refresh, after the base refresh, from the current text,
		// offset and speed multiplier.
		super.refreshAnimation();
		
		refreshLineItemTimeRanges();
	}
	
	
	/**
	 * Time Ranges
	 * 
	 * */
	// 시간 생성
	// 변환된 줄과 글자 하나하나의 시간을 정의합니다.
	protected void refreshLineItemTimeRanges() {
		// Cleared even when there is no text, so a null mAnimateObject leaves an empty list.
		mTimeRanges.clear();
		
		if (mAnimateObject != null) {
			
			Time currentItemTime;
			Time itemIntervalTime = mDefaultItemIntervalTime.multiply(getSpeedMultiplier());
			Time lineIntervalTime = mDefaultLineIntervalTime.multiply(getSpeedMultiplier());
			
			for(int lineIndex=0; lineIndex<mAnimateObject.getLineCount(); lineIndex++) {
				LetterLine line = mAnimateObject.getLine(lineIndex);
				
				currentItemTime = mOffset.add(lineIntervalTime.multiply(lineIndex));
				
				for(int wordIndex=0; wordIndex<line.size(); wordIndex++) {
					LetterWord word = line.getWord(wordIndex);
					
					for(int itemIndex=0; itemIndex<word.size(); itemIndex++) {
						// One range per character, spacing items included, in the flat order the
						// renderers here use for mItemValues; every range gets the same length
						// from getSuperNaturalDuration().
						mTimeRanges.add(new TimeRange(currentItemTime, getSuperNaturalDuration()));
						currentItemTime = currentItemTime.add(itemIntervalTime);
					}
				}
			}
		}
	}

}
