/*
 * Runs an experimental line-and-letter animation that loops every 9 seconds. Each line is delayed
 * by the interval and each letter by half a second, and the delayed time is mapped through easing
 * curves. All three curves are built in initDetails, which runs from the superclass constructor.
 * That works here because the curve setup reads no fields of this class.
 */
package com.privodex.gl.render.letter;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLLetterTextLineLetterAnimationTest extends GLLetterTextLineAnimation {


    /*
     * VARIABLE AREA
     */

    // Animation
    protected AGBezierRatio mLineCurve;
    protected AGBezierRatio mLetterCurve;


    /*
     * CONSTRUCTOR AREA
     */

    protected GLLetterTextLineLetterAnimationTest() {
        super();
    }

    public GLLetterTextLineLetterAnimationTest(GLContext environment, boolean blendEnabled, float interval) {
        super(environment, blendEnabled, interval);
    }


    /*
     * INITIALIZATION AREA
     */

    protected void initCurve() {

        // Make sole curve.
        AGBezierRatio curve = new AGBezierRatio();

        // Control points at (0,0) and (1,1) give the base curve stored in mCurve.
        curve.setStartForce(new AGPointD(0, 0));
        curve.setEndForce(new AGPointD(1.0, 1.0));

        curve.calculate();
        mCurve = curve;

    }

    @Override
    protected void initDetails() {
        super.initDetails();

        initCurve();

        initLineCurve();

        initLetterCurve();

    }

    protected void initLetterCurve() {

        mLetterCurve = new AGBezierRatio();

        // Points on the diagonal, so the letter curve stays close to linear.
        mLetterCurve.setStartForce(new AGPointD(0.2, 0.2));
        mLetterCurve.setEndForce(new AGPointD(0.8, 0.8));

        mLetterCurve.calculate();

    }

    protected void initLineCurve() {

        mLineCurve = new AGBezierRatio();

        // Starts slightly off the origin and ends at (1,1) for the line curve.
        mLineCurve.setStartForce(new AGPointD(0.1,0.1));
        mLineCurve.setEndForce(new AGPointD(1.0, 1.0));

        mLineCurve.calculate();

    }


    /*
     * ACTION AREA
     */

    @Override
    protected void renderItem(Time time, LetterItem letterItem, LetterWord letterWord, LetterLine letterLine, OptionMap option) {

        // Item time
        // loop
        double currentTime = time.getSeconds() % 9.0;
        // Java's % keeps the sign of the dividend, so non-negative times stay in [0, 9). Example:
        // at 10.2 s, currentTime is 1.2, and the letter with index 3 gets 1.2 - 1.5 = -0.3, which
        // is before its start.
        double currentItemTime = currentTime - mLocalItemIndex * 0.5f;


        Time localTime = Time.valueOf(currentItemTime);

        float progress = this.getRatio(localTime);

        mLetterCurve.getRatioValue(progress);

    }

    @Override
    protected void renderLine(Time time, LetterLine lettersLine, OptionMap option) {

        // Line Time
        // loop
        double currentLineTime = time.getSeconds() % 9.0 - mDefaultInterval * mLocalLineIndex;

        Time localTime = Time.valueOf(currentLineTime);

        float progress = this.getRatio(localTime);

        mLineCurve.getRatioValue(progress);

    }

}
