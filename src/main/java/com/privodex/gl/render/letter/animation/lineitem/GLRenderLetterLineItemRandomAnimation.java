/*
 * Fades letter items in or out one at a time, each with its own random delay and fade length,
 * without moving them. Delays and fade lengths live in two parallel lists, which change() takes
 * from the text's value. changeRandomArray() sizes both lists to the item count and stores them
 * back on that value. animateChangeTo() prepares the start pose on an early frame, then sets each
 * item's opacity from its time ratio, and applies the end pose once the last item passes 0.99.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemRandomAnimation extends GLRenderLetterLineItemAnimation {
    
    protected boolean isAlreadyReady = false;
    
    /**
     * Per-item delays; setItemAlpha() divides each by 60 to get the fraction of the item ratio
     * that passes before fading starts.
     */
    protected List<Float> mStartRandomList;
    /**
     * Per-item fade lengths, also divided by 60 and indexed like mStartRandomList; the loop reads
     * both lists at the same index.
     */
    protected List<Float> mFadeRandomList;
    protected List<Float> mStartFrameList;

    protected Type mType;

    public enum Type {
        IN(0),
        OUT(1);
        private final int value;
        Type(final int newValue) {
            value = newValue;
        }
    }
    
    /**
     * The given lists are copied here, so later resizing leaves the caller's lists alone; the copy
     * constructor and change() share references instead.
     */
    public GLRenderLetterLineItemRandomAnimation(GLContext glContext, double duration, Type type,
                                                 List<Float> startRandomList, List<Float> fadeRandomList) {
        super(glContext, duration, 0.0);
        mType = type;

        mStartRandomList = new ArrayList<Float>(startRandomList);
        mFadeRandomList = new ArrayList<Float>(fadeRandomList);

        init();
    }
    
    public GLRenderLetterLineItemRandomAnimation(GLRenderLetterAnimation animation) {
        super(animation);
        if (animation instanceof GLRenderLetterLineItemRandomAnimation) {
            GLRenderLetterLineItemRandomAnimation casted = (GLRenderLetterLineItemRandomAnimation) animation;
            mType = casted.mType;

            // start random frame
            mStartRandomList = casted.mStartRandomList;
            mFadeRandomList = casted.mFadeRandomList;
        }
    }

    protected void init() {
        initCurve();
    }

    /**
     * Both types use the same force points; setItemAlpha() gives the direction by inverting the
     * value for OUT.
     */
    protected void initCurve() {
        AGBezierRatio bezier = new AGBezierRatio();

        if (mType == Type.IN) {
            bezier.setStartForce(new AGPointD(0, 0));
            bezier.setEndForce(new AGPointD(1.0, 1.0));
        } else {
            bezier.setStartForce(new AGPointD(0, 0));
            bezier.setEndForce(new AGPointD(1.0, 1.0));
        }
        bezier.calculate();

        mCurve = bezier;
    }

    /**
     * IN items are hidden without a model reset, while OUT items are reset. The text starts hidden
     * for IN and visible for OUT.
     */
    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        for (int i=0; i<mTotalItemCount; i++) {
            if (mType == Type.IN) {
                mItemValues.get(i).opacity = 0;
            } else {
                mItemValues.get(i).reset();
            }
        }

        if (mType == Type.IN) {
            mTextValue.opacity = 0.f;
        } else {
            mTextValue.opacity = 1.f;
        }

        if (mStartRandomList.isEmpty()) {
            // setting default array
            changeRandomArray();
        }
    }

    /**
     * Every item is reset, then OUT items are hidden; text opacity ends at 1 for IN and 0 for OUT.
     */
    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        for (int i=0; i<mTotalItemCount; i++) {
            mItemValues.get(i).reset();

            if (mType == Type.OUT)
                mItemValues.get(i).opacity = 0;
        }

        // execute opacity
        if (mType == Type.IN) {
            mTextValue.opacity = 1.f;
        } else {
            mTextValue.opacity = 0.f;
        }
    }

    @Override
    public void animateChangeTo(Time relativeTime) {

        // Same rule as in the rain animation: an unprepared frame below 33333 only sets the start
        // pose.
        if (!isAlreadyReady && (relativeTime.value < 1000 * 1000 / 30)) {
            animateChangeReady();
            return ;
        }

        // Only an empty start list is filled; the loop needs both lists to hold at least
        // mTotalItemCount entries.
        if (mStartRandomList.isEmpty()) {
            changeRandomArray();
        }

        for (int i=0; i<mTotalItemCount; i++) {
            // ratio
            float ratio = mTimeRanges.get(i).getRatioF(relativeTime);

            float itemStartFrame = mStartRandomList.get(i);
            float itemFadeFrame = mFadeRandomList.get(i);

            setItemAlpha(ratio, itemStartFrame, itemFadeFrame, i);

            // Runs after the last item is set. The text opacity assigned after the loop then
            // overrides the value this call sets.
            if (i == mTotalItemCount - 1 && ratio > 0.99) {
                // fade end
                animateChangeEnd();
            }
        }

        // execute text opacity
        mTextValue.opacity = 1.f;
    }

    /**
     * Example: ratio 0.3, start 12 and fade 15 give 0.2 and 0.25, so (0.3 - 0.2) / 0.25 = 0.4 goes
     * through the curve; for OUT the result becomes 1 minus that value.
     */
    protected void setItemAlpha(float ratio, float startFrame, float endFrame, int itemIndex) {

        float currentStartFrame = startFrame * 1.f / 60.f;
        float currentFadeFrame = endFrame * 1.f / 60.f;
        float currentRatio = ratio - currentStartFrame;

        // Before its delay an item gets 0, so it stays hidden for IN and fully visible for OUT.
        if (currentRatio < 0)
            currentRatio = 0;
        else
            currentRatio = currentRatio / currentFadeFrame;

        currentRatio = (float)mCurve.getRatioValue(currentRatio);

        // The clamp comes after the curve, so values above 1, such as 1.2 at ratio 0.5 in the
        // example, still reach getRatioValue().
        if (currentRatio > 1.f)
            currentRatio = 1.f;

        if (mType == Type.OUT)
            currentRatio = (1.f - currentRatio);

        mItemValues.get(itemIndex).opacity = currentRatio;
    }
    
    /**
     * Math.random() * 6001 + 12000, divided by 1000, lies in [12.0, 18.001); after the division by
     * 60 a fade spans about 0.2 to 0.3 of the ratio.
     */
    protected float animationDurationRandomValue() {
        float animationDuration = 6001.f;
        float minimum = 12000.f;
        double randomValue = (Math.random() * (int) animationDuration) + (int) minimum;
        return (float)(randomValue / 1000);
    }

    /**
     * Lies in [6.0, 42.001), so an item starts between 0.1 and about 0.7 of its ratio.
     */
    protected float startAnimationFrameRandomValue() {
        float animationStartFrame = 36001.f;
        float minimum = 6000.f;
        double randomValue = (Math.random() * (int) animationStartFrame) + (int) minimum;
        return (float)(randomValue / 1000);
    }

    /**
     * Both lists are taken by reference from the text's value; a null text keeps the current
     * lists.
     */
    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        super.change(letterText, duration, offset, speed);

        // value copy
        if (letterText != null) {
            mStartRandomList = letterText.getValue().getStartRandomList();
            mFadeRandomList = letterText.getValue().getFadeRandomList();
        }
    }

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();
        changeRandomArray();
    }

    /**
     * Both lists grow or shrink together, with the counts taken from the start list. When the
     * start list already matches, the method returns before resizing the fade list or storing
     * either list. Example: 2 items with lists of size 4 drop the last two entries of each.
     */
    protected void changeRandomArray() {
        if (mStartRandomList.size() == mTotalItemCount) {
            // maintain start random value
            return;
        } else if (mStartRandomList.size() < mTotalItemCount) {
            // add start random
            int addCount = mTotalItemCount - mStartRandomList.size();
            for (int rangeIndex = 0; rangeIndex < addCount; rangeIndex++) {
                mStartRandomList.add(startAnimationFrameRandomValue());
                mFadeRandomList.add(animationDurationRandomValue());
            }
        } else {
            // remove start random
            int removeCount = mStartRandomList.size() - mTotalItemCount;
            for (int rangeIndex = 0; rangeIndex < removeCount; rangeIndex++) {
                mStartRandomList.remove(mStartRandomList.size() - 1);
                mFadeRandomList.remove(mFadeRandomList.size() - 1);
            }
        }

        // sorted order
        boolean isSorted = false;

        for (int i=0; i<mStartRandomList.size(); i++) {
            if (0.f == mStartRandomList.get(i)) {
                isSorted = true;
                break;
            }
        }

        if (!isSorted) {
            // A 0 delay is written only at the start index; the fade length at that index stays as
            // it was.
            int randomIndex = (int)(Math.random() * mStartRandomList.size());

            List<Float> newArray = new ArrayList<Float>();

            for (int i=0; i<mStartRandomList.size(); i++) {
                if (i == randomIndex) {
                    newArray.add(0.f);
                } else {
                    newArray.add(mStartRandomList.get(i));
                }
            }

            // Refills the old start list object in place, so other holders that share it keep
            // the same delays. The fade list is only resized in place.
            mStartRandomList.clear();
            mStartRandomList.addAll(newArray);
        }

        // Both lists are stored so a later change() on that text reads the same timings back.
        mAnimateObject.getValue().setStartRandomList(mStartRandomList);
        mAnimateObject.getValue().setFadeRandomList(mFadeRandomList);
    }

    /**
     * Both getters return copies, while the setters store the given list itself.
     */
    public List<Float> getFadeRandomList() {
        return new ArrayList<Float>(mFadeRandomList);
    }

    public List<Float> getStartRandomList() {
        return new ArrayList<Float>(mStartRandomList);
    }

    public void setFadeRandomList(List<Float> fadeRandomList) {
        mFadeRandomList = fadeRandomList;
    }

    public void setStartRandomList(List<Float> startRandomList) {
        mStartRandomList = startRandomList;
    }
}
