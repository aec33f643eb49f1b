/*
 * Base for the on-canvas shape editors: holds four points, four control points, stroke color and
 * width, a distance with a multiplier, a radius and the canvas bounds. The move, rotate, scale,
 * drag and draw methods are empty hooks that subclasses override. The arrays exist only after
 * init, which the RectF constructor calls; the no-arg constructor leaves them null.
 */
package com.privodex.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Color;

import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.global.GlobalResource;

public class ShapeDrawer {

    private static final String TAG = "Shape";

    public PointF[] controlPoints;
    public PointF[] points;
    public int pathColor;
    public int lineWidth;

    public float multiplier;
    public float distance;
    public float maximumDistance;
    public float radius;

    public RectF canvasSize;

    protected PointF centerPoint = new PointF();
    protected float prevDegree;

    public boolean useDetailControl;

    public ShapeDrawer(RectF canvasSize) {
        init(canvasSize);
    }

    public ShapeDrawer() {}

    protected  static int getDefaultPatchSize() {
        return GlobalResource.getPxInt(40f);
    }

    protected  static int getDefaultPointSize() {
        return GlobalResource.getPxInt(5.5f);
    }

    /**
     * Percentage used by ShapeDrawerEllipse.drawTo, which pulls each corner control point to 92%
     * of its distance from the center.
     */
    protected  static float getDefaultRoundingValue() {
        return 92f;
    }

    /**
     * Runs from the RectF constructor, so a subclass override executes before that subclass's own
     * constructor body. Color is opaque RGB (255, 192, 0), and multiplier starts at 1, so
     * getDistanceMultiplied returns distance until multiply is called.
     */
    protected void init(RectF canvasSize) {
        this.canvasSize = canvasSize;
        points = new PointF[4];
        controlPoints = new PointF[4];

        for (int i = 0; i < 4; i++) {
            points[i] = new PointF(0f, 0f);
            controlPoints[i] = new PointF(0f, 0f);
        }

        pathColor = Color.argb(255, 255, 192, 0);
        lineWidth = 3;
        multiplier = 1;
    }

    public void release() {

    }

    public void setRect(RectF rect) {

    }

    public void moveXY(int x, int y) {

    }

    public void rotate(double degree) {

    }

    public void scale(double scale) {

    }

    public void movePoint(int anchor, PointF point) {

    }

    public void lockPrevDegree(int anchor, PointF point) {

    }

    public void drawTo(Canvas canvas, int scrollY) {

    }

    /**
     * Compounds: multiply(2) then multiply(0.5) brings the multiplier back to 1.
     */
    public void multiply(float value) {
        multiplier *= value;
    }

    public void setDistance(double distance) {

    }

    public PointF getCenterPoint() {
        return new PointF(centerPoint);
    }

    public float getDistanceMultiplied() {
        return distance * multiplier;
    }

}
