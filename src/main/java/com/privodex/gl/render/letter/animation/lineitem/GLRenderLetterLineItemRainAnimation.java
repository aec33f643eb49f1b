/*
 * Slides each letter item vertically over a distance of mTextOffset while its opacity follows a
 * curve. IN items move from -mTextOffset to rest and fade in; OUT items move from rest by
 * +mTextOffset and fade out. change() sets that distance from the tallest item and takes over the
 * text's shared start-delay list. setRandomArray() sizes the list to the item count and stores it
 * on the animated object. animateChangeTo() drives each frame: an early frame before preparation
 * only sets the start pose, and the last item passing 0.99 applies the end pose.
 */
package com.privodex.gl.render.letter.animation.lineitem;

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

public class GLRenderLetterLineItemRainAnimation extends GLRenderLetterLineItemAnimation {
    
    /**
     * Vertical travel distance in model units: 1 after init(), then the tallest item frame height
     * once change() runs with a text.
     */
    protected float mTextOffset;

    /**
     * Per-item start delays, indexed like mItemValues; each value is divided by 60 to become a
     * fraction of the item's time ratio. The list object is shared by reference with the text
     * value and with copied animations, so edits made in place reach all of them.
     */
    protected List<Float> mStartRandomList;

    /**
     * Fraction of an item's ratio range that its motion takes after its delay; at 0.6666667 the
     * move spans two thirds of that range.
     */
    protected float mAnimationDuration;

    /**
     * Set by animateChangeReady() and cleared by animateChangeEnd(); while it is false, an early
     * frame only prepares the start pose.
     */
    protected boolean isAlreadyReady = false;

    protected AGBezierRatio mAlphaCurve;

    protected Type mType;

    public enum Type {
        IN(0),
        OUT(1);
        private final int value;
        Type(final int newValue) {
            value = newValue;
        }
    }
    
    public GLRenderLetterLineItemRainAnimation(GLContext glContext, double duration, double startOffset, Type type, List<Float> startRandomList) {
        super(glContext, duration, startOffset);
        mType = type;
        mStartRandomList = startRandomList;
        init();
    }

    /**
     * The delay list and alpha curve are taken by reference, and isAlreadyReady is not copied, so
     * the copy starts unprepared; for other animation types only the base state is taken.
     */
    public GLRenderLetterLineItemRainAnimation(GLRenderLetterAnimation animation) {
        super(animation);
        if (animation instanceof GLRenderLetterLineItemRainAnimation) {
            GLRenderLetterLineItemRainAnimation casted = (GLRenderLetterLineItemRainAnimation) animation;
            mType = casted.mType;
            mTextOffset = casted.mTextOffset;

            // options
            mAlphaCurve = casted.mAlphaCurve;

            // variable
            mAnimationDuration = casted.mAnimationDuration;

            // start random frame
            mStartRandomList = casted.mStartRandomList;
        }
    }

    /**
     * Must run after mType is set, because initCurve() chooses its force points by type.
     */
    protected void init() {

        mTextOffset = 1.f;

        initCurve();
        initFadeDuration();
        initAlphaCurve();
    }

    protected void initFadeDuration() {

        mAnimationDuration = 0.6666667f;

    }

    /**
     * calculate() has to run before getRatioValue() is used on the curve that maps an item's
     * progress to its position.
     */
    protected void initCurve() {

        AGBezierRatio bezier = new AGBezierRatio();

        if (mType == Type.IN) {
            bezier.setStartForce(new AGPointD(0.24, 0.89));
            bezier.setEndForce(new AGPointD(0.75, 1));
        } else {
            bezier.setStartForce(new AGPointD(0.86, 0.4));
            bezier.setEndForce(new AGPointD(0.87, 1));
        }
        bezier.calculate();
        mCurve = bezier;
    }

    /**
     * One opacity curve serves both types; OUT uses 1 minus its value.
     */
    protected void initAlphaCurve() {
        mAlphaCurve = new AGBezierRatio();
        mAlphaCurve.setStartForce(new AGPointD(0, 0));
        mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));
        mAlphaCurve.calculate();
    }

    /**
     * IN items are reset, shifted by -mTextOffset and hidden, so they begin displaced and
     * invisible; OUT items are only reset, so they stay at rest and visible. An empty delay list
     * is filled here.
     */
    public void animateChangeReady() {
        isAlreadyReady = true;

        float startPosition = -mTextOffset;
        mTextValue.reset();

        for (int i=0; i<mTotalItemCount; i++) {
            mItemValues.get(i).reset();
            if (mType == Type.IN) {
                Matrix.translateM(mItemValues.get(i).model, 0, 0.f, startPosition, 0.f);
                mItemValues.get(i).opacity = 0.f;
            }
        }

        if (mType == Type.IN)
            mTextValue.opacity = 0.f;

        if (mStartRandomList.isEmpty())
            setRandomArray();
    }

    /**
     * OUT items get an extra -mTextOffset shift on their current model, with no reset first, and
     * are hidden; IN items return to rest.
     */
    public void animateChangeEnd() {
        isAlreadyReady = false;

        float startPosition = -mTextOffset;

        for (int i=0; i<mTotalItemCount; i++) {
            if (mType == Type.IN) {
                mItemValues.get(i).reset();
            } else {
                Matrix.translateM(mItemValues.get(i).model, 0, 0.0f, startPosition, 0.0f);
                mItemValues.get(i).opacity = 0.f;
            }
        }

        // execute opacity
        mTextValue.opacity = 1.f;
    }

    public void animateChangeTo(Time relativeTime) {

        // 1000 * 1000 / 30 is integer arithmetic and gives 33333; only an unprepared frame below
        // that is spent on animateChangeReady() instead of motion.
        if (!isAlreadyReady && (relativeTime.value < 1000 * 1000 / 30)) {
            animateChangeReady();
            return ;
        }

        // change to random value
        if (mStartRandomList.isEmpty())
            setRandomArray();

        for (int i=0; i<mTotalItemCount; i++) {

            // reset
            mItemValues.get(i).reset();

            // ratio
            float ratio = mTimeRanges.get(i).getRatioF(relativeTime);

            // Needs at least mTotalItemCount delays, but the call above fills the list only when
            // it is empty.
            float itemStartFrame = mStartRandomList.get(i);

            // The model was just reset, so each frame's translate is absolute, not added to the
            // previous one.
            if (mType == Type.IN) {
                itemUpToCenter(ratio, itemStartFrame, i);
            } else {
                itemCenterToDown(ratio, itemStartFrame, i);
            }

            // Checked on the last index, so every item is placed for this frame before the end
            // pose is applied.
            if (i == mTotalItemCount - 1 && ratio > 0.99) {
                // fade and rainAnimation end
                animateChangeEnd();
            }
        }

        // execute text opacity
        mTextValue.opacity = 1.f;
    }

    /**
     * Example: ratio 0.5 with delay 12 gives a start of 0.2, and (0.5 - 0.2) / 0.6666667 = 0.45;
     * the item moves by curve(0.45) * mTextOffset, and its opacity is 1 minus alpha(0.45).
     */
    protected void itemCenterToDown(float ratio, float startFrame, int itemIndex) {
        float alphaRatio = 0;
        float startPosition = 0.f;
        float currentStartFrame = startFrame * 1.f / 60.f;
        float curveRatio = itemUpCurveRatio(ratio, currentStartFrame);
        ratio = (float)mCurve.getRatioValue(curveRatio);

        float value = startPosition + ratio * mTextOffset;
        Matrix.translateM(mItemValues.get(itemIndex).model, 0, 0.f, value, 0.f);

        alphaRatio = (float)mAlphaCurve.getRatioValue(curveRatio);
        mItemValues.get(itemIndex).opacity = 1.f - alphaRatio;
    }
    
    /**
     * The position -mTextOffset + curve(p) * mTextOffset leaves the item at -mTextOffset when p =
     * 0 and brings it to rest when p = 1.
     */
    protected void itemUpToCenter(float ratio, float startFrame, int itemIndex) {
        float alphaRatio = 0;
        float startPosition = -mTextOffset;
        float currentStartFrame = startFrame * 1.f / 60.f;
        float curveRatio = itemDownCurveRatio(ratio, currentStartFrame);
        ratio = (float)mCurve.getRatioValue(curveRatio);

        float value = startPosition + ratio * mTextOffset;
        Matrix.translateM(mItemValues.get(itemIndex).model, 0, 0.f, value, 0.f);

        alphaRatio = (float)mAlphaCurve.getRatioValue(curveRatio);
        mItemValues.get(itemIndex).opacity = alphaRatio;
    }

    // progress after the item's start, scaled by the animation duration and clamped to 1
    private float itemUpCurveRatio(float ratio, float startFrame) {

        if (ratio > startFrame) {
            ratio = (ratio - startFrame) / mAnimationDuration;
            if (ratio > 1)
                ratio = 1;
        } else {
            ratio = 0.f;
        }

        return ratio;
    }

    /**
     * Same mapping as itemUpCurveRatio: with a start of 0.1, any ratio up to 0.1 gives 0, and
     * ratio 0.9 gives 0.8 / 0.6666667 = 1.2, which is clamped to 1.
     */
    private float itemDownCurveRatio(float ratio, float startFrame) {

        if (ratio > startFrame) {
            ratio = (ratio - startFrame) / mAnimationDuration;
            if (ratio > 1)
                ratio = 1;
        } else {
            ratio = 0.f;
        }

        return ratio;
    }

    /**
     * Math.random() * 18001 + 6000, divided by 1000, lies in [6.0, 24.001); after the division by
     * 60 the item starts between 0.1 and about 0.4 of its ratio.
     */
    protected float startAnimationFrameRandomValue() {
        float animationStartFrame = 18001.f;
        float minimum = 6000.f;
        double randomValue = (Math.random() * (int) animationStartFrame) + (int) minimum;
        return (float)(randomValue / 1000);
    }

    /**
     * After the base change, the travel distance becomes the largest height among all items of all
     * words and lines. A null text keeps both the offset and the list.
     */
    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        super.change(letterText, duration, offset, speed);

        // value copy
        if (letterText != null) {

            float maxItemHeight = 0.f;

            for (int i=0; i<letterText.getLineCount(); i++) {
                LetterLine line = letterText.getLine(i);

                for (int j=0; j<line.size(); j++) {
                    LetterWord word = line.getWord(j);

                    for (int k=0; k<word.size(); k++) {
                        AGRectF tempRect = word.getItem(k).getItemFrame(0.f, 2.f);

                        if (tempRect.height() > maxItemHeight)
                            maxItemHeight = tempRect.height();
                    }
                }
            }

            mTextOffset = maxItemHeight;
            // Taken by reference, so resizing in setRandomArray() also changes the text value's
            // list.
            mStartRandomList = letterText.getValue().getStartRandomList();
        }
    }

    /**
     * After the base refresh, the delays are resized to the current item count.
     */
    @Override
    public void refreshAnimation() {
        super.refreshAnimation();
        setRandomArray();
    }

    /**
     * Appends random delays or drops entries from the end until the size equals mTotalItemCount,
     * then makes sure one delay is 0 so at least one item starts at once. An exact size match
     * returns at once and skips both the zero check and the store. Example: 3 items and [12.0]
     * gives two appended values, then one random index set to 0.
     */
    protected void setRandomArray() {

        if (mStartRandomList.size() == mTotalItemCount) {
            // maintain start random value
            return;
        } else if (mStartRandomList.size() < mTotalItemCount) {
            // add start random
            int addCount = mTotalItemCount - mStartRandomList.size();
            for (int rangeIndex = 0; rangeIndex < addCount; rangeIndex++) {
                mStartRandomList.add(startAnimationFrameRandomValue());
            }
        } else {
            // remove start random
            int removeCount = mStartRandomList.size() - mTotalItemCount;
            for (int rangeIndex = 0; rangeIndex < removeCount; rangeIndex++) {
                mStartRandomList.remove(mStartRandomList.size() - 1);
            }
        }

        // sorted order
        boolean isSorted = false;

        for (int i=0; i<mStartRandomList.size(); i++) {
            // A delay that is already 0 leaves the list unchanged.
            if (0.f == mStartRandomList.get(i)) {
                isSorted = true;
                break;
            }
        }

        if (!isSorted) {
            // An index in [0, size); on an empty list the copy loop adds nothing.
            int randomIndex = (int)(Math.random() * mStartRandomList.size());

            List<Float> newArray = new ArrayList<Float>();

            for (int i=0; i<mStartRandomList.size(); i++) {
                if (i == randomIndex) {
                    newArray.add(0.f);
                } else {
                    newArray.add(mStartRandomList.get(i));
                }
            }

            // The old list is refilled in place, so every holder of that same object, such as an
            // animation built by the copy constructor, keeps the same delays. The last line
            // then publishes the list.
            mStartRandomList.clear();
            mStartRandomList.addAll(newArray);
        }

        // Stored on the animated object's value, where change() later reads it back.
        mAnimateObject.getValue().setStartRandomList(mStartRandomList);

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Float> getStartRandomList() {
        return mStartRandomList;
    }

    public void setStartRandomList(List<Float> startRandomList) {
        mStartRandomList = startRandomList;
    }
}
