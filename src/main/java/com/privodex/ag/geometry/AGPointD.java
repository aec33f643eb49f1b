/*
 * Double-precision 2D point whose public fields are changed in place by the setters, translate and
 * divide. Static helpers build new points from an angle and distance, by ratio or by distance
 * along a line, and measure angle and distance between two points. getDegreeBetween returns
 * radians in [0, 2π), which getPointFrom accepts back as its direction. Conversions narrow to
 * float for PointF and truncate toward zero for the integer AGPoint.
 */
package com.privodex.ag.geometry;

import android.graphics.PointF;

public class AGPointD {

    /**
     * Public and mutable: callers that hold a reference see every later set, translate or divide.
     */
    public double x;
    public double y;

    public AGPointD() {
        this.x = 0;
        this.y = 0;
    }

    public AGPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Float components widen to double exactly, so no precision is lost here.
     */
    public AGPointD(PointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    public AGPointD(AGPointD point) {
        this.x = point.x;
        this.y = point.y;
    }


    static public AGPointD fromString(String pointString) {

        // Expects two comma-separated numbers with optional curly braces, such as "{1.5,2}".
        // Values are parsed as double. A missing part throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        pointString = pointString.replace("{", "");
        pointString = pointString.replace("}", "");
        // Only the first two comma-separated parts are read; any extra parts are ignored.
        String[] values = pointString.split("\\,");

        AGPointD point = new AGPointD(Double.parseDouble(values[0]), Double.parseDouble(values[1]));

        return point;

    }


    // Get angle in radians
    static public double getDegreeBetween(AGPointD pointStart, AGPointD pointEnd) {

        // Calculate
        double resultRadian = Math.atan2(pointEnd.y - pointStart.y, pointEnd.x - pointStart.x);

        // atan2 yields (-π, π]; negative results are shifted by 2π so callers get [0, 2π).
        // Example: start (0,0), end (0,-1) gives -π/2, returned as 3π/2. Identical points give
        // atan2(0,0) = 0.
        if (resultRadian < 0) resultRadian = 2 * Math.PI + resultRadian;
        return resultRadian;

    }

    // Get distance
    static public double getDistanceBetween(AGPointD pointStart, AGPointD pointEnd) {

        // return
        return Math.sqrt(Math.pow(pointEnd.x - pointStart.x, 2) + Math.pow(pointEnd.y - pointStart.y, 2));

    }

    // Get point from (start, distance, angle(radian))
    static public AGPointD getPointFrom(AGPointD pointStart, double distance, double degree) {

        // Calculate target point with distance, angle from start
        double t_x	= pointStart.x + (distance) * Math.cos(degree);
        // Example: start (1,1), distance 2, angle π/2 gives roughly (1,3); cos(π/2) is not exactly
        // zero in double, so x carries a tiny rounding residue.
        double t_y	= pointStart.y + (distance) * Math.sin(degree);

        AGPointD tmpPoint = new AGPointD(t_x, t_y);

        return tmpPoint;

    }

    // Get point(x, y) on line with ratio
    static public AGPointD getPointOnLine(AGPointD pointStart, AGPointD pointDestination, double ratio) {

        // Per-axis sign is -1 when start is past the destination and +1 otherwise, including when
        // the two are equal.
        double sidePlusX = pointStart.x > pointDestination.x ? -1 : 1;
        double sidePlusY = pointStart.y > pointDestination.y ? -1 : 1;

        double absX = Math.abs(pointStart.x - pointDestination.x);
        double absY = Math.abs(pointStart.y - pointDestination.y);

        // Same as start + (destination - start) * ratio: 0 gives start, 1 gives destination, and
        // values outside [0,1] extrapolate. Example: (0,10) to (4,2) with ratio 0.25 gives x
        // 0+4·1·0.25 = 1, y 10+8·(-1)·0.25 = 8, so (1,8).
        double resultX = pointStart.x + (absX * sidePlusX * ratio);
        double resultY = pointStart.y + (absY * sidePlusY * ratio);

        return new AGPointD(resultX, resultY);

    }

    // Get point(x, y) on line with distance
    static public AGPointD getPointOnLineWithDistance(AGPointD pointStart, AGPointD pointDestination, double distance) {

        double sidePlusX = pointStart.x > pointDestination.x ? -1 : 1;
        double sidePlusY = pointStart.y > pointDestination.y ? -1 : 1;

        double absX = Math.abs(pointStart.x - pointDestination.x);
        double absY = Math.abs(pointStart.y - pointDestination.y);

        // Moves along the line by the given distance: start (0,0),
        // destination (3,4), distance 1 gives (0.6,0.8). An axis with no difference stays put.
        double length = Math.sqrt(absX * absX + absY * absY);
        // The zero checks also cover start equal to destination: length is 0 but both ratios stay
        // 0, so start is returned instead of NaN. A negative distance moves away from the
        // destination, and one longer than length overshoots it.
        double ratioX = (absX == 0 ? 0 : absX / length);
        double ratioY = (absY == 0 ? 0 : absY / length);

        double resultX = pointStart.x + ratioX * (distance * sidePlusX);
        double resultY = pointStart.y + ratioY * (distance * sidePlusY);

        return new AGPointD(resultX, resultY);

    }

    static public AGPointD point(AGPointD point) {
        return new AGPointD(point.x, point.y);
    }

    static public AGPointD zero() {
        return new AGPointD(0, 0);
    }

    public AGPointD clone() {
        return new AGPointD(this);
    }


    public void set(AGPointD point) {
        this.x = point.x;
        this.y = point.y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setZero() {
        this.x = 0;
        this.y = 0;
    }

    // Translate
    public void translate(double x, double y) {
        this.x += x;
        this.y += y;
    }

        // Equals
    final public boolean equals(AGPointD point2) {
        // Exact double comparison, so values that differ only by rounding compare unequal. It
        // overloads rather than overrides Object.equals(Object), so collections fall back to
        // identity.
        return (this.x == point2.x && this.y == point2.y ? true : false);
    }


    /**
     * isZero and isEmpty run the same test, and isValid is its negation, so a point at the origin
     * counts as not valid.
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
        // Plain double division: a zero width or height yields Infinity or NaN instead of
        // throwing.
        this.x = this.x / divider.width;
        this.y = this.y / divider.height;
    }


    // To int point
    final public AGPoint toIntPoint() {
        // The cast truncates toward zero: (-1.7, 2.9) becomes (-1, 2).
        return new AGPoint((int) this.x, (int) this.y);
    }

    // To PointF
    final public PointF toPointF() {
        return new PointF((float) this.x, (float) this.y);
    }


    // To String
    @Override
    final public String toString() {
        // Square brackets here, while fromString strips only curly braces.
        return "[" + this.x + "," + this.y + "]";
    }



}
