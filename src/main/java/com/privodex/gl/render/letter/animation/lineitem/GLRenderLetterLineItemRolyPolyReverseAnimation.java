/*
 * Animates each letter of a text in one of two ways. IN swings it about the X axis through a run
 * of overshooting angles while it fades up. OUT fades each letter to zero at its own random point
 * in its time range. init builds the section time boundaries, target angles and easing curves
 * once. animateChangeReady poses the start, animateChangeTo sets each item's opacity and model
 * matrix from its time ratio, and animateChangeEnd leaves the final state. Items are walked line
 * by line and word by word with a running index that must match the order of mItemValues,
 * mTimeRanges and mFadeRandomList.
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
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Letters swing into place around their X axis and fade out in random order.
 */

public class GLRenderLetterLineItemRolyPolyReverseAnimation extends GLRenderLetterLineItemAnimation {

    public enum Type {
        IN(0),
        OUT(1);

        private final int value;

        Type(final int value) {
            this.value = value;
        }
    }

    /**
     * Selects IN or OUT; any value other than IN takes the fade-out path in animateChangeTo.
     */
    protected Type mType;

    /**
     * Section boundaries as fractions of an item's time ratio: frames 0, 4, 7, 11, 14, 17 and 20
     * of a 20-frame length give 0, 0.2, 0.35, 0.55, 0.7, 0.85 and 1.0, so there are six sections.
     */
    protected List<Float> mSectionAnimationDurationList;
    /**
     * X-axis angles in degrees at each boundary; section n swings from entry n to entry n + 1, so
     * a letter goes -85, 0, 30, -20, 0, 5, 0.
     */
    protected List<Float> mSectionTargetXDegreeList;
    protected float mDefaultInAnimationDurationFrame;
    /**
     * One fade span per item, in item order; an item with value d reaches zero opacity at time
     * ratio d.
     */
    protected List<Float> mFadeRandomList;
    /**
     * One easing curve per section, indexed by the section number chosen in getSectionTarget.
     */
    protected List<AGBezierRatio> mSectionAngleCurveList;
    protected float mPerspectiveTargetValue;
    /**
     * Set by animateChangeReady and cleared by animateChangeEnd; while false, early times in
     * animateChangeTo apply the ready pose instead of a frame.
     */
    protected boolean isAlreadyReady = false;

    //
    // Constructor
    //
    public GLRenderLetterLineItemRolyPolyReverseAnimation(GLContext context, double startRatio, double endRatio, Type type, List<Float> fadeRandomList) {
        super(context, startRatio, endRatio);

        mType = type;
        mFadeRandomList = fadeRandomList;
        init();
    }

    public GLRenderLetterLineItemRolyPolyReverseAnimation(GLRenderLetterAnimation renderAnimation) {
        super(renderAnimation);

        // Only another instance of this class supplies the section data, and the lists are
        // assigned by reference, so both animations share the same list objects until
        // setRandomArray replaces the fade list.
        if (renderAnimation instanceof GLRenderLetterLineItemRolyPolyReverseAnimation) {
            GLRenderLetterLineItemRolyPolyReverseAnimation animation = (GLRenderLetterLineItemRolyPolyReverseAnimation) renderAnimation;
            mType = animation.mType;
            mFadeRandomList = animation.mFadeRandomList;
            mDefaultInAnimationDurationFrame = animation.mDefaultInAnimationDurationFrame;
            mSectionAnimationDurationList = animation.mSectionAnimationDurationList;
            mSectionTargetXDegreeList = animation.mSectionTargetXDegreeList;
            mSectionAngleCurveList = animation.mSectionAngleCurveList;
        }
    }

    //
    // Init
    //
    protected void init() {
        // Order matters: initDefaultDurationFrame must run before initSectionAnimationDuration,
        // which divides each boundary frame by the default duration.
        initCurve();
        initDefaultDurationFrame();
        initSectionAnimationDuration();
        initSectionTargetXAngle();
        initAngleCurveList();
        initPerspectiveValue();

        mProjectionMode = GLRenderLetterAnimation.ProjectionMode.ITEM;
    }

    protected void initCurve() {
        AGBezierRatio curve = new AGBezierRatio();
        curve.setStartForce(new AGPointD(0, 0));
        curve.setEndForce(new AGPointD(1, 1));
        curve.calculate();

        mCurve = curve;
    }

    protected void initDefaultDurationFrame() {
        mDefaultInAnimationDurationFrame = 20;
    }

    protected void initSectionAnimationDuration() {
        mSectionAnimationDurationList = new ArrayList<>();
        // Dividing by the float field gives float fractions, e.g. 7 / 20f = 0.35 rather than an
        // integer 0.
        mSectionAnimationDurationList.add(0 / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(4 / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(7 / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(11 / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(14 / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(17 / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(20 / mDefaultInAnimationDurationFrame);
    }

    protected void initSectionTargetXAngle() {
        mSectionTargetXDegreeList = new ArrayList<>();
        mSectionTargetXDegreeList.add(-85f);
        mSectionTargetXDegreeList.add(0f);
        mSectionTargetXDegreeList.add(30f);
        mSectionTargetXDegreeList.add(-20f);
        mSectionTargetXDegreeList.add(0f);
        mSectionTargetXDegreeList.add(5f);
        mSectionTargetXDegreeList.add(0f);
        mSectionTargetXDegreeList.add(0f);
    }

    protected void initAngleCurveList() {
        mSectionAngleCurveList = new ArrayList<>();

        // curve0 and curve1 have their own forces, while curve2 to curve5 share identical forces;
        // each eases one swing section.
        AGBezierRatio curve0 = new AGBezierRatio();
        curve0.setStartForce(new AGPointD(0.43, 0));
        curve0.setEndForce(new AGPointD(0.64, 1));
        curve0.calculate();

        AGBezierRatio curve1 = new AGBezierRatio();
        curve1.setStartForce(new AGPointD(0.33, 0));
        curve1.setEndForce(new AGPointD(0.74, 1));
        curve1.calculate();

        AGBezierRatio curve2 = new AGBezierRatio();
        curve2.setStartForce(new AGPointD(0.33, 0));
        curve2.setEndForce(new AGPointD(0.64, 1));
        curve2.calculate();

        AGBezierRatio curve3 = new AGBezierRatio();
        curve3.setStartForce(new AGPointD(0.33, 0));
        curve3.setEndForce(new AGPointD(0.64, 1));
        curve3.calculate();

        AGBezierRatio curve4 = new AGBezierRatio();
        curve4.setStartForce(new AGPointD(0.33, 0));
        curve4.setEndForce(new AGPointD(0.64, 1));
        curve4.calculate();

        AGBezierRatio curve5 = new AGBezierRatio();
        curve5.setStartForce(new AGPointD(0.33, 0));
        curve5.setEndForce(new AGPointD(0.64, 1));
        curve5.calculate();

        mSectionAngleCurveList.add(curve0);
        mSectionAngleCurveList.add(curve1);
        mSectionAngleCurveList.add(curve2);
        mSectionAngleCurveList.add(curve3);
        mSectionAngleCurveList.add(curve4);
        mSectionAngleCurveList.add(curve5);
    }

    protected void initPerspectiveValue() {
        mPerspectiveTargetValue = 100;
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Override
    //
    /////////////////////////////////////////////////////////////////////

    @Override
    protected float defaultFov() {
        return 140.0f;
    }

    //
    // Refresh animation.
    //
    @Override
    public void refreshAnimation() {
        // After the base refresh the item count may have changed, so the fade list is resized to
        // match.
        super.refreshAnimation();
        setRandomArray();
    }

    //
    // Animation
    //

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        mTextValue.reset();

        // index counts every item across all lines and words in reading order, matching the order
        // of mItemValues.
        int index = 0;
        for (int i = 0; i < mTotalLineCount; i++) {
            LetterLine line = mAnimateObject.getLine(i);
            for (int w = 0; w < line.size(); w++) {
                LetterWord word = line.getWord(w);
                for (int k = 0; k < word.size(); k++, index++) {

                    mItemValues.get(index).reset();

                    if (mType == Type.IN) {
                        mItemValues.get(index).opacity = 0f;

                        AGRectF wordFrame = word.getItem(k).getItemFrame(0, 2);

                        // Translates to a pivot at the item's horizontal center and 35% of its
                        // height below its top edge, rotates about X, then translates back, so the
                        // letter tilts around that line. IN starts at the first target angle, -85
                        // degrees, with opacity 0.
                        Matrix.translateM(mItemValues.get(index).model, 0, wordFrame.centerX(), wordFrame.top()+ (wordFrame.height() * 0.35f), 0);
                        Matrix.rotateM(mItemValues.get(index).model,0, mSectionTargetXDegreeList.get(0), 1f,0,0);
                        Matrix.translateM(mItemValues.get(index).model, 0, -wordFrame.centerX(), -wordFrame.top() - (wordFrame.height() * 0.35f), 0);

                    }
                }
            }
        }

        // Builds the fade list only when nothing, such as change, has supplied one.
        if (mFadeRandomList.isEmpty()) {
            setRandomArray();
        }

    }

    @Override
    public void animateChangeTo(Time currentTime) {
        // Until animateChangeReady has run, any time below 33333 shows the starting pose instead
        // of an animated frame.
        if (!isAlreadyReady && currentTime.value < 33333) {
            animateChangeReady();
            return;
        }

        if (mFadeRandomList.isEmpty()) {
            setRandomArray();
        }

        mTextValue.reset();

        int index = 0;
        for (int i = 0; i < mTotalLineCount; i++) {
            LetterLine line = mAnimateObject.getLine(i);
            for (int w = 0; w < line.size(); w++) {
                LetterWord word = line.getWord(w);
                for (int k = 0; k < word.size(); k++, index++) {

                    mItemValues.get(index).reset();

                    // Each item's own time range maps the current time to its ratio, so letters
                    // can run staggered.
                    float timeRatio = mTimeRanges.get(index).getRatioF(currentTime);

                    if (mType == Type.IN) {
                        // Opacity rises five times as fast as the ratio and clamps at 1: ratio 0.1
                        // gives 0.5, and the letter is fully opaque from 0.2, the end of the first
                        // swing section.
                        mItemValues.get(index).opacity = (timeRatio * 5) > 1 ? 1 : (timeRatio * 5f);

                        AGRectF wordFrame = word.getItem(k).getItemFrame(0, 2);

                        Matrix.translateM(mItemValues.get(index).model, 0, wordFrame.centerX(), wordFrame.top()+ (wordFrame.height() * 0.35f), 0);

                        float degree = getSectionTarget(timeRatio);
                        Matrix.rotateM(mItemValues.get(index).model,0, degree, 1f,0,0);
                        Matrix.translateM(mItemValues.get(index).model, 0, -wordFrame.centerX(), -wordFrame.top() - (wordFrame.height() * 0.35f), 0);

                    } else {

                        // The steps below reduce to 1 - t / d. With d = 0.5 and t = 0.25 they give
                        // (0.75 - 0.5) / 0.5 = 0.5, reaching zero at t = 0.5 and clamped at zero
                        // after. The item whose value is 1 fades over its whole range and vanishes
                        // last.
                        float disperse = mFadeRandomList.get(index);
                        float fade = 1 - timeRatio;
                        fade -= 1 - disperse;
                        fade /= disperse;
                        mItemValues.get(index).opacity = fade < 0 ? 0 : fade;
                    }

                }
            }
        }
    }

    @Override
    public void animateChangeEnd() {
        // Clearing the flag lets the next run fall back to the ready pose at early times again.
        isAlreadyReady = false;

        mTextValue.reset();

        for (int i = 0; i < mTotalItemCount; i++) {

            mItemValues.get(i).reset();

            // Only OUT items end hidden; IN items keep their reset values.
            if (mType == Type.OUT) {
                mItemValues.get(i).opacity = 0f;
            }
        }
    }

    //
    // Change
    //
    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        super.change(letterText, duration, offset, speed);

        // Reads the fade list stored on the text's value, so animations built from the same text
        // share it; a null text keeps the current list.
        if (letterText != null) {
            mFadeRandomList = letterText.getValue().getFadeRandomList();
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Detail explorer
    //
    /////////////////////////////////////////////////////////////////////

    protected float getSectionTarget(float t) {
        // Picks the last section whose start boundary t has reached; t at or beyond 0.85,
        // including values above 1, stays in section 5.
        int firstSection = 0;
        if (t < mSectionAnimationDurationList.get(1)) {
            firstSection = 0;
        } else if (t < mSectionAnimationDurationList.get(2)) {
            firstSection = 1;
        } else if (t < mSectionAnimationDurationList.get(3)) {
            firstSection = 2;
        } else if(t < mSectionAnimationDurationList.get(4)) {
            firstSection = 3;
        } else if(t < mSectionAnimationDurationList.get(5)) {
            firstSection = 4;
        } else {
            firstSection = 5;
        }

        int lastSection = firstSection + 1;

        float firstSectionStartTimeFrame = mSectionAnimationDurationList.get(firstSection);
        float sectionDeution = mSectionAnimationDurationList.get(lastSection) - firstSectionStartTimeFrame;

        float sectionTimeFrame = (t - firstSectionStartTimeFrame);

        // Progress inside the section is inverted when the section has positive length, running
        // from 1 at its start to 0 at its end.
        float sectionUseTime = (sectionTimeFrame) / sectionDeution;
        if (sectionDeution > 0) {
            sectionUseTime = 1 - sectionUseTime;
        }

        float firstDegree = mSectionTargetXDegreeList.get(firstSection);
        float distance = mSectionTargetXDegreeList.get(lastSection) - firstDegree;
        // distance ends up as the absolute angle span of the section, e.g. 85 for the swing from
        // -85 to 0.
        distance = distance > 0 ? distance : (firstDegree - mSectionTargetXDegreeList.get(lastSection));

        float toDegree = (float) mSectionAngleCurveList.get(firstSection).getRatioValue(sectionUseTime);
        toDegree *= distance;
        // The angle is the section's end angle plus sign times the curve value times the span, and
        // the sign makes a curve value of 1 land on the starting angle. For example, t = 0.1 lies
        // in section 0 (0 to 0.2), with progress 0.5 inverted to 0.5, so the angle is 0 - 85 *
        // curve(0.5).
        toDegree = (toDegree * changeDirection(firstSection)) + mSectionTargetXDegreeList.get(lastSection);

        return toDegree;
    }

    protected float changeDirection(int currentSection) {
        // Sections 2 and 5 swing toward a smaller angle (30 to -20, 5 to 0), so they add the span;
        // the other sections swing toward a larger angle and subtract it.
        switch (currentSection) {
            case 2:
            case 5:
                return 1;
            default:
                return -1;
        }
    }

    protected float fadeOutDurationRandomValue() {
        // Math.random() in [0, 1) scales to [28000, 100001), and the two divisions then give
        // [0.28, about 1.00001). For example, a draw of 0.5 gives 64000.5, then 64.0005, then
        // 0.640005.
        double disperse = Math.random() * (100001 - 28000) + 28000 ;
        disperse /= 1000.0;

        return (float)disperse / 100;
    }

    protected void setRandomArray() {

        int listSize = mFadeRandomList.size();

        // Returns early when the sizes already match, which also skips the full-value check and
        // the write-back to the animated text below.
        if (listSize == mTotalItemCount) return;

        // Grows with new random spans or trims from the end, leaving exactly one entry per item.
        if (listSize < mTotalItemCount) {
            int willChange = mTotalItemCount - listSize;
            for (int i = 0; i < willChange; i++) {
                mFadeRandomList.add(fadeOutDurationRandomValue());
            }
        } else {
            int willChange = listSize - mTotalItemCount;
            for (int i = 0; i < willChange; i++) {
                mFadeRandomList.remove(mFadeRandomList.size() - 1);
            }
        }

        // Only pick a random item to fade last when none already has the full value.
        boolean hasFullValue = false;
        for (int i = 0; i < mFadeRandomList.size(); i++) {

            // Compares the unboxed float exactly against 1.
            if (1 == mFadeRandomList.get(i)) {
                hasFullValue = true;
                break;
            }
        }

        if (!hasFullValue) {
            // Sets one random index to 1 in a new list, so at least one item fades across its
            // whole range; the new list replaces the reference, leaving any previously shared list
            // unchanged.
            int disperseIndex = (int)(Math.random() * mFadeRandomList.size());

            List<Float> newArray = new ArrayList<>();
            for (int i = 0;i < mFadeRandomList.size();i++) {
                if (i == disperseIndex) {
                    newArray.add(1f);
                } else {
                    newArray.add(mFadeRandomList.get(i));
                }
            }

            mFadeRandomList = newArray;
        }

        // Stores the list on the animated text's value, where change on another animation reads it
        // back.
        mAnimateObject.getValue().setFadeRandomList(mFadeRandomList);
    }
}
