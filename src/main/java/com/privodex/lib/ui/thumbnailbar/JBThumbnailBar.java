/*
 * Lays out a horizontal strip of category buttons inside a scroll view. Selecting a category
 * expands its item buttons directly after it and collapses the previously open category.
 * Categories are kept in categoryButtonList and added as children of contentView, whose width is
 * recomputed and positioned through setContentViewWidth after each change. Selection lives in
 * selectedCategoryButton and selectedItemButton. Tap handlers either route to the relayout methods
 * or report to the listener. Each relayout is split into pre, main and post runnables, run inside
 * JBAnimator.animateView or directly in that order, with the caller's completion run after the
 * post step.
 */
package com.privodex.lib.ui.thumbnailbar;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

public class JBThumbnailBar extends JBCBaseLayout {

    /**
     * Callbacks raised by the bar: onItemClickListener when a different item becomes selected,
     * onMoreItemClickListener when the selected item is tapped again, onCategoryClickListener for
     * an initialized category with no items, and onInitializeCategoryListener the first time an
     * uninitialized empty category is tapped.
     */
    public interface OnThumbnailBarListener {
        void onMoreItemClickListener(JBThumbnailBar thumbnailBar, JBThumbnailItemButton itemButton);
        void onItemClickListener(JBThumbnailBar thumbnailBar, JBThumbnailItemButton itemButton);
        void onCategoryClickListener(JBThumbnailBar thumbnailBar, JBThumbnailCategoryButton categoryButton);
        void onInitializeCategoryListener(JBThumbnailBar thumbnailBar, JBThumbnailCategoryButton categoryButton);
    }

    /**
     * Pixel width and height given to the scroll view's layout params; read once, in init.
     */
    private JBSize<Integer> layoutSize;

    /**
     * Categories in display order; every layout loop places them left to right in this order, and
     * all lookups compare by reference.
     */
    private ArrayList<JBThumbnailCategoryButton> categoryButtonList;

    /**
     * Margin kept on each side of contentView; counted twice when deciding whether the content
     * overflows the scroll view.
     */
    private float scrollOuterMarginWidth;
    /**
     * Gap between adjacent buttons, and added once per item by getItemButtonsWidthWithMargin.
     */
    private float scrollInnerMarginWidth;

    /**
     * Optional; each callback site checks it for null before calling.
     */
    private OnThumbnailBarListener thumbnailBarListener;

    private View thumbnailImage;
    private JBThumbnailListLayout contentView;
    private JBThumbnailScrollView scrollView;

    /**
     * Currently open category; null means no category is expanded.
     */
    private JBThumbnailCategoryButton selectedCategoryButton;
    /**
     * Currently highlighted item; it is kept when its category is toggled closed.
     */
    private JBThumbnailItemButton selectedItemButton;

    /**
     * Guards release so the category list is cleared only on the first call.
     */
    private boolean release = false;

    /**
     * layoutSize has to be stored before init runs, because init sizes the scroll view from it.
     */
    public JBThumbnailBar(Context context, JBSize<Integer> layoutSize) {
        super(context);
        this.layoutSize = layoutSize;
        init();
    }

    private void init() {

        categoryButtonList = new ArrayList<>();

        contentView = new JBThumbnailListLayout(getContext());
        contentView.setBackgroundColor(Color.RED);

        // Scroll
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        // The scroll view takes contentView in its constructor, so contentView is created first.
        // With clipping turned off, children drawn outside the scroll view's bounds are not cut
        // off.
        scrollView = new JBThumbnailScrollView(getContext(), contentView);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        scrollView.setId(JBFeature.generateViewId());
        scrollView.setClipChildren(false);
        scrollView.setBackgroundColor(Color.YELLOW);
        addView(scrollView);

    }

    /**
     * Appends the button after the current content width: the first one at x = current width,
     * later ones one inner margin further. E.g. width 200, margin 10 and button width 80 give x =
     * 210 and a new width of 290, passed on to setContentViewWidth. Both widths come from
     * getWidth, which is 0 until the views have been laid out.
     */
    public void addCategoryButton(JBThumbnailCategoryButton categoryButton) {

        int contentViewWidth = contentView.getWidth();
        if (categoryButtonList.size() == 0) {
            categoryButton.setX(contentViewWidth);
            categoryButton.setY(0);
            contentViewWidth += categoryButton.getWidth();
        }
        else {
            categoryButton.setX(contentViewWidth + scrollInnerMarginWidth);
            categoryButton.setY(0);
            contentViewWidth += categoryButton.getWidth() + scrollInnerMarginWidth;
        }

        // Recorded in the list and added as a child of contentView, not of the bar itself.
        categoryButtonList.add(categoryButton);
        contentView.addView(categoryButton);
        setContentViewWidth(contentViewWidth);

    }

    public void addItemButtonsTargetWithCategoryButton(JBThumbnailCategoryButton categoryButton){

        for (JBThumbnailItemButton itemButton : categoryButton.itemButtonList) {
        }

    }

    /**
     * Handles a tap on a category. One with items toggles its expansion with animation. An
     * uninitialized empty one is initialized first, so the listener can fill it, and the tap is
     * then re-dispatched. An initialized empty one is only reported to the listener.
     */
    public void categoryButton(JBThumbnailCategoryButton categoryButton) {

        if (categoryButton.itemButtonList.size() > 0) {
            // setSelectedCategoryWithCategoryButton
            setSelectedCategoryWithCategoryButton(categoryButton, null, true, null);
        }
        else if (!categoryButton.initialized) {
            // categoryButtonInitialize
            initializeCategoryButton(categoryButton);
            // The recursion stops here because initialized is now true: it either expands any
            // items the listener added or falls through to onCategoryClickListener.
            categoryButton(categoryButton);
        }
        else {
            if (thumbnailBarListener != null) {
                thumbnailBarListener.onCategoryClickListener(this, categoryButton);
            }
        }

    }

    /**
     * Returns the argument itself when it is in categoryButtonList by reference, else null, so the
     * result works as a membership test.
     */
    public JBThumbnailCategoryButton getCategoryButton(JBThumbnailCategoryButton categoryButton) {

        for (JBThumbnailCategoryButton categoryButtonTemp : categoryButtonList) {
            if (categoryButtonTemp == categoryButton) {
                return categoryButtonTemp;
            }
        }

        return null;

    }

    /**
     * Same reference search across every category's item list; returns null if no registered
     * category holds the item.
     */
    public JBThumbnailItemButton getItemButton(JBThumbnailItemButton itemButton) {

        for (JBThumbnailCategoryButton categoryButtonTemp : categoryButtonList) {
            for (JBThumbnailItemButton itemButtonTemp : categoryButtonTemp.itemButtonList) {
                if (itemButtonTemp == itemButton) {
                    return itemButtonTemp;
                }
            }
        }

        return null;

    }

    /**
     * The flag is set before the callback, so the listener fires at most once per category, and a
     * nested call made from the listener does nothing.
     */
    public void initializeCategoryButton(JBThumbnailCategoryButton categoryButton) {

        if (!categoryButton.initialized) {

            categoryButton.initialized = true;

            if (thumbnailBarListener != null) {
                thumbnailBarListener.onInitializeCategoryListener(this, categoryButton);
            }

        }

    }

    /**
     * Tap on an item. A different item takes over the selected state and is reported through
     * onItemClickListener. Tapping the already selected item changes nothing and reports
     * onMoreItemClickListener instead.
     */
    public void itemButton(JBThumbnailItemButton itemButton) {

        if (selectedItemButton != itemButton) {

            // Before the first selection there is no item to clear.
            if (selectedItemButton != null) {
                selectedItemButton.setSelected(false);
            }

            selectedItemButton = itemButton;
            selectedItemButton.setSelected(true);

            if (thumbnailBarListener != null) {
                thumbnailBarListener.onItemClickListener(this, itemButton);
            }

        }
        else {
            if (thumbnailBarListener != null) {
                thumbnailBarListener.onMoreItemClickListener(this, itemButton);
            }
        }

    }

    /**
     * Empties only the bar's category list; the views stay attached, and later calls do nothing.
     */
    public void release() {

        if (!release) {
            release = true;
            categoryButtonList.clear();
        }

    }

    /**
     * Collapses the open category without opening another, then scrolls so that
     * scrollCategoryButton is centred. The content width shrinks by the open category's item
     * strip. The main step lays the categories out again from x = 0 and stacks the old items,
     * invisible, at their category's right edge. The post step detaches those items from their
     * parent.
     */
    public void resetSelectedCategoryWithScrollCategoryButton(
            final JBThumbnailCategoryButton scrollCategoryButton,
            boolean animated,
            final Runnable completion
    ) {

        JBThumbnailCategoryButton categoryButton = selectedCategoryButton;
        // Cleared before the blocks run, so no category counts as selected from here on.
        selectedCategoryButton = null;

        // 임시로 저장
        final JBThumbnailCategoryButton oldSelectedCategoryButton = categoryButton;

        // E.g. width 500 with an open category holding two 60-wide items and margin 10 gives 500 -
        // (70 + 70) = 360.
        int newContentViewWidth = contentView.getWidth();
        if (oldSelectedCategoryButton != null) {
            newContentViewWidth -= oldSelectedCategoryButton.getItemButtonsWidthWithMargin(scrollInnerMarginWidth);
        }

            // Empty pre step: collapsing adds no views.
            Runnable startAnimationBlock = new Runnable() {
                @Override
                public void run() {
                }
            };

            final int finalNewContentViewWidth = newContentViewWidth;
            Runnable doAnimationBlock = new Runnable() {
                @Override
                public void run() {

                    // 현재 선택되어 있는 categoryButton 선택 해제
                    if (oldSelectedCategoryButton != null) {
                        oldSelectedCategoryButton.setSelected(false);
                    }

                    // 각각의 CategoryButton 위치 갱신
                    int offsetWidth = 0;
                    for (JBThumbnailCategoryButton categoryButton : categoryButtonList) {

                        // 변경될 CategoryButton 위치 설정
                        Rect frame = new Rect(offsetWidth, 0, offsetWidth + categoryButton.getWidth(), categoryButton.getHeight());
                        // offsetWidth is an int, so += with the float margin narrows the sum back
                        // to int on each step (0 + 80 + 10.5 gives 90).
                        offsetWidth += categoryButton.getWidth() + scrollInnerMarginWidth;
                        categoryButton.setX(frame.left);
                        categoryButton.setY(frame.top);
                        categoryButton.getLayoutParams().width = frame.width();
                        categoryButton.getLayoutParams().height = frame.height();

                        // 현재 선택된 CategoryButton 인 경우 아래의 ItemButton 위치 설정
                        if (categoryButton == oldSelectedCategoryButton) {
                            // Items collapse toward the category's right edge. Each item's left is
                            // set to frame.right minus its width, so a fully visible item ends
                            // flush with that edge. It is also made invisible.
                            int offsetStartX = frame.right;
                            for (JBThumbnailItemButton itemButton : categoryButton.itemButtonList) {

                                Rect originFrame = new Rect();
                                itemButton.getGlobalVisibleRect(originFrame);
                                Rect targetFrame = new Rect(offsetStartX - itemButton.getWidth(), originFrame.centerY(), offsetStartX - itemButton.getWidth() + originFrame.width(), originFrame.centerY() + originFrame.height());

                                itemButton.setAlpha(0);
                                itemButton.setX(targetFrame.left);
                                itemButton.setY(targetFrame.top);
                                itemButton.getLayoutParams().width = targetFrame.width();
                                itemButton.getLayoutParams().height = targetFrame.height();

                            }
                        }

                    }

                    // (전체 길이 + 좌우 scrollOuterMargin) 가 스크롤뷰의 길이보다 크다면 스크롤 위치 보정
                    int newContentViewWidthWithMargins = (int) (finalNewContentViewWidth + scrollOuterMarginWidth * 2);
                    // The scroll is corrected only when the content plus both outer margins
                    // overflows the viewport; otherwise setContentViewWidth centres the content.
                    if (newContentViewWidthWithMargins > scrollView.getWidth()) {

                        // Temporary Scroll Value
                        int tempOffsetX = scrollView.getScrollX();

                        // 해당 아이템 위치 구하기
                        Rect originFrame = new Rect();
                        scrollCategoryButton.getGlobalVisibleRect(originFrame);

                        if (scrollCategoryButton != null) {

                            // Centres the category: its global centre minus half the free space
                            // beside it. E.g. centre 700, viewport 400 and button 80 give 700 -
                            // 160 = 540, before clamping.
                            tempOffsetX = (int) (originFrame.centerX() - ((scrollView.getWidth() - scrollCategoryButton.getWidth()) / 2) + scrollOuterMarginWidth);

                        }

                        // 새로운 뷰가 스크롤 길이보다 작다면 보정해주기. 크다면 그대로. Min 0 (0 미만이면 0으로 강제)
                        if (tempOffsetX > newContentViewWidthWithMargins - scrollView.getWidth()) {

                            // Clamps to the last valid offset: content of 900 with margins in a
                            // 400 viewport caps at 500. The lower bound of 0 is checked only when
                            // this upper clamp did not apply.
                            tempOffsetX = newContentViewWidthWithMargins - scrollView.getWidth();

                        }
                        else {

                            if (tempOffsetX < 0) {

                                tempOffsetX = 0;

                            }

                        }

                        // 보정된 ContentOffset으로 스크롤
                        scrollView.scrollTo(tempOffsetX, scrollView.getScrollY());

                    }

                    // contentSize 변경
                    setContentViewWidth(finalNewContentViewWidth);

                }
            };

            // Post step: restores full opacity on the collapsed items and detaches them. The
            // expansion path re-adds items with addView, which requires a view that has no parent.
            Runnable didAnimationBlock = new Runnable() {
                @Override
                public void run() {

                    if (oldSelectedCategoryButton == null) {
                        return;
                    }

                    // 기존 Category에 존재하던 ItemButton 제거
                    for (JBThumbnailItemButton itemButton : oldSelectedCategoryButton.itemButtonList) {

                        itemButton.setAlpha(1);

                        if (itemButton.getParent() != null && itemButton.getParent() instanceof ViewGroup) {
                            ((ViewGroup) itemButton.getParent()).removeView(itemButton);
                        }

                    }

                }
            };

            // 에니메이션 코드 실행
            startAnimationBlock.run();

            // 애니메이션일 경우
            if (animated) {

                // animateView gets 0.3f and runs the main step as the animation body. Its end
                // runnable runs the post step and then the completion.
                JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {

                        doAnimationBlock.run();

                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        didAnimationBlock.run();
                        if (completion != null) {
                            completion.run();
                        }

                    }
                });

            }
            // 애니메이션이 아닐 경우
            else {

                // Without animation, the same steps run synchronously in the same order.
                doAnimationBlock.run();
                didAnimationBlock.run();
                if (completion != null) {
                    completion.run();
                }

            }

    }

    /**
     * Returns false with no change when the category is not registered. Otherwise it collapses the
     * open category, centres on this one and returns true, even before an animated run has
     * finished.
     */
    public boolean scrollToCategory(JBThumbnailCategoryButton categoryButton, boolean animated, Runnable completion) {

        // 스크롤할 카테고리 찾기
        JBThumbnailCategoryButton scrollCategoryButton = null;
        for (JBThumbnailCategoryButton categoryButtonTemp : categoryButtonList) {
            if (categoryButtonTemp == categoryButton) {

                // Category Button 의 경우 Item 에 대한 처리를 하지 않음
                scrollCategoryButton = categoryButtonTemp;
                break;

            }
        }

        if (scrollCategoryButton != null) {

            resetSelectedCategoryWithScrollCategoryButton(scrollCategoryButton, animated, completion);
            return true;

        }

        return false;

    }

    /**
     * Finds the item's owning category by reference; if an item is listed under several
     * categories, the first match wins. Returns false when the item is not found, otherwise passes
     * both to setSelectedCategoryWithCategoryButton.
     */
    public boolean scrollToItem(JBThumbnailItemButton itemButton, boolean animated, Runnable completion) {

        // 스크롤할 아이템 찾기 (카테고리 먼저 검색)
        JBThumbnailItemButton scrollItemButton = null;

        JBThumbnailCategoryButton scrollCategoryButton = null;

        for (JBThumbnailCategoryButton categoryButtonTemp : categoryButtonList) {
            for (JBThumbnailItemButton itemButtonTemp : categoryButtonTemp.itemButtonList) {
                if (itemButtonTemp == itemButton) {
                    scrollItemButton = itemButtonTemp;
                    scrollCategoryButton = categoryButtonTemp;
                    break;
                }
            }
            // The inner break leaves only the item loop; this one stops the category loop as well.
            if (scrollItemButton != null) {
                break;
            }
        }

        if (scrollItemButton == null) {
            return false;
        }

        setSelectedCategoryWithCategoryButton(scrollCategoryButton, scrollItemButton, animated, completion);
        return true;

    }

    /**
     * Positions contentView from a content width. When the width plus two outer margins overflows
     * the viewport, contentView starts at the outer margin and gets the width plus one margin:
     * margin 20 and width 500 give left 20 and width 520. Otherwise it is centred: viewport 400
     * and width 300 give left 50 and width 300. Height and top come from contentView's current
     * global visible rect.
     */
    public void setContentViewWidth(int contentViewWidth) {

        Rect originRect = new Rect();
        contentView.getGlobalVisibleRect(originRect);

        // 스크롤 미만일떈 센터정렬
        if (contentViewWidth + (scrollOuterMarginWidth*2) > scrollView.getWidth()) {

            Rect contentRect = new Rect(
                    (int) scrollOuterMarginWidth,
                    originRect.centerY(),
                    (int) scrollOuterMarginWidth + contentViewWidth + (int) scrollOuterMarginWidth,
                    originRect.centerY() + originRect.height());

            contentView.setX(contentRect.left);
            contentView.setY(originRect.top);
            contentView.getLayoutParams().width = contentRect.width();
            contentView.getLayoutParams().height = contentRect.height();

        }
        else {

            Rect contentRect = new Rect(
                    (scrollView.getWidth() - contentViewWidth) / 2,
                    originRect.centerY(),
                    ((scrollView.getWidth() - contentViewWidth) / 2) + contentViewWidth,
                    originRect.centerY() + originRect.height());

            contentView.setX(contentRect.left);
            contentView.setY(originRect.top);
            contentView.getLayoutParams().width = contentRect.width();
            contentView.getLayoutParams().height = contentRect.height();


        }

    }

    /**
     * Only moves the selected flag between categories; unlike
     * setSelectedCategoryWithCategoryButton, no items are expanded, collapsed or moved.
     */
    public void setSelectedCategoryButton(JBThumbnailCategoryButton categoryButton) {

        if (selectedCategoryButton != categoryButton) {

            if (selectedCategoryButton != null) {
                selectedCategoryButton.setSelected(false);
            }
            selectedCategoryButton = categoryButton;
            selectedCategoryButton.setSelected(true);

        }

    }

    /**
     * Main toggle: tapping the open category closes it, and tapping another one closes the open
     * category and opens the new one. An item of the already open category only moves the item
     * selection. Otherwise the method computes the new content width, then runs the pre step (add
     * the new items, hidden, at the category's right edge), the main step (lay out again and
     * spread the items) and the post step (detach the old items).
     */
    public void setSelectedCategoryWithCategoryButton(
            JBThumbnailCategoryButton categoryButton,
            JBThumbnailItemButton itemButton,
            boolean animated,
            Runnable completion
    ) {

        // 선택한 아이템
        if ((itemButton != null) && (itemButton != selectedItemButton) && (categoryButton == selectedCategoryButton)) {
            // Item change inside the category that is already open: delegates and skips the
            // relayout.
            setselecteditemWithItemButton(itemButton, animated, completion);
            return;
        }

        // 잘못된 버튼에 접근했을때
        if ((itemButton != null) && (categoryButton.itemButtonList.indexOf(itemButton) == -1) || categoryButton == null) {
            return;
        }

        // 임시로 저장
        final JBThumbnailCategoryButton oldSelectedCategoryButton = selectedCategoryButton;
        final JBThumbnailItemButton oldSelectedItemButton = selectedItemButton;

        // Category 에 대한 처리
        if (selectedCategoryButton != categoryButton) {

            // Choosing the open category again leaves no category selected.
            // oldSelectedCategoryButton still refers to it, so its items are still collapsed
            // below.
            selectedCategoryButton = categoryButton;

        }
        else {

            selectedCategoryButton = null;

        }

        // ItemButton 이 Parameter 로 넘어왔을 경우 적용
        if (itemButton != null && selectedItemButton != itemButton) {
            selectedItemButton = itemButton;

        }

        // The open category's item strip, if any, is subtracted and the opening category's strip,
        // if any, is added.
        int newContentViewWidth = contentView.getWidth();
        if (oldSelectedCategoryButton != null) {
            newContentViewWidth -= oldSelectedCategoryButton.getItemButtonsWidthWithMargin(scrollInnerMarginWidth);
        }
        // E.g. width 500, closing two 60-wide items and opening three 50-wide items with margin
        // 10: 500 - 140 + 180 = 540.
        if (selectedCategoryButton != null) {
            newContentViewWidth += selectedCategoryButton.getItemButtonsWidthWithMargin(scrollInnerMarginWidth);
        }

            // 에니메이션 Pre Block 코드
            Runnable startAnimationBlock = new Runnable() {
                @Override
                public void run() {

                    // Nothing to add when this call only closes a category.
                    if (selectedCategoryButton == null) {
                        return;
                    }

                    // 뷰에서 확인되지 않는 ItemButton 생성 및 초기 설정
                    for (JBThumbnailItemButton itemButton : selectedCategoryButton.itemButtonList) {

                        Rect originFrame = new Rect();
                        // Every new item starts stacked at the category's right edge, invisible,
                        // and is inserted into contentView; the main step then spreads the items
                        // out.
                        selectedCategoryButton.getGlobalVisibleRect(originFrame);

                        // 제일 많은 Offset 설정
                        int offsetStartX = (int) (originFrame.right);

                        Rect currentFrame = new Rect();
                        itemButton.getGlobalVisibleRect(currentFrame);
                        Rect targetFrame = new Rect(offsetStartX - itemButton.getWidth(), currentFrame.centerY(), offsetStartX - itemButton.getWidth() + currentFrame.width(), currentFrame.centerY() + currentFrame.height());

                        itemButton.setX(targetFrame.left);
                        itemButton.setY(targetFrame.top);
                        itemButton.getLayoutParams().width = targetFrame.width();
                        itemButton.getLayoutParams().height = targetFrame.height();
                        itemButton.setAlpha(0);
                        contentView.addView(itemButton, indexOfChild(selectedCategoryButton));
                    }

                }
            };

            // 에니메이션 코드 블록
            final int finalNewContentViewWidth = newContentViewWidth;
            Runnable doAnimationBlock = new Runnable() {
                @Override
                public void run() {

                    // 현재 선택되어 있는 categoryButton 선택 해제
                    if (oldSelectedCategoryButton!= null) {
                        oldSelectedCategoryButton.setSelected(false);
                    }

                    // 현재 선택하고자 하는 categoryButton 선택
                    if (selectedCategoryButton != null) {
                        selectedCategoryButton.setSelected(true);
                    }

                    // 현재 선택하고자 하는 itemButton 선택
                    if (itemButton != null) {
                        if (oldSelectedItemButton != null) {
                            oldSelectedItemButton.setSelected(false);
                        }
                        if (selectedItemButton != null) {
                            selectedItemButton.setSelected(true);
                        }
                    }

                    // 각각의 CategoryButton 위치 계산
                    int offsetWidth = 0;
                    // Categories are placed again from x = 0; only X is set here, not Y or size.
                    for (JBThumbnailCategoryButton categoryButtonTemp : categoryButtonList) {

                        // 변경될 CategoryButton 위치 설정
                        Rect frame = new Rect(offsetWidth, 0, offsetWidth + categoryButtonTemp.getWidth(), categoryButtonTemp.getHeight());
                        categoryButtonTemp.setX(frame.left);
                        offsetWidth += categoryButtonTemp.getWidth() + scrollInnerMarginWidth;

                        // 현재 선택된 CategoryButton 인 경우 아래의 ItemButton 위치 설정
                        if (categoryButtonTemp == oldSelectedCategoryButton) {

                            // The closing category's items become invisible and move to its right
                            // edge, keeping their current visible size.
                            int offsetStartX = frame.right;
                            for (JBThumbnailItemButton itemButton : categoryButtonTemp.itemButtonList) {

                                itemButton.setAlpha(0);

                                Rect originFrame = new Rect();
                                itemButton.getGlobalVisibleRect(originFrame);
                                Rect targetFrame = new Rect(offsetStartX - itemButton.getWidth(), originFrame.centerY(), offsetStartX + itemButton.getWidth(), originFrame.centerY() + originFrame.height());

                                itemButton.setX(targetFrame.left);
                                itemButton.setY(targetFrame.top);
                                itemButton.getLayoutParams().width = originFrame.width();
                                itemButton.getLayoutParams().height = originFrame.height();

                            }

                        }
                        else if (categoryButtonTemp == selectedCategoryButton) {

                            // offsetWidth already points past this category plus one margin. The
                            // first item starts there and each next item one width and margin
                            // later. E.g. category at 0 with width 80, margin 10 and 60-wide
                            // items: items at 90 and 160, next category at 230.
                            int offsetStartX = offsetWidth;
                            for (JBThumbnailItemButton itemButton : categoryButtonTemp.itemButtonList) {

                                itemButton.setAlpha(1);

                                Rect originFrame = new Rect();
                                itemButton.getGlobalVisibleRect(originFrame);

                                itemButton.setX(offsetStartX);
                                itemButton.setY(originFrame.centerY());
                                itemButton.getLayoutParams().width = originFrame.width();
                                itemButton.getLayoutParams().height = originFrame.height();

                                offsetStartX += itemButton.getWidth() + scrollInnerMarginWidth;

                            }
                            // The categories after it move past its items.
                            offsetWidth = offsetStartX;

                        }
                    }

                    // (전체 길이 + 좌우 scrollOuterMargin) 가 스크롤뷰의 길이보다 크다면 스크롤 위치 보정
                    int newContentViewWidthWithMargins = (int) (finalNewContentViewWidth + scrollOuterMarginWidth * 2);
                    // Same overflow test as the collapse path, using the width computed before the
                    // blocks ran.
                    if (newContentViewWidthWithMargins > scrollView.getWidth()) {

                        // Temporary Scroll Value
                        int tempOffsetX = scrollView.getScrollX();

                        // ItemButton 이 있으면 해당 ItemButton 으로, 없으면 선택된 Category 로 스크롤
                        if (itemButton != null) {

                            // 해당 아이템 위치 구하기
                            Rect originFrame = new Rect();
                            // Centres the given item: centre 700, viewport 400 and item width 60
                            // give 700 - 170 = 530, before clamping.
                            itemButton.getGlobalVisibleRect(originFrame);

                            // 임시 오프셋 설정값 지정
                            tempOffsetX = (int) (originFrame.centerX() - ((scrollView.getWidth() - itemButton.getWidth()) / 2) + scrollOuterMarginWidth);

                        }
                        else {

                            // With no item given, the offset comes from the open category's
                            // centre, shifted by the two margins instead of by half the viewport.
                            if (selectedCategoryButton != null) {

                                // 해당 아이템 위치 구하기
                                Rect originFrame = new Rect();
                                selectedCategoryButton.getGlobalVisibleRect(originFrame);

                                // 임시 오프셋 설정값 지정
                                tempOffsetX = (int) (originFrame.centerX() - scrollInnerMarginWidth + scrollOuterMarginWidth);

                            }

                        }

                        // 새로운 뷰가 스크롤 길이보다 작다면 보정해주기. 크다면 그대로. Min 0 (0 미만이면 0으로 강제)
                        if (tempOffsetX > newContentViewWidthWithMargins - scrollView.getWidth()) {

                            tempOffsetX = newContentViewWidthWithMargins - scrollView.getWidth();

                        }
                        else {

                            if (tempOffsetX < 0) {

                                tempOffsetX = 0;

                            }

                        }

                        // 보정된 ContentOffset으로 스크롤
                        scrollView.scrollTo(tempOffsetX, scrollView.getScrollY());

                    }

                    // contentSize 변경
                    setContentViewWidth(finalNewContentViewWidth);

                }
            };

            // 에니메이션 코드 Post Block
            Runnable didAnimationBlock = new Runnable() {
                @Override
                public void run() {

                    // Only the closing category's items are detached; the newly opened items stay
                    // as children.
                    if (oldSelectedCategoryButton == null) {
                        return;
                    }

                    // 기존 Category에 존재하던 ItemButton 제거
                    for (JBThumbnailItemButton itemButton : oldSelectedCategoryButton.itemButtonList) {

                        itemButton.setAlpha(1);

                        if (itemButton.getParent() != null && itemButton.getParent() instanceof ViewGroup) {
                            ((ViewGroup) itemButton.getParent()).removeView(itemButton);
                        }

                    }

                }
            };

            // 에니메이션 Pre Block 코드 실행
            startAnimationBlock.run();

            // 애니메이션일 경우
            if (animated) {

                // Same sequencing as the collapse path: the main step as the animation body, then
                // the post step and the completion at the end.
                JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {

                        doAnimationBlock.run();

                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        didAnimationBlock.run();
                        if (completion != null) {
                            completion.run();
                        }

                    }
                });

            }
            // 애니메이션을 하지 않을 경우
            else {

                doAnimationBlock.run();
                didAnimationBlock.run();
                if (completion != null) {
                    completion.run();
                }

            }

    }

    /**
     * Flag-only selection change, with no scrolling or listener calls, unlike itemButton.
     */
    public void setSelectedItemButton(JBThumbnailItemButton itemButton) {

        if (selectedItemButton != itemButton) {

            if (selectedItemButton != null) {
                selectedItemButton.setSelected(false);
            }
            selectedItemButton = itemButton;
            selectedItemButton.setSelected(true);

        }

    }

    /**
     * Selects another item without any relayout. A null item or the current item returns early,
     * without running completion. Otherwise the selection flags are swapped, and when contentView
     * is wider than the viewport the view scrolls to centre the item.
     */
    public void setselecteditemWithItemButton(JBThumbnailItemButton itemButton, boolean animated, Runnable completion) {

        if (itemButton == null || selectedItemButton == itemButton) {
            return;
        }

        // Captured before reassignment so the runnables can clear the old item's flag.
        final JBThumbnailItemButton oldSelectedItemButton = selectedItemButton;

        if (selectedCategoryButton != itemButton) {

            selectedItemButton = itemButton;

        }

        // The pre and cancel steps are empty. The animated path runs the flag and scroll step as
        // the animation body and only the completion at the end.
        Runnable startAnimationBlock = new Runnable() {
            @Override
            public void run() {

            }
        };

        // Animation Block
        Runnable didAnimationBlock = new Runnable() {
            @Override
            public void run() {

                if (selectedItemButton != null) {
                    selectedItemButton.setSelected(true);
                }

                if (oldSelectedItemButton != null) {
                    oldSelectedItemButton.setSelected(false);
                }

                // Unlike the category paths, both this test and the clamp use contentView's
                // current width without outer margins. E.g. content 900 in a 400 viewport caps the
                // offset at 500.
                if (contentView.getWidth() > scrollView.getWidth()) {

                    Rect originFrame = new Rect();
                    itemButton.getGlobalVisibleRect(originFrame);

                    // New Scroll Offset 계산
                    int tempOffsetX = (int) (originFrame.centerX() - ((scrollView.getWidth() - itemButton.getWidth()) / 2) + scrollOuterMarginWidth);
                    if (tempOffsetX > contentView.getWidth() - scrollView.getWidth()) {

                        tempOffsetX = contentView.getWidth() - scrollView.getWidth();

                    }
                    else {

                        if (tempOffsetX < 0) {

                            tempOffsetX = 0;

                        }

                    }

                    // 스크롤값 변경
                    scrollView.scrollTo(tempOffsetX, scrollView.getScrollY());

                }

            }
        };

        Runnable cancelAnimationBlock = new Runnable() {
            @Override
            public void run() {

            }
        };

        // 에니메이션 코드 실행
        startAnimationBlock.run();

        // 애니메이션일 경우
        if (animated) {

            JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {

                    didAnimationBlock.run();

                }
            }, new Runnable() {
                @Override
                public void run() {

                    cancelAnimationBlock.run();
                    if (completion != null) {
                        completion.run();
                    }

                }
            });

        }
        // 애니메이션을 하지 않을 경우
        else {

            didAnimationBlock.run();
            cancelAnimationBlock.run();
            if (completion != null) {
                completion.run();
            }

        }

    }


}
