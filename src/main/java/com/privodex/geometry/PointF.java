/*
 * Mutable float point with static helpers for polar offsets, angles, distances and interpolation
 * between two points. It also converts to android.graphics.PointF, to the integer Point, and to
 * and from a string. The static helpers read their arguments without changing them. set and
 * translate mutate the point in place.
 */
package com.privodex.geometry;

public class PointF implements Cloneable {

    public float x, y;

    public PointF() {
        this.x = 0;
        this.y = 0;
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointF(android.graphics.PointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    public PointF(com.privodex.geometry.PointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    // Clone
    @Override
    public PointF clone() {
        // Goes through the copy constructor, so the clone is a separate object whose coordinates
        // can change independently.
        return new PointF(this);
    }

    // Get Point From
    public static PointF getPointFrom(PointF a, double distance, double radian) {
        // Offsets a by distance along the angle radian, measured from the +x axis. For example,
        // (1,1) with distance 2 and radian π/2 gives about (1,3) after the float cast.
        double x = a.x + distance * Math.cos(radian);
        double y = a.y + distance * Math.sin(radian);
        return new PointF((float) x, (float) y);
    }

    // Get Degree Between
    public static double getDegreeBetween(PointF a, PointF b) {
        float ax = a.x;
        float ay = a.y;
        float bx = b.x;
        float by = b.y;

        // atan2 returns a value in (-π, π]. Negative results are shifted up by 2π, so the result,
        // in radians, lies in [0, 2π). For a=(0,0) and b=(0,-1), -π/2 becomes 3π/2.
        double rad = Math.atan2(by - ay, bx - ax);
        if (rad < 0) {
            rad += 2 * Math.PI;
        }

        return rad;
    }

    // Get Distance Between
    public static double getDistanceBetween(PointF a, PointF b) {
        double result = Math.pow(a.x - b.x, 2);
        result = result + Math.pow(a.y - b.y, 2);
        return Math.sqrt(result);
    }


    // Get Point On Line
    public static PointF getPointOnLine(PointF base, PointF mirror, float value) {
        float aX = base.x;
        float aY = base.y;

        // Each sign points from base toward mirror on its axis, and value scales the absolute
        // delta: 0 gives base and 1 gives mirror. For base (2,2), mirror (0,6) and value 0.5 the
        // result is (1,4).
        float Ax = aX > mirror.x ? -1 : 1;
        float Ay = aY > mirror.y ? -1 : 1;

        float bX = Math.abs(base.x - mirror.x);
        float bY = Math.abs(base.y - mirror.y);

        float Cx = aX + Ax * bX * value;
        float Cy = aY + Ay * bY * value;

        return new PointF(Cx, Cy);
    }

    // Get Point On Line
    public static PointF getPointOnLineWithDistance(PointF base, PointF mirror, float distance) {
        float aX = base.x;
        float aY = base.y;

        float Ax = aX > mirror.x ? -1 : 1;
        float Ay = aY > mirror.y ? -1 : 1;

        float bX = Math.abs(base.x - mirror.x);
        float bY = Math.abs(base.y - mirror.y);

        // Each differing axis moves its share of the distance along the line. So (0,0) toward
        // (3,4) by 1 gives (0.6,0.8). An axis that already matches stays put.
        float length = (float) Math.sqrt(bX * bX + bY * bY);
        // When base equals mirror, length is 0, but both deltas are 0 too, so neither division
        // runs and the result is base.
        if (bX != 0) {
            bX = bX / length;
        }
        if (bY != 0) {
            bY = bY / length;
        }

        float Cx = aX + Ax * bX * distance;
        float Cy = aY + Ay * bY * distance;

        return new PointF(Cx, Cy);
    }

    // Set
    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    // Set
    public void set(PointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    /**
     * Overloads equals for a Point argument and compares exact float coordinates against its
     * fields. It does not override equals(Object), so it is chosen only when the argument's static
     * type is Point.
     */
    public final boolean equals(Point point) {
        return this.x == point.x && this.y == point.y;
    }

    public boolean isEmpty() {
        // True only at exactly (0,0); any other point, such as (0,1), is not empty.
        return x == 0 && y == 0;
    }

    // Offset
    public void translate(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Convert
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static PointF fromString(String value) {
        // Removes curly braces, splits on commas and parses the first two fields, so "{1.5,2}"
        // gives (1.5,2). Extra fields are ignored. Fewer than two fields throw
        // ArrayIndexOutOfBoundsException, and a field that isn't a number throws
        // NumberFormatException.
        String msg = value.replace("{", "").replace("}", "");
        String[] array = msg.split("\\,");
        float newX = Float.parseFloat(array[0]);
        float newY = Float.parseFloat(array[1]);
        return new PointF(newX, newY);
    }

    public final Point toIntPoint() {
        // Each cast truncates toward zero, so (-1.7, 2.9) becomes (-1, 2).
        return new Point((int) x, (int) y);
    }

    public final android.graphics.PointF toPointF() {
        return new android.graphics.PointF(this.x, this.y);
    }

    // toString
    public final String toString() {
        String result = "[";
        result += this.x + ",";
        result += this.y;
        result += "]";
        return result;
    }
}
