/*
 * Builds ConstraintLayout.LayoutParams from a plain size, an Android Rect or RectF, or an AGRect
 * or AGRectF, and can pin chosen edges to the parent. The size and position overloads end up in
 * getParentSideParams, which reads a Side bit mask and attaches each selected edge to PARENT_ID.
 * getParentMarginParams adds left and top offsets on top of that, and copyParams duplicates an
 * existing set of parameters. All members are static and keep no mutable state.
 */
package com.privodex.ui.helper;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;

public class ConstraintLayoutHelper {

    private static String TAG = "LayoutHelper";

    /**
     * Copies only the width, the height, the four margins and the four edge-to-parent-edge
     * constraints, so any other ConstraintLayout attribute of the source stays at the new object's
     * default. A null input or a non-ConstraintLayout input returns null, so callers must check
     * the result.
     */
    public static ConstraintLayout.LayoutParams copyParams(ViewGroup.LayoutParams params) {

        if (params instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams originParams = (ConstraintLayout.LayoutParams) params;
            ConstraintLayout.LayoutParams copyParams = new ConstraintLayout.LayoutParams(originParams.width, originParams.height);
            copyParams.leftMargin = originParams.leftMargin;
            copyParams.topMargin = originParams.topMargin;
            copyParams.rightMargin = originParams.rightMargin;
            copyParams.bottomMargin = originParams.bottomMargin;
            copyParams.leftToLeft = originParams.leftToLeft;
            copyParams.topToTop = originParams.topToTop;
            copyParams.rightToRight = originParams.rightToRight;
            copyParams.bottomToBottom = originParams.bottomToBottom;
            return copyParams;
        } else {
            return null;
        }
    }

    /**
     * Sets the size only and attaches no constraint, so the caller has to add anchors.
     */
    public static ConstraintLayout.LayoutParams getParams(int width, int height) {
        return new ConstraintLayout.LayoutParams(width, height);
    }

    /**
     * Only the rectangle's width and height are used, and its left and top position are ignored.
     */
    public static ConstraintLayout.LayoutParams getParams(Rect rect) {
        return new ConstraintLayout.LayoutParams(rect.width(), rect.height());
    }

    public static ConstraintLayout.LayoutParams getParams(AGRect rect) {
        return new ConstraintLayout.LayoutParams(rect.width(), rect.height());
    }

    /**
     * A width and height of -1 equal MATCH_PARENT, and Side.TOTAL pins all four edges to the
     * parent, so the view fills it.
     */
    public static ConstraintLayout.LayoutParams getParentFitParams() {
        return getParentSideParams(-1, -1, Side.TOTAL);
    }
    public static ConstraintLayout.LayoutParams getParentFitParams(int width, int height) {
        return getParentSideParams(width, height, Side.TOTAL);
    }
    public static ConstraintLayout.LayoutParams getParentFitParams(Rect rect) {
        return getParentSideParams(rect.width(), rect.height(), Side.TOTAL);
    }
    public static ConstraintLayout.LayoutParams getParentFitParams(AGRect rect) {
        return getParentSideParams(rect.width(), rect.height(), Side.TOTAL);
    }

    /**
     * Places a view at a fixed offset from the parent's top-left corner: LEFT_TOP anchors the left
     * and top edges, and the offsets become margins. For example, Rect(10, 20, 110, 70) arrives as
     * width 100, height 50, startMargin 10 and topMargin 20.
     */
    public static ConstraintLayout.LayoutParams getParentMarginParams(int width, int height, int startMargin, int topMargin) {

        ConstraintLayout.LayoutParams params = getParentSideParams(width, height, Side.LEFT_TOP);

        params.leftMargin = startMargin;
        // Right and bottom carry no constraint here, and their margins are cleared so that only
        // left and top position the view.
        params.rightMargin = 0;

        params.topMargin = topMargin;
        params.bottomMargin = 0;

        return params;
    }

    public static ConstraintLayout.LayoutParams getParentMarginParams(Rect rect) {
        return getParentMarginParams(rect.width(), rect.height(), rect.left, rect.top);
    }
    /**
     * Each float is cast to int, which truncates toward zero, so a left of 10.7 becomes 10 and a
     * width of 99.9 becomes 99.
     */
    public static ConstraintLayout.LayoutParams getParentMarginParams(RectF rectF) {
        return getParentMarginParams((int) rectF.width(), (int) rectF.height(), (int) rectF.left, (int) rectF.top);
    }
    public static ConstraintLayout.LayoutParams getParentMarginParams(AGRect rect) {
        return getParentMarginParams(rect.width(), rect.height(), rect.left(), rect.top());
    }
    public static ConstraintLayout.LayoutParams getParentMarginParams(AGRectF rectF) {
        return getParentMarginParams((int) rectF.width(), (int) rectF.height(), (int) rectF.left(), (int) rectF.top());
    }

    /**
     * Uses -1 (MATCH_PARENT) for both dimensions and anchors only the edges named in side.
     */
    public static ConstraintLayout.LayoutParams getParentSideParams(int side) {
        return getParentSideParams(-1, -1, side);
    }
    /**
     * Each edge flag is tested separately, so any combination works, other bits are ignored, and
     * Side.NONE yields no constraints. For example, side 0x1001 (TOP_RIGHT) passes the TOP and
     * RIGHT tests, so topToTop and rightToRight become PARENT_ID.
     */
    public static ConstraintLayout.LayoutParams getParentSideParams(int width, int height, int side) {

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);

        if ((side & Side.LEFT) == Side.LEFT) {
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if ((side & Side.TOP) == Side.TOP) {
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if ((side & Side.RIGHT) == Side.RIGHT) {
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if ((side & Side.BOTTOM) == Side.BOTTOM) {
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        return params;
    }

    public static ConstraintLayout.LayoutParams getParentSideParams(Rect rect, int side) {
        return getParentSideParams(rect.width(), rect.height(), side);
    }
    public static ConstraintLayout.LayoutParams getParentSideParams(RectF rectF, int side) {
        return getParentSideParams((int) rectF.width(), (int) rectF.height(), side);
    }
    public static ConstraintLayout.LayoutParams getParentSideParams(AGRect rect, int side) {
        return getParentSideParams(rect.width(), rect.height(), side);
    }
    public static ConstraintLayout.LayoutParams getParentSideParams(AGRectF rectF, int side) {
        return getParentSideParams((int) rectF.width(), (int) rectF.height(), side);
    }

    /**
     * Holds the edge flags for getParentSideParams. Each edge has its own hex digit, so a
     * combination is the bitwise OR of its edges, and names that differ only in word order hold
     * equal values.
     */
    public static class Side {
        public static final int NONE = 0x000;

        public static final int TOP = 0x001;
        public static final int BOTTOM = 0x100;
        /**
         * VERTICAL has the same value as TOP_BOTTOM, and HORIZONTAL has the same value as
         * LEFT_RIGHT.
         */
        public static final int VERTICAL = 0x101;

        public static final int LEFT = 0x010;
        public static final int RIGHT = 0x1000;
        public static final int HORIZONTAL = 0x1010;

        public static final int TOP_LEFT = 0x011;
        public static final int LEFT_TOP = 0x011;

        public static final int TOP_RIGHT = 0x1001;
        public static final int RIGHT_TOP = 0x1001;

        public static final int BOTTOM_LEFT = 0x110;
        public static final int LEFT_BOTTOM = 0x110;

        public static final int BOTTOM_RIGHT = 0x1100;
        public static final int RIGHT_BOTTOM = 0x1100;

        public static final int TOP_BOTTOM = 0x101;
        public static final int BOTTOM_TOP = 0x101;

        public static final int LEFT_RIGHT = 0x1010;
        public static final int RIGHT_LEFT = 0x1010;

        public static final int TOP_BOTTOM_LEFT = 0x111;
        public static final int TOP_LEFT_BOTTOM = 0x111;
        public static final int LEFT_BOTTOM_TOP = 0x111;
        public static final int LEFT_TOP_BOTTOM = 0x111;
        public static final int BOTTOM_LEFT_TOP = 0x111;
        public static final int BOTTOM_TOP_LEFT = 0x111;

        public static final int TOP_BOTTOM_RIGHT = 0x1101;
        public static final int TOP_RIGHT_BOTTOM = 0x1101;
        public static final int RIGHT_BOTTOM_TOP = 0x1101;
        public static final int RIGHT_TOP_BOTTOM = 0x1101;
        public static final int BOTTOM_RIGHT_TOP = 0x1101;
        public static final int BOTTOM_TOP_RIGHT = 0x1101;

        public static final int LEFT_RIGHT_TOP = 0x1011;
        public static final int LEFT_TOP_RIGHT = 0x1011;
        public static final int TOP_LEFT_RIGHT = 0x1011;
        public static final int TOP_RIGHT_LEFT = 0x1011;
        public static final int RIGHT_LEFT_TOP = 0x1011;
        public static final int RIGHT_TOP_LEFT = 0x1011;

        public static final int LEFT_RIGHT_BOTTOM = 0x1110;
        public static final int LEFT_BOTTOM_RIGHT = 0x1110;
        public static final int BOTTOM_LEFT_RIGHT = 0x1110;
        public static final int BOTTOM_RIGHT_LEFT = 0x1110;
        public static final int RIGHT_LEFT_BOTTOM = 0x1110;
        public static final int RIGHT_BOTTOM_LEFT = 0x1110;

        /**
         * Sets all four edge bits, so with MATCH_PARENT sizes the view stretches over the whole
         * parent.
         */
        public static final int TOTAL = 0x1111;
    }

}
