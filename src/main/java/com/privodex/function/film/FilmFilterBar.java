/*
 * Builds a horizontally scrolling strip of film filter thumbnails, one FilmFilterView per preset,
 * and tracks which one is selected. init creates the views inside a RelativeLayout held by a
 * custom HorizontalScrollView. It gives every view one shared set of four shadow bitmaps and fixes
 * the content width. A one-shot layout listener then places the content once the scroll view has a
 * real size. changeSelectedFilterView resizes and repositions every view from left to right and
 * scrolls to the chosen one, either at once or through GlobalAnimator; clicks go to an
 * EventListener, and release frees the views and shadow bitmaps.
 */
package com.privodex.function.film;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.aimg.engine.preset.PresetFilter;
import com.privodex.ui.HorizontalScrollView;
import com.pelratec.GlobalClass;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * init and the selection code look up sizes and spacing by name on getClass() rather than calling
 * the static getters directly. A subclass that declares public static methods with the same
 * signatures therefore changes the geometry.
 */
public class FilmFilterBar extends ConstraintLayout {

    private static final String TAG = FilmFilterBar.class.getSimpleName();

    /**
     * Full width of the content row: left margin, plus each view's unselected width and padding,
     * minus the trailing padding, plus the right margin. It grows by the roll width on the first
     * selection.
     */
    private int contentLayoutWidth;
    private int contentExtraTopPadding;
    private HorizontalScrollView scrollView;
    private RelativeLayout contentLayout;
    private Bitmap shadowCaseBitmap;
    private Bitmap shadowCaseSolidBitmap;
    private Bitmap shadowRollBitmap;
    private Bitmap shadowRollSolidBitmap;

    /**
     * Geometry cached by init. A field stays null or 0 if its reflective lookup throws, because
     * the exception is only logged.
     */
    private AGSize filterViewSize = null;
    private AGSize filterViewSelectedSize = null;
    private int filterViewRollViewSelectedWidth = 0;
    private int filterViewPaddingWidth = 0;
    private int filterViewMarginWidth = 0;

    /**
     * init instantiates this class through its Context constructor for every preset.
     */
    public static Class getFilmFilterViewClass() {
        return FilmFilterView.class;
    }

    public static int getFilterViewRollViewSelectedWidth() {
        return GlobalResource.getPxInt(14);
    }

    public static int getDefaultContentExtraTopPadding() {
        return -GlobalResource.getPxInt(2);
    }

    /**
     * Selected views are 61 wide and unselected ones 47, both 63 high, in GlobalResource.getPxInt
     * units. The difference of 14 equals getFilterViewRollViewSelectedWidth, and the selection
     * layout relies on that.
     */
    public static AGSize getFilterViewSize(boolean isSelected) {
        if (isSelected) {
            return new AGSize(GlobalResource.getPxInt(61), GlobalResource.getPxInt(63));
        }

        return new AGSize(GlobalResource.getPxInt(47), GlobalResource.getPxInt(63));
    }

    public static int getFilterViewMarginWidth() {
        return GlobalResource.getPxInt(9);
    }

    public static int getFilterViewPaddingWidth() {
        return GlobalResource.getPxInt(9);
    }

    /**
     * This listener is attached only to FilmFilterView instances, so the casts hold. Clicks do
     * nothing until a listener is set, and the bar never changes its own selection on a click.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (eventListener != null) {
                eventListener.onFilmFilterClicked(FilmFilterBar.this, (FilmFilterView) view, ((FilmFilterView) view).filter);
            }
        }
    };

    /**
     * Views in preset order: index i holds the view made from presetFilters.get(i).
     */
    public ArrayList<FilmFilterView> filterViewList;
    public FilmFilterView selectedFilterView;

    private EventListener eventListener;

    //region (Initialize & Release)

    public FilmFilterBar(Context context, ArrayList<PresetFilter> presetFilters, Bitmap filterCaseDefaultBitmap) {
        super(context);
        init(context, presetFilters, filterCaseDefaultBitmap);
    }

    /**
     * presetFilters must be non-empty and its first imageName must contain a dot. Otherwise get(0)
     * or substring throws before any view is made.
     */
    public void init(Context context, ArrayList<PresetFilter> presetFilters, Bitmap filterCaseDefaultBitmap) {

        setClipChildren(false);
        setClipToPadding(false);

        contentExtraTopPadding = getDefaultContentExtraTopPadding();

        Constraints.LayoutParams scrollViewLayoutParams = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_PARENT, Constraints.LayoutParams.MATCH_PARENT);
        scrollView = new HorizontalScrollView(context);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        addView(scrollView);

        contentLayout = new RelativeLayout(context);
        contentLayout.setClipChildren(false);
        contentLayout.setClipToPadding(false);

        // 필터 서브 뷰 리스트 생성
        filterViewList = new ArrayList<FilmFilterView>();

        // 가로 길이 설정
        int cumulativeWidth = getFilterViewMarginWidth();

        // Each getter is resolved against the runtime class. A failure leaves that field at its
        // initial value.
        try {
            filterViewSize = (AGSize) GlobalClass.invoke(FilmFilterBar.this, GlobalClass.getMethod(getClass(), "getFilterViewSize", boolean.class), false);
            filterViewSelectedSize = (AGSize) GlobalClass.invoke(FilmFilterBar.this, GlobalClass.getMethod(getClass(), "getFilterViewSize", boolean.class), true);
            filterViewRollViewSelectedWidth = (int) GlobalClass.invoke(FilmFilterBar.this, GlobalClass.getMethod(getClass(), "getFilterViewRollViewSelectedWidth"));
            filterViewPaddingWidth = (int) GlobalClass.invoke(FilmFilterBar.this, GlobalClass.getMethod(getClass(), "getFilterViewPaddingWidth"));
            filterViewMarginWidth = (int) GlobalClass.invoke(FilmFilterBar.this, GlobalClass.getMethod(getClass(), "getFilterViewMarginWidth"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 그림자 생성
        String presetFilterImageName = presetFilters.get(0).imageName;
        // The first preset's thumbnail, loaded by its image name without the extension, is the
        // template for the case shadows shared by every view. The default case bitmap supplies the
        // roll shadows.
        Bitmap bitmap = GlobalResource.getBitmapFromDrawable(presetFilterImageName.substring(0, presetFilterImageName.lastIndexOf(".")));

        this.shadowCaseBitmap = createShadowBitmap(bitmap, false);
        this.shadowCaseSolidBitmap = createShadowBitmap(bitmap, true);
        this.shadowRollBitmap = createShadowBitmap(filterCaseDefaultBitmap, false);
        this.shadowRollSolidBitmap = createShadowBitmap(filterCaseDefaultBitmap, true);

        // The template is recycled once both case shadows have been made from it; only the four
        // shadows are kept.
        bitmap.recycle();

        // 뷰 생성
        for (int i = 0; i < presetFilters.size(); i++) {

            // 필터 데이터 할당
            PresetFilter presetFilter = presetFilters.get(i);

            // 필터 사이즈 가져오기
            AGRect filterViewRect = new AGRect(cumulativeWidth, 0, filterViewSelectedSize.width, filterViewSelectedSize.height);

            // 레이아웃 포지션 설정
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(filterViewRect.width(), filterViewRect.height());

            // 새로운 필터 생성
            FilmFilterView filmFilterView = null;

            // Each view is sized at the selected size but advanced by the unselected width plus
            // padding, so neighbours overlap until changeSelectedFilterView resizes them. Example:
            // with a margin of 9, views sit at x 9, 65 and 121, each 61 wide.
            try {
                // 새로운 인스턴스 생성
                Class renderClass = FilmFilterBar.getFilmFilterViewClass();
                Class[] constructorArgs = new Class[1];
                constructorArgs[0] = Context.class;

                Constructor constructor = renderClass.getConstructor(constructorArgs);

                filmFilterView = (FilmFilterView) constructor.newInstance(context);

                // 필터 레이아웃 초기화
                filmFilterView.init(context, filterViewSelectedSize, presetFilter, filterCaseDefaultBitmap, filterViewRollViewSelectedWidth);

                // 그림자 할당.
                filmFilterView.setShadowBitmap(shadowCaseBitmap, shadowCaseSolidBitmap, shadowRollBitmap, shadowRollSolidBitmap);

                // 포지션 설정
                filmFilterView.setX((float) filterViewRect.left());
                filmFilterView.setY((float) filterViewRect.top());

                // 레이아웃 설정
                filmFilterView.setLayoutParams(layoutParams);

                // 레이아웃 클릭 이벤트 설정
                filmFilterView.setOnClickListener(filterClickListener);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 배열에 추가
            filterViewList.add(filmFilterView);

            // 레이아웃 추가
            contentLayout.addView(filmFilterView);

            // 뷰 계산
            cumulativeWidth += (filterViewSize.width + filterViewPaddingWidth);
        }

        scrollView.addView(contentLayout);

        // The loop adds one padding too many, so it is removed and the right margin is added. For
        // three presets: 9 + 3 × 56 − 9 + 9 = 177.
        contentLayoutWidth = cumulativeWidth - filterViewPaddingWidth + filterViewMarginWidth;
        // The content can only be placed once the scroll view has a nonzero size. The listener
        // ignores zero-size passes and removes itself after the first real one, so later layouts
        // do not reset the position.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getWidth() == 0 || v.getHeight() == 0) {
                    return;
                }

                refreshContentLayout();

                scrollView.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Releases each view, then recycles the four shadow bitmaps shared by all views, so no view
     * may draw after this. filterViewList is null afterwards.
     */
    public void release() {

        if (filterViewList != null) {

            // 뷰 반복
            for (int i = 0; i < filterViewList.size(); i++) {
                // 필터 데이터 할당
                FilmFilterView filterView = filterViewList.get(i);

                // 뷰 해제
                filterView.release();
            }

            filterViewList.clear();
            filterViewList = null;
        }

        // 그림자 해제
        if (shadowCaseBitmap != null) {
            shadowCaseBitmap.recycle();
        }
        shadowCaseBitmap = null;

        if (shadowCaseSolidBitmap != null) {
            shadowCaseSolidBitmap.recycle();
        }
        shadowCaseSolidBitmap = null;

        if (shadowRollBitmap != null) {
            shadowRollBitmap.recycle();
        }
        shadowRollBitmap = null;

        if (shadowRollSolidBitmap != null) {
            shadowRollSolidBitmap.recycle();
        }
        shadowRollSolidBitmap = null;
    }

    //endregion

    //region (Accessors)

    public FilmFilterView getFilterView(PresetFilter filter) {
        // 뷰 반복
        for (FilmFilterView filterView : filterViewList) {
            // 대상 필터와 비교
            if (filterView.filter == filter) {
                // Matching is by identity, so the argument must be the same PresetFilter instance
                // given to init; no match returns null.
                return filterView;
            }
        }

        return null;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    //endregion

    //region (Layout)

    public void refreshSubviews() {
        refreshContentLayout();
    }

    /**
     * Non-animated variant: positions are applied at once and the returned list is empty.
     */
    public ArrayList<GlobalAnimator.ViewValuesHolder> refreshContentLayout() {
        return refreshContentLayout(false);
    }

    /**
     * If the row is narrower than the scroll view, it is centred horizontally; otherwise it starts
     * at x 0 so it can scroll. Both cases centre it vertically on the unselected height. With
     * animate true nothing moves here, and the translations are returned as holders for the caller
     * to run.
     */
    public ArrayList<GlobalAnimator.ViewValuesHolder> refreshContentLayout(boolean animate) {
        ArrayList<GlobalAnimator.ViewValuesHolder> animatorHolders = new ArrayList<>();

        AGSize filterViewSize = null;

        try {
            filterViewSize = (AGSize) GlobalClass.invoke(FilmFilterBar.this, GlobalClass.getMethod(getClass(), "getFilterViewSize", boolean.class), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cast needs contentLayout to carry FrameLayout.LayoutParams from being added to the
        // scroll view.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

        if (contentLayoutWidth < scrollView.getWidth()) {

            layoutParams.width = contentLayoutWidth;
            layoutParams.height = filterViewSize.height;

            // The integer division happens before the conversion to float. For example, a scroll
            // width of 300 and a content width of 177 give 123 / 2 = 61.
            float contentLayoutBasePositionX = (scrollView.getWidth() - contentLayoutWidth) / 2;
            float contentLayoutBasePositionY = (scrollView.getHeight() - filterViewSize.height) / 2;

            if (animate) {
                animatorHolders.add(GlobalAnimator.getVVH(contentLayout, GlobalAnimator.getTranslationXYHolder(contentLayoutBasePositionX, contentLayoutBasePositionY)));
            } else {
                contentLayout.setX(contentLayoutBasePositionX);
                contentLayout.setY(contentLayoutBasePositionY);
            }
        } else {

            layoutParams.width = contentLayoutWidth;
            layoutParams.height = filterViewSize.height;

            float contentLayoutBasePositionY = (scrollView.getHeight() - filterViewSize.height) / 2;

            if (animate) {
                animatorHolders.add(GlobalAnimator.getVVH(contentLayout, GlobalAnimator.getTranslationXYHolder(0, contentLayoutBasePositionY)));
            } else {
                contentLayout.setX(0);
                contentLayout.setY(contentLayoutBasePositionY);
            }
        }

        contentLayout.setLayoutParams(layoutParams);

        return animatorHolders;
    }

    //endregion

    //region (Selection)

    public void changeSelectedFilterView(FilmFilterView filterView) {
        changeSelectedFilterView(filterView, false, null);
    }

    /**
     * Brings the target to the front so it draws over its overlapping neighbours, lays out every
     * view again from the left margin, and scrolls to the target. completion runs at once when not
     * animated, and after the batch animation otherwise. filterView must be an element of
     * filterViewList.
     */
    public void changeSelectedFilterView(FilmFilterView filterView, boolean animate, final Runnable completion) {

        // 이전 선택 필터 반환
        FilmFilterView prevFilterView = this.selectedFilterView;

        // 시작 포지션
        int filterViewMarginWidth = 0;
        try {
            filterViewMarginWidth = (int) GlobalClass.invoke(FilmFilterBar.this, GlobalClass.getMethod(this.getClass(), "getFilterViewMarginWidth"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int x = filterViewMarginWidth;

        // 자식 뷰 맨 앞으로 이동
        contentLayout.bringChildToFront(filterView);

        // 첫 선택 시 선택 롤 뷰 너비 추가
        if (prevFilterView == null) {
            // Only the first selection widens the row, and later selections keep the extra width.
            // Example: 177 becomes 191.
            contentLayoutWidth += filterViewRollViewSelectedWidth;
        }

        // refreshContentLayout runs after contentLayoutWidth has grown, so the centring uses the
        // widened row.
        if (!animate) {
            // 이전 필터 뷰 선택 해제
            int prevIndex = -1;

            if (prevFilterView != null) {
                prevFilterView.setSelected(false);

                prevIndex = filterViewList.indexOf(this.selectedFilterView);
            }

            // 컨텐츠 영역 사이즈 재조정
            refreshContentLayout();

            // 필터 현재 선택 필터 뷰 분류
            this.selectedFilterView = filterView;
            this.selectedFilterView.setSelected(true);

            // 뷰 반복
            for (FilmFilterView filterView1 : filterViewList) {

                AGSize targetFilterViewSize;

                // Filters whose name contains NORMAL get the unselected size even when chosen. All
                // others get the selected size whether chosen or not.
                if (filterView1.filter.name.contains("NORMAL")) {
                    targetFilterViewSize = filterViewSize;
                } else {
                    targetFilterViewSize = filterViewSelectedSize;
                }

                // 레이아웃 설정
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterView1.getLayoutParams();
                layoutParams.width = targetFilterViewSize.width;
                layoutParams.height = targetFilterViewSize.height;
                filterView1.setLayoutParams(layoutParams);

                // Only the chosen view advances x by its own target width; every other view
                // advances by the unselected width plus padding. With a non-NORMAL view chosen at
                // index 1, the x values are 9, 65 and 135, so the views after it shift right by
                // 14.
                filterView1.setX(x);
                filterView1.setY(0);

                // 마지막 포지션 설정
                x += ((filterView1 == filterView) ? targetFilterViewSize.width : filterViewSize.width) + filterViewPaddingWidth;
            }

            // 스크롤 이동
            int targetIndex = filterViewList.indexOf(filterView);
            // setX has already run here, so getX returns the final position.
            int offsetX = (int) filterView.getX();

            // The custom scroll view turns this x and the unselected width into the scroll offset
            // it uses to show the view.
            offsetX = scrollView.getScrollOffsetXToDisplayCenter(offsetX, filterViewSize.width);

            scrollView.setScrollX(offsetX);

            if (completion != null) {
                completion.run();
            }

        } else {

            AGSize selectedFilterViewSize = filterViewSelectedSize;
            AGSize unselectedFilterViewSize = filterViewSize;

            int paddingWidth = filterViewPaddingWidth;
            int rollSelectedWidth = filterViewRollViewSelectedWidth;

            final ArrayList<GlobalAnimator.ViewValuesHolder> animatorHolderList = new ArrayList<>();

            // 이전 필터 뷰 선택 해제
            int prevIndex = -1;

            if (prevFilterView != null) {
                // Deselecting and selecting use the same 0.2 duration argument as the layout
                // animation.
                prevFilterView.setSelected(false, 0.2f);

                prevIndex = filterViewList.indexOf(this.selectedFilterView);
            }

            // The content layout's move joins the same batch, so everything animates together.
            animatorHolderList.addAll(refreshContentLayout(true));

            // 필터 현재 선택 필터 뷰 분류
            this.selectedFilterView = filterView;
            this.selectedFilterView.setSelected(true, 0.2f);

            // 뷰 반복
            for (final FilmFilterView filterView1 : filterViewList) {

                AGSize targetFilterViewSize;

                if (filterView1.filter.name.contains("NORMAL")) {
                    targetFilterViewSize = unselectedFilterViewSize;
                } else {
                    targetFilterViewSize = selectedFilterViewSize;
                }

                // 레이아웃 설정
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterView1.getLayoutParams();
                layoutParams.width = targetFilterViewSize.width;
                layoutParams.height = targetFilterViewSize.height;
                filterView1.setLayoutParams(layoutParams);

                // The new positions are only collected as holders here, so each view keeps its old
                // x until the animation runs.
                animatorHolderList.add(GlobalAnimator.getVVH(filterView1, GlobalAnimator.getTranslationXYHolder(x, 0)));

                // 마지막 포지션 설정
                x += ((filterView1 == filterView) ? targetFilterViewSize.width : unselectedFilterViewSize.width) + paddingWidth;
            }

            // 스크롤 이동
            int targetIndex = filterViewList.indexOf(filterView);
            // This is still the old x, because the animation has not started yet. If the previous
            // selection lay to the left, this x includes that view's extra 14, which is subtracted
            // to get the final x. Example: the old x of 135 becomes 121.
            int offsetX = (int) filterView.getX();

            if (prevIndex != -1 && prevIndex < targetIndex) {
                offsetX -= rollSelectedWidth;
            }

            offsetX = scrollView.getScrollOffsetXToDisplayCenter(offsetX, unselectedFilterViewSize.width);

            // The scroll position animates in the same batch as the views instead of being set
            // directly.
            animatorHolderList.add(GlobalAnimator.getVVH(scrollView, GlobalAnimator.getScrollXHolder(offsetX)));

            // The holders are handed over in the callback, and completion runs only once
            // GlobalAnimator calls the end runnable.
            GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                    viewValuesHolders.addAll(animatorHolderList);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        }
    }

    //endregion

    //region (Shadow)

    public Bitmap createShadowBitmap(Bitmap bitmap, boolean solid) {

        // Solid shadows use strength 1 and a last argument of 255, soft shadows strength 4 and
        // 200. Both use length 7 and the same white colour with alpha 191.
        if (solid) {
            return BitmapJavaEngine.createShadowBitmap(bitmap,
                    getShadowLength(), getShadowColor(), getShadowStrengthSolid(), 255);
        } else {
            return BitmapJavaEngine.createShadowBitmap(bitmap,
                    getShadowLength(), getShadowColor(), getShadowStrength(), 200);
        }
    }

    private int getShadowLength() {
        return GlobalResource.getPxInt(7);
    }

    private int getShadowColor() {
        return Color.argb(191, 255, 255, 255);
    }

    private int getShadowStrength() {
        return GlobalResource.getPxInt(4);
    }

    private int getShadowStrengthSolid() {
        return GlobalResource.getPxInt(1);
    }

    //endregion

    //region (Interface)

    public interface EventListener {

        void onFilmFilterClicked(FilmFilterBar filterBar, FilmFilterView filterView, PresetFilter presetFilter);
    }

    //endregion
}
