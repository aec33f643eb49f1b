/*
 * Wraps one seek bar in a fixed-height row. The constructor picks the seek bar class, gives it a
 * thumb and padding that centre the thumb vertically, and adds it as the only child. onMeasure
 * sizes the bar to the display's short side by the dimension height, and onLayout centres it
 * vertically. The value accessors pass straight through to the bar.
 */
package com.privodex.lib.gl.capture.ui.smoothing;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.others.JBClass;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;

import java.lang.reflect.Constructor;

public class JBGLCaptureSmoothingSeekBarLayout extends JBCViewGroup {

    private static String TAG = "JBGLCaptureSmoothingSeekBar";

    protected JBSeekBar seekBar;

    //======================== 변수
    private int layoutHeight = (int) JBResource.getDimension("capture_filter_seekbar_height");
    private int seekBarSpacing = (int) JBResource.getDimension("capture_filter_seekbar_layout_spacing");

    //======================== 생성자
    public JBGLCaptureSmoothingSeekBarLayout(Context context) {
        super(context);

        // 시크바 생성 및 초기화
        try {
            // A class name stored under defaultSeekBarClass swaps in a JBSeekBar subclass with a
            // (Context) constructor; any failure in lookup, construction or the cast is swallowed
            // and leaves seekBar null.
            if (JBGLCameraDefaults.contains("defaultSeekBarClass")) {
                Class<?> customClass = JBClass.forName(JBGLCameraDefaults.getString("defaultSeekBarClass"));
                Constructor<?> constructor = JBClass.getConstructor(customClass, Context.class);
                seekBar = (JBSeekBar) constructor.newInstance(context);
            }
        } catch (Exception e) { }

        // Falls back to the plain JBSeekBar when no custom class is configured or it could not be
        // built.
        if (seekBar == null)
            seekBar = new JBSeekBar(context);

        Drawable seekBarThumb = JBResource.getDrawable("bar_but_off");
        // Splits the height left over by the thumb evenly above and below it: a 60px row with a
        // 20px thumb gives 20px top and bottom padding, and integer division drops an odd pixel.
        int seekBarThumbTopMargin = (layoutHeight - seekBarThumb.getIntrinsicHeight()) / 2;

        seekBar.setThumb(seekBarThumb);
        seekBar.setPadding(seekBarSpacing, seekBarThumbTopMargin, seekBarSpacing, seekBarThumbTopMargin);
        this.addView(seekBar);
    }

    //======================== public 메서드
    public void release() {
    }

    //======================== get/set 메서드
    protected JBSeekBar getSeekBar() {
        return this.seekBar;
    }

    public float seekBarValue() {
        return this.seekBar.getValue();
    }

    public String seekBarValueStringAtIndex(int index) {
        // index is ignored; the value is scaled by 100 and printed as a float, so 0.5 gives
        // "50.0".
        return String.valueOf(this.seekBarValue() * 100.0f);
    }

    public void setSeekBarValue(float value) {
        this.getSeekBar().setValue(value);
    }

    public void setSeekBarTypeWithSeekBarName(String name, int index) {
    }

    public static float viewHeight() {
        float viewHeight = JBResource.getDimension("capture_filter_seekbar_height");

        return viewHeight;
    }

    //======================== 오버라이드 메서드
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width ignores the incoming spec and uses the shorter display side, so the row keeps
        // the same width in either orientation; the height is always layoutHeight.
        int displayWidth = (Integer) JBDevice.getDisplaySize().getShortLength();

        // 시크바 재측정
        this.seekBar.measure(
                MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.layoutHeight, MeasureSpec.EXACTLY));

        // 시크바 넓이와 레이아웃 높이로 측정 결과 지정
        this.setMeasuredDimension(this.seekBar.getMeasuredWidth(), this.layoutHeight);
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        super.onLayout(isChanged, l, t, r, b);

        // The top offset is half the difference between this view's height and the bar's height;
        // after onMeasure gives both layoutHeight, it is zero.
        this.seekBar.layout(
                0, (this.getMeasuredHeight() - this.seekBar.getMeasuredHeight()) / 2,
                this.seekBar.getMeasuredWidth(), this.seekBar.getMeasuredHeight() + (this.getMeasuredHeight() - this.seekBar.getMeasuredHeight()) / 2);
    }
}
