/*
 * Single-precision 2D point with public mutable fields and static helpers for angle, distance and
 * interpolation along a line. Angle and distance work is done in double and narrowed back to float
 * where a point is produced. Its toString emits the curly-brace form that fromString strips, so
 * "{1.5,2.0}" parses back to the same components. Conversions go to Android PointF directly and to
 * an integer AGPoint by truncation.
 */
package com.privodex.ag.geometry;

import android.graphics.PointF;

public class AGPointF implements Cloneable {

    /**
     * Public and mutable, shared by every holder of the reference.
     */
    public float x;
    public float y;

    public AGPointF() {
        this.x = 0;
        this.y = 0;
    }

    public AGPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public AGPointF(PointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    public AGPointF(AGPointF point) {
        this.x = point.x;
        this.y = point.y;
    }


    static public AGPointF fromString(String pointString) {

        pointString = pointString.replace("{", "");
        pointString = pointString.replace("}", "");
        // Only the first two comma-separated parts are read; Float.parseFloat throws
        // NumberFormatException on a non-number, and a missing second part throws
        // ArrayIndexOutOfBoundsException.
        String[] values = pointString.split("\\,");

        AGPointF point = new AGPointF(Float.parseFloat(values[0]), Float.parseFloat(values[1]));

        return point;

    }


    // Get angle in radians
    static public double getDegreeBetween(AGPointF pointStart, AGPointF pointEnd) {

        // Calculate
        double resultRadian = Math.atan2(pointEnd.y - pointStart.y, pointEnd.x - pointStart.x);

        // atan2 returns (-π, π]; adding 2π to negatives gives a range of [0, 2π). Example: (0,0)
        // to (-1,-1) gives -3π/4, returned as 5π/4.
        if (resultRadian < 0) resultRadian = 2 * Math.PI + resultRadian;
        return resultRadian;

    }

    // Get distance
    static public double getDistanceBetween(AGPointF pointStart, AGPointF pointEnd) {

        // return
        return Math.sqrt(Math.pow(pointEnd.x - pointStart.x, 2) + Math.pow(pointEnd.y - pointStart.y, 2));

    }

    // Get point from (start, distance, angle(radian))
    static public AGPointF getPointFrom(AGPointF pointStart, double distance, double degree) {

        // Calculate target point with distance, angle from start
        double t_x	= pointStart.x + (distance) * Math.cos(degree);
        double t_y	= pointStart.y + (distance) * Math.sin(degree);

        // Computed in double, then narrowed to float, so large coordinates lose low-order
        // precision.
        AGPointF tmpPoint = new AGPointF((float) t_x, (float) t_y);

        return tmpPoint;

    }

    // Get point(x, y) on line with ratio
    static public AGPointF getPointOnLine(AGPointF pointStart, AGPointF pointDestination, float ratio) {

        // -1 when start lies beyond the destination on that axis, otherwise +1, equal coordinates
        // included.
        float sidePlusX = pointStart.x > pointDestination.x ? -1 : 1;
        float sidePlusY = pointStart.y > pointDestination.y ? -1 : 1;

        float absX = Math.abs(pointStart.x - pointDestination.x);
        float absY = Math.abs(pointStart.y - pointDestination.y);

        // Equivalent to start + (destination - start) * ratio. Example: (2,2) to (2,6) with ratio
        // 0.5 gives (2,4); x stays because absX is 0.
        float resultX = pointStart.x + (absX * sidePlusX * ratio);
        float resultY = pointStart.y + (absY * sidePlusY * ratio);

        return new AGPointF(resultX, resultY);

    }

    // Get point(x, y) on line with distance
    static public AGPointF getPointOnLineWithDistance(AGPointF pointStart, AGPointF pointDestination, float distance) {

        float sidePlusX = pointStart.x > pointDestination.x ? -1 : 1;
        float sidePlusY = pointStart.y > pointDestination.y ? -1 : 1;

        float absX = Math.abs(pointStart.x - pointDestination.x);
        float absY = Math.abs(pointStart.y - pointDestination.y);

        // Moves along the line by the given distance: (0,0) toward (3,4) by 1 gives (0.6,0.8).
        // An axis with no difference stays put.
        float length = (float) Math.sqrt(absX * absX + absY * absY);
        // When start equals destination, length is 0 but the checks keep both ratios at 0, so the
        // start point comes back rather than NaN. Negative distances move away from the
        // destination.
        float ratioX = (absX == 0 ? 0 : absX / length);
        float ratioY = (absY == 0 ? 0 : absY / length);

        float resultX = pointStart.x + ratioX * (distance * sidePlusX);
        float resultY = pointStart.y + ratioY * (distance * sidePlusY);

        return new AGPointF(resultX, resultY);

    }


    static public AGPointF point(AGPointF point) {
        return new AGPointF(point.x, point.y);
    }

    static public AGPointF zero() {
        return new AGPointF(0, 0);
    }

    public AGPointF clone() {
        return new AGPointF(this);
    }



    public void set(AGPointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setZero() {
        this.x = 0;
        this.y = 0;
    }

    // Translate
    public void translate(float x, float y) {
        this.x += x;
        this.y += y;
    }

    // Equals
    final public boolean equals(AGPoint point2) {
        // Compares the float fields against the AGPoint fields numerically, with no tolerance.
        return (this.x == point2.x && this.y == point2.y ? true : false);
    }

    final public boolean equals(AGPointF point2) {
        // Exact float comparison; an overload, so Object.equals(Object) is left as identity.
        return (this.x == point2.x && this.y == point2.y ? true : false);
    }


    /**
     * isZero and isEmpty share one test; isValid is its negation, treating (0,0) as invalid.
     */
    public boolean isZero() {
        return (x == 0 && y == 0 ? true : false);
    }

    public boolean isEmpty() {
        return (x == 0 && y == 0 ? true : false);
    }

    public boolean isValid() {
        return (x == 0 && y == 0 ? false : true);
    }



    // Divide
    public void divide(AGSizeF divider) {
        // Float division: a zero width or height gives Infinity or NaN, never an exception.
        this.x = this.x / divider.width;
        this.y = this.y / divider.height;
    }


    // To int point
    final public AGPoint toIntPoint() {
        // Truncates toward zero: (2.9, -0.5) becomes (2, 0).
        return new AGPoint((int) this.x, (int) this.y);
    }

    // To PointF
    final public PointF toPointF() {
        return new PointF(this.x, this.y);
    }


    // To String
    @Override
    final public String toString() {
        return "{" + this.x + "," + this.y + "}";
    }


}
