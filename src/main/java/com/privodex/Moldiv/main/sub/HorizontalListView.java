/*
 * Lays out adapter views in a row and scrolls them by rebuilding children on each layout pass.
 * Gestures, flings, scrollTo and isMove only change the target offset mNextX and request a layout.
 * onLayout clamps that target and computes dx = mCurrentX - mNextX. It then drops children that dx
 * pushes off screen, adds adapter views to fill the gaps, shifts everything by dx, and commits
 * mCurrentX. Views that leave the screen are queued and handed back to the adapter as convert
 * views.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontally scrolling list: adapter views side by side, vertically centred, recycled once they
 * leave the view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Where the items sit while all of them fit: at the left, centred in this view, or centred in
     * the parent.
     */
    public enum LIST_ALIGN { LEFT, CENTER_SELF, CENTER_PARENT }

    /** When set, the next layout scrolls to item move_position and clears it. */
    public boolean isMove;
    /**
     * Jump targets are computed as move_position * single_size, which assumes every item has the
     * same width.
     */
    public int move_position;
    /** Width of one item, set when an item is measured. */
    public int single_size;
    /** Current scroll offset in pixels. */
    public int mCurrentX;

    /**
     * Target offset for the next layout pass; mCurrentX catches up to it at the end of onLayout.
     */
    private int mNextX;
    /**
     * Largest allowed offset. It stays Integer.MAX_VALUE until fillList places the last adapter
     * item, so until then only the left bound applies.
     */
    private int mMaxX;
    /**
     * Adapter index of the item just left of the first child; -1 means item 0 is on screen.
     */
    private int mLeftViewIndex;
    /**
     * Adapter index one past the last child.
     */
    private int mRightViewIndex;
    /**
     * Left edge of the first child in this view's coordinates, zero or negative.
     */
    private int mDisplayOffset;
    private boolean mDataChanged;
    private LIST_ALIGN align = LIST_ALIGN.LEFT;
    private ListAdapter mAdapter;
    /**
     * Views removed while scrolling, reused by the next getView call as its convert view.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A data change keeps the scroll position, because onLayout rebuilds the children at
            // the old offset; invalidation instead resets to the start.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling, so touching the list holds it in place.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a rightward swipe moves toward smaller offsets; the
                // fling is bounded to 0..mMaxX.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls toward later
                // items.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Child i is adapter item mLeftViewIndex + 1 + i; with mLeftViewIndex 2, a
                        // tap on the second child (i = 1) reports position 4.
                        int position = mLeftViewIndex + 1 + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
        clear();
    }

    private void clear() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
    }

    public void setAlign(LIST_ALIGN align) {
        this.align = align;
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Drops all item views and goes back to the start. */
    public synchronized void reset() {
        clear();
        mScroller.forceFinished(true);
        // Views dropped here are not queued for reuse.
        removeAllViewsInLayout();
        requestLayout();
    }

    /** Index of the first visible item. */
    public int getLeftViewIndex() {
        return mLeftViewIndex + 1;
    }

    /** Index of the last visible item. */
    public int getRightViewIndex() {
        return mRightViewIndex - 1;
    }

    /** Scrolls smoothly to the offset x. */
    public synchronized void scrollTo(int x) {
        // Each later layout reads the scroller's current x into mNextX, so the scroll advances one
        // layout pass at a time.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    /** Makes this view exactly as wide as all its items. */
    public void resizeWidthWrapContent() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        measureFirstItem();
        // Example: single_size 120 with 5 items gives a width of 600.
        getLayoutParams().width = single_size * mAdapter.getCount();
        requestLayout();
    }

    private void measureFirstItem() {
        // Borrows a recycled view for measuring, then queues it again so it is not lost.
        View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
        measureItem(child);
        mRemovedViewQueue.offer(child);
    }

    private void addAndMeasureChild(View child, int viewPos) {
        // addViewInLayout with true skips the extra layout request that adding a child during
        // onLayout would otherwise trigger.
        addViewInLayout(child, viewPos, child.getLayoutParams() != null ? child.getLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        measureItem(child);
    }

    /** Measures an item at its own layout size, no higher than this view. */
    private void measureItem(View child) {
        LayoutParams params = child.getLayoutParams();
        int width = params != null ? params.width : LayoutParams.WRAP_CONTENT;
        int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
        // Before the first layout the height is 0, so the height is left unspecified instead of
        // capped.
        int heightSpec = getHeight() > 0 ? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED;
        child.measure(getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0, width), getChildMeasureSpec(heightSpec, 0, height));
        // Every measured item overwrites single_size, so it holds the width of the last item
        // measured.
        single_size = child.getMeasuredWidth();
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            int oldCurrentX = mCurrentX;
            clear();
            removeAllViewsInLayout();
            // All children are rebuilt from item 0, and the old offset is restored as the target,
            // so dx shifts them back into view in this same pass.
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        if (isMove) {
            isMove = false;
            if (single_size == 0 && mAdapter.getCount() > 0) {
                measureFirstItem();
            }
            // Example: move_position 3 with single_size 120 gives an offset of 360.
            mNextX = move_position * single_size;
        }
        // Hitting either bound also stops the scroller, so a fling does not keep pushing past an
        // end.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // Example: mCurrentX 200 and mNextX 150 give dx 50, which moves the children 50 px right.
        int dx = mCurrentX - mNextX;
        // Removal runs before filling, so views freed by this scroll are available for reuse when
        // the gaps are filled.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        // While the scroller is still running, another layout is posted, so the animation advances
        // one step per pass.
        if (!mScroller.isFinished() || mNextX > mMaxX) {
            post(this::requestLayout);
        }
    }

    private void fillList(int dx) {
        int rightEdge = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            rightEdge += getChildAt(i).getMeasuredWidth();
        }
        // rightEdge is the unshifted right edge of the last child; adding dx tests where it will
        // land after this pass.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // Offset at which the last item's right edge meets this view's right edge.
                // Example: mCurrentX 0, rightEdge 900 and width 600 give 300; it is 0 when
                // everything fits.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }

        int leftEdge = mDisplayOffset;
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            // Each prepended item moves mDisplayOffset left by its width, so the offset stays the
            // first child's left edge.
            mDisplayOffset -= child.getMeasuredWidth();
            mLeftViewIndex--;
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            // The removed child's width moves the start right, so the remaining children keep
            // their positions.
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        mDisplayOffset += dx;
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        int left = mDisplayOffset;
        // While every item is shown the free room is split according to the alignment.
        if (align != LIST_ALIGN.LEFT && mLeftViewIndex == -1 && mRightViewIndex == mAdapter.getCount()) {
            if (align == LIST_ALIGN.CENTER_PARENT && getParent() instanceof View) {
                // Centres on the parent, then converts to this view's coordinates. Example: parent
                // width 1000, total 400 and getLeft 100 give (600 / 2) - 100 = 200.
                left += Math.max(0, (((View) getParent()).getWidth() - total) / 2 - getLeft());
            } else {
                left += Math.max(0, (getWidth() - total) / 2);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Items taller than the view are pinned to the top rather than given a negative top.
            int childTop = Math.max(0, (getHeight() - height) / 2);
            child.layout(left, childTop, left + width, childTop + height);
            left += width;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The non-short-circuit | sends every event both to the children and to the gesture
        // detector, which needs the whole stream to recognise scrolls, flings and taps.
        return super.dispatchTouchEvent(ev) | mGesture.onTouchEvent(ev);
    }
}
