/*
 * Wraps FilterThemeListLayout in a horizontal scroller and turns its group clicks into opening and
 * closing filter rows, with scrolling that keeps the relevant group or filter in view. Selection
 * is read back from view tags: the group button's tag is the theme index and the child's tag is
 * the filter index. Clicks that arrive while resizeAnimator is running are dropped, so row
 * animations never overlap.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.app.AppThread;
import com.privodex.ui.HorizontalExpandableListLayout;
import com.privodex.ui.HorizontalExpandableScrollView;

public class FilterThemeListScrollView extends HorizontalExpandableScrollView implements
        HorizontalExpandableListLayout.OnListItemClickListener {
    protected final String TAG = "ThemeListScrollView";

    /* Constructor */
    public FilterThemeListScrollView(Context context, FilterThemeListLayout rowsLayout) {
        super(context, rowsLayout);
    }

    public FilterThemeListLayout getListLayout() {
        return (FilterThemeListLayout) listLayout;
    }

    public View getSelectedGroupButton() {
        return listLayout.getSelectedGroupView();
    }

    @Override
    public void onGroupClick(View view) {
        // A click during a running resize animation is ignored entirely.
        if (resizeAnimator == null || !resizeAnimator.isRunning()) {
            final View openedGroupButton = listLayout.getOpenedGroupView();
            
            final int groupIndex = (Integer) view.getTag();
            final int selectedGroupIndex = listLayout.getSelectedGroupIndex();

            // For a different group, any other open group is closed before the new one opens. If
            // the new group holds the selection, the view scrolls to the selected filter;
            // otherwise it scrolls to the group's unclamped left offset over 350 ms.
            if (openedGroupButton != view) { // 열려있던 그룹 버튼과 다른 새로 선택된 그룹 버튼의 경우
                // 열려있던 그룹 닫아주기
                if (openedGroupButton != null) {
                    int openedGroupIndex = (Integer) openedGroupButton.getTag();
                    if (openedGroupIndex != groupIndex) {
                        hideChildLayout(openedGroupIndex, true, true);
                    }
                }

                // 새로 선택된 그룹 열어주기
                showChildLayout(groupIndex, true, true);

                if (groupIndex == selectedGroupIndex) { // 열려있는것이 이미 선택된 그룹일 경우
                    scrollToSelectedChild(true);
                } else { // 열려있는것이 선택 아닌 그룹일 경우
                    // Parent 스크롤 움직이기

                    // 선택된 그룹 프로퍼티 가져오기
                    int offset = listLayout.getSelectedGroupOffsetXInScrollLayout(groupIndex, false);

                    Animator animator
                            = scrollToOffsetXWithAnimation(this.getScrollX(), offset, null);
                    animator.setDuration(350);
                    animator.start();
                }
            } else { // 같은 버튼일 경우
                // Tapping the already opened group toggles its filter row between shown and
                // hidden.
                if (listLayout.getChildLayoutView(groupIndex).isShown()) { // 보여지는 그룹이 선택되었을 경우
                    hideChildLayout(groupIndex, true, true);
                } else { // 보여지지 않는 그룹이 선택되었을 경우
                    showChildLayout(groupIndex, true, true);

                    if (groupIndex == selectedGroupIndex) { // 선택된 그룹일 경우, 선택된 필터 스크롤
                        scrollToSelectedChild(true);
                    }
                }
            }
        }
    }

    public void release() {
        // Returns to the start and clears all selection state in the layout.
        scrollTo(0, 0);

        getListLayout().resetSelectedItem();
    }

    /**
     * Needs a selected group and child, because their tags choose the filter. A normal filter
     * centers its theme button; any other filter scrolls to the filter itself.
     */
    public void scrollToSelectedInfo(Runnable completion) {
        int selectedGroupIndex = (Integer) listLayout.getSelectedGroupView().getTag();
        int selectedChildIndex = (Integer) listLayout.getSelectedChildView().getTag();

        PresetFilter filter = null;

        FilterService service = FilterService.getService();
        filter = service.photoAndNormalPresetThemes.get(selectedGroupIndex).filters.get(selectedChildIndex);

        if (filter.isNormalFilter()) {
            scrollToSelectedTheme(false, completion);
        } else {
            scrollToSelectedChild(false, completion);
        }
    }

    public void scrollToSelectedTheme(final boolean animate, final Runnable completion) {
        final FilterThemeListLayout listLayout = getListLayout();
        // Turning off child clipping lets the selection animation draw outside the layout's
        // bounds.
        listLayout.setClipChildren(false);

        final Runnable completion_ = new Runnable() {
            @Override
            public void run() {
                if (animate) {
                    AnimatorSet animatorSet = listLayout.getSelectChildAnimator(listLayout.getSelectedGroupView());
                    animatorSet.start();
                }

                if (completion != null) {
                    completion.run();
                }
            }
        };

        int selectedGroupIndex = (Integer) listLayout.getSelectedGroupView().getTag(); // group Index

        // 선택된 그룹 프로퍼티 가져오기
        int childOffsetCenterX = listLayout.getSelectedGroupOffsetCenterXInScrollLayout(selectedGroupIndex, true);

        // Scrolls so the group's center meets the middle of the content. Example: center 900 with
        // a content width of 400 gives an offset of 700.
        final int offset = childOffsetCenterX - GlobalFeature.getContentSize().width / 2;

        // Parent 스크롤 움직이기
        if (animate) {
            Animator animator = scrollToOffsetXWithAnimation(this.getScrollX(), offset, completion_);
            animator.setDuration(350);
            animator.start();
        } else {
            // Without animation the jump is delayed by 0.1 through AppThread and no selection
            // animation is played.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    scrollTo(offset, 0);

                    if (completion_ != null) {
                        completion_.run();
                    }
                }
            }, 0.1f);
        }
    }

    public void setOnListListener(FilterThemeListLayout.OnListListener onListListener) {
        getListLayout().setOnListListener(onListListener);
    }

    /**
     * Indexes are positions in groupDetailList, so groups must already be built.
     */
    public void setSelectedItemInfo(int groupIndex, int childIndex) {
        final FilterThemeListLayout listLayout = getListLayout();
        
        listLayout.setSelectedGroupView(listLayout.groupDetailList.get(groupIndex).groupView);
        listLayout.setSelectedChildView(listLayout.groupDetailList.get(groupIndex).childList.get(childIndex));
    }
}
