/*
 * Builds the camera capture screen's view tree and runs the show and hide animations of its panels
 * and buttons. The constructor sizes everything from the display, then creates the root layout,
 * the option menu, the white-balance panel, the smoothing panel when the camera supports it, and
 * the camera area, and adds them to the root in a fixed order. The collage and theme panels are
 * created later by initCollageAndThemeLayout, so any method that touches collageLayout or
 * themeLayout needs that call first. Other code reaches the single instance made by newManager
 * through getManager, and several callbacks here do the same. Open or closed state is kept twice,
 * in Android visibility and in the public `shown` flags of the child views, and the animation
 * listeners update both at start or end.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.pelratec.glio.capture.model.GLIOCaptureNotice;
import com.privodex.lib.gl.capture.ui.JBGLCaptureFlashView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureBlurCircleView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureGridView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureInterfaceControl;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureIntervalView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureTimerView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureZoomView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutView;
import com.privodex.lib.gl.capture.ui.option.JBGLCaptureOptionLayout;
import com.privodex.lib.gl.capture.ui.smoothing.JBGLCaptureSmoothingView;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeLayout;
import com.privodex.lib.gl.capture.ui.whitebalance.JBGLCaptureWhiteBalanceLayout;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;
import com.privodex.lib.ui.JBTapHereView;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.List;

/**
 * Implements the timer callback so that timerViewWaitingTimeChanged runs when the timer view's
 * waiting time changes; initCameraLayout registers this instance with the timer view.
 */
public class JBGLCaptureViewManager implements JBGLCaptureTimerView.TimerViewCallback {

    /**
     * Components of view to be used in GLCapture.
     */
    private RelativeLayout rootLayout;
    /**
     * Black container pinned to the top of the root, as wide as the root and
     * cameraLayoutSize.height tall. It holds the preview, the interval view and the switch, flash,
     * zoom and timer views, and the filter name label is inserted into it later by
     * showSubViewsForCreate.
     */
    private RelativeLayout cameraLayout;
    /**
     * Added to the preview's fit interface layout rather than to cameraLayout, so it covers the
     * preview's fitted area; refreshGridLevelerView toggles it from the stored GRID flag.
     */
    private JBGLCaptureGridView gridView;
    /**
     * Lives in the preview's fill interface layout and receives its circle as a pixel center and
     * radius from the two refreshBlurCircleView methods.
     */
    private JBGLCaptureBlurCircleView blurCircleView;
    /**
     * Added directly to cameraLayout, over the preview.
     */
    private JBGLCaptureIntervalView intervalView;
    /**
     * Sits in the preview's fill interface layout. It draws the face frames and holds the
     * focusExposureView that hideFocusExposureView and refreshOrientationAnimated reach into.
     */
    private JBGLCaptureInterfaceControl cameraInterfaceControl;
    /**
     * Starts INVISIBLE. It is shown only when the camera reports zoom support, both in
     * refreshViewsWhenInitCompleted and in showHideZoomView.
     */
    private JBGLCaptureZoomView zoomView;
    /**
     * Placed top-left at the flash spacings and INVISIBLE from the start when the stored camera
     * position is the front camera. Its `shown` flag is set together with its visibility in
     * showHideFlashButtonViewWithShow.
     */
    private JBGLCaptureFlashView flashView;
    /**
     * Placed top-right at the switch spacings; getSwitchView exposes it only as an ImageView.
     */
    private JBStateImageView switchView;
    /**
     * Created in initCameraLayout but not attached there. showSubViewsForCreate inserts it into
     * cameraLayout, and until then visibility and alpha changes have no on-screen effect.
     */
    private JBTextLabel filterNameLabelView;
    /**
     * At most one single-line notice is tracked at a time. Each showNoticeWithString call first
     * removes the previous one, and the fade-out listener compares this field with its own label
     * to tell whether it is still current.
     */
    private View noticeLabel;
    /**
     * Holds the two-line notice made by the four-argument showNoticeWithString. It is kept and
     * replaced under the same identity rule as noticeLabel.
     */
    private RelativeLayout noticeLayout;
    /**
     * Null until showTapHere creates the hint, and set back to null only after the hint has been
     * removed from a ViewGroup parent. While it is non-null, showTapHere does not create another
     * hint.
     */
    private JBTapHereView tapHereView;

    /**
     * Positioned ABOVE optionLayout through a RelativeLayout rule. Its `shown` flag must be set
     * before showHideWhiteBalanceViewWithAnimated runs, because that method picks the slide
     * direction from the flag.
     */
    private JBGLCaptureWhiteBalanceLayout wbLayout;
    /**
     * Null when the camera does not support smoothing. Every method that calls into it, such as
     * showHideSmoothingViewWithAnimated, expects it to exist.
     */
    private JBGLCaptureSmoothingView smoothingLayout;
    /**
     * Its generated id is the anchor for the ABOVE rules of the white-balance and smoothing
     * panels, so it is created before both of them.
     */
    private JBGLCaptureOptionLayout optionLayout;
    /**
     * Null until initCollageAndThemeLayout runs. Its slide animation is kept in
     * themeLayoutAnimator.
     */
    private JBGLCaptureThemeLayout themeLayout;
    /**
     * Null until initCollageAndThemeLayout runs. Opening and closing go through
     * showLayoutViewWithAnimated and hideLayoutViewWithAnimated, which set its flags before
     * animating.
     */
    private JBGLCaptureLayoutView collageLayout;

    /**
     * The countdown overlay. Its waitingTime decides the option button image, the stored TIMER
     * flag and whether the overlay is visible.
     */
    private JBGLCaptureTimerView timerView;

    private final String TAG = "JBGLCaptureViewManager";

    // Ratio of SubMenu height to Menu height.
    private final float SUB_MENU_RATIO = 0.35f;

    // Background color of Camera View.
    private final int CAMERA_BG_COLOR = Color.BLACK;

    // Theme animator duration.
    private final long THEME_ANIMATOR_DURATION = 300L;
    /**
     * The four spacing fields are read from resources in initViewSizeValues. The constructor calls
     * that method before initCameraLayout, which uses them as margins.
     */
    private int flashTopSpacing;
    private int flashLeftSpacing;
    private int switchTopSpacing;
    private int switchRightSpacing;
    /**
     * Holds the most recent theme slide animator. While it is running,
     * showHideThemeViewWithAnimated and its show and hide wrappers return at once and do not call
     * their completion.
     */
    private Animator themeLayoutAnimator;

    /**
     * Size attribute to use in manager.
     */

    // Size of Camera View.
    private JBSize<Integer> cameraLayoutSize = new JBSize<>();

    // Size of Menu View.
    private JBSize<Integer> menuSize = new JBSize<>();

    // Size of MainMenu View.
    private JBSize<Integer> mainMenuSize = new JBSize<>();

    // Size of SubMenu View.
    private JBSize<Integer> subMenuSize = new JBSize<>();

    // Size of Label View.
    private JBSize<Integer> titleLabelSize = new JBSize<>();

    // Singleton instance of JBGLCaptureViewManager.
    private static JBGLCaptureViewManager sharedInstance = null;

    /**
     * Constructor of JBGLCaptureViewManager.
     */
    public JBGLCaptureViewManager(Context context) {

        // Fit values to initialize attribute size based on the size of View.
        initViewSizeValues();

        // Initialize the maximum Layout, which is Root.
        initRootLayout(context);

        // Initialize Menu Layout.
        initOptionLayout(context);

        // Initialize WhiteBalance Layout.
        initWhiteBalanceLayout(context);

        // Check before initialize Smoothing Layout.
        if (smoothingLayout == null && JBGLCamera.getCamera().isSmoothing()) {
            // smoothingLayout is still null at this point in the constructor, so only the camera's
            // smoothing support decides. initSmoothingLayout reads optionLayout's id and menuSize,
            // so it has to follow initViewSizeValues and initOptionLayout.
            initSmoothingLayout(context);
        }

        // Initialize Camera Layout.
        initCameraLayout(context);

        // The order of these addView calls sets the drawing order: the camera area at the bottom,
        // then white balance, then smoothing, with the option layout on top. The ABOVE rules on
        // the panels refer to optionLayout's id, which RelativeLayout resolves only among
        // siblings.
        rootLayout.addView(cameraLayout);
        rootLayout.addView(wbLayout);

        // The same condition as at creation, so the panel is attached only when it was built.
        if (smoothingLayout != null && JBGLCamera.getCamera().isSmoothing()) {
            rootLayout.addView(smoothingLayout);
        }

        // Added last, so the menu draws over the panels that sit above it.
        rootLayout.addView(optionLayout);
    }

    /**
     * Initialize Camera Layout.
     *
     * @param context Context to create component.
     */
    private void initCameraLayout(Context context) {
        LayoutParams params;

        // The container fills the width but is only cameraLayoutSize.height tall. The preview
        // inside it is exactly cameraLayoutSize and centered, so when the camera width is narrower
        // than the display the black background shows at both sides.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, cameraLayoutSize.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Initialize camera layout.
        cameraLayout = new RelativeLayout(context);
        cameraLayout.setLayoutParams(params);
        cameraLayout.setBackgroundColor(CAMERA_BG_COLOR);

        // The preview layout belongs to the shared JBGLCamera, so the camera must exist before
        // this manager is built. This only sets the preview's size and placement; the preview is
        // attached to cameraLayout at the end of this method.
        params = new LayoutParams(cameraLayoutSize.width, cameraLayoutSize.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Initialize PreviewLayout.
        JBGLCamera.getCamera().previewLayout.setLayoutParams(params);

        // Initialize GridLevelerView.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Fills the preview's fit interface layout.
        gridView = new JBGLCaptureGridView(context);
        gridView.setLayoutParams(params);

        // The grid goes into the fit layout, while the blur circle and interface control go into
        // the fill layout.
        JBGLCamera.getCamera().previewLayout.getFitInterfaceLayout().addView(gridView);

        // Initialize BlurCircleView.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, cameraLayoutSize.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Receives cameraLayoutSize at construction. The blur refresh methods later size the
        // circle from the view's measured width and height.
        blurCircleView = new JBGLCaptureBlurCircleView(context, cameraLayoutSize);
        blurCircleView.setLayoutParams(params);

        // Placed in the fill layout so the circle is drawn in the same coordinates that JBGLAssist
        // converts normalized points into.
        JBGLCamera.getCamera().previewLayout.getFillInterfaceLayout().addView(blurCircleView);

        // Initialize IntervalView.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Covers the whole camera container; it is added right after the preview, so it draws
        // above it.
        intervalView = new JBGLCaptureIntervalView(context);
        intervalView.setLayoutParams(params);

        // Initialize cameraInterfaceControl.
        params = new LayoutParams(cameraLayoutSize.width, cameraLayoutSize.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Same size and placement as the preview. It is added to the preview's fill interface
        // layout, not to cameraLayout.
        cameraInterfaceControl = new JBGLCaptureInterfaceControl(context);
        cameraInterfaceControl.setLayoutParams(params);

        // Initialize FlashView.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the top-left corner, offset by flashTopSpacing and flashLeftSpacing.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = flashTopSpacing;
        params.leftMargin = flashLeftSpacing;

        flashView = new JBGLCaptureFlashView(context);
        flashView.setLayoutParams(params);

        // A stored CAMERA_POSITION equal to CAMERA_FACING_FRONT means the app starts on the front
        // camera, so the flash button begins INVISIBLE.
        if (JBGLCaptureStoreManager.getManager().getIntStoreNamed(JBGLCaptureStoreManager.Key.CAMERA_POSITION)
                == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            flashView.setVisibility(View.INVISIBLE);
        }

        // Initialize SwitchView.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the top-right corner, mirroring the flash button's margins with the switch
        // spacings.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = switchTopSpacing;
        params.rightMargin = switchRightSpacing;

        switchView = new JBStateImageView(context);
        switchView.setImageDrawable(JBResource.getDrawable("camera_selfcamera"));
        switchView.setLayoutParams(params);

        // Initialize FilterNameLabelView.
        params = new LayoutParams(titleLabelSize.width, titleLabelSize.height);
        // Half the camera width wide, centered, with the same top margin as the flash button, so
        // it lines up with the flash row.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = flashTopSpacing;

        filterNameLabelView = new JBTextLabel(context);
        filterNameLabelView.setLayoutParams(params);
        filterNameLabelView.setTextSize(JBResource.getDimension("capture_label_filter_text_size"));
        filterNameLabelView.setShadowDp(1.5f, Color.BLACK);

        // Initialize TimerView.
        timerView = new JBGLCaptureTimerView(context);
        // Connects the timer view to timerViewWaitingTimeChanged.
        timerView.setTimerViewCallback(this);
        // The timer starts hidden; timerViewWaitingTimeChanged and resetFunctionViews make it
        // visible.
        timerView.setVisibility(View.INVISIBLE);

        // Initialize ZoomView.
        zoomView = new JBGLCaptureZoomView(context);
        // Starts hidden; refreshViewsWhenInitCompleted makes it visible only when zoom is
        // supported.
        zoomView.setVisibility(View.INVISIBLE);

        JBGLCaptureStoreManager manager = JBGLCaptureStoreManager.getManager();

        // Only a boolean is stored for the timer (timerViewWaitingTimeChanged writes waitingTime
        // != 0). A stored true therefore always restores a waiting time of 3, even if 10 was
        // chosen before.
        if (manager.getBoolean(JBGLCaptureStoreManager.Key.TIMER)) {
            timerView.setWaitingTime(3);
        }

        // Children are added bottom to top: preview, interval view, switch, flash, zoom, timer.
        // Later overlays draw over earlier ones.
        cameraLayout.addView(JBGLCamera.getCamera().previewLayout);
        cameraLayout.addView(intervalView);
        // The interface control goes into the preview's fill layout so it overlays the picture at
        // the preview's own size.
        JBGLCamera.getCamera().previewLayout.getFillInterfaceLayout().addView(cameraInterfaceControl);
        cameraLayout.addView(switchView);
        cameraLayout.addView(flashView);
        cameraLayout.addView(zoomView);
        cameraLayout.addView(timerView);
    }

    /**
     * Initialize Collage Layout.
     *
     * @param context Context to create component.
     */
    private void initCollageLayout(Context context) {
        // The collage panel is built from the whole menu size and starts INVISIBLE;
        // showHideLayoutViewWithAnimated makes it visible at the start of an open animation.
        collageLayout = new JBGLCaptureLayoutView(context, menuSize);
        collageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Initialize Menu Layout.
     *
     * @param context Context to create component.
     */
    private void initOptionLayout(Context context) {
        // Generates a unique id because the ABOVE rules of the white-balance and smoothing panels
        // refer to this view by id; the id must exist before those panels are created.
        optionLayout = new JBGLCaptureOptionLayout(context, menuSize, mainMenuSize, subMenuSize);
        optionLayout.setId(JBFeature.generateViewId());
    }

    /**
     * Initialize Root Layout.
     *
     * @param context Context to create component.
     */
    private void initRootLayout(Context context) {
        LayoutParams params;

        // Initialize RootLayout.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The root fills its parent and is the view getRootLayout hands out; every other panel,
        // notice and hint is added to it.
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(params);
        rootLayout.setBackgroundColor(Color.parseColor("#141414"));
    }

    /**
     * Initialize Smoothing Layout.
     *
     * @param context Context to create component.
     */
    private void initSmoothingLayout(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchors the smoothing panel above the option menu. Its translation is then set
        // separately from a computed frame.
        params.addRule(RelativeLayout.ABOVE, optionLayout.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        smoothingLayout = new JBGLCaptureSmoothingView(context);
        smoothingLayout.setLayoutParams(params);

        // Initial frame computed from the display length and the menu size.
        int rootHeight = JBDevice.getDisplaySize().getLongLength();
        // rootHeight - (rootHeight - menuSize.height) equals menuSize.height. With a 1080x480 menu
        // the Rect is (0, 480, 1080, 480), since Rect takes left, top, right, bottom, so top and
        // bottom are both the menu height.
        int top = rootHeight - (rootHeight - menuSize.height);
        int width = menuSize.width;
        int height = menuSize.height;
        Rect stateBarFrame = new Rect(0, top, width, height);
        // The second argument is true here, the value showHideSmoothingViewWithAnimated passes
        // when the panel is not shown.
        Rect smoothingFrame = JBGLCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(stateBarFrame, true);

        // The computed frame's left and top become translations on top of the layout rules; the
        // panel stays INVISIBLE until it is opened.
        smoothingLayout.setTranslationX(smoothingFrame.left);
        smoothingLayout.setTranslationY(smoothingFrame.top);
        smoothingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Initialize ThemeLayout.
     *
     * @param context Context to create component.
     */
    private void initThemeLayout(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The theme panel is pinned to the bottom of the root and starts INVISIBLE; its show
        // animation slides translationY from its height to zero.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        themeLayout = new JBGLCaptureThemeLayout(context, menuSize);
        themeLayout.setLayoutParams(params);
        themeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Fit values to initialize attribute size based on the size of View.
     */
    private void initViewSizeValues() {

        // Layout default length of the view.
        final int LAYOUT_MIN_DEFAULT_LENGTH = Math.round(JBResource.getDimension("capture_min_menu_height"));
        // Minimum heights of the whole menu and of the sub-menu, rounded from resource dimensions
        // to whole pixels.
        final int SUB_MIN_DEFAULT_LENGTH = Math.round(JBResource.getDimension("capture_min_sub_menu_height"));
        // The 4:3 ratio between camera height and camera width used in both branches below.
        final float COMPARE_REMAIN = 1.3333334f;

        // Height needed for a 4:3 camera area plus the minimum menu height.
        float compare = JBDevice.getDisplaySize().width * COMPARE_REMAIN + LAYOUT_MIN_DEFAULT_LENGTH;

        // Determine screen area to create MenuView.
        if (JBDevice.getDisplaySize().height > compare) {
            // The display is tall enough for a full-width 4:3 camera plus the minimum menu. For
            // example, 1080x1920 with a 300 px minimum gives compare = 1740, so the camera is
            // 1080x1440 and the menu gets the remaining 1080x480.
            cameraLayoutSize.set(JBDevice.getDisplaySize().width
                    , Math.round(JBDevice.getDisplaySize().width * COMPARE_REMAIN));
            menuSize.set(JBDevice.getDisplaySize().width
                    , JBDevice.getDisplaySize().height - cameraLayoutSize.height);
        } else {
            // The display is too short, so the menu keeps its minimum height and the camera
            // shrinks. For example, 1080x1600 with a 300 px minimum gives clHeight = 1300 and a
            // camera of round(1300 / 1.3333334) = 975 by 1300, centered with black margins.
            int clHeight = JBDevice.getDisplaySize().height - LAYOUT_MIN_DEFAULT_LENGTH;

            cameraLayoutSize.set(Math.round(clHeight / COMPARE_REMAIN), clHeight);

            menuSize.set(JBDevice.getDisplaySize().width, LAYOUT_MIN_DEFAULT_LENGTH);
        }

        // Calculate minimum length of SubMenu.
        subMenuSize.set(menuSize.width, Math.round(menuSize.height * SUB_MENU_RATIO));
        // The sub-menu is 35% of the menu, rounded, but never below the resource minimum. For
        // example, a 480 px menu gives 168; a 300 px menu gives 105, which is raised to the
        // minimum if the minimum is larger.
        if (subMenuSize.height < SUB_MIN_DEFAULT_LENGTH) {
            subMenuSize.height = SUB_MIN_DEFAULT_LENGTH;
        }

        // Calculate minimum length of MainMenu.
        mainMenuSize.set(menuSize.width, menuSize.height - subMenuSize.height);

        // The filter title label is half the camera width (540 for a 1080 px camera) and as tall
        // as the title resource dimension.
        titleLabelSize.set(cameraLayoutSize.width / 2, (int)JBResource.getDimension("capture_label_title_view_length"));

        // Resource dimensions are truncated to int here, while the menu minimums above are
        // rounded.
        flashTopSpacing = (int)JBResource.getDimension("capture_flash_top_spacing");
        flashLeftSpacing = (int)JBResource.getDimension("capture_flash_left_spacing");

        switchTopSpacing = (int)JBResource.getDimension("capture_switch_top_spacing");
        switchRightSpacing = (int)JBResource.getDimension("capture_switch_right_spacing");
    }

    /**
     * Initialize WhiteBalance Layout.
     *
     * @param context Context to create component.
     */
    private void initWhiteBalanceLayout(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchored above the option menu like the smoothing panel. It has no initial translation,
        // so its slide offsets come from its own height in showHideWhiteBalanceViewWithAnimated.
        params.addRule(RelativeLayout.ABOVE, optionLayout.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        wbLayout = new JBGLCaptureWhiteBalanceLayout(context);
        wbLayout.setLayoutParams(params);
    }

    /**
     * Create singleton instance.
     *
     * @param context Context to create component.
     */
    public static void newManager(Context context) {
        // Each call builds a whole new view tree and replaces the shared reference. Everything
        // reached through getManager then refers to the new instance.
        sharedInstance = new JBGLCaptureViewManager(context);
    }

    /**
     * Release shared instance.
     */
    public static void releaseManager() {
        // Requires an earlier newManager call. release() also reaches collageLayout and
        // themeLayout, so initCollageAndThemeLayout must have run before this.
        sharedInstance.release();
        sharedInstance = null;
    }

    /**
     * Getters
     */

    public JBGLCaptureBlurCircleView getBlurCircleView() {
        return blurCircleView;
    }

    public JBGLCaptureInterfaceControl getCameraInterfaceControl() {
        return cameraInterfaceControl;
    }

    public JBSize<Integer> getCameraLayoutSize() {
        // Returns the manager's own size object, so a caller that changes its fields changes the
        // size used by the notice methods here.
        return cameraLayoutSize;
    }

    public JBGLCaptureLayoutView getCollageLayout() {
        return collageLayout;
    }

    public JBTextLabel getFilterNameLabelView() {
        return filterNameLabelView;
    }

    public JBGLCaptureFlashView getFlashView() {
        return flashView;
    }

    public JBGLCaptureGridView getGridView() {
        return gridView;
    }

    public JBGLCaptureIntervalView getIntervalView() {
        return intervalView;
    }

    public JBGLCaptureOptionLayout getOptionLayout() {
        return optionLayout;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public JBGLCaptureSmoothingView getSmoothingLayout() {
        return smoothingLayout;
    }

    /**
     * Exposes the switch button only as an ImageView, although the field is a JBStateImageView.
     */
    public ImageView getSwitchView() {
        return switchView;
    }

    /**
     * Returns null until initCollageAndThemeLayout has run.
     */
    public JBGLCaptureThemeLayout getThemeLayout() {
        return themeLayout;
    }

    public JBGLCaptureTimerView getTimerView() {
        return timerView;
    }

    public JBGLCaptureWhiteBalanceLayout getWbLayout() {
        return wbLayout;
    }

    public JBGLCaptureZoomView getZoomView() {
        return zoomView;
    }

    /**
     * Getter singleton instance.
     *
     * @return JBGLCaptureViewManager singleton instance.
     */
    public static JBGLCaptureViewManager getManager() {
        // Null before newManager and after releaseManager. Callers, including the animation
        // listeners in this class, use the result without a null check.
        return sharedInstance;
    }

    public void hideCameraLayout() {
        // INVISIBLE keeps the container's space in the root, so the panels anchored above the menu
        // do not move.
        cameraLayout.setVisibility(View.INVISIBLE);
    }

    public void hideFacesWithAnimated(boolean animated) {
        // A null face list is passed; the boolean true takes the place that refreshFaces fills
        // with isFrontFacing.
        cameraInterfaceControl.refreshFaces(null, true, animated);
    }

    /*
     * 뷰 관련 메소드 모음.
     */
    public void hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(boolean animated) {

        // 1) Flash 버튼 뷰를 다시 보여줌.
        hideFlashButtonsViewAndShowFlashButtonWithAnimated(animated);

        // 2) 테마 뷰 열려 있으면 라벨 show
        if (themeLayout.shown) {
            // While the theme panel's `shown` flag is set, the filter label is brought back with
            // an animation, whatever `animated` says.
            showHideFilterNameLabelButtonViewWithShow(true, true);

        } else {
            // With the theme panel closed, the label returns only if it holds text, so the NORMAL
            // filter, whose name is never written to the label, leaves it hidden. getLabelText
            // must not return null here.
            if (filterNameLabelView.getLabelText().length() != 0) {
                showHideFilterNameLabelButtonViewWithShow(true, true);
            }
        }
    }

    public void hideFlashButtonsViewAndShowFlashButtonWithAnimated(boolean animated) {
        // The flash button is shown first and then its list collapses; the zero delay argument is
        // passed through to showHideFlashButtonViewWithShow.
        showHideFlashButtonViewWithShow(true, animated, 0.0f);
        hideFlashButtonsViewWithAnimated(animated, null);
    }

    public void hideFlashButtonsViewWithAnimated(boolean animated, final Runnable completion) {
        // The completion is handed to the flash view, which decides when to run it.
        flashView.hideListView(animated, completion);
    }

    public void hideFocusExposureView() {
        // focusExposureView can be null, so its hide call and timer release are skipped then.
        // Releasing the scheduling timers after hiding stops its pending animations from firing
        // later.
        if (cameraInterfaceControl.focusExposureView != null) {
            cameraInterfaceControl.focusExposureView.hideFocusExposureView();
            cameraInterfaceControl.focusExposureView.releaseAnimationSchedulingTimers();
        }
    }

    public void hideLayoutViewWithAnimated(boolean animated, final Runnable completion) {
        // 1) LayoutView 를 닫음.
        collageLayout.shown = false;
        // Both flags are cleared before the animation, because showHideLayoutViewWithAnimated
        // reads collageLayout.shown to decide between opening and closing.
        collageLayout.layoutInAppBannerShown = false;

        // 2) 애니메이션 처리.
        showHideLayoutViewWithAnimated(animated, new Runnable() {
            @Override
            public void run() {
                // The wrapper makes a null completion safe; the call runs only after the close
                // animation, or at once when not animated.
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    public void hideNotice() {
        // Removes both kinds of notice and clears the fields. A fade-out still in progress then
        // finds the field no longer matches its own view, so it neither removes the view again nor
        // runs its completion.
        if (noticeLabel != null) {
            rootLayout.removeView(noticeLabel);
            noticeLabel = null;
        }
        if (noticeLayout != null) {
            rootLayout.removeView(noticeLayout);
            noticeLayout = null;
        }
    }

    /**
     * setShown(false) comes first because showHideSmoothingViewWithAnimated picks its target frame
     * from the panel's isShown().
     */
    public void hideSmoothingViewWithAnimated(boolean animated, final Runnable completion) {
        // 1) Smoothing 레이아웃을 닫음.
        smoothingLayout.setShown(false);

        // 2) 애니메이션 처리.
        showHideSmoothingViewWithAnimated(animated, completion);
    }

    public void hideTapHere() {
        // Default removal goes through the hint's own hide animation.
        hideTapHere(false);
    }

    public void hideTapHere(boolean removeImmediately) {
        try {
            if (tapHereView != null) {
                // Immediate removal detaches the hint at once. The field is cleared only when the
                // parent is a ViewGroup, so without a parent the old hint stays referenced and
                // blocks showTapHere.
                if (removeImmediately) {

                    ViewParent parent = tapHereView.getParent();
                    if (parent != null && parent instanceof ViewGroup) {

                        ((ViewGroup)parent).removeView(tapHereView);
                        tapHereView = null;
                    }

                } else {
                    // Touch input stays blocked until the hide animation's completion calls
                    // endIgnoringAllEvents; each begin here pairs with that end.
                    JBCInteraction.beginIgnoringAllEvents();
                    // The try/catch covers only the scheduling of this runnable. Code inside the
                    // runnable runs later, outside the try block.
                    tapHereView.hideWithCompletion(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field at completion time. If hideTapHere(true) already
                            // cleared it, the null field is dereferenced here.
                            if (tapHereView.getParent() != null) {
                                ViewParent parent = tapHereView.getParent();
                                if (parent instanceof ViewGroup) {
                                    ((ViewGroup) parent).removeView(tapHereView);
                                    tapHereView = null;
                                }
                            }

                            // Runs whether or not the hint was removed, so input is restored even
                            // when it had no parent.
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Failures while hiding are only printed; the hint and the input-blocking state keep
            // whatever state they had reached.
            e.printStackTrace();
        }
    }

    public void hideThemeViewWithAnimated(boolean animated, final Runnable completion) {

        // A call made while the theme slide is running is dropped entirely, completion included,
        // so the caller's completion never runs.
        if (themeLayoutAnimator != null && themeLayoutAnimator.isRunning()) {
            return;
        }

        // 1) ThemeView 가 이미 닫혀 있으면 종료.
        if (!themeLayout.isShown()) {
            // Closed is judged by View.isShown(), which is also false when an ancestor is hidden.
            // The completion then runs at once, without an animation.
            if (completion != null) {
                completion.run();
            }
            return;
        }

        // 2) 애니메이션 처리.
        showHideThemeViewWithAnimated(false, animated, completion);
    }

    public void hideTimerViewAnimated(boolean animated) {
        if (animated) {
            // Fades the timer from alpha 1 to 0 over 300 ms and sets INVISIBLE at the end. The
            // non-animated path changes only visibility and leaves alpha as it is.
            Animator objectAnimator = JBAnimator.getObjectAnimator(timerView, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    timerView.setVisibility(View.INVISIBLE);
                }
            });
            objectAnimator.setDuration(THEME_ANIMATOR_DURATION);
            objectAnimator.start();

        } else {
            timerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag is cleared first because showHideWhiteBalanceViewWithAnimated slides the panel down
     * when the flag is false.
     */
    public void hideWhiteBalanceViewWithAnimated(boolean animated, final Runnable completion) {
        // 1) WB LayoutView 를 닫음.
        wbLayout.shown = false;

        // 2) 애니메이션 처리.
        showHideWhiteBalanceViewWithAnimated(animated, completion);
    }

    /**
     * Initialize Collage and Theme layouts and add them to the root layout.
     */
    public void initCollageAndThemeLayout(Context context){
        // Both panels are created after the constructor, so they draw above the option menu when
        // added here; calling this twice adds a second pair of panels.
        initCollageLayout(context);
        initThemeLayout(context);

        // Collage before theme: the theme panel draws over the collage panel.
        rootLayout.addView(collageLayout);
        rootLayout.addView(themeLayout);
    }

    /**
     * 초기 뷰 셋팅.
     */
    public void initSubViews() {
        // Sets the starting alphas for the launch fade. showSubViewsForCreate later animates every
        // one of these views to 1.
        getFlashView().setAlpha(0.0f);
        getSwitchView().setAlpha(0.0f);
        getZoomView().setAlpha(0.0f);

        // The timer overlay is made transparent only when its currentTime is non-zero, the same
        // condition showSubViewsForCreate uses to fade it back.
        if (getTimerView().currentTime != 0) {
            getTimerView().setAlpha(0.0f);
        }

        // The shutter starts at 0.25 and the layout, cancel, setting and theme buttons at 0, so
        // they fade in from different levels.
        getOptionLayout().getShutterView().setAlpha(0.25f);
        getOptionLayout().getLayoutView().setAlpha(0.0f);
        getOptionLayout().getCancelView().setAlpha(0.0f);
        getOptionLayout().getSettingView().setAlpha(0.0f);
        getOptionLayout().getThemeView().setAlpha(0.0f);

        // Blur button: 0.25 when the stored BLUR flag is on, 0.5 when it is off.
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR)) {
            getOptionLayout().getBlurView().setAlpha(0.25f);
        } else {
            getOptionLayout().getBlurView().setAlpha(0.5f);
        }

        // Timer button: 0.5 when no waiting time is set, 0.25 for 3 or 10.
        if (timerView.waitingTime == 0) {
            getOptionLayout().getTimerView().setAlpha(0.5f);
        } else {
            getOptionLayout().getTimerView().setAlpha(0.25f);
        }

        getOptionLayout().getWbView().setAlpha(0.25f);

        // The smoothing button may be absent, so it is checked for null first.
        if (getOptionLayout().getSmoothingView() != null) {

            // An unset SMOOTH_STRENGTH counts like a non-zero strength (0.25); only a stored zero
            // gives 0.5.
            if (JBGLCaptureStoreManager.getManager().contains(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH)) {

                float smoothStrength = JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH);
                if (smoothStrength != 0) {
                    getOptionLayout().getSmoothingView().setAlpha(0.25f);

                } else {
                    getOptionLayout().getSmoothingView().setAlpha(0.5f);
                }

            } else {
                getOptionLayout().getSmoothingView().setAlpha(0.25f);
            }
        }
    }

    public void refreshBlurCircleView() {
        // Same as hide=true, animated=true, useHide=false: the circle moves with animation and its
        // hide animation starts at once.
        refreshBlurCircleViewWithUseHide(true, true, false);
    }

    public void refreshBlurCircleViewPosition(JBPoint<Float> circleCenter) {

        // The point is rescaled about the center by the zoom. For example, x = 0.7 with scale 2
        // becomes (0.7 - 0.5) * 2 + 0.5 = 0.9, and 0.5 stays 0.5.
        final float mScale = JBGLCamera.getCamera().getZoomScale();

        // 센터 포인트 수정.
        circleCenter.x = (circleCenter.x - 0.5f) * mScale + 0.5f;
        // The caller's JBPoint itself is changed and then stored as the blur process center, so
        // callers should pass a fresh object, as the face animation does.
        circleCenter.y = (circleCenter.y - 0.5f) * mScale + 0.5f;

        JBGLCamera.getCamera().blurProcess.circleCenter = circleCenter;

        // The rescaled point is passed to JBGLAssist together with the zoom scale again, and
        // mirrored when the camera is not front-facing, to get pixels in the blur circle view.
        JBPoint<Float> blurPoint = JBGLAssist.getPointWithNormalizedPoint(circleCenter
                , blurCircleView
                , JBGLCamera.getCamera().getZoomScale()
                , !(JBGLCamera.getCamera().isFrontFacing()));

        // The radius scales with the shorter side. For example, a 1080x1440 view with a camera
        // radius of 0.5 gives 1080 * 0.5 / 2 = 270 px.
        int blurDiameter = Math.min(blurCircleView.getWidth(), blurCircleView.getHeight());
        float blurRadius = blurDiameter * JBGLCamera.getCamera().getBlurCircleRadius() / 2;

        // Not animated, because this runs on every frame of the face animation in
        // refreshFaceViewAndBlurCircleWithChangeSelectedFace.
        blurCircleView.setCircleCenterInPixel(blurPoint, blurRadius, false);
    }

    public void refreshBlurCircleViewWithUseHide(boolean hide, boolean animated, boolean useHide) {
        // Stops the view's running animation timer before the circle is moved, so an earlier
        // animation does not continue over the new position.
        blurCircleView.stopAnimationTimer();

        // Unlike refreshBlurCircleViewPosition, the camera's stored center is used as it is,
        // without the zoom rescale, and zoom and mirroring are passed to the conversion.
        JBPoint<Float> blurPoint = JBGLAssist.getPointWithNormalizedPoint(JBGLCamera.getCamera().getBlurCircleCenter()
                , blurCircleView
                , JBGLCamera.getCamera().getZoomScale()
                , !(JBGLCamera.getCamera().isFrontFacing()));

        // Same radius rule as refreshBlurCircleViewPosition: the shorter view side times the
        // camera radius, halved.
        int nMin = Math.min(blurCircleView.getWidth(), blurCircleView.getHeight());
        float radius = nMin * JBGLCamera.getCamera().getBlurCircleRadius() / 2;

        if (useHide) {
            blurCircleView.setCircleCenterInPixel(blurPoint, radius, animated);
            // With useHide, the hide animation is scheduled through JBThread.runAsync with a 0.3f
            // delay argument and runs whatever `hide` says.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    blurCircleView.beginHideAnimation();
                }
            }, 0.3f);

        } else {
            blurCircleView.setCircleCenterInPixel(blurPoint, radius, animated);
            // Without useHide, `hide` alone decides whether the hide animation starts at once
            // after the move.
            if (hide) {
                blurCircleView.beginHideAnimation();
            }
        }
    }

    public void refreshFaceViewAndBlurCircleWithChangeSelectedFace(JBPoint<Float> point, boolean selectChanged) {

        // The face list is captured before the animation, and the same list is passed to
        // refreshFaces at the end of this method.
        List<JBFaceInfo> showFaces = JBGLCamera.getCamera().faces;

        // A copy is taken, so the start values stay fixed even if the object returned by
        // getBlurCircleCenter changes during the animation.
        JBPoint<Float> currentPoint = new JBPoint<Float>(JBGLCamera.getCamera().getBlurCircleCenter());
        // Converts the tapped point into normalized view coordinates, taking zoom and the front or
        // back camera into account.
        JBPoint<Float> changePoint = JBGLAssist.getViewNormalizedPointWithPointForFaceDetected(point, getManager().getCameraInterfaceControl(), JBGLCamera.getCamera().getZoomScale(), !(JBGLCamera.getCamera().isFrontFacing()));

        // 블러 원 중심 이동 애니메이션.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(JBAnimator.Property.TRANSLATION_X.asString(), currentPoint.x, changePoint.x),
                PropertyValuesHolder.ofFloat(JBAnimator.Property.TRANSLATION_Y.asString(), currentPoint.y, changePoint.y));

        // The two holders only carry x and y; their TRANSLATION names serve as keys read back on
        // each frame and are not applied to any view.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // In control mode the circle is left where it is, but the animation keeps
                    // running until its 150 ms are over.
                    if (JBGLCamera.getCamera().getCameraMode() != JBGLCamera.JBGLCameraMode.JBGLCameraModeControl) {

                        // Each frame builds a new JBPoint, because refreshBlurCircleViewPosition
                        // changes the point it is given and keeps it.
                        float centerX = (Float) animation.getAnimatedValue(JBAnimator.Property.TRANSLATION_X.asString());
                        float centerY = (Float) animation.getAnimatedValue(JBAnimator.Property.TRANSLATION_Y.asString());

                        JBGLCaptureViewManager.getManager().refreshBlurCircleViewPosition(new JBPoint<Float>(centerX, centerY));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The center moves over 150 ms, while the face frames are refreshed at once below.
        animator.setDuration(150);
        animator.start();

        // The face frames animate only when the selected face did not change.
        getManager().refreshFaces(showFaces, !selectChanged);
    }

    /**
     * Mirroring follows isFrontFacing, while hideFacesWithAnimated passes true in that place.
     */
    public void refreshFaces(List<JBFaceInfo> faces, boolean animated) {
        // 페이스 뷰 refresh.
        cameraInterfaceControl.refreshFaces(faces, JBGLCamera.getCamera().isFrontFacing(), animated);
    }

    public void refreshGridLevelerView() {

        // Re-reads the stored GRID flag each call, so the grid follows the setting without any
        // cached state.
        boolean isGrid = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GRID);
        gridView.setUseGrid(isGrid);
    }

    public void refreshOrientationAnimated(JBOrientation degrees, float duration, final Runnable completion) {
        final JBOrientation toOrientation;

        JBOrientation orientation = degrees;

        // 90 and 270 are swapped before rotating the views, so DEGREE_90 turns them to 270 and the
        // reverse; 0 and 180 pass unchanged.
        if (orientation == JBOrientation.DEGREE_90) {
            orientation = JBOrientation.DEGREE_270;

        } else if (orientation == JBOrientation.DEGREE_270) {
            orientation = JBOrientation.DEGREE_90;
        }

        // Copied into a final local so the animation callback can capture it.
        toOrientation = orientation;

        // 회전 애니메이션 처리.
        JBAnimator.AnimatorsCallback callback = new JBAnimator.AnimatorsCallback() {
            // The callback fills the list of per-view rotation values that JBAnimator.animateViews
            // turns into one animation.
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> extraAnimators) {
                // 1. Flash.
                viewValuesHolders.addAll(getFlashView().getOrientationViewValueHolder(toOrientation));
                // 2. Option Button.
                viewValuesHolders.addAll(getOptionLayout().getOrientationViewValueHolder(toOrientation));
                // 3. ZoomView.
                viewValuesHolders.addAll(getZoomView().getOrientationViewValueHolder(toOrientation));
                // 4. SwitchView.
                viewValuesHolders.add(JBAnimator.getVVH(getSwitchView(), JBAnimator.getRotationHolderShortWay(getSwitchView().getRotation(), toOrientation.asInt())));

                // 5. TimerView.
                if (timerView.isShown()) {
                    // The timer and the focus view rotate only when currently on screen
                    // (View.isShown()). Hidden ones keep their old rotation until a later refresh
                    // finds them visible.
                    viewValuesHolders.add(JBAnimator.getVVH(getTimerView(), JBAnimator.getRotationHolderShortWay(timerView.getRotation(), toOrientation.asInt())));
                }

                // 6. FocusExposureView.
                if (cameraInterfaceControl.focusExposureView.isShown()) {
                    // Reads focusExposureView without the null check hideFocusExposureView makes,
                    // so this path expects it to exist.
                    viewValuesHolders.add(JBAnimator.getVVH(cameraInterfaceControl.focusExposureView.focusView, JBAnimator.getRotationHolderShortWay(cameraInterfaceControl.focusExposureView.focusView.getRotation(), toOrientation.asInt())));
                }
            }
        };

        // refreshViews passes a duration of 0.0f, so the views rotate at once. The completion runs
        // from the end listener, not synchronously.
        Animator set = JBAnimator.animateViews(duration, callback);
        set.addListener(new AnimatorListenerAdapter() {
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
     * 1) Shutter 레이아웃의 셔터 버튼 변경.
     * - 인터벌 촬영 중이면 STOP 상태, 아니면 NORMAL 상태.
     * - 셔터 타입은 저장된 값으로 설정.
     */
    public void refreshShutterButton() {

        // Shutter status depends only on interval shooting: STOP while it runs, NORMAL otherwise.
        JBGLCaptureCameraManager cameraManager = JBGLCaptureCameraManager.getManager();

        if (cameraManager.getIntervalShooting()) {
            optionLayout.shutterView.setShutterStatus(JBGLCaptureFeature.ShutterStatus.STOP);

        } else {
            optionLayout.shutterView.setShutterStatus(JBGLCaptureFeature.ShutterStatus.NORMAL);
        }

        // The shutter type is always taken from the store, independent of the status set above.
        optionLayout.shutterView.setShutterType(JBGLCaptureStoreManager.getManager().getShutterType());
    }

    public void refreshThemeViewsForCurrentFilter() {
        // 1) 테마 매니져.
        JBGLCaptureThemeManager manager = JBGLCaptureThemeManager.getManager();

        // 2) SeekBar 개수를 필터 프로세스 개수에 따라 설정.
        themeLayout.seekBarLayout.setSeekBarCount(
                manager.getCurrentFilter().getProcesses().size());

        // 3) SeekBar 설정 (각 값, 프로세스 이름)
        for (int i = 0; i < themeLayout.seekBarLayout.seekBarCount; i++) {

            // The current GL process is cast to JBGLProcessGroup and read by index. It must be a
            // group with at least seekBarCount processes, and the cast fails for anything else.
            JBGLProcess process = ((JBGLProcessGroup) manager.getCurrentGLProcess()).getProcess(i);

            // Each seek bar shows its process's opacity and is labelled with its process name,
            // index for index.
            themeLayout.seekBarLayout.setSeekBarValue(process.getOpacity(), i);
            themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(process.name, i);
        }

        // 4) 현재 필터가 NORMAL 인 경우, 필터 이름 숨김.
        if (!manager.getCurrentFilter().name.equals("NORMAL")) {
            // 1) 필터 이름 설정.
            filterNameLabelView.setText(manager.getCurrentFilter().name.toUpperCase());

            // 2) 리프레시 라벨 뷰.
            showHideFilterNameLabelButtonViewWithShow(true, true);

            // 3) 테마 리스트 스크롤 위치 설정.
            themeLayout.setThemeListScrollContentOffset(false, null);

        } else {
            // Only a filter named exactly "NORMAL" (case-sensitive) hides the label. Other names
            // are shown in upper case, and the theme list scroll is reset.
            showHideFilterNameLabelButtonViewWithShow(false, true);
        }
    }

    public void refreshTimerButtonImage() {

        // Only 3 and 10 have their own images; any other waiting time, including 0, shows the off
        // image.
        if (timerView.waitingTime == 3) {
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_3"));

        } else if (timerView.waitingTime == 10) {
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_10"));

        } else {
            // Falls back to the off image, for 0 and for any other value.
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_off"));
        }
    }

    /**
     * 1) 전체 뷰 새로 고침.
     * - 회전 관련 메소드 호출.
     * - 셔터 버튼 변경.
     */
    public void refreshViews() {
        // 회전에 따라 카메라 화면 이동 처리.
        refreshOrientationAnimated(JBGLCamera.getCamera().getScreenOrientation(), 0.0f, null);

        // 셔터 버튼 변경.
        refreshShutterButton();
    }

    public void refreshViewsWhenInitCompleted() {
        // 1) Grid 뷰 셋팅.
        refreshGridLevelerView();

        // 2) gridLevelView 설정.
        gridView.showAnimatedWithCompletion(null);

        // 3) 줌 버튼 동작 처리.
        if (JBGLCamera.getCamera().isZoomScaleSupported()) {

            // When zoom is supported the zoom view becomes visible, fades in, and once that
            // finishes starts hiding with the 1.0f argument; otherwise it is kept hidden.
            zoomView.setVisibility(View.VISIBLE);
            zoomView.showAnimated(new Runnable() {

                @Override
                public void run() {
                    zoomView.hideAnimated(1.0f);
                }
            });

        } else {
            // Unsupported zoom keeps the view hidden, matching the no-op in showHideZoomView.
            zoomView.setVisibility(View.INVISIBLE);
        }
    }

    public void release() {
        // All three panels must exist: this runs from releaseManager and expects
        // initCollageAndThemeLayout to have been called.
        optionLayout.release();
        collageLayout.release();
        themeLayout.release();
    }

    public void resetFunctionViews() {
        // Only the TIMER shutter type shows the timer overlay and resets its waiting time; other
        // types leave it as it is.
        if (JBGLCaptureStoreManager.getManager().getShutterType() == JBGLCaptureFeature.ShutterType.TIMER) {
            timerView.setVisibility(View.VISIBLE);
            timerView.resetWaitingTime();
        }
    }

    public void showCameraLayout() {
        cameraLayout.setVisibility(View.VISIBLE);
    }

    public void showFlashButtonsViewWithAnimated(boolean animated, Runnable completion) {
        flashView.showListView(animated, completion);
    }

    public void showHideFilterNameLabelButtonViewWithShow(boolean show, boolean animated) {
        // The fades run only when the on-screen state (View.isShown()) differs from the target.
        // Otherwise visibility and the `shown` flag are set at once and alpha is left as it is.
        if (show) {
            // Fades alpha from 0 to 1 over 300 ms. VISIBLE and the flag are set in
            // onAnimationStart, so they change when the animation actually starts.
            if (animated && !filterNameLabelView.isShown()) {
                Animator objectAnimator = JBAnimator.getObjectAnimator(filterNameLabelView, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        filterNameLabelView.setVisibility(View.VISIBLE);
                        filterNameLabelView.shown = true;
                    }
                });
                objectAnimator.setDuration(THEME_ANIMATOR_DURATION);
                objectAnimator.start();

            } else {
                // Non-animated show, or the label was already on screen.
                filterNameLabelView.setVisibility(View.VISIBLE);
                filterNameLabelView.shown = true;
            }

        } else {
            // Fades from 1 to 0 and sets INVISIBLE and the flag only at the end, so the label
            // stays VISIBLE while it fades.
            if (animated && filterNameLabelView.isShown()) {
                Animator objectAnimator = JBAnimator.getObjectAnimator(filterNameLabelView, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        filterNameLabelView.setVisibility(View.INVISIBLE);
                        filterNameLabelView.shown = false;
                    }
                });
                objectAnimator.setDuration(THEME_ANIMATOR_DURATION);
                objectAnimator.start();

            } else {
                // Non-animated hide, or the label was already off screen.
                filterNameLabelView.setVisibility(View.INVISIBLE);
                filterNameLabelView.shown = false;
            }
        }
    }

    public void showHideFlashButtonViewWithShow(boolean show, boolean animated, float delay) {
        if (show) {
            // Unlike the filter label, VISIBLE and the flag are set before start() here.
            if (animated && !flashView.isShown()) {
                Animator objectAnimator =
                        JBAnimator.getObjectAnimator(flashView, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
                objectAnimator.setDuration(THEME_ANIMATOR_DURATION);

                flashView.setVisibility(View.VISIBLE);
                flashView.shown = true;

                objectAnimator.start();

            } else {
                flashView.setVisibility(View.VISIBLE);
                flashView.shown = true;
            }

        } else {
            // The flash button is marked hidden only in onAnimationEnd, after the 300 ms fade.
            if (animated && flashView.isShown()) {
                Animator objectAnimator = JBAnimator.getObjectAnimator(flashView, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
                objectAnimator.setDuration(THEME_ANIMATOR_DURATION);

                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        flashView.setVisibility(View.INVISIBLE);
                        flashView.shown = false;
                    }
                });

                objectAnimator.start();

            } else {
                flashView.setVisibility(View.INVISIBLE);
                flashView.shown = false;
            }

        }
    }

    public void showHideLayoutViewWithAnimated(boolean animated, final Runnable completion) {

        // Zoom is shown while the collage panel is closed and hidden while it is open.
        showHideZoomView(!collageLayout.shown, animated);

        // Opening loads the layout and collection images before any animation. Closing unloads
        // them in the end listener, or at once when not animated.
        if (collageLayout.shown) {
            collageLayout.listView.loadLayoutImages();
            collageLayout.loadCollectionImages();
        }

        // 애니메이션 가능.
        if (animated) {

            // Both default to 0, so one end of the slide is always the resting position.
            float fromY = 0.0f;
            float toY = 0.0f;
            // Y 값.
            if (collageLayout.shown) {
                // Opening slides up from the combined height. For example, a 200 px collection
                // plus a 300 px list starts at 500 and ends at 0.
                fromY = collageLayout.collectionLayout.getHeight() + collageLayout.listView.getHeight();

            } else {
                // Closing clears the list's flag before the slide and slides 0 to the combined
                // height, e.g. 0 to 500.
                collageLayout.listView.shown = false;
                toY = collageLayout.collectionLayout.getHeight() + collageLayout.listView.getHeight();
            }

            // Final copies so the animation callback can capture the chosen values.
            final float startY = fromY;
            final float endY = toY;

            // All view changes run in one 0.3f animation built from the value holders collected
            // below.
            Animator set = JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> extraAnimators) {

                    // 1) CollectionLayout: translationY.
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.collectionLayout, JBAnimator.getTranslationYHolder(startY, endY)));

                    // 2) ListView: translationY.
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.listView, JBAnimator.getTranslationYHolder(startY, endY)));

                    // 3) 다른 카메라뷰들 처리.
                    if (collageLayout.shown) {
                        // Opening fades the flash, switch and filter label to 0; the end listener
                        // then sets them INVISIBLE because their alpha is 0.
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(flashView, JBAnimator.getAlphaHolder(0.0f)));
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(switchView, JBAnimator.getAlphaHolder(0.0f)));
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(filterNameLabelView, JBAnimator.getAlphaHolder(0.0f)));

                    } else {
                        // Visible 처리.
                        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlash()) {
                            // Closing brings the flash back only when the camera supports flash;
                            // the switch and label always come back.
                            flashView.setVisibility(View.VISIBLE);
                            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(flashView, JBAnimator.getAlphaHolder(1.0f)));
                        }
                        switchView.setVisibility(View.VISIBLE);
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(switchView, JBAnimator.getAlphaHolder(1.0f)));
                        filterNameLabelView.setVisibility(View.VISIBLE);
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(filterNameLabelView, JBAnimator.getAlphaHolder(1.0f)));

                        // LayoutInAppBannerView 이동.
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.layoutInAppBannerLayout, JBAnimator.getTranslationYHolder(endY)));
                    }
                }
            });

            // Visibility of the panel and buttons is fixed in this listener, at start and at end,
            // not while the holders are being collected.
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // The panel is made visible only when the animation starts, so it is not seen
                    // before the slide begins.
                    if (collageLayout.shown) {
                        collageLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Visibility follows the final alpha, so any button left at alpha 0 ends
                    // INVISIBLE and cannot take touches.
                    flashView.setVisibility(flashView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);
                    switchView.setVisibility(switchView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);
                    filterNameLabelView.setVisibility(filterNameLabelView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);

                    // 레이아웃 뷰가 닫힌 경우 정리.
                    if (!collageLayout.shown) {
                        // On close the panel and its banner are hidden and the images unloaded
                        // before the completion runs.
                        collageLayout.setVisibility(View.INVISIBLE);
                        collageLayout.layoutInAppBannerLayout.setVisibility(View.INVISIBLE);

                        collageLayout.listView.unloadLayoutImages();
                        collageLayout.unLoadCollectionImages();

                        collageLayout.setVisibility(View.INVISIBLE);

                        // The completion for a close runs here, after cleanup.
                        if (completion != null) {
                            completion.run();
                        }

                    } else {
                        // On open the list is marked shown only after the slide has finished.
                        collageLayout.listView.shown = true;

                        // CategoryPage 상태이면 ListView 와 LayoutInAppBannerView 를 CategoryPage 상태로 정렬.
                        if (collageLayout.viewMode.equals(JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE)) {

                            // In CATEGORY_PAGE mode a second animation moves the list and banner
                            // to their category-page frames, and the completion waits for it.
                            collageLayout.listView.setVisibility(View.VISIBLE);

                            // ListView 프레임.
                            Animator listViewAnimator = collageLayout.listViewFrameWithLayoutViewFrame(
                                    collageLayout.listView,
                                    collageLayout.listView.collection.getFirstLayoutType(),
                                    false,
                                    true
                            );

                            // LayoutInAppBannerView 프레임.
                            Animator inappbannerAnimator = collageLayout.layoutInAppBannerFrameWithLayoutViewFrame(
                                    collageLayout.layoutInAppBannerLayout,
                                    collageLayout.listView.collection.getFirstLayoutType(),
                                    !collageLayout.layoutInAppBannerShown,
                                    false
                            );

                            // Both frame animators run together, and the set's 300 ms replaces
                            // their own durations.
                            AnimatorSet layoutViewSet = new AnimatorSet();
                            layoutViewSet.play(listViewAnimator).with(inappbannerAnimator);

                            // The set's 300 ms applies to both child animators.
                            layoutViewSet.setDuration(THEME_ANIMATOR_DURATION);
                            layoutViewSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    // collageLayout.shown is checked again because the panel may
                                    // have been closed while this second animation ran.
                                    if (!collageLayout.shown) {
                                        collageLayout.setVisibility(View.INVISIBLE);
                                    }

                                    if (completion != null) {
                                        completion.run();
                                    }
                                }
                            });

                            // In CATEGORY_PAGE mode the completion runs only after this set ends.
                            layoutViewSet.start();
                        } else if (completion != null) {
                            // Outside CATEGORY_PAGE the completion runs right after the slide.
                            completion.run();
                        }
                    }
                }
            });

            set.start();

        } else {

            // 1) 콜렉션 상태에 따라 ListView 와 LayoutInAppBannerView 정렬.
            if (collageLayout.viewMode == JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE) {

                // Without animation, the list's flag takes the panel's state, and the frame
                // animators run with duration 0 so their end values apply at once.
                collageLayout.listView.shown = collageLayout.shown;

                // ListView 프레임.
                Animator listViewAnimator = collageLayout.listViewFrameWithLayoutViewFrame(
                        collageLayout.listView,
                        collageLayout.listView.collection.getFirstLayoutType(),
                        !collageLayout.shown,
                        false
                );

                // LayoutInAppBannerView 프레임.
                Animator inappbannerAnimator = collageLayout.layoutInAppBannerFrameWithLayoutViewFrame(
                        collageLayout.layoutInAppBannerLayout,
                        collageLayout.listView.collection.getFirstLayoutType(),
                        !collageLayout.layoutInAppBannerShown,
                        !collageLayout.shown
                );

                // A zero duration applies the computed frames without a visible transition.
                AnimatorSet layoutViewSet = new AnimatorSet();
                layoutViewSet.play(listViewAnimator).with(inappbannerAnimator);
                // Duration 0 applies the frames at once.
                layoutViewSet.setDuration(0L);
                layoutViewSet.start();
            }

            // 2) 다른 뷰 처리.
            if (collageLayout.shown) {
                // When opened without animation, the flash and switch are hidden but the filter
                // label is not changed.
                collageLayout.setVisibility(View.VISIBLE);
                flashView.setVisibility(View.INVISIBLE);
                switchView.setVisibility(View.INVISIBLE);

            } else {
                // When closed without animation, the flash and switch are shown again; the
                // flash-support check of the animated path is not made here.
                flashView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.VISIBLE);
            }

            // Same cleanup as the animated close: images unloaded and the panel hidden.
            if (!collageLayout.shown) {
                collageLayout.listView.unloadLayoutImages();
                collageLayout.unLoadCollectionImages();

                collageLayout.setVisibility(View.INVISIBLE);
            }

            // 콜백 처리.
            if (completion != null) {
                // Without animation the completion runs synchronously before this method returns.
                completion.run();
            }
        }
    }

    public Animator showHideOptionViewAndPositionButtonWithAnimated(boolean animated, boolean show) {

        // The flag is set before the animator is built; the end listener reads it to decide about
        // hiding.
        optionLayout.shown = show;

        // 애니메이션 타입 결정.
        Animator animator;
        // On phablet and tablet screen types the menu is made visible before sliding in. The
        // target frame and animator are computed the same way in both branches.
        if (JBDevice.getScreenType() == JBDevice.ScreenType.PHABLET
                || JBDevice.getScreenType() == JBDevice.ScreenType.MINI_TABLET
                || JBDevice.getScreenType() == JBDevice.ScreenType.TABLET
                || JBDevice.getScreenType() == JBDevice.ScreenType.BIG_TABLET) {

            if (optionLayout.shown) {
                optionLayout.setVisibility(View.VISIBLE);
            }

            // The root's on-screen rectangle is the reference for optionLayoutWithRootLayout,
            // which receives !show to give the frame for the requested state.
            Rect rootFrame = new Rect();
            rootLayout.getGlobalVisibleRect(rootFrame);

            Rect optionFrame = optionLayout.optionLayoutWithRootLayout(rootFrame, !show);
            // Builds a translationX animation from the menu's current x to the computed frame's
            // left edge.
            animator = JBAnimator.getObjectAnimator(optionLayout
                    , JBAnimator.Property.TRANSLATION_X
                    , optionLayout.getX()
                    , optionFrame.left);

        } else {

            Rect rootFrame = new Rect();
            rootLayout.getGlobalVisibleRect(rootFrame);

            Rect optionFrame = optionLayout.optionLayoutWithRootLayout(rootFrame, !show);
            animator = JBAnimator.getObjectAnimator(optionLayout
                    , JBAnimator.Property.TRANSLATION_X
                    , optionLayout.getX()
                    , optionFrame.left);
        }

        // 애니메이션 처리.
        if (animated) {
            // The animator is configured here but not started. The caller starts the returned
            // animator, or combines it with others.
            animator.setDuration(THEME_ANIMATOR_DURATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // 애니메이션 처리 후, invisible 처리.
                    if (!optionLayout.shown) {
                        // After sliding out, only screen types other than MINI_PHONE, PHONE and
                        // BIG_PHONE are set INVISIBLE, so on those phone types the menu stays
                        // VISIBLE.
                        if (JBDevice.getScreenType() != JBDevice.ScreenType.MINI_PHONE
                                && JBDevice.getScreenType() != JBDevice.ScreenType.PHONE
                                && JBDevice.getScreenType() != JBDevice.ScreenType.BIG_PHONE) {
                            optionLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            return animator;

        } else {
            // Without animation, visibility follows `show` at once. The returned animator has not
            // been started and carries the default duration.
            optionLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

            return animator;
        }

    }

    public void showHideSmoothingViewWithAnimated(boolean animated, final Runnable completion) {
        // 1) Smoothing 뷰 포지션을 업데이트하는 런블럭.
        final Runnable postionSmoothingLayout = new Runnable() {
            // Used only by the non-animated path: it moves the panel straight to the frame for its
            // current isShown() state.
            @Override
            public void run() {
                /// Smoothing 뷰 포지션 업데이트.
                Rect optionLayoutFrame = new Rect();
                // The frame is taken from the option menu's on-screen rectangle at call time, so
                // it follows the menu wherever it currently is.
                optionLayout.getGlobalVisibleRect(optionLayoutFrame);

                // !isShown() tells the frame helper which of the two positions to compute.
                Rect smoothingFrame = JBGLCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(optionLayoutFrame, !smoothingLayout.isShown());
                smoothingLayout.setTranslationX(smoothingFrame.left);
                smoothingLayout.setTranslationY(smoothingFrame.top);

                // Visibility 처리.
                if (smoothingLayout.isShown()) {
                    // When isShown() is true, this sets the panel INVISIBLE.
                    smoothingLayout.setVisibility(View.INVISIBLE);
                }
            }
        };

        // 2) Smoothing 스트랭스 레이어를 INVISIBLE 처리 하는 런블럭.
        final Runnable hideSmoothingLayoutIfShown = new Runnable() {
            // Also used only on the non-animated path, right after the position update.
            @Override
            public void run() {
                // Checks isShown() again after the position update and sets INVISIBLE when it is
                // true.
                if (smoothingLayout.isShown()) {
                    smoothingLayout.setVisibility(View.INVISIBLE);
                }
            }
        };

        // 3) 애니메이션 처리.
        if (animated) {

            // 1) Interaction 막음.
            JBCInteraction.beginIgnoringAllEvents();

            // 2) 현재 Shown 상태이면, Smoothing 레이어를 Visible 처리.
            if (smoothingLayout.isShown()) {
                // When isShown() is true the panel is made visible before it slides, so the
                // opening can be seen.
                smoothingLayout.setVisibility(View.VISIBLE);
            }

            // 3) 애니메이션 타입 결정.
            Animator set = JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
                // The target frame is computed inside the callback from the option menu's current
                // on-screen rectangle, the same way as in the non-animated path.
                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> extraAnimators) {
                    // Measured at animation build time, so menu moves after this point are not
                    // followed.
                    Rect optionLayoutFrame = new Rect();
                    optionLayout.getGlobalVisibleRect(optionLayoutFrame);

                    // The same frame helper as the non-animated path; the panel's translation is
                    // animated to the frame's left and top over 0.3f.
                    Rect smoothingFrame = JBGLCaptureSmoothingView.smoothingViewFrameWithOptionViewFrame(optionLayoutFrame, !smoothingLayout.isShown());

                    // Smoothing Layout: Translation.
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(smoothingLayout, JBAnimator.getTranslationXYHolder(smoothingFrame.left, smoothingFrame.top)));
                }
            });

            // 4) 리스너 처리.
            set.addListener(new AnimatorListenerAdapter() {
                // Order at the end: completion first, then the visibility check, and touch input
                // is restored last.
                @Override
                public void onAnimationEnd(Animator animation) {

                    // The completion runs while touch input is still blocked.
                    if (completion != null) {
                        completion.run();
                    }

                    // 애니메이션 처리 후, 현재 Shown 상태가 아니면 Invisible 처리.
                    if (!smoothingLayout.isShown()) {
                        // A panel whose isShown() is false after the slide is made INVISIBLE.
                        smoothingLayout.setVisibility(View.INVISIBLE);
                    }

                    // 인터렉션 끝.
                    JBCInteraction.endIgnoringAllEvents();
                }
            });

            // Touch input stays blocked from the beginIgnoringAllEvents call until this animation
            // ends.
            set.start();

        } else {

            // 1) Smoothing 레이어 포지션 업데이트.
            postionSmoothingLayout.run();

            // 2) Shown 상태이면, INVISIBLE 처리.
            hideSmoothingLayoutIfShown.run();

            // Sets the visibility the panel already has.
            smoothingLayout.setVisibility(smoothingLayout.getVisibility());

            // 3) Completion 콜백.
            if (completion != null) {
                // Without animation the completion runs synchronously.
                completion.run();
            }
        }
    }

    public void showHideThemeViewWithAnimated(boolean show, boolean animated, final Runnable completion) {

        // While a theme slide is running the whole call is ignored, including the zoom change and
        // the completion.
        if (themeLayoutAnimator != null && themeLayoutAnimator.isRunning()) {
            return;
        }

        // The zoom view is hidden while the theme panel is open and shown when it closes.
        showHideZoomView(!show, animated);

        // 현재 필터 인앱 배너를 보여줘야 하는지 체크.
        themeLayout.filterInAppBannerShown = themeLayout.nowFilterInAppBannerShown();

        // 보여주기.
        if (show) {
            // The seek bar state is captured before the start listener hides the seek bar, so the
            // end listener knows whether to bring it back.
            if (animated) {
                // SeekBarLayout 이 이미 Shown 상태이면, 테마 애니메이션 후에 SeekBar 애니메이션 처리를 추가로 해줌.
                final boolean isSeekBarShown = themeLayout.seekBarLayout.shown;

                // Slides translationY from the panel's current height to 0. If the panel has not
                // been laid out yet, its height is 0 and nothing visibly moves.
                themeLayoutAnimator = JBAnimator.getObjectAnimator(themeLayout
                        , JBAnimator.Property.TRANSLATION_Y
                        , themeLayout.getHeight(), 0.0f);

                // The animator is kept in themeLayoutAnimator, so the running check at the top of
                // the method blocks calls until it ends.
                themeLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        // The flag and visibility change at animation start, not when the call is
                        // made.
                        themeLayout.shown = true;

                        themeLayout.setVisibility(View.VISIBLE);

                        // A seek bar that was shown is hidden during the slide and brought back by
                        // the end listener, so it appears after the panel is in place.
                        if (isSeekBarShown) {
                            // 애니메이션 전에 먼저 seekBarLayout Invisible 처리.
                            themeLayout.seekBarLayout.setVisibility(View.INVISIBLE);
                        }

                        // The banner is also hidden during the slide and brought back with the
                        // seek bar.
                        if (themeLayout.filterInAppBannerShown) {
                            themeLayout.filterInAppBannerLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The seek bar and banner are restored together when either of them was
                        // showing.
                        if (isSeekBarShown || themeLayout.filterInAppBannerShown) {
                            themeLayout.showHideSeekBarAndInAppBannerWithAnimated(true, null);
                        }

                        // 콜백 처리.
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });

                // Same 300 ms as the other panel animations.
                themeLayoutAnimator.setDuration(THEME_ANIMATOR_DURATION);
                themeLayoutAnimator.start();

            } else {

                // Without animation the panel is shown at once, whatever translationY it currently
                // has.
                themeLayout.shown = true;

                themeLayout.setVisibility(View.VISIBLE);

                if (completion != null) {
                    completion.run();
                }
            }

            // 숨기기.
        } else {
            // Hiding slides from 0 to the panel's height; the flag stays true until the slide
            // ends.
            if (animated) {
                // Stored in themeLayoutAnimator so that calls made during the hide slide are
                // ignored too.
                themeLayoutAnimator = JBAnimator.getObjectAnimator(themeLayout
                        , JBAnimator.Property.TRANSLATION_Y
                        , 0.0f, themeLayout.getHeight());

                themeLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // State changes only after the slide, so isShown() stays true while the
                        // panel moves.
                        themeLayout.shown = false;

                        themeLayout.setVisibility(View.INVISIBLE);

                        // SeekBar 를 Invisible 처리.
                        themeLayout.showHideSeekBarAndInAppBannerWithAnimated(false, true, true, null);

                        // 콜백 처리.
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });

                // Hide slide duration, matching the show slide.
                themeLayoutAnimator.setDuration(THEME_ANIMATOR_DURATION);
                themeLayoutAnimator.start();

            } else {
                // Non-animated hide: flag and visibility change at once, then the seek bar and
                // banner are hidden through the four-argument helper.
                themeLayout.shown = false;
                themeLayout.setVisibility(View.INVISIBLE);

                // SeekBar 를 Invisible 처리.
                themeLayout.showHideSeekBarAndInAppBannerWithAnimated(false, true, true, null);

                if (completion != null) {
                    completion.run();
                }
            }
        }
    }

    public void showHideWhiteBalanceViewWithAnimated(boolean animated, final Runnable completion) {
        // The direction comes from wbLayout.shown, which showWhiteBalanceViewWithAnimated and
        // hideWhiteBalanceViewWithAnimated set before calling.
        if (animated) {
            Animator animator;

            // 애니메이션 Y 값.
            if (wbLayout.shown) {
                // Opening slides from the panel's height to 0; for example, a 200 px panel moves
                // from 200 to 0.
                animator = JBAnimator.getObjectAnimator(wbLayout, JBAnimator.Property.TRANSLATION_Y, wbLayout.getHeight(), 0.0f);

            } else {
                // Closing slides from 0 down to the panel's height.
                animator = JBAnimator.getObjectAnimator(wbLayout, JBAnimator.Property.TRANSLATION_Y, 0.0f, wbLayout.getHeight());
            }


            // 애니매이션 리스너 처리.
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // An opening panel becomes visible when the slide starts.
                    if (wbLayout.shown) {
                        wbLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // 애니메이션 처리 후, invisible 또는 visible 처리.
                    if (wbLayout.shown) {
                        // At the end visibility is made to match the flag again, so a flag changed
                        // during the slide decides the final state.
                        wbLayout.setVisibility(View.VISIBLE);

                    } else {
                        wbLayout.setVisibility(View.INVISIBLE);
                    }

                    // 콜백 처리.
                    if (completion != null) {
                        completion.run();
                    }
                }
            });

            animator.setDuration(THEME_ANIMATOR_DURATION);
            animator.start();

        } else {
            // Without animation only visibility follows the flag; translationY is not changed.
            if (wbLayout.shown) {
                wbLayout.setVisibility(View.VISIBLE);

            } else {
                wbLayout.setVisibility(View.INVISIBLE);
            }

            // 콜백 처리.
            if (completion != null) {
                completion.run();
            }
        }
    }

    public void showHideZoomView(boolean show, boolean animated) {

        // Does nothing at all when the camera has no zoom support, so the zoom view keeps the
        // state set at init.
        if (JBGLCamera.getCamera().isZoomScaleSupported()) {
            if (animated) {

                // Showing makes the view VISIBLE first and then fades alpha from 0 to 1.
                if (show) {
                    zoomView.setVisibility(View.VISIBLE);

                    // Fade-in over 300 ms.
                    Animator objectAnimator = JBAnimator.getObjectAnimator(zoomView, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
                    objectAnimator.setDuration(THEME_ANIMATOR_DURATION);
                    objectAnimator.start();

                } else {
                    // Hiding fades from 1 to 0 and sets INVISIBLE only when the fade ends.
                    Animator objectAnimator = JBAnimator.getObjectAnimator(zoomView, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            zoomView.setVisibility(View.INVISIBLE);
                        }
                    });
                    objectAnimator.setDuration(THEME_ANIMATOR_DURATION);
                    objectAnimator.start();
                }

            } else {
                // Without animation only visibility changes; alpha stays wherever the last fade
                // left it.
                zoomView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void showLayoutViewWithAnimated(boolean animated, final Runnable completion) {
        // 1) '선택된 레이아웃 버튼'의 매거진그룹 버튼을 '선택된 상태' 로 설정.
        collageLayout.setSelectedCollection(JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection());

        // 2) 선택된 레이아웃의 매거진 그룹을 엶.
        collageLayout.openMagazineGroupOfSelectedLayoutButtonWithAnimated(false);

        // 3) 선택된 표지버튼이 센터가 되도록 스크롤.
        collageLayout.scrollToCenterSelectedLayoutButtonWithAnimated(false);

        // 4) 레이아웃 표지뷰 열음.
        collageLayout.shown = true;
        // The flag is set to true before the banner state is computed, and both are set before the
        // open animation reads them.
        collageLayout.layoutInAppBannerShown = collageLayout.nowLayoutInAppBannerShown();

        // 5) 애니메이션 처리.
        showHideLayoutViewWithAnimated(animated, completion);
    }

    /**
     * Shows a one-line notice. SHOW_HIDE types fade in over 200 ms, stay 700 ms and fade out over
     * 200 ms, and only then run the completion and remove the label if it is still current.
     * PROCESS_SHOW types stay on screen and run the completion at once. For any other type the
     * label is added without a position and the completion is not called.
     */
    public void showNoticeWithString(String notice, GLIOCaptureNotice type, final Runnable completion) {
        // 1) Notice 가 남아있을 경우를 대비해서 닫음.
        hideNotice();

        JBSize<Integer> labelSize;
        Context context;

        // 3) Create NoticeLabel.
        RelativeLayout.LayoutParams params2;

        // The label is as wide as the camera area and as tall as the notice resource dimension.
        labelSize = new JBSize<>(cameraLayoutSize.width
                , (int) JBResource.getDimension("capture_label_notice_view_length"));

        context = rootLayout.getContext();

        // No layout rules are set, so the label sits at the root's top-left corner until setX and
        // setY move it.
        params2 = new RelativeLayout.LayoutParams(labelSize.width, labelSize.height);

        // Kept as a final local so the fade-out listener can tell whether noticeLabel still refers
        // to this label.
        final JBTextLabel nowNoticeLabel = new JBTextLabel(context);
        nowNoticeLabel.setLayoutParams(params2);
        nowNoticeLabel.setText(notice);
        nowNoticeLabel.setTextColor(Color.WHITE);
        nowNoticeLabel.setShadowDp(1.5f, Color.BLACK);

        // 4) rootLayout 에 추가.
        rootLayout.addView(nowNoticeLabel);

        // 5) noticeLabel 객체 저장.
        noticeLabel = nowNoticeLabel;

        // 6) 타입별 처리.
        if (type == GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED
                || type == GLIOCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {

            // 글자 스타일.
            nowNoticeLabel.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
            nowNoticeLabel.setTextColor(Color.WHITE);

            // 1) 위치 설정.
            if (type == GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED) {

                // Centered in the camera area with integer division. For example, a 1080 px camera
                // and a 1080 px label give x = 0, and a 1440 px camera with a 100 px label gives y
                // = 670.
                noticeLabel.setX(cameraLayout.getWidth() / 2 - labelSize.width / 2);
                noticeLabel.setY(cameraLayout.getHeight() / 2 - labelSize.height / 2);

            } else if (type == GLIOCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {

                noticeLabel.setX(cameraLayout.getWidth() / 2 - labelSize.width / 2);
                // The white-balance notice is raised by half the white-balance layout's height
                // from the centered position.
                nowNoticeLabel.setY(cameraLayout.getHeight() / 2 - labelSize.height / 2 - wbLayout.getWbLayoutSize().height / 2);
            }

            // 2) NoticeView 애니메이션.
            noticeLabel.setAlpha(0.0f);
            // Alpha is set to 0 before the fade-in so the label does not flash at full opacity
            // first.
            Animator animator1 = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
            animator1.setDuration(200);

            // 3) NoticeView 애니메이션.
            Animator animator2 = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
            animator2.setDuration(200);
            // Fade-out starts 700 ms after it is due, so the label stays fully visible for that
            // long.
            animator2.setStartDelay(700);

            // 4) Animator Listener 처리.
            animator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // 5) 노티스 라벨이 교체되지 않았을 경우만 완료 처리.
                    if (noticeLabel == nowNoticeLabel) {
                        // Runs only if the label has not been replaced or removed meanwhile.
                        // Otherwise the completion is dropped and removal is left to hideNotice.
                        if (completion != null) {
                            completion.run();
                        }

                        rootLayout.removeView(nowNoticeLabel);
                        noticeLabel = null;
                    }
                }
            });

            // 6) 애니메이션 처리.
            AnimatorSet noticeSet = new AnimatorSet();
            // The fade-in plays before the fade-out with its delay, 1100 ms from start to finish.
            noticeSet.play(animator1).before(animator2);
            noticeSet.start();

        } else {

            // Process notices are shown lower in the camera area in a smaller text size. The plain
            // SHOW variants stay until hideNotice or the next notice.
            if (type == GLIOCaptureNotice.PROCESS_SHOW
                    || type == GLIOCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED
                    || type == GLIOCaptureNotice.FILTER_PROCESS_SHOW
                    || type == GLIOCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED
                    || type == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW
                    || type == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED
                    || type == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW
                    || type == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED) {

                // 글자 스타일.
                nowNoticeLabel.setTextSize(JBResource.getDimension("capture_label_process_text_size"));
                // Process notices use the process text size.
                nowNoticeLabel.setTextColor(Color.WHITE);

                // 1) 위치 설정.
                if (type == GLIOCaptureNotice.FILTER_PROCESS_SHOW
                        || type == GLIOCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED) {

                    // Final local so it can be assigned in only one of the two branches.
                    final float labelY;

                    // With the filter in-app banner showing, the label moves up by the banner's
                    // height as well.
                    if (themeLayout.nowFilterInAppBannerShown()) {
                        // For example, a 1440 px camera, a 100 px label and a 120 px seek bar
                        // layout give 1440 - 100 - 60 - 50 = 1230, minus the banner height when
                        // the banner is shown.
                        labelY = cameraLayoutSize.height - labelSize.height - themeLayout.seekBarLayout.getHeight() / 2 - 50.0f - themeLayout.filterInAppBannerLayout.getHeight();

                    } else {
                        labelY = cameraLayoutSize.height - labelSize.height - themeLayout.seekBarLayout.getHeight() / 2 - 50.0f;
                    }

                    // Horizontally centered like the other notices, using cameraLayout's measured
                    // width.
                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - labelSize.width / 2);
                    nowNoticeLabel.setY(labelY);

                } else if (type == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW
                        || type == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED) {

                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - labelSize.width / 2);
                    // The white-balance process notice sits one sub-menu height above the bottom
                    // of the camera area; for example, 1440 - 168 = 1272.
                    nowNoticeLabel.setY(cameraLayoutSize.height - subMenuSize.height);

                } else if (type == GLIOCaptureNotice.PROCESS_SHOW
                        || type == GLIOCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED) {

                    // Camera Process 일 경우, 블러 노티스 이므로 블러 노티스 여백 고려하여 Y 지정.
                    float distance = JBResource.getDimension("capture_label_blur_bottom_distance");

                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - labelSize.width / 2);
                    // The blur notice is lifted by its own height plus the blur bottom distance
                    // from the resources.
                    nowNoticeLabel.setY(cameraLayoutSize.height - labelSize.height - distance);

                } else if (type == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW
                        || type == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED) {

                    nowNoticeLabel.setX(cameraLayout.getWidth() / 2 - labelSize.width / 2);
                    // The smoothing notice uses the same offset as the filter notice without the
                    // banner; the 50 here is an int, so the value is computed in integer
                    // arithmetic.
                    nowNoticeLabel.setY(cameraLayoutSize.height - labelSize.height - themeLayout.seekBarLayout.getHeight() / 2 - 50);
                }

                // 2) 프로세스 label 애니메이션.
                if (type == GLIOCaptureNotice.PROCESS_SHOW
                        || type == GLIOCaptureNotice.FILTER_PROCESS_SHOW
                        || type == GLIOCaptureNotice.WHITEBALANCE_PROCESS_SHOW
                        || type == GLIOCaptureNotice.SMOOTHING_PROCESS_SHOW) {

                    // The non-animated process notices call the completion at once and stay on
                    // screen.
                    if (completion != null) {
                        completion.run();
                    }

                } else {
                    // 1) NoticeView 애니메이션.
                    Animator animator1 = JBAnimator.getObjectAnimator(nowNoticeLabel, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
                    animator1.setDuration(200);

                    // 2) NoticeView 애니메이션.
                    Animator animator2 = JBAnimator.getObjectAnimator(nowNoticeLabel, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
                    animator2.setDuration(200);
                    // Same 700 ms hold before the fade-out as the filter notice.
                    animator2.setStartDelay(700);

                    // 3) Animator Listener 처리.
                    animator2.addListener(new AnimatorListenerAdapter() {
                        // Same identity check as the filter notice: a replaced label neither runs
                        // the completion nor removes itself.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // 4) 노티스 라벨이 교체되지 않았을 경우만 완료 처리.
                            if (noticeLabel == nowNoticeLabel) {
                                if (completion != null) {
                                    completion.run();
                                }

                                rootLayout.removeView(nowNoticeLabel);
                                noticeLabel = null;
                            }
                        }
                    });

                    // 5) 애니메이션 처리.
                    AnimatorSet noticeSet = new AnimatorSet();
                    noticeSet.play(animator1).before(animator2);
                    // Fade-in then the delayed fade-out, 1100 ms in all; alpha is not reset to 0
                    // first here.
                    noticeSet.start();
                }
            }
        }
    }

    /**
     * Shows a title and description in one container that fades in and out like the SHOW_HIDE
     * notices. It is positioned only for FILTER_SHOW_HIDE_ANIMATED and
     * WHITEBALANCE_SHOW_HIDE_ANIMATED, and every type gets the fade and the delayed completion.
     */
    public void showNoticeWithString(String title, String description, final GLIOCaptureNotice type, final Runnable completion) {
        // 1) Notice 가 남아있을 경우를 대비해서 닫음.
        hideNotice();

        JBSize<Integer> labelSize;
        Context context;
        LayoutParams params;

        // The container's height is the title height plus the description height plus the gap; for
        // example, 60 + 40 + 10 gives 110 px.
        labelSize = new JBSize<>((int) cameraLayoutSize.width
                , (int) (JBResource.getDimension("capture_label_notice_view_length")
                        + JBResource.getDimension("capture_label_desc_view_length")
                        + JBResource.getDimension("capture_label_notice_desc_gap_length")));

        context = rootLayout.getContext();

        // The container is camera-wide and tall enough for both labels and the gap between them.
        params = new LayoutParams(labelSize.width, labelSize.height);

        // Create noticeLayout.
        final RelativeLayout nowNoticeLayout = new RelativeLayout(context);
        // The container, not the labels, is faded, moved and removed.
        nowNoticeLayout.setLayoutParams(params);

        // Create NoticeLabel.
        RelativeLayout.LayoutParams params2;

        // The title is pinned to the top of the container at the notice height.
        params2 = new RelativeLayout.LayoutParams(labelSize.width, (int) (JBResource.getDimension("capture_label_notice_view_length") * 1.0f));
        // Pinned to the top, so the gap falls between title and description.
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        final JBTextLabel cameraNoticeLabel = new JBTextLabel(context);
        cameraNoticeLabel.setLayoutParams(params2);
        cameraNoticeLabel.setText(title);
        cameraNoticeLabel.setTextColor(Color.WHITE);
        cameraNoticeLabel.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
        cameraNoticeLabel.setShadowDp(1.5f, Color.BLACK);

        // The title is added first; the description follows and is pinned to the bottom.
        nowNoticeLayout.addView(cameraNoticeLabel);

        // Create DescriptionLabel.

        params2 = new RelativeLayout.LayoutParams(labelSize.width, (int) (JBResource.getDimension("capture_label_desc_view_length") * 1.0f));
        // Pinned to the bottom, leaving the gap height free between the two labels.
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        final JBTextLabel cameraDescLabel = new JBTextLabel(context);
        cameraDescLabel.setLayoutParams(params2);
        cameraDescLabel.setText(description);
        cameraDescLabel.setTextColor(Color.WHITE);
        cameraDescLabel.setTextSize(JBResource.getDimension("capture_label_desc_text_size"));
        cameraDescLabel.setShadowDp(1.5f, Color.BLACK);

        // Both labels are in the container before it is attached to the root.
        nowNoticeLayout.addView(cameraDescLabel);

        // 3) rootLayout 에 추가.
        rootLayout.addView(nowNoticeLayout);

        // 4) nowNoticeLayout 객체 저장.
        noticeLayout = nowNoticeLayout;

        // 5) 타입별 위치 설정.
        if (type == GLIOCaptureNotice.FILTER_SHOW_HIDE_ANIMATED) {

            // Centered in the camera area. Unlike the single-line version, the white-balance
            // branch below is centered the same way, without the white-balance offset.
            noticeLayout.setX(cameraLayout.getWidth() / 2 - labelSize.width / 2);
            noticeLayout.setY(cameraLayout.getHeight() / 2 - labelSize.height / 2);

        } else if (type == GLIOCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {

            // Same centered position as the filter branch.
            noticeLayout.setX(cameraLayout.getWidth() / 2 - labelSize.width / 2);
            noticeLayout.setY(cameraLayout.getHeight() / 2 - labelSize.height / 2);
        }

        // NoticeView 애니메이션.
        Animator animator1 = JBAnimator.getObjectAnimator(noticeLayout, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
        // Unlike the single-line version, the container's alpha is not set to 0 before the fade-in
        // starts.
        animator1.setDuration(200);

        // NoticeView 애니메이션.
        Animator animator2 = JBAnimator.getObjectAnimator(noticeLayout, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
        animator2.setDuration(200);
        // The two-line notice keeps the same 700 ms hold before fading out.
        animator2.setStartDelay(700);

        // Animator Listener 처리.
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // 노티스 레이아웃이 교체되지 않았을 경우만 완료 처리.
                if (noticeLayout == nowNoticeLayout) {
                    if (completion != null) {
                        completion.run();
                    }

                    // Removed only while it is still the current noticeLayout; a newer notice or
                    // hideNotice takes over removal otherwise.
                    rootLayout.removeView(nowNoticeLayout);
                    noticeLayout = null;
                }
            }
        });

        // 6) 애니메이션 처리.
        AnimatorSet noticeSet = new AnimatorSet();
        // Fade-in then fade-out, 1100 ms in all, just like the one-line notice.
        noticeSet.play(animator1).before(animator2);
        noticeSet.start();
    }

    /**
     * setShown(true) comes first so showHideSmoothingViewWithAnimated computes the open frame.
     */
    public void showSmoothingViewWithAnimated(boolean animated, final Runnable completion) {
        // 1) Smoothing 레이아웃을 오픈함.
        smoothingLayout.setShown(true);

        // 2) 애니메이션 처리.
        showHideSmoothingViewWithAnimated(animated, completion);
    }

    /**
     * 초기 뷰 셋팅 후, 애니메이션 처리.
     * - 모든 SUB 버튼들 알파 1.0f.
     */
    public void showSubViewsForCreate(final Runnable completion) {

        // The label is inserted at the switch's index, which places it just below the switch in
        // drawing order. Android's addView fails for a view that already has a parent, so this
        // method can run only once per manager.
        cameraLayout.addView(filterNameLabelView, cameraLayout.indexOfChild(switchView));
        // The label starts transparent and fades in with the other views.
        filterNameLabelView.setAlpha(0.0f);

        // Every view that initSubViews made transparent is animated to alpha 1 over 0.5f, and
        // JBAnimator receives the completion.
        JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> extraAnimators) {
                // 1) Flash.
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getFlashView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getSwitchView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getZoomView(), JBAnimator.getAlphaHolder(1.0f)));

                // 2) Timer View.
                if (getTimerView().currentTime != 0) {
                    // The timer overlay is included only under the currentTime condition
                    // initSubViews used to make it transparent.
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getTimerView(), JBAnimator.getAlphaHolder(1.0f)));
                }

                // 3) Option Buttons.
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getShutterView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getLayoutView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getCancelView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getSettingView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getThemeView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getBlurView(), JBAnimator.getAlphaHolder(1.0f)));

                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getTimerView(), JBAnimator.getAlphaHolder(1.0f)));

                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getWbView(), JBAnimator.getAlphaHolder(1.0f)));
                // The smoothing button may be absent, so it is checked for null as in
                // initSubViews.
                if (getOptionLayout().getSmoothingView() != null) {
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(getOptionLayout().getSmoothingView(), JBAnimator.getAlphaHolder(1.0f)));
                }

                // 4) FilterNameLabel.
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(filterNameLabelView, JBAnimator.getAlphaHolder(1.0f)));
            }
        }, completion);
    }

    /**
     * Picks at most one hint: RIGHT over the theme button while the CAMERA_FILTER flag is false;
     * DEFAULT over the layout button when that flag is true and CAMERA_LAYOUT is false; none when
     * both are true.
     */
    public void showTapHere() {
        JBTapHereView.Type tapType = null;

        // The stored flags are read through JBTapHereView.getTapHere with the root's context.
        if (!JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_FILTER")) {
            tapType = JBTapHereView.Type.RIGHT;

        } else if (JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_FILTER")
                && !JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_LAYOUT")) {
            // The second test of CAMERA_FILTER repeats a condition the first branch already
            // settled.
            tapType = JBTapHereView.Type.DEFAULT;
        }

        // Final copy so the posted runnable can capture the chosen type.
        final JBTapHereView.Type checkType = tapType;

        try {

            // Render TapHereView for once.
            if (checkType != null && (tapHereView == null)) {
                // The hint is created only when a type was chosen and no hint is tracked, so
                // repeated calls do not stack hints.
                tapHereView = new JBTapHereView(rootLayout.getContext(), checkType);
                tapHereView.setVisibility(View.INVISIBLE);

                Rect tapBtnFrame = new Rect();

                // 멀티필터 먼저.
                if (checkType == JBTapHereView.Type.RIGHT) {
                    // The anchor button's on-screen rectangle gives the point the hint points at:
                    // its horizontal center and its top edge.
                    optionLayout.getThemeView().getGlobalVisibleRect(tapBtnFrame);

                } else {
                    optionLayout.getLayoutView().getGlobalVisibleRect(tapBtnFrame);
                }

                // The anchor is read before the hint has been measured; the offsets that need the
                // hint's size are applied in the posted runnable.
                final PointF point = new PointF(tapBtnFrame.centerX(), tapBtnFrame.top);

                // indexOfRootLayout.
                int indexOfRootLayout = rootLayout.indexOfChild(getManager().getOptionLayout()) + 1;
                // Inserted right after optionLayout in the root's children, so it draws above the
                // menu but below panels added later.
                rootLayout.addView(tapHereView, indexOfRootLayout);

                // Posted so the hint has been measured before its position is computed from
                // getMeasuredWidth and getMeasuredHeight.
                tapHereView.post(new Runnable() {
                    @Override
                    public void run() {

                        PointF originPoint = new PointF();

                        if (checkType == JBTapHereView.Type.RIGHT) {
                            // The RIGHT hint ends near the anchor. For example, anchor x 900, a
                            // 300 px wide hint and getPxInt(21) = 63 give x = 663, and y is the
                            // anchor top minus the hint height minus getPxInt(4).
                            originPoint.set(point.x - tapHereView.getMeasuredWidth() + JBResource.getPxInt(21), point.y - tapHereView.getMeasuredHeight() - JBResource.getPxInt(4));

                        } else {
                            // The DEFAULT hint is centered on the anchor. For example, x 540 with
                            // a 200 px hint gives 440, lifted by its height plus getPxInt(3).
                            originPoint.set(point.x - (tapHereView.getMeasuredWidth() / 2), point.y - tapHereView.getMeasuredHeight() - JBResource.getPxInt(3));
                        }

                        tapHereView.setVisibility(View.VISIBLE);
                        // The hint is made VISIBLE only now, after its position is known, so it
                        // never appears at the default corner.
                        tapHereView.show(originPoint);
                    }
                });
            }

        } catch (Exception e) {
            // Failures while creating or adding the hint are only printed; tapHereView may already
            // be set, which blocks later attempts.
            e.printStackTrace();
        }
    }

    public void showThemeViewWithAnimated(boolean animated, final Runnable completion) {

        // Calls made while a theme slide is running are dropped without running the completion.
        if (themeLayoutAnimator != null && themeLayoutAnimator.isRunning()) {
            return;
        }

        // 1) ThemeView 가 이미 열려 있으면 종료.
        if (themeLayout.isShown()) {
            // Already open is judged by View.isShown(); the completion then runs at once.
            if (completion != null) {
                completion.run();
            }
            return;
        }

        // 2) 애니메이션 처리.
        showHideThemeViewWithAnimated(true, animated, completion);
    }

    /**
     * Animated show sets VISIBLE and fades alpha from 0 to 1 over 300 ms.
     */
    public void showTimerViewAnimated(boolean animated) {
        if (animated) {
            timerView.setVisibility(View.VISIBLE);

            Animator objectAnimator = JBAnimator.getObjectAnimator(timerView, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
            objectAnimator.setDuration(THEME_ANIMATOR_DURATION);
            objectAnimator.start();
        } else {
            // Non-animated show changes only visibility, so a previous fade-out can leave the
            // overlay at alpha 0.
            timerView.setVisibility(View.VISIBLE);
        }
    }

    public void showWhiteBalanceViewWithAnimated(boolean animated, final Runnable completion) {
        // 1) 레이아웃 오픈.
        wbLayout.shown = true;

        // 2) 애니메이션 처리.
        showHideWhiteBalanceViewWithAnimated(animated, completion);
    }

    /**
     * Runs from the timer view whenever its waiting time changes, in the order: stop any
     * countdown, set visibility, store the flag, update the button image, refresh views.
     */
    @Override
    public void timerViewWaitingTimeChanged(JBGLCaptureTimerView view) {
        // A running countdown is stopped first so it does not keep counting under the new waiting
        // time.
        if (timerView.timerCounting) {
            timerView.stopTimer();
        }

        // A waiting time of 0 hides the overlay; 3 or 10 shows it.
        if (timerView.waitingTime == 0) {
            timerView.setVisibility(View.INVISIBLE);

        } else {
            // The store keeps only on or off, and refreshViews then runs the orientation refresh
            // with duration 0, which rotates the overlay only if it is now on screen.
            timerView.setVisibility(View.VISIBLE);
        }

        // 타이머 값 저장.
        JBGLCaptureStoreManager.getManager().setBoolean(timerView.waitingTime != 0, JBGLCaptureStoreManager.Key.TIMER);

        // TimerButton 이미지 교체.
        refreshTimerButtonImage();

        // 전체 뷰 새로 고침.
        refreshViews();
    }
}
