/*
 * Static helpers that express a view's bounds in several coordinate spaces and place views by
 * those bounds. Raw and cutout rects start from the global visible rect and are shifted by offsets
 * from GlobalFeature. Window rects start from getLocationInWindow and are raised by the window
 * inset top. Parent rects use getX/getY. The float versions do the work, and the Rect versions
 * wrap or round them. getFitRect aspect-fits a ratio inside a rect, and the layoutValue overloads
 * converge on two variants that centre a view on a point.
 */
package com.privodex.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalFeature;

public class PositionUtil {

    private static final String TAG = "PositionUtil";

    public static Rect getCutoutRect(View view) {

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // getOffsetRect's return value replaces rect, so the caller gets whatever rect it
        // produces.
        rect = GlobalFeature.getCutoutInset().getOffsetRect(rect);

        return rect;

    }

    public static RectF getCutoutRectF(View view) {
        return new RectF(getCutoutRect(view));
    }



    public static RectF getFitRect(Rect position, int fitWidth, int fitHeight) {
        return getFitRect(new RectF(position), fitWidth, fitHeight);
    }

    /**
     * Returns the largest rect with the ratio fitWidth:fitHeight that fits inside position,
     * centred on the axis with spare room. For example, position (0, 0, 200, 100) has ratio 2, and
     * a 100x100 fit has ratio 1. That takes the else branch: height 100, width 100, x = (200 -
     * 100) / 2 = 50, giving (50, 0, 150, 100). The fitted dimension is truncated to a whole
     * number.
     */
    public static RectF getFitRect(RectF position, int fitWidth, int fitHeight) {

        float ratio = position.width() / position.height();
        float fitRatio = (float)fitWidth / (float)fitHeight;

        float positionX = 0;
        float positionY = 0;
        float width = 0, height = 0;

        // Fit Ratio or Rotated
        if (ratio < fitRatio) {
            positionX = position.left;
            width = position.width();
            height = (int)(width / fitRatio);
            positionY = position.top + (position.height() - height) / 2;
        } else {
            positionY = position.top;
            height = position.height();
            width = (int)(height * fitRatio);
            positionX = position.left + (position.width() - width) / 2;
        }

        RectF fitRect = new RectF(positionX, positionY, positionX + width, positionY + height);

        return fitRect;

    }

    public static RectF getFitRectOnParent(View view, int fitWidth, int fitHeight) {
        RectF position = getRectFOnParent(view);
        return getFitRect(position, fitWidth, fitHeight);
    }



    private static PointF getPointF(Point point) {

        PointF floatPoint = new PointF();

        floatPoint.x = point.x;
        floatPoint.y = point.y;

        return floatPoint;
    }

    /**
     * Event coordinates are relative to the view, so adding the raw rect's top-left moves the
     * touch into the same raw space as getRawRect.
     */
    public static PointF getRawPointF(View view, MotionEvent event) {

        PointF point = new PointF();
        Rect rect = getRawRect(view);

        point.x = event.getX() + rect.left;
        point.y = event.getY() + rect.top;

        return point;
    }

    public static Rect getRawRect(View view) {

        Rect rect = new Rect();
        // The global visible rect covers only the on-screen part of the view, so for a partly
        // clipped view its left/top is the visible corner, not the view's origin.
        view.getGlobalVisibleRect(rect);

        Point rawOffset = GlobalFeature.getRawOffset();
        rect.offset(rawOffset.x, rawOffset.y);

        return rect;
    }

    public static RectF getRawRectF(View view) {
        return new RectF(getRawRect(view));
    }

    public static RectF getRawRectFOnParent(View view, View parent) {
        return new RectF(getRawRectOnParent(view, parent));
    }

    public static Rect getRawRectOnParent(View view, View parent) {

        Rect childRect = getRawRect(view);
        Rect parentRect = getRawRect(parent);
        // Both rects carry the same raw offset, so subtracting the parent's corner cancels it and
        // leaves the child relative to the parent's visible top-left.
        childRect.offset(-parentRect.left, -parentRect.top);

        return childRect;
    }

    public static Rect getRect(int x, int y, int width, int height) {
        return new Rect(x, y, x + width, y + height);
    }

    public static RectF getRectF(float x, float y, float width, float height) {
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * Size includes scaleX/scaleY, and the window inset top shifts top and bottom together. If an
     * exception is thrown, the rect is returned with only the fields set so far, all zero if it
     * failed first.
     */
    public static RectF getRectFInWindow(View view) {

        RectF rect = new RectF();
        int[] offsets = new int[2];

        try {

            view.getLocationInWindow(offsets);
            rect.left = offsets[0];
            rect.top = offsets[1];

            rect.right = rect.left + (view.getWidth() * view.getScaleX());
            rect.bottom = rect.top + (view.getHeight() * view.getScaleY());

            if (GlobalFeature.hasWindowInset()) {
                rect.top -= GlobalFeature.getWindowInsetTop();
                rect.bottom -= GlobalFeature.getWindowInsetTop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rect;
    }

    public static RectF getRectFOnParent(View view) {

        RectF rect = new RectF();

        try {

            // getX/getY include translation, so an animated offset moves this rect too.
            rect.left = view.getX();
            rect.top = view.getY();

            rect.right = rect.left + (view.getWidth() * view.getScaleX());
            rect.bottom = rect.top + (view.getHeight() * view.getScaleY());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rect;
    }

    public static Rect getRectInWindow(View view) {

        Rect rect = new Rect();
        // Each edge is rounded to the nearest integer rather than truncated.
        getRectFInWindow(view).round(rect);

        return rect;
    }

    public static Rect getRectOnParent(View view) {

        Rect rect = new Rect();
        getRectFOnParent(view).round(rect);

        return rect;
    }

    public static void layoutValue(View view, float width, float height, Point offset) {
        layoutValue(view, new RectF(0, 0, width, height), getPointF(offset));
    }

    public static void layoutValue(View view, float width, float height, PointF offset) {
        layoutValue(view, new RectF(0, 0, width, height), offset);
    }

    public static void layoutValue(View view, Point offset) {
        layoutValue(view, getPointF(offset));
    }

    /**
     * Centres the view on offset using its measured size, so it needs a measure pass first. For
     * example, a 40x20 measured view at offset (100, 50) is laid out at (80, 40, 120, 60).
     */
    public static void layoutValue(View view, PointF offset) {
        int left = (int) (offset.x - view.getMeasuredWidth() / 2.0f);
        int top = (int) (offset.y - view.getMeasuredHeight() / 2.0f);

        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    public static void layoutValue(View view, Rect bound) {
        view.layout(bound.left, bound.top, bound.right, bound.bottom);
    }

    public static void layoutValue(View view, Rect bound, Point offset) {
        layoutValue(view, new RectF(bound), getPointF(offset));
    }

    public static void layoutValue(View view, RectF bound) {
        view.layout((int)bound.left, (int)bound.top, (int)bound.right, (int)bound.bottom);
    }

    /**
     * Places a view of bound's size with its centre at (bound.left + offset.x, bound.top +
     * offset.y). With bound (0, 0, 40, 20) and offset (100, 50), left = 0 + 100 - 20 = 80 and top
     * = 40, giving (80, 40, 120, 60).
     */
    public static void layoutValue(View view, RectF bound, PointF offset) {

        int left = (int) (bound.left + offset.x - bound.width() / 2.0f);
        int top = (int) (bound.top + offset.y - bound.height() / 2.0f);

        view.layout(left, top, (int)(left + bound.width()), (int)(top + bound.height()));
    }

    /**
     * Minimums are set before measuring so the UNSPECIFIED pass can take them into account. The
     * PointF layoutValue then reads the measured size.
     */
    public static void measureValue(View view, float width, float height) {
        view.setMinimumWidth((int)width);
        view.setMinimumHeight((int)height);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }
}
