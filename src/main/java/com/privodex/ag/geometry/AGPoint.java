/*
 * Mutable integer 2D point that converts to and from android.graphics.Point and AGPointF, parses a
 * braced string and changes its coordinates in place. The copy constructor makes the new points
 * for clone and the point factory.
 */
package com.privodex.ag.geometry;

import android.graphics.Point;

public class AGPoint implements Cloneable {

    //////////////////////////////////////////////////
    //  Properties
    //////////////////////////////////////////////////

    //-------------------------------------------------
    //  Primitive properties
    //-------------------------------------------------

    public int x;
    public int y;

    //////////////////////////////////////////////////
    //  Construct
    //////////////////////////////////////////////////

    public AGPoint() {
        x = 0;
        y = 0;
    }

    public AGPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public AGPoint(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    public AGPoint(AGPoint point) {
        this.x = point.x;
        this.y = point.y;
    }

    //////////////////////////////////////////////////
    //  Factory methods
    //////////////////////////////////////////////////

    public static AGPoint fromString(String pointString) {
        // Expected format: {x,y}
        String plainString = pointString.replace("{", "").replace("}", "");

        // After the braces are stripped, splits on the comma: {3,4} gives 3 and 4. Parts past the
        // second are ignored, a missing part throws ArrayIndexOutOfBoundsException, and spaces
        // make parseInt throw NumberFormatException.
        String[] elementsStr = plainString.split("\\,");

        return new AGPoint(Integer.parseInt(elementsStr[0]), Integer.parseInt(elementsStr[1]));
    }

    public static AGPoint point(AGPoint point) {
        return new AGPoint(point.x, point.y);
    }

    public static AGPoint zero() {
        return new AGPoint();
    }

    //////////////////////////////////////////////////
    //  Methods
    //////////////////////////////////////////////////

    public void divide(AGSizeF size) {
        // The compound division stores its result back into the int field, dropping any fraction:
        // x 7 divided by width 2 gives 3.
        x /= size.width;
        y /= size.height;
    }

    public final boolean equals(AGPoint point) {
        // Takes AGPoint rather than Object, so it is an overload; collection lookups that call
        // equals(Object) do not reach it.
        return (x == point.x) && (y == point.y);
    }

    public boolean isEmpty() {
        // Same test as isZero; isValid is its exact negation.
        return x == 0 && y == 0;
    }

    public boolean isValid() {
        return x != 0 || y != 0;
    }

    public boolean isZero() {
        return x == 0 && y == 0;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(AGPoint point) {
        this.x = point.x;
        this.y = point.y;
    }

    public void setZero() {
        this.x = 0;
        this.y = 0;
    }

    //-------------------------------------------------
    //  To other class
    //-------------------------------------------------

    public final AGPointF toFloatPoint() {
        return new AGPointF(x, y);
    }

    public final Point toPoint() {
        return new Point(x, y);
    }

    public void translate(int dx, int dy) {
        // Adds in place with ordinary int arithmetic, so a value past Integer.MAX_VALUE wraps
        // around.
        x += dx;
        y += dy;
    }

    //////////////////////////////////////////////////
    //  Override
    //////////////////////////////////////////////////

    //-------------------------------------------------
    //  To String
    //-------------------------------------------------

    @Override
    public final String toString() {
        // Uses square brackets, not the braces that fromString strips, so fromString throws
        // NumberFormatException on this output.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("[");
        stringBuilder.append(x);
        stringBuilder.append(",");
        stringBuilder.append(y);
        stringBuilder.append("]");

        return stringBuilder.toString();
    }

    //-------------------------------------------------
    //  Clone
    //-------------------------------------------------

    @Override
    public AGPoint clone() {
        // Copies through the copy constructor, so there is no CloneNotSupportedException to
        // handle.
        return new AGPoint(this);
    }
}
