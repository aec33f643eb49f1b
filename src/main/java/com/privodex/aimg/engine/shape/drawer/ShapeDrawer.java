/*
 * Base for the on-screen shape handles. It holds the geometry the subclasses share (four outline
 * points, four control points, a center and the canvas bounds) plus a stroke color and width, and
 * a distance with a compounding multiplier. The transform, touch and drawing methods do nothing
 * here, so each subclass overrides the ones its shape supports.
 */
package com.privodex.aimg.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Color;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;

public class ShapeDrawer {

    private static final String TAG = "Shape";

    protected static final int SHAPE_STROKE_THIN = 2;
    protected static final int SHAPE_STROKE_THICK = 3;

    protected static final int SHAPE_AA_ALPHA = 30;

    protected float prevDegree;

    public AGPointF[] points;
    public AGRectF canvasSize;
    public AGPointF[] controlPoints;
    protected AGPointF centerPoint = new AGPointF();
    public int pathColor;
    public int lineWidth;

    public float distance;
    public float multiplier;
    public float maximumDistance;
    public float radius;

    public boolean useDetailControl;

    /**
     * Leaves points, controlPoints and canvasSize null; init must run before any code touches
     * them.
     */
    public ShapeDrawer() {
    }

    public ShapeDrawer(AGRectF rect) {
        init(rect);
    }

    /**
     * Subclasses may override this. Because it runs from the base constructor, an override
     * executes before the subclass's own field initializers.
     */
    protected void init(AGRectF rect) {
        canvasSize = rect;
        points = new AGPointF[4];
        controlPoints = new AGPointF[4];
        for (int i = 0; i < 4; i++) {
            points[i] = new AGPointF(0, 0);
            controlPoints[i] = new AGPointF(0, 0);
        }
        pathColor = Color.argb(0xFF, 0xFF, 0xC0, 0x00);
        lineWidth = SHAPE_STROKE_THICK;

        // multiplier starts at 1, so getDistanceMultiplied equals distance until multiply is
        // called.
        multiplier = 1.0f;
    }

    protected static float getDefaultRoundingValue() {
        return 92.0f;
    }

    protected static int getDefaultPointSize() {
        return GlobalResource.getPxInt(5.5f);
    }

    protected static int getDefaultPatchSize() {
        return GlobalResource.getPxInt(40.0f);
    }

    public AGPointF getCenterPoint() {
        // Returns a copy, so callers cannot move the stored center by editing the result.
        return new AGPointF(centerPoint);
    }

    public void scale(double scale) {

    }

    public void rotate(double radian) {

    }

    public void moveXY(int movedX, int movedY) {

    }

    public void lockPrevDegree(int index, AGPointF touchPoint) {

    }

    public void movePoint(int index, AGPointF touchPoint) {

    }

    public void setDistance(double distance) {

    }

    public float getDistanceMultiplied() {
        return distance * multiplier;
    }

    public void multiply(float multiplier) {
        // The factor compounds: multiply(2) followed by multiply(1.5) leaves 3.0.
        this.multiplier *= multiplier;
    }

    public void drawTo(Canvas canvas, int option) {}

    public void setRect(AGRectF rect) {}

    public void release() {}

}
