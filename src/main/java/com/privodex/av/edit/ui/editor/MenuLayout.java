/*
 * Builds the editor's horizontal menu row: after inflation, initMenuLayout collects the MenuButton
 * children of the scroll layout, gives each a fresh id and click handler, sets aside the button
 * whose item tag name is "Shop", and shows badges for registered tags. addOrRemoveShopMenuButton
 * then puts the shop button at the front of the row only for non-premium users, and
 * refreshConstraintSet places every visible button, stretching margins and gaps so the row is at
 * least one screen wide. Clicks go to an OnEventListener with a 300 ms guard, and dismissing a
 * badge is saved in shared preferences. While a purchase countdown is valid, a Timer refreshes the
 * shop button title on the UI thread every 500 ms. refreshConstraintSet and setMenuButtonsEnabled
 * read mMenuScrollLayout, so initMenuLayout must run before either is called.
 */
package com.privodex.av.edit.ui.editor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.HorizontalScrollView;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

public class MenuLayout extends com.privodex.av.edit.ui.MenuLayout {

    protected static final String TAG = "MenuLayout";

    //===============================================================================
    // MARK: - Static
    //===============================================================================

    protected static ArrayList<String> staticBadgeTargetNames;

    //===============================================================================
    // MARK: - Interface
    //===============================================================================

    public interface OnEventListener {
        void onMenuLayoutCommandItemClicked(MenuLayout layout, MenuItem item);
        void onMenuLayoutCommandClassItemClicked(MenuLayout layout, MenuItem item);
    }

    //===============================================================================
    // MARK: - Property Field
    //===============================================================================

    private boolean mEnabledAllMenu;

    protected OnEventListener mEventListener;

    protected AnimatorSet mAnimatorSet;

    /**
     * Buttons that take part in layout, in row order. The shop button is in this list, at index 0,
     * only while the user is not premium.
     */
    protected List<MenuButton> mMenuButtons;

    protected HorizontalScrollView mMenuScrollView;
    protected ConstraintLayout mMenuScrollLayout;
    protected ConstraintSet mMenuScrollLayoutSet;

    /**
     * Set when a click is forwarded and cleared 300 ms later, so taps in between are dropped.
     */
    private boolean isIgnoringTouch;

    //===============================================================================
    // MARK: - Special Field
    //===============================================================================

    private boolean mCachePremium;
    private MenuButton mShopMenuButton;
    /**
     * Null whenever no countdown is running; startCountDown uses this to avoid starting a second
     * timer.
     */
    private Timer mCountDownTimer;

    //===============================================================================
    // MARK: - Initialization
    //===============================================================================

    public MenuLayout(Context context) {

        super(context, null);

        init();
    }

    public MenuLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init();
    }

    protected void init() {

        setClipChildren(false);

        // 결재 세팅.
        mCachePremium = GlobalPayment.ownedPremium();

        // 뷰 아이디 설정.
        int id = getId();
        // A generated id replaces only a missing one; an id set in XML is kept.
        if (id == View.NO_ID) {
            setId(generateViewId());
        }

        mMenuButtons = new ArrayList<>();

    }

    //===============================================================================
    // MARK: - Get, Set
    //===============================================================================

    public MenuItem getMenuItem(String commandKey) {
        // Compares the argument with each item's tag name, not its command key, and returns the
        // first match or null. The shop button is searched only while it is in the list, i.e. for
        // non-premium users.
        for (MenuButton menuButton : mMenuButtons) {
            MenuItem menuItem = menuButton.getItem();
            if (menuItem.getTagName() != null && menuItem.getTagName().equals(commandKey)) {
                return menuItem;
            }
        }
        return null;
    }

    //===============================================================================
    // MARK: - Action, Define
    //===============================================================================

    public boolean getEnabledAllMenu() { return mEnabledAllMenu; }

    public int getMenuLayoutPaddingWidth() {
        return refStyle.paddingWidth;
    }
    public int getMenuLayoutMarginWidth() {
        return refStyle.marginWidth;
    }
    public int getMenuLayoutTotalWidth() {
        // Buttons plus gaps between them plus a margin on each side. Example: 4 buttons of width
        // 200, padding 20, margin 30 give 800 + 3*20 + 2*30 = 920. It counts every listed button,
        // including GONE ones.
        return (getMenuButtonWidth()*mMenuButtons.size()) + ((mMenuButtons.size()-1)*getMenuLayoutPaddingWidth()) + (getMenuLayoutMarginWidth()*2);
    }
    public int getMenuLayoutMinimumWidth() {
        // The row must fill at least the full screen width.
        return GlobalFeature.getScreenSize().width;
    }
    public int getMenuButtonWidth() {
        // A style width of zero or less makes each button as wide as the screen.
        return refStyle.width > 0 ? refStyle.width : GlobalFeature.getScreenSize().width;
    }
    public int getMenuButtonHeight() {
        return refStyle.height;
    }
    /**
     * Returns how much margins and gaps must grow so the row reaches screen width, or 1 when it
     * already does. Example: screen 1080, 4 buttons of 200, padding 20, margin 30: button width
     * 800, minimum spacing 280, total spacing 120, ratio 280/120 ≈ 2.333.
     */
    public float getSpacingScaleRatio() {

        int menuButtonWidth = (getMenuButtonWidth()*mMenuButtons.size());
        int minimumSpacingWidth = (getMenuLayoutMinimumWidth() - menuButtonWidth);
        int totalSpacingWidth = (getMenuLayoutTotalWidth() - menuButtonWidth);

        if (totalSpacingWidth < minimumSpacingWidth) {
            return (float) minimumSpacingWidth / (float) totalSpacingWidth;
        }

        return 1.0f;
    }
    protected void refreshConstraintSet() {

        float scaleRatio = getSpacingScaleRatio();

        // A fresh set cloned from the layout's current constraints, so constraints of children
        // that are not menu buttons are kept when it is applied.
        mMenuScrollLayoutSet = new ConstraintSet();
        mMenuScrollLayoutSet.clone(mMenuScrollLayout);

        // Mutable holder for the running start offset, beginning at the scaled margin. With margin
        // 30 and ratio 2.333, (int) 69.99 gives 69.
        AtomicReference<Integer> currentX = new AtomicReference<>((int) (getMenuLayoutMarginWidth()*scaleRatio));
        for (int i = 0; i < mMenuButtons.size(); i++) {

            MenuButton menuButton = mMenuButtons.get(i);

            // GONE buttons get no constraints and do not advance the offset, though they still
            // count in getSpacingScaleRatio.
            if (menuButton.getVisibility() != View.GONE) {

                // 상단, 하단 연결.
                mMenuScrollLayoutSet.connect(menuButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                // Top and bottom are tied to the parent so each button is centred vertically.
                mMenuScrollLayoutSet.connect(menuButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

                // content view 여백과 간격 조정.
                mMenuScrollLayoutSet.connect(menuButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, currentX.get());

                // 마지막 항목일 경우.
                if (i == mMenuButtons.size() - 1) {
                    mMenuScrollLayoutSet.connect(menuButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, (int) (getMenuLayoutMarginWidth() * scaleRatio));
                }

                // 너비 설정.
                mMenuScrollLayoutSet.constrainWidth(menuButton.getId(), getMenuButtonWidth());

                // 높이 설정.
                mMenuScrollLayoutSet.constrainHeight(menuButton.getId(), getMenuButtonHeight());

                // Next start is this start plus button width plus scaled gap, truncated once.
                // Example: 69 + 200 + 20*2.333 = 315.66, stored as 315.
                currentX.set((int) (currentX.get() + getMenuButtonWidth() + (getMenuLayoutPaddingWidth() * scaleRatio)));
            }
        }

        // Nothing changes on screen until the set is applied to the scroll layout.
        mMenuScrollLayoutSet.applyTo(mMenuScrollLayout);
    }

    //===============================================================================
    // MARK: - Override
    //===============================================================================

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // 설정, 위치 설정.
        if (mMenuScrollView == null && mMenuScrollLayout == null) {
            initMenuLayout();
        }
    }

    //===============================================================================
    // MARK: - Initialize
    //===============================================================================

    protected void initMenuLayout() {

        // 메뉴 버튼 스크롤 뷰.
        mMenuScrollView = findViewById(R.id.av_menu_scroll_view);
        mMenuScrollView.setHorizontalScrollBarEnabled(false);
        mMenuScrollView.setVerticalScrollBarEnabled(false);
        mMenuScrollView.setClipChildren(false);

        // 메뉴 버튼 레이아웃.
        mMenuScrollLayout = findViewById(R.id.av_menu_scroll_layout);
        mMenuScrollLayout.setClipChildren(false);

        // XML 뷰.
        for (int i = 0; i < mMenuScrollLayout.getChildCount(); i++) {

            View view = mMenuScrollLayout.getChildAt(i);

            // 뷰가 메뉴 버튼일 경우.
            if (view instanceof MenuButton) {

                // Only direct children of the scroll layout are checked; other views are left
                // alone.
                MenuButton menuButton = (MenuButton) view;

                // 버튼 클릭 이벤트.
                menuButton.setId(generateViewId());
                menuButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClicked(menuButton);
                    }
                });

                // 메뉴 아이템 확인.
                MenuItem menuItem = menuButton.getItem();

                // The shop button is held apart; addOrRemoveShopMenuButton decides whether it
                // joins the row.
                if (menuItem.getTagName() != null && menuItem.getTagName().equalsIgnoreCase("Shop")) {
                    mShopMenuButton = menuButton;
                } else {
                    mMenuButtons.add(menuButton);
                }

                // Tag.
                final String tag = (String) menuButton.getTag();

                // 뱃치 설정.
                if (staticBadgeTargetNames != null && staticBadgeTargetNames.contains(tag)) {
                    // Shows the badge only if it was not dismissed for this app version; the key
                    // is "EditEditorMenuViewBadge_", the tag, "_", then the version name.
                    if (getActionTagStoredValue(getActionTagStoreKey(tag)) == false) {
                        // Deferred with post, so the badge is set on a later pass of the UI
                        // thread's message queue.
                        menuButton.post(new Runnable() {
                            @Override
                            public void run() {
                                menuButton.setBadgeEnabled(true);
                            }
                        });

                    }
                }
            }
        }

        // 결재 버튼 추가 여부.
        addOrRemoveShopMenuButton();

        // 제약 조건 새로고침.
        refreshConstraintSet();

        // 메뉴 버튼 열기.
        setMenuButtonsEnabled(true);
    }

    //===============================================================================
    // MARK: - Event
    //===============================================================================

    protected void onMenuButtonClicked(MenuButton menuButton) {

        // 이벤트 전송 객체가 존재할 경우.
        if (mEventListener != null && !isIgnoringTouch) {

            isIgnoringTouch = true;

            // 뱃지 삭제.
            if (menuButton.isBadgeEnabled()) {

                SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
                SharedPreferences.Editor editor = preferences.edit();

                // 저장 키.
                String storeKey = getActionTagStoreKey((String) menuButton.getTag());
                editor.putBoolean(storeKey, true);
                editor.apply();

                // 뱃지 제거.
                menuButton.setBadgeEnabled(false);
            }

            // 클래스일 경우.
            if (menuButton.getItem().getType().equals(MenuItem.Type.CLASS_NAME)) {
                mEventListener.onMenuLayoutCommandClassItemClicked(this, menuButton.getItem());
            } else {
                mEventListener.onMenuLayoutCommandItemClicked(this, menuButton.getItem());
            }

            // Reopens clicks after 300 ms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isIgnoringTouch = false;
                }
            }, 300);
        }
    }

    //===============================================================================
    // MARK: - Preferences
    //===============================================================================

    protected String getActionTagStoreKey(String actionTag) {
        // The version name is part of the key, so a new app version starts with no dismissed
        // badges.
        String appVersionName = GlobalFeature.getAppPackageVersionName();
        return String.format("%s_%s_%s", "EditEditorMenuViewBadge", actionTag, appVersionName);
    }

    /**
     * The parameter is the full preference key from getActionTagStoreKey, not a raw tag; false
     * means the badge has not been dismissed.
     */
    protected boolean getActionTagStoredValue(String actionTag) {
        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
        return preferences.getBoolean(actionTag, false);
    }

    //===============================================================================
    // MARK: - OtherView
    //===============================================================================

    /**
     *  메뉴 버튼 아이템 가져오기.
     */
    public List<MenuButton> getMenuButtons() {
        // Returns the live list, so changes by callers affect layout and later lookups.
        return mMenuButtons;
    }

    //===============================================================================
    // MARK: - Subscription Button
    //===============================================================================

    /**
     * 카운트 다운 갱신.
     */
    private void refreshCountDown() {

        // 결재 상태가 아닐 경우.
        if (!GlobalPayment.ownedPremium()) {

            // 카운트 다운이 유효할 경우.
            if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

                String title = GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration());

                // 상점 버튼 텍스트 설정.
                if (mShopMenuButton != null) {
                    mShopMenuButton.setTitleText(title);
                }

            } else {

                // 상점 버튼 텍스트 설정.
                if (mShopMenuButton != null) {
                    // Restores the item name and the standard subscription icon once the countdown
                    // is no longer valid.
                    mShopMenuButton.setTitleText(mShopMenuButton.getItem().getName());
                    mShopMenuButton.setImageView(GlobalResource.getId("drawable", "edit_main_subscription_i"));
                }

                // 타이머 중지.
                resetCountDownTimer();
            }

        } else {

            // 타이머 중지.
            resetCountDownTimer();
        }
    }

    /**
     * 카운트 다운 타이머 시작.
     */
    private void startCountDown() {

        // 카운트 다운이 중지되었을 경우.
        if (mCountDownTimer == null) {

            // 카운트 다운 타이머 생성.
            mCountDownTimer = new java.util.Timer();

            // 0.5초 후 0.5초마다 반복.
            mCountDownTimer.schedule(new TimerTask() {

                @Override
                public void run() {

                    // TimerTask runs on the timer's own thread, so the refresh is posted to this
                    // view's UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshCountDown();
                        }
                    });
                }
            }, 500, 500);
        }
    }

    /**
     * 카운트 다운 타이머 재설정.
     */
    public void resetCountDownTimer() {

        // 카운트 다운 타이머가 실행중일 경우.
        if(mCountDownTimer != null){

            // 카운트 다운 타이머 제거.
            mCountDownTimer.cancel();
            // Clearing the field lets startCountDown create a new timer later.
            mCountDownTimer = null;
        }
    }

    /**
     * 상점 아이템 이미지 가져오기.
     */
    private int getShopItemResource() {

        // 결재 상태일 경우.
        if (GlobalPayment.ownedPremium()) {
            // Premium users get the standard icon; others get the Christmas icon during the XMAS
            // event or the event icon otherwise.
            return GlobalResource.getId("drawable", "edit_main_subscription_i");

        } else {

            InAppServiceEvent.InAppServiceEventType buttonType = InAppServiceEvent.getEventType();

            // 특별 결재 버튼일 경우.
            if (buttonType == InAppServiceEvent.InAppServiceEventType.XMAS) {
               return GlobalResource.getId("drawable", "edit_main_subscription_xmas_i");

            } else {
                // 특별하지 않은 결재 버튼일 경우.
                return GlobalResource.getId("drawable", "edit_main_subscription_event_i");
            }
        }
    }

    /**
     * 상점 아이템 이미지 갱신.
     */
    private void refreshShopItemResource() {

        // No shop button in the XML means nothing to update.
        if (mShopMenuButton == null) {
            return;
        }

        // 상점 버튼 이미지 변경.
        mShopMenuButton.setImageView(getShopItemResource());
    }

    /**
     * 메뉴에 상점 버튼 추가 또는 삭제.
     */
    private void addOrRemoveShopMenuButton() {

        // 결재 상태가 아닐 경우.
        if (GlobalPayment.ownedPremium() == false) {

            // Puts the shop button first in the row, shows it, sets its icon and starts the
            // countdown only if one is valid.
            if (mShopMenuButton != null) {

                // 메뉴 리스트에 상점 버튼 추가.
                mMenuButtons.add(0, mShopMenuButton);

                mShopMenuButton.setVisibility(View.VISIBLE);

                // 상점 아이템 이미지 설정.
                refreshShopItemResource();

                // 카운트 다운이 유요한 경우,
                if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

                    // 카운트 다운 타이머 시작.
                    startCountDown();
                }
            }
        } else if (mShopMenuButton != null) {
            // Hidden and removed from the list, so it takes no space in the row.
            mMenuButtons.remove(mShopMenuButton);
            // Hidden but still a child, so setMenuButtonsEnabled still reaches it.
            mShopMenuButton.setVisibility(View.GONE);
        }
    }

    /**
     *  상점 버튼 새로고침.
     */
    public void refreshShopButton() {

        // 결재 상태가 변경되었을 경우.
        if (mCachePremium != GlobalPayment.ownedPremium()) {

            // 결재 버튼 추가/삭제.
            addOrRemoveShopMenuButton();

            // 메뉴 버튼 제약 새로고침.
            refreshConstraintSet();

            // 캐싱.
            mCachePremium = GlobalPayment.ownedPremium();
        }

        // 상점 아이템 이미지 설정.
        refreshShopItemResource();

        // 카운트 다운 설정.
        refreshCountDown();
    }

    //===============================================================================
    // MARK: - Action
    //===============================================================================

    /**
     * 메뉴 버튼 열기.
     */
    public void setEnableButtons(boolean enabled) {

        // 버튼이 존재 할 경우.
        if (mMenuButtons != null && !mMenuButtons.isEmpty()) {

            // 메뉴 버튼.
            for (int i = 0; i < mMenuButtons.size(); i++) {

                MenuButton menuButton = mMenuButtons.get(i);
                MenuItem menuItem = menuButton.getItem();

                // 삭제 버튼이 아닐 경우.
                if (!enabled && !menuItem.getCommandKey().contains("Delete")) {

                    // 버튼 비활성화.
                    menuButton.setEnabled(false);
                    menuButton.setAlpha(0.5f);

                } else {

                    // 버튼 활성화.
                    menuButton.setEnabled(true);
                    menuButton.setAlpha(1.0f);
                }
            }
        }
    }

    //===============================================================================
    // MARK: - View
    //===============================================================================

    /**
     *  메뉴 보이기/숨기기 설정.
     */
    public void showHideMenuLayout(boolean shown, boolean animated) {

        GlobalInteraction.beginIgnoringTouchEvents();

        // 설정 값.
        float alpha = shown ? 1.0f : 0.0f;
        int visibility = shown ? View.VISIBLE : View.GONE;

        // 애니메이터 취소.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
            mAnimatorSet = null;
        }

        // 이미 해당 상태일 경우.
        if (getAlpha() == alpha && getVisibility() == visibility) {
            // 터치 가능.
            GlobalInteraction.endIgnoringTouchEvents();
            return;
        }

        // 애니메이션을 사용할 경우.
        if (animated) {

            // 보일 경우.
            if (shown) {
                setVisibility(visibility);
            }

            // 애니메이터.
            List<Animator> animators = new ArrayList<>();
            animators.add(GlobalAnimator.createAlphaAnimator(this, getAlpha(), alpha, null));

            // 애니메이터 셋.
            mAnimatorSet = new AnimatorSet();
            // Fades from the current alpha, so an interrupted fade continues from where it
            // stopped.
            mAnimatorSet.setDuration(300);
            mAnimatorSet.playTogether(animators);
            mAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCompleted(Animator animation) {

                    if (!shown) {
                        setVisibility(visibility);
                    }

                    // 터치 가능.
                    GlobalInteraction.endIgnoringTouchEvents();
                }
            });

            // 애니메이터 시작.
            mAnimatorSet.start();

        } else {

            // 값 설정.
            setAlpha(alpha);
            setVisibility(visibility);

            // 터치 가능.
            GlobalInteraction.endIgnoringTouchEvents();
        }
    }

    //===============================================================================
    // MARK: - Menu
    //===============================================================================

    /**
     * 메뉴 버튼 열기.
     */
    public void setMenuButtonsEnabled(boolean enabled) {

        // 메뉴 레이아웃 버튼.
        for (int i = 0; i < mMenuScrollLayout.getChildCount(); i++) {
            View view = mMenuScrollLayout.getChildAt(i);

            // 뷰가 메뉴 버튼인 경우.
            if (view instanceof MenuButton) {

                MenuButton menuButton = (MenuButton) view;
                menuButton.setMenuEnabled(enabled);
            }
        }

        mEnabledAllMenu = enabled;
    }

    //===============================================================================
    // MARK: - Badge
    //===============================================================================

    public static void registerBadgeTargetNames(ArrayList<String> badgeTargetNames) {

        // 값 초기화.
        ArrayList<String> targetNames = staticBadgeTargetNames;
        if (targetNames != null) {
            targetNames.clear();
        }

        staticBadgeTargetNames = new ArrayList<>(badgeTargetNames);
    }

    //===============================================================================
    // MARK: - Listener
    //===============================================================================

    public void setOnEventListener(OnEventListener listener) {
        // Passing null stops click forwarding, since onMenuButtonClicked requires a listener.
        mEventListener = listener;
    }

    //===============================================================================
}
