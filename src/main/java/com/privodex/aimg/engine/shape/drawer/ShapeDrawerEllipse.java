/*
 * Draws an editable ellipse handle from four outline points joined by quadratic curves, each bent
 * toward one of four control points. setRect puts the points on a rectangle's edge midpoints (top,
 * right, bottom, left) and the control points on the corners between them, so curve i runs from
 * points[i] to points[i+1] around controlPoints[i]. moveXY, rotate and scale transform all eight
 * points together, rotating and scaling about the midpoint of points[0] and points[2]. movePoint
 * drags one point while its opposite stays fixed, and drawTo renders the outline plus a round grip
 * at each point.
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

public class ShapeDrawerEllipse extends ShapeDrawer {

    private static final String TAG = "ShapeDrawerEllipse";

    public ShapeDrawerEllipse(AGRectF rect) {
        super(rect);
    }

    @Override
    protected void init(AGRectF rect) {
        super.init(rect);

        if (!GlobalFeature.getScreenType().isTablet()) {
            lineWidth = SHAPE_STROKE_THIN;
        } else {
            lineWidth = SHAPE_STROKE_THICK;
        }

        setRect(rect);
    }

    @Override
    public void moveXY(int moveX, int moveY) {
        for (int i = 0; i < 4; i++) {
            points[i].x += moveX;
            points[i].y += moveY;

            controlPoints[i].x += moveX;
            controlPoints[i].y += moveY;
        }
    }

    @Override
    public void rotate(double radian) {
        // The center is computed fresh from the top and bottom points instead of read from
        // centerPoint, which this class never updates.
        var center = new AGPointF((points[0].x + points[2].x) / 2f, (points[0].y + points[2].y) / 2f);
        for (int i = 0; i < 4; i++) {
            // This is the standard rotation about center. With a radian of pi/2, a point 10 px
            // right of center moves to 10 px below it in screen coordinates.
            double rotateX = (points[i].x - center.x) * Math.cos(radian) - (points[i].y - center.y) * Math.sin(radian) + center.x;
            double rotateY = (points[i].x - center.x) * Math.sin(radian) + (points[i].y - center.y) * Math.cos(radian) + center.y;
            points[i] = new AGPointF((float)rotateX, (float)rotateY);

            rotateX = (controlPoints[i].x - center.x) * Math.cos(radian) - (controlPoints[i].y - center.y) * Math.sin(radian) + center.x;
            rotateY = (controlPoints[i].x - center.x) * Math.sin(radian) + (controlPoints[i].y - center.y) * Math.cos(radian) + center.y;
            controlPoints[i] = new AGPointF((float)rotateX, (float)rotateY);
        }
    }

    @Override
    public void scale(double scale) {
        var center = new AGPointF((points[0].x + points[2].x) / 2f, (points[0].y + points[2].y) / 2f);
        for (int i = 0; i < 4; i++) {
            // Each offset from center is multiplied by scale; with scale 2, a point 30 px right of
            // center ends up 60 px right of it.
            double subtractX = (points[i].x - center.x);
            double subtractY = (points[i].y - center.y);
            double addedX = center.x + subtractX * scale;
            double addedY = center.y + subtractY * scale;
            points[i] = new AGPointF((float)addedX, (float)addedY);

            subtractX = (controlPoints[i].x - center.x);
            subtractY = (controlPoints[i].y - center.y);
            addedX = center.x + subtractX * scale;
            addedY = center.y + subtractY * scale;
            controlPoints[i] = new AGPointF((float)addedX, (float)addedY);
        }
    }

    @Override
    public void movePoint(int index, AGPointF touchPoint) {
        // The point opposite to the moved one stays fixed; the control points and
        // the two side points are rebuilt around it.
        int oppositeIndex, control0, control1, control2, control3, side0, side1;

        // Role table: for index 0, the opposite point is 2, control0 and control1 are the corners
        // beside it (2 bottom-left, 1 bottom-right), control2 and control3 are the corners on the
        // dragged side (3 and 0), and side0 and side1 are the side points 1 and 3. The other rows
        // shift this pattern by one slot.
        if (index == 0) {
            oppositeIndex = 2;
            control0 = 2;
            control1 = 1;
            control2 = 3;
            control3 = 0;
            side0 = 1;
            side1 = 3;
        } else if (index == 1) {
            oppositeIndex = 3;
            control0 = 3;
            control1 = 2;
            control2 = 0;
            control3 = 1;
            side0 = 2;
            side1 = 0;
        } else if (index == 2) {
            oppositeIndex = 0;
            control0 = 0;
            control1 = 3;
            control2 = 1;
            control3 = 2;
            side0 = 3;
            side1 = 1;
        } else if (index == 3) {
            oppositeIndex = 1;
            control0 = 1;
            control1 = 0;
            control2 = 2;
            control3 = 3;
            side0 = 0;
            side1 = 2;
        } else {
            oppositeIndex = 0;
            control0 = 0;
            control1 = 0;
            control2 = 0;
            control3 = 0;
            side0 = 0;
            side1 = 0;
        }

        {
            // atan is the direction from the touch toward the fixed opposite point. Example: for a
            // rect x 0..100, y 0..200, dragging index 0 to (50,-20) gives atan 90 degrees.
            double atan = Math.atan2(points[oppositeIndex].y - touchPoint.y, points[oppositeIndex].x - touchPoint.x);

            float degree = prevDegree;

            // The negated distance from control0 to the opposite point is the half-width of that
            // edge. Stepping it at atan-90 and atan+90 degrees places the two corners beside the
            // opposite point perpendicular to the drag axis, keeping that width; in the example
            // they stay at (0,200) and (100,200).
            double dist = -Math.sqrt(Math.pow(controlPoints[control0].x - points[oppositeIndex].x, 2) + Math.pow(controlPoints[control0].y - points[oppositeIndex].y, 2));
            double x = points[oppositeIndex].x + Math.cos(Math.toRadians(Math.toDegrees(atan) - 90)) * dist;
            double y = points[oppositeIndex].y + Math.sin(Math.toRadians(Math.toDegrees(atan) - 90)) * dist;
            controlPoints[control0] = new AGPointF((float)x, (float)y);

            x = points[oppositeIndex].x + Math.cos(Math.toRadians(Math.toDegrees(atan) + 90)) * dist;
            y = points[oppositeIndex].y + Math.sin(Math.toRadians(Math.toDegrees(atan) + 90)) * dist;
            controlPoints[control1] = new AGPointF((float)x, (float)y);

            // Stepping the negated touch distance along atan from the opposite point lands
            // points[index] on the touch itself, (50,-20) in the example.
            dist = -Math.sqrt(Math.pow(touchPoint.x - points[oppositeIndex].x, 2) + Math.pow(touchPoint.y - points[oppositeIndex].y, 2));
            x = points[oppositeIndex].x + Math.cos(atan) * dist;
            y = points[oppositeIndex].y + Math.sin(atan) * dist;
            points[index] = new AGPointF((float)x, (float)y);

            // The dragged-side corners are the opposite-side corners shifted by the same vector,
            // here (0,-220), giving (0,-20) and (100,-20), so the four corners keep a rectangular
            // frame.
            x = controlPoints[control0].x + Math.cos(atan) * dist;
            y = controlPoints[control0].y + Math.sin(atan) * dist;
            controlPoints[control2] = new AGPointF((float)x, (float)y);

            x = controlPoints[control1].x + Math.cos(atan) * dist;
            y = controlPoints[control1].y + Math.sin(atan) * dist;
            controlPoints[control3] = new AGPointF((float)x, (float)y);

            // The side points sit at the midpoints of their corner pairs, (100,90) and (0,90) in
            // the example.
            points[side0] = new AGPointF((controlPoints[control3].x + controlPoints[control1].x) / 2, (controlPoints[control3].y + controlPoints[control1].y) / 2);
            points[side1] = new AGPointF((controlPoints[control2].x + controlPoints[control0].x) / 2, (controlPoints[control2].y + controlPoints[control0].y) / 2);
        }
    }

    @Override
    public void drawTo(Canvas canvas, int option) {
        // Each control point is pulled to 92 percent of its distance from the center, so a corner
        // 50 px away is used at 46 px and the curves bow slightly inside the frame.
        var point = new AGPointF((points[0].x + points[2].x) / 2f, (points[0].y + points[2].y) / 2f);

        var controlPoint = new AGPointF[4];

        for (int i = 0; i < 4; i++) {
            double distX = (controlPoints[i].x - point.x);
            double distY = (controlPoints[i].y - point.y);
            distX = distX * (getDefaultRoundingValue() / 100f);
            distY = distY * (getDefaultRoundingValue() / 100f);
            controlPoint[i] = new AGPointF((float) (point.x + distX), (float) (point.y + distY));
        }

        Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(Color.WHITE);

        Paint darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        var path = new Path();

        // reset clears the anti-alias flag given at construction, so anti-aliasing is turned back
        // on explicitly after it.
        pathPaint.reset();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
        pathPaint.setColor(pathColor);
        pathPaint.setAntiAlias(true);

        darkPaint.reset();
        darkPaint.setStyle(Paint.Style.STROKE);
        darkPaint.setColor(Color.argb(SHAPE_AA_ALPHA, 0x00, 0x00, 0x00));
        darkPaint.setStrokeWidth(GlobalResource.getPx(lineWidth + 1));
        darkPaint.setAntiAlias(true);

        path.reset();
        path.moveTo(points[0].x, points[0].y);
        path.quadTo(controlPoint[0].x, controlPoint[0].y, points[1].x, points[1].y);

        // Each segment is stroked first with the wider translucent dark paint and then with
        // pathColor on top, giving the line a soft dark edge.
        canvas.drawPath(path, darkPaint);
        canvas.drawPath(path, pathPaint);


        path.reset();
        path.moveTo(points[1].x, points[1].y);
        path.quadTo(controlPoint[1].x, controlPoint[1].y, points[2].x, points[2].y);

        canvas.drawPath(path, darkPaint);
        canvas.drawPath(path, pathPaint);


        path.reset();
        path.moveTo(points[2].x, points[2].y);
        path.quadTo(controlPoint[2].x, controlPoint[2].y, points[3].x, points[3].y);

        canvas.drawPath(path, darkPaint);
        canvas.drawPath(path, pathPaint);


        path.reset();
        path.moveTo(points[3].x, points[3].y);
        path.close();
        path.quadTo(controlPoint[3].x, controlPoint[3].y, points[0].x, points[0].y);

        canvas.drawPath(path, darkPaint);
        canvas.drawPath(path, pathPaint);


        // Each grip is a dark filled circle, larger by GlobalResource.getPx(0.5f), drawn under a
        // white circle of the default point size.
        for (int i = 0; i < 4; i++) {
            path.reset();
            // darkPaint was a stroke paint for the outline and must be reset to fill for the
            // grips.
            darkPaint.reset();
            darkPaint.setStyle(Paint.Style.FILL);
            darkPaint.setColor(Color.argb(SHAPE_AA_ALPHA, 0x00, 0x00, 0x00));
            darkPaint.setAntiAlias(true);

            path.addCircle(points[i].x, points[i].y, getDefaultPointSize() + GlobalResource.getPx(0.5f), Path.Direction.CW);

            canvas.drawPath(path, darkPaint);


            path.reset();
            pathPaint.reset();
            pathPaint.setStyle(Paint.Style.FILL);
            pathPaint.setColor(Color.WHITE);
            pathPaint.setAntiAlias(true);

            path.addCircle(points[i].x, points[i].y, getDefaultPointSize(), Path.Direction.CW);

            canvas.drawPath(path, pathPaint);
        }
    }

    @Override
    public AGPointF getCenterPoint() {
        // Derived from the top and bottom points, so it follows moves, rotations and drags, which
        // the inherited centerPoint would not.
        return new AGPointF((points[0].x + points[2].x) / 2f, (points[0].y + points[2].y) / 2f);
    }

    @Override
    public void setRect(AGRectF rect) {
        // Points go on the edge midpoints clockwise from the top, and each control point on the
        // corner between points[i] and points[i+1].
        points[0] = new AGPointF(rect.centerX(), rect.top());
        points[1] = new AGPointF(rect.right(), rect.centerY());
        points[2] = new AGPointF(rect.centerX(), rect.bottom());
        points[3] = new AGPointF(rect.left(), rect.centerY());

        controlPoints[0] = new AGPointF(rect.right(), rect.top());
        controlPoints[1] = new AGPointF(rect.right(), rect.bottom());
        controlPoints[2] = new AGPointF(rect.left(), rect.bottom());
        controlPoints[3] = new AGPointF(rect.left(), rect.top());
    }

}
