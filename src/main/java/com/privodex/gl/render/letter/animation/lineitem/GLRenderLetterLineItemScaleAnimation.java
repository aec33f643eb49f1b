/*
 * Scales every letter about its own center over its time range, along an easing curve chosen in
 * init. UP grows the letters from near zero and DOWN shrinks them toward near zero.
 * animateChangeReady sets the start state, animateChangeTo rebuilds each item's model matrix per
 * frame, and animateChangeEnd leaves UP letters at their reset values and DOWN letters hidden.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

/**
 * 글자가 나타났다 사라지는 애니메이션
 */

/**
 * The letters appear and disappear.
 */

public class GLRenderLetterLineItemScaleAnimation extends GLRenderLetterLineItemAnimation {

    public enum Type {
        UP(0),
        DOWN(1);

        private final int value;

        Type(final int value) {
            this.value = value;
        }
    }

    /**
     * Must be set before init, which chooses the curve forces from it.
     */
    protected Type mType;

    protected AGRectF mLineFrame;
    protected boolean isAlreadyReady = false;

    //
    // Constructor
    //
    public GLRenderLetterLineItemScaleAnimation(GLContext context, double startRatio, double endRatio, Type type) {
        super(context, startRatio, endRatio);

        mType = type;

        init();
    }

    public GLRenderLetterLineItemScaleAnimation(GLRenderLetterAnimation renderAnimation) {
        super(renderAnimation);

        // Only mType is taken from another instance of this class; any other source leaves it
        // null.
        if (renderAnimation instanceof GLRenderLetterLineItemScaleAnimation) {
            GLRenderLetterLineItemScaleAnimation animation = (GLRenderLetterLineItemScaleAnimation) renderAnimation;
            mType = animation.mType;
        }
    }

    //
    // Init
    //
    protected void init() {
        AGBezierRatio curve = new AGBezierRatio();
        if (mType == Type.UP) {
            curve.setStartForce(new AGPointD(0.3, 0));
            curve.setEndForce(new AGPointD(0, 1));
        } else {
            curve.setStartForce(new AGPointD(1.0, 0));
            curve.setEndForce(new AGPointD(0.7, 1));
        }

        curve.calculate();

        mCurve = curve;
    }


    /////////////////////////////////////////////////////////////////////
    //
    // Override
    //
    /////////////////////////////////////////////////////////////////////

    //
    // Animation
    //

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        mTextValue.opacity = 1f;

        for (int i = 0; i < mTotalItemCount; i++) {

            mItemValues.get(i).reset();

            // UP hides every item and the whole text before the animation starts; DOWN starts from
            // the reset state.
            if (mType == Type.UP) {
                mItemValues.get(i).opacity = 0f;
            }
        }

        if (mType == Type.UP) {
            mTextValue.opacity = 0f;
        }
    }

    @Override
    public void animateChangeTo(Time currentTime) {
        // Until animateChangeReady has run, times below 33333 show the start state instead of a
        // frame.
        if (!isAlreadyReady && currentTime.value < 33333) {
            animateChangeReady();
            return;
        }

        int index = 0;
        for (int i = 0; i < mAnimateObject.getLineCount(); i++) {
            LetterLine line = mAnimateObject.getLine(i);
            for (int w = 0; w < line.size(); w++) {
                LetterWord word = line.getWord(w);
                for (int k = 0; k < word.size(); k++, index++) {
                    float time = mTimeRanges.get(index).getRatioF(currentTime);
                    // UP follows the curve, and DOWN uses 1 minus the curve value, so its scale
                    // runs the other way.
                    float ratio = (float) (mType == Type.UP ? mCurve.getRatioValue(time) : (1 - mCurve.getRatioValue(time)));

                    mItemValues.get(index).reset();

                    AGRectF wordFrame = word.getItem(k).getItemFrame(0, 2);

                    float centerX = wordFrame.centerX();
                    float centerY = wordFrame.centerY();
                    Matrix.translateM(mItemValues.get(index).model, 0, centerX, centerY, 0);
                    // Maps ratio 0..1 to scale 0.001..1, so x and y never collapse to exactly
                    // zero; ratio 0.5 gives 0.5005. Z is scaled by 0, flattening depth, and
                    // translating to the item center first makes the scaling happen about that
                    // point.
                    Matrix.scaleM(mItemValues.get(index).model, 0, (ratio * 0.999f) + 0.001f, (ratio * 0.999f) + 0.001f, 0);
                    Matrix.translateM(mItemValues.get(index).model, 0, -centerX, -centerY, 0);
                }
            }
        }

        // Text opacity returns to 1 on every frame, undoing the 0 that animateChangeReady set for
        // UP.
        mTextValue.opacity = 1f;
    }

    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        for (int i = 0; i < mTotalItemCount; i++) {

            mItemValues.get(i).reset();

            // Only DOWN items end hidden; UP items keep their reset values.
            if (mType == Type.DOWN) {
                mItemValues.get(i).opacity = 0f;
            }
        }

        mTextValue.opacity = 1f;
    }
}
