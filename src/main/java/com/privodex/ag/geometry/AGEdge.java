/*
 * Integer insets, one per side, that shrink a rectangle inward or shift it by the difference
 * between opposite sides, for both android.graphics.Rect and AGRect. The rect methods build a new
 * rectangle and leave their argument and the insets as they were. The insets change only through
 * the public fields and the two set overloads.
 */
package com.privodex.ag.geometry;

import android.graphics.Rect;

public class AGEdge implements Cloneable {

    //////////////////////////////////////////////////
    //  Properties
    //////////////////////////////////////////////////
    //-------------------------------------------------
    //  Primitive properties
    //-------------------------------------------------
    public int left;
    public int top;
    public int right;
    public int bottom;

    //////////////////////////////////////////////////
    //  Construct
    //////////////////////////////////////////////////
    public AGEdge() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public AGEdge(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    public AGEdge(AGEdge edge) {
        this.left = edge.left;
        this.top = edge.top;
        this.right = edge.right;
        this.bottom = edge.bottom;
    }

    //////////////////////////////////////////////////
    //  Factory methods
    //////////////////////////////////////////////////

    public static AGEdge edge(int left, int top, int right, int bottom) {
        return new AGEdge(left, top, right, bottom);
    }

    public static AGEdge zero() {
        return new AGEdge();
    }

    //////////////////////////////////////////////////
    //  Methods
    //////////////////////////////////////////////////

    public Rect getEdgeRect(Rect rect) {
        // Shrinks inward: rect (0,0,100,50) with edge (10,5,10,5) becomes (10,5,90,45). The
        // argument is copied first, and insets wider than the rect leave right below left.
        Rect edgeRect = new Rect(rect);
        edgeRect.left += left;
        edgeRect.top += top;
        edgeRect.right -= right;
        edgeRect.bottom -= bottom;

        return edgeRect;
    }

    public AGRect getEdgeRect(AGRect rect) {
        // Same shrink for AGRect; the four adjusted sides go to its constructor in left, top,
        // right, bottom order.
        int rectLeft = rect.left();
        int rectTop = rect.top();
        int rectRight = rect.right();
        int rectBottom = rect.bottom();

        rectLeft += left;
        rectTop += top;
        rectRight -= right;
        rectBottom -= bottom;

        return new AGRect(rectLeft, rectTop, rectRight, rectBottom);
    }

    public Rect getOffsetRect(Rect rect) {
        // Moves the rect without resizing it by subtracting offsetX and offsetY from both of its
        // sides: edge (10,0,4,0) gives offsetX 6, so left 0 and right 100 become -6 and 94.
        Rect edgeRect = new Rect(rect);
        edgeRect.left -= this.offsetX();
        edgeRect.right -= this.offsetX();
        edgeRect.top -= this.offsetY();
        edgeRect.bottom -= this.offsetY();

        return edgeRect;
    }

    public AGRect getOffsetRect(AGRect rect) {
        // Same shift for AGRect, building a new one from the moved sides.
        int rectLeft = rect.left();
        int rectTop = rect.top();
        int rectRight = rect.right();
        int rectBottom = rect.bottom();

        rectLeft -= this.offsetX();
        rectRight -= this.offsetX();
        rectTop -= this.offsetY();
        rectBottom -= this.offsetY();

        return new AGRect(rectLeft, rectTop, rectRight, rectBottom);
    }

    public int horizontal() {
        // Total inset across the width; getEdgeRect makes a rect this much narrower.
        return left + right;
    }

    public boolean isEmpty() {
        // Same test as isZero; isValid is its exact negation.
        return left == 0 && top == 0 && right == 0 && bottom == 0;
    }

    public boolean isValid() {
        return left != 0 || top != 0 || right != 0 || bottom != 0;
    }

    public boolean isZero() {
        return left == 0 && top == 0 && right == 0 && bottom == 0;
    }

    public int offsetX() {
        // Net horizontal shift, positive when the left inset is larger; offsetY works the same way
        // with top and bottom.
        return left - right;
    }

    public int offsetY() {
        return top - bottom;
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(AGEdge edge) {
        this.left = edge.left;
        this.top = edge.top;
        this.right = edge.right;
        this.bottom = edge.bottom;
    }

    public int vertical() {
        return top + bottom;
    }

    //////////////////////////////////////////////////
    //  Override
    //////////////////////////////////////////////////

    //-------------------------------------------------
    //  To String
    //-------------------------------------------------

    @Override
    public final String toString() {
        // Formats as [left,top,right,bottom].
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("[");
        stringBuilder.append(left);
        stringBuilder.append(",");
        stringBuilder.append(top);
        stringBuilder.append(",");
        stringBuilder.append(right);
        stringBuilder.append(",");
        stringBuilder.append(bottom);
        stringBuilder.append("]");

        return stringBuilder.toString();
    }

    //-------------------------------------------------
    //  Clone
    //-------------------------------------------------

    @Override
    public AGEdge clone() {
        // Copies through the copy constructor instead of Object.clone, so there is no
        // CloneNotSupportedException to handle and the result is typed AGEdge.
        return new AGEdge(this);
    }
}
