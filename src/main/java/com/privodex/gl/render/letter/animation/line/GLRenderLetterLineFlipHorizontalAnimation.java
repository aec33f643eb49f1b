/*
 * Flips each text line into or out of view around the horizontal axis, one line after another,
 * using the staggered ranges from the line base class. change measures a line height that sets the
 * pivot's depth offset. animateChangeTo then rebuilds each line's model matrix every frame from
 * the eased ratio and fades its opacity over the first or last third. Type picks the direction
 * and, through init, the easing curve. animateChangeReady and animateChangeEnd set the start and
 * end poses.
 */
package com.privodex.gl.render.letter.animation.line;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLRenderLetterLineFlipHorizontalAnimation extends GLRenderLetterLineAnimation {

    /**
     * IN flips lines into view, and OUT flips them away.
     */
    public enum Type {

        IN      (0),
        OUT     (1);

        private final int value;

        Type(final int value) {
            this.value = value;
        }

    }




    /**
     * Set by change. clipValue, the pivot's offset along z, is two thirds of this height.
     */
    protected float mLineHeight;



    protected boolean isAlreadyReady = false;
    protected Type mType;




    public GLRenderLetterLineFlipHorizontalAnimation(GLContext glContext, double defaultIntervalSeconds, Type type) {
        super(glContext, defaultIntervalSeconds);

        mType = type;
        init();
    }

    public GLRenderLetterLineFlipHorizontalAnimation(GLRenderLetterAnimation copy) {
        super(copy);

        if (copy instanceof GLRenderLetterLineFlipHorizontalAnimation) {
            // Only a flip-horizontal source supplies a type. Otherwise mType stays null, every IN
            // check fails, and the line behaves as OUT.
            mType = ((GLRenderLetterLineFlipHorizontalAnimation) copy).mType;
        }

    }




    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        for (int i = 0; i < mTotalLineCount; i ++) {
            GLRenderLetterValue lineValue = mLineValues.get(i);

            if (mType == Type.IN) {
                lineValue.opacity = 1.0f;
                Matrix.setIdentityM(lineValue.model, 0);

            } else {
                lineValue.opacity = .0f;
                // rotateM multiplies onto the existing matrix instead of resetting it, so the
                // hidden OUT pose adds a further 90° turn about z.
                Matrix.rotateM(lineValue.model, 0, 90.0f, 0f, 0f, 1.0f);

            }

        }

        mTextValue.opacity = 1.0f;
    }


    @Override
    public void animateChangeReady() {

        isAlreadyReady = true;

        for (int i = 0; i < mTotalLineCount; i ++) {
            GLRenderLetterValue lineValue = mLineValues.get(i);

            if (mType == Type.IN) {

                lineValue.opacity = .0f;
                // IN lines start hidden with a -90° turn about z applied on top of the current
                // matrix. animateChangeTo resets the matrix on its first frame anyway.
                Matrix.rotateM(lineValue.model, 0, -90.0f, 0f, 0f, 1.0f);

            } else {

                lineValue.opacity = 1.0f;
                Matrix.setIdentityM(lineValue.model, 0);

            }
        }

        mTextValue.opacity = 1.0f;
    }



    @Override
    public void animateChangeTo(Time time) {

        // Below 33333 without a prior ready call, this frame only applies the ready pose.
        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }


        for (int i = 0; i < mTotalLineCount; i ++) {


            AGRectF originRenderingFrame = mAnimateObject.getLine(i).getAbsoluteLineFrame(0.0f, 2.0f);
            GLRenderLetterValue lineValue = mLineValues.get(i);


            TimeRange range = mTimeRanges.get(i);

            // The curve reshapes the linear range ratio, and affectCounter is its complement,
            // running from 1 down to 0.
            float affectValue = (float) mCurve.getRatioValue(range.getRatioF(time));
            float affectCounter = 1 - affectValue;


            // The matrix is rebuilt from identity every frame, so poses from earlier frames or
            // from the ready and end states never accumulate.
            Matrix.setIdentityM(lineValue.model, 0);
            lineValue.opacity = 1.0f;


            // A line height of 30 gives a pivot offset of 20.
            float clipValue = (mLineHeight * 2f) / 3f;

            if (mType == Type.IN) {

                // Read from bottom to top, the transforms move the line center to the origin,
                // shift it by +clipValue in z, rotate about x, and then undo both shifts. The line
                // therefore swings around a point offset from its center by -clipValue in z.
                Matrix.translateM(lineValue.model, 0, originRenderingFrame.centerX(), originRenderingFrame.centerY(), 0f);
                Matrix.translateM(lineValue.model, 0, 0f, 0f, -clipValue);
                // Opacity reaches 1 once the eased ratio passes 1/3. At 0.5 the line is opaque and
                // tilted -45°.
                lineValue.opacity = Math.min(1.0f, (affectValue * 3f));
                Matrix.rotateM(lineValue.model, 0, -90.0f * affectCounter, 1.0f, 0f, 0f);
                Matrix.translateM(lineValue.model, 0, 0f, 0f, clipValue);
                Matrix.translateM(lineValue.model, 0, -originRenderingFrame.centerX(), -originRenderingFrame.centerY(), 0f);

            } else {

                Matrix.translateM(lineValue.model, 0, originRenderingFrame.centerX(), originRenderingFrame.centerY(), 0f);
                Matrix.translateM(lineValue.model, 0, 0f, 0f, -clipValue);
                // An OUT line stays opaque until the eased ratio reaches 2/3 and becomes
                // transparent at 1, when the tilt reaches 90°.
                lineValue.opacity = Math.min(1.0f, (affectCounter * 3));
                Matrix.rotateM(lineValue.model, 0, 90.0f * affectValue, 1.0f, 0f, 0f);
                Matrix.translateM(lineValue.model, 0, 0f, 0f, clipValue);
                Matrix.translateM(lineValue.model, 0, -originRenderingFrame.centerX(), -originRenderingFrame.centerY(), 0f);

            }


        }



    }


    @Override
    public void change(LetterText text, Time duration, Time offset, double speed) {
        super.change(text, duration, offset, speed);

        if (text != null) {

            // A single line has no neighbour to measure against, so 1.6 × its frame height is used
            // instead.
            if (text.getLineCount() == 1) {

                mLineHeight = text.getLine(0).getAbsoluteLineFrame(0.0f, 2.0f).height() * 1.6f;

            } else {

                mLineHeight = 0f;
                // Keeps the largest y gap between consecutive line origins. For example, origins
                // at 0, 40 and 90 give gaps of 40 and 50, so the height is 50. If no gap is
                // positive, the height stays 0.
                for (int i = 0; i < text.getLineCount() - 1; i++) {
                    LetterLine line1 = text.getLine(i);
                    LetterLine line2 = text.getLine(i + 1);

                    AGRectF line1Bound = line1.getAbsoluteLineFrame(0.0f, 2.0f);
                    AGRectF line2Bound = line2.getAbsoluteLineFrame(0.0f, 2.0f);

                    float currentInterval = line2Bound.origin.y - line1Bound.origin.y;
                    if (mLineHeight < currentInterval) {
                        mLineHeight = currentInterval;
                    }
                }

            }

        }

    }


    @Override
    protected float defaultFov() {
        // Overrides the base field-of-view value with 30.
        return 30f;
    }

    protected void init() {

        AGBezierRatio curveRatio = new AGBezierRatio();

        // The Bézier control points depend on the direction. init reads mType, so it must run
        // after mType is set, as the first constructor does.
        if (mType == Type.IN) {
            curveRatio.setStartForce(new AGPointD(0.3, 0.0));
            curveRatio.setEndForce(new AGPointD(0.0, 1.0));
        } else {
            curveRatio.setStartForce(new AGPointD(1.0, 0.0));
            curveRatio.setEndForce(new AGPointD(0.7, 1.0));
        }
        curveRatio.calculate();
        mCurve = curveRatio;


        mProjectionMode = ProjectionMode.LINE;
    }



}
