/*
 * Draws the image, and once setClipPath has run, fills the part of the view above or below a
 * slanted line with a fixed solid color.
 */
package com.privodex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CoverBgImageView extends ImageView {

    private Paint normal_paint = new Paint();
    private Path clipPath;
    private boolean drawFlag = false;

    public CoverBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        normal_paint.setAntiAlias(true);
        normal_paint.setStyle(Paint.Style.FILL);
        normal_paint.setColor(Color.parseColor("#f3efe5"));

    }

    /**
     * The line crosses the vertical center and climbs 30 degrees from left to right. For width 100
     * and height 200, rMargin is about 57.7, so the line runs from y≈128.9 at the left edge to
     * y≈71.1 at the right. This path covers the area below the line; setTopPath covers the area
     * above it.
     */
    private void setBottomPath(float width, float height) {

        float rMargin = (float) (width * Math.tan(Math.toRadians(30)));

        clipPath.moveTo(width, height);
        clipPath.lineTo(0, height);
        clipPath.lineTo(0, ((height + rMargin) / 2));
        clipPath.lineTo(width, ((height - rMargin) / 2));
        clipPath.close();

    }

    private void setTopPath(float width, float height) {

        float rMargin = (float) (width * Math.tan(Math.toRadians(30)));

        clipPath.moveTo(width, 0);
        clipPath.lineTo(width, ((height - rMargin) / 2));
        clipPath.lineTo(0, ((height + rMargin) / 2));
        clipPath.lineTo(0, 0);
        clipPath.close();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (clipPath != null && drawFlag) {
            canvas.drawPath(clipPath, normal_paint);
        }

    }

    /**
     * Reads the current view size, so it must run after layout; before that, width and height are
     * 0 and the path is empty.
     */
    public void setClipPath(boolean top) {

        clipPath = new Path();

        float width = (float) getWidth();
        float height = (float) getHeight();

        if (top) {

            setTopPath(width, height);

        } else {

            setBottomPath(width, height);

        }

        drawFlag = true;

        invalidate();

    }

}
