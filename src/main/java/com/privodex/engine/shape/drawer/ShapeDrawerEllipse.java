/*
 * Edits an ellipse given by four side points (points[0] top, then right, bottom, left) and four
 * corner control points; controlPoints[i] is the corner between points[i] and points[i+1]. moveXY,
 * rotate and scale transform all eight points about the midpoint of points[0] and points[2].
 * movePoint drags one side point while the opposite side point stays fixed, then rebuilds the
 * corners and the two neighboring side points. drawTo strokes one quadratic curve between each
 * pair of neighboring side points, bent toward its corner pulled in to 92%, then dots each side
 * point.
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

public class ShapeDrawerEllipse extends ShapeDrawer {

    private static final String TAG = "ShapeDrawerEllipse";

    public ShapeDrawerEllipse(RectF canvasSize) {
        super(canvasSize);
    }

    /**
     * Midpoint of the top and bottom side points, computed fresh on each call; the inherited
     * centerPoint field plays no part here.
     */
    public PointF getCenterPoint() {
        return new PointF((points[0].x + points[2].x) / 2f, (points[0].y + points[2].y) / 2f);
    }

    /**
     * Runs from the base constructor: super.init allocates the arrays and sets width 3, width
     * becomes 2 on non-tablet screens, and setRect then places the ellipse on the canvas edges.
     */
    protected void init(RectF canvasSize) {
        super.init(canvasSize);

        if (!GlobalDevice.getScreenType().isTablet()) {
            lineWidth = 2;
        } else {
            lineWidth = 3;
        }

        setRect(canvasSize);
    }

    /**
     * Replaces all eight PointF objects. For left 0, top 0, right 100, bottom 60, the side points
     * are (50,0), (100,30), (50,60), (0,30) and the corners are (100,0), (100,60), (0,60), (0,0).
     */
    public void setRect(RectF rect) {
        points[0] = new PointF(rect.centerX(), rect.top());
        points[1] = new PointF(rect.right(), rect.centerY());
        points[2] = new PointF(rect.centerX(), rect.bottom());
        points[3] = new PointF(rect.left(), rect.centerY());

        controlPoints[0] = new PointF(rect.right(), rect.top());
        controlPoints[1] = new PointF(rect.right(), rect.bottom());
        controlPoints[2] = new PointF(rect.left(), rect.bottom());
        controlPoints[3] = new PointF(rect.left(), rect.top());
    }

    /**
     * Translates in place with no bounds check, unlike ShapeDrawerCircle.moveXY.
     */
    public void moveXY(int x, int y) {
        for (int i = 0; i < 4; i++) {
            points[i].x += x;
            points[i].y += y;
            controlPoints[i].x += x;
            controlPoints[i].y += y;
        }
    }

    /**
     * degree is used as radians. The center is taken once before the loop because the loop
     * replaces points[0] and points[2]. With y growing downward, positive angles turn clockwise on
     * screen: rotate(Math.PI / 2) sends the top point (cx, cy - h) to (cx + h, cy).
     */
    public void rotate(double degree) {
        PointF centerPoint = new PointF((points[0].x + points[2].x) / 2f, (points[0].y + points[2].y) / 2f);

        for (int i = 0; i < 4; i++) {
            double rotatedX = ((points[i].x - centerPoint.x) * Math.cos(degree) - (points[i].y - centerPoint.y) * Math.sin(degree)) + centerPoint.x;
            double rotatedY = ((points[i].x - centerPoint.x) * Math.sin(degree) + (points[i].y - centerPoint.y) * Math.cos(degree)) + centerPoint.y;
            points[i] = new PointF((float)rotatedX, (float)rotatedY);

            rotatedX = ((controlPoints[i].x - centerPoint.x) * Math.cos(degree) - (controlPoints[i].y - centerPoint.y) * Math.sin(degree)) + centerPoint.x;
            rotatedY = ((controlPoints[i].x - centerPoint.x) * Math.sin(degree) + (controlPoints[i].y - centerPoint.y) * Math.cos(degree)) + centerPoint.y;
            controlPoints[i] = new PointF((float)rotatedX, (float)rotatedY);
        }
    }

    /**
     * Scales each offset from a center fixed before the loop: with the rect above, center (50,30)
     * and scale 2 move the top point (50,0) to (50,-30).
     */
    public void scale(double scale) {
        PointF centerPoint = new PointF((points[0].x + points[2].x) / 2f, (points[0].y + points[2].y) / 2f);

        for (int i = 0; i < 4; i++) {
            double rotatedX = ((points[i].x - centerPoint.x) * scale) + centerPoint.x;
            double rotatedY = ((points[i].y - centerPoint.y) * scale) + centerPoint.y;
            points[i] = new PointF((float)rotatedX, (float)rotatedY);

            rotatedX = ((controlPoints[i].x - centerPoint.x) * scale) + centerPoint.x;
            rotatedY = ((controlPoints[i].y - centerPoint.y) * scale) + centerPoint.y;
            controlPoints[i] = new PointF((float)rotatedX, (float)rotatedY);
        }
    }

    /**
     * Converts to pixels with GlobalResource.getPx, whereas ShapeDrawerCircle stores the raw
     * fraction.
     */
    public void setDistance(double distance) {
        this.distance = GlobalResource.getPx((float)distance);
    }

    /**
     * With the rect above, dragging the top point (anchor 0) to (50,-10) keeps the bottom point
     * (50,60) fixed and puts its corners at (0,60) and (100,60). The top point lands at (50,-10),
     * the top corners at (0,-10) and (100,-10), and the side points at (100,25) and (0,25). The
     * fixed side's half-width is kept; an off-axis drag turns the shape about the fixed point.
     */
    public void movePoint(int anchor, PointF point) {
        // a0: opposite point and its control point, a1: other control point on the opposite side,
        // b0/b1: control points moved along with the anchor, c0/c1: side points recomputed as midpoints
        int a0, a1, b0, b1, c0, c1;

        // For anchors 0 to 3, each index equals the anchor-0 index plus the anchor, modulo 4.
        switch (anchor) {
            case 0: {
                a0 = 2;
                a1 = 1;
                b0 = 3;
                b1 = 0;
                c0 = 1;
                c1 = 3;
            } break;
            case 1: {
                a0 = 3;
                a1 = 2;
                b0 = 0;
                b1 = 1;
                c0 = 2;
                c1 = 0;
            } break;
            case 2: {
                a0 = 0;
                a1 = 3;
                b0 = 1;
                b1 = 2;
                c0 = 3;
                c1 = 1;
            } break;
            case 3: {
                a0 = 1;
                a1 = 0;
                b0 = 2;
                b1 = 3;
                c0 = 0;
                c1 = 2;
            } break;
            default: {
                a0 = 0;
                a1 = 0;
                b0 = 0;
                b1 = 0;
                c0 = 0;
                c1 = 0;
            }
        }


        // Direction in radians from the dragged point to the fixed opposite point; every new
        // position is laid out along or across this axis.
        double degree = Math.atan2((points[a0].y - point.y), (points[a0].x - point.x));
        double pointDistance;

        // Negative half-width of the fixed side, measured from its point to its corner; turning
        // the axis by -90 and +90 degrees places that side's two corners across the axis at the
        // same width.
        pointDistance = -Math.sqrt(Math.pow(controlPoints[a0].x - points[a0].x, 2) + Math.pow(controlPoints[a0].y - points[a0].y, 2));
        controlPoints[a0] = new PointF((float)(points[a0].x + Math.cos(Math.toRadians(Math.toDegrees(degree) - 90f)) * pointDistance),
                (float)(points[a0].y + Math.sin(Math.toRadians(Math.toDegrees(degree) - 90f)) * pointDistance));

        controlPoints[a1] = new PointF((float)(points[a0].x + Math.cos(Math.toRadians(Math.toDegrees(degree) + 90f)) * pointDistance),
                (float)(points[a0].y + Math.sin(Math.toRadians(Math.toDegrees(degree) + 90f)) * pointDistance));

        // Negative drag length: stepping this far along the axis from the fixed point reproduces
        // the dragged point, and shifting the fixed corners by the same vector gives the anchor
        // side's corners.
        pointDistance = -Math.sqrt(Math.pow(point.x - points[a0].x, 2) + Math.pow(point.y - points[a0].y, 2));
        points[anchor] = new PointF((float)(points[a0].x + Math.cos(degree) * pointDistance),
                (float)(points[a0].y + Math.sin(degree) * pointDistance));
        controlPoints[b0] = new PointF((float)(controlPoints[a0].x + Math.cos(degree) * pointDistance),
                (float)(controlPoints[a0].y + Math.sin(degree) * pointDistance));
        controlPoints[b1] = new PointF((float)(controlPoints[a1].x + Math.cos(degree) * pointDistance),
                (float)(controlPoints[a1].y + Math.sin(degree) * pointDistance));
        // The side points next to the anchor become the midpoints of the corner pairs they sit
        // between.
        points[c0] = new PointF((controlPoints[b1].x + controlPoints[a1].x) / 2f, (controlPoints[b1].y + controlPoints[a1].y) / 2f);
        points[c1] = new PointF((controlPoints[b0].x + controlPoints[a0].x) / 2f, (controlPoints[b0].y + controlPoints[a0].y) / 2f);
    }

    public void lockPrevDegree(int anchor, PointF point) {
        prevDegree = (float)Math.atan2(points[anchor].y - point.y, points[anchor].x - point.x);
    }

    public void drawTo(Canvas canvas, int scrollY) {
        PointF centerPoint = new PointF((this.points[0].x + this.points[2].x) / 2f, (this.points[0].y + this.points[2].y) / 2f);

        // Each corner's offset from the center is scaled by 92/100: corner (100,0) about center
        // (50,30) becomes (96,2.4). The curves are bent toward these pulled-in points rather than
        // the corners themselves.
        PointF[] roundedPoints = new PointF[4];

        for (int i = 0; i < 4; i++) {
            double distanceX = this.controlPoints[i].x - centerPoint.x;
            double distanceY = this.controlPoints[i].y - centerPoint.y;
            distanceX = distanceX * (getDefaultRoundingValue() / 100f);
            distanceY = distanceY * (getDefaultRoundingValue() / 100f);

            roundedPoints[i] = new PointF((float)(centerPoint.x + distanceX), (float)(centerPoint.y + distanceY));
        }

        // New paints are made on each call; reset() clears the white color and flag set at
        // creation, so the outline takes pathColor.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Path path = new Path();

        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GlobalResource.getPx(this.lineWidth));
        paint.setColor(this.pathColor);
        paint.setAntiAlias(true);

        shadowPaint.reset();
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(Color.argb(30, 0, 0, 0));
        shadowPaint.setStrokeWidth(GlobalResource.getPx(this.lineWidth + 1));
        shadowPaint.setAntiAlias(true);

        /* draw ellipse */
        path.reset();
        // Each of the four arcs is its own path, drawn first with the shadow paint and then with
        // the colored stroke on top; together they run top, right, bottom, left and back to top.
        path.moveTo(this.points[0].x, this.points[0].y);
        path.quadTo(roundedPoints[0].x, roundedPoints[0].y, this.points[1].x, this.points[1].y);
        canvas.drawPath(path, shadowPaint);
        canvas.drawPath(path, paint);

        path.reset();
        path.moveTo(this.points[1].x, this.points[1].y);
        path.quadTo(roundedPoints[1].x, roundedPoints[1].y, this.points[2].x, this.points[2].y);
        canvas.drawPath(path, shadowPaint);
        canvas.drawPath(path, paint);

        path.reset();
        path.moveTo(this.points[2].x, this.points[2].y);
        path.quadTo(roundedPoints[2].x, roundedPoints[2].y, this.points[3].x, this.points[3].y);
        canvas.drawPath(path, shadowPaint);
        canvas.drawPath(path, paint);

        path.reset();
        path.moveTo(this.points[3].x, this.points[3].y);
        path.close();
        path.quadTo(roundedPoints[3].x, roundedPoints[3].y, this.points[0].x, this.points[0].y);
        canvas.drawPath(path, shadowPaint);
        canvas.drawPath(path, paint);

        /* points */
        for (int i = 0; i < 4; i++) {
            // Each side point gets a translucent dark disc getPx(0.5f) larger than the white disc
            // drawn over it; the paints are reset first because they still hold stroke settings.
            path.reset();
            shadowPaint.reset();
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setColor(Color.argb(30, 0, 0, 0));
            shadowPaint.setAntiAlias(true);
            path.addCircle(this.points[i].x, this.points[i].y, getDefaultPointSize() + GlobalResource.getPx(0.5f), Path.Direction.CW);
            canvas.drawPath(path, shadowPaint);

            path.reset();
            paint.reset();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            path.addCircle(this.points[i].x, this.points[i].y, getDefaultPointSize(), Path.Direction.CW);
            canvas.drawPath(path, paint);

        }

    }

}
