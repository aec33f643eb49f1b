/*
 * Draws an image and, when switched on, a translucent fill and a rectangular border covering the
 * whole view on top of it. The colour setters fold the colour's own alpha into a stored alpha, and
 * the border width follows the view size until an explicit width is set.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class BorderedImageView extends AppCompatImageView {

    // STATIC / CLASS VARIABLES / OBJECTS
    private static String TAG = "JBBorderedImageView";

    private Rect viewRect = new Rect();

    // VARIABLES / OBJECTS
    // setting view
    private boolean isBorderOn = false;
    private boolean isBgColorOn = false;
    private Paint borderPaint = new Paint();
    /**
     * -1 means no width has been set, so onSizeChanged uses 2% of the shorter side; calling
     * setBorderWidth ends that.
     */
    private int strokeWidth = -1;
    private int borderAlpha = 255;
    private Paint bgPaint = new Paint();
    private int bgAlpha = 120;

    public BorderedImageView(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // setting view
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

   @Override
   protected void onDraw(Canvas canvas) {
       // The fill and border are drawn after the image, so they sit on top of it.
       super.onDraw(canvas);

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

       if (strokeWidth == -1) {
           // For a 200 x 100 view this gives a 2 px stroke.
           borderPaint.setStrokeWidth(Math.min(w, h) * 0.02f);
       }

       // The rectangle matches the view bounds, so a stroke centred on its edge falls half outside
       // the view.
       viewRect.set(0, 0, w, h);
   }

    public void setBgColor(int color) {

        bgPaint.setColor(color);
        // Scales the colour's own alpha by bgAlpha: alpha 128 with bgAlpha 120 gives 128 * 120 /
        // 255 = 60.
        bgPaint.setAlpha(Color.alpha(color) * bgAlpha / 255);
        invalidate();
    }

    public void setBgColorEnable(boolean isEnable) {

        if (isBgColorOn != isEnable) {
            isBgColorOn = isEnable;
            invalidate();
        }
    }

    public void setBorderAndBgAlpha(int borderAlpha, int bgAlpha) {

        this.borderAlpha = borderAlpha;
        this.bgAlpha = bgAlpha;

        borderPaint.setAlpha(borderAlpha);
        // These set the paint alpha directly and replace any colour alpha set earlier.
        bgPaint.setAlpha(bgAlpha);

        invalidate();
    }

    public void setBorderColor(int color) {

        borderPaint.setColor(color);
        borderPaint.setAlpha(Color.alpha(color) * borderAlpha / 255);
        invalidate();
    }

    public void setBorderEnable(boolean isEnable) {

        if (isBorderOn != isEnable) {
            isBorderOn = isEnable;
            invalidate();
        }
    }


    // Diameter
    public void setBorderWidth(int thickness) {

        // Doubled because half of a centred stroke falls outside the view bounds, which leaves
        // thickness visible.
        strokeWidth = thickness * 2;
        borderPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setTotalEnable(boolean isEnable) {

        boolean setFlag = false;

        if (isBorderOn != isEnable) {
            isBorderOn = isEnable;
            setFlag = true;
        }

        if (isBgColorOn != isEnable) {
            isBgColorOn = isEnable;
            setFlag = true;
        }

        // Invalidates only once even when both flags change.
        if (setFlag) {
            invalidate();
        }
    }
}
