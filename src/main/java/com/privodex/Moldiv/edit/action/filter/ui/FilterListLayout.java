/*
 * Full-screen filter picker that slides a sectioned two-column grid of filter previews over a
 * background image. The constructor builds the background, the layered scroll layout with shadow
 * and close overlays, and a table of each theme's first grid row. setListScrollLayoutAdapter must
 * run before the grid has content or the cache methods are used, because it creates the item
 * adapter. showLayout and hideLayout slide the grid and background vertically over 300 ms while
 * all input is ignored. A grid click works out the filter's theme and index, reports them to the
 * listener on a background thread, then asks the listener to close with a selection.
 */
package com.privodex.Moldiv.edit.action.filter.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;
import com.privodex.ui.LayeredScrollLayout;
import com.privodex.util.AssetUtil;
import com.privodex.util.animation.AnimationCommon;
import com.privodex.util.animation.AnimatorCreator;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;

public class FilterListLayout extends RelativeLayout {
    private static final String TAG = "JBFilterListLayout";

    /**
     * Column count, used for adapter setup, header rows and the position offset in
     * scrollToPosition.
     */
    private static final int LAYOUT_COLUMNS_NUM = 2;

    private LayeredScrollLayout listScrollLayout;
    /**
     * First grid row index of each theme, in theme order; handed to the scroll layout together
     * with the header adapter.
     */
    private ArrayList<Integer> listScrollRowIndexes;
    private FilterListScrollAdapter listScrollAdapter;
    private FilterListHeaderAdapter listHeaderAdapter;

    private AnimatorSet listAnimatorSet;

    private ImageView backgroundView;
    /**
     * Currently applied filter, set through setSelectedItem; null means nothing is highlighted or
     * scrolled to.
     */
    private Object item;

    private int scrollLayoutWidth = 0;
    private int scrollItemSpacing = 0;

    /**
     * True once a cell was clicked during the current showing; reset by showLayout and reported
     * when the hide animation completes.
     */
    public boolean selectedItem;

    private FilterListLayout.OnListener onListener;

    public interface OnListener {
        void onFilterListLayoutEnded(boolean selected);
        void onFilterListLayoutClosed(boolean selected, float delay);
        void onFilterListLayoutClicked(int themeIndex, int filterIndex);
    }

    public FilterListLayout(Context context) {
        super(context);

        // Starts hidden; the show animation makes the view visible when it begins.
        setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_TOP);

        backgroundView = new ImageView(getContext());
        backgroundView.setLayoutParams(params);
        backgroundView.setAdjustViewBounds(true);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundView);

        int minSize = GlobalFeature.getContentSize().width;
        int maxSize = GlobalFeature.getContentSize().height;

        // Ninety percent of the shorter content side. For example, 1080x1920 gives 972, and the
        // spacing gets the remaining 108.
        scrollLayoutWidth = (int) (Math.min(minSize, maxSize) * 0.9f);
        scrollItemSpacing = Math.min(minSize, maxSize) - scrollLayoutWidth;

        RelativeLayout.LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        listScrollRowIndexes = new ArrayList<Integer>();

        int rowIndexTotal = 0;
        for (int i=0; i<StoreManager.getManager().presetThemes.size(); ++i) {
            PresetTheme presetTheme = StoreManager.getManager().presetThemes.get(i);
            // Each theme records the running row count before its own filters, adding filters/2
            // rows. For example, themes with 6, 4 and 8 filters record 0, 3 and 5.
            listScrollRowIndexes.add(rowIndexTotal);
            rowIndexTotal += presetTheme.getFilters().size() / 2;
        }

        listScrollLayout = new LayeredScrollLayout(context);
        listScrollLayout.getGridView().setClipToPadding(true);
        listScrollLayout.getGridView().setGravity(Gravity.CENTER_HORIZONTAL);
        listScrollLayout.getGridView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        int shadowHeight = GlobalResource.getPxInt(100);
        // Both shadow strips span the full width and are stretched to 100 units high.
        RelativeLayout.LayoutParams topShadowParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, shadowHeight);
        topShadowParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topShadowParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ImageView topShadowView = new ImageView(context);
        topShadowView.setLayoutParams(topShadowParam);
        topShadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        topShadowView.setImageBitmap(AssetUtil.getBitmap("shadow/inspiration_top_shadow.png"));

        RelativeLayout.LayoutParams bottomShadowParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, shadowHeight);
        bottomShadowParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomShadowParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ImageView bottomShadowView = new ImageView(context);
        bottomShadowView.setLayoutParams(bottomShadowParam);
        bottomShadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomShadowView.setImageBitmap(AssetUtil.getBitmap("shadow/inspiration_bottom_shadow.png"));

        int closeViewTopPadding = GlobalResource.getPxInt(10);
        int closeViewWidth = GlobalResource.getPxInt(26);
        int closeViewHeight = GlobalResource.getPxInt(20);

        // The close view is closeViewTopPadding plus twice closeViewHeight tall: 10 + 40 = 50. Its
        // padding is 20 on top and 10 at the bottom, which leaves a 20-high icon area pinned near
        // the bottom.
        RelativeLayout.LayoutParams closeViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, closeViewTopPadding + closeViewHeight*2);
        closeViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ImageView closeView = new ImageView(context);

        Drawable backgroundDrawable = GlobalResource.getDrawable("inspiration_bottom_close");
        closeView.setLayoutParams(closeViewParam);
        closeView.setPadding(0, closeViewHeight, 0, closeViewTopPadding);
        backgroundDrawable.setBounds(0, 0, closeViewWidth, closeViewHeight);
        closeView.setImageDrawable(backgroundDrawable);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterListLayout.this.onCloseButtonClick();
            }
        });

        // The top shadow goes into the scroll layout's middle layer; the bottom shadow and the
        // close button go into its top layer.
        listScrollLayout.getMiddleLayout().addView(topShadowView);
        listScrollLayout.getTopLayout().addView(bottomShadowView);
        listScrollLayout.getTopLayout().addView(closeView);

        addView(listScrollLayout);

    }

    private ArrayList<Animator> getHideAnimatorList() {
        ArrayList<Animator> animators = new ArrayList<Animator>();

        // Grid and background both move from 0 down to this view's measured height, off the bottom
        // edge. The height is read at call time, so the view must already be measured.
        Animator target1 = AnimatorCreator.createTranslateYAnimator(listScrollLayout, 0, getMeasuredHeight(), null);
        Animator target2 = AnimatorCreator.createTranslateYAnimator(backgroundView, 0, getMeasuredHeight(), null);

        target1.setDuration(300);
        target2.setDuration(300);

        animators.add(target1);
        animators.add(target2);

        return animators;
    }

    private ArrayList<Animator> getShowAnimatorList() {
        ArrayList<Animator> animators = new ArrayList<Animator>();

        // Mirror of the hide list: both views slide up from the measured height to 0.
        Animator target1 = AnimatorCreator.createTranslateYAnimator(listScrollLayout, getMeasuredHeight(), 0, null);
        Animator target2 = AnimatorCreator.createTranslateYAnimator(backgroundView, getMeasuredHeight(), 0, null);

        target1.setDuration(300);
        target2.setDuration(300);

        animators.add(target1);
        animators.add(target2);

        return animators;
    }

    /**
     * Caches bitmaps for adapter positions 0 through visibleCount inclusive, which is visibleCount
     * + 1 items, on the calling thread. Completion is then handed to AppThread.runAsync with a
     * 0.01 argument. Needs the adapter created by setListScrollLayoutAdapter.
     */
    public void cacheVisibleViewCount(final int visibleCount, final Runnable completion) {
        for (int i=0; i<=visibleCount; ++i) {
            listScrollAdapter.cacheBitmap(i);
        }

        if (completion != null) {
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            }, 0.01f);
        }
    }

    public void cacheVisibleViews(int heightDiff, final Runnable completion) {
        int firstVisibleIndex = listScrollLayout.getFirstVisibleBasePosition();

        // The cast truncates the row count before it is doubled for two columns. For example,
        // heightDiff 500 with item height 220 gives 2 rows, so visibleCount is 4 and positions
        // first through first+4 are cached.
        int visibleCount = (int) ((float) heightDiff / listScrollAdapter.getItemHeight()) * 2;

        if (visibleCount > listScrollAdapter.getCount()-1) {
            visibleCount = listScrollAdapter.getCount()-1;
        }

        for (int i=firstVisibleIndex; i<=firstVisibleIndex + visibleCount ; ++i) {
            listScrollAdapter.cacheBitmap(i);
        }

        if (completion != null) {
            // Completion is posted to the main thread rather than run inline.
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            });
        }
    }

    /**
     * When the slide-out completes, the view is hidden, input is re-enabled, the adapter contents
     * and the scroll layout's adapter are cleared, and the background bitmap is dropped. Only then
     * is the listener told whether a filter was chosen.
     */
    public AnimatorSet getHideLayoutAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getHideAnimatorList());
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Input stays blocked for the whole slide-out and is released in the completion
                // callback.
                GlobalInteraction.beginIgnoringAllEvents();
            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                FilterListLayout.this.setVisibility(View.INVISIBLE);

                GlobalInteraction.endIgnoringAllEvents();

                if (listScrollAdapter != null) {
                    listScrollAdapter.clear();
                }
                listScrollLayout.clearAdapter();

                backgroundView.setImageBitmap(null);

                if (onListener != null) {
                    // selectedItem is read after the animation, so it reflects any click made
                    // while the list was shown.
                    onListener.onFilterListLayoutEnded(selectedItem);
                }
            }
        });

        return animatorSet;
    }

    public AnimatorSet getShowLayoutAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getShowAnimatorList());
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                GlobalInteraction.beginIgnoringAllEvents();

                // The view is made visible and scrolled at animation start, so the grid slides in
                // already positioned at the selected filter.
                FilterListLayout.this.setVisibility(View.VISIBLE);
                scrollToPosition();
            }

            @Override
            public void onAnimationCompleted(Animator animation) {

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        return animatorSet;
    }

    public void hideLayout() {
        hideLayout(null);
    }

    public void hideLayout(final Runnable completion) {

        listAnimatorSet = getHideLayoutAnimatorSet();
        // Completion is attached as a further listener on the same set, added after the set's own
        // hide listener, and runs in onAnimationEnd.
        listAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
        listAnimatorSet.start();
    }

    public void onCloseButtonClick() {
        // The close button reports no selection and zero delay; onListener must be set before it
        // can be clicked.
        onListener.onFilterListLayoutClosed(false, 0);
    }

    public void onListScrollLayoutItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are dropped while AnimationCommon.isAnimationWorking is set.
        if (AnimationCommon.isAnimationWorking) return;

        // Holds theme index, theme count, filter index within the theme and filter count, in that
        // order.
        int[] groupFilterIndex = new int[4];

        // The grid position is mapped through getBasePosition before it indexes the flat
        // presetFilters list.
        int basePosition = listScrollLayout.getBasePosition(position);

        // 선택된 아이템이 있음을 알림
        selectedItem = true;

        // 뷰 포커싱
        final FilterListItemView selectedItemView = (FilterListItemView)view;
        // The clicked cell keeps its overlay and progress until the task's completion clears the
        // forced press.
        selectedItemView.setForcePressed(true);
        selectedItemView.progressBar.startProgress();

        PresetFilter filter = StoreManager.getManager().presetFilters.get(basePosition);
        PresetTheme theme = filter.getTheme();

        // indexOf yields -1 when the theme or filter is not found in its list.
        groupFilterIndex[0] = StoreManager.getManager().presetThemes.indexOf(theme);
        groupFilterIndex[1] = StoreManager.getManager().presetThemes.size();
        groupFilterIndex[2] = theme.getFilters().indexOf(filter);
        groupFilterIndex[3] = theme.getFilters().size();

        // 처리 시작
        new ProcessAsyncTask(groupFilterIndex, new Runnable() {
            @Override
            public void run() {
                selectedItemView.setForcePressed(false);
            }
        }).execute("");
    }

    public void scrollToPosition() {
        int position = -1;

        if (item != null) {

            // Grid position is the filter's flat index plus two cells for each preceding theme.
            // For example, the first filter of the third theme at flat index 10 maps to 10 + 2*2 =
            // 14. With no item, the position stays -1.
            position = StoreManager.getManager().presetFilters.indexOf(item) +
                       StoreManager.getManager().presetThemes.indexOf(((PresetFilter)item).getTheme()) * LAYOUT_COLUMNS_NUM;
        }

        Log.i(TAG, "JBFilterList selected : " + position);

        listScrollLayout.getGridView().setSelection(position);
        // setSelection jumps first, then the smooth scroll with offset 0 and duration 0 aligns
        // that position to the top.
        listScrollLayout.getGridView().smoothScrollToPositionFromTop(position, 0, 0);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    public void setListScrollLayoutAdapter() {

        // Needs ImageManager's previewImage to exist, because its aspect ratio sets the cell
        // height.
        AGSize previewImageSize = new AGSize(ImageManager.getManager().previewImage.getWidth(),
                                            ImageManager.getManager().previewImage.getHeight());

        int scrollContentWidth = GlobalFeature.getContentSize().width;
        int scrollItemWidth;
        int scrollSpacing;
        int scrollItemPadding;
        int scrollHeaderHeight;

        if (GlobalFeature.getScreenType().isPhone()) {
            scrollItemWidth = GlobalResource.getPxInt(132);
            scrollItemPadding = GlobalResource.getPxInt(22);
            scrollSpacing = GlobalResource.getPxInt(66);
            scrollHeaderHeight = GlobalResource.getPxInt(49);
        } else {
            scrollItemWidth = GlobalResource.getPxInt(220);
            scrollItemPadding = GlobalResource.getPxInt(26);
            scrollSpacing = GlobalResource.getPxInt(78);
            scrollHeaderHeight = GlobalResource.getPxInt(80);
        }

        // 현재 이미지 비율 적용
        int scrollItemHeight = (int) (previewImageSize.height * (scrollItemWidth / (float)previewImageSize.width));

        // 그리드 가로 간격
        float scrollRemainWidth = scrollContentWidth - scrollItemWidth * (float) LAYOUT_COLUMNS_NUM;
        // The difference is truncated, then doubled. For example, a remaining width of 300 gives
        // (int)(100 - 150) = -50, so the spacing is -100.
        int scrollHorizontalSpacing = (int) (scrollRemainWidth / (LAYOUT_COLUMNS_NUM+1)
                - scrollRemainWidth / LAYOUT_COLUMNS_NUM) * LAYOUT_COLUMNS_NUM;

        listScrollLayout.setClipToPadding(false);

        // Adapters are created once and reused across showings, while init runs each time with
        // fresh sizes.
        if (listScrollAdapter == null) listScrollAdapter = new FilterListScrollAdapter(getContext());
        if (listHeaderAdapter == null) listHeaderAdapter = new FilterListHeaderAdapter();

        // 현재 선택된 필터 위치
        int focusedFilterIndex = ((this.item != null) ? StoreManager.getManager().presetFilters.indexOf(this.item) : -1);
        listScrollAdapter.init(scrollItemWidth, scrollItemHeight, scrollItemPadding, scrollSpacing, LAYOUT_COLUMNS_NUM, focusedFilterIndex);

        // Headers use the row table built in the constructor.
        listScrollLayout.setAdapter(listScrollAdapter, listHeaderAdapter, scrollHeaderHeight,
                listScrollRowIndexes, LAYOUT_COLUMNS_NUM);
        listScrollLayout.getGridView().setHorizontalSpacing(scrollHorizontalSpacing);
        // A transparent selector leaves press feedback entirely to each cell's overlay.
        listScrollLayout.getGridView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        listScrollLayout.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterListLayout.this.onListScrollLayoutItemClick(parent, view, position, id);
            }
        });
    }

    public void setOnListener(FilterListLayout.OnListener onListener) {
        this.onListener = onListener;
    }

    public void setSelectedItem(PresetFilter item) {
        this.item = item;
    }

    public void showLayout() {

        // 선택 초기화
        selectedItem = false;

        listAnimatorSet = getShowLayoutAnimatorSet();
        listAnimatorSet.start();
    }

    /**
     * Runs the listener's click handling off the main thread. Input stays blocked from
     * construction until onPostExecute.
     */
    private class ProcessAsyncTask extends AsyncTask<Object, Integer, Void> {

        private int[] groupFilterIndex;
        private Runnable completion;

        public ProcessAsyncTask(int[] groupFilterIndex, Runnable completion) {
            super();

            GlobalInteraction.beginIgnoringAllEvents();

            this.groupFilterIndex = groupFilterIndex;
            this.completion = completion;
        }

        @Override
        protected Void doInBackground(Object... objects) {

            // Only the theme index and the filter index within that theme are passed on; the
            // counts at entries 1 and 3 are not read.
            FilterListLayout.this.onListener.onFilterListLayoutClicked(groupFilterIndex[0], groupFilterIndex[2]);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread: it clears the forced press, asks the listener to close with
            // a selection and a 0.1 delay, then re-enables input.
            if (this.completion != null) {
                this.completion.run();
            }

            onListener.onFilterListLayoutClosed(true, 0.1f);

            GlobalInteraction.endIgnoringAllEvents();
        }

    }
}
