/*
 * Wraps one seek bar for the capture smoothing control and sizes and places it. The constructor
 * pads both sides by a screen-dependent spacing, builds the seek bar from a class named in the
 * camera defaults when one is given and otherwise uses the stock SeekBar, then sets its thumb.
 * onMeasure gives the seek bar a fixed size and takes that size as its own; onLayout then centres
 * it vertically inside the padding. Values are read and written straight through the seek bar as
 * floats.
 */
package com.pelratec.glio.capture.ui.smoothing;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.pelratec.GlobalClass;
import com.pelratec.control.ui.ControlViewGroup;
import com.pelratec.glio.camera.GLIOCameraDefaults;

public class GLIOCaptureSmoothingSeekBarLayout extends ControlViewGroup {

    private static String TAG = "JBGLCaptureSmoothingSeekBar";

    /**
     * View Size
     */
    private int     layoutHeight    = (int) GlobalResource.getDimension("capture_filter_seekbar_height");
    /**
     * Runs during field initialization, before the constructor body, so the padding set there
     * already has this value.
     */
    private int     seekBarSpacing  = getSeekBarSpacing();

    /* ------------------------------------------------------------------------------------ *
     * 뷰.
     * ------------------------------------------------------------------------------------ */

    /**
     * 필터 조정 탭 진행 바.
     */
    protected SeekBar seekBar;

    /* ------------------------------------------------------------------------------------ *
     * APIs.
     * ------------------------------------------------------------------------------------ */

    public static float viewHeight() {

        // Reads the same dimension as layoutHeight, so callers can learn the height without an
        // instance.
        return GlobalResource.getDimension("capture_filter_seekbar_height");

    }

    /* ------------------------------------------------------------------------------------ *
     * 생성자.
     * ------------------------------------------------------------------------------------ */

    public GLIOCaptureSmoothingSeekBarLayout(Context context) {

        super(context);

        setPadding(seekBarSpacing, 0,seekBarSpacing, 0);

        // 설정에 지정된 진행 바 클래스가 있으면 그것으로 생성, 실패 시 기본 진행 바 사용.
        try {
            // Any failure in class lookup, cast or construction is swallowed, leaving seekBar null
            // so the stock SeekBar below is used instead.
            if (GLIOCameraDefaults.contains("defaultSeekBarClass")) {
                seekBar = (SeekBar) GlobalClass.getConstructor(GlobalClass.forName(GLIOCameraDefaults.getString("defaultSeekBarClass")), Context.class).
                        newInstance(context);
            }
        } catch (Exception e) {

        }

        if (seekBar == null) {
            seekBar = new SeekBar(context);
        }

        Drawable thumb = GlobalResource.getDrawable("bar_but_off");

        // Thumb and offset are applied to whichever seek bar was built, configured or stock.
        seekBar.setThumb(thumb);
        seekBar.setThumbOffset((int) GlobalResource.getDimension("capture_filter_seekbar_thumb_offset"));

        addView(seekBar);

    }


    /* ------------------------------------------------------------------------------------ *
     * APIs.
     * ------------------------------------------------------------------------------------ */

    public void release() {

    }

    /* ------------------------------------------------------------------------------------ *
     * 접근자.
     * ------------------------------------------------------------------------------------ */

    protected SeekBar getSeekBar() {

        return seekBar;

    }

    /* ------------------------------------------------------------------------------------ *
     * APIs.
     * ------------------------------------------------------------------------------------ */

    // Init

    public void setSeekBarTypeWithSeekBarName(String seekbarName, int optionGroupIndex) {

    }

    // Set seek bar value :

    public void setSeekBarValue(float value) {

        seekBar.setValue(value);

    }

    // Get seek bar value :

    public float seekBarValue() {

        return seekBar.getValue();

    }

    public String seekBarValueStringAtIndex(int seekBarIndex) {

        // The index is ignored; the value is scaled by 100 and printed as a float, so 0.5 gives
        // "50.0".
        return String.valueOf(seekBarValue() * 100);
    }

    /* ------------------------------------------------------------------------------------ *
     * UI.
     * ------------------------------------------------------------------------------------ */

    private int getSeekBarSpacing() {

        // On tablets the side spacing is a tenth of the content width, e.g. 1600 px wide gives 160
        // px on each side; on other screens it is 16 converted with getPxInt.
        if (GlobalFeature.getScreenType().isTablet()) {
            return (int) (GlobalFeature.getContentSize().width * 0.1f);
        } else {
            return GlobalResource.getPxInt(16);
        }

    }

    // MEASURE : ---------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The bar spans from the left padding to its measured width minus the right padding, so it
        // is narrowed by both paddings; e.g. width 1080 and padding 48 places it from 48 to 1032.
        // Its top centres it vertically, which is 0 since onMeasure gives both the bar and this
        // view layoutHeight.
        super.onLayout(changed, l, t, r, b);

        // 진행 바.
        seekBar.layout(
                 getPaddingLeft(),
                (getMeasuredHeight() - seekBar.getMeasuredHeight()) / 2,
                seekBar.getMeasuredWidth() - getPaddingRight(),
                seekBar.getMeasuredHeight() + (getMeasuredHeight() - seekBar.getMeasuredHeight()) / 2);

    }

    /**
     * The incoming specs are ignored: the seek bar is measured at exactly the shorter side of the
     * content size by layoutHeight, and this view takes that width with layoutHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 진행 바.
        seekBar.measure(
                MeasureSpec.makeMeasureSpec(GlobalFeature.getContentSize().getShortLength(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(seekBar.getMeasuredWidth(), layoutHeight);

    }

}
