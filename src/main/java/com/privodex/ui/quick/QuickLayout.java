/*
 * Splits the view at a horizontal guideline into a category bar on top and, below it, either an
 * item bar (ITEM type) or a content layout (CONTENT type, the fallback), reusing views found by id
 * in the inflated XML or creating them. The type comes from the style's type string, and the
 * adapters must be set before inflation finishes. onFinishInflate then wires the listeners, passes
 * the adapters on and, in ITEM type, precomputes where each category's items begin in the item
 * bar. Tapping a category scrolls the item bar to that group or swaps the content category,
 * tapping an item recentres both bars, and a user scroll of the item bar selects the category
 * under the scroll position.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QuickLayout<C, T> extends RefConstraintLayout
        implements QuickCategoryScrollView.OnEventListener,
        QuickItemScrollView.OnEventListener,
        RelayHorizontalScrollView.OnScrollEventListener {

    /**
     * QuickLayout 외부 이벤트를 전달 받기 위한 리스너
     */
    public interface OnEventListener<C, T> {

        void onItem(T item, int totalItemIndex, int groupItemIndex, C category, int groupIndex);

        void onCategory(C category, int groupIndex);
    }

    public enum Type {
        CONTENT("content"),
        ITEM("item");

        private final String val;

        Type(String v) { val = v; }

        @NonNull
        @Override
        public String toString() {
            return this.val;
        }

        /**
         * A null or unknown string falls back to CONTENT, so a missing style value gives the
         * content layout.
         */
        public static Type from(String typeString) {
            if (typeString != null) {
                for (Type type : Type.values()) {
                    if (typeString.equals(type.toString())) {
                        return type;
                    }
                }
            }
            return CONTENT;
        }
    }

    /**
     * Read in onFinishInflate to choose the lower view, and in the callbacks to choose between
     * item scrolling and content swapping.
     */
    protected Type mType;

    /**
     * 최상단 가로 스크롤 뷰.
     */
    protected QuickCategoryScrollView<C> mCategoryBar;
    protected QuickCategoryAdapter<C> mCategoryAdapter;
    protected QuickContentLayout<C> mContentLayout;

    /**
     * 하단 가로 스크롤 뷰. 타입이 ITEM 일 경우에만 생성됩니다.
     */
    protected QuickItemScrollView<C, T> mItemBar;
    protected QuickItemAdapter<T> mItemAdapter;

    /**
     * QuickLayout 과 외부와의 이벤트 연결
     */
    protected WeakReference<OnEventListener<C, T>> mEventListener;

    /**
     * QuickLayout 의 구분선
     */
    protected Guideline mGuideline;

    protected boolean mAutoChangeCategoryEnabled;

    public QuickLayout(Context context) {
        super(context, null);
    }

    public QuickLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public QuickLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Only the two scroll views get their own destroy; the content layout is just dropped.
     */
    public void destroy() {

        if (mCategoryBar != null) {
            mCategoryBar.destroy();
            mCategoryBar = null;
        }
        mCategoryAdapter = null;
        mContentLayout = null;

        if (mItemBar != null) {
            mItemBar.destroy();
            mItemBar = null;
        }
    }

    // base override functions.

    @Override
    protected void initStyle(Context context, AttributeSet attr) {
        super.initStyle(context, attr);
        // The layout id from the style is handed to initType along with the type; the base version
        // stores only the type.
        initType(Type.from(refStyle.type), refStyle.resource.id);
    }

    protected void initType(Type type, int layoutId) {
        mType = type;
    }

    @Override
    protected void onFinishInflate() {
        // Order matters: the guideline must exist before the bars are constrained to its id, the
        // bars must exist before the adapters are passed on, and the offset list needs the item
        // bar and both adapters.
        super.onFinishInflate();

        // guideline.

        mGuideline = findViewById(R.id.ui_quick_guideline);
        // When the XML has no guideline, a horizontal one is placed at defaultGuidelineRatio of
        // the height.
        if (mGuideline == null) {
            mGuideline = new Guideline(getContext());
            mGuideline.setId(View.generateViewId());

            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            lp.orientation = LinearLayout.HORIZONTAL;
            lp.guidePercent = (float) defaultGuidelineRatio();
            mGuideline.setLayoutParams(lp);

            this.addView(mGuideline);
        }

        // category bar.

        mCategoryBar = findViewById(R.id.ui_quick_category_bar);
        if (mCategoryBar == null) {
            mCategoryBar = new QuickCategoryScrollView<C>(getContext());
            mCategoryBar.setId(View.generateViewId());

            this.addView(mCategoryBar);
        }

        // A size of 0 × 0 makes the bar fill its constraints: full width, from the top down to the
        // guideline. These params replace any from the XML.
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(
                0, 0
        );
        clp.startToStart = LayoutParams.PARENT_ID;
        clp.endToEnd = LayoutParams.PARENT_ID;
        clp.topToTop = LayoutParams.PARENT_ID;
        clp.bottomToTop = mGuideline.getId();
        mCategoryBar.setLayoutParams(clp);
        mCategoryBar.setOnEventListener(this);
        mCategoryBar.setHorizontalScrollBarEnabled(false);

        // content layout or item bar.

        View secondView = null;
        // Only one lower view exists, so in ITEM type mContentLayout stays null and in CONTENT
        // type mItemBar stays null.
        if (mType == Type.ITEM) {
            // item bar 가 활성화일 경우.

            mItemBar = findViewById(R.id.ui_quick_item_bar);
            if (mItemBar == null) {
                mItemBar = new QuickItemScrollView<C, T>(getContext());
                mItemBar.setId(View.generateViewId());

                this.addView(mItemBar);
            }
            mItemBar.setOnEventListener(this);
            mItemBar.setOnScrollEventListener(this);
            mItemBar.setHorizontalScrollBarEnabled(false);

            secondView = mItemBar;
        } else {
            // content layout 일 경우.

            mContentLayout = findViewById(R.id.ui_quick_content_layout);
            if (mContentLayout == null) {
                mContentLayout = new QuickContentLayout<C>(getContext());
                mContentLayout.setId(View.generateViewId());

                this.addView(mContentLayout);
            }

            secondView = mContentLayout;
        }

        // The lower view fills the full width from the guideline down to the bottom.
        ConstraintLayout.LayoutParams ilp = new ConstraintLayout.LayoutParams(
                0, 0
        );
        ilp.startToStart = LayoutParams.PARENT_ID;
        ilp.endToEnd = LayoutParams.PARENT_ID;
        ilp.topToBottom = mGuideline.getId();
        ilp.bottomToBottom = LayoutParams.PARENT_ID;
        secondView.setLayoutParams(ilp);

        // The setters only store adapters, so this is the point where the bars actually receive
        // them; in CONTENT type refreshItemAdapter does nothing.
        refreshCategoryAdapter();
        refreshItemAdapter();

        // In ITEM type this dereferences both adapters, so they must be set before inflation
        // finishes.
        initEndItemOffsetXList();
    }




    // guideline.

    protected double defaultGuidelineRatio() {
        // Gives the category bar the top 30 percent of the height.
        return 0.3;
    }

    // QuickCategoryBar adapter.

    /**
     * Adapter 업데이트
     */
    protected void refreshCategoryAdapter() {
        if (mCategoryBar != null)
            mCategoryBar.setAdapter(mCategoryAdapter);
    }

    /**
     * Only stores the adapter; it reaches the category bar in onFinishInflate through
     * refreshCategoryAdapter.
     */
    public void setCategoryAdapter(QuickCategoryAdapter<C> adapter) {
        mCategoryAdapter = adapter;
    }

    // QuickItemBar adapter

    /**
     * Adapter 업데이트
     */
    protected void refreshItemAdapter() {
        if (mItemBar != null)
            mItemBar.setAdapter(mItemAdapter);
    }

    public void setItemAdapter(QuickItemAdapter<T> adapter) {
        mItemAdapter = adapter;
    }

    // get layouts

    public QuickCategoryScrollView<C> getCategoryBar() {
        return mCategoryBar;
    }

    public QuickItemScrollView<C, T> getItemBar() {
        return mItemBar;
    }

    public QuickContentLayout<C> getContentLayout() {
        return mContentLayout;
    }

    /**
     * Valid only in CONTENT type; in ITEM type mContentLayout is null.
     */
    public C getContentCategory() {
        return mContentLayout.getCategory();
    }

    // scrolling

    protected ArrayList<Integer> mEndItemOffsetXList;

    /**
     * Starts at 0 and lets onScrollAutoChangeCategory skip recentring when the group has not
     * changed.
     */
    protected int mSelectedCategoryIndex;

    /**
     * ArrayList 생성
     * - 카테고리와 아이템 스크롤 뷰의 동기화를 위함.
     * - 스크롤에 따른 아이템 카테고리의 destination X 위치 조회 List
     * - 카테고리 스크롤 애니메이션 시, 동기화를 위한 리스트 추가
     */
    protected void initEndItemOffsetXList() {

        // Entry 0 is 0 and entry i + 1 is the scroll offset where group i + 1 starts, giving count
        // + 1 entries. With group sizes 3 and 2, margin 10, width 40, padding 8, extra padding 12
        // and category padding 20, entry 1 is getPosition(3) − 20 = 166 − 20 = 146.
        if (mType == Type.ITEM) {
            // item type 일 경우에만 생성합니다.

            mEndItemOffsetXList = new ArrayList<>();

            // 아이템 카테고리 갯수를 가져옵니다.
            int count = mCategoryAdapter.getCount();
            int totalIndex;

            mEndItemOffsetXList.add(0);

            totalIndex = 0;
            for (int i = 0; i < count; i++) {

                // 아이템 카테고리 순환. 해당 카테고리의 목적지 X 위치를 설정합니다.
                // QuickItemScrollView 의 getPosition(totalIndex) 동일한 방식으로 offsetX를 구성합니다.
                totalIndex += mItemAdapter.getGroupItemCount(i);

                // Subtracting the category padding gives the same offset that scrollTo with
                // includeCategoryStart scrolls to, so a tap-driven scroll lands exactly on a
                // boundary.
                int offsetX = mItemBar.getPosition(totalIndex) - mItemBar.getCategoryPadding();

                mEndItemOffsetXList.add(offsetX);
            }
        }
    }

    /**
     * ArrayList refresh
     */
    protected void refreshEndItemOffsetXList() {

        // Overwrites entries 1 to count and keeps entry 0; the list must already hold count + 1
        // entries, otherwise set throws IndexOutOfBoundsException.
        if (mType == Type.ITEM) {
            // item type 일 경우에만 처리합니다.

            // 아이템 카테고리 갯수를 가져옵니다.
            int count = mCategoryAdapter.getCount();
            int groupIndex, totalIndex;

            totalIndex = 0;
            for (int i = 0; i < count; i++) {

                // 아이템 카테고리 순환. 해당 카테고리의 목적지 X 위치를 설정합니다.
                // QuickItemScrollView 의 getPosition(totalIndex) 동일한 방식으로 offsetX를 구성합니다.
                groupIndex = i + 1;
                totalIndex += mItemAdapter.getGroupItemCount(i);

                int offsetX = mItemBar.getPosition(totalIndex) - mItemBar.getCategoryPadding();

                mEndItemOffsetXList.set(groupIndex, offsetX);
            }
        }
    }

    /**
     * 아이템 스크롤 시, 카테고리 자동 이동 제어.
     */
    protected void onScrollAutoChangeCategory(int scrollX) {

        // mEndItemOffsetXList 를 순회하며 scrollX와 매칭시킵니다.
        int groupIndex = 0;
        // The distance from the scroll position to the end of the content; when it equals this
        // layout's width the strip is at its end: total 1000, scrollX 640 and width 360 pick the
        // last group.
        int totalScrollVisibleEndOffsetX = mItemBar.getAdapterTotalWidth() - scrollX;

        if (totalScrollVisibleEndOffsetX == getMeasuredWidth()) {
            groupIndex = mCategoryAdapter.getCount() - 1;
        } else {

            // Picks the group whose start offset is at or before scrollX and whose next start is
            // after it: with entries 0, 146 and 300, scrollX 200 gives group 1.
            for (int i = 0; i < mEndItemOffsetXList.size(); i++) {

                if (scrollX >= mEndItemOffsetXList.get(i) && scrollX < mEndItemOffsetXList.get(i + 1)) {
                    groupIndex = i;
                    break;
                }
            }
        }

        // Recentring only on a change avoids restarting the category animation on every scroll
        // event.
        if (mSelectedCategoryIndex != groupIndex) {
            scrollToCenterCategory(groupIndex, true);
        }
    }

    /**
     * 카테고리를 선택하고 중앙으로 스크롤합니다.
     */
    protected void scrollToCenterCategory(int groupIndex, boolean animated) {
        // The index is stored first, so scroll events arriving during the animation already
        // compare against the new group.
        mSelectedCategoryIndex = groupIndex;

        // 선택된 카테고리의 중앙으로 자동 스크롤.
        mCategoryBar.scrollToCenter(groupIndex, animated);

        // 선택 효과.
        mCategoryBar.setSelectedIndex(groupIndex);
    }

    /**
     * 아이템 중앙 이동
     */
    protected void scrollToCenterItem(int totalIndex, boolean animated) {
        mItemBar.scrollToCenter(totalIndex, animated);
    }

    /**
     * QuickLayout total index 에 따른 카테고리, 아이템 스크롤
     */
    public void scrollToCenterWithItemIndex(int totalIndex) {
        scrollToCenterWithItemIndex(totalIndex, true);
    }

    /**
     * The category comes from the item's group index, and both bars animate at the same time.
     */
    public void scrollToCenterWithItemIndex(int totalIndex, boolean animated) {
        scrollToCenterCategory(mItemAdapter.getGroupIndex(totalIndex), animated);
        scrollToCenterItem(totalIndex, animated);
    }

    /**
     * Uses the item bar's two-argument scrollTo, which aligns to the group start including the
     * category padding.
     */
    protected void scrollToItem(int totalIndex, boolean animated) {
        mItemBar.scrollTo(totalIndex, animated);
    }

    // animations

    /*
     * QuickLayout 카테고리 중앙 애니메이션
     * @param groupIndex 카테고리 인덱스.
     */
    protected Animator getAnimatorScrollToCenterCategory(int groupIndex, boolean animated) {
        // Returns an unstarted animator, so the caller can combine it with others before starting.
        return mCategoryBar.getAnimatorScrollToCenter(groupIndex, animated);
    }

    /**
     * 아이템 중앙 이동 애니메이션
     */
    protected Animator getAnimatorScrollToCenterItem(int totalIndex, boolean animated) {
        return mItemBar.getAnimatorScrollToCenter(totalIndex, animated);
    }

    // interface methods.

    public void setOnEventListener(OnEventListener<C, T> listener) {
        // Held only weakly, so the caller must keep its own reference or events stop once the
        // listener is collected.
        mEventListener = new WeakReference<OnEventListener<C, T>>(listener);
    }

    // Callback for QuickCategoryScrollView.OnEventListener

    @Override
    public void onCategory(int groupIndex, Object category) {

        // The target is the first item of the group: with group sizes 3, 2 and 4, groupIndex 2
        // gives totalIndex 5.
        if (mType == Type.ITEM) {

            // 아이템 카테고리의 아이템 중 처음 항목에 해당하는 totalIndex를 구성합니다.
            int totalIndex = 0;
            for (int i = 0; i < groupIndex; i++)
                totalIndex += mItemAdapter.getGroupItemCount(i);

            scrollToItem(totalIndex, true);
        } else {
            // The cast is unchecked at runtime; a wrong category type would surface only where the
            // content layout uses it.
            mContentLayout.setCategory((C) category);
        }

        // 선택된 카테고리의 중앙으로 자동 스크롤.
        scrollToCenterCategory(groupIndex, true);

        // Generic casts are erased, so a type mismatch shows up as ClassCastException inside the
        // listener call; it is printed here instead of propagating.
        if (mEventListener != null && mEventListener.get() != null) {
            try {
                mEventListener.get().onCategory((C) category, groupIndex);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    // Callback for QuickItemScrollView.OnEventListener.

    @Override
    public void onItem(Object category, Object item) {

        int totalIndex = 0;
        int groupItemIndex = 0;

        // In CONTENT type both indices stay 0 when passed to the listener.
        if (mType == Type.ITEM) {

            // item type 일 경우, 해당 index를 가져옵니다.
            totalIndex = mItemAdapter.totalItemIndexOf((T) item);
            groupItemIndex = mItemAdapter.groupItemIndexOf((T) item);

            scrollToCenterWithItemIndex(totalIndex);
        }

        // index 조회.
        int groupIndex = mCategoryAdapter.indexOf((C) category);

        if (mEventListener != null && mEventListener.get() != null) {
            try {
                mEventListener.get().onItem((T) item, totalIndex, groupItemIndex, (C) category, groupIndex);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Long presses are consumed by the item bar and go no further.
     */
    @Override
    public void onCategoryItemLongClick(Object category, Object item) {

    }

    // implement methods for RelayHorizontalScrollView.OnScrollEventListener.

    /**
     * 아이템 스크롤 시, 카테고리 자동 이동 제어.
     */
    @Override
    public void onScrollEvent(
            View view,
            int scrollX,
            int scrollY,
            int oldScrollX,
            int oldScrollY,
            RelayHorizontalScrollView.EventState state
    ) {

        // 아이템 카테고리 스크롤 시에만 수행.
        // 사용자 스크롤 시에만 카테고리 이동. 애니메이션 중에는 예외 처리.
        if (mItemBar != null &&
                mType == Type.ITEM &&
                !mItemBar.getAnimationScrolling() &&
                state == RelayHorizontalScrollView.EventState.NORMAL) {

            // Runs only for a user scroll of the item bar in ITEM type; the item bar's animation
            // counters exclude programmatic scrolls, which would otherwise step the category
            // through every group passed.
            onScrollAutoChangeCategory(scrollX);
        }
    }
}
