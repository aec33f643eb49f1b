/*
 * Lays out adapter item views in a scroll view as a staggered grid: every item gets the column
 * width and its own measured height, and goes into the column whose bottom is currently smallest.
 * fillItems rebuilds all item views from the adapter whenever the adapter is set or reports a
 * change. The inner content group's onMeasure and onLayout repeat the same column choice, so each
 * view lands where fillItems counted it. Touch and scroll events become AbsListView-style scroll
 * callbacks, with null in place of the list view.
 */
package com.privodex.util.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.privodex.Moldiv.main.sub.MagazineListAdapter;

/**
 * A vertically scrolling grid whose items keep their own heights: each item goes to the column
 * whose bottom is highest so far (the leftmost on a tie).
 */
public class StaggeredGridView extends ScrollView {

    /**
     * Single child of the scroll view; holds one view per adapter position, in position order,
     * which notifyScroll relies on for its indices.
     */
    private final ViewGroup content;
    private ListAdapter adapter;
    private int columnCount = 2;
    /**
     * 0 or less means the width is derived from getBaseArea; a positive value is used as is.
     */
    private int columnWidth;
    private AbsListView.OnScrollListener onScrollListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Last state reported to the scroll listener, kept so setScrollState reports each change once.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Both callbacks rebuild every item view, since fillItems always starts from an empty content
     * group.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Measure and layout walk the children in the same order with the same shortest-column
        // rule, so a child is placed in the same column whose height onMeasure added it to.
        content = new ViewGroup(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int[] bottoms = new int[columnCount];
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Width is fixed to the item width and height is left unbounded, so each item
                    // reports its natural height.
                    child.measure(MeasureSpec.makeMeasureSpec(getItemWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int column = highestColumn(bottoms);
                    bottoms[column] += child.getMeasuredHeight();
                }
                int height = 0;
                for (int bottom : bottoms) height = Math.max(height, bottom);
                // Content height is the tallest column; e.g. columns ending at 900 and 1200 give
                // 1200, which is the range the scroll view can scroll over.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int[] bottoms = new int[columnCount];
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int column = highestColumn(bottoms);
                    // Columns start at multiples of the item width from the content's left, e.g.
                    // an item width of 520 puts column 1 at x = 520.
                    int left = column * getItemWidth();
                    child.layout(left, bottoms[column], left + child.getMeasuredWidth(), bottoms[column] + child.getMeasuredHeight());
                    bottoms[column] += child.getMeasuredHeight();
                }
            }
        };
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Picks the column with the smallest bottom, i.e. the one whose next item sits highest; strict
     * less-than keeps the leftmost on a tie, so bottoms {300, 300} give 0 and {500, 200} give 1.
     */
    private static int highestColumn(int[] bottoms) {
        int column = 0;
        for (int i = 1; i < bottoms.length; i++)
            if (bottoms[i] < bottoms[column]) column = i;
        return column;
    }

    private int getItemWidth() {
        // Example: a 1080 px wide view with 20 px padding on each side and 2 columns gives (1080 -
        // 40) / 2 = 520.
        return columnWidth > 0 ? columnWidth : (getBaseArea() - getPaddingLeft() - getPaddingRight()) / columnCount;
    }

    private void fillItems() {
        // Old views are dropped first, so a null adapter leaves the grid empty.
        content.removeAllViews();
        if (adapter == null) return;

        int[] bottoms = new int[columnCount];
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            int column = highestColumn(bottoms);
            // Tells the magazine adapter which column a position goes to before its view is made;
            // the rule matches onLayout's, so the column agrees as long as the view measures to
            // the same height there.
            if (adapter instanceof MagazineListAdapter) ((MagazineListAdapter) adapter).setMagazineList(i, column);
            final View view = adapter.getView(i, null, content);
            // Measured here only to advance the column bottoms for the next position's column
            // choice.
            view.measure(MeasureSpec.makeMeasureSpec(getItemWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            bottoms[column] += view.getMeasuredHeight();
            view.setOnClickListener(v -> {
                // The position is captured per item; the listener gets null for the parent view.
                if (onItemClickListener != null) onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
            });
            content.addView(view);
        }
        // Reports the visible range right after the rebuild, as the item count may have changed
        // without any scroll.
        notifyScroll();
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter first so its later changes no longer rebuild this grid.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fillItems();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // Re-measures and re-lays out the existing views; it does not rebuild them through
        // fillItems.
        content.requestLayout();
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        content.requestLayout();
    }

    /** Width the columns share (padding included); the screen width before the first layout. */
    public int getBaseArea() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    /** Top of the content relative to the top of this view: 0 or less once scrolled. */
    public int getDistanceToTop() {
        return -getScrollY();
    }

    /** Scrolls so that the content top lies at offset (0 or less). */
    public void setChildrenWithOffset(int offset) {
        scrollTo(0, -offset);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so a stream of ACTION_MOVE events reports touch scrolling
        // once.
        if (scrollState == state) return;
        scrollState = state;
        if (onScrollListener != null) onScrollListener.onScrollStateChanged(null, state);
    }

    private void notifyScroll() {
        if (onScrollListener == null) return;
        // Visible band in content coordinates; e.g. scrollY 300 and a height of 800 give 300 to
        // 1100.
        int top = getScrollY() - content.getTop(), bottom = top + getHeight();
        int first = -1, last = -1;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // A child counts when any part of it overlaps the band; first and last are child
            // indices, so in a staggered layout the span between them can include children that
            // are off screen.
            if (child.getBottom() > top && child.getTop() < bottom) {
                if (first < 0) first = i;
                last = i;
            }
        }
        // With nothing visible the first index is reported as 0 with a count of 0; otherwise the
        // count is last - first + 1.
        onScrollListener.onScroll(null, Math.max(first, 0), first < 0 ? 0 : last - first + 1, adapter != null ? adapter.getCount() : 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the state is fling until the polling below sees the scroll position stop
            // changing.
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            post(new Runnable() {
                // Starts at -1 so the first run normally records the position and checks again a
                // frame later rather than going idle at once.
                private int lastY = -1;

                @Override
                public void run() {
                    // Idle once a frame passes without movement.
                    if (getScrollY() == lastY) setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    else { lastY = getScrollY(); postDelayed(this, 16); }
                }
            });
        }
        // The event is still handed to ScrollView, which performs the actual scrolling and
        // flinging.
        return super.onTouchEvent(event);
    }
}
