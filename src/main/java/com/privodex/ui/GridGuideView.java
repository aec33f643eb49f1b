/*
 * Draws a transparent overlay of guide lines: a centre cross, plus grid lines repeated at a fixed
 * spacing outward from the centre in both directions. The Type chosen at construction fixes stroke
 * widths and alphas through the getters, and initPaint reads those values into two Paint objects.
 * onDraw uses those paints and sizes the grid from the view's layout params. release drops the
 * paints and the rect, and finalize also calls it.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelratec.control.ui.ControlView;

public class GridGuideView extends ControlView {

    // Constants
    private static final String TAG = "JBGridGuideView";


    /**
     * Selects one of two line styles: ROOKIE_CAM gives 5.0 centre and 2.0 side lines at alphas 120
     * and 60, and MOLDIV gives 2.5 for both at full opacity.
     */
    public enum Type {

        ROOKIE_CAM,
        MOLDIV,
    }


    // Instance variables - Objects
    private Paint centerLinePaint;
    private Paint gridLinePaint;

    private Rect viewRect;

    private Type type;


    public GridGuideView(Context context, Rect rect) {
        this(context, rect, Type.ROOKIE_CAM);
    }

    public GridGuideView(Context context, Rect rect, Type type) {
        super(context);

        this.type = type;

        initWithRect(rect);
    }


    @Override
    protected void finalize() throws Throwable {

        release();

        super.finalize();
    }


    public float getCenterLineWidth() {

        // Rookie cam center line is thicker than Moldiv.
        if (type == Type.ROOKIE_CAM) {

            return 5.0f;
        }
        else {

            return 2.5f;
        }
    }

    public float getLineWidth() {

        // Rookie cam is thinner than Moldiv.
        if (type == Type.ROOKIE_CAM) {

            return 2.0f;
        }
        else {

            return 2.5f;
        }
    }


    /**
     * Alpha values range from 0 to 255.
     */
    public int getStrokeCenterLineAlpha() {

        // Center line is brighter than side lines in Rookie cam.
        if (type == Type.ROOKIE_CAM) {

            return 120;
        }
        else {

            return 255;
        }
    }


    public int getStrokeSideLineAlpha() {

        // Center line is brighter than side lines in Rookie cam.
        if (type == Type.ROOKIE_CAM) {

            return 60;
        }
        else {

            return 255;
        }
    }



    /**
     * Must run after type is set, because every value comes from the type-based getters; the
     * constructor assigns type before calling initWithRect.
     */
    public void initPaint() {

        // Center line paint
        centerLinePaint = new Paint();
        centerLinePaint.setAntiAlias(true);
        centerLinePaint.setColor(0xffffffff);
        centerLinePaint.setStyle(Paint.Style.STROKE);
        centerLinePaint.setStrokeWidth(getCenterLineWidth());
        // Set after setColor, because setColor with 0xffffffff also sets alpha to 255 and would
        // override an alpha set earlier.
        centerLinePaint.setAlpha(getStrokeCenterLineAlpha());

        // Grid line paint
        gridLinePaint = new Paint();
        gridLinePaint.setAntiAlias(true);
        gridLinePaint.setColor(0xffffffff);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(getLineWidth());
        gridLinePaint.setAlpha(getStrokeSideLineAlpha());
    }


    public void initWithRect(Rect rect) {

        // Copied, so later changes to the caller's Rect do not reach this view.
        viewRect = new Rect(rect);

        initPaint();

        // Back color is all clear.
        setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The size comes from the layout params, not the measured size, so the params must hold
        // real pixel values.
        float viewWidth = getLayoutParams().width;
        float viewHeight = getLayoutParams().height;

        // Center line
        {

            // Vertical
            canvas.drawLine(viewWidth / 2f, 0, viewWidth / 2f, viewHeight, centerLinePaint);

            // Horizon
            canvas.drawLine(0, viewHeight / 2f, viewWidth, viewHeight / 2f, centerLinePaint);
        }

        // Grid Line
        {

            // Grid space

            float gridSpace = (int) (Math.min(viewWidth, viewHeight) / 8f);

            // Vertical line
            int verticalCount = (int) (viewWidth / gridSpace) / 2;

            // The spacing is the shorter side divided by 8, truncated to whole pixels, and each
            // count draws one pair of lines mirrored about the centre. Example: 400 x 300 gives a
            // spacing of 37, verticalCount (int)(400 / 37) / 2 = 5 and horizonCount (int)(300 /
            // 37) / 2 = 4, so vertical lines sit at 200 ± 37k for k from 1 to 5.
            for (int count = 1; count <= verticalCount; count++) {

                // Left side
                canvas.drawLine((viewWidth / 2f) - (count * gridSpace), 0, (viewWidth / 2f) - (count * gridSpace), viewHeight, gridLinePaint);

                // Right side
                canvas.drawLine((viewWidth / 2f) + (count * gridSpace), 0, (viewWidth / 2f) + (count * gridSpace), viewHeight, gridLinePaint);
            }

            // Horizon line
            int horizonCount = (int) (viewHeight / gridSpace) / 2;

            for (int count = 1; count <= horizonCount; count++) {

                // Upper side
                canvas.drawLine(0, (viewHeight / 2f) - (count * gridSpace), viewWidth, (viewHeight / 2f) - (count * gridSpace), gridLinePaint);

                // Bottom side
                canvas.drawLine(0, (viewHeight / 2f) + (count * gridSpace), viewWidth, (viewHeight / 2f) + (count * gridSpace), gridLinePaint);
            }
        }
    }


    /**
     * Only drops the references; initWithRect must run again before the view can draw.
     */
    public void release() {

        centerLinePaint = null;
        gridLinePaint = null;

        viewRect = null;
    }


    /**
     * Copies the values into the existing viewRect and requests a redraw, so viewRect must be
     * non-null, which does not hold after release.
     */
    public void setRect(Rect rect) {

        viewRect.set(rect);

        invalidate();
    }
}
