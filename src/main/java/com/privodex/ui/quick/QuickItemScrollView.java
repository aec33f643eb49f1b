/*
 * Shows a horizontally scrolling strip of fixed-size item views and requests views only for
 * indices near the range the inner relay layout reports. When that layout reports a front change,
 * its left and right edges become a range of item indices with two extra items on each side. Those
 * indices go to a ReusablePool as strings, and the pool's callbacks here create, attach, position
 * and detach QuickItemLayout views, each placed by a left margin computed from its index and
 * group. Item clicks are forwarded with the current category to an OnEventListener. Scroll
 * animators drive scrollX and count their starts and ends, so getAnimationScrolling can tell a
 * programmatic scroll from a user one.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.ref.RefRelayHorizontalScrollView;
import com.privodex.ui.relay.RelayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * RefRelayHorizontalScrollView
 * |_QuickItemRelayLayout
 * |______QuickItemLayout
 * |______QuickItemLayout
 * |______QuickItemLayout
 * </p>
 * <p>
 * Reusable Pool 사용
 */
public class QuickItemScrollView<C, T> extends RefRelayHorizontalScrollView
        implements ReusablePool.Adapter<QuickItemLayout<C, T>>,
        ReusablePool.Callback<QuickItemLayout<C, T>>,
        RelayHelper.Callback,
        View.OnClickListener,
        View.OnLongClickListener {

    /**
     * 아이템 클릭 이벤트를 외부로 전달하기 위한 리스너
     */
    public interface OnEventListener<C, T> {

        void onItem(C category, T item);

        void onCategoryItemLongClick(C category, T item);
    }

    /**
     * Sole child of this scroll view and parent of every item layout; its measured width is set to
     * the full adapter width, so the scroll range covers all items even when only a window of them
     * has views.
     */
    protected QuickItemRelayLayout mRelayLayout;

    protected C mCategory;

    protected QuickItemAdapter<T> mAdapter;
    /**
     * Keyed by item index as a decimal string, as built in onRelayLayoutFront and parsed back in
     * refreshValue.
     */
    protected ReusablePool<QuickItemLayout<C, T>> mItemLayoutPool;

    /**
     * Resolved once in initStyle from the style resource, falling back to the default methods
     * below, and applied to every layout created in newValue.
     */
    protected int mLayoutId;
    protected int mLayoutWidth;
    protected int mLayoutHeight;

    /**
     * Both counters grow through the listeners added to every animator built in this class; only
     * their difference matters, as read by getAnimationScrolling.
     */
    protected int mAnimationScrollingStartCount;
    protected int mAnimationScrollingEndCount;

    protected OnEventListener<C, T> mEventListener;

    public QuickItemScrollView(Context context) {
        super(context);
        init();
    }

    public QuickItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickItemScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from each constructor after super returns. The relay layout is added as this view's
     * only child, and the pool gets this object as both its adapter and its callback, so pool
     * events land in newValue and the refresh methods.
     */
    private void init() {
        mRelayLayout = new QuickItemRelayLayout(getContext());
        mRelayLayout.setClipChildren(false);
        addView(mRelayLayout);

        mItemLayoutPool = new ReusablePool<QuickItemLayout<C, T>>(this, this);
    }

    /**
     * After this, mRelayLayout and mAdapter are null: setAdapter and refreshLayoutTotalWidth would
     * then fail, while onRelayLayoutFront returns early through its null checks.
     */
    @Override
    public void destroy() {

        if (mItemLayoutPool != null) {
            mItemLayoutPool.destroy();
            mItemLayoutPool = null;
        }

        mAdapter = null;
        mEventListener = null;
        mRelayLayout = null;
        mCategory = null;
    }

    // overriding functions.

    @Override
    protected void initStyle(Context context, AttributeSet attr) {
        // A resource id of -1, or a width or height of 0, means the style gave no value, and the
        // matching default method is used instead.
        super.initStyle(context, attr);

        // 레이아웃 ID를 지정합니다.
        if (refStyle.resource.id != -1) {
            mLayoutId = refStyle.resource.id;
        } else {
            mLayoutId = defaultLayoutId();
        }

        // 레이아웃 폭을 지정합니다.
        if (refStyle.resource.width != 0) {
            mLayoutWidth = refStyle.resource.width;
        } else {
            mLayoutWidth = defaultLayoutWidth();
        }

        // 레이아웃 높이를 지정합니다.
        if (refStyle.resource.height != 0) {
            mLayoutHeight = refStyle.resource.height;
        } else {
            mLayoutHeight = defaultLayoutHeight();
        }
    }

    /**
     * Builds a fresh item view for the pool. If the inflated root is not a QuickItemLayout, it is
     * dropped and a bare QuickItemLayout is used, so a custom layout resource has effect only when
     * its root is QuickItemLayout or a subclass. Every view gets the fixed size and this object as
     * click and long-click listener, which routes its events to onClick and onLongClick.
     */
    @Override
    public QuickItemLayout<C, T> newValue() {

        // 레이아웃을 인플레이션합니다.
        View view = inflate(getContext(), mLayoutId, null);

        // 인플레이션한 레이아웃이 QuickItemLayout의 상속 객체인지 확인합니다.
        QuickItemLayout<C, T> quickItemLayout;
        if (view instanceof QuickItemLayout) {
            quickItemLayout = (QuickItemLayout) view;
        } else {
            quickItemLayout = new QuickItemLayout<C, T>(getContext());
        }

        // 레이아웃의 폭, 높이를 설정합니다.
        quickItemLayout.setMeasuredWidth(mLayoutWidth);
        quickItemLayout.setMeasuredHeight(mLayoutHeight);

        quickItemLayout.setLayoutParams(new LayoutParams(mLayoutWidth, mLayoutHeight));
        quickItemLayout.setOnClickListener(this);
        quickItemLayout.setOnLongClickListener(this);

        quickItemLayout.setClipChildren(false);

        return quickItemLayout;
    }

    /**
     * Inserts at child index 0; the horizontal place of the view is set separately through
     * leftMargin in refreshValue.
     */
    @Override
    public void refreshAdd(
            String unique,
            String value,
            QuickItemLayout<C, T> newLayout,
            OptionMap optionMap) {
        mRelayLayout.addView(newLayout, 0);
        newLayout.onQuickItemLayoutAdded();
    }

    /**
     * Handled the same way as refreshAdd: the layout is attached first, then told through its
     * added hook.
     */
    @Override
    public void refreshNew(
            String unique,
            String value,
            QuickItemLayout<C, T> newLayout,
            OptionMap optionMap) {
        mRelayLayout.addView(newLayout, 0);
        newLayout.onQuickItemLayoutAdded();
    }

    @Override
    public void refreshValue(
            String unique,
            String value,
            QuickItemLayout<C, T> reuseValue,
            OptionMap optionMap) {

        // 값이 입력될 레이아웃의 레이아웃 파라미터를 받아옵니다.
        LayoutParams lp = (LayoutParams) reuseValue.getLayoutParams();

        // The value is the key built with String.valueOf in onRelayLayoutFront, so it parses back
        // to the item index; a non-numeric value would throw NumberFormatException.
        int position = Integer.parseInt(value);

        // QuickItemLayout에 할당될 marginLeft 위치 값을 설정하여 위치를 구성합니다.
        lp.leftMargin = getPosition(position);

        // 할당될 QuickItemLayout의 데이터엔 position 에 해당하는 데이터를 넣습니다.
        reuseValue.setItem(mAdapter.getItem(position));

        // Setting the params again after editing the margin makes the view request a new layout,
        // so the new position takes effect.
        reuseValue.setLayoutParams(lp);
    }

    @Override
    public void refreshRemove(QuickItemLayout<C, T> removeValue, OptionMap optionMap) {
        // Detaches the view before its removed hook runs, the reverse of the add order.
        mRelayLayout.removeView(removeValue);
        removeValue.onQuickItemLayoutRemoved();
    }

    /**
     * Turns the edges l and r into the index window for the pool. For example, with marginStart
     * 10, width 40 and padding 8, l = 250 and r = 730 give front index 3 and back index 17, so
     * keys "3" to "17" are requested.
     */
    @Override
    public void onRelayLayoutFront(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {

        // Subclasses' getFrontIndex may read the adapter too, so both are checked first.
        if (mAdapter == null || mItemLayoutPool == null) {
            return;
        }

        // frontIndex와 backIndex를 구성합니다.
        int frontIndex = getFrontIndex(l);

        // The base getFrontIndex clamps at 0; an override that returns a negative index skips the
        // refresh.
        if (frontIndex >= 0) {

            int backIndex = getBackIndex(r);

            // With an empty adapter the back index is -1, so the loop adds nothing and the pool
            // receives an empty key list.
            List<String> fieldList = new ArrayList<String>();
            for (int i = frontIndex; i <= backIndex; i++)
                fieldList.add(String.valueOf(i));

            if (mItemLayoutPool != null)
                mItemLayoutPool.refreshKeysUnException(fieldList, null);
        }
    }

    /**
     * Left empty: only front changes drive the pool.
     */
    @Override
    public void onRelayLayoutBack(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
    }

    @Override
    public void onClick(View v) {
        // The category passed on is this view's current mCategory, not a value stored with the
        // item.
        if (v instanceof QuickItemLayout) {
            QuickItemLayout<C, T> quickItemLayout = (QuickItemLayout<C, T>) v;

            if (mEventListener != null)
                mEventListener.onItem(getCategory(), quickItemLayout.getItem());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof QuickItemLayout) {
            QuickItemLayout<C, T> quickItemLayout = (QuickItemLayout<C, T>) v;

            if (mEventListener != null)
                mEventListener.onCategoryItemLongClick(getCategory(), quickItemLayout.getItem());
        }
        // Returning true consumes the long press even when no listener is set, so no click follows
        // it.
        return true;
    }

    // methods.

    public void setOnEventListener(OnEventListener<C, T> eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Needs a non-null adapter and a view that has not been destroyed, since the total width is
     * read from the adapter. Item views are not rebuilt here; they follow the next
     * onRelayLayoutFront.
     */
    public void setAdapter(QuickItemAdapter<T> adapter) {
        mAdapter = adapter;

        mRelayLayout.setMeasuredWidth(getAdapterTotalWidth());
        mRelayLayout.setMeasuredHeight(mLayoutHeight);
    }

    public void setCategory(C category) {
        mCategory = category;
    }

    public C getCategory() {
        return mCategory;
    }

    public QuickItemAdapter<T> getAdapter() {
        return mAdapter;
    }

    // styles.

    protected int defaultLayoutId() {
        return R.layout.ui_quick_item;
    }

    protected int defaultLayoutWidth() {
        return GR.pxInt(40.0F);
    }

    protected int defaultLayoutHeight() {
        return GR.pxInt(40.0F);
    }

    // sizes.

    public int getLayoutWidth() {
        return mLayoutWidth;
    }

    // paddings.

    public int getPaddingWidth() {
        return (refStyle.paddingWidth);
    }

    public int getMarginStart() {
        return (refStyle.marginStart);
    }

    /**
     * The extra gap added once per group boundary in getPosition: with paddingPrimaryWidth 20 and
     * paddingWidth 8 it is 12.
     */
    protected int getExtraCategoryPadding() {
        return refStyle.paddingPrimaryWidth - refStyle.paddingWidth;
    }

    protected int getCategoryPadding() {
        return refStyle.paddingPrimaryWidth;
    }

    // positions.

    protected int getPosition(int totalIndex) {

        // groupIndex를 구성합니다.
        int groupIndex = mAdapter.getGroupIndex(totalIndex);

        // extraCategoryPadding => padding 과의 차액
        int extraCategoryPadding = getExtraCategoryPadding();

        // 반환 값.
        return getMarginStart() + ((mLayoutWidth + refStyle.paddingWidth) * totalIndex) + (groupIndex * extraCategoryPadding);
    }

    /**
     * getPosition places item n at marginStart + n × (width + padding) + groupIndex × extra
     * padding: with margin 10, width 40, padding 8 and extra 12, item 5 in group 1 sits at 10 +
     * 240 + 12 = 262. For centring, half the space left beside one item is subtracted: with a view
     * width of 360 that is 160, giving 102.
     */
    protected int getCenterPosition(int totalIndex) {
        return getPosition(totalIndex) - (int) ((getWidth() - mLayoutWidth) * 0.5);
    }

    // scrolling

    protected int getFrontIndex(int l) {

        // Floors the left edge to an item slot and steps back two items as a buffer: (250 − 10) /
        // 48 = 5, minus 2 gives 3.
        int frontIndex = (int) Math.floor((l - getMarginStart()) / (double) (mLayoutWidth + refStyle.paddingWidth)) - 2;

        // Clamped so that edges left of the first item still start at index 0.
        if (frontIndex < 0)
            frontIndex = 0;

        return frontIndex;
    }

    protected int getBackIndex(int r) {

        // Rounds the right edge up to a slot and adds two items: (730 − 10) / 48 = 15, plus 2
        // gives 17, then clamped to the last index (total count − 1).
        int backIndex = (int) Math.ceil((r - getMarginStart()) / (double) (mLayoutWidth + refStyle.paddingWidth)) + 2;
        if (backIndex >= mAdapter.getTotalItemCount())
            backIndex = mAdapter.getTotalItemCount() - 1;

        return backIndex;
    }

    /**
     * Reads the adapter, so setAdapter must have been given a non-null adapter; the result becomes
     * the relay layout's measured width in setAdapter and refreshLayoutTotalWidth.
     */
    public int getAdapterTotalWidth() {
        int itemCount = mAdapter.getTotalItemCount();
        if (itemCount > 0) {
            // The trailing padding after the last item is dropped. For 5 items in one group,
            // margins 10 and 10, width 40 and padding 8: 20 + 240 - 8 = 252. No items gives 0.
            return (getPosition(itemCount - 1) + mLayoutWidth + refStyle.marginEnd);
        }
        return 0;
    }

    // methods for RelayLayout

    public void refreshLayoutTotalWidth() {
        // setAdapter computes the width only once, so this must be called after the adapter's item
        // or group counts change to keep the scroll range right.
        mRelayLayout.setMeasuredWidth(getAdapterTotalWidth());
    }

    // scrolling

    public void scrollTo(int totalIndex, boolean animated) {
        // Aligns to the item's group start including the category padding; an animated scroll
        // lasts 300 ms, a non-animated one 0 ms, but still goes through an animator.
        scrollTo(totalIndex, true, false, animated, animated ? 300L : 0L);
    }

    public void scrollTo(int totalIndex, boolean animated, long duration) {
        scrollTo(totalIndex, true, false, animated, duration);
    }

    /**
     * includeCategoryStart wins over center. For item 5 at 262 with category padding 20, the
     * start-aligned target is 242; with only center set it is getCenterPosition, 102 in the
     * earlier example.
     */
    public void scrollTo(int totalIndex, boolean includeCategoryStart, boolean center, boolean animated, long duration) {
        int to = getPosition(totalIndex);

        // 중앙 정렬일 경우.
        if (includeCategoryStart)
            to -= getCategoryPadding();
        else if (center)
            to = getCenterPosition(totalIndex);

        scrollToOffsetX(to, duration);
    }

    public void scrollToCenter(int totalIndex, boolean animated) {
        scrollTo(totalIndex, false, true, animated, animated ? 300L : 0L);
    }

    public void scrollToCenter(int totalIndex, boolean animated, long duration) {
        scrollTo(totalIndex, false, true, animated, duration);
    }

    /**
     * The index comes from the adapter's totalItemIndexOf, so the target is whatever position that
     * index maps to.
     */
    public void scrollTo(T item, boolean animated) {
        scrollTo(mAdapter.totalItemIndexOf(item), animated);
    }

    // animations

    public Animator getAnimatorScrollTo(int totalIndex, boolean includeCategoryStart, boolean center, boolean animated, long duration) {
        // Same target rules as scrollTo, but the animator is returned unstarted.
        int to = getPosition(totalIndex);

        // 중앙 정렬일 경우.
        if (includeCategoryStart)
            to -= getCategoryPadding();
        else if (center)
            to = getCenterPosition(totalIndex);

        return getAnimatorScrollToOffsetX(to, duration);
    }

    public Animator getAnimatorScrollToCenter(int totalIndex, boolean animated) {
        return getAnimatorScrollTo(totalIndex, false, true, animated, animated ? 300L : 0L);
    }

    // offset

    public void scrollToOffsetX(int offsetX, boolean animated) {
        scrollToOffsetX(offsetX, animated ? 300L : 0L);
    }

    /**
     * Even a duration of 0 runs through the animator, so the start and end counters still move and
     * getAnimationScrolling stays consistent.
     */
    public void scrollToOffsetX(int offsetX, long duration) {

        Animator animator = GlobalAnimator.getObjectAnimator(
                this,
                new PropertyValuesHolder[]{GlobalAnimator.getScrollXHolder(offsetX)}
        );
        animator.setDuration(duration);

        animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mAnimationScrollingStartCount++;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mAnimationScrollingEndCount++;
                    }
                }
        );
        animator.start();
    }

    public Animator getAnimatorScrollToOffsetX(int offsetX, boolean animated) {
        return getAnimatorScrollToOffsetX(offsetX, animated ? 300L : 0L);
    }

    /**
     * The counters change only once the caller starts this animator; one that is never started
     * leaves them untouched.
     */
    public Animator getAnimatorScrollToOffsetX(int offsetX, long duration) {

        Animator animator = GlobalAnimator.getObjectAnimator(
                this,
                new PropertyValuesHolder[]{GlobalAnimator.getScrollXHolder(offsetX)}
        );
        animator.setDuration(duration);

        animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mAnimationScrollingStartCount++;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mAnimationScrollingEndCount++;
                    }
                }
        );

        return animator;
    }

    // scroll state

    public boolean getAnimationScrolling() {
        // True while more of this view's animators have started than ended, for example start 2
        // and end 1 while two scrolls overlap; a cancelled Android animator also reports its end,
        // so the counts still balance.
        return mAnimationScrollingStartCount != mAnimationScrollingEndCount;
    }

}
