/*
 * A ConstraintLayout that hosts one OrderScrollView and passes most calls to it: adding, removing
 * and selecting items, auto-scroll, and item lookups by position or index. Touch events go to an
 * OrderGesture built around this layout. The scroll view reports item removals back here, and they
 * are relayed to an optional external listener. Tap, long-press and reset calls also tell the
 * OnEventListener the scroll view's new state. Setup runs as a fixed sequence of overridable init
 * hooks. Subclasses change the layout by overriding those hooks and the getScrollView* size and
 * margin getters.
 */
package com.privodex.ui.order.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.gesture.OrderAutoScrollHelper;
import com.privodex.ui.order.gesture.OrderGesture;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the scroll view's removal listener, so removal callbacks pass through this
 * class before reaching mOnOrderItemRemoveListener.
 */
public class OrderContentLayout extends RefConstraintLayout implements OrderScrollView.OnOrderItemRemoveListener {

    private static final String TAG = OrderContentLayout.class.getSimpleName();

    private final boolean TEST_BACKGROUND_COLOR = false;

    public enum EventType {
        CONFIRM,
        CANCEL
    }

    public interface OnEventListener {
        void onOrderContentLayoutEvent(OrderContentLayout orderContentLayout, EventType eventType);
        void onOrderContentLayoutScrollViewStateChange(OrderScrollView.State state);
    }

    /**
     * Created by initScrollView during construction and never replaced afterwards, so the
     * delegating methods assume it is non-null once the constructor returns.
     */
    public OrderScrollView mScrollView;
    protected OrderGesture mOrderGesture;

    protected ConstraintSet mSet;

    protected String mExtendedClassKey = null;

    protected OnEventListener mEventListener;

    protected OrderScrollView.OnOrderItemRemoveListener mOnOrderItemRemoveListener;


    // 컨스트럭터 함수 -----------------------------------------------------------------------------

    public OrderContentLayout(Context context) {
        super(context);
        init();
    }

    /**
     * The key is assigned before init() because initScrollView passes it to OrderFeature to choose
     * the scroll view type; assigning it afterwards would build the default kind.
     */
    public OrderContentLayout(Context context, String extendedClassKey) {
        super(context);
        mExtendedClassKey = extendedClassKey;
        init();
    }


    // 오버라이드 함수 -----------------------------------------------------------------------------

    public void onTouch(MotionEvent event) {

        // Callers feed touch events in explicitly; the gesture object was built with this layout
        // and tracks drag and long-press state that other methods here query.
        mOrderGesture.onTouch(event);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onDragItem(View view) {
    }

    @Override
    public void onOrderItemRemoving(int index, boolean isAnimation) {

        if (mOnOrderItemRemoveListener != null) {

            mOnOrderItemRemoveListener.onOrderItemRemoving(index, isAnimation);
        }
    }

    @Override
    public void onOrderItemRemoved(OrderItemLayout orderItemLayout) {

        if (mOnOrderItemRemoveListener != null) {

            mOnOrderItemRemoveListener.onOrderItemRemoved(orderItemLayout);
        }
    }

    /**
     * Hook for taps on content children other than the scroll view; the default returns false.
     */
    public boolean onContentChildViewSingleTapped(View view, MotionEvent event) {

        return false;
    }

    // Setting 함수 -------------------------------------------------------------------------------

    public void setOnEventListener(OnEventListener eventListener) {

        this.mEventListener = eventListener;
    }

    public void setOnOrderItemRemoveListener(OrderScrollView.OnOrderItemRemoveListener orderItemRemoveListener) {

        this.mOnOrderItemRemoveListener = orderItemRemoveListener;
    }

    @Override
    public void setOnScrollChangeListener(View.OnScrollChangeListener scrollChangeListener) {

        // The scroll view may not exist yet, so the listener is silently dropped in that case
        // rather than failing.
        if (mScrollView != null) {

            mScrollView.setOnScrollChangeListener(scrollChangeListener);
        }
    }

    public void setOrderGravity(OrderScrollView.Gravity orderGravity) {

        mScrollView.setOrderGravity(orderGravity);
    }

    public void sortItemList(int fromIndex, int toIndex) {

        mScrollView.sortItemList(fromIndex, toIndex);
    }

    public void startAutoScroll(OrderAutoScrollHelper.State autoScrollState) {

        mScrollView.startAutoScroll(autoScrollState);
    }

    public void stopAutoScroll() {

        mScrollView.stopAutoScroll();
    }

    // Scroll View -------------------------------------------------------------------------------

    public int getScrollLayoutWidth() {

        return mScrollView.getScrollLayoutWidth();
    }

    public int getScrollViewHeight() {

        // Fixed height for the scroll view, applied through constrainHeight in initConstraintSet;
        // subclasses override it to resize the strip.
        return GlobalResource.getPxInt(50.0f);
    }

    public int getScrollViewTopMargin() {

        // With all four margins at 0 the scroll view is pinned flush to every parent edge.
        return 0;
    }

    public int getScrollViewRightMargin() {

        return 0;
    }

    public int getScrollViewBottomMargin() {

        return 0;
    }

    public int getScrollViewLeftMargin() {

        return 0;
    }

    public float getScrollLayoutX() {

        return mScrollView.mScrollLayout.getX();
    }

    public float getScrollViewScrollX() {

        return mScrollView.getScrollX();
    }

    public int getItemLayoutIndex(float locationX) {

        return mScrollView.getItemLayoutIndex(locationX);
    }

    public int getItemLayoutIndex(View view) {

        return mScrollView.getItemLayoutIndex(view);
    }

    public View getItemLayoutAt(float locationX) {

        return mScrollView.getItemLayoutAt(locationX);
    }

    public View getItemLayoutAt(float locationX, float locationY) {

        return mScrollView.getItemLayoutAt(locationX, locationY);
    }

    public View getItemLayoutAt(int index) {

        return mScrollView.getItemLayoutAt(index);
    }

    public int getItemLayoutFixedOffsetX(int index) {

        return mScrollView.getItemLayoutFixedOffsetX(index);
    }

    public Rect getItemLayoutFixedRect(int index) {

        return mScrollView.getItemLayoutFixedRect(index);
    }

    public ArrayList<OrderItemLayout> getItems(String key) {

        return mScrollView.getItemList(key);
    }

    public int getSelectedItemIndex() {

        return mScrollView.getSelectedItemLayoutIndex();
    }

    public OrderScrollView.State getScrollViewState() {

        return mScrollView.getScrollViewState();
    }

    public void scrollToCenter(View view, boolean animated) {

        if (mScrollView != null) {

            mScrollView.scrollToCenter(view, animated);
        }
    }

    /**
     * The gesture's long-press flag is cleared before the scroll view is reset, so the state
     * reported to the listener afterwards is the post-reset state.
     */
    public void resetScrollViewState() {

        mOrderGesture.resetLongPressed();

        mScrollView.resetScrollViewState();

        if (mEventListener != null) {

            mEventListener.onOrderContentLayoutScrollViewStateChange(getScrollViewState());
        }
    }

    public boolean isItemDragged() {

        return mOrderGesture.isDragged();
    }

    public boolean isItemSelected() {

        // Any state other than NORMAL counts as selected, including states entered by long press.
        return mScrollView.getScrollViewState() != OrderScrollView.State.NORMAL;
    }

    // Scroll View Item --------------------------------------------------------------------------

    public void addItemLayout(String imageResource, Object dataTag) {

        mScrollView.addItemLayout(imageResource, dataTag);
    }

    public void addItemLayout(String imageResource, Object dataTag, boolean isAnimation) {

        mScrollView.addItemLayout(imageResource, dataTag, isAnimation);
    }

    public void addItemLayout(HashMap<String, Object> data) {

        mScrollView.addItemLayout(data);
    }

    public void addItemLayout(HashMap<String, Object> data, boolean animation) {

        mScrollView.addItemLayout(data, animation);
    }

    public void setScrollViewItemSingleTapped(View version, MotionEvent event) {

        // The state is read after the scroll view has handled the tap, so the listener sees the
        // result of the tap.
        mScrollView.onItemSingleTapped(version, event);

        if (mEventListener != null) {

            mEventListener.onOrderContentLayoutScrollViewStateChange(getScrollViewState());
        }
    }

    public void setScrollViewItemSelected(View version) {

        mScrollView.onItemClick(version);
    }

    public void setScrollViewItemLongPressed() {

        mScrollView.onItemLongPressed();

        if (mEventListener != null) {

            mEventListener.onOrderContentLayoutScrollViewStateChange(getScrollViewState());
        }
    }

    public void removeItemLayout(int index) {

        // Passes whether a drag is in progress, so the scroll view can treat removals during a
        // drag differently.
        mScrollView.removeItemLayout(index, mOrderGesture.isDragged());
    }

    public void removeItemLayout(int index, boolean isAnimation, Runnable finishRunnable) {

        mScrollView.removeItemLayout(index, isAnimation, mOrderGesture.isDragged(), finishRunnable);
    }

    public void removeAllItemLayout(boolean isAnimated, Runnable finishRunnable) {

        mScrollView.removeAllItemLayout(isAnimated, finishRunnable);
    }

    public void removeAllItemLayout() {

        mScrollView.removeAllItemLayout();
    }


    // 초기화 함수 ---------------------------------------------------------------------------------

    protected void init() {

        // ID 생성 --------------------------------------------------

        if (getId() == View.NO_ID) {

            // Keeps any id already assigned; ConstraintSet refers to views by id, so one is
            // needed.
            setId(View.generateViewId());
        }


        // Ordet Gesture 생성 --------------------------------------------------

        initOrderGesture();


        // ConstraintSet 생성 --------------------------------------------------

        mSet = new ConstraintSet();

        // Cloned while no children exist yet, so the scroll view's constraints come only from
        // initConstraintSet and any added in initContentViews.
        mSet.clone(this);


        // 스크롤 뷰 생성 --------------------------------------------------

        initScrollView();


        // View 생성 --------------------------------------------------

        initContentViews();


        // ConstraintSet 설정 --------------------------------------------------

        initConstraintSet();

        // Applied last, after subclasses have added views and constraints, so everything takes
        // effect in one pass. Overridable hooks run inside the constructor, before a subclass's
        // own field initializers have run.
        mSet.applyTo(this);
    }

    protected void initOrderGesture() {

        mOrderGesture = new OrderGesture(getContext(), this);
    }

    protected void initContentViews() {
    }

    protected void initConstraintSet() {

        // 스크롤 뷰 --------------------------------------------------

        mSet.connect(mScrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getScrollViewTopMargin());

        mSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, getScrollViewBottomMargin());

        mSet.connect(mScrollView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getScrollViewLeftMargin());

        mSet.connect(mScrollView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getScrollViewRightMargin());

        mSet.constrainHeight(mScrollView.getId(), getScrollViewHeight());
    }

    protected void initScrollView() {

        // The concrete scroll view type depends on mExtendedClassKey, which must already be set.
        mScrollView = OrderFeature.feature().getOrderScrollView(getContext(), mExtendedClassKey);

        // A fresh id is required because every constraint in initConstraintSet addresses the
        // scroll view by id.
        mScrollView.setId(View.generateViewId());

        mScrollView.setHorizontalScrollBarEnabled(false);

        mScrollView.setOrderItemRemoveListener(this);

        addView(mScrollView);
    }


    // Childs --------------------------------------------------------------------------------------

    public boolean containsContentLayout(float locationX, float locationY) {

        return containsView(this, locationX, locationY);
    }

    public boolean containsScrollView(float locationX, float locationY) {

        return containsView(mScrollView, locationX, locationY);
    }

    public boolean containsView(View view, float locationX, float locationY) {

        // Compares in window coordinates, so locationX and locationY must be window coordinates
        // too. They are truncated to int, so 10.9 is tested as 10. Rect.contains excludes the
        // right and bottom edges.
        Rect rect = PositionUtil.getRectInWindow(view);

        return rect.contains((int) locationX, (int) locationY);
    }

    public View getContainsContentChildView(float locationX, float locationY) {

        View containsChildView = null;

        // The loop does not stop at the first hit: if several children contain the point, the one
        // latest in child order wins. The result is null when only the scroll view contains it or
        // nothing does.
        for (int i = 0; i < getChildCount(); i++) {

            View childView = getChildAt(i);

            if (childView != mScrollView) {

                if (containsView(childView, locationX, locationY)) {

                    containsChildView = childView;
                }
            }
        }

        return containsChildView;
    }

}
