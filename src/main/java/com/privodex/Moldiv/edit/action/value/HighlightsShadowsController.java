/*
 * Provides the highlights and shadows adjustment with two sliders: HIGHLIGHT_AREA at index 0 and
 * SHADOW_AREA at index 1, each spanning -1 to 1 around 0. The base class's worker thread passes
 * the slider map to the static createProcessedImage, which calls the engine only when at least one
 * value is non-zero. actionSendLog records a separate event for each slider left away from zero.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;

import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.ui.SeekBar;

import java.util.HashMap;

public class HighlightsShadowsController extends ValueController {
    public static String TAG = "ColorController";

    // Class: Constructor & Override
    // ----------------------------------------------------------------------------
    public HighlightsShadowsController(Context context, OnActionControllerListener onActionControllerListener, Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    // Class: Static Methods
    // ----------------------------------------------------------------------------
    public static Image createProcessedImage(
            final Context context, final Image beforeImage,
            final HashMap<String, Object> information, final HashMap<String, Object> options) {

        // Unboxing throws a NullPointerException if either key is missing from the options map.
        float highlightArea = (Float)options.get("HIGHLIGHT_AREA");
        float shadowArea = (Float)options.get("SHADOW_AREA");

        // With both values at 0 this returns a copy rather than beforeImage itself, because the
        // worker loop releases whatever image it receives.
        if (highlightArea == 0 && shadowArea == 0) {
            return beforeImage.copy();
        } else {
            return ImageEngine.createHighlightShadow(
                    beforeImage,
                    highlightArea,
                    shadowArea,
                    1.0f
            );
        }
    }

    public static String getActionName() {
        return GlobalResource.getString("highlights_shadows");
    }

    // Instance: Override Methods
    // ----------------------------------------------------------------------------
    @Override
    protected float[] seekBarInitValues() { return new float[]{0.0f, 0.0f}; }

    @Override
    protected String[] seekBarNames() { return new String[]{"HIGHLIGHT_AREA", "SHADOW_AREA"}; }

    @Override
    protected String[] seekBarThumbImageNames() { return new String[]{"bar_but_highlight", "bar_but_adj_shadow"}; }

    @Override
    protected void actionSendLog() {
        // Index 0 is the highlights slider and index 1 the shadows slider; both checks can fire,
        // which gives two events for one commit.
        if (((SeekBar)seekBars.get(0)).getValue() != 0.0f) {
            GlobalLog.logEvent(
                    "Adjustment",
                    GlobalLog.getParams("HighlightsShadows", "Highlights"));
        }

        if (((SeekBar)seekBars.get(1)).getValue() != 0.0f) {
            GlobalLog.logEvent(
                    "Adjustment",
                    GlobalLog.getParams("HighlightsShadows", "Shadows"));
        }
    }

    @Override
    protected void initSeekBarDetails() {
        // 0
        ((SeekBar)seekBars.get(0)).updateSeekBarValue(-1.0f, 1.0f, 0.0f);
        // 1
        ((SeekBar)seekBars.get(1)).updateSeekBarValue(-1.0f, 1.0f, 0.0f);
    }
};
