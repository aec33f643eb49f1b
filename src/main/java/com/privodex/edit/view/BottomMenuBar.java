/*
 * A horizontally scrolling bar of icon buttons that sits at the bottom of the edit screen and
 * reports taps as ActionType values to an OnBottomMenuListener. Buttons live in menuButtonLayout
 * inside menuScroll. Each button gets its own X offset, and the running total
 * menuButtonLayoutWidth is written back as the layout's width, which sets how far the bar can
 * scroll. Tapping a badged button stores a per-action flag in SharedPreferences, so that badge is
 * not shown again. When a shop button is added, a 500 ms Timer posts countDown to the UI thread to
 * keep its label current. The animator methods use the shown flag and getBottomBarBounds to slide
 * or fade the bar in and out.
 */
package com.privodex.edit.view;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.edit.CoordController;
import com.privodex.edit.action.model.ActionType;
import com.privodex.geometry.RectF;
import com.privodex.GlobalAnimator;
import com.privodex.global.GlobalDevice;
import com.privodex.GlobalFeature;
import com.privodex.global.GlobalPreferences;
import com.privodex.global.GlobalResource;
import com.privodex.guide.GuideManager;
import com.privodex.guide.GuideTapHereView;
import com.privodex.inapp.InAppService;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses pick out shop and extra-padding buttons by overriding isShopActionType and
 * isExtraPaddingActionType, which both return false here.
 */
public class BottomMenuBar extends RelativeLayout {

    private static final String TAG = "BottomMenuBar";

    //-----------------------------------------------------------
    // Listener
    //-----------------------------------------------------------

    public interface OnBottomMenuListener {
        void onBottomMenuClick(BottomMenuBar bottomMenuBar, ActionType actionType);
    }

    //-----------------------------------------------------------
    // Variable
    //-----------------------------------------------------------

    /* air */
    protected boolean destroy = false;

    /* options */
    protected OnBottomMenuListener listener;

    /* layouts */
    protected GlassBackgroundLayout backgroundView;

    /**
     * HorizontalScrollView is a FrameLayout, so its single child, menuButtonLayout, carries
     * FrameLayout.LayoutParams; refreshMenuButtonLayout casts to that type.
     */
    protected HorizontalScrollView menuScroll;
    protected RelativeLayout menuButtonLayout;

    /* menu button layout */
    protected int menuButtonLayoutWidth;
    protected int menuButtonMarginHorizontal;
    /**
     * Added once before the first button and once after the last, so it is the margin at each end
     * of the row of buttons.
     */
    protected int menuButtonTotalMarginHorizontal;
    /**
     * The gap after each button; the trailing gap after the last button is subtracted once the row
     * is built.
     */
    protected int menuButtonPaddingHorizontal;
    /**
     * Added to a button's width when isExtraPaddingActionType is true for it, and added again when
     * the running width advances past it in addMenuActionType and refreshMenuButtons.
     */
    protected int menuButtonExtraPaddingHorizontal;
    protected int menuButtonIconPaddingHorizontal;
    protected int menuButtonIconPaddingLastHorizontal;

    /**
     * Icon box height; icon widths scale from it by the bitmap's aspect ratio, and the image
     * padding fills the rest of the button height.
     */
    protected int menuButtonIconHeight;
    protected int menuButtonTitleHeight;
    protected float menuButtonMarginImageTop;
    protected float menuButtonMarginTextBottom;

    /* data */
    protected ArrayList<BottomMenuButton> buttons;

    /* count down timer */
    protected Timer countDownTimer;
    protected TimerTask timerTask;

    /**
     * The button whose label countDown rewrites; it is set when a shop type is added and cleared
     * in removeMenuActionType.
     */
    protected BottomMenuButton shopMenuButton;

    /* state */
    protected boolean shown;

    //-----------------------------------------------------------
    // Share transition
    //-----------------------------------------------------------

    /* get string */
    public static String getShareTransitionName() {
        // Gives "BottomMenuBar:bar", a fixed name shared by every instance.
        return TAG + ":bar";
    }

    /* size */
    public static Rect getBottomBarBounds(boolean topBar, ViewGroup parentView) {

        // Falls back to the device content width when there is no parent, as in
        // getShareTransitionBounds.
        int width;

        if (parentView != null) {
            width = parentView.getMeasuredWidth();
        } else {
            width = GlobalDevice.getContentSize().width;
        }

        // With true, the rect starts one bar height down, where the bar sits when hidden. With
        // false it starts at 0, where it sits when shown. With a height of 140 that is top 140 or
        // top 0, and the animators read only its top.
        if (topBar) {
            return new Rect(0, getBottomBarHeight(), width, getBottomBarHeight() * 2);
        } else {
            return new Rect(0, 0, width, getBottomBarHeight());
        }
    }

    public static Rect getShareTransitionBounds() {

        // The shown-bar rect pushed down by the content height, so it lies just below the content
        // area.
        Rect toRect = BottomMenuBar.getBottomBarBounds(false, null);
        toRect.offset(0, GlobalDevice.getContentSize().height);

        return toRect;
    }

    public static int getBottomBarHeight() {

        // Every bounds and animation offset is a multiple of this value.
        return GlobalResource.getPxInt(70f);
    }

    //-----------------------------------------------------------
    // Initialization
    //-----------------------------------------------------------

    public BottomMenuBar(Context context, Rect frame) {
        super(context);

        init(frame);
    }

    private void init(Rect frame) {

        // background view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frame.width(), frame.height());

        // The background is added first, so it draws beneath the scroll view that holds the
        // buttons.
        backgroundView = new GlassBackgroundLayout(getContext());
        backgroundView.setLayoutParams(layoutParams);
        addView(backgroundView);

        // content view
        layoutParams = new RelativeLayout.LayoutParams(frame.width(), frame.height());

        menuScroll = new HorizontalScrollView(getContext());
        menuScroll.setLayoutParams(layoutParams);
        // Padding of 2.5 on each side; with clipping off below, buttons can still draw into the
        // padding and past the scroll bounds.
        menuScroll.setPadding(GlobalResource.getPxInt(2.5f), 0, GlobalResource.getPxInt(2.5f), 0);
        menuScroll.setClipChildren(false);
        menuScroll.setClipToPadding(false);
        addView(menuScroll);

        FrameLayout.LayoutParams frameLayoutParams;

        // menu button layout
        frameLayoutParams = new FrameLayout.LayoutParams(frame.width(), frame.height());
        // Uses menuButtonMarginHorizontal as it stands at this point; refreshLayoutValues has not
        // yet run.
        frameLayoutParams.setMargins(menuButtonMarginHorizontal, 0, menuButtonMarginHorizontal, 0);

        menuButtonLayout = new RelativeLayout(getContext());
        menuButtonLayout.setLayoutParams(frameLayoutParams);
        menuButtonLayout.setClipChildren(false);

        // Buttons carry no RelativeLayout rules, so each sits at the left edge, and setX alone
        // gives it its horizontal place.
        menuScroll.addView(menuButtonLayout);

        // menu button
        refreshLayoutValues();

        // data
        buttons = new ArrayList<>();

        // init states
        shown = true;

        // Clipping is turned off on the bar as well, so button content such as badges can extend
        // outside it.
        menuScroll.setHorizontalScrollBarEnabled(false);
        setClipChildren(false);
    }

    private void refreshLayoutValues() {

        // Picks spacing from device type and current width. On phones the 350+ and narrower
        // branches assign identical values, so only widths of 400 and above differ there. Tablets
        // split at 1000.
        if (GlobalDevice.getScreenType().isPhone()) {

            if (getWidth() >= GlobalResource.getPxInt(400f)) {

                // 가로가 400 이상

                menuButtonMarginHorizontal = GlobalResource.getPxInt(2f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(5f);

            } else if (getWidth() >= GlobalResource.getPxInt(350f)) {

                // 가로가 350 이상

                menuButtonMarginHorizontal = GlobalResource.getPxInt(2f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(8f);

            } else {

                // 가로가 350 미만

                menuButtonMarginHorizontal = GlobalResource.getPxInt(2f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(8f);

            }

            // Phones get no end margin; tablets use 4.5 below.
            menuButtonTotalMarginHorizontal = GlobalResource.getPxInt(0f);
            menuButtonExtraPaddingHorizontal = GlobalResource.getPxInt(3f);

            menuButtonMarginImageTop = GlobalResource.getPxInt(9.5f);
            menuButtonMarginTextBottom = GlobalResource.getPxInt(9f);
            menuButtonIconPaddingHorizontal = GlobalResource.getPxInt(9.5f);
            menuButtonIconPaddingLastHorizontal = GlobalResource.getPxInt(7f);
            menuButtonIconHeight = GlobalResource.getPxInt(36f);
            menuButtonTitleHeight = GlobalResource.getPxInt(14f);

        } else {

            if (getWidth() >= GlobalResource.getPxInt(1000f)) {

                // 가로가 1000 이상

                menuButtonMarginHorizontal = GlobalResource.getPxInt(10f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(16f);
                menuButtonMarginImageTop = GlobalResource.getPxInt(9.5f);
                menuButtonMarginTextBottom = GlobalResource.getPxInt(9f);
                menuButtonIconPaddingHorizontal = GlobalResource.getPxInt(9.5f);
                menuButtonIconPaddingLastHorizontal = GlobalResource.getPxInt(12f);
                menuButtonIconHeight = GlobalResource.getPxInt(36f);
                menuButtonTitleHeight = GlobalResource.getPxInt(14f);

            } else {

                // 가로가 1000 미만

                menuButtonMarginHorizontal = GlobalResource.getPxInt(7f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(13f);
                menuButtonMarginImageTop = GlobalResource.getPxInt(9.5f);
                menuButtonMarginTextBottom = GlobalResource.getPxInt(9f);
                menuButtonIconPaddingHorizontal = GlobalResource.getPxInt(9.5f);
                menuButtonIconPaddingLastHorizontal = GlobalResource.getPxInt(12f);
                menuButtonIconHeight = GlobalResource.getPxInt(36f);
                menuButtonTitleHeight = GlobalResource.getPxInt(14f);

            }

            menuButtonTotalMarginHorizontal = GlobalResource.getPxInt(4.5f);
            menuButtonExtraPaddingHorizontal = GlobalResource.getPxInt(3f);

        }
    }

    //-----------------------------------------------------------
    // Setter
    //-----------------------------------------------------------

    public void setActionTypes(ArrayList<ActionType> actionTypes, ArrayList<ActionType> badgeActionTypes, ArrayList<String> iconResNames) {

        // 너비 초기화
        menuButtonLayoutWidth = menuButtonTotalMarginHorizontal;

        // Keeps the extra padding of the last button looked at, so the trailing subtraction after
        // the loop also removes that button's extra amount.
        int extraPadding = 0;

        // 버튼 추가
        for (int i = 0; i < actionTypes.size(); i++) {

            ActionType actionType = actionTypes.get(i);
            // iconResNames is read by the same index, so it must have at least as many entries as
            // actionTypes, or get(i) throws.
            String iconResName = iconResNames.get(i);
            boolean hasBadge = false;

            // 뱃지 확인
            for (ActionType badgeActionType : badgeActionTypes) {
                // A linear scan of the badge list by identity; an empty list gives no badges.
                if (actionType == badgeActionType) {
                    hasBadge = true;
                    break;
                }
            }

            // Reset on every pass so that, after the loop, it reflects only the final button.
            extraPadding = 0;
            if (isExtraPaddingActionType(actionType)) {
                extraPadding = menuButtonExtraPaddingHorizontal;
            }

            // Each call puts the button at the current running width and then moves the width past
            // it. With a total margin of 0, a padding of 8 and buttons 60 and 50 wide, the buttons
            // land at X=0 and X=68 and the width reaches 126.
            addMenuActionType(actionType, hasBadge, iconResName);
        }

        // Removes the trailing padding and adds the end margin. In the example above, 126 - 8 + 0
        // = 118, which is 68 + 50.
        menuButtonLayoutWidth -= menuButtonPaddingHorizontal + extraPadding;
        menuButtonLayoutWidth += menuButtonTotalMarginHorizontal;

        // Pushes the final width into menuButtonLayout, which sets the scroll range.
        refreshMenuButtonLayout();
    }

    public void addMenuActionType(ActionType actionType, boolean hasBadge, String iconResName) {

        // image view
        Bitmap iconBitmap = GlobalResource.getBitmapFromDrawable(iconResName);

        // params
        int height = getLayoutParams().height;
        // The multiply and divide are integer arithmetic, so the result is truncated before
        // Math.round sees it. With an icon height of 36 and a 100x80 bitmap, 3600 / 80 = 45. A
        // bitmap of height zero throws ArithmeticException.
        int width = Math.round(menuButtonIconHeight * iconBitmap.getWidth() / iconBitmap.getHeight());

        // The icon padding goes on both sides, so a 45-wide icon with padding 9 makes a 63-wide
        // button.
        width += menuButtonIconPaddingHorizontal * 2;

        int extraPadding = 0;
        if (isExtraPaddingActionType(actionType)) {
            extraPadding = menuButtonExtraPaddingHorizontal;
            width += extraPadding;
        }

        // The height comes from this bar's own layout params, so they must be set before any
        // button is added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, menuButtonPaddingHorizontal, 0);

        // button
        BottomMenuButton button = new BottomMenuButton(getContext());
        button.setLayoutParams(params);
        // Appends at the current end of the row; the caller, or the line after addView, advances
        // the running width.
        button.setX(menuButtonLayoutWidth);
        button.setTag(actionType);

        button.label.setTextColor(Color.WHITE);
        button.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);

        button.setLabelText(actionType.asString(), menuButtonTitleHeight, -menuButtonMarginTextBottom);
        // The bottom padding is the space left below the icon box, so the icon keeps its top
        // margin and its set height whatever the bar height is.
        button.imageView.setPadding(menuButtonIconPaddingHorizontal, (int) menuButtonMarginImageTop, menuButtonIconPaddingHorizontal, (int) (height - menuButtonIconHeight - menuButtonMarginImageTop));
        button.imageView.setImageBitmap(iconBitmap);
        button.setOnClickListener(menuButtonClickListener);

        menuButtonLayout.addView(button);

        // data
        buttons.add(button);

        // update layout view size
        menuButtonLayoutWidth += params.width + menuButtonPaddingHorizontal + extraPadding;

        // 뱃지 표시
        if (hasBadge) {
            // A badge appears only while no click has been stored under this action's key for the
            // current version name.
            if (getActionTypeStoredValue(getActionTypeStoreKey(actionType)) == false) {
                button.setBadge(true);
            }
        }

        // shop menu button
        if (isShopActionType(actionType)) {
            // Setting the shop button restarts the countdown, which rewrites its label every 500
            // ms.
            shopMenuButton = button;
            startCountDownTimer();
        }
    }

    protected BottomMenuButton addActionButton(RectF frame, String title, ActionType actionType) {

        // Width and height come from frame.size. Unlike addMenuActionType, this method touches
        // neither buttons nor menuButtonLayoutWidth, so the caller must keep both in step.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) frame.size.width, (int) frame.size.height);
        params.setMargins(0, 0, menuButtonPaddingHorizontal, 0);

        BottomMenuButton button = new BottomMenuButton(getContext());
        button.setLayoutParams(params);
        button.setX(frame.origin.x);
        button.setY(frame.origin.y);
        button.setTag(actionType);

        button.label.setTextColor(Color.WHITE);
        button.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);

        button.setLabelText(title, menuButtonTitleHeight, -menuButtonMarginTextBottom);
        button.imageView.setPadding(menuButtonIconPaddingHorizontal, (int) menuButtonMarginImageTop, menuButtonIconPaddingHorizontal, (int) (frame.size.height - menuButtonIconHeight - menuButtonMarginImageTop));
        button.setOnClickListener(menuButtonClickListener);

        menuButtonLayout.addView(button);

        // The returned button has no image yet; the caller sets it.
        return button;
    }

    public void insertMenuActionType(ActionType type, String label, String resName, int index) {
        insertMenuActionType(type, label, resName, index, null);
    }

    public void insertMenuActionType(ActionType type, String label, String resName, int index, ArrayList<ActionType> badge) {

        // image view
        Bitmap iconBitmap = GlobalResource.getBitmapFromDrawable(resName);

        // params
        int height = getLayoutParams().height;
        // Same aspect-ratio sizing as addMenuActionType, including the integer truncation.
        int width = Math.round(menuButtonIconHeight * iconBitmap.getWidth() / iconBitmap.getHeight());

        width += menuButtonIconPaddingHorizontal * 2;

        if (isExtraPaddingActionType(type)) {
            width += menuButtonExtraPaddingHorizontal;
        }

        // button
        RectF frame = new RectF(menuButtonLayoutWidth, 0, width, height);
        // The button is placed at the current end for now; refreshMenuButtons below moves it and
        // all the others to match the list order.
        BottomMenuButton button = addActionButton(frame, label, type);

        // index must be between 0 and the list size, or add throws IndexOutOfBoundsException.
        button.imageView.setImageBitmap(iconBitmap);

        // data
        buttons.add(index, button);

        // Recomputes every X and the total width from the list order, so a button inserted in the
        // middle pushes the later ones right.
        refreshMenuButtons();

        // shop menu button
        if (isShopActionType(type)) {
            shopMenuButton = button;
            startCountDownTimer();
        }

        boolean hasBadge = false;

        // A null badge list means no badge.
        if (badge != null) {
            for (ActionType checkType : badge) {
                if (type == checkType) {
                    hasBadge = true;
                }
            }
        }

        // 뱃지 표시
        if (hasBadge) {
            if (getActionTypeStoredValue(getActionTypeStoreKey(type)) == false) {
                button.setBadge(true);
            }
        }
    }

    public void removeMenuActionType(ActionType actionType) {

        // frame first holds the removed button's position; after that it is replaced as each later
        // button is moved.
        RectF frame = new RectF();
        BottomMenuButton removedButton = null;
        int removedWidth = 0;
        boolean removed = false;

        int extraPadding = 0;
        if (isExtraPaddingActionType(actionType)) {
            extraPadding = menuButtonExtraPaddingHorizontal;
        }

        // The buttons list is only changed after this loop, so the for-each iteration is not
        // disturbed by the removal.
        for (BottomMenuButton button : buttons) {

            // Tags are compared by identity against the ActionType.
            if (button.getTag() == actionType) {

                frame.set(button.getX(), button.getY(), button.getWidth(), button.getHeight());
                removedWidth = button.getLayoutParams().width;

                // The view is detached only when it still has a parent; removed then lets the
                // buttons after it shift left.
                if (button.getParent() != null) {
                    ((ViewGroup) button.getParent()).removeView(button);

                    removed = true;

                }

                removedButton = button;

            } else {

                RectF changedFrame = new RectF(frame.origin.x + button.getWidth(), button.getY(), button.getWidth(), button.getHeight());

                // Only buttons after the match move; earlier ones keep their X.
                if (removed) {

                    button.setLayoutParams(button.getLayoutParams());
                    // Shifts left by the removed button's width, one gap and the removed type's
                    // extra padding. With a removed width of 60, padding 8 and no extra, a button
                    // at X=68 moves to 0.
                    button.setX(button.getX() - removedWidth - menuButtonPaddingHorizontal - extraPadding);
                    button.setY(frame.origin.y);

                    frame = changedFrame;

                }
            }
        }

        // If no button matched, removedButton is null, the list has no null entry, and nothing
        // changes.
        buttons.remove(removedButton);

        // The width shrinks by the same amount the later buttons moved, so the scroll range
        // follows.
        if (removedButton != null) {
            menuButtonLayoutWidth -= removedWidth + menuButtonPaddingHorizontal + extraPadding;
        }

        // shopMenuButton is cleared for a shop type even if no such button was found.
        if (isShopActionType(actionType)) {
            shopMenuButton = null;
        }

        refreshMenuButtonLayout();
    }

    //-----------------------------------------------------------
    // Handle view
    //-----------------------------------------------------------

    public GlassBackgroundLayout getBackgroundView() {
        return backgroundView;
    }

    public RelativeLayout getBottomMenuLayout() {
        return menuButtonLayout;
    }

    private HorizontalScrollView getMenuScroll() {
        return menuScroll;
    }

    public void setBackgroundViewVisibility(boolean visibility) {
        if (visibility) {
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            backgroundView.setVisibility(View.INVISIBLE);
        }
    }

    public void setBottomMenuListener(OnBottomMenuListener listener) {
        this.listener = listener;
    }

    public void changeBackgroundOpacity(float topDistance) {
        // The colour layer reaches at most 0.7 opacity while the glass layer reaches full opacity.
        backgroundView.getColorView().setAlpha(topDistance * 0.7f);
        backgroundView.getGlassView().setAlpha(topDistance);
    }

    public void changeBackgroundOpacityWithOffset(android.graphics.RectF frame) {

        // Both rects are expected in raw screen coordinates, so they can be compared directly.
        android.graphics.RectF bottombarFrame = PositionUtil.getRawRectF(backgroundView);

        // Opacity grows with how far frame's bottom reaches past the bar's top. With the bar top
        // at 1000, a bar height of 140 and a frame bottom of 1070, the fraction is 0.5, giving
        // colour alpha 0.35 and glass alpha 0.5.
        if (frame.bottom >= bottombarFrame.top) {

            // to top distance
            float topDistance = (frame.bottom - bottombarFrame.top) / backgroundView.getHeight();

            // Clamped to 1 once the frame covers the whole bar height.
            changeBackgroundOpacity(topDistance > 1 ? 1 : topDistance);

        } else {
            changeBackgroundOpacity(0);
        }
    }

    public void resetMenuScrollOffset() {
        // Scrolls back to the first button.
        menuScroll.scrollTo(0, 0);
    }

    //-----------------------------------------------------------
    //
    // Animation
    //
    //-----------------------------------------------------------

    public List<Animator> getEnterAnimators() {

        List<Animator> animators = new ArrayList<Animator>();

        // The slide needs the parent's width and is skipped when the bar is not attached; the
        // background fade below is still returned.
        if (getParent() != null) {

            // size
            android.graphics.RectF toFrame = new android.graphics.RectF(getBottomBarBounds(false, (ViewGroup) getParent()));

            // Slides from one bar height below its place up to translation 0.
            animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_Y, toFrame.height(), toFrame.top));
        }

        // The background fades to full opacity along with the slide.
        animators.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, 1f));

        return animators;
    }

    public List<Animator> getExitAnimators() {

        List<Animator> animators = new ArrayList<Animator>();

        if (getParent() != null) {

            // size
            android.graphics.RectF toFrame = new android.graphics.RectF(getBottomBarBounds(true, (ViewGroup) getParent()));

            // Slides down by one bar height, the top of the hidden-position rect.
            animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_Y, toFrame.top));
        }

        animators.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, 0f));

        return animators;
    }

    public List<Animator> getRefreshAnimators() {

        // Refresh animators target the state last given to setShownViews.
        float animatedFrameAlpha = shown ? 1f : 0f;

        List<Animator> animators = new ArrayList<Animator>();

        if (getParent() != null) {

            // alpha
            if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {

                // In fade mode the whole bar fades and stays in place.
                animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, animatedFrameAlpha));

            } else {

                // size
                android.graphics.RectF toFrame = new android.graphics.RectF(getBottomBarBounds(!shown, (ViewGroup) getParent()));

                // Otherwise the bar slides to 0 when shown or one bar height down when hidden.
                animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_Y, toFrame.top));
            }
        }

        // The background alpha follows shown in both modes.
        animators.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, animatedFrameAlpha));

        return animators;
    }

    public ArrayList<GlobalAnimator.ViewValuesHolder> getRefreshViewValueHolders() {

        ArrayList<GlobalAnimator.ViewValuesHolder> viewValueHolders = new ArrayList<GlobalAnimator.ViewValuesHolder>();

        // Holds the same end states as getRefreshAnimators, for callers that apply values without
        // building animators.
        if (getParent() != null) {

            // alpha
            if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {

                // guide holder - tap here
                GuideTapHereView guideTabHereView = GuideManager.getManager().getTapHereView("filmMainButton");
                // In fade mode only the guide tap-here view gets an alpha holder, and only if the
                // guide manager has one; this bar's own alpha is not included.
                if (guideTabHereView != null) {

                    float alpha;

                    alpha = shown ? 1f : 0f;

                    viewValueHolders.add(GlobalAnimator.getVVH(guideTabHereView, GlobalAnimator.getAlphaHolder(alpha)));

                }
            } else {

                // size
                android.graphics.RectF toFrame = new android.graphics.RectF(getBottomBarBounds(!shown, (ViewGroup) getParent()));

                // Slide mode holds the same translation target as getRefreshAnimators.
                viewValueHolders.add(GlobalAnimator.getVVH(this, GlobalAnimator.getTranslationYHolder(toFrame.top)));
            }
        }

        // The background alpha holder is always added, even with no parent.
        if (shown) {
            viewValueHolders.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getAlphaHolder(1f)));
        } else {
            viewValueHolders.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getAlphaHolder(0f)));
        }

        return viewValueHolders;
    }

    public void setShownViews(boolean shown) {
        // Only stores the flag; nothing moves until the animators or holders from the refresh
        // methods are applied.
        this.shown = shown;
    }

    //-----------------------------------------------------------
    // Event listener
    //-----------------------------------------------------------

    protected View.OnClickListener menuButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The cast holds because this listener is only attached to BottomMenuButton instances.
            BottomMenuButton btn = (BottomMenuButton) view;
            ActionType actionType = (ActionType) btn.getTag();

            // The first tap on a badged button stores its flag, so later calls to
            // addMenuActionType or insertMenuActionType show no badge for it.
            if (btn.badge) {

                // commit writes synchronously, so the flag is stored before the listener runs.
                SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(getContext()).edit();
                editor.putBoolean(getActionTypeStoreKey(actionType), true);
                editor.commit();

                btn.setBadge(false);
            }

            // The listener is told about every tap, badged or not; with no listener, only the
            // badge handling happens.
            if (listener != null) {
                listener.onBottomMenuClick(BottomMenuBar.this, (ActionType) view.getTag());
            }
        }
    };

    //-----------------------------------------------------------
    // Shared Preferences
    //-----------------------------------------------------------

    protected String getActionTypeStoreKey(ActionType actionType) {
        // Gives keys such as EditAction_<versionName>_<ordinal>. A new version name gives new
        // keys, so badges show again. Because the key uses the ordinal, reordering ActionType
        // constants changes which stored flag a type reads.
        return String.format("EditAction_%s_%d", GlobalFeature.getAppPackageVersionName(), actionType.ordinal());
    }

    protected boolean getActionTypeStoredValue(String key) {
        // A missing key reads as false, so a badge shows until the button is tapped.
        return GlobalPreferences.getSharedPreferences(getContext()).getBoolean(key, false);
    }

    //-----------------------------------------------------------
    // Override & sub
    //-----------------------------------------------------------

    protected boolean isShopActionType(ActionType actionType) {
        // Default is no shop type, so no countdown timer starts unless a subclass overrides this.
        return false;
    }

    protected boolean isExtraPaddingActionType(ActionType actionType) {
        // Default gives no button extra padding.
        return false;
    }

    //-----------------------------------------------------------
    // Background blur
    //-----------------------------------------------------------

    public void refreshBlurWithGlassBitmap(Bitmap blurBackgroundBitmap) {

        // The ratio between the bitmap width and the background width. With a 540-wide bitmap over
        // a 1080-wide background, rate is 0.5.
        float rate = (float) blurBackgroundBitmap.getWidth() / backgroundView.getWidth();
        // The background height in bitmap pixels; a height of 140 becomes 70.
        int height = (int) (backgroundView.getHeight() * rate);

        // Crops the strip at the bottom of the bitmap that lies behind the bar; if height exceeds
        // the bitmap height, createBitmap throws IllegalArgumentException.
        blurBackgroundBitmap = Bitmap.createBitmap(blurBackgroundBitmap, 0, blurBackgroundBitmap.getHeight() - height, blurBackgroundBitmap.getWidth(), height);

        backgroundView.refreshBlurWithGlassBitmap(blurBackgroundBitmap);
    }

    //-----------------------------------------------------------
    // Layout
    //-----------------------------------------------------------

    protected void refreshMenuButtonLayout() {
        // The cast relies on menuButtonLayout being the direct child of menuScroll.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuButtonLayout
                .getLayoutParams();
        // Width drives the horizontal scroll range; the height set in init is unchanged.
        params.width = menuButtonLayoutWidth;
        menuButtonLayout.setLayoutParams(params);
    }

    protected void refreshMenuButtons() {

        // Starts at the left end margin and walks the list in order, so list order decides
        // positions.
        menuButtonLayoutWidth = menuButtonTotalMarginHorizontal;

        int extraPadding = 0;

        for (BottomMenuButton button : buttons) {

            // Each button takes the current running width as its X.
            button.setX(menuButtonLayoutWidth);
            // Uses the button's layout width, not its measured width, so it works before layout
            // has run.
            menuButtonLayoutWidth += button.getLayoutParams().width + menuButtonPaddingHorizontal;

            // The extra amount is added to the running width, and remembered in case this is the
            // last button.
            if (isExtraPaddingActionType((ActionType) button.getTag())) {
                menuButtonLayoutWidth += menuButtonExtraPaddingHorizontal;
                extraPadding = menuButtonExtraPaddingHorizontal;
            } else {
                extraPadding = 0;
            }
        }

        // Removes the trailing gap and the last button's extra amount, then adds the right end
        // margin, as setActionTypes does.
        menuButtonLayoutWidth -= menuButtonPaddingHorizontal + extraPadding;
        menuButtonLayoutWidth += menuButtonTotalMarginHorizontal;

        refreshMenuButtonLayout();
    }

    //-----------------------------------------------------------
    // Get action type views
    //-----------------------------------------------------------

    public View getButtonWithActionType(ActionType actionType) {
        // Searches from the scroll view, which contains menuButtonLayout, so it finds the same
        // buttons as getBottomMenuButton.
        return menuScroll.findViewWithTag(actionType);
    }

    public View getBottomMenuButton(ActionType actionType) {
        return menuButtonLayout.findViewWithTag(actionType);
    }

    //-----------------------------------------------------------
    // Count down timer
    //-----------------------------------------------------------

    protected void startCountDownTimer() {

        // Any earlier timer is cancelled first, so one timer at most drives countDown.
        resetCountDownTimer();
        countDownTimer = new Timer();
        // First fires after 500 ms, then every 500 ms.
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the timer's own thread, and post moves countDown onto the UI
                // thread, where the label views may be changed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        countDown();
                    }
                });
            }
        }, 500, 500);
    }

    protected void countDown() {
        // The countdown label shows only while the premium pack is not owned and InAppService
        // still reports a countdown as available.
        if (InAppService.getOwnedPremiumPack() == false
                && InAppService.availableCountDownWithInterval(InAppService.getCountDownDuration())) {

            // The label is reset with the same colour, size and layout values used when buttons
            // are created.
            String countDownString = InAppService.getCountDownString(InAppService.getCountDownDuration());

            // refresh
            if (shopMenuButton != null) {
                shopMenuButton.label.setTextColor(Color.WHITE);
                shopMenuButton.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);

                shopMenuButton.setLabelText(countDownString, menuButtonTitleHeight, -menuButtonMarginTextBottom);
            }
        } else {
            // Once the countdown ends, or the pack is owned, the plain shop title comes back and
            // the timer stops.
            if (shopMenuButton != null) {
                shopMenuButton.label.setTextColor(Color.WHITE);
                shopMenuButton.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);

                shopMenuButton.setLabelText(GlobalResource.getString("edit_shop"), menuButtonTitleHeight, -menuButtonMarginTextBottom);
            }

            // Cancelling stops further runs, but a Runnable already posted may still call
            // countDown once more.
            resetCountDownTimer();

            // With the pack owned, the shop button is removed entirely, except in the ROOKIE_CAM
            // package mode.
            if (InAppService.getOwnedPremiumPack() && hasShopMenuButton() && GlobalFeature.getAppPackageMode() != GlobalFeature.PackageMode.ROOKIE_CAM) {
                removeMenuActionType((ActionType)shopMenuButton.getTag());
            }
        }
    }

    protected boolean hasShopMenuButton() {

        // Scans the list rather than reading shopMenuButton, so it reflects the buttons currently
        // kept in buttons.
        for (BottomMenuButton button : buttons) {
            if (isShopActionType((ActionType) button.getTag())) {
                return true;
            }
        }

        return false;
    }

    protected void resetCountDownTimer() {

        // Safe to call repeatedly; a null timer means nothing is running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //-----------------------------------------------------------
    // Release
    //-----------------------------------------------------------

    public void destroy() {

        // The flag makes repeated calls do nothing.
        if (!destroy) {
            destroy = true;
            if (buttons != null) {
                buttons.clear();
            }
            // With buttons null, any later method that walks or adds to the list throws, so the
            // bar must not be used after this call.
            buttons = null;

            // Stops the shop countdown so it no longer fires for a destroyed bar.
            resetCountDownTimer();
        }
    }
}
