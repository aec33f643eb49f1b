/*
 * Adds a vibrance adjustment built on ValueController's worker-thread rendering, with one slider
 * named VIBRANCE spanning -1 to 1 and starting at 0. The static createProcessedImage pulls that
 * value from the options map and feeds it to the engine's combined hue, saturation and vibrance
 * routine.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;

import com.privodex.GlobalResource;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.ui.SeekBar;

import java.util.HashMap;

public class VibranceController extends ValueController {
    public static String TAG = VibranceController.class.getSimpleName();

    // Class: Constructor & Override
    // ----------------------------------------------------------------------------
    public VibranceController(Context context, OnActionControllerListener onActionControllerListener, Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    // Class: Static Methods
    // ----------------------------------------------------------------------------
    public static Image createProcessedImage(
            final Context context, final Image beforeImage,
            final HashMap<String, Object> information, final HashMap<String, Object> options) {
        // Hue and saturation are held at 0, so only vibrance varies; the slider value is passed as
        // the fourth argument.
        return ImageEngine.createHueSaturationVibrance(
                beforeImage,
                0.0f,
                0.0f,
                (Float)options.get("VIBRANCE")
        );
    }

    public static String getActionName() {
        return GlobalResource.getString("vibrance");
    }

    // Instance: Override Methods
    // ----------------------------------------------------------------------------
    @Override
    protected float[] seekBarInitValues() { return new float[]{0.0f}; }

    @Override
    protected String[] seekBarNames() { return new String[]{"VIBRANCE"}; }

    @Override
    protected String[] seekBarThumbImageNames() { return new String[]{"bar_but_vibrance"}; }

    /**
     * The integer bounds -1, 1 and 0 widen to floats, replacing the 0 to 1 range the slider was
     * created with.
     */
    @Override
    protected void initSeekBarDetails() {
        // 0
        ((SeekBar)seekBars.get(0)).updateSeekBarValue(-1, 1, 0);
    }
};
