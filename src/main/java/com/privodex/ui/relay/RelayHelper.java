/*
 * Tells Callback children which horizontal slice of themselves falls inside a visible window given
 * in the parent's coordinates. relayLayoutHorizontalScrollChanged starts a pass from a scroll
 * offset. relayLayoutHorizontalChildChanged then walks the children, calling onRelayLayoutFront on
 * each, recursing into ViewGroup children with the window shifted into their coordinates while
 * RepeatMode allows, and finally calling onRelayLayoutBack. Starting from TWICE reaches three
 * levels of children below the scroll view.
 */
package com.privodex.ui.relay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class RelayHelper {

    private final static String TAG = "RelayHelper";

    public static void relayLayoutHorizontalChildChanged(ViewGroup parent, int startX, int width, RepeatMode repeatMode) {
        if (parent instanceof ChildMarginAdapter) {
            ChildMarginAdapter adapter = (ChildMarginAdapter) parent;
            int marginLeft = adapter.getRelayChildMarginLeft();
            int marginRight = adapter.getRelayChildMarginRight();
            // A parent with child margins widens the window, then clamps it to its own width; for
            // example startX 100, width 300 and margins 20 and 30 give startX 80, width 350.
            startX -= marginLeft;
            width += marginLeft + marginRight;

            if (startX < 0) startX = 0;
            if (width > parent.getMeasuredWidth()) width = parent.getMeasuredWidth();
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof Callback) {
                int measuredWidth = child.getMeasuredWidth();

                // Children before or after the window get an empty slice pinned at their left edge
                // (0) or right edge (measuredWidth), and no recursion.
                if (startX > child.getRight()) {
                    // Child lies entirely before the visible range
                    ((Callback) child).onRelayLayoutFront(0, 0, 0, child.getMeasuredHeight(), 0, 0, 0, child.getMeasuredHeight());
                    ((Callback) child).onRelayLayoutBack(0, 0, 0, child.getMeasuredHeight(), 0, 0, 0, child.getMeasuredHeight());

                    continue;
                } else if (startX + width < child.getLeft()) {
                    // Child lies entirely after the visible range
                    ((Callback) child).onRelayLayoutFront(measuredWidth, 0, measuredWidth, child.getMeasuredHeight(), measuredWidth, 0, measuredWidth, child.getMeasuredHeight());
                    ((Callback) child).onRelayLayoutBack(measuredWidth, 0, measuredWidth, child.getMeasuredHeight(), measuredWidth, 0, measuredWidth, child.getMeasuredHeight());

                    continue;
                }

                // Example: left 200, measured width 300, startX 250 and width 400 give relStart 50
                // and relStop 450, clamped to 300, so the slice is 50..300 of 0..300.
                int relStartX = startX - child.getLeft();
                int relStopX = relStartX + width;

                if(child instanceof CurrentMarginAdapter) {
                    relStartX -= ((CurrentMarginAdapter) child).getRelayCurrentMarginLeft();
                    relStopX += ((CurrentMarginAdapter) child).getRelayCurrentMarginRight();
                }

                if (relStartX < 0) relStartX = 0;
                if (relStopX > measuredWidth) relStopX = measuredWidth;

                ((Callback) child).onRelayLayoutFront(relStartX, 0, relStopX, child.getMeasuredHeight(), 0, 0, measuredWidth, child.getMeasuredHeight());
                if (repeatMode != RepeatMode.NO) {
                    // Recursion passes the slice in the child's own coordinates, which match its
                    // children's getLeft values.
                    if (child instanceof ViewGroup)
                        relayLayoutHorizontalChildChanged((ViewGroup) child, relStartX, relStopX - relStartX, repeatMode.next());
                }

                ((Callback) child).onRelayLayoutBack(relStartX, 0, relStopX, child.getMeasuredHeight(), 0, 0, measuredWidth, child.getMeasuredHeight());
            }

        }
    }

    public static void relayLayoutHorizontalScrollChanged(HorizontalScrollView scrollView, int x) {
        int totalWidth = scrollView.getMeasuredWidth();
        int maxScrollX = 0;
        if(scrollView.getChildCount() > 0) {
            maxScrollX = Math.max(0, scrollView.getChildAt(0).getWidth() - (scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight()));
        }

        // Example: content 1000 wide in a 400 view with no padding gives maxScrollX 600; offsets
        // outside 0..600, as during overscroll, are ignored.
        if (x < 0 || x > maxScrollX) return;

        relayLayoutHorizontalChildChanged(scrollView, x, totalWidth, RepeatMode.TWICE);
    }

    public enum RepeatMode {
        NO, ALWAYS, ONCE, TWICE;

        /**
         * ALWAYS recurses without limit, TWICE steps down to ONCE, and ONCE or NO end recursion.
         */
        public RepeatMode next() {
            if (this == ALWAYS) return ALWAYS;
            if (this == TWICE) return ONCE;

            return NO;
        }
    }

    public interface ChildMarginAdapter {
        int getRelayChildMarginLeft();
        int getRelayChildMarginRight();
    }

    public interface CurrentMarginAdapter {
        int getRelayCurrentMarginLeft();
        int getRelayCurrentMarginRight();
    }

    /**
     * virtual is the visible slice and actual is the child's whole local bounds; Front fires
     * before descendants, Back after.
     */
    public interface Callback {
        void onRelayLayoutFront(int virtualLeft, int virtualTop, int virtualRight, int virtualBottom, int actualLeft, int actualTop, int actualRight, int actualBottom);
        void onRelayLayoutBack(int virtualLeft, int virtualTop, int virtualRight, int virtualBottom, int actualLeft, int actualTop, int actualRight, int actualBottom);
    }

}
