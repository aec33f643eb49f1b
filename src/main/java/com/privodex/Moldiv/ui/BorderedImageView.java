/*
 * An ImageView that can paint two extras over its image, a filled background rectangle and a
 * stroked border rectangle, each covering the whole view and each switched on separately. The
 * constructor sets up a black fill at alpha 120 and a cyan anti-aliased stroke at alpha 255.
 * onSizeChanged keeps the drawing rectangle equal to the view size and, until a width is set,
 * sizes the stroke from the view. The setters change paint state and call invalidate so that
 * onDraw repaints.
 */
package com.privodex.Moldiv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

public class BorderedImageView extends ImageView {

    private static String TAG = "JBBorderedImageView";

    // #################################################################################################
    // Variable
    // #################################################################################################

    // rect variable
    private Rect viewRect;

    /**
     * Both overlays start off; setBgColorEnable, setBorderEnable and setTotalEnable switch them,
     * and onDraw reads them on each pass.
     */
    private boolean isBorderOn;
    private boolean isBgColorOn;

    // border properties
    private Paint borderPaint;

    /**
     * -1 marks automatic width: while it holds, onSizeChanged sets the stroke to 2% of the shorter
     * side; once setBorderWidth is called, automatic sizing stops.
     */
    private int strokeWidth;
    private int borderAlpha;

    // bg properties
    private Paint bgPaint;

    private int bgAlpha;

    // #################################################################################################
    // Initialize
    // #################################################################################################

    public BorderedImageView(Context context) {
        super(context);

        viewRect = new Rect();

        isBorderOn = false;
        isBgColorOn = false;

        // border property
        borderPaint = new Paint();
        strokeWidth = -1;
        borderAlpha = 255;		// type 0 ~ 255

        // bg property
        bgPaint = new Paint();
        bgAlpha = 120;

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(Color.CYAN);
        borderPaint.setAlpha(borderAlpha);

        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.BLACK);
        bgPaint.setAlpha(bgAlpha);
    }

    // #################################################################################################
    // Override
    // #################################################################################################

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The image is drawn by super first, then the fill, then the border, so the border stays
        // visible over the fill.
        if (isBgColorOn) {
            canvas.save();
            canvas.drawRect(viewRect, bgPaint);
            canvas.restore();
        }

        if (isBorderOn) {
            canvas.save();
            canvas.drawRect(viewRect, borderPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Worked example: a 200x100 view gets a stroke of 100 * 0.02 = 2px.
        if (strokeWidth == -1) borderPaint.setStrokeWidth(w < h ? w*0.02f : h*0.02f);

        // viewport setting
        viewRect.set(0, 0, w, h);
    }

    // #################################################################################################
    // Method
    // #################################################################################################

    public void setBgColor(int newBgColor) {

        // Paint.setColor also replaces the alpha, so the new color's own alpha overrides any value
        // set earlier by setBorderAndBgAlpha.
        bgPaint.setColor(newBgColor);
        invalidate();
    }

    public void setBgColorEnable(boolean newIsDrawBgColor) {

        // Redraws only on an actual change, so repeated calls with the same value cost nothing.
        if (isBgColorOn != newIsDrawBgColor) {
            isBgColorOn = newIsDrawBgColor;
            invalidate();
        }
    }

    public void setBorderAndBgAlpha(int newBorderAlpha, int newBgAlpha)
    {
        // Alphas run 0 to 255, as Paint.setAlpha expects; the fields only mirror what was last
        // applied to the paints.
        borderAlpha = newBorderAlpha;
        bgAlpha = newBgAlpha;

        borderPaint.setAlpha(borderAlpha);
        bgPaint.setAlpha(bgAlpha);

        invalidate();
    }

    public void setBorderColor(int newBorderColor) {

        // As with setBgColor, the new color's alpha replaces the earlier border alpha.
        borderPaint.setColor(newBorderColor);
        invalidate();
    }

    public void setBorderEnable(boolean newIsDrawBorder) {

        if (isBorderOn != newIsDrawBorder) {
            isBorderOn = newIsDrawBorder;
            invalidate();
        }
    }

    public void setBorderWidth(int newStrokeWidth) {
        // The stroke is centered on the rectangle edges, so half of it lies outside the view and
        // is clipped; doubling makes the visible part match the request, e.g. 3 gives a 6px stroke
        // with about 3px inside.
        strokeWidth = newStrokeWidth * 2;
        borderPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setTotalEnable(boolean flag) {

        // Sets both flags to the same value and invalidates at most once, even when both change.
        boolean needDraw = false;

        if (isBorderOn != flag) {
            isBorderOn = flag;
            needDraw = true;
        }

        if (isBgColorOn != flag) {
            isBgColorOn = flag;
            needDraw = true;
        }

        if (needDraw) {
            invalidate();
        }
    }
}
