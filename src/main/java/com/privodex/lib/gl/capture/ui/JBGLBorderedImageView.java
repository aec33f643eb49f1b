/*
 * An image view that draws a white rectangular stroke border over its bitmap. The stroke width
 * starts from a dimension resource and can be changed later. setBorderBounds shrinks the given
 * bounds by half the stroke width so the stroke stays inside them. onDraw draws the image and
 * border only while the drawable holds a non-recycled bitmap.
 */
package com.privodex.lib.gl.capture.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBDrawUtil;
import com.privodex.lib.ui.JBStateImageView;

public class JBGLBorderedImageView extends JBStateImageView {
    private final String TAG = "JBGLBorderedImageView";

    protected RectF borderRect;
    protected Paint paint;

    protected float borderSize;

    public JBGLBorderedImageView(Context context) {
        super(context);

        initBorderView();
    }

    private void initBorderView() {
        borderRect = new RectF();

        borderSize = JBResource.getDimension("capture_borderedview_default_stroke_width");
        // The width is applied in getStrokePaint and then set again together with STROKE style, so
        // the paint outlines rather than fills.
        paint = JBDrawUtil.getStrokePaint(Color.WHITE, borderSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
    }

    protected void onDraw(Canvas canvas) {
        // Assumes the drawable is a BitmapDrawable. With no drawable, or a missing or recycled
        // bitmap, neither the image nor the border is drawn.
        if (getDrawable() != null && ((BitmapDrawable)getDrawable()).getBitmap() != null && !((BitmapDrawable)getDrawable()).getBitmap().isRecycled()) {
            super.onDraw(canvas);

            if (borderRect != null && paint != null) {
                canvas.save();
                canvas.drawRect(borderRect, paint);
                canvas.restore();
            }
        }
    }

    public void setBorderBounds(float left, float top, float right, float bottom) {
        // The stroke is centred on the rectangle's edge, so insetting by half the width keeps it
        // inside the bounds. For example, width 4 and bounds 0,0,100,100 give 2,2,98,98.
        left = left + borderSize / 2F;
        top = top + borderSize / 2F;
        right = right - borderSize / 2F;
        bottom = bottom - borderSize / 2F;

        borderRect.set(left, top, right, bottom);
        invalidate();
    }

    public void setBorderBounds(RectF rect) {
        setBorderBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setBorderSize(float borderSize) {
        // borderRect is not recomputed here. Call setBorderBounds again after changing the size so
        // the half-width inset matches.
        this.borderSize = borderSize;
        this.paint.setStrokeWidth(borderSize);
        invalidate();
    }
}
