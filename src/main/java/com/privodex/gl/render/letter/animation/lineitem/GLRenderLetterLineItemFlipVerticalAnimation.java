/*
 * Flips each character about a vertical axis through its own centre, timed by the parent's
 * per-character ranges. The type selects both the easing curve built in initCurve and the motion.
 * IN spins a hidden character into view through more than a full turn, while OUT turns it edge-on
 * and fades it near the end. Each frame resets every item before applying its transforms, so no
 * rotation carries over between frames.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemFlipVerticalAnimation extends GLRenderLetterLineItemAnimation {
	
	public enum Type {
		IN(0), OUT(1);

		private final int value;
		Type(final int newValue) {
			value = newValue;
		}
	}
	
	
	protected Type mType;
	
	// Section time
	protected float mDefaultInAnimationDurationFrame;
	protected List<Float> mSectionAnimationDurationList;
	
	// Section angle
	protected List<AGBezierRatio> mSectionAngleCurveList;
	protected float mPerspectiveAngle;
	
	protected int mMaxItems;
	
	protected boolean isAlreadyReady = false;

	public GLRenderLetterLineItemFlipVerticalAnimation(GLContext renderContext, double lineInterval, double itemInterval, GLRenderLetterLineItemFlipVerticalAnimation.Type type) {
		super(renderContext, lineInterval, itemInterval);
		
		mType = type;

		init();
	}
	
	/**
	 * Fields are taken from the source only when it is the same class; the lists are assigned by
	 * reference, so both renderers share them.
	 */
	public GLRenderLetterLineItemFlipVerticalAnimation(GLRenderLetterAnimation render) {
		super(render);

		if(render instanceof GLRenderLetterLineItemFlipVerticalAnimation) {
			GLRenderLetterLineItemFlipVerticalAnimation lineItemRender = (GLRenderLetterLineItemFlipVerticalAnimation) render;

			mType = lineItemRender.mType;
			
			mDefaultInAnimationDurationFrame = lineItemRender.mDefaultInAnimationDurationFrame;
			mSectionAnimationDurationList = lineItemRender.mSectionAnimationDurationList;
			mSectionAngleCurveList = lineItemRender.mSectionAngleCurveList;
			mPerspectiveAngle = lineItemRender.mPerspectiveAngle;
			
			mMaxItems = lineItemRender.mMaxItems;
		}
	}

	@Override
	public void animateChangeEnd() {
		// After a run, IN leaves every character reset and OUT leaves every character hidden;
		// clearing the flag lets the early-time check rerun animateChangeReady later.
		isAlreadyReady = false;
		
		for(int itemIndex=0; itemIndex<mTotalItemCount; itemIndex++) {
			mItemValues.get(itemIndex).reset();
			if(mType == Type.OUT) {
				mItemValues.get(itemIndex).opacity = 0.0f;
			}
		}

		mTextValue.reset();
	}
	
	@Override
	public void animateChangeReady() {
		// The mirror of animateChangeEnd: IN characters start hidden, OUT characters start reset.
		isAlreadyReady = true;

		for(int itemIndex=0; itemIndex<mTotalItemCount; itemIndex++) {
			mItemValues.get(itemIndex).reset();
			if(mType == Type.IN) {
				mItemValues.get(itemIndex).opacity = 0.0f;
			}
		}

		mTextValue.reset();
	}
	
	@Override
	public void animateChangeTo(Time time) {
		
		// 처음 서페이스로 생성되었을때 아무런 변화도 없는 초기 애니메이션 화면을 보여주기 위해 넣었습니다.
		if(!isAlreadyReady && time.value < 33333L) {
			animateChangeReady();
			return;
		}

		float currentRatio = 0.0f;
		float currentAngle = 0.0f;
		
		// itemIndex advances only inside the character loop, so it walks mTimeRanges and
		// mItemValues in the same flat order in which the parent built the ranges.
		for(int lineIndex=0, itemIndex=0; lineIndex<mAnimateObject.getLineCount(); lineIndex++) {
			LetterLine line = mAnimateObject.getLine(lineIndex);
			
			for(int wordIndex=0; wordIndex<line.size(); wordIndex++) {
				LetterWord word = line.getWord(wordIndex);
				
				for(int charIndex=0; charIndex<word.size(); charIndex++) {
					TimeRange currentTimeRange = mTimeRanges.get(itemIndex);

					currentRatio = currentTimeRange.getRatioF(time);

					float curveRatio = (float) mCurve.getRatioValue(currentRatio);
					
					mItemValues.get(itemIndex).reset();
					
					AGRectF newRect = word.getItem(charIndex).getItemFrame(0, 2);
					// Translate to the character's centre, rotate, then translate back: this makes
					// the rotation pivot on the character; dropping either translation would swing
					// it around the text origin instead.
					Matrix.translateM(mItemValues.get(itemIndex).model, 0, newRect.centerX(), newRect.centerY(), 0);
					
					if(mType == Type.IN) {
						// With the 90-degree perspective angle, the turn runs from 90 × 2.5 = 225
						// degrees at curve ratio 0 to 90 × 8 = 720 degrees at curve ratio 1, which
						// equals no rotation, so the character ends face-on.
						currentAngle = mPerspectiveAngle * (2.5f + curveRatio*(5.5f));
						
						// Hidden while the ratio is zero or below; once the ratio rises, the
						// opacity left by reset() applies.
						if(currentRatio <= 0) {
							mItemValues.get(itemIndex).opacity = 0.0f;
						}
						
					} else {
						// OUT turns from 0 to 90 degrees, ending edge-on, and fades only in the
						// last tenth: at ratio 0.95 the opacity is (1 - 0.95) × 10 = 0.5, reaching
						// 0 at ratio 1.
						currentAngle = mPerspectiveAngle * curveRatio;
						
						if (currentRatio < 0.9f) {
							mItemValues.get(itemIndex).opacity = 1.0f;
						} else {
							mItemValues.get(itemIndex).opacity = (1.0f-currentRatio)*10;
						} 
					}

					Matrix.rotateM(mItemValues.get(itemIndex).model, 0, currentAngle, 0, 1, 0);
					Matrix.translateM(mItemValues.get(itemIndex).model, 0, -newRect.centerX(), -newRect.centerY(), -0);
					
					itemIndex++;
				}
			}
		}
	}
	
	protected void init() {
		
		// initCurve reads mType, so the constructor must assign the type before calling init().
		initCurve();
		
		initDefaultDurationFrame();
		// Must follow initDefaultDurationFrame, since each entry divides by the frame count; a
		// count of zero would make the entries NaN or infinite.
		initSectionAnimationDuration();
		
		initAngleCurveList();
		
		initPerspectiveValue();

		mProjectionMode = ProjectionMode.ITEM;
	}
	
	protected void initAngleCurveList() {
		mSectionAngleCurveList = new ArrayList<>();

		AGBezierRatio angleCurve;
		AGBezierRatio secondAngleCurve;

		angleCurve = new AGBezierRatio();
		angleCurve.setStartForce(new AGPointD(0.43, 0));
		angleCurve.setEndForce(new AGPointD(0.64, 1));
		angleCurve.calculate();
		
		secondAngleCurve = new AGBezierRatio();
		secondAngleCurve.setStartForce(new AGPointD(0.33, 0));
		secondAngleCurve.setEndForce(new AGPointD(0.74, 1));
		secondAngleCurve.calculate();

		mSectionAngleCurveList.add(angleCurve);
		mSectionAngleCurveList.add(secondAngleCurve);
	}
	
	protected void initCurve() {
		AGBezierRatio curve = new AGBezierRatio();
		
		if(mType == Type.IN) {
			curve.setStartForce(new AGPointD(0.17, 0));
			curve.setEndForce(new AGPointD(0.4, 1));
		} else {
			curve.setStartForce(new AGPointD(0, 0));
			curve.setEndForce(new AGPointD(1, 1));
		}
		
		curve.calculate();

		mCurve = curve;
	}
	
	/**
	 * 섹션별 애니메이션 시간 설정
	 * */
	protected void initDefaultDurationFrame() {
		mDefaultInAnimationDurationFrame = 20;
	}
	
	protected void initPerspectiveValue() {
		mPerspectiveAngle = 90.0f;
	}
	
	protected void initSectionAnimationDuration() {
		mSectionAnimationDurationList = new ArrayList<Float>();

		// Cumulative section boundaries as fractions of the 20-frame length: 0, 0.2, 0.35, 0.55,
		// 0.7, 0.85 and 1.0.
		mSectionAnimationDurationList.add((float)0/mDefaultInAnimationDurationFrame);
		mSectionAnimationDurationList.add((float)4/mDefaultInAnimationDurationFrame);
		mSectionAnimationDurationList.add((float)7/mDefaultInAnimationDurationFrame);
		mSectionAnimationDurationList.add((float)11/mDefaultInAnimationDurationFrame);
		mSectionAnimationDurationList.add((float)14/mDefaultInAnimationDurationFrame);
		mSectionAnimationDurationList.add((float)17/mDefaultInAnimationDurationFrame);
		mSectionAnimationDurationList.add((float)20/mDefaultInAnimationDurationFrame);
	}

	@Override
	public void initValuesBack() {
		super.initValuesBack();
	}
}
