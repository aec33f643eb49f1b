/*
 * Seek bar that tints its active progress track with the beauty pink color and otherwise behaves
 * like the shared SeekBar.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.ui.SeekBar;

public class BeautySeekBar extends SeekBar {

    public BeautySeekBar(Context context) {
        super(context);
    }

    public static int defaultFillColor() {
        return UIColor.UIPointColorType.BEAUTY_PINK.asColor();
    }

    @Override
    public void setProgressDrawable(Drawable progressDrawable, Drawable mProgressDrawableInactive) {

        // MULTIPLY scales each channel by the pink, so white areas turn pink and dark areas stay
        // dark; the inactive drawable passes on untouched.
        progressDrawable.setColorFilter(defaultFillColor(), PorterDuff.Mode.MULTIPLY);

        super.setProgressDrawable(progressDrawable, mProgressDrawableInactive);
    }
}
