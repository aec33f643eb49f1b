/*
 * Slides characters sideways while fading them. The slide distance is mItemOffset times the widest
 * non-spacing character. IN moves each character from that offset back to its place as it fades
 * in, and OUT moves it toward negative x as it fades out. Progress comes from each character's
 * range in mTimeRanges, and IN further delays each character by a start ratio based on its
 * position in its line. Once the last character's ratio passes 0.99, animateChangeEnd puts every
 * item in its final state.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemRacingAnimation extends GLRenderLetterLineItemAnimation {
	
	public enum Type {
		IN(0), OUT(1);

		private final int value;
		Type(final int newValue) {
			value = newValue;
		}
	}
	
	protected Type mType;
	protected float mItemWidth;
	protected float mItemOffset;
	
	protected AGBezierRatio mItemMoveCurve;
	/**
	 * Raw list of Float start ratios, one per character in flat order, rebuilt by
	 * makeStartMoveList on each animateChangeTo call past the early-time check.
	 */
	protected List mStartList;

	protected boolean isAlreadyReady = false;
	
	public GLRenderLetterLineItemRacingAnimation(GLContext renderContext, double lineInterval, double itemInterval, Type type, float offset) {
		super(renderContext, lineInterval, itemInterval);
		
		mType = type;
		mItemOffset = offset;

		init();
	}
	
	public GLRenderLetterLineItemRacingAnimation(GLRenderLetterAnimation render) {
		super(render);

		if(render instanceof GLRenderLetterLineItemRacingAnimation) {
			GLRenderLetterLineItemRacingAnimation lineItemRender = (GLRenderLetterLineItemRacingAnimation) render;

			mType = lineItemRender.mType;
			mItemOffset = lineItemRender.mItemOffset;

			// Curves are built only when the type was copied, since initCurve chooses them by
			// mType.
			init();
		}
	}

	@Override
	public void animateChangeEnd() {
		isAlreadyReady = false;
		
		for(int itemIndex=0; itemIndex<mTotalItemCount; ++itemIndex) {
			
			if(mType == Type.IN) {
				mItemValues.get(itemIndex).reset();
			} else {
				mItemValues.get(itemIndex).reset();
				mItemValues.get(itemIndex).opacity = 0.0f;
			}
		}

		mTextValue.opacity = 1.0f;
	}
	
	@Override
	public void animateChangeReady() {
		isAlreadyReady = true;

		mTextValue.opacity = 1.0f;
		
		for(int itemIndex=0; itemIndex<mTotalItemCount; ++itemIndex) {
			
			mItemValues.get(itemIndex).reset();
			
			if(mType == Type.IN) {
				mItemValues.get(itemIndex).opacity = 0.0f;
			}
		}
		
		if(mType == Type.IN) {
			mTextValue.opacity = 0.0f;
		}
	}
	
	@Override
	public void animateChangeTo(Time time) {
		
		// 처음 서페이스로 생성되었을때 아무런 변화도 없는 초기 애니메이션 화면을 보여주기 위해 넣었습니다.
		if(!isAlreadyReady && time.value < 33333L) {
			animateChangeReady();
			return;
		}
		
		makeStartMoveList();

		float currentRatio = 0.0f;
		
		for(int itemIndex=0; itemIndex<mTotalItemCount; itemIndex++) {
			currentRatio = (float)mTimeRanges.get(itemIndex).getRatio(time);

			// Full slide distance: with a widest character 40 units wide and an offset of 0.5,
			// characters start 20 units along x.
			float translationValue = mItemWidth * mItemOffset;
			float itemStartRatio = (Float) mStartList.get(itemIndex);
			
			mItemValues.get(itemIndex).reset();
			
			if(mType == Type.IN) {
				// Until the range ratio passes its start ratio, a character waits hidden at the
				// full offset. After that, progress is measured from the start ratio, so the sixth
				// character of a line (start 5/60) begins moving only once the ratio exceeds about
				// 0.083.
				if(currentRatio > itemStartRatio) {
					float resultRatio = (float) mCurve.getRatioValue(currentRatio-itemStartRatio);
					
					// Opacity reaches 1 once the curve value reaches 0.4 (0.4 × 2.5 = 1) and is
					// capped there, so the fade completes before the slide does.
					float itemOpacity = resultRatio*2.5f;
					mItemValues.get(itemIndex).opacity = itemOpacity > 1.0f ? 1.0f : itemOpacity;
					
					// The remaining distance shrinks as mItemMoveCurve rises toward 1, so the
					// character settles at its own position.
					float currentTranslationValue = translationValue * (1.0f-(float)mItemMoveCurve.getRatioValue(currentRatio-itemStartRatio));
					Matrix.translateM(mItemValues.get(itemIndex).model, 0, currentTranslationValue, 0, 0);
				} else {
					mItemValues.get(itemIndex).opacity = 0.0f;
					Matrix.translateM(mItemValues.get(itemIndex).model, 0, translationValue, 0, 0);
				}
			} else {
				// OUT drives both fade and slide from one curve value: at 0.25 the character is
				// 0.75 opaque and moved by -0.25 times the slide distance.
				float opacityValue = (float)mCurve.getRatioValue(currentRatio);
				mItemValues.get(itemIndex).opacity = 1.0f - opacityValue;
				
				Matrix.translateM(mItemValues.get(itemIndex).model, 0, -translationValue*opacityValue, 0, 0);
			}
			
			// Only the last character triggers the end. Because it is the last index, no item is
			// updated after animateChangeEnd in this frame. Clearing the ready flag makes a later
			// early-time call show the starting state again.
			if(itemIndex == mTotalItemCount-1 && currentRatio > 0.99) {
				animateChangeEnd();
			}
		}
		
		mTextValue.opacity = 1.0f;
	}
	
	@Override
	public void change(LetterText animateObject, Time duration, Time offset, double speed) {
		super.change(animateObject, duration, offset, speed);
		
		// 공백이 아닌 글자 중 가장 넓은 폭을 이동 거리의 기준으로 합니다.
		
		if(animateObject != null) {
			// Reset before scanning, so a text made only of spacing items gives zero width and no
			// slide; with a null text the previous width stays.
			mItemWidth = 0.0f;
			for(int lineIndex=0; lineIndex<animateObject.getLineCount(); lineIndex++) {
				LetterLine line = animateObject.getLine(lineIndex);
				
				for(int wordIndex=0; wordIndex<line.size(); wordIndex++) {
					LetterWord word = line.getWord(wordIndex);
					
					for(int charIndex=0; charIndex<word.size(); charIndex++) {
						LetterItem letterItem = word.getItem(charIndex);
						
						if(!letterItem.isSpacing() && letterItem.getItemFrame(0, 2).width() > mItemWidth) {
							mItemWidth = letterItem.getItemFrame(0, 2).width();
						}
					}
				}
			}
		}
	}

	protected void init() {
		initCurve();
	}
	
	protected void initCurve() {
		AGBezierRatio curve = new AGBezierRatio();
		
		if(mType == Type.IN) {
			curve.setStartForce(new AGPointD(0, 0));
			curve.setEndForce(new AGPointD(1, 1));
		} else {
			curve.setStartForce(new AGPointD(0.93f, 0.09f));
			curve.setEndForce(new AGPointD(0.87f, 0.36f));
		}
		
		curve.calculate();
		mCurve = curve;
		
		AGBezierRatio moveCurve = new AGBezierRatio();
		moveCurve.setStartForce(new AGPointD(0.27f, 0.97f));
		moveCurve.setEndForce(new AGPointD(0.27f, 1));
		moveCurve.calculate();
		mItemMoveCurve = moveCurve;
	}
	
	protected void makeStartMoveList() {
		List startList = new ArrayList<>();
		// Each item in a line starts 1/60 later than the previous one
		float itemStartInterval = 1.0f/60;
		
		for(int lineIndex=0; lineIndex<mAnimateObject.getLineCount(); lineIndex++) {
			LetterLine line = mAnimateObject.getLine(lineIndex);
			// The counter restarts per line, so every line's first character has start ratio 0
			// regardless of line index.
			int itemStartTime = 0;
			
			for(int wordIndex=0; wordIndex<line.size(); wordIndex++) {
				LetterWord word = line.getWord(wordIndex);
				
				for(int charIndex=0; charIndex<word.size(); charIndex++) {
					startList.add(itemStartTime*itemStartInterval);
					itemStartTime++;
				}
			}
		}
		
		if (mStartList != null) mStartList = null;
		mStartList = startList;
	}
}
