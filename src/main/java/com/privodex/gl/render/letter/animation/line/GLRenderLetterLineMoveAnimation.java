/*
 * Slides each text line in or out along one axis while fading its opacity, driven by a per-line
 * time ratio. The constructors fix the type, the direction and the time scale, then init builds a
 * transform curve, an alpha curve and the alpha duration share from those choices. change must
 * receive non-null text before the animate methods run, because it measures the widest and tallest
 * line and from them sets mMultiplier, the full offset that every translate reads. animateChangeTo
 * resets each line's model and opacity, then applies a curve-scaled offset and fade.
 * animateChangeReady and animateChangeEnd write the start and end poses directly.
 */
package com.privodex.gl.render.letter.animation.line;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineMoveAnimation extends GLRenderLetterLineAnimation {

    /**
     * IN lines begin offset by mMultiplier and transparent, then settle at rest and opaque; OUT
     * lines begin at rest and opaque and end offset and transparent, as the ready and end poses
     * below show.
     */
    public enum GLMoveAnimationType {
        GL_MOVE_ANIMATION_IN(0),
        GL_MOVE_ANIMATION_OUT(1);

        private final int value;

        private GLMoveAnimationType(final int value) {
            this.value = value;
        }
    }

    /**
     * The direction picks which component of mMultiplier is nonzero and its sign, and also selects
     * the curve control points and the alpha frame counts.
     */
    public enum GLMoveAnimationDirection {
        GL_MOVE_ANIMATION_DIRECTION_UP(0),
        GL_MOVE_ANIMATION_DIRECTION_DOWN(1),
        GL_MOVE_ANIMATION_DIRECTION_LEFT(2),
        GL_MOVE_ANIMATION_DIRECTION_RIGHT(3);

        private final int value;

        private GLMoveAnimationDirection(final int value) {
            this.value = value;
        }
    }

    protected GLMoveAnimationType mType;
    protected GLMoveAnimationDirection mDirection;

    /**
     * Share of a line's time ratio over which the fade runs, a frame count divided by mTimeValue;
     * for example 28 over an mTimeValue of 56 gives 0.5.
     */
    protected double mAlphaDuration;
    protected double mAlphaStartRatio;

    /**
     * Divisor that turns the fixed frame counts into ratios, so it must not be zero.
     */
    protected double mTimeValue;
    /**
     * Share of the offset still present at the very start of an IN move; 1 means the whole offset.
     */
    protected float mDefaultTransformMultiplier;
    /**
     * Per-axis factor applied to the measured line size; only its width is read for LEFT and
     * RIGHT, and only its height for UP and DOWN.
     */
    protected AGSizeF mDefaultMultiplier;

    /**
     * Full translation for a line, rebuilt by refreshDirectionMultiplier; it stays null until
     * change receives non-null text.
     */
    protected AGSizeF mMultiplier;

    protected AGBezierRatio mTransformCurve;
    protected AGBezierRatio mAlphaCurve;

    public GLRenderLetterLineMoveAnimation(GLContext glContext, boolean forceUpdate, double duration, GLMoveAnimationDirection direction, GLMoveAnimationType type, AGSizeF multiplier, double timeValue) {
        // Passes a transform multiplier of 1, so IN moves start from the whole offset.
        this(glContext, forceUpdate, duration, direction, type, multiplier, 1f, timeValue);
    }

    public GLRenderLetterLineMoveAnimation(GLContext glContext, boolean forceUpdate, double duration, GLMoveAnimationDirection direction, GLMoveAnimationType type, AGSizeF multiplier, float transformMultiplier, double timeValue) {
        super(glContext, duration);

        mDirection = direction;
        mType = type;
        mTimeValue = timeValue;

        mDefaultTransformMultiplier = transformMultiplier;
        mDefaultMultiplier = multiplier;

        mTimeRangeMode = GLRenderLetterAnimation.TimeRangeMode.NONE;

        // init must run after type, direction and mTimeValue are stored, because every curve and
        // ratio it builds branches on them or divides by them.
        init();
    }

    /** Default data for copy function */
    public GLRenderLetterLineMoveAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // The cast throws ClassCastException unless the source is a
        // GLRenderLetterLineMoveAnimation.
        GLRenderLetterLineMoveAnimation moveAnimation = (GLRenderLetterLineMoveAnimation) animation;

        mDirection = moveAnimation.mDirection;
        mType = moveAnimation.mType;

        mTimeValue = moveAnimation.mTimeValue;
        mDefaultTransformMultiplier = moveAnimation.mDefaultTransformMultiplier;
        mDefaultMultiplier = moveAnimation.mDefaultMultiplier;
        mTimeRangeMode = moveAnimation.mTimeRangeMode;

        init();
    }

    //////////////////////////////////////////////////
    // Initialize
    //////////////////////////////////////////////////

    /** Initialize */
    private void init() {
        initCurve();
        initAlphaDuration();
        initAnimationAlphaStartRatio();
        initAlphaCurve();
    }

    protected void initAlphaDuration() {
        double frame;

        if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
            frame = 56d;
            if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT
                    || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
                frame = 44d;
            }
        } else {
            if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
                // Using mTimeValue itself makes the share exactly 1, so OUT moving DOWN fades
                // across the whole range.
                frame = mTimeValue;
            } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT
                    || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
                frame = 20d;
            } else {
                frame = 28d;
            }
        }

        // Example with mTimeValue 56: IN moving UP gives 56 / 56 = 1, so the fade spans the whole
        // range, while OUT moving RIGHT gives 20 / 56 ≈ 0.357.
        mAlphaDuration = frame / mTimeValue;
    }

    protected void initAnimationAlphaStartRatio() {
        double ratio = 0d;

        if (mType == GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT
                && (mDirection == GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT
                || mDirection == GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT)) {
            // Only OUT moving LEFT or RIGHT gets a nonzero start share, 8 frames over mTimeValue.
            ratio = 8d;
        }

        mAlphaStartRatio = ratio / mTimeValue;
    }

    //////////////////////////////////////////////////
    // Change for Time
    //////////////////////////////////////////////////

    @Override
    public void setTimeRangeMode(TimeRangeMode mode) {
        mTimeRangeMode = mode;
    }

    /** Change for initial time range */
    @Override
    public void animateChangeReady() {
        // Marks the ready pose as applied, so animateChangeTo stops re-entering this method for
        // early times.
        isAlreadyReady = true;
        float alpha = 1f;

        for (int lineIndex=0; lineIndex<mTotalLineCount; lineIndex++) {
            GLRenderLetterValue lineValue = mLineValues.get(lineIndex);
            // translateM applies onto whatever model already holds, which is why each line is
            // reset first.
            lineValue.reset();

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                // IN lines start at the full offset, which is not scaled by
                // mDefaultTransformMultiplier, and transparent; OUT lines keep the reset pose at
                // opacity 1.
                Matrix.translateM(lineValue.model, 0, mMultiplier.width, mMultiplier.height, 0f);
                alpha = 0f;
            }

            lineValue.opacity = alpha;
        }

        // Whole-text opacity stays 1 in every pose; the fading is carried only by the line
        // opacities.
        mTextValue.opacity = 1f;
    }

    /** Change for end time range */
    @Override
    public void animateChangeEnd() {
        // Clearing the flag lets a later early time apply the ready pose again.
        isAlreadyReady = false;
        float alpha = 1f;

        for (int lineIndex=0; lineIndex<mTotalLineCount; lineIndex++) {
            GLRenderLetterValue lineValue = mLineValues.get(lineIndex);
            lineValue.reset();

            // Mirror of the ready pose: OUT lines finish at the full offset and transparent, while
            // IN lines finish at rest and opaque.
            if (mType != GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                Matrix.translateM(lineValue.model, 0, mMultiplier.width, mMultiplier.height, 0f);
                alpha = 0f;
            }

            lineValue.opacity = alpha;
        }

        mTextValue.opacity = 1f;
    }

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd; it gates the early-time shortcut
     * in animateChangeTo.
     */
    protected boolean isAlreadyReady = false;

    /** Change for time */
    public void animateChangeTo(Time time) {
        // Until the ready pose has been applied, any time value under 33333 jumps straight to it;
        // once it is applied, such times go through the per-line ratios like any other time.
        if (!isAlreadyReady && time.value < 33333L)  {
            animateChangeReady();
        }
        else {
            for (int lineIndex=0; lineIndex<mTotalLineCount; lineIndex++) {
                // Each line has its own time range, so lines can sit at different ratios at the
                // same moment; the ratio feeds both the transform step and the alpha step.
                double ratio = mTimeRanges.get(lineIndex).getRatio(time);

                GLRenderLetterValue lineValue = mLineValues.get(lineIndex);
                lineValue.reset();

                if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                    changeTransformIn(ratio, lineIndex);
                    changeAlphaInRatio(ratio, lineIndex);
                } else {
                    changeTransformOut(ratio, lineIndex);
                    changeAlphaOutRatio(ratio, lineIndex);
                }
            }

            mTextValue.opacity = 1f;
        }
    }

    //////////////////////////////////////////////////
    // Change for Time(Internal)
    //////////////////////////////////////////////////

    /** Change transform for "IN" type animation */
    protected void changeTransformIn(double ratio, int lineIndex) {
        // Remaining share of the offset: 1 minus the curve value rescaled into the range 1 - m to
        // 1, where m is mDefaultTransformMultiplier. With m = 0.5 and a curve value of 0.4 this
        // gives 1 - (0.2 + 0.5) = 0.3, and with a curve value of 0 the share is m itself.
        double transformRatio = 1d - (mTransformCurve.getRatioValue(ratio) * mDefaultTransformMultiplier + (1d - mDefaultTransformMultiplier));

        // Both axes use the same share, and refreshDirectionMultiplier zeroes one component of
        // mMultiplier, so the line moves along a single axis.
        float w = (float) transformRatio;
        float h = (float) transformRatio;
        Matrix.translateM(mLineValues.get(lineIndex).model, 0, w * mMultiplier.width, h * mMultiplier.height, 0f);
    }

    /** Change transform for "OUT" type animation */
    protected void changeTransformOut(double ratio, int lineIndex) {
        // The multiplier and its reciprocal cancel up to float rounding, so an OUT offset is the
        // curve value times mMultiplier and grows as the curve rises.
        double transformRatio = mTransformCurve.getRatioValue(ratio) * mDefaultTransformMultiplier * (1f / mDefaultTransformMultiplier);

        float w = (float) transformRatio;
        float h = (float) transformRatio;
        Matrix.translateM(mLineValues.get(lineIndex).model, 0, w * mMultiplier.width, h * mMultiplier.height, 0f);
    }

    /** Change alpha for "IN" type animation */
    protected void changeAlphaInRatio(double ratio, int lineIndex) {
        // The fade reaches full input once ratio passes mAlphaDuration; with mAlphaDuration 0.5, a
        // ratio of 0.25 maps to 0.5, and any ratio from 0.5 upward maps to 1 before the curve is
        // applied.
        double alphaRatio = (ratio / mAlphaDuration) > 1 ? 1 : (ratio / mAlphaDuration);
        alphaRatio = (float) mAlphaCurve.getRatioValue(alphaRatio);

        float alpha = (float) alphaRatio;
        // LEFT and RIGHT discard the curved value and fade linearly with the raw ratio, so
        // mAlphaDuration has no effect for them.
        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT
                || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            alpha = (float) ratio;
        }

        mLineValues.get(lineIndex).opacity = alpha;
    }

    /** Change alpha for "OUT" type animation */
    protected void changeAlphaOutRatio(double ratio, int lineIndex) {
        // The fade runs over the last mAlphaDuration share of the range, and the result is floored
        // at 0. With mAlphaDuration 1 (OUT moving DOWN) nothing is shifted, so alphaRatio equals ratio.
        double alphaRatio = ((ratio - (1d - mAlphaDuration)) / mAlphaDuration) < 0 ? 0 : ((ratio - (1d - mAlphaDuration)) / mAlphaDuration);
        // Subtracting from 1 makes opacity fall as the curve rises; mAlphaDuration 0.5 and ratio
        // 0.75 give (0.75 - 0.5) / 0.5 = 0.5, and the opacity is then 1 minus the curve at 0.5.
        alphaRatio = (float) (1d - mAlphaCurve.getRatioValue(alphaRatio));

        float alpha = (float) alphaRatio;
        // As with IN, LEFT and RIGHT ignore the curve and fade linearly, here as 1 - ratio.
        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT
                || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            alpha = (float) (1d - ratio);
        }

        mLineValues.get(lineIndex).opacity = alpha;
    }

    //////////////////////////////////////////////////
    // change
    //////////////////////////////////////////////////

    /** Change value for composing text. */
    @Override
    public void change(LetterText text, Time duration, Time offset, double speed) {
        super.change(text, duration, offset, speed);

        // With null text, mMultiplier keeps its previous value, which is still null if change has
        // never had text.
        if (text != null) {
            float w = 0f;
            float h = 0f;

            // Keeps the largest width and height over all lines, so every line moves by the same
            // distance; with no lines both stay 0 and the offset is zero.
            for (int i=0; i<text.getLineCount(); i++) {
                AGRectF rect = text.getLine(i).getAbsoluteLineFrame(0f, 2f);

                if (rect.height() > h) h = rect.height();
                if (rect.width() > w) w = rect.width();
            }

            refreshDirectionMultiplier(w, h);
        }
    }

    //////////////////////////////////////////////////
    // default direction
    //////////////////////////////////////////////////

    protected void refreshDirectionMultiplier(float lineWidth, float lineHeight) {
        // Scales the default factor by the measured line size along one axis: a default width of
        // 0.5 and a line width of 200 give (100, 0) for LEFT and (-100, 0) for RIGHT, and UP and
        // DOWN do the same on the height.
        if (mDirection == GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            mMultiplier = new AGSizeF(mDefaultMultiplier.width * lineWidth, 0f);
        } else if (mDirection == GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width * lineWidth, 0f);
        } else if (mDirection == GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
            mMultiplier = new AGSizeF(0f, mDefaultMultiplier.height * lineHeight);
        } else if (mDirection == GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
            mMultiplier = new AGSizeF(0f, -mDefaultMultiplier.height * lineHeight);
        }

        // Reverse multiplier value for "OUT" type animation
        if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_OUT) {
            // In that example, OUT moving LEFT ends at (-100, 0), which is the offset IN moving
            // LEFT starts from with its sign flipped.
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
        }
    }

    //////////////////////////////////////////////////
    // Initialize(Internal)
    //////////////////////////////////////////////////

    /** Initialize transform curve */
    protected void initCurve() {
        // Start and end forces are chosen per direction and type, with several OUT cases sharing
        // the same pair; calculate runs only after both forces are set.
        AGBezierRatio curve = new AGBezierRatio();

        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.03, 0.18));
                curve.setEndForce(new AGPointD(0d, 1d));
            } else {
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }
        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.1, 1.0));
                curve.setEndForce(new AGPointD(1.0, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }
        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.31, 0d));
                curve.setEndForce(new AGPointD(0d, 1d));
            } else {
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }
        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.31, 0d));
                curve.setEndForce(new AGPointD(0d, 1d));
            } else {
                curve.setStartForce(new AGPointD(0.51, 0.07));
                curve.setEndForce(new AGPointD(0.88, 0.37));
            }
        } else { // default
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0d, 0d));
                curve.setEndForce(new AGPointD(1d, 1d));
            } else {
                curve.setStartForce(new AGPointD(0d, 0d));
                curve.setEndForce(new AGPointD(1d, 1d));
            }
        }

        curve.calculate();
        mTransformCurve = curve;
    }

    /** Initialize alpha curve */
    protected void initAlphaCurve() {
        // Built like the transform curve, but for LEFT and RIGHT the opacity methods replace its
        // result with the raw ratio, so only the UP, DOWN and null-direction entries shape the
        // fades.
        mAlphaCurve = new AGBezierRatio();

        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.33, 0d));
                mAlphaCurve.setEndForce(new AGPointD(0d, 1d));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(1.0, 0));
                mAlphaCurve.setEndForce(new AGPointD(0.62, 1.0));
            }
        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.33, 0d));
                mAlphaCurve.setEndForce(new AGPointD(0d, 1d));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(1.0, 0));
                mAlphaCurve.setEndForce(new AGPointD(0.62, 1.0));
            }
        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0d, 0d));
                mAlphaCurve.setEndForce(new AGPointD(1d, 1d));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(0.66, 0.15));
                mAlphaCurve.setEndForce(new AGPointD(0.84, 0.33));
            }
        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0d, 0d));
                mAlphaCurve.setEndForce(new AGPointD(1d, 1d));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(0d, 0d));
                mAlphaCurve.setEndForce(new AGPointD(1d, 1d));
            }
        } else { // default
            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0d, 0d));
                mAlphaCurve.setEndForce(new AGPointD(1d, 1d));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(0d, 0d));
                mAlphaCurve.setEndForce(new AGPointD(1d, 1d));
            }
        }

        mAlphaCurve.calculate();
    }

}
