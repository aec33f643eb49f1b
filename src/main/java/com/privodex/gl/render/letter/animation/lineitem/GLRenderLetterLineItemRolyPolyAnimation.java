/*
 * Animates each letter of a text block, indexing items in one flat line, word, item order. IN mode
 * swings every letter about the X axis around a pivot just below its baseline, through a chain of
 * eased angle sections, while it becomes opaque almost at once. OUT mode fades each letter over
 * its own random share of the time range, taken from mFadeRandomList. Before position 33333,
 * animateChangeTo first shows the starting pose through animateChangeReady, and animateChangeEnd
 * clears that flag. setRandomArray keeps the fade list the same size as the item count and stores
 * it back on the animated object's value.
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

public class GLRenderLetterLineItemRolyPolyAnimation extends GLRenderLetterLineItemAnimation {

    /**
     * One fade duration per item, as a fraction of that item's time range, read by flat item
     * index; setRandomArray keeps one entry at exactly 1.0.
     */
    protected List<Float> mFadeRandomList;
    /**
     * Section boundaries as fractions of an item's range: 0, 0.2, 0.35, 0.55, 0.7, 0.85, 1.0
     * (frame counts divided by 20).
     */
    protected List<Float> mSectionAnimationDurationList;
    /**
     * X-axis angles in degrees at each section boundary; getSectionTarget reads entries index and
     * index + 1, so only the first seven are reached.
     */
    protected List<Float> mSectionTargetXDegreeList;
    protected List<AGBezierRatio> mSectionAngleCurveList;

    public enum Type {
        IN(0),OUT(1);
        private final int value;
        Type(final int value) {
            this.value = value;
        }
    };

    protected Type mType;

    protected float mPerspectiveTargetValue;
    protected float mDefaultInAnimationDurationFrame;

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd, so the early ready pose is shown
     * only once per run.
     */
    protected boolean isAlreadyReady = false;

    public GLRenderLetterLineItemRolyPolyAnimation(GLContext context, double animationStartTime, double animationEndTime, Type type, List<Float> fadeRandomList) {
        super(context, animationStartTime, animationEndTime);
        mType = type;
        mFadeRandomList = fadeRandomList;
        init();
    }

    /**
     * Copies the animation settings from another roly-poly instance without calling init; the
     * lists are shared by reference, not copied.
     */
    public GLRenderLetterLineItemRolyPolyAnimation(GLRenderLetterAnimation animation) {
        super(animation);
        if (animation instanceof GLRenderLetterLineItemRolyPolyAnimation) {
            GLRenderLetterLineItemRolyPolyAnimation rolyPoly = (GLRenderLetterLineItemRolyPolyAnimation) animation;
            mType = rolyPoly.mType;
            mFadeRandomList = rolyPoly.mFadeRandomList;
            mDefaultInAnimationDurationFrame = rolyPoly.mDefaultInAnimationDurationFrame;
            mSectionAnimationDurationList = rolyPoly.mSectionAnimationDurationList;
            mSectionTargetXDegreeList = rolyPoly.mSectionTargetXDegreeList;
            mSectionAngleCurveList = rolyPoly.mSectionAngleCurveList;
        }
    }

    @Override
    protected float defaultFov() {
        return 132.0f;
    }

    /**
     * initDefaultDurationFrame must run before initSectionAnimationDuration, which divides by it;
     * with 0 the boundaries would be NaN or Infinity.
     */
    protected void init() {
        initCurve();
        initDefaultDurationFrame();
        initSectionAnimationDuration();
        initSectionTargetXAngle();
        initAngleCurveList();
        initPerspectiveValue();

        mProjectionMode = ProjectionMode.ITEM;
    }

    protected void initCurve() {
        AGBezierRatio curve = new AGBezierRatio();
        curve.setStartForce(new AGPointD(0.0, 0.0));
        curve.setEndForce(new AGPointD(1.0, 1.0));
        curve.calculate();
        mCurve = curve;
    }

    protected void initDefaultDurationFrame() {
        mDefaultInAnimationDurationFrame = 20;
    }

    protected void initPerspectiveValue() {
        mPerspectiveTargetValue = 100.0f;
    }

    protected void initSectionAnimationDuration() {
        mSectionAnimationDurationList = new ArrayList<>();
        mSectionAnimationDurationList.add(0 / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(4.0f  / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(7.0f  / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(11.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(14.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(17.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(20.0f / mDefaultInAnimationDurationFrame);
    }

    protected void initSectionTargetXAngle() {
        mSectionTargetXDegreeList = new ArrayList<>();
        mSectionTargetXDegreeList.add(-65.0f);      // 0frame - XCross
        mSectionTargetXDegreeList.add(0.0f);        // 4 frame
        mSectionTargetXDegreeList.add(15.0f);       // 7 frame
        mSectionTargetXDegreeList.add(-10.0f);      // 11 frame
        mSectionTargetXDegreeList.add(0.0f);
        mSectionTargetXDegreeList.add(2.5f);
        mSectionTargetXDegreeList.add(0.0f);
        mSectionTargetXDegreeList.add(0.0f);
    }

    /**
     * One easing curve per section, matched by index with the boundary list, so six curves cover
     * the seven boundaries.
     */
    protected void initAngleCurveList() {
        mSectionAngleCurveList = new ArrayList<>();
        AGBezierRatio angleCurve1 = new AGBezierRatio();
        angleCurve1.setStartForce(new AGPointD(0.43, 0.00));
        angleCurve1.setEndForce(new AGPointD(0.64, 1.00));
        angleCurve1.calculate();

        AGBezierRatio angleCurve2 = new AGBezierRatio();
        angleCurve2.setStartForce(new AGPointD(0.33, 0.00));
        angleCurve2.setEndForce(new AGPointD(0.74, 1.00));
        angleCurve2.calculate();

        AGBezierRatio angleCurve3 = new AGBezierRatio();
        angleCurve3.setStartForce(new AGPointD(0.33, 0.00));
        angleCurve3.setEndForce(new AGPointD(0.64, 1.00));
        angleCurve3.calculate();

        AGBezierRatio angleCurve4 = new AGBezierRatio();
        angleCurve4.setStartForce(new AGPointD(0.33, 0.06));
        angleCurve4.setEndForce(new AGPointD(0.64, 1.00));
        angleCurve4.calculate();

        AGBezierRatio angleCurve5 = new AGBezierRatio();
        angleCurve5.setStartForce(new AGPointD(0.33, 0.06));
        angleCurve5.setEndForce(new AGPointD(0.64, 1.00));
        angleCurve5.calculate();

        AGBezierRatio angleCurve6 = new AGBezierRatio();
        angleCurve6.setStartForce(new AGPointD(0.33, 0.06));
        angleCurve6.setEndForce(new AGPointD(0.64, 1.00));
        angleCurve6.calculate();

        mSectionAngleCurveList.add(angleCurve1);
        mSectionAngleCurveList.add(angleCurve2);
        mSectionAngleCurveList.add(angleCurve3);
        mSectionAngleCurveList.add(angleCurve4);
        mSectionAngleCurveList.add(angleCurve5);
        mSectionAngleCurveList.add(angleCurve6);
    }

    @Override
    public void refreshAnimation() {
        // Runs after the base refresh so the fade list is padded or trimmed to the current item
        // count.
        super.refreshAnimation();

        setRandomArray();
    }

    @Override
    public void change(final LetterText letterText, final Time duration, final Time offset, final double speed) {
        // Adopts the fade list stored on the new text's value; with a null text the current list
        // is kept.
        super.change(letterText, duration, offset, speed);

        if (letterText != null) {
            mFadeRandomList = letterText.getValue().getFadeRandomList();
        }
    }

    @Override
    public void animateChangeTo(Time position) {
        // Early positions before the first ready call only place letters in their starting pose;
        // once the flag is set, later early positions animate normally.
        if (!isAlreadyReady && position.value < 33333) {
            animateChangeReady();
            return;
        }

        // Guards the OUT branch below, which indexes this list per item.
        if (mFadeRandomList.isEmpty()) {
            setRandomArray();
        }

        mTextValue.reset();

        int iterator = 0;

        for (int i = 0; i < mTotalLineCount; i++) {
            LetterLine line = mAnimateObject.getLine(i);

            for (int j = 0; j < line.size(); j++) {
                LetterWord word = line.getWord(j);

                for (int k = 0; k < word.size(); k++) {
                    mItemValues.get(iterator).reset();
                    LetterItem item = word.getItem(k);
                    AGRectF frame = item.getItemFrame(0.0f, 2.0f);

                    // The flat iterator keeps mItemValues, mTimeRanges and mFadeRandomList aligned
                    // with the nested line, word, item walk, so each needs an entry for every
                    // item.
                    float ratio = mTimeRanges.get(iterator).getRatioF(position);

                    if(mType == Type.IN) {
                        // Opacity reaches 1 once ratio is at least about 0.0101, so letters appear
                        // right at the start of their swing.
                        mItemValues.get(iterator).opacity = ratio * 99f > 1.0f ? 1.0f : ratio * 99f;

                        Matrix.translateM(mItemValues.get(iterator).model, 0, frame.centerX(), frame.bottom() + (frame.height() * 0.14f), -0);
                        float sectionTargetDegree = getSectionTarget(ratio);
                        Matrix.rotateM(mItemValues.get(iterator).model, 0, sectionTargetDegree, 1.0f, 0.0f, 0.0f);
                        Matrix.translateM(mItemValues.get(iterator).model, 0, -frame.centerX(), -(frame.bottom() + (frame.height() * 0.14f)), 0);
                    }
                    else {
                        float fadeOutDuration = mFadeRandomList.get(iterator);
                        // Simplifies to 1 - ratio / f; with f = 0.5, ratio 0.25 gives 0.5 and any
                        // ratio of 0.5 or more clamps to 0, while f = 1.0 fades across the whole
                        // range.
                        float opacity = ((1.0f - ratio - 1.0f) + fadeOutDuration) / fadeOutDuration;
                        mItemValues.get(iterator).opacity = opacity < 0.0f ? 0.0f : opacity;
                    }

                    iterator++;
                }
            }
        }
    }

    /**
     * Picks the section holding ratio and eases from that section's start angle to its end angle;
     * any ratio at or past 0.85 falls into the last section.
     */
    protected float getSectionTarget(float ratio) {
        int index = 0;
        if(ratio >= mSectionAnimationDurationList.get(0) && ratio < mSectionAnimationDurationList.get(1))
            index = 0;
        else if(ratio >= mSectionAnimationDurationList.get(1) && ratio < mSectionAnimationDurationList.get(2))
            index = 1;
        else if(ratio >= mSectionAnimationDurationList.get(2) && ratio < mSectionAnimationDurationList.get(3))
            index = 2;
        else if(ratio >= mSectionAnimationDurationList.get(3) && ratio < mSectionAnimationDurationList.get(4))
            index = 3;
        else if(ratio >= mSectionAnimationDurationList.get(4) && ratio < mSectionAnimationDurationList.get(5))
            index = 4;
        else
            index = 5;

        float prevTiming = mSectionAnimationDurationList.get(index);
        float nextTiming = mSectionAnimationDurationList.get(index + 1);

        float duration = (nextTiming - prevTiming);
        float sectionUsedRatio = (ratio - prevTiming) / duration;
        // sectionUsedRatio runs 0 to 1 across the section, so remainingValue runs 1 to 0 and the
        // curve is read backwards.
        float remainingValue = duration > 0.0f ? 1.0f - sectionUsedRatio : sectionUsedRatio;

        float curveTargetValue = (float) mSectionAngleCurveList.get(index).getRatioValue(remainingValue);

        float angle = mSectionTargetXDegreeList.get(index + 1) - mSectionTargetXDegreeList.get(index);
        // The conditional gives the absolute angle difference; changeDirection turns it back into
        // start minus end, so the result is end + curve * (start - end).
        float reverseRatio = changeDirection(index)*(angle > 0 ? angle : mSectionTargetXDegreeList.get(index) - mSectionTargetXDegreeList.get(index + 1));
        // Example for section 0 (-65 to 0): reverseRatio is -65, so a curve value of 1 gives -65
        // and 0 gives 0; section 2 (15 to -10) gives 25 * value - 10.
        return curveTargetValue * reverseRatio + mSectionTargetXDegreeList.get(index + 1);

    }

    @Override
    public void animateChangeReady() {
        // Draws the pose at ratio 0 for every item and then syncs the fade list if it is empty.
        isAlreadyReady = true;

        mTextValue.reset();

        int iterator = 0;

        for (int i = 0; i < mTotalLineCount; i++) {
            LetterLine line = mAnimateObject.getLine(i);

            for (int j = 0; j < line.size(); j++) {
                LetterWord word = line.getWord(j);

                for (int k = 0; k < word.size(); k++) {
                    mItemValues.get(iterator).reset();

                    // IN letters start hidden and tilted to the first target, -65 degrees; OUT
                    // letters keep their reset values and stay visible.
                    if(mType == Type.IN) {
                        mItemValues.get(iterator).opacity = 0.0f;
                        AGRectF frame = word.getItem(k).getItemFrame(0.0f, 2.0f);
                        Matrix.translateM(mItemValues.get(iterator).model, 0, frame.centerX(), frame.bottom() + (frame.height() * 0.14f), -0);
                        Matrix.rotateM(mItemValues.get(iterator).model, 0, mSectionTargetXDegreeList.get(0), 1.0f, 0.0f, 0.0f);
                        Matrix.translateM(mItemValues.get(iterator).model, 0, -frame.centerX(), -(frame.bottom() + (frame.height() * 0.14f)), 0);
                    }
                    iterator++;
                }
            }
        }

        if (mFadeRandomList.isEmpty()) {
            setRandomArray();
        }
    }

    @Override
    public void animateChangeEnd() {
        // Clearing the flag lets the next run show the ready pose again.
        isAlreadyReady = false;

        mTextValue.reset();

        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();

            // OUT letters stay hidden after the end; IN letters keep their reset state.
            if(mType == Type.OUT) {
                mItemValues.get(i).opacity = 0.0f;
            }
        }
    }

    /**
     * Returns +1 for sections 2 and 5, the ones whose target angle decreases (15 to -10, 2.5 to
     * 0), which gives the right sign in getSectionTarget; changing the angle list means changing
     * this too.
     */
    protected float changeDirection(int index)
    {
        return index == 2 || index == 5 ? 1.0f : -1.0f;
    }
    protected float fadeOutDurationRandomValue() {
        int min = 28000;
        int max = 100000;
        // Math.random() scaled to [28000, 100001), then divided by 1000 and by 100, gives a
        // fraction in [0.28, about 1.00001).
        double randomValue = Math.random() * (max - min + 1) + min;
        return (float)(randomValue / 1000) / 100.0f;
    }

    protected void setRandomArray() {
        // A list already matching the item count returns here unchanged, skipping both the resize
        // and the 1.0 check.
        if (mFadeRandomList.size() == mTotalItemCount)
            return;

        // Missing entries get fresh random durations at the end; extra entries are dropped from
        // the end.
        if(mFadeRandomList.size() < mTotalItemCount) {
            int loopCount = mTotalItemCount - mFadeRandomList.size();

            for (int i = 0; i < loopCount; i++) {
                mFadeRandomList.add(fadeOutDurationRandomValue());
            }
        }
        else {
            int loopCount = mFadeRandomList.size() - mTotalItemCount;

            for (int i = 0; i < loopCount; i++) {
                mFadeRandomList.remove(mFadeRandomList.size() - 1);
            }
        }

        // Only an exact 1.0 counts; random values close to 1.0 do not.
        boolean needReArange = true;

        for(int i = 0; i < mFadeRandomList.size(); i++){
            if(1.0f == mFadeRandomList.get(i)) {
                needReArange = false;
                break;
            }
        }

        // make sure at least one item fades over the full duration
        if(needReArange) {
            // Replaces one random position with 1.0 in a new list, so the list passed in through
            // the constructor or change is left as it was.
            int randomNumber = (int)(Math.random() * mFadeRandomList.size());
            List<Float> reformedList = new ArrayList<>();

            for (int j = 0; j < mFadeRandomList.size(); j++) {
                if(j == randomNumber) {
                    reformedList.add(1.0f);
                }
                else {
                    reformedList.add(mFadeRandomList.get(j));
                }
            }

            mFadeRandomList = reformedList;
        }
        // Writes the resized list back so the animated object's value holds the same durations.
        mAnimateObject.getValue().setFadeRandomList(mFadeRandomList);
    }
}
