/*
 * Adjusts clarity by blending an auto-enhanced copy of the image over the original, with one seek
 * bar from 0 to 1 setting the blend strength. The full-strength result is built ahead of time by
 * initPreProcessedImage through the invoker, which calls the static createProcessedImage. While
 * that work runs, didShow shows a loading indicator over the image area. A background thread then
 * waits for the preProcessing flag to clear and hands off to the main thread, which shows the
 * result and fades it in.
 */
package com.privodex.Moldiv.edit.action.value;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.ActionControllerInvoker;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.app.AppThread;
import com.privodex.ui.SeekBar;

import java.util.HashMap;

public class ClarityController extends ValueController {

    public static String TAG = "ClarityController";

    public ClarityController(Context context, ActionController.OnActionControllerListener onActionControllerListener, Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    @Override
    protected void initAdjustmentType() {
        // The async pre-process type is what makes didShow start the wait-and-fade path below.
        type = ValueController.ValueControllerType.ValueControllerTypePreProcessAsync;
    }

    @Override
    protected void initSeekBarDetails() {
        ((SeekBar) seekBars.get(0)).updateSeekBarValue(0.0f, 1.0f, 1.0f);
    }

    @Override
    protected String[] seekBarNames() {
        return new String[]{"CLARITY"};
    }

    @Override
    protected float[] seekBarInitValues() {
        return new float[]{1.0f};
    }

    @Override
    protected String[] seekBarThumbImageNames() {
        return new String[]{"bar_but_clarity"};
    }

    @Override
    protected void initPreProcessedImage() {
        HashMap<String, Object> preProcessedOptions = new HashMap<>();
        // Strength 1 makes createProcessedImage return the plain auto-enhanced image, so the
        // preview shows the strongest result.
        preProcessedOptions.put("CLARITY", 1F);
        preProcessedImage = ActionControllerInvoker.createProcessedImage(this.getClass(), context, beforeImage, getActionInformation(), preProcessedOptions);
    }

    public static String getActionName() {
        return GlobalResource.getString("clarity");
    }

    public static Image createProcessedImage(Context context, Image image, HashMap<String, Object> actionInformation, HashMap<String, Object> actionOptions) {

        // The value comes from the single seek bar, in the range 0 to 1.
        float clarity = (float)actionOptions.get("CLARITY");

        Image clarityImage = ImageEngine.createAutoEnhance(image);
        // At full strength no blend is needed, and the caller receives the enhanced image itself.
        if (clarity == 1.0f) return clarityImage;
        else {

            // The blend uses clarity as its amount; at 0.4 the result is about 40% of the way
            // toward the enhanced look. The enhanced intermediate is released once the blend holds
            // its own result.
            Image processedImage = ImageEngine.createBlend(image, clarityImage, BlendMode.NORMAL, clarity);
            clarityImage.release();

            return processedImage;
        }
    }

    @Override
    public void willShow() {

        // The preview starts fully transparent so the fade-in in didShow begins from invisible.
        preProcessedImageView.setAlpha(0.0F);

        super.willShow();
    }

    @Override
    public void didShow() {
        super.didShow();

        if (preProcessing) {

            // 영역 계산
            RectF parentRect = imageLayout.getContentParentRect();
            Rect indicateRect = new Rect();
            // roundOut expands the float rectangle to whole pixels that fully cover it.
            parentRect.roundOut(indicateRect);

            int length = GlobalResource.getPxInt(33);
            Notice.showIndicatingView((ViewGroup)imageLayout.getParent(), indicateRect, length, length);
        }

        if (type == ValueController.ValueControllerType.ValueControllerTypePreProcessAsync) {
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    // pre-processing 끝날때까지 대기
                    while (preProcessing) {
                        // Polls with a short sleep until the pre-processing flag clears, so the
                        // result is read only after it exists.
                        AppThread.sleepCurrentThreadUnException(0.001f);
                    }

                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {

                            // View changes must run on the main thread; the indicator shown
                            // earlier is removed first.
                            Notice.hideAllIndicators();

                            preProcessedImageView.setImageBitmap(preProcessedImage.getBitmap(false));

                            // 애니메이션
                            Animator animator = ObjectAnimator.ofFloat(preProcessedImageView, "alpha", 0.0f, 1.0f);
                            animator.setDuration(300);
                            animator.start();
                        }
                    });
                }
            }, AppThread.Type.NEW);
        }
    }
}
