/*
 * Draws a rectangular border just inside its own bounds: a faint black stroke one pixel wider than
 * the border, with a white stroke of the border width on top. layout() recomputes both rectangles
 * in local coordinates, insets them by the border size and reapplies the paint settings. onDraw
 * strokes the shadow rectangle first so the white line covers all of it but a thin dark rim.
 * Changing the border size updates the stroke widths at once, but the inset only changes on the
 * next layout pass.
 */
package com.privodex.ui.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.privodex.GlobalResource;

public class TransformBorderView extends View {


    private static final String TAG = "JBTransformBorderView";


    public static final int DEFAULT_BORDER_SIZE = GlobalResource.getPxInt(2.0f);
    private Paint mShadowPaint;
    private Paint mLinePaint;
    private Rect mShadowRect;
    private Rect mLineRect;
    private float mBorderLineSize;


    public TransformBorderView(Context context) {
        super(context);
        init();
    }

    private void init() {

        setBackgroundColor(Color.TRANSPARENT);
        mShadowRect = new Rect();
        mLineRect = new Rect();
        mBorderLineSize = DEFAULT_BORDER_SIZE;
        initPaints();
    }

    private void initPaints() {
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.STROKE);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public int getBorderLineSize() {
        return (int) mBorderLineSize;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Both rectangles are in the view's own coordinates, so they span the view's size rather
        // than its position in the parent.
        mShadowRect.set(0, 0, r - l, b - t);
        mLineRect.set(0, 0, r - l, b - t);

        // The stroke is centred on the rectangle's edge, so insetting by the full border width
        // keeps it inside the view. For example, a 100x60 view with a 4 px border gives
        // (4,4,96,56), and the stroke covers 2 to 6 px from each side.
        mShadowRect.inset((int) mBorderLineSize, (int) mBorderLineSize);
        mLineRect.inset((int) mBorderLineSize, (int) mBorderLineSize);
        refreshPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mShadowRect,mShadowPaint);
        canvas.drawRect(mLineRect, mLinePaint);
    }

    public void refreshPaints() {
        // The shadow is 1 px wider than the line and has alpha 30 of 255. About half a pixel of it
        // shows on each side of the white line drawn over it.
        mShadowPaint.setStrokeWidth(mBorderLineSize+1);
        mShadowPaint.setColor(Color.argb(30,0,0,0));
        mLinePaint.setStrokeWidth(mBorderLineSize);
        mLinePaint.setColor(Color.WHITE);
    }

    public void setBorderLineSize(float borderLineSize) {
        this.mBorderLineSize = borderLineSize;
        refreshPaints();
    }

    /**
     * The int overload stores the same float field, so a call with an int literal lands here and
     * behaves like the float version.
     */
    public void setBorderLineSize(int mBorderLineSize) {
        this.mBorderLineSize = mBorderLineSize;
        refreshPaints();
    }
}
