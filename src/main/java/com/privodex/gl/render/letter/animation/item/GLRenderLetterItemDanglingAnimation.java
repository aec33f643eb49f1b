/*
 * Drives a per-letter animation in which each letter, after its own start delay, fades in and
 * moves through timed sections of vertical offset and squash-and-stretch scaling before coming to
 * rest. change() records the tallest letter height and takes the text's start-delay list.
 * animateChangeTo() then walks lines, words and letters with one running index into mTimeRanges,
 * mItemValues and mStartRandomList. For each letter it builds the model matrix from
 * getSectionTargetTransform, getSectionTargetXScale and getSectionTargetYScale, and sets the
 * opacity from getAlphaRatio. animateChangeReady() hides everything before motion starts, and
 * animateChangeEnd() clears the ready flag so that the next run hides the letters again. init()
 * builds the section boundaries, offsets, scales and curves, or the second constructor shares them
 * by reference with another instance of this class.
 */
package com.privodex.gl.render.letter.animation.item;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterItemDanglingAnimation extends GLRenderLetterItemAnimation {

    /**
     * Six section boundaries in the same units as itemRatio minus the start delay; section s runs
     * from entry s to entry s+1, and elapsed time beyond the last entry falls into the resting
     * sixth section.
     */
    protected List<Float> mSectionAnimationDurationList; // 시간은 0 부터 시작

    protected float[] mSectionTargetYPositionRatioList;
    /**
     * Scale targets per boundary; the scale getters interpolate linearly from entry s to entry s+1
     * while inside section s.
     */
    protected float[] mSectionTargetXScaleRatioList;
    protected float[] mSectionTargetYScaleRatioList;

    /**
     * One easing curve per section, indexed by the same sectionOrder that
     * getSectionTargetTransform computes.
     */
    protected AGBezierRatio[] mSectionTransformCurveList;

    /**
     * Fade-in length in the same ratio units as the section boundaries, 8 of 60 frames.
     */
    protected float mAlphaDuration;
    /**
     * Frame count that every frame value, including each start delay, is divided by to become a
     * ratio.
     */
    protected float mDefaultInAnimationDurationFrame;

    /**
     * Start delay per letter in frames, indexed by the letter's running index in line, word,
     * letter order.
     */
    protected List<Float> mStartRandomList;

    /**
     * Tallest letter frame height from the last change(); every vertical offset is a multiple of
     * it, so with no letters it is 0 and nothing moves.
     */
    protected float mMaxHeight;
    protected int mHorizontalItemMaxCount;

    protected List<List> mItemSectionVerticalMoveList;
    /**
     * Set by animateChangeReady() and cleared by animateChangeEnd(); while false, an early
     * animateChangeTo() call only hides the letters.
     */
    protected boolean isAlreadyReady = false;

    /**
     * Vertical offsets in units of mMaxHeight, seven per type so that section s can read entries s
     * and s+1; even running indexes use A and odd ones use B.
     */
    protected List<Float> mATypeTargetYPositionRatioList;
    protected List<Float> mBTypeTargetYPositionRatioList;

    /**
     * Copies the given delays into a new list, so later resizing leaves the caller's list alone,
     * then builds the section tables.
     */
    public GLRenderLetterItemDanglingAnimation(GLContext glContext, double durationFrame, List<Float> startRandomList) {
        super(glContext, durationFrame);

        mStartRandomList = new ArrayList<>(startRandomList);

        init();
    }

    public GLRenderLetterItemDanglingAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // Lists and arrays are shared with the source, not copied, so resizing mStartRandomList
        // here also resizes the source's list. When the source is another type, init() sets these
        // fields and the delay list starts empty.
        if (animation instanceof GLRenderLetterItemDanglingAnimation) {
            GLRenderLetterItemDanglingAnimation itemDanglingAnimation = (GLRenderLetterItemDanglingAnimation) animation;

            mDefaultInAnimationDurationFrame = itemDanglingAnimation.mDefaultInAnimationDurationFrame;

            mSectionTargetYPositionRatioList = itemDanglingAnimation.mSectionTargetYPositionRatioList; // 필요 없을 듯
            mSectionAnimationDurationList = itemDanglingAnimation.mSectionAnimationDurationList;
            mSectionTransformCurveList = itemDanglingAnimation.mSectionTransformCurveList;
            mHorizontalItemMaxCount = itemDanglingAnimation.mHorizontalItemMaxCount;

            mSectionTargetXScaleRatioList = itemDanglingAnimation.mSectionTargetXScaleRatioList;
            mSectionTargetYScaleRatioList = itemDanglingAnimation.mSectionTargetYScaleRatioList;
            mAlphaDuration = itemDanglingAnimation.mAlphaDuration;

            mStartRandomList = itemDanglingAnimation.mStartRandomList;

            mItemSectionVerticalMoveList = itemDanglingAnimation.mItemSectionVerticalMoveList;
            mATypeTargetYPositionRatioList = itemDanglingAnimation.mATypeTargetYPositionRatioList;
            mBTypeTargetYPositionRatioList = itemDanglingAnimation.mBTypeTargetYPositionRatioList;
        } else {
            mStartRandomList = new ArrayList<>();

            init();
        }
    }

    /**
     * initDefaultDurationFrame() must run first, because the alpha duration and the section
     * boundaries divide by mDefaultInAnimationDurationFrame, which would otherwise still be 0 and
     * give infinite or NaN values.
     */
    protected void init() {
        initDefaultDurationFrame();
        initDefaultAlphaDurationFrame();
        initSectionAnimationDuration();
        initTargetYPositionList();
        initTransformCurveList();
        initTargetXScaleList();
        initTargetYScaleList();
    }

    protected void initDefaultDurationFrame() {
        mDefaultInAnimationDurationFrame = 60f;
    }

    protected void initDefaultAlphaDurationFrame() {
        // Example: 8 / 60 ≈ 0.133, so a letter is fully opaque 0.133 ratio units after its delay
        // ends.
        mAlphaDuration = 8f / mDefaultInAnimationDurationFrame;
    }

    /**
     * Boundaries are frame marks over a 60-frame in-animation, e.g. 5/60 ≈ 0.083 and 32/60 ≈
     * 0.533; they must stay ascending, because the getters test them in order and mostly check
     * only an upper bound.
     */
    protected void initSectionAnimationDuration() {
        mSectionAnimationDurationList = new ArrayList<>();

        mSectionAnimationDurationList.add(0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(5f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(9.5f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(18.5f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(23f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(32f / mDefaultInAnimationDurationFrame);

    }

    /**
     * Only the difference between neighbouring entries is used, as a non-positive amplitude: A
     * gives 2.19, 0.94, 1.25, 0.32, 0.32 and 0 heights for sections 0 to 5, and B gives 2.5, 1.25,
     * 1.25, 0.32, 0.32 and 0.
     */
    protected void initTargetYPositionList() {

        mATypeTargetYPositionRatioList = new ArrayList<>();
        mATypeTargetYPositionRatioList.add(-2.5f);
        mATypeTargetYPositionRatioList.add(-0.31f);
        mATypeTargetYPositionRatioList.add(-1.25f);
        mATypeTargetYPositionRatioList.add(0.0f);
        mATypeTargetYPositionRatioList.add(-0.32f);
        mATypeTargetYPositionRatioList.add(0.0f);
        mATypeTargetYPositionRatioList.add(0.0f);

        mBTypeTargetYPositionRatioList = new ArrayList<>();
        mBTypeTargetYPositionRatioList.add(-2.5f);
        mBTypeTargetYPositionRatioList.add(0.0f);
        mBTypeTargetYPositionRatioList.add(-1.25f);
        mBTypeTargetYPositionRatioList.add(0.0f);
        mBTypeTargetYPositionRatioList.add(-0.32f);
        mBTypeTargetYPositionRatioList.add(0.0f);
        mBTypeTargetYPositionRatioList.add(0.0f);
    }

    /**
     * X widens from 1 to 1.09 across section 1 and returns to 1 across section 2.
     */
    protected void initTargetXScaleList() {
        mSectionTargetXScaleRatioList = new float[6];

        mSectionTargetXScaleRatioList[0] = 1f;
        mSectionTargetXScaleRatioList[1] = 1f;
        mSectionTargetXScaleRatioList[2] = 1.09f;
        mSectionTargetXScaleRatioList[3] = 1f;

        mSectionTargetXScaleRatioList[4] = 1f;
        mSectionTargetXScaleRatioList[5] = 1f;
    }

    /**
     * Y squashes from 1 to 0.7 in section 0, stretches to 1.2 in section 1 and settles back to 1
     * in section 2.
     */
    protected void initTargetYScaleList() {
        mSectionTargetYScaleRatioList = new float[6];

        mSectionTargetYScaleRatioList[0] = 1f;
        mSectionTargetYScaleRatioList[1] = 0.7f;
        mSectionTargetYScaleRatioList[2] = 1.2f;
        mSectionTargetYScaleRatioList[3] = 1f;

        mSectionTargetYScaleRatioList[4] = 1f;
        mSectionTargetYScaleRatioList[5] = 1f;
    }

    /**
     * Curve s eases section s and receives offsetRatio, which falls from 1 to 0 in even sections
     * and rises from 0 to 1 in odd ones; the last curve is multiplied by a zero amplitude.
     */
    protected void initTransformCurveList() {
        mSectionTransformCurveList = new AGBezierRatio[6];

        AGBezierRatio bezierRatio0 = new AGBezierRatio();
        bezierRatio0.setStartForce(new AGPointD(0.19, 0));
        bezierRatio0.setEndForce(new AGPointD(0.51, 1f));
        bezierRatio0.calculate();

        AGBezierRatio bezierRatio1 = new AGBezierRatio();
        bezierRatio1.setStartForce(new AGPointD(0, 1f));
        bezierRatio1.setEndForce(new AGPointD(1f, 1f));
        bezierRatio1.calculate();

        AGBezierRatio bezierRatio2 = new AGBezierRatio();
        bezierRatio2.setStartForce(new AGPointD(0.1, 0));
        bezierRatio2.setEndForce(new AGPointD(1f, 1f));
        bezierRatio2.calculate();

        AGBezierRatio bezierRatio3 = new AGBezierRatio();
        bezierRatio3.setStartForce(new AGPointD(0, 1f));
        bezierRatio3.setEndForce(new AGPointD(1f, 1f));
        bezierRatio3.calculate();

        AGBezierRatio bezierRatio4 = new AGBezierRatio();
        bezierRatio4.setStartForce(new AGPointD(0.1, 0));
        bezierRatio4.setEndForce(new AGPointD(1f, 1f));
        bezierRatio4.calculate();

        AGBezierRatio bezierRatio5 = new AGBezierRatio();
        bezierRatio5.setStartForce(new AGPointD(0, 0));
        bezierRatio5.setEndForce(new AGPointD(1f, 1f));
        bezierRatio5.calculate();

        mSectionTransformCurveList[0] = bezierRatio0;
        mSectionTransformCurveList[1] = bezierRatio1;
        mSectionTransformCurveList[2] = bezierRatio2;
        mSectionTransformCurveList[3] = bezierRatio3;
        mSectionTransformCurveList[4] = bezierRatio4;
        mSectionTransformCurveList[5] = bezierRatio5;

    }

    /**
     * Puts every letter at -2.5 times mMaxHeight (entry 0 of B, equal to entry 0 of A) and fully
     * transparent, and hides the text, so nothing shows before animation starts.
     */
    @Override
    public void animateChangeReady() {

        isAlreadyReady = true;

        for (int i = 0; i < mTotalItemCount; i++) {

            mItemValues.get(i).reset();

            Matrix.translateM(mItemValues.get(i).model, 0, 0f, mMaxHeight * mBTypeTargetYPositionRatioList.get(0), 0.0f);

            mItemValues.get(i).opacity = 0f;

        }

        // Delays are created here only when none exist; an existing list keeps its values.
        if (mStartRandomList.isEmpty()) {

            setRandomStartList();

        }

        mTextValue.opacity = 0f;

    }

    /**
     * setRandomStartList() only trims or extends the delay list to the letter count and ensures a
     * zero; delays already present are kept.
     */
    @Override
    public void refreshAnimation() {
        super.refreshAnimation();
        setRandomStartList();
    }

    /**
     * Grows or shrinks mItemSectionVerticalMoveList to mTotalItemCount; on growth the new entries
     * alternate A and B by the loop counter i, starting with A, and shrinking drops entries from
     * the end.
     */
    protected void setMoveList() {

        int nowMoveListCount = mItemSectionVerticalMoveList.size();

        if (nowMoveListCount == mTotalItemCount) {
            return;
        } else if (nowMoveListCount < mTotalItemCount) {

            int addedItemCount = mTotalItemCount - nowMoveListCount;

            for (int i = 0; i < addedItemCount; i++) {
                mItemSectionVerticalMoveList.add(getRandomVerticalMoveList(i));
            }

        } else {

            int removedItemCount = nowMoveListCount - mTotalItemCount;

            for (int i = 0; i < removedItemCount; i++) {
                mItemSectionVerticalMoveList.remove(mItemSectionVerticalMoveList.size()-1);
            }

        }

    }

    /**
     * Returns the shared list itself, not a copy, so callers must not modify it; itemOrder is the
     * running index over the whole text, so the alternation continues across words and lines.
     */
    protected List<Float> getRandomVerticalMoveList(int itemOrder) {

        boolean isHorizontalEven = false;

        // even items use the A type, odd items the B type
        if (itemOrder % 2 == 0) {
            isHorizontalEven = true;
        }

        if (isHorizontalEven) {
            return mATypeTargetYPositionRatioList;
        } else {
            return mBTypeTargetYPositionRatioList;
        }

    }

    /**
     * The first call with time.value below 33333 while not yet ready only runs
     * animateChangeReady(); later calls animate even if that window was never hit.
     */
    @Override
    public void animateChangeTo(Time time) {

        if (!isAlreadyReady && time.value < 33333) {

            animateChangeReady();

            return;

        }

        if (mStartRandomList.isEmpty()) {
            setRandomStartList();
        }

        // itemIndex counts letters across all lines and words, so mTimeRanges, mItemValues and
        // mStartRandomList must each hold one entry per letter in this same order.
        int lineCount = mAnimateObject.getLineCount();
        int itemIndex = 0;

        for (int lineOrder = 0; lineOrder < lineCount; lineOrder++) {

            LetterLine line = mAnimateObject.getLine(lineOrder);
            int wordCount = line.size();

            for (int wordOrder = 0; wordOrder < wordCount; wordOrder++) {

                LetterWord word = line.getWord(wordOrder);
                int letterCount = word.size();

                for (int letterOrder = 0; letterOrder < letterCount; letterOrder++) {

                    float itemRatio = mTimeRanges.get(itemIndex).getRatioF(time);

                    // The model is rebuilt from reset on every frame, so transforms never add up
                    // across frames.
                    mItemValues.get(itemIndex).reset();

                    AGRectF glItemRect = word.getItem(letterOrder).getItemFrame(0f, 2f);

                    // Example: a 12-frame delay gives 12 / 60 = 0.2, and the letter stays at rest
                    // and transparent until itemRatio passes 0.2.
                    float startDelay = mStartRandomList.get(itemIndex) / mDefaultInAnimationDurationFrame;

                    float targetYPosition = getSectionTargetTransform(itemRatio, startDelay, itemIndex);
                    float targetScaleX = getSectionTargetXScale(itemRatio, startDelay);
                    float targetScaleY = getSectionTargetYScale(itemRatio, startDelay);

                    // Matrix.translateM and scaleM multiply on the right, so these three calls
                    // scale about the letter's centre. The vertical translation added after them
                    // reaches vertices first and is therefore also multiplied by targetScaleY. A z
                    // scale of 0 flattens depth.
                    Matrix.translateM(mItemValues.get(itemIndex).model, 0, glItemRect.centerX(), glItemRect.centerY(), 0.0f);
                    Matrix.scaleM(mItemValues.get(itemIndex).model, 0, targetScaleX, targetScaleY, 0.0f);
                    Matrix.translateM(mItemValues.get(itemIndex).model, 0, -glItemRect.centerX(), -glItemRect.centerY(), -0.0f);

                    Matrix.translateM(mItemValues.get(itemIndex).model, 0, 0f, targetYPosition, 0.0f);

                    float opacity = getAlphaRatio(itemRatio, startDelay);

                    mItemValues.get(itemIndex).opacity = opacity;

                    itemIndex++;
                }
            }
        }

        // Per-letter fading is carried by each item's opacity while the text value is held at 1.
        mTextValue.opacity = 1f;
    }

    /**
     * Returns 0 until the delay ends; afterwards it finds the section from elapsed = itemRatio -
     * startDelay and multiplies the section curve's value at offsetRatio by that section's
     * amplitude in mMaxHeight units.
     */
    protected float getSectionTargetTransform(float itemRatio, float startDelay, int itemOrder) {

        float targetYPosition = 0f;

        if (itemRatio > startDelay) {

            float startRatio = 0f;
            float endRatio = 0f;
            int sectionOrder = 0;
            float sectionRatio = 0f;
            float offsetRatio = 0f;

            // The lower bound always holds, since elapsed is positive and entry 0 is 0; later
            // branches test only an upper bound because earlier ones already ruled out smaller
            // values.
            if (itemRatio - startDelay >= mSectionAnimationDurationList.get(0)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(1)) {

                sectionOrder = 0;

                startRatio = mSectionAnimationDurationList.get(0);
                endRatio = mSectionAnimationDurationList.get(1);
                // Example: elapsed 2.5/60 gives sectionRatio (2.5/60) / (5/60) = 0.5 and
                // offsetRatio 0.5.
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = 1f - sectionRatio;


            } else if (itemRatio - startDelay < mSectionAnimationDurationList.get(2)) {

                sectionOrder = 1;

                startRatio = mSectionAnimationDurationList.get(1);
                endRatio = mSectionAnimationDurationList.get(2);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else if (itemRatio - startDelay < mSectionAnimationDurationList.get(3)) {

                sectionOrder = 2;

                startRatio = mSectionAnimationDurationList.get(2);
                endRatio = mSectionAnimationDurationList.get(3);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = 1f - sectionRatio;

            } else if (itemRatio - startDelay < mSectionAnimationDurationList.get(4)) {

                sectionOrder = 3;

                startRatio = mSectionAnimationDurationList.get(3);
                endRatio = mSectionAnimationDurationList.get(4);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else if (itemRatio - startDelay < mSectionAnimationDurationList.get(5)) {

                sectionOrder = 4;

                startRatio = mSectionAnimationDurationList.get(4);
                endRatio = mSectionAnimationDurationList.get(5);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = 1f - sectionRatio;

            } else {

                // Past the last boundary offsetRatio stays 0, and entries 5 and 6 are both 0, so
                // the amplitude is 0 and the letter rests at its own position.
                sectionOrder = 5;

            }

            List<Float> randomVerticalMoveList = getRandomVerticalMoveList(itemOrder);

            float startVerticalRatio = randomVerticalMoveList.get(sectionOrder + 0);
            float endVerticalRatio = randomVerticalMoveList.get(sectionOrder + 1);

            // Example: A in section 0 gives -2.5 - (-0.31) = -2.19; rounding to two decimals trims
            // float error from the subtraction.
            float rawVerticalRatio = startVerticalRatio - endVerticalRatio;

            float roundingVerticalRatio = Math.round(rawVerticalRatio * 100f) / 100f;

            // the movement is always upward (non-positive)
            if (roundingVerticalRatio >= 0) {
                roundingVerticalRatio *= -1;
            }

            // With mMaxHeight 100 this is -219, which the curve value at offsetRatio then
            // multiplies.
            float maxTranslateY = mMaxHeight * roundingVerticalRatio;

            targetYPosition = (float) mSectionTransformCurveList[sectionOrder].getRatioValue(offsetRatio) * maxTranslateY;

        }

        return targetYPosition;
    }

    /**
     * Trims or extends the delays to mTotalItemCount, with new ones random in frames, then makes
     * sure at least one letter has delay 0 and hands the list to the animated object's value, from
     * which change() reads it back via getStartRandomList().
     */
    protected void setRandomStartList() {

        int listItemCount = mStartRandomList.size();

        if (listItemCount == mTotalItemCount) {
            return;
        } else if (listItemCount < mTotalItemCount) {

            int addedItemCount = mTotalItemCount - listItemCount;

            for (int i = 0; i < addedItemCount; i++) {
                mStartRandomList.add(startAnimationFrameRandomValue());
            }

        } else {

            int removeItemCount = listItemCount - mTotalItemCount;

            for (int i = 0; i < removeItemCount; i++) {
                mStartRandomList.remove(mStartRandomList.size()-1);
            }

        }

        // 0 하나 넣기
        int minIndex = -1;
        for (int i = 0; i < mStartRandomList.size(); i++) {
            // Exact float comparison: only a stored 0 counts, not a small random value.
            if (0f == mStartRandomList.get(i)) {
                minIndex = i;
                break;
            }
        }

        boolean hasMinValue = true;

        if (minIndex == -1) {
            hasMinValue = false;
        }

        if (!hasMinValue) {

            // Index in [0, size); on an empty list the copy loop below does nothing and the list
            // stays empty.
            int minValueIndex = (int)( Math.random() * mStartRandomList.size() ) ;

            // A new list is built, so any animation that shared the old list by reference keeps
            // the old values.
            List<Float> newStartRandomList = new ArrayList<>();

            for (int i = 0; i < mStartRandomList.size(); i++) {
                if (i == minValueIndex) {
                    newStartRandomList.add(0f);
                } else {
                    newStartRandomList.add(mStartRandomList.get(i));
                }
            }

            mStartRandomList = newStartRandomList;
        }

        mAnimateObject.getValue().setStartRandomList(mStartRandomList);

    }

    /**
     * Math.random() is in [0, 1), so the delay is in [0, 24.001) frames, up to about 0.4 after
     * division by 60.
     */
    protected float startAnimationFrameRandomValue() {
        return (float) (Math.random() * 24001.0 / 1000.0);
    }

    /**
     * Linear fade from 0 at the end of the delay to 1 after mAlphaDuration; example: elapsed 4/60
     * with a duration of 8/60 gives 0.5.
     */
    protected float getAlphaRatio(float itemRatio, float startDelay) {

        float alphaRatio = 0f;

        if (itemRatio > startDelay) {
            if (((itemRatio - startDelay) / mAlphaDuration) > 1) {

                alphaRatio = 1f;

            } else {

                alphaRatio = ((itemRatio - startDelay) / mAlphaDuration);

            }
        }

        return alphaRatio;
    }

    /**
     * Uses the same section search as the vertical offset but with four sections. Elapsed past
     * entry 4 takes the else branch with sectionOrder 3 and offsetRatio 0, which gives entry 3.
     * Example: elapsed 7.25/60 lies in section 1 with sectionRatio (2.25/60) / (4.5/60) = 0.5, so
     * X = 1 + 0.5 × 0.09 = 1.045.
     */
    protected float getSectionTargetXScale(float itemRatio, float startDelay) {

        float targetXScale = 1f;

        if (itemRatio > startDelay) {

            float startRatio = 0f;
            float endRatio = 0f;
            int sectionOrder = 0;
            float sectionRatio = 0f;
            float offsetRatio = 0f;

            if (itemRatio - startDelay >= mSectionAnimationDurationList.get(0)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(1)) {

                sectionOrder = 0;

                startRatio = mSectionAnimationDurationList.get(0);
                endRatio = mSectionAnimationDurationList.get(1);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else if (itemRatio - startDelay >= mSectionAnimationDurationList.get(1)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(2)) {

                sectionOrder = 1;

                startRatio = mSectionAnimationDurationList.get(1);
                endRatio = mSectionAnimationDurationList.get(2);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else if (itemRatio - startDelay >= mSectionAnimationDurationList.get(2)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(3)) {

                sectionOrder = 2;

                startRatio = mSectionAnimationDurationList.get(2);
                endRatio = mSectionAnimationDurationList.get(3);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else if (itemRatio - startDelay >= mSectionAnimationDurationList.get(3)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(4)) {

                sectionOrder = 3;

                startRatio = mSectionAnimationDurationList.get(3);
                endRatio = mSectionAnimationDurationList.get(4);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else {

                sectionOrder = 3;

            }

            targetXScale = mSectionTargetXScaleRatioList[sectionOrder] + offsetRatio * (mSectionTargetXScaleRatioList[sectionOrder + 1] - mSectionTargetXScaleRatioList[sectionOrder]);

        }

        return targetXScale;

    }

    /**
     * Same interpolation on the Y table; at elapsed 7.25/60 it gives 0.7 + 0.5 × (1.2 - 0.7) =
     * 0.95, and before the delay ends it returns 1.
     */
    protected float getSectionTargetYScale(float itemRatio, float startDelay) {

        float targetYScale = 1f;

        if (itemRatio > startDelay) {

            float startRatio = 0f;
            float endRatio = 0f;
            int sectionOrder = 0;
            float sectionRatio = 0f;
            float offsetRatio = 0f;

            if (itemRatio - startDelay >= mSectionAnimationDurationList.get(0)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(1)) {

                sectionOrder = 0;

                startRatio = mSectionAnimationDurationList.get(0);
                endRatio = mSectionAnimationDurationList.get(1);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else if (itemRatio - startDelay >= mSectionAnimationDurationList.get(1)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(2)) {

                sectionOrder = 1;

                startRatio = mSectionAnimationDurationList.get(1);
                endRatio = mSectionAnimationDurationList.get(2);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else if (itemRatio - startDelay >= mSectionAnimationDurationList.get(2)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(3)) {

                sectionOrder = 2;

                startRatio = mSectionAnimationDurationList.get(2);
                endRatio = mSectionAnimationDurationList.get(3);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else if (itemRatio - startDelay >= mSectionAnimationDurationList.get(3)
                    && itemRatio - startDelay < mSectionAnimationDurationList.get(4)) {

                sectionOrder = 3;

                startRatio = mSectionAnimationDurationList.get(3);
                endRatio = mSectionAnimationDurationList.get(4);
                sectionRatio = ((itemRatio - startDelay) - startRatio) / (endRatio - startRatio);
                offsetRatio = sectionRatio;

            } else {

                sectionOrder = 3;

            }

            targetYScale = mSectionTargetYScaleRatioList[sectionOrder] + offsetRatio * (mSectionTargetYScaleRatioList[sectionOrder + 1] - mSectionTargetYScaleRatioList[sectionOrder]);

        }

        return targetYScale;

    }

    /**
     * Clearing the flag makes the next early frame hide the letters again; every letter's model
     * goes back to reset and the text is fully visible.
     */
    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();
        }

        mTextValue.opacity = 1f;
    }

    /**
     * super.change() runs first; then the tallest letter frame across all lines, words and letters
     * becomes mMaxHeight, which is 0 when there are no letters.
     */
    @Override
    public void change(LetterText object, Time duration, Time offset, double speed) {
        super.change(object, duration, offset, speed);

        if (object != null) {

            // 최대 높이 구하기
            float maxHeight = 0f;
            int lineCount = object.getLineCount();

            for (int lineOrder = 0; lineOrder < lineCount; lineOrder++) {

                LetterLine new_line = object.getLine(lineOrder);
                int wordCount = new_line.size();

                for (int wordOrder = 0; wordOrder < wordCount; wordOrder++) {

                    LetterWord new_word = new_line.getWord(wordOrder);
                    int letterCount = new_word.size();

                    for (int letterOrder = 0; letterOrder < letterCount; letterOrder++) {

                        AGRectF glItemRect = new_word.getItem(letterOrder).getItemFrame(0f, 2f);

                        if (glItemRect.height() > maxHeight) {
                            maxHeight = glItemRect.height();
                        }
                    }
                }
            }

            mMaxHeight = maxHeight;

            // Takes the text's own delay list by reference, replacing the one this animation held;
            // it is not resized here, so animateChangeTo() needs it either empty or already one
            // entry per letter.
            mStartRandomList = object.getValue().getStartRandomList();
        }

    }

}
