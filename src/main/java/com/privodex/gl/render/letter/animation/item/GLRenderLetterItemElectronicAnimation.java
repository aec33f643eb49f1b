/*
 * Drives a flickering reveal of letter items: each item steps through its own fixed sequence of
 * opacity values while its time range progresses, then settles at full opacity. Two per-item
 * tables of opacities are built from wrapped lookups into fixed patterns, and setAlphaArray keeps
 * both tables matched to the item count. animateChangeTo reads the first table for roughly the
 * first 70% of an item's range and the second table for the rest. animateChangeReady hides the
 * items before playback, and animateChangeEnd makes them fully visible again. The whole text value
 * stays opaque throughout, so only item opacity changes.
 */
package com.privodex.gl.render.letter.animation.item;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterItemElectronicAnimation extends GLRenderLetterItemAnimation {


    /**
     * Set by animateChangeReady and cleared by animateChangeEnd, so animateChangeTo applies the
     * ready state itself only when playback starts near zero without a prior ready call.
     */
    protected boolean isAlreadyReady = false;

    /**
     * Entry i holds the pre-phase opacity steps for item i. It stays the same length as
     * mPostAlphaList because setAlphaArray grows and shrinks both lists together.
     */
    protected List<List> mPreAlphaList;
    protected List<List> mPostAlphaList;

    protected AGBezierRatio mCurveForScale;




    public GLRenderLetterItemElectronicAnimation(GLContext glContext, double defaultIntervalSeconds) {
        super(glContext, defaultIntervalSeconds);

        mPreAlphaList = new ArrayList<>();
        mPostAlphaList = new ArrayList<>();
    }

    public GLRenderLetterItemElectronicAnimation(GLRenderLetterAnimation copy) {
        super(copy);

        // Both lists are assigned by reference, so this animation and the source read and resize
        // the same tables.
        mPreAlphaList = ((GLRenderLetterItemElectronicAnimation) copy).mPreAlphaList;
        mPostAlphaList = ((GLRenderLetterItemElectronicAnimation) copy).mPostAlphaList;
    }




    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        // Resizes the tables to the current item count. animateChangeReady and animateChangeTo
        // only build them when they are empty.
        setAlphaArray();

        for (int i = 0; i < mTotalItemCount; i ++) {
            mItemValues.get(i).opacity = 1.0f;
        }
        mTextValue.opacity = 1.0f;
    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        for (int i = 0; i < mTotalItemCount; i ++) {
            mItemValues.get(i).opacity = .0f;
        }
        mTextValue.opacity = 1.0f;

        if (mPreAlphaList.isEmpty()) {
            setAlphaArray();
        }

    }

    @Override
    public void animateChangeTo(Time time) {

        // When the value is below 33333 in Time's value units and the animation is not yet
        // prepared, this frame only applies the ready state.
        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }

        if (mPreAlphaList.isEmpty()) {
            setAlphaArray();
        }

        float moveForRatio = getPreAlphaRatioLimit();
        int preArrayCount = getPreAlphaArrayCount();
        int postArrayCount = getPostAlphaArrayCount();
        for (int i = 0; i < mTotalItemCount; i++) {
            TimeRange range = mTimeRanges.get(i);
            double ratio = range.getRatio(time);

            // change
            if (ratio < moveForRatio) {
                List alphaList = mPreAlphaList.get(i);
                // Maps the ratio inside the pre phase onto a step. For example, ratio 0.35 gives
                // 0.35/0.699 × 10 ≈ 5.007, which is step 5.
                int affectIndex = (int) Math.floor((ratio / moveForRatio) * (double) preArrayCount);

                // Keeps the index in bounds at the top edge, where rounding could reach the step
                // count.
                if (affectIndex >= preArrayCount) {
                    affectIndex = preArrayCount - 1;
                }

                mItemValues.get(i).opacity = (float) alphaList.get(affectIndex);

            } else if (ratio < 0.999f) {
                List alphaList = mPostAlphaList.get(i);
                // Rescales the remaining span to 0..1. For example, ratio 0.85 gives (0.151/0.301)
                // × 4 ≈ 2.007, which is step 2.
                int affectIndex = (int) Math.floor(((ratio - moveForRatio) / (1.0 - moveForRatio)) * (double) postArrayCount);
                if (affectIndex >= postArrayCount) {
                    affectIndex = postArrayCount - 1;
                }

                mItemValues.get(i).opacity = (float) alphaList.get(affectIndex);

            } else {
                // At or past 0.999 the item is pinned fully visible, so the flicker never leaves
                // it dimmed at the end of its range.
                mItemValues.get(i).opacity = 1f;
            }

        }

        mTextValue.opacity = 1.0f;

    }


    /**
     * Fraction of each item's range spent in the pre phase. It must stay below 1 because the post
     * phase divides by 1 minus this value.
     */
    protected float getPreAlphaRatioLimit() {
        return 0.699f;
    }

    /**
     * Must equal the length of the list that getPreAlphaList returns (10), since animateChangeTo
     * indexes that list up to this count minus one.
     */
    protected int getPreAlphaArrayCount() {
        return 10;
    }

    /**
     * Must equal the length of the list that getPostAlphaList returns (4), since the post-phase
     * index is clamped only to this count.
     */
    protected int getPostAlphaArrayCount() {
        return 4;
    }

    protected List<Float> getPreAlphaList(int currentIndex) {
        // 항목변화 디밍값
        // 0 == 완전 디밍, 1 == 중간, 2 == 완전 보이기
        float counterScale[] = {0.0f, 0.5f, 1.0f};
        int counter1[]  = {2,0,0,0,0,1,0,1,0,0,1,2,0,0,1,1,1,0,0,0,0,0,1,1,0,0,2,2,0,0};
        int counter2[]  = {1,2,0,1,0,0,0,2,1,2,0,0,1,0,2,0,0,2,1,1,2,0,1,0,2,0,0,2,0,0};
        int counter3[]  = {0,1,0,1,1,2,0,0,0,0,1,1,2,2,2,1,2,1,0,0,0,0,2,0,0,0,1,2,0,1,0,0,1,1,1,1,1,0,0,1};

        List<Float> result = new ArrayList<>();
        // Fills 3 values from counter1, 3 from counter2 and 4 from counter3. Each is read at
        // currentIndex × stride + position + currentIndex/10, wrapped by the array length. For
        // currentIndex 12, counter1 and counter2 are read at 37%30=7, 8 and 9, and counter3 at
        // 49%40=9 through 12. Each pattern digit then selects an opacity from counterScale.
        for (int i = 0; i < 10; i++) {
            if (i < 3) {
                result.add(counterScale[counter1[((currentIndex * 3) + (i % 3 + (int) Math.floor(currentIndex / 10))) % counter1.length]]);
            } else if (i < 6) {
                result.add(counterScale[counter2[((currentIndex * 3) + ((i - 3) % 3 + (int) Math.floor(currentIndex / 10))) % counter2.length]]);
            } else {
                result.add(counterScale[counter3[((currentIndex * 4) + ((i - 6) % 4 + (int) Math.floor(currentIndex / 10))) % counter3.length]]);
            }
        }

        return result;
    }

    protected List<Float> getPostAlphaList(int currentIndex) {
        // 항목변화 디밍값
        float counterScale[] = {1.0f, 0.5f, 0.5f, 1.0f, 0.5f, 1.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
                0.0f, 1.0f, 0.5f, 1.0f, 0.0f, 0.5f, 1.0f, 1.0f, 1.0f, 1.0f, 0.5f, 1.0f, 0.0f, 0.5f, 0.5f, 1.0f, 1.0f,
                0.5f, 1.0f, 1.0f, 0.5f, 1.0f, 1.0f, 1.0f};
        List<Float> result = new ArrayList<>();

        int offset = (int) Math.floor(currentIndex / 10);
        for (int i = 0; i < 4; i++) {
            // The index is (4 × currentIndex + i + currentIndex/10) mod 40, so currentIndex 12
            // reads entries 9 through 12.
            result.add(counterScale[(4 * currentIndex + (i % 4 + offset)) % 40]);
        }

        return result;
    }

    protected void setAlphaArray() {

        // Only the pre list's size is checked. The post list matches it because every add or
        // remove below changes both lists together.
        int currentCount = mPreAlphaList.size();
        if (currentCount == mTotalItemCount) {
            return;
        }

        if (currentCount < mTotalItemCount) {

            int diffCount = (mTotalItemCount - currentCount);
            for (int i = 0; i < diffCount; i++) {
                // Each new item gets tables derived from its own index, so existing entries are
                // untouched and item i's pattern depends only on i.
                mPreAlphaList.add(getPreAlphaList(currentCount + i));
                mPostAlphaList.add(getPostAlphaList(currentCount + i));
            }

        } else {

            int diffCount = (currentCount - mTotalItemCount);
            for (int i = 0; i < diffCount; i++) {
                // Shrinking drops entries from the end, which keeps the tables of the lower-index
                // items.
                mPreAlphaList.remove(mPreAlphaList.size() - 1);
                mPostAlphaList.remove(mPostAlphaList.size() - 1);
            }

        }

    }


}
