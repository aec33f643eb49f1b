/*
 * Fits the capture smoothing layout to the shared SeekBar: values pass straight to and from the
 * inherited seekBar field, and the thumb image is named bar_but_off.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;

import com.privodex.ui.SeekBar;
import com.pelratec.glio.capture.ui.smoothing.GLIOCaptureSmoothingSeekBarLayout;

public class CaptureSmoothingSeekBarView extends GLIOCaptureSmoothingSeekBarLayout {

    /**
     * Left empty, so a seek bar name never changes the slider type here.
     */
    @Override
    public void setSeekBarTypeWithSeekBarName(String seekBarName, int index) { }

    public CaptureSmoothingSeekBarView(Context context) {
        super(context);
    }

    public static Class seekBarClass() {
        return SeekBar.class;
    }

    public String seekBarThumbImageName() {
        return "bar_but_off";
    }

    @Override
    public void setSeekBarValue(float v) {
        seekBar.setValue(v);
    }

    @Override
    public float seekBarValue() {
        return seekBar.getValue();
    }
}
