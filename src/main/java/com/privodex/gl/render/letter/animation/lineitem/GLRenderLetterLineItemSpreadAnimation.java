/*
 * Moves each letter item sideways along its line, so that the items of a line start or finish
 * bunched toward the line middle or spread away from it, while the line fades in or out. change()
 * records how many items each line holds and the widest non-spacing item width, and the animate
 * methods read both. animateChangeReady and animateChangeEnd put the items and line opacities at
 * the start or end state. animateChangeTo scales each item's full offset by an eased per-item time
 * ratio. Items are addressed by one flat index that runs across all lines.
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

public class GLRenderLetterLineItemSpreadAnimation extends GLRenderLetterLineItemAnimation {

	/**
	 * NARROW_TO_NORMAL gives items left of the line middle a positive x offset and items right of
	 * it a negative one, pulling them inward. NORMAL_TO_WIDE flips both signs, pushing them
	 * outward.
	 */
	public enum SpreadType {
		NARROW_TO_NORMAL(0), NORMAL_TO_WIDE(1);

		private final int value;
		private SpreadType(final int newValue) {
			value = newValue;
		}
	}

	/**
	 * IN animates from the offset positions back to rest while the line fades in. OUT animates
	 * from rest to the offset positions while the line fades out.
	 */
	public enum Type {
		IN(0), OUT(1);

		private final int value;
		private Type(final int newValue) {
			value = newValue;
		}
	}

	protected float mTargetItemMoveDistance;
	protected SpreadType mSpreadType;
	protected Type mType;
	
	/**
	 * Item count per line, spacing items included, indexed by line. The animate methods index it,
	 * so change() must have run with a non-null text first.
	 */
	protected int[] mLineItemCounts;
	
	/**
	 * Set by animateChangeReady and cleared by animateChangeEnd, so that early frames re-prepare
	 * the start state only once per run.
	 */
	protected boolean isAlreadyReady = false;
	
	/**
	 * Widest non-spacing item of the text last passed to change().
	 */
	protected float mItemWidth;
	
	/**
	 * init() comes last because initCurve picks its control points from mSpreadType and mType.
	 */
	public GLRenderLetterLineItemSpreadAnimation(GLContext context, double inFrameRate, double outFrameRate, SpreadType spreadType, Type type, float targetItemMoveDistance) {
		super(context, inFrameRate, outFrameRate);

		mSpreadType = spreadType;
		mType = type;
		mTargetItemMoveDistance = targetItemMoveDistance;
		
		init();
	}

	/**
	 * Fields are copied only when the source is this same class. init() is not called, and the
	 * line counts and item width are not copied, so change() must still run before animating.
	 */
	public GLRenderLetterLineItemSpreadAnimation(GLRenderLetterAnimation letterAnimation) {
		super(letterAnimation);
		
		if (letterAnimation instanceof GLRenderLetterLineItemSpreadAnimation) {
			GLRenderLetterLineItemSpreadAnimation letterLineItemAnimation = (GLRenderLetterLineItemSpreadAnimation)letterAnimation;
			mType = letterLineItemAnimation.mType;
			mSpreadType = letterLineItemAnimation.mSpreadType;
			mTargetItemMoveDistance = letterLineItemAnimation.mTargetItemMoveDistance;
		}

	}
	
	@Override
	public void animateChangeEnd() {
		
		// Clearing the flag lets the next early frame in animateChangeTo prepare the start state
		// again.
		isAlreadyReady = false;
		
		float itemLeftMoveDistaceX;
		
		int itemIndex = 0;
        for(int i = 0; i < mAnimateObject.getLineCount(); i++) {
        	LetterLine drawObject = mAnimateObject.getLine(i);
        	
        	if (mType == Type.IN) {
        		mLineValues.get(i).opacity = 1.0f;
        	} else {
        		mLineValues.get(i).opacity = 0.0f;
        	}
        	
        	int itemIndexInline = 0;
        	for(int j = 0; j < drawObject.size(); j++) {
        		LetterWord word = drawObject.getWord(j);
        		for(int k = 0; k < word.size(); k++) {
        			mItemValues.get(itemIndex).reset();

        			itemLeftMoveDistaceX = mItemWidth;
        			
        			// Only OUT leaves items displaced at the end; IN items stay at rest after
        			// reset().
        			if (mType == Type.OUT) {
            			if (mSpreadType == SpreadType.NARROW_TO_NORMAL){
            				// With c items and half = c / 2 by integer division, c = 4 gives the
            				// inline indices 0..3 the multiples +2, +1, -1, -2 of width ×
            				// distance. With c = 5 they get +2, +1, 0, -1, -2, so the middle item
            				// does not move.
            				if(itemIndexInline>= mLineItemCounts[i] / 2) {
            					if(mLineItemCounts[i] % 2 == 0){
            						itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2 + 1);
            					}
            					else {
            						itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2);
            					}
            				} else {
            					itemLeftMoveDistaceX *= mTargetItemMoveDistance * (mLineItemCounts[i] / 2 - itemIndexInline);
            				}
            			}
            			else {
            				if (itemIndexInline >= mLineItemCounts[i] / 2) {
            					if(mLineItemCounts[i] % 2 == 0){
            						itemLeftMoveDistaceX *= mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2 + 1);
            					}
            					else {
            						itemLeftMoveDistaceX *= mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2);
            					}
            				} else {
            					itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (mLineItemCounts[i] / 2 - itemIndexInline);
            				}
            			}
                		Matrix.translateM(mItemValues.get(itemIndex).model, 0, itemLeftMoveDistaceX, 0.0f, 0.0f);
        			}

        			itemIndex++;
                	itemIndexInline++;
        		}
        	}
        }
		
        mTextValue.opacity = 1.0f;
	}
	
	@Override
	public void animateChangeReady() {
		
		// Marks the start state as applied so animateChangeTo stops diverting early frames here.
		isAlreadyReady = true;

		float itemLeftMoveDistaceX;
		
		int itemIndex = 0;
        for(int i = 0; i < mAnimateObject.getLineCount(); i++) {
        	LetterLine drawObject = mAnimateObject.getLine(i);
        	
        	if (mType == Type.IN) {
        		mLineValues.get(i).opacity = 0.0f;
        	} else {
        		mLineValues.get(i).opacity = 1.0f;
        	}
        	
        	int itemIndexInline = 0;
        	for(int j = 0; j < drawObject.size(); j++) {
        		LetterWord word = drawObject.getWord(j);
        		for(int k = 0; k < word.size(); k++) {
        			mItemValues.get(itemIndex).reset();

        			itemLeftMoveDistaceX = mItemWidth;
        			
        			// IN starts displaced, mirroring animateChangeEnd, which displaces only for
        			// OUT.
        			if (mType == Type.IN) {
            			if (mSpreadType == SpreadType.NARROW_TO_NORMAL){
            				if(itemIndexInline>= mLineItemCounts[i] / 2) {
            					if(mLineItemCounts[i] % 2 == 0){
            						itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2 + 1);
            					} else {
            						itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2);
            					}
            				} else {
            					itemLeftMoveDistaceX *= mTargetItemMoveDistance * (mLineItemCounts[i] / 2 - itemIndexInline);
            				}
            			} else {
            				if (itemIndexInline >= mLineItemCounts[i] / 2) {
            					if (mLineItemCounts[i] % 2 == 0) {
            						itemLeftMoveDistaceX *= mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2 + 1);
            					} else {
            						itemLeftMoveDistaceX *= mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2);
            					}
            				} else {
            					itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (mLineItemCounts[i] / 2 - itemIndexInline);
            				}
            			}
            			Matrix.translateM(mItemValues.get(itemIndex).model, 0, itemLeftMoveDistaceX, 0.0f, 0.0f);
        			}
        			
        			itemIndex++;
                	itemIndexInline++;
        		}
        	}
        }
		
        mTextValue.opacity = 1.0f;
	}
	
	
	@Override
	public void animateChangeTo(Time time) {
		// Frames whose time value is below 33333 only apply the start state, and only if it has
		// not been applied yet. No offsets are computed for them.
		if (!this.isAlreadyReady && time.value < 33333L) {
			this.animateChangeReady();
			return;
		}
		
		float exactRatio;
		float itemLeftMoveDistaceX;
		
		int itemIndex = 0;
        for(int i = 0; i < mAnimateObject.getLineCount(); i++) {
        	LetterLine drawObject = mAnimateObject.getLine(i);
        	
        	int itemIndexInline = 0;
        	for(int j = 0; j < drawObject.size(); j++) {
        		LetterWord word = drawObject.getWord(j);
        		for(int k = 0; k < word.size(); k++) {
        			mItemValues.get(itemIndex).reset();

        			itemLeftMoveDistaceX = mItemWidth;
        			
        			// Each item has its own time range, so items can be staggered. The ratio feeds
        			// both the curve and the line fade.
        			exactRatio = mTimeRanges.get(itemIndex).getRatioF(time);
        			
        			float animateVaule = (float)mCurve.getRatioValue(exactRatio);
        			
        			// The line fade is driven by the ratio of the line's first item, once per
        			// line.
        			if (itemIndexInline == 0) {
        				setLineAlpha(exactRatio, i);
        			}
        			
        			// Inverting the eased value for IN makes the offset shrink from full to zero;
        			// OUT grows it from zero to full.
        			if (mType == Type.IN) {
        				animateVaule = 1.0f - animateVaule;
        			}
        			
        			if (mSpreadType == SpreadType.NARROW_TO_NORMAL){
        				if(itemIndexInline>= mLineItemCounts[i] / 2) {
        					if(mLineItemCounts[i] % 2 == 0){
        						itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2 + 1);
        					}
        					else {
        						itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2);
        					}
        				} else {
        					itemLeftMoveDistaceX *= mTargetItemMoveDistance * (mLineItemCounts[i] / 2 - itemIndexInline);
        				}
        			}
        			else {
        				if (itemIndexInline >= mLineItemCounts[i] / 2) {
        					if(mLineItemCounts[i] % 2 == 0){
        						itemLeftMoveDistaceX *= mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2 + 1);
        					}
        					else {
        						itemLeftMoveDistaceX *= mTargetItemMoveDistance * (itemIndexInline - mLineItemCounts[i] / 2);
        					}
        				} else {
        					itemLeftMoveDistaceX *= -mTargetItemMoveDistance * (mLineItemCounts[i] / 2 - itemIndexInline);
        				}
        			}
            		// The full offset is computed as in animateChangeEnd and then scaled. With
            		// width 10, distance 1, an item two places left of the middle,
            		// NARROW_TO_NORMAL and an eased value of 0.5, the shift is 20 × 0.5 = 10.
            		Matrix.translateM(mItemValues.get(itemIndex).model, 0, itemLeftMoveDistaceX * animateVaule, 0.0f, 0.0f);

            		itemIndex++;
                	itemIndexInline++;
        		}
        	}
        }
		
        mTextValue.opacity = 1.0f;
	}
	
	@Override
	public void change(LetterText animationObject, Time duration, Time offset, double speed) {
		super.change(animationObject, duration, offset, speed);
		
		// A null text leaves the previous counts and width in place.
		if (animationObject != null) {
        	mLineItemCounts = new int[animationObject.getLineCount()];
        	mItemWidth = 0;
        	
        	for(int i = 0; i < animationObject.getLineCount(); i++) {
        		LetterLine drawObject = animationObject.getLine(i);
        		for(int j = 0; j < drawObject.size(); j++) {
        			LetterWord word = drawObject.getWord(j);
        			// Spacing items are counted because the animate loops give every item, spacing
        			// included, an inline slot.
        			mLineItemCounts[i] += word.size();
        				
        			for(int k = 0; k < word.size(); k++) {
        				LetterItem item = word.getItem(k);
        				// Only non-spacing items set the width, and every item's offset is a
        				// multiple of this one shared width.
        				if(!item.isSpacing() && item.getItemFrame(0.0f, 2.0f).width() > mItemWidth) mItemWidth = item.getItemFrame(0.0f, 2.0f).width();
        			}
        		}

        	}
        }
	}
	
	protected void init() {
		initCurve();
	}
	
	protected void initCurve() {
		AGBezierRatio bezierCurve = new AGBezierRatio();

		// Easing control points are chosen per spread type and direction, then calculate() must
		// run before the curve is used.
		if (mSpreadType == SpreadType.NORMAL_TO_WIDE) {
			if (mType == Type.IN) {
				bezierCurve.setStartForce(new AGPointD(0.38, 0));
				bezierCurve.setEndForce(new AGPointD(0.46, 1));
			} else {
				bezierCurve.setStartForce(new AGPointD(1, 0));
				bezierCurve.setEndForce(new AGPointD(0.66, 1));
			}
		} else if (mSpreadType == SpreadType.NARROW_TO_NORMAL) {
			if (mType == Type.IN) {
				bezierCurve.setStartForce(new AGPointD(0.35, 0));
				bezierCurve.setEndForce(new AGPointD(0, 1));
			} else {
				bezierCurve.setStartForce(new AGPointD(1, 0));
				bezierCurve.setEndForce(new AGPointD(0.65, 1));
			}
		} else {
			bezierCurve.setStartForce(new AGPointD(0, 0));
			bezierCurve.setEndForce(new AGPointD(1, 1));
		}

        bezierCurve.calculate();
        
        mCurve = bezierCurve;
	}
	
	/**
	 * Sets the line opacity from the ratio of its first item. Both spread types use the same
	 * thresholds.
	 */
	protected void setLineAlpha(float exactRatio, int lineIndex) {
		float diff = 1f;

		if (mSpreadType == SpreadType.NORMAL_TO_WIDE) {
			if (mType == Type.IN) {
				// IN ramps linearly over the first 0.8/3 ≈ 0.267 of the ratio: a ratio of 0.133
				// gives opacity 0.5, and anything above 0.267 gives 1.
				if (exactRatio > diff/3f*0.8f) {
					mLineValues.get(lineIndex).opacity = 1f;
				} else {
					float newValue = exactRatio/(diff/3f*0.8f);
					mLineValues.get(lineIndex).opacity = newValue;
				}
			} else {
				// OUT keeps the current opacity up to a ratio of 0.5/0.9 ≈ 0.556. After that,
				// opacity is 1 minus (ratio − 1/3) / 0.556, capped so it bottoms out at 0. A ratio
				// of 0.7 gives 1 − 0.66 = 0.34, and any ratio from about 0.889 on gives 0.
				if (exactRatio > diff*0.5f/0.9f) {
					float newValue = (exactRatio - diff/3f)/(diff*0.5f/0.9f);
					if (newValue > 1) {
						newValue = 1;
					}
					mLineValues.get(lineIndex).opacity = 1f - newValue;
				}
			}
		} else {
			if (mType == Type.IN) {
				if (exactRatio > diff/3f*0.8f) {
					mLineValues.get(lineIndex).opacity = 1f;
				} else {
					float newValue = exactRatio/(diff/3f*0.8f);
					mLineValues.get(lineIndex).opacity = newValue;
				}
			} else {
				if (exactRatio > diff*0.5f/0.9f) {
					float newValue = (exactRatio - diff/3f)/(diff*0.5f/0.9f);
					if (newValue > 1) {
						newValue = 1;
					}
					mLineValues.get(lineIndex).opacity = 1f - newValue;
				}
			}
		}
	}
}
