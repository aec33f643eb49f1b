/*
 * Translates points and rectangles between the coordinate spaces of two views, using the
 * difference of their on-screen positions. It also finds the deepest child under a point by
 * walking a view tree. getLocatedView uses convertPoint to carry the point into each child's space
 * as it descends. It stops at TransformView children, which do their own hit test.
 */
package com.privodex.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ui.transform.TransformView;

public class GeometryUtil {

    /**
     * Adds start's screen position minus end's, turning a point relative to start into one
     * relative to end. With start at screen (100,200), end at (40,50) and point (10,10), the
     * result is (70,160).
     */
    public static AGPoint convertPoint(AGPoint point, View start, View end) {

        int[] start_vc = new int[2];
        int[] end_vc = new int[2];

        start.getLocationOnScreen(start_vc);
        end.getLocationOnScreen(end_vc);

        return new AGPoint(
                start_vc[0] - end_vc[0] + point.x,
                start_vc[1] - end_vc[1] + point.y
        );
    }

    public static AGPointF convertPointF(AGPointF point, View start, View end) {

        int[] start_vc = new int[2];
        int[] end_vc = new int[2];

        start.getLocationOnScreen(start_vc);
        end.getLocationOnScreen(end_vc);

        return new AGPointF(
                start_vc[0] - end_vc[0] + point.x,
                start_vc[1] - end_vc[1] + point.y
        );
    }

    /**
     * Shifts all four edges by the same offset as convertPoint, so width and height are kept.
     */
    public static AGRect convertRect(AGRect rect, View start, View end) {

        int[] start_vc = new int[2];
        int[] end_vc = new int[2];

        start.getLocationOnScreen(start_vc);
        end.getLocationOnScreen(end_vc);

        int left = start_vc[0] - end_vc[0];
        int top = start_vc[1] - end_vc[1];

        return new AGRect(rect.left() + left, rect.top() + top,
                rect.right() + left, rect.bottom() + top);
    }

    /**
     * Uses the same offset as convertRect, but takes an integer rectangle and returns the float
     * type.
     */
    public static AGRectF convertRectF(AGRect rect, View start, View end) {

        int[] start_vc = new int[2];
        int[] end_vc = new int[2];

        start.getLocationOnScreen(start_vc);
        end.getLocationOnScreen(end_vc);

        int left = start_vc[0] - end_vc[0];
        int top = start_vc[1] - end_vc[1];

        return new AGRectF(rect.left() + left, rect.top() + top,
                rect.right() + left, rect.bottom() + top);
    }

    public static View getLocatedView(ViewGroup parentView, AGPoint point) {
        return getLocatedView(parentView, point, null);
    }

    public static View getLocatedView(ViewGroup parentView, AGPoint point, Rect offset) {
        return getLocatedView(parentView, point, offset, false);
    }

    /**
     * Children are scanned from last to first, so the one drawn on top wins when siblings overlap.
     * If no child contains the point, parentView itself is returned.
     */
    public static View getLocatedView(ViewGroup parentView, AGPoint point,
                                      Rect offset, boolean allowVisibleView) {

        // Child 뷰를 역순으로 loop.
        for (int i = parentView.getChildCount() - 1; 0 <= i; i--) {

            View child = parentView.getChildAt(i);

            // With allowVisibleView false every child is tested; with true, only children that are
            // VISIBLE and have alpha exactly 1.0.
            if ((allowVisibleView == false ||
                    (child.getVisibility() == View.VISIBLE && 1.0 == child.getAlpha()))) {

                AGRect rect = new AGRect(child);

                // The offset edges are added to the child's bounds, so a negative left or top and
                // a positive right or bottom enlarge the hit area.
                if (offset != null) {
                    rect.setRight(rect.right() + offset.right);
                    rect.setLeft(rect.left() + offset.left);
                    rect.setTop(rect.top() + offset.top);
                    rect.setBottom(rect.bottom() + offset.bottom);
                }

                // A TransformView answers the hit test itself with the point still in parent
                // coordinates, and it is returned without descending.
                if (TransformView.class.isAssignableFrom(child.getClass())) {
                    if (((TransformView) child).containsPoint(point)) {
                        return child;
                    }
                } else {
                    // 해당 View 가 존재하는 View 일 경우.
                    if (rect.contains(point)) {

                        AGPoint new_point = convertPoint(point, parentView, child);

                        if (ViewGroup.class.isAssignableFrom(child.getClass())) {

                            // The recursive call uses the two-argument form, so deeper levels test
                            // every child with no offset.
                            return getLocatedView((ViewGroup) child, new_point);
                        }
                        else {
                            return child;
                        }
                    }
                }
            }
        }

        return parentView;
    }

    // translationY 등에 분별하지 않고 View 의 위치.
    public static AGPoint getOrigin(View view) {
        return new AGPoint(view.getLeft(), view.getTop());
    }
}
