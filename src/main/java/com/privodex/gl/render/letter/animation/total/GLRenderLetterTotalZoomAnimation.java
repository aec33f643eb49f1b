/*
 * Scales the whole text from a begin scale to a target scale and fades it in, with the direction
 * chosen by Type at construction. init() reads mType to pick the scales and easing curve, so mType
 * must be set first. animateChangeTo resets the text value, sets opacity through setTextAlpha,
 * then eases the scale; OUT then replaces that opacity with a linear fade. isAlreadyReady gates
 * the first, fully transparent frame.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * Animation that zooms the whole text in or out to its target scale.
 *
 */
public class GLRenderLetterTotalZoomAnimation extends GLRenderLetterAnimation {

    public enum Type {
        NONE(0),
        IN(1),
        OUT(2);

        private final int value;
        Type(final int value) {
            this.value = value;
        }
    }

    /**
     * Read by init and animateChangeTo; NONE gets a curve and scales, but animateChangeTo applies
     * no scale for it.
     */
    protected Type mType;
    /**
     * IN grows from 0.25 to 1; OUT and NONE start at 2 and end at 1.
     */
    protected float mBeginTextScale;
    protected float mTargetTextScale;

    protected boolean isAlreadyReady = false;

    public GLRenderLetterTotalZoomAnimation(GLContext context, Type type) {
        super(context);
        mType = type;
        init();
    }

    public GLRenderLetterTotalZoomAnimation(GLRenderLetterAnimation copy) {
        super(copy);

        if (copy instanceof GLRenderLetterTotalZoomAnimation) {
            GLRenderLetterTotalZoomAnimation animation = (GLRenderLetterTotalZoomAnimation) copy;
            mType = animation.mType;
            mBeginTextScale = animation.mBeginTextScale;
            mTargetTextScale = animation.mTargetTextScale;
        }
    }

    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        // Set scale at current info to default.
        mTextValue.reset();
    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        // Start at the begin scale, fully transparent.
        Matrix.scaleM(mTextValue.model, 0, mBeginTextScale, mBeginTextScale, 0f);
        mTextValue.opacity = 0f;
    }

    @Override
    public void animateChangeTo(Time animationCurrentTime) {

        // Only the first early call before the ready state takes this branch.
        if (!isAlreadyReady && animationCurrentTime.value < 33333) { // 1/30 fps.
            animateChangeReady();
            return;
        }

        // Set scale at current info to default.
        mTextValue.reset();

        // Ratio at which the zoom-out fade reaches full opacity.
        double animationDuration = 0.375;
        // Feeds both the scale curve and, for OUT, the linear fade.
        double currentRatio = getTimeRange().getRatio(animationCurrentTime);

        // Sets opacity for every type; OUT overwrites it below.
        setTextAlpha(animationCurrentTime);

        double curveRatio = mCurve.getRatioValue(currentRatio);

        if (mType == Type.IN) {
            // Example: curve value 0.5 gives 0.75 × 0.5 = 0.375, so the scale is 0.625.
            float scale = (float) ((mTargetTextScale - mBeginTextScale) * curveRatio);
            Matrix.scaleM(mTextValue.model, 0, mBeginTextScale + scale, mBeginTextScale + scale, 0f);

        } else if (mType == Type.OUT) {
            // OUT eases from begin toward target: curve value 0 gives scale 2, 0.5 gives 1.5, and
            // 1 gives 1.
            double reverseRate = (1 - curveRatio);

            float scale = (float) (reverseRate * (mBeginTextScale - mTargetTextScale));
            Matrix.scaleM(mTextValue.model, 0, mTargetTextScale + scale, mTargetTextScale + scale, 0f);

            // Linear fade independent of the curve: ratio 0.15 gives opacity 0.4, and opacity
            // stays 1 from ratio 0.375 on.
            mTextValue.opacity = (float) ((currentRatio > animationDuration) ? 1 : (currentRatio / animationDuration));
        }
    }

    protected void init() {
        initTextScale();
        initAnimationCurve();
    }

    /**
     * Depends on mType, which the context constructor sets before calling init.
     */
    protected void initAnimationCurve() {
        AGBezierRatio zoomCurve = new AGBezierRatio();

        if (mType == Type.IN) {
            zoomCurve.setStartForce(new AGPointD(0.8, 0));
            zoomCurve.setEndForce(new AGPointD(0, 1));

        } else if (mType == Type.OUT) {
            zoomCurve.setStartForce(new AGPointD(0.35, 0));
            zoomCurve.setEndForce(new AGPointD(0, 1));

        } else {
            zoomCurve.setStartForce(new AGPointD(0, 0));
            zoomCurve.setEndForce(new AGPointD(0, 1));
        }

        zoomCurve.calculate();

        mCurve = zoomCurve;
    }

    protected void initTextScale() {
        if (mType == Type.IN) {
            mBeginTextScale = 0.25f;
            mTargetTextScale = 1f;

        } else if (mType == Type.OUT) {
            mBeginTextScale = 2f;
            mTargetTextScale = 1f;

        } else {
            mBeginTextScale = 2f;
            mTargetTextScale = 1f;
        }
    }

    /**
     * Opacity follows mCurve over a TimeRange built from mOffset and a zero Time, not over the
     * animation's own range.
     */
    protected void setTextAlpha(Time time) {
        TimeRange alphaTimeRange = new TimeRange(mOffset, new Time(0L));
        double currentRatio = alphaTimeRange.getRatio(time);

        float alpha = (float) mCurve.getRatioValue(currentRatio);
        mTextValue.opacity = alpha;
    }
}
