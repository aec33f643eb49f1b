/*
 * Lets the user crop the current image. A horizontal strip of ratio buttons sets the ratio in a
 * CropLayout overlaid on the image. Holding the bottom bar's center button shows an animated
 * preview of the crop; releasing it animates the preview back. didShow must run before the crop
 * layer exists, since it builds cropLayout that most later methods use. On OK, getActionOptions
 * hands the rect from cropLayout.getOriginalRect to the static createProcessedImage, which cuts
 * the image through ImageEngine.createCrop.
 */
package com.privodex.Moldiv.edit.action.arrange.crop;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.model.ActionInfo;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.Notice;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.pelratec.GlobalInteraction;

import java.util.HashMap;
import java.util.List;

public class CropController extends ActionController {
    private static String TAG = CropController.class.getSimpleName();

    private HorizontalScrollView cropRatioListScrollView;
    private CropLayout cropLayout;

    /**
     * Duration given to GlobalAnimator for both the show and hide preview animations.
     */
    private float previewAnimationDuration = 0.2f;
    private ImageView cropPreview;
    /**
     * Kept so the animator built in showPreviewAnimation can be cancelled or started after the
     * callback is set up.
     */
    private Animator startPreviewAnimator;
    private Animator hidePreviewAnimator;
    /**
     * Preview position on screen before it starts moving, saved so hidePreviewAnimation can send
     * it back to the same spot.
     */
    private float beforeAnimationPreviewX;
    private float beforeAnimationPreviewY;

    /**
     * The four arrays below are parallel and indexed by each button's tag, so they must keep the
     * same length and order. The tag is also the ratio index passed to CropLayout and used in
     * logging.
     */
    private int[] cropRatioResourceList = {
            R.drawable.crop_free_switch,
            R.drawable.crop_1_1_switch,
            R.drawable.crop_2_3_switch,
            R.drawable.crop_3_2_switch,
            R.drawable.crop_3_4_switch,
            R.drawable.crop_4_3_switch,
            R.drawable.crop_4_5_switch,
            R.drawable.crop_9_16_switch,
            R.drawable.crop_16_9_switch,
            R.drawable.crop_golden_v_switch,
            R.drawable.crop_golden_h_switch,
            R.drawable.crop_original_switch,
    };

    /**
     * Per-button widths, converted with GlobalResource.getPxInt. The twelve entries sum to 425.3
     * before conversion.
     */
    private float[] cropRatioItemWidth = {
            38, 38, 30, 38, 32, 38, 33, 29, 38, 35.3f, 38, 38,
    };

    /**
     * Gap after each button. The entries sum to 128.5, which initCropRatioListLayout adds to the
     * widths when deciding whether to centre the strip.
     */
    private float[] cropRatioItemMargin = {
            12, 12, 12, 12, 12, 12, 12, 12, 9, 9, 12, 2.5f,
    };

    /**
     * Names sent as the "Crop" parameter of the "Adjustment" log event, looked up by the selected
     * ratio tag.
     */
    private String[] cropFlurryNames = {
            "FREE", "1:1", "2:3", "3:2", "3:4", "4:3", "4:5", "9:16", "16:9", "GoldenRatio_Vertical", "GoldenRatio_Horizontal", "OriginalRatio",
    };

    public CropController(Context context, OnActionControllerListener listener, Adapter adapter) {
        super(context, listener, adapter);
    }

    /**
     * Runs only if a preview view exists. It scales that view back to 1 and moves it to its saved
     * starting position. Events are blocked until the animation finishes.
     */
    private void hidePreviewAnimation() {

        if (cropPreview != null) {

            hidePreviewAnimator = GlobalAnimator.animateViews(previewAnimationDuration, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorCompleted(boolean canceled) {
                    super.animatorCompleted(canceled);

                    // Once the animation ends, the preview is removed and the real image and crop
                    // layers are shown again. The event block begun below is then lifted.
                    stageLayout.removeView(cropPreview);
                    imageLayout.setVisibility(View.VISIBLE);
                    cropLayout.setVisibility(View.VISIBLE);

                    GlobalInteraction.endIgnoringAllEvents();

                }

                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorsList, List<Animator> startedAnimators) {

                    animatorsList.add(GlobalAnimator.getVVH(cropPreview, GlobalAnimator.getTranslationXYHolder(beforeAnimationPreviewX, beforeAnimationPreviewY)));
                    animatorsList.add(GlobalAnimator.getVVH(cropPreview, GlobalAnimator.getScaleXYHolder(1, 1)));

                }
            });

            hidePreviewAnimator.start();

            // Paired with endIgnoringAllEvents in the completion callback above, so touches stay
            // blocked for the whole hide animation.
            GlobalInteraction.beginIgnoringAllEvents();
        }
    }

    /**
     * Cuts the cropped area out of the full bitmap and puts it in a new ImageView at the crop's
     * on-screen spot. It then animates that view to the centre of the content area and scales it
     * up to fit.
     */
    private void showPreviewAnimation() {

        RectF imageContentParentRect = imageLayout.getContentParentRect();

        // Screen-to-bitmap factor. For example, a 2000 px wide bitmap shown in a 500 px wide area
        // gives 4, so a crop left of 50 reads source column 200. getActionOptions changes
        // bitmapSize after an OK.
        final float beforeScale = bitmapSize.width / imageContentParentRect.width();

        Rect cropRect = new Rect();
        cropLayout.getCropRect().round(cropRect);
        // A zero-size crop would make createBitmap fail, so no preview is built.
        if (cropRect.width() == 0 || cropRect.height() == 0) {
            return;
        }

        Bitmap originalBitmap = beforeImage.getBitmap(false);

        Bitmap cropPreviewBitmap = Bitmap.createBitmap(originalBitmap,
                (int) (cropRect.left * beforeScale),
                (int) (cropRect.top * beforeScale),
                (int) (cropRect.width() * beforeScale),
                (int) (cropRect.height() * beforeScale));

        // Only the cut-out copy is kept; the full bitmap is given back to beforeImage right away.
        beforeImage.recycleExternalBitmap(originalBitmap);

        // The crop rect is offset by the content area's origin to get the preview's screen
        // position.
        int beforeMoveCenterX = (int) (cropRect.left + imageContentParentRect.left);
        int beforeMoveCenterY = (int) (cropRect.top + imageContentParentRect.top);

        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentSideParams(cropRect.width(), cropRect.height(), Gravity.CENTER);

        cropPreview = new ImageView(context);
        cropPreview.setLayoutParams(layoutParams);
        cropPreview.setScaleType(ImageView.ScaleType.FIT_XY);

        cropPreview.setImageBitmap(cropPreviewBitmap);
        cropPreview.setX(beforeMoveCenterX);
        cropPreview.setY(beforeMoveCenterY);

        // The preview is stacked just above cropLayout so it covers both the image and the crop
        // frame.
        int previewPosition = stageLayout.indexOfChild(cropLayout);

        stageLayout.addView(cropPreview, previewPosition + 1);

        // Top-left corner that centres the crop. With centerX 300 and a width of 251, integer
        // halving gives 125, so x is 175.
        int afterMoveCenterX = (int) (imageContentParentRect.centerX() - cropRect.width() / 2);
        int afterMoveCenterY = (int) (imageContentParentRect.centerY() - cropRect.height() / 2);

        // Largest uniform scale that still fits. A 500x400 area and a 250x100 crop give min(2, 4)
        // = 2.
        float scaleRatio = Math.min(imageContentParentRect.width() / cropRect.width(), imageContentParentRect.height() / cropRect.height());

        beforeAnimationPreviewX = cropPreview.getX();
        beforeAnimationPreviewY = cropPreview.getY();

        startPreviewAnimator = GlobalAnimator.animatorViews(previewAnimationDuration, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorsList, List<Animator> startedAnimators) {

                // The real layers are hidden while the animations are built, so only the growing
                // preview is visible.
                imageLayout.setVisibility(View.INVISIBLE);
                cropLayout.setVisibility(View.INVISIBLE);

                animatorsList.add(GlobalAnimator.getVVH(cropPreview, GlobalAnimator.getTranslationXYHolder(beforeAnimationPreviewX, beforeAnimationPreviewY, afterMoveCenterX, afterMoveCenterY)));
                animatorsList.add(GlobalAnimator.getVVH(cropPreview, GlobalAnimator.getScaleXYHolder(scaleRatio, scaleRatio)));

            }
        });

        // Only play the preview when no other interaction is blocking events
        if (cropPreview != null && GlobalInteraction.ignoringOtherEventCount > 0) {
            startPreviewAnimator.cancel();
        }

        if (cropPreview != null && GlobalInteraction.ignoringOtherEventCount == 0) {
            startPreviewAnimator.start();
        }
    }

    /**
     * RelativeLayout holding one ImageView, centred in the parent. The child gets the same layout
     * params object as the wrapper.
     */
    private class CropRatioItemLayout extends RelativeLayout {
        private ImageView item;
        private LayoutParams layoutParams;

        public CropRatioItemLayout(Context context, int width, int height) {
            super(context);

            layoutParams = new LayoutParams(width, height);
            layoutParams.addRule(CENTER_IN_PARENT);
            setLayoutParams(layoutParams);

            item = new ImageView(context);
            item.setLayoutParams(getLayoutParams());

            item.setSelected(false);

            addView(item);
        }

        public void setItemResource(int resource) {
            item.setImageDrawable(GlobalResource.getDrawable(resource));
        }
    }

    /**
     * Builds the ratio button strip inside a HorizontalScrollView and adds it to functionBar. The
     * first button (index 0) starts selected.
     */
    private void initCropRatioListLayout() {

        final int cropRatioItemWrapLayoutHeight = getFunctionBarHeight();

        RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cropRatioItemWrapLayoutHeight);

        cropRatioListScrollView = new HorizontalScrollView(context);
        cropRatioListScrollView.setLayoutParams(scrollLayoutParams);

        cropRatioListScrollView.setHorizontalScrollBarEnabled(false);
        cropRatioListScrollView.setPadding(GlobalResource.getPxInt(2.5f), 0, 0, 0);

        FrameLayout.LayoutParams cropRatioLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, cropRatioItemWrapLayoutHeight);

        final LinearLayout cropRatioItemWrapLayout = new LinearLayout(context);
        cropRatioItemWrapLayout.setLayoutParams(cropRatioLayoutParams);

        // Running total of button widths plus margins in pixels, used to decide whether the strip
        // should be centred.
        int currentX = 0;

        final int ratioResCount = cropRatioResourceList.length;
        for (int i = 0; i < ratioResCount; i++) {

            int itemMargin = GlobalResource.getPxInt(cropRatioItemMargin[i]);
            int itemWidth = GlobalResource.getPxInt(cropRatioItemWidth[i]);

            LinearLayout.LayoutParams cropImageRatioParams = new LinearLayout.LayoutParams(itemWidth, cropRatioItemWrapLayoutHeight);
            cropImageRatioParams.setMarginEnd(itemMargin);

            ImageView cropRatioItem = new ImageView(context);
            cropRatioItem.setLayoutParams(cropImageRatioParams);
            cropRatioItem.setImageDrawable(GlobalResource.getDrawable(cropRatioResourceList[i]));

            // The tag carries the array index that the click handler passes to cropLayout.
            cropRatioItem.setTag(i);

            cropRatioItem.setOnClickListener(new View.OnClickListener() {
                int resourceCount = cropRatioResourceList.length;
                @Override
                public void onClick(final View v) {

                    // Clears every button's selection, but only once all buttons have been added,
                    // so getChildAt never returns null. Then it marks only the tapped one.
                    if (cropRatioItemWrapLayout.getChildCount() == ratioResCount) {
                        for (int i = 0; i < resourceCount; i++) {
                            cropRatioItemWrapLayout.getChildAt(i).setSelected(false);
                        }
                    }
                    v.setSelected(true);

                    cropLayout.setSelectedCropRatio((int)v.getTag());

                    // Scrolls the strip so the tapped button ends up centred, animated over 0.3.
                    final int scrollX = cropRatioListScrollView.getScrollOffsetXToDisplayCenter((int) v.getX(), v.getWidth());

                    GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorsList, List<Animator> startedAnimators) {
                            animatorsList.add(GlobalAnimator.getVVH(cropRatioListScrollView, GlobalAnimator.getScrollXHolder(scrollX)));
                        }
                    });

                }
            });

            cropRatioItemWrapLayout.addView(cropRatioItem);

            currentX += (itemWidth + itemMargin);
        }

        // A strip narrower than the content width is centred instead of left-aligned.
        if (currentX < GlobalFeature.getContentSize().width) {
            cropRatioLayoutParams.gravity = Gravity.CENTER;
        }

        cropRatioItemWrapLayout.getChildAt(0).setSelected(true);
        cropRatioListScrollView.addView(cropRatioItemWrapLayout);

        functionBar.addView(cropRatioListScrollView);

    }

    @Override
    public ActionProcessingType getActionProcessingType() {
        return ActionProcessingType.ORIGINAL_SYNC;
    }

    @Override
    public boolean useFunctionBar() {
        return true;
    }

    @Override
    protected ActionInfo getAction() {
        return super.getAction();
    }

    @Override
    public InitializeProcessingType getInitializeProcessingType() {
        return InitializeProcessingType.WAITING_REMAIN;
    }

    /**
     * Builds the ratio strip and wires the center button so that holding it shows the preview.
     */
    @Override
    public void initializedActionController() {

        initCropRatioListLayout();

        bottomBar.centerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {

                    // Press shows the preview and a notice. Release or cancel hides both.
                    case MotionEvent.ACTION_DOWN: {
                        CropController.this.showPreviewAnimation();

                        CropController.this.showNotice(GlobalResource.getString("crop_preview"), getNoticeMargin(), getNoticeInsets(), false, true);
                        break;
                    } case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        CropController.this.hidePreviewAnimation();
                        Notice.hideAllNotice();
                        break;
                    }

                }

                // Returning true on ACTION_DOWN is what lets the view receive the later UP or
                // CANCEL event for the same gesture.
                return true;
            }
        });
    }

    @Override
    protected void actionSendLog() {
        // A tag of -1 or below means no ratio is selected, and then nothing is logged.
        if (cropLayout.getSelectedCropRatioTag() > -1) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParam("Crop", cropFlurryNames[cropLayout.getSelectedCropRatioTag()]));
        }
    }

    @Override
    public void didShow() {
        super.didShow();

        // cropLayout is created only here. Methods that read it before didShow would see null.
        initCropLayout();
    }

    @Override
    protected void actionDidCancel() {
        // The crop frame is hidden before the base class handles the cancel.
        cropLayout.setVisibility(View.INVISIBLE);
        super.actionDidCancel();
    }

    @Override
    protected void actionDidOK() {

        // A crop with zero width or height is sent to the base cancel path instead of OK, so no
        // empty image is produced.
        if (cropLayout != null) {
            if (cropLayout.getCropRect().width() == 0 || cropLayout.getCropRect().height() == 0) {
                super.actionDidCancel();
            } else {
                super.actionDidOK();
            }
        }

        cropLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the crop from cropLayout.getOriginalRect and stores it under "cropRect". bitmapSize is
     * then set to the cropped size, so later scale maths such as beforeScale in
     * showPreviewAnimation use the new dimensions.
     */
    @Override
    public HashMap<String, Object> getActionOptions() {

        Rect cropRect = cropLayout.getOriginalRect();

        HashMap<String, Object> actionOptions = new HashMap<>();

        actionOptions.put("cropRect", cropRect);

        bitmapSize = new AGSize(cropRect.width(), cropRect.height());

        return actionOptions;
    }

    /**
     * Reads the rect from processAdditionalOperation, not actionOptions, under the "cropRect" key.
     * If that entry is missing, cropRect is null and reading cropRect.left throws a
     * NullPointerException.
     */
    public static Image createProcessedImage(Context context,
                                             Image cropImage, HashMap<String, Object> actionOptions, HashMap<String, Object> processAdditionalOperation) {

        Rect cropRect = (Rect) processAdditionalOperation.get("cropRect");

        return ImageEngine.createCrop(cropImage, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
    }

    public static String getActionName() {
        return GlobalResource.getString("crop");
    }

    /**
     * Sizes a CropLayout to imageLayout's frame and offsets it to the same spot. It gives the
     * layout the view and content rects plus originalTargetSize, then stacks it just above
     * imageLayout.
     */
    private void initCropLayout() {
        final int originalWidth = originalTargetSize.width;
        final int originalHeight = originalTargetSize.height;

        int indexPosition = stageLayout.indexOfChild(imageLayout);

        RectF imageContentRect = imageLayout.getContentParentRect();

        RectF imageViewRect = new AGRectF(imageLayout).toRectF();

        ConstraintLayout.LayoutParams cropReferenceLayoutParams = ConstraintLayoutHelper.getParentSideParams(
                (int) imageViewRect.width(), (int) imageViewRect.height(), Gravity.CENTER);

        cropReferenceLayoutParams.leftMargin = (int) imageViewRect.left;
        cropReferenceLayoutParams.topMargin = (int) imageViewRect.top;

        cropLayout = new CropLayout(context);
        cropLayout.setLayoutParams(cropReferenceLayoutParams);

        cropLayout.init(imageViewRect, imageContentRect, originalWidth, originalHeight);

        // Every touch goes to cropLayout.onTouchAction. Returning true keeps the whole gesture,
        // including moves, on this view.
        cropLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                cropLayout.onTouchAction(v, event);

                return true;
            }
        });

        stageLayout.addView(cropLayout, indexPosition + 1);
    }

    @Override
    public void destroy() {
        // The crop layer is removed from the stage and cleared before the base class tears down.
        if (cropLayout != null) {
            stageLayout.removeView(cropLayout);
            cropLayout = null;
        }

        super.destroy();

    }

    /**
     * Always true, so the action counts as applicable whatever the crop state.
     */
    @Override
    public boolean hasAction() {
        return true;
    }
}
