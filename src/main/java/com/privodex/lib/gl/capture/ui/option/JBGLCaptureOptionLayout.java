/*
 * Builds a camera capture control panel as a RelativeLayout. It holds a bottom row of five buttons
 * and a second row placed directly above it, with every size and margin read from dimension
 * resources. The constructor must run in a fixed order: read the shutter padding, compute the
 * sizes (the shutter size uses that padding), set this view's own params, build the main row, then
 * build the sub row, which refers to the main row's id. The camera's smoothing mode decides
 * whether a smoothing button exists and which spacing set the sub row uses. Callers then use the
 * public buttons, `getOrientationViewValueHolder` for rotation, `optionLayoutWithRootLayout` for
 * placement and `release` for teardown.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureOptionLayout extends RelativeLayout {

    private final String TAG = JBGLCaptureOptionLayout.class.getSimpleName();

    /**
     * The main row's background is this colour, and the sub row's background is the slightly
     * lighter colour below it.
     */
    private final int SHUTTER_BG_COLOR      = Color.parseColor("#141414");
    private final int SUB_BG_COLOR          = Color.parseColor("#181818");

    private LinearLayout mainMenuLayout;
    private LinearLayout subMenuLayout;

    public JBGLCaptureButtonView cancelView;
    public JBGLCaptureButtonView layoutView;
    public JBGLCaptureShutterButtonView shutterView;
    public JBGLCaptureButtonView settingView;
    public JBGLCaptureButtonView themeView;

    public JBGLCaptureButtonView blurView;
    public JBGLCaptureButtonView timerView;
    public JBGLCaptureButtonView wbView;
    public JBGLCaptureButtonView smoothingView;

    /**
     * Sizes supplied by the caller: `menuSize` sizes this whole view, `mainMenuSize` sizes the
     * bottom row and caps the shutter, and `subMenuSize` sizes the upper row.
     */
    private JBSize<Integer> menuSize;
    private JBSize<Integer> mainMenuSize;
    private JBSize<Integer> subMenuSize;

    private JBSize<Integer> cancelSize;
    private JBSize<Integer> layoutSize;
    private JBSize<Integer> shutterSize;
    private JBSize<Integer> settingSize;
    private JBSize<Integer> themeSize;
    private JBSize<Integer> blurSize;
    private JBSize<Integer> smoothingSize;
    private JBSize<Integer> timerSize;
    private JBSize<Integer> wbSize;

    /**
     * This padding goes above and below the shutter, so `initMainViewSize` subtracts it twice from
     * the main row height.
     */
    private int shutterViewPaddingLength;

    public boolean shown;

    /**
     * Holds six margins by index: indexes 0 to 4 are the left margins of the five main buttons,
     * and index 5 is the right margin of the last one.
     */
    private ArrayList<Integer> mainIconSpacingList;
    /**
     * Holds five entries when smoothing mode is DEFAULT and four otherwise, and
     * `initSubMenuLayout` indexes it according to the same condition.
     */
    private ArrayList<Integer> subIconSpacing;

    public JBGLCaptureOptionLayout(Context context , JBSize<Integer> menuSize, JBSize<Integer> mainMenuSize, JBSize<Integer> subMenuSize) {
        super(context);

        this.menuSize = menuSize;
        this.mainMenuSize = mainMenuSize;
        this.subMenuSize = subMenuSize;

        // shutterview padding
        shutterViewPaddingLength = (int) JBResource.getDimension("capture_shutter_view_padding");

        initMainViewSize();
        initSubViewSize();

        initMenuLayout();

        // The main row must exist before the sub row, since the sub row's ABOVE rule uses
        // `mainMenuLayout.getId()`.
        initMainMenuLayout(context);
        initSubMenuLayout(context);

        addView(mainMenuLayout);
        addView(subMenuLayout);
    }


    private void initMainMenuLayout(Context context) {

        // The row is pinned to the bottom of this view and centred horizontally, with its fixed
        // pixel size from `mainMenuSize`.
        LayoutParams p = new LayoutParams(mainMenuSize.width, mainMenuSize.height);
        p.addRule(ALIGN_PARENT_BOTTOM);
        p.addRule(CENTER_HORIZONTAL);
        mainMenuLayout = new LinearLayout(context);
        // This generated id is what the sub row's ABOVE rule points at; without it the sub row
        // could not be placed above this row.
        mainMenuLayout.setId(JBFeature.generateViewId());
        mainMenuLayout.setGravity(Gravity.CENTER);
        mainMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainMenuLayout.setBackgroundColor(SHUTTER_BG_COLOR);
        mainMenuLayout.setLayoutParams(p);

        // The weight is 0, so each button keeps its fixed width, and only the margins decide the
        // spacing.
        LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams(cancelSize.width, cancelSize.height, 0);
        cancelParam.leftMargin = mainIconSpacingList.get(0);
        cancelView = new JBGLCaptureButtonView(context, cancelSize);

        // A configured icon name in the camera defaults replaces the default "camera_gallery"
        // image.
        if(JBGLCameraDefaults.contains("cancelIconImageName")){
            cancelView.imageView.setImageDrawable(JBResource.getDrawable(JBGLCameraDefaults.getString("cancelIconImageName")));
        }else{
            cancelView.imageView.setImageDrawable(JBResource.getDrawable("camera_gallery"));
        }

        cancelView.setLayoutParams(cancelParam);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(layoutSize.width, layoutSize.height, 0);
        layoutParam.leftMargin = mainIconSpacingList.get(1);
        layoutView = new JBGLCaptureButtonView(context, layoutSize);
        layoutView.setLayoutParams(layoutParam);

        // The height is the full main row height rather than `shutterSize.height`, so the
        // shutter's cell spans the row and the vertical padding set below sits inside it.
        LinearLayout.LayoutParams shutterParam = new LinearLayout.LayoutParams(shutterSize.width, mainMenuSize.height, 0);
        shutterParam.leftMargin = mainIconSpacingList.get(2);
        shutterView = new JBGLCaptureShutterButtonView(context, shutterSize);
        shutterView.setLayoutParams(shutterParam);
        // The shutter takes its drawable state from `mainMenuLayout`, so pressed or other states
        // of the row show on the shutter too.
        shutterView.setDuplicateParentStateEnabled(true);
        shutterView.setPadding(0, shutterViewPaddingLength, 0, shutterViewPaddingLength);

        LinearLayout.LayoutParams settingParam = new LinearLayout.LayoutParams(settingSize.width, settingSize.height, 0);
        settingParam.leftMargin = mainIconSpacingList.get(3);
        settingView = new JBGLCaptureButtonView(context, settingSize);
        settingView.imageView.setImageDrawable(JBResource.getDrawable("camera_setting"));
        settingView.setLayoutParams(settingParam);

        LinearLayout.LayoutParams themeParam = new LinearLayout.LayoutParams(themeSize.width, themeSize.height, 0);
        themeParam.leftMargin = mainIconSpacingList.get(4);
        // Theme is the last child, so it alone gets the trailing right margin from index 5.
        themeParam.rightMargin = mainIconSpacingList.get(5);
        themeView = new JBGLCaptureButtonView(context, themeSize);

        // A configured filter icon name replaces the default "camera_filter" image.
        if(JBGLCameraDefaults.contains("filterIconImageName")){
            themeView.imageView.setImageDrawable(JBResource.getDrawable(JBGLCameraDefaults.getString("filterIconImageName")));
        }else{
            themeView.imageView.setImageDrawable(JBResource.getDrawable("camera_filter"));
        }

        themeView.setLayoutParams(themeParam);

        mainMenuLayout.addView(cancelView);
        mainMenuLayout.addView(layoutView);
        mainMenuLayout.addView(shutterView);
        mainMenuLayout.addView(settingView);
        mainMenuLayout.addView(themeView);
        // This runs only after all five buttons are added, because the helper sums the widths and
        // margins of the children present.
        setChildExtraSpacing(mainMenuLayout);
    }

    private void initMainViewSize() {
        cancelSize = new JBSize((int)JBResource.getDimension("capture_min_main_cancel_length"), (int)JBResource.getDimension("capture_min_main_cancel_length"));
        layoutSize = new JBSize((int)JBResource.getDimension("capture_min_main_frame_length"), (int)JBResource.getDimension("capture_min_main_frame_length"));

        int tempShutterLength = (int)JBResource.getDimension("capture_min_main_shutter_length");
        // The space left for the shutter is the row height minus the padding on both sides; for
        // example, a height of 100 with padding 10 gives 80.
        int curLength = mainMenuSize.height - (shutterViewPaddingLength * 2);

        // The shutter is a square of the smaller length: with 80 available and a resource length
        // of 70 it is 70×70, and with a resource length of 90 it is 80×80.
        if(curLength > tempShutterLength){
            shutterSize = new JBSize(tempShutterLength, tempShutterLength);
        }else{
            shutterSize = new JBSize(curLength, curLength);
        }

        Log.e(TAG, "mainMenuSize : "+mainMenuSize.height+" / shutterViewPaddingLength : "+shutterViewPaddingLength);
        Log.e(TAG, "shutter size : "+shutterSize.toString()+" / min : "+tempShutterLength+" / cur : "+curLength);

        settingSize = new JBSize((int)JBResource.getDimension("capture_min_main_setting_length"), (int)JBResource.getDimension("capture_min_main_setting_length"));
        themeSize = new JBSize((int)JBResource.getDimension("capture_min_main_theme_length"), (int)JBResource.getDimension("capture_min_main_theme_length"));

        // The insertion order fixes the index each button reads in `initMainMenuLayout`.
        mainIconSpacingList = new ArrayList<Integer>();
        mainIconSpacingList.add((int)JBResource.getDimension("capture_min_main_icon_spacing_1"));
        mainIconSpacingList.add((int)JBResource.getDimension("capture_min_main_icon_spacing_2"));
        mainIconSpacingList.add((int)JBResource.getDimension("capture_min_main_icon_spacing_3"));
        mainIconSpacingList.add((int)JBResource.getDimension("capture_min_main_icon_spacing_4"));
        mainIconSpacingList.add((int)JBResource.getDimension("capture_min_main_icon_spacing_5"));
        mainIconSpacingList.add((int)JBResource.getDimension("capture_min_main_icon_spacing_6"));

    }

    private void initMenuLayout(){
        Log.e(TAG, "menuSize : "+menuSize.height);
        // These params centre this view at the bottom of its parent; the rules take effect only
        // when the parent is a RelativeLayout.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(menuSize.width, menuSize.height);
        p.addRule(ALIGN_PARENT_BOTTOM);
        p.addRule(CENTER_HORIZONTAL);

        this.setLayoutParams(p);
    }

    private void initSubMenuLayout(Context context){

        LayoutParams p = new LayoutParams(subMenuSize.width, subMenuSize.height);
        // The sub row sits directly above the main row and shares its horizontal centring.
        p.addRule(ABOVE, mainMenuLayout.getId());
        p.addRule(CENTER_HORIZONTAL);
        subMenuLayout = new LinearLayout(context);
        subMenuLayout.setId(JBFeature.generateViewId());
        subMenuLayout.setGravity(Gravity.CENTER);
        subMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        subMenuLayout.setBackgroundColor(SUB_BG_COLOR);
        subMenuLayout.setLayoutParams(p);

        // All four params are created in either mode; when smoothing is not DEFAULT, `p02`
        // receives no margin and is never attached to a view.
        LinearLayout.LayoutParams p01 = new LinearLayout.LayoutParams(blurSize.width, blurSize.height, 0);
        LinearLayout.LayoutParams p02 = new LinearLayout.LayoutParams(smoothingSize.width, smoothingSize.height, 0);
        LinearLayout.LayoutParams p03 = new LinearLayout.LayoutParams(timerSize.width, timerSize.height, 0);
        LinearLayout.LayoutParams p04 = new LinearLayout.LayoutParams(wbSize.width, wbSize.height, 0);
        p01.leftMargin = subIconSpacing.get(0);

        // Without a smoothing button there are four spacing entries: blur gets 0, timer gets 1, wb
        // gets 2 on the left and 3 on the right. In DEFAULT mode there are five entries, and
        // smoothing takes 1, which shifts timer and wb by one.
        if(!JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)){
            p03.leftMargin = subIconSpacing.get(1);
            p04.leftMargin = subIconSpacing.get(2);
            p04.rightMargin = subIconSpacing.get(3);
        }else if(JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)){
            p02.leftMargin = subIconSpacing.get(1);
            p03.leftMargin = subIconSpacing.get(2);
            p04.leftMargin = subIconSpacing.get(3);
            p04.rightMargin = subIconSpacing.get(4);
        }


        blurView = new JBGLCaptureButtonView(context, blurSize);
        blurView.setLayoutParams(p01);
        // The blur icon is a state list, so changing the image view's selected state switches the
        // picture without setting a new drawable.
        StateListDrawable blur = JBStateList.getStateListDrawable("camera_sub_blur_off", "camera_sub_blur_off", "camera_sub_blur_on");
        blurView.imageView.setUseAlphaValue(false);
        blurView.imageView.setImageDrawable(blur);

        // The initial selection mirrors the stored BLUR flag.
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR)) {
            blurView.imageView.setSelected(true);
        } else {
            blurView.imageView.setSelected(false);
        }

        if(JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)){
            smoothingView = new JBGLCaptureButtonView(context, smoothingSize);
            smoothingView.setLayoutParams(p02);
            StateListDrawable smoothing = JBStateList.getStateListDrawable("camera_sub_beauty_off", "camera_sub_beauty_off", "camera_sub_beauty_on");
            smoothingView.imageView.setUseAlphaValue(false);
            smoothingView.imageView.setImageDrawable(smoothing);

            // Smoothing starts selected when the stored strength is nonzero, or when no strength
            // has been stored yet. Selection is set on the button view itself, not on its image
            // view as with blur.
            if(JBGLCaptureStoreManager.getManager().contains(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH)){
                if(JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.SMOOTH_STRENGTH) != 0){
                    smoothingView.setSelected(true);
                }else{
                    smoothingView.setSelected(false);
                }
            }else{
                smoothingView.setSelected(true);
            }
        }


        timerView = new JBGLCaptureButtonView(context, timerSize);
        timerView.setLayoutParams(p03);
        timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_off"));

        wbView = new JBGLCaptureButtonView(context, wbSize);
        wbView.setLayoutParams(p04);
        wbView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_wb"));

        subMenuLayout.addView(blurView);
        // Children are added in the order blur, smoothing, timer, wb, matching the margin indexes
        // assigned above; smoothing is skipped when its view was never created.
        if(JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)){
            subMenuLayout.addView(smoothingView);
        }
        subMenuLayout.addView(timerView);
        subMenuLayout.addView(wbView);

        setChildExtraSpacing(subMenuLayout);
    }

    private void initSubViewSize() {
        blurSize = new JBSize((int)JBResource.getDimension("capture_min_sub_blur_length"), (int)JBResource.getDimension("capture_min_sub_blur_length"));
        smoothingSize = new JBSize((int)JBResource.getDimension("capture_min_sub_smoothing_length"), (int)JBResource.getDimension("capture_min_sub_smoothing_length"));
        timerSize = new JBSize((int)JBResource.getDimension("capture_min_sub_timer_length"), (int)JBResource.getDimension("capture_min_sub_timer_length"));
        wbSize = new JBSize((int)JBResource.getDimension("capture_min_sub_wb_length"), (int)JBResource.getDimension("capture_min_sub_wb_length"));

        subIconSpacing =new ArrayList<Integer>();

        // The "5_" keys serve the five-button row and the "4_" keys the four-button row; the entry
        // count must match the indexes read in `initSubMenuLayout`.
        if(JBGLCamera.getCamera().getSmoothingMode().equals(JBGLCamera.SmoothingMode.DEFAULT)) {
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_1"));
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_2"));
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_3"));
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_4"));
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_5_5"));
        }else{
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4_1"));
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4_2"));
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4_3"));
            subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4_4"));
        }
    }

    // Linear Layout 에서 자녀들 간의 사이공간을 뷰가 차지하고 있는 계산해서 남는 공간 만큼 자녀들 간의 사이공간을 재설정한다.
    private void setChildExtraSpacing(LinearLayout layout){
        // This reads the child widths from their layout params, so the children and the layout
        // must have fixed pixel widths from the size fields, not MATCH_PARENT or WRAP_CONTENT.
        int childSize = layout.getChildCount();
        int superPadding = layout.getPaddingLeft() + layout.getPaddingRight();

        int childsSpacing = 0;
        int extraSpacing = 0;

        for(int i = 0; i < childSize; i ++){
            View child = layout.getChildAt(i);
            int left = ((LinearLayout.LayoutParams)child.getLayoutParams()).leftMargin;
            int right = ((LinearLayout.LayoutParams)child.getLayoutParams()).rightMargin;
            childsSpacing = childsSpacing + left + right + child.getLayoutParams().width;
        }

        // Example: a 400-wide row with no padding and three 50-wide children carrying 60 of
        // margins in total uses 210. The leftover 190 divided by 4 gives 47, so each child gains
        // 23 on the left and 23 on the right. A negative leftover shrinks the margins, and the
        // divisor is never zero.
        extraSpacing = (layout.getLayoutParams().width - superPadding - childsSpacing) / (childSize + 1);

        // When the leftover is zero the margins are left untouched; the integer halving drops one
        // pixel per side when `extraSpacing` is odd.
        if(extraSpacing != 0){
            for(int i = 0; i < childSize; i ++){
                View child = layout.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
                params.leftMargin = params.leftMargin + extraSpacing / 2;
                params.rightMargin = params.rightMargin + extraSpacing / 2;
                child.setLayoutParams(params);
            }
        }
    }

    public JBGLCaptureButtonView getBlurView() {
        return blurView;
    }

    public JBGLCaptureButtonView getCancelView() {
        return cancelView;
    }

    public JBGLCaptureButtonView getLayoutView() {
        return layoutView;
    }

    public LinearLayout getMainMenuLayout() {
        return mainMenuLayout;
    }


    /**
     * For each button, this builds a holder that rotates it from its current rotation to the
     * orientation's angle along the shorter direction, and returns the list for the caller to
     * animate. When `useButtonTransform` is false, the layout button is set to the orientation at
     * once and gets no holder. Smoothing is included only when it exists.
     */
    public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation orientation) {
        ArrayList<JBAnimator.ViewValuesHolder> orientationViewValueHolderList = new ArrayList<JBAnimator.ViewValuesHolder>();
        float newValue;

        // layout view
        if (layoutView.useButtonTransform) {
            // rotation
            newValue = layoutView.getRotation();
            orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(layoutView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));
        } else {
            layoutView.setButtonOrientation(orientation);
        }
        // blur view
        newValue = blurView.getRotation();
        orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(blurView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));
        // timer view
        newValue = timerView.getRotation();
        orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(timerView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));
        // wb view
        newValue = wbView.getRotation();
        orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(wbView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));

        // cancel view
        newValue = cancelView.getRotation();
        orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(cancelView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));
        // shutter view
        newValue = shutterView.getRotation();
        orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(shutterView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));
        // setting view
        newValue = settingView.getRotation();
        orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(settingView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));
        // theme view
        newValue = themeView.getRotation();
        orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(themeView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));

        // `smoothingView` stays null when the camera's smoothing mode is not DEFAULT.
        if(smoothingView != null) {
            newValue = smoothingView.getRotation();
            orientationViewValueHolderList.add(JBAnimator.ViewValuesHolder.get(smoothingView, JBAnimator.getRotationHolderShortWay(newValue, orientation.asInt())));
        }
        return orientationViewValueHolderList;
    }


    public JBGLCaptureButtonView getSettingView() {
        return settingView;
    }

    public JBGLCaptureButtonView getShutterView() {
        return shutterView;
    }

    public JBGLCaptureButtonView getSmoothingView() {
        return smoothingView;
    }

    public LinearLayout getSubMenuLayout() {
        return subMenuLayout;
    }

    public JBGLCaptureButtonView getThemeView() {
        return themeView;
    }

    public JBGLCaptureButtonView getTimerView() {
        return timerView;
    }

    public JBGLCaptureButtonView getWbView() {
        return wbView;
    }

    /**
     * On phablet and tablet screen types the panel goes on the right: its left edge is the root
     * width minus the main row width when shown, or exactly the root width when hidden. On other
     * screens it sits at the bottom: for a 1080×1920 root and a 1080×200 row, the first two values
     * are (0, 1720) when shown and (-1080, 1720) when hidden.
     */
    public Rect optionLayoutWithRootLayout(Rect rootLayoutRect, boolean isHide) {

        if(JBDevice.getScreenType() == JBDevice.ScreenType.PHABLET ||
                JBDevice.getScreenType() == JBDevice.ScreenType.MINI_TABLET ||
                JBDevice.getScreenType() == JBDevice.ScreenType.TABLET ||
                JBDevice.getScreenType() == JBDevice.ScreenType.BIG_TABLET) {
            Rect r;
            if(!isHide) {
                // The third and fourth Rect arguments are the main row's width and height, in
                // every branch.
                r = new Rect(rootLayoutRect.width() - mainMenuSize.width, 0 , mainMenuSize.width, mainMenuSize.height);
            }else{
                r = new Rect(rootLayoutRect.width(), 0 , mainMenuSize.width, mainMenuSize.height);
            }

            return r;
        } else {
            Rect r;
            if(!isHide) {
                r = new Rect(0, rootLayoutRect.height() - mainMenuSize.height, mainMenuSize.width, mainMenuSize.height);
            }else{
                r = new Rect(-rootLayoutRect.width(), rootLayoutRect.height() - mainMenuSize.height, mainMenuSize.width, mainMenuSize.height);
            }
            return r;
        }
    }

    /**
     * This detaches the two rows from this view, empties each row, then releases every button;
     * smoothing is guarded because it may never have been created.
     */
    public void release(){
        this.removeAllViews();
        this.mainMenuLayout.removeAllViews();
        this.subMenuLayout.removeAllViews();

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
     * The white balance image's disabled-state alpha is set to 1 when enabled and 0.5 otherwise.
     */
    public void setWhiteBalanceButtonImageEnable(boolean enable) {
        if ( enable) {
            wbView.imageView.setStateDisabledAlpha(1f);
        } else {
            wbView.imageView.setStateDisabledAlpha(0.5f);
        }
    }

    /**
     * The white balance icon is replaced with the sub-menu drawable that the given mode supplies.
     */
    public void setWhiteBalanceButtonImageWithType(JBGLCameraApiFeature.WhiteBalanceMode type) {
        wbView.imageView.setImageDrawable(type.asSubDrawable());
    }

}
