/*
 * Horizontal strip of category cells built from a QuickCategoryAdapter. initStyle creates an inner
 * frame container and picks the cell layout resource. setAdapter then inflates one cell per row,
 * places each cell by an accumulated start margin, sizes the container to the total width and
 * selects row 0. Taps on cells are passed to OnEventListener with their row and category, but the
 * selection changes only through setSelectedIndex. Scrolling animates scrollX to a cell's left
 * edge or centres the cell, and isAnimationScrolling is true while such an animation runs.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.ref.RefHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class QuickCategoryScrollView<C>
        extends RefHorizontalScrollView
        implements
        View.OnClickListener
{

    /**
     * Cell layout resource inflated for each row, taken from refStyle or from defaultLayoutId.
     */
    protected int mLayoutId;

    protected QuickCategoryAdapter<C> mAdapter;

    /**
     * Set and cleared by the listeners that scrollTo and getAnimatorScrollTo attach.
     */
    protected boolean isAnimationScrolling;

    protected C mSelectedCategory;
    protected int mSelectedIndex;
    /**
     * Currently highlighted cell, which setSelectedIndex deselects before highlighting the next
     * one.
     */
    protected QuickCategoryLayout<C> mSelectedLayout;

    protected OnEventListener<C> mEventListener;

    protected RefFrameLayout mScrollLayout;
    /**
     * Cells in inflation order; index lookups for scrolling and selection go through this list.
     */
    protected List<QuickCategoryLayout <C>> mCategoryLayouts;


    public QuickCategoryScrollView(Context context) {
        super(context, null);
    }

    public QuickCategoryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickCategoryScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Private methods

    private int getCenterPosition(int index) {
        // Scroll offset that puts the cell's middle at the view's middle. Example: a view 400 wide
        // and a cell with left 300 and width 100 give 300 - (400 - 100) * 0.5 = 150; for cells
        // near the start the result can be negative.
        QuickCategoryLayout<C> categoryLayout = mCategoryLayouts.get(index);
        return categoryLayout.getLeft()
                - (int) ((getWidth() - categoryLayout.getWidth()) * 0.5);
    }

    private int getLeftPosition(int index) {
        QuickCategoryLayout<C> categoryLayout = mCategoryLayouts.get(index);
        // index must be a valid position in mCategoryLayouts, and the same holds for every
        // index-based scroll and selection method.
        return categoryLayout.getLeft();
    }

    // Override methods

    protected int defaultLayoutId() {
        return R.layout.ui_quick_category;
    }

    // Public methods

    public void destroy() {
        // Drops the adapter, listener, container and cell references; the list is emptied before
        // the field is nulled.
        mScrollLayout = null;
        mAdapter = null;
        mEventListener = null;

        if (mCategoryLayouts != null) {
            mCategoryLayouts.clear();
            mCategoryLayouts = null;
        }

        mSelectedCategory = null;
        mSelectedLayout = null;
    }

    public QuickCategoryAdapter<C> getAdapter() {
        return mAdapter;
    }

    public boolean getAnimationScrolling() {
        return isAnimationScrolling;
    }

    public Animator getAnimatorScrollTo(int index, boolean animated) {
        return getAnimatorScrollTo(index, animated, false);
    }

    public Animator getAnimatorScrollTo(int index, boolean animated, boolean alignCenter) {
        // Uses the same target and duration as scrollTo, but returns the animator unstarted so the
        // caller can start it or combine it with others. The flag listener is attached either way.
        int leftPosition = getLeftPosition(index);
        int targetPosition = alignCenter ? getCenterPosition(index) : leftPosition;
        // A scroll without animation still goes through an animator, only with zero duration, so
        // isAnimationScrolling is set and cleared in both cases.
        long duration = animated ? 300 : 0;

        Animator animator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getScrollXHolder(targetPosition)});

        animator.setDuration(duration);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimationScrolling = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimationScrolling = false;
            }
        });

        return animator;
    }

    public Animator getAnimatorScrollTo(C category, boolean animated) {
        // The category is turned into its row through the adapter, so it must be a category the
        // adapter knows.
        int index = mAdapter.indexOf(category);
        return getAnimatorScrollTo(index, animated);
    }

    public Animator getAnimatorScrollToCenter(int index, boolean animated) {
        return getAnimatorScrollTo(index, animated, true);
    }

    public OnEventListener<C> getOnEventListener() {
        return mEventListener;
    }

    public QuickCategoryLayout<C> getSelectedLayout() {
        return mSelectedLayout;
    }

    // Override methods

    @Override
    protected void initStyle(
            Context context,
            AttributeSet attrs) {
        super.initStyle(context, attrs);

        // -1 means the style gave no layout resource.
        if (refStyle.resource.id != -1) {
            mLayoutId = refStyle.resource.id;
        } else {
            mLayoutId = defaultLayoutId();
        }

        // The container starts with zero width, and setAdapter replaces its layout params with the
        // summed width of all cells. Clipping is off so cells can draw outside the container
        // bounds.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        mScrollLayout = new RefFrameLayout(context);
        mScrollLayout.setLayoutParams(layoutParams);
        mScrollLayout.setClipChildren(false);
        mCategoryLayouts = new ArrayList<>();

        addView(mScrollLayout);
    }

    @Override
    public void onClick(View view) {

        if (view instanceof QuickCategoryLayout) {
            // Only the listener is notified; the selection stays as it is until setSelectedIndex
            // is called.
            int index = ((QuickCategoryLayout) view).getIndex();

            if (mEventListener != null)
                mEventListener.onCategory(index, mAdapter.getCategory(index));
        }

    }

    // Public methods

    public void scrollTo(int index, boolean animated) {
        scrollTo(index, animated, false);
    }

    public void scrollTo(int index, boolean animated, boolean alignCenter) {
        int leftPosition = getLeftPosition(index);
        int targetPosition = alignCenter ? getCenterPosition(index) : leftPosition;
        long duration = animated ? 300 : 0;

        Animator animator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getScrollXHolder(targetPosition)});

        animator.setDuration(duration);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimationScrolling = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimationScrolling = false;
            }
        });

        // Unlike getAnimatorScrollTo, the animation starts immediately.
        animator.start();
    }

    public void scrollTo(C category, boolean animated) {
        int index = mAdapter.indexOf(category);
        scrollTo(index, animated);
    }

    public void scrollToCenter(int index, boolean animated) {
        scrollTo(index, animated, true);
    }

    public void setAdapter(QuickCategoryAdapter<C> adapter) {
        mAdapter = adapter;
        // Every call discards the old cells and rebuilds the strip from scratch.
        mScrollLayout.removeAllViews();
        mCategoryLayouts.clear();

        // pivotPosition is the start margin of the next cell inside the frame container, so cells
        // sit side by side by margin rather than through a linear layout.
        int pivotPosition = refStyle.marginStart;

        if (adapter.getCount() > 0) {

            for (int i = 0; i < adapter.getCount(); i++) {
                View view = inflate(getContext(), mLayoutId, null);

                // An inflated root that is not a QuickCategoryLayout is skipped, though the loop
                // index still advances.
                if (view instanceof QuickCategoryLayout) {

                    QuickCategoryLayout<C> categoryLayout = (QuickCategoryLayout<C>) view;

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMarginStart(pivotPosition);
                    layoutParams.setMarginEnd(refStyle.marginEnd);

                    categoryLayout.setLayoutParams(layoutParams);
                    // The index is the adapter row, which onClick uses to look the category up
                    // again.
                    categoryLayout.setIndex(i);
                    // setCategory must come before the width is read below, since
                    // QuickCategoryNameLayout measures itself there.
                    categoryLayout.setCategory(mAdapter.getCategory(i));
                    categoryLayout.setSelected(false);
                    categoryLayout.setClipChildren(false);
                    categoryLayout.setOnClickListener(this);

                    mScrollLayout.addView(categoryLayout);
                    mCategoryLayouts.add(categoryLayout);

                    // Example: marginStart 16, paddingWidth 8 and cells 80 and 100 wide put the
                    // cells at 16 and 104 and leave pivotPosition at 212, which becomes the
                    // container width. marginEnd is applied to each cell but is not added to the
                    // pivot.
                    pivotPosition += categoryLayout.getMeasuredWidth()
                            + refStyle.paddingWidth;
                }

            }

        }

        // With no rows this width is just marginStart.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                pivotPosition,
                FrameLayout.LayoutParams.MATCH_PARENT);

        mScrollLayout.setLayoutParams(layoutParams);

        // The first row, if any, is selected after every rebuild.
        if (!mCategoryLayouts.isEmpty()) {
            setSelectedIndex(0);
        }
    }

    public void setOnEventListener(OnEventListener<C> eventListener) {
        mEventListener = eventListener;
    }

    public void setSelectedIndex(int selectedIndex) {
        // The previous cell is deselected before the new one is looked up and selected, so
        // selecting the same index again leaves that cell selected.
        mSelectedIndex = selectedIndex;
        mSelectedCategory = mAdapter.getCategory(selectedIndex);

        if (mSelectedLayout != null) {
            mSelectedLayout.setSelected(false);
        }

        mSelectedLayout = mCategoryLayouts.get(selectedIndex);

        if (mSelectedLayout != null) {
            mSelectedLayout.setSelected(true);
        }
    }

    // Interface

    public interface OnEventListener<C> {
        /**
         * Receives the row index and the adapter's category for a tapped cell.
         */
        void onCategory(int index, C category);
    }

}
