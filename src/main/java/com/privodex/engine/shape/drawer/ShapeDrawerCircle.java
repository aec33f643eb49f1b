/*
 * Draws a circular shape as two concentric rings around centerPoint: an outer ring whose radius
 * grows with distance, and a smaller handle ring of radius/2. Each ring is stroked as a faint dark
 * line under a narrower white one. moveXY keeps the center inside canvasSize, scale resizes the
 * handle, and setDistance sets the fraction that widens the outer ring.
 */
package com.privodex.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;

public class ShapeDrawerCircle extends ShapeDrawer {

    private static final String TAG = "ShapeBlurCircle";

    private Paint shadowPaint;
    private Paint whitePaint;
    private Path path;

    /**
     * super(canvasSize) runs the base init(RectF) first; the four-argument init then centers the
     * shape on the canvas.
     */
    public ShapeDrawerCircle(RectF canvasSize, float distance, float maximumDistance, float radius) {
        super(canvasSize);
        init(new PointF(canvasSize.centerX(), canvasSize.centerY()), distance, maximumDistance, radius);
    }

    protected void init(PointF centerPoint, float distance, float maximumDistance, float radius) {
        // Replaces the base width of 3 with 2 on non-tablet screens.
        if (GlobalDevice.getScreenType().isTablet()) {
            lineWidth = 3;
        } else {
            lineWidth = 2;
        }

        // Keeps the passed PointF itself, so moveXY edits that object in place.
        this.centerPoint = centerPoint;
        this.distance = distance;
        this.maximumDistance = maximumDistance;
        this.radius = radius;

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(30, 0, 0, 0));
        shadowPaint.setStyle(Paint.Style.STROKE);

        path = new Path();
    }

    /**
     * Clamps each axis separately after the move: with left at 0, moving x from 10 by -30 gives
     * -20, which becomes 0.
     */
    public void moveXY(int x, int y) {
        centerPoint.x += x;
        centerPoint.y += y;

        if (centerPoint.x < canvasSize.left()) centerPoint.x = canvasSize.left();
        if (centerPoint.x > canvasSize.right()) centerPoint.x = canvasSize.right();
        if (centerPoint.y < canvasSize.top()) centerPoint.y = canvasSize.top();
        if (centerPoint.y > canvasSize.bottom()) centerPoint.y = canvasSize.bottom();
    }

    public void scale(double scale) {
        // Rejects the whole step rather than clamping: if the new radius would not exceed 1.5
        // times the default point size, radius stays unchanged.
        if (radius * scale > getDefaultPointSize() * 1.5) {
            radius *= scale;
        }
    }

    public void lockPrevDegree(int anchor, PointF point) {
        // Angle in radians of the direction from the given point to points[anchor].
        prevDegree = (float)Math.atan2(points[anchor].y - point.y, points[anchor].x - point.x);
    }

    public void setDistance(double distance) {
        // Stored as passed, as a fraction that drawTo scales by maximumDistance.
        this.distance = (float)distance;
    }

    public void drawTo(Canvas canvas, int scrollY) {

        // Outer radius is the distance fraction scaled by maximumDistance, plus the handle radius:
        // distance 0.5, maximumDistance 200 and radius 40 give 100 + 20 = 120.
        float radius = this.distance * this.maximumDistance + this.radius / 2f;

        // Each shadow stroke is one width unit wider than the white stroke drawn over it, leaving
        // a thin dark edge on both sides.
        shadowPaint.setStrokeWidth(GlobalResource.getPx(this.lineWidth));
        canvas.drawCircle(centerPoint.x, centerPoint.y, radius, shadowPaint);

        whitePaint.setStrokeWidth(GlobalResource.getPx(this.lineWidth - 1));
        canvas.drawCircle(centerPoint.x, centerPoint.y, radius, whitePaint);

        /* handle */
        shadowPaint.setStrokeWidth(GlobalResource.getPx(this.lineWidth + 1));
        canvas.drawCircle(centerPoint.x, centerPoint.y, this.radius / 2f, shadowPaint);

        whitePaint.setStrokeWidth(GlobalResource.getPx(this.lineWidth));
        canvas.drawCircle(centerPoint.x, centerPoint.y, this.radius / 2f, whitePaint);

    }
}
