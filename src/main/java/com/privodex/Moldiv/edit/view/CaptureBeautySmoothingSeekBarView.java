/*
 * Capture smoothing view whose static seekBarClass hides the parent's to name BeautySeekBar
 * instead of SeekBar.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;

public class CaptureBeautySmoothingSeekBarView extends CaptureSmoothingSeekBarView {

    public CaptureBeautySmoothingSeekBarView(Context context) {
        super(context);
    }

    public static Class seekBarClass() {
        return BeautySeekBar.class;
    }
}
