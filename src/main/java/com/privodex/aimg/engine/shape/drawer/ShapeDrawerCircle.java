/*
 * Draws a circle handle as two concentric rings around a movable center. The outer ring's radius
 * grows with distance times maximumDistance, and the inner ring sits at half of radius. moveXY
 * shifts the center and clamps it inside canvasSize, scale changes radius only above a minimum,
 * and setDistance stores its value after passing it through GlobalResource.getPx. Each ring is
 * drawn twice: a translucent dark stroke underneath and a narrower white stroke on top.
 */
package com.privodex.aimg.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;

public class ShapeDrawerCircle extends ShapeDrawer {

    private static final String TAG = "ShapeBlurCircle";

    private Paint whitePaint;
    private Paint shadowPaint;
    private Path path;

    public ShapeDrawerCircle(AGRectF rect, float distance, float max, float radius) {
        // super(rect) runs the base init, which sets canvasSize and allocates the point arrays.
        // The four-argument init is an overload rather than an override, so it runs afterwards and
        // replaces centerPoint with the rect's center.
        super(rect);
        init(new AGPointF(rect.centerX(), rect.centerY()), distance, max, radius);
    }

    protected void init(AGPointF centerPoint, float distance, float max, float radius) {

        // Tablets get the stroke width of 3, other screens 2.
        if (GlobalFeature.getScreenType().isTablet()) {
            lineWidth = SHAPE_STROKE_THICK;
        } else {
            lineWidth = SHAPE_STROKE_THIN;
        }

        this.centerPoint = centerPoint;
        this.distance = distance;
        this.maximumDistance = max;
        this.radius = radius;

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(SHAPE_AA_ALPHA, 0x00, 0x00, 0x00));
        shadowPaint.setStyle(Paint.Style.STROKE);

        path = new Path();
    }

    @Override
    public void moveXY(int moveX, int moveY) {
        centerPoint.x += moveX;
        centerPoint.y += moveY;

        // Clamping keeps the center on the canvas: on a canvas from 0 to 1000 wide, a center at x
        // 990 moved by +30 reaches 1020 and is set back to 1000.
        if (centerPoint.x < canvasSize.left()) {
            centerPoint.x = canvasSize.left();
        }
        if (centerPoint.x > canvasSize.right()) {
            centerPoint.x = canvasSize.right();
        }
        if (centerPoint.y < canvasSize.top()) {
            centerPoint.y = canvasSize.top();
        }
        if (centerPoint.y > canvasSize.bottom()) {
            centerPoint.y = canvasSize.bottom();
        }
    }

    @Override
    public void lockPrevDegree(int index, AGPointF touchPoint) {
        // Stores the angle in radians of the vector from the touch to points[index], using atan2
        // on the y then x differences.
        prevDegree = (float) Math.atan2(
                points[index].y - touchPoint.y,
                points[index].x - touchPoint.x);
    }

    @Override
    public void scale(double scale) {
        int minimumSize = getDefaultPointSize();
        // A scale step is applied only if the result stays above 1.5 times the default point size.
        // With a point size of 11 px the threshold is 16.5, so radius 20 scaled by 0.8 gives 16,
        // is rejected, and radius stays 20.
        if (radius * scale > minimumSize * 1.5) {
            radius = (float) (radius * scale);
        }
    }

    @Override
    public void setDistance(double distance) {
        this.distance = GlobalResource.getPx((float) distance);
    }

    @Override
    public void drawTo(Canvas canvas, int option) {

        // This local shadows the radius field. With distance 0.5, maximumDistance 200 and radius
        // 40, the outer ring is drawn at 100 + 20 = 120 and the inner ring at 20.
        float radius = this.distance * this.maximumDistance;
        float innerRadius = this.radius / 2f;

        // Each shadow stroke is one unit wider than the white stroke drawn over it, so a faint
        // dark edge shows on both sides. With lineWidth 2 the outer ring uses getPx(2) under
        // getPx(1), and the inner ring uses getPx(3) under getPx(2).
        float shadowRadius = GlobalResource.getPx(lineWidth);
        float whiteRadius = GlobalResource.getPx(lineWidth - 1);
        float shadowInnerRadius = GlobalResource.getPx(lineWidth + 1);
        float whiteInnerRadius = GlobalResource.getPx(lineWidth);

        float outerRadius = radius + innerRadius;

        // Draw outer circle.
        shadowPaint.setStrokeWidth(shadowRadius);
        canvas.drawCircle(centerPoint.x, centerPoint.y, outerRadius, shadowPaint);

        whitePaint.setStrokeWidth(whiteRadius);
        canvas.drawCircle(centerPoint.x, centerPoint.y, outerRadius, whitePaint);

        // Draw inner circle.
        shadowPaint.setStrokeWidth(shadowInnerRadius);
        canvas.drawCircle(centerPoint.x, centerPoint.y, innerRadius, shadowPaint);

        whitePaint.setStrokeWidth(whiteInnerRadius);
        canvas.drawCircle(centerPoint.x, centerPoint.y, innerRadius, whitePaint);
    }

}
