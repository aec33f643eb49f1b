/*
 * Adjusts brightness and contrast with two seek bars: brightness from -1 to 1 and contrast from
 * -0.5 to 0.5, both starting at 0. The static createProcessedImage first applies brightness, then
 * applies contrast to that result, and frees the intermediate image. An analytics event is sent
 * for each bar the user moved away from 0.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;

import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.ui.SeekBar;

import java.util.HashMap;

public class ExposureController extends ValueController {

    public static String TAG = "ExposureController";

    public ExposureController(Context context, ActionController.OnActionControllerListener onActionControllerListener, Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    @Override
    protected void initSeekBarDetails() {
        ((SeekBar) seekBars.get(0)).updateSeekBarValue(-1.0f, 1.0f, 0);
        ((SeekBar) seekBars.get(1)).updateSeekBarValue(-0.5f, 0.5f, 0);
    }

    @Override
    protected String[] seekBarNames() {
        return new String[]{"BRIGHTNESS", "CONTRAST"};
    }

    @Override
    protected float[] seekBarInitValues() {
        return new float[]{0, 0};
    }

    @Override
    protected String[] seekBarThumbImageNames() {
        return new String[]{"bar_but_brightness", "bar_but_contrast"};
    }

    public static String getActionName() {
        return GlobalResource.getString("exposure");
    }

    public static Image createProcessedImage(Context context, Image image, HashMap<String, Object> actionInformation, HashMap<String, Object> actionOptions) {

        // 설정값 가져오기
        float brightnessValue = (float) actionOptions.get("BRIGHTNESS");
        float contrastValue = (float) actionOptions.get("CONTRAST");

        // Brightness goes first, so contrast then works on the brightened pixels; swapping the
        // steps would give a different result.
        Image brightnessImage = ImageEngine.createBrightness(image, brightnessValue);

        Image contrastImage = ImageEngine.createContrast(brightnessImage, contrastValue);
        // The intermediate image is released once contrast has produced its own result, leaving
        // the caller only the final image.
        brightnessImage.release();
        return contrastImage;
    }

    @Override
    protected void actionSendLog() {
        // Each event is sent only when its bar differs from 0, so an untouched bar is not
        // reported.
        if (((SeekBar) seekBars.get(0)).getValue() != 0) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParams("Exposure", "Brightness"));
        }

        if (((SeekBar) seekBars.get(1)).getValue() != 0) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParams("Exposure", "Contrast"));
        }
    }
}
