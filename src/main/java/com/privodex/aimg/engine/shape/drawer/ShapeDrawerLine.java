/*
 * Draws a horizontal band as two nested stroked rectangles around a centre point, the outer one
 * stretched up and down by a distance value, and lets the user move, rotate, scale and reshape it.
 * drawTo rotates the canvas by the stored angle before drawing. moveXY shifts the centre point
 * within canvasSize, and movePoint rebuilds the corner and control points around the corner
 * opposite the dragged one. init must run before drawing, since it creates both paints and sets
 * the line width.
 */
package com.privodex.aimg.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;

public class ShapeDrawerLine extends ShapeDrawer {

    private final static String TAG = "ShapeSimpleRectangle";

    /**
     * Each outline is drawn first with the wider, faint black shadowPaint (alpha 30 of 255) and
     * then with a narrower white stroke, so a thin dark edge shows around the white line.
     */
    private Paint whitePaint, shadowPaint;

    /**
     * Rotation in radians, added to by rotate and turned into degrees in drawTo.
     */
    public float angle;

    /**
     * Half the rectangle's width, since drawTo spans centerPoint.x - xLength to centerPoint.x +
     * xLength. yLength is the full inner height, split evenly above and below the centre, and it
     * is the only size that scale changes.
     */
    public float xLength;
    public float yLength;

    public ShapeDrawerLine(AGPointF point1, float distance, float maximumDistance, float xLength, float yLength) {
        init(new AGRectF(), point1, distance, maximumDistance, xLength, yLength);
    }

    @Override
    public void drawTo(Canvas canvas, int orderIndex) {

        // The canvas itself is rotated around the centre, so the rectangles below are computed
        // unrotated.
        canvas.rotate((float) Math.toDegrees(angle), centerPoint.x, centerPoint.y);

        // Vertical gap between the inner and outer rectangles. Example: centre (100,50), xLength
        // 40, yLength 20 and a gap of 10 give inner (60,40)-(140,60) and outer (60,30)-(140,70).
        double currentDistance = getDistanceMultiplied() * maximumDistance;

        float x1 = centerPoint.x - xLength;
        float y1 = centerPoint.y - yLength/2;

        float x2 = centerPoint.x + xLength;
        float y2 = centerPoint.y + yLength/2;

        float y1d = y1 - (float) currentDistance;
        float y2d = y2 + (float) currentDistance;

        // 외곽(어두운색)
        shadowPaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
        canvas.drawRect(x1, y1d, x2, y2d, shadowPaint);

        // 외곽(하얗게)
        whitePaint.setStrokeWidth(GlobalResource.getPx(lineWidth - 1));
        canvas.drawRect(x1, y1d, x2, y2d, whitePaint);

        // 내부(어두운색)
        shadowPaint.setStrokeWidth(GlobalResource.getPx(lineWidth + 1));
        canvas.drawRect(x1, y1, x2, y2, shadowPaint);

        // 내부(하얗게)
        whitePaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
        canvas.drawRect(x1, y1, x2, y2, whitePaint);
    }

    public void init(AGRectF canvasSize, AGPointF point1, float distance, float maximumDistance, float xLength, float yLength) {

        super.init(canvasSize);

        if(GlobalFeature.getScreenType().isTablet()) {
            this.lineWidth = 3;
        }
        else {
            this.lineWidth = 2;
        }

        // The point is stored by reference, so moveXY also changes the caller's AGPointF.
        this.centerPoint = point1;
        this.angle = 0;

        this.xLength = xLength;
        this.yLength = yLength;

        this.distance = distance;
        this.maximumDistance = maximumDistance;

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(30, 0, 0, 0));
        shadowPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void moveXY(int moveX, int moveY) {

        // Each axis moves only if its new coordinate stays strictly inside canvasSize. Example:
        // left 0, width 100, x 95 and moveX 10 give 105, which is not below 100, so x stays 95
        // while y may still move.
        if(centerPoint.x + moveX > canvasSize.left() && centerPoint.x + moveX < canvasSize.left() + canvasSize.width()) {
            centerPoint.x += moveX;
        }
        if(centerPoint.y + moveY > canvasSize.top() && centerPoint.y + moveY < canvasSize.top() + canvasSize.height()) {
            centerPoint.y += moveY;
        }
    }

    @Override
    public void lockPrevDegree(int pointIndex, AGPointF moveCenterPoint) {
        // Stores, in radians, the direction from moveCenterPoint to the given corner.
        prevDegree = (float) Math.atan2(points[pointIndex].y - moveCenterPoint.y, points[pointIndex].x - moveCenterPoint.x);
    }

    @Override
    public void movePoint(int pointIndex, AGPointF moveCenterPoint) {

        // Corners pair as 0 with 2 and 1 with 3. In every case point0Index equals the opposite
        // index and point3Index equals pointIndex.
        int oppositePointIndex = 0;

        int point0Index = 0;
        int point1Index = 0;
        int point2Index = 0;

        int point3Index = 0;
        int point4Index = 0;

        int point5Index = 0;

        if(pointIndex == 0) {

            oppositePointIndex = 2;

            point0Index = 2;
            point1Index = 1;
            point2Index = 3;

            point3Index = 0;
            point4Index = 1;

            point5Index = 3;
        }
        else if(pointIndex == 1) {

            oppositePointIndex = 3;

            point0Index = 3;
            point1Index = 2;
            point2Index = 0;

            point3Index = 1;
            point4Index = 2;

            point5Index = 0;
        }
        else if(pointIndex == 2) {

            oppositePointIndex = 0;

            point0Index = 0;
            point1Index = 3;
            point2Index = 1;

            point3Index = 2;
            point4Index = 3;

            point5Index = 1;
        }
        else if(pointIndex == 3) {

            oppositePointIndex = 1;

            point0Index = 1;
            point1Index = 0;
            point2Index = 2;

            point3Index = 3;
            point4Index = 0;

            point5Index = 2;
        }

        double degree = Math.atan2(points[oppositePointIndex].y - moveCenterPoint.y, points[oppositePointIndex].x - moveCenterPoint.x);

        // Side control points are rotated perpendicular to the new direction around the opposite point
        double rotatedPointsXC1 = -Math.sqrt(Math.pow(controlPoints[point0Index].x - points[oppositePointIndex].x, 2) + Math.pow(controlPoints[point0Index].y - points[oppositePointIndex].y, 2));
        // The side distance is read from the old controlPoints[point0Index] before that entry is
        // overwritten. Both side points then sit at that distance on either side of the opposite
        // corner.
        double rotatedPointsYC1 = points[oppositePointIndex].x + Math.cos(Math.toRadians(Math.toDegrees(degree) - 90)) * rotatedPointsXC1;
        double rotatedPointsXYC1 = points[oppositePointIndex].y + Math.sin(Math.toRadians(Math.toDegrees(degree) - 90)) * rotatedPointsXC1;

        this.controlPoints[point0Index] = new AGPointF((float) rotatedPointsYC1, (float) rotatedPointsXYC1);

        rotatedPointsYC1 = points[oppositePointIndex].x + Math.cos(Math.toRadians(Math.toDegrees(degree) + 90)) * rotatedPointsXC1;
        rotatedPointsXYC1 = points[oppositePointIndex].y + rotatedPointsXC1 * Math.sin(Math.toRadians(Math.toDegrees(degree) + 90));

        this.controlPoints[point1Index] = new AGPointF((float) rotatedPointsYC1, (float) rotatedPointsXYC1);

        // Because r is minus the drag distance, the opposite corner plus r times (cos, sin) lands
        // on moveCenterPoint, and the same offset moves both side points along the drag. Example:
        // opposite (0,0), drag to (10,0), old side distance 5: the sides become (0,-5) and (0,5),
        // the dragged point (10,0), and the moved sides (10,-5) and (10,5).
        rotatedPointsXC1 = -Math.sqrt(Math.pow(moveCenterPoint.x - points[oppositePointIndex].x, 2) + Math.pow(moveCenterPoint.y - points[oppositePointIndex].y, 2));
        rotatedPointsYC1 = points[oppositePointIndex].x + Math.cos(degree) * rotatedPointsXC1;
        rotatedPointsXYC1 = points[oppositePointIndex].y + Math.sin(degree) * rotatedPointsXC1;
        this.points[pointIndex] = new AGPointF((float) rotatedPointsYC1, (float) rotatedPointsXYC1);

        rotatedPointsYC1 = controlPoints[point0Index].x + Math.cos(degree) * rotatedPointsXC1;
        rotatedPointsXYC1 = controlPoints[point0Index].y + Math.sin(degree) * rotatedPointsXC1;
        this.controlPoints[point2Index] = new AGPointF((float) rotatedPointsYC1, (float) rotatedPointsXYC1);

        rotatedPointsYC1 = controlPoints[point1Index].x + Math.cos(degree) * rotatedPointsXC1;
        rotatedPointsXYC1 = controlPoints[point1Index].y + rotatedPointsXC1 * Math.sin(degree);
        this.controlPoints[point3Index] = new AGPointF((float) rotatedPointsYC1, (float) rotatedPointsXYC1);

        // The last two points become the midpoints of the side edges, (5,5) and (5,-5) in the
        // example.
        this.points[point4Index] = new AGPointF((controlPoints[point3Index].x + controlPoints[point1Index].x) / 2, (controlPoints[point3Index].y + controlPoints[point1Index].y) / 2);
        this.points[point5Index] = new AGPointF((controlPoints[point2Index].x + controlPoints[point0Index].x) / 2, (controlPoints[point2Index].y + controlPoints[point0Index].y) / 2);

    }

    @Override
    public void scale(double offset) {

        // Rejects any scale that would leave yLength at or below three default point sizes.
        // Example: point size 10, yLength 40 and offset 0.5 give 20, which is not over 30, so
        // yLength stays 40.
        if((double) yLength * offset > getDefaultPointSize() * 3) {
            yLength *= offset;
        }
    }

    @Override
    public void rotate(double radian) {
        angle += radian;
    }

    @Override
    public void setRect(AGRectF shapeRect) {

        // The corner order is top-left, top-right, bottom-left, bottom-right, and the index pairs
        // in movePoint rely on it.
        this.points[0] = new AGPointF(shapeRect.left(), shapeRect.top());
        this.points[1] = new AGPointF(shapeRect.right(), shapeRect.top());
        this.points[2] = new AGPointF(shapeRect.left(), shapeRect.bottom());
        this.points[3] = new AGPointF(shapeRect.right(), shapeRect.bottom());
    }

}
