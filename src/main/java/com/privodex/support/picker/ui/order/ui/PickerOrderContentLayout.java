/*
 * Content panel of the picker order bar, with a title row at the top and the scroll view below it.
 * Both are created and constrained in init. Single taps on content children are consumed with no
 * action. While an item is dragged, its delete button's pressed state shows whether the item has
 * moved fully above the panel.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.ui.order.gesture.OrderGesture;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.util.PositionUtil;

public class PickerOrderContentLayout extends OrderContentLayout {

    /*
     *  Title
     */
    private PickerOrderTitleLayout mTitleLayout;

    /*
    getter default
     */
    @Override
    public int getScrollViewHeight() {
        // 60 matches the item height set in PickerOrderScrollView, so the scroll view holds
        // exactly one row.
        return GlobalResource.getPxInt(60);
    }

    public int getTitleLayoutHeight() {
        return GlobalResource.getPxInt(36);
    }

    /*
    getter
     */
    public PickerOrderTitleLayout getTitleLayout() {
        return mTitleLayout;
    }

    /*
    Constructure and init
     */
    public PickerOrderContentLayout(Context context) {
        super(context);

        // The constructor itself runs init after super, and init creates mOrderGesture and mSet
        // anew.
        init();
    }

    public PickerOrderContentLayout(Context context, String styleName) {
        super(context, styleName);

        init();
    }

    @Override
    protected void init() {
        // ID 설정
        if (getId() == View.NO_ID) setId(View.generateViewId());

        mOrderGesture = new OrderGesture(getContext(), this);
        mSet = new ConstraintSet();
        // Cloning happens before the title and scroll views are added; their constraints come from
        // initConstraintSet.
        mSet.clone(this);

        // The children must be added before initConstraintSet reads their ids.
        initTitleLayout();
        initScrollView();
        initContentViews();
        initConstraintSet();

        // constraint set
        mSet.applyTo(this);

        setBackgroundColor(GR.color("av_picker_order_content_layout_background"));
    }

    @Override
    protected void initConstraintSet() {
        // title
        mSet.connect(mTitleLayout.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mTitleLayout.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mTitleLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        mSet.constrainHeight(mTitleLayout.getId(), getTitleLayoutHeight());

        // scroll
        mSet.connect(mScrollView.getId(), ConstraintSet.TOP, mTitleLayout.getId(), ConstraintSet.BOTTOM, getScrollViewBottomMargin());
        mSet.connect(mScrollView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getScrollViewLeftMargin());
        mSet.connect(mScrollView.getId(), ConstraintSet.END, 0, ConstraintSet.END, getScrollViewRightMargin());
        mSet.constrainHeight(mScrollView.getId(), getScrollViewHeight());
    }

    /*
    generate Views
     */
    protected void initTitleLayout() {

        mTitleLayout = new PickerOrderTitleLayout(getContext());
        addView(mTitleLayout);
    }

    /*
     * @override Listener
     */

    @Override
    public boolean onContentChildViewSingleTapped(View view, MotionEvent event) {
        // Returns true with no action, so taps on content children stop here.
        return true;
    }

    /*
    drag event
     */
    @Override
    public void onDragItem(View view) {
        // The cast assumes every dragged view is a PickerOrderItemLayout; any other type throws
        // ClassCastException.
        PickerOrderItemLayout currentView = (PickerOrderItemLayout) view;
        Rect draggingItemLayoutRect = PositionUtil.getRectInWindow(currentView);
        Rect orderContentLayoutRect = PositionUtil.getRectInWindow(this);

        // change status and color
        if (draggingItemLayoutRect.bottom > orderContentLayoutRect.top) {

            // Both rects are in window coordinates. Example: with the panel top at 1500, an item
            // bottom of 1520 still overlaps the panel and is not pressed, while an item bottom of
            // 1490 is fully above it and is pressed.
            currentView.mOrderItemDeleteButton.setPressed(false);

            // out order content layout
        } else {

            currentView.mOrderItemDeleteButton.setPressed(true);
        }
    }
}
