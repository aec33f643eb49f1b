/*
 * Jitters the whole text by translating its model matrix through six fixed offsets, stepping from
 * one to the next as time advances through the animation range. change() measures the largest
 * letter width and height in the new text and builds the offset list from them, so it must run
 * with non-null text before animateChangeTo. animateChangeTo maps the time ratio to a list index
 * and translates by that offset after resetting the text value. animateChangeReady and
 * animateChangeEnd set and clear isAlreadyReady.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Animation that shakes the whole text through a fixed list of offsets.
 *
 */
public class GLRenderLetterTotalShockAnimation extends GLRenderLetterAnimation {

    /**
     * Offsets scaled by the largest letter size, built by initMovePoint; the first entry is no
     * offset.
     */
    protected List<AGPointD> mMovePointList;
    /**
     * Index of the offset applied on the most recent frame.
     */
    protected int mShockListIndex;
    protected boolean isAlreadyReady = false;

    public GLRenderLetterTotalShockAnimation(GLContext context) {
        super(context);
        init();
    }

    public GLRenderLetterTotalShockAnimation(GLRenderLetterAnimation copy) {
        super(copy);
    }

    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        // Set scale at current info to default.
        mTextValue.reset();
    }

    @Override
    public void animateChangeReady() {
        // Unlike animateChangeTo, this leaves the text at rest with no offset.
        isAlreadyReady = true;

        // Set scale at current info to default.
        mTextValue.reset();
    }

    @Override
    public void animateChangeTo(Time animationCurrentTime) {

        // Only the first early call before the ready state takes this branch.
        if (!isAlreadyReady && animationCurrentTime.value < 33333) { // 1/30 fps.
            animateChangeReady();
            return;
        }

        // Check time ratio.
        Time tempTime = animationCurrentTime.subtract(getTimeRange().getStart());
        // Ratio of elapsed time to the range duration; e.g. 0.5 gives 0.5 × 6 + 0.0006 = 3.0006,
        // index 3, offset (-0.11 × width, 0).
        double ratio = tempTime.getSeconds() / getTimeRange().getDuration().getSeconds();
        // The 0.0006 lifts a product that floating point leaves just below a step onto that step,
        // e.g. 1.9998 becomes 2; the modulo wraps ratio 1 to index 0, so the final frame rests at
        // no offset.
        mShockListIndex = ((int) (ratio * mMovePointList.size() + 0.0006)) % mMovePointList.size();

        // Get animation condition.
        AGPointD movePoint = mMovePointList.get(mShockListIndex);

        // Set scale at current info to default.
        mTextValue.reset();

        // Shock.
        Matrix.translateM(mTextValue.model, 0, (float) movePoint.x, (float) movePoint.y, 0);
    }

    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        super.change(letterText, duration, offset, speed);

        // Null text keeps the previous offset list.
        if (letterText != null) {

            // Find max letter size used in letter text.
            float maxWidth = 0f;
            float maxHeight = 0f;

            // Width and height maxima are tracked separately, so they may come from different
            // letters; empty text leaves both 0 and every offset 0.
            for (int i = 0; i < letterText.getLineCount(); i++) {
                LetterLine line = letterText.getLine(i);

                for (int j = 0; j < line.size(); j++) {
                    LetterWord word = line.getWord(j);

                    for (int k = 0; k < word.size(); k++) {

                        AGRectF item = word.getItem(k).getItemFrame(0f, 2f);

                        if (item.width() > maxWidth) {
                            maxWidth = item.width();
                        }

                        if (item.height() > maxHeight) {
                            maxHeight = item.height();
                        }
                    }
                }
            }

            initMovePoint(maxWidth, maxHeight);
        }
    }

    protected void init() {
        initCurve();
    }

    /**
     * animateChangeTo in this class steps by the raw time ratio and does not read mCurve.
     */
    protected void initCurve() {
        // No curve.
        AGBezierRatio shockCurve = new AGBezierRatio();
        shockCurve.setStartForce(new AGPointD(0, 0));
        shockCurve.setEndForce(new AGPointD(1, 1));
        shockCurve.calculate();

        mCurve = shockCurve;
    }

    /**
     * Resets the index and rebuilds the list, so each change() replaces the offsets; with width 40
     * the horizontal offsets are 0, -4.4, 4.4, -4.4, 0 and 4.4.
     */
    protected void initMovePoint(float width, float height) {
        mShockListIndex = 0;

        mMovePointList = new ArrayList<AGPointD>();
        mMovePointList.add(new AGPointD(width * 0.0, height * 0.0));
        mMovePointList.add(new AGPointD(width * -0.11, height * 0.077));
        mMovePointList.add(new AGPointD(width * 0.11, height * 0.077));
        mMovePointList.add(new AGPointD(width * -0.11, height * 0.0));
        mMovePointList.add(new AGPointD(width * 0.0, height * 0.077));
        mMovePointList.add(new AGPointD(width * 0.11, height * -0.077));
    }
}
