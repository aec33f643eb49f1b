/*
 * Float rectangle stored as a mutable PointF origin and a SizeF. left and top read the origin,
 * while right and bottom add the size, so setRight and setBottom move the rectangle without
 * resizing it. Constructors always allocate a new origin and size and copy values into them
 * through set. Scaled, inset and fitted results are new RectF objects, centered on the source
 * where they change size. toRect and toIntRect truncate to integers; fromString splits a
 * comma-separated string into PointF and SizeF parts.
 */
package com.privodex.geometry;

import android.view.View;

public class RectF implements Cloneable {

    public PointF origin;
    public SizeF size;

    public RectF() {
        this.origin = new PointF();
        this.size = new SizeF();

        origin.set(0, 0);
        size.set(0, 0);
    }

    public RectF(PointF point, SizeF size) {
        this.origin = new PointF();
        this.size = new SizeF();

        this.origin.set(point);
        this.size.set(size);
    }

    public RectF(PointF point, float width, float height) {
        this.origin = new PointF();
        this.size = new SizeF();

        this.origin.set(point);
        this.size.set(width, height);
    }

    public RectF(float x, float y, float width, float height) {
        this.origin = new PointF();
        this.size = new SizeF();

        this.origin.set(x, y);
        this.size.set(width, height);
    }

    public RectF(float x, float y, SizeF size) {
        this.origin = new PointF();
        this.size = new SizeF();

        this.origin.set(x, y);
        this.size.set(size);
    }

    public RectF(android.graphics.Rect rect) {
        this.origin = new PointF();
        this.size = new SizeF();

        this.origin.set(rect.left, rect.top);
        this.size.set(rect.width(), rect.height());
    }

    public RectF(android.graphics.RectF rect) {
        this.origin = new PointF();
        this.size = new SizeF();

        this.origin.set(rect.left, rect.top);
        // android.graphics.RectF stores edges, so its width() and height() become this rect's
        // size.
        this.size.set(rect.width(), rect.height());
    }

    public RectF(View view) {
        this.origin = new PointF();
        this.size = new SizeF();

        // Unlike the integer Rect, the translation stays fractional here; the size is the view's
        // layout width and height, without scale.
        this.origin.set(view.getLeft() + view.getTranslationX(), view.getTop() + view.getTranslationY());
        this.size.set(view.getWidth(), view.getHeight());
    }

    // Get Operation
    public float left() {
        return origin.x;
    }
    public float top() {
        return origin.y;
    }
    public float right() {
        return origin.x + size.width;
    }
    public float bottom() {
        return  origin.y + size.height;
    }
    public float width() {
        return size.width;
    }
    public int widthInt() {
        // Truncates toward zero, so a width of 9.9 gives 9.
        return (int) width();
    }
    public float height() {
        return size.height;
    }
    public int heightInt() {
        return (int) height();
    }
    public float centerX() {
        return pointX(0.5f);
    }
    public float centerY() {
        return pointY(0.5f);
    }
    public float pointX(float rateX) {
        // A rate of 0 gives the left edge, 1 the right edge and 0.5 the center.
        return origin.x + (size.width * rateX);
    }
    public float pointY(float rateY) {
        return origin.y + (size.height * rateY);
    }

    public boolean isEmpty() {
        // PointF.isEmpty is true only at (0,0), so a zero-size rect at (5,5) is not empty, and
        // neither is a 10x10 rect at the origin.
        return size.isEmpty() && origin.isEmpty();
    }

    public PointF point(float rateX, float rateY) {
        return new PointF(pointX(rateX), pointY(rateY));
    }

    public PointF center() {
        return new PointF(centerX(), centerY());
    }

    // Clone
    public RectF clone() {
        // The new RectF gets its own PointF and SizeF, so later changes to the clone's origin or
        // size leave this rect alone.
        return new RectF(origin, size);
    }

    // Set Operation
    public void setLeft(float newLeft) {
        origin.x = newLeft;
    }

    public void setTop(float newTop) {
        origin.y = newTop;
    }

    public void setRight(float newRight) {
        // Keeps the width: with width 20, setRight(50) moves the origin's x to 30.
        origin.x = newRight - size.width;
    }

    public void setBottom(float newBottom) {
        origin.y = newBottom - size.height;
    }

    public void set(PointF point, SizeF size) {
        origin.set(point);
        this.size.set(size);
    }

    public void set(float newX, float newY, float newWidth, float newHeight) {
        origin.set(newX, newY);
        size.set(newWidth, newHeight);
    }

    public void set(RectF rect) {
        this.origin.set(rect.origin);
        this.size.set(rect.size);
    }

    // Inset Operation
    public RectF getInsetRect(float inset) {
        return getInsetRect(inset, inset);
    }

    public RectF getInsetRect(float insetWidth, float insetHeight) {
        // Shrinks each dimension by twice its inset, clamps it at 0 and keeps the center. For
        // 10x10 at (0,0), inset 2 gives 6x6 at (2,2), and inset 6 gives 0x0 at (5,5).
        float width = size.width - insetWidth * 2;
        float height = size.height - insetHeight * 2;

        if (width < 0) width = 0;
        if (height < 0) height = 0;

        return new RectF(origin.x + (size.width - width) / 2, origin.y + (size.height - height) / 2, width, height);
    }

    public boolean contains(float x, float y) {
        return (x >= left() && x <= right() && y >= top() && y <= bottom());
    }

    public boolean contains(PointF point) {
        return contains(point.x, point.y);
    }

    public RectF getScaledRect(float scale) {
        return getScaledRect(scale, scale);
    }

    public RectF getScaledRect(float scaleX, float scaleY) {
        RectF rectF = new RectF();
        rectF.size.set(size.getScaledSize(scaleX, scaleY));
        // Moving the origin by half the size change keeps the center fixed whether scale is above
        // or below 1.
        rectF.origin.x = origin.x + (size.width - rectF.size.width) / 2;
        rectF.origin.y = origin.y + (size.height - rectF.size.height) / 2;
        return rectF;
    }

    public RectF getInnerFitRect(Size inner) {
        return getInnerFitRect(new SizeF(inner));
    }

    /**
     * Finds the largest rect with inner's width-to-height ratio that fits inside this one,
     * centered on the other axis.
     */
    public RectF getInnerFitRect(SizeF inner) {
        RectF rect = new RectF();

        float outerRatio = (float) size.width / (float) size.height;
        float innerRatio = inner.width / inner.height;

        // 너비가 더 높다.
        boolean shouldScaleToHeight = false;
        // A larger outer ratio means this rect is wider than inner's shape, so the height is kept.
        // For an outer 200x100 and a square inner, this gives 100x100 at x = 50.
        if (outerRatio > innerRatio) {
            shouldScaleToHeight = true;
        }

        if (shouldScaleToHeight) {
            rect.size.width = (float) size.height * inner.width / inner.height;
            rect.size.height = size.height;
            rect.origin.x = origin.x + (size.width - rect.size.width) / 2;
            rect.origin.y = origin.y;

        } else {
            // Otherwise the width is kept. An outer 100x200 with a square inner gives 100x100 at y
            // = 50.
            rect.size.width = size.width;
            rect.size.height = (float) size.width * inner.height / inner.width;
            rect.origin.x = origin.x;
            rect.origin.y = origin.y + (size.height - rect.size.height) / 2;
        }

        return rect;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Convert
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public android.graphics.Rect toRect() {
        // Each edge is truncated separately, so left 0.6 and right 10.4 become 0 and 10.
        return new android.graphics.Rect((int) this.left(), (int) this.top(), (int) this.right(), (int) this.bottom());
    }

    public android.graphics.RectF toRectF() {
        return new android.graphics.RectF(this.left(), this.top(), this.right(), this.bottom());
    }

    public Rect toIntRect() {
        // toIntPoint truncates the origin toward zero before the integer rect is built.
        return new Rect(this.origin.toIntPoint(), this.size.toIntSize());
    }

    public static RectF fromString(String value) {
        // Expects four comma-separated fields. Fields one and two are rejoined for
        // PointF.fromString, which strips curly braces, and fields three and four go to
        // SizeF.fromString.
        String[] array = value.split("\\,");
        String strOrigin = array[0] + "," + array[1];
        String strSize = array[2] + "," + array[3];
        PointF originPoint = PointF.fromString(strOrigin);
        SizeF sizeSize = SizeF.fromString(strSize);
        return new RectF(originPoint, sizeSize);
    }

    // toString
    public final String toString() {
        String result = "[";
        result += origin.toString() + ",";
        result += size.toString();
        result += "]";
        return result;
    }

}
