/*
 * Static helpers for Android view trees. Recursive walks report every descendant to a callback,
 * children before their parent, or every ancestor, topmost first. Other helpers read sizes that
 * fall back from laid-out to measured values, search ancestors by class-name substring or by level
 * count, re-measure and log, and detach a view. The methods share no state. Several build on
 * getParentViewGroup(View), which yields null for a missing or non-ViewGroup parent, and that null
 * ends each upward climb.
 */
package com.privodex.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.lang.Log;

import java.util.concurrent.atomic.AtomicReference;

public class UIUtil {

    private static final String TAG = "UIUtil";

    /**
     * Passed to the tag callbacks when a view's tag is missing or is not a String, so callers
     * can't tell those two cases apart.
     */
    public static final String NO_TAG = "";

    /**
     * Sets the frame directly from the params, without a layout pass: margin params place the view
     * at (leftMargin, topMargin), and other params place it at the origin. Width and height are
     * used as raw numbers, so MATCH_PARENT (-1) with leftMargin 10 gives right 9.
     */
    public static void changeLeftTopRightBottom(View view, ViewGroup.LayoutParams params) {

        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) params;
            view.setLeft(l.leftMargin);
            view.setTop(l.topMargin);
            view.setRight(l.leftMargin + l.width);
            view.setBottom(l.topMargin + l.height);
        } else {
            view.setLeft(0);
            view.setTop(0);
            view.setRight(params.width);
            view.setBottom(params.height);
        }
    }

    public interface UIUtilViewEnumerable {
        public void enumerateView(View view, int id);
    }
    /**
     * Depth-first and post-order: each child subtree is reported before its parent, so the
     * starting view is reported last. The id is getId(), which is View.NO_ID when unset. A null
     * start reports nothing.
     */
    public static void enumerateChild(View view, UIUtilViewEnumerable enumerable) {

        if ( view instanceof ViewGroup ) {
            for ( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) {
                View child = ((ViewGroup) view).getChildAt(i);
                enumerateChild(child, enumerable);
            }

        }

        if (view != null) enumerable.enumerateView(view, view.getId());

    }

    /**
     * Same walk, but the second callback argument is the depth instead of the id: the start view
     * gets parentIndex and each level below adds one, so starting at 0 a grandchild gets 2.
     */
    public static void enumerateChildForParentIndex(View view, UIUtilViewEnumerable enumerable, int parentIndex) {

        if ( view instanceof ViewGroup ) {
            for ( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) {
                View child = ((ViewGroup) view).getChildAt(i);
                enumerateChildForParentIndex(child, enumerable, parentIndex + 1);
            }

        }

        if (view != null) enumerable.enumerateView(view, parentIndex);

    }

    public interface UIUtilViewTagEnumerable {
        public void enumerateView(View view, int id, String tag);
    }
    /**
     * Same post-order walk, also reporting the view's tag when it is a String and NO_TAG
     * otherwise.
     */
    public static void enumerateChild(View view, UIUtilViewTagEnumerable enumerable) {

        if ( view instanceof ViewGroup ) {
            for ( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) {
                View child = ((ViewGroup) view).getChildAt(i);
                enumerateChild(child, enumerable);
            }

        }

        if (view.getTag() != null && view.getTag() instanceof String)
            enumerable.enumerateView(view, view.getId(), (String) view.getTag());

        else
            enumerable.enumerateView(view, view.getId(), NO_TAG);

    }

    public interface UIUtilViewStubTagEnumerable {
        public void enumerateView(View view, ViewStub stub, int id, String tag);
    }
    public static void enumerateChild(View view, UIUtilViewStubTagEnumerable enumerable) {

        if ( view instanceof ViewGroup ) {
            for ( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) {
                View child = ((ViewGroup) view).getChildAt(i);
                enumerateChild(child, enumerable);
            }

        }

        // Non-null only when the reported view is itself a ViewStub; for every other view the
        // callback gets null.
        ViewStub stub = null;
        if (view instanceof ViewStub) stub = (ViewStub) view;

        if (view.getTag() != null && view.getTag() instanceof String)
            enumerable.enumerateView(view, stub, view.getId(), (String) view.getTag());

        else
            enumerable.enumerateView(view, stub, view.getId(), NO_TAG);

    }

    public interface UIUtilViewParentEnumerable {
        public void enumerateViewParent(ViewParent parent);
    }
    /**
     * Recurses to the topmost parent before calling back, so ancestors arrive from the root down
     * and the given parent comes last. A null parent reports nothing.
     */
    public static void enumerateParent(ViewParent parent, UIUtilViewParentEnumerable enumerable) {
        if ( parent != null ) {

            if (parent.getParent() != null)
                enumerateParent(parent.getParent(), enumerable);

            enumerable.enumerateViewParent(parent);

        }
    }

    /**
     * Prefers the laid-out width and falls back to the measured width, which covers views that are
     * measured but not yet laid out. Returns 0 for null, or when both are 0.
     */
    public static int getViewWidth(View view) {

        if ( view == null ) return 0;

        if ( view.getWidth() > 0 )
            return view.getWidth();

        else if ( view.getMeasuredWidth() > 0 )
            return view.getMeasuredWidth();

        else
            return 0;
    }

    public static int getViewHeight(View view) {

        if ( view == null ) return 0;

        if ( view.getHeight() > 0 )
            return view.getHeight();

        else if ( view.getMeasuredHeight() > 0 )
            return view.getMeasuredHeight();

        else
            return 0;
    }

    /**
     * Null when the view is null or detached, or when its parent is only a ViewParent and not a
     * ViewGroup.
     */
    public static ViewGroup getParentViewGroup(View view) {

        if ( view == null ) return null;

        ViewParent viewParent = view.getParent();
        if ( viewParent == null ) return null;

        if ( viewParent instanceof ViewGroup )
            return (ViewGroup) viewParent;

        else
            return null;
    }

    /**
     * Starts at the direct parent, never the view itself, and climbs until a parent's fully
     * qualified class name contains className. The test is a substring match, so "Layout" hits any
     * class with that text in its name. Returns null if the chain ends first.
     */
    public static ViewGroup getParentViewGroup(View view, String className) {

        if ( view == null ) return null;

        ViewGroup viewGroup = getParentViewGroup(view);
        if ( viewGroup == null ) return null;

        if ( viewGroup.getClass().getName().contains(className) )
            return viewGroup;

        else
            return getParentViewGroup(viewGroup, className);
    }

    /**
     * Climbs one level per step: 1 gives the direct parent and 2 the grandparent, while 0 or less
     * returns null. Once a step yields null, every later step stays null, so asking past the top
     * returns null.
     */
    public static ViewGroup getParentViewGroup(View view, int parent) {

        ViewGroup viewGroup = null;

        if ( view != null ) {

            for (int i = 0; i < parent; i++) {
                viewGroup = getParentViewGroup(view);
                view = viewGroup;
            }

        }

        return viewGroup;
    }

    /**
     * Unlike getParentViewGroup(View, String), this tests the given parent itself as well as its
     * ancestors.
     */
    public static View getParentView(ViewParent parent, String viewName, AtomicReference<AGPointF> offset) {

        if ( parent != null ) {

            if ( parent instanceof View) {
                View view = (View) parent;

                // Adds each visited view's left and top to the point before the name test, so the
                // matched view's own position is included. For example, parents at (10,20) and
                // (5,0) with a start of (0,0) give (15,20). This only runs when offset already
                // holds a point, and it still changes the point when nothing matches.
                if ( offset != null && offset.get() != null )
                    offset.set(new AGPointF(offset.get().x + view.getLeft(), offset.get().y + view.getTop()));

                if ( view.getClass().getName().contains(viewName) )
                    return view;
            }

            return getParentView(parent.getParent(), viewName, offset);
        }

        return null;
    }

    public static void logMeasuredSize(View view) {
        // Passes an empty message, so the log line gets a trailing space; only a null message adds
        // nothing.
        logMeasuredSize(view, "");
    }

    public static void logMeasuredSize(View view, String message) {

        String logMessage = "logMeasuredSize [" + view.getClass().getSimpleName() + "] m-size:" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight() + " size:" + view.getWidth() + "x" + view.getHeight();

        if ( message != null )
            logMessage += " " + message;

        Log.logInfo(logMessage);
    }

    /**
     * Re-measures each direct child from its layout params: pixel sizes give EXACTLY specs, and
     * match/wrap sizes are resolved against the parent's measured size. A child
     * without params is measured as 0x0.
     */
    public static void measureCheckChildren(ViewGroup parent) {
        for ( int i = 0; i < parent.getChildCount(); i++ ) {

            View view = parent.getChildAt(i);

            Log.logInfo("view.getMeasuredWidthAndState():" + view.getMeasuredWidthAndState());
            Log.logInfo("view.getMeasuredHeightAndState():" + view.getMeasuredHeightAndState());

            // getChildMeasureSpec takes the parent's padding off first. With the parent measured
            // 300 wide and 10+10 padding, MATCH_PARENT gives EXACTLY 280, WRAP_CONTENT gives
            // AT_MOST 280 and 50 gives EXACTLY 50. Child margins are not subtracted.
            if ( view.getLayoutParams() != null )
                view.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                                parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width),
                        ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.EXACTLY),
                                parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height));

            else
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

        }
    }

    /**
     * Logs from the given parent up to the top of the chain. Each ViewGroup is logged with its
     * children and grandchildren and their global visible rectangles, and any non-ViewGroup parent
     * by class name only.
     */
    public static void printAllViewParentTrees(ViewParent parent) {

        ViewParent lastParent = null;

        while ( parent != null ) {

            lastParent = parent;

            if ( parent instanceof ViewGroup ) {

                ViewGroup viewGroup = (ViewGroup) parent;
                Log.logInfo("GROUP CLASS > " + viewGroup.getClass().getName());

                // loop child
                for ( int i = 0; i < viewGroup.getChildCount(); i++ ) {

                    View child = viewGroup.getChildAt(i);

                    // create Rect
                    Rect rect = new Rect();
                    child.getGlobalVisibleRect(rect);

                    // child class
                    Log.logInfo("- CHILD CLASS > " + child.getClass().getName());
                    Log.logInfo("-       RECT =" + rect);

                    // loop child's child
                    if ( child instanceof ViewGroup ) {
                        for ( int j = 0; j < ((ViewGroup) child).getChildCount(); j++ ) {

                            View chchild = ((ViewGroup) child).getChildAt(j);

                            // create Rect
                            Rect rect2 = new Rect();
                            chchild.getGlobalVisibleRect(rect2);

                            // child class
                            Log.logInfo("-- CHILD CLASS > " + chchild.getClass().getName());
                            Log.logInfo("--      RECT =" + rect2);

                        }
                    }

                }

            } else {
                Log.logInfo("PARENT CLASS > " + parent.getClass().getName());
            }

            // set next parent
            parent = parent.getParent();

        }

        // check root
        if ( lastParent != null )
            if ( lastParent.getClass().getSimpleName().contains("ViewRoot") ) {
            }

    }

    /**
     * Returns true only when the view had a ViewGroup parent and was removed from it; a null or
     * detached view gives false.
     */
    public static boolean removeFromParent(View view) {
        if ( view != null ) {

            // get parent view group
            ViewGroup parentGroup = UIUtil.getParentViewGroup(view);

            if ( parentGroup != null ) {

                // remove child
                parentGroup.removeView(view);

                return true;
            }

        }

        return false;
    }

}
