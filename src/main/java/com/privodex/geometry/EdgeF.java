/*
 * Holds four float insets, one per side, and applies them to android.graphics.RectF or to the
 * package's origin-plus-size RectF. getEdgeRectF pulls each side inward by its inset.
 * getOffsetRectF moves the rectangle by left minus right and top minus bottom without changing its
 * size. horizontal and vertical report the summed insets along each axis.
 */
package com.privodex.geometry;

public class EdgeF {

    public float left, top, right, bottom;

    public EdgeF() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public EdgeF(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Copies srcRect before changing it, so the caller's rect is untouched. Insets (2.5,0,1.5,0)
     * on (0,0,10,4) give (2.5,0,8.5,4).
     */
    public android.graphics.RectF getEdgeRectF(android.graphics.RectF srcRect) {
        android.graphics.RectF rect = new android.graphics.RectF(srcRect);
        rect.left += left;
        rect.top += top;
        rect.right -= right;
        rect.bottom -= bottom;
        return rect;
    }
    /**
     * Adjusts the edges, then rebuilds width and height from them, so the width drops by left +
     * right and the height by top + bottom.
     */
    public RectF getEdgeRectF(RectF srcRect) {
        float srcLeft = srcRect.left();
        float srcTop = srcRect.top();
        float srcRight = srcRect.right();
        float srcBottom = srcRect.bottom();
        float fnLeft = srcLeft + left;
        float fnTop = srcTop + top;
        float fnRight = srcRight - right;
        float fnBottom = srcBottom - bottom;
        return new RectF(fnLeft, fnTop, fnRight - fnLeft, fnBottom - fnTop);
    }

    /**
     * Shifts both edges on each axis by the same amount, so width and height are preserved; a
     * larger left inset moves the rect toward negative x.
     */
    public android.graphics.RectF getOffsetRectF(android.graphics.RectF srcRect) {
        android.graphics.RectF rect = new android.graphics.RectF(srcRect);
        rect.left -= offsetX();
        rect.right -= offsetX();
        rect.top -= offsetY();
        rect.bottom -= offsetY();
        return rect;
    }
    public RectF getOffsetRectF(RectF srcRect) {
        float srcLeft = srcRect.left();
        float srcTop = srcRect.top();
        float srcRight = srcRect.right();
        float srcBottom = srcRect.bottom();
        float fnLeft = srcLeft - offsetX();
        float fnRight = srcRight - offsetX();
        float fnTop = srcTop - offsetY();
        float fnBottom = srcBottom - offsetY();
        return new RectF(fnLeft, fnTop, fnRight - fnLeft, fnBottom - fnTop);
    }

    /**
     * This is the total width an inset rectangle loses, the same amount getEdgeRectF takes off the
     * width.
     */
    public float horizontal() {
        return left + right;
    }

    public float vertical() {
        return top + bottom;
    }

    public float offsetX() {
        return left - right;
    }

    public float offsetY() {
        return top - bottom;
    }

    // toString
    public final String toString() {
        String result = "[";
        result += left + ",";
        result += top + ",";
        result += right + ",";
        result += bottom;
        result += "]";
        return result;
    }
}
