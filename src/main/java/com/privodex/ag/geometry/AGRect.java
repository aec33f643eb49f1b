/*
 * Integer rectangle held as an origin point and a size, with right and bottom derived as origin
 * plus size. Constructors and setters write into the rect's own origin and size objects through
 * set rather than storing the argument references. Conversions run to and from Android Rect, RectF
 * and View, and to AGRectF; the geometry helpers (intersection, fitting, scaling, offset, inset)
 * build new rects and leave this one untouched.
 */
package com.privodex.ag.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class AGRect implements Cloneable {

    /**
     * Properties
     */

    public AGPoint origin = new AGPoint();
    public AGSize size = new AGSize();

    /**
     * Constructor
     */

    public AGRect() {
        this.origin.set(0, 0);
        this.size.set(0, 0);
    }

    public AGRect(int x, int y, AGSize size) {
        this.origin.set(x, y);
        this.size.set(size);
    }

    public AGRect(int x, int y, int width, int height) {
        this.origin.set(x, y);
        this.size.set(width, height);
    }

    public AGRect(Rect fromRect) {
        this.origin.set(fromRect.left, fromRect.top);
        this.size.set(fromRect.width(), fromRect.height());
    }

    /**
     * Each float is truncated separately, so the right edge can move. Example: left 0.6, width 1.6
     * becomes left 0, width 1, though the float right edge was 2.2.
     */
    public AGRect(RectF fromRect) {
        this.origin.set((int)fromRect.left, (int)fromRect.top);
        this.size.set((int)fromRect.width(), (int)fromRect.height());
    }

    public AGRect(View fromView) {
        // Adds the view's translation, truncated to int, to its layout position relative to the
        // parent; scale and rotation are not applied.
        this.origin.set(
                fromView.getLeft() + (int)fromView.getTranslationX(),
                fromView.getTop() + (int)fromView.getTranslationY());
        this.size.set(fromView.getWidth(), fromView.getHeight());
    }

    public AGRect(AGPoint point, AGSize size) {
        this.origin.set(point);
        this.size.set(size);
    }

    public AGRect(AGPoint point, int width, int height) {
        this.origin.set(point);
        this.size.set(width, height);
    }

    public AGRect(AGRect fromRect) {
        this.origin.set(fromRect.origin.x, fromRect.origin.y);
        this.size.set(fromRect.size.width, fromRect.size.height);
    }

    public AGRect(AGRectF fromRectF) {
        this.origin.set((int)fromRectF.origin.x, (int)fromRectF.origin.y);
        this.size.set((int)fromRectF.size.width, (int)fromRectF.size.height);
    }


    static public AGRect fromString(String rectString) {

        rectString = rectString.replace("{", "");
        rectString = rectString.replace("}", "");
        rectString = rectString.replace("[", "");
        rectString = rectString.replace("]", "");
        // Brackets and braces are all stripped, leaving four comma-separated values: x, y, width,
        // height. Fewer than four throws ArrayIndexOutOfBoundsException; parsing is handed to
        // AGPoint.fromString and AGSize.fromString.
        String[] values = rectString.split("\\,");

        String pointString = values[0] + "," + values[1];
        String sizeString = values[2] + "," + values[3];

        AGPoint point = AGPoint.fromString(pointString);
        AGSize size = AGSize.fromString(sizeString);

        AGRect rect = new AGRect(point, size);

        return rect;

    }

    /** The form fromString reads back: {[x,y],{width,height}}. */
    @Override
    public String toString() {
        return "{" + origin + "," + size + "}";
    }


    /**
     * Class method - Create
     */

    static public AGRect zero() {
        return new AGRect();
    }

    static public AGRect rect(int x, int y, int width, int height) {
        return new AGRect(x, y, width, height);
    }

    static public AGRect rect(AGRect rect) {
        return new AGRect(rect.origin, rect.size);
    }

    static public AGRect rect(AGPoint point, AGSize size) {
        return new AGRect(point, size);
    }

    /**
     * Methods - Clone
     */

    public AGRect clone() {
        // Goes through the copying constructor path, so the clone gets its own origin and size
        // objects.
        return new AGRect(this.origin, this.size);
    }

    /**
     * Methods
     */

    public void set(AGPoint point, AGSize size) {
        this.origin.set(point);
        this.size.set(size);
    }
    public void set(AGRect fromRect) {
        this.origin.set(fromRect.origin);
        this.size.set(fromRect.size);
    }

    public void set(int x, int y, int width, int height) {
        this.origin.set(x, y);
        this.size.set(width, height);
    }


    public void setZero() {
        this.origin.setZero();
        this.size.setZero();
    }

    public void setLeft(int left) {
        this.origin.x = left;
    }

    public void setRight(int right) {
        // Keeps the width and moves the origin. Example: width 30 and setRight(100) gives x 70.
        // setBottom does the same vertically.
        this.origin.x = right - this.size.width;
    }

    public void setTop(int top) {
        this.origin.y = top;
    }

    public void setBottom(int bottom) {
        this.origin.y = bottom - this.size.height;
    }

    /**
     * Methods - Get positions
     */

    public AGPoint center() {
        return new AGPoint(centerX(), centerY());
    }

    public int centerX() {
        // Truncated toward zero: origin 0 and width 5 give 2, while centerXFloat gives 2.5.
        return pointX(0.5f);
    }

    public float centerXFloat() {
        return (float) this.origin.x + ((float) this.size.width / 2);
    }

    public int centerY() {
        return pointY(0.5f);
    }

    public float centerYFloat() {
        return (float) this.origin.y + ((float) this.size.height / 2);
    }

    public int width() {
        return this.size.width;
    }

    public int height() {
        return this.size.height;
    }

    public int left() {
        return this.origin.x;
    }

    public AGPoint leftTop() {
        return new AGPoint(left(), top());
    }

    public int right() {
        return this.origin.x + this.size.width;
    }

    public AGPoint rightBottom() {
        return new AGPoint(right(), bottom());
    }

    public int top() {
        return this.origin.y;
    }

    public int bottom() {
        return this.origin.y + this.size.height;
    }

    public int pointX(float ratio) {
        // Ratio 0 is the left edge and 1 the right; values outside [0,1] land outside the rect.
        return (int) (this.origin.x + (this.size.width * ratio));
    }

    public int pointY(float ratio) {
        return (int) (this.origin.y + (this.size.height * ratio));
    }

    public AGPoint point(float x, float y) {
        return new AGPoint(pointX(x), pointY(y));
    }

    public Rect toRect() {
        return new Rect(this.left(), this.top(), this.right(), this.bottom());
    }

    public RectF toRectF() {
        return new RectF(this.left(), this.top(), this.right(), this.bottom());
    }

    public AGRectF toFloatRect() {
        return new AGRectF(this.origin.toFloatPoint(), this.size.toFloatSize());
    }

    /**
     * Methods - Validation enable
     */

    public boolean isValid() {
        return this.size.isValid() && this.origin.isValid();
    }

    public boolean isZero() {
        return this.size.isZero() && this.origin.isZero();
    }

    public boolean isEmpty() {
        return this.size.isEmpty() && this.origin.isEmpty();
    }


    /**
     * Methods - Contain
     */

    public boolean contains(int x, int y) {
        // Inclusive on all four edges, so a point at right() or bottom() counts as inside.
        return (x >= left() && x <= right() && y >= top() && y <= bottom());
    }

    public boolean contains(AGPoint point) {
        return contains(point.x, point.y);
    }

    /**
     * Methods - Get intersection
     */

    public AGRect getIntersectionRect(AGRect intersectionRect) {

        int x, y;
        int offsetWidth, offsetHeight;

        // Overlap is max of the starts to min of the ends. Example: (0,0,10,10) with (5,5,10,10)
        // gives (5,5,5,5). Disjoint rects give a negative width or height here, so callers can
        // test intersects first.
        x = Math.max(this.left(), intersectionRect.left());
        offsetWidth = Math.min(this.right(), intersectionRect.right());

        y = Math.max(this.top(), intersectionRect.top());
        offsetHeight = Math.min(this.bottom(), intersectionRect.bottom());

        return new AGRect(x, y, offsetWidth - x, offsetHeight - y);

    }

    public boolean intersects(AGRect intersectionRect) {
        Rect r1 = new Rect(this.left(), this.top(), this.right(), this.bottom());
        Rect r2 = new Rect(intersectionRect.left(), intersectionRect.top(), intersectionRect.right(), intersectionRect.bottom());
        // Rect.intersects needs strict overlap: rects that only share an edge return false, though
        // contains treats edges as inside.
        return Rect.intersects(r1, r2);
    }

    /**
     * Methods - Divide
     */

    public void divide(AGSizeF divider) {
        this.origin.divide(divider);
        this.size.divide(divider);
    }

    /**
     * Methods - Calculate
     */

    // Get fit rect into this rect
    public AGRect getInnerFitRect(AGSize intoSize) {
        return getInnerFitRect(new AGSizeF(intoSize));
    }

    // Get fit rect into this rect
    public AGRect getInnerFitRect(AGSizeF intoSize) {

        AGRect resultRect = new AGRect();

        // Compares aspect ratios, then fills the full width or height and centers the result on
        // the other axis. Example: this (0,0,100,100) with intoSize 16x9 has 1 < 1.78, so width
        // 100, height (100·9)/16 = 56 after truncation, and y = (100-56)/2 = 22, giving
        // (0,22,100,56).
        if ((float)this.size.width / (float)this.size.height <
                    intoSize.width / intoSize.height) {

            // This is narrower than intoSize

            resultRect.size.width = this.size.width;
            resultRect.size.height =
                (int) (((float)this.size.width * intoSize.height) /
                        intoSize.width);

            resultRect.origin.x = this.origin.x;
            resultRect.origin.y =
                (int) (this.origin.y + ((float)(this.size.height - resultRect.size.height) / 2));

        } else {

            // This is at least as wide as intoSize

            resultRect.size.width =
                    (int) (((float) this.size.height * intoSize.width) /
                            intoSize.height);
            resultRect.size.height = this.size.height;

            resultRect.origin.x =
                (int) (this.origin.x + ((float)(this.size.width - resultRect.size.width) / 2));

            resultRect.origin.y = this.origin.y;

        }

        return resultRect;

    }

    // Get scaled rect
    public AGRect getScaledRect(float scale) {
        return this.getScaledRect(scale, scale);
    }

    // Get scaled rect
    public AGRect getScaledRect(float scaleX, float scaleY) {

        AGRect resultRect = new AGRect();

        resultRect.size.set(this.size.getScaledSize(scaleX, scaleY));

        // The scaled size is re-centered on the old center; the integer casts can shift it by up
        // to one unit.
        resultRect.origin.x =
                (int) (this.origin.x + ((float)(this.size.width - resultRect.size.width) / 2));
        resultRect.origin.y =
                (int) (this.origin.y + ((float)(this.size.height - resultRect.size.height) / 2));

        return resultRect;

    }

    // Get offset rect
    public AGRect getOffsetRect(int x, int y) {
        // Moves without resizing; the shorter overload uses the same distance on both axes.
        return new AGRect(this.origin.x + x, this.origin.y + y, this.size.width, this.size.height);
    }

    // Get offset rect
    public AGRect getOffsetRect(int distance) {
        return this.getOffsetRect(distance, distance);
    }

    // Get inset rect
    public AGRect getInsetRect(int x, int y) {

        AGRect resultRect = new AGRect();

        // Positive values grow the rect outward on every side and negative values shrink it.
        // Example: (10,10,20,20) with 5 gives (5,5,30,30).
        resultRect.size.width = this.size.width + (x * 2);
        resultRect.size.height = this.size.height + (y * 2);

        resultRect.origin.x = this.origin.x - x;
        resultRect.origin.y = this.origin.y - y;

        return resultRect;

    }

    // Get inset rect
    public AGRect getInsetRect(int distance) {
        return this.getInsetRect(distance, distance);
    }



}
