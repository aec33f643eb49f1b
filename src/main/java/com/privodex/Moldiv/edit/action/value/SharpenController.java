/*
 * Adds a sharpen adjustment that renders once up front and then cross-fades, instead of
 * re-rendering on every slider change like its siblings. initAdjustmentType selects the
 * asynchronous pre-process mode, so the base class builds a full-strength unsharp-masked image on
 * a background thread while input is ignored. Slider values from 0 to 1 then become the alpha of
 * the overlay view that holds that image. didShow shows a loading indicator and waits for the
 * build to finish before putting the bitmap on screen.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.aimg.edit.action.ActionControllerInvoker;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.app.AppThread;
import com.privodex.ui.SeekBar;

import java.util.HashMap;

public class SharpenController extends ValueController {
    public static String TAG = SharpenController.class.getSimpleName();

    // Class: Constructor & Override
    // ----------------------------------------------------------------------------
    public SharpenController(Context context, OnActionControllerListener onActionControllerListener, Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    // Class: Static Methods
    // ----------------------------------------------------------------------------
    public static Image createProcessedImage(
            final Context context, final Image beforeImage,
            final HashMap<String, Object> information, final HashMap<String, Object> options) {
        // The amount comes from the SHARPEN option, which initPreProcessedImage sets to 1.0.
        return ImageEngine.createUnsharpMask(
                beforeImage,
                (Float)options.get("SHARPEN"),
                0.005f
        );
    }

    public static String getActionName() {
        return GlobalResource.getString("sharpen");
    }

    // Instance: Override Methods
    // ----------------------------------------------------------------------------
    @Override
    public void willShow() {
        // Starts the overlay fully transparent, so the picture looks unchanged until the slider
        // moves, matching the slider's starting value of 0.
        preProcessedImageView.setAlpha(0.0f);

        super.willShow();
    }

    @Override
    public void didShow() {
        super.didShow();

        // Show a loading indicator while the pre-processed image is still being built.
        if (preProcessing) {
            // Places the indicator over the content area, rounded out to whole pixels, as a square
            // of GlobalResource.getPxInt(33) on each side.
            RectF customParentRect = imageLayout.getContentParentRect();
            Rect rect = new Rect();
            customParentRect.roundOut(rect);
            int indicatorSize = GlobalResource.getPxInt(33);
            Notice.showIndicatingView((ViewGroup)imageLayout.getParent(), rect, indicatorSize, indicatorSize);
        }

        if (type == ValueControllerType.ValueControllerTypePreProcessAsync) {

            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    // Polls every 0.001 seconds on a new thread, so the main thread is not blocked
                    // while the base class's background build clears preProcessing.
                    while (preProcessing) {
                        AppThread.sleepCurrentThreadUnException(0.001f);
                    }

                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            Notice.hideAllIndicators();
                            // View updates must run on the main thread, so removing the indicator
                            // and swapping in the bitmap are posted there once the image exists.
                            preProcessedImageView.setImageBitmap(preProcessedImage.getBitmap(false));
                        }
                    });
                }
            }, AppThread.Type.NEW);

        }
    }

    @Override
    protected float[] seekBarInitValues() { return new float[]{0.0f}; }

    @Override
    protected String[] seekBarNames() { return new String[]{"SHARPEN"}; }

    @Override
    protected String[] seekBarThumbImageNames() { return new String[]{"bar_but_sharpen"}; }

    @Override
    protected void initAdjustmentType() {

        type = ValueControllerType.ValueControllerTypePreProcessAsync;

    }

    @Override
    protected void initPreProcessedImage() {
        HashMap<String, Object> options = new HashMap<>();
        // Full strength matches the slider maximum of 1, so an alpha equal to the slider value
        // shows the sharpened result in proportion.
        options.put("SHARPEN", 1.0f);

        preProcessedImage = ActionControllerInvoker.createProcessedImage(
                getClass(),
                context,
                beforeImage,
                getActionInformation(),
                options
        );
    }

    /**
     * The 0 to 1 range lets the slider value be used directly as the overlay's alpha.
     */
    @Override
    protected void initSeekBarDetails() {
        // 0
        ((SeekBar)seekBars.get(0)).updateSeekBarValue(0.0f, 1.0f, 0.0f);
    }
};
