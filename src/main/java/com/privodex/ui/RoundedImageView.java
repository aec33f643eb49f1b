/*
 * Image view clipped to a rounded rectangle that covers its full measured size, with no padding
 * inset. initStyle creates the path and rectangle and reads the radius from refStyle. The path is
 * rebuilt on every measure, and onDraw clips to it before the image is drawn.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefImageView;

public class RoundedImageView extends RefImageView {

    protected float mRadius;
    protected RectF mRectF;

    protected Path mRoundedRectPath;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context c,  AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    private void refreshRoundedRect() {

        // Uses the whole measured area and ignores padding.
        mRectF.set(0.0f, 0, getMeasuredWidth(), getMeasuredHeight());

        mRoundedRectPath.reset();
        mRoundedRectPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
    }

    public float getRadius() {
        return mRadius;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Both objects must exist before onMeasure or setRadius runs, since both dereference them.
        mRoundedRectPath = new Path();
        mRectF = new RectF();

        mRadius = refStyle.radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clips before super.onDraw so that the image and anything else the superclass draws stay
        // inside the rounded path.
        canvas.clipPath(mRoundedRectPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        refreshRoundedRect();
    }

    public void setRadius(float radius) {
        mRadius = radius;

        // Rebuilds the path from the current measured size but does not call invalidate, so the
        // change appears on the next draw.
        refreshRoundedRect();
    }
}
