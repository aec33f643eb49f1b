package com.privodex.Moldiv.collage.edit;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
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
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.Util;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideFilterFavoriteTutorialLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.util.IntentUtil;
import com.pelratec.control.app.ControlActivity;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Editing screen for a collage. It handles the slot popup menu (filter, photo load, camera,
 * rotate, switch, remove, push), drag auto-scroll and the info-text fade-out, and acts as the
 * delegate for the menus, deco layers and subscription views it implements.
 */
public class EditActivity extends ControlActivity
        implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate,
        SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea,
        WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate,
        SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener,
        FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener
{

    public static String previousLayoutName = new String("Empty");

    private static String SHARED_KEY;
    private static final String TAG = "EditActivity";
    private static Bitmap cachedScreenShot;
    private boolean inAppBannerHidden;
    private RelativeLayout edit_activity_base_layout;
    private RelativeLayout topNavigationLayout;
    protected Toast toast;
    protected View toastDesignView;


    //Sub Layouts;
    private FilterThemeLayout filterListLayout;
    private StickerCategoryLayout stickerCategoryLayout;
    private RelativeLayout filterListWrapperLayout;

    private DecoLayout deco_layout = null;
    private TextView text_info;

    private Animator topNavigationLayoutFadeOut;

    public static EditActivity globalAccess = null;
    public static int keyboard_h = 0;

    private AdInterstitial interstitialAd;

    public static int cachedStitchViewOffset = 1;
    public static boolean shouldStitchScroll = true;

    private boolean isBackEnabled = false;

    private PhotoBGCropUIController photoBGCropUIController = null;

    // Filter Favorite Tutorial
    private GuideFilterFavoriteTutorialLayout guideFilterFavoriteTutorialLayout;
    private TutorialLayout tutorialLayout;
    private Runnable tutorialCompletionRunnable;

    private RelativeLayout layout_area;
    public LayoutViewController controller = null;

    public static enum EditMode {
        Frame,
        Text,
        Stamp
    }
    public static EditMode current_main_page = EditMode.Frame;

    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;

    public static enum DetailEditMode {
        None,
        Filter,
        Rotate
    }
    private DetailEditMode currentDetailEditMode = DetailEditMode.None;

    private IntentUtil intent_util;
    private int currentSubMenuID = R.id.menu_frame;

    private boolean isPictureLoadFirst;

    private Timer timer;
    private TimerTask timerTask;

    private long startTime = -1;
    private long waitTime = -1;

    private int remove_alpha = 255;

    private TextSeekbarSpoidView_Indicator spoid_indicator;
    private ImageView empty_view;
    private Random randomGenerator = null;

    private ImageView mainTouchBlockerView = null;
    private boolean mainTouchBlocked = false;

    public static SubviewController subviewController = null;

    private SubscriptionBannerLayout subscriptionBannerLayout;
    private SubscriptionLayout subscriptionLayout;

    private SocialViewManager socialViewManager;

    int completedSlotAnimationCounter = 0;

    // Auto scroll while an item is dragged near the edge
    private static LayoutViewController controllerForAutoScroll = null;
    private static DecoControlView grabbedItem = null;
    private static boolean finishAutoScroll = false;
    private static int scrollValue = 0;
    /**
     * Runs while an item is dragged near the edge. Each message scrolls the layout once and posts
     * the next one after 20 ms, so the loop keeps going until finishAutoScroll is set or
     * grabbedItem is cleared. The message that sees either condition resets all four statics,
     * which gives the next drag a clean start. controllerForAutoScroll has to be set whenever
     * grabbedItem is non-null.
     */
    private static final Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!finishAutoScroll && grabbedItem != null) {
                // The item is moved back by the scroll actually applied, not by scrollValue. This
                // keeps it under the finger when the layout stops scrolling at its end.
                Point scrolled = controllerForAutoScroll.requestScrollBy(new Point(0, scrollValue));
                grabbedItem.scrollBy((float) -scrolled.x, (float) -scrolled.y);
                autoScrollHandler.sendEmptyMessageDelayed(0, 20);
                return;
            }
            finishAutoScroll = false;
            controllerForAutoScroll = null;
            grabbedItem = null;
            scrollValue = 0;
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
    private boolean keyboardHeightListenerCalled = false;
    private final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
    private int chanceGetKeyboardH = 0;
    private boolean isFilterCompareOn = false;
    private RelativeLayout zoomWrapView = null;
    private boolean isResume = false;
    private int refreshZoomedSlotPositionCounter = 0;

    // Fades out the info text step by step, then hides it
    private final Handler fadeout_text_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (remove_alpha > 0) {
                remove_alpha -= 22;
                if (remove_alpha < 0) {
                    remove_alpha = 0;
                    text_info.setText("");
                }
                // Views below API 11 have no setAlpha, so the fade is applied through the text
                // colour's alpha channel instead.
                if (Common.API_VERSION < 11) {
                    text_info.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
                } else {
                    text_info.setAlpha(remove_alpha / 255.0f);
                }
                text_info.invalidate();
                fadeout_text_handler.sendEmptyMessage(0);
                return;
            }
            text_info.setVisibility(View.INVISIBLE);
        }
    };

    private PopupMenu.PopupMenuActionHandler popupMenuActionHandler = new PopupMenu.PopupMenuActionHandler() {

        @Override
        public void cancelled() {
            // Cancelling the popup re-enables slot single taps, clears the selection and shows the
            // tap hints again.
            SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
            SlotManager.sharedInstance().cancelSelection();

            subviewController.showShuffleTapHere();
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }

        @Override
        public void onButtonUp(PopupMenu.ButtonTag tag, final int slotNum) {

            // Analytics tag only. Every layout type except Magazine is logged as "Collage".
            String currentLayout = LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage";

            SlotManager.sharedInstance().setSlotSingleTapEnabled(true);

            switch(tag) {
                case FILTER:
                    if (SlotManager.sharedInstance().getCurrentSelectedSlot() != null) {
                        GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Filters"));

                        // Darkens the base background from #242424 to #121212 over 300 ms while
                        // filter mode opens.
                        final ObjectAnimator backgroundAni = ObjectAnimator.ofObject(edit_activity_base_layout, "backgroundColor",
                                new ArgbEvaluator(), Color.parseColor("#242424"), Color.parseColor("#121212"));
                        backgroundAni.setDuration(300);
                        backgroundAni.start();

                        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
                        // Filter and offset/zoom state are saved before the slot is zoomed in.
                        // This keeps the pre-edit state available when the user leaves filter
                        // mode.
                        currentSlot.saveFilterState();
                        currentSlot.saveOffsetAndZoom();

                        currentDetailEditMode = DetailEditMode.Filter;
                        refreshBackgroundColor(currentDetailEditMode, true);

                        int slotImageKey = currentSlot.getImageKey();

                        ImageSet image = ImageManager.sharedInstance().getImage(slotImageKey);

                        // Opacity is stored as a 0..1 fraction and the slider uses 0..100. For
                        // example, 0.75 becomes 75, and the cast truncates any remainder.
                        bottomMenuController.setFilterOpacitySliderValue((int) (image.getFilterOpacity() * 100));
                        zoomInSelectedSlot();
                        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Filter, null);
                        filterListLayout.prepareThemeList();

                        // With no filter applied (name "None", any case), the opacity slider is
                        // hidden at once, without animation.
                        if (image.getFilterName().equalsIgnoreCase("None")) {
                            bottomMenuController.setFilterOpacitySliderHiddenWithoutAnimation();
                        } else {
                            bottomMenuController.setFilterOpacitySliderHidden(false);
                        }

                        GuideManager guideManager = GuideManager.getManager();
                        if (guideManager != null) {
                            // The favourite tutorial appears 600 ms after the filter list opens.
                            // With staticAlwaysShow it appears every time. Otherwise it appears
                            // only until the stored "shown" flag is set.
                            if (GuideManager.staticAlwaysShow) {
                                initFilterFavoriteTutorialLayout();
                                filterListWrapperLayout.postDelayed(() -> showHideFavoriteTutorial(true, true, false), 600);
                            } else {
                                boolean isFilterFavoriteTutorialShown = guideManager.getBoolValue(GlobalContext.context(), GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY);
                                if (!isFilterFavoriteTutorialShown) {
                                    initFilterFavoriteTutorialLayout();
                                    filterListWrapperLayout.postDelayed(() -> showHideFavoriteTutorial(true, true, false), 600);
                                }
                            }
                        }
                    }
                    break;

                case LOAD_PHOTO:
                    if (!Util.CheckSDCardState()) {
                        showDialog(Common.DialogIndex.SDCard);
                        break;
                    }
                    SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
                    // A slot with image key 0 counts as empty. Empty and filled slots are logged
                    // under different popup menu names.
                    if (currentSlot == null || currentSlot.getImageKey() == 0) {
                        GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu1", "Albums"));
                    } else {
                        GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Albums"));
                    }

                    // The gallery is opened 100 ms later from a new message, not directly inside
                    // this button-up callback.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            LoadGallery(slotNum);
                        }
                    };

                    handler.sendEmptyMessageDelayed(0, 100);
                    break;

                case CAMERA:
                    SlotView currentSlot2 = SlotManager.sharedInstance().getCurrentSelectedSlot();
                    if (currentSlot2 == null || currentSlot2.getImageKey() == 0) {
                        GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu1", "Camera"));
                    } else {
                        GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Camera"));
                    }

                    // Camera and write permissions are collected first, then requested together in
                    // a single call. The camera opens right away only when nothing is missing.
                    boolean isRequestPermission = false;
                    if (!GlobalControl.isGrantedPermission(Manifest.permission.CAMERA)) {
                        GlobalControl.cacheRequestPermission(Manifest.permission.CAMERA, null);
                        isRequestPermission = true;
                    }
                    if (!GlobalControl.isGrantedPermissions(GlobalControl.getPermissionsForWrite())) {
                        GlobalControl.cacheRequestPermissions(GlobalControl.getPermissionsForWrite(), null);
                        isRequestPermission = true;
                    }

                    if (isRequestPermission) {
                        GlobalControl.performRequestPermissions(new GlobalControl.OnRequestPermissionResult() {
                            @Override
                            public void onRequestPermissionResult(String[] permissions, int[] grantResult) {
                                int permissionCount = 0;
                                for (int i = 0; i < permissions.length; i++) {
                                    if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                                        permissionCount++;
                                    }
                                }

                                // The camera opens only if every requested permission was granted.
                                // A partial or full denial does nothing.
                                if (permissionCount == permissions.length) {
                                    onGrantedCameraPermission(slotNum);
                                }
                            }
                        });
                    } else {
                        onGrantedCameraPermission(slotNum);
                    }
                    break;

                case ROTATE:
                    GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Rotate"));

                    currentDetailEditMode = DetailEditMode.Rotate;
                    refreshBackgroundColor(currentDetailEditMode, true);

                    SlotView currentSlot4 = SlotManager.sharedInstance().getCurrentSelectedSlot();
                    currentSlot4.saveRotateState();
                    currentSlot4.saveOffsetAndZoom();

                    float innerRotateDegree = currentSlot4.getInnerDegree();
                    bottomMenuController.setRotateInnerDegreeSliderValue(innerRotateDegree);
                    zoomInSelectedSlot();

                    bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Rotate);
                    break;

                case SWITCH:
                    GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Switch"));

                    // A Shape layout always swaps slots 0 and 1 directly, whatever slotNum is.
                    // Other layouts enter switch mode, and the user picks the target slot.
                    if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Shape) {
                        SlotView targetSlot1 = SlotManager.sharedInstance().getSlot(0);
                        SlotView targetSlot2 = SlotManager.sharedInstance().getSlot(1);

                        SlotManager.sharedInstance().switchSlot(targetSlot1, targetSlot2);
                    } else {
                        SlotManager.sharedInstance().setSlotSwitchMode(true, slotNum);
                    }
                    break;

                case REMOVE:
                    GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Remove"));

                    int filledImageCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();
                    subviewController.setShuffleButtonEnabled(filledImageCount > 1);
                    SlotView slot = SlotManager.sharedInstance().getSlot(slotNum);
                    CollageControlView ccView = slot.getCollageSlot();
                    // Removes the collage item attached to this slot: it is detached from its view
                    // parent, dropped from the deco items and unlinked from the slot. The selected
                    // indexes of the stamp and text layers are then updated.
                    if (ccView != null) {
                        ViewGroup parent = (ViewGroup)ccView.getParent();
                        if (parent != null) {
                            parent.removeView(ccView);
                        }

                        DecoLayout.removeDecoItem(ccView);
                        slot.setCollageSlot(null);

                        DecoLayout.stamp_layout.updateSelectedItemIndex(true);
                        DecoLayout.text_layout.updateSelectedItemIndex(true);
                    }
                    Layout.LayoutType currentLayoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
                    // Removing the only image of a Stitch layout leaves nothing to edit. The frame
                    // page positions are reset, the app returns to the main screen, and the layout
                    // and image managers are cleared. The break leaves the switch, so the refresh
                    // steps below are skipped.
                    if (currentLayoutType == Layout.LayoutType.Stitch && SlotManager.sharedInstance().countImageFilledSlot() == 1) {
                        controller.wrapView.setVisibility(View.INVISIBLE);

                        SlotManager.sharedInstance().removeImageFromSlot(slotNum);
                        SlotManager.sharedInstance().removeEmptySlots();
                        cachedStitchViewOffset = 1;
                        CollageActivity.currentFramePagePosition = 0;
                        CollageActivity.selectedFramePagePosition = 0;
                        CollageActivity.selectedFrameItemPosition = -99;
                        CollageActivity.cachedFrameItemPosition = -1;

                        backToMainActivity();
                        LayoutManager.sharedInstance().reset();
                        ImageManager.sharedInstance().reset();

                        break;
                    }

                    // The clip height is read before removal. stitchScrollToLast can then compare
                    // the deco area height before and after the stitch shrinks.
                    float beforeDecoAreaHeight = DecoParentLayout.clipRect.height();

                    SlotManager.sharedInstance().removeImageFromSlot(slotNum);
                    slot.invalidate();

                    // Stitch layouts drop the slot, then refresh the view, offset and deco clip
                    // area, in that order, before the after-height is read. Collage layouts only
                    // drop empty slots and refresh. Other layout types keep the now-empty slot.
                    if (currentLayoutType == Layout.LayoutType.Stitch) {
                        controller.view.stitchRemoveSlot(slot);
                        SlotManager.sharedInstance().removeEmptySlots();
                        controller.refreshView();
                        controller.view.refreshOffset();
                        controller.refreshDecoLayoutClipArea();
                        float afterDecoAreaHeight = DecoParentLayout.clipRect.height();
                        deco_layout.stitchScrollToLast(beforeDecoAreaHeight, afterDecoAreaHeight);
                    } else if (currentLayoutType == Layout.LayoutType.Collage) {
                        SlotManager.sharedInstance().removeEmptySlots();
                        controller.refreshView();
                    }


                    subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                    subviewController.showShuffleTapHere();
                    break;

                case PUSH:
                    GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Push"));
                    deco_layout.pushCollageItem();
                    break;
            }
        }
    };

    //present Gallery

    private void LoadGallery(final int finalSlotNumber) {
        // Starts the gallery with this activity as both return and apply target, passing the
        // chosen slot. This activity is then cleaned up and finished, so EditActivity is recreated
        // when the gallery returns.
        Runnable permissionCallback = new Runnable() {
            public void run() {
                Intent newIntent = new Intent(getApplicationContext(), GalleryActivity.class);
                newIntent.putExtra("ReturnActivity", EditActivity.class.getName());
                newIntent.putExtra("ApplyActivity", EditActivity.class.getName());
                newIntent.putExtra("SelectedSlot", finalSlotNumber);
                startActivity(newIntent);

                cleanUp();
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
            }
        };

        // The gallery opens only through the read-image permission flow. The callback runs once
        // that flow lets it proceed.
        GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), permissionCallback);
    }

}
