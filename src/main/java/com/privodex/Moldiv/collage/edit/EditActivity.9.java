package com.privodex.Moldiv.collage.edit;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.Util;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.Executor;
import com.privodex.util.IntentUtil;
import com.privodex.util.OSVersionException;
import com.pelratec.control.app.ControlActivity;
import java.util.Random;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EditActivity extends ControlActivity implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener, FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener {

    public static EditActivity globalAccess;
    private static String SHARED_KEY;
    private static int scrollValue = 0;
    /**
     * Replaced on every onCreate, and read by the static shuffle and reset checks in
     * onBackPressed.
     */
    public static SubviewController subviewController = null;
    public static EditMode current_main_page = EditMode.Frame;
    public LayoutViewController controller = null;
    protected Toast toast;
    protected View toastDesignView;
    private ImageView empty_view;
    private boolean isBackEnabled = false;
    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;
    private RelativeLayout edit_activity_base_layout;
    private IntentUtil intent_util;
    private Random randomGenerator = null;
    private ImageView mainTouchBlockerView = null;
    private boolean mainTouchBlocked = false;
    private DecoLayout deco_layout;
    private PhotoBGCropUIController photoBGCropUIController;
    private boolean isResume;
    private boolean inAppBannerHidden;
    private AdInterstitial interstitialAd;
    private SocialViewManager socialViewManager;
    private SubscriptionBannerLayout subscriptionBannerLayout;
    private SubscriptionLayout subscriptionLayout;
    private TutorialLayout tutorialLayout;

    private StickerCategoryLayout stickerCategoryLayout;

    /**
     * On devices with MAX_MEMORY below 120 the small preset is used and EGL is never touched.
     * Otherwise the largest EGL_MAX_PBUFFER_WIDTH across all configs becomes the texture size.
     */
    public void getMaximumTextureSize() {
        if (Common.MAX_MEMORY < 120) {
            Common.DEVICE_OPENGL_TEXTURE_SIZE = Common.DEVICE_OPENGL_TEXTURE_SIZE_SMALL;
            return;
        }
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(dpy, version);
        int[] configsNumber = new int[1];
        // The first call passes a null array so that only the config count is returned. The array
        // is sized from that count before the second call.
        egl.eglGetConfigs(dpy, null, 0, configsNumber);
        EGLConfig[] configs = new EGLConfig[configsNumber[0]];
        egl.eglGetConfigs(dpy, configs, configsNumber[0], configsNumber);
        int[] value = new int[1];
        int maxSize = 0;
        for (int i = 0; i < configsNumber[0]; i++) {
            egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            if (maxSize < value[0]) maxSize = value[0];
        }
        egl.eglTerminate(dpy);
        Common.DEVICE_OPENGL_TEXTURE_SIZE = maxSize;
        // If there are no configs, or none reports a width, the size falls back to 4000.
        if (Common.DEVICE_OPENGL_TEXTURE_SIZE == 0) {
            Common.DEVICE_OPENGL_TEXTURE_SIZE = 4000;
        }
    }

    @Override
    public void onFavoriteTutorialFinished() {
        removeFavoriteTutorial();
    }

    @Override
    public void onCollageDoubleTap(int slot_index) {
        controller.onCollageDoubleTap(slot_index);
    }

    public void hideTapHere() {
        subviewController.hideTapHere();
    }

    public enum TouchBlockArea {
        ALL, BottomMenu
    }

    /**
     * The argument is used as an index into DecoLayout.deco_list. Items of type 300 are never
     * removable. Any other item is removable when its centre lies below the bottom of the current
     * area.
     */
    @Override
    public boolean isRemovePosition(int touch_x) {
        DecoControlView grabbed_view = DecoLayout.deco_list.get(touch_x);
        if (grabbed_view.item_type == 300) {
            return false;
        } else {
            if (getCurrentArea(false).bottom < grabbed_view.getCenterY()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The blocker consumes every touch it receives. ALL covers the whole parent. BottomMenu covers
     * only the strip below the current area, so the edit area stays touchable. While blocked,
     * onBackPressed does nothing.
     */
    public void mainTouchBlock(boolean isBlock, TouchBlockArea block_area) {
        if (mainTouchBlockerView == null) {
            Log.i("mainTouchBlock", "mainTouchBlockerView null");
            return;
        }
        RelativeLayout.LayoutParams layout_params = null;
        if (block_area == TouchBlockArea.ALL) {
            layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout_params.topMargin = 0;
        } else {
            Rect currentArea = getCurrentArea(false);
            // This assumes the current area starts at the top of the base layout. For example,
            // with a base height of 1800 and an area height of 1200, the blocker is 600 tall and
            // starts at y 1200.
            int height = edit_activity_base_layout.getHeight() - currentArea.height();
            layout_params = new RelativeLayout.LayoutParams(currentArea.width(), height);
            layout_params.topMargin = currentArea.height();
        }
        mainTouchBlocked = isBlock;
        mainTouchBlockerView.setVisibility(isBlock ? View.VISIBLE : View.INVISIBLE);
        mainTouchBlockerView.setLayoutParams(layout_params);
        if (!isBlock && block_area == TouchBlockArea.BottomMenu) {
            layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * A single Toast and inflated view are reused across calls. A message containing a newline
     * goes to the multi-line text, and anything else to the single-line text. The message must not
     * be null.
     */
    public void makeToast(String strMessage) {
        clearToast();
        if (toast == null) {
            toast = new Toast(getBaseContext());
            toastDesignView = LayoutInflater.from(getBaseContext()).inflate(com.privodex.R.layout.av_toast, null);
        }

        SingleLineTextView tv = (SingleLineTextView) this.toastDesignView.findViewById(com.privodex.R.id.av_rounded_toast_text);
        RefTextView multi_line_tv = (RefTextView) this.toastDesignView.findViewById(com.privodex.R.id.av_rounded_toast_multi_line_text);

        if (strMessage.contains("\n")) {
            if (multi_line_tv != null) {
                multi_line_tv.setText(strMessage);
                multi_line_tv.setVisibility(View.VISIBLE);
            }
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        } else {
            if (tv != null) {
                tv.setText(strMessage);
                tv.setVisibility(View.VISIBLE);
            }
            if (multi_line_tv != null) {
                multi_line_tv.setVisibility(View.GONE);
            }
        }

        this.toast.setGravity(Gravity.BOTTOM, 0, getToastOffsetY());
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setView(toastDesignView);

        this.toast.show();
    }

    /**
     * For request 1004002, a cancel shows the tap hint again. An OK result suppresses the next
     * hint and loads the returned picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1004004) {
            empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            empty_view.setVisibility(View.INVISIBLE);
        }
        if (resultCode == RESULT_CANCELED && requestCode == 1004002) {
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }
        if (resultCode == RESULT_OK && requestCode == 1004002) {
            subviewController.skipNextTapHere();
            PictureInfo pictureInfo = intent_util.setCameraInfoTempPath(data);
            setPreviewBitmapFromCamera(pictureInfo);
            intent_util.resetValues();
        }
    }

    /**
     * The completion runs on cancel only if it is not null. On OK it is handed to
     * doAdjustmentReset. Magazine layouts get their own message and log event.
     */
    @Override
    public void onAdjustResetButtonClick(final Executor completion) {

        String title = GlobalResource.getString("reset_title");
        String body;

        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
            GlobalLog.logEvent("Magazine", GlobalLog.getParam("Shuffle", "Reset"));
            body = GlobalResource.getString("reset_magazine");
        } else {
            GlobalLog.logEvent("CollageFrames", GlobalLog.getParam("Shuffle", "Reset"));
            body = GlobalResource.getString("reset_frame");
        }

        GlobalControl.showDialog(title, body,
                GlobalResource.getString("ok"), GlobalResource.getString("cancel"),
                new Runnable() {
                    @Override
                    public void run() {

                        doAdjustmentReset(completion);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (completion != null) {
                            completion.execute();
                        }
                    }
                });
    }

    @Override
    public void onBackButtonClicked() {
        onInAppSubscriptionLayoutClosed();
    }

    /**
     * Back is ignored while touches are blocked, while back is disabled, during an animation, and
     * during a shuffle or reset. After that, only the first matching layer in the chain below is
     * closed, so the order sets which layer wins.
     */
    @Override
    public void onBackPressed() {
        if (mainTouchBlocked) {
            return;
        }
        if (!isBackEnabled) {
            return;
        }
        if (Common.isAnimationWorking) {
            return;
        }
        if (!SubviewController.getShuffleInProgress() && !SubviewController.getResetInProgress()) {
            if (photoBGCropUIController != null) {
                // The crop controller is cleared only in the completion, after it has disappeared.
                photoBGCropUIController.disappear(new Executor() {
                    @Override
                    public void execute() {
                        bottomMenuController.frameSubOff(bottomMenuController.getBottomBarSubBgButtonId());
                        photoBGCropUIController = null;
                    }
                });

                return;
            }
            if (PopupMenu.isPopupMenuShowing == true) {
                PopupMenu.currentPopupMenu.hide();
            } else if ((this.subscriptionLayout != null) && this.subscriptionLayout.isShown()) {
                onInAppSubscriptionLayoutClosed();
            } else if (subviewController.isInAppBannerShown()) {
                subviewController.refreshInAppBanner(null);
            } else if (this.bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Filter) {
                onFilterCancel();
            } else if (bottomMenuController.isSubMenuOn()) {
                if (this.bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.BG) {
                    this.bottomMenuController.frameSubOff(this.bottomMenuController.getBottomBarSubBgButtonId());
                } else {
                    this.bottomMenuController.frameSubOff(this.bottomMenuController.getBottomBarSubFrameButtonId());
                }
            } else if (bottomMenuController.isFilterApplyMenuOn()) {
                bottomMenuController.closeFilterApplySubMenu(null);
            } else if (this.bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Rotate) {
                onRotateCancel();
            } else if (deco_layout.isShownStampShop()) {
                deco_layout.setOffStampShop();
            } else if (deco_layout.isShownTextSubMenu()) {
                // Back is ignored while the text sub menu is shown.
            } else if (saveMenuController.isSaveSizeShown()) {
                // Closing the save size panel also restores the bottom menu, the empty view and
                // the blur.
                setToggleEmptyView(false, 0.0f, null);
                this.bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveSizeLayout(false);
            } else if ((this.stickerCategoryLayout != null) && this.stickerCategoryLayout.isShown()) {
                if (this.stickerCategoryLayout.isReturnToController()) {
                    toggleCategoryLayout(false);
                } else {
                    this.stickerCategoryLayout.toggleLayoutState(false, false);
                }
            } else {
                // Once the save menu has been opened, back goes to it, ahead of the tutorial and
                // leaving the screen.
                if (socialViewManager != null) {
                    GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("SaveMenu", "Back"));
                    socialViewManagerOnEvented(socialViewManager, SocialViewManager.Event.BACK);
                } else if ((this.tutorialLayout != null) && this.tutorialLayout.isShown()) {
                    onTutorialClose();
                } else {
                    String target = CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ? "Magazine" : "Collage";
                    GlobalLog.logEvent(target, GlobalLog.getParams("Menu", "Back"));
                    ImageView view = (ImageView) this.findViewById(R.id.menu_toMain);
                    view.setPressed(true);
                    backToMainActivity();
                }
            }
        }
    }

    @Override
    public void onChangeIndicatorPosition(View view) {
        setIndicatorPosition(view);
    }

    @Override
    public void onChangeIndicatorState(boolean isShown) {
        setIndicatorShownState(isShown);
    }

    /**
     * A premium filter without the effect key shows the banner and moves the zoomed slot. A
     * non-premium filter hides a shown banner. Every other case runs the pop animation. That
     * includes a null filter, or a premium filter whose banner is already shown or whose key is
     * owned.
     */
    @Override
    public void onCheckFilterForInAppBanner(final PresetFilter presetFilter) {
        if (this.subscriptionBannerLayout != null) {

            if ((presetFilter != null) && presetFilter.isPremium() && !this.subscriptionBannerLayout.isShown() &&
                    !GlobalPayment.ownedFunctionKey("moldiv.iap002.effect")) {

                boolean isOrientationChange = !this.subscriptionBannerLayout.isShown();

                this.inAppBannerHidden = false;

                // Banner 가 이미 보여지는 경우 비활성.
                if (this.subscriptionBannerLayout.isShown()) {
                    this.subscriptionBannerLayout.animatePopWithCompletion(null);
                }
                else if (isOrientationChange != this.inAppBannerHidden) {
                    showInAppBanner(false);
                    refreshZoomedSlotPosition(true, true);
                }
            } else if ((presetFilter != null) && !presetFilter.isPremium()) {

                // 프리미엄 필터가 아닌 경우 InApp 배너를 숨김.
                if (this.subscriptionBannerLayout.isShown()) {
                    hideInAppBanner(true);
                    refreshZoomedSlotPosition(true, true);
                }
            } else {
                this.subscriptionBannerLayout.animatePopWithCompletion(null);
            }
        }
    }

    @Override
    public void onClickStampUpgrade() {
        setToggleEmptyView(true, 0.9f, null);
    }

    /**
     * Only tablets react, because phones are locked to portrait in onCreate. When not resumed, the
     * wrap view and zoomed slot are hidden, then redrawn 500 ms later by
     * refreshOrientationChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (GlobalFeature.getScreenType().isTablet()) {
            if (controller == null) {
                return;
            }
            SlotManager.sharedInstance().endSlotGrab();
            if (!isResume) {
                if (controller.wrapView != null) {
                    controller.wrapView.setAlpha(0);
                }
                if (SlotManager.sharedInstance().getZoomedSlotView() != null) {
                    SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);
                }

                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        refreshOrientationChanged(false);
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Window window = getWindow();
        // Window features must be requested before super.onCreate and setContentView. Requesting
        // them later throws.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        window.setAllowEnterTransitionOverlap(true);
        window.setAllowReturnTransitionOverlap(true);

        // The shared key is read once per process and kept in a static field.
        if (SHARED_KEY == null) {
            SHARED_KEY = GlobalPreferences.getSharedPreferences(this).getString("CollageActivity:shared", "CollageActivity:imageView");
        }

        // Set before super.onCreate so that code run during creation can reach this instance.
        globalAccess = this;
        PopupMenu.isPopupMenuShowing = false;
        super.onCreate(savedInstanceState);
        GuideManager.pushManager(this);

        // Properties init.
        if (GlobalFeature.getScreenType().isTablet()) {
            setContentView(R.layout.edit_activity_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.edit_activity);
        }

        // image manager init.
        ImageManager.sharedInstance().reloadAllPreviewImage(getApplicationContext());
        // The texture size is computed before any sub controller is built.
        getMaximumTextureSize();

        // Screen On.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        edit_activity_base_layout = (RelativeLayout) findViewById(R.id.edit_activity_base_layout);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        empty_view.setOnTouchListener(Util.none_listener);
        empty_view.setAlpha(0.5f);

        // Initialize subview controller.
        subviewController = new SubviewController(this, this);

        if (getIntent().hasExtra("ShouldShowScreenShotCover")) {
            empty_view.setVisibility(View.INVISIBLE);

            if (getIntent().getExtras().getBoolean("ShouldShowScreenShotCover")) {
                coverWithScreenShot(true);
            }
        }

        if (getIntent().hasExtra("CollageActivity") && getIntent().getExtras().getBoolean("CollageActivity")) {
            if (LayoutManager.sharedInstance() != null) {
                LayoutManager.sharedInstance().setCurrentLayoutAsResetTarget();
            }
        }

        // 레이아웃이 작아졌을 때 이외의 영역을 막아줌.
        mainTouchBlockerView = (ImageView) findViewById(R.id.main_touch_blocker);
        mainTouchBlockerView.setBackgroundColor(0);

        mainTouchBlockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Manager delegate setting.
        SlotManager.sharedInstance().setDelegate(this);
        SlotManager.sharedInstance().setEditArea(this);

        // Each of these views is hidden after its first layout pass, and its listener removes
        // itself so it fires once. layoutAreaSetting runs only from the listener of the last ID in
        // the array.
        final int[] subViewIDs = {R.id.filter_bottom_menu, R.id.filter_list_view, R.id.rotate_bottom_menu, R.id.rotate_sub_menu_layout};

        for (int i = 0; i < subViewIDs.length; i++) {
            final int subViewID = subViewIDs[i];

            findViewById(subViewID).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(findViewById(subViewID), this);
                    findViewById(subViewID).setVisibility(View.INVISIBLE);

                    if (subViewID == subViewIDs[subViewIDs.length - 1]) {
                        layoutAreaSetting();
                    }
                }
            });
        }

        intent_util = new IntentUtil(getApplicationContext());

        Time t = new Time();
        t.setToNow();
        // Seeded with the current time in milliseconds.
        randomGenerator = new Random(t.toMillis(false));

        // When ads are disabled, interstitialAd stays null.
        if (AdEngine.isAdEnabled()) {
            interstitialAd = new AdInterstitial(this, AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_save_full_admob"), AdLocation.INTERSTITIAL_VIDEO), true);
        }
    }

    /**
     * This state is shared with autoScrollHandler. finishAutoScroll is raised when the deco touch
     * ends.
     */
    private static LayoutViewController controllerForAutoScroll = null;
    private static DecoControlView grabbedItem = null;
    private static boolean finishAutoScroll = false;

    /**
     * Auto scroll runs only for Stitch layouts. The step depends on how close the drag point is to
     * the edges of the current area. Within 50 px of the top it is 80, and within 150 px it is 30.
     * The bottom edge mirrors this with negative values. The 50 px checks must come before the 150
     * px checks, or the faster step could never be chosen. For example, with the area top at 100,
     * y 130 gives 80 and y 220 gives 30.
     */
    @Override
    public void onDecoItemDragging(DecoControlView grabbedItem, Point currentPoint, int offsetX, int offsetY) {
        Layout.LayoutType currentType = LayoutManager.sharedInstance().getCurrentLayout().getType();
        if (currentType == Layout.LayoutType.Stitch) {
            Rect currentArea = getCurrentArea(false);

            if (currentPoint.y < currentArea.top + 50) {
                scrollValue = 80;
            } else if (currentPoint.y > currentArea.bottom - 50) {
                scrollValue = -80;
            } else if (currentPoint.y < currentArea.top + 150) {
                scrollValue = 30;
            } else if (currentPoint.y > currentArea.bottom - 150) {
                scrollValue = -30;
            } else {
                // In the middle band the step is cleared and no scroll message is posted.
                scrollValue = 0;
                return;
            }

            // Only one scroll message is queued at a time. The controller and the dragged item are
            // kept in statics for the handler to read.
            if (!autoScrollHandler.hasMessages(0)) {
                controllerForAutoScroll = controller;
                EditActivity.grabbedItem = grabbedItem;
                autoScrollHandler.sendEmptyMessage(0);
            }
        }

    }

    @Override
    public void onDecoItemTouchBegin(int removed_index) {
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
    }

    /**
     * Unblocks the bottom menu and raises the flag that stops any running auto scroll.
     */
    @Override
    public void onDecoItemTouchEnd(int grabbed_index) {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        finishAutoScroll = true;
    }

    /**
     * The sticker layout is detached before super.onDestroy. popManager pairs with the pushManager
     * call in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (this.stickerCategoryLayout != null) {
            edit_activity_base_layout.removeView(stickerCategoryLayout);
            this.stickerCategoryLayout = null;
        }
        GuideManager.popManager(this);
        destroyFavoriteTutorial();
        super.onDestroy();
    }

}
