package com.privodex.Moldiv.edit;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.Random;

public class EditActivity extends JBCActivity implements SlotManager.SlotManagerDelegate,
        LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, TextLayout.GetKeyboardHeightDelegate, SubviewController.OnSubButtonClickListener,
        StampLayout.UpgradeStampDelegate, JBSocialViewManager.OnEventListener, JBCAbstractInAppView.OnInAppViewListener, FilterThemeLayout.EventListener, ShopView.OnListener {

    /**
     * Static, so it keeps the last page across instances and defaults to Frame.
     */
    public static EditMode current_main_page = EditMode.Frame;

    private RelativeLayout edit_activity_base_layout;
    private ImageView empty_view;

    private JBSocialViewManager socialViewManager;

    private boolean isBackEnabled = false;

    private Intent_function intent_function;

    public LayoutViewController controller = null;

    private TextView text_info;
    private DecoLayout deco_layout;
    public static SubviewController subviewController = null;

    private BottomMenuController bottomMenuController = null;

    private SaveMenuController saveMenuController = null;

    private Random randomGenerator = null;

    static public EditActivity globalAccess;

    // 자동스크롤

    private static LayoutViewController controllerForAutoScroll = null;
    private static DecoControlView grabbedItem = null;
    private static boolean finishAutoScroll = false;
    private static int scrollValue = 0;

    private RelativeLayout collage_tutorial_layout;
    private FilterThemeLayout filterListLayout;

    private PhotoBGCropUIController photoBGCropUIController;

    private InAppBanner inAppBanner;
    private boolean inAppBannerHidden;

    @Override
    public void onCheckFilterForInAppBanner(JBPresetFilter filter) {

        // Without a banner there is nothing to show or hide.
        if(inAppBanner == null) {
            return;
        }

        boolean showInAppBanner = false;

        // The banner is shown only for a premium filter while it is hidden and the effect pack is
        // not owned.
        if(filter != null && filter.isPremium() && !inAppBanner.isShown() && !JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {
            showInAppBanner = true;
        }

        if(showInAppBanner) {

            boolean initialStart = !inAppBanner.isShown();

            inAppBannerHidden = false;

            if(inAppBanner.isShown()) {
                inAppBanner.animate(null);
            } else if(initialStart != inAppBannerHidden) {
                showInAppBanner();
            }

        } else if(filter != null && !filter.isPremium()) {

            // A non-premium filter hides a banner that is showing.
            if(inAppBanner.isShown()) {
                hideInAppBanner(true);
            }

        } else {
            inAppBanner.animate(null);
        }
    }

    // 메인 블락

    public enum TouchBlockArea {
        ALL, BottomMenu
    }

    private ImageView mainTouchBlockerView = null;
    private boolean mainTouchBlocked = false;

    public void mainTouchBlock(boolean touchBlocked, TouchBlockArea area) {

        if (mainTouchBlockerView == null) {
            Log.i("mainTouchBlock", "mainTouchBlockerView null");
            return;
        }

        RelativeLayout.LayoutParams params;

        if (area == TouchBlockArea.ALL) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = 0;
        } else {
            Rect toppest_rect_slotArea = getCurrentArea(false);
            // Blocks only the strip below the slot area. With a base height of 1920 and a slot
            // area 1200 tall, the blocker is 720 tall with a top margin of 1200.
            params = new RelativeLayout.LayoutParams(toppest_rect_slotArea.width(), edit_activity_base_layout.getHeight() - toppest_rect_slotArea.height());
            params.topMargin = toppest_rect_slotArea.height();
        }

        mainTouchBlocked = touchBlocked;
        mainTouchBlockerView.setVisibility(touchBlocked ? View.VISIBLE : View.INVISIBLE);
        mainTouchBlockerView.setLayoutParams(params);
        if(!touchBlocked && area == TouchBlockArea.BottomMenu) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private StickerCategoryLayout stickerCategoryLayout;

    private ShopView shopView;

    private boolean isFilterCompareOn;

    @Override
    public void onFilterCompareTouched(boolean on) {
        if (on) {
            isFilterCompareOn = true;
            setTextInfo(getString(R.string.filter_compare_original), TextPosition.Bottom);
            fadeInTextView();
        } else {
            isFilterCompareOn = false;
            text_info.setText("");

            // compliant to api version
            if (Common.API_VERSION < 11) {
                text_info.setTextColor(Color.argb(0, 0xFF, 0xFF, 0xFF));
            } else {
                text_info.setAlpha(0);
            }
            text_info.invalidate();
        }


        // While the original is compared, all touches are blocked and the selected slot is redrawn
        // without the filter. This assumes a slot is selected.
        mainTouchBlock(on, TouchBlockArea.ALL);
        SlotView targetSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        targetSlot.setCompare(on);
        targetSlot.redraw();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The empty view is faded out for this request whatever the result code is.
        if (requestCode == 1004004) {
            empty_view.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.fade_out));
            empty_view.setVisibility(View.INVISIBLE);
        }

        // 1004002: camera, 1004003: gallery
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1004002) {
                subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
            }
        }

        if (resultCode == RESULT_OK) {

            PictureInfo pictureInfo = null;

            if (requestCode == 1004002) {

                // The tap-here hint is suppressed for the next return, since a camera photo is
                // being placed.
                subviewController.skipNextTapHere();
                pictureInfo = intent_function.setCameraInfoTempPath(data);

                setPreviewBitmapFromCamera(pictureInfo);

                intent_function.resetValues();

            } else if (requestCode == 1004003) {

                // With no data there is no picked image, so nothing changes.
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri.toString().startsWith("file://")) {
                        String temp = imageUri.getPath();
                        pictureInfo = new PictureInfo("", "", 0L, temp, 0);
                    } else {
                        pictureInfo = intent_function.setGalleryInfo(imageUri);
                    }
                } else {
                    return;
                }

                ImageSet imageSet = setPreviewBitmapForBG(pictureInfo);
                // If the image cannot be loaded, the crop UI is not opened.
                if(imageSet == null) {
                    return;
                }

                showPhotoBGCropUI(imageSet);
            }

        }

    }

    private boolean isResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The static reference is set before super.onCreate, so it already points to this instance
        // during creation.
        globalAccess = this;

        PopupMenu.isPopupMenuShowing = false;

        super.onCreate(savedInstanceState);

        // Tablets keep rotation with their own layout; phones are locked to portrait.
        if(JBDevice.getScreenType().isTablet()) {
            setContentView(R.layout.edit_activity_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.edit_activity);
        }

        ImageManager.sharedInstance().reloadAllPreviewImage(getApplicationContext());

        // set max texture size
        getMaximumTextureSize();

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        edit_activity_base_layout = (RelativeLayout) findViewById(R.id.edit_activity_base_layout);

        empty_view = (ImageView) findViewById(R.id.empty_view);
        // The half-transparent empty view swallows touches to the views below it.
        empty_view.setOnTouchListener(Util.none_listener);
        empty_view.setAlpha(0.5f);

        subviewController = new SubviewController(this, this);

        // When this extra is present the empty view starts hidden. The screenshot cover is added
        // only when the extra is true.
        if(getIntent().hasExtra("ShouldShowScreenShotCover")) {
            empty_view.setVisibility(View.INVISIBLE);
            if(getIntent().getExtras().getBoolean("ShouldShowScreenShotCover")) {
                coverWithScreenShot(true);
            }
        }

        if (getIntent().hasExtra("CollageActivity")) {

            boolean isFirstOpened = getIntent().getExtras().getBoolean("CollageActivity");

            // Only a first open from the collage screen marks the current layout as the reset
            // target.
            if (isFirstOpened) {
                LayoutManager.sharedInstance().setCurrentLayoutAsResetTarget();
            }

        }

        mainTouchBlockerView = (ImageView) findViewById(R.id.main_touch_blocker);
        // The transparent blocker consumes every touch it receives while visible.
        mainTouchBlockerView.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        mainTouchBlockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        SlotManager.sharedInstance().setDelegate(EditActivity.this);
        SlotManager.sharedInstance().setEditArea(EditActivity.this);

        final int[] sub_menu_bottom_menu_ids = {
                R.id.filter_bottom_menu,
                R.id.filter_list_view,
                R.id.rotate_bottom_menu,
                R.id.rotate_sub_straigten_slider_container,
                R.id.rotate_sub_menu_layout
        };

        // Each sub menu stays visible until its first layout pass so it gets measured, and only
        // then is hidden. The listener removes itself, so this happens once per view.
        for (final int sub_menu_bottom_menu_id : sub_menu_bottom_menu_ids) {
            findViewById(sub_menu_bottom_menu_id).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(findViewById(sub_menu_bottom_menu_id), this);
                    findViewById(sub_menu_bottom_menu_id).setVisibility(View.INVISIBLE);
                    // layoutAreaSetting runs once, from the listener of the last id in the array.
                    if (sub_menu_bottom_menu_id == sub_menu_bottom_menu_ids[sub_menu_bottom_menu_ids.length - 1]) {
                        layoutAreaSetting();
                    }
                }
            });
        }

        intent_function = new Intent_function(getApplicationContext());

        Time time = new Time();
        time.setToNow();
        // The generator is seeded from the current time in milliseconds.
        randomGenerator = new Random(time.toMillis(false));
    }

    @Override
    protected void onDestroy() {
        Log.i("EditActivity", "EditActivity destroy");

        // The sticker category layout is detached from the base layout and released before the
        // activity is destroyed.
        if(stickerCategoryLayout != null) {
            edit_activity_base_layout.removeView(stickerCategoryLayout);
            stickerCategoryLayout = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while touches are blocked, before the screen is set up, during
        // animations, tutorials, shuffle or reset.
        if (mainTouchBlocked) {
            return;
        }

        if (!isBackEnabled) {
            return;
        }

        if(Common.isAnimationWorking) {
            return;
        }

        if(collage_tutorial_layout.isShown()) {
            return;
        }

        if(SubviewController.getShuffleInProgress() || SubviewController.getResetInProgress()) {
            return;
        }

        // The else-if chain handles one overlay per back press, closing the topmost one first.
        // Leaving the screen happens only when nothing else is open.
        if(photoBGCropUIController != null) {
            photoBGCropUIController.diappear(new Executor() {
                @Override
                public void execute() {
                    // The field is cleared only after the disappear animation completes.
                    photoBGCropUIController = null;
                }
            });
        } else if(JBCAbstractInAppView.getSharedInAppView() != null) {
            onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
        } else if(PopupMenu.isPopupMenuShowing) {

            PopupMenu.currentPopupMenu.hide();

        } else if(shopView != null && shopView.isShown()) {

            if(JBCAbstractInAppView.getSharedInAppView() != null) {
                shopView.onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
                return;
            }

            onInAppShopViewClosed(shopView);
        } else if(subviewController.isInAppBannerShown()) {

            subviewController.refreshInAppBanner(null);
        } else if(bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Filter) {

            onFilterCancel();

        } else if (bottomMenuController.isSubMenuOn()) {

            final int root_id;
            // BG mode closes the background sub menu, and every other sub menu closes the frame
            // one.
            if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.BG) {

                root_id = R.id.mainSub_Frame_bg_layout;
            } else {

                root_id = R.id.mainSub_Frame_frame_layout;
            }

            bottomMenuController.frameSubOff(root_id);

        } else if(bottomMenuController.isFilterApplyMenuOn()) {

            // 필터 적용 및 컨트롤러 열기 전 상태로
            bottomMenuController.closeFilterApplySubMenu(new Runnable() {
                @Override
                public void run() {
                    filterListLayout.showHideShuffleButton(true);
                }
            });

        } else if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Rotate) {

            onRotateCancel();

        } else if(deco_layout.isShownStampShop()) {

            deco_layout.setOffStampShop();

        } else if(deco_layout.isShownTextSubMenu()) {

            // back is ignored while the text sub menu is shown

        } else if(saveMenuController.isSaveSizeShown()) {
            // Undo the save-size state, restoring the bottom menu and removing the blur and
            // dimming.
            setToggleEmptyView(false, 0f, null);
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);
        } else if(stickerCategoryLayout != null && stickerCategoryLayout.getShopView() != null) {

            stickerCategoryLayout.onInAppShopViewClosed(stickerCategoryLayout.getShopView());
        } else if(stickerCategoryLayout != null && stickerCategoryLayout.isShown()) {

            if(stickerCategoryLayout.isReturnToFilterController()) {
                toggleCategoryLayout(false);
            } else {
                stickerCategoryLayout.toggleLayoutState(false, false);
            }
        }
        else if(socialViewManager != null) {

            JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveMenu", "Back"));

            socialViewManagerOnEvented(socialViewManager, JBSocialViewManager.Event.BACK);

        }
        else {

            String pageName = null;

            if(CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
                pageName = "Magazine";
            } else {
                pageName = "Collage";
            }

            JBCLog.logEvent(pageName, JBCLog.getParams("Menu", "Back"));

            ((ImageView)findViewById(R.id.menu_toMain)).setPressed(true);
            backToMainActivity();
        }
    }

    @Override
    public void onCollageDoubleTap(int slot_index) {

        controller.onCollageDoubleTap(slot_index);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(JBDevice.getScreenType().isTablet()) {
            if (controller != null) {

                // A grab in progress is ended, since slot positions change with the orientation.
                SlotManager.sharedInstance().endSlotGrab();

                // While not resumed, the layout and the zoomed slot are hidden. They are redrawn
                // for the new orientation 500 ms later.
                if (!isResume) {

                    // hide the layout until it is refreshed for the new orientation

                    if (controller.wrapView != null) {
                        controller.wrapView.setAlpha(0);
                    }

                    if (SlotManager.sharedInstance().getZoomedSlotView() != null) {
                        SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);
                    }

                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            refreshOrientationChanged(false);
                        }
                    };

                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    }

    @Override
    public void onAdjustResetButtonClick(Executor completion) {

        String resetConfirmMessage;
        // The confirmation text and the logged category depend on whether the layout is a
        // magazine.
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {

            resetConfirmMessage = getString(R.string.adjust_reset_magazine_confirm_text);

            JBCLog.logEvent("Magazine", JBCLog.getParam("Shuffle", "Reset"));
        } else {

            resetConfirmMessage = getString(R.string.adjust_reset_frame_confirm_text);

            JBCLog.logEvent("CollageFrames", JBCLog.getParam("Shuffle", "Reset"));
        }
        AlertDialog dialog = new AlertDialog.Builder(EditActivity.this)
                .setMessage(resetConfirmMessage)
                .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        doAdjustmentReset(completion);
                    }
                })
                .setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // Cancel still runs the completion, so the caller is notified whichever
                        // button ends the dialog.
                        if(completion != null) {
                            completion.execute();
                        }

                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Dismissing with back or an outside tap also runs the completion.
                if(completion != null) {
                    completion.execute();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onDecoItemDragging(DecoControlView self, Point pointInMainLayout, int ox, int oy) {
        // Auto-scroll applies only to Stitch layouts. A drag within 50 px of the slot area's top
        // or bottom scrolls 80 per step, and within 150 px it scrolls 30. Positive values are used
        // near the top and negative near the bottom. With the area top at 100, y=120 gives 80,
        // y=200 gives 30 and y=300 gives 0.
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
            Rect toppest_rect_slotArea = getCurrentArea(false);
            boolean startTimer = false;

            if (pointInMainLayout.y < toppest_rect_slotArea.top + 50) {
                startTimer = true;
                scrollValue = 80;
            } else if (pointInMainLayout.y > toppest_rect_slotArea.bottom - 50) {
                startTimer = true;
                scrollValue = -80;
            } else if (pointInMainLayout.y < toppest_rect_slotArea.top + 150) {
                startTimer = true;
                scrollValue = 30;
            } else if (pointInMainLayout.y > toppest_rect_slotArea.bottom - 150) {
                startTimer = true;
                scrollValue = -30;
            } else {
                scrollValue = 0;
            }

            // scrollValue is refreshed on every drag event, but the handler is started only when
            // no message 0 is pending. A loop that is already running picks up the new speed
            // instead of a second loop starting.
            if (startTimer && !autoScrollHandler.hasMessages(0)) {
                // Static fields hand the controller and the dragged item to the static auto-scroll
                // handler.
                controllerForAutoScroll = controller;
                grabbedItem = self;
                autoScrollHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onDecoItemTouchBegin(int id) {

        // Touches on the bottom menu are blocked while a deco item is held.
        mainTouchBlock(true, EditActivity.TouchBlockArea.BottomMenu);
    }

    @Override
    public void onDecoItemTouchEnd(final int id) {

        mainTouchBlock(false, EditActivity.TouchBlockArea.BottomMenu);
        // Setting this flag tells the auto-scroll loop to stop once the deco item is released.
        finishAutoScroll = true;
    }

    @Override
    public void onChangeIndicatorPosition(View indicator) {

        // The IAP layout is hidden before the indicator moves.
        bottomMenuController.toggleIAPLayout(false);
        setIndicatorPosition(indicator);
    }

    @Override
    public void onChangeIndicatorState(boolean isOn) {

        setIndicatorShownState(isOn);
    }

    @Override
    public void onClickStampUpgrade() {
        // The screen is dimmed to 0.9 behind the stamp upgrade.
        setToggleEmptyView(true, 0.9f, null);
    }

}
