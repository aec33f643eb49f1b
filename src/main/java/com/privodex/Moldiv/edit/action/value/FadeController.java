/*
 * Adds a fade adjustment on top of ValueController's slider handling: one slider named FADE,
 * running from -1 to 1 and starting at 0, whose value the base class puts into the options map
 * under that name. The static createProcessedImage reads that entry and hands it to the image
 * engine's fade routine. The adjustment type is not overridden, so the base class's worker thread
 * drives the rendering.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;

import com.privodex.GlobalResource;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.ui.SeekBar;

import java.util.HashMap;

public class FadeController extends ValueController {
    public static String TAG = FadeController.class.getSimpleName();

    // Class: Constructor & Override
    // ----------------------------------------------------------------------------
    public FadeController(Context context, OnActionControllerListener onActionControllerListener, Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    // Class: Static Methods
    // ----------------------------------------------------------------------------
    public static Image createProcessedImage(
            final Context context, final Image beforeImage,
            final HashMap<String, Object> information, final HashMap<String, Object> options) {
        // Reads the FADE entry that getActionOptions filled from the slider, so this key must
        // match the name returned by seekBarNames().
        return ImageEngine.createFade(
                beforeImage,
                (Float)options.get("FADE"),
                1.0f
        );
    }

    public static String getActionName() {
        return GlobalResource.getString("fade");
    }

    // Instance: Override Methods
    // ----------------------------------------------------------------------------
    @Override
    protected float[] seekBarInitValues() { return new float[]{0.0f}; }

    @Override
    protected String[] seekBarNames() { return new String[]{"FADE"}; }

    @Override
    protected String[] seekBarThumbImageNames() { return new String[]{"bar_but_fade"}; }

    /**
     * Widens the 0 to 1 range that the slider gets when created to -1 to 1, with 0 in the middle,
     * so negative values also reach the engine.
     */
    @Override
    protected void initSeekBarDetails() {
        // 0
        ((SeekBar)seekBars.get(0)).updateSeekBarValue(-1.0f, 1.0f, 0.0f);
    }
};
