/*
 * Shows a horizontally scrolling row of editor action buttons over a glass background, sized to
 * sit at the bottom of its parent. Buttons are placed by absolute X offsets taken from a running
 * total, menuButtonLayoutWidth, which also becomes the inner layout's width and so sets the scroll
 * range; appending, inserting and removing buttons each keep that total in step with the buttons
 * list. The animator helpers move the bar between its on-screen slot at y 0 and a hidden slot one
 * bar height lower, or fade it. A button's badge is hidden for good once a click stores a flag in
 * shared preferences, and a Timer refreshes the shop button's label every 500 ms on the UI thread.
 * Subclasses choose which types get extra width or count as the shop through two hooks.
 */
package com.privodex.aimg.edit.view;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.edit.BasicEditor;
import com.privodex.aimg.edit.CoordController;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BottomMenuBar extends RelativeLayout {

    private final static String TAG = "BottomMenuBar";

    /**
     * Set once by destroy() so that repeated calls return early.
     */
    protected boolean destroy = false;

    protected GlassBackgroundLayout backgroundView;
    protected HorizontalScrollView menuScroll;
    protected RelativeLayout menuButtonLayout;
    protected BottomMenuButton shopMenuButton;
    protected ArrayList<BottomMenuButton> buttons;
    /**
     * Target visibility read by the refresh animators and value holders; setShownViews only
     * records it, so nothing moves until those lists are played.
     */
    protected boolean shown;

    /**
     * Running right edge of the row: each new button is placed at this X and the total then grows
     * by the button's width plus the gap. After a full pass it becomes the inner layout's width.
     */
    protected int menuButtonLayoutWidth;
    protected int menuButtonMarginHorizontal;
    protected int menuButtonTotalMarginHorizontal;
    protected int menuButtonExtraPaddingHorizontal;
    protected int menuButtonPaddingHorizontal;
    protected int menuButtonIconPaddingHorizontal;
    protected int menuButtonIconPaddingLastHorizontal;
    protected int menuButtonIconHeight;
    protected int menuButtonTitleHeight;
    protected float menuButtonMarginImageTop;
    protected float menuButtonMarginTextBottom;

    /**
     * Drives the shop label refresh; at most one exists at a time because startCountDownTimer
     * cancels the previous one first.
     */
    protected Timer countDownTimer;
    protected TimerTask timerTask;

    protected OnBottomMenuListener listener;

    /**
     * Bounds in the parent's coordinates. below=false gives the on-screen slot from y 0 to one bar
     * height, and below=true gives the same slot moved down one bar height, used as the hidden
     * position. With no parent, the app's content width is used for the width.
     */
    public static Rect getBottomBarBounds(final boolean below, final ViewGroup parent) {

        int contentWidth = (parent != null) ? parent.getMeasuredWidth() : GlobalFeature.getContentSize().width;

        if (below) {
            return new Rect(0, getBottomBarHeight(), contentWidth, getBottomBarHeight() * 2);
        } else {
            return new Rect(0, 0, contentWidth, getBottomBarHeight());
        }

    }

    /**
     * Get Height of BottomBar (Dp)
     *
     * @return Height of BottomBar (Px)
     **/
    public static int getBottomBarHeight() {
        return GlobalResource.getPxInt(70);
    }

    private HorizontalScrollView getMenuScroll() {
        return menuScroll;
    }

    /**
     * Get transition view's bounds (Px value)
     *
     * @return bounds of view (Px value)
     **/
    public static Rect getShareTransitionBounds() {

        // Starts from the on-screen slot and moves it down by the content height, so the rect's
        // top lands at y equal to the content height.
        Rect shareTransRect = BottomMenuBar.getBottomBarBounds(false, null);

        shareTransRect.offset(0,
                GlobalFeature.getContentSize().height);

        return shareTransRect;

    }

    /**
     * Return name of transition view.
     *
     * @return Name of transition view
     **/
    public static String getShareTransitionName() {
        return "BottomMenuBar:bar";
    }

    public BottomMenuBar(Context context, final Rect rect) {

        super(context);

        init(rect);

    }

    private void init(final Rect rect) {

        // Glass layout
        {
            // The background and the scroll view both fill the given rect; the background is added
            // first so it draws beneath the buttons.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
            backgroundView = new GlassBackgroundLayout(getContext());
            backgroundView.setLayoutParams(params);
            addView(backgroundView);
        }

        // Menu scroll.
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
            menuScroll = new HorizontalScrollView(getContext());
            menuScroll.setLayoutParams(params);
            menuScroll.setPadding(GlobalResource.getPxInt(2.5f), 0, GlobalResource.getPxInt(2.5f), 0);
            // With clipping to children and to padding turned off, button content can draw into
            // the 2.5 dp side padding and outside the scroll view's bounds.
            menuScroll.setClipChildren(false);
            menuScroll.setClipToPadding(false);
            addView(menuScroll);
        }

        // Menu layout.
        {

            // The inner layout starts as wide as the rect; refreshMenuButtonLayout later sets its
            // width to the summed button widths, which is what the scroll view scrolls over.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
            params.setMargins(menuButtonMarginHorizontal, 0, menuButtonMarginHorizontal, 0);
            menuButtonLayout = new RelativeLayout(getContext());
            menuButtonLayout.setLayoutParams(params);
            menuButtonLayout.setClipChildren(false);
            menuScroll.addView(menuButtonLayout);

        }

        // Must run before any button is added, since every button size and gap comes from the
        // fields it sets.
        refreshLayoutValues();

        buttons = new ArrayList<>();
        shown = true;

        menuScroll.setHorizontalScrollBarEnabled(false);
        this.setClipChildren(false);

    }

    /**
     * Picks sizes by device type and current width. Called from init before the view is measured,
     * getWidth() returns 0 at that point, so the narrowest branch of each device type applies.
     */
    private void refreshLayoutValues() {

        if (GlobalFeature.getScreenType().isPhone()) {

            if (getWidth() >= GlobalResource.getPxInt(400)) {
                menuButtonMarginHorizontal = GlobalResource.getPxInt(2.0f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(5.0f);
            } else if (getWidth() >= GlobalResource.getPxInt(350)) {
                menuButtonMarginHorizontal = GlobalResource.getPxInt(2.0f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(8.0f);
            } else {
                menuButtonMarginHorizontal = GlobalResource.getPxInt(2.0f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(8.0f);
            }

            // Phones add no outer margin around the row, while tablets add 4.5 dp at each end
            // through menuButtonTotalMarginHorizontal.
            menuButtonTotalMarginHorizontal = GlobalResource.getPxInt(0.0f);
            menuButtonExtraPaddingHorizontal = GlobalResource.getPxInt(3.0f);
            menuButtonMarginImageTop = GlobalResource.getPxInt(9.5f);
            menuButtonMarginTextBottom = GlobalResource.getPxInt(9.0f);
            menuButtonIconPaddingHorizontal = GlobalResource.getPxInt(9.5f);
            menuButtonIconPaddingLastHorizontal = GlobalResource.getPxInt(7.0f);
            menuButtonIconHeight = GlobalResource.getPxInt(36.0f);
            menuButtonTitleHeight = GlobalResource.getPxInt(14.0f);

        } else {

            if (getWidth() >= GlobalResource.getPxInt(1000)) {
                menuButtonMarginHorizontal = GlobalResource.getPxInt(10.0f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(16.0f);
                menuButtonMarginImageTop = GlobalResource.getPxInt(9.5f);
                menuButtonMarginTextBottom = GlobalResource.getPxInt(9.0f);
                menuButtonIconPaddingHorizontal = GlobalResource.getPxInt(9.5f);
                menuButtonIconPaddingLastHorizontal = GlobalResource.getPxInt(12.0f);
                menuButtonIconHeight = GlobalResource.getPxInt(36.0f);
                menuButtonTitleHeight = GlobalResource.getPxInt(14.0f);
            } else {
                menuButtonMarginHorizontal = GlobalResource.getPxInt(7.0f);
                menuButtonPaddingHorizontal = GlobalResource.getPxInt(13.0f);
                menuButtonMarginImageTop = GlobalResource.getPxInt(9.5f);
                menuButtonMarginTextBottom = GlobalResource.getPxInt(9.0f);
                menuButtonIconPaddingHorizontal = GlobalResource.getPxInt(9.5f);
                menuButtonIconPaddingLastHorizontal = GlobalResource.getPxInt(12.0f);
                menuButtonIconHeight = GlobalResource.getPxInt(36.0f);
                menuButtonTitleHeight = GlobalResource.getPxInt(14.0f);
            }

            menuButtonTotalMarginHorizontal = GlobalResource.getPxInt(4.5f);
            menuButtonExtraPaddingHorizontal = GlobalResource.getPxInt(3.0f);
        }
    }

    /**
     * The tint layer tops out at 70% alpha, so opacity 1 gives 0.7 for the tint and 1 for the
     * glass, and opacity 0.5 gives 0.35 and 0.5.
     */
    public void changeBackgroundOpacity(float opacity) {
        backgroundView.getColorView().setAlpha(0.7f * opacity);
        backgroundView.getGlassView().setAlpha(opacity);
    }

    /**
     * Fades the background in by how far rect's bottom reaches past the bar's top on screen.
     * Example: a bar 200 px tall with rect's bottom 50 px below the bar top gives opacity 0.25;
     * 300 px below clamps to 1; a bottom above the top gives 0.
     */
    public void changeBackgroundOpacityWithOffset(RectF rect) {

        RectF rawRect = PositionUtil.getRawRectF(backgroundView);

        if (rect.bottom >= rawRect.top) {

            float opacity = (rect.bottom - rawRect.top) / backgroundView.getHeight();

            changeBackgroundOpacity(opacity > 1.0f ? 1.0f : opacity);

        } else {
            changeBackgroundOpacity(0.0f);
        }

    }

    /**
     * Only stores the flag; getRefreshAnimators or getRefreshViewValueHolders must then be used to
     * move the views to match.
     */
    public void setShownViews(boolean shown) {
        this.shown = shown;
    }

    /**
     * Slides the whole bar from translationY equal to one bar height up to the on-screen slot at
     * 0, and fades the background to full. Without a parent, only the fade is returned.
     */
    public List<Animator> getEnterAnimators() {

        List<Animator> animators = new ArrayList<>();

        if (this.getParent() != null) {

            RectF fromFrame = new RectF(getBottomBarBounds(false, (ViewGroup) this.getParent()));
            animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_Y,
                    fromFrame.height(),
                    fromFrame.top));

        }

        animators.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA,  1.0f));

        return animators;
    }

    /**
     * Reverse of the enter list: the bar slides to the hidden slot's top, one bar height down,
     * starting from its current translation, and the background fades out.
     */
    public List<Animator> getExitAnimators() {

        List<Animator> animators = new ArrayList<>();

        if (this.getParent() != null) {
            RectF fromFrame = new RectF(getBottomBarBounds(true, (ViewGroup) this.getParent()));
            animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_Y, fromFrame.top));
        }

        animators.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, 0.0f));

        return animators;
    }

    /**
     * In fade mode the whole bar's alpha goes to 1 or 0 with no translation; otherwise the bar
     * slides to y 0 when shown or one bar height down when hidden. The background's alpha follows
     * shown in both modes, and only the background is animated when there is no parent.
     */
    public List<Animator> getRefreshAnimators() {

        float alpha = shown ? 1.0f : 0.0f;

        List<Animator> animators = new ArrayList<>();

        if (this.getParent() != null) {

            if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {
                animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha));
            } else {
                RectF fromFrame = new RectF(getBottomBarBounds(!shown, (ViewGroup) this.getParent()));
                animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_Y, fromFrame.top));
            }

        }

        animators.add(GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, alpha));

        return animators;

    }

    /**
     * Same targets as getRefreshAnimators but returned as value holders for the caller to animate.
     * In fade mode the bar keeps its own alpha while the guide tap-here view, if one is
     * registered, fades; every button's alpha is also set one by one.
     */
    public ArrayList<GlobalAnimator.ViewValuesHolder> getRefreshViewValueHolders() {

        ArrayList<GlobalAnimator.ViewValuesHolder> viewValuesHolders = new ArrayList<>();

        if (this.getParent() != null) {
            if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {

                GuideTapHereView tapHere = GuideManager.getManager().getTapHereView(BasicEditor.defaultPrimaryTapHereValueGet("key"));

                if (tapHere != null) {
                    viewValuesHolders.add(GlobalAnimator.getVVH(tapHere, GlobalAnimator.getAlphaHolder(shown ? 1.0f : 0.0f)));
                }

            } else {

                RectF fromFrame = new RectF(getBottomBarBounds(!shown, (ViewGroup) this.getParent()));
                viewValuesHolders.add(GlobalAnimator.getVVH(this, GlobalAnimator.getTranslationYHolder(fromFrame.top)));

            }
        }

        for(BottomMenuButton button : buttons) {
            if(shown) {
                viewValuesHolders.add(GlobalAnimator.getVVH(button, GlobalAnimator.getAlphaHolder(1.0f)));
            } else {
                viewValuesHolders.add(GlobalAnimator.getVVH(button, GlobalAnimator.getAlphaHolder(0.0f)));
            }
        }

        if(shown) {
            viewValuesHolders.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getAlphaHolder(1.0f)));
        } else {
            viewValuesHolders.add(GlobalAnimator.getVVH(backgroundView, GlobalAnimator.getAlphaHolder(0.0f)));
        }

        return viewValuesHolders;

    }

    /**
     * Appends one button per entry of types, using the icon at the same index of iconNames, so
     * iconNames needs at least types.size() entries. A type gets a badge when it also appears in
     * badgeTypes and its stored key is not yet true.
     */
    public void setActionTypes(ArrayList<ActionType> types, ArrayList<ActionType> badgeTypes, ArrayList<String> iconNames) {

        // Starts from the outer margin; addMenuActionType advances it for each button.
        menuButtonLayoutWidth = menuButtonTotalMarginHorizontal;

        int extraPadding = 0;

        for(int i = 0; i < types.size(); i++) {

            ActionType type = types.get(i);
            String iconName = iconNames.get(i);

            boolean badge = false;
            for(ActionType badgeType : badgeTypes) {

                if(type == badgeType) {
                    badge = true;
                    break;
                }

                // Evaluated for each badge entry scanned before a match; once set, extraPadding
                // keeps its value for the rest of the loop and is what the final width subtracts.
                if(isExtraPaddingActionType(type)) {
                    extraPadding = menuButtonExtraPaddingHorizontal;
                }

            }

            addMenuActionType(type, badge, iconName);

        }

        // Drops the trailing gap after the last button and adds the closing margin. Example:
        // margin 0, gap 8, two buttons 80 wide: the loop leaves 176, and this makes it 168.
        menuButtonLayoutWidth = menuButtonLayoutWidth - (menuButtonPaddingHorizontal + extraPadding) +
                menuButtonTotalMarginHorizontal;

        refreshMenuButtonLayout();
    }

    /**
     * Appends a button at the current right edge. The bar's own layout params must already be set,
     * because the button height is read from them.
     */
    public void addMenuActionType(ActionType type, boolean badge, String imageName) {

        Bitmap image = GlobalResource.getBitmapFromDrawable(imageName);

        // Set Configure.
        int buttonHeight = getLayoutParams().height;
        // Keeps the icon's aspect ratio at the icon height, then adds icon padding on both sides.
        // The product and quotient are int arithmetic, so the division truncates before
        // Math.round. Example: icon height 108 and a 300x200 image give 162, and padding of 28 on
        // each side makes 218.
        int buttonWidth = Math.round(this.menuButtonIconHeight * image.getWidth() / image.getHeight()) +
                menuButtonIconPaddingHorizontal * 2;
        int extraPadding = 0;

        if(isExtraPaddingActionType(type)) {
            extraPadding = menuButtonExtraPaddingHorizontal;
            buttonWidth += extraPadding;
        }

        // The right margin repeats the gap, but placement comes from setX below, which shifts each
        // button from the layout's left edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        params.setMargins(0, 0, menuButtonPaddingHorizontal, 0);

        // Set Button.
        BottomMenuButton button = new BottomMenuButton(getContext());
        button.setLayoutParams(params);
        button.setX(menuButtonLayoutWidth);
        button.setTag(type);
        button.label.setTextColor(Color.WHITE);
        button.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        button.setLabelText(type.asString(), this.menuButtonTitleHeight, -this.menuButtonMarginTextBottom);
        // The bottom padding is whatever remains of the button height after the top margin and the
        // icon, so the icon area is exactly menuButtonIconHeight tall.
        button.imageView.setPadding(menuButtonIconPaddingHorizontal, (int) menuButtonMarginImageTop,
                menuButtonIconPaddingHorizontal,
                (int) (buttonHeight - menuButtonIconHeight - menuButtonMarginImageTop));

        button.imageView.setImageBitmap(image);

        button.setOnClickListener(menuButtonClickListener);

        menuButtonLayout.addView(button);

        buttons.add(button);

        // Advances by the width, the gap and any extra padding, so the next button starts past
        // this one.
        menuButtonLayoutWidth += params.width + menuButtonPaddingHorizontal + extraPadding;

        // The badge shows only until a click stores true under this type's key.
        if(badge && !getActionTypeStoredValue(getActionTypeStoreKey(type)))
            button.setBadge(true);

        // The shop button's label is refreshed by the countdown; adding a second shop type
        // replaces the reference and restarts the timer.
        if(isShopActionType(type)) {
            shopMenuButton = button;
            startCountDownTimer();
        }
    }

    public void insertMenuActionType(ActionType type, String resourceName, String imageName, int index) {
        insertMenuActionType(type, resourceName, imageName, index, null);
    }

    /**
     * Creates the button at the current end, inserts it at index in the list, then
     * refreshMenuButtons re-lays out every button so that on-screen order follows the list. index
     * must lie between 0 and the list size, or ArrayList.add throws. A null badgeTypes means no
     * badge.
     */
    public void insertMenuActionType(ActionType type, String resourceName, String imageName, int index, ArrayList<ActionType> badgeTypes) {

        Bitmap image = GlobalResource.getBitmapFromDrawable(imageName);

        // Set Configure.
        int buttonHeight = getLayoutParams().height;
        int buttonWidth = Math.round(this.menuButtonIconHeight * image.getWidth() / image.getHeight()) +
                menuButtonIconPaddingHorizontal * 2;

        if(isExtraPaddingActionType(type))
            buttonWidth += menuButtonExtraPaddingHorizontal;

        // The X set here is replaced by refreshMenuButtons below; only the width and height carry
        // over.
        AGRectF buttonFrame = new AGRectF(menuButtonLayoutWidth, 0, buttonWidth, buttonHeight);

        // Set Button.
        BottomMenuButton button = addActionButton(buttonFrame, resourceName, type);

        button.imageView.setImageBitmap(image);

        buttons.add(index, button);

        // Refresh.
        refreshMenuButtons();

        if(isShopActionType(type)) {
            shopMenuButton = button;
            startCountDownTimer();
        }

        boolean badge = false;
        if(badgeTypes != null) {
            for(ActionType badgeType : badgeTypes) {
                if(type == badgeType) {
                    badge = true;
                    break;
                }
            }
        }

        if(badge && !getActionTypeStoredValue(getActionTypeStoreKey(type))) {
            button.setBadge(true);
        }

    }

    /**
     * Buttons are matched by tag identity. Those after the removed one move left by its width and
     * the gap after it. If none matches, no view moves and the list is unchanged.
     */
    public void removeMenuActionType(ActionType type) {

        // buttonFrame starts empty and is filled from the matched button; buttons before the match
        // are left alone because isPrevDeleted is still false.
        AGRectF buttonFrame = new AGRectF();
        int deletedButtonWidth = 0;
        boolean isPrevDeleted = false;

        int extraPadding = 0;
        if(isExtraPaddingActionType(type))
            extraPadding = menuButtonExtraPaddingHorizontal;

        BottomMenuButton deletedButton = null;
        for(BottomMenuButton button : buttons) {

            if(button.getTag() == type) {
                buttonFrame.set(button.getX(), button.getY(), button.getWidth(), button.getHeight());
                deletedButtonWidth = button.getLayoutParams().width;

                // Only a match still attached to a parent makes the following buttons shift; a
                // detached match is still dropped from the list and from the width.
                if(button.getParent() != null) {
                    ((ViewGroup)button.getParent()).removeView(button);
                    isPrevDeleted = true;
                }

                deletedButton = button;

            } else {

                AGRectF newButtonFrame = new AGRectF(buttonFrame.origin.x + button.getWidth(),
                        button.getY(), button.getWidth(), button.getHeight());

                if(isPrevDeleted) {
                    button.setLayoutParams(button.getLayoutParams());
                    // Every follower moves by the same amount, so the row closes the gap. Example:
                    // removed width 90, gap 8, no extra padding: a button at x 196 moves to 98.
                    button.setX(button.getX() - deletedButtonWidth - menuButtonPaddingHorizontal - extraPadding);
                    // Y is taken from the previous frame; for the first follower that is the
                    // removed button's Y.
                    button.setY(buttonFrame.origin.y);
                    buttonFrame = newButtonFrame;
                }
            }

        }

        // When nothing matched, deletedButton is null and the list is unchanged.
        buttons.remove(deletedButton);

        if(deletedButton != null)
            menuButtonLayoutWidth -= deletedButtonWidth + menuButtonPaddingHorizontal + extraPadding;

        // Only the reference is cleared here; countDown cancels the timer before it calls this
        // method.
        if(isShopActionType(type)) {
            shopMenuButton = null;
        }

        refreshMenuButtonLayout();

    }

    /**
     * Applies the running total as the inner layout's width, so the scroll range matches the
     * buttons. Expects the FrameLayout params set in init.
     */
    protected void refreshMenuButtonLayout() {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuButtonLayout.getLayoutParams();
        params.width = menuButtonLayoutWidth;
        menuButtonLayout.setLayoutParams(params);

    }

    /**
     * Recomputes each button's X from list order and its stored layout width, then rebuilds the
     * total width the same way setActionTypes does.
     */
    protected void refreshMenuButtons() {

        menuButtonLayoutWidth = menuButtonTotalMarginHorizontal;

        // Extra padding of the last button only.
        int extraPadding = 0;

        for (BottomMenuButton button : buttons) {

            button.setX(menuButtonLayoutWidth);
            menuButtonLayoutWidth += button.getLayoutParams().width + menuButtonPaddingHorizontal;

            // Reset for each button, so that after the loop it holds only the last button's extra
            // padding, which is removed along with the trailing gap.
            extraPadding = 0;
            if (isExtraPaddingActionType((ActionType) button.getTag())) {
                extraPadding = menuButtonExtraPaddingHorizontal;
                menuButtonLayoutWidth += extraPadding;
            }

        }

        menuButtonLayoutWidth = menuButtonLayoutWidth - (menuButtonPaddingHorizontal + extraPadding) +
                menuButtonTotalMarginHorizontal;

        refreshMenuButtonLayout();

    }

    /**
     * findViewWithTag compares tags with equals and searches the scroll view's whole tree,
     * including the inner layout; it returns null when no button carries the type.
     */
    public View getButtonWithActionType(ActionType type) {
        return menuScroll.findViewWithTag(type);
    }

    public GlassBackgroundLayout getBackgroundView() {
        return backgroundView;
    }

    /**
     * Same lookup, limited to the inner layout.
     */
    public View getBottomMenuButton(ActionType type) {
        return menuButtonLayout.findViewWithTag(type);
    }

    /**
     * Hook: the base class gives no type extra width; subclasses override it to widen chosen
     * buttons by menuButtonExtraPaddingHorizontal.
     */
    protected boolean isExtraPaddingActionType(ActionType type) {
        return false;
    }

    /**
     * Hook: the base class has no shop button, so no countdown starts unless a subclass returns
     * true.
     */
    protected boolean isShopActionType(ActionType type) {
        return false;
    }

    /**
     * Creates, styles and attaches a button at frame's origin with frame's size. It neither adds
     * the button to buttons nor advances menuButtonLayoutWidth, so the caller does both;
     * resourceName is not read here.
     */
    protected BottomMenuButton addActionButton(final AGRectF frame, final String resourceName, final ActionType type) {

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)frame.size.width, (int)frame.size.height);
        params.setMargins(0, 0, menuButtonPaddingHorizontal, 0);

        BottomMenuButton button = new BottomMenuButton(getContext());
        button.setLayoutParams(params);
        button.setX(frame.origin.x);
        button.setY(frame.origin.y);
        button.setTag(type);
        button.label.setTextColor(Color.WHITE);
        button.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        button.setLabelText(type.asString(), this.menuButtonTitleHeight, -this.menuButtonMarginTextBottom);
        button.imageView.setPadding(menuButtonIconPaddingHorizontal, (int) menuButtonMarginImageTop,
                menuButtonIconPaddingHorizontal,
                (int) (frame.size.height - menuButtonIconHeight - menuButtonMarginImageTop));

        button.setOnClickListener(menuButtonClickListener);

        menuButtonLayout.addView(button);

        return button;

    }

    /**
     * A click on a badged button first stores true under its key, with commit writing
     * synchronously, and hides the badge, so it stays hidden on later launches; then the listener,
     * if set, receives the tag's type.
     */
    protected View.OnClickListener menuButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            BottomMenuButton button = (BottomMenuButton) v;
            ActionType type = (ActionType) button.getTag();

            if (button.badge) {

                SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
                SharedPreferences.Editor editor = preferences.edit();

                editor.putBoolean(getActionTypeStoreKey(type), true);
                editor.commit();

                button.setBadge(false);

            }

            if(listener != null) {
                listener.onBottomMenuClick(BottomMenuBar.this, (ActionType) v.getTag());
            }

        }
    };

    /**
     * The key joins the app version name and the enum ordinal, for example EditAction_<version>_3
     * for ordinal 3. Badges therefore show again once the version name changes, and reordering
     * ActionType changes which key a type uses.
     */
    protected String getActionTypeStoreKey(ActionType type) {
        return String.format("EditAction_%s_%d", GlobalFeature.getAppPackageVersionName(), type.ordinal());
    }

    protected boolean getActionTypeStoredValue(String key) {

        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
        return preferences.getBoolean(key, false);

    }

    /**
     * Runs on the UI thread on each timer tick. While premium is not owned and a countdown is
     * available, the shop label shows the countdown text; once either check fails, the label goes
     * back to the shop string and the timer stops.
     */
    protected void countDown() {

        if (!GlobalPayment.ownedPremium() && GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            String countDownString = GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration());

            if (shopMenuButton != null) {
                shopMenuButton.label.setTextColor(Color.WHITE);
                shopMenuButton.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
                shopMenuButton.setLabelText(countDownString, this.menuButtonTitleHeight, -this.menuButtonMarginTextBottom);
            }

        } else {

            if (shopMenuButton != null) {
                shopMenuButton.label.setTextColor(Color.WHITE);
                shopMenuButton.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
                shopMenuButton.setLabelText(GlobalResource.getString("edit_shop"),
                        this.menuButtonTitleHeight, -this.menuButtonMarginTextBottom);
            }

            resetCountDownTimer();

            // Remove button.
            if(GlobalPayment.ownedPremium() && hasShopMenuButton() &&
                    GlobalFeature.getAppPackageMode() != GlobalFeature.PackageMode.ROOKIE_CAM) {
                removeMenuActionType((ActionType) shopMenuButton.getTag());
            }

        }

    }

    /**
     * Checks the list through isShopActionType rather than shopMenuButton, so the result follows
     * the subclass hook.
     */
    protected boolean hasShopMenuButton() {

        for(BottomMenuButton button : buttons) {

            ActionType type = (ActionType) button.getTag();

            if(isShopActionType(type)) {
                return true;
            }

        }

        return false;

    }

    /**
     * Cancels any earlier timer first so only one runs. The first tick comes after 500 ms and then
     * one every 500 ms; each tick posts countDown to the UI thread, because Timer runs on its own
     * background thread and views must be touched on the UI thread.
     */
    protected void startCountDownTimer() {

        resetCountDownTimer();
        countDownTimer = new Timer();

        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                post(new Runnable() {
                    @Override
                    public void run() {
                        countDown();
                    }
                });

            }
        }, 500, 500);

    }

    /**
     * Crops the bottom strip of bitmap that matches the bar's share of it and passes it to the
     * background. Example: a bitmap 1080 wide and a bar 540 wide and 140 high give ratio 2 and a
     * 280-row strip taken from the bitmap's last 280 rows. The bar needs a nonzero width, and
     * blurHeight must not exceed the bitmap height, or createBitmap throws.
     */
    public void refreshBlurWithGlassBitmap(Bitmap bitmap) {

        float ratio = bitmap.getWidth() / (float) backgroundView.getWidth();
        int blurHeight = (int) (backgroundView.getHeight() * ratio);
        Bitmap blurBitmap = Bitmap.createBitmap(bitmap, 0,
                bitmap.getHeight() - blurHeight, bitmap.getWidth(), blurHeight);

        backgroundView.refreshBlurWithGlassBitmap(blurBitmap);

    }

    /**
     * Does nothing when no timer exists, so it can be called repeatedly.
     */
    protected void resetCountDownTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    /**
     * Scrolls back so the first button is at the left edge.
     */
    public void resetMenuScrollOffset() {
        menuScroll.scrollTo(0, 0);
    }

    public RelativeLayout getBottomMenuLayout() {
        return menuButtonLayout;
    }

    /**
     * INVISIBLE hides the background but keeps its space in the layout, unlike GONE.
     */
    public void setBackgroundViewVisibility(boolean visibility) {

        if(visibility)
            backgroundView.setVisibility(VISIBLE);
        else
            backgroundView.setVisibility(INVISIBLE);

    }

    /**
     * Runs once; the flag makes later calls return at once. Afterwards buttons is null, so methods
     * that iterate it must not be called, and no new countdown ticks are scheduled.
     */
    public void destroy() {

        if(destroy)
            return;

        destroy = true;

        if(buttons != null)
            buttons.clear();

        buttons = null;

        resetCountDownTimer();

    }

    public void setBottomMenuListener(OnBottomMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bar and the tapped button's action type, after any badge on that button has
     * been cleared.
     */
    public interface OnBottomMenuListener {
        void onBottomMenuClick(BottomMenuBar bottomMenu, ActionType type);
    }

}
