/*
 * Adjusts hue and saturation with two seek bars and passes both values to the image engine's
 * hue/saturation/vibrance filter, with vibrance fixed at 0. The hue slider runs from 0 to 3.6 and
 * is remapped into the range -1 to 1 before it is used. Analytics events are sent only for the
 * bars the user moved away from 0, and only the saturation bar draws a progress track.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.ui.SeekBar;

import java.util.HashMap;

public class ColorController extends ValueController {

    public static String TAG = "ColorController";

    @Override
    protected void initSeekBarDetails() {
        ((SeekBar) seekBars.get(0)).updateSeekBarValue(0.0f, 3.60f, 0);
        ((SeekBar) seekBars.get(1)).updateSeekBarValue(-1.0f, 1.0f, 0);
    }

    public ColorController(Context context, ActionController.OnActionControllerListener onActionControllerListener, ActionController.Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    @Override
    protected String[] seekBarNames() {
        return new String[]{"HUE", "SATURATION"};
    }

    @Override
    protected float[] seekBarInitValues() {
        return new float[]{0, 0};
    }

    @Override
    protected String[] seekBarThumbImageNames() {
        return new String[]{"bar_but_hue", "bar_but_saturation"};
    }

    public static String getActionName() {
        return GlobalResource.getString("color");
    }

    public static Image createProcessedImage(Context context, Image image, HashMap<String, Object> actionInformation, HashMap<String, Object> actionOptions) {

        // 설정값 가져오기
        float hue = (float) actionOptions.get("HUE");
        // The 0 to 3.6 slider becomes 0 to 2, and values above 1 are wrapped down by 2. For
        // example, 2.7 becomes 1.5 and then -0.5, while 0.9 becomes 0.5. Both ends of the slider
        // map to 0.
        hue /= 1.8f;
        if (hue > 1.0f) {
            hue += -2.0f;
        }

        float saturation = (float) actionOptions.get("SATURATION");

        // 이미지 색상조절
        return ImageEngine.createHueSaturationVibrance(image, hue, saturation, 0.0f);
    }

    @Override
    protected void actionSendLog() {
        // A bar still at its initial 0 sends no event, so untouched controls are not logged.
        if (((SeekBar) seekBars.get(0)).getValue() != 0) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParams("Color", "Hue"));
        }
        
        if (((SeekBar) seekBars.get(1)).getValue() != 0) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParams("Color", "Saturation"));
        }
    }

    @Override
    protected Drawable getSeekBarProgressDrawable(int position) {
        // The hue bar at position 0 gets no progress drawable; saturation keeps the base class's
        // drawable.
        if (position == 1) return super.getSeekBarProgressDrawable(position);
        else return null;
    }
}
