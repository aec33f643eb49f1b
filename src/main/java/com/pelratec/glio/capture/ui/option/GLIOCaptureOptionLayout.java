/*
 * Builds the camera capture control strip: a bottom main bar holding cancel, layout, shutter,
 * setting and theme buttons, with a sub bar stacked above it holding blur, optional smoothing,
 * timer and white-balance buttons. The constructor fixes every button size and spacing list from
 * dimension resources first, then builds the main bar, then the sub bar, because the sub bar is
 * positioned against the main bar's generated id. After the children are added,
 * setChildExtraSpacing spreads each bar's leftover width evenly across its buttons. Callers then
 * use the public views or getters, request rotation animation holders when the device orientation
 * changes, and call release to detach and free every button.
 */
package com.pelratec.glio.capture.ui.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.GlobalStateList;
import com.pelratec.glio.camera.GLIOCamera;
import com.pelratec.glio.camera.GLIOCameraApiFeature;
import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;

import java.util.ArrayList;

/**
 * RelativeLayout holding the two bars; the smoothing button exists only when the camera's
 * smoothing mode equals DEFAULT, so smoothingView may stay null for the object's lifetime.
 */
public class GLIOCaptureOptionLayout extends RelativeLayout {

    /**
     * Log tag for the size diagnostics logged while the bars are measured.
     */
    private final String TAG = "JBGLCaptureOptionLayout";

    /**
     * Main bar background; the sub bar uses the slightly lighter SUB_BG_COLOR so the two bars are
     * told apart.
     */
    private final int SHUTTER_BG_COLOR = Color.parseColor("#141414");
    private final int SUB_BG_COLOR = Color.parseColor("#181818");

    /* Variables */

    private ArrayList<Integer> mainIconSpacingList;

    /**
     * Sub bar margins: five entries when the smoothing button is shown, four otherwise, consumed
     * by index in initSubMenuLayout.
     */
    private ArrayList<Integer> subIconSpacing;

    private AGSize menuSize;
    private AGSize mainMenuSize;
    private AGSize subMenuSize;

    private AGSize cancelSize;
    private AGSize layoutSize;
    private AGSize shutterSize;
    private AGSize settingSize;
    private AGSize themeSize;

    private AGSize blurSize;
    private AGSize smoothingSize;
    private AGSize timerSize;
    private AGSize wbSize;

    /* Layouts */
    private int shutterViewPaddingLength;

    private LinearLayout mainMenuLayout;
    private LinearLayout subMenuLayout;


    /* Views */
    public GLIOCaptureButtonView cancelView;
    public GLIOCaptureButtonView layoutView;
    public GLIOCaptureShutterButtonView shutterView;
    public GLIOCaptureButtonView themeView;
    public GLIOCaptureButtonView settingView;

    public GLIOCaptureButtonView blurView;
    public GLIOCaptureButtonView smoothingView;
    public GLIOCaptureButtonView timerView;
    public GLIOCaptureButtonView wbView;

    /* Constructor */

    public GLIOCaptureOptionLayout(final Context context, AGSize menuSize, AGSize mainMenuSize, AGSize subMenuSize) {

        super(context);

        this.menuSize = menuSize;
        this.mainMenuSize = mainMenuSize;
        this.subMenuSize = subMenuSize;

        // Read before the size setup below, since the shutter length is derived from the main bar
        // height minus this padding on top and bottom.
        shutterViewPaddingLength = (int) (GlobalResource.getDimension("capture_shutter_view_padding"));

        //set each view's size
        initMainViewSize();
        initSubViewSize();

        //base layout
        initMenuLayout();

        //main menu linear layout
        initMainMenuLayout(context);

        //sub menu linear layout
        initSubMenuLayout(context);

        // Main bar is added first; the sub bar's ABOVE rule refers to the main bar's id, which was
        // set while building it.
        addView(mainMenuLayout);
        addView(subMenuLayout);

    }

    private void initMainMenuLayout (Context context) {

        //main layout relative params
        RelativeLayout.LayoutParams mainMenuParam = new RelativeLayout.LayoutParams(mainMenuSize.width, mainMenuSize.height);
        // Pins the main bar to the bottom centre of this layout; the sub bar then sits directly on
        // top of it.
        mainMenuParam.addRule(ALIGN_PARENT_BOTTOM);
        mainMenuParam.addRule(CENTER_HORIZONTAL);

        //main menu layout
        mainMenuLayout = new LinearLayout(context);
        // A generated id is required so initSubMenuLayout can place the sub bar ABOVE this bar.
        mainMenuLayout.setId(GlobalControl.generateViewId());
        mainMenuLayout.setGravity(Gravity.CENTER);
        mainMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainMenuLayout.setBackgroundColor(SHUTTER_BG_COLOR);
        mainMenuLayout.setLayoutParams(mainMenuParam);

        //cancel view
        LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams(cancelSize.width, cancelSize.height, 0);
        // Weight 0 keeps each button at its fixed pixel width, which setChildExtraSpacing sums
        // later; index 0 of the spacing list is the cancel button's left margin.
        cancelParam.leftMargin = (int) mainIconSpacingList.get(0);
        cancelView = new GLIOCaptureButtonView(context, cancelSize);
        // A cancel icon name stored in the camera defaults overrides the built-in gallery
        // drawable.
        if(GLIOCameraDefaults.contains("cancelIconImageName")) {
            cancelView.imageView.setImageDrawable(GlobalResource.getDrawable(GLIOCameraDefaults.getString("cancelIconImageName")));
        } else {
            cancelView.imageView.setImageDrawable(GlobalResource.getDrawable("camera_gallery"));
        }
        cancelView.setLayoutParams(cancelParam);

        //layout Button
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(layoutSize.width, layoutSize.height, 0);
        layoutParam.leftMargin = (int) mainIconSpacingList.get(1);
        layoutView = new GLIOCaptureButtonView(context, layoutSize);
        layoutView.setLayoutParams(layoutParam);

        //shutter View
        LinearLayout.LayoutParams shutterParam = new LinearLayout.LayoutParams(shutterSize.width, mainMenuSize.height, 0);
        shutterParam.leftMargin = (int) mainIconSpacingList.get(2);

        shutterView = new GLIOCaptureShutterButtonView(context, shutterSize);
        shutterView.setLayoutParams(shutterParam);
        // The shutter mirrors the drawable state of the main bar, so a pressed or selected state
        // set on the bar also shows on the shutter.
        shutterView.setDuplicateParentStateEnabled(true);
        shutterView.setPadding(0, shutterViewPaddingLength, 0, shutterViewPaddingLength);

        //Setting View
        LinearLayout.LayoutParams settingParam = new LinearLayout.LayoutParams(settingSize.width, settingSize.height, 0);
        settingParam.leftMargin = (int) mainIconSpacingList.get(3);
        settingView = new GLIOCaptureButtonView(context, settingSize);
        settingView.imageView.setImageDrawable(GlobalResource.getDrawable("camera_setting"));
        settingView.setLayoutParams(settingParam);

        //Theme View
        LinearLayout.LayoutParams themeParam = new LinearLayout.LayoutParams(themeSize.width, themeSize.height, 0);
        themeParam.leftMargin = (int) mainIconSpacingList.get(4);
        // Index 5 is the only right margin in the main bar: it closes the gap after the last
        // button.
        themeParam.rightMargin = (int) mainIconSpacingList.get(5);
        themeView = new GLIOCaptureButtonView(context, themeSize);
        if(GLIOCameraDefaults.contains("filterIconImageName")) {
            themeView.imageView.setImageDrawable(GlobalResource.getDrawable(GLIOCameraDefaults.getString("filterIconImageName")));
        } else {
            themeView.imageView.setImageDrawable(GlobalResource.getDrawable("camera_filter"));
        }
        themeView.setLayoutParams(themeParam);

        mainMenuLayout.addView(cancelView);
        mainMenuLayout.addView(layoutView);
        mainMenuLayout.addView(shutterView);
        mainMenuLayout.addView(settingView);
        mainMenuLayout.addView(themeView);

        // Must run after all five buttons are added, because it sums their margins and widths to
        // find the leftover space.
        setChildExtraSpacing(mainMenuLayout);

    }

    /**
     * Each button size is a square taken from a dimension resource, and all six main spacings are
     * loaded here for initMainMenuLayout.
     */
    private void initMainViewSize () {

        //give each view size
        cancelSize = new AGSize((int) GlobalResource.getDimension("capture_min_main_cancel_length"),
                (int) GlobalResource.getDimension("capture_min_main_cancel_length"));

        layoutSize = new AGSize((int) GlobalResource.getDimension("capture_min_main_frame_length"),
                (int) GlobalResource.getDimension("capture_min_main_frame_length"));

        // Shutter side is the smaller of the bar height minus both paddings and the shutter
        // dimension resource. Example: height 200 and padding 20 give 160; with a resource of 120
        // the shutter is 120, with 180 it stays 160.
        int shutterNewLength = mainMenuSize.height - shutterViewPaddingLength * 2;
        int shutterMinLength = (int) GlobalResource.getDimension("capture_min_main_shutter_length");

        if(shutterNewLength > shutterMinLength) {
            shutterSize = new AGSize(shutterMinLength, shutterMinLength);
        } else {
            shutterSize = new AGSize(shutterNewLength, shutterNewLength);
        }

        Log.e(TAG, "mainMenuSize : " + mainMenuSize.height + " / shutterViewPaddingLength : " + shutterViewPaddingLength);
        Log.e(TAG, "shutter size : " + shutterSize.toString() + " / min : " + shutterMinLength + " / cur : " + shutterNewLength);

        settingSize = new AGSize((int) GlobalResource.getDimension("capture_min_main_setting_length"),
                (int) GlobalResource.getDimension("capture_min_main_setting_length"));

        themeSize = new AGSize((int) GlobalResource.getDimension("capture_min_main_theme_length"),
                (int) GlobalResource.getDimension("capture_min_main_theme_length"));

        //calculate icon spacing

        mainIconSpacingList = new ArrayList<>();
        mainIconSpacingList.add((int) GlobalResource.getDimension("capture_min_main_icon_spacing_1"));
        mainIconSpacingList.add((int) GlobalResource.getDimension("capture_min_main_icon_spacing_2"));
        mainIconSpacingList.add((int) GlobalResource.getDimension("capture_min_main_icon_spacing_3"));
        mainIconSpacingList.add((int) GlobalResource.getDimension("capture_min_main_icon_spacing_4"));
        mainIconSpacingList.add((int) GlobalResource.getDimension("capture_min_main_icon_spacing_5"));
        mainIconSpacingList.add((int) GlobalResource.getDimension("capture_min_main_icon_spacing_6"));

    }

    /**
     * Sizes this layout itself to menuSize, bottom-centred in its parent; the RelativeLayout rules
     * only take effect if the parent is a RelativeLayout.
     */
    private void initMenuLayout () {

        Log.e(TAG, "menuSize : " + menuSize.height);
        LayoutParams layoutParam = new LayoutParams(menuSize.width, menuSize.height);
        layoutParam.addRule(ALIGN_PARENT_BOTTOM);
        layoutParam.addRule(CENTER_HORIZONTAL);

        this.setLayoutParams(layoutParam);

    }

    private void initSubMenuLayout (Context context) {

        RelativeLayout.LayoutParams subMenuParam = new RelativeLayout.LayoutParams(subMenuSize.width, subMenuSize.height);
        // Stacks the sub bar directly on top of the main bar using the main bar's id;
        // initMainMenuLayout must already have run.
        subMenuParam.addRule(ABOVE, mainMenuLayout.getId());
        subMenuParam.addRule(CENTER_HORIZONTAL);

        subMenuLayout = new LinearLayout(context);
        subMenuLayout.setId(GlobalControl.generateViewId());
        subMenuLayout.setGravity(Gravity.CENTER);
        subMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        subMenuLayout.setBackgroundColor(SUB_BG_COLOR);
        subMenuLayout.setLayoutParams(subMenuParam);

        LinearLayout.LayoutParams blurParam = new LinearLayout.LayoutParams(blurSize.width, blurSize.height, 0);
        LinearLayout.LayoutParams smoothingParam = new LinearLayout.LayoutParams(smoothingSize.width, smoothingSize.height, 0);
        LinearLayout.LayoutParams timerParam = new LinearLayout.LayoutParams(timerSize.width, timerSize.height, 0);
        LinearLayout.LayoutParams wbParam = new LinearLayout.LayoutParams(wbSize.width, wbSize.height, 0);

        // Blur always takes index 0. Without smoothing, indices 1 to 3 go to timer left,
        // white-balance left and white-balance right. With smoothing, index 1 goes to smoothing
        // and 2 to 4 shift to timer and white balance, matching the five-entry list.
        blurParam.leftMargin = subIconSpacing.get(0);

        if(!GLIOCamera.getCamera().getSmoothingMode().equals(GLIOCamera.SmoothingMode.DEFAULT)) {
            timerParam.leftMargin = subIconSpacing.get(1);
            wbParam.leftMargin = subIconSpacing.get(2);
            wbParam.rightMargin = subIconSpacing.get(3);
        } else {
            if(GLIOCamera.getCamera().getSmoothingMode().equals(GLIOCamera.SmoothingMode.DEFAULT)) {
                smoothingParam.leftMargin = subIconSpacing.get(1);
                timerParam.leftMargin = subIconSpacing.get(2);
                wbParam.leftMargin = subIconSpacing.get(3);
                wbParam.rightMargin = subIconSpacing.get(4);
            }
        }

        blurView = new GLIOCaptureButtonView(context, blurSize);
        blurView.setLayoutParams(blurParam);


        // Off and on images form a state list, so calling setSelected on the image view switches
        // its look without replacing the drawable.
        StateListDrawable blurDrawable = GlobalStateList.getStateListDrawable("camera_sub_blur_off", "camera_sub_blur_off", "camera_sub_blur_on");
        blurView.imageView.setUseAlphaValue(false);
        blurView.imageView.setImageDrawable(blurDrawable);

        // Restores the blur button's selected state from the stored blur setting.
        if(GLIOCaptureStoreManager.getManager().getBoolean(GLIOCaptureStoreManager.Key.BLUR)) {
            blurView.imageView.setSelected(true);
        } else {
            blurView.imageView.setSelected(false);
        }


        // Smoothing button is created only in DEFAULT mode. It is selected when a stored smoothing
        // strength is non-zero, and also when no strength has been stored yet. A stored strength
        // of exactly 0 leaves it unselected.
        if(GLIOCamera.getCamera().getSmoothingMode().equals(GLIOCamera.SmoothingMode.DEFAULT)) {
            smoothingView = new GLIOCaptureButtonView(context, smoothingSize);
            smoothingView.setLayoutParams(smoothingParam);
            StateListDrawable smoothingDrawable = GlobalStateList.getStateListDrawable("camera_sub_beauty_off", "camera_sub_beauty_off", "camera_sub_beauty_on");
            smoothingView.imageView.setUseAlphaValue(false);
            smoothingView.imageView.setImageDrawable(smoothingDrawable);
            if (GLIOCaptureStoreManager.getManager().contains(GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH)) {
                if (GLIOCaptureStoreManager.getManager().getFloat(GLIOCaptureStoreManager.Key.SMOOTH_STRENGTH) != 0) {
                    smoothingView.setSelected(true);
                } else {
                    smoothingView.setSelected(false);
                }
            } else {
                smoothingView.setSelected(true);
            }
        }

        timerView = new GLIOCaptureButtonView(context, timerSize);
        timerView.setLayoutParams(timerParam);
        timerView.imageView.setImageDrawable(GlobalResource.getDrawable("camera_sub_timer_off"));

        wbView = new GLIOCaptureButtonView(context, wbSize);
        wbView.setLayoutParams(wbParam);
        wbView.imageView.setImageDrawable(GlobalResource.getDrawable("camera_sub_wb"));

        subMenuLayout.addView(blurView);
        // Adding smoothingView under the same condition keeps it from being added while null; the
        // order here fixes the left-to-right order on screen.
        if(GLIOCamera.getCamera().getSmoothingMode().equals(GLIOCamera.SmoothingMode.DEFAULT)) {
            subMenuLayout.addView(smoothingView);
        }
        subMenuLayout.addView(timerView);
        subMenuLayout.addView(wbView);

        setChildExtraSpacing(subMenuLayout);

    }


    /**
     * Every sub button is a square from its dimension resource. The spacing set is chosen by the
     * same smoothing-mode check used when building the bar, so the count always matches the number
     * of buttons.
     */
    private void initSubViewSize() {

        blurSize = new AGSize((int) GlobalResource.getDimension("capture_min_sub_blur_length"),
                (int) GlobalResource.getDimension("capture_min_sub_blur_length"));

        smoothingSize = new AGSize((int) GlobalResource.getDimension("capture_min_sub_smoothing_length"),
                (int) GlobalResource.getDimension("capture_min_sub_smoothing_length"));

        timerSize = new AGSize((int) GlobalResource.getDimension("capture_min_sub_timer_length"),
                (int) GlobalResource.getDimension("capture_min_sub_timer_length"));

        wbSize = new AGSize((int) GlobalResource.getDimension("capture_min_sub_wb_length"),
                (int) GlobalResource.getDimension("capture_min_sub_wb_length"));

        //spacing
        subIconSpacing = new ArrayList<>();

        if(GLIOCamera.getCamera().getSmoothingMode().equals(GLIOCamera.SmoothingMode.DEFAULT)) {
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_5_1"));
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_5_2"));
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_5_3"));
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_5_4"));
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_5_5"));
        } else {
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_4_1"));
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_4_2"));
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_4_3"));
            subIconSpacing.add((int) GlobalResource.getDimension("capture_min_sub_icon_spacing_4_4"));
        }
    }

    /**
     * Spreads a bar's unused width evenly. It sums each child's left margin, width and right
     * margin, subtracts that and the bar's horizontal padding from the bar's width, and divides by
     * children plus one. Each child then gains half that share on both sides. Example: width 1000,
     * children total 700, five children give 300 / 6 = 50, so each child gains 25 per side and
     * centre gravity places the remaining 50 as 25 at each end. Every gap, ends included,
     * therefore grows by 50.
     */
    private void setChildExtraSpacing (LinearLayout layout) {

        int numberOfChild = layout.getChildCount();

        int childSpacingLength = 0;

        for(int i = 0; i < numberOfChild; i++) {


            View child = layout.getChildAt(i);
            int leftMargin = ((LinearLayout.LayoutParams)child.getLayoutParams()).leftMargin;
            int rightMargin = ((LinearLayout.LayoutParams)child.getLayoutParams()).rightMargin;
            childSpacingLength += leftMargin + child.getLayoutParams().width + rightMargin;

        }

        int layoutPadding = layout.getPaddingLeft() + layout.getPaddingRight();

        // Depends on the bar and each child having explicit pixel widths in their layout params,
        // which the init methods set before this call. If the children are wider than the bar, the
        // result is negative and margins shrink.
        int spacingLength = layout.getLayoutParams().width - layoutPadding - childSpacingLength;

        int extraSpacing = spacingLength / (numberOfChild + 1);

        // Integer halving drops one pixel per side when the share is odd; a share of 0 leaves
        // margins unchanged.
        if(extraSpacing != 0) {
            for (int i = 0; i < numberOfChild; i++) {

                View child = layout.getChildAt(i);
                LinearLayout.LayoutParams childParam = (LinearLayout.LayoutParams) child.getLayoutParams();
                childParam.leftMargin = childParam.leftMargin + extraSpacing/2;
                childParam.rightMargin = childParam.rightMargin + extraSpacing/2;

                child.setLayoutParams(childParam);

            }
        }

    }
    public LinearLayout getMainMenuLayout() {

        return mainMenuLayout;

    }

    public LinearLayout getSubMenuLayout() {

        return subMenuLayout;

    }

    public boolean shown = false;

    //getters
    public GLIOCaptureButtonView getBlurView() {
        return blurView;
    }
    public GLIOCaptureButtonView getCancelView() {
        return cancelView;
    }

    public GLIOCaptureButtonView getLayoutView() {
        return layoutView;
    }

    public GLIOCaptureButtonView getWbView() {
        return wbView;
    }
    public GLIOCaptureButtonView getTimerView() {
        return timerView;
    }

    public GLIOCaptureButtonView getSettingView() {
        return settingView;
    }

    public GLIOCaptureButtonView getShutterView() {
        return shutterView;
    }

    public GLIOCaptureButtonView getSmoothingView() {
        return smoothingView;
    }

    public GLIOCaptureButtonView getThemeView() {
        return themeView;
    }

    /**
     * Builds one rotation holder per button, turning it from its current rotation to the target
     * orientation's angle, so the caller can animate them all together. A layout button that does
     * not use button transform is reoriented immediately instead of animated. The smoothing button
     * is included only if it was created.
     */
    public ArrayList<GlobalAnimator.ViewValuesHolder> getOrientationViewValueHolder(AGOrientation orientation) {

        ArrayList<GlobalAnimator.ViewValuesHolder> holderList = new ArrayList<>();

        if(layoutView.useButtonTransform) {
            holderList.add(GlobalAnimator.ViewValuesHolder.get(layoutView, GlobalAnimator.getRotationHolderShortWay(layoutView.getRotation(), orientation.asInt())));
        } else {
            layoutView.setButtonOrientation(orientation);
        }

        holderList.add(GlobalAnimator.ViewValuesHolder.get(blurView, GlobalAnimator.getRotationHolderShortWay(blurView.getRotation(), orientation.asInt())));
        holderList.add(GlobalAnimator.ViewValuesHolder.get(timerView, GlobalAnimator.getRotationHolderShortWay(timerView.getRotation(), orientation.asInt())));
        holderList.add(GlobalAnimator.ViewValuesHolder.get(wbView, GlobalAnimator.getRotationHolderShortWay(wbView.getRotation(), orientation.asInt())));
        holderList.add(GlobalAnimator.ViewValuesHolder.get(cancelView, GlobalAnimator.getRotationHolderShortWay(cancelView.getRotation(), orientation.asInt())));
        holderList.add(GlobalAnimator.ViewValuesHolder.get(shutterView, GlobalAnimator.getRotationHolderShortWay(shutterView.getRotation(), orientation.asInt())));
        holderList.add(GlobalAnimator.ViewValuesHolder.get(settingView, GlobalAnimator.getRotationHolderShortWay(settingView.getRotation(), orientation.asInt())));
        holderList.add(GlobalAnimator.ViewValuesHolder.get(themeView, GlobalAnimator.getRotationHolderShortWay(themeView.getRotation(), orientation.asInt())));
        if(smoothingView != null) {
            holderList.add(GlobalAnimator.ViewValuesHolder.get(smoothingView, GlobalAnimator.getRotationHolderShortWay(smoothingView.getRotation(), orientation.asInt())));
        }

        return holderList;

    }

    /**
     * Returns a Rect holding a left and top position followed by the main bar's width and height,
     * not right and bottom coordinates. Phablet and tablet screen types place the bar at the
     * root's right edge; other screens place it along the bottom. Example for a phone with root
     * 1080x1920 and bar 1080x300: (0, 1620, 1080, 300), or (-1080, 1620, 1080, 300) when
     * usePercentage is true.
     */
    public Rect optionLayoutWithRootLayout (Rect rootLayoutRect, boolean usePercentage) {

        if(GlobalFeature.getScreenType() == GlobalFeature.ScreenType.PHABLET || GlobalFeature.getScreenType() == GlobalFeature.ScreenType.MINI_TABLET || GlobalFeature.getScreenType() == GlobalFeature.ScreenType.TABLET || GlobalFeature.getScreenType() == GlobalFeature.ScreenType.BIG_TABLET) {

            if (!usePercentage) {
                // Left edge is the root width minus the bar width, so the bar's right side meets
                // the root's right side; the true branch starts one full bar width further right,
                // at the root's right edge.
                return new Rect(rootLayoutRect.width() - mainMenuSize.width, 0, mainMenuSize.width, mainMenuSize.height);
            } else {
                return new Rect(rootLayoutRect.width(), 0, mainMenuSize.width, mainMenuSize.height);
            }

        } else {
            if (!usePercentage) {
                return new Rect(0, rootLayoutRect.height() - mainMenuSize.height, mainMenuSize.width, mainMenuSize.height);
            } else {
                return new Rect(-rootLayoutRect.width(), rootLayoutRect.height() - mainMenuSize.height, mainMenuSize.width, mainMenuSize.height);
            }
        }

    }

    /**
     * Detaches both bars, empties them, then releases every button. smoothingView needs a null
     * check because it exists only in DEFAULT smoothing mode.
     */
    public void release() {

        removeAllViews();

        //main
        mainMenuLayout.removeAllViews();
        subMenuLayout.removeAllViews();
        cancelView.release();
        layoutView.release();
        shutterView.release();
        settingView.release();
        themeView.release();
        blurView.release();
        timerView.release();
        wbView.release();
        if(smoothingView != null) {
            smoothingView.release();
        }

    }

    /**
     * Sets only the alpha the white-balance image uses in its disabled state: 1.0 keeps it fully
     * opaque, 0.5 draws it half transparent.
     */
    public void setWhiteBalanceButtonImageEnable (boolean enable) {

        if(enable) {
            wbView.imageView.setStateDisabledAlpha(1.0f);
        } else {
            wbView.imageView.setStateDisabledAlpha(0.5f);
        }

    }

    /**
     * Replaces the white-balance icon with the drawable the given mode provides for the sub bar.
     */
    public void setWhiteBalanceButtonImageWithType (GLIOCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {

        wbView.imageView.setImageDrawable(whiteBalanceMode.asSubDrawable());

    }

}
