/*
 * Hosts the text editing panel: a category bar, a content area that swaps views, and a wrap
 * layout, all sharing one LetterTextEditManager created in init. Content layouts are inflated once
 * per category into a map. changeContentCategory moves one of them into the base FrameLayout and
 * sizes this view from the category bar height plus the content's top and bottom heights, measured
 * against the attached root layout's height. newText or editText hands a text to the manager, and
 * confirm or cancel ends the session and removes the shown content. Manager callbacks are
 * registered on attach and removed on detach, and edit, notice and playing events are passed on to
 * an outside callback.
 */
package com.privodex.function.letter.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.app.AppActivityLayout;
import com.privodex.function.letter.LetterText;
import com.privodex.function.sticker.ui.edit.StickerEditAdjustLayout;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LetterTextEditLayout extends RefConstraintLayout
        implements LetterTextEditCategoryLayout.OnCategoryListener,
                   LetterTextEdit.Callback, AppActivityLayout.OnChangingHeightCallBack {

    /**
     * NEW marks a session opened by newText; EDIT marks one opened by editText on an existing
     * text.
     */
    public enum EnterType {

        NEW,
        EDIT;
    }

    // MARK - Common

    private LetterTextEditManager mManager;
    /**
     * Outside listener for the forwarded manager events; it may be null, and events then only
     * update the category bar.
     */
    private LetterTextEdit.Callback mCallback;

    /**
     * Null while no session is open; confirm and cancel set it back to null.
     */
    private EnterType mRecentEnterType;

    /**
     * The content layout now added to mBaseLayout, or null; at most one is attached, because
     * changeContentCategory removes the previous one before adding.
     */
    private LetterTextEditContentLayout mEditingLayout;
    private LetterTextEdit.Category mContentCategory;
    /**
     * Keyed by Category.toKey(); the LinkedHashMap keeps enum order, which sets the order of the
     * cancel, confirm and editInit loops and of callback registration.
     */
    private HashMap<String, LetterTextEditContentLayout> mContentLayoutMap;

    // MARK - View

    private FrameLayout mBaseLayout;
    /**
     * Live references to the views' own params, so writing to them takes effect on the next layout
     * pass without calling setLayoutParams again.
     */
    private ConstraintLayout.LayoutParams mBaseLayoutParams;

    private AppActivityLayout mRootLayout;
    /**
     * Captured by the setLayoutParams override; changeContentCategory and onChangingHeight write
     * the panel's height and top margin into it.
     */
    private ConstraintLayout.LayoutParams mRootParams;
    /**
     * Root height read at the last refreshRootLayout; top margins are this minus the panel height,
     * so the panel ends at that height. It is 0 if the root had not been laid out yet.
     */
    private int mRootTotalHeight;

    private LetterTextEditCategoryLayout mCategoryLayout;
    private ConstraintLayout.LayoutParams mCategoryLayoutParams;
    /**
     * Copied from the category bar's params height in onFinishInflate and added into every panel
     * height computed later.
     */
    private int mCategoryLayoutHeight;

    private LetterTextEditWrapLayout mEditWrapLayout;

    // MARK : - Constructor

    public LetterTextEditLayout(Context context) {

        super(context);
        init(context, null);
    }

    public LetterTextEditLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context, attrs);
    }

    public LetterTextEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Editing is switched off before the view is detached; a no-op when nothing is shown.
     */
    private void removeEditingLayout() {

        if (mEditingLayout != null) {

            mEditingLayout.setEditing(false);

            mBaseLayout.removeView(mEditingLayout);
            mEditingLayout = null;
        }
    }

    /**
     * Showing refreshes the root height and height listener, makes the view visible and opens
     * KEYBOARD before the fade starts. Hiding fades alpha to 0 over 280 ms, then 285 ms later,
     * just after the fade ends, disables text content in the bar and makes the view INVISIBLE.
     * Because changeContentCategory ignores an unchanged category, showing again while KEYBOARD is
     * still selected neither re-adds nor resizes the content.
     */
    public void animateShown(boolean shown) {

        float alpha = shown ? 1.f : 0.f;

        if (shown) {

            refreshRootLayout();

            setVisibility(VISIBLE);
            changeContentCategory(LetterTextEdit.Category.KEYBOARD);
        }

        // GlobalAnimator 를 통해 원하는 값을 변경합니다.
        ArrayList<Animator> animatorList = new ArrayList<>();
        animatorList.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(280);
        animatorSet.playTogether(animatorList);
        animatorSet.start();

        if (!shown) {

            postDelayed(() -> {

                if (mCategoryLayout != null) {
                    mCategoryLayout.setEnabledTextContent(false);
                }

                setVisibility(INVISIBLE);

            }, 285);
        }
    }

    /**
     * Each content layout gets performCancel, and the loop sets the category to NONE (when the map
     * has any entry) so a later changeContentCategory for the same category re-adds the content.
     * The manager then returns the text to IDLE and drops it.
     */
    public void cancel() {

        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {

            contentLayout.performCancel();
            mContentCategory = LetterTextEdit.Category.NONE;
        }

        mManager.cancelEditingText();

        removeEditingLayout();
        mRecentEnterType = null;
    }

    /**
     * Example: category bar 150, content top height 400, bottom height 0, content position TOP,
     * root 2000. The total is 550, so the panel gets height 550 and top margin 1450, the base
     * layout is 400 high pinned to the top, and the bar has top margin 400 so it sits under it.
     * With BOTTOM content position, top 0 and bottom 600, the total is 750: the bar sits at margin
     * 0 and the 600 high base is pinned to the bottom.
     */
    public void changeContentCategory(LetterTextEdit.Category category) {

        // Selecting the current category again changes nothing, so the shown view keeps its
        // editing state and sizes.
        if (mContentCategory != category) {

            mCategoryLayout.setSelectedCategory(category);
            mContentCategory = category;

            removeEditingLayout();

            // NONE leaves the panel empty and keeps the params from the last category.
            if (!mContentCategory.isNone()) {

                // A category with no map entry gives null here; the panel then stays empty with
                // its previous sizing.
                mEditingLayout = mContentLayoutMap.get(mContentCategory.toKey());

                if (mEditingLayout != null) {

                    mEditingLayout.setEditing(true);
                    mBaseLayout.addView(mEditingLayout);

                    int totalHeight;

                    int editingTopHeight = mEditingLayout.defaultTopHeight();
                    int editingBottomHeight = mEditingLayout.defaultBottomHeight();

                    totalHeight = mCategoryLayoutHeight + editingTopHeight + editingBottomHeight;
                    mRootParams.height = totalHeight;

                    // 상단 우선 처리
                    if (mEditingLayout.defaultLayoutPosition() == LetterTextEditContentLayout.Position.TOP) {

                        // 중앙 정렬을 해제합니다.
                        mRootParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        mRootParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        // Both branches pin the panel's top to the parent with the same margin;
                        // layout position alone does not change placement here.
                        mRootParams.topMargin = mRootTotalHeight - totalHeight;

                    } else { // 하단 정렬 처리

                        // 중앙 정렬을 해제합니다.
                        mRootParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        mRootParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        mRootParams.topMargin = mRootTotalHeight - totalHeight;
                    }

                    // Content position decides whether the base layout sits above the category bar
                    // (TOP) or below it.
                    if (mEditingLayout.defaultContentPosition() == LetterTextEditContentLayout.Position.TOP) {

                        mCategoryLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        mCategoryLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        mCategoryLayoutParams.topMargin = editingTopHeight;

                        mBaseLayoutParams.height = editingTopHeight;
                        mBaseLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        mBaseLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

                    } else {

                        mCategoryLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        mCategoryLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        mCategoryLayoutParams.topMargin = 0;

                        mBaseLayoutParams.height = editingBottomHeight;
                        mBaseLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                        mBaseLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    }

                    // 현재 설정된 레이아웃 내부에서 처리할 수 있도록 변경합니다.
                    mEditingLayout.requestLayout();
                }
            }
        }
    }

    /**
     * Same order as cancel, but each layout gets performConfirm and the manager caches a clone of
     * the text value before dropping it.
     */
    public void confirm() {

        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {

            contentLayout.performConfirm();
            mContentCategory = LetterTextEdit.Category.NONE;
        }

        mManager.confirmEditingText();

        removeEditingLayout();
        mRecentEnterType = null;
    }

    /**
     * Frees the manager's buffer and callbacks and removes it from the static list; every editing
     * path goes through mManager, so the layout cannot edit afterwards.
     */
    public void destroy() {

        LetterTextEditManager.releaseManager(mManager);
        mManager = null;
    }

    /**
     * Passes the manager's current text and offset, so it must run after mManager.editText.
     */
    public void editInit() {

        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {
            contentLayout.onCategoryEditInit(getEditingText(), getEditingOffset());
        }
    }

    /**
     * A session that began with newText stays NEW, so re-editing a freshly created text still
     * reports NEW. The text content category is enabled only for a non-empty string.
     */
    public void editText(LetterText text, Time offset) {

        mManager.editText(text, offset);

        if (mRecentEnterType != EnterType.NEW) {
            mRecentEnterType = EnterType.EDIT;
        }

        editInit();

        mCategoryLayout.setEnabledTextContent(text.getText().length() > 0);
    }

    public LetterTextEditContentLayout getEditingLayout() {
        return mEditingLayout;
    }

    public Time getEditingOffset() {
        return mManager.getEditingOffset();
    }

    public LetterText getEditingText() {
        return mManager.getEditingText();
    }

    public LetterTextEditManager getManager() {
        return mManager;
    }

    public EnterType getRecentEnterType() {
        return mRecentEnterType;
    }

    /**
     * False during the hide fade, since alpha drops below 1 as soon as it starts.
     */
    public boolean getShown() {
        return getVisibility() == VISIBLE && getAlpha() == 1f;
    }

    /**
     * Runs from every constructor. Each category whose layout id is not -1 is inflated with a null
     * parent, so the view is not attached yet. If inflation throws, a plain
     * LetterTextEditContentLayout stands in so the category still has an entry; an inflated view
     * of another type is left out of the map.
     */
    public void init(Context context, AttributeSet attrs) {

        mManager = LetterTextEditManager.newManager();
        mContentLayoutMap = new LinkedHashMap<>();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (LetterTextEdit.Category category : LetterTextEdit.Category.values()) {

            View layout;

            if (category.asLayoutId() != -1) {

                try {

                    layout = inflater.inflate(category.asLayoutId(), null);

                    if (layout instanceof LetterTextEditContentLayout) {

                        LetterTextEditContentLayout contentLayout = (LetterTextEditContentLayout) layout;

                        contentLayout.setManager(mManager);
                        mContentLayoutMap.put(category.toKey(), contentLayout);
                    }

                } catch (Exception ignored) {

                    LetterTextEditContentLayout contentLayout = new LetterTextEditContentLayout(getContext());

                    contentLayout.setManager(mManager);
                    mContentLayoutMap.put(category.toKey(), contentLayout);
                }
            }
        }
    }

    public void newText(LetterText text, Time offset) {

        mManager.editText(text, offset);
        mRecentEnterType = EnterType.NEW;

        editInit();
    }

    /**
     * Content layouts are registered before this view, so the manager calls them first, in map
     * order. The root height is then read again.
     */
    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {
            mManager.addCallback(contentLayout);
        }

        mManager.addCallback(this);

        refreshRootLayout();
    }

    @Override
    public void onCategoryClick(LetterTextEdit.Category category) {

        // Backgrounds are switched before the content changes.
        refreshRoundLayout(category);
        changeContentCategory(category);
    }

    /**
     * deltaHeight takes the place of the content's bottom height. Example: bar 150, top 400, delta
     * 700 gives 1250, plus the window's top inset on API 35 and later. Only TOP layout position
     * rewrites the panel's height and margin. A layout is posted when needLayout is set or the
     * computed height differs from the params height.
     */
    @Override
    public void onChangingHeight(AppActivityLayout view, int deltaHeight, boolean needLayout) {

        if (mEditingLayout != null) {

            int topHeight = mEditingLayout.defaultTopHeight();
            int totalHeight = mCategoryLayoutHeight + topHeight + deltaHeight;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                totalHeight += GlobalFeature.getWindowInsetTop();
            }

            // 내부 최신 높이가 적용된 높이와 동일한 경우, 재처리를 진행하지 않습니다.
            // 최신화 해야할 경우라면, 한번 더 적용합니다.
            boolean refresh = needLayout || (mRootParams.height != totalHeight);

            if (mEditingLayout.defaultLayoutPosition() == LetterTextEditContentLayout.Position.TOP) {

                mRootParams.height = totalHeight;
                mRootParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                mRootParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                mRootParams.topMargin = mRootTotalHeight - totalHeight;
            }

            if (refresh) {
                post(this::requestLayout);
            }
        }
    }

    /**
     * Mirrors onAttachedToWindow; the "text" key matches the one used in refreshRootLayout.
     */
    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {
            mManager.removeCallback(contentLayout);
        }

        mManager.removeCallback(this);

        if (mRootLayout != null) {
            mRootLayout.removeOnChangingHeightCallBack("text");
        }
    }

    @Override
    protected void onFinishInflate() {

        // mContentCategory starts null, so the NONE call at the end passes the equality check,
        // selects NONE in the bar and leaves no content shown; the bar must have been found by
        // then.
        super.onFinishInflate();

        // Enumerate 기능 사용
        UIUtil.enumerateChild(this, (view, index) -> {

            // 베이스 레이아웃
            if (view instanceof FrameLayout) {

                mBaseLayout = (FrameLayout) view;
                mBaseLayoutParams = (ConstraintLayout.LayoutParams) mBaseLayout.getLayoutParams();
            }

            if (view instanceof LetterTextEditCategoryLayout) {

                // 카테고리 레이아웃
                mCategoryLayout = (LetterTextEditCategoryLayout) view;

                // 클릭을 위한 리스너 등록
                mCategoryLayout.setOnCategoryListener(this);

                if (mCategoryLayout != null && mCategoryLayout.getId() != View.NO_ID) {

                    // ID 가 지정된 경우 새 뷰 ID 를 부여합니다.
                    mCategoryLayout.setId(View.generateViewId());
                }

                mCategoryLayoutParams = (ConstraintLayout.LayoutParams) mCategoryLayout.getLayoutParams();
                // The bar starts pinned to the parent's bottom; changeContentCategory later pins
                // it to the top instead.
                mCategoryLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                mCategoryLayoutHeight = mCategoryLayoutParams.height;
            }

            if (view instanceof LetterTextEditWrapLayout) {

                mEditWrapLayout = (LetterTextEditWrapLayout) view;
            }
        });

        // Category
        changeContentCategory(LetterTextEdit.Category.NONE);
    }

    /**
     * Registered with the manager on attach: forwards the event, then enables text content only
     * when the text's string is non-empty.
     */
    @Override
    public void onTextEditCallback(LetterText text, OptionMap options, OptionMap viewEditOptions) {

        if (mCallback != null) {
            mCallback.onTextEditCallback(text, options, viewEditOptions);
        }

        mCategoryLayout.setEnabledTextContent(text.getText().length() > 0);
    }

    @Override
    public void onTextNoticeCallback(OptionMap notiOptions) {

        if (mCallback != null) {
            mCallback.onTextNoticeCallback(notiOptions);
        }
    }

    @Override
    public void onTextPlayingCallback(LetterText text, Time relativeOffset, OptionMap playingOptions) {

        if (mCallback != null) {
            mCallback.onTextPlayingCallback(text, relativeOffset, playingOptions);
        }
    }

    /**
     * Consumes every touch so it does not reach views under the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Re-reads the root from AppActivityLayout each call and registers under the "text" key that
     * onDetachedFromWindow removes.
     */
    public void refreshRootLayout() {

        mRootLayout = AppActivityLayout.getAttachingLayout();

        if (mRootLayout != null) {

            mRootTotalHeight = mRootLayout.getHeight();

            // 루트 레이아웃 높이 변경 발생시 콜백이 오도록 리스너 등록합니다.
            mRootLayout.addOnChangingHeightCallBack("text", this);
        }

    }

    /**
     * For KEYBOARD the wrap layout gets the rounded background and the bar a flat one; for any
     * other category the roles swap.
     */
    protected void refreshRoundLayout(LetterTextEdit.Category category) {
        if (category.name().equalsIgnoreCase(LetterTextEdit.Category.KEYBOARD.toString())) {
            if (mCategoryLayout != null) {
                mCategoryLayout.setEnabledRoundBackground(false);
            }

            if (mEditWrapLayout != null) {
                mEditWrapLayout.setEnabledRoundBackground(true);
            }
        } else {
            if (mCategoryLayout != null) {
                mCategoryLayout.setEnabledRoundBackground(true);
            }

            if (mEditWrapLayout != null) {
                mEditWrapLayout.setEnabledRoundBackground(false);
            }
        }
    }

    public void refreshTextAnimation(boolean animationEnable) {
        mEditingLayout.refreshTextAnimation(animationEnable);
    }

    public void setAdjustColorType(StickerPresetItem.ColorType colorType) {

    }

    public void setAdjustSeekBarListener(StickerEditAdjustLayout.OnAdjustSeekBarListener listener) {

    }

    public void setCallback(LetterTextEdit.Callback callback) {
        mCallback = callback;
    }

    /**
     * Keeps mRootParams pointing at the params object this view lays out with.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);

        if (params instanceof ConstraintLayout.LayoutParams) {

            mRootParams = (ConstraintLayout.LayoutParams) params;
        }
    }

}
