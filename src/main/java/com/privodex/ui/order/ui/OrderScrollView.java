/*
 * Shows a horizontal, scrollable row of fixed-size item views and keeps their selection state,
 * slot positions and scroll offset consistent while items are added, reordered and removed. Each
 * item sits in one slot of a single inner scroll layout whose width grows or shrinks by one slot
 * (item width plus spacing) per item, and mItemList holds the items in slot order. Adding, sorting
 * and removing move items to slot offsets computed by getItemLayoutFixedOffsetX and adjust the
 * scroll position and, under CENTER gravity, the inner layout's x. Animated removals are chained
 * so that only one delete animation runs at a time, and others wait for it to end.
 */
package com.privodex.ui.order.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.gesture.OrderAutoScrollHelper;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OrderScrollView extends HorizontalScrollView {

    /**
     * Passed to the OrderFeature factory when the scroll layout and each item layout are built, so
     * the constructor must set it before init runs.
     */
    protected String mExtendedClassKey = null;
    private static final String TAG = OrderScrollView.class.getSimpleName();

    public enum State {
        NORMAL,
        SELECTED,
        LONG_PRESSED,
    }

    public enum Gravity {
        LEFT,
        CENTER,
    }

    /**
     * Only stored here: selecting sets SELECTED, resetting sets NORMAL and a long press sets
     * LONG_PRESSED; this class never reads it except in the getter.
     */
    protected State mState;

    /**
     * Items in slot order; index n corresponds to the slot at getItemLayoutFixedOffsetX(n), and
     * removal and sorting index into this list rather than the scroll layout's children.
     */
    protected ArrayList<OrderItemLayout> mItemList;
    /**
     * Null after resetScrollViewState; a long press marks all items selected without changing it.
     */
    protected OrderItemLayout mSelectedItemLayout;
    protected OrderScrollLayout mScrollLayout;
    private OnOrderItemRemoveListener mOnOrderItemRemoveListener;

    private Gravity mGravity = Gravity.LEFT;

    /**
     * True from the start of an item's fade-out until the follow-up shift animation completes;
     * removals requested meanwhile are deferred.
     */
    private boolean mDeleteAnimationProcessing = false;
    /**
     * The shift-and-remove set of the running delete, which deferred removals attach their end
     * listener to.
     */
    private AnimatorSet mDeleteAnimatorSet;

    private OrderAutoScrollHelper mAutoScrollHelper;

    public OrderScrollView(Context context) {
        super(context);
        init();
    }

    public OrderScrollView(Context context, String extendedClassKey) {
        super(context);
        mExtendedClassKey = extendedClassKey;
        init();
    }

    protected void init() {

        // Gives the view an id when it has none, so it can be referenced by id like its generated
        // children.
        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }

        mItemList = new ArrayList<>();

        // 스크롤 뷰 기본 상태 지정
        mState = State.NORMAL;

        initScrollLayout();

        mAutoScrollHelper = new OrderAutoScrollHelper(this);

    }

    protected void initScrollLayout() {

        // Layout Params
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getScrollLeftMarginLength(), ViewGroup.LayoutParams.MATCH_PARENT);

        // Order Scroll Layout 추가
        mScrollLayout = OrderFeature.feature().getOrderScrollLayout(getContext(), mExtendedClassKey);
        mScrollLayout.setId(generateViewId());
        mScrollLayout.setLayoutParams(layoutParams);
        addView(mScrollLayout);

    }

    public void onItemClick(View itemLayout) {
        
        // 이전에 클릭된 아이템이 아닐 경우에만 수행
        if (!itemLayout.isSelected()) {

            setSelectedState(itemLayout);

            final View itemLayoutA = itemLayout;
            // Target scroll offset derived from the item's left edge in its parent and its width,
            // so that the item is brought toward the display center over 0.3 seconds.
            final int offsetX = getScrollOffsetXToDisplayCenter(PositionUtil.getRectOnParent(itemLayoutA).left, itemLayoutA.getWidth());
            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyList) {
                    // 스크롤 위치 애니메이션 //
                    propertyList.add(GlobalAnimator.getScrollXHolder(offsetX));
                }
            });
        }
    }

    public void onItemSingleTapped(View itemView, MotionEvent motionEvent) {

        // 아이템 선택 //
        onItemClick(itemView);
    }

    public void onItemLongPressed() {
        setLongPressedState();
    }

    /**
     * Order View가 선택된 레이아웃 설정
     * @param layout 선택된 레이아웃
     */
    public void setSelectedState(View layout) {
        // Notifies by default, so all other items are deselected first and the state becomes
        // SELECTED.
        setSelectedState(layout, true);
    }

    /**
     * Order View가 선택된 레이아웃 설정
     * @param layout 선택된 레이아웃
     * @param isNotifyStateChange 스크롤 뷰 상태 변경 알림 여부
     */
    public void setSelectedState(View layout, boolean isNotifyStateChange) {

        // 스크롤 뷰 기본 상태 지정
        if (isNotifyStateChange) {
            resetScrollViewState();
        }

        // The cast requires an OrderItemLayout; any other view type throws ClassCastException.
        mSelectedItemLayout = (OrderItemLayout) layout;
        mSelectedItemLayout.setSelected(true);

        // Without notification, earlier selections keep their selected flag and the state is left
        // unchanged; only the reference is replaced.
        if (isNotifyStateChange) {
            // 스크롤 뷰 선택 상태 지정
            setState(State.SELECTED);
        }
    }

    /**
     * 선택 해제 및 스크롤 뷰 기본 상태 지정
     */
    public void resetScrollViewState() {

        mSelectedItemLayout = null;

        for (int n=0; n<mItemList.size(); n++) {
            mItemList.get(n).setSelected(false);
        }

        setState(State.NORMAL);
    }

    /**
     * 롱 프레스 상태 지정
     */
    public void setLongPressedState() {

        // 스크롤 뷰 롱 프레스 상태 지정
        setState(State.LONG_PRESSED);

        // 모든 아이템 선택 상태 지정
        for (int n=0; n<mItemList.size(); n++) {
            // Only the per-item selected flag changes; mSelectedItemLayout keeps whatever it held.
            OrderItemLayout layout = mItemList.get(n);
            layout.setSelected(true);
        }

    }

    /**
     * 아이템 레이아웃 추가
     * @param key 레이아웃 키
     * @param value 레이아웃 (아이템을 표현할 값)
     */
    public void addItemLayout(final String key, final Object value) {
        addItemLayout(key, value, true);
    }
    /**
     * Wraps the single key/value pair in a map so both overloads share one path.
     */
    public void addItemLayout(final String key, final Object value, boolean animation) {
        HashMap<String, Object> itemData = new HashMap<>();
        itemData.put(key, value);
        addItemLayout(itemData, animation);
    }

    /**
     * 아이템 레이아웃 추가
     * @param itemData 레이아웃 정보
     */
    public void addItemLayout(final HashMap<String, Object> itemData) {
        addItemLayout(itemData, true);
    }
    public void addItemLayout(final HashMap<String, Object> itemData, boolean animation) {

        ArrayList<Animator> animators = new ArrayList<>();

        // 스크롤 아이템 뷰일 스크롤 영역 증가
        int itemViewWidth = getMeasuredWidth();
        FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams)mScrollLayout.getLayoutParams();
        // Width before this item is added; it is also the new item's x, because the layout is
        // exactly as wide as the occupied slots plus the margin. With margin 5, item 50 and
        // spacing 5, the first item starts at 5 and the second at 60, matching slots 0 and 1.
        int scrollLayoutWidth = scrollLayoutParams.width;
        // Mutates the existing params object now; setLayoutParams, which requests a new layout, is
        // called only after the add animation ends.
        scrollLayoutParams.width += getItemLayoutWidth() + getItemSpacingLength();

        // CENTER인 경우
        int scrollLayoutOffsetX = 0;
        if (mGravity == Gravity.CENTER && scrollLayoutParams.width < itemViewWidth) {

            // Centers narrower content: with a measured width of 300 and a new content width of
            // 60, the inner layout is placed at 120.
            scrollLayoutOffsetX = (itemViewWidth - scrollLayoutParams.width) / 2;
            // 초기 추가인 경우에는 애니메이션 제거 //
            if (scrollLayoutWidth < getItemLayoutWidth()) {
                // For the first item the old width is below one item width, so it is placed
                // directly instead of sliding from its previous x.
                mScrollLayout.setX(scrollLayoutOffsetX);
            }
            else {
                animators.add(GlobalAnimator.getObjectAnimator(mScrollLayout, "x", scrollLayoutOffsetX));
            }

        }
        else {
            // Content at least as wide as the view, or LEFT gravity, always slides the inner
            // layout back to x 0.
            animators.add(GlobalAnimator.getObjectAnimator(mScrollLayout, "x", 0));
        }

        // 레이아웃 생성 //
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getItemLayoutWidth(), getItemLayoutHeight());
        final OrderItemLayout addItemLayout = OrderFeature.feature().getOrderItemLayout(getContext(), mExtendedClassKey);
        addItemLayout.setItemData(itemData);
        addItemLayout.setId(generateViewId());
        addItemLayout.setLayoutParams(layoutParams);
        addItemLayout.setX(scrollLayoutWidth); // 시작 위치
        // Starts invisible so the animation can fade it in; the non-animated branch sets alpha and
        // scale to 1 directly.
        addItemLayout.setAlpha(0);
        mScrollLayout.addView(addItemLayout);
        mItemList.add(addItemLayout);

        final LayoutParams finalScrollLayoutParams = scrollLayoutParams;
        // Scroll target that aligns the content's right edge with the view's right edge, bringing
        // the newly added item into view.
        final int scrollLeft = scrollLayoutParams.width - itemViewWidth;
        if (animation) {
            // All gathered animators, the scroll change, the fade-in and the grow from half to
            // full size run together for 0.15 seconds.
            GlobalAnimator.animateViews(0.15f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {

                    // 추가한 애니멘이션 //
                    animatorList.addAll(animators);

                    // View, PropertyValueHolder List형태로 구성 //
                    vvhList.add(GlobalAnimator.getVVH(OrderScrollView.this, GlobalAnimator.getScrollXHolder(OrderScrollView.this.getScrollX(), scrollLeft)));
                    vvhList.add(GlobalAnimator.getVVH(addItemLayout, GlobalAnimator.getAlphaHolder(1)));

                    // 크기 애니메이션 //
                    vvhList.add(GlobalAnimator.getVVH(addItemLayout, GlobalAnimator.getScaleXYHolder(0.5f, 0.5f, 1f, 1f)));
                }

            }, () -> {
                // Re-applies the widened params once the animation ends so the layout is measured
                // at its new width.
                mScrollLayout.setLayoutParams(finalScrollLayoutParams);
            });
        }
        else {

            mScrollLayout.setX(scrollLayoutOffsetX);

            setScrollX(scrollLeft);
            addItemLayout.setAlpha(1);
            addItemLayout.setScaleX(1);
            addItemLayout.setScaleY(1);
        }

    }

    // View //

    /**
     * 마지막 list 아이템이 끝나는 시점의 가로 길이
     */
    public int getScrollLayoutWidth() {
        // Laid-out width from the last layout pass, which can differ from the params width until
        // that width has been applied and laid out.
        return mScrollLayout.getWidth();
    }

    /**
     * 아이템 list의 아이템 개수
     * @return 아이템 list의 아이템 개수
     */
    public int getItemCount() {
        return mItemList.size();
    }

    public View getItemLayoutAt(float x) {
        // Hit test along the vertical middle of this view, so only the x coordinate decides in
        // practice.
        return getItemLayoutAt(x, (float)getHeight()/2.0f);
    }

    public View getItemLayoutAt(float x, float y) {
        for (int n=0; n<mItemList.size(); n++) {
            View layout = mItemList.get(n);
            // Uses each item's current rectangle in the scroll layout, shifted by the layout's x
            // to get this view's coordinates, so items that are mid-animation are hit where they
            // are drawn.
            Rect rect = PositionUtil.getRectOnParent(layout);
            rect.offset((int)mScrollLayout.getX(), 0);
            if (rect.contains((int)x, (int)y)) {
                return layout;
            }
        }
        // Null when x falls in a gap between items or outside all of them.
        return null;
    }

    public View getItemLayoutAt(int index) {
        // Returns null for an empty list or an index past the end.
        if (mItemList != null && !mItemList.isEmpty() && index < mItemList.size()) {
            return mItemList.get(index);
        }
        return null;
    }

    public int getItemLayoutIndex(View layout) {
        return mItemList.indexOf(layout);
    }

    public int getItemLayoutIndex(float x) {
        for (int n=0; n<mItemList.size(); n++) {
            // Uses the fixed slot rectangle rather than the item's current position, so it reports
            // the slot under x even while items are moving; the y test uses the rectangle's own
            // center, so only x matters.
            Rect rect = getItemLayoutFixedRect(n);
            rect.offset((int)mScrollLayout.getX(), 0);
            if (rect.contains((int)x, rect.centerY())) {
                return n;
            }
        }
        return -1;
    }

    public int getItemLayoutFixedOffsetX(int index) {
        int scrollLeftMarginLength = getScrollLeftMarginLength();
        int itemSpacingLength = getItemSpacingLength();
        int itemLayoutWidth = getItemLayoutWidth();
        // Simplifies to margin + index * (width + spacing); with margin 5, width 50 and spacing 5,
        // index 0 gives 5 and index 2 gives 115.
        return scrollLeftMarginLength - itemSpacingLength + (itemLayoutWidth*index) + (itemSpacingLength*(index+1));
    }

    public Rect getItemLayoutFixedRect(int index) {
        int scrollLeftMarginLength = getScrollLeftMarginLength();
        int itemSpacingLength = getItemSpacingLength();
        int itemLayoutWidth = getItemLayoutWidth();
        int offsetX = scrollLeftMarginLength - itemSpacingLength + (itemLayoutWidth*index) + (itemSpacingLength*(index+1));
        int itemLayoutHeight = getItemLayoutHeight();
        // Same x as getItemLayoutFixedOffsetX, with a fixed width and height from the top of the
        // scroll layout.
        return new Rect(offsetX, 0, offsetX + itemLayoutWidth, itemLayoutHeight);
    }

    public int getItemLayoutWidth() {
        return GlobalResource.getPxInt(50);
    }

    public int getItemLayoutHeight() {
        return GlobalResource.getPxInt(50);
    }

    public int getItemSpacingLength() {
        return GlobalResource.getPxInt(5);
    }

    public int getScrollLeftMarginLength() {
        return GlobalResource.getPxInt(5);
    }

    // Selected //

    /**
     * 마지막으로 선택된 레이아웃 반환
     * @return 선택된 레이아웃
     */
    public OrderItemLayout getSelectedItemLayout() {
        return mSelectedItemLayout;
    }

    /**
     * 선택된 레이아웃의 index
     * @return 선택된 레이아웃의 index
     */
    public int getSelectedItemLayoutIndex() {
        // Returns -1 when the selected layout is not in the list.
        return getItemLayoutIndex(mSelectedItemLayout);
    }

    /**
     * 아이템 list 반환
     * @param key 아이템 list의 key
     * @return 아이템 list
     */
    public ArrayList<OrderItemLayout> getItemList(String key) {
        return mItemList;
    }

    /**
     * Order View의 상태를 반환
     * @return Order View의 상태
     */
    public OrderScrollView.State getScrollViewState() {
        return mState;
    }

    /**
     * Order View의 상태를 지정
     * @param state Order View의 상태
     */
    public void setState(OrderScrollView.State state) {
        mState = state;
    }

    /**
     * 아이템 정렬
     * @param from 이동 시키려는 아이템 index
     * @param to 이동되어야 하는 아이템 index
     */
    public void sortItemList(int from, int to) {

        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> animatorList = new ArrayList<>();

        // Moves the item at from toward to through adjacent swaps; from == to runs neither loop
        // and starts an empty set.
        if (from > to) {

            int index = from - to;
            while (index > 0) {

                View layoutA = mItemList.get(from);
                View layoutB = mItemList.get(from - 1);

                layoutB.clearAnimation();

                // The neighbour slides into the slot the moving item is leaving, e.g. from 3 to 1:
                // item 2 goes to slot 3, then item 1 to slot 2.
                animatorList.add(GlobalAnimator.getObjectAnimator(layoutB, "x", getItemLayoutFixedOffsetX(from)));
                // The moving item jumps to its neighbour's current x instead of animating, so it
                // ends at the target slot's position.
                layoutA.setX(layoutB.getX());

                // Swap
                Collections.swap(mItemList, from, from-1);

                index--;
                from--;
            }
        }
        else {

            int index = to - from;
            while (index > 0) {

                View layoutA = mItemList.get(from);
                View layoutB = mItemList.get(from + 1);

                // Mirror of the other branch: the right neighbour slides left into slot from, and
                // the moving item takes its former x.
                animatorList.add(GlobalAnimator.getObjectAnimator(layoutB, "x", getItemLayoutFixedOffsetX(from)));
                layoutA.setX(layoutB.getX());

                // Swap
                Collections.swap(mItemList, from, from+1);

                index--;
                from++;
            }
        }

        // All neighbour moves play together for 200 milliseconds.
        set.setDuration(200);
        set.playTogether(animatorList);
        set.start();
    }

    /**
     * 아이템 레이아웃 제거
     * @param index 제거할 레이아웃의 index
     */
    public void removeItemLayout(int index, boolean isDragged) {
        removeItemLayout(index, true, isDragged, null);
    }
    public void removeItemLayout(int index, boolean animation, boolean isDragged) {
        removeItemLayout(index, animation, isDragged, null);
    }

    public void removeItemLayout(
            int index,
            boolean animation,
            boolean isDragged,
            Runnable completion) {

        // While a delete animation runs, the index still counts the item it removes, so this
        // removal waits for it to end and then looks its item up again.
        if (animation && mDeleteAnimationProcessing) {
            // Captures the view rather than the index, since the running delete will shift every
            // later index down by one.
            final OrderItemLayout pendingLayout = mItemList.get(index);
            mDeleteAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Posted, so the scroll layout is laid out at its narrower width first.
                    post(() -> {
                        // If the item has left the list in the meantime, no removal is performed.
                        if (mItemList.contains(pendingLayout)) {
                            removeItemLayout(mItemList.indexOf(pendingLayout), true, isDragged, completion);
                        }
                    });
                }
            });
            return;
        }

        ArrayList<Animator> animators = new ArrayList<>();
        // Every item after the removed one shifts one slot left.
        for (int n=index+1; n<mItemList.size(); n++) {
            View layout = mItemList.get(n);
            final int offsetX = getItemLayoutFixedOffsetX(n-1);
            if (animation) {
                animators.add(GlobalAnimator.getObjectAnimator(layout, "x", offsetX));
            }
            else {
                layout.setX(offsetX);
            }
        }

        int scrollMaxWidth = this.getMeasuredWidth();
        // New content width is one slot narrower than the current laid-out width.
        int scrollWidth = this.getScrollLayoutWidth() - (getItemLayoutWidth() + getItemSpacingLength());

        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mScrollLayout.getLayoutParams();
        layoutParams.width = scrollWidth;

        // A positive start means the scroll offset is negative, so the content is pushed right;
        // the scroll is reset to 0.
        float start = -getScrollX();
        float end = scrollWidth + (-getScrollX());
        if (start > 0) {

            int finalOffset = 0;

            if (animation) {
                animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.getScrollXHolder(finalOffset)));
            }
            else {
                this.setScrollX(finalOffset);
            }

        }
        else if (end < this.getWidth()) { // 스크롤 영역의 끝이 화면 안에 있을 때 //

            // Aligns the content's right edge with the view's: width 300, new content 400, scroll
            // 150 gives end 250, so the scroll becomes 100.
            int finalOffset = scrollWidth - this.getWidth();

            if (animation) {
                animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.getScrollXHolder(finalOffset)));
            }
            else {
                this.setScrollX(finalOffset);
            }
        }

        // CENTER 정렬인 경우 스크롤 레이아웃 위치 이동 //
        if (mGravity == Gravity.CENTER && scrollWidth < scrollMaxWidth) {

            // Recenters narrower content, e.g. 300 wide view and 110 wide content gives x 95.
            int finalScrollXOffset = (scrollMaxWidth - scrollWidth) / 2;
            if (animation) {
                animators.add(GlobalAnimator.getObjectAnimator(mScrollLayout, "x", finalScrollXOffset));
            }
            else {
                mScrollLayout.setX(finalScrollXOffset);
            }

        }

        if (animation) {

            AnimatorSet set = new AnimatorSet();
            set.setDuration(250);
            set.playTogether(animators);
            // Second stage, 250 milliseconds: neighbours shift and the scroll adjusts, then the
            // item is removed from the list and the layout, the flag clears, completion runs and
            // the listener is told.
            set.addListener(new GlobalAnimator.AnimationListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    if (mOnOrderItemRemoveListener != null) {
                        mOnOrderItemRemoveListener.onOrderItemRemoving(index, isDragged);
                    }
                }

                @Override
                public void onAnimationCompleted(Animator animation) {

                    mScrollLayout.setLayoutParams(layoutParams);
                    // Removes by the index captured when the call started, which is why
                    // overlapping removals are deferred until this point has passed.
                    OrderItemLayout removeLayout = mItemList.remove(index);
                    mScrollLayout.removeView(removeLayout);

                    // 애니메이션이 끝났다고 표시 //
                    mDeleteAnimationProcessing = false;

                    // 삭제 애니메이션 종료 알림 //
                    if (completion != null) {
                        completion.run();
                    }

                    if (mOnOrderItemRemoveListener != null) {
                        mOnOrderItemRemoveListener.onOrderItemRemoved(removeLayout);
                    }
                }

            });


            OrderItemLayout layout = mItemList.get(index);

            // First stage, 150 milliseconds: the removed item shrinks to half size and fades out;
            // only on its completion does the shift set start.
            AnimatorSet itemViewSet = new AnimatorSet();
            ArrayList<Animator> itemViewAnimators = new ArrayList<>();
            itemViewAnimators.add(GlobalAnimator.createScaleXYAnimator(layout, 0.5f));
            itemViewAnimators.add(GlobalAnimator.createAlphaAnimator(layout, 1f, 0f, null));

            itemViewSet.setDuration(150);
            itemViewSet.playTogether(itemViewAnimators);
            itemViewSet.addListener(new GlobalAnimator.AnimationListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // 삭제 애니메이션 진행 중 표시 //
                    mDeleteAnimationProcessing = true;
                    // Published so that a removal requested during this delete can wait for the
                    // end of the shift set.
                    mDeleteAnimatorSet = set;
                }

                @Override
                public void onAnimationCompleted(Animator animation) {
                    // 나머지 아이템 이동 및 실제 삭제 //
                    set.start();
                }
            });


            // 삭제 애니메이션이 진행 중이 아닐 때만 수행 //
            if (!mDeleteAnimationProcessing) {
                itemViewSet.start();
            }

        }
        else {

            // Without animation the listener still gets the removing callback before the removal
            // and the removed callback after completion runs.
            if (mOnOrderItemRemoveListener != null) {
                mOnOrderItemRemoveListener.onOrderItemRemoving(index, isDragged);
            }

            mScrollLayout.setLayoutParams(layoutParams);
            OrderItemLayout removeLayout = mItemList.remove(index);
            mScrollLayout.removeView(removeLayout);

            if (completion != null) {
                completion.run();
            }

            if (mOnOrderItemRemoveListener != null) {
                mOnOrderItemRemoveListener.onOrderItemRemoved(removeLayout);
            }
        }
    }

    /**
     * 모든 아이템 레이아웃 제거
     */
    public void removeAllItemLayout() {
        removeAllItemLayout(true, null);
    }

    /**
     * 모든 아이템 레이아웃 제거
     * @param completion 제거 완료 후 호출 될 함수
     */
    public void removeAllItemLayout(boolean animated, Runnable completion) {

        if (!animated) {
            // Resets the inner layout to the spacing length, the same width the animated path
            // sets.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getItemSpacingLength(), ViewGroup.LayoutParams.MATCH_PARENT);
            mScrollLayout.setLayoutParams(layoutParams);
            mScrollLayout.removeAllViews();
            mItemList.clear();
            if (completion != null) {
                completion.run();
            }
            return;
        }

        ArrayList<Animator> animatorList = new ArrayList<>();
        // Every item shrinks and fades together for 150 milliseconds before the views and list are
        // cleared.
        for (int n=0; n<mItemList.size(); n++) {
            OrderItemLayout layout = mItemList.get(n);
            animatorList.add(GlobalAnimator.createScaleXYAnimator(layout, 0.5f));
            animatorList.add(GlobalAnimator.createAlphaAnimator(layout, 1f, 0f, null));
        }

        AnimatorSet set = new AnimatorSet();
        set.setDuration(150);
        set.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCompleted(Animator animation) {

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getItemSpacingLength(), ViewGroup.LayoutParams.MATCH_PARENT);
                mScrollLayout.setLayoutParams(layoutParams);

                mScrollLayout.removeAllViews();

                mItemList.clear();

                // 삭제 애니메이션 종료 알림 //
                if (completion != null) {
                    completion.run();
                }
            }
        });
        set.playTogether(animatorList);
        set.start();

    }

    /**
     * Receives the index and drag flag when a removal starts and the detached item view once it
     * has been removed.
     */
    public interface OnOrderItemRemoveListener {

        void onOrderItemRemoving(int index, boolean isDragged);

        void onOrderItemRemoved(OrderItemLayout removedLayout);

    }

    public void setOrderItemRemoveListener(OnOrderItemRemoveListener onOrderItemRemoveListener) {
        mOnOrderItemRemoveListener = onOrderItemRemoveListener;
    }

    /**
     * 정렬 방향 설정
     * @param gravity 정렬 방향
     */
    public void setOrderGravity(Gravity gravity) {
        // Read only by later adds and removals; items already placed are not repositioned by this
        // call.
        mGravity = gravity;
    }

    public void startAutoScroll(OrderAutoScrollHelper.State scrollState) {
        // Auto scrolling is handled entirely by the helper bound to this view at init.
        mAutoScrollHelper.startAutoScroll(scrollState);
    }

    public void stopAutoScroll() {
        mAutoScrollHelper.stopAutoScroll();
    }
}
