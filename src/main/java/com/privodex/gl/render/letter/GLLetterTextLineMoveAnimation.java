/*
 * Sets up a move animation for a text line from a direction (up, down, left or right) and an in or
 * out type. The full constructor stores these settings with the time value and minimum size.
 * initDetails then builds a movement curve into the inherited mCurve, turns fixed alpha lengths
 * into fractions of the time value, builds an alpha curve, and derives a signed multiplier along
 * one axis. Each step picks its values by branching on direction and type, so those fields are
 * assigned before initDetails runs. The copy constructor takes the same settings from another
 * instance of this class.
 */
package com.privodex.gl.render.letter;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimation;

public class GLLetterTextLineMoveAnimation extends GLLetterTextLineAnimation {

    /**
     * The direction sets the axis and sign of mMultiplier, and selects the curve forces and alpha
     * lengths.
     */
    public enum GLMoveAnimationDirection {
        GL_MOVE_ANIMATION_DIRECTION_UP(0),
        GL_MOVE_ANIMATION_DIRECTION_DOWN(1),
        GL_MOVE_ANIMATION_DIRECTION_LEFT(2),
        GL_MOVE_ANIMATION_DIRECTION_RIGHT(3);

        private final int value;
        GLMoveAnimationDirection(final int value) { this.value = value; }
    };

    /**
     * OUT flips the sign of mMultiplier and selects the out forces and alpha lengths.
     */
    public enum GLMoveAnimationType {
        GL_MOVE_ANIMATION_IN(0),
        GL_MOVE_ANIMATION_OUT(1);

        private final int value;
        GLMoveAnimationType(final int value) { this.value = value; }
    };

    /**
     * Divisor that turns the fixed alpha lengths into fractions, so those lengths are in the same
     * unit as this value.
     */
    protected double mTimeValue;
    /**
     * Comes from the constructor, which uses 1 when the short constructor is called, and is
     * carried over by the copy constructor.
     */
    protected float mDefaultTransformMultiplier;

    protected GLMoveAnimationDirection mAnimationDirection;
    protected GLMoveAnimationType mAnimationType;

    protected AGBezierRatio mTransformCurve;

    /**
     * The minSize given to the constructor; refreshDirectionMultiplier takes its width or its
     * height.
     */
    protected AGSizeF mDefaultMultiplier;
    /**
     * One axis of mDefaultMultiplier with the other set to 0, signed by direction and then by
     * type.
     */
    protected AGSizeF mMultiplier;

    /**
     * Both alpha values are fractions of mTimeValue, not absolute lengths.
     */
    protected double mAlphaStartRatio;
    protected double mAlphaDuration;
    protected AGBezierRatio mAlphaCurve;

    protected GLLetterTextLineMoveAnimation() {
    }

    public GLLetterTextLineMoveAnimation(GLContext context, boolean useReverse, float textLineHeight, GLMoveAnimationDirection animationDirection, GLMoveAnimationType animationType, AGSizeF minSize, double timeValue) {
        // Delegates with a defaultTransformMultiplier of 1.
        this(context, useReverse, textLineHeight, animationDirection, animationType, minSize, 1, timeValue);
    }

    public GLLetterTextLineMoveAnimation(GLContext context, boolean useReverse, float textLineHeight, GLMoveAnimationDirection animationDirection, GLMoveAnimationType animationType, AGSizeF minSize, float defaultTransformMultiplier, double timeValue) {
        super(context, useReverse, textLineHeight);

        mAnimationDirection = animationDirection;
        mAnimationType = animationType;
        mTimeValue = timeValue;
        mDefaultTransformMultiplier = defaultTransformMultiplier;
        // Keeps the caller's minSize object itself, not a copy.
        mDefaultMultiplier = minSize;

        mTimeRangeMode = GLRenderAnimation.GLTimeRangeMode.TIME_RANGE_NONE;

        // Runs last because every init step reads the direction, type, time value and minimum size
        // assigned above.
        initDetails();
    }

    public GLLetterTextLineMoveAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // The cast throws ClassCastException unless the source is this class or a subclass of it.
        GLLetterTextLineMoveAnimation letterAnimation  = ((GLLetterTextLineMoveAnimation) animation);

        mAnimationDirection = letterAnimation.mAnimationDirection;
        mAnimationType = letterAnimation.mAnimationType;
        mTimeValue = letterAnimation.mTimeValue;
        mDefaultTransformMultiplier = letterAnimation.mDefaultTransformMultiplier;
        mDefaultMultiplier = letterAnimation.mDefaultMultiplier;
        mTimeRangeMode = letterAnimation.mTimeRangeMode;
    }

    protected void initAlphaCurve() {
        mAlphaCurve = new AGBezierRatio();

        // UP and DOWN use the same pair of forces for each type. LEFT, RIGHT IN and any unmatched
        // direction use (0,0)/(1,1), and RIGHT OUT has its own pair.
        if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.33, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(1.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(0.62, 1.0));
            }
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.33, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(1.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(0.62, 1.0));
            }
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(0.66, 0.15));
                mAlphaCurve.setEndForce(new AGPointD(0.84, 0.33));
            }
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));
            }
        } else {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));
            } else {
                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));
            }
        }

        // Runs once, after both forces have been set in whichever branch was taken.
        mAlphaCurve.calculate();
    }

    protected void initAlphaDuration() {
        double alphaDuration;
        // IN uses 56 for every direction. OUT uses the whole time value for DOWN and 28 otherwise,
        // and that includes UP, because no OUT branch names UP.
        if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
            if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
                alphaDuration = 56.0;
            } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
                alphaDuration = 56.0;
            } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
                alphaDuration = 56.0;
            } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
                alphaDuration = 56.0;
            } else {
                alphaDuration = 56.0;
            }
        } else {
            if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
                alphaDuration = mTimeValue;
            } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
                alphaDuration = 28.0;
            } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
                alphaDuration = 28.0;
            } else {
                alphaDuration = 28.0;
            }
        }

        // With mTimeValue 112, IN gives 0.5, OUT LEFT gives 0.25 and OUT DOWN gives 1.0. Because
        // this is double division, a zero mTimeValue gives infinity or NaN.
        mAlphaDuration = alphaDuration / mTimeValue;
    }

    protected void initAnimationAlphaStartRatio() {
        double alphaStartRatio = 0.0;
        // Only a horizontal OUT move delays the alpha. With mTimeValue 112 its start is 8/112 ≈
        // 0.071, and every other case starts at 0.
        if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_OUT) {
            if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT || mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
                alphaStartRatio = 8.0;
            }
        }

        mAlphaStartRatio = alphaStartRatio / mTimeValue;
    }

    protected void initCurve() {
        AGBezierRatio curve = new AGBezierRatio();

        // UP IN is the only case whose start force already reaches y = 1.0. DOWN, UP and RIGHT OUT
        // share (0.71,0.1)/(0.93,0.45), while LEFT OUT has a pair of its own.
        if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.03, 0.18));
                curve.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.1, 1.0));
                curve.setEndForce(new AGPointD(1.0, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.31, 0.0));
                curve.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.31, 0.0));
                curve.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.51, 0.07));
                curve.setEndForce(new AGPointD(0.88, 0.37));
            }
        } else {
            if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.0, 0.0));
                curve.setEndForce(new AGPointD(1.0, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.0, 0.0));
                curve.setEndForce(new AGPointD(1.0, 1.0));
            }
        }

        curve.calculate();

        // Assigned to the inherited mCurve only after calculate has run.
        mCurve = curve;
    }

    protected void initDetails() {
        // Base setup runs first. The later steps read only the constructor fields and not each
        // other's results, so their order among themselves does not change any value.
        super.initDetails();

        initCurve();
        initAlphaDuration();
        initAnimationAlphaStartRatio();
        initAlphaCurve();

        refreshDirectionMultiplier();
    }

    protected void refreshDirectionMultiplier() {
        // With a minSize of width 40 and height 20: LEFT gives (40,0), RIGHT gives (-40,0), UP
        // gives (0,20) and DOWN gives (0,-20). A null direction matches no branch, so mMultiplier
        // keeps its earlier value.
        if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            mMultiplier = new AGSizeF(mDefaultMultiplier.width, 0);
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0);
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
            mMultiplier = new AGSizeF(0, mDefaultMultiplier.height);
        } else if (mAnimationDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
            mMultiplier = new AGSizeF(0, -mDefaultMultiplier.height);
        }

        // OUT negates the result, so UP OUT gives (0,-20) and LEFT OUT gives (-40,0) with the
        // sizes above.
        if (mAnimationType == GLMoveAnimationType.GL_MOVE_ANIMATION_OUT) {
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
        }
    }

}
