/*
 * Holds four integer insets, one per side, and applies them to rectangles in two forms:
 * android.graphics.Rect, which stores edges, and the package's Rect, which stores an origin plus a
 * size. getEdgeRect moves each side inward by its own inset. getOffsetRect keeps the size and
 * shifts the whole rectangle by the difference of opposite insets. horizontal and vertical give
 * the total amount a size loses to the insets.
 */
package com.privodex.geometry;

public class Edge {

    public int left, top, right, bottom;

    public Edge() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public Edge(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Works on a copy, so srcRect is left unchanged. Positive insets pull each side inward; for
     * example, insets (10,0,4,0) turn (0,0,100,50) into (10,0,96,50).
     */
    public android.graphics.Rect getEdgeRect(android.graphics.Rect srcRect) {
        android.graphics.Rect rect = new android.graphics.Rect(srcRect);
        rect.left += left;
        rect.top += top;
        rect.right -= right;
        rect.bottom -= bottom;
        return rect;
    }
    /**
     * Computes the new edges first, then converts back to origin plus width and height, so the
     * width shrinks by left + right.
     */
    public Rect getEdgeRect(Rect srcRect) {
        int srcLeft = srcRect.left();
        int srcTop = srcRect.top();
        int srcRight = srcRect.right();
        int srcBottom = srcRect.bottom();
        int fnLeft = srcLeft + left;
        int fnTop = srcTop + top;
        int fnRight = srcRight - right;
        int fnBottom = srcBottom - bottom;
        return new Rect(fnLeft, fnTop, fnRight - fnLeft, fnBottom - fnTop);
    }

    /**
     * Subtracts the same offsetX from both left and right, so the width stays the same. Insets
     * (10,0,4,0) move (0,0,100,50) to (-6,0,94,50).
     */
    public android.graphics.Rect getOffsetRect(android.graphics.Rect srcRect) {
        android.graphics.Rect rect = new android.graphics.Rect(srcRect);
        rect.left -= offsetX();
        rect.right -= offsetX();
        rect.top -= offsetY();
        rect.bottom -= offsetY();
        return rect;
    }
    public Rect getOffsetRect(Rect srcRect) {
        int srcLeft = srcRect.left();
        int srcTop = srcRect.top();
        int srcRight = srcRect.right();
        int srcBottom = srcRect.bottom();
        int fnLeft = srcLeft - offsetX();
        int fnRight = srcRight - offsetX();
        int fnTop = srcTop - offsetY();
        int fnBottom = srcBottom - offsetY();
        return new Rect(fnLeft, fnTop, fnRight - fnLeft, fnBottom - fnTop);
    }

    public int horizontal() {
        return left + right;
    }

    public int vertical() {
        return top + bottom;
    }

    public int offsetX() {
        return left - right;
    }

    public int offsetY() {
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
