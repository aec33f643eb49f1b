/*
 * Models an axis-aligned float rectangle as a mutable AGPointF origin plus a mutable AGSizeF size,
 * and converts to and from Android Rect/RectF, a View's frame, the integer AGRect and a string
 * form. Each constructor allocates its own origin and size objects and fills them through set.
 * Edges come from the two fields: left and top are the origin, right and bottom add the size, and
 * pointX/pointY map fractions onto that span. The get...Rect methods return new rectangles, while
 * set, setLeft/Top/Right/Bottom, divide and setZero change this one in place.
 */
package com.privodex.ag.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class AGRectF implements Cloneable {

    /**
     * Public and mutable; the edge, center and point methods read origin and size on every call,
     * so their results follow any later change to either object.
     */
    public AGPointF origin;
    public AGSizeF size;

    public AGRectF() {
        origin = new AGPointF();
        size = new AGSizeF();

        origin.set(0, 0);
        size.set(0, 0);
    }

    public AGRectF(float originX, float originY, float width, float height) {
        origin = new AGPointF();
        size = new AGSizeF();

        origin.set(originX, originY);
        size.set(width, height);
    }

    public AGRectF(float originX, float originY, AGSizeF size) {
        origin = new AGPointF();
        this.size = new AGSizeF();

        origin.set(originX, originY);
        this.size.set(size);
    }

    public AGRectF(Rect rect) {
        origin = new AGPointF();
        size = new AGSizeF();

        origin.set(rect.left, rect.top);
        size.set(rect.width(), rect.height());
    }

    public AGRectF(RectF rectF) {
        origin = new AGPointF();
        size = new AGSizeF();

        origin.set(rectF.left, rectF.top);
        size.set(rectF.width(), rectF.height());
    }

    /**
     * Position is the layout position plus translation, so the frame follows translationX/Y in the
     * parent's coordinates; the view's scale and rotation are not applied, and the size is the
     * laid-out width and height.
     */
    public AGRectF(View view) {
        origin = new AGPointF();
        size = new AGSizeF();

        origin.set(view.getLeft() + view.getTranslationX(), view.getTop() + view.getTranslationY());
        size.set(view.getWidth(), view.getHeight());
    }

    public AGRectF(AGPointF origin, float width, float height) {
        this.origin = new AGPointF();
        size = new AGSizeF();

        this.origin.set(origin);
        size.set(width, height);
    }

    public AGRectF(AGPointF origin, AGSizeF size) {
        this.origin = new AGPointF();
        this.size = new AGSizeF();

        this.origin.set(origin);
        this.size.set(size);
    }

    public AGRectF(AGRect rect) {
        origin = new AGPointF();
        size = new AGSizeF();

        origin.set(rect.origin.x, rect.origin.y);
        size.set(rect.size.width, rect.size.height);
    }

    public AGRectF(AGRectF rectF) {
        origin = new AGPointF();
        size = new AGSizeF();

        origin.set(rectF.origin.x, rectF.origin.y);
        size.set(rectF.size.width, rectF.size.height);
    }

    public AGRectF(AGRectF aSourceRectF, float scale) {
        this(aSourceRectF, scale, scale);
    }

    /**
     * Scales about the source's center: source (0,0,100,50) at scale 0.5 gives size 50x25 and
     * origin (25,12.5), so the center stays at (50,25); a scale above 1 grows the rect on all
     * sides.
     */
    public AGRectF(AGRectF aSourceRectF, float scaleX, float scaleY) {
        float transformedWidth = aSourceRectF.width() * scaleX;
        float transformedHeight = aSourceRectF.height() * scaleY;

        float transformedX = aSourceRectF.origin.x + aSourceRectF.width() * (1.f - scaleX) / 2.f;
        float transformedY = aSourceRectF.origin.y + aSourceRectF.height() * (1.f - scaleY) / 2.f;

        origin = new AGPointF();
        size = new AGSizeF();

        origin.set(transformedX, transformedY);
        size.set(transformedWidth, transformedHeight);
    }

    public float bottom() {
        return origin.y + size.height;
    }

    public float centerX() {
        return pointX(0.5f);
    }

    public float centerY() {
        return pointY(0.5f);
    }

    public AGPointF center() {
        return new AGPointF(centerX(), centerY());
    }

    @Override
    public AGRectF clone() {
        // Built through the (origin, size) constructor, so the copy holds its own origin and size
        // objects rather than this rect's.
        return new AGRectF(origin, size);
    }

    public boolean contains(float x, float y) {
        // Inclusive on all four edges: with origin (0,0) and size 10x10 the point (10,10) counts
        // as inside.
        return (x >= left() && x <= right() && y >= top() && y <= bottom());
    }

    public boolean contains(AGPointF aPoint) {
        return contains(aPoint.x, aPoint.y);
    }

    public void divide(AGSizeF aSizeF) {
        origin.divide(aSizeF);
        size.divide(aSizeF);
    }

    /**
     * Expects at least four comma-separated fields: fields 0-1 are rejoined and parsed as the
     * origin, fields 2-3 as the size, and further fields are ignored; fewer than four throw
     * ArrayIndexOutOfBoundsException. AGSizeF.fromString removes brackets only when its part holds
     * both an opening and a closing one.
     */
    public static AGRectF fromString(String stringValue) {
        String[] split = stringValue.split("\\,");

        String originString = split[0] + "," + split[1];
        String sizeString = split[2] + "," + split[3];

        AGPointF originPoint = AGPointF.fromString(originString);
        AGSizeF sizeSize = AGSizeF.fromString(sizeString);

        return new AGRectF(originPoint, sizeSize);
    }

    public AGRectF getInnerFitRect(AGSize aSourceSize) {
        return getInnerFitRect(new AGSizeF(aSourceSize));
    }

    public AGRectF getInnerFitRect(AGSizeF aSourceSizeF) {
        AGRectF innerFit = new AGRectF();

        // Compares width/height ratios and fits the source inside this rect at the source's
        // aspect, centered on the leftover axis. Example: this (0,0,200,100) with source 100x100
        // gives 2.0 > 1.0, so size 100x100 at origin (50,0). A zero height gives Infinity or NaN
        // rather than an exception, and a NaN comparison selects the else branch.
        if (size.width / size.height > aSourceSizeF.width / aSourceSizeF.height) {
            // Target rect is wider than the source: fit to height, center horizontally
            innerFit.size.width = size.height * aSourceSizeF.width / aSourceSizeF.height;
            innerFit.size.height = size.height;

            innerFit.origin.x = origin.x + (size.width - innerFit.size.width) / 2.f;
            innerFit.origin.y = origin.y;

        } else {
            // Source is at least as wide as the target: fit to width, center vertically
            innerFit.size.width = size.width;
            innerFit.size.height = size.width * aSourceSizeF.height / aSourceSizeF.width;

            innerFit.origin.x = origin.x;
            innerFit.origin.y = origin.y + (size.height - innerFit.size.height) / 2.f;

        }

        return innerFit;
    }

    public AGRectF getInsetRect(float horizontal) {
        return getInsetRect(horizontal, horizontal);
    }

    /**
     * Removes each amount from both sides, clamps negative sizes to 0 and recenters, so the center
     * is kept. Example: (0,0,100,40) inset by 10 and 30 gives width 80, height -20 clamped to 0,
     * and origin (10,20).
     */
    public AGRectF getInsetRect(float horizontal, float vertical) {
        float newWidth = size.width - horizontal * 2.f;
        float newHeight = size.height - vertical * 2.f;

        float nWidth = newWidth < 0 ? 0 : newWidth;
        float nHeight = newHeight < 0 ? 0 : newHeight;

        float newOriginX = origin.x + (size.width - nWidth) / 2.f;
        float newOriginY = origin.y + (size.height - nHeight) / 2.f;

        return new AGRectF(newOriginX, newOriginY, nWidth, nHeight);
    }

    public AGRectF getOffsetRect(float offsetXY) {
        return getOffsetRect(offsetXY, offsetXY);
    }

    public AGRectF getOffsetRect(float offsetX, float offsetY) {
        float newOriginX = origin.x + offsetX;
        float newOriginY = origin.y + offsetY;

        return new AGRectF(newOriginX, newOriginY, size.width, size.height);
    }

    public AGRectF getScaledRect(float scale) {
        return getScaledRect(scale, scale);
    }

    /**
     * Same result as the AGRectF(source, scaleX, scaleY) constructor: the size is scaled about
     * this rect's center, and this rect is left unchanged.
     */
    public AGRectF getScaledRect(float scaleX, float scaleY) {
        AGRectF newRectF = new AGRectF();

        newRectF.size.set(size.getScaledSize(scaleX, scaleY));

        newRectF.origin.x = origin.x + (size.width - newRectF.size.width) / 2.f;
        newRectF.origin.y = origin.y + (size.height - newRectF.size.height) / 2.f;

        return newRectF;
    }

    public float height() {
        return size.height;
    }

    public int heightInt() {
        return (int) height();
    }

    /**
     * Needs both parts empty, so a zero-size rect at (5,5) is not empty. isValid below needs both
     * parts valid, and for the size that means at least one nonzero side.
     */
    public boolean isEmpty() {
        return (size.isEmpty() && origin.isEmpty());
    }

    public boolean isValid() {
        return (size.isValid() && origin.isValid());
    }

    public boolean isZero() {
        return (size.isZero() && origin.isZero());
    }

    public float left() {
        return origin.x;
    }

    public AGPointF leftTop() {
        return new AGPointF(left(), top());
    }

    public AGPointF point(float pointX, float pointY) {
        return new AGPointF(pointX(pointX), pointY(pointY));
    }

    /**
     * Maps a fraction of the width onto x: 0 gives left, 1 gives right and 0.5 the center;
     * fractions outside 0..1 fall outside the rect, e.g. -0.5 on a rect at x 10 with width 20
     * gives 0.
     */
    public float pointX(float pointX) {
        return origin.x + size.width * pointX;
    }

    public float pointY(float pointY) {
        return origin.y + size.height * pointY;
    }

    public float right() {
        return origin.x + size.width;
    }

    public AGPointF rightBottom() {
        return new AGPointF(right(), bottom());
    }

    public static AGRectF rect(float originX, float originY, float width, float height) {
        return new AGRectF(originX, originY, width, height);
    }

    public static AGRectF rect(AGPointF origin, AGSizeF size) {
        return new AGRectF(origin, size);
    }

    public static AGRectF rect(AGRectF rect) {
        return new AGRectF(rect.origin, rect.size);
    }

    public void set(float originX, float originY, float width, float height) {
        origin.set(originX, originY);
        size.set(width, height);
    }

    public void set(AGPointF origin, AGSizeF size) {
        this.origin.set(origin);
        this.size.set(size);
    }

    public void set(AGRectF rect) {
        origin.set(rect.origin);
        size.set(rect.size);
    }

    /**
     * Moves the rect so its bottom lands on y and keeps its height; setRight, setLeft and setTop
     * also move the rect rather than resize it.
     */
    public void setBottom(float y) {
        origin.y = y - size.height;
    }

    public void setLeft(float x) {
        origin.x = x;
    }

    public void setRight(float x) {
        origin.x = x - size.width;
    }

    public void setTop(float y) {
        origin.y = y;
    }

    public void setZero() {
        origin.setZero();
        size.setZero();
    }

    /**
     * Truncates origin and size separately, whereas toRect truncates each edge. Origin x 0.5 with
     * width 1.7 gives x 0 and width 1 here, but left 0 and right 2 (from 2.2) in toRect. Casts
     * truncate toward zero, so -0.5 becomes 0.
     */
    public AGRect toIntRect() {
        return new AGRect((int) origin.x, (int) origin.y, (int) width(), (int) height());
    }

    public Rect toRect() {
        return new Rect((int) left(), (int) top(), (int) right(), (int) bottom());
    }

    public RectF toRectF() {
        return new RectF(left(), top(), right(), bottom());
    }

    public static AGRectF zero() {
        return new AGRectF();
    }

    public final String toString() {
        return "[" + origin.toString() + "," + size.toString() + "]";
    }

    public float top() {
        return origin.y;
    }

    public float width() {
        return size.width;
    }

    public int widthInt() {
        return (int) width();
    }

}
