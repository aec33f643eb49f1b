/*
 * Frame layout drawn as a white rounded box with a light grey outline around its children.
 * dispatchDraw clips the canvas to a rounded rectangle inset by padding, fills it with the solid
 * colour, draws the children, then strokes the same outline on top. The paths are rebuilt whenever
 * the size or radius changes, while the colour and width setters only repaint.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;

public class RoundedFrameLayout extends FrameLayout {

    private final String TAG = "RoundLinearLayout";

    private Paint roundPaint;
    private Paint solidPaint;
    private Paint strokePaint;
    private Path roundPath;
    private Path roundStrokePath;
    private RectF roundRect;
    /**
     * Default corner radius; init passes it through setRoundRadius, so the paths exist before the
     * first draw.
     */
    private float roundRadius = GlobalResource.getPx(5);

    public RoundedFrameLayout(Context context) {
        super(context);

        init();
        // The measured size is 0 during construction, so this builds an empty rectangle;
        // onSizeChanged rebuilds it once real dimensions are known.
        refreshRoundRectPath();
    }

    private void init() {
        roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setStrokeJoin(Paint.Join.ROUND);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);

        solidPaint = new Paint();
        solidPaint.setColor(Color.WHITE);
        solidPaint.setStyle(Paint.Style.FILL);
        solidPaint.setStrokeJoin(Paint.Join.ROUND);
        solidPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        roundPath = new Path();
        roundStrokePath = new Path();
        roundRect = new RectF();

        setSolidColor(Color.WHITE);
        setStrokeColor(Color.parseColor("#e5e5e5"));
        setStrokeWidth(GlobalResource.getPx(1));
        setRoundRadius(roundRadius);
    }

    private void refreshRoundRectPath() {
        roundRect.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        roundPath.reset();
        roundPath.addRoundRect(roundRect, roundRadius, roundRadius, Path.Direction.CW);
        roundStrokePath.reset();
        roundStrokePath.addRoundRect(roundRect, roundRadius, roundRadius, Path.Direction.CW);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Clipping to the outline path keeps both the fill and the children inside the rounded
        // corners.
        canvas.clipPath(roundStrokePath, Region.Op.INTERSECT);

        canvas.drawPath(roundPath, solidPaint);
        super.dispatchDraw(canvas);

        // A stroke is centred on its path and the outer half falls outside the clip, so the
        // visible border is about half of strokePaint's width.
        canvas.drawPath(roundStrokePath, strokePaint);
        // Undoes the clip so that later drawing outside this view is unaffected.
        canvas.restore();
    }

    @Override
    protected void finalize() throws Throwable {
        roundPath = null;
        roundStrokePath = null;
        roundPaint = null;
        solidPaint = null;
        strokePaint = null;
        
        super.finalize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The measured size is current here, so the paths take on the new dimensions.
        refreshRoundRectPath();
    }

    public void setRoundRadius(float radius) {
        roundRadius = radius;
        // The radius is built into the paths, so they must be rebuilt for a change to show.
        refreshRoundRectPath();
    }

    public void setSolidColor(int color) {
        solidPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }
}
