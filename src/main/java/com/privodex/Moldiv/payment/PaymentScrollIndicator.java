/*
 * Draws a filled, anti-aliased white circle that switches between a faint and a strong opacity,
 * usable as one dot of an indicator row. A single Paint is created at construction in the unmarked
 * state. setMarked recolors that paint through getIndicatorColor and requests a redraw only when
 * the state actually changes.
 */
package com.privodex.Moldiv.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class PaymentScrollIndicator extends View {

    // #####################################################################################################################
    // Variable
    // #####################################################################################################################

    private boolean marked = false;
    /**
     * Shared by onDraw and setMarked; its color is the only state that changes after init.
     */
    private Paint maskPaint;

    // #####################################################################################################################
    // Constructor
    // #####################################################################################################################

    public PaymentScrollIndicator(Context context) {
        super(context);
        init();
    }

    // #####################################################################################################################
    // Initialize
    // #####################################################################################################################

    private void init() {

        maskPaint = new Paint();
        maskPaint.setColor(getIndicatorColor(false));

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
    }

    /**
     * Returns white with alpha 229 of 255 when marked and 76 of 255 otherwise; being public, the
     * same two colors can also be read from outside.
     */
    public int getIndicatorColor(boolean marked) {

        if (marked) {
            return Color.argb(229, 255, 255, 255);
        } else {
            return Color.argb(76, 255, 255, 255);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center and radius are integer halves of the size, so a 9px-wide view uses center 4 and
        // radius 4; the radius follows only the width, so a view shorter than it is wide clips the
        // circle at top and bottom.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, maskPaint);
    }


    public void setMarked(boolean marked) {

        // Skipping equal values avoids a needless invalidate when the same state is set
        // repeatedly.
        if (this.marked != marked) {
            this.marked = marked;
            maskPaint.setColor(getIndicatorColor(marked));
            invalidate();
        }
    }
}
