/*
 * Drives a letter's scale through three timed phases along one Bezier easing curve: it grows from
 * 0 to 1.25, eases back to 0.97, then settles at 1. The phase lengths 0.625, 0.175 and 0.2 split
 * the normalized time range and sum to 1. animateChangeReady collapses the model to zero scale,
 * animateChangeTo resets and rescales it on every frame, and animateChangeEnd clears both the
 * transform and the ready flag.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalBounceAnimation extends GLRenderLetterAnimation {

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd, so animateChangeTo can tell
     * whether the ready step ran in the current cycle.
     */
    protected boolean isAlreadyReady = false;
    protected float mFrontAnimationDuration;
    protected float mMiddleAnimationDuration;
    protected float mEndAnimationDuration;
    protected float mFrontAnimationTargetScale;
    protected float mMiddleAnimationTargetScale;
    protected float mEndAnimationTargetScale;
    protected float mFrontAnimationRatio;
    protected float mMiddleAnimationRatio;
    protected float mEndAnimationRatio;

    public GLRenderLetterTotalBounceAnimation(GLContext context) {
        super(context);
        init();
    }

    public GLRenderLetterTotalBounceAnimation(GLRenderLetterAnimation animation) {
        super(animation);
        init();
    }

    protected void init() {
        // Order matters here: initBounceRatio reads the durations, so it must run after
        // initBounceDuration.
        initCurve();
        initBounceDuration();
        initBounceTargetScale();
        initBounceRatio();
    }

    protected void initBounceDuration() {

        // 등장량에 따라 다름 1일 경우 구간 끝까지 등장 중, 구간 생성에 따름
        mFrontAnimationDuration = 0.625f;
        mMiddleAnimationDuration = 0.175f;
        mEndAnimationDuration = 0.2f;

    }

    protected void initBounceTargetScale() {

        // 값에 따라 결과값으로 대입됨
        mFrontAnimationTargetScale = 1.25f;
        mMiddleAnimationTargetScale = 0.97f;
        mEndAnimationTargetScale = 1f;

    }

    protected void initBounceRatio() {

        // Each ratio maps its phase onto 0..1: front 1 / 0.625 = 1.6, middle 1 / 0.175 ≈ 5.71, end 1 / 0.2 = 5.
        mFrontAnimationRatio = 1f / mFrontAnimationDuration;
        mMiddleAnimationRatio = 1f / mMiddleAnimationDuration;
        mEndAnimationRatio = 1f / mEndAnimationDuration;

    }

    protected void initCurve() {

        // One curve is shared by all three phases, and each phase feeds it its own local 0..1
        // input.
        AGBezierRatio animateCurve = new AGBezierRatio();
        animateCurve.setStartForce(new AGPointD(0.33, 0));
        animateCurve.setEndForce(new AGPointD(0.67, 1));
        animateCurve.calculate();

        mCurve = animateCurve;

    }

    @Override
    public void animateChangeReady() {

        isAlreadyReady = true;

        // Transform 기본 설정
        mTextValue.reset();
        // A scale of 0 on every axis hides the letter until a frame computes a real scale.
        Matrix.scaleM(mTextValue.model, 0, 0, 0, 0);

    }

    @Override
    public void animateChangeTo(Time aDrawingTime) {

        // 드로잉에 문제가 발생하여 문자가 보일 가능성이 있음
        if ((isAlreadyReady == false) && (aDrawingTime.value < 1000000L / 30L)) {
            // An early frame that arrives before the ready step (time value below 1000000 / 30 =
            // 33333) only applies the zero scale, so the letter never flashes at full size.
            animateChangeReady();
            return;
        }

        float targetValue;
        // A zero seconds value forces ratio 0, which lands in the front phase with curve input 0.
        float ratio = (float) ((aDrawingTime.getSeconds() == 0) ? 0 : getTimeRange().getRatio(aDrawingTime));

        if (ratio < mFrontAnimationDuration) {
            // Front 구간

            ratio = ratio * mFrontAnimationRatio;
            // For example, ratio 0.5 gives input 0.5 * 1.6 = 0.8, and the curve value is then
            // multiplied by the 1.25 peak.
            float value = (float)mCurve.getRatioValue(ratio);
            targetValue = value * mFrontAnimationTargetScale;
        }
        else if (ratio < mFrontAnimationDuration + mMiddleAnimationDuration) {
            // Middle 구간

            ratio = 1 - (ratio - mFrontAnimationDuration) * mMiddleAnimationRatio;
            // The middle input runs backwards, from 1 at the phase start to 0 at its end; ratio
            // 0.7 gives 1 - (0.7 - 0.625) * 5.71 ≈ 0.57, and the formula below maps value 1 to
            // 1.25 and value 0 to 0.97.
            float value = (float)mCurve.getRatioValue(ratio);

            // Target Value = Value * (Max 값 - Min 값) + Min 값
            targetValue = value * (mFrontAnimationTargetScale - mMiddleAnimationTargetScale) + mMiddleAnimationTargetScale;
        }
        else {
            // End 구간

            ratio = (ratio - mFrontAnimationDuration - mMiddleAnimationDuration) * mEndAnimationRatio;
            // The end input starts at the 0.8 boundary; ratio 0.9 gives (0.9 - 0.8) * 5 = 0.5, and
            // values 0 to 1 map to scales 0.97 to 1.
            float value = (float)mCurve.getRatioValue(ratio);

            // Target Value = Value * (Max 값 - Min 값) + Min 값
            targetValue = value * (mEndAnimationTargetScale - mMiddleAnimationTargetScale) + mMiddleAnimationTargetScale;
        }

        // Transform 기본 설정
        mTextValue.reset();
        Matrix.scaleM(mTextValue.model, 0, targetValue, targetValue, 0);

    }

    @Override
    public void animateChangeEnd() {

        isAlreadyReady = false;

        // Transform 기본값 설정
        mTextValue.reset();

    }

}
