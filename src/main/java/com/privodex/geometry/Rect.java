/*
 * Integer rectangle stored as a mutable origin Point and a Size. left and top read the origin,
 * while right and bottom are derived by adding the size, so setRight and setBottom move the
 * rectangle rather than resize it. Each constructor allocates a fresh origin and size and fills
 * them through set, so the fields never refer to the objects passed in. Scaled, inset and fitted
 * rectangles come back as new objects. Conversions produce android.graphics.Rect or RectF, RectF,
 * and a comma-separated string that fromString splits back into Point and Size.
 */
package com.privodex.geometry;

import android.view.View;

public class Rect implements Cloneable {

    public Point origin;
    public Size size;

    public Rect() {
        this.origin = new Point();
        this.size = new Size();

        origin.set(0, 0);
        size.set(0, 0);
    }

    public Rect(int x, int y, int width, int height) {
        this.origin = new Point();
        this.size = new Size();

        origin.set(x, y);
        size.set(width, height);
    }

    public Rect(Point point, Size size) {
        this.origin = new Point();
        this.size = new Size();

        this.origin.set(point);
        this.size.set(size);
    }

    public Rect(Point point, int width, int height) {
        this.origin = new Point();
        this.size = new Size();

        this.origin.set(point);
        this.size.set(width, height);
    }

    public Rect(int x, int y, Size size) {
        this.origin = new Point();
        this.size = new Size();

        this.origin.set(x, y);
        this.size.set(size);
    }

    public Rect(android.graphics.Rect rect) {
        this.origin = new Point();
        this.size = new Size();

        this.origin.set(rect.left, rect.top);
        // android.graphics.Rect stores right and bottom edges, so width() and height() turn them
        // into the origin-plus-size form.
        this.size.set(rect.width(), rect.height());
    }

    public Rect(android.graphics.RectF rect) {
        this.origin = new Point();
        this.size = new Size();

        this.origin.set((int) rect.left, (int) rect.top);
        // Each value is truncated on its own. A float rect from 0.6 to 10.4 gets left 0 and width
        // (int) 9.8 = 9.
        this.size.set((int) rect.width(), (int) rect.height());
    }

    public Rect(View view) {
        this.origin = new Point();
        this.size = new Size();

        // Position is the view's layout left and top plus its translation, each translation
        // truncated to int. Size is the view's layout width and height, so scale and rotation are
        // not applied.
        this.origin.set(view.getLeft() + (int) view.getTranslationX(), view.getTop() + (int) view.getTranslationY());
        this.size.set(view.getWidth(), view.getHeight());
    }

    // Get Operation
    public int left() {
        return origin.x;
    }
    public int top() {
        return origin.y;
    }
    public int right() {
        return origin.x + size.width;
    }
    public int bottom() {
        return origin.y + size.height;
    }
    public int width() {
        return size.width;
    }
    public int height() {
        return size.height;
    }
    public int centerX() {
        // Rounds toward zero through pointX, so a rect at x 0 with width 5 gives 2, while
        // centerXFloat gives 2.5.
        return pointX(0.5f);
    }
    public int centerY() {
        return pointY(0.5f);
    }
    public int pointX(float rateX) {
        // The product is computed in float and then truncated; a rate of 0 gives the left edge and
        // 1 gives the right.
        return (int) (origin.x + size.width * rateX);
    }
    public int pointY(float rateY) {
        return (int) (origin.y + size.height * rateY);
    }

    public boolean isEmpty() {
        return size.isEmpty() && origin.isEmpty();
    }

    public Point point(float rateX, float rateY) {
        return new Point(pointX(rateX), pointY(rateY));
    }

    // Get Operation by Float
    public float centerXFloat() {
        return origin.x + (float) size.width / 2;
    }
    public float centerYFloat() {
        return origin.y + (float) size.height / 2;
    }

    public Point center() {
        return new Point(centerX(), centerY());
    }

    // Clone
    public Rect clone() {
        // Because this constructor allocates a new Point and Size, changing the clone's origin or
        // size fields does not touch this rect's objects.
        return new Rect(origin, size);
    }

    // Set Operation
    public void setLeft(int newLeft) {
        origin.x = newLeft;
    }

    public void setTop(int newTop) {
        origin.y = newTop;
    }

    public void setRight(int newRight) {
        // Keeps the width and moves the origin: with width 20, setRight(50) puts the origin's x at
        // 30.
        origin.x = newRight - size.width;
    }

    public void setBottom(int newBottom) {
        origin.y = newBottom - size.height;
    }

    public void set(Point point, Size size) {
        origin.set(point);
        this.size.set(size);
    }

    public void set(int newX, int newY, int newWidth, int newHeight) {
        origin.set(newX, newY);
        size.set(newWidth, newHeight);
    }

    public void set(Rect rect) {
        this.origin.set(rect.origin);
        this.size.set(rect.size);
    }



    // Inset Operation
    public Rect getInsetRect(int inset) {
        return getInsetRect(inset, inset);
    }

    public Rect getInsetRect(int insetWidth, int insetHeight) {
        // Moves the origin out by the inset and adds twice the inset to each dimension, so a
        // positive value enlarges the rect. Inset 5 on (10,10,20,20) gives (5,5,30,30); negative
        // values shrink it.
        return new Rect(origin.x - insetWidth, origin.y - insetHeight, size.width + insetWidth * 2, size.height + insetHeight * 2);
    }

    public boolean contains(int x, int y) {
        // Both edges are inclusive, so (0,0,10,10) contains (10,10), which lies on its right and
        // bottom corner.
        return (x >= left() && x <= right() && y >= top() && y <= bottom());
    }

    public boolean contains(Point point) {
        return contains(point.x, point.y);
    }

    public Rect getScaledRect(float scale) {
        return getScaledRect(scale, scale);
    }

    public Rect getScaledRect(float scaleX, float scaleY) {
        // Scales the size and re-centers the result on the same center. For 100x50 at (0,0) and
        // scale 0.5, the size becomes 50x25 and the origin (25,12), the 12.5 being truncated.
        Rect rect = new Rect();
        rect.size.set(size.getScaledSize(scaleX, scaleY));
        rect.origin.x = (int) (origin.x + (size.width - rect.size.width) / 2.0f);
        rect.origin.y = (int) (origin.y + (size.height - rect.size.height) / 2.0f);
        return rect;
    }

    public Rect getInnerFitRect(Size inner) {
        return getInnerFitRect(new SizeF(inner));
    }

    /**
     * Finds the largest rect with inner's width-to-height ratio that fits inside this one,
     * centered on the axis that has room to spare.
     */
    public Rect getInnerFitRect(SizeF inner) {
        Rect rect = new Rect();

        float outerRatio = (float) size.width / (float) size.height;
        float innerRatio = inner.width / inner.height;

        // 높이가 더 높다.
        boolean shouldScaleToWidth = false;
        // A smaller outer ratio means this rect is taller than inner's shape, so the full width is
        // used and the height is derived from it.
        if (outerRatio < innerRatio) {
            shouldScaleToWidth = true;
        }

        // For an outer 100x200 (ratio 0.5) and a square inner (ratio 1), the result is 100x100
        // with y = (200 - 100) / 2 = 50.
        if (shouldScaleToWidth) {
            rect.size.width = size.width;
            rect.size.height = (int) ((float) size.width * inner.height / inner.width);
            rect.origin.x = origin.x;
            rect.origin.y = (int) (origin.y + (size.height - rect.size.height) / 2.0f);

        } else {
            // For an outer 200x100 and a square inner, the height is kept, the width becomes 100
            // and x becomes 50.
            rect.size.width = (int) ((float) size.height * inner.width / inner.height);
            rect.size.height = size.height;
            rect.origin.x = (int) (origin.x + (size.width - rect.size.width) / 2.0f);
            rect.origin.y = origin.y;
        }

        return rect;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Convert
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public android.graphics.Rect toRect() {
        // Converts to edge form, with right and bottom computed as origin plus size.
        return new android.graphics.Rect(this.left(), this.top(), this.right(), this.bottom());
    }

    public android.graphics.RectF toRectF() {
        return new android.graphics.RectF(this.left(), this.top(), this.right(), this.bottom());
    }

    public RectF toFloatRect() {
        // Relies on Point.toFloatPoint and Size.toFloatSize to build the float origin and size.
        return new RectF(this.origin.toFloatPoint(), this.size.toFloatSize());
    }

    public static Rect fromString(String value) {
        // Expects four comma-separated fields and rejoins them in pairs: "{1,2},{3,4}" splits into
        // "{1", "2}", "{3", "4}" and becomes "{1,2}" and "{3,4}". Fewer than four fields throw
        // ArrayIndexOutOfBoundsException.
        String[] array = value.split("\\,");
        String strOrigin = array[0] + "," + array[1];
        String strSize = array[2] + "," + array[3];
        Point originPoint = Point.fromString(strOrigin);
        Size sizeSize = Size.fromString(strSize);
        return new Rect(originPoint, sizeSize);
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
