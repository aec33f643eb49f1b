/*
 * Draws one vertical dashed white line centered in the view, used to mark a split point. Each
 * constructor creates the paint through init. onLayout sets the stroke width to the view's width
 * and applies a dash pattern, and onDraw strokes the line down the horizontal center over the full
 * height.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;

public class TrimSplitDotLineView extends View {

    protected Paint mPaint;

    //----------------------------------------------------------------------------------------------
    // Constructor :
    //----------------------------------------------------------------------------------------------

    public TrimSplitDotLineView(Context context) {
        super(context);
        init();
    }

    public TrimSplitDotLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrimSplitDotLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TrimSplitDotLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    //----------------------------------------------------------------------------------------------
    // Getter :
    //----------------------------------------------------------------------------------------------

    protected float getDotCount() {
        // A fractional count of dots across the view's height, read only by getDotLength.
        return 6.5f;
    }

    protected float getDotPortion() {
        return 0.8f;
    }

    protected int getDotColor() {
        return Color.WHITE;
    }

    protected int getDotLength() {
        return (int) (getMeasuredHeight() / getDotCount());
    }

    /**
     * 분할선 디자인 셋팅
     */
    protected float[] getDashPathEffectInvert() {
        // Lengths go through GlobalResource.getPxInt; the array alternates dash and gap, as
        // DashPathEffect expects.
        float dash = GlobalResource.getPxInt(6.5f);
        float space = GlobalResource.getPxInt(2);

        return new float[] { dash, space };
    }

    //----------------------------------------------------------------------------------------------
    // Init :
    //----------------------------------------------------------------------------------------------
    protected void init() {
        // View
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // Draw
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getDotColor());
        // STROKE style makes the stroke width set in onLayout the line's thickness.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    //----------------------------------------------------------------------------------------------
    // Override : View Life Cycle
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if ((mPaint != null) && changed) {
            // The stroke is as wide as the view, so a 3 px wide view from addSplitLine draws a 3
            // px line.
            mPaint.setStrokeWidth(getMeasuredWidth());

            getDotLength();
            // The dash effect is rebuilt on each changed layout; a phase of 0 starts the pattern
            // with a dash at the top.
            mPaint.setPathEffect(new DashPathEffect(getDashPathEffectInvert(), 0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPaint != null) {
            // Horizontal center of the view, for example 1.5 for a width of 3, so the stroke
            // covers the full width.
            float x = getMeasuredWidth() * 0.5f;
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
    }

}
