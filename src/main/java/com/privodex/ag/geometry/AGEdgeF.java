/*
 * Float version of AGEdge: one inset per side, used to shrink a RectF or AGRectF inward or to
 * shift it by the difference between opposite sides. The rect methods copy their argument or build
 * a new AGRectF, so the argument and the insets stay as they were. The public fields and the set
 * overloads are the only way the insets change.
 */
package com.privodex.ag.geometry;

import android.graphics.RectF;

public class AGEdgeF implements Cloneable {

    //////////////////////////////////////////////////
    //  Properties
    //////////////////////////////////////////////////
    //-------------------------------------------------
    //  Primitive properties
    //-------------------------------------------------
    public float left;
    public float top;
    public float right;
    public float bottom;

    //////////////////////////////////////////////////
    //  Construct
    //////////////////////////////////////////////////
    public AGEdgeF() {
        left = 0.0f;
        top = 0.0f;
        right = 0.0f;
        bottom = 0.0f;
    }

    public AGEdgeF(float left, float top, float right, float bottom) {
        set(left, top, right, bottom);
    }

    public AGEdgeF(AGEdgeF edge) {
        this.left = edge.left;
        this.top = edge.top;
        this.right = edge.right;
        this.bottom = edge.bottom;
    }

    //////////////////////////////////////////////////
    //  Factory methods
    //////////////////////////////////////////////////

    public static AGEdgeF edge(float left, float top, float right, float bottom) {
        return new AGEdgeF(left, top, right, bottom);
    }

    public static AGEdgeF zero() {
        return new AGEdgeF();
    }

    //////////////////////////////////////////////////
    //  Methods
    //////////////////////////////////////////////////

    public RectF getEdgeRectF(RectF rect) {
        // Shrinks inward on a copy: RectF (0,0,100,50) with edge (2.5,0,2.5,0) becomes
        // (2.5,0,97.5,50). Insets wider than the rect leave right below left.
        RectF edgeRectF = new RectF(rect);
        edgeRectF.left += left;
        edgeRectF.top += top;
        edgeRectF.right -= right;
        edgeRectF.bottom -= bottom;

        return edgeRectF;
    }

    public AGRectF getEdgeRectF(AGRectF rect) {
        // Same shrink for AGRectF; the four adjusted sides go to its constructor in left, top,
        // right, bottom order.
        float rectLeft = rect.left();
        float rectTop = rect.top();
        float rectRight = rect.right();
        float rectBottom = rect.bottom();

        rectLeft += left;
        rectTop += top;
        rectRight -= right;
        rectBottom -= bottom;

        return new AGRectF(rectLeft, rectTop, rectRight, rectBottom);
    }

    public RectF getOffsetRectF(RectF rect) {
        // Moves without resizing: edge (10,0,4,0) gives offsetX 6, so left 0 and right 100 become
        // -6 and 94.
        RectF edgeRect = new RectF(rect);
        edgeRect.left -= this.offsetX();
        edgeRect.right -= this.offsetX();
        edgeRect.top -= this.offsetY();
        edgeRect.bottom -= this.offsetY();

        return edgeRect;
    }

    public AGRectF getOffsetRectF(AGRectF rect) {
        // Same shift for AGRectF, built from the moved sides.
        float rectLeft = rect.left();
        float rectTop = rect.top();
        float rectRight = rect.right();
        float rectBottom = rect.bottom();

        rectLeft -= this.offsetX();
        rectRight -= this.offsetX();
        rectTop -= this.offsetY();
        rectBottom -= this.offsetY();

        return new AGRectF(rectLeft, rectTop, rectRight, rectBottom);
    }

    public float horizontal() {
        return left + right;
    }

    public boolean isEmpty() {
        // Exact float comparison: -0.0f counts as zero because == treats it as equal to 0.0f,
        // while any tiny nonzero side such as 1e-7f, or NaN, makes isEmpty false and isValid true.
        return left == 0.0f && top == 0.0f && right == 0.0f && bottom == 0.0f;
    }

    public boolean isValid() {
        return left != 0.0f || top != 0.0f || right != 0.0f || bottom != 0.0f;
    }

    public boolean isZero() {
        return left == 0.0f && top == 0.0f && right == 0.0f && bottom == 0.0f;
    }

    public float offsetX() {
        // Net horizontal shift, positive when the left inset is larger.
        return left - right;
    }

    public float offsetY() {
        return top - bottom;
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(AGEdgeF edge) {
        this.left = edge.left;
        this.top = edge.top;
        this.right = edge.right;
        this.bottom = edge.bottom;
    }

    public float vertical() {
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
        // Uses Java's float text form, so edge (1,0,1,0) prints as [1.0,0.0,1.0,0.0].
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
    public AGEdgeF clone() {
        // Copies through the copy constructor, so there is no CloneNotSupportedException to
        // handle.
        return new AGEdgeF(this);
    }
}
