/*
 * Runs the editing screen for frame, magazine, collage and stitch layouts, and is the single
 * delegate for the slot manager, layout controller, bottom menus, decoration layer and save/share
 * views. Startup happens in stages: onCreate waits for four sub-menus to lay out,
 * layoutAreaSetting builds the controllers, and setLayoutArea fills slots from the gallery
 * selection, then plays an appear animation that ends in afterViewAppear. Filter and rotate edits
 * zoom the selected slot into a ZoomInSlotBaseView and zoom it back on OK or cancel. Many fields
 * are static and outlive one instance, so cleanUp, guarded by isBackEnabled, must run before
 * finishing. Meanwhile mainTouchBlock and Common.isAnimationWorking gate input.
 */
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
import com.privodex.Moldiv.others.Constants;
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
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import com.larvalabs.svgandroid.SVGSmartPath;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ControlIntent;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.collage.CollageFeature;
import com.privodex.Moldiv.collage.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.collage.edit.sub.BgIndexList;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.Moldiv.edit.view.ImageZoomView;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.BasicEditor;
import com.privodex.aimg.edit.manager.SizeLengthManager;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.app.AppThread;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.function.clipping.ClippingManager;
import com.privodex.function.deco.ui.DecoView;
import com.privodex.function.text.TextLineManager;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.support.social.SocialSaveView;
import com.privodex.support.social.SocialSharePromotionView;
import com.privodex.support.social.SocialViewable;
import com.privodex.ui.filter.FilterItemQuickLayout;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.privodex.util.animation.SlotShuffleAnimation;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.privodex.util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.util.animation.ViewScaleTranslateAnimation;
import com.privodex.util.animation.ViewTranslateThenScaleAnimation;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * One activity receives the callbacks of every collaborator on this screen, so each delegate
 * method below runs on the activity's own fields (controller, deco_layout, bottomMenuController,
 * subviewController). Several of them assume those fields are non-null, which holds only between
 * layoutAreaSetting and cleanUp.
 */
public class EditActivity extends ControlActivity
        implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate,
        SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea,
        WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate,
        SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener,
        FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener
{

    /**
     * Static, so it survives into the next instance. setLayoutArea compares it, ignoring case,
     * with the new layout's name: a different name resets slot zoom, rebuilds magazine attachments
     * and replays the appear animation, while the same name skips all three. cleanUp stores the
     * current layout name here and the social clean-up resets it to "Empty".
     */
    public static String previousLayoutName = new String("Empty");

    /**
     * Loaded once per process from preferences in onCreate, with a fixed default. It is then used
     * as the shared-element transition name when handing the saved image to PhotoEditActivity.
     */
    private static String SHARED_KEY;
    private static final String TAG = "EditActivity";
    /**
     * Static so that a screenshot taken by cleanUp (coverWithScreenShot(false)) can be shown by
     * the next EditActivity in onCreate when ShouldShowScreenShotCover is true. afterViewAppear
     * recycles it and sets it to null once the new layout has appeared.
     */
    private static Bitmap cachedScreenShot;
    /**
     * True while the subscription banner is hidden. onCheckFilterForInAppBanner clears it before
     * showing the banner, and the hide paths set it back.
     */
    private boolean inAppBannerHidden;
    /**
     * Root view of the screen. Screenshots, the touch blocker sizing, getArea and overlays such as
     * tutorials, the subscription layout and the sticker category are all measured against or
     * added to it.
     */
    private RelativeLayout edit_activity_base_layout;
    /**
     * Created on demand by naviToggle and removed and set to null when its fade-out ends, so null
     * means no navigation label is on screen.
     */
    private RelativeLayout topNavigationLayout;
    /**
     * makeToast always clears this first, so at most one toast from this activity is on screen at
     * a time.
     */
    protected Toast toast;
    protected View toastDesignView;


    //Sub Layouts;
    private FilterThemeLayout filterListLayout;
    /**
     * Built lazily on the first sticker tap in showStickerCategory and removed in onDestroy.
     */
    private StickerCategoryLayout stickerCategoryLayout;
    /**
     * Found in setLayoutArea's async step and sized to the filter theme layout; it hosts
     * filterListLayout and anchors the delayed favourite-tutorial post.
     */
    private RelativeLayout filterListWrapperLayout;

    /**
     * Created in layoutAreaSetting and set to null by cleanUp, after which methods that reach it
     * without a check must not run.
     */
    private DecoLayout deco_layout = null;
    /**
     * Shared info label (filter opacity, "original", resets). fadeInTextView, fadeOutTextView and
     * setTextInfo drive it, and fadeout_text_handler hides it.
     */
    private TextView text_info;

    /**
     * Holds the running fade-out of the navigation label so a new naviToggle can cancel it before
     * starting another.
     */
    private Animator topNavigationLayoutFadeOut;

    /**
     * Set at the very start of onCreate and cleared in cleanUp, so it points at the live editor
     * only between those two points.
     */
    public static EditActivity globalAccess = null;
    public static int keyboard_h = 0;

    /**
     * Built only when AdEngine.isAdEnabled() holds at creation. checkImageShareCount checks the
     * same condition before using it.
     */
    private AdInterstitial interstitialAd;

    /**
     * Offset of a stitch layout, restored on the next edit; 1 when the last layout was not a
     * stitch. Reset to 1 when leaving the share screen by HOME or EDIT.
     */
    public static int cachedStitchViewOffset = 1;
    /**
     * Reset to true by cleanUp each time this screen is left.
     */
    public static boolean shouldStitchScroll = true;

    /**
     * False while a layout loads, changes or is torn down. It gates cleanUp (which runs only when
     * true and then sets it false), onBackPressed, sub_menu_action, menu switches and the end of
     * zoomOutSelectedSlot. setLayoutArea and changeLayoutWithAnimation set it true once the layout
     * is live.
     */
    private boolean isBackEnabled = false;

    /**
     * Non-null only while the photo background crop UI is open; onBackPressed dismisses that UI
     * before handling anything else.
     */
    private PhotoBGCropUIController photoBGCropUIController = null;

    // Filter Favorite Tutorial
    private GuideFilterFavoriteTutorialLayout guideFilterFavoriteTutorialLayout;
    /**
     * The collage tutorial currently shown, if any; onTutorialFinalize removes it from its parent
     * and clears it.
     */
    private TutorialLayout tutorialLayout;
    /**
     * Run once when the tutorial finishes or right away when no tutorial is needed, then cleared.
     */
    private Runnable tutorialCompletionRunnable;

    /**
     * Container for the layout wrap view, zoom views and the subscription banner. The wrap view is
     * always inserted at index 0 so overlays added later stay above it.
     */
    private RelativeLayout layout_area;
    /**
     * Replaced on every layout change by changeLayoutWithAnimation and nulled by cleanUp; most
     * editing methods dereference it without a check.
     */
    public LayoutViewController controller = null;

    /**
     * current_main_page stores one of these and refreshBottomSubMenu maps it to a menu id: Frame
     * to menu_frame, Text to menu_text, Stamp to menu_stamp.
     */
    public static enum EditMode {
        Frame, // 프레임
        Text, // 텍스트
        Stamp // 스탬프 / 포토스탬프
    }
    /**
     * Static, so the selected main page is shared by every EditActivity instance and survives
     * recreation of the activity; it starts at Frame. showTapHere and the zoom-out listener read it.
     */
    public static EditMode current_main_page = EditMode.Frame;

    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;

    /**
     * getArea uses this to choose which bottom panel height to subtract; refreshBackgroundColor
     * uses it to choose the background colour direction.
     */
    public static enum DetailEditMode {
        None, // 일반일 때
        Filter, // Filter 모드일 때
        Rotate // 사진 회전
    }

    /**
     * Scope of a touch block: ALL blocks every touch; BottomMenu only the bottom menu area.
     */
    public enum TouchBlockArea {
        ALL, // 모든 메뉴
        BottomMenu // 하단 메뉴
    }

    /**
     * Set to Filter or Rotate by the popup handler and back to None by the OK/cancel handlers;
     * getCurrentArea and getToastOffsetY read it.
     */
    private DetailEditMode currentDetailEditMode = DetailEditMode.None;

    /**
     * Builds the camera intent and reads camera or gallery results; onActivityResult resets it
     * after each camera result.
     */
    private IntentUtil intent_util;
    /**
     * Starts at menu_frame to match the Frame default of current_main_page, so
     * refreshBottomSubMenu does nothing on a fresh start in Frame mode.
     */
    private int currentSubMenuID = R.id.menu_frame;

    /**
     * True only when the "isPictureLoadFirst" preference is still unset or true and new photos
     * were loaded into slots; afterViewAppear then uses the first-load path and writes the
     * preference false.
     */
    private boolean isPictureLoadFirst;

    /**
     * naviToggle schedules the navigation fade-out with this Timer; it is cancelled and nulled
     * whenever a new label replaces the old one.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Shared across every FilterEffectTask of one "apply to all" batch. Both are reset to -1
     * before the batch, then the first task to run sets the start time and the wait time that
     * every task reuses.
     */
    private long startTime = -1;
    private long waitTime = -1;

    /**
     * Current alpha of the info text, from 255 down to 0, stepped by fadeout_text_handler and
     * reset to 255 by fadeInTextView.
     */
    private int remove_alpha = 255;

    /**
     * Colour-picker indicator positioned by setIndicatorPosition; cleanUp releases its bitmaps.
     */
    private TextSeekbarSpoidView_Indicator spoid_indicator;
    /**
     * Half-transparent overlay that swallows touches by default; setToggleEmptyView fades it in or
     * out.
     */
    private ImageView empty_view;
    /**
     * Seeded from the current time in onCreate; onShuffleButtonClick uses it to pick the next
     * layout.
     */
    private Random randomGenerator = null;

    /**
     * Full-screen or bottom-only transparent view that swallows touches while shown; set in
     * onCreate and nulled by cleanUp, after which mainTouchBlock only logs.
     */
    private ImageView mainTouchBlockerView = null;
    /**
     * Mirrors whether the blocker is visible; onBackPressed ignores back presses while it is true.
     */
    private boolean mainTouchBlocked = false;

    /**
     * Static and shared outside this activity. Replaced on every onCreate, and read by the static
     * shuffle and reset checks in onBackPressed; setLayoutArea and setIndicatorPosition use it
     * without a null check, so it must be set before they run.
     */
    public static SubviewController subviewController = null;

    /**
     * Inflated only when the function key checked in initInAppView is not owned, and set to null
     * after that key is bought, so every use checks for null.
     */
    private SubscriptionBannerLayout subscriptionBannerLayout;
    private SubscriptionLayout subscriptionLayout;

    /**
     * Non-null from the first save until the share screen is left; onBackPressed sends BACK to it
     * while it exists.
     */
    private SocialViewManager socialViewManager;

    /**
     * Counts finished slot move animations in changeLayoutWithAnimation so the completion runs
     * once the last slot arrives.
     */
    int completedSlotAnimationCounter = 0;

    // Auto scroll while an item is dragged near the edge
    private static LayoutViewController controllerForAutoScroll = null;
    /**
     * The dragged decoration item, kept in static fields together with the controller and step so
     * the static handler below can reach them between ticks.
     */
    private static DecoControlView grabbedItem = null;
    private static boolean finishAutoScroll = false;
    private static int scrollValue = 0;
    /**
     * Static loop for stitch auto-scroll: each tick scrolls by scrollValue, moves the grabbed item
     * back by the amount actually scrolled so it stays under the finger, and reposts itself after
     * 20 ms. Once onDecoItemTouchEnd sets finishAutoScroll, or no item is grabbed, the next tick
     * clears all four static fields and stops.
     */
    private static final Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!finishAutoScroll && grabbedItem != null) {
                // requestScrollBy returns how far the view really moved, which can be less than
                // requested at either end of the stitch content.
                Point scrolled = controllerForAutoScroll.requestScrollBy(new Point(0, scrollValue));
                // Opposite sign, so the item keeps its place on screen while the content under it
                // scrolls.
                grabbedItem.scrollBy((float) -scrolled.x, (float) -scrolled.y);
                autoScrollHandler.sendEmptyMessageDelayed(0, 20);
                return;
            }
            // Clearing the flag here lets the next drag start a new loop.
            finishAutoScroll = false;
            controllerForAutoScroll = null;
            grabbedItem = null;
            scrollValue = 0;
        }
    };

    /**
     * Listener used to measure keyboard height; cleanUp removes it only when
     * keyboardHeightListenerCalled is still false.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
    private boolean keyboardHeightListenerCalled = false;
    private final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
    private int chanceGetKeyboardH = 0;
    /**
     * Set while the filter compare button is held; refreshOrientationChanged turns compare off and
     * clears the button's state when it finds this true.
     */
    private boolean isFilterCompareOn = false;
    /**
     * 확대 복귀 연출을 하기 위해, SlotView를 감싸고 있는 임시 레이아웃
     */
    private RelativeLayout zoomWrapView = null;
    /**
     * Tablets only: set in onPause and cleared in onResume after the orientation refresh. While it
     * is true, onConfigurationChanged leaves the refresh to onResume.
     */
    private boolean isResume = false;
    /**
     * refreshZoomedSlotPosition acts on every second counted call; refreshOrientationChangedAction
     * resets this so the two layout listeners it adds together trigger exactly one reposition.
     */
    private int refreshZoomedSlotPositionCounter = 0;

    // Fades out the info text step by step, then hides it
    private final Handler fadeout_text_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each message lowers alpha by 22 and reposts itself at once. From 255 the value
            // reaches 13 after 11 steps, the 12th step clamps it to 0 and clears the text, and the
            // following message hides the view.
            if (remove_alpha > 0) {
                remove_alpha -= 22;
                if (remove_alpha < 0) {
                    remove_alpha = 0;
                    text_info.setText("");
                }
                // Below API 11 View.setAlpha does not exist, so the alpha is put into the text
                // colour instead.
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

        // Popup dismissed without an action: single tap was disabled when the popup opened, so it
        // is re-enabled, the selection is dropped and both tap hints return.
        @Override
        public void cancelled() {
            SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
            SlotManager.sharedInstance().cancelSelection();

            subviewController.showShuffleTapHere();
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }

        // Entry point for every popup button; slotNum is the slot the popup was opened for, or -1
        // for a tap outside any slot.
        @Override
        public void onButtonUp(PopupMenu.ButtonTag tag, final int slotNum) {

            // Analytics target name: "Magazine" for magazine layouts and "Collage" for everything
            // else.
            String currentLayout = LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage";

            // Re-enabled first because showPopupMenuAtSlot turned single tap off while the popup
            // was up.
            SlotManager.sharedInstance().setSlotSingleTapEnabled(true);

            switch(tag) {
                case FILTER:
                    // Filter editing only starts when a slot is selected; otherwise this case does
                    // nothing.
                    if (SlotManager.sharedInstance().getCurrentSelectedSlot() != null) {
                        GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Filters"));

                        // Background fades from the lighter to the darker grey over 300 ms as
                        // filter mode begins; refreshBackgroundColor below starts its own colour
                        // animation as well.
                        final ObjectAnimator backgroundAni = ObjectAnimator.ofObject(edit_activity_base_layout, "backgroundColor",
                                new ArgbEvaluator(), Color.parseColor("#242424"), Color.parseColor("#121212"));
                        backgroundAni.setDuration(300);
                        backgroundAni.start();

                        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
                        // Filter, offset and zoom are saved before editing so onFilterCancel can
                        // restore them exactly.
                        currentSlot.saveFilterState();
                        currentSlot.saveOffsetAndZoom();

                        currentDetailEditMode = DetailEditMode.Filter;
                        refreshBackgroundColor(currentDetailEditMode, true);

                        int slotImageKey = currentSlot.getImageKey();

                        ImageSet image = ImageManager.sharedInstance().getImage(slotImageKey);

                        // Stored opacity runs from 0 to 1 and the slider from 0 to 100, so 0.75
                        // becomes 75.
                        bottomMenuController.setFilterOpacitySliderValue((int) (image.getFilterOpacity() * 100));
                        // The zoom must start before the bottom menu switches to Filter;
                        // getCurrentArea reads the new detail mode to size the zoom target.
                        zoomInSelectedSlot();
                        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Filter, null);
                        filterListLayout.prepareThemeList();

                        // With no filter applied ("None") the opacity slider is hidden without
                        // animation, since there is nothing to adjust.
                        if (image.getFilterName().equalsIgnoreCase("None")) {
                            bottomMenuController.setFilterOpacitySliderHiddenWithoutAnimation();
                        } else {
                            bottomMenuController.setFilterOpacitySliderHidden(false);
                        }

                        // The favourite tutorial is created and shown 600 ms later, either always
                        // (staticAlwaysShow) or only while its preference key is still false.
                        GuideManager guideManager = GuideManager.getManager();
                        if (guideManager != null) {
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

                // Loading a photo needs external storage. When the check fails, the SD card dialog
                // appears, and its OK button ends the process.
                case LOAD_PHOTO:
                    if (!Util.CheckSDCardState()) {
                        showDialog(Common.DialogIndex.SDCard);
                        break;
                    }
                    SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
                    // Analytics separate an empty slot (PopupMenu1) from replacing an existing
                    // photo (PopupMenu2).
                    if (currentSlot == null || currentSlot.getImageKey() == 0) {
                        GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu1", "Albums"));
                    } else {
                        GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Albums"));
                    }

                    // LoadGallery runs 100 ms later through a Handler rather than directly inside
                    // the popup callback.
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

                    // Camera and write permissions are collected into one pending request, so a
                    // single system prompt can cover both.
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
                        // Counts granted results; the camera opens only when every requested
                        // permission was granted, and any denial leaves the screen unchanged.
                        GlobalControl.performRequestPermissions(new GlobalControl.OnRequestPermissionResult() {
                            @Override
                            public void onRequestPermissionResult(String[] permissions, int[] grantResult) {
                                int permissionCount = 0;
                                for (int i = 0; i < permissions.length; i++) {
                                    if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                                        permissionCount++;
                                    }
                                }

                                if (permissionCount == permissions.length) {
                                    onGrantedCameraPermission(slotNum);
                                }
                            }
                        });
                    } else {
                        // Everything was already granted, so the camera path runs at once.
                        onGrantedCameraPermission(slotNum);
                    }
                    break;

                case ROTATE:
                    GlobalLog.logEvent(currentLayout, GlobalLog.getParams("PopupMenu2", "Rotate"));

                    // Rotate mode works like Filter mode: save the state for cancel, seed the
                    // straighten slider from the slot's inner angle, then zoom in.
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

                    // Shape layouts always swap slots 0 and 1 directly. Other layouts enter switch
                    // mode so the user picks the target slot next.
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

                    // Counted before the image is removed: with 2 filled slots this still enables
                    // shuffle even though only 1 remains afterwards.
                    int filledImageCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();
                    subviewController.setShuffleButtonEnabled(filledImageCount > 1);
                    SlotView slot = SlotManager.sharedInstance().getSlot(slotNum);
                    // A free-collage slot owns a CollageControlView in the decoration layer. It is
                    // detached from its parent and the deco list, and the text and stamp
                    // selections are refreshed so they do not point at it.
                    CollageControlView ccView = slot.getCollageSlot();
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
                    // Removing the only image of a stitch leaves nothing to edit. The wrap view is
                    // hidden, the slot is emptied, all frame positions in CollageActivity are
                    // reset, and the screen returns to the layout list.
                    if (currentLayoutType == Layout.LayoutType.Stitch && SlotManager.sharedInstance().countImageFilledSlot() == 1) {
                        controller.wrapView.setVisibility(View.INVISIBLE);

                        SlotManager.sharedInstance().removeImageFromSlot(slotNum);
                        SlotManager.sharedInstance().removeEmptySlots();
                        cachedStitchViewOffset = 1;
                        CollageActivity.currentFramePagePosition = 0;
                        CollageActivity.selectedFramePagePosition = 0;
                        CollageActivity.selectedFrameItemPosition = -99;
                        CollageActivity.cachedFrameItemPosition = -1;

                        // backToMainActivity runs cleanUp, which still uses the layout and
                        // controller, so the managers are reset only afterwards.
                        backToMainActivity();
                        LayoutManager.sharedInstance().reset();
                        ImageManager.sharedInstance().reset();

                        break;
                    }

                    // Clip height before removal, so the decoration layer can be scrolled by the
                    // change in stitch height once the slot is gone.
                    float beforeDecoAreaHeight = DecoParentLayout.clipRect.height();

                    SlotManager.sharedInstance().removeImageFromSlot(slotNum);
                    slot.invalidate();

                    if (currentLayoutType == Layout.LayoutType.Stitch) {
                        // Stitch removal reflows the strip: drop the slot, compact empty slots,
                        // refresh the view and offset, then update the deco clip area before
                        // measuring the new height.
                        controller.view.stitchRemoveSlot(slot);
                        SlotManager.sharedInstance().removeEmptySlots();
                        controller.refreshView();
                        controller.view.refreshOffset();
                        controller.refreshDecoLayoutClipArea();
                        float afterDecoAreaHeight = DecoParentLayout.clipRect.height();
                        deco_layout.stitchScrollToLast(beforeDecoAreaHeight, afterDecoAreaHeight);
                    } else if (currentLayoutType == Layout.LayoutType.Collage) {
                        // Free collages drop the emptied slot entirely; frame layouts keep their
                        // fixed slot count and only show the emptied slot.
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
        // Opens the full gallery for one slot once read permission is granted. This activity then
        // cleans up and finishes, and the gallery passes the slot number and this class's name, so
        // a new EditActivity is expected to receive the result.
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

        GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), permissionCallback);
    }


	// Fades in the social save view, then saves the current layout while reporting progress.
	private void addSocialSaveView(final Bitmap thumbnailImage, final LayoutSaveImageCreator.SaveQuality quality, final AGSize viewSize) 
	{
		// All input is ignored from here until onSaveFinished re-enables it, so the user cannot
		// edit during the fade-in or the save.
		GlobalInteraction.beginIgnoringAllEvents();

		// THUMBNAIL mode: the save view shows the thumbnail made by createSaveImage while the full
		// image is written.
		final SocialSaveView saveView = new SocialSaveView(getApplicationContext(), edit_activity_base_layout, SocialSaveView.Mode.THUMBNAIL);
		saveView.setLogRouteAndSendFlurry(controller.layout.getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage");
		
		// High quality adds a "wait a few minutes" line to the save view.
		if (quality == LayoutSaveImageCreator.SaveQuality.High)
		{
			saveView.setSubDescriptionString(GlobalResource.getString("save_wait_few_minute"));
		}

		final ArrayList<Animator> animatorList = new ArrayList<>();

		// The actual save starts only after the fade-in animation ends; progress from 0 to 100 is
		// passed to the view as 0 to 1.
		final Runnable completion = new Runnable() {
			
			@Override
            public void run() {

				LayoutSaveImageCreator.saveCurrentLayout(EditActivity.this, controller, quality, viewSize, new ProgressChangeExecutor() {
					
					@Override
					public void execute(int progress) {
						saveView.setSaveProgress(progress * 0.01f, true);
					}
					
					@Override
					public void executeWithCompletion(int progress, Runnable runnable) {

						saveView.setSaveProgress(progress * 0.01f, true, runnable);
					}
				}, new LayoutSaveImageCreator.SaveCurrentLayoutCallback() {
					
					@Override
					public void onSaveFinished(Uri uri) {

                        // Hands the saved URI to the social manager, whose SAVE_COMPLETED event
                        // then shows the share view.
                        socialViewManager.setOriginalBitmap(EditActivity.this, null, uri, null);
						
						GlobalInteraction.endIgnoringAllEvents();
					}
				});				
			}
		};
		
		// Builds and starts the fade-in at once; the Runnable only groups these steps.
		new Runnable() {

			@Override
			public void run() {

				// Takes the wrap view's layout params so the save view covers exactly the layout
				// area.
				saveView.setLayoutParams(controller.wrapView.getLayoutParams());
				saveView.setProcessedThumbnail(thumbnailImage, null);
				saveView.setAlpha(0.0f);
				saveView.setShareEditButtonMode(SocialSaveView.EditButtonMode.SHARE_MENU);
				// Creating the manager here makes later back presses go to it (onBackPressed
				// checks socialViewManager first in its final branch).
				socialViewManager = new SocialViewManager(edit_activity_base_layout, saveView, thumbnailImage);
				socialViewManager.setListener(EditActivity.this);
				
				ObjectAnimator alphaAnimator = GlobalAnimator.getObjectAnimator(saveView, new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(1.0f)});
				animatorList.add(alphaAnimator);

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(animatorList);
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {

                        completion.run();
					}
				});
                animatorSet.start();
			}
			
		}.run();
	}

	
	/**
	 * Called once the layout's appear animation (or its skip) is finished. It removes the
	 * screenshot cover, adds decoration items, animates the slots with new images in, and then
	 * unblocks touches through the chosen appearExecutor.
	 */
	final void afterViewAppear(final Layout targetLayout) 
	{
		subviewController.setScreenShotViewVisibility(View.INVISIBLE);
		
		// When the screen was entered from a save flow, the bottom menu starts hidden.
		if (getIntent().hasExtra("SaveActivity")) 
		{
			if(getIntent().getExtras().getBoolean("SaveActivity") == true)
			{
				bottomMenuController.toggleBottomMenu(false);				
			}
		}
		
		// The cover screenshot is no longer needed once the real layout is visible, so its bitmap
		// is recycled here.
		if (cachedScreenShot != null) 
		{
			subviewController.setScreenShotViewImage(null);
			
			cachedScreenShot.recycle();
			cachedScreenShot = null;
		}
		
		final Executor addDecoItem = new Executor() {
			
			@Override
			public void execute() 
			{
				deco_layout.addDecoItems(controller);				
			}
		};
			
		// Runs when the slot appear animation completes; there is one variant for the first photo
		// load and one for all later loads.
		final Executor appearExecutor;
		
		if(isPictureLoadFirst)
		{			
			final Layout.LayoutType layoutType = targetLayout.getType();
			
			appearExecutor = new Executor() {
				
				@Override
				public void execute() {

					// Stitch adds its decoration items only after the slots appear; other layout
					// types add them right after the animation starts (end of this method).
					if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {

						addDecoItem.execute();
					}
					
					// For frame and magazine layouts, a popup opens on the first filled slot with
					// popup touches off and all touches blocked; the next lines unblock the screen
					// and turn popup touches back on.
					if(layoutType != Layout.LayoutType.Stitch && layoutType != Layout.LayoutType.Collage) {

						showPopupMenuAtSlot(SlotManager.sharedInstance().getfirstImageFilledSlotNumber());
						PopupMenu.currentPopupMenu.setTouchEnabled(false);
						mainTouchBlock(true, TouchBlockArea.ALL);
					}

					mainTouchBlock(false, TouchBlockArea.ALL);

					if (PopupMenu.currentPopupMenu != null) {

						PopupMenu.currentPopupMenu.setTouchEnabled(true);
					}
					
					if (layoutType == Layout.LayoutType.Collage) {

						AppThread.runAsync(new Runnable() {

							@Override
							public void run() {

								showCollageTutorial(null);
							}

						}, 0.1f);
					}
					
					// The first-load state is only shown once.
					SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(EditActivity.this).edit();
					editor.putBoolean("isPictureLoadFirst", false);
					editor.commit();

					subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
				}
			};
		}
		else 
		{
			final Layout.LayoutType layoutType = targetLayout.getType();

			appearExecutor = new Executor() {
				
				@Override
				public void execute() {
					
					// The unblock is posted to the UI thread because the blocker is a view.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {                            
							
                            mainTouchBlock(false, TouchBlockArea.ALL);                            
						}
					});
					
					// Always passes true for the back flag here, unlike the first-load path, which
					// passes isBackEnabled.
					subviewController.showTapHere(getApplicationContext(), controller, true, current_main_page);

					if (layoutType == Layout.LayoutType.Stitch) {
						
						addDecoItem.execute();

					} else if (layoutType == Layout.LayoutType.Collage) {
						
						AppThread.runAsync(new Runnable() {

							@Override
							public void run() {

								showCollageTutorial(null);
							}

						}, 0.1f);
					}
				}
			};
		}
		
		// The load bar appears at progress 0, follows each step, and hides 500 ms after 100. The
		// null check matters because cleanUp may have cleared subviewController before the delayed
		// message arrives.
		SlotManager.sharedInstance().animateAppearSlotsWithNewImage(targetLayout, controller, new ProgressChangeExecutor() {
			
			@Override
			public void execute(final int progress) {
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
                        
						if (progress == 0)
							subviewController.setLoadProgressVisibility(View.VISIBLE);
							
						subviewController.setLoadProgressValue(progress);
						
						if (progress == 100) {
							
							Handler closeHandler = new Handler() {
								
								@Override
								public void handleMessage(Message msg) {
									
									if (subviewController != null)
										subviewController.setLoadProgressVisibility(View.INVISIBLE);										
								}
							};
							
							closeHandler.sendEmptyMessageDelayed(0, 500);
						}									
					}							
				});					
			}
			
			@Override
			public void executeWithCompletion(int progress, Runnable callback) {
			}
		}, appearExecutor);
			
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {			
			
			addDecoItem.execute();
		}
	}

	
	/*
	 * Returns to the collage screen, remembering the position of the current layout.
	 */	
	private void backToMainActivity() 
	{
		// Remembers where the current layout sits in the layout list. Classic frames use 20 items
		// per page, so layout 45 is page 2, item 5; magazines store their own layout number
		// instead.
		if(CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {

			int layoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
			int selectedFramePage = layoutNumber / 20;
			int selectedFrameItem = layoutNumber % 20;
								
			CollageActivity.selectedFramePagePosition = selectedFramePage;
			CollageActivity.selectedFrameItemPosition = selectedFrameItem;
			CollageActivity.currentFramePagePosition = selectedFramePage;

		} else if(CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {

			CollageActivity.shuffledMagazineItemPosition = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
		}
		
		// Static, so the next edit session starts on the frame page.
		current_main_page = EditMode.Frame;

        // Must run before finish(), because it releases views and detaches this activity from the
        // shared managers.
        cleanUp();

		Intent collageIntent = new Intent(getApplicationContext(), CollageActivity.class);
		
		startActivity(collageIntent);
		finish();
		
		overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
	}

	
	/**
	 * Replaces the current layout with targetLayout and animates each slot from its old rectangle
	 * to its new one. Input and back stay off until the new layout is measured; completion runs
	 * after every slot animation has finished.
	 */
	private void changeLayoutWithAnimation(Layout targetLayout, boolean updateVariation, boolean shuffleSlot, boolean applyRatio, boolean changeStamps, final Executor completion) 
	{
		subviewController.hideTapHere();
		
		// Input and back stay disabled from here until the new layout's first layout pass.
		mainTouchBlock(true, TouchBlockArea.ALL);
		
		isBackEnabled = false;
		
		Layout previousLayout = LayoutManager.sharedInstance().getCurrentLayout();
		
		final ArrayList<RectF> previousRectArr = new ArrayList<RectF>();
		
		// Old slot rectangles are taken from translation plus size, indexed by slot number, so
		// slot i animates from where slot i used to be.
		for (int i = 0; i < previousLayout.getNumberOfSlots(); i++) {            

			SlotView slotView = SlotManager.sharedInstance().getSlot(i);
			
            if (slotView == null)
                continue;
			
            float translationX = slotView.getTranslationX();
            float translationY = slotView.getTranslationY();
            
            float rectWidth = slotView.getWidth();
            float rectHeight = slotView.getHeight();
            
            previousRectArr.add(new RectF(translationX, translationY, translationX + rectWidth, translationY + rectHeight));
		}
		
		// Shuffle reorders images among slots; otherwise every slot returns to its original
		// position before the new layout is built.
		if (shuffleSlot)
			SlotManager.sharedInstance().shuffleSlot();
		else 
			SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
		
		// The decoration layer and old wrap view are detached so the new controller can re-host
		// the decoration layer later.
		controller.wrapView.removeView(deco_layout.deco_layout);
		layout_area.removeView(controller.wrapView);

		SlotManager.sharedInstance().setSlotDrawingCache(false);
			
		Layout layout = null;
		
        // Magazine layouts are chosen by their number, other layouts by number - 1 as an index, so
        // frame number 7 selects index 6.
        if (targetLayout.getType() == Layout.LayoutType.Magazine) {

			layout = LayoutManager.sharedInstance().selectMagazineLayout(targetLayout.getNumber(), applyRatio);
            
        } else {
            
			layout = LayoutManager.sharedInstance().selectLayout(targetLayout.getNumber() - 1, applyRatio);
        } 
		
		controller = LayoutViewControllerCreator.createLayoutView(EditActivity.this, layout);
		controller.setDelegate(EditActivity.this);            
		controller.setEditArea(EditActivity.this);
		
		// Inserted at index 0 so zoom views and the banner in layout_area stay on top.
		layout_area.addView(controller.wrapView, 0);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		controller.wrapView.setLayoutParams(lp);
		
		controller.refreshViewSize();
		
		bottomMenuController.setLayoutViewController(controller);
		
		// With updateVariation true, a layout that has variations gets a random one applied.
		if (updateVariation && layout.getNumberOfVariations() > 0)
			LayoutManager.sharedInstance().applyRandomVariation(layout);
		
		// Every slot's zoom is reset after the refresh finishes, so images do not keep the zoom
		// they had in the old layout.
		controller.setExecutorForSlotRefreshFinish(new Executor() {
			
			@Override
			public void execute() {

				SlotManager.sharedInstance().allSlotZoomReset();
			}
		});
		
		controller.refreshBackground();
		controller.refreshView();
		
		controller.wrapView.setEventDelegate(EditActivity.this);
		
		// Once the new layout is measured, animate each slot from its previous rectangle.
		controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {

				OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                deco_layout.changeController(controller);
                deco_layout.addDecoItems(controller);

                Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

                // Magazine attachments belong to one magazine layout, so they are removed and, for
                // a magazine, rebuilt from the new layout.
                if (changeStamps) {

                    DecoLayout.stamp_layout.removeAllMagazineAttachments();

                    if (layout.getType() == Layout.LayoutType.Magazine)
                        DecoLayout.stamp_layout.addMagazineAttachments(layout.getMagazineAttachments());
                }

                int numberOfSlots = layout.getNumberOfSlots();

                AnimationSet animationSet = new AnimationSet(false);

                // The counter is reset here and counted up as slots complete, so only the last
                // completion sees the full count.
                completedSlotAnimationCounter = 0;

                for (int i = 0; i < numberOfSlots; i++) {

                    SlotView slotView = SlotManager.sharedInstance().getSlot(i);

                    if(slotView != null) {

                        slotView.setVisibility(View.VISIBLE);

                        // A slot with no previous rectangle (the new layout has more slots) does
                        // not animate; it counts as finished and runs completion at once, so each
                        // extra slot runs it again.
                        if (i >= previousRectArr.size()) {
                            completedSlotAnimationCounter++;
                            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                            completion.execute();
                            continue;
                        }

                        RectF rectF = previousRectArr.get(i);

                        // Moves the slot from its old rectangle to its new place over 500 ms with
                        // ease-in-out.
                        SlotShuffleAnimation moveAnimation = new SlotShuffleAnimation(slotView, rectF);
                        moveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        moveAnimation.setDuration(500);
                        moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Only the call that brings the count up to the slot total shows
                                // the tap hint and runs completion.
                                completedSlotAnimationCounter++;
                                if (completedSlotAnimationCounter >= numberOfSlots) {

                                    subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                                    completion.execute();
                                }

                                Rect slotRect = new Rect();
                                slotView.getGlobalVisibleRect(slotRect);
                            }
                        });

                        slotView.setAnimation(moveAnimation);
                        animationSet.addAnimation(moveAnimation);
                    }
				}

                animationSet.start();

                // Input, decoration interaction and back are re-enabled as soon as the slot
                // animations start, not when they end.
                mainTouchBlock(false, TouchBlockArea.ALL);
				DecoLayout.setInteractionEnabled(true);
				isBackEnabled = true;
			}
		});
	}

	
	
	
	private void cleanUp()
	{
		// Full clean-up without keeping ratio values, used whenever this screen is left.
		cleanUp(false);
	}

	
	/**
	 * Releases everything this instance attached to shared objects and caches the state the next
	 * instance reads (stitch offset, layout name, screenshot). The isBackEnabled guard makes it
	 * run at most once per enable and do nothing while a layout is loading or changing.
	 */
	private void cleanUp(boolean changeLayout) {
		
		if (!isBackEnabled)
			return;
		
		isBackEnabled = false;
		
		// Gallery thumbnails in the memory cache are recycled here.
		MemCache.memCache.recycleAll();
		
		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		if (layout != null && layout.getType() == Layout.LayoutType.Magazine) {
			
			// Clearing the made-view flag makes the next controller build fresh views for each
			// magazine element.
			for (MagazineElement element : layout.getMagazineElements()) {

				element.setIsViewMade(false);
			}
		}
		
		DecoParentLayout.setPrevClipRectHeight();
		
		if (!keyboardHeightListenerCalled)
			OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, getKeyboardHeightListener);
		
		// The stitch scroll offset is kept for the next edit of the same stitch; any other layout
		// type stores 1.
		shouldStitchScroll = true;
		if (controller.layout.getType() == Layout.LayoutType.Stitch)
			cachedStitchViewOffset = controller.view.getStitchOffsetY();
		else 
			cachedStitchViewOffset = 1;
		
		// A showing popup is removed from its parent before the screenshot, so it does not appear
		// in the cover image.
		if(PopupMenu.isPopupMenuShowing == true) {
			
			ViewGroup parent = (ViewGroup) PopupMenu.currentPopupMenu.getParent();
			
			if(parent != null) {

				parent.removeView(PopupMenu.currentPopupMenu);
			}			
		}

		subviewController.hideTapHere();
		
		// Takes a fresh screenshot into the static cache (recycling any old one) and covers the
		// screen with it during the transition.
		coverWithScreenShot(false);
		
		if (PopupMenu.isPopupMenuShowing)
			PopupMenu.currentPopupMenu.hide();
				
		DecoLayout.deco_item_layout.removeAllViews();
		
		spoid_indicator.removeAllBitmap();
		
		// Blocks all touches for the rest of this instance's life.
		mainTouchBlock(true, TouchBlockArea.ALL);
		
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
		controller.cleanUp();
		
    	controller.view.removeAllViews();
    	controller.wrapView.removeAllViews();
    	
    	// Cleared together with the delegates below so shared managers stop calling this instance.
    	globalAccess = null;

		// The next EditActivity compares its layout name with this value.
		if(LayoutManager.sharedInstance().getCurrentLayout() != null) {

			previousLayoutName = LayoutManager.sharedInstance().getCurrentLayout().getName();

		} else {

			previousLayoutName = String.format("empty");
		}
    	
    	mainTouchBlockerView = null;
    	
    	SlotManager.sharedInstance().setDelegate(null);
    	SlotManager.sharedInstance().setEditArea(null);
    	
		// After this point controller, deco_layout, layout_area and subviewController are null;
		// any later callback that uses them without a check must not run.
		deco_layout.cleanUp(controller);
		deco_layout = null;

		layout_area.removeView(controller.wrapView);
		layout_area = null;
		
		controller.setDelegate(null);
		controller.setEditArea(null);
		controller.wrapView.setEventDelegate(null);
		controller.wrapView = null;
		controller.view = null;
		controller = null;

		ImageManager.sharedInstance().disposeAllPreviewImage();
		
		subviewController.cleanUp();
		subviewController = null;
		
		// Ratio values are kept only when changeLayout is true.
		if (!changeLayout)
			DecoParentLayout.cleanRatioValues();
	}

	
	/**
	 * With true, reuses the static screenshot left by the previous instance (used in onCreate).
	 * With false, captures a new one, recycles the old cache and stores the new bitmap as the
	 * cache. Either way a non-null image is shown over the screen.
	 */
	private void coverWithScreenShot(boolean getCachedImage) 
	{
		Bitmap screenShot = getCachedImage ? cachedScreenShot : takeScreenShot(false);
		
		if (!getCachedImage) 
		{
			if (cachedScreenShot != null)
			{
				cachedScreenShot.recycle();
				cachedScreenShot = null;
			}
			
			// The blur view is hidden while the cache is swapped and shown again afterwards.
			subviewController.setBlurImageViewVisibility(View.INVISIBLE);
			
			cachedScreenShot = screenShot;
			
			subviewController.setBlurImageViewVisibility(View.VISIBLE);
		}
		
		if (screenShot != null) {
			
			subviewController.setScreenShotViewImage(screenShot);
			subviewController.setScreenShotViewVisibility(View.VISIBLE);
		}
	}



    /**
     * Puts the current layout back to its reset target: the layout recorded when the screen was
     * entered from CollageActivity, or the current one when the target is -1. Slot positions,
     * filters and rotations are cleared, and the layout change animation is replayed without
     * shuffle, ratio or variation.
     */
    private void doAdjustmentReset(Executor completion) {
        Layout layout = null;
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
            int resetNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
            if (resetNumber == -1) {
                resetNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
            }
            layout = LayoutManager.sharedInstance().selectMagazineLayout(resetNumber, false);
        } else {
            int resetNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
            if (resetNumber == -1) {
                resetNumber = LayoutManager.sharedInstance().getCurrentLayout().getNumber() - 1;
            }
            layout = LayoutManager.sharedInstance().selectLayout(resetNumber, false);
        }

        SlotManager.sharedInstance().allSlotReturnToOriginalPosition();

        SlotManager.sharedInstance().allSlotFilterReset();
        SlotManager.sharedInstance().allSlotRotateReset();

        // changeStamps is true only for magazines, so their attachments are rebuilt.
        changeLayoutWithAnimation(layout, false, false, false, layout.getType() == Layout.LayoutType.Magazine, completion);

        bottomMenuController.resetBGListAdapter();
        // A shuffle banner still showing is removed and the main menu is restored.
        if (subviewController.isInAppBannerShown()) {
            subviewController.setShuffleTouchBlockOn(false);
            subviewController.hideInAppBanner();
            subviewController.setMainBottomMenuHidden(false, true);
        }

        subviewController.resetShuffleCount();
        subviewController.setAdjustResetButtonEnabled(false);
    }



    /**
     * Distance of the toast from the screen bottom: content height minus the current area's
     * bottom, plus 14. With content height 1920 and area bottom 1500 this gives 434. A visible
     * filter seek bar raises it by the bar height, and a visible subscription banner adds 64 dp.
     */
    private int getToastOffsetY() {
        Rect currentRect = getCurrentArea(false);

        if (this.currentDetailEditMode == DetailEditMode.Filter) {
            if (filterListLayout.seekBarLayout != null && filterListLayout.seekBarLayout.isShown()) {
                Rect seekBarRect = new Rect();
                filterListLayout.seekBarLayout.getGlobalVisibleRect(seekBarRect);

                currentRect.bottom -= seekBarRect.height();
            }
        }

        int result = (GlobalFeature.getContentSize().height - currentRect.bottom) + 14;
        if (subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {
            result += GlobalResource.getPxInt(64f);
        }

        return result;
    }


    /**
     * Returns true if any sticker on the layout comes from category 4 or higher; stickers with an
     * empty category number are skipped.
     */
    private boolean hasPremiumSticker() {
        for (DecoControlView decoControlView : DecoLayout.deco_list) {
            if (decoControlView instanceof StampControlView) {
                StampControlView stampControlView = (StampControlView) decoControlView;
                String categoryNumberValue = stampControlView.stampInfo.getString("categoryNumber");
                if (!categoryNumberValue.equalsIgnoreCase("")) {
                    if (Integer.valueOf(categoryNumberValue) >= 4) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Hides the subscription banner, fading it over 0.3 s or at once. Its shown state and
     * inAppBannerHidden are updated only when the fade ends, or immediately on the non-animated
     * path, which also resets the compare button's vertical shift.
     */
    private void hideInAppBanner(boolean animation) {
        if(animation) {
            ImageView image_view = findViewById(R.id.filter_compare);
            GlobalAnimator.animateViews(
                    0.3f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> view_value_list, List<Animator> open_animator_list) {
                            view_value_list.add(GlobalAnimator.getVVH(subscriptionBannerLayout,
                                    GlobalAnimator.getAlphaHolder(0.0f)));

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            inAppBannerHidden = true;
                            subscriptionBannerLayout.setVisibility(View.GONE);
                            subscriptionBannerLayout.setShown(false);
                        }
                    });
        } else {
            ImageView image_view = findViewById(R.id.filter_compare);
            image_view.setTranslationY(0);
            inAppBannerHidden = true;
            subscriptionBannerLayout.setVisibility(View.GONE);
            subscriptionBannerLayout.setShown(false);
        }
    }


    /**
     * Creates the favourite-filter tutorial overlay filling the base layout, with guidelines at
     * 218 dp and 111 dp, and hides it at once without animation; the popup handler shows it 600 ms
     * later.
     */
    private void initFilterFavoriteTutorialLayout() {
        guideFilterFavoriteTutorialLayout = new GuideFilterFavoriteTutorialLayout(getBaseContext());

        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        guideFilterFavoriteTutorialLayout.setLayoutParams(params);
        guideFilterFavoriteTutorialLayout.setVerticalGuidelineBegin(GlobalResource.getPxInt(218f));
        guideFilterFavoriteTutorialLayout.setHorizontalGuidelineEnd(GlobalResource.getPxInt(111f));

        edit_activity_base_layout.addView(guideFilterFavoriteTutorialLayout);

        if (guideFilterFavoriteTutorialLayout != null) {
            showHideFavoriteTutorial(false, false, false);
        }
    }


    /**
     * Builds the 203 x 52 dp subscription banner, 100 dp above the bottom of layout_area, only
     * when that function key is not owned. It starts GONE; a tap opens the subscription layout
     * with a route that depends on whether the filter list or the decoration menus are in use and
     * on the layout type.
     */
    private void initInAppView() {
        inAppBannerHidden = true;

        if (GlobalPayment.ownedFunctionKey("moldiv.iap002.effect") == false) {
            subscriptionBannerLayout = (SubscriptionBannerLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.subscription_banner_square, null);
            RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(GlobalResource.getPxInt(203f), GlobalResource.getPxInt(52f));
            bannerParam.bottomMargin = GlobalResource.getPxInt(100f);
            bannerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            subscriptionBannerLayout.setLayoutParams(bannerParam);
            subscriptionBannerLayout.setVisibility(View.GONE);

            subscriptionBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutManager layoutManager = LayoutManager.sharedInstance();
                    if(layoutManager != null) {
                        Layout currentLayout = layoutManager.getCurrentLayout();
                        String route = "";
                        if (filterListLayout.isShown()){
                            // 필터
                            route = (currentLayout.getType() == Layout.LayoutType.Magazine) ? "MagazineFilters" : "CollageFilters";
                        } else {
                            // 데코
                            route = (currentLayout.getType() == Layout.LayoutType.Magazine) ? "MagazineStickers" : "CollageStickers";
                        }
                        createAndShowSubscriptionLayout(route, "moldiv.iap002.effect");
                    }
                }
            });
            layout_area.addView(subscriptionBannerLayout);
        }
    }



    /**
     * Runs once the sub-menus have finished their first layout, so getArea can read real heights.
     * It sizes the load bar, builds the bottom menu and decoration layer, then schedules
     * setLayoutArea and the filter list, save menu and banner a moment later.
     */
    private void layoutAreaSetting() {
        if (GlobalFeature.getScreenType().isTablet()) {
            refreshLoadProgressBarSize();
        } else {
            Rect currentArea = getCurrentArea(false);
            // On phones the load bar is 75 % of the current area's width, so 1080 px gives 810 px.
            RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams((int)(currentArea.width() * 0.75f), ConstraintLayout.LayoutParams.WRAP_CONTENT);
            progressParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subviewController.setLoadProgressParam(progressParam);
            subviewController.setLoadProgressTranslationY(currentArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
        }

        bottomMenuController = new BottomMenuController(this);
        bottomMenuController.setDelegate(this);
        bottomMenuController.setEditArea(this);
        bottomMenuController.setTextInfoListener(this);

        // Entered from a save flow: the bottom menu toggle gets true here, while afterViewAppear
        // later passes false for the same extra.
        if (getIntent().hasExtra("SaveActivity") && getIntent().getExtras().getBoolean("SaveActivity") == true) {
            bottomMenuController.toggleBottomMenu(true);
        }

        deco_layout = new DecoLayout(this.getApplicationContext());
        deco_layout.setDelegate(this);
        deco_layout.setStampUpgradeDelegate(this);

        refreshBottomSubMenu();
        // Deferred by 0.001 s. An exception from setLayoutArea is printed and swallowed so the
        // filter list, save menu and banner are still built.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    setLayoutArea();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                filterListLayout = new FilterThemeLayout(EditActivity.this, EditActivity.this);

                AGSize themeLayoutSize = filterListLayout.getThemeLayoutSize();
                RelativeLayout.LayoutParams filterParam = new RelativeLayout.LayoutParams(
                        themeLayoutSize.width, themeLayoutSize.height);
                filterParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                filterParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                filterListLayout.setLayoutParams(filterParam);

                LinearLayout.LayoutParams filterListWrapperLayoutParam =
                        new LinearLayout.LayoutParams(themeLayoutSize.width, themeLayoutSize.height);

                filterListWrapperLayout = findViewById(R.id.filter_list_view);
                filterListWrapperLayout.setLayoutParams(filterListWrapperLayoutParam);
                filterListWrapperLayout.addView(filterListLayout);

                // Save menu

                saveMenuController = new SaveMenuController(EditActivity.this,
                        controller);
                saveMenuController.setDelegate(EditActivity.this);

                // The empty overlay is hidden unless the screen came from a save flow.
                if (!getIntent().hasExtra("SaveActivity") || !getIntent().getBooleanExtra("SaveActivity", false)) {
                    setToggleEmptyView(false, 0, null);
                }
                initInAppView();
            }
        }, 0.001f);
    }


    /**
     * Shows the name of the chosen menu in a translucent 30 dp bar at the top, which fades out 500
     * ms after it appears and is then removed. For text and sticker the decoration menu animation
     * changes except on stitch layouts; for the edit menu it changes only on free collage.
     */
    private void naviToggle(int id) {
        Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
        String name = "";
        if (id == R.id.menu_text) {
            name = GlobalResource.getString("collage_magazine_text");
            if (layoutType != Layout.LayoutType.Stitch) {
                deco_layout.changeMenuAnimation(100);
            }
        } else if (id == R.id.menu_stamp) {
            name = GlobalResource.getString("collage_magazine_sticker");
            if (layoutType != Layout.LayoutType.Stitch) {
                deco_layout.changeMenuAnimation(200);
            }
        } else {
            name = GlobalResource.getString("collage_magazine_edit");
            if (layoutType == Layout.LayoutType.Collage) {
                deco_layout.changeMenuAnimation(300);
            }
        }

        // A fade-out already running is cancelled so the new label is not removed halfway.
        if (topNavigationLayoutFadeOut != null) {
            topNavigationLayoutFadeOut.cancel();
            topNavigationLayoutFadeOut = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // TimerTask runs on a background thread, so the fade-out is posted to the main thread; the
        // Timer cancels itself once the fade starts.
        Runnable fadeOutRunnable = new Runnable() {
            @Override
            public void run() {

                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                topNavigationLayoutFadeOut = GlobalAnimator.getObjectAnimator(topNavigationLayout,
                                        new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(0.0f)});
                                topNavigationLayoutFadeOut.setDuration(400);
                                topNavigationLayoutFadeOut.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        edit_activity_base_layout.removeView(topNavigationLayout);
                                        topNavigationLayout = null;
                                    }
                                });
                                topNavigationLayoutFadeOut.start();

                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 500);
            }
        };

        // First label: fade in over 400 ms and schedule the fade-out when the fade-in ends, unless
        // a timer already exists.
        if (topNavigationLayout == null) {
            RelativeLayout.LayoutParams topNavigationLayoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    GlobalResource.getPxInt(30f));

            topNavigationLayout = new RelativeLayout(this);
            topNavigationLayout.setLayoutParams(topNavigationLayoutParam);
            topNavigationLayout.setBackgroundColor(Color.argb(125, 0, 0, 0));
            topNavigationLayout.setAlpha(0f);
            edit_activity_base_layout.addView(topNavigationLayout);

            Animator naviAniStart = GlobalAnimator.getObjectAnimator(topNavigationLayout,
                    new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(1.0f)});
            naviAniStart.setDuration(400);
            naviAniStart.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (timer == null) {
                        fadeOutRunnable.run();
                    }
                }
            });
            naviAniStart.start();
        } else {
            // Existing bar: reuse it at full alpha, drop the old label, and restart the fade-out
            // countdown.
            topNavigationLayout.removeAllViews();
            topNavigationLayout.setAlpha(1f);

            fadeOutRunnable.run();
        }

        RelativeLayout.LayoutParams textViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        textViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView textView = new TextView(this);
        textView.setLayoutParams(textViewParam);
        textView.setShadowLayer(0.5f, 2.0f, 2.0f, Color.parseColor("#404040"));
        textView.setTextColor(Color.WHITE);
        textView.setText(name);
        topNavigationLayout.addView(textView);
    }


    /**
     * Undoes filter editing: restores the saved filter, offset and zoom, returns to the normal
     * background, and zooms the slot back with touches blocked until that ends. The filter list is
     * released and a banner opened for a premium filter is hidden once the main menu is back.
     */
    private void onFilterCancel() {
        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        currentSlot.restoreFilterState();
        currentSlot.restoreOffsetAndZoom();
        currentSlot.invalidate();

        currentDetailEditMode = DetailEditMode.None;

        refreshBackgroundColor(DetailEditMode.None, true);

        zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);
            }
        });

        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {
            @Override
            public void run() {

                filterListLayout.release();

                if (subscriptionBannerLayout != null && inAppBannerHidden == false) {
                    subscriptionBannerLayout.setVisibility(View.GONE);
                    subscriptionBannerLayout.setShown(false);
                    inAppBannerHidden = true;
                }
            }
        });
    }


    /**
     * The slot number is kept in a static field so the camera result can be matched to its slot.
     * The camera is launched 100 ms later with request code REQ_TAKE_PICTURE; without a camera intent only
     * a toast appears.
     */
    private void onGrantedCameraPermission(int slotNumber) {
        // Stores the target slot in the static IntentUtil field so onActivityResult and
        // setPreviewBitmapFromCamera know where the photo goes; -1 there means "next empty slot".
        if (!Util.CheckSDCardState()) {
            showDialog(Common.DialogIndex.SDCard);
            return;
        }

        IntentUtil.slotNumberForCameraIntent = slotNumber;

        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // A null intent means no usable camera; a short centred toast is shown instead.
                Intent intent = intent_util.getCameraIntent();//get intent information first
                if(intent != null)//if device has camera and it is problemless
                {
                    startActivityForResult(intent, Constants.REQ_TAKE_PICTURE);//call camera intent
                }
                else
                {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.and_main_camera_hasnocamera),//if device does not have camera, make toast messege for it
                            Toast.LENGTH_SHORT
                    );
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 100);
    }


    /**
     * Same pattern as onFilterCancel for rotate: restore the saved rotation, offset and zoom, then
     * zoom out and unblock touches when done.
     */
    private void onRotateCancel() {
        mainTouchBlock(true, TouchBlockArea.ALL);
        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        currentSlot.restoreRotateState();
        currentSlot.restoreOffsetAndZoom();
        currentSlot.invalidate();

        currentDetailEditMode = DetailEditMode.None;
        refreshBackgroundColor(DetailEditMode.None, true);

        zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);
            }
        });
        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
    }


    /**
     * Background animates over 300 ms: leaving detail editing (None) goes from #242424 to #121212,
     * entering Filter or Rotate goes the other way. Without animation the target colour is set
     * directly.
     */
    private void refreshBackgroundColor(DetailEditMode currentDetailEditMode, boolean animated) {
        String fromColor = "#121212";
        String toColor = "#242424";
        if (currentDetailEditMode == DetailEditMode.None) {
            toColor = "#121212";
            fromColor = "#242424";
        }

        if (animated) {
            ObjectAnimator colorAnimation = ObjectAnimator.ofObject(edit_activity_base_layout, "backgroundColor", new ArgbEvaluator(), Color.parseColor(fromColor), Color.parseColor(toColor));
            colorAnimation.setDuration(300);
            colorAnimation.start();
        } else {
            edit_activity_base_layout.setBackgroundColor(Color.parseColor(toColor));
        }
    }


    /**
     * Syncs the selected main-menu button with the static current_main_page, which can differ from
     * this instance's default when a previous instance left another page selected. Nothing changes
     * when the ids already match.
     */
    private void refreshBottomSubMenu() {
        int targetSubMenuID = 0;

        if (current_main_page == EditMode.Frame) {
            targetSubMenuID = R.id.menu_frame;
        } else if (current_main_page == EditMode.Text) {
            targetSubMenuID = R.id.menu_text;
        } else if (current_main_page == EditMode.Stamp) {
            targetSubMenuID = R.id.menu_stamp;
        }

        if (currentSubMenuID == targetSubMenuID) {
            return;
        }

        EditMode targetEditMode = EditMode.Frame;

        if (targetSubMenuID == R.id.menu_frame) {
            targetEditMode = EditMode.Frame;
        } else if (targetSubMenuID == R.id.menu_text) {
            targetEditMode = EditMode.Text;
        } else if (targetSubMenuID == R.id.menu_stamp) {
            targetEditMode = EditMode.Stamp;
        }

        findViewById(currentSubMenuID).setSelected(false);
        findViewById(targetSubMenuID).setSelected(true);

        bottomMenuController.setMainSubMenu(targetSubMenuID);

        currentSubMenuID = targetSubMenuID;
        current_main_page = targetEditMode;
    }


    /**
     * Sets the decoration sub-buttons for the current page: text buttons always start inactive,
     * sticker buttons are active only when the layout already holds a sticker.
     */
    private void refreshDecoLayout() {
        int targetSubMenuID = 0;

        if (current_main_page == EditMode.Frame) {
            targetSubMenuID = R.id.menu_frame;
        } else if (current_main_page == EditMode.Text) {
            targetSubMenuID = R.id.menu_text;
        } else if (current_main_page == EditMode.Stamp) {
            targetSubMenuID = R.id.menu_stamp;
        }

        if (targetSubMenuID == R.id.menu_text) {
            DecoLayout.text_layout.setInactiveSubButtons();
        } else if (targetSubMenuID ==  R.id.menu_stamp) {
            if (!DecoLayout.stamp_layout.checkHasStampItem()) DecoLayout.stamp_layout.setInactiveSubButtons();
            else DecoLayout.stamp_layout.setActiveSubButtons();
        }
    }


    /**
     * Tablets only: the load bar width is 45 % of the display's shorter side (including the
     * navigation bar height from getBaseArea), so 1600 x 2560 gives 720 px; it sits 10 dp above
     * the current area's vertical centre.
     */
    private void refreshLoadProgressBarSize() {

        if (!GlobalFeature.getScreenType().isTablet()) return;

        Rect baseArea = getBaseArea();
        Rect currentArea = getCurrentArea(false);

        int shortLength = Math.min(baseArea.width(), baseArea.height());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (shortLength*0.45f), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        subviewController.setLoadProgressParam(params);
        subviewController.setLoadProgressTranslationY(currentArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));

    }


    /**
     * Tablets only, and only when a controller with both views exists. It hides the popup, ends
     * filter compare, resets the wrap view's scale to 1 while remembering the old values, saves
     * slot and crop state, then rebuilds the layout for the new size at once or 200 ms later.
     */
    private void refreshOrientationChanged(boolean isDelayAction) {

        // 테블릿 모드인
        if (GlobalFeature.getScreenType().isTablet()) {

            // 컨트롤 뷰와 레이아웃 뷰가 있는 경우입니다.
            if (controller != null && controller.wrapView != null && controller.view != null) {

                // 프레임 비율이 변경되었음을 데코레이션 레이아웃에 표시합니다.
                DecoLayout.deco_item_layout.isFrameRatioChange = true;

                // 팝업 메뉴가 보이는 경우 숨깁니다.
                if (PopupMenu.isPopupMenuShowing) {
                    PopupMenu.currentPopupMenu.hide();
                }

                // 명암 보기 중이면 해지합니다.
                if (isFilterCompareOn) {

                    isFilterCompareOn = false;

                    text_info.setText("");

                    if (Common.API_VERSION < 11) text_info.setTextColor(Color.argb(0, 255, 255, 255));
                    else text_info.setAlpha(0.0f);

                    text_info.invalidate();

                    SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
                    currentSlotView.setCompare(false);
                    currentSlotView.redraw();

                    // compare 버튼의 선택을 해제합니다.
                    ImageView compareButton = (ImageView) findViewById(R.id.filter_compare);
                    compareButton.setSelected(false);
                    compareButton.setPressed(false);
                }

                // 현재 wrapView의 스케일을 기억하고 1로 되돌립니다.
                final float currentDisplayWrapViewScaleX = controller.wrapView.getScaleX();
                final float currentDisplayWrapViewScaleY = controller.wrapView.getScaleY();
                // The wrap view must be unscaled while the new size is measured; the old scale is
                // passed on so the action can fit the layout to the new area.
                if (currentDisplayWrapViewScaleX != 1 || currentDisplayWrapViewScaleY != 1) {

                    controller.wrapView.setScaleX(1);
                    controller.wrapView.setScaleY(1);
                }

                    // 스티치일 경우
                    final float stitchRelativeOffsetY;
                    // Stitch scroll position is kept as a relative value so it maps onto the new
                    // strip height.
                    if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                        stitchRelativeOffsetY = controller.view.getStitchRelativeOffsetY();
                    } else {
                        stitchRelativeOffsetY = 0;
                    }

                    // 현재 슬롯의 오프셋과 줌정보를 기억하고 있습니다.
                    SlotManager.sharedInstance().saveEachSlotRelativeOffsetAndZoom();

                    // 배경 크롭 이미지 뷰의 상태를 저장합니다.
                    if (photoBGCropUIController != null) {
                        // The crop UI's image state is saved here and restored once the layout
                        // view has re-laid out.
                        photoBGCropUIController.saveCropImageViewStatus();
                    }

                    // 화면 회전 시 구조를 변경합니다.
                    if (isDelayAction) {

                        // Used from onResume, where the rebuild waits 200 ms.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                refreshOrientationChangedAction(currentDisplayWrapViewScaleX, currentDisplayWrapViewScaleY, stitchRelativeOffsetY);
                            }
                        }.sendEmptyMessageDelayed(0, 200);

                    } else {

                        refreshOrientationChangedAction(currentDisplayWrapViewScaleX, currentDisplayWrapViewScaleY, stitchRelativeOffsetY);
                    }
            }
        }
    }


    /**
     * Resizes layout_area to the frame area for the new orientation, refreshes the controller,
     * restores each slot's relative offset and zoom, and sets listeners that fit the layout and
     * zoomed slot once the views have re-laid out.
     */
    private void refreshOrientationChangedAction(final float wrapViewScaleX, final float wrapViewScaleY, final float stitchOffsetY) {

        // BottomMenuMode.None falls into getArea's default case, which subtracts both the main
        // menu and sub-menu heights.
        Rect frame_area = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

        // layout_area의 높이값을 변경한다.
        RelativeLayout.LayoutParams layout_area_params = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
        layout_area_params.height = frame_area.height();
        layout_area.setLayoutParams(layout_area_params);

        refreshLoadProgressBarSize();

        // 컨트롤러 크기 업데이트 및 뷰 업데이트
        controller.refreshViewSize();
        controller.refreshView();

        SlotManager.sharedInstance().restoreEachSlotRelativeOffsetAndZoom();

        // 확대된 슬롯의 위치를 셋팅한다.
        refreshZoomedSlotPositionCounter = 0;
        // Two listeners are added here (zoomed slot and layout view); each calls
        // refreshZoomedSlotPosition, and the counter reset above makes only the second call
        // reposition.
        final SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();
        if (zoomedSV != null) {
            zoomedSV.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            OSVersionException.removeOnGlobalLayoutListener(zoomedSV, this);
                            refreshZoomedSlotPosition(false);
                        }
                    });
        }

        // 레이아웃뷰가 변경된 크기에 대하여 모두 업데이트되었을 때
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                        Layout.LayoutType layoutType = controller.layout.getType();

                        // 배경 크롭 이미지 뷰의 상태를 복원합니다.
                        if (photoBGCropUIController != null) {
                            photoBGCropUIController.restoreCropImageViewStatus();
                        }

                        // 화면 회전 시 Zoomed Slot 처리
                        if (SlotManager.sharedInstance().getZoomedSlotView() != null) {

                            // While a slot is zoomed, the layout stays collapsed at scale 0 behind
                            // it.
                            controller.wrapView.setScaleX(0);
                            controller.wrapView.setScaleY(0);
                        } else {

                            // 1. Magazine Layout
                            if (layoutType == Layout.LayoutType.Magazine) {

                                bottomMenuController.refreshLayoutViewScale(false, 0, false);
                            }

                            // 2. Normal Layout
                            else {

                                // 영역에 맞도록 ScaleXY를 다시 계산합니다.
                                if (wrapViewScaleX != 1 || wrapViewScaleY != 1) {

                                    // The new scale fits the view rectangle into the profile area,
                                    // keeping the smaller ratio: an area of 1000 x 800 with a 1200
                                    // x 1200 frame gives 0.83 and 0.67, so 0.67. Stitch layouts
                                    // are not rescaled.
                                    if (wrapViewScaleX != 0 && wrapViewScaleY != 0) {

                                        RectF originalFrameRect = new RectF(
                                                controller.view.getLeft() + (int) (controller.view.getX()),
                                                controller.view.getTop() + (int) (controller.view.getY()),
                                                controller.view.getRight() + (int) (controller.view.getX()),
                                                controller.view.getBottom() + (int) (controller.view.getY()));

                                        Rect areaRect = getArea(true, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

                                        if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {
                                            float scaleFactorX = areaRect.width() / originalFrameRect.width();
                                            float scaleFactorY = areaRect.height() / originalFrameRect.height();

                                            float scaleFactor = (scaleFactorX < scaleFactorY) ? scaleFactorX : scaleFactorY;

                                            controller.wrapView.setScaleX(scaleFactor);
                                            controller.wrapView.setScaleY(scaleFactor);
                                        }
                                    } else {

                                        // A layout that was collapsed to scale 0 stays collapsed.
                                        controller.wrapView.setScaleX(0);
                                        controller.wrapView.setScaleY(0);
                                    }
                                }

                            }
                        }

                        // Stitch
                        if (layoutType == Layout.LayoutType.Stitch) {
                            // The saved relative offset is applied to the resized strip, and the
                            // decoration layer's stitch offset is updated to match.
                            controller.view.setStitchRelativeOffsetY(stitchOffsetY);

                            Point offset = ((BaseViewStitch) controller.view).getOffset();
                            DecoLayout.stitchOffset.set(offset.x, offset.y);

                            controller.view.invalidate();
                        }

                        // Collage
                        else if (layoutType == Layout.LayoutType.Collage) {
                            SlotManager.sharedInstance().setSlotDrawingCache(false);
                        }

                        // 확대된 슬롯의 위치를 셋팅한다.
                        refreshZoomedSlotPosition(false);

                        // 데코레이션 레이어의 업데이트 및 화면 방향 변경을 적용합니다.
                        if (deco_layout.deco_layout != null) {

                            // Decoration clip area and orientation handling run after the
                            // decoration layer has laid out at the new size.
                            final ViewTreeObserver decoVTO = deco_layout.deco_layout.getViewTreeObserver();
                            decoVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    decoVTO.removeOnGlobalLayoutListener(this);

                                    if (controller != null) {
                                        controller.refreshDecoLayoutClipArea();
                                    }

                                    if (deco_layout != null) {
                                        deco_layout.setConfigurationChange();
                                    }
                                }
                            });
                        }

                        subviewController.refreshBlurImageViewPosition(EditActivity.this, controller);
                    }
                });

        // 저장 창이 없는 경우이며 레이아웃이 메인 메뉴일 때 보이게 한다.
        if (!saveMenuController.isSaveSizeShown() && bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Main) {
            // The tap hint returns only when the save size panel is closed and the bottom menu is
            // on Main.
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }
        bottomMenuController.setConfigurationChange();

        // Fades the layout back in; onConfigurationChanged and onResume set its alpha to 0 before
        // the refresh.
        if (controller.wrapView != null) {
            ViewAlphaAnimation vaa = new ViewAlphaAnimation(controller.wrapView, 1);
            vaa.setDuration(200);
            controller.wrapView.startAnimation(vaa);
        }

        // A slot touch still in progress across the rotation is ended so it does not keep its old
        // coordinates.
        if (SlotManager.sharedInstance().isSlotTouched()) {
            SlotManager.sharedInstance().forceFinishSlotTouch();
        }

        mainTouchBlock(false, TouchBlockArea.ALL);
    }


    /**
     * Counted call: repositions the zoomed slot only every second time.
     */
    private void refreshZoomedSlotPosition(boolean isUpdate) {
        refreshZoomedSlotPosition(false, isUpdate);
    }


    /**
     * Fits the zoomed slot's base view into the current profile area and centres it, either
     * animated over 0.3 s (isUpdate) or at once. Orientation callers act every time; other callers
     * act on every second call.
     */
    private void refreshZoomedSlotPosition(boolean isOrientationChanged, final boolean isUpdate) {

        if (!isOrientationChanged) refreshZoomedSlotPositionCounter++;

        SlotView zoomedSlotView = SlotManager.sharedInstance().getZoomedSlotView();

        // Nothing to do when no slot is zoomed; the counter resets only when a counted call
        // actually repositions.
        if ((isOrientationChanged || refreshZoomedSlotPositionCounter >= 2) && zoomedSlotView != null) {
            if (!isOrientationChanged) refreshZoomedSlotPositionCounter = 0;

            final ZoomInSlotBaseView zoomedSlotBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

            // Profile area: the current area inset by the layout view margin on every side.
            final Rect areaRect = getCurrentArea(true);

            // 최단 변의 길이
            int shortLength;

            // LayoutView의 크기
            int layoutViewWidth = controller.view.getWidth();
            int layoutViewHeight = controller.view.getHeight();

            shortLength = (layoutViewWidth < layoutViewHeight) ? layoutViewWidth : layoutViewHeight;

            Layout.LayoutType layoutType = controller.layout.getType();

            if (layoutType == Layout.LayoutType.Collage) {

                CollageControlView ccv = zoomedSlotView.getCollageSlot();

                float framePadding = 2;

                float itemRatio = ccv.getItemLoadRatio() * DecoParentLayout.savedFrameRatio;

                float borderMargin = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

                // Padding inside the collage item scales with the item: with itemRatio 0.5 it is
                // ceil(2 x 10 x 0.5) = 10 px on each side, and 2 px more comes off the size when
                // the layout has no border margin.
                int insetPadding = (int) Math.ceil(framePadding * 10f * itemRatio);

                RectF itemRect = new RectF(ccv.getItemRect());

                float posX = itemRect.left;
                float posY = itemRect.top;

                posX += insetPadding;
                posY += insetPadding;

                float w = itemRect.width() - (insetPadding * 2) - (borderMargin <= 0 ? framePadding : 0);
                float h = itemRect.height() - (insetPadding * 2) - (borderMargin <= 0 ? framePadding : 0);

                RelativeLayout.LayoutParams baseViewParams = new RelativeLayout.LayoutParams((int) (w), (int) (h));
                // Negative right and bottom margins equal to the size, as zoomInSelectedSlot sets
                // for the base view.
                baseViewParams.rightMargin = - (int) (w);
                baseViewParams.bottomMargin = - (int) (h);

                zoomedSlotBaseView.setLayoutParams(baseViewParams);

                zoomedSlotBaseView.setOriginalPosition(new PointF(posX, posY));
                zoomedSlotBaseView.setBackgroundColor(Color.WHITE);

                // The slot view is centred inside the base view and scaled by the item ratio, as
                // when it was zoomed in.
                zoomedSlotView.setX((w - zoomedSlotView.getWidth()) / 2.0f);
                zoomedSlotView.setY((h - zoomedSlotView.getHeight()) / 2.0f);

                zoomedSlotView.setScaleX(itemRatio);
                zoomedSlotView.setScaleY(itemRatio);

                // The smaller of the width and height ratios fits the base into the area: area 900
                // x 1200 with base 300 x 200 gives 3 and 6, so 3.
                float wScale = areaRect.width() / w;
                float hScale = areaRect.height() / h;

                float scale = (wScale < hScale) ? wScale : hScale;

                // Target position centres the unscaled base inside the area; scaling then happens
                // about the view's pivot.
                final float slotToX = areaRect.left + (areaRect.width() - w) / 2.0f;
                final float slotToY = areaRect.top + (areaRect.height() - h) / 2.0f;

                zoomedSlotView.setScaleOfOuterView(scale);

                final float finalScale = scale;
                if (isUpdate) {

                    GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorList, List<Animator> animatorSet) {

                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotBaseView, GlobalAnimator.getTranslationXYHolder(slotToX, slotToY)));
                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotBaseView, GlobalAnimator.getScaleXYHolder(finalScale, finalScale)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            zoomedSlotView.invalidate();
                        }
                    });
                } else {

                    zoomedSlotBaseView.setTranslationX(slotToX);
                    zoomedSlotBaseView.setTranslationY(slotToY);
                    zoomedSlotBaseView.setScaleX(scale);
                    zoomedSlotBaseView.setScaleY(scale);
                    zoomedSlotView.invalidate();
                }

            } else {

                // Frame, magazine and stitch slots carry 20 px of padding on each side, so the
                // visible slot is 40 px smaller than the view.
                float slotX = 0, slotY = 0;
                float slotW = zoomedSlotView.getWidth() - 40;
                float slotH = zoomedSlotView.getHeight() - 40;

                if (zoomedSlotView.getParent() != null) {
                    // Slot
                    slotX = zoomedSlotView.getX() + 20;
                    slotY = zoomedSlotView.getY() + 20;

                    // Layout (Stitch)
                    if (layoutType == Layout.LayoutType.Stitch) {
                        // In a stitch, the scroll offset is added to place the slot in layout_area
                        // coordinates.
                        Point offset = ((BaseViewStitch) controller.view).getOffset();
                        slotX += offset.x;
                        slotY += offset.y;
                    }
                }

                // 최단 변을 기준으로 한 테두리 간격
                float borderSpacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing();

                // Border spacing is stored relative to the layout's shorter side: spacing 0.5 with
                // a short side of 1000 px gives 0.5 x 0.1 x 1000 x 2 = 100 px, so 50 px is added
                // on each side.
                borderSpacing = borderSpacing * 0.1f * shortLength * 2.0f;

                final float halfBorderSpacing = borderSpacing / 2.0f;

                // 테두리 간격이 없으면 BaseView 크기를 1 줄입니다.
                int roundOff = borderSpacing <= 0 ? 1 : 0;

                // 테두리 간격을 적용합니다.
                slotX -= halfBorderSpacing;
                // Grows the rectangle by the border on all sides, so the zoomed view keeps the
                // slot's surrounding spacing.
                slotY -= halfBorderSpacing;
                slotW += borderSpacing;
                slotH += borderSpacing;

                // roundOff removes 1 px from the size when there is no border spacing.
                RelativeLayout.LayoutParams baseViewParams = new RelativeLayout.LayoutParams((int) (slotW) - roundOff, (int) (slotH) - roundOff);
                baseViewParams.rightMargin = - (int) (slotW) + roundOff;
                baseViewParams.bottomMargin = - (int) (slotH) + roundOff;
                zoomedSlotBaseView.setLayoutParams(baseViewParams);

                // BaseView 의 배경 위치 설정
                zoomedSlotBaseView.setBGPosition(new Point((int) slotX, (int) slotY));

                // Same fit rule as the collage case, applied to the rounded size that was actually
                // given to the view.
                float wScale = (float) areaRect.width() / (float) ((int) slotW - roundOff);
                float hScale = (float) areaRect.height() / (float) ((int) slotH - roundOff);
                // 짧은 비율대로 Scaling하도록...
                float scale = (wScale < hScale) ? wScale : hScale;

                final float slotToX = areaRect.left + (areaRect.width() - ((int) slotW - roundOff)) / 2.0f;
                final float slotToY = areaRect.top + (areaRect.height() - ((int) slotH - roundOff)) / 2.0f;

                zoomedSlotView.setScaleOfOuterView(scale);

                final float finalScale = scale;

                if (isUpdate) {

                    GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorList, List<Animator> animatorSet) {

                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotBaseView, GlobalAnimator.getTranslationXYHolder(slotToX, slotToY)));
                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotBaseView, GlobalAnimator.getScaleXYHolder(finalScale, finalScale)));
                            // The slot sits half the border spacing in from the base edge, less
                            // its own 20 px padding.
                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotView, GlobalAnimator.getTranslationXYHolder(halfBorderSpacing - 20, halfBorderSpacing - 20)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            zoomedSlotView.invalidate();
                        }
                    });
                } else {

                    zoomedSlotBaseView.setX(slotToX);
                    zoomedSlotBaseView.setY(slotToY);
                    zoomedSlotBaseView.setScaleX(scale);
                    zoomedSlotBaseView.setScaleY(scale);

                    zoomedSlotView.setX(halfBorderSpacing - 20);
                    zoomedSlotView.setY(halfBorderSpacing - 20);
                    zoomedSlotView.invalidate();
                }
            }

            // Fades the base view in, matching the alpha 0 set before orientation refreshes.
            if (zoomedSlotBaseView != null) {
                ViewAlphaAnimation vaa = new ViewAlphaAnimation(zoomedSlotBaseView, 1);
                vaa.setDuration(200);
                zoomedSlotBaseView.startAnimation(vaa);
            }
        }
    }




    
    /**
     * Ends the favourite tutorial for good: it is hidden, marked complete and dropped, but only
     * while the guide still wants it shown.
     */
    private void removeFavoriteTutorial() {
        if (guideFilterFavoriteTutorialLayout != null) {
            String key = GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY;
            if (GuideTutorialLayout.needsToShowTutorial(key)) {
                guideFilterFavoriteTutorialLayout.showHideLayout(false, false, true);
                GuideTutorialLayout.completeTutorial(key);
                guideFilterFavoriteTutorialLayout = null;
            }
        }
    }


    /**
     * Configures the static ClippingManager before the photo-sticker gallery opens: point colour,
     * localized strings, the preview length, image resource names for every clipping control,
     * sizes in pixels, background colours, and the activity classes to use and return to. The
     * display size comes from the current layout view rectangle, so the controller must exist.
     */
    private void setClippingOptions() {
        // Color
        ClippingManager.setPointColor(UIColor.UIPointColorType.ORANGE.asColor());
        // Strings
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("thickness", GlobalResource.getString("general_thickness"));
        stringHashMap.put("reset", GlobalResource.getString("reset"));
        stringHashMap.put("preview_size", String.valueOf(SizeLengthManager.getPreviewMaxImageLength()));
        ClippingManager.setStrings(stringHashMap);

        // Image Names
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // default buttons
        hashMap.put("apply", "sub_edit_ok_off");
        hashMap.put("cancel", "sub_edit_close_off");
        //shape
        hashMap.put("userstamp", "clipping_shape_switch");
        hashMap.put("line", "clipping_line_switch");
        hashMap.put("pin", "clipping_pin");
        hashMap.put("pin_line", "clipping_pin_line");
        hashMap.put("scissor", "clipping_sc");
        hashMap.put("scissor_line", "clipping_sc_line");
        // shape types
        hashMap.put("shape_type_0", "clipping_0_switch");
        hashMap.put("shape_type_1", "clipping_1_switch");
        hashMap.put("shape_type_2", "clipping_2_switch");
        hashMap.put("shape_type_3", "clipping_3_switch");
        hashMap.put("shape_type_4", "clipping_4_switch");
        hashMap.put("shape_type_5", "clipping_5_switch");
        hashMap.put("shape_type_6", "clipping_6_switch");
        hashMap.put("shape_type_7", "clipping_7_switch");
        hashMap.put("shape_type_8", "clipping_8_switch");
        hashMap.put("shape_type_9", "clipping_9_switch");
        hashMap.put("shape_type_10", "clipping_10_switch");
        hashMap.put("shape_type_11", "clipping_11_switch");
        // pattern line
        hashMap.put("solid", "clipping_stroke_switch");
        hashMap.put("dashed", "clipping_dot_switch");
        // zoom controller
        hashMap.put("sub_control", "preview_scale");
        // thickness bar
        hashMap.put("thickness_bar_but", "bar_but_size");
        // crop buttons
        hashMap.put("xscale_off", "crop_button_horizon");
        hashMap.put("yscale_off", "crop_button_vertical");
        ClippingManager.setImageNames(hashMap);

        // Sizes
        Rect rect = this.controller.getViewRect();
        HashMap<String, AGSize> sizeHashMap = new HashMap<String, AGSize>();
        sizeHashMap.put("shape_type", new AGSize(GlobalResource.getPxInt(45f), GlobalResource.getPxInt(45f)));
        sizeHashMap.put("tab_button", new AGSize(GlobalResource.getPxInt(55f), GlobalResource.getPxInt(40f)));
        sizeHashMap.put("bottom_bar_button", new AGSize(GlobalResource.getPxInt(40f), GlobalResource.getPxInt(40f)));
        sizeHashMap.put("bottom_bar", new AGSize(GlobalResource.getPxInt(0f), GlobalResource.getPxInt(48f)));
        sizeHashMap.put("function_bar", new AGSize(GlobalResource.getPxInt(0f), GlobalResource.getPxInt(49f)));
        sizeHashMap.put("control_button", new AGSize(GlobalResource.getPxInt(35f), GlobalResource.getPxInt(28f)));
        sizeHashMap.put("image_display_size", new AGSize(rect.width(), rect.height()));
        ClippingManager.setSizes(sizeHashMap);

        // Basic Settings
        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("class_name", EditActivity.class);
        settings.put("image_zoom_view_class_name", ImageZoomView.class);
        settings.put("return_class_name", this.getClass().getName());
        settings.put("bottom_bar_bg", Color.parseColor("#070707"));
        settings.put("background_bg", UIColor.UIPointColorType.ACTION_BACKGROUND.asColor());
        settings.put("control_view_bg", UIColor.UIPointColorType.COLLAGE_ACTION_OVERLAY_BACKGROUND.asColor());
        settings.put("crop_type_view_bg", UIColor.UIPointColorType.COLLAGE_ACTION_OVERLAY_BACKGROUND.asColor());

        ClippingManager.setOptions(settings);
    }


    /**
     * Places the colour-picker indicator over the colour strip at the picked x position, shifted
     * left by 38 % of its width and half its height above the strip. x is clamped between half an
     * indicator width left of the strip and one width past its right edge.
     */
    private void setIndicatorPosition(View v) {

        // Position.

        Rect poolRect = new Rect();
        v.getGlobalVisibleRect(poolRect);

        float x = poolRect.left + ((TextSeekbarSpoidView)v).spoideX - spoid_indicator.getWidth() * 0.38f;
        float y = poolRect.top - spoid_indicator.getHeight() / 2;

        if (x < poolRect.left - spoid_indicator.getWidth() / 2) {
            x = poolRect.left - spoid_indicator.getWidth() / 2;
        } else if (x > poolRect.right + spoid_indicator.getWidth()) {
            x = poolRect.right + spoid_indicator.getWidth();
        }


        // Below API 11 the position goes into margins, because setX and setY are unavailable.
        if (Common.API_VERSION < 11) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spoid_indicator.getLayoutParams();
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            spoid_indicator.setLayoutParams(params);
        } else {
            spoid_indicator.setX(x);
            spoid_indicator.setY(y);
        }


        spoid_indicator.setCurrentColor(((TextSeekbarSpoidView) v).pixel_cur);
        spoid_indicator.invalidate();


        // Only the background colour strip applies the colour at once. The picked pixel is stored
        // as its integer string and as "#RRGGBB " (for example 0xFF336699 becomes "#336699 "),
        // then the background is redrawn and reset is enabled.
        if (v.getId() == R.id.bg_spoidview) {
            this.controller.changeLayoutBackground(
                    Layout.LayoutBGType.Color,
                    Integer.toString(((TextSeekbarSpoidView) v).pixel_cur),
                    -1,
                    String.format("#%06X", 0xFFFFFF & ((TextSeekbarSpoidView) v).pixel_cur) + " ");
            this.controller.refreshBackground();

            subviewController.setAdjustResetButtonEnabled(true);
        }
    }



    /**
     * Shows or removes the indicator; GONE frees its layout space.
     */
    private void setIndicatorShownState(boolean isShown) {
        if (isShown) {
            spoid_indicator.setVisibility(View.VISIBLE);
        } else {
            spoid_indicator.setVisibility(View.GONE);
        }
    }




    /**
     * Builds the first layout view and fills its slots, then waits for the first layout pass to
     * choose how the layout appears. It uses subviewController and deco_layout, so it must run
     * after onCreate and layoutAreaSetting.
     */
    private void setLayoutArea() {

        subviewController.initShuffleTapHere(this);

        layout_area = (RelativeLayout) findViewById(R.id.layout_area);
        // layout_area consumes every touch, and a finger-up anywhere in it closes the filter-apply
        // sub-menu.
        layout_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (bottomMenuController != null) {
                        bottomMenuController.closeFilterApplySubMenu(null);
                    }
                }

                return true;
            }
        });
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) layout_area
                .getLayoutParams();
        // Sized to the frame area with the main bottom menu open.
        rp.height = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.Main).height();
        layout_area.setLayoutParams(rp);

        // Slot image keys must be assigned from the gallery selection before the controller is
        // created, so the new layout view draws the right images.
        setPreviewBitmapFromGallery();
        controller = LayoutViewControllerCreator.createLayoutView(this.getApplicationContext(), LayoutManager.sharedInstance().getCurrentLayout());
        controller.setDelegate(this);
        controller.setEditArea(this);

        // 첫 레이아웃이 끝난 뒤에 표시
        controller.view.setVisibility(View.INVISIBLE);


        // Index 0 keeps the layout under the banner and zoom views added later.
        layout_area.addView(controller.wrapView, 0);

        rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);

        controller.wrapView.setLayoutParams(rp);


        controller.refreshBackground();
        controller.refreshViewSize();

        bottomMenuController.initSubLayout(this, controller);
        bottomMenuController.editSubLayoutBG.setTextInfoListener(this);
        bottomMenuController.editSubLayoutFrame.setTextInfoListener(this);

        // The frame sub-menu is shown on the frame page for every layout type except magazine.
        if (current_main_page == EditMode.Frame
                && LayoutManager.sharedInstance().getCurrentLayout()
                .getType() != Layout.LayoutType.Magazine) {
            bottomMenuController.setMainSubMenuVisibility(R.id.menu_frame, View.VISIBLE);
        }

        deco_layout.setController(this, controller);
        deco_layout.text_layout.setTextInfoListener(this);
        refreshDecoLayout();



        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.main_menu_layout);
        // Text editing height is the screen minus the main menu.
        int textHeight = edit_activity_base_layout.getHeight()
                - menuLayout.getHeight();
        deco_layout.text_layout.setTextViewHeight(textHeight);

        spoid_indicator = (TextSeekbarSpoidView_Indicator) findViewById(R.id.spoid_indicator);

        text_info = (TextView) findViewById(R.id.text_info);
        text_info.setShadowLayer(1.5f, 0, 0, Color.argb(204, 0, 0, 0));


        // Runs once after the first layout pass: blocks touches, sets the decoration clip area,
        // fits magazines, syncs magazine attachments, and installs the executor that chooses the
        // appear path once the slots refresh.
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        OSVersionException
                                .removeOnGlobalLayoutListener(controller.view,
                                        this);


                        // 전체 터치 동작 막음
                        mainTouchBlock(true, TouchBlockArea.ALL);


                        // The clip area needs the measured layout size, which is only known at
                        // this point.
                        controller.refreshDecoLayoutClipArea();

                        final Layout currentLayout = LayoutManager
                                .sharedInstance().getCurrentLayout();

                        if (currentLayout.getType() == Layout.LayoutType.Magazine) {

                        bottomMenuController
                                .refreshLayoutViewScale(false, 0, false);

                        }

                        // Attachments change only when the layout name differs from the previous
                        // session's.
                        if (!previousLayoutName
                                .equalsIgnoreCase(currentLayout.getName())) {
                            deco_layout.stamp_layout
                                    .removeAllMagazineAttachments();

                        if (currentLayout.getType() == Layout.LayoutType.Magazine) {

                            deco_layout.stamp_layout
                                    .addMagazineAttachments(currentLayout
                                            .getMagazineAttachments());
                        }
                        }

                        controller
                                .setExecutorForSlotRefreshFinish(new Executor() {

                                    @Override
                                    public void execute() {

                                        // Slots start from their original positions with drawing
                                        // cache off, so the first draw reflects new images.
                                        SlotManager
                                                .sharedInstance()
                                                .allSlotSetOriginalPosition();
                                        SlotManager
                                                .sharedInstance()
                                                .setSlotDrawingCache(false);

                                        final Layout.LayoutType layoutType = currentLayout
                                                .getType();
                                        final String layoutName = currentLayout
                                                .getName();

                                        SlotManager
                                                .sharedInstance()
                                                .refreshSlotsWithNewImage();

                                        // Frame and magazine slots with new images are hidden so
                                        // the appear animation can reveal them; free collages and
                                        // stitches keep theirs visible.
                                        if (layoutType != Layout.LayoutType.Collage && layoutType != Layout.LayoutType.Stitch) {
                                            SlotManager
                                                    .sharedInstance()
                                                    .hideSlotsWithNewImage();
                                        }

                                        // Shuffle is offered as soon as one slot holds an image.
                                        boolean shuffleMode = LayoutManager
                                                .sharedInstance().countImageFilledSlotFromCurrentLayout() > 0;
                                        subviewController
                                                .setShuffleButtonEnabled(shuffleMode);

                                        // Reset button state comes from a static flag, so it
                                        // carries over from earlier in the session.
                                        subviewController
                                                .setAdjustResetButtonEnabled(SubviewController.getAdjustResetButtonEnableStatus());
                                        // On the frame page the shuffle and reset buttons fade in;
                                        // the shuffle hint is suppressed on the first photo load.
                                        if (current_main_page == EditMode.Frame) {
                                            subviewController.setShuffleButtonHidden(false, true, !isPictureLoadFirst);
                                        subviewController
                                                .setAdjustResetButtonHidden(
                                                        false, true);
                                        }

                                        // 이전 레이아웃과 다르면 줌을 초기화하고 등장 애니메이션
                                        if (!previousLayoutName
                                                .equalsIgnoreCase(layoutName)) {

                                            // A different layout starts with every slot's zoom
                                            // reset.
                                            SlotManager.sharedInstance()
                                                    .allSlotZoomReset();

                                            // 1. 매거진
                                            if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                                                // Magazine: becomes visible, prepares its appear
                                                // animation once, and plays it 500 ms later;
                                                // afterViewAppear runs when it ends.
                                                controller.view.setVisibility(View.VISIBLE);


                                                // 애니메이션 하기 전에 딱 한 번 있어야하는
                                                // 프로세스
                                                controller
                                                        .willAnimateAppear();
                                                Handler mHandler = new Handler() {
                                                    @Override
                                                    public void handleMessage(
                                                            Message msg) {
                                                        controller
                                                                .animateAppear(new Executor() {

                                                                    @Override
                                                                    public void execute() {

                                                                        afterViewAppear(currentLayout);

                                                                    }
                                                                });



                                                    };
                                                };

                                                mHandler.sendEmptyMessageDelayed(
                                                        0, 500);
                                            }

                                            // 2. 콜라쥬, 스티치
                                            else if (currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {

                                                // Stitch views are not made visible here.
                                                if (currentLayout.getType() != Layout.LayoutType.Stitch) {
                                                controller.view
                                                        .setVisibility(View.VISIBLE);
                                                }
                                                afterViewAppear(currentLayout);



                                            }

                                            // 3. 그 외 레이아웃
                                            else {
                                                // 레이아웃 스케일 애니메이션

                                                viewScaleAppearAnimation(currentLayout);

                                            }
                                        } else {


                                            // Same layout as before: the view appears without an
                                            // entrance animation.
                                            if (currentLayout.getType() != Layout.LayoutType.Stitch) {
                                            controller.view
                                                    .setVisibility(View.VISIBLE);
                                            }

                                            afterViewAppear(currentLayout);

                                        }

                                    }
                                });

                        // The executor is installed before this refresh so the refresh can run it.
                        controller.refreshView();



                        controller.wrapView.setEventDelegate(EditActivity.this);



                        // When requested by the caller, the frame menu's name is briefly shown at
                        // the top.
                        if (getIntent().hasExtra("ShouldShowNavi")
                                && getIntent().getExtras().getBoolean("ShouldShowNavi")) {
                            final int MENU_FRAME = R.id.menu_frame;
                            naviToggle(MENU_FRAME);
                        }

                        DecoLayout.setInteractionEnabled(true);

                        // From here on back presses, clean-up and menu switches are accepted.
                        isBackEnabled = true;
                        }
                });
    }


    /**
     * Tablets keep several panels open at once; switching menus closes the sticker shop (unless
     * switching to stickers) and the save size panel (unless switching to save).
     */
    private void setOffSubLayoutForTablet(int resId) {
        if (GlobalFeature.getScreenType().isTablet()) {
            if (deco_layout.isShownStampShop()
                    && resId != R.id.menu_stamp) {
                deco_layout.setOffStampShop();
            }
            if (saveMenuController.isSaveSizeShown() && resId != R.id.menu_save) {
                bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveSizeLayout(false);
            }
        }
    }


    /**
     * Loads an 800 px preview for a background photo; null when it cannot be decoded, in which
     * case onNewIntent shows no crop UI.
     */
    private ImageSet setPreviewBitmapForBG(PictureInfo info) {
        int target = 800;
        Bitmap img = GalleryUtils.getPreviewFromPath(getApplicationContext(), target, info);
        if (img == null) return null;
        return new ImageSet(info, img, null);
    }



    private void setPreviewBitmapFromCamera(final PictureInfo pictureInfo) {
        // Loads a camera photo into its slot 500 ms after the result, with all touches blocked
        // until the layout has refreshed.
        edit_activity_base_layout.postDelayed(new Runnable() {
            @Override
            public void run() {


                // 슬롯 애니메이션 시작에 전체 터치 동작 막음


                mainTouchBlock(true, TouchBlockArea.ALL);

                // -1 means append: with 3 filled slots the photo goes into slot 3, the first slot
                // after them.
                int snum = IntentUtil.slotNumberForCameraIntent;
                if (snum == -1) {
                    snum = SlotManager.sharedInstance().countImageFilledSlot();
                }

                final int slotNumber = snum;
                final SlotView sv = SlotManager.sharedInstance().getSlot(
                        slotNumber);

                // Key of the image being replaced; 0 means the slot was empty.
                int oldKey = sv.getImageKey();

                int imageViewSize = Common.getPreviewSize();
                Bitmap img = GalleryUtils.getPreviewFromPath(
                        getApplicationContext(), imageViewSize, pictureInfo);

                Bitmap editImg = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), pictureInfo);

                ImageSet imageSet = new ImageSet(pictureInfo, img, editImg);
                // The ImageSet is marked old before it is added to the image manager.
                imageSet.makeOld();
                int imageKey = ImageManager.sharedInstance().addImage(imageSet);
                // oldKey 가 0이면 현재 slot에 이미지를 업로드 하는 경우 -> remove할 key 없음
                if (oldKey != 0) {
                    // The old image is released, and a collage slot drops its deco control view so
                    // a fresh one can be made for the new photo.
                    ImageManager.sharedInstance().removeImage(oldKey);
                    if (sv.getCollageSlot() != null) {
                        DecoLayout.deco_list.remove(sv.getCollageSlot());
                        sv.setCollageSlot(null);
                    }
                }

                sv.setImageKey(imageKey);

                // Free collages add the slot view first and refresh the image and decorations in
                // the completion.
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    controller.addNewSlotToView(slotNumber, new Executor() {
                        @Override
                        public void execute() {
                            sv.refreshImage();
                            controller.refreshView();
                            deco_layout.addDecoItems(controller);
                        }
                    });

                } else if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {

                    // Stitch adds the slot, then after 500 ms scrolls over 800 ms: to the end when
                    // the photo is the last filled slot, otherwise to the slot's position.
                    controller.addNewSlotToView(slotNumber, null);
                    controller.refreshView();
                    sv.refreshImage();

                    controller.view.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (slotNumber == SlotManager.sharedInstance().countImageFilledSlot() - 1) {
                                controller.view.stitchScrollToLast(800, null);
                            } else {
                                controller.view.stitchScrollTo(
                                        -sv.getY(),
                                        800, null);
                            }

                        }
                    }, 500);
                } else {
                    controller.refreshView();
                    sv.refreshImage();
                }

                // 로딩하고 바텀탭 및 상단 버튼 활성화
                edit_activity_base_layout
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {

                                    // Runs once after the next layout: refreshes the layout,
                                    // unblocks touches and enables shuffle when any slot is
                                    // filled.
                                    @Override
                                    public void onGlobalLayout() {
                                        OSVersionException
                                                .removeOnGlobalLayoutListener(
                                                        edit_activity_base_layout,
                                                        this);
                                        if (controller != null) {
                                            controller.refreshView();
                                        }
                                        mainTouchBlock(false, TouchBlockArea.ALL);

                                        boolean shuffleMode = LayoutManager
                                                .sharedInstance().countImageFilledSlotFromCurrentLayout() > 0;
                                        subviewController
                                                .setShuffleButtonEnabled(shuffleMode);
                                    }
                                });

            }
        }, 500);
    }


    private void setPreviewBitmapFromGallery() {
        // 이미지 불러오기 취소시 기존에 작업하던 이미지들은 삭제 되지 않도록 해야한다.
        if (GalleryUtils.cancelled) {
            // A cancelled gallery visit clears its selection before the loop, so the loop sees no
            // cells and the slots keep their current images.
            GalleryUtils.cancelled = false;
            GalleryUtils.bucket_list.clear();
            GalleryUtils.picture_list.clear();
            for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
                GalleryUtils.cell_list.get(i).clear();
            }
            GalleryUtils.cell_list.clear();
            GalleryUtils.selected_folder = -1;
        }

        boolean isLayoutBackground = false;

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        // Free collages and stitches drop empty slots before matching cells to slots.
        if (layout.getType() == Layout.LayoutType.Collage || layout.getType() == Layout.LayoutType.Stitch)
            SlotManager.sharedInstance().removeEmptySlots();

        // Cell i of the gallery selection is matched to slot i in order.
        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            SlotView slotView = SlotManager.sharedInstance().getSlot(i);

            int prevKey = slotView.getImageKey();
            int currKey = GalleryUtils.cell_list.get(i).getImageKey();
            // A slot that already holds the same non-zero key is left untouched.
            if (prevKey == currKey && currKey != 0)
                continue;

            // A different key replaces the old image, so the old image and any collage control
            // view are released.
            if (prevKey != 0 && prevKey != currKey) {
                ImageManager.sharedInstance().removeImage(prevKey);

                if (slotView.getCollageSlot() != null) {
                    DecoLayout.removeDecoItem(slotView.getCollageSlot());
                    slotView.setCollageSlot(null);
                }
            }

            // Key 0 with a picture path is a newly picked photo: preview and filter thumbnail are
            // loaded and registered, and isLayoutBackground records that new photos were loaded.
            if (currKey == 0 && GalleryUtils.cell_list.get(i).hasPicturePath()) {
                Bitmap preview = GalleryUtils.getPreviewFromPath(this.getApplicationContext(), i);
                PictureInfo pictureInfo = GalleryUtils.cell_list.get(i).getPictureInfo();
                Bitmap stamp = GalleryUtils.getThumbFromPathForFilter(this.getApplicationContext(), pictureInfo);
                ImageSet imageSet = new ImageSet(pictureInfo, preview, stamp);
                currKey = ImageManager.sharedInstance().addImage(imageSet);

                isLayoutBackground = true;
            }

            slotView.setImageKey(currKey);
        }

        // 사진 최초 선택 확인
        SharedPreferences pref = GlobalPreferences.getSharedPreferences(this);
        // The first-load experience is used only when new photos arrived and the preference has
        // not been cleared.
        if (pref.getBoolean("isPictureLoadFirst", true) && isLayoutBackground) {
            this.isPictureLoadFirst = true;
        }

        // The gallery's static selection is always cleared, so the next gallery visit starts
        // empty.
        GalleryUtils.bucket_list.clear();
        GalleryUtils.picture_list.clear();
        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            GalleryUtils.cell_list.get(i).clear();
        }
        GalleryUtils.cell_list.clear();
        GalleryUtils.selected_folder = -1;

        // Empty slots are removed again, since some cells may have left slots without an image.
        if (layout.getType() == Layout.LayoutType.Collage || layout.getType() == Layout.LayoutType.Stitch)
            SlotManager.sharedInstance().removeEmptySlots();
    }


    /**
     * Sends analytics through GlobalLog when saving: layout type and name, frame adjustments that
     * differ from their defaults, background type, per-text style and font details, per-sticker
     * category, and the save quality.
     */
    private void setSaveFlurryEvent(final LayoutSaveImageCreator.SaveQuality saveQuality) {
        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        if (layout.getType() == Layout.LayoutType.Magazine) {
            // magazine open count
            String magazineName = layout.getFlurryName();
            Map<String, String> params = GlobalLog.getParams("AllMagazines", magazineName);
            GlobalLog.logEvent("Magazine", params);
        } else {
            // collage create count
            if (layout.getType() == Layout.LayoutType.Collage) {
                // Free collage and frame layouts also log the ratio with two decimals, so 1.333
                // becomes "1.33"; stitches do not.
                Map<String, String> params = GlobalLog.getParams("Type", "FreeStyle");
                GlobalLog.logEvent("Collage", params);

                String ratio = String.format("%.2f", layout.getRatio());
                GlobalLog.logEvent("Collage", GlobalLog.getParams("Ratio", ratio));
            } else if (layout.getType() == Layout.LayoutType.Stitch) {
                Map<String, String> params = GlobalLog.getParams("Type", "Stitch");
                GlobalLog.logEvent("Collage", params);
            } else {
                Map<String, String> params = GlobalLog.getParams("Type", "Frames");
                GlobalLog.logEvent("Collage", params);

                String ratio = String.format("%.2f", layout.getRatio());
                GlobalLog.logEvent("Collage", GlobalLog.getParams("Ratio", ratio));
            }

            // collage frame adjustment count
            if (layout.getRoundness() != layout.getDefaultRoundness() && layout.getType() != Layout.LayoutType.Collage)
                GlobalLog.logEvent("Collage", GlobalLog.getParams("FrameAdjustment", "Roundness"));

            // Roundness and spacing adjustments are not logged for free collages; margin and
            // shadow are logged for every non-magazine type.
            if (layout.getBorderSpacing() != layout.getDefaultBorderSpacing() && layout.getType() != Layout.LayoutType.Collage)
                GlobalLog.logEvent("Collage", GlobalLog.getParams("FrameAdjustment", "Spacing"));

            if (layout.getBorderMargin() != layout.getDefaultBorderMargin())
                GlobalLog.logEvent("Collage", GlobalLog.getParams("FrameAdjustment", "Margin"));

            if (layout.getShadowStrength() != layout.getDefaultShadowStrength())
                GlobalLog.logEvent("Collage", GlobalLog.getParams("FrameAdjustment", "Shadow"));

            // collage frame count
            String layoutName = layout.getFlurryName();
            GlobalLog.logEvent("CollageFrames", GlobalLog.getParams("AllFrames", layoutName));

            // collage background count
            Layout.LayoutBGType backgroundType = layout.getBackgroundType();
            // Colour and pattern backgrounds also log which colour or pattern was used.
            GlobalLog.logEvent("CollageBackground", GlobalLog.getParams("Type", backgroundType.asFlurryString()));

            if (backgroundType == Layout.LayoutBGType.Color) {
                GlobalLog.logEvent("CollageBackground", GlobalLog.getParams("Colors", layout.getBackgroundDetail()));
            } else if (backgroundType == Layout.LayoutBGType.Pattern) {
                GlobalLog.logEvent("CollageBackground", GlobalLog.getParams("Patterns", layout.getBackgroundDetail()));
            }
        }

        // Text & Stamp.
        GlobalLog.performSafety(new Runnable() {
            // Runs inside GlobalLog.performSafety.
            @Override
            public void run() {

                // Text layout.
                if (DecoLayout.text_layout.decoControlView != null) {
                    if (DecoLayout.text_layout.decoControlView.decoItemList != null) {
                        for (int i = 0; i < DecoLayout.text_layout.decoControlView.decoItemList.size(); i++) {
                            // Each item in the text layout's list is cast to DecoView to read its
                            // line manager and the options applied to it.
                            DecoView decoView = (DecoView) DecoLayout.text_layout.decoControlView.decoItemList.get(i);
                            TextLineManager textLineManager = decoView.getTextLineManager();

                            HashMap<String, Object> appliedTextOptions = decoView.getAppliedTextOptions();

                            Map<String, String> paramMap = new HashMap<>();

                            // Extra.
                            if (textLineManager.getLetterSpacingProgress() != 0) {
                                // Extra style events go out only for values changed from neutral:
                                // non-zero spacing and opacity other than 255.
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "CharacterSpacing"));
                            }
                            if (textLineManager.getLineSpacingProgress() != 0) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "LineSpacing"));
                            }
                            if (textLineManager.getTextOpacity() != 255) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "Opacity"));
                            }
                            if (decoView.getAlign() == DecoView.TextAlign.LEFT) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignLeft"));
                            } else if (decoView.getAlign() == DecoView.TextAlign.CENTER) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignCenter"));
                            } else if (decoView.getAlign() == DecoView.TextAlign.RIGHT) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignRight"));
                            }

                            // Color.
                            TextLineManager.ColorType colorType = textLineManager.getTextColorType();
                            // A colour-button index of -1 means the rainbow picker was used;
                            // otherwise the actual colour is logged as "#RRGGBB", with alpha
                            // masked off.
                            if (colorType == TextLineManager.ColorType.SIMPLE_COLOR) {
                                boolean useRainbowPicker = false;

                                String key = "Color_Button_Index";
                                if (appliedTextOptions.containsKey(key) && (Integer) appliedTextOptions.get(key) == -1) {
                                    paramMap.put("FontColor", "ColorPalette");
                                    useRainbowPicker = true;
                                }

                                if (!useRainbowPicker) {
                                    String fontColor = String.format("#%06X", 0xFFFFFF & textLineManager.getTextColor());
                                    paramMap.put("FontColor", fontColor);
                                }
                            } else {
                                // Pattern colours are logged as "Pattern N", using the stored
                                // pattern number.
                                String fontColor = String.format("Pattern %d", appliedTextOptions.get("Color_Pattern_Number"));
                                paramMap.put("FontColor", fontColor);
                            }

                            // Shadow & Stroke.
                            if (textLineManager.isShadow()) {
                                // Shadow logs its kind as an event and its colour in the combined
                                // parameters.
                                if (textLineManager.isShadowSoft()) {
                                    // Soft shadow.
                                    GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "SoftShadow"));
                                } else {
                                    // Solid shadow.
                                    GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "SolidShadow"));
                                }

                                String shadowColor = String.format("#%06X", 0xFFFFFF & textLineManager.getTextShadowColor());
                                paramMap.put("ShadowColor", shadowColor);
                            }
                            if (textLineManager.isStroke()) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "Stroke"));

                                String strokeColor = String.format("#%06X", 0xFFFFFF & textLineManager.getTextStrokeColor());
                                paramMap.put("StrokeColor", strokeColor);
                            }

                            // Label.
                            if (!textLineManager.isLabel()) {
                                // Labels are logged as NoLabel, "Pattern N" or ColorPalette.
                                paramMap.put("Labels", "NoLabel");
                            } else {
                                if (textLineManager.isLabelPattern()) {
                                    String labels = String.format("Pattern %d", appliedTextOptions.get("Label_Button_Index"));
                                    paramMap.put("Labels", labels);
                                } else {
                                    paramMap.put("Labels", "ColorPalette");
                                }
                            }

                            // Text Label Opacity & Shadow.
                            if (textLineManager.getTextLabelOpacity() != 255) {
                                // 255 is treated as the untouched value for label opacity and
                                // label shadow.
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("LabelStyle", "Opacity"));
                            }
                            if (textLineManager.getTextLabelShadow() != 255) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("LabelStyle", "Shadow"));
                            }

                            // Input type.
                            int lineCount = textLineManager.getLineCount();
                            // A single line counts as OneLine, anything else as MultiLine.
                            paramMap.put("InputType", lineCount == 1 ? "OneLine" : "MultiLine");

                            // Fonts.
                            String preLoad = "/system/fonts/";
                            // System font paths lose their directory prefix and extension:
                            // "/system/fonts/Roboto-Regular.ttf" becomes "Roboto-Regular".
                            String fontName = textLineManager.getFontName().replace(preLoad, "");

                            // Font name without extension.
                            int index = fontName.indexOf(".");
                            if (index == -1) {
                                paramMap.put("AllFonts", fontName);
                            } else {
                                paramMap.put("AllFonts", fontName.substring(0, index));
                            }

                            // Send.
                            GlobalLog.logEvent("Text_All", paramMap);
                        }
                    }
                }

                // Stamp layout.
                for (int i = 0; i < DecoLayout.deco_list.size(); i++) {

                    // Check deco type is STAMP.
                    if (DecoLayout.deco_list.get(i).item_type == 200) {
                        // Items with item_type 200 are cast to StampControlView to read their
                        // sticker info.
                        StampInfo stampInfo = ((StampControlView) DecoLayout.deco_list.get(i)).getStampInfo();

                        // Check photo stamp & magazine stamp.
                        if (stampInfo.isMagazineItem() || stampInfo.isPhotoStamp()) {
                            // Magazine attachments and photo stickers are not part of the sticker
                            // catalogue, so they are skipped.
                            continue;
                        }

                        // Send event.
                        String stampCategory = stampInfo.getString("categoryFlurry");
                        String sourcePath = stampInfo.getString("sourcePath");
                        Map<String, String> params = GlobalLog.getParams("Category", stampCategory, "AllStickers", sourcePath);
                        GlobalLog.logEvent("Stickers_All", params);

                        // Send event by category.
                        int stampCategoryNumber = Integer.valueOf(stampInfo.getString("categoryNumber"));
                        // Category numbers are grouped in tens: 7 goes to StickersCategory_01, 14
                        // to _02, and 20 or above to _03.
                        String categoryName;
                        if (stampCategoryNumber < 10) {
                            categoryName = "StickersCategory_01";
                        } else if (stampCategoryNumber < 20) {
                            categoryName = "StickersCategory_02";
                        } else {
                            categoryName = "StickersCategory_03";
                        }

                        Map<String, String> stampParams = GlobalLog.getParam(stampCategory, sourcePath);
                        GlobalLog.logEvent(categoryName, stampParams);
                    }
                }
            }
        });

        //Save menu
        GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("SaveQuality", saveQuality.asFlurryString()));
    }


    /**
     * Only the SD card dialog is handled. Its single OK button cleans up, finishes and kills the
     * process, so there is no way back into the editor from it.
     */
    private void showDialog(final Common.DialogIndex dialogIndex) {
        if (dialogIndex == Common.DialogIndex.SDCard) {
            GlobalControl.showPositiveDialog(
                    GlobalResource.getString("and_main_sdcard_title"),
                    GlobalResource.getString("and_main_sdcard_msg"),
                    GlobalResource.getString("ok"),
                    new Runnable() {
                        @Override
                        public void run() {
                            cleanUp();
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
        }
    }


    /**
     * Shows a thank-you dialog with one OK button; onResume calls it once after the quick filter
     * layout reports a confirmed filter, and then clears that flag.
     */
    private void showDialogCompleteInstagram() {
        String msg = GlobalResource.getString("thank_you");
        FragmentBase.showDialog(getBaseContext(), msg, null, GlobalResource.getString("ok"),
                null, null, null);
    }


    /**
     * Does nothing without a tutorial layout, or once the guide no longer needs the favourite
     * tutorial.
     */
    private void showHideFavoriteTutorial(final boolean shouldShow, boolean animation, boolean reset) {
        if (guideFilterFavoriteTutorialLayout == null) { return; }

        if (GuideTutorialLayout.needsToShowTutorial(GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY)) {
            guideFilterFavoriteTutorialLayout.showHideLayout(shouldShow, animation, reset);
        }
    }


    private void showInAppBanner(boolean shouldShortMargin) {
        // The banner is made visible and marked shown before it fades to full alpha over 0.3 s.
        subscriptionBannerLayout.setVisibility(View.VISIBLE);
        subscriptionBannerLayout.setShown(true);

        // The value becomes the banner's bottom margin: 10 dp near the bottom bar (stickers,
        // filter banner) or 100 dp otherwise.
        int bannerTopMargin = GlobalResource.getPxInt(shouldShortMargin ? 10 : 100);

        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) subscriptionBannerLayout.getLayoutParams();
        bannerParams.bottomMargin = bannerTopMargin;
        subscriptionBannerLayout.setLayoutParams(bannerParams);

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animatorList) {
                vvhs.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(1)));
            }
        });
    }


    /**
     * Opens the crop UI for a picked background photo, framed to the layout's aspect ratio. Apply
     * installs the cropped bitmap as an image background and enables reset; apply and cancel both
     * dismiss the UI and then close the background sub-menu.
     */
    private void showPhotoBGCropUI(final ImageSet crop) {
        float layoutRatio = controller.layout.getRatio();
        photoBGCropUIController = new PhotoBGCropUIController(this, edit_activity_base_layout, layoutRatio,
                crop);
        photoBGCropUIController.setDelegate(new PhotoBGCropUIController.PhotoBGCropDelegate() {

            @Override
            public void onButtonClicked(boolean cancelled, final Bitmap imageBitmap) {
                if (!cancelled) {
                    // Apply background.
                    controller.changeLayoutBackground(Layout.LayoutBGType.Image, imageBitmap, -1, null);

                    // Refresh.
                    controller.refreshBackground();

                    // Enable adjust reset button.
                    subviewController.setAdjustResetButtonEnabled(true);
                }

                photoBGCropUIController.disappear(new Executor() {
                    @Override
                    public void execute() {
                        bottomMenuController.frameSubOff(bottomMenuController.getBottomBarSubBgButtonId());
                        photoBGCropUIController = null;
                    }
                });
            }
        });
    }


    private void showStickerCategory() {
        // The category layout and its listener are built once and kept; later calls only show it
        // again.
        if (stickerCategoryLayout == null) {
            // Lazy loading.
            stickerCategoryLayout = StickerCategoryLayout.newSharedCategoryLayout(this);
            stickerCategoryLayout.setOnStickerCategoryDelegate(new StickerCategoryLayout.OnStickerCategoryEventListener() {
                @Override
                public void onStickerCategoryCloseButtonClicked() {
                    stickerCategoryLayout.toggleLayoutState(false, false);
                }

                @Override
                public void onStickerCategoryInAppBannerClicked(StickerCategoryLayout stickerCategoryLayout) {
                    createAndShowSubscriptionLayout("Stickers", "moldiv.iap006.sticker");
                }

                @Override
                public void onStickerCategoryItemClicked(int categoryid, int stampIndex) {
                    // The sticker is added and the category closes after 0.3 s. Picking a premium
                    // sticker pops the banner if visible, or shows it with the short margin.
                    DecoLayout.stamp_layout.addStamp(getApplicationContext(), categoryid, stampIndex, new Runnable() {
                        @Override
                        public void run() {

                            // Close layout.
                            stickerCategoryLayout.toggleLayoutState(false, false);

                        }
                    }, 0.3f);

                    // In-app banner.
                    if (hasPremiumSticker() && subscriptionBannerLayout != null) {
                        // Pop banner.
                        if (subscriptionBannerLayout.isShown()) {
                            subscriptionBannerLayout.animatePopWithCompletion(null);
                        }

                        // Show banner.
                        else {
                            showInAppBanner(true);
                        }
                    }
                }
            });
            edit_activity_base_layout.addView(stickerCategoryLayout);
        }

        // Always opens the category view, capturing a blurred background first.
        toggleCategoryLayout(true);
    }


    /**
     * Uses a blurred screenshot of the editor as the category's background and brings the category
     * in front of everything before showing it.
     */
    private void showStickerCategoryLayoutWithCapture() {
        if (edit_activity_base_layout == null) { return; }

        // Captured bitmap.
        Bitmap capturedBitmap = takeScreenShot(true);

        // Menu layout heights (not used further).
        findViewById(R.id.menu_sub_layout).getHeight();
        findViewById(R.id.main_menu_layout).getHeight();

        // Notify.
        stickerCategoryLayout.bringToFront();
        stickerCategoryLayout.setBackgroundBitmap(capturedBitmap);
        stickerCategoryLayout.toggleLayoutState(false, true);

    }


    /**
     * On stitch layouts the selected decoration may be scrolled off screen. If so, the strip
     * scrolls over 600 ms until it is centred, and the action runs afterwards; otherwise the
     * action runs at once.
     */
    private void startAutoScroll(final EditMode curMode, DecoLayout.DecoItemMode decoMode) {

        final DecoLayout.DecoItemMode decoFinalMode = decoMode;

        final int current_index = deco_layout.getSelectedItemIndex(curMode);

        // REMOVE, COPY and STRAIGHTEN read the static current_main_page when they run; SCROLL uses
        // the mode passed in.
        final Executor executor = new Executor() {
            @Override
            public void execute() {
                if (decoFinalMode == DecoLayout.DecoItemMode.REMOVE) {
                    if (current_main_page == EditMode.Stamp) {
                        DecoLayout.stamp_layout.itemRemoveButton();
                    } else if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemRemoveButton();
                    }
                } else if (decoFinalMode == DecoLayout.DecoItemMode.COPY) {
                    if (current_main_page == EditMode.Stamp) {
                        DecoLayout.stamp_layout.itemCopyButton();
                    } else if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemCopyButton();
                    }
                } else if (decoFinalMode == DecoLayout.DecoItemMode.STRAIGHTEN) {
                    if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemHorizontalButton();
                    }
                    if (current_main_page == EditMode.Stamp) {
                        DecoLayout.stamp_layout.itemHorizontalButton();
                    }
                } else if (decoFinalMode == DecoLayout.DecoItemMode.SCROLL) {
                    // The SCROLL codes match those naviToggle uses for stickers and text.
                    if (curMode == EditMode.Stamp) {
                        deco_layout.changeMenuAnimation(200);
                    }
                    if (curMode == EditMode.Text) {
                        deco_layout.changeMenuAnimation(100);
                    }
                }
            }
        };

        // 선택된 아이템이 보이지 않으면 스크롤 후 실행
        if (!DecoLayout.deco_list.isEmpty() && current_index > -1) {
            // Visibility is tested at the horizontal centre of the visible strip, using the item's
            // y.
            Rect stitchRect = controller.view.getStitchShowingRect();
            boolean isDecoViewVisiable = true;
            float decoCenter;
            float offset;
            if (curMode == EditMode.Stamp) {
                decoCenter = DecoLayout.deco_list.get(current_index).getStampY();
                isDecoViewVisiable = stitchRect.contains(stitchRect.centerX(), (int) decoCenter);
                // Offset that centres the item vertically: item y 2000 with a layer height of 800
                // gives 1600, so the strip scrolls to -1600.
                offset = decoCenter - DecoLayout.deco_item_layout.getHeight()/2;
                if (!isDecoViewVisiable) {
                    controller.view.stitchScrollTo(-offset, 600, executor);
                    return;
                }
            } else if (curMode == EditMode.Text) {
                decoCenter = DecoLayout.deco_list.get(current_index).getStampY();
                isDecoViewVisiable = stitchRect.contains(stitchRect.centerX(), (int) decoCenter);
                offset = decoCenter - DecoLayout.deco_item_layout.getHeight()/2;
                if (!isDecoViewVisiable) {
                    controller.view.stitchScrollTo(-offset, 600, executor);
                    return;
                }

            }
        }
        // Runs at once when nothing is selected, there are no decorations, or the item is already
        // visible.
        executor.execute();
    }


    private Bitmap takeScreenShot(boolean blur) {
        // On tablets the save button is deselected before capture so the screenshot shows it
        // unselected.
        if (GlobalFeature.getScreenType().isTablet()) {
            ImageView titleView = (ImageView) findViewById(R.id.menu_save);
            titleView.setSelected(false);
        }

        // Decoration items are redrawn so the capture includes their latest state.
        DecoLayout.deco_item_layout.invalidate();

        if (blur) {

            return ImageLegacyEngine.getBlurredScreenShot(this, edit_activity_base_layout, 13, 13, 13, 0.5f);

        } else {

            // Full-resolution ARGB copy of the root view; the caller owns the bitmap (cleanUp
            // caches it, and the next cover or afterViewAppear recycles it).
            Bitmap bitmap = Bitmap.createBitmap(edit_activity_base_layout.getWidth(),
                    edit_activity_base_layout.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            edit_activity_base_layout.draw(canvas);

            return bitmap;
        }
    }


    /**
     * true captures and shows the category; false hides it.
     */
    private void toggleCategoryLayout(boolean isVisiable) {
        if (isVisiable) {
            showStickerCategoryLayoutWithCapture();
        } else {
            stickerCategoryLayout.toggleLayoutState(false, false);
        }
    }


    /**
     * Entrance for frame layouts: after 200 ms the view appears at 70 % scale and grows to full
     * size over 500 ms. isAnimationWorking blocks back and sub-menus meanwhile, and
     * afterViewAppear runs at the end.
     */
    private void viewScaleAppearAnimation(final Layout curLayout) {

        controller.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.view.setVisibility(View.VISIBLE);

                float startRatio = 0.7f;

                controller.view.setScaleX(startRatio);
                controller.view.setScaleY(startRatio);

                ViewScaleTranslateAnimation viewScaleAnimation = new ViewScaleTranslateAnimation(
                        controller.view, 1, 1,
                        controller.view.getX(), controller.view.getY());

                viewScaleAnimation.setDuration(500L);
                viewScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        afterViewAppear(curLayout);
                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                controller.view.startAnimation(viewScaleAnimation);
            }
        }, 200);
    }


    private void zoomInSelectedSlot() {
        // Lifts the selected slot out of the layout into a ZoomInSlotBaseView and animates it to
        // fill the current area, while the layout shrinks away. Touches stay blocked and slot taps
        // stay off until the zoom ends; zoomOutSelectedSlot reverses all of this.
        mainTouchBlock(true, TouchBlockArea.ALL);

    	// Shuffle and reset buttons hide while a slot is zoomed.
    	subviewController.setShuffleButtonHidden(true, true);
    	subviewController.setAdjustResetButtonHidden(true, true);


        final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        final Layout.LayoutType curLayoutType = currentLayout.getType();

        final int viewWidth = controller.view.getWidth(), viewHeight = controller.view.getHeight();

        // Shorter side of the layout view, used to turn relative border spacing into pixels.
        final int viewMinFill = viewWidth >= viewHeight ? viewHeight : viewWidth;

        // Padding every slot view carries on each side; its drawn image starts 20 px in.
        final int layoutSpacingOriginal = 20;

        SlotManager.sharedInstance().setSlotLongTouchEnabled(false);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

        SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

        // Shadow, interaction and drawing cache are turned off while the slot moves.
        currentSlotView.setShadowOn(false);
        currentSlotView.setInteractionEnabled(false);
        currentSlotView.setDrawingCache(false);
        float baseX = 0, baseY = 0, baseViewWidth = 0, baseViewHeight = 0;
        float outerSlotX = 0, outerSlotY = 0;  // 뷰의 위치계산

        PointF zoomedSlotBasePosition = null;
        int index = 0; // zoom된 slot의 index.

        // 부모 뷰 기준으로 SlotView 위치 계산
        RelativeLayout outerView = (RelativeLayout)currentSlotView.getParent();

        // The slot's position and its index among its siblings are taken before it is detached
        // from its parent.
        if(currentSlotView.getParent() != null) {
            baseX = outerView.getX();        // 부모의 시작좌표. 전체 슬롯화면에서의 좌표계산에 필요.
            baseY = outerView.getY();
            baseViewWidth = outerView.getWidth();   // 기본 너비
            baseViewHeight = outerView.getHeight(); // 기본 높이

            // 자식 뷰의 시작좌표는 해당뷰의 부모에서 부터라 20을 더해줌.
            outerSlotX = currentSlotView.getX() + layoutSpacingOriginal;
            outerSlotY = currentSlotView.getY() + layoutSpacingOriginal;
            // Stitch slot positions include the strip's scroll offset.
            if(curLayoutType == Layout.LayoutType.Stitch) {
                Point viewOffset = ((BaseViewStitch) controller.view).getOffset();
                outerSlotX += viewOffset.x;
                outerSlotY += viewOffset.y;
            }

            // The index is stored so zoom-out puts the slot back at the same drawing order.
            index = outerView.indexOfChild(currentSlotView);
            outerView.removeView(currentSlotView);

        }


        ZoomInSlotBaseView zoomInBaseView = new ZoomInSlotBaseView(this.getApplicationContext());

        // SlotManager holds the zoomed slot, base view and index so refreshZoomedSlotPosition,
        // orientation handling and zoom-out can find them.
        SlotManager.sharedInstance().setZoomedSlotView(currentSlotView);
        SlotManager.sharedInstance().setZoomedSlotBaseView(zoomInBaseView);
        SlotManager.sharedInstance().setZoomedSlotIndex(index);

        if(curLayoutType == Layout.LayoutType.Collage) {
            final CollageControlView collageSlot = currentSlotView.getCollageSlot();

            // Free-collage slots live inside a scaled, rotated control view; originScale converts
            // the 20 px padding into that view's space, so ratio 0.5 gives ceil(10) = 10 px.
            float originScale = DecoParentLayout.savedFrameRatio * collageSlot.getItemLoadRatio();
            int collageSpacing = (int)Math.ceil(layoutSpacingOriginal * originScale);

            float collageBorderMargin = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();
            RectF currentRect = new RectF(collageSlot.getItemRect());

            float baseX_new = currentRect.left + collageSpacing, baseY_new = currentRect.top + collageSpacing;
            // 2 px more comes off each side's size when the collage has no border margin.
            float baseViewWidth_new = currentRect.width() - (2 * collageSpacing) - (collageBorderMargin <= 0 ? 2 : 0);
            float baseViewHeight_new = currentRect.height() - (2 * collageSpacing) - (collageBorderMargin <= 0 ? 2 : 0);

            // The base view starts with the collage item's own scale and angle so the zoom begins
            // exactly where the item is drawn; tablets also apply the current configuration ratio.
            float outerScale = collageSlot.getScale();
            if(GlobalFeature.getScreenType().isTablet()) {
                outerScale *= DecoParentLayout.getCurrentConfigurationRatio();
            }

            float outerRotate = collageSlot.getAngle();
            currentSlotView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams collageZoomInBaseLayoutParams = new RelativeLayout.LayoutParams((int)baseViewWidth_new, (int)baseViewHeight_new);
            // Negative right and bottom margins equal to the size.
            collageZoomInBaseLayoutParams.rightMargin = -(int)baseViewWidth_new;
            collageZoomInBaseLayoutParams.bottomMargin = -(int)baseViewHeight_new;

            // 뷰의 위치설정
            zoomInBaseView.setLayoutParams(collageZoomInBaseLayoutParams);
            zoomInBaseView.setOriginalPosition(new PointF(baseX_new, baseY_new));
            zoomInBaseView.setBackgroundColor(Color.WHITE);

            layout_area.addView(zoomInBaseView);

            zoomInBaseView.setX(baseX_new);
            zoomInBaseView.setY(baseY_new);

            // 뷰의 이전상태
            zoomInBaseView.setScaleX(outerScale);
            zoomInBaseView.setScaleY(outerScale);
            zoomInBaseView.setRotation(outerRotate);

            // The starting scale and rotation are stored in the base view as well.
            zoomInBaseView.setCollageZoomInPrevStatus((int)baseX_new, (int)baseY_new, outerScale, outerRotate);

            zoomInBaseView.addView(currentSlotView);
            // The slot is centred inside the base and scaled to match how the collage item drew
            // it.
            currentSlotView.setX((baseViewWidth_new - currentSlotView.getWidth()) / 2.0f);
            currentSlotView.setY((baseViewHeight_new - currentSlotView.getHeight()) / 2.0f);

            currentSlotView.setScaleX(originScale);
            currentSlotView.setScaleY(originScale);

            // The layout shrinks to nothing over 900 ms; when that animation starts, the base view
            // begins its own zoom.
            ViewScaleTranslateAnimation wrapScaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 0, 0, 0, 0);
            wrapScaleAnimation.setDuration(900);

            wrapScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    // The collage item is hidden while its slot is shown zoomed.
                    collageSlot.setVisibility(View.INVISIBLE);

                    Rect decoRect = getCurrentArea(true);
                    float scaleWidth = decoRect.width() / baseViewWidth_new;
                    float scaleHeight = decoRect.height() / baseViewHeight_new;
                    // Fit scale into the profile area, the smaller ratio: area 1000 x 1400 with
                    // base 250 x 200 gives 4 and 7, so 4.
                    float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

                    float moveCenterX = decoRect.left + (decoRect.width() - baseViewWidth_new) / 2.0f;
                    float moveCenterY = decoRect.top + (decoRect.height() - baseViewHeight_new) / 2.0f;

                    currentSlotView.setScaleOfOuterView(scale);

                    // Rotates to 0, moves to the centred position and scales up over 1350 ms with
                    // deceleration.
                    ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(zoomInBaseView, 0, moveCenterX, moveCenterY, scale, scale);
                    anim.setInterpolator(new DecelerateInterpolator(0.8f));
                    anim.setDuration(1350);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Interaction and touch return only when the zoom completes.
                            currentSlotView.setInteractionEnabled(true);
                            currentSlotView.invalidate();

                            mainTouchBlock(false, TouchBlockArea.ALL);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    zoomInBaseView.startAnimation(anim);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The shrunken layout is hidden once its animation ends.
                    controller.wrapView.setVisibility(View.INVISIBLE);

                    Common.isAnimationWorking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            controller.wrapView.startAnimation(wrapScaleAnimation);
        } else {
            /**
             * 그외 경우
             */

            // 크기설정은 여기서 바로 해준다.
            int viewWidth_new = currentSlotView.getWidth() - layoutSpacingOriginal * 2;  // 기본 너비
            // Visible size of the slot without its 20 px padding on each side.
            int viewHeight_new = currentSlotView.getHeight() - layoutSpacingOriginal * 2;

            // Border spacing in pixels: spacing 0.5 on a 1000 px short side gives 50, and the full
            // spacing around the slot is 100.
            float currentLayoutSpacing = currentLayout.getBorderSpacing() * 0.1f * viewMinFill;
            float currentLayoutSpacingFull = currentLayoutSpacing * 2;
            int viewXFinal = (int) (baseX + (outerSlotX - currentLayoutSpacingFull / 2));
            int viewYFinal = (int) (baseY + (outerSlotY - currentLayoutSpacingFull / 2));
            // With no spacing the base is 2 px smaller, so layout edges do not show around it.
            int viewWidthFinal = (int) (viewWidth_new + currentLayoutSpacingFull) - (currentLayoutSpacingFull <= 0 ? 2 : 0);
            int viewHeightFinal = (int) (viewHeight_new + currentLayoutSpacingFull) - (currentLayoutSpacingFull <= 0 ? 2 : 0);

            // Magazine slots get 2 px more each way and use their element's zoom-in background
            // colour.
            if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                viewWidthFinal += 2; viewHeightFinal += 2;

                final ArrayList<MagazineElement> magazineElements
                        = LayoutManager.sharedInstance().getCurrentLayout().getMagazineElements();

                int selectedSlotNumber = SlotManager.sharedInstance().getCurrentSelectedSlotNumber();

                for(MagazineElement element : magazineElements) {
                    if(element.getSlotNumber() == selectedSlotNumber) {
                        currentSlotView.setSlotBackgroundColor(element.getBGColorForZoomIn());
                        break;
                    }
                }

            } else {

                // 배경 뷰와 그 안에서의 위치를 지정합니다.
                zoomInBaseView.setBGView(controller.view);
                // The base view draws the layout behind the slot, shifted so the slot's
                // neighbourhood lines up.
                zoomInBaseView.setBGPosition(new Point((int) (outerSlotX - currentLayoutSpacingFull / 2),
                        (int) (outerSlotY - currentLayoutSpacingFull / 2)));


                // For layouts clipped by an outside path, the path is scaled to the view, shrunk
                // inward by the outside margin (border margin x 0.15 x longer side, truncated) and
                // shifted, so the zoomed view keeps the same outer edge.
                if (currentLayout.isOutsideClipped()) {
                    float max = Math.max(controller.getViewRect().width(), controller.getViewRect().height());

                    float currentLayoutOutsideMargin =
                            (int) (currentLayout.getBorderMargin() * 0.15f * max) * 2 / 2.0f;

                    // Outside
                    RectF factor = new RectF(0, 0, controller.getViewRect().width(), controller.getViewRect().height());
                    SVGSmartPath svgSmartPath = new SVGSmartPath(currentLayout.getOutsideClippingPath());
                    svgSmartPath.fillInRect(factor);
                    svgSmartPath = svgSmartPath.createOffsetPath(
                            -currentLayoutOutsideMargin,
                            SVGSmartPath.PathJoinType.Round,
                            SVGSmartPath.PathEndType.Round,
                            2);
                    svgSmartPath.move(-currentLayoutOutsideMargin, -currentLayoutOutsideMargin);

                    zoomInBaseView.setClippingPath(svgSmartPath);
                    zoomInBaseView.setClippingPathOffset(currentLayoutOutsideMargin);
                }
            }

            // zoomed 용 RelativeLayout 을 새로 추가 합니다.
            if (zoomWrapView != null){
                // Any wrapper left from an earlier zoom is removed before a new one is made.
                ViewGroup parent = (ViewGroup) zoomWrapView.getParent();
                if (parent != null){
                    parent.removeView(zoomWrapView);
                }
                zoomWrapView = null;
            }

            zoomWrapView = new RelativeLayout(this);
            // Software layer with bitmap filtering applied to the zoom wrapper.
            zoomWrapView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
            RelativeLayout.LayoutParams zoomWrapParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            zoomWrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            zoomWrapView.setLayoutParams(zoomWrapParams);

            // 위치및 스케일 등을 적용시켜 줍니다.
            zoomWrapView.setTranslationX(controller.wrapView.getTranslationX());
            // The wrapper copies the wrap view's translation and scale so the zoom starts where
            // the slot appears on screen.
            zoomWrapView.setTranslationY(controller.wrapView.getTranslationY());
            zoomWrapView.setScaleX(controller.wrapView.getScaleX());
            zoomWrapView.setScaleY(controller.wrapView.getScaleY());

            layout_area.addView(zoomWrapView);

            // 줌인용 View의 사이즈를 조정합니다.
            RelativeLayout.LayoutParams zoomInBaseLayoutParams = new RelativeLayout.LayoutParams(viewWidthFinal, viewHeightFinal);
            // Negative right and bottom margins equal to the size, as in the collage branch.
            zoomInBaseLayoutParams.rightMargin = -viewWidthFinal;
            zoomInBaseLayoutParams.bottomMargin = -viewHeightFinal;
            zoomInBaseView.setLayoutParams(zoomInBaseLayoutParams);
            zoomWrapView.addView(zoomInBaseView);

            zoomInBaseView.setX(viewXFinal);
            zoomInBaseView.setY(viewYFinal);

            // The original position is stored as a fraction of the parent size, so zoom-out can
            // place the slot after a resize: x 300 in a 1200 px parent is 0.25.
            zoomedSlotBasePosition = new PointF(outerSlotX / baseViewWidth, outerSlotY / baseViewHeight);

            // Stitch인 경우 스크롤 오프셋을 빼서 컨텐츠 기준 위치를 구한다.
            if(curLayoutType == Layout.LayoutType.Stitch) {

                // Stitch slots stop scrolling their image and the location indicator hides during
                // the zoom.
                currentSlotView.setImageScrollingEnabled(false);
                controller.view.setStitchLocationIndicatorVisible(false);

                Point offset = ((BaseViewStitch) controller.view).getOffset();
                Rect stitchContentRect = ((BaseViewStitch)controller.view).getContentRect();

                // For stitches the fraction is taken relative to the content rectangle with the
                // scroll removed, so it stays valid after scrolling.
                float tempX = outerSlotX - offset.x - stitchContentRect.left;
                float tempY = outerSlotY - offset.y - stitchContentRect.top;

                zoomedSlotBasePosition = new PointF(tempX / stitchContentRect.width(), tempY / stitchContentRect.height());
            }

            zoomInBaseView.setOriginalPosition(zoomedSlotBasePosition);
            zoomInBaseView.addView(currentSlotView);

            // The slot sits border spacing in, less its 20 px padding, inside the base view.
            currentSlotView.setX(currentLayoutSpacing - layoutSpacingOriginal);
            currentSlotView.setY(currentLayoutSpacing - layoutSpacingOriginal);

            ViewScaleTranslateAnimation wrapScaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 0, 0, 0, 0);
            // The layout shrinks over 450 ms, and its start triggers the slot zoom below.
            wrapScaleAnimation.setDuration(450);

            final int viewWidthFinal_final = viewWidthFinal;
            final int viewHeightFinal_final = viewHeightFinal;
            wrapScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    Rect decoRect = getCurrentArea(true);
                    // Fit scale for the padded base size, the smaller ratio wins.
                    float scaleWidth = (float)decoRect.width()/ viewWidthFinal_final;
                    float scaleHeight = (float)decoRect.height()/ viewHeightFinal_final;
                    float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

                    float moveCenterX = decoRect.left + (decoRect.width() - viewWidthFinal_final)/2.0f;
                    float moveCenterY = decoRect.top + (decoRect.height() - viewHeightFinal_final)/2.0f;

                    currentSlotView.setScaleOfOuterView(scale);


                    // Any outer rotation of the view is cleared for zoomed editing.
                    currentSlotView.setRotation(0);

                    // Stitch가 아니면 wrapper 를 원래 스케일과 위치로 되돌립니다.
                    if(curLayoutType != Layout.LayoutType.Stitch) {
                        // On non-stitch layouts, a wrapper that was scaled or moved animates back
                        // to identity over 900 ms, so the slot zooms in unscaled coordinates.
                        if(!(zoomWrapView.getScaleX() == 1 && zoomWrapView.getScaleY() == 1
                                && zoomWrapView.getTranslationX() == 0 && zoomWrapView.getTranslationY() == 0)) {
                            ViewScaleTranslateAnimation wrapZoomInAni = new ViewScaleTranslateAnimation(zoomWrapView, 1, 1, 0, 0);
                            wrapZoomInAni.setInterpolator(new DecelerateInterpolator(0.8f));
                            wrapZoomInAni.setDuration(900);
                            zoomWrapView.startAnimation(wrapZoomInAni);
                        }
                    }

                    // Moves the base to the centred position, then scales it, over 900 ms.
                    ViewTranslateThenScaleAnimation wrapZoomInAni = new ViewTranslateThenScaleAnimation(zoomInBaseView, moveCenterX, moveCenterY, scale, scale);
                    wrapZoomInAni.setInterpolator(new DecelerateInterpolator(0.8f));
                    wrapZoomInAni.setDuration(900);
                    wrapZoomInAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Image scrolling in stitch slots returns once the zoom has finished.
                            if(curLayoutType == Layout.LayoutType.Stitch) {
                                currentSlotView.setImageScrollingEnabled(true);
                            }

                            currentSlotView.setInteractionEnabled(true);

                            currentSlotView.invalidate();

                            Common.isAnimationWorking = false;

    	                    // Touches are unblocked only after the zoom has finished.
    	                    mainTouchBlock(false, TouchBlockArea.ALL);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });

                    zoomInBaseView.startAnimation(wrapZoomInAni);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The layout is hidden when its shrink ends; zoom-out makes it visible again.
                    controller.wrapView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            controller.wrapView.startAnimation(wrapScaleAnimation);
        }

        // Subscription Banner
        if (subscriptionBannerLayout != null) {
            // The banner is brought in front of the newly added zoom views.
            layout_area.bringChildToFront(subscriptionBannerLayout);
        }
    }


    /**
     * 확대된 슬롯을 원 크기로 복귀하는 애니메이션 연출
     */
    private void zoomOutSelectedSlot() {
        // Zooms back with the shadow on and no completion.
        zoomOutSelectedSlot(null);
    }


    /**
     * 확대된 슬롯을 원 크기로 복귀하는 애니메이션 연출
     */
    private void zoomOutSelectedSlot(Executor executor) {
        // Zooms back with the shadow on and the given completion.
        zoomOutSelectedSlot(true, executor);
    }


    /**
     * 확대된 슬롯을 원 크기로 복귀하는 애니메이션 연출
     */
    private void zoomOutSelectedSlot(boolean isShadowOn, Executor executor) {


        // Animates the zoomed slot back into the layout and reinserts it at its old index.
        // executor runs after the return animation; with no zoomed slot only the zoom state is
        // cleared. isShadowOn sets the slot's shadow when it lands.
        final int baseWidth = controller.view.getWidth();
        final int baseHeight = controller.view.getHeight();

        // The shorter layout side converts border spacing to pixels: spacing 0.5 with 1000 px
        // gives a gap of 50 px.
        final int minimumBaseSize = baseWidth < baseHeight ? baseWidth : baseHeight;

        // 경계선 편차 보정 값 (경계선 간격의 10%)
        float timeGap = (LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f) * minimumBaseSize * 2 / 2;

        // 축소 연출을 위해 슬롯 상호작용은 비활성화
        SlotManager.sharedInstance().setSlotInteractionEnabled(false);

        // 롱터치 슬롯 액션 허용
        SlotManager.sharedInstance().setSlotLongTouchEnabled(true);

        // 탭 슬롯 액션 허용
        SlotManager.sharedInstance().setSlotSingleTapEnabled(true);


        // Read here because the zoom fields are cleared at the end of this method while the
        // animations still hold these references.
        final ZoomInSlotBaseView zoomBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();
        if(zoomBaseView != null)
        {
            final SlotView slotView= SlotManager.sharedInstance().getZoomedSlotView();

            // Free-collage slots rotate around their item's centre, not the layout view's centre,
            // so they use their own reverse animation.
            if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage)
            {
                // 콜라주 슬롯은 회전 중심이 콘트롤러 뷰의 Center가 아닌 슬롯 아이템의 Center 이므로 별도의 애니메이션이 필요하다.

                final CollageControlView collageSlot = slotView.getCollageSlot();

                // 약간 안쪽 아래 경계선을 위함 (약 20)
                int grapItemLoad = (int) Math.ceil(collageSlot.getItemLoadRatio() * DecoParentLayout.savedFrameRatio * 20);

                // The target is the item's top left, moved inward by the padding, for example
                // ceil(0.5 x 20) = 10 px.
                RectF itemLoad = new RectF(collageSlot.getItemRect());
                itemLoad.left += grapItemLoad;
                itemLoad.top += grapItemLoad;

                float scale = collageSlot.getScale();
                if(GlobalFeature.getScreenType().isTablet())
                    scale *= DecoParentLayout.getCurrentConfigurationRatio();

                // Played in reverse over 1350 ms: from the zoomed pose back to the item's angle,
                // position and scale.
                ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation
                        (zoomBaseView, collageSlot.getAngle(), itemLoad.left, itemLoad.top, scale, scale);
                animation.setInterpolator(new DecelerateInterpolator(0.8f));
                animation.setDuration(1350);
                animation.setReverse(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // After landing, the collage item shows again, the base view goes away,
                        // the slot returns to the layout at its old index with neutral transforms,
                        // the slots are re-sorted and interaction returns before executor runs.
                        slotView.setShadowOn(isShadowOn);

                        controller.refreshView();

                        // 콜라주 슬롯 가시화
                        slotView.getCollageSlot().setVisibility(View.VISIBLE);

                        zoomBaseView.makeBGTransparent();

                        // 확대 복귀된 슬롯 제거
                        RelativeLayout srcView = (RelativeLayout) zoomBaseView.getParent();
                        if (srcView != null)
                            srcView.removeView(zoomBaseView);
                        zoomBaseView.removeView(slotView);
                        slotView.setDrawingCache(false);
                        slotView.setVisibility(View.INVISIBLE);

                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        slotView.setX(0);
                        slotView.setY(0);
                        slotView.setScaleX(1.0f);
                        slotView.setScaleY(1.0f);
                        slotView.setScaleOfOuterView(1.0f);

                        SlotManager.sharedInstance().slotReorder();

                        // 축소 연출 이후, 슬롯 상호작용 활성화
                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        // 실행자가 있다면 실행
                        if (executor != null)
                            executor.execute();

                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                zoomBaseView.startAnimation(animation);

                // The layout grows back from scale 0 over 500 ms and is made visible at the same
                // time.
                ViewScaleTranslateAnimation animation2 = new ViewScaleTranslateAnimation(controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);
                animation2.setDuration(500);

                controller.wrapView.setVisibility(View.VISIBLE);
                controller.wrapView.startAnimation(animation2);
            }
            else
            {
                PointF finalOriginalPoint = zoomBaseView.getOriginalPosition();
                // The target position comes from the stored fraction: fraction 0.25 of a 1200 px
                // view at x 0 with a 50 px gap lands at 250.
                float finalX = controller.view.getX() + (finalOriginalPoint.x * baseWidth) - timeGap;
                float finalY = controller.view.getY() + (finalOriginalPoint.y * baseHeight) - timeGap;

                if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch)
                {
                    // 슬롯 이미지 스크롤링 비활성화
                    slotView.setImageScrollingEnabled(false);

                    // 복귀 위치를 보정
                    Point offset = ((BaseViewStitch) controller.view).getOffset();
                    Rect contentRect = ((BaseViewStitch) controller.view).getContentRect();
                    // Stitch targets use the content rectangle and current scroll offset, so the
                    // slot returns to where its content is now.
                    finalX = (finalOriginalPoint.x * contentRect.width() + offset.x) - timeGap + contentRect.left;
                    finalY = (finalOriginalPoint.y * contentRect.height() + offset.y) - timeGap + contentRect.top;
                }

                // If the layout is shown at a scale other than 1 with offset 0, the zoom wrapper
                // animates to that scale together with the slot.
                RectF finalScale = bottomMenuController.getLayoutViewScale(false);

                if(LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch
                        && (finalScale.right != 1 || finalScale.bottom != 1 || finalScale.left != 0 || finalScale.top != 0))
                {
                    // 슬롯 복귀 연출과 크기 복귀 연출을 동시에 진행

                    ViewTranslateThenScaleAnimation animation2 = new ViewTranslateThenScaleAnimation(zoomWrapView,
                            finalScale.left, finalScale.top, finalScale.right, finalScale.bottom);
                    animation2.setInterpolator(new DecelerateInterpolator(0.8f));
                    animation2.setDuration(900);
                    zoomWrapView.startAnimation(animation2);
                }

                // Reverse animation over 900 ms from the zoomed pose back to the slot's place.
                ViewTranslateThenScaleAnimation animation = new ViewTranslateThenScaleAnimation(zoomBaseView, finalX, finalY, 1, 1);
                animation.setInterpolator(new DecelerateInterpolator(0.8f));
                animation.setReverse(true);
                animation.setDuration(900);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Returns early when clean-up has begun; in that case the slot is not
                        // reinserted and executor never runs.
                        if(!isBackEnabled)
                            return;

                        if(controller.layout.getType() == Layout.LayoutType.Stitch)
                            controller.view.setStitchLocationIndicatorVisible(true);

                        slotView.setScaleOfOuterView(1.0f);

                        zoomBaseView.makeBGTransparent();

                        // 에디트 뷰에 삽입 및 Layer 순서 변경

                        ViewGroup parent = (ViewGroup) slotView.getParent();
                        // The slot is detached from the base view and inserted into the layout
                        // view at its stored index.
                        if (parent != null) parent.removeView(slotView);

                        slotView.setShadowOn(isShadowOn);
                        slotView.setDrawingCache(false);
                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        // The temporary wrapper goes away once the slot is back.
                        zoomWrapView.removeView(zoomBaseView);
                        parent = (ViewGroup) zoomWrapView.getParent();
                        if (parent != null) {
                            parent.removeView(zoomWrapView);
                            zoomWrapView = null;
                        }

                        controller.refreshView();
                        // Re-sorting restores the layout's slot order after reinsertion.
                        SlotManager.sharedInstance().slotReorder();

                        // 축소 연출 이후, 슬롯 상호작용 활성화
                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        // 실행자가 있다면 실행
                        if (executor != null) {
                            executor.execute();
                        }

                        // 프레임 모드일 때 셔플, 조정 리셋 버튼 표시
                        if (current_main_page == EditMode.Frame) {
                            // The frame page shows shuffle and reset again.
                            subviewController.setShuffleButtonHidden(false, true);
                            subviewController.setAdjustResetButtonHidden(false, true);
                        }

                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                zoomBaseView.startAnimation(animation);
                controller.wrapView.setVisibility(View.VISIBLE);

                // Magazines restore their view scale through the bottom menu over 950 ms; other
                // layouts grow the wrap view back to scale 1 themselves.
                if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine)
                    bottomMenuController.refreshLayoutViewScale(false, 950, true);
                else
                {
                    ViewScaleTranslateAnimation animation2 = new ViewScaleTranslateAnimation
                            (controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);
                    animation2.setDuration(950);
                    controller.wrapView.startAnimation(animation2);
                }
            }
        }

        // Cleared at once, before the animations end; the callbacks above use the references taken
        // earlier.
        SlotManager.sharedInstance().setZoomedSlotView(null);
        SlotManager.sharedInstance().setZoomedSlotBaseView(null);
        SlotManager.sharedInstance().setZoomedSlotIndex(-1);

        // A visible banner is hidden together with the zoom.
        if(subscriptionBannerLayout != null && subscriptionBannerLayout.isShown())
            hideInAppBanner(true);
    }


    /**
     * Runs after each share screen appears and picks one follow-up from a per-version counter for
     * "Edit". 3 >> 1 is 1, so odd counts (1, 3, 5 ...) show the subscription popup to users
     * without premium. A count of exactly 2, if not yet marked, shows the review dialog instead.
     * Any other count shows an interstitial when ads are enabled.
     */
    public void checkImageShareCount() {

        final String version = InAppFree.getVersionString();
        // The counter is raised by this call, so each share screen advances it by one.
        final int twoFreeActivityCount = InAppFree.getFreeCountUp(version, "Edit");

        if ((twoFreeActivityCount % 2 == (3 >> 1)) && !GlobalPayment.ownedPremium()) // Premium is not have, view per two shared.
        {
            // Subscription layout guide 저장 팝업
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
                // The popup's access point depends on the layout type.
                createAndShowSubscriptionLayout("MagazineSavePopUp",
                        "BILLING_PUBLIC_KEY_PLACEHOLDER");
            } else {
                createAndShowSubscriptionLayout("CollageSavePopUp",
                        "BILLING_PUBLIC_KEY_PLACEHOLDER");
            }
        } else if ((twoFreeActivityCount == 2) && !InAppFree.getFreedForKey("Edit", version)) {

            /** 앱 리뷰 알림창 **/
            InAppFree.showReviewDialog("Edit", new Runnable() {
                @Override
                public void run() {
                    // Accepting marks "Edit" done so the review prompt is not shown again, then
                    // opens the app's store page.
                    InAppFree.setFreedForKey(true, "Edit");
                    GlobalControl.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath())));
                    AppThread.sleepCurrentThreadUnException(0.5f);
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            });


        } else {
            // Ads run only when enabled here, matching the condition under which interstitialAd
            // was created.
            if (AdEngine.isAdEnabled()) {
                interstitialAd.showAndLoadAd();
            }
        }
    }


    public void clearToast() {
        // Alpha is set to 0 before cancel, so the old toast disappears at once instead of fading.
        if (toast != null) {
            toast.getView().setAlpha(0.0f);
            toast.cancel();
            toast = null;
        }
    }


    /**
     * Opens the full-screen subscription layout on top of everything, passing the access point and
     * target key as options. The close callback ends the event-ignoring that
     * onInAppSubscriptionLayoutClosed starts.
     */
    public void createAndShowSubscriptionLayout(final String accessPoint, final String targetInAppKey) {
        // 구독 팝업 옵션을 담을 HashMap 생성
        HashMap<String, String> inAppKeyMap = new HashMap<>();

        // 진입 포인트
        inAppKeyMap.put("accessPoint", accessPoint);

        // 대상 인앱 키
        inAppKeyMap.put("targetInAppKey", targetInAppKey);

        // 구독 레이아웃 생성
        subscriptionLayout = (SubscriptionLayout) LayoutInflater.from(getBaseContext()).inflate(com.privodex.R.layout.subscription_layout, null);
        // Added to the root layout at full size, so it covers the whole editor.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        subscriptionLayout.setLayoutParams(params);
        subscriptionLayout.eventListener = this;

        // 최상단 백그라운드에 추가
        edit_activity_base_layout.addView(subscriptionLayout);

        // Data send : Subscription popup all
        GlobalLog.performSafety(new Runnable() {
            // A ready event is logged with the access point as the route for try and done.
            @Override
            public void run() {
                GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams("Route", accessPoint, "RoutePurchaseTry", accessPoint, "RoutePurchaseDone", accessPoint));
            }
        });

        // 보임
        subscriptionLayout.presentWithOption(inAppKeyMap, new Runnable() {
            // 닫힐 때 처리
            @Override
            public void run() {
                // 이벤트 Ignore 해제
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }


    public void destroyFavoriteTutorial() {
        if (guideFilterFavoriteTutorialLayout != null) {
            guideFilterFavoriteTutorialLayout.destroy();
            guideFilterFavoriteTutorialLayout = null;
        }
    }


    @Override
    public void fadeInTextView() {
        // A pending fade is cancelled, so showing new text restarts at full opacity.
        if (fadeout_text_handler.hasMessages(0)) {
            fadeout_text_handler.removeMessages(0);
        }

        remove_alpha = 255;
        if (Common.API_VERSION < 11)
            text_info.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
        else {
            text_info.setAlpha(1.0f);
        }
        text_info.invalidate();
        text_info.setVisibility(View.VISIBLE);
    }


    @Override
    public void fadeOutTextView(int time_delay) {
        // Restarts the fade countdown: only the latest call's delay counts.
        if (fadeout_text_handler.hasMessages(0)) {
            fadeout_text_handler.removeMessages(0);
        }

        fadeout_text_handler.sendEmptyMessageDelayed(0, time_delay);
    }


    @Override
    public Rect getArea(boolean profile, EditMode main, DetailEditMode detail, BottomMenuController.BottomMenuMode subMode) {
        // Same as the five-argument form with fullForProfileMode false.
        return getArea(false, profile, main, detail, subMode);
    }


    /**
     * Returns the root view's bounds minus the bottom UI of the given mode; profile insets all
     * four sides by the layout view margin. Example: root 1080 x 1920 with a 150 px main menu and
     * 120 px sub-menu gives bottom 1650 for the frame page.
     */
    @Override
    public Rect getArea(boolean fullForProfileMode, boolean profile, EditMode main, DetailEditMode detail, BottomMenuController.BottomMenuMode subMode) {

        int main_menu_h = findViewById(R.id.main_menu_layout).getHeight();
        int menu_sub_layout = findViewById(R.id.menu_sub_layout).getHeight();

        Rect result = new Rect();
        result.left = 0;
        result.top = 0;
        result.right = edit_activity_base_layout.getWidth();
        result.bottom = edit_activity_base_layout.getHeight();

        if (detail == DetailEditMode.None) {
            if (main == EditMode.Frame) {
                // The open frame or background sub-panel replaces the main menu in the
                // subtraction; any other sub mode subtracts the main menu and sub-menu.
                if (subMode == BottomMenuController.BottomMenuMode.Frame) {
                    result.bottom -= bottomMenuController.getEditSubFrameLayoutHeight();
                } else if (subMode == BottomMenuController.BottomMenuMode.BG) {
                    result.bottom -= bottomMenuController.getEditSubBgLayoutHeight();
                } else {
                    result.bottom -= main_menu_h;
                    result.bottom -= menu_sub_layout;
                }
            } else if (main == EditMode.Stamp || main == EditMode.Text) {
                // Text and sticker pages always subtract the main menu and sub-menu.
                result.bottom -= (main_menu_h + menu_sub_layout);
            }
        } else if (detail == DetailEditMode.Filter) {
            // Filter editing subtracts the main menu and the filter list height; rotate subtracts
            // the main menu and the rotate sub-menu.
            result.bottom -= main_menu_h;
            result.bottom -= filterListLayout.getListLayoutSize().height;
        } else if (detail == DetailEditMode.Rotate) {
            result.bottom -= main_menu_h;
            result.bottom -= findViewById(R.id.rotate_sub_menu_layout).getHeight();
        }

        if (profile) {
            result.left += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.top += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.right -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.bottom -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
        }

        return result;
    }


    @Override
    public Rect getBaseArea() {

        // This part is for NavigationBar
        Display display = getWindowManager().getDefaultDisplay();
        // Display size from the WindowManager, plus the navigation bar height whenever that system
        // dimension exists.
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Resources res = getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            height += res.getDimensionPixelSize(id);
        }
        return new Rect(0, 0, width, height);
    }


    @Override
    public Rect getCurrentArea(boolean profile) {

        // Before the bottom menu exists the sub mode is None, which subtracts both menus.
        BottomMenuController.BottomMenuMode subMode = BottomMenuController.BottomMenuMode.None;
        if (bottomMenuController != null)
            subMode = bottomMenuController.getCurrentMode();

        return getArea(profile, current_main_page, currentDetailEditMode, subMode);
    }


    @Override
    public LayoutViewController getLayoutViewController() {
        return controller;
    }


    public void getMaximumTextureSize() {
        // Low-memory devices (MAX_MEMORY under 120) use the small texture size without asking EGL.
        if (Common.MAX_MEMORY < 120) {
            Common.DEVICE_OPENGL_TEXTURE_SIZE = Common.DEVICE_OPENGL_TEXTURE_SIZE_SMALL;
            return;
        }
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(dpy, version);
        // The first eglGetConfigs call only asks how many configs exist; the second fills an array
        // of that size.
        int[] configsNumber = new int[1];
        egl.eglGetConfigs(dpy, null, 0, configsNumber);
        EGLConfig[] configs = new EGLConfig[configsNumber[0]];
        egl.eglGetConfigs(dpy, configs, configsNumber[0], configsNumber);
        int[] value = new int[1];
        int maxSize = 0;
        // The texture limit is taken as the largest pbuffer width any config reports.
        for (int i = 0; i < configsNumber[0]; i++) {
            egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            if (maxSize < value[0]) maxSize = value[0];
        }
        egl.eglTerminate(dpy);
        Common.DEVICE_OPENGL_TEXTURE_SIZE = maxSize;
        // If EGL reports 0, 4000 is used.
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


    @Override
    public boolean isRemovePosition(int touch_x) {
        // touch_x is used as an index into DecoLayout.deco_list. Items of type 300 are never
        // removable; any other item is removable when its centre is below the current area, over
        // the bottom menus.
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
     * Shows or hides the touch blocker; does nothing but log once the blocker is gone (before
     * onCreate finds it, or after cleanUp).
     */
    public void mainTouchBlock(boolean isBlock, TouchBlockArea block_area) {
        if (mainTouchBlockerView == null) {
            Log.i("mainTouchBlock", "mainTouchBlockerView null");
            return;
        }
        RelativeLayout.LayoutParams layout_params = null;
        // ALL covers the whole screen. BottomMenu covers only the strip below the current area: a
        // 1920 px root with a 1650 px area gives a 270 px blocker starting at y 1650.
        if (block_area == TouchBlockArea.ALL) {
            layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout_params.topMargin = 0;
        } else {
            Rect currentArea = getCurrentArea(false);
            int height = edit_activity_base_layout.getHeight() - currentArea.height();
            layout_params = new RelativeLayout.LayoutParams(currentArea.width(), height);
            layout_params.topMargin = currentArea.height();
        }
        // onBackPressed reads this flag to ignore back while blocked.
        mainTouchBlocked = isBlock;
        mainTouchBlockerView.setVisibility(isBlock ? View.VISIBLE : View.INVISIBLE);
        mainTouchBlockerView.setLayoutParams(layout_params);
        if (!isBlock && block_area == TouchBlockArea.BottomMenu) {
            layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }


    public void makeToast(String strMessage) {
        // clearToast always sets toast to null, so each message builds a new Toast and view.
        clearToast();
        if (toast == null) {
            toast = new Toast(getBaseContext());
            toastDesignView = LayoutInflater.from(getBaseContext()).inflate(com.privodex.R.layout.av_toast, null);
        }

        SingleLineTextView tv = (SingleLineTextView) this.toastDesignView.findViewById(com.privodex.R.id.av_rounded_toast_text);
        RefTextView multi_line_tv = (RefTextView) this.toastDesignView.findViewById(com.privodex.R.id.av_rounded_toast_multi_line_text);

        // Text containing a newline uses the multi-line view; anything else uses the single-line
        // one, and the other view is hidden.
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

        // Anchored at the bottom, raised by getToastOffsetY so it sits above the active panels.
        this.toast.setGravity(Gravity.BOTTOM, 0, getToastOffsetY());
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setView(toastDesignView);

        this.toast.show();
    }


    /**
     * For REQ_TAKE_PICTURE, a cancel shows the tap hint again. An OK result suppresses the next
     * hint and loads the returned picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1004004 fades the empty overlay out.
        if (requestCode == 1004004) {
            empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            empty_view.setVisibility(View.INVISIBLE);
        }
        if (resultCode == RESULT_CANCELED && requestCode == Constants.REQ_TAKE_PICTURE) {
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }
        if (resultCode == RESULT_OK && requestCode == Constants.REQ_TAKE_PICTURE) {
            // A successful camera shot skips the next tap hint, loads the photo if its info could
            // be read, and always resets the camera state.
            subviewController.skipNextTapHere();
            PictureInfo pictureInfo = intent_util.setCameraInfoTempPath(data);
            if (pictureInfo != null)
                setPreviewBitmapFromCamera(pictureInfo);
            intent_util.resetValues();
        }
    }


    @Override
    public void onAdjustResetButtonClick(final Executor completion) {

        // Confirms before resetting; the dialog body depends on whether a magazine or a frame is
        // being reset.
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

                        // OK passes completion to the reset, which passes it to the layout change
                        // animation.
                        doAdjustmentReset(completion);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Cancel still runs completion, so callers always get their callback.
                        if (completion != null) {
                            completion.execute();
                        }
                    }
                });
    }


    @Override
    public void onBackButtonClicked() {
        // Back inside the subscription layout closes it the same way as the system back key.
        onInAppSubscriptionLayoutClosed();
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while touches are blocked, before the layout is ready, or during an
        // animation.
        if (mainTouchBlocked) {
            return;
        }
        if (!isBackEnabled) {
            return;
        }
        if (Common.isAnimationWorking) {
            return;
        }
        // Also ignored while a shuffle or reset is running. Otherwise exactly one thing is closed,
        // in this order: crop UI, popup, subscription, banner, filter editing, frame sub-panel,
        // filter-apply menu, rotate editing, sticker shop, text sub-menu, save panel, sticker
        // category, share screen, tutorial; only when none is open does back leave the editor.
        if (!SubviewController.getShuffleInProgress() && !SubviewController.getResetInProgress()) {
            // The crop UI is dismissed first, and the background sub-menu closes after its
            // disappear animation.
            if (photoBGCropUIController != null) {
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
                // The open sub-panel (background or frame) is closed by its own button id.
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
                // Closing the save panel also restores the bottom menu and removes the blur.
                setToggleEmptyView(false, 0.0f, null);
                this.bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveSizeLayout(false);
            } else if ((this.stickerCategoryLayout != null) && this.stickerCategoryLayout.isShown()) {
                // The sticker category either returns to the previous controller or closes
                // outright.
                if (this.stickerCategoryLayout.isReturnToController()) {
                    toggleCategoryLayout(false);
                } else {
                    this.stickerCategoryLayout.toggleLayoutState(false, false);
                }
            } else {
                // The share screen's BACK event restores the editor without leaving it.
                if (socialViewManager != null) {
                    GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("SaveMenu", "Back"));
                    socialViewManagerOnEvented(socialViewManager, SocialViewManager.Event.BACK);
                } else if ((this.tutorialLayout != null) && this.tutorialLayout.isShown()) {
                    onTutorialClose();
                } else {
                    // Leaving the editor: logs the back event, shows the back button as pressed,
                    // and cleans up through backToMainActivity.
                    String target = CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ? "Magazine" : "Collage";
                    GlobalLog.logEvent(target, GlobalLog.getParams("Menu", "Back"));
                    ImageView view = (ImageView) this.findViewById(R.id.menu_toMain);
                    view.setPressed(true);
                    backToMainActivity();
                }
            }
        }
    }


    /**
     * Forwards the picker's moved position to setIndicatorPosition.
     */
    @Override
    public void onChangeIndicatorPosition(View view) {
        setIndicatorPosition(view);
    }


    /**
     * Forwards the picker's visibility to setIndicatorShownState.
     */
    @Override
    public void onChangeIndicatorState(boolean isShown) {
        setIndicatorShownState(isShown);
    }


    /**
     * Called when the previewed filter changes, and only while the banner exists. A premium filter
     * with the banner hidden shows the banner and repositions the zoomed slot above it. A free
     * filter hides a visible banner and repositions too. A null filter, or a premium one while the
     * banner already shows, only plays the banner's pop animation.
     */
    @Override
    public void onCheckFilterForInAppBanner(final PresetFilter presetFilter) {
        if (this.subscriptionBannerLayout != null) {

            if ((presetFilter != null) && presetFilter.isPremium() && !this.subscriptionBannerLayout.isShown() &&
                    !GlobalPayment.ownedFunctionKey("moldiv.iap002.effect")) {

                // At this point the banner is known to be hidden, so this is true and differs from
                // inAppBannerHidden after the next line, which makes the show branch run.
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


    /**
     * The empty overlay appears at 90 % alpha while the sticker upgrade flow is open.
     */
    @Override
    public void onClickStampUpgrade() {
        setToggleEmptyView(true, 0.9f, null);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Tablets only. Any slot grab ends, and the layout and zoomed view go transparent until
        // the refresh 500 ms later fades them back in. While isResume is set, onResume does this
        // instead.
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

        // Window transition features must be requested before super.onCreate and setContentView.
        final Window window = getWindow();
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        window.setAllowEnterTransitionOverlap(true);
        window.setAllowReturnTransitionOverlap(true);

        // The key is read from preferences only once per process.
        if (SHARED_KEY == null) {
            SHARED_KEY = GlobalPreferences.getSharedPreferences(this).getString("CollageActivity:shared", "CollageActivity:imageView");
        }

        // Set before super.onCreate so code reached during creation can already find this
        // instance.
        globalAccess = this;
        // Static popup flag from any earlier session is cleared.
        PopupMenu.isPopupMenuShowing = false;
        super.onCreate(savedInstanceState);
        // Pushed here and popped in onDestroy.
        GuideManager.pushManager(this);

        // Properties init.
        if (GlobalFeature.getScreenType().isTablet()) {
            // Tablets rotate freely; phones are locked to portrait.
            setContentView(R.layout.edit_activity_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.edit_activity);
        }

        // image manager init.
        ImageManager.sharedInstance().reloadAllPreviewImage(getApplicationContext());
        // Probes the device's largest texture size once per creation and stores it in Common.
        getMaximumTextureSize();

        // Screen On.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        edit_activity_base_layout = (RelativeLayout) findViewById(R.id.edit_activity_base_layout);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        // The empty overlay swallows touches through Util.none_listener and starts at half alpha.
        empty_view.setOnTouchListener(Util.none_listener);
        empty_view.setAlpha(0.5f);

        // Initialize subview controller.
        subviewController = new SubviewController(this, this);

        // A new instance can be covered with the screenshot the previous one left in the static
        // cache.
        if (getIntent().hasExtra("ShouldShowScreenShotCover")) {
            empty_view.setVisibility(View.INVISIBLE);

            if (getIntent().getExtras().getBoolean("ShouldShowScreenShotCover")) {
                coverWithScreenShot(true);
            }
        }

        // Coming from the layout list makes the current layout the target of "adjust reset".
        if (getIntent().hasExtra("CollageActivity") && getIntent().getExtras().getBoolean("CollageActivity")) {
            if (LayoutManager.sharedInstance() != null) {
                LayoutManager.sharedInstance().setCurrentLayoutAsResetTarget();
            }
        }

        // 레이아웃이 작아졌을 때 이외의 영역을 막아줌.
        mainTouchBlockerView = (ImageView) findViewById(R.id.main_touch_blocker);
        // Transparent, and it consumes every touch while visible.
        mainTouchBlockerView.setBackgroundColor(Color.TRANSPARENT);

        mainTouchBlockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Manager delegate setting.
        SlotManager.sharedInstance().setDelegate(this);
        // The shared slot manager reports to this instance until cleanUp detaches it.
        SlotManager.sharedInstance().setEditArea(this);

        // Each sub-menu is hidden after its first layout, once its height is known. The listener
        // of the last id in the array (the rotate sub-menu) then starts layoutAreaSetting.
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

        // Shuffle picks come from a generator seeded with the current time.
        Time t = new Time();
        t.setToNow();
        randomGenerator = new Random(t.toMillis(false));

        // The interstitial is created only when ads are enabled.
        if (AdEngine.isAdEnabled()) {
            interstitialAd = new AdInterstitial(this, AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_save_full_admob"), AdLocation.INTERSTITIAL_VIDEO), true);
        }
    }


    @Override
    public void onDecoItemDragging(DecoControlView grabbedItem, Point currentPoint, int offsetX, int offsetY) {
        // Auto-scroll applies only to stitch layouts. A finger within 50 px of the area's top
        // scrolls by 80 per tick, within 150 px by 30, with the same negative speeds at the
        // bottom. Elsewhere the speed is 0 and nothing starts.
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
                scrollValue = 0;
                return;
            }

            // A loop already running just picks up the new speed; only an idle handler gets the
            // first message.
            if (!autoScrollHandler.hasMessages(0)) {
                controllerForAutoScroll = controller;
                EditActivity.grabbedItem = grabbedItem;
                autoScrollHandler.sendEmptyMessage(0);
            }
        }

    }


    @Override
    public void onDecoItemTouchBegin(int removed_index) {
        // While a decoration is touched, only the bottom menu is blocked, so the item can still
        // move over the layout.
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
    }


    @Override
    public void onDecoItemTouchEnd(int grabbed_index) {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        // Ending the touch also stops stitch auto-scroll on its next tick.
        finishAutoScroll = true;
    }


    @Override
    protected void onDestroy() {
        // The sticker category view and favourite tutorial are released here, and the guide
        // manager pushed in onCreate is popped.
        if (this.stickerCategoryLayout != null) {
            edit_activity_base_layout.removeView(stickerCategoryLayout);
            this.stickerCategoryLayout = null;
        }
        GuideManager.popManager(this);
        destroyFavoriteTutorial();
        super.onDestroy();
    }

	
	@Override
	public void onFilterEffectTypeButtonClick(int mode) {
		// Applies the confirmed filter: mode single zooms the slot back; mode all zooms back and
		// then copies the selected slot's filter number (and opacity) to every other slot holding
		// an image, one FilterEffectTask per slot. The filter values are captured before zoom-out
		// so they cannot change meanwhile.
		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		
		final SlotManager slotManager = SlotManager.sharedInstance();
		final int slotCount = layout.getNumberOfSlots();
		final int imageFilledSlotCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();

		final SlotView selectedSlot = slotManager.getCurrentSelectedSlot();
		final int imageKey = selectedSlot.getImageKey();
		final ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
		final int filterNumber = image.getFilterNumber();
		final float filterOpacity = image.getFilterOpacity();
		final float filterOpacityDefaultValue = image.getFilterOpacityDefaultValue();
		
		// Touches stay blocked until zoom-out (single) or the last filter task (all) finishes.
		mainTouchBlock(true, TouchBlockArea.ALL);
		
		currentDetailEditMode = DetailEditMode.None;
		refreshBackgroundColor(DetailEditMode.None, true);

		// Analytics: theme and filter name, whether a favourite, whether opacity differs from its
		// default, and whether the theme is one of the four beauty themes.
		PresetFilter preset = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber);

		String t = preset.getTheme().name; // theme title.

		if (filterListLayout.filterItemQuickLayout.isExistFavoriteCategory(preset)) {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("Category", "FAVORITES"));
		}

		GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("Category", t));
		GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("AllFilters", preset.name));

		if (filterOpacity != filterOpacityDefaultValue) {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("DetailAdjust", "YES"));
		} else {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("DetailAdjust", "NO"));
		}

		if (t.equalsIgnoreCase("NATURAL")  || t.equalsIgnoreCase("ELEGANCE") || t.equalsIgnoreCase("SEXY") || t.equalsIgnoreCase("CUTE")) {
			GlobalLog.logEvent("BeautyFiltersCategory_Collage", GlobalLog.getParams(t, preset.name));
		} else {
			GlobalLog.logEvent("FiltersCategory_Collage", GlobalLog.getParams(t, preset.name));
		}

		if (mode == R.id.filter_effect_type_single) {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("Apply", "One"));

			zoomOutSelectedSlot(true, new Executor() {
				@Override
				public void execute() {
					mainTouchBlock(false, TouchBlockArea.ALL);
				}
			});

		} else if (mode == R.id.filter_effect_type_all) {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("Apply", "All"));
			slotManager.setSlotShadowVisible(false);
			slotManager.allSlotInvalidate();

			// Shadows are hidden for the whole batch; the last task shows them again.
			zoomOutSelectedSlot(false, new Executor() {
				@Override
				public void execute() {
					subviewController.setLoadProgressValue(0);
					subviewController.setLoadProgressVisibility(View.VISIBLE);

					startTime = -1;
					waitTime = -1;

					// Tasks are numbered from 1. The total passed is the filled count minus the
					// selected slot, so with 4 filled slots the three tasks report 33, 66 and 100
					// %.
					int count = 1;

					// Apply the selected slot's filter to every other slot holding an image.
					for (int i = 0; i < slotCount; i++) {
						SlotView slot = slotManager.getSlot(i);

						int imageKey = slot.getImageKey();
						ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
						if (selectedSlot != slot && image != null) {
							// Opacity is copied only for filter numbers of 0 or more; the number
							// itself is always copied.
							if (filterNumber >= 0) {
								image.setFilterOpacity(filterOpacity);
							}
							image.setFilterNumber(filterNumber);
							new FilterEffectTask(count, imageFilledSlotCount - 1, slot, image, filterNumber).execute("");
							count++;
						}
					}
				}
			});

		}
		
		// The bottom menu returns to Main in both modes and the filter list is released
		// afterwards.
		bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {
			@Override
			public void run() {
				filterListLayout.release();
			}
		});
	}

	
	@Override
	public void onFilterMenuButtonClick(BottomMenuController.FilterButtonEvent filterButtonEvent) {
		// OK first shows the filter list's own dialog when its first check holds, then asks for a
		// subscription when the filter is premium and that function key is not owned. Otherwise it
		// applies the filter: directly when only one slot has an image, or through the single/all
		// choice menu.
		if (filterButtonEvent == BottomMenuController.FilterButtonEvent.Ok) { // Touch OK button.

			if (filterListLayout.isFreeAfterInstagram()) {
				filterListLayout.showDialogFreeInstagram();
			} else if (filterListLayout.isCurrentFilterPremium() && !GlobalPayment.ownedFunctionKey("moldiv.iap002.effect")) {
				// 프리미엄 필터 구매하기
				String layoutTag = LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "MagazineFilters" : "CollageFilters";
				createAndShowSubscriptionLayout(layoutTag, "moldiv.iap002.effect");
			} else {
				int totalSlotCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();

				if (totalSlotCount == 1) {
					onFilterEffectTypeButtonClick(R.id.filter_effect_type_single);
				} else {
					bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.FilterApply);
				}

				// Reset becomes available once a filter is applied.
				subviewController.setAdjustResetButtonEnabled(true);
			}

		} else if (filterButtonEvent == BottomMenuController.FilterButtonEvent.Cancel) { // Touch cancel button.
			onFilterCancel();
		}

		// The favourite tutorial is destroyed whichever button was pressed.
		destroyFavoriteTutorial();
	}


	@Override
	public void onFilterOpacitySliderBegin(SeekBar seekbar) {
		// Touches are blocked while the opacity slider is dragged, and unblocked when the drag
		// ends.
		mainTouchBlock(true, TouchBlockArea.ALL);
	}

	
	@Override
	public void onFilterOpacitySliderChanged(SeekBar seekbar, int progress, boolean fromUser) {
		if (fromUser) {
			// Change selected slot filter opacity.
			SlotView slot = SlotManager.sharedInstance().getCurrentSelectedSlot();
			int imageKey = slot.getImageKey();
			// Slider 0 to 100 becomes opacity 0 to 1 on the selected slot's image (60 becomes
			// 0.6); only user changes are applied.
			ImageManager.sharedInstance().getImage(imageKey).setFilterOpacity((float) progress / 100.f);
			
			slot.invalidate();
		}
	}

	
	@Override
	public void onFilterOpacitySliderEnd(SeekBar seekbar) {
		mainTouchBlock(false, TouchBlockArea.ALL);
	}


	@Override
	public void onFilterCompareTouched(boolean isOn) {
		// Filter compare mode change touched.
		
		if (isOn) this.isFilterCompareOn = true;
		else this.isFilterCompareOn = false;
		
		// Holding compare shows "original" and blocks other touches; releasing clears the label at
		// once.
		if (isFilterCompareOn) {
			setTextInfo(GlobalResource.getString("original"), TextPosition.Bottom);
			fadeInTextView();
		} else {
			text_info.setText("");
			if (Common.API_VERSION < 11) {
				text_info.setTextColor(Color.argb(0, 255, 255, 255));
			} else {
				text_info.setAlpha(0);
			}
			text_info.invalidate();
		}
		// The slot draws its unfiltered image while compare is on.
		mainTouchBlock(isOn, TouchBlockArea.ALL);
		SlotView slot = SlotManager.sharedInstance().getCurrentSelectedSlot();
		slot.setCompare(isOn);
		slot.redraw();
	}

	
	@Override
	public void onFilterProgressChanged(SeekBar seekbar, float value, int progress, boolean fromUser, boolean reset) {
		// Filter progress changed.
		fadeInTextView();
		
		if (reset) {
			setTextInfo(GlobalResource.getString("reset"), TextPosition.Bottom);
		} else {
			// The label reads "<opacity> : N", with N the slider progress.
			setTextInfo(String.format("%1$s : %2$d", GlobalResource.getString("general_opacity1"), progress), TextPosition.Bottom);
		}
		
		// The label fades out only once a drag has ended (the seek bar's final callback) or after a
		// reset. While the drag is under way it stays shown.
		if (fromUser || reset) fadeOutTextView(400);
	}


	@Override
	public void onFilterSeekBarAnimation(final boolean isAdjustButton, int visibility) {
		if (subscriptionBannerLayout != null) {
			// The banner moves by 38 dp from its current offset: up when the adjust button is
			// involved, down otherwise.
			float pxDistance = GlobalResource.getPxInt(38);

			if (isAdjustButton) {
				pxDistance = -pxDistance;
			}

			final float fromYPoint = subscriptionBannerLayout.getTranslationY();
			final float toYPoint = fromYPoint + pxDistance;

			GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> listViewHolders, List<Animator> listAnimators) {
					if (isAdjustButton) {
						listViewHolders.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getTranslationYHolder(fromYPoint, toYPoint)));
					} else {
						listViewHolders.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getTranslationYHolder(fromYPoint, toYPoint)));
					}
				}
			});
		}
	}


	@Override
	public void onFrameBannerClick() {
		String layoutTag = LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "MagazinesShuffle" : "FramesShuffle";
		// Opens the subscription layout with a shuffle route that depends on the layout type.
		createAndShowSubscriptionLayout(layoutTag, "moldiv.iap001.frame");
	}


	@Override
	public void onFrameSubMenuClick(int button_id) {
		sub_menu_action(button_id);
	}


	public void onInAppSubscriptionLayoutClosed() {
		// Input is ignored while the subscription layout animates away, then it is destroyed,
		// removed and cleared. It must be non-null when this is called.
		GlobalInteraction.beginIgnoringAllEvents();
		subscriptionLayout.dismiss(new Runnable() {
			@Override
			public void run() {
				subscriptionLayout.destroy();
				edit_activity_base_layout.removeView(subscriptionLayout);
				subscriptionLayout = null;
				GlobalInteraction.endIgnoringAllEvents();
			}
		});
	}

	
	@Override
	public void onLayoutBaseTouchDown() {
		// Touching the layout background blocks everything else until the touch ends.
		mainTouchBlock(true, TouchBlockArea.ALL);
	}

	
	@Override
	public void onLayoutBaseTouchUp() {
		// Touch up on the layout background leaves switch mode and closes tablet panels, the save
		// panel and the frame sub-menu.
		mainTouchBlock(false, TouchBlockArea.ALL);
		
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
		
		if (GlobalFeature.getScreenType().isTablet() && deco_layout.isShownStampShop()) {
			deco_layout.setOffStampShop();
		}
		
		if (saveMenuController.isSaveSizeShown()) {
			setToggleEmptyView(false, 0, null);
			bottomMenuController.toggleBottomMenu(true);
			subviewController.hideBlurImageView(controller);
			saveMenuController.toggleSaveSizeLayout(false);
		}
		
		bottomMenuController.closeFrameSubMenu();
	}

	
	@Override
	public void onMainMenuButtonClick(int menuID) {
		// Switches between frame, text, sticker, save and back. A tap on the already selected
		// menu, or any tap before the layout is ready, does nothing.
		if (GlobalFeature.getScreenType().isTablet()) {
			if (saveMenuController.isSaveSizeShown()) {
				bottomMenuController.toggleBottomMenu(true);
				subviewController.hideBlurImageView(controller);
				saveMenuController.toggleSaveSizeLayout(false);
			}
		}
		
		if (currentSubMenuID != menuID) {
			if (isBackEnabled) {
				SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
				
				setOffSubLayoutForTablet(menuID);
				
				EditMode sub_main_page = EditMode.Frame;

				Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
				String layoutTag = currentLayout.getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage";

				// Moving to frame or text hides a visible banner; moving to stickers shows it when
				// premium stickers are on the layout.
				if (subscriptionBannerLayout != null) {
					if (subscriptionBannerLayout.isShown()) {
						if (menuID == R.id.menu_frame || menuID == R.id.menu_text) {
							hideInAppBanner(true);
						}
					} else {
						if (menuID == R.id.menu_stamp && hasPremiumSticker()) {
							showInAppBanner(true);
						}
					}
				}
				
				if (menuID == R.id.menu_toMain) {
					// Leaving is refused while an animation runs.
					if (Common.isAnimationWorking) return;
					
					GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Back"));
					
					backToMainActivity();
					
				} else if (menuID == R.id.menu_frame) {
					GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Edit"));
					
					sub_main_page = EditMode.Frame;
				} else if (menuID == R.id.menu_text) {
					GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Text"));
					
					sub_main_page = EditMode.Text;
					
					DecoLayout.text_layout.setInactiveSubButtons();

					// Stitch layouts scroll to the selected text or sticker.
					if (currentLayout.getType() == Layout.LayoutType.Stitch) {
						startAutoScroll(EditMode.Text, DecoLayout.DecoItemMode.SCROLL);
					}
				} else if (menuID == R.id.menu_stamp) {
					GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Sticker"));

					sub_main_page = EditMode.Stamp;

					if (DecoLayout.stamp_layout.checkHasStampItem()) {
						DecoLayout.stamp_layout.setActiveSubButtons();
					} else {
						DecoLayout.stamp_layout.setInactiveSubButtons();
					}
					
					if (currentLayout.getType() == Layout.LayoutType.Stitch) {
						startAutoScroll(EditMode.Stamp, DecoLayout.DecoItemMode.SCROLL);
					}
				} else if (menuID == R.id.menu_save) {
					// With premium stickers present and the banner existing, save opens the
					// subscription layout instead of the save panel.
					if (subscriptionBannerLayout != null && hasPremiumSticker()) {
						String tag = currentLayout.getType() == Layout.LayoutType.Magazine ? "MagazineSticker" : "CollageSticker";
						createAndShowSubscriptionLayout(tag, "moldiv.iap006.sticker");
					} else {
						GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Save"));

						bottomMenuController.toggleBottomMenu(false);
						subviewController.showBlurImageView(this, controller);
						saveMenuController.toggleSaveSizeLayout(true);
					}
				}
				
				// Only frame, text and sticker change the selected page; save and back leave it as
				// it is.
				if (menuID == R.id.menu_frame || menuID == R.id.menu_text || menuID == R.id.menu_stamp) {
					// Shuffle and reset hide when leaving the frame page and show when returning
					// to it.
					if (currentSubMenuID == R.id.menu_frame && menuID != R.id.menu_frame) {
						subviewController.setShuffleButtonHidden(true, true);
						subviewController.setAdjustResetButtonHidden(true, true);
					} else if (menuID == R.id.menu_frame) {
						subviewController.setShuffleButtonHidden(false, true);
						subviewController.setAdjustResetButtonHidden(false, true);
					}
					
					((ImageView)findViewById(currentSubMenuID)).setSelected(false);
					((ImageView)findViewById(menuID)).setSelected(true);
					
					naviToggle(menuID);
					
					int before_menu_id = currentSubMenuID;
					currentSubMenuID = menuID;
					
					current_main_page = sub_main_page;
					
					// Magazines animate the sub-menu to 0 when going to frame and rescale the
					// layout view over 250 ms.
					if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
						if (menuID == R.id.menu_frame) {
							bottomMenuController.startAnimationMainSubMenu(before_menu_id, 0);
						} else {
							bottomMenuController.startAnimationMainSubMenu(before_menu_id, menuID);
						}
						
						bottomMenuController.refreshLayoutViewScale(false, 250, true);
					} else {
						bottomMenuController.startAnimationMainSubMenu(before_menu_id, menuID);
					}
					
					subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);

				}
			}
		}
	}


	@Override
	public void onMakeToast(String text) {
		makeToast(text);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Results from the support gallery arrive here as new intents, identified by their request
		// code.
		int requestCode = ControlIntent.Util.getRequestCode(intent);
		
		if (requestCode == 1009 || requestCode == 1011) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			
			final Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			
			// 1009 adds the clipped image as a sticker after 0.3 s; 1011 uses the picked image as
			// the photo background.
			if (requestCode == 1009) {
				// Clipped image comes back as a new stamp.
				AppThread.runAsync(new Runnable() {
					@Override
					public void run() {
						DecoLayout.stamp_layout.addClippingStamp(uri.getPath());
					}
				}, 0.3f);
				return;
			}
			
			// Picked image becomes the photo background.
			PictureInfo info;
			// File URIs are read directly with their EXIF rotation; other URIs go through
			// intent_util.
			if (uri.toString().startsWith("file://")) {
				int degree = BitmapLoader.Exif.getDegree(uri);
				String path = uri.getPath();
				info = new PictureInfo("", "", 0L, path, degree);
			} else {
				info = intent_util.setGalleryInfo(uri);
			}
			
			ImageSet set = setPreviewBitmapForBG(info);
			if (set != null) {
				showPhotoBGCropUI(set);
			}
		} else if (requestCode == 1005 || requestCode == 1010) {
			// Codes 1005 and 1010 only set the transition animation here.
			overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "activity_toptobottom"));
		}
	}


	@Override
	public void onPatternCategoryClick(int category) {}


	@Override
	public void onPatternItemClick(int category, int page, int position) {
		// Pattern index from page and position: with N items per page, page 2 position 3 is 2N +
		// 3. Phones and tablets use different page sizes.
		int index = (GlobalFeature.getScreenType().isTablet() ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT) * page + position;
		
		// Category 100 holds the basic patterns, the others the premium ones.
		if (category == 100) {
			// Basic patterns pass -1 as their index and are named from 1; premium patterns pass
			// their index and are numbered after the basics, so with 20 basics premium index 0 is
			// "Pattern 21".
			Bitmap bitmap = BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[index].intValue());
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, bitmap, -1, "Pattern " + (index + 1));
		} else {
			Bitmap bitmap = BitmapResourceManager.loadBitmapNonScale(BgIndexList.premium_bg_pattern_list[index].intValue());
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, bitmap, index, "Pattern " + (index + 1 + BgIndexList.basic_bg_pattern_list.length));
		}
		
		controller.refreshBackground();
		subviewController.setAdjustResetButtonEnabled(true);
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		if (GlobalFeature.getScreenType().isTablet()) {
			// Tablets note the pause so onResume redoes the orientation layout.
			isResume = true;
		}
	}


    @Override
    public void onPhotoBGButtonClick() {
        Runnable openGallery = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EditActivity.this, com.privodex.support.gallery.GalleryActivity.class);
                // Opens the support gallery with request code 1010 and this class as the return
                // target, after read permission is granted.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("requestCode", 1010);
                intent.putExtra("returnClassName", EditActivity.this.getClass().getName());
                GlobalControl.startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
            }
        };

        // 이미지 읽기 권한 확인 후 갤러리를 연다.
        GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), openGallery);
    }


    @Override
    public void onPurchaseSuccess() {
        // Each owned key removes what it unlocks. The effect key repositions the zoomed slot and
        // removes the filter banner for good, setting the field to null. The background key
        // removes the bottom menu banner, the frame key removes the shuffle banner and restores
        // the main menu, and the sticker key refreshes the sticker category.
        if (GlobalPayment.ownedFunctionKey("moldiv.iap002.effect")) {
            refreshZoomedSlotPosition(true, false);

            if (subscriptionBannerLayout != null) {
                hideInAppBanner(false);

                if (subscriptionBannerLayout.getParent() != null && subscriptionBannerLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) subscriptionBannerLayout.getParent()).removeView(subscriptionBannerLayout);

                    subscriptionBannerLayout = null;
                    inAppBannerHidden = true;
                }
            }
        }

        if (GlobalPayment.ownedFunctionKey("moldiv.iap003.background")) {
            bottomMenuController.removeInAppBanner();
        }

        if (GlobalPayment.ownedFunctionKey("moldiv.iap001.frame")) {
            subviewController.hideInAppBanner(new Runnable() {
                @Override
                public void run() {
                    subviewController.setShuffleTouchBlockOn(false);
                    subviewController.setMainBottomMenuHidden(false, true);

                    subviewController.removeInAppBanner();
                }
            });
        }

        if (GlobalPayment.ownedFunctionKey("moldiv.iap006.sticker")) {
            if (stickerCategoryLayout != null) {
                stickerCategoryLayout.refreshSubviews();
            }
        }

    }


    @Override
    public void onRefreshSubscriptionBannerLayout() {
        // Only a visible banner changes: it pops while premium stickers remain and hides
        // otherwise.
        if (subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {

            if (hasPremiumSticker()) {
                subscriptionBannerLayout.animatePopWithCompletion(null);
            } else {
                hideInAppBanner(true);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A filter confirmed while away shows the thank-you dialog once.
        if (filterListLayout != null) {
            FilterItemQuickLayout filterItemQuickLayout = filterListLayout.filterItemQuickLayout;
            if (filterItemQuickLayout != null && filterItemQuickLayout.isConfirmedInstagramFilter()) {
                showDialogCompleteInstagram();
                filterItemQuickLayout.setConfirmedInstagramFilter(false);
            }
        }

        // On tablets the layout is redone after returning, since the size may have changed while
        // paused; its views stay transparent until then.
        if (isResume && GlobalFeature.getScreenType().isTablet()) {
            if (controller != null) {

                if (controller.wrapView != null) {
                    controller.wrapView.setAlpha(0f);
                }
                if (SlotManager.sharedInstance().getZoomedSlotView() != null) {
                    SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0f);
                }
                this.refreshOrientationChanged(true);

                isResume = false;
            }
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /** Rotate Menu Delegate 처리 **/

    @Override
    public void onRotateMenuButtonClick(BottomMenuController.RotateButtonEvent event) {
        // The rotate bar acts on the selected slot. OK logs what changed, zooms out and enables
        // reset; cancel restores. The other buttons edit the slot, after which the straighten
        // slider and zoom are reset.
        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        if (event == BottomMenuController.RotateButtonEvent.Cancel) { // Cancel Button

            onRotateCancel();

        } else if (event == BottomMenuController.RotateButtonEvent.Ok) { // OK Button

            String category;
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
                category = "Magazine";
            } else {
                category = "Collage";
            }

            // Inner angle, outer angle and each flip are logged only when they differ from
            // neutral.
            if (slotView.getInnerDegree() != 0) {
                GlobalLog.logEvent(category, GlobalLog.getParams("Rotate", "Straighten"));
            }
            if (slotView.getOuterDegree() != 0) {
                GlobalLog.logEvent(category, GlobalLog.getParams("Rotate", "Angle"));
            }
            if (slotView.getHorizontalFlipped()) {
                GlobalLog.logEvent(category, GlobalLog.getParams("Rotate", "HorizontalFlip"));
            }
            if (slotView.getVerticalFlipped()) {
                GlobalLog.logEvent(category, GlobalLog.getParams("Rotate", "VerticalFlip"));
            }

            mainTouchBlock(true, TouchBlockArea.ALL);

            currentDetailEditMode = DetailEditMode.None;

            refreshBackgroundColor(DetailEditMode.None, true);
            this.zoomOutSelectedSlot(true, new Executor() {
                @Override
                public void execute() {
                    mainTouchBlock(false, TouchBlockArea.ALL);
                }
            });

            bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
            subviewController.setAdjustResetButtonEnabled(true);
            return;

        } else if (event == BottomMenuController.RotateButtonEvent.Reset) { // Reset Button

            // Reset clears flips, the straighten angle and the 90° rotation.
            slotView.resetFlip();
            slotView.setInnerDegree(0);
            slotView.resetOuterDegree();

        } else if (event == BottomMenuController.RotateButtonEvent.RotateLeft) { // Rotate Left Button

            slotView.setInnerDegree(0);
            // 90° turns and flips clear the straighten angle first.
            slotView.addOuterDegree(-90f);

        } else if (event == BottomMenuController.RotateButtonEvent.RotateRight) { // Rotate Right Button

            slotView.setInnerDegree(0);
            slotView.addOuterDegree(90f);

        } else if (event == BottomMenuController.RotateButtonEvent.FlipH) { // Flip Horizontal Button

            slotView.setInnerDegree(0);
            slotView.toggleHorizontalFlipped();

        } else if (event == BottomMenuController.RotateButtonEvent.FlipV) { // Flip Vertical Button

            slotView.setInnerDegree(0);
            slotView.toggleVerticalFlipped();
        }

        if (event == BottomMenuController.RotateButtonEvent.Cancel) {
            return;
        }

        // After any edit the straighten slider goes back to its centre and the slot's zoom resets.
        bottomMenuController.setRotateInnerDegreeSliderValue(0);
        slotView.resetZoomScale();

        slotView.invalidate();
    }


    @Override
    public void onRotateStraigtenSliderBegin() {
        mainTouchBlock(true, TouchBlockArea.ALL);
    }


    @Override
    public void onRotateStraigtenSliderChanged(int value, boolean lastChanged) {

        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        slotView.toCenter();

        // Slider centre 50 is straight: 75 gives 0.5 and 22.5°, 0 gives -45°, 100 gives 45°.
        float normalizedValue = (value - 50.0f) / 50.0f; // normalized value

        slotView.setInnerDegree(45.0f * normalizedValue);
        // The slot is redrawn here only when fitToBoundary returns false.
        if (!slotView.fitToBoundary(false)) {
            slotView.invalidate();
        }
    }


    @Override
    public void onRotateStraigtenSliderEnd() {
        mainTouchBlock(false, TouchBlockArea.ALL);
    }


    /** Save Menu Delegate 처리 **/

    @Override
    public void onSaveSizeButtonUp(final LayoutSaveImageCreator.SaveQuality quality) {
        // Analytics go out first, then free collages and stitches lose empty slots, the save is
        // prepared, a thumbnail is made and the social save view fades in to do the real save.
        setSaveFlurryEvent(quality);

        if (controller.layout.getType() == Layout.LayoutType.Collage || controller.layout.getType() == Layout.LayoutType.Stitch) {
            // 콜라주, 스티치에서는 빈 슬롯 삭제 해야 함.
            SlotManager.sharedInstance().removeEmptySlots();
        }
        saveMenuController.prepareSave();
        final AGSize viewSize = controller.getViewSizeForSave();
        // Logs each decoration's bitmap and whether it is recycled, before and after the
        // thumbnail; deco_stamp is cast to BitmapDrawable.
        for(int i =0;i<DecoLayout.deco_list.size();i++){
            Bitmap bitmap = ((BitmapDrawable)DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
            Log.w("EditActivity",i+") Deco : "+bitmap+ " / "+ bitmap.isRecycled());
        }
        LayoutSaveImageCreator.createSaveImage (controller.layout, LayoutSaveImageCreator.SaveQuality.Thumbnail, viewSize, this, null, new LayoutSaveImageCreator.SaveCallback() {
            @Override
            public void onSaveFinished(Bitmap image) {

                addSocialSaveView(image, quality, viewSize);
                for(int i =0;i<DecoLayout.deco_list.size();i++){
                    Bitmap bitmap = ((BitmapDrawable)DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
                    Log.i("EditActivity",i+") Deco : "+bitmap+ " / "+ bitmap.isRecycled());
                }

            }
        });

    }


    public void saveMenuBackClicked() {
        // Same close sequence as the back handler uses for the save panel.
        if (saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0f, null);
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);
        }
    }


    @Override
    public void onShuffleButtonClick(int shuffleCount, Executor executor) {
        // Either key counts as owning all layouts.
        boolean layoutPurchased = GlobalPayment.ownedFunctionKey("moldiv.iap004.full")
                || GlobalPayment.ownedFunctionKey("moldiv.iap001.frame");

        // 구매하지 않았으면 셔플 횟수에 따라 Basic / Premium 레이아웃을 번갈아 고른다.
        LayoutManager.LayoutShuffleType type = LayoutManager.LayoutShuffleType.ALL;
        // Without a purchase the pool alternates. Classic frames use Basic on even shuffle counts
        // and Premium on odd ones. Magazines with 6 or more images flip the current layout's
        // category (resetting the count on the way back to Basic); with fewer, Basic comes on
        // every fifth count (0, 5, 10) and Premium otherwise.
        if (!layoutPurchased) {
            if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
                type = shuffleCount % 2 == 0 ? LayoutManager.LayoutShuffleType.Basic : LayoutManager.LayoutShuffleType.Premium;
            } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
                if (SlotManager.sharedInstance().getImageFilledSlotList().size() >= 6) {
                    if (LayoutManager.sharedInstance().getCurrentLayout().getCategory() == Layout.LayoutCategory.Basic) {
                        type = LayoutManager.LayoutShuffleType.Premium;
                    } else {
                        type = LayoutManager.LayoutShuffleType.Basic;
                        subviewController.resetShuffleCount();
                    }
                } else {
                    type = shuffleCount % 5 == 0 ? LayoutManager.LayoutShuffleType.Basic : LayoutManager.LayoutShuffleType.Premium;
                }
            }
        }

        ArrayList<Layout> shufflePool = LayoutManager.sharedInstance().getShufflePool(LayoutManager.sharedInstance().getCurrentLayout(), type);
        // With an empty pool nothing changes, but the executor still runs so the caller can
        // finish.
        if (shufflePool.size() <= 0) {
            if (executor != null) {
                executor.execute();
            }
            return;
        }

        randomGenerator.nextInt(shufflePool.size());

        int currentLayoutNumber;
        if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
            GlobalLog.logEvent("CollageFrames", GlobalLog.getParams("Shuffle", "Shuffle"));
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
        } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
            GlobalLog.logEvent("Magazine", GlobalLog.getParams("Shuffle", "Shuffle"));
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
        } else {
            currentLayoutNumber = -1;
        }

        // 후보가 2개 이상이면 현재 레이아웃과 다른 것을 고른다.
        Layout nextLayout;
        // With two or more candidates it draws until the layout number differs from the current
        // one.
        if (shufflePool.size() >= 2) {
            do {
                nextLayout = shufflePool.get(randomGenerator.nextInt(shufflePool.size()));
            } while (nextLayout.getNumber() == currentLayoutNumber);
        } else {
            nextLayout = shufflePool.get(randomGenerator.nextInt(shufflePool.size()));
        }

        // Without a purchase, a premium pick locks further shuffles and shows (or refreshes) the
        // upgrade banner; a basic pick removes a banner still showing.
        if (!layoutPurchased && nextLayout.getCategory() == Layout.LayoutCategory.Premium) {
            subviewController.setShuffleTouchBlockOn(true);
            if (subviewController.isInAppBannerShown()) {
                subviewController.refreshInAppBanner(null);
            } else {
                subviewController.showInAppBanner();
                subviewController.setMainBottomMenuHidden(true, true);
            }
        } else if (subviewController.isInAppBannerShown()) {
            subviewController.setShuffleTouchBlockOn(false);
            subviewController.hideInAppBanner();
            subviewController.setMainBottomMenuHidden(false, true);
        }

        // Shuffle slots, random variation, apply ratio and rebuild attachments, then enable reset.
        changeLayoutWithAnimation(nextLayout, true, true, true, true, executor);
        subviewController.setAdjustResetButtonEnabled(true);
    }


    /** EditArea Delegate 처리 **/

    @Override
    public void removeAllDecoItem() {
        // With no decorations left, a visible banner is hidden.
        if (subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {
            hideInAppBanner(true);
        }
    }


    @Override
    public void requestLayoutRefresh() {
        controller.refreshView();
    }


    @Override
    public void requestLayoutRefresh(Executor executor) {
        controller.refreshView(executor);
    }


    @Override
    public void requestLayoutBaseViewInvalidate() {
        controller.view.invalidate();
    }


    @Override
    public void requestShowPopupMenuAt(Point point, int slotNumber) {

        // No second popup while one is showing or the sticker shop is open.
        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
            return;
        }

        subviewController.hideTapHere();

        Rect rect = new Rect();
        controller.view.getGlobalVisibleRect(rect);

        // The popup's allowed area is the layout's visible rectangle shrunk to 90 % about its
        // centre: 1000 x 800 becomes 900 x 720.
        RectF r = new RectF(rect);
        Matrix transform = new Matrix();
        transform.postScale(0.9f, 0.9f, rect.centerX(), rect.centerY());
        transform.mapRect(r);
        rect.set((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        // 슬롯 있는 곳에 터치가 아닐 때
        if (slotNumber == -1) {

            // slotNumber -1 is a tap outside the slots; that menu type uses the count of filled
            // slots.
            PopupMenu popupMenu = new PopupMenu(getApplicationContext());
            popupMenu.setMenuType(this, layout.getType(), SlotManager.sharedInstance().countImageFilledSlot(), true, true);
            popupMenu.setShowRect(new Rect(point.x - 10, point.y - 10, point.x + 10, point.y + 10), rect);
            popupMenu.setDelegate(popupMenuActionHandler);
            popupMenu.setSlotNumber(slotNumber);
            subviewController.addViewOnPopupMenuLayer(popupMenu);
            popupMenu.showAnimate();

        } else {

            SlotView slotView = SlotManager.sharedInstance().getSlot(slotNumber);
            // Tapping a slot selects it. Free collages and stitches count filled slots; other
            // layouts count all slots, and the menu also gets whether this slot is empty.
            SlotManager.sharedInstance().selectSlot(slotNumber);

            int count = 0;
            if (layout.getType() == Layout.LayoutType.Stitch || layout.getType() == Layout.LayoutType.Collage) {
                count = SlotManager.sharedInstance().countImageFilledSlot();
            } else {
                count = layout.getNumberOfSlots();
            }

            PopupMenu popupMenu = new PopupMenu(getApplicationContext());
            popupMenu.setMenuType(getApplicationContext(), layout.getType(), count, slotView.getImageKey() == 0);
            // The popup anchors to a 20 x 20 px box around the touch point.
            popupMenu.setShowRect(new Rect(point.x - 10, point.y - 10, point.x + 10, point.y + 10), rect);
            popupMenu.setDelegate(popupMenuActionHandler);
            popupMenu.setSlotNumber(slotNumber);
            subviewController.addViewOnPopupMenuLayer(popupMenu);
            popupMenu.showAnimate();

        }
    }


    @Override
    public void onTextRemoveButtonLongClick(int viewId){

        // Long-pressing erase asks to clear all text or all stickers, but only when one is
        // selected.
        if(viewId == R.id.mainSub_Text_erase) {

            if(deco_layout.getSelectedItemIndex(EditMode.Text)!=-1) {

                DecoLayout.text_layout.showDialog(DecoControlView.TouchStatus.CLEAR);
            }
        }else if(viewId == R.id.mainSub_Stamp_erase){
            if(deco_layout.getSelectedItemIndex(EditMode.Stamp)!=-1) {

                DecoLayout.stamp_layout.showDialog(DecoControlView.TouchStatus.CLEAR);
            }
        }
    }


    @Override
    public void onTutorialClose() {
        GlobalInteraction.beginIgnoringAllEvents();

        // Marks this tutorial as seen so it is not shown again; input stays ignored until
        // onTutorialFinalize.
        GuideManager.getManager().setBoolValue(this, true, tutorialLayout.key);
        tutorialLayout.hideTutorial(null);
    }


    @Override
    public void onTutorialFinalize() {
        // Removes the tutorial, runs its completion once and re-enables input.
        if (tutorialLayout != null && tutorialLayout.getParent() != null && tutorialLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) tutorialLayout.getParent()).removeView(tutorialLayout);
        }

        tutorialLayout = null;

        if (tutorialCompletionRunnable != null) {
            tutorialCompletionRunnable.run();
        }
        tutorialCompletionRunnable = null;

        GlobalInteraction.endIgnoringAllEvents();
    }


    @Override
    public void onWrapViewTouchDown(MotionEvent ev) {
        // Same blocking and closing as onLayoutBaseTouchDown/Up, for touches on the wrap view.
        mainTouchBlock(true, TouchBlockArea.ALL);
    }


    @Override
    public void onWrapViewTouchUp(MotionEvent ev) {
        mainTouchBlock(false, TouchBlockArea.ALL);

        SlotManager.sharedInstance().setSlotSwitchMode(false,0);

        if (GlobalFeature.getScreenType().isTablet() ) {
            if (deco_layout.isShownStampShop()) {
                deco_layout.setOffStampShop();
            }
        }
        if (saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0f, null);
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);

        }
        bottomMenuController.closeFrameSubMenu();
    }


    @Override
    public void setTextInfo(String text, TextPosition position) {
        // Places the info text. Top sits at 40 % of the area's centre y. Bottom sits at 90 % of
        // the area bottom (1650 gives 1485), first raised to the filter seek bar's top and then 70
        // dp higher when the banner shows. Any other position centres the text.
        float set_position;
        Rect rect =  getCurrentArea(false);

        if(position.equals(TextPosition.Top)) {
            set_position = rect.centerY() * 0.4f;
        }
        else if(position.equals(TextPosition.Bottom)) {

            // 필터 시크바가 위로
            if(currentDetailEditMode == DetailEditMode.Filter &&
                    filterListLayout.seekBarLayout != null &&
                    filterListLayout.seekBarLayout.isShown())
            {
                Rect seekBarRect = new Rect();
                filterListLayout.seekBarLayout.getGlobalVisibleRect(seekBarRect);
                if(rect.bottom > seekBarRect.top) {
                    rect.bottom = seekBarRect.top;
                }
            }

            set_position = rect.bottom * 0.9f;

            if(subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {
                set_position -= GlobalResource.getPxInt(70.0f);
            }
        }
        else {
            set_position = rect.centerY() - (text_info.getHeight() / 2);
        }

        text_info.setY(set_position);
        // A space is appended to every message.
        text_info.setText(text + " ");
    }


    @Override
    public void setToggleEmptyView(boolean isShown, float alpha, View.OnTouchListener touchListener) {
        // Showing always applies the alpha and touch listener, but only fades in when hidden;
        // hiding only fades out when shown.
        if (isShown) {
            empty_view.setAlpha(alpha);
            if (!empty_view.isShown()) {
                empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                empty_view.setVisibility(View.VISIBLE);
            }

            empty_view.invalidate();
            empty_view.setOnTouchListener(touchListener);
        } else {
            if (empty_view.isShown()) {
                empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                empty_view.setVisibility(View.INVISIBLE);
            }
        }
    }


    public void showCollageTutorial(Runnable collageTutorialDelegate) {
        // Collage
        TutorialLayout collageTutorialLayout = null;
        // Built only while the "collage" guide key is false, with a blurred background scaled so
        // the longer side is 400 px (1920 px gives 0.21).
        if (!GuideManager.getManager().getBoolValue(this, "collage")) {
            String collageTutorialIdName = (GlobalFeature.getScreenType().isTablet()
                            ? "tutorial_collage_layout_tablet"
                            : "tutorial_collage_layout");
            collageTutorialLayout = new TutorialLayout(this, collageTutorialIdName, "tutorial_close_image_view");
            collageTutorialLayout.key = "collage";

            float scale = 400.0f / (float) Math.max(edit_activity_base_layout.getWidth(), edit_activity_base_layout.getHeight());

            collageTutorialLayout.setBackgroundBitmap(
                    BitmapJavaEngine.getBlurredScreenShot(
                            edit_activity_base_layout, scale, 0, 0, 0,
                            0.3f));
        }

        if (collageTutorialLayout != null) {
            showCollageTutorial(collageTutorialDelegate, collageTutorialLayout, edit_activity_base_layout);
        }
        else {
            showCollageTutorial(collageTutorialDelegate, null, edit_activity_base_layout);
        }
    }


    public void showCollageTutorial(Runnable tutorialCompletionRunnable, TutorialLayout tutorialLayout, ViewGroup rootView) {
        // A new completion replaces the stored one; a null argument keeps the previous one.
        if (tutorialCompletionRunnable != null) { this.tutorialCompletionRunnable = tutorialCompletionRunnable; }

        // No layout, or a tutorial already seen: completion runs now and is cleared. Otherwise it
        // runs in onTutorialFinalize.
        if (tutorialLayout == null || GuideManager.getManager().getBoolValue(this, tutorialLayout.key)) {
            if (this.tutorialCompletionRunnable != null) { this.tutorialCompletionRunnable.run(); }
            this.tutorialCompletionRunnable = null;
        }
        else {
            this.tutorialLayout = tutorialLayout;
            this.tutorialLayout.setOnCloseListener(this);
            rootView.addView(this.tutorialLayout);
            this.tutorialLayout.showTutorial(null);
        }
    }


    @Override
    public void showPopupMenuAtSlot(int slot)
    {
        // Opens the slot popup programmatically, as afterViewAppear does on first load; it is
        // refused while a popup or the sticker shop shows.
        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) { return; }

        subviewController.hideShuffleTapHere();
        subviewController.hideTapHere();

        // Single tap stays off until the popup's handler turns it back on.
        SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

        View LayoutViewContainer = controller.wrapView;
        SlotView slotView = SlotManager.sharedInstance().getSlot(slot);

        PointF centerPoint = slotView.getCenterPoint();
        // Slot centre in layout_area coordinates: its own centre plus the wrap view, layout view
        // and slot offsets.
        centerPoint.set(
                centerPoint.x + LayoutViewContainer.getX() + controller.view.getX() + slotView.getX(),
                centerPoint.y + LayoutViewContainer.getY() + controller.view.getY() + slotView.getY());

        //  현재 상태의 LayoutViewContainer 에 적용되어 있는 Scale 값에 의해서 위치가 보정되어야 함.
        if (LayoutViewContainer.getScaleX() != 1.0f || LayoutViewContainer.getScaleY() != 1.0f) {
            // A scaled wrap view moves the point around the wrap's centre: scale 0.5 about centre
            // 500 moves 700 to 600.
            Matrix matrix = new Matrix();
            matrix.postScale(
                    LayoutViewContainer.getScaleX(), LayoutViewContainer.getScaleY(),
                    LayoutViewContainer.getX() + LayoutViewContainer.getWidth() / 2.0f,
                    LayoutViewContainer.getY() + LayoutViewContainer.getHeight() / 2.0f);

            //  적용해야 할 포인트 할당.
            float[] points = new float[] {centerPoint.x, centerPoint.y};
            matrix.mapPoints(points);

            centerPoint.set(points[0], points[1]);
        }

        PopupMenu popupMenu = new PopupMenu(getApplicationContext());
        Rect eventRectBeforeShown = new Rect();
        controller.view.getGlobalVisibleRect(eventRectBeforeShown);

        RectF eventRectBeforeShownF = new RectF(eventRectBeforeShown);
        Matrix matrix = new Matrix();
        matrix.postScale(0.9f, 0.9f, eventRectBeforeShown.centerX(), eventRectBeforeShown.centerY());
        matrix.mapRect(eventRectBeforeShownF);

        eventRectBeforeShown.set(                   // shownRect
                (int) eventRectBeforeShownF.left,
                (int) eventRectBeforeShownF.top,
                (int) eventRectBeforeShownF.right,
                (int) eventRectBeforeShownF.bottom);
        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        // Menu type, slot count and whether the slot is empty decide the buttons.
        popupMenu.setMenuType(this, layout.getType(), layout.getNumberOfSlots(), (slotView.getImageKey() == 0));
        popupMenu.setShowRect(
                new Rect(
                        (int) centerPoint.x - 10,
                        (int) centerPoint.y - 10,
                        (int) centerPoint.x + 10,
                        (int) centerPoint.y + 10),
                eventRectBeforeShown);

        popupMenu.setDelegate(popupMenuActionHandler);
        popupMenu.setSlotNumber(slot);
        subviewController.addViewOnPopupMenuLayer(popupMenu);
        popupMenu.showAnimate();
    }


    public void showSocialViewManager() {
        // Input stays ignored until the share view has appeared (or there is none); then
        // checkImageShareCount picks the follow-up.
        GlobalInteraction.beginIgnoringAllEvents();

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (socialViewManager != null)
                {
                    socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                        @Override
                        public void run() {
                            checkImageShareCount();
                            GlobalInteraction.endIgnoringAllEvents();
                        }
                    });
                }
                else {
                    GlobalInteraction.endIgnoringAllEvents();
                }
            }
        }, 0.3f);
    }


    public void showTapHere() {
        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
    }


    @Override
    public void slotTouchBegin() {
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(false);
    }


    @Override
    public void slotTouchEnded() {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(true);
    }


    @Override
    public void socialViewManagerOnEvented(SocialViewManager socialViewManager, SocialViewManager.Event event) {
        // Resets every static field that carries edit state across screens (menu pages, stitch
        // offset, layout name, button states, ratios, frame positions), clears decorations and the
        // three managers, then runs cleanUp. Used before leaving for home or the photo editor.
        Runnable cleanUpRunnable = new Runnable() {
            @Override
            public void run() {
                EditActivity.this.socialViewManager = null;

                /* Menu Reset */
                BottomMenuController.selectedBgPagePosition = 0;
                BottomMenuController.isPremiumPage = false;
                BottomMenuController.free_item_position = -1;
                BottomMenuController.premium_item_position = -1;
                BottomMenuController.free_page_position = 0;
                BottomMenuController.premium_page_position = 0;
                BottomMenuController.free_page_selected_position = 0;
                BottomMenuController.premium_page_selected_position = 0;
                EditActivity.cachedStitchViewOffset = 1;
                EditActivity.previousLayoutName = new String("Empty");
                SubviewController.setShuffleButtonEnableStatus(false);
                SubviewController.setResetButtonEnableStatus(false);

                DecoParentLayout.cleanRatioValues();

                CollageActivity.currentFramePagePosition = 0;
                CollageActivity.cachedFrameItemPosition = -1;
                CollageActivity.cachedMagazineScrollY = 0;
                CollageActivity.selectedFramePagePosition = 0;
                CollageActivity.selectedFrameItemPosition = -99;
                CollageActivity.selectedMagazineItemPosition = -99;
                CollageActivity.shuffledMagazineItemPosition = -99;

                JNICanvas.nativeClearPhotoBGImage();                             // 먼저 제거
                // Decorations and managers are cleared before cleanUp.
                DecoLayout.cleanAllDecoItems(getApplicationContext());
                SlotManager.sharedInstance().reset();
                LayoutManager.sharedInstance().reset();
                ImageManager.sharedInstance().reset();

                cleanUp();
            }
        };

        if (event == SocialViewManager.Event.BACK) {
            // BACK returns to editing: the share view hides and is released after, the save panel
            // closes, the bottom menu comes back, and frame-page buttons show again.
            socialViewManager.getSocialViewable().hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    socialViewManager.releaseSocialViewable();
                }
            });

            this.socialViewManager = null;

            setToggleEmptyView(false, 0, null);
            bottomMenuController.toggleBottomMenu(true);
            saveMenuController.toggleSaveSizeLayout(false);

            subviewController.hideBlurImageView(controller);

            /* 셔플, back 버튼 상태 갱신 */
            if (current_main_page == EditMode.Frame) {
                subviewController.setShuffleButtonHidden(false, true);
                subviewController.setAdjustResetButtonHidden(false, true);
            }
        }
        else if (event == SocialViewManager.Event.HOME) {
            // HOME clears everything, closes the collage activities and opens the main screen on
            // collage or magazine.
            cleanUpRunnable.run();

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("start", CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ? "magazine" : "collage");

            CollageFeature.activityClear(this);
            startActivity(intent);

            finish();

            //  애니메이션 업데이트.
            overridePendingTransition(
                    GlobalResource.getId("anim", "control_activity_left_in"),
                    GlobalResource.getId("anim", "control_activity_right_out"));
        }
        else if (event == SocialViewManager.Event.EDIT) {
            // EDIT sends the saved file to PhotoEditActivity as a JPEG stream, with the shared
            // element key and HOME entrance type.
            Uri contentUri = Uri.fromFile(new File(socialViewManager.getOriginalFilePath()));

            final Intent shareIntent = new Intent(this, PhotoEditActivity.class);
            shareIntent.setType("image/jpeg");

            shareIntent.setAction(Intent.ACTION_VIEW);
            shareIntent.setData(contentUri);

            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Collage");
            shareIntent.putExtra("Orientation", 0);
            shareIntent.putExtra("SharedKey", SHARED_KEY);
            shareIntent.putExtra("EntranceType", BasicEditor.EntranceType.HOME.asString());

            shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.setClass(this, PhotoEditActivity.class);

            CollageFeature.activityClear(this);
            // When the share view is attached, an ImageView is placed over the thumbnail frame
            // (adjusted for the cutout inset) and used as the shared element of a scene transition
            // started 0.01 s later, after the clean-up.
            if (socialViewManager.getSocialViewable().getView().getParent() != null) {
                shareIntent.putExtra("FinishAfterTransition", EditActivity.class);

                RectF thumbnailViewFrame = ((SocialSaveView) this.socialViewManager.getSocialViewable()).getProcessedThumbnailViewFrame();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) thumbnailViewFrame.width(), (int) thumbnailViewFrame.height());

                final ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setX(thumbnailViewFrame.left );
                imageView.setY(thumbnailViewFrame.top - GlobalFeature.getCutoutInsetTop());

                edit_activity_base_layout.addView(imageView);

                cleanUpRunnable.run();

                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        Pair[] pairs = new Pair[1];
                        pairs[0] = Pair.create(imageView, SHARED_KEY);
                        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(EditActivity.this, pairs);
                        ActivityCompat.startActivity(EditActivity.this, shareIntent, activityOptions.toBundle());
                    }
                }, 0.01f);
            }
            else {
                // Otherwise the editor opens without animation and this activity finishes after
                // its transition.
                cleanUpRunnable.run();
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(shareIntent);
                finishAfterTransition();
            }
        }
        else if (event == SocialViewManager.Event.SAVE_COMPLETED) {
            showSocialViewManager();
        }
    }


    @Override
    public void socialViewManagerViewOnEvented(SocialViewManager sharedSettingLayoutManager, SocialViewable.Event event, final Map<String, Object> params) {
        // SAVED and NONE are not logged; promotions log their route and name; every other event is
        // logged by its log name.
        if (event == SocialViewable.Event.SAVED || event ==  SocialViewable.Event.NONE) {
            // No log for these events
        }
        else {
            if (event == SocialViewable.Event.PROMOTION)
            {
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "Save"));

                String key = (String) params.get("value");
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Save", SocialSharePromotionView.getLogName(key)));
            }

            GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("SaveMenu", event.asLogName()));
        }
    }


	public void sub_menu_action(int buttonId) {
		// Ignored during an animation or before the layout is ready.
		if (Common.isAnimationWorking || !isBackEnabled) return;

		Layout.LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

		// 태블릿일 때 열려있는 스탬프 샵, 저장 크기 메뉴, 프레임 하위 메뉴 닫기
		if (GlobalFeature.getScreenType().isTablet()) {
			if (deco_layout.isShownStampShop()) {
				deco_layout.setOffStampShop();
			}
			if (saveMenuController.isSaveSizeShown()) {
				setToggleEmptyView(false, 0.0F, null);
				bottomMenuController.toggleBottomMenu(true);
				subviewController.hideBlurImageView(controller);
				saveMenuController.toggleSaveSizeLayout(false);
			}
			else {
				bottomMenuController.closeFrameSubMenu();
			}
		}

		int bottomBarSubFrameButtonId = bottomMenuController.getBottomBarSubFrameButtonId();
		int bottomBarSubBgButtonId = bottomMenuController.getBottomBarSubBgButtonId();

		// The frame and background buttons open their sub-panels.
		if (buttonId == bottomBarSubFrameButtonId) {
			bottomMenuController.frameSubOn(buttonId);
		}
		else if (buttonId == bottomBarSubBgButtonId) {
			bottomMenuController.frameSubOn(buttonId);
		}
		else if (buttonId == R.id.mainSub_Text_text) {
			// The text button starts a new text item and opens the keyboard.
			DecoLayout.text_layout.initTextControlView();
			DecoLayout.text_layout.toggleKeyboard(true);
		}
		else if (buttonId == R.id.mainSub_Text_straighten) {
			GlobalLog.logEvent("Text_All", GlobalLog.getParam("Straighten", "TextStraighten"));
			// On stitches, straighten, copy and erase first scroll the selected item into view
			// through startAutoScroll.
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.STRAIGHTEN);
			}
			else {
				DecoLayout.text_layout.itemHorizontalButton();
			}
		}
		else if (buttonId == R.id.mainSub_Text_copy) {
			GlobalLog.logEvent("Text_All", GlobalLog.getParam("Copy", "TextCopy"));
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
			}
			else {
				DecoLayout.text_layout.itemCopyButton();
			}
		}
		else if (buttonId == R.id.mainSub_Text_erase) {
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
			}
			else {
				DecoLayout.text_layout.itemRemoveButton();
				// After erasing text, the sticker layout's selection index is refreshed, and
				// erasing a sticker does the reverse.
				DecoLayout.stamp_layout.updateSelectedItemIndex(true);
			}
		}
		else if (buttonId == R.id.mainSub_Stamp_stamp) {
			// The sticker category opens only when no popup is showing.
			if (!PopupMenu.isPopupMenuShowing) {
				GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Type", "Sticker"));
				showStickerCategory();
			}
		}
		else if (buttonId == R.id.mainSub_Stamp_photoStamp) {
			// 권한 확인 후 포토스탬프용 갤러리 열기
			Runnable openGallery = new Runnable() {
				// The photo sticker flow configures clipping first, then opens the support gallery
				// with request code 1005 after read permission.
				@Override
				public void run() {
					GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Type", "Clipping"));
					setClippingOptions();
					Intent intent = new Intent(EditActivity.this, com.privodex.support.gallery.GalleryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("requestCode", 1005);
					intent.putExtra("returnClassName", EditActivity.this.getClass().getName());
					GlobalControl.startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
				}
			};
			GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), openGallery);
		}
		else if (buttonId == R.id.mainSub_Stamp_straighten) {
			GlobalLog.performSafety(new Runnable() {
				@Override
				public void run() {
					GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Straighten", "StickerStraighten"));
				}
			});
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.STRAIGHTEN);
			}
			else {
				DecoLayout.stamp_layout.itemHorizontalButton();
			}
		}
		else if (buttonId == R.id.mainSub_Stamp_copy) {
			GlobalLog.performSafety(new Runnable() {
				@Override
				public void run() {
					GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Copy", "StickerCopy"));
				}
			});
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
			}
			else {
				DecoLayout.stamp_layout.itemCopyButton();
			}
			// 구독 배너가 보이면 닫기
			SubscriptionBannerLayout banner = this.subscriptionBannerLayout;
			// Copying a sticker pops a visible banner.
			if (banner != null && banner.isShown()) {
				this.subscriptionBannerLayout.animatePopWithCompletion(null);
			}
		}
		else if (buttonId == R.id.mainSub_Stamp_erase) {
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
			}
			else {
				DecoLayout.stamp_layout.itemRemoveButton();
				DecoLayout.text_layout.updateSelectedItemIndex(true);
			}
		}
	}


	/**
	 * View entry point that forwards the view's id.
	 */
	public void sub_menu_listener(View view) {
		sub_menu_action(view.getId());
	}


	/**
	 * Applies one slot's filter to its preview off the UI thread, then updates that slot on the UI
	 * thread and reports batch progress. The task numbered slotCount is the last of its batch and
	 * ends it.
	 */
	private class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {
		private int position 		= -1;
		private int slotCount 		= -1;
		private SlotView slot		= null;
		private ImageSet imgSet		= null;
		private int filterNumber 	= -1;
		
		/**
		 * position runs from 1 to slotCount, the number of other slots being filtered.
		 */
		public FilterEffectTask(int position, int slotCount, SlotView slot, ImageSet imgSet, int filterNumber) {
			this.position 		= position;
			this.slotCount 		= slotCount;
			this.slot			= slot;
			this.imgSet 		= imgSet;
			this.filterNumber	= filterNumber;
		}
		
		// 백그라운드에서 실행되는 부분
		@Override
		protected Bitmap doInBackground(Object... params) {
			// Minimum time the batch's load bar stays up: 600 ms for stitches, 250 ms otherwise.
			int requestTime = controller.layout.getType() == Layout.LayoutType.Stitch ? 600 : 250;
			Bitmap filteredPreviewBitmap;
			try {
				if (imgSet != null) {
					// 로딩 시작 시간 저장
					if(startTime < 0) startTime = System.currentTimeMillis();

					// Filter numbers above 0 produce a filtered bitmap; 0 or -1 give null.
					Bitmap previewBitmap = imgSet.getPreview();
					
					if (filterNumber > 0) {
						// 프리뷰에 필터 적용
						Image previewImage = new Image(previewBitmap);
						// Both intermediate images are released once the bitmap is taken.
						Image filteredPreviewImage = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).createFiltered(previewImage);
						filteredPreviewBitmap = filteredPreviewImage.getBitmap(true);
						previewImage.release();
						filteredPreviewImage.release();
					} else {
						// 필터 없음일 경우 null 저장
						filteredPreviewBitmap = null;
					}

					// 한 슬롯이 다 돌아갔을때 로딩을 더 보여주며 기다려야하는지에 대한 계산
					if(waitTime < 0 && imgSet != null){
						// Wait time is set once per batch: 200 ms for -1; otherwise the rest of
						// the minimum time, so a stitch batch whose first filter took 100 ms waits
						// 500 ms. Every later task reuses that value.
						if(filterNumber == -1){
							waitTime = 200;
						} else {
							long elapsedTime = System.currentTimeMillis() - startTime;
							if(elapsedTime < requestTime){
								// 부족한 만큼 기다림
								waitTime = requestTime - elapsedTime;
							}
							else {
								waitTime = 0;
							}
						}
					}

					if(waitTime > 0){
						// Waiting on this task's own monitor delays the background thread by
						// waitTime; nothing else notifies it.
						synchronized (this){
							try {
								this.wait(waitTime);
							} catch(InterruptedException e) {

							}
						}
					}

				}
				else{
					filteredPreviewBitmap = null;
				}
			}
			catch(Exception e){
				// Any failure yields null.
				filteredPreviewBitmap = null;
			}
			
			return filteredPreviewBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap filteredPreviewBitmap) {
			// A task without an image set changes nothing.
			if (this.imgSet == null) return;
			
			// 이미지셋에 로딩된 미리보기 삽입
			if(this.imgSet.getFilterNumber() == -1) {
				// -1 is named "Original" with no category; others take the theme and name of the
				// filter number.
				this.imgSet.setFilterCategoryName(null);
				this.imgSet.setFilterName("Original");
			}
			else {
				this.imgSet.setFilterCategoryName(FilterService.getService().photoAndNormalPresetFilters.get(this.filterNumber).getTheme().name);
				this.imgSet.setFilterName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).name);
			}
			this.imgSet.setFilteredPreview(filteredPreviewBitmap);
			
			// 캐시 삭제
			if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
				// Free collages refresh the whole layout; other layouts redraw only this slot.
				slot.setDrawingCache(false);
				
				// 콜라주 모드일 때 레이아웃과 함께 화면 전체 리프레시
				controller.refreshView();
			}
			else {
				// 슬롯에 새로운 필터가 적용되었다는 것을 반영
				slot.invalidate();
			}
			
			// 로딩 프로그레스 
			float progress = this.position * 100.0F / this.slotCount;

			// 로딩 바 값 넣기
			subviewController.setLoadProgressValue((int) progress);

			// Only the last task hides the load bar after 400 ms, restores shadows and unblocks
			// touches 450 ms later.
			Executor executor = new Executor() {
				@Override
				public void execute() {
					if (position >= slotCount) {
						// 로딩 프로그레스 안 보이게
						subviewController.setLoadProgressVisibility(View.INVISIBLE, 400);
						
						// 그림자 다시 나타나게
						SlotManager.sharedInstance().setSlotShadowVisible(true);
						SlotManager.sharedInstance().allSlotInvalidate();
						
						// 드로잉 캐시 초기화
						if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
							slot.setDrawingCache(false);
							
							// 콜라주 모드일 때 레이아웃과 함께 화면 전체 리프레시
							controller.refreshView();
						}
						
						// 터치 차단 해제, 로딩이 한 템포 멈춘 듯한 느낌을 줌
						mainTouchBlockerView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mainTouchBlock(false, TouchBlockArea.ALL);
							}
						}, 450);
					}
				}
			};

			// 스티치 모드일 경우 스크롤
			if(controller.layout.getType() == Layout.LayoutType.Stitch){
				// On stitches the strip scrolls to the slot over 400 ms before the completion
				// runs.
				controller.view.stitchScrollTo(-slot.getY(), 400, executor, false);
			}
			else {
				executor.execute();
			}
		}

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
