/*
 * Builds and owns the capture screen's view tree, and runs the show, hide and orientation
 * animations on it. One shared instance lives in a static field that newManager sets and
 * releaseManager clears; other code reaches it through getManager and the getters. The constructor
 * turns the screen size into camera, menu, sub-menu and title sizes, then builds the root, option,
 * white-balance, optional smoothing and camera layouts. The collage and theme panels come later
 * from initCollageAndThemeLayout, and they must exist before toast, theme, layout or release
 * calls. Panels report their state through shown flags that callers set before calling the
 * matching showHide method, and the theme animator field stops theme transitions from overlapping.
 */
package com.pelratec.glio.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.ui.StateImageView;
import com.privodex.ui.guide.GuideFilterFavoriteTutorialLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.text.TextLabel;
import com.pelratec.GlobalInteraction;
import com.pelratec.glio.camera.GLIOCamera;
import com.pelratec.glio.capture.model.GLIOCaptureFeature;
import com.pelratec.glio.capture.model.GLIOCaptureNotice;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;
import com.pelratec.glio.capture.service.GLIOCaptureTapHereService;
import com.pelratec.glio.capture.ui.GLIOCaptureFlashView;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureBlurCircleView;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureGridView;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureInterfaceControl;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureIntervalView;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureTimerView;
import com.pelratec.glio.capture.ui.camera.GLIOCaptureZoomView;
import com.pelratec.glio.capture.ui.layout.GLIOCaptureLayoutView;
import com.pelratec.glio.capture.ui.option.GLIOCaptureOptionLayout;
import com.pelratec.glio.capture.ui.smoothing.GLIOCaptureSmoothingView;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureThemeLayout;
import com.pelratec.glio.capture.ui.whitebalance.GLIOCaptureWhiteBalanceLayout;
import com.pelratec.glio.model.GLIOFaceInfo;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessGroup;
import com.pelratec.glio.util.GLIOAssist;

import java.util.List;

public class GLIOCaptureViewManager implements GLIOCaptureTimerView.TimerViewCallback {

    /**
     * The single shared instance. It is null until newManager runs and null again after
     * releaseManager, so getManager can return null outside that window.
     */
    private static GLIOCaptureViewManager sharedInstance;

    private final String TAG = "GLCaptureViewManager";

    // Sub menu scale
    private final float SUB_MENU_RATIO = 0.35f;

    // Camera default background color
    private final int CAMERA_BG_COLOR = Color.BLACK;

    // Theme(filter) layout push transition
    private final long THEME_ANIMATOR_DURATION = 300;

    // flash 위치 margin 정보
    private int flashTopSpacing;

    /**
     * Left margin of the flash button inside the camera layout. The matching flashTopSpacing is
     * also used as the filter name label's top margin, so the flash button and the label share one
     * row.
     */
    private int flashLeftSpacing;

    // swtich 위치 margin 정보
    private int switchTopSpacing;

    /**
     * Right margin of the camera-switch button, paired with switchTopSpacing. initViewSizeValues
     * reads both from dimension resources before initCameraLayout uses them.
     */
    private int switchRightSpacing;

    /**
     * The context given to the constructor, used to inflate toasts and to create the tutorial
     * overlay. release() sets it to null, and the completion dialog method returns early when it
     * finds null.
     */
    private Context activityContext;
    /**
     * The current toast, kept so the next makeToast or clearToast can cancel it. It is null
     * whenever no toast is pending.
     */
    @Nullable
    private Toast toast;
    /**
     * Inflated content of the toast. makeToast calls clearToast first, which always nulls toast,
     * so this view is inflated again for each message.
     */
    @Nullable
    private View toastDesignView;
    // Root layout
    private RelativeLayout rootLayout;
    // Camera preview layout
    private RelativeLayout cameraLayout;
    // Collage layout
    private GLIOCaptureLayoutView collageLayout;
    // Theme(filter/sticker)
    private GLIOCaptureThemeLayout themeLayout;
    // Filter 이름 label
    private TextLabel filterNameLabelView;
    // Focus, Exposure, face detect, tab
    private GLIOCaptureInterfaceControl cameraInterfaceControl;
    // Flash
    private GLIOCaptureFlashView flashView;
    // Zoom
    private GLIOCaptureZoomView zoomView;
    // white balance
    private GLIOCaptureWhiteBalanceLayout wbLayout;
    /**
     * Filter-favorite tutorial overlay. It is created after the theme panel finishes sliding in
     * and set back to null by destroyFavoriteTutorial or removeFavoriteTutorial, so the methods
     * that use it test for null.
     */
    private GuideFilterFavoriteTutorialLayout guideFilterFavoriteTutorialLayout;
    // Switch Camera
    private StateImageView switchView;

    // Theme layout animator
    private Animator themeLayoutAnimator;
    // Blur circle
    private GLIOCaptureBlurCircleView blurCircleView;
    // Timer
    private GLIOCaptureTimerView timerView;
    // Interval
    private GLIOCaptureIntervalView intervalView;
    // Grid leveler
    private GLIOCaptureGridView gridView;
    // Notice
    private View noticeLabel;
    // Notice Layout
    private RelativeLayout noticeLayout;
    // Option Layout
    private GLIOCaptureOptionLayout optionLayout;
    // Smoothing Layout
    private GLIOCaptureSmoothingView smoothingLayout;

    // 기준 크기
    private AGSize cameraLayoutSize = new AGSize();
    /**
     * Area below the camera preview that the menus get. Its width is always the full content
     * width. It is split into subMenuSize and mainMenuSize and passed to the option, collage and
     * theme layouts.
     */
    private AGSize menuSize = new AGSize();
    /**
     * Height left for the main menu once the sub menu has taken its share: menuSize.height minus
     * subMenuSize.height.
     */
    private AGSize mainMenuSize = new AGSize();
    /**
     * Sub menu strip: 35 percent of the menu height, rounded, and never lower than the
     * capture_min_sub_menu_height dimension.
     */
    private AGSize subMenuSize = new AGSize();
    /**
     * Size of the filter/timer name label: half the camera width wide, and
     * capture_label_title_view_length tall.
     */
    private AGSize titleLabelSize = new AGSize();

    /**
     * Builds the permanent part of the screen. Sizes are computed first because the layouts built
     * after them read those sizes. The option layout is created before white balance and smoothing
     * because both place themselves ABOVE its generated id. Collage and theme panels are not built
     * here; callers add them later with initCollageAndThemeLayout.
     */
    public GLIOCaptureViewManager(@NonNull Context context) {
        activityContext = context;

        // view size 저장
        this.initViewSizeValues();

        // 부모 layout
        this.initRootLayout(context);

        // option layout
        this.initOptionLayout(context);

        // white balance layout
        this.initWhiteBalanceLayout(context);

        // smoothing layout
        if (smoothingLayout == null && GLIOCamera.getCamera().isSmoothing()) {
            // The smoothing UI is built only when the camera reports smoothing support. Otherwise
            // smoothingLayout stays null, and callers of getSmoothingLayout must handle that.
            this.initSmoothingLayout(context);
        }

        // camera layout
        this.initCameraLayout(context);

        /*********************** view hirachy ***********************/

        rootLayout.addView(cameraLayout);
        // Children added later draw above earlier ones. The white balance and smoothing panels
        // therefore lie over the camera area, and the option layout is drawn last among these.
        rootLayout.addView(wbLayout);

        // Repeats the smoothing check; the null test also covers the case where construction did
        // not build the panel.
        if (smoothingLayout != null && GLIOCamera.getCamera().isSmoothing()) {
            rootLayout.addView(smoothingLayout);
        }

        rootLayout.addView(optionLayout);

        /*********************** view hirachy ***********************/
    }

    /**
     * tutorial
     */
    private int getHorizontalGuidelineEnd() {
        // Guideline offset for the tutorial overlay, converted by GlobalResource.getPxInt: 66 on
        // tablets and 124 on other screens.
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(66);
        }

        return GlobalResource.getPxInt(124);
    }

    /**
     * Returns the same 218 offset, converted by getPxInt, on tablets and on other screens.
     */
    private int getVerticalGuidelineBegin() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(218);
        }

        return GlobalResource.getPxInt(218);
    }

    /**
     * Returns the shared instance, or null if newManager has not run yet or releaseManager has
     * cleared it.
     */
    public static GLIOCaptureViewManager getManager() {
        return sharedInstance;
    }

    /**
     * ========================================================
     * ToastShown
     * ========================================================
     */
    private int getToastOffsetY() {
        // Bottom offset for the toast so that it sits clear of the theme panel: 14, plus the
        // panel's content height, plus the seek bar height when the bar is shown, plus the filter
        // in-app banner height when that banner is shown. For example, a 300 px content layout
        // with a visible 120 px seek bar and no banner gives 14 + 300 + 120 = 434. It reads
        // themeLayout, so initCollageAndThemeLayout must have run.
        int result = 14;
        result += themeLayout.contentLayout.getMeasuredHeight();

        // seekBar layout 이 나오고 있다면
        if (themeLayout.seekBarLayout != null && themeLayout.seekBarLayout.shown) {
            result += themeLayout.seekBarLayout.getMeasuredHeight();
        }
        // filterInAppBannerView shown
        if (themeLayout.filterInAppBannerShown) {
            result += GLIOCapturePremiumService.getService().getInAppBannerHeight(GLIOCapturePremiumService.InAppType.FILTER);
        }

        return result;
    }

    /**
     * Builds the camera area: a black layout as tall as cameraLayoutSize that holds the camera's
     * shared preview layout. Overlays go into the preview's fit and fill interface layouts, and
     * buttons go directly on the camera layout. The preview comes from GLIOCamera rather than
     * being created here; Android rejects adding a view that already has a parent, so the preview
     * must be free when this runs.
     */
    private void initCameraLayout(@NonNull Context context) {
        // camera layout
        RelativeLayout.LayoutParams cameraLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, cameraLayoutSize.height);
        cameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cameraLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        cameraLayout = new RelativeLayout(context);
        cameraLayout.setLayoutParams(cameraLayoutParams);
        cameraLayout.setBackgroundColor(CAMERA_BG_COLOR);

        /*********************** view hirachy ***********************/
        // yuvlayout, fillInterfaceLayout, fitInterfaceLayout

        // yuv preview
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(cameraLayoutSize.width, cameraLayoutSize.height);
        previewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The preview gets the computed 3:4 size while cameraLayout spans the full width. When
        // initViewSizeValues takes its narrower branch, the preview is centred with black space at
        // both sides.
        GLIOCamera.getCamera().previewLayout.setLayoutParams(previewParams);

        // grid leveler
        RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView = new GLIOCaptureGridView(context);
        gridView.setLayoutParams(gridLayoutParams);

        // grid leveler view add view
        GLIOCamera.getCamera().previewLayout.getFitInterfaceLayout().addView(gridView);

        // blur circle
        RelativeLayout.LayoutParams blurParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cameraLayoutSize.height);
        blurParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        blurParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The blur view receives cameraLayoutSize directly, in addition to a full-width,
        // camera-height frame.
        blurCircleView = new GLIOCaptureBlurCircleView(context, cameraLayoutSize);
        blurCircleView.setLayoutParams(blurParams);

        // blur view add view
        GLIOCamera.getCamera().previewLayout.getFillInterfaceLayout().addView(blurCircleView);

        // interval
        RelativeLayout.LayoutParams intervalParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        intervalView = new GLIOCaptureIntervalView(context);
        intervalView.setLayoutParams(intervalParams);

        // camera interface control
        RelativeLayout.LayoutParams interfaceParams = new RelativeLayout.LayoutParams(cameraLayoutSize.width, cameraLayoutSize.height);
        interfaceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        interfaceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cameraInterfaceControl = new GLIOCaptureInterfaceControl(context);
        cameraInterfaceControl.setLayoutParams(interfaceParams);

        // flash button
        RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flashParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        flashParams.topMargin = flashTopSpacing;
        flashParams.leftMargin = flashLeftSpacing;
        flashView = new GLIOCaptureFlashView(context);
        flashView.setLayoutParams(flashParams);

        // 전면 카메라일 때는 flash 감춤
        int position = GLIOCaptureStoreManager.getManager().getIntStoreNamed(GLIOCaptureStoreManager.Key.CAMERA_POSITION);
        // A stored front-camera position hides the flash. INVISIBLE keeps the button measured, so
        // later code can bring it back by changing visibility and alpha only.
        if (position == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            flashView.setVisibility(View.INVISIBLE);
        }

        // switch button
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        switchParams.topMargin = switchTopSpacing;
        switchParams.rightMargin = switchRightSpacing;
        switchView = new StateImageView(context);
        switchView.setImageDrawable(GlobalResource.getDrawable("camera_selfcamera"));
        switchView.setLayoutParams(switchParams);

        // filter/timer name label
        RelativeLayout.LayoutParams filterLabelParams = new RelativeLayout.LayoutParams(titleLabelSize.width, titleLabelSize.height);
        filterLabelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        filterLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The label shares the flash button's top margin so the top controls line up. It is not
        // added to any parent here; showSubViewsForCreate inserts it into the camera layout.
        filterLabelParams.topMargin = flashTopSpacing;

        filterNameLabelView = new TextLabel(context);
        filterNameLabelView.setLayoutParams(filterLabelParams);
        filterNameLabelView.setTextSize(GlobalResource.getDimension("capture_label_filter_text_size"));
        filterNameLabelView.setShadowDp(1.5f, CAMERA_BG_COLOR);

        // timer
        timerView = new GLIOCaptureTimerView(context);
        // This manager becomes the timer's callback and so receives timerViewWaitingTimeChanged
        // from it.
        timerView.setTimerViewCallback(this);
        timerView.setVisibility(View.INVISIBLE);

        // zoom view
        zoomView = new GLIOCaptureZoomView(context);
        zoomView.setVisibility(View.INVISIBLE);

        // timer
        if (GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.TIMER)) {
            // A stored TIMER flag restores a waiting time of 3 at startup.
            timerView.setWaitingTime(3);
        }

        // The order of adds sets the drawing order: preview first, then the interval overlay, then
        // switch, flash, zoom and timer on top. The interface control goes into the preview's fill
        // layout, next to the blur circle, rather than above the buttons.
        cameraLayout.addView(GLIOCamera.getCamera().previewLayout);
        cameraLayout.addView(intervalView);

        GLIOCamera.getCamera().previewLayout.getFillInterfaceLayout().addView(cameraInterfaceControl);
        cameraLayout.addView(switchView);
        cameraLayout.addView(flashView);
        cameraLayout.addView(zoomView);
        cameraLayout.addView(timerView);
        /*********************** view hirachy ***********************/
    }

    /**
     * Collage panel sized to menuSize and kept hidden until showLayoutViewWithAnimated opens it;
     * only initCollageAndThemeLayout calls this.
     */
    private void initCollageLayout(@NonNull Context context) {
        // collage layout
        collageLayout = new GLIOCaptureLayoutView(context, menuSize);
        collageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the tutorial overlay, anchors it to all four parent edges with constraint params,
     * sets its guideline offsets from the two helpers and adds it on top of rootLayout. It starts
     * hidden through showHideFavoriteTutorial, which does nothing once the tutorial is marked
     * complete. Each call creates and adds a new overlay view.
     */
    private void initFilterFavoriteTutorialLayout() {
        guideFilterFavoriteTutorialLayout = new GuideFilterFavoriteTutorialLayout(activityContext);

        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        guideFilterFavoriteTutorialLayout.setLayoutParams(params);
        guideFilterFavoriteTutorialLayout.setVerticalGuidelineBegin(getVerticalGuidelineBegin());
        guideFilterFavoriteTutorialLayout.setHorizontalGuidelineEnd(getHorizontalGuidelineEnd());

        rootLayout.addView(guideFilterFavoriteTutorialLayout);

        /*********************** tutorial ***********************/
        if (guideFilterFavoriteTutorialLayout != null) {
            showHideFavoriteTutorial(false, false, false);
        }
        /*********************** tutorial ***********************/
    }

    /**
     * Option bar built with the three menu sizes. The white balance and smoothing params reference
     * the generated id through ABOVE, so the id must be set before those layouts are built.
     */
    private void initOptionLayout(@NonNull Context context) {
        optionLayout = new GLIOCaptureOptionLayout(context, menuSize, mainMenuSize, subMenuSize);
        optionLayout.setId(GlobalControl.generateViewId());
    }

    // 부모 layout
    private void initRootLayout(@NonNull Context context) {
        // Full-screen root with a dark grey background. The camera, menu, panel, tutorial and
        // notice views are added to it, and getRootLayout exposes it for attaching.
        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(viewPagerParams);
        rootLayout.setBackgroundColor(Color.parseColor("#141414"));
    }

    // smoothing
    private void initSmoothingLayout(@NonNull Context context) {
        // Places the smoothing panel above the option bar, then offsets it by the frame that
        // GLIOCaptureSmoothingView computes from an option-bar rectangle. The expression long -
        // (long - menu.height) reduces to menuSize.height: with a 2000 px long side and a 560 px
        // menu, optionLayoutY is 1440 and y is 560. Passing true selects the same frame that
        // showHideSmoothingViewWithAnimated uses when the panel is not shown, which matches the
        // panel starting INVISIBLE.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, optionLayout.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        smoothingLayout = new GLIOCaptureSmoothingView(context);
        smoothingLayout.setLayoutParams(params);

        // Smoothing Layout 의 위치 조정
        int optionLayoutY = GlobalFeature.getContentSize().getLongLength() - menuSize.height;
        int y = GlobalFeature.getContentSize().getLongLength() - optionLayoutY;
        Rect parentRect = new Rect(0, y, menuSize.width, menuSize.height);
        Rect smoothingRect = GLIOCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(parentRect, true);
        smoothingLayout.setTranslationX(smoothingRect.left);
        smoothingLayout.setTranslationY(smoothingRect.top);

        // 기본 위치에서 감춤
        smoothingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Theme (filter/sticker) panel pinned to the bottom of the root, full width and as tall as its
     * content. It stays hidden until showHideThemeViewWithAnimated slides it up.
     */
    private void initThemeLayout(@NonNull Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // filter/stickerSelect
        themeLayout = new GLIOCaptureThemeLayout(context, menuSize);
        themeLayout.setLayoutParams(params);
        themeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Chooses between two fits. If the content is taller than a full-width 3:4 camera plus the
     * minimum menu, the camera takes the full width with height width × 4/3, and the menu gets the
     * rest. Otherwise the menu is held at its minimum and the camera shrinks, still 3:4. Example
     * with a 200 px minimum: 1080×2000 gives a limit of 1440 + 200 = 1640, so the camera is
     * 1080×1440 and the menu 1080×560. For 1080×1600 the test fails, so the camera height is 1400,
     * its width round(1400 / 1.3333334) = 1050, and the menu is 1080×200.
     */
    private void initViewSizeValues() {
        int menuHeightMin = Math.round(GlobalResource.getDimension("capture_min_menu_height"));
        int subMenuHeightMin = Math.round(GlobalResource.getDimension("capture_min_sub_menu_height"));

        float needLayoutHeightMax = GlobalFeature.getContentSize().widthFloat() * 1.3333334f + menuHeightMin;

        if (GlobalFeature.getContentSize().height > needLayoutHeightMax) {
            cameraLayoutSize.set(
                    GlobalFeature.getContentSize().width,
                    Math.round(GlobalFeature.getContentSize().width * 1.3333334f));
            menuSize.set(
                    GlobalFeature.getContentSize().width,
                    GlobalFeature.getContentSize().height - cameraLayoutSize.height);
        } else {
            int cameraHeight = GlobalFeature.getContentSize().height - menuHeightMin;
            cameraLayoutSize.set(
                    Math.round(cameraHeight / 1.3333334f),
                    cameraHeight);
            menuSize.set(
                    GlobalFeature.getContentSize().width,
                    menuHeightMin);
        }

        // sub Menu
        subMenuSize.set(menuSize.width, Math.round(menuSize.height * SUB_MENU_RATIO));
        // Continuing the example: a 560 px menu gives a 196 px sub menu and a 364 px main menu. A
        // 200 px menu gives 70, which is raised to the minimum (say 150), leaving 50 for the main
        // menu.
        if (subMenuSize.height < subMenuHeightMin) {
            subMenuSize.height = subMenuHeightMin;
        }

        // main Menu
        mainMenuSize.set(menuSize.width, menuSize.height - subMenuSize.height);

        // Title label
        titleLabelSize.set(cameraLayoutSize.width / 2, (int) GlobalResource.getDimension("capture_label_title_view_length"));

        // The spacing values are dimension resources truncated to int. They must be set before
        // initCameraLayout reads them for the button margins.
        flashTopSpacing = (int) GlobalResource.getDimension("capture_flash_top_spacing");

        flashLeftSpacing = (int) GlobalResource.getDimension("capture_flash_left_spacing");

        switchTopSpacing = (int) GlobalResource.getDimension("capture_switch_top_spacing");

        switchRightSpacing = (int) GlobalResource.getDimension("capture_switch_right_spacing");
    }

    /**
     * White balance panel, full width and placed directly above the option bar. No starting
     * visibility is set here; the wbLayout.shown flag drives later showing and hiding.
     */
    private void initWhiteBalanceLayout(@NonNull Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, optionLayout.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        wbLayout = new GLIOCaptureWhiteBalanceLayout(context);
        wbLayout.setLayoutParams(params);
    }

    /**
     * Creates and stores the shared instance, which builds the base view tree at once. The collage
     * and theme panels still need initCollageAndThemeLayout.
     */
    public static void newManager(@NonNull Context context) {
        sharedInstance = new GLIOCaptureViewManager(context);
    }

    /**
     * Releases the option, collage and theme layouts and drops the shared instance. It expects
     * newManager and initCollageAndThemeLayout to have run, because release() calls into the
     * collage and theme layouts directly.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    /**
     * Shows or hides the favorite tutorial, but only while the overlay exists and
     * GuideTutorialLayout still reports the tutorial as needed. Once the tutorial is complete,
     * calls are ignored.
     */
    private void showHideFavoriteTutorial(final boolean shown, boolean animator, boolean clearAll) {

        if (guideFilterFavoriteTutorialLayout == null) {
            return;
        }

        if (!GuideTutorialLayout.needsToShowTutorial(GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY)) {
            return;
        }

        guideFilterFavoriteTutorialLayout.showHideLayout(shown, animator, clearAll);
    }

    /**
     * Clear / Remove Toast
     */
    public void clearToast() {
        // Sets the toast view's alpha to 0 before cancelling so the toast disappears from the
        // screen at once. The field is then nulled, which makes the next makeToast build a new
        // toast.
        if (toast != null) {
            toast.getView().setAlpha(0.0f);
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Destroy/Hide FavoriteTutorial
     */
    public void destroyFavoriteTutorial() {
        // Destroys the overlay and forgets it whether or not the tutorial was finished, unlike
        // removeFavoriteTutorial, which also marks it complete.
        if (guideFilterFavoriteTutorialLayout != null) {
            guideFilterFavoriteTutorialLayout.destroy();
            guideFilterFavoriteTutorialLayout = null;
        }
    }

    public GLIOCaptureBlurCircleView getBlurCircleView() {
        return blurCircleView;
    }

    public GLIOCaptureInterfaceControl getCameraInterfaceControl() {
        return cameraInterfaceControl;
    }

    /**
     * Returns the live size object, not a copy, so changing it alters the value that later notice
     * and label placement read.
     */
    public AGSize getCameraLayoutSize() {
        return cameraLayoutSize;
    }

    /**
     * Null until initCollageAndThemeLayout runs.
     */
    public GLIOCaptureLayoutView getCollageLayout() {
        return collageLayout;
    }

    public TextLabel getFilterNameLabelView() {
        return filterNameLabelView;
    }

    public GLIOCaptureFlashView getFlashView() {
        return flashView;
    }

    public GLIOCaptureGridView getGridView() {
        return gridView;
    }

    public GLIOCaptureIntervalView getIntervalView() {
        return intervalView;
    }

    public GLIOCaptureOptionLayout getOptionLayout() {
        return optionLayout;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Null when the camera does not support smoothing; see the constructor.
     */
    public GLIOCaptureSmoothingView getSmoothingLayout() {
        return smoothingLayout;
    }

    /**
     * The declared type is ImageView; the field holds a StateImageView.
     */
    public ImageView getSwitchView() {
        return switchView;
    }

    /**
     * Null until initCollageAndThemeLayout runs.
     */
    public GLIOCaptureThemeLayout getThemeLayout() {
        return themeLayout;
    }

    public GLIOCaptureTimerView getTimerView() {
        return timerView;
    }

    public GLIOCaptureWhiteBalanceLayout getWbLayout() {
        return wbLayout;
    }

    public GLIOCaptureZoomView getZoomView() {
        return zoomView;
    }

    /**
     * Only changes visibility. INVISIBLE keeps the camera layout's size, so the views around it do
     * not move.
     */
    public void hideCameraLayout() {
        cameraLayout.setVisibility(View.INVISIBLE);
    }

    // 얼굴 표시 감춤
    public void hideFacesWithAnimated(boolean animated) {
        // A null face list clears the drawn faces. The second argument is fixed to true here,
        // while refreshFaces passes the camera's front-facing state in that position.
        cameraInterfaceControl.refreshFaces(null, true, animated);
    }

    /**
     * Restores the flash button over its collapsed list. It re-shows the filter name label when
     * the theme panel is shown or the label still has text; with no theme and empty text, the
     * label is left as it is.
     */
    public void hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(boolean animated) {
        this.hideFlashButtonsViewAndShowFlashButtonWithAnimated(animated);

        if (themeLayout.shown) {
            this.showHideFilterNameLabelButtonViewWithShow(true, animated);
        } else if (filterNameLabelView.getLabelText().length() != 0) {
            this.showHideFilterNameLabelButtonViewWithShow(true, animated);
        }
    }

    /**
     * Shows the single flash button first, then collapses its option list without a completion.
     */
    public void hideFlashButtonsViewAndShowFlashButtonWithAnimated(boolean animated) {
        this.showHideFlashButtonViewWithShow(true, animated, 0.0f);
        this.hideFlashButtonsViewWithAnimated(animated, null);
    }

    public void hideFlashButtonsViewWithAnimated(boolean animated, Runnable completion) {
        flashView.hideListView(animated, completion);
    }

    /**
     * The focus/exposure view may not exist yet. When it does, it is hidden and its animation
     * scheduling timers are released as well.
     */
    public void hideFocusExposureView() {
        if (cameraInterfaceControl.focusExposureView != null) {
            cameraInterfaceControl.focusExposureView.hideFocusExposureView();
            cameraInterfaceControl.focusExposureView.releaseAnimationSchedulingTimers();
        }
    }

    // 레이아웃 화면을 아래로 감춘다.
    public void hideLayoutViewWithAnimated(boolean animated, Runnable completion) {
        // Clears the collage and banner flags before delegating, because
        // showHideLayoutViewWithAnimated reads collageLayout.shown to choose a direction. The
        // filter tap-here hint is shown again before the caller's completion runs.
        collageLayout.shown = false;
        collageLayout.layoutInAppBannerShown = false;

        this.showHideLayoutViewWithAnimated(animated, new Runnable() {
            @Override
            public void run() {
                GLIOCaptureTapHereService.getService().showFilterTapHere();

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Removes whichever notice is current: the single label or the title/description layout.
     * Because both fields are nulled, the fade-out listener of a removed notice finds a mismatch
     * and skips its completion and cleanup.
     */
    public void hideNotice() {
        if (noticeLabel != null) {
            rootLayout.removeView(noticeLabel);
            noticeLabel = null;
        }
        if (noticeLayout != null) {
            rootLayout.removeView(noticeLayout);
            noticeLayout = null;
        }
    }

    // smoothing
    public void hideSmoothingViewWithAnimated(boolean animated, Runnable completion) {
        // Sets the smoothing state to hidden first, because the shared method below chooses its
        // target frame from that state. It requires the smoothing panel to exist.
        smoothingLayout.setShown(false);

        // 보여주기 위한 메소드를 호출
        this.showHideSmoothingViewWithAnimated(animated, completion);
    }

    // filter 화면을 아래로 감춘다.
    public void hideThemeViewWithAnimated(boolean animated, Runnable completion) {

        // While a theme transition is running, the call is dropped and completion never runs. If
        // the panel is not shown, completion runs at once with no animation.
        if (themeLayoutAnimator != null && themeLayoutAnimator.isRunning()) {
            return;
        }

        if (themeLayout.isShown()) {
            this.showHideThemeViewWithAnimated(false, animated, completion);
        } else {
            if (completion != null) {
                completion.run();
            }
        }
    }

    // timer
    public void hideTimerViewAnimated(boolean animated) {
        // The animated path fades alpha from 1 to 0 over 300 ms and sets INVISIBLE only when the
        // fade ends. The instant path changes visibility only and leaves alpha as it was.
        if (animated) {
            Animator animator = GlobalAnimator.getObjectAnimator(timerView, GlobalAnimator.Property.ALPHA, 1.0f, 0.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    timerView.setVisibility(View.INVISIBLE);
                }
            });
            animator.setDuration(THEME_ANIMATOR_DURATION);
            animator.start();
        } else {
            timerView.setVisibility(View.INVISIBLE);
        }
    }

    // white balance 를 아래로 감춘다.
    public void hideWhiteBalanceViewWithAnimated(boolean animated, Runnable completion) {
        // Marks the white balance panel as hidden, then lets the shared method slide it down by
        // its own height.
        wbLayout.shown = false;
        this.showHideWhiteBalanceViewWithAnimated(animated, completion);
    }

    /**
     * Builds the collage and theme panels and adds them after the option layout, so both draw
     * above the option bar. It must be called once after newManager and before anything that
     * touches themeLayout or collageLayout, including getToastOffsetY, makeToast and release.
     */
    public void initCollageAndThemeLayout(@NonNull Context context) {
        // collage
        this.initCollageLayout(context);

        // theme(filter/sticker) layout
        this.initThemeLayout(context);

        /*********************** View Hierarchy ***********************/

        rootLayout.addView(collageLayout);
        rootLayout.addView(themeLayout);
        /*********************** View Hierarchy ***********************/
    }

    /**
     * Puts the controls into their state before the intro: most buttons at alpha 0, the shutter at
     * 0.25, and the blur, timer and smoothing buttons at 0.25 or 0.5 depending on stored settings.
     * showSubViewsForCreate later fades these to full alpha.
     */
    public void initSubViews() {
        this.getFlashView().setAlpha(0.0f);

        this.getSwitchView().setAlpha(0.0f);

        this.getZoomView().setAlpha(0.0f);
        // The timer view is hidden only when currentTime is non-zero; showSubViewsForCreate fades
        // it back in under the same test.
        if (this.getTimerView().currentTime != 0) {
            this.getTimerView().setAlpha(0.0f);
        }

        this.getOptionLayout().getShutterView().setAlpha(0.25f);
        this.getOptionLayout().getLayoutView().setAlpha(0.0f);
        this.getOptionLayout().getCancelView().setAlpha(0.0f);
        this.getOptionLayout().getSettingView().setAlpha(0.0f);
        this.getOptionLayout().getThemeView().setAlpha(0.0f);

        // A stored BLUR value of true gives 0.25, and false gives 0.5.
        if (GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.BLUR)) {
            this.getOptionLayout().getBlurView().setAlpha(0.25f);
        } else {
            this.getOptionLayout().getBlurView().setAlpha(0.5f);
        }

        // timer
        if (timerView.waitingTime == 0) {
            this.getOptionLayout().getTimerView().setAlpha(0.5f);
        } else {
            this.getOptionLayout().getTimerView().setAlpha(0.25f);
        }

        // white Balance
        this.getOptionLayout().getWbView().setAlpha(0.25f);

        // smoothing
        if (this.getOptionLayout().getSmoothingView() != null) {

            // A missing SMOOTH_STRENGTH is treated like a non-zero strength and gets 0.25; only an
            // explicitly stored 0.0 gives 0.5.
            if (GLIOCaptureStoreManager.getManager().contains(GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH)) {
                if (GLIOCaptureStoreManager.getManager().getFloat(GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH) != 0.0) {
                    this.getOptionLayout().getSmoothingView().setAlpha(0.25f);
                } else {
                    this.getOptionLayout().getSmoothingView().setAlpha(0.5f);
                }
            } else {
                this.getOptionLayout().getSmoothingView().setAlpha(0.25f);
            }

        }
    }

    /**
     * Shows a short toast with the shared rounded layout. The previous toast is cleared first, so
     * the null check below always builds a new Toast and inflates a fresh design view. Messages
     * that contain a newline go to the multi-line text view and hide the single-line one; other
     * messages do the reverse. The toast is anchored at the bottom and raised by getToastOffsetY
     * so it sits above the theme panel.
     */
    public void makeToast(String message) {
        // shown 된 toast 가 있으면, 해제
        this.clearToast();

        if (toast == null) {
            toast = new Toast(activityContext);
            LayoutInflater inflater = LayoutInflater.from(activityContext);
            toastDesignView = inflater.inflate(R.layout.av_toast, null);
        }

        SingleLineTextView singleLineTextView = toastDesignView.findViewById(R.id.av_rounded_toast_text);
        RefTextView refTextView = toastDesignView.findViewById(R.id.av_rounded_toast_multi_line_text);

        if (message.contains("\n")) {
            if (refTextView != null) {
                refTextView.setText(message);
                refTextView.setVisibility(View.VISIBLE);
            }
            if (singleLineTextView != null) {
                singleLineTextView.setVisibility(View.GONE);
            }
        } else {
            if (singleLineTextView != null) {
                singleLineTextView.setText(message);
                singleLineTextView.setVisibility(View.VISIBLE);
            }
            if (refTextView != null) {
                refTextView.setVisibility(View.GONE);
            }
        }

        toast.setGravity(Gravity.BOTTOM, 0, GLIOCaptureViewManager.this.getToastOffsetY());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastDesignView);
        toast.show();
    }

    /**
     * Default refresh: animate, hide afterwards, and no delay.
     */
    public void refreshBlurCircleView() {
        this.refreshBlurCircleViewWithUseHide(true, true, false);
    }

    /**
     * Maps a blur centre given in normalized full-image coordinates into the zoomed frame, stores
     * it on the blur process, then converts it to view pixels for the circle view. With zoom 2, x
     * = 0.6 becomes (0.6 - 0.5) × 2 + 0.5 = 0.7. The argument object itself is rewritten and then
     * held by the blur process; the face animator passes a new point on each frame.
     */
    public void refreshBlurCircleViewPosition(AGPointF blurCircleCenter) {
        AGPointF reblueCircleCenter = blurCircleCenter;

        // blur center 의 좌표가 zoom 된 전역 이미지와 상응하는 것은 아니다.
        // blur center 좌표는 (0, 0) ~ (1, 1)사이의 좌표이다. 전역 이미지와 zoom 된 이미지의 비율을 정규화 함으로써 상응하는 좌표를 구해낸다.
        reblueCircleCenter.x = (reblueCircleCenter.x - 0.5f) * GLIOCamera.getCamera().getZoomScale() + 0.5f;
        reblueCircleCenter.y = (reblueCircleCenter.y - 0.5f) * GLIOCamera.getCamera().getZoomScale() + 0.5f;

        GLIOCamera.getCamera().blurProcess.circleCenter = reblueCircleCenter;

        // 점과 좌표를 변환해주어야한다. 뷰에 표현되는 좌표는 프리뷰와 일치하기 때문에 전면이면 거울처럼 좌표가 변해야한다.
        AGPointF newReblueCircleCenter = GLIOAssist.getPointWithNormalizedPoint(
                reblueCircleCenter, blurCircleView,
                GLIOCamera.getCamera().getZoomScale(),
                !GLIOCamera.getCamera().isFrontFacing()
        );
        // The radius is the camera's normalized blur radius times half the shorter side of the
        // view: 0.5 on a 1080×1440 view gives 0.5 × 1080 / 2 = 270 px. No animation is requested,
        // because the caller animates frame by frame.
        float radius = GLIOCamera.getCamera().getBlurCircleRadius() * Math.min(blurCircleView.getWidth(), blurCircleView.getHeight()) / 2;

        blurCircleView.setCircleCenterInPixel(newReblueCircleCenter, radius, false);
    }

    /**
     * Recomputes the circle from the camera's current centre and radius. With refreshDelay, the
     * hide animation is always scheduled through AppThread.runAsync with 0.3, whatever useHide is.
     * Without refreshDelay, useHide decides whether the hide starts right after the move.
     */
    public void refreshBlurCircleViewWithUseHide(final boolean useHide, final boolean hasAnimation, boolean refreshDelay) {
        blurCircleView.stopAnimationTimer();

        AGPointF newReblueCircleCenter = GLIOAssist.getPointWithNormalizedPoint(
                GLIOCamera.getCamera().getBlurCircleCenter(), blurCircleView,
                GLIOCamera.getCamera().getZoomScale(),
                !GLIOCamera.getCamera().isFrontFacing()
        );
        float radius = GLIOCamera.getCamera().getBlurCircleRadius() * Math.min(blurCircleView.getWidth(), blurCircleView.getHeight()) / 2;

        if (refreshDelay) {
            blurCircleView.setCircleCenterInPixel(newReblueCircleCenter, radius, hasAnimation);

            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    blurCircleView.beginHideAnimation();
                }
            }, 0.3f);

        } else {
            blurCircleView.setCircleCenterInPixel(newReblueCircleCenter, radius, hasAnimation);
            if (useHide) {
                blurCircleView.beginHideAnimation();
            }
        }
    }

    /**
     * Animates the blur centre from its current normalized position to the tapped face over 150 ms
     * and refreshes the circle on each frame. The face boxes are redrawn right away rather than
     * after the move. The start point is a copy of the camera's blur centre.
     */
    public void refreshFaceViewAndBlurCircleWithChangeSelectedFace(final AGPointF point, boolean hasAnimation) {
        List<GLIOFaceInfo> faceInfos = GLIOCamera.getCamera().faces;

        AGPointF blurCircleCenter = new AGPointF(GLIOCamera.getCamera().getBlurCircleCenter());

        AGPointF toBlurCircleCenter = GLIOAssist.getViewNormalizedPointWithPointForFaceDetected(
                point, getManager().getCameraInterfaceControl(),
                GLIOCamera.getCamera().getZoomScale(),
                !GLIOCamera.getCamera().isFrontFacing());

        // blur center 를 선택된 얼굴 위치로 이동
        ValueAnimator translate = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(GlobalAnimator.Property.TRANSLATION_X.asString(),
                        blurCircleCenter.x, toBlurCircleCenter.x),
                PropertyValuesHolder.ofFloat(GlobalAnimator.Property.TRANSLATION_Y.asString(),
                        blurCircleCenter.y, toBlurCircleCenter.y));

        // The two holders only carry x and y under the translation property names. No target view
        // is attached, so the update listener reads the values back by name.
        translate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {

                    // Frames are skipped while the camera is in CONTROL mode, but the animation
                    // keeps running. An exception in a frame is printed and the animation
                    // continues.
                    if (GLIOCamera.getCamera().getCameraMode() == GLIOCamera.GLCameraMode.CONTROL) {
                        return;
                    }

                    float x = (float) animation.getAnimatedValue(GlobalAnimator.Property.TRANSLATION_X.asString());
                    float y = (float) animation.getAnimatedValue(GlobalAnimator.Property.TRANSLATION_Y.asString());

                    GLIOCaptureViewManager.getManager().refreshBlurCircleViewPosition(new AGPointF(x, y));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        translate.setDuration(150);
        translate.start();


        // Runs right after start, so the face boxes update while the blur circle is still moving.
        // It uses the face list captured at the top of the method.
        GLIOCaptureViewManager.getManager().refreshFaces(faceInfos, hasAnimation);

    }

    /**
     * Forwards the faces to the interface control together with the camera's front-facing flag.
     */
    public void refreshFaces(List<GLIOFaceInfo> faceInfos, boolean hasAnimation) {
        cameraInterfaceControl.refreshFaces(faceInfos, GLIOCamera.getCamera().isFrontFacing(), hasAnimation);
    }

    /**
     * Reads the stored GRID setting on each call, so calling this after the setting changes is
     * enough to switch the grid on or off.
     */
    public void refreshGridLevelerView() {
        gridView.setUseGrid(GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.GRID));
    }

    /**
     * Rotates the flash, option, zoom and switch controls to the requested orientation in one
     * animation, plus the timer and the focus view when they are shown. 90 and 270 are swapped
     * first, so a request for 90 turns the controls to 270; other values pass through unchanged.
     * Each rotation takes the short way from the view's current angle, and completion runs when
     * the combined animation ends.
     */
    public void refreshOrientationAnimated(AGOrientation toOrientation, float duration, final Runnable completion) {
        // 플립 상태에서 화전시 시전방향에서 catch했을 경우
        if (toOrientation == AGOrientation.DEGREE_90) {
            toOrientation = AGOrientation.DEGREE_270;

        } else if (toOrientation == AGOrientation.DEGREE_270) {
            toOrientation = AGOrientation.DEGREE_90;
        }

        // A final copy, needed because the anonymous callback reads it.
        final AGOrientation flippedOrientation = toOrientation;

        GlobalAnimator.animateViews(duration, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs,
                                             List<Animator> animators) {

                vvhs.addAll(getFlashView().getOrientationViewValueHolder(flippedOrientation));

                // option layout
                vvhs.addAll(getOptionLayout().getOrientationViewValueHolder(flippedOrientation));

                // zoom
                vvhs.addAll(getZoomView().getOrientationViewValueHolder(flippedOrientation));

                // switch
                vvhs.add(GlobalAnimator.getVVH(getSwitchView(), GlobalAnimator.getRotationHolderShortWay(getSwitchView().getRotation(), flippedOrientation.asInt())));

                if (timerView.isShown()) {
                    vvhs.add(GlobalAnimator.getVVH(getTimerView(), GlobalAnimator.getRotationHolderShortWay(timerView.getRotation(), flippedOrientation.asInt())));
                }

                // focus face selected view
                if (cameraInterfaceControl.focusExposureView != null && cameraInterfaceControl.focusExposureView.isShown()) {
                    vvhs.add(GlobalAnimator.getVVH(cameraInterfaceControl.focusExposureView.focusView, GlobalAnimator.getRotationHolderShortWay(cameraInterfaceControl.focusExposureView.focusView.getRotation(), flippedOrientation.asInt())));
                }
            }
        }).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * The shutter shows STOP while interval shooting is active and NORMAL otherwise; the shutter
     * type is then applied again from the store.
     */
    public void refreshShutterButton() {

        if (GLIOCaptureCameraManager.getManager().getIntervalShooting()) {
            optionLayout.shutterView.setShutterStatus(GLIOCaptureFeature.ShutterStatus.STOP);

        } else {
            optionLayout.shutterView.setShutterStatus(GLIOCaptureFeature.ShutterStatus.NORMAL);
        }

        optionLayout.shutterView.setShutterType(GLIOCaptureStoreManager.getManager().getShutterType());
    }

    /**
     * Syncs the theme panel with the current filter: one seek bar per process, each set to that
     * process's opacity and slider name, plus the favorite icon and the name label. The current
     * process is cast to GLIOProcessGroup, so the current filter must be backed by a group. A
     * filter named exactly NORMAL hides the label; any other filter shows its name in upper case.
     */
    public void refreshThemeViewsForCurrentFilter() {
        GLIOCaptureThemeManager themeManager = GLIOCaptureThemeManager.getManager();

        themeLayout.seekBarLayout.setSeekBarCount(themeManager.getCurrentFilter().getProcesses().size());
        themeLayout.seekBarLayout.refreshFavoriteIconView(themeLayout.filterItemQuickLayout.isExistFavoriteCategory(themeManager.getCurrentFilter()));

        for (int i = 0; i < themeLayout.seekBarLayout.seekBarCount; i++) {
            final GLIOProcess process = ((GLIOProcessGroup) themeManager.getCurrentGLProcess()).getProcess(i);

            themeLayout.seekBarLayout.setSeekBarValue(process.getOpacity(), i);

            themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(process.name, i);
        }

        if (!themeManager.getCurrentFilter().name.equals("NORMAL")) {
            filterNameLabelView.setText(themeManager.getCurrentFilter().name.toUpperCase());
            this.showHideFilterNameLabelButtonViewWithShow(true, true);
        } else {
            this.showHideFilterNameLabelButtonViewWithShow(false, true);
        }
    }

    /**
     * ==========================================================
     * timer
     * ==========================================================
     */
    public void refreshTimerButtonImage() {
        // Picks the option-bar timer icon. Waiting times of 3 and 10 have their own images; any
        // other value, including 0, shows the off image.
        if (timerView.waitingTime == 3) {
            optionLayout.timerView.imageView.setImageDrawable(GlobalResource.getDrawable("camera_sub_timer_3"));
        } else if (timerView.waitingTime == 10) {
            optionLayout.timerView.imageView.setImageDrawable(GlobalResource.getDrawable("camera_sub_timer_10"));
        } else {
            optionLayout.timerView.imageView.setImageDrawable(GlobalResource.getDrawable("camera_sub_timer_off"));
        }
    }

    /**
     * Applies the orientation again with zero duration, so the controls snap to the current screen
     * orientation, then refreshes the shutter.
     */
    public void refreshViews() {
        this.refreshOrientationAnimated(GLIOCamera.getCamera().getScreenOrientation(), 0.0f, null);

        this.refreshShutterButton();
    }

    /**
     * Applies the stored grid setting and plays the grid's show animation. If zoom is supported,
     * it shows the zoom view and, once that show completes, starts hiding it with 1.0 passed to
     * hideAnimated.
     */
    public void refreshViewsWhenInitCompleted() {

        // grid leveler
        refreshGridLevelerView();
        gridView.showAnimatedWithCompletion(null);

        // zoom view
        if (GLIOCamera.getCamera().isZoomScaleSupported()) {
            zoomView.setVisibility(View.VISIBLE);
            zoomView.showAnimated(new Runnable() {
                @Override
                public void run() {
                    zoomView.hideAnimated(1.0f);
                }
            });
        } else {
            zoomView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops the activity context and releases the option, collage and theme layouts; other views
     * are not released here. The collage and theme panels must have been built first.
     */
    public void release() {
        // context, activity
        activityContext = null;

        // option layout
        optionLayout.release();

        // collage layout
        collageLayout.release();

        // theme layout
        themeLayout.release();
    }

    /**
     * Ends the tutorial for good: hides and clears its overlay, marks it complete and drops the
     * reference. If the tutorial is already complete, nothing happens and the reference is kept;
     * destroyFavoriteTutorial drops it in that case.
     */
    public void removeFavoriteTutorial() {
        if (guideFilterFavoriteTutorialLayout != null) {
            final String FILTER_FAVORITE_TUTORIAL_KEY = GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY;

            // tutorial 을 진행해야되는지 알아보고, tutorial 을 모두 마친 후 삭제될수 있게
            if (GuideTutorialLayout.needsToShowTutorial(FILTER_FAVORITE_TUTORIAL_KEY)) {

                // hide 먼저
                guideFilterFavoriteTutorialLayout.showHideLayout(false, false, true);

                // delete tutorial
                GuideTutorialLayout.completeTutorial(FILTER_FAVORITE_TUTORIAL_KEY);

                // delete
                guideFilterFavoriteTutorialLayout = null;
            }
        }
    }

    /**
     * Acts only for the TIMER shutter type: it makes the countdown visible and resets its waiting
     * time. Other shutter types are left untouched.
     */
    public void resetFunctionViews() {
        if (GLIOCaptureStoreManager.getManager().getShutterType() == GLIOCaptureFeature.ShutterType.TIMER) {
            timerView.setVisibility(View.VISIBLE);
            timerView.resetWaitingTime();
        }
    }

    public void showCameraLayout() {
        cameraLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns quietly once release() has cleared the context. Otherwise it shows a dialog titled
     * with the thank_you string and a single ok button.
     */
    public void showDialogCompleteInstagram() {
        if (activityContext == null) {
            return;
        }
        String title = GlobalResource.getString("thank_you");
        FragmentBase.showDialog(activityContext, title, null, GlobalResource.getString("ok"), null, null, null);
    }


    /**
     * Expands the flash options list and hands completion to the flash view.
     */
    public void showFlashButtonsViewWithAnimated(boolean animated, Runnable completion) {
        flashView.showListView(animated, completion);
    }

    /**
     * Fades the filter name label in or out, or switches it directly. The fades run only when the
     * label's on-screen state differs from the request. Fading in starts from alpha 0 and sets
     * VISIBLE when the animation starts; fading out sets INVISIBLE when it ends. The non-animated
     * branches change only visibility and the shown flag, not alpha.
     */
    public void showHideFilterNameLabelButtonViewWithShow(boolean shown, boolean animated) {
        if (shown) {
            if (animated && !filterNameLabelView.isShown()) {
                final Animator animator = GlobalAnimator.getObjectAnimator(filterNameLabelView, GlobalAnimator.Property.ALPHA, 0f, 1f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        filterNameLabelView.setVisibility(View.VISIBLE);
                        filterNameLabelView.shown = true;
                    }
                });
                animator.setDuration(THEME_ANIMATOR_DURATION);
                animator.start();
            } else {
                filterNameLabelView.setVisibility(View.VISIBLE);
                filterNameLabelView.shown = true;
            }
        } else {
            if (animated && filterNameLabelView.isShown()) {
                final Animator animator = GlobalAnimator.getObjectAnimator(filterNameLabelView, GlobalAnimator.Property.ALPHA, 1f, 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        filterNameLabelView.setVisibility(View.INVISIBLE);
                        filterNameLabelView.shown = false;
                    }
                });
                animator.setDuration(THEME_ANIMATOR_DURATION);
                animator.start();
            } else {
                filterNameLabelView.setVisibility(View.INVISIBLE);
                filterNameLabelView.shown = false;
            }

        }
    }

    /**
     * Follows the label's pattern for the flash button, except that the fade-in sets VISIBLE
     * before it starts.
     */
    public void showHideFlashButtonViewWithShow(boolean shown, boolean animated, float position) {
        if (shown) {
            if (animated && !flashView.isShown()) {
                final Animator animator = GlobalAnimator.getObjectAnimator(flashView, GlobalAnimator.Property.ALPHA, 0f, 1f);
                animator.setDuration(THEME_ANIMATOR_DURATION);
                flashView.setVisibility(View.VISIBLE);
                flashView.shown = true;
                animator.start();
            } else {
                flashView.setVisibility(View.VISIBLE);
                flashView.shown = true;
            }
        } else {
            if (animated && flashView.isShown()) {
                final Animator animator = GlobalAnimator.getObjectAnimator(flashView, GlobalAnimator.Property.ALPHA, 1f, 0f);
                animator.setDuration(THEME_ANIMATOR_DURATION);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        flashView.setVisibility(View.INVISIBLE);
                        flashView.shown = false;
                    }
                });
                animator.start();
            } else {
                flashView.setVisibility(View.INVISIBLE);
                flashView.shown = false;
            }
        }
    }

    // 레이아웃 화면 보여주기/감추기
    public void showHideLayoutViewWithAnimated(boolean hasAnimation, Runnable completion) {
        // Shows or hides the collage panel according to collageLayout.shown, which callers set
        // beforehand. Zoom is shown when the collage is hidden and hidden when it is shown. Layout
        // images are loaded only when the panel opens and unloaded after it hides. With animation,
        // the collection and list slide vertically between their combined height and 0 over 0.3
        // while the top buttons fade. Without animation, positions are applied by zero-length
        // animators and completion runs at once.
        this.showHideZoomView(!collageLayout.shown, hasAnimation);

        // 레이아웃이 보여질 때만 이미지 로드
        if (collageLayout.shown) {
            collageLayout.listView.loadLayoutImages();
            collageLayout.loadCollectionImages();
        }

        if (hasAnimation) {
            float startY;
            float completeY;
            if (collageLayout.shown) {
                // An offset equal to the collection height plus the list height puts both just
                // below their resting place. For example, 200 + 300 means a slide up of 500 px to
                // 0 when showing.
                startY = collageLayout.collectionLayout.getHeight() + collageLayout.listView.getHeight();
                completeY = 0;
            } else {
                // The list's shown flag drops as soon as hiding starts; it becomes true again only
                // after a show finishes.
                collageLayout.listView.shown = false;
                startY = 0;
                completeY = collageLayout.collectionLayout.getHeight() + collageLayout.listView.getHeight();
            }

            // Final copies for the callback. The same from and to values move the collection and
            // the list, so the two travel together.
            final float from = startY;
            final float to = completeY;

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorStart() {

                    // When showing, the panel becomes visible at the start so it can be seen
                    // sliding up.
                    if (collageLayout.shown) {
                        collageLayout.setVisibility(View.VISIBLE);

                    }

                    // In ALL_LIST mode the list is made visible in both directions so it can be
                    // seen while it slides.
                    if (collageLayout.viewMode == GLIOCaptureLayoutView.GLLayoutViewMode.ALL_LIST) {
                        collageLayout.listView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs,
                                                 List<Animator> animators) {

                    // collage layout list
                    vvhs.add(GlobalAnimator.ViewValuesHolder.get(collageLayout.collectionLayout, GlobalAnimator.getTranslationYHolder(from, to)));

                    vvhs.add(GlobalAnimator.ViewValuesHolder.get(collageLayout.listView, GlobalAnimator.getTranslationYHolder(from, to)));

                    // Opening the collage fades flash, switch and filter label to 0; the
                    // completion step then turns them INVISIBLE.
                    if (collageLayout.shown) {
                        vvhs.add(GlobalAnimator.ViewValuesHolder.get(flashView, GlobalAnimator.getAlphaHolder(0)));
                        vvhs.add(GlobalAnimator.ViewValuesHolder.get(switchView, GlobalAnimator.getAlphaHolder(0)));
                        vvhs.add(GlobalAnimator.ViewValuesHolder.get(filterNameLabelView, GlobalAnimator.getAlphaHolder(0)));

                    } else {

                        // flash
                        // 전면 카메라일때는 flash 버튼을 보여주면 안됨
                        if (GLIOCamera.getCamera().getCameraFeature().isSupportedFlash()) {
                            // The flash returns only when the current camera supports it, so a
                            // camera without flash keeps its button hidden.
                            flashView.setVisibility(View.VISIBLE);
                            vvhs.add(GlobalAnimator.ViewValuesHolder.get(flashView, GlobalAnimator.getAlphaHolder(1.0f)));
                        }

                        // switch button
                        switchView.setVisibility(View.VISIBLE);
                        vvhs.add(GlobalAnimator.ViewValuesHolder.get(switchView, GlobalAnimator.getAlphaHolder(1)));

                        // filter name label
                        filterNameLabelView.setVisibility(View.VISIBLE);
                        vvhs.add(GlobalAnimator.ViewValuesHolder.get(filterNameLabelView, GlobalAnimator.getAlphaHolder(1)));
                        // The banner moves only when hiding, sliding down to the same off-screen
                        // offset as the list.
                        vvhs.add(GlobalAnimator.ViewValuesHolder.get(collageLayout.layoutInAppBannerLayout, GlobalAnimator.getTranslationYHolder(to)));
                    }
                }

                @Override
                public void animatorCompleted(boolean isCancel) {
                    // Visibility follows the final alpha, so views faded to 0 become INVISIBLE and
                    // views faded to 1 become VISIBLE. This also happens after a cancel.
                    flashView.setVisibility(flashView.getAlpha() > 0.0f ? View.VISIBLE : View.INVISIBLE);
                    switchView.setVisibility(switchView.getAlpha() > 0.0f ? View.VISIBLE : View.INVISIBLE);
                    filterNameLabelView.setVisibility(filterNameLabelView.getAlpha() > 0.0f ? View.VISIBLE : View.INVISIBLE);

                    // 감춤
                    if (!collageLayout.shown) {
                        collageLayout.setVisibility(View.INVISIBLE);
                        collageLayout.listView.setVisibility(View.INVISIBLE);
                        collageLayout.layoutInAppBannerLayout.setVisibility(View.INVISIBLE);

                        collageLayout.listView.unloadLayoutImages();
                        collageLayout.unLoadCollectionImages();
                        collageLayout.setVisibility(View.INVISIBLE);

                        if (completion != null) {
                            completion.run();
                        }

                    } else {
                        collageLayout.listView.shown = true;

                        // CATEGORY_PAGE needs a second step: the list slides sideways to the first
                        // layout type and the banner moves. Completion waits for that set.
                        if (collageLayout.viewMode.equals(GLIOCaptureLayoutView.GLLayoutViewMode.CATEGORY_PAGE)) {
                            collageLayout.listView.setVisibility(View.VISIBLE);

                            // collage listView translation X
                            Animator animator = collageLayout.listViewFrameWithLayoutViewFrame(collageLayout.listView, collageLayout.listView.collection.getFirstLayoutType(), false, true);

                            // layout in app banner translation Y
                            Animator bannerAnimator = collageLayout.layoutInAppBannerFrameWithLayoutViewFrame(collageLayout.layoutInAppBannerLayout, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.layoutInAppBannerShown, false);

                            // animator set
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.play(animator).with(bannerAnimator);
                            animatorSet.setDuration(THEME_ANIMATOR_DURATION);
                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    if (!collageLayout.shown) {
                                        collageLayout.setVisibility(View.INVISIBLE);
                                    }

                                    if (completion != null) {
                                        completion.run();
                                    }

                                }
                            });
                            animatorSet.start();

                            // Returns so that completion is left to the animator set's end
                            // listener.
                            return;

                        } else if (collageLayout.viewMode.equals(GLIOCaptureLayoutView.GLLayoutViewMode.ALL_LIST)) {
                            collageLayout.listView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {    // no hasAnimation

            // A zero-duration set applies the CATEGORY_PAGE positions at once, using the hidden
            // frames when the collage is not shown.
            if (collageLayout.viewMode == GLIOCaptureLayoutView.GLLayoutViewMode.CATEGORY_PAGE) {
                collageLayout.listView.shown = collageLayout.shown;

                // collage listView translation X
                Animator animator = collageLayout.listViewFrameWithLayoutViewFrame(collageLayout.listView, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.shown, false);

                // layout in app banner translation Y
                Animator bannerAnimator = collageLayout.layoutInAppBannerFrameWithLayoutViewFrame(collageLayout.layoutInAppBannerLayout, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.layoutInAppBannerShown, !collageLayout.shown);

                // animator set
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animator).with(bannerAnimator);
                animatorSet.setDuration(0);
                animatorSet.start();

            } else if (collageLayout.viewMode == GLIOCaptureLayoutView.GLLayoutViewMode.ALL_LIST) {
                collageLayout.listView.setVisibility(View.VISIBLE);
            }

            // Without animation the filter label is left unchanged; only flash and switch follow
            // the collage state.
            if (collageLayout.shown) {
                collageLayout.setVisibility(View.VISIBLE);
                flashView.setVisibility(View.INVISIBLE);
                switchView.setVisibility(View.INVISIBLE);

            } else {
                flashView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.VISIBLE);
            }

            // 감춤
            if (!collageLayout.shown) {
                collageLayout.listView.unloadLayoutImages();
                collageLayout.unLoadCollectionImages();
                collageLayout.setVisibility(View.INVISIBLE);
            }

            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Sets the option bar's shown flag and builds a TRANSLATION_X animator from the bar's current
     * x to the left edge of the frame that optionLayoutWithRootLayout computes from the root's
     * visible rectangle, passing !shown. The animator is returned without being started in both
     * cases, so the caller decides when to run it. On phablet and tablet screens the bar is made
     * VISIBLE before it moves when showing.
     */
    public Animator showHideOptionViewAndPositionButtonWithAnimated(boolean hasAnimation, boolean shown) {
        optionLayout.shown = shown;

        Animator translateX = null;
        if (GlobalFeature.getScreenType() == GlobalFeature.ScreenType.PHABLET ||
                GlobalFeature.getScreenType() == GlobalFeature.ScreenType.MINI_TABLET ||
                GlobalFeature.getScreenType() == GlobalFeature.ScreenType.TABLET ||
                GlobalFeature.getScreenType() == GlobalFeature.ScreenType.BIG_TABLET) {

            if (optionLayout.shown) {
                optionLayout.setVisibility(View.VISIBLE);
            }

            Rect parentRect = new Rect();
            rootLayout.getGlobalVisibleRect(parentRect);

            Rect rect = optionLayout.optionLayoutWithRootLayout(parentRect, !shown);

            // translation X setting
            translateX = GlobalAnimator.getObjectAnimator(optionLayout, GlobalAnimator.Property.TRANSLATION_X, optionLayout.getX(), rect.left);

        } else {
            Rect parentRect = new Rect();
            rootLayout.getGlobalVisibleRect(parentRect);

            Rect rect = optionLayout.optionLayoutWithRootLayout(parentRect, !shown);

            // translation X setting
            translateX = GlobalAnimator.getObjectAnimator(optionLayout, GlobalAnimator.Property.TRANSLATION_X, optionLayout.getX(), rect.left);
        }

        // With animation, the end listener hides the bar after it moves off, but only on non-phone
        // screens; phone screen types keep it visible. Without animation, the bar is set INVISIBLE
        // right away.
        if (hasAnimation) {
            translateX.setDuration(THEME_ANIMATOR_DURATION);
            translateX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    if (!optionLayout.shown) {
                        if (GlobalFeature.getScreenType() == GlobalFeature.ScreenType.MINI_PHONE ||
                                GlobalFeature.getScreenType() == GlobalFeature.ScreenType.PHONE ||
                                GlobalFeature.getScreenType() == GlobalFeature.ScreenType.BIG_PHONE) {

                            return;
                        }

                        optionLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });

            return translateX;
        } else {
            optionLayout.setVisibility(View.INVISIBLE);
            return translateX;
        }
    }

    // Smoothing Layout Animator
    public void showHideSmoothingViewWithAnimated(boolean hasAnimation, final Runnable completion) {
        // Moves the smoothing panel to the frame that GLIOCaptureSmoothingView computes from the
        // option bar's on-screen rectangle, choosing the other frame when isShown() is false.
        // startRun and endRun make up the instant path: position first, then visibility. The
        // animated path brackets a 0.3 translation animation with
        // GlobalInteraction.beginIgnoringAllEvents and endIgnoringAllEvents and sets visibility
        // before and after.
        Runnable startRun = new Runnable() {
            @Override
            public void run() {
                Rect parentRect = new Rect();
                optionLayout.getGlobalVisibleRect(parentRect);
                Rect rect = GLIOCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(parentRect, !smoothingLayout.isShown());

                // translation X, Y setting
                smoothingLayout.setTranslationX(rect.left);
                smoothingLayout.setTranslationY(rect.top);

                if (smoothingLayout.isShown()) {
                    smoothingLayout.setVisibility(View.VISIBLE);
                }

            }
        };

        Runnable endRun = new Runnable() {
            @Override
            public void run() {
                if (!smoothingLayout.isShown()) {
                    smoothingLayout.setVisibility(View.INVISIBLE);
                }
            }
        };

        // 에니메이션
        if (hasAnimation) {
            GlobalInteraction.beginIgnoringAllEvents();

            if (smoothingLayout.isShown()) {
                smoothingLayout.setVisibility(View.VISIBLE);
            }

            GlobalAnimator.animatorViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorCompleted(boolean isCancel) {
                    super.animatorCompleted(isCancel);

                    if (completion != null) {
                        completion.run();
                    }

                    if (!smoothingLayout.isShown()) {
                        smoothingLayout.setVisibility(View.INVISIBLE);
                    }

                    // The matching end call is made only here, in animatorCompleted.
                    GlobalInteraction.endIgnoringAllEvents();
                }

                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs,
                                                 List<Animator> animators) {

                    // Smoothing Layout
                    Rect parentRect = new Rect();
                    optionLayout.getGlobalVisibleRect(parentRect);
                    Rect rect = GLIOCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(parentRect, !smoothingLayout.isShown());

                    vvhs.add(GlobalAnimator.ViewValuesHolder.get(smoothingLayout, GlobalAnimator.getTranslationXYHolder(rect.left, rect.top)));
                }
            }).start();

        } else {
            startRun.run();
            endRun.run();

            // visibility 적용 이후
            smoothingLayout.setVisibility(smoothingLayout.getVisibility());

            if (completion != null) {
                completion.run();
            }
        }
    }

    // filter 화면을 보여준다
    public void showHideThemeViewWithAnimated(boolean shown, boolean hasAnimation, final Runnable completion) {

        // Slides the theme panel between translationY equal to its height and 0 over 300 ms. A
        // guard drops the call while the previous theme animation is running. Zoom is switched
        // opposite to the panel, and the tap-here hints are hidden on show and restored on hide.
        // The animated show hides the seek bar and banner during the slide, brings them back
        // afterwards and may then add the favorite tutorial; the non-animated show skips all of
        // that.
        if (themeLayoutAnimator != null && themeLayoutAnimator.isRunning()) {
            return;
        }

        this.showHideZoomView(!shown, hasAnimation);
        // Captured before animating, because the listeners below and getToastOffsetY read this
        // flag.
        themeLayout.filterInAppBannerShown = themeLayout.nowFilterInAppBannerShown();

        // 보여지는 경우
        if (shown) {
            GLIOCaptureTapHereService.getService().hideFilterTapHere();
            GLIOCaptureTapHereService.getService().hideLayoutTapHere();

            if (hasAnimation) {
                // The seek bar state is captured before the slide, so the end listener can bring
                // the bar back if it was shown even though it is made INVISIBLE meanwhile.
                final boolean isSeekBarShown = themeLayout.seekBarLayout.shown;

                themeLayoutAnimator = GlobalAnimator.getObjectAnimator(
                        themeLayout, GlobalAnimator.Property.TRANSLATION_Y, themeLayout.getHeight(), 0);
                themeLayoutAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        themeLayout.shown = true;
                        themeLayout.setVisibility(View.VISIBLE);

                        //seekBarLayout 표시 했을 경우 숨겼다가 애니메이션 후 표시함.
                        if (isSeekBarShown) {
                            themeLayout.seekBarLayout.setVisibility(View.INVISIBLE);
                        }
                        //InAppBannerView 표시 했을 경우 숨겼다가 애니메이션 후 표시함.
                        if (themeLayout.filterInAppBannerShown) {
                            themeLayout.filterInAppBannerLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // seekBar 보여
                        if (isSeekBarShown || themeLayout.filterInAppBannerShown) {
                            // seekBarLayout 만 등장
                            themeLayout.showHideSeekBarAndInAppBannerWithAnimated(true, null);
                        }

                        // completion 이 있을 경우...
                        if (completion != null) {
                            completion.run();
                        }

                        /**
                         * beforeTutorial regist
                         */
                        GuideManager guideManager = GuideManager.getManager();

                        if (guideManager != null) {

                            // With staticAlwaysShow the tutorial is built every time the panel
                            // opens; otherwise it is built only when the stored
                            // FILTER_FAVORITE_TUTORIAL_KEY value is false. It appears 600 ms after
                            // the panel settles, posted on the theme layout.
                            if (GuideManager.staticAlwaysShow) {

                                initFilterFavoriteTutorialLayout();

                                themeLayout.postDelayed(() -> showHideFavoriteTutorial(true, true, false), 600);

                            } else {

                                boolean isExitTutorial = guideManager.getBoolValue(
                                        GlobalContext.context(), GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY);

                                if (!isExitTutorial) {

                                    initFilterFavoriteTutorialLayout();

                                    themeLayout.postDelayed(() -> showHideFavoriteTutorial(true, true, false), 600);
                                }
                            }
                        }

                    }
                });
                themeLayoutAnimator.setDuration(THEME_ANIMATOR_DURATION);
                themeLayoutAnimator.start();
            } else {
                themeLayout.shown = true;
                themeLayout.setVisibility(View.VISIBLE);
            }

            // 감춤
        } else {
            if (hasAnimation) {
                themeLayoutAnimator = GlobalAnimator.getObjectAnimator(
                        themeLayout, GlobalAnimator.Property.TRANSLATION_Y, 0, themeLayout.getHeight());
                themeLayoutAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When hiding, the seek bar and banner are cleared only after the panel is
                        // already off-screen and invisible.
                        themeLayout.shown = false;
                        themeLayout.setVisibility(View.INVISIBLE);

                        // 보였던 seekBarayout hide 처리
                        themeLayout.showHideSeekBarAndInAppBannerWithAnimated(false, true, true, null);

                        // completion 이 있을 경우...
                        if (completion != null) {
                            completion.run();
                        }

                        // The hints return only after the panel is fully down.
                        GLIOCaptureTapHereService.getService().showFilterTapHere();
                        GLIOCaptureTapHereService.getService().showLayoutTapHere();

                    }
                });
                themeLayoutAnimator.setDuration(THEME_ANIMATOR_DURATION);
                themeLayoutAnimator.start();
            } else {
                themeLayout.shown = false;
                themeLayout.setVisibility(View.INVISIBLE);

                // 보였던 seekBarayout hide 처리
                themeLayout.showHideSeekBarAndInAppBannerWithAnimated(false, true, true, null);

                GLIOCaptureTapHereService.getService().showFilterTapHere();
                GLIOCaptureTapHereService.getService().showLayoutTapHere();
            }
        }
    }

    // white balance 를 보여준다
    public void showHideWhiteBalanceViewWithAnimated(boolean hasAnimation, final Runnable completion) {
        // Slides the white balance panel by its own height according to wbLayout.shown: from its
        // height to 0 when showing and from 0 to its height when hiding, over 300 ms. Visibility
        // turns on at the start when showing and is settled at the end. The instant path only sets
        // visibility.
        if (hasAnimation) {
            Animator animator;
            if (wbLayout.shown) {
                animator = GlobalAnimator.getObjectAnimator(wbLayout, GlobalAnimator.Property.TRANSLATION_Y, wbLayout.getHeight(), 0);
            } else {
                animator = GlobalAnimator.getObjectAnimator(wbLayout, GlobalAnimator.Property.TRANSLATION_Y, 0, wbLayout.getHeight());
            }
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    if (wbLayout.shown) {
                        wbLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (wbLayout.shown) {
                        wbLayout.setVisibility(View.VISIBLE);

                    } else {
                        wbLayout.setVisibility(View.INVISIBLE);
                    }

                    if (completion != null) {
                        completion.run();
                    }
                }
            });
            animator.setDuration(THEME_ANIMATOR_DURATION);
            animator.start();

        } else {
            if (wbLayout.shown) {
                wbLayout.setVisibility(View.VISIBLE);
            } else {
                wbLayout.setVisibility(View.INVISIBLE);
            }

            // completion 이 있을 경우...
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Does nothing when the camera has no zoom support, so the zoom view stays as it was. Fades
     * take 300 ms: VISIBLE is set before a fade-in and INVISIBLE after a fade-out. The instant
     * path changes only visibility.
     */
    public void showHideZoomView(boolean shown, boolean hasAnimation) {

        if (GLIOCamera.getCamera().isZoomScaleSupported()) {
            if (hasAnimation) {
                if (shown) {
                    zoomView.setVisibility(View.VISIBLE);

                    Animator animator = GlobalAnimator.getObjectAnimator(zoomView, GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
                    animator.setDuration(THEME_ANIMATOR_DURATION);
                    animator.start();

                } else {
                    Animator animator = GlobalAnimator.getObjectAnimator(zoomView, GlobalAnimator.Property.ALPHA, 1.0f, 0.0f);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            zoomView.setVisibility(View.INVISIBLE);
                        }
                    });
                    animator.setDuration(THEME_ANIMATOR_DURATION);
                    animator.start();
                }
            } else {
                zoomView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    // 레이아웃 화면을 보여준다.
    public void showLayoutViewWithAnimated(boolean hasAnimation, Runnable completion) {
        // 레이아웃이 등장할때 캡쳐화면에 filter hint를 감춘다.
        GLIOCaptureTapHereService.getService().hideFilterTapHere();

        // Selects the current layout's collection and centres its button without animation before
        // the panel opens, so the panel appears with the right selection.
        collageLayout.setSelectedCollection(GLIOCaptureLayoutManager.getManager().getSelectedLayout().getCollection());
        collageLayout.openMagazineGroupOfSelectedLayoutButtonWithAnimated(false);
        collageLayout.scrollToCenterSelectedLayoutButtonWithAnimated(false);

        // 레이아웃 뷰 이름을 아래에서 올리게 하기 위해서는 미리 쇼팅을 시킨다.
        collageLayout.shown = true;

        // The banner flag is also set before delegating, because showHideLayoutViewWithAnimated
        // reads it when placing the banner.
        collageLayout.layoutInAppBannerShown = collageLayout.nowLayoutInAppBannerShown();

        showHideLayoutViewWithAnimated(hasAnimation, completion);
    }

    /**
     * Shows a single-line notice over the camera and replaces any current notice. Show-hide styles
     * are centred and run a 200 ms fade in, a 700 ms hold and a 200 ms fade out, about 1.1 s in
     * all, then run completion and remove the label. Process styles sit near the bottom of the
     * camera: their SHOW variants stay until replaced and run completion at once, while the
     * SHOW_HIDE variants fade as above. Any other style gets no position, animation or completion.
     */
    public void showNoticeWithString(String string, GLIOCaptureNotice style, Runnable completion) {
        this.hideNotice();
        // style 은 카메라 밑에서 시작한다.
        AGSize size = new AGSize(cameraLayoutSize.width, (int) GlobalResource.getDimension("capture_label_notice_view_length"));
        Context context = rootLayout.getContext();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size.width, size.height);
        final TextLabel nowNoticeLabel = new TextLabel(context);
        nowNoticeLabel.setLayoutParams(layoutParams);
        nowNoticeLabel.setText(string);
        nowNoticeLabel.setTextColor(Color.WHITE);
        nowNoticeLabel.setShadowDp(1.5f, CAMERA_BG_COLOR);
        rootLayout.addView(nowNoticeLabel);

        noticeLabel = nowNoticeLabel;

        // style 에 따라 location 을 다르게 한다.
        if (style == GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED || style == GLIOCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {
            // Show-hide styles use the notice text size; process styles use
            // capture_label_process_text_size.
            nowNoticeLabel.setTextSize(GlobalResource.getDimension("capture_label_notice_text_size"));
            nowNoticeLabel.setTextColor(Color.WHITE);

            // 1. Filter Show/Hide Animated
            if (style == GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED) {
                // Integer division centres the label: a 1080 px camera and a 1080 px label give x
                // = 540 - 540 = 0, and a 60 px label in a 1440 px camera gives y = 720 - 30 = 690.
                noticeLabel.setX(cameraLayout.getWidth() / 2 - size.width / 2);
                noticeLabel.setY(cameraLayout.getHeight() / 2 - size.height / 2);

                // 2. White Balance Show/Hide Animated
            } else if (style == GLIOCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {
                noticeLabel.setX(cameraLayout.getWidth() / 2 - size.width / 2);
                // Centred the same way, then raised by half the white balance panel height; a 300
                // px panel raises it by 150 px.
                nowNoticeLabel.setY(cameraLayout.getHeight() / 2 - size.height / 2 - wbLayout.getWbLayoutSize().height / 2);
            }

            noticeLabel.setAlpha(0.0f);

            Animator showAlpha = GlobalAnimator.getObjectAnimator(noticeLabel, GlobalAnimator.Property.ALPHA, 0, 1);
            showAlpha.setDuration(200);

            Animator hideAlpha = GlobalAnimator.getObjectAnimator(noticeLabel, GlobalAnimator.Property.ALPHA, 1, 0);
            hideAlpha.setDuration(200);
            hideAlpha.setStartDelay(700);
            hideAlpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // A newer notice replaces noticeLabel, so this older label's listener skips
                    // completion and removal; hideNotice has already taken it out of the root.
                    if (noticeLabel == nowNoticeLabel) {
                        if (completion != null) {
                            completion.run();
                        }

                        rootLayout.removeView(nowNoticeLabel);
                        noticeLabel = null;
                    }
                }
            });

            // animator
            AnimatorSet animatorSet = new AnimatorSet();
            // play(...).before(...) chains the fades: the hide starts after the show ends plus its
            // own 700 ms delay, so the label is fully gone about 1100 ms after it appears.
            animatorSet.play(showAlpha).before(hideAlpha);
            animatorSet.start();

        } else {
            // Process 하단에 다 붙는다.
            if (style == GLIOCaptureNotice.PROCESS_SHOW ||
                    style == GLIOCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED ||
                    style == GLIOCaptureNotice.FILTER_PROCESS_SHOW ||
                    style == GLIOCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED ||
                    style == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW ||
                    style == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED ||
                    style == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW ||
                    style == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED) {
                nowNoticeLabel.setTextSize(GlobalResource.getDimension("capture_label_process_text_size"));
                nowNoticeLabel.setTextColor(Color.WHITE);


                if (style == GLIOCaptureNotice.FILTER_PROCESS_SHOW || style == GLIOCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED) {
                    // Worked example without a banner: a 1440 px camera, a 60 px label and a 120
                    // px seek bar give bottom = 1440 - 60 - 60 = 1320, and subtracting 50 gives
                    // 1270. With a 100 px banner, the 50 moves into bottom and the banner height
                    // is subtracted instead: 1270 - 100 = 1170.
                    float bottom = themeLayout.nowFilterInAppBannerShown() ? cameraLayoutSize.height - size.height - themeLayout.seekBarLayout.getHeight() / 2 - 50 : cameraLayoutSize.height - size.height - themeLayout.seekBarLayout.getHeight() / 2;
                    float bannerHeight = themeLayout.nowFilterInAppBannerShown() ? themeLayout.filterInAppBannerLayout.getHeight() : 50;
                    float y = bottom - bannerHeight;

                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - size.width / 2);
                    nowNoticeLabel.setY(y);

                } else if (style == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW
                        || style == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED) {
                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - size.width / 2);
                    // The label's top sits one sub-menu height above the bottom of the camera
                    // area.
                    nowNoticeLabel.setY(cameraLayoutSize.height - subMenuSize.height);

                } else if (style == GLIOCaptureNotice.PROCESS_SHOW
                        || style == GLIOCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED) {
                    float blurCircleBottomDistance = GlobalResource.getDimension("capture_label_blur_bottom_distance");

                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - size.width / 2);
                    // The label's bottom sits capture_label_blur_bottom_distance above the bottom
                    // of the camera.
                    nowNoticeLabel.setY(cameraLayoutSize.height - size.height - blurCircleBottomDistance);

                } else if (style == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW
                        || style == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED) {
                    // Same result as the filter case without a banner: 50 above the bottom
                    // adjusted for the seek bar.
                    float y = cameraLayoutSize.height - size.height - themeLayout.seekBarLayout.getHeight() / 2 - 50;
                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - size.width / 2);
                    nowNoticeLabel.setY(y);
                }

                // SHOW 스타일은 애니메이션 없이 바로 완료 처리
                if (style == GLIOCaptureNotice.PROCESS_SHOW
                        || style == GLIOCaptureNotice.FILTER_PROCESS_SHOW
                        || style == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW
                        || style == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW) {

                    // SHOW variants run completion now and leave the label in place until
                    // hideNotice or the next notice removes it.
                    if (completion != null) {
                        completion.run();
                    }

                } else {
                    Animator showAlpha = GlobalAnimator.getObjectAnimator(nowNoticeLabel, GlobalAnimator.Property.ALPHA, 0, 1);
                    showAlpha.setDuration(200);

                    Animator hideAlpha = GlobalAnimator.getObjectAnimator(nowNoticeLabel, GlobalAnimator.Property.ALPHA, 1, 0);
                    hideAlpha.setDuration(200);
                    hideAlpha.setStartDelay(700);
                    hideAlpha.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            if (noticeLabel == nowNoticeLabel) {
                                if (completion != null) {
                                    completion.run();
                                }

                                rootLayout.removeView(nowNoticeLabel);
                                noticeLabel = null;
                            }
                        }
                    });

                    // animator
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(showAlpha).before(hideAlpha);
                    animatorSet.start();
                }
            }
        }
    }

    /**
     * Two-line variant: a title label at the top and a description label at the bottom of one
     * layout, whose height is the notice, description and gap lengths added together. Only the
     * FILTER and WHITEBALANCE show-hide styles are positioned, both centred; any other style keeps
     * the layout's default place at the root's top-left. Every style fades in, holds and fades out
     * as in the single-line form, then runs completion and removes the layout if it is still
     * current.
     */
    public void showNoticeWithString(String title, String description, GLIOCaptureNotice style, Runnable completion) {
        this.hideNotice();
        // style 은 카메라 밑에서 시작한다.
        AGSize size = new AGSize(cameraLayoutSize.width,
                (int) (GlobalResource.getDimension("capture_label_notice_view_length") + GlobalResource.getDimension("capture_label_desc_view_length") + GlobalResource.getDimension("capture_label_notice_desc_gap_length")));
        Context context = rootLayout.getContext();

        // title
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                size.width, size.height);
        final RelativeLayout nowNoticeLayout = new RelativeLayout(context);
        nowNoticeLayout.setLayoutParams(mainLayoutParams);

        // main label
        RelativeLayout.LayoutParams mainLabelLayoutParams = new RelativeLayout.LayoutParams(
                size.width, (int) (GlobalResource.getDimension("capture_label_notice_view_length") * 1.0f));
        mainLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextLabel mainLabel = new TextLabel(context);
        mainLabel.setLayoutParams(mainLabelLayoutParams);
        mainLabel.setText(title);
        mainLabel.setTextColor(Color.WHITE);
        mainLabel.setTextSize(GlobalResource.getDimension("capture_label_notice_text_size"));
        mainLabel.setShadowDp(1.5f, CAMERA_BG_COLOR);
        nowNoticeLayout.addView(mainLabel);

        // desc label
        RelativeLayout.LayoutParams descLabelLayoutParams = new RelativeLayout.LayoutParams(
                size.width, (int) (GlobalResource.getDimension("capture_label_desc_view_length") * 1.0f));
        descLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextLabel descLabel = new TextLabel(context);
        descLabel.setLayoutParams(descLabelLayoutParams);
        descLabel.setText(description);
        descLabel.setTextColor(Color.WHITE);
        descLabel.setTextSize(GlobalResource.getDimension("capture_label_desc_text_size"));
        descLabel.setShadowDp(1.5f, CAMERA_BG_COLOR);
        nowNoticeLayout.addView(descLabel);

        rootLayout.addView(nowNoticeLayout);

        noticeLayout = nowNoticeLayout;

        // style 에 따라 location 을 다르게 한다.
        if (style == GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED) {
            nowNoticeLayout.setX(cameraLayout.getWidth() / 2 - size.width / 2);
            nowNoticeLayout.setY(cameraLayout.getHeight() / 2 - size.height / 2);

        } else if (style == GLIOCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {
            nowNoticeLayout.setX(cameraLayout.getWidth() / 2 - size.width / 2);
            nowNoticeLayout.setY(cameraLayout.getHeight() / 2 - size.height / 2);
        }

        Animator animator1 = GlobalAnimator.getObjectAnimator(nowNoticeLayout, GlobalAnimator.Property.ALPHA, 0, 1);
        animator1.setDuration(200);

        Animator animator2 = GlobalAnimator.getObjectAnimator(nowNoticeLayout, GlobalAnimator.Property.ALPHA, 1, 0);
        animator2.setDuration(200);
        animator2.setStartDelay(700);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Any later notice calls hideNotice, which nulls this field, so an older layout's
                // listener skips completion and removal.
                if (noticeLayout == nowNoticeLayout) {
                    if (completion != null) {
                        completion.run();
                    }
                    rootLayout.removeView(nowNoticeLayout);
                    noticeLayout = null;
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(animator1).before(animator2);
        set.start();
    }

    // smoothing 화면을 보여준다.
    public void showSmoothingViewWithAnimated(boolean hasAnimation, Runnable completion) {
        // 스무딩 show 상태로
        smoothingLayout.setShown(true);

        // 보여주기 위한 메소드를 호출
        this.showHideSmoothingViewWithAnimated(hasAnimation, completion);
    }

    /**
     * 서브 버튼들과 필터 이름 label 을 알파 애니메이션으로 보여준다.
     *
     * @param completion 애니메이션 완료 후 동작할 메소드
     */
    public void showSubViewsForCreate(final Runnable completion) {

        // Inserts the filter name label at the switch button's index, which puts it below the
        // switch in drawing order. Android rejects adding a view that already has a parent, so
        // this runs once per manager. It then fades the controls dimmed by initSubViews to full
        // alpha over 0.5 and passes completion to the animation helper.
        cameraLayout.addView(filterNameLabelView, cameraLayout.indexOfChild(switchView));
        filterNameLabelView.setAlpha(0.0f);

        GlobalAnimator.animateViews(0.5f, new GlobalAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs,
                                             List<Animator> animators) {

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getFlashView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getSwitchView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getZoomView(), GlobalAnimator.getAlphaHolder(1.0f)));

                // Uses the same currentTime test as initSubViews, so the timer is faded in only
                // when it was faded out there.
                if (getTimerView().currentTime != 0) {
                    vvhs.add(GlobalAnimator.ViewValuesHolder.get(getTimerView(), GlobalAnimator.getAlphaHolder(1.0f)));
                }

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getShutterView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getLayoutView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getCancelView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getSettingView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getThemeView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getBlurView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getTimerView(), GlobalAnimator.getAlphaHolder(1.0f)));

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getWbView(), GlobalAnimator.getAlphaHolder(1.0f)));

                if (getOptionLayout().getSmoothingView() != null) {
                    vvhs.add(GlobalAnimator.ViewValuesHolder.get(getOptionLayout().getSmoothingView(), GlobalAnimator.getAlphaHolder(1.0f)));
                }

                vvhs.add(GlobalAnimator.ViewValuesHolder.get(filterNameLabelView, GlobalAnimator.getAlphaHolder(1.0f)));

            }
        }, completion);
    }

    // filter 화면을 보여준다.
    public void showThemeViewWithAnimated(boolean hasAnimation, Runnable completion) {
        // Guarded like hideThemeViewWithAnimated: the call is dropped while a theme animation is
        // running, and completion runs directly when the panel is already shown.
        if (themeLayoutAnimator != null && themeLayoutAnimator.isRunning()) {
            return;
        }

        // theme 이 shown 되지 않았을 경우에만
        if (!themeLayout.isShown()) {
            this.showHideThemeViewWithAnimated(true, hasAnimation, completion);

        } else {
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * The animated path makes the view visible, then fades it from 0 to 1 over 300 ms; the instant
     * path only sets visibility.
     */
    public void showTimerViewAnimated(boolean animated) {
        if (animated) {
            timerView.setVisibility(View.VISIBLE);
            Animator animator = GlobalAnimator.getObjectAnimator(timerView, GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
            animator.setDuration(THEME_ANIMATOR_DURATION);
            animator.start();
        } else {
            timerView.setVisibility(View.VISIBLE);
        }
    }

    // white balance 를 보여준다.
    public void showWhiteBalanceViewWithAnimated(boolean hasAnimation, Runnable completion) {
        // shown 처리
        wbLayout.shown = true;

        // 보여주기 위한 메소드를 호출
        this.showHideWhiteBalanceViewWithAnimated(hasAnimation, completion);
    }

    /**
     * Timer callback. It stops a running countdown, shows the timer only for a non-zero wait and
     * stores whether a timer is set. It then updates the option icon and refreshes orientation and
     * shutter through refreshViews. It reads this.timerView, the manager's own timer, rather than
     * the parameter.
     */
    @Override
    public void timerViewWaitingTimeChanged(GLIOCaptureTimerView timerView) {
        if (this.timerView.timerCounting) {
            this.timerView.stopTimer();
        }

        if (this.timerView.waitingTime == 0) {
            this.timerView.setVisibility(View.INVISIBLE);

        } else {
            this.timerView.setVisibility(View.VISIBLE);
        }

        // change setting
        GLIOCaptureStoreManager.getManager().setBoolean(this.timerView.waitingTime != 0, GLIOCaptureStoreManager.Key.TIMER);

        // 타이머 기능 사용중임을 보여주는 이미지 변경
        refreshTimerButtonImage();

        // 타이머 셋팅 변경 후 뷰 갱신
        this.refreshViews();
    }
}
