/*
 * Defines a two-slider white balance adjustment, color temperature then tint, on top of
 * ValueController. The array methods line up by index, so entry 0 of each belongs to color
 * temperature and entry 1 to tint. createProcessedImage reads the same two names that seekBarNames
 * returns as keys in outputValues.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;

import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;

import java.util.HashMap;

public class WhiteBalanceController extends ValueController {

    public static String TAG = "WhiteBalanceController";

    @Override
    protected String[] seekBarThumbImageNames() {
        return new String[] {
            "bar_but_colortemp", "bar_but_tint"
        };
    }

    @Override
    protected float[] seekBarInitValues() {
        return new float[] { 0.0f, 0.0f };
    }

    @Override
    protected String[] seekBarNames() {
        return new String[] { "COLOR_TEMP", "TINT" };
    }

    public WhiteBalanceController(Context context, ActionController.OnActionControllerListener onActionControllerListener, ActionController.Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    /**
     * Both sliders get a -1 to 1 range starting at 0, which agrees with the zeros returned by
     * seekBarInitValues.
     */
    @Override
    protected void initSeekBarDetails() {
        // 0: color temperature, 1: tint
        ((com.privodex.ui.SeekBar) seekBars.get(0)).updateSeekBarValue(-1.0f, 1.0f, 0.0f);
        ((com.privodex.ui.SeekBar) seekBars.get(1)).updateSeekBarValue(-1.0f, 1.0f, 0.0f);
    }

    /**
     * The keys are the names from seekBarNames; a value stored under either key that is not a
     * Float makes the cast throw ClassCastException.
     */
    public static Image createProcessedImage(Context context, Image image, HashMap<String, Object> actionOptions, HashMap<String, Object> outputValues) {
        return ImageEngine.createTemperatureTint(image, (Float)outputValues.get("COLOR_TEMP"), (Float)outputValues.get("TINT"));
    }

    /**
     * Sends one Adjustment event per slider moved away from 0, so changing both sends two events
     * and leaving both at 0 sends none.
     */
    @Override
    protected void actionSendLog() {
        if (((com.privodex.ui.SeekBar) seekBars.get(0)).getValue() != 0.0f)
            GlobalLog.logEvent("Adjustment", GlobalLog.getParams("WhiteBalance", "ColorTemp"));
        if (((com.privodex.ui.SeekBar) seekBars.get(1)).getValue() != 0.0f)
            GlobalLog.logEvent("Adjustment", GlobalLog.getParams("WhiteBalance", "Tint"));
    }

    public static String getActionName() {
        return GlobalResource.getString("white_balance");
    }

}
