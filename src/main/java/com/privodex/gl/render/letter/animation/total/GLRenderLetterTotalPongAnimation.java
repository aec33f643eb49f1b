/*
 * Scales the whole text in four consecutive stages, squashing and stretching width and height
 * separately before both settle at 1. animateChangeTo turns the current time into a ratio of the
 * animation's time range and picks the stage whose span of that ratio contains it. It then asks
 * the matching horizontal and vertical getters for a scale. Each getter eases from the previous
 * stage's target to its own through one of eight Bezier curves. init() must fill durations,
 * targets and curves before the first frame, and isAlreadyReady, toggled by animateChangeReady and
 * animateChangeEnd, gates the collapsed first frame.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

/**
 * Animation that bounces the whole text scale through several stages.
 *
 */
public class GLRenderLetterTotalPongAnimation extends GLRenderLetterAnimation {

    /**
     * Stage lengths as fractions of the time-range ratio, not seconds; initBounceDuration sets
     * 0.1, 0.2, 0.2 and 0.2, so the stages start at ratios 0, 0.1, 0.3 and 0.5 and the end stage
     * reaches its target at 0.7.
     */
    protected float mFrontAnimationDuration;
    protected float mFirstMiddleAnimationDuration;
    protected float mSecondMiddleAnimationDuration;
    protected float mEndAnimationDuration;

    /**
     * Horizontal scale at the start of the front stage, then the scale each stage ends on; each
     * stage starts from the previous stage's target, so with the values from initBounceTargetScale
     * the width goes 0, 0.2, 1.25, 0.8, then 1.
     */
    protected float mDefaultAnimationHorizontalScale;
    protected float mFrontAnimationHorizontalTargetScale;
    protected float mFirstMiddleAnimationHorizontalTargetScale;
    protected float mSecondMiddleAnimationHorizontalTargetScale;
    protected float mEndAnimationHorizontalTargetScale;

    /**
     * Vertical counterparts, chained the same way: 0.2, 0.6, 0.8, 1.2, then 1, so height
     * overshoots in the second middle stage while width overshoots in the first.
     */
    protected float mDefaultAnimationVerticalScale;
    protected float mFrontAnimationVerticalTargetScale;
    protected float mFirstMiddleAnimationVerticalTargetScale;
    protected float mSecondMiddleAnimationVerticalTargetScale;
    protected float mEndAnimationVerticalTargetScale;

    /**
     * Easing curves for the four horizontal stages; each maps the stage-local ratio to the
     * fraction of that stage's scale change that is applied.
     */
    protected AGBezierRatio mFrontHorizontalCurve;
    protected AGBezierRatio mFirstHorizontalCurve;
    protected AGBezierRatio mSecondHorizontalCurve;
    protected AGBezierRatio mEndHorizontalCurve;

    /**
     * Same for the vertical stages; only the first and second middle curves use different forces
     * from their horizontal twins.
     */
    protected AGBezierRatio mFrontVerticalCurve;
    protected AGBezierRatio mFirstVerticalCurve;
    protected AGBezierRatio mSecondVerticalCurve;
    protected AGBezierRatio mEndVerticalCurve;

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd; while false, an early frame of
     * animateChangeTo shows the collapsed state instead of computing a stage.
     */
    protected boolean isAlreadyReady = false;

    public GLRenderLetterTotalPongAnimation(GLContext context) {
        super(context);
        init();
    }

    /**
     * Like the context constructor, this one calls init(), so this class sets its durations,
     * scales and curves here.
     */
    public GLRenderLetterTotalPongAnimation(GLRenderLetterAnimation copy) {
        super(copy);
        init();
    }

    @Override
    public void animateChangeEnd() {
        // Clearing the flag lets the next run show the collapsed first frame again.
        isAlreadyReady = false;

        // Set scale at current info to default.
        mTextValue.reset();
    }

    @Override
    public void animateChangeReady() {
        // Scaling every axis by 0 after the reset collapses the text, so nothing shows before the
        // first computed stage.
        isAlreadyReady = true;

        // Set scale at current info to default.
        mTextValue.reset();

        // Bounce.
        Matrix.scaleM(mTextValue.model, 0, 0f, 0f, 0f);
    }

    @Override
    public void animateChangeTo(Time animationCurrentTime) {

        // Only the first early call before the ready state takes this branch; because
        // animateChangeReady sets the flag, later early frames fall through to the stage
        // computation.
        if (!isAlreadyReady && animationCurrentTime.value < 33333) { // 1/30 fps.
            animateChangeReady();
            return;
        }

        // Seconds are used only to detect time zero; the stage choice uses the range ratio below.
        float animationCurrentValue = (float) animationCurrentTime.getSeconds();

        // Set scale at current info to default.
        mTextValue.reset();

        // Ratio.
        float animationCurrentHorizontalRatio = 0f;
        float animationCurrentVerticalRatio = 0f;

        // At exactly zero seconds both ratios stay 0, which selects the front stage at its start.
        if (! (animationCurrentValue == 0f) ) {
            // Both axes read the same ratio, so the stage chosen from the horizontal ratio also
            // fits the vertical one.
            animationCurrentHorizontalRatio = (float) getTimeRange().getRatio(animationCurrentTime);
            animationCurrentVerticalRatio = (float) getTimeRange().getRatio(animationCurrentTime);
        }

        // Calculate scale size.
        float targetHorizontalValue;
        float targetVerticalValue;

        // Stage spans are cumulative: a ratio below 0.1 is front, 0.1 to 0.3 is first middle, 0.3
        // to 0.5 is second middle, and everything from 0.5 up is the end stage. Example: ratio 0.2
        // picks the first middle stage with local ratio (0.2 - 0.1) / 0.2 = 0.5, giving width 0.2
        // + 1.05 × curve(0.5).
        if (animationCurrentHorizontalRatio < mFrontAnimationDuration) {
            targetHorizontalValue = getHorizontalFrontAnimation(animationCurrentHorizontalRatio);
            targetVerticalValue = getVerticalFrontAnimation(animationCurrentVerticalRatio);

        } else if ((animationCurrentHorizontalRatio >= mFrontAnimationDuration) &&
                (animationCurrentHorizontalRatio < mFrontAnimationDuration + mFirstMiddleAnimationDuration)) {
            targetHorizontalValue = getHorizontalFirstMiddleAnimation(animationCurrentHorizontalRatio);
            targetVerticalValue = getVerticalFirstMiddleAnimation(animationCurrentVerticalRatio);

        } else if ((animationCurrentHorizontalRatio >= mFrontAnimationDuration + mFirstMiddleAnimationDuration) &&
                (animationCurrentHorizontalRatio < mFrontAnimationDuration + mFirstMiddleAnimationDuration + mSecondMiddleAnimationDuration)) {
            targetHorizontalValue = getHorizontalSecondMiddleAnimation(animationCurrentHorizontalRatio);
            targetVerticalValue = getVerticalSecondMiddleAnimation(animationCurrentVerticalRatio);

        } else {
            targetHorizontalValue = getHorizontalEndAnimation(animationCurrentHorizontalRatio);
            targetVerticalValue = getVerticalEndAnimation(animationCurrentVerticalRatio);
        }

        // Bounce. - Curve.
        Matrix.scaleM(mTextValue.model, 0, targetHorizontalValue, targetVerticalValue, 0f);

    }

    /**
     * Eases from the second middle target to the end target; the local ratio is the offset past
     * the first three durations over the end duration, e.g. ratio 0.6 gives (0.6 - 0.5) / 0.2 =
     * 0.5.
     */
    protected float getHorizontalEndAnimation(float currentValue) {

        float startValue = mSecondMiddleAnimationHorizontalTargetScale;
        float endValue = mEndAnimationHorizontalTargetScale;

        float totalValue = endValue - startValue;

        float startTenure = mFrontAnimationDuration + mFirstMiddleAnimationDuration + mSecondMiddleAnimationDuration;
        float totalTenure = mEndAnimationDuration;
        float currentTenure = currentValue - startTenure;
        float currentRatio = currentTenure / totalTenure;

        return startValue + (totalValue * (float) mEndHorizontalCurve.getRatioValue(currentRatio));
    }

    /**
     * The local ratio starts at the front duration, so with the defaults ratio 0.1 maps to 0 and
     * 0.3 to 1; a zero mFirstMiddleAnimationDuration makes the float division give infinity or
     * NaN.
     */
    protected float getHorizontalFirstMiddleAnimation(float currentValue) {

        float startValue = mFrontAnimationHorizontalTargetScale;
        float endValue = mFirstMiddleAnimationHorizontalTargetScale;

        float totalValue = endValue - startValue;

        float startTenure = mFrontAnimationDuration;
        float totalTenure = mFirstMiddleAnimationDuration;
        float currentTenure = currentValue - startTenure;
        float currentRatio = currentTenure / totalTenure;

        return startValue + (totalValue * (float) mFirstHorizontalCurve.getRatioValue(currentRatio));
    }

    /**
     * The first stage starts from the default scale instead of a previous target; its start offset
     * is 0, so the local ratio is the range ratio over 0.1, e.g. 0.05 gives 0.5.
     */
    protected float getHorizontalFrontAnimation(float currentValue) {

        float startValue = mDefaultAnimationHorizontalScale;
        float endValue = mFrontAnimationHorizontalTargetScale;

        float totalValue = endValue - startValue;

        float startTenure = 0;
        float totalTenure = mFrontAnimationDuration;
        float currentTenure = currentValue - startTenure;
        float currentRatio = currentTenure / totalTenure;

        return startValue + (totalValue * (float) mFrontHorizontalCurve.getRatioValue(currentRatio));
    }

    /**
     * This span starts after the front and first middle durations, at 0.3 with the defaults, and
     * takes the width from 1.25 back to 0.8.
     */
    protected float getHorizontalSecondMiddleAnimation(float currentValue) {

        float startValue = mFirstMiddleAnimationHorizontalTargetScale;
        float endValue = mSecondMiddleAnimationHorizontalTargetScale;

        float totalValue = endValue - startValue;

        float startTenure = mFrontAnimationDuration + mFirstMiddleAnimationDuration;
        float totalTenure = mSecondMiddleAnimationDuration;
        float currentTenure = currentValue - startTenure;
        float currentRatio = currentTenure / totalTenure;

        return startValue + (totalValue * (float) mSecondHorizontalCurve.getRatioValue(currentRatio));
    }

    /**
     * Height falls from its 1.2 overshoot to 1 over the same span as the horizontal end stage.
     */
    protected float getVerticalEndAnimation(float currentValue) {

        float startValue = mSecondMiddleAnimationVerticalTargetScale;
        float endValue = mEndAnimationVerticalTargetScale;

        float totalValue = endValue - startValue;

        float startTenure = mFrontAnimationDuration + mFirstMiddleAnimationDuration + mSecondMiddleAnimationDuration;
        float totalTenure = mEndAnimationDuration;
        float currentTenure = currentValue - startTenure;
        float currentRatio = currentTenure / totalTenure;

        return startValue + (totalValue * (float) mEndVerticalCurve.getRatioValue(currentRatio));
    }

    /**
     * Height rises from 0.6 to 0.8 over ratio 0.1 to 0.3, through a curve with its own forces.
     */
    protected float getVerticalFirstMiddleAnimation(float currentValue) {

        float startValue = mFrontAnimationVerticalTargetScale;
        float endValue = mFirstMiddleAnimationVerticalTargetScale;

        float totalValue = endValue - startValue;

        float startTenure = mFrontAnimationDuration;
        float totalTenure = mFirstMiddleAnimationDuration;
        float currentTenure = currentValue - startTenure;
        float currentRatio = currentTenure / totalTenure;

        return startValue + (totalValue* (float) mFirstVerticalCurve.getRatioValue(currentRatio));
    }

    /**
     * Height grows from 0.2 to 0.6 over the first 0.1 of the range while width grows from 0 to
     * 0.2.
     */
    protected float getVerticalFrontAnimation(float currentValue) {

        float startValue = mDefaultAnimationVerticalScale;
        float endValue = mFrontAnimationVerticalTargetScale;

        float totalValue = endValue - startValue;

        float startTenure = 0;
        float totalTenure = mFrontAnimationDuration;
        float currentTenure = currentValue - startTenure;
        float currentRatio = currentTenure / totalTenure;

        return startValue + (totalValue * (float) mFrontVerticalCurve.getRatioValue(currentRatio));
    }

    /**
     * Height rises from 0.8 to 1.2 while width is shrinking from 1.25 to 0.8.
     */
    protected float getVerticalSecondMiddleAnimation(float currentValue) {

        float startValue = mFirstMiddleAnimationVerticalTargetScale;
        float endValue = mSecondMiddleAnimationVerticalTargetScale;

        float totalValue = endValue - startValue;

        float startTenure = mFrontAnimationDuration + mFirstMiddleAnimationDuration;
        float totalTenure = mSecondMiddleAnimationDuration;
        float currentTenure = currentValue - startTenure;
        float currentRatio = currentTenure / totalTenure;

        return startValue + (totalValue * (float) mSecondVerticalCurve.getRatioValue(currentRatio));
    }

    /**
     * Runs from both constructors; the four steps set separate fields, so their order among
     * themselves does not matter, but all must finish before animateChangeTo runs.
     */
    protected void init() {
        initHorizontalCurve();
        initVerticalCurve();

        initBounceDuration();
        initBounceTargetScale();
    }

    /**
     * Changing one span shifts the start of every later stage, because each getter recomputes its
     * start offset from the sums of earlier durations.
     */
    protected void initBounceDuration() {

        // Bounce.
        mFrontAnimationDuration = 0.1f;
        mFirstMiddleAnimationDuration = 0.2f;
        mSecondMiddleAnimationDuration = 0.2f;
        mEndAnimationDuration = 0.2f;
    }

    /**
     * Each stage's target is the next stage's start value, so changing one target alters two
     * stages.
     */
    protected void initBounceTargetScale() {
        // Bounce.
        mDefaultAnimationHorizontalScale = 0f;
        mFrontAnimationHorizontalTargetScale = 0.2f;
        mFirstMiddleAnimationHorizontalTargetScale = 1.25f;
        mSecondMiddleAnimationHorizontalTargetScale = 0.8f;
        mEndAnimationHorizontalTargetScale = 1f;

        mDefaultAnimationVerticalScale = 0.2f;
        mFrontAnimationVerticalTargetScale = 0.6f;
        mFirstMiddleAnimationVerticalTargetScale = 0.8f;
        mSecondMiddleAnimationVerticalTargetScale = 1.2f;
        mEndAnimationVerticalTargetScale = 1f;
    }

    /**
     * Each curve gets both forces before calculate(); the front and end curves share the same
     * forces.
     */
    protected void initHorizontalCurve() {
        mFrontHorizontalCurve = new AGBezierRatio();
        mFrontHorizontalCurve.setStartForce(new AGPointD(0.3, 0));
        mFrontHorizontalCurve.setEndForce(new AGPointD(0.67, 1));
        mFrontHorizontalCurve.calculate();

        mFirstHorizontalCurve = new AGBezierRatio();
        mFirstHorizontalCurve.setStartForce(new AGPointD(0.6, 0));
        mFirstHorizontalCurve.setEndForce(new AGPointD(0.5, 1));
        mFirstHorizontalCurve.calculate();

        mSecondHorizontalCurve = new AGBezierRatio();
        mSecondHorizontalCurve.setStartForce(new AGPointD(0.8, 0));
        mSecondHorizontalCurve.setEndForce(new AGPointD(0.45, 1));
        mSecondHorizontalCurve.calculate();

        mEndHorizontalCurve = new AGBezierRatio();
        mEndHorizontalCurve.setStartForce(new AGPointD(0.33, 0));
        mEndHorizontalCurve.setEndForce(new AGPointD(0.67, 1));
        mEndHorizontalCurve.calculate();
    }

    /**
     * The vertical front and end curves repeat the horizontal ones; the middle two use their own
     * forces.
     */
    protected void initVerticalCurve() {
        mFrontVerticalCurve = new AGBezierRatio();
        mFrontVerticalCurve.setStartForce(new AGPointD(0.3, 0));
        mFrontVerticalCurve.setEndForce(new AGPointD(0.67, 1));
        mFrontVerticalCurve.calculate();

        mFirstVerticalCurve = new AGBezierRatio();
        mFirstVerticalCurve.setStartForce(new AGPointD(0.33, 0));
        mFirstVerticalCurve.setEndForce(new AGPointD(0.2, 1));
        mFirstVerticalCurve.calculate();

        mSecondVerticalCurve = new AGBezierRatio();
        mSecondVerticalCurve.setStartForce(new AGPointD(0.55, 0));
        mSecondVerticalCurve.setEndForce(new AGPointD(0.45, 1));
        mSecondVerticalCurve.calculate();

        mEndVerticalCurve = new AGBezierRatio();
        mEndVerticalCurve.setStartForce(new AGPointD(0.33, 0));
        mEndVerticalCurve.setEndForce(new AGPointD(0.67, 1));
        mEndVerticalCurve.calculate();
    }
}
