/*
 * Lets the user paint mosaic, blur or erase strokes over the photo on a PaintManager canvas
 * stacked right above the image layout. initializedActionController builds the canvas, size
 * slider, four function-bar buttons and three paint presets. A background thread then fills the
 * mosaic and blur presets with source bitmaps made from a copy of the image shrunk to
 * PaintManager's size limit. Button clicks switch the shared mode and current preset, and the
 * slider and zoom scale together set the brush size. getActionOptions exports the painted paths,
 * which the static createProcessedImage replays onto a base image to build the result.
 */
package com.privodex.Moldiv.edit.action.design.mosaic;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.edit.view.ZoomLayout;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.app.AppThread;
import com.privodex.function.paint.PaintCanvas;
import com.privodex.function.paint.PaintDrawer;
import com.privodex.function.paint.PaintManager;
import com.privodex.function.paint.PaintPath;
import com.privodex.function.paint.PaintPreset;
import com.privodex.function.paint.PaintSizeView;
import com.privodex.ui.MagnifierView;
import com.privodex.ui.Notice;
import com.privodex.ui.SeekBar;
import com.privodex.ui.badge.BadgeView;
import com.privodex.ui.zoom.listener.OnZoomLayoutContentEventListener;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the action controller and also receives slider events, paint-canvas touch and path
 * callbacks, and zoom-content changes.
 */
public class MosaicController extends ActionController implements SeekBar.OnEventListener, PaintManager.onPaintManagerListener, OnZoomLayoutContentEventListener {

    /**
     * Brush modes, whose integer codes are also used as the paint presets' sub-types.
     */
    public enum Mode {

        DEFAULT,
        BLUR,
        ERASE;

        /**
         * Any value other than 0 or 1 maps to ERASE, so 2, 7 and -1 all give ERASE.
         */
        public static Mode fromInt(int value) {

            if (value == 0) {
                return DEFAULT;
            } else if (value == 1) {
                return BLUR;
            } else {
                return ERASE;
            }
        }

        /**
         * Inverse of fromInt for the three constants: DEFAULT gives 0, BLUR 1 and ERASE 2.
         */
        public int asInt() {

            if (this == DEFAULT) {
                return 0;
            } else if (this == BLUR) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    //
    // [private] static
    //

    private static int RADIUS_VALUE = 30;

    /**
     * Passed as the second argument of ImageEngine.createMosaic when the mosaic source image is
     * built.
     */
    private static int SQUARE_LENGTH = 32;

    //
    // static
    //

    public static String TAG = "MosaicController";

    //
    // context
    //

    public Context context;

    //
    // [private] view
    //

    private ImageView gridMosaicButton;

    /**
     * Function-bar button that selects the blur preset; holds tag 2.
     */
    private ImageView blurMosaicButton;

    private ImageView eraseMosaicButton;

    /**
     * Undoes the last path; three quick taps or a long press open the clear dialog instead.
     */
    private ImageView undoMosaicButton;

    /**
     * Brush-size slider over 0.0 to 1.0, starting at and reset to 0.7.
     */
    private SeekBar sizeSlider;

    private LinearLayout mosaicMenuLayout;

    /**
     * Shows the paint manager's undo count over the undo button.
     */
    private BadgeView undoBadge;

    //
    // [private] paint
    //

    private PaintManager paintManager;

    /**
     * Image-type preset with sub-type 0; its "image" option is filled in later by the background
     * thread.
     */
    PaintPreset mosaicPaint;

    PaintPreset blurPaint;

    PaintPreset erasePaint;

    /**
     * Brush preview, recreated by newBrushSizeView on each show; refreshBrushSize only updates the
     * brush while it is non-null.
     */
    private PaintSizeView sizeView;

    /**
     * Created lazily on the first unverified stroke touch, and nulled again once it has been faded
     * out and removed.
     */
    private MagnifierView magnifierView;

    //
    // [private] logic
    //

    Image mosaicImage;

    /**
     * Blurred copy of the possibly downsized image; its bitmap backs blurPaint's "image" option.
     */
    Image blurImage;

    /**
     * Current brush mode, kept in step with the current preset by the click handler and read by
     * refreshButtons and paintManagerPathChanged.
     */
    private Mode mode;

    /**
     * Set once a path change happens in DEFAULT mode; read only by actionSendLog.
     */
    private boolean usedMosaic;

    /**
     * Set once a path change happens in BLUR mode; read only by actionSendLog.
     */
    private boolean usedBlur;

    //
    // @override
    //

    @Override
    protected void actionSendLog() {

        // Each flag logs its own event, so a session that used both brushes logs two events and an
        // erase-only session logs none.
        if (usedMosaic) {
            GlobalLog.logEvent("Mosaic", GlobalLog.getParam("Type", "Mosaic"));
        }

        if (usedBlur) {
            GlobalLog.logEvent("Mosaic", GlobalLog.getParam("Type", "Blur"));
        }
    }

    //
    // @constructor
    //

    public MosaicController(Context context, OnActionControllerListener onActionControllerListener, Adapter adapter) {

        super(context, onActionControllerListener, adapter);
        // Kept in a public field because the initialisers and brush-view helpers below read it.
        this.context = context;
    }

    /**
     * Label looked up from resources under the "mosaic" key.
     */
    public static String getActionName() {
        return GlobalResource.getString("mosaic");
    }

    //
    // @static
    //

    public static Image createProcessedImage(Context context, Image baseImage, HashMap<String,Object> baseOptions, HashMap<String,Object> options) {

        // Expects the "paintPaths" list that getActionOptions stores; the cast is unchecked.
        ArrayList<PaintPath> array = (ArrayList<PaintPath>)options.get("paintPaths");

        // Replays the recorded paths over the base image's bitmap at the base image's size to
        // produce the painted bitmap.
        Bitmap targetBitmap = PaintDrawer.paintedBitmap(array, baseImage.getSize(), baseImage.getBitmap(false));

        Image newImage = new Image(targetBitmap, false);
        newImage.recycleExternalBitmap(targetBitmap);
        return newImage;
    }

    //
    // @override
    //

    @Override
    public void initializedActionController() {

        // Base setup runs first; beforeImage, frameView, imageLayout and the layout rects are all
        // used below.
        super.initializedActionController();

        paintManager = new PaintManager(context);
        // The zoom layout class is registered before the next call creates the canvas.
        PaintCanvas.registerZoomLayoutClass(ZoomLayout.class);

        // Init paint canvas.
        paintManager.initWithCanvasImageView(getImageLayoutRect());
        // The canvas background is the full-size original bitmap, even when the brush sources come
        // from a downsized copy.
        paintManager.setBackgroundImage(beforeImage.getBitmap(false));
        // Zoom changes are routed to onZoomLayoutContentRectChanged so the brush size follows the
        // scale.
        paintManager.getCanvas().zoomLayout.addContentLayoutEventListener(this);

        // Init seek bar.
        initSeekBarLayout(context);
        // Must come after paintManager exists, because it ends with refreshUndoButton, which reads
        // the paint manager's undo count.
        initBottomMenuButtons(context);

        //
        // Using load filter thread.
        //

        Image baseImage = beforeImage;
        // Stays null when the image is within the limit, and baseImage is then beforeImage itself.
        Image resizeImage = null;

        int imageWidth = beforeImage.getWidth();
        int imageHeight = beforeImage.getHeight();

        // The test applies the limit to the longer side, and a square image uses the width branch;
        // with a limit of 2000, both 3000x1000 and 1000x3000 are resized, but 2000x2000 is not.
        if ((imageWidth >= imageHeight && imageWidth > PaintManager.getDefaultImageLimitLength())
            || (imageHeight > imageWidth && imageHeight > PaintManager.getDefaultImageLimitLength())) {

            // Target size bounded by PaintManager's default limit, from which the downsized
            // working copy is created.
            AGSize resizedSize = ImageLegacyEngine.getSizeForResizeWithMaximum(new AGSize(imageWidth, imageHeight), PaintManager.getDefaultImageLimitLength());

            resizeImage = ImageEngine.createResize(beforeImage, resizedSize);
            baseImage = resizeImage;
        }

        // Set paints. (Mosaic)
        mosaicPaint = new PaintPreset(PaintPreset.PaintPresetType.PAINT_TYPE_IMAGE);
        // Sub-types follow Mode.asInt, so the three presets carry 0, 1 and 2.
        mosaicPaint.setSubType(Mode.DEFAULT.asInt());

        blurPaint = new PaintPreset(PaintPreset.PaintPresetType.PAINT_TYPE_IMAGE);
        blurPaint.setSubType(Mode.BLUR.asInt());

        erasePaint = new PaintPreset(PaintPreset.PaintPresetType.PAINT_TYPE_ERASE);
        // Erase is a different preset type from the two image brushes.
        erasePaint.setSubType(Mode.ERASE.asInt());

        // Effectively final copy so the anonymous Runnable can capture it.
        Image finalBaseImage = baseImage;
        // Runs on a new thread and this method does not wait for it, so the presets get their
        // "image" options some time after initialisation returns.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // The mosaic is made from the working copy, which may be smaller than the canvas
                // background.
                mosaicImage = ImageEngine.createMosaic(finalBaseImage, SQUARE_LENGTH);
                HashMap<String, Bitmap> mosaicOptions = new HashMap<>();
                mosaicOptions.put("image", mosaicImage.getBitmap(false));
                mosaicPaint.setOptions(mosaicOptions);

                // Set paints. (Blur)
                double blurFactor = Math.sqrt(finalBaseImage.getWidth() * finalBaseImage.getHeight()) / (double) (RADIUS_VALUE);
                // The blur strength grows with image size; for example, a 1200x900 working copy
                // gives sqrt(1080000) ≈ 1039.2, divided by 30 ≈ 34.6, truncated to 34.
                blurImage = ImageEngine.createBlur(finalBaseImage, (int) blurFactor);

                HashMap<String, Bitmap> blurOptions = new HashMap<>();
                blurOptions.put("image", blurImage.getBitmap(false));
                blurPaint.setOptions(blurOptions);

                // Set paint. (Erase)
                HashMap<String, Bitmap> eraseOptions = new HashMap<>();
                Bitmap eraseBitmap = finalBaseImage.getBitmap(false);
                // A resized working copy is released just below, so its bitmap is copied first;
                // when the working image is beforeImage, its bitmap is shared directly.
                eraseOptions.put("image", finalBaseImage != beforeImage ? eraseBitmap.copy(eraseBitmap.getConfig(), false) : eraseBitmap);
                erasePaint.setOptions(eraseOptions);

                // Only the temporary resized image is released; beforeImage is left to the base
                // controller.
                if (finalBaseImage != beforeImage) {
                    finalBaseImage.release();
                }
            }
        }, AppThread.Type.NEW);

        // Init comparing action view.
        initTopBarCompareButton(context);

        // Set mosaic mode at first.
        mode = Mode.DEFAULT;

        // Set paint canvas default paint.
        paintManager.setCurrentPaint(mosaicPaint);
        // The listener is attached after the default preset is set, so path callbacks see mode
        // DEFAULT.
        paintManager.setOnPaintManagerListener(this);

        // Refresh default buttons .
        refreshButtons();

        // before Canvas
        int beforeCanvasIndex = frameView.indexOfChild(imageLayout);

        // Add paint canvas to frame view, right above the image layout.
        frameView.addView(paintManager.getCanvas(), beforeCanvasIndex + 1);

        // Hidden until didShow, which also hides the plain image layout underneath.
        paintManager.getCanvas().setVisibility(View.INVISIBLE);
    }

    @Override
    public void destroy() {
        // Guards against running the teardown twice; super.destroy runs either way.
        if (!destroyed) {

            stageLayout.removeView(paintManager.getCanvas());

            functionBar.removeView(mosaicMenuLayout);

            stageLayout.removeView(sizeView);
            // Nulling the preview makes refreshBrushSize skip the brush update from now on.
            sizeView = null;

            // The magnifier only exists while a guide is shown, so it is released only if present.
            if (magnifierView != null) {
                frameView.removeView(magnifierView);
                magnifierView.release();
                magnifierView = null;
            }

        }
        super.destroy();
    }

    @Override
    public ActionProcessingType getActionProcessingType() {
        return super.getActionProcessingType();
    }

    @Override
    public void willHide() {

        // Restores the plain image layout that didShow hid.
        imageLayout.setVisibility(RelativeLayout.VISIBLE);

        super.willHide();

        if (paintManager.getCanvas() != null) {
            stageLayout.removeView(paintManager.getCanvas());
        }
    }

    @Override
    public void didHide() {
        super.didHide();
    }

    @Override
    public void didShow() {
        super.didShow();

        // With the image layout hidden, the paint canvas, which carries its own background copy of
        // the image, is the only visible picture.
        imageLayout.setVisibility(RelativeLayout.INVISIBLE);

        // First point where the canvas becomes visible; it was added invisible during
        // initialisation.
        paintManager.getCanvas().setVisibility(RelativeLayout.VISIBLE);

        // Show brush size view with animated.
        showBrushSizeViewWithAnimated(true);
        // The preview flashes on open and then fades out, the same pattern used after each mode
        // switch.
        hideBrushSizeViewWithDelay(0.7f, true);
        // Pushes the slider value and the current zoom into the brush once the layout is on
        // screen.
        refreshBrushSize();
    }

    //
    // @override : has, use
    //

    @Override
    public boolean hasAction() {
        // Counts as an edit only while the paint manager holds at least one path.
        return paintManager.hasPath();
    }

    @Override
    public boolean useFunctionBar() {
        return true;
    }

    @Override
    public boolean useSeekBar() {
        return true;
    }

    //
    // @override : HashMap data access
    //

    @Override
    public HashMap<String, Object> getActionOptions() {

        HashMap<String, Object> options = new HashMap<String, Object>();
        // These paths are the input createProcessedImage reads back.
        options.put("paintPaths", paintManager.currentPaintPaths());
        return options;
    }

    //
    // @override : View access
    //

    @Override
    public int getSeekBarCount() { return 1; }

    @Override
    public int getFunctionBarViewButtonCount() {
        // Matches the four buttons created in initBottomMenuButtons.
        return 4;
    }

    @Override
    public AGSize getFunctionBarViewButtonSize() {
        // Buttons are 45 dp square.
        return new AGSize(GlobalResource.getPxInt(45.0f), GlobalResource.getPxInt(45.0f));
    }

    //
    // @override : event
    //

    private View.OnClickListener onClickListenerItem = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Tapping the already-selected mode button does nothing; refreshButtons never selects
            // the undo button, so undo always gets through.
            if (view.isSelected() == false) {
                if (view == gridMosaicButton) {

                    Log.v(TAG, "button type : gridMosaicButton");

                    // Change current paint mode with mosaic paint.
                    mode = Mode.DEFAULT;
                    paintManager.setCurrentPaint(mosaicPaint);

                    // Refresh default buttons .
                    refreshButtons();

                    // Show notice with animated.
                    showNotice(GlobalResource.getString("mosaic"), getNoticeMargin(), true, true);

                    // Show brush size view with animated.
                    showBrushSizeViewWithAnimated(true);
                    hideBrushSizeViewWithDelay(0.7f, true);
                } else if (view == blurMosaicButton) {

                    Log.v(TAG, "button type : blurMosaicButton");

                    // Change current paint mode with blur paint.
                    mode = Mode.BLUR;
                    paintManager.setCurrentPaint(blurPaint);

                    // Refresh default buttons .
                    refreshButtons();

                    // Show notice with animated.
                    showNotice(GlobalResource.getString("general_blur"), getNoticeMargin(), true, true);

                    // Show brush size view with animated.
                    showBrushSizeViewWithAnimated(true);
                    hideBrushSizeViewWithDelay(0.7f, true);
                } else if (view == eraseMosaicButton) {

                    Log.v(TAG, "button type : eraseMosaicButton");

                    // Change current paint mode with erase paint.
                    mode = Mode.ERASE;
                    paintManager.setCurrentPaint(erasePaint);

                    // Refresh default buttons .
                    refreshButtons();

                    // Show notice with animated.
                    showNotice(GlobalResource.getString("mosaic_erase"), getNoticeMargin(), true, true);

                    // Show brush size view with animated.
                    showBrushSizeViewWithAnimated(true);
                    hideBrushSizeViewWithDelay(0.7f, true);
                } else if (view == undoMosaicButton) {

                    Log.v(TAG, "button type : undo");

                    // prevClickedTime is stamped only after an undo completes. Tap 1 resets the
                    // count to 0 and undoes; tap 2 within 300 ms raises it to 1 and undoes; tap 3
                    // within 300 ms reaches 2 and opens the clear dialog without undoing.
                    if ((System.currentTimeMillis() - prevClickedTime) < 300) {
                        contClickCount++;
                        if (contClickCount >= 2) {
                            resetButton();
                            // Zeroing the timestamp makes the next tap start a fresh sequence.
                            prevClickedTime = 0;
                            return;
                        }
                    } else {
                        contClickCount = 0;
                    }

                    // Undo path.
                    paintManager.undoLastPathWithCompletion(new Runnable() {

                        @Override
                        public void run() {

                            // Show notice with animated.
                            showNotice(GlobalResource.getString("undo"), getNoticeMargin(), true, true);

                            // Refresh undo button.
                            refreshUndoButton();

                            // Stamped on completion, so the 300 ms window runs from when the undo
                            // finished, not from the tap.
                            prevClickedTime = System.currentTimeMillis();
                        }
                    });
                }
            }
        }
    };

    /**
     * Time of the last completed undo in milliseconds, or 0 when no rapid-tap sequence is running.
     */
    private long prevClickedTime = 0;

    /**
     * Number of consecutive undo taps that each came within 300 ms of the previous undo.
     */
    private int contClickCount = 0;

    private View.OnLongClickListener undoLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            // Returning true consumes the long press, so Android does not also deliver a click
            // that would undo.
            resetButton();
            return true;
        }
    };

    /**
     * Press-and-hold compare: hiding the canvas content view leaves only the canvas background,
     * the original image, until the finger lifts or the gesture is cancelled.
     */
    private View.OnTouchListener compareTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN :

                    v.setSelected(true);
                    paintManager.getCanvas().contentImageView.setVisibility(RelativeLayout.INVISIBLE);

                    showNoticeBefore();

                    break;
                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_CANCEL :

                    v.setSelected(false);
                    paintManager.getCanvas().contentImageView.setVisibility(RelativeLayout.VISIBLE);

                    Notice.hideAllNotice();

                    break;
            }
            // Consuming every event keeps the UP or CANCEL arriving so the content view is always
            // shown again.
            return true;
        }
    };

    //
    // @private : UI
    //

    private void initSeekBarLayout(final Context context) {

        Drawable on = GlobalResource.getDrawable(R.drawable.bar_on);
        Drawable off = GlobalResource.getDrawable(R.drawable.bar_off);
        Drawable thumb = GlobalResource.getDrawable(R.drawable.bar_but_size);

        // Get rect. (color)
        Rect colorRect = getSeekBarRectWithSeekBarPosition(0, getSeekBarCount());
        RelativeLayout.LayoutParams colorParams = new RelativeLayout.LayoutParams(colorRect.width(), colorRect.height());
        colorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Placed at the rect for slider slot 0 of the single slider.
        colorParams.setMargins(colorRect.left, colorRect.top, 0, 0);

        // Init seek bar view.
        sizeSlider = new SeekBar(context, 0.0f, 1.0f, 0.7f);

        // Add seek bar in array.
        addSeekBar(sizeSlider);

        sizeSlider.setThumb(thumb); // Setting seek bar thumb.
        sizeSlider.setThumbOffset(0); // Setting thumb offset.
        // Tag 1 identifies this as the only slider in the array.
        sizeSlider.setTag(1);
        sizeSlider.setProgressDrawable(on, off); // Setting seek bar drawable.
        sizeSlider.setLayoutParams(colorParams); // Setting seek bar layout parameters.

        // Set seek bar listener.
        sizeSlider.setOnEventListener(this);
    }

    private void initBottomMenuButtons(final Context context) {

        Integer[] iconButtons = {
                R.drawable.mosaic_mosaic_button,
                R.drawable.mosaic_blur_button,
                R.drawable.sub_erase_button,
                R.drawable.sub_undo_button,
        };

        // Rect.
        Rect buttonRect = getFunctionBarViewButtonRectAt(0);

        // Layout params.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonRect.width(), buttonRect.height());
        // Each button is placed by its function-bar slot rect; the slots run from 0 to 3 in button
        // order.
        buttonParams.setMargins(buttonRect.left, buttonRect.top, 0, 0);

        gridMosaicButton = new ImageView(context);
        // The mode buttons carry tags 1 to 3 and undo carries 4, in slot order.
        gridMosaicButton.setTag(1);
        gridMosaicButton.setLayoutParams(buttonParams);
        gridMosaicButton.setImageResource(iconButtons[0]);
        gridMosaicButton.setOnClickListener(onClickListenerItem);
        functionBarView.addView(gridMosaicButton);

        // Rect.
        Rect buttonRect2 = getFunctionBarViewButtonRectAt(1);

        // Layout params.
        RelativeLayout.LayoutParams buttonParams2 = new RelativeLayout.LayoutParams(buttonRect2.width(), buttonRect2.height());
        buttonParams2.setMargins(buttonRect2.left, buttonRect2.top, 0, 0);

        blurMosaicButton = new ImageView(context);
        blurMosaicButton.setTag(2);
        blurMosaicButton.setLayoutParams(buttonParams2);
        blurMosaicButton.setImageResource(iconButtons[1]);
        blurMosaicButton.setOnClickListener(onClickListenerItem);
        functionBarView.addView(blurMosaicButton);

        // Rect.
        Rect buttonRect3 = getFunctionBarViewButtonRectAt(2);

        // Layout params.
        RelativeLayout.LayoutParams buttonParams3 = new RelativeLayout.LayoutParams(buttonRect3.width(), buttonRect3.height());
        buttonParams3.setMargins(buttonRect3.left, buttonRect3.top, 0, 0);

        eraseMosaicButton = new ImageView(context);
        eraseMosaicButton.setTag(3);
        eraseMosaicButton.setLayoutParams(buttonParams3);
        eraseMosaicButton.setImageResource(iconButtons[2]);
        eraseMosaicButton.setOnClickListener(onClickListenerItem);
        functionBarView.addView(eraseMosaicButton);

        // Rect.
        Rect buttonRect4 = getFunctionBarViewButtonRectAt(3);

        // Setting relative layout which includes an undo button with badge view.
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(buttonRect4.width(), buttonRect4.height());
        // The undo button sits in its own layout at slot 3 so the badge can overlap it.
        linearLayoutParams.setMargins(buttonRect4.left, buttonRect4.top, 0, 0);

        RelativeLayout undoLayout = new RelativeLayout(context);
        undoLayout.setLayoutParams(linearLayoutParams);

        // Layout params.
        RelativeLayout.LayoutParams buttonParams4 = new RelativeLayout.LayoutParams(buttonRect4.width(), buttonRect4.height());

        undoMosaicButton = new ImageView(context);
        undoMosaicButton.setTag(4);
        undoMosaicButton.setLayoutParams(buttonParams4);
        undoMosaicButton.setImageResource(iconButtons[3]);
        undoMosaicButton.setOnClickListener(onClickListenerItem);
        undoMosaicButton.setOnLongClickListener(undoLongClickListener);
        undoLayout.addView(undoMosaicButton);

        // Badge is a 14x14 dp square from (25,6) to (39,20) inside the 45 dp button area.
        Rect badgeRect = new Rect(GlobalResource.getPxInt(25.0f), GlobalResource.getPxInt(6.0f), GlobalResource.getPxInt(39.0f), GlobalResource.getPxInt(20.0f));
        undoBadge = new BadgeView(context, badgeRect);
        undoBadge.setType(BadgeView.ViewType.BLACK_CIRCLE);
        // Added after the button, so it draws on top of it.
        undoLayout.addView(undoBadge);

        functionBarView.addView(undoLayout);

        // Refresh undo button.
        refreshUndoButton();
    }

    private void initTopBarCompareButton(final Context context) {

        // The compare button takes the top bar's right slot at 36 dp square.
        topBar.setRightButton(new ImageView(context),
                new AGSize(GlobalResource.getPxInt(36.0f), GlobalResource.getPxInt(36.0f)));

        topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
        // Uses a touch listener rather than a click so the compare lasts for as long as the finger
        // is down.
        topBar.rightButton.setOnTouchListener(compareTouchListener);
    }

    //
    // @private
    //

    private static void removeViewFromParent(final View target) {

        // Detaches only when the parent is a ViewGroup; a view with no parent is left alone.
        if (target.getParent() != null && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).removeView(target);
        }
    }

    private void refreshUndoButton() {

        // Refresh badge view count.
        undoBadge.setCount(paintManager.getUndoCount());

        // With nothing to undo the icon is tinted gray and the button is disabled; otherwise the
        // tint is cleared and the button re-enabled.
        if (undoBadge.count != 0) {

            undoMosaicButton.getDrawable().clearColorFilter();
            undoMosaicButton.setEnabled(true);
        } else {

            undoMosaicButton.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            undoMosaicButton.setEnabled(false);
        }
    }

    private void refreshButtons() {

        // Exactly one mode button is marked selected, which is also what makes its repeat taps
        // no-ops.
        if (mode == Mode.DEFAULT) {

            gridMosaicButton.setSelected(true);
            blurMosaicButton.setSelected(false);
            eraseMosaicButton.setSelected(false);
        } else if (mode == Mode.BLUR) {

            gridMosaicButton.setSelected(false);
            blurMosaicButton.setSelected(true);
            eraseMosaicButton.setSelected(false);
        } else if (mode == Mode.ERASE) {

            gridMosaicButton.setSelected(false);
            blurMosaicButton.setSelected(false);
            eraseMosaicButton.setSelected(true);
        }
    }

    /**
     * The brush layer size from the preview is scaled by the zoom, clamped to the zoom layout's
     * limits, relative to the minimum. For example, with min 0.5, max 4 and base 1.5, the scale is
     * 1.5 and the factor is 3; with base 6 it clamps to 4 and the factor is 8.
     */
    private void refreshBrushSize() {

        if (sizeView != null) {
            sizeView.setSizeRatio(sizeSliderRawValue());
        }

        // Refresh sizeSlider width limited zoom layout scale.
        float minScale = paintManager.getCanvas().zoomLayout.getMinimumBasedScale();
        float maxScale = paintManager.getCanvas().zoomLayout.getMaximumBasedScale();
        float baseScale = paintManager.getCanvas().zoomLayout.getBasedScale();
        float currentScale = 0;

        if (baseScale < minScale) {
            currentScale = minScale;
        } else if (baseScale > maxScale) {
            currentScale = maxScale;
        } else {
            currentScale = baseScale;
        }

        if (sizeView != null) {
            // Skipped when no preview exists, for example after destroy.
            paintManager.setBrushSize(sizeView.layerSize(), currentScale / minScale, sizeView);
        }
    }

    private float sizeSliderDisplayValue() {

        // Floor for the on-screen number; for example, a slider at 0.003 is shown as 0.01, which
        // is 1.
        float value = sizeSlider.getValue();
        if (value < 0.01f) {
            return 0.01f;
        } else {
            return value;
        }
    }

    private float sizeSliderRawValue() {

        // A higher floor for the actual brush, so a slider at 0.02 still displays 2 but paints at
        // ratio 0.05.
        float value = sizeSlider.getValue();
        if (value < 0.05f) {
            return 0.05f;
        } else {
            return value;
        }
    }

    private void newBrushSizeView(final Context context) {

        // Drops any earlier preview so that only one is ever attached to stageLayout.
        if (sizeView != null) {
            stageLayout.removeView(sizeView);
            sizeView = null;
        }

        int sizeViewWidth = 0;
        int sizeViewHeight = 0;

        // Phone and tablet take different dimension resources.
        if (GlobalFeature.getScreenType().isPhone()) {
            sizeViewWidth = (int)(context.getResources().getDimension(R.dimen.mosaic_paint_size_view_width));
            sizeViewHeight = (int)(context.getResources().getDimension(R.dimen.mosaic_paint_size_view_height));
        } else {
            sizeViewWidth = (int)(context.getResources().getDimension(R.dimen.mosaic_paint_size_view_width_tablet));
            sizeViewHeight = (int)(context.getResources().getDimension(R.dimen.mosaic_paint_size_view_height_tablet));
        }

        sizeView = new PaintSizeView(context, new Rect(0, 0, sizeViewWidth, sizeViewHeight));
        // Centred on the image layout rect.
        sizeView.setX(getImageLayoutRect().centerX() - sizeViewWidth / 2.0f);
        sizeView.setY(getImageLayoutRect().centerY() - sizeViewHeight / 2.0f);
        sizeView.setSizeRatio(sizeSliderRawValue());
        // Starts transparent; showBrushSizeViewWithAnimated either fades it in or sets it opaque.
        sizeView.setAlpha(0.0f);
        stageLayout.addView(sizeView);

        // A fresh preview immediately reapplies the brush size from its layer size.
        refreshBrushSize();
    }

    private void showBrushSizeViewWithAnimated(boolean animated) {

        // Every show rebuilds the preview, which also removes a faded-out one left behind by the
        // animated hide.
        newBrushSizeView(context);

        // Captured so the animation targets this view even if sizeView is replaced meanwhile.
        final PaintSizeView showSizeView = sizeView;

        if (animated) {
            GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Cubic);
            GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> targetViews, List<Animator> animators) {
                    targetViews.add(GlobalAnimator.getVVH(showSizeView,
                            GlobalAnimator.getAlphaHolder(1.0f)));
                    }
            }, new Runnable() {

                @Override
                public void run() {
                }
            }).start();
        } else {
            // Immediate full opacity, used while the slider is being dragged.
            showSizeView.setAlpha(1.0f);
        }
    }

    private void hideBrushSizeViewWithDelay(float duration, boolean animated) {

        // The captured view is the one faded even if sizeView is replaced later; the animated path
        // leaves it attached at alpha 0, and only the non-animated path detaches it.
        final PaintSizeView hideSizeView = sizeView;

        if (animated) {
            GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Linear);
            GlobalAnimator.animateViews(0.2f, duration, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> targetViews, List<Animator> animators) {
                    targetViews.add(GlobalAnimator.getVVH(hideSizeView,
                            GlobalAnimator.getAlphaHolder(0.0f)));
                }
            }, new Runnable() {

                @Override
                public void run() {
                }
            }).start();
        } else {
            hideSizeView.setAlpha(0);
            removeViewFromParent(hideSizeView);
        }
    }

    private void showGuideViewWithPoint(final PointF point) {

        // The first unverified touch creates the magnifier over the canvas's zoom, content and
        // background views and fades it in over 0.3 s; later touches only move it to the point.
        if (magnifierView == null) {

            magnifierView = new MagnifierView(context);

            frameView.addView(magnifierView);
            magnifierView.setAlpha(0.0f);
            magnifierView.willShowInView(paintManager.getCanvas().zoomLayout,
                    paintManager.getCanvas().contentImageView,
                    paintManager.getCanvas().backgroundImageView,
                    new PointF(point.x, point.y));

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> targetViews, List<Animator> animators) {
                    targetViews.add(GlobalAnimator.getVVH(magnifierView,
                            GlobalAnimator.getAlphaHolder(1.0f)));
                }
            }, new Runnable() {

                @Override
                public void run() {
                }
            }).start();
        } else {
            magnifierView.showAtPoint(point);
        }
    }

    private void hideGuideView() {

        // Fades out over 0.3 s and then removes and releases the magnifier; the completion checks
        // for null again because destroy may already have released it.
        if (magnifierView != null) {

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> targetViews, List<Animator> animators) {
                    targetViews.add(GlobalAnimator.getVVH(magnifierView,
                            GlobalAnimator.getAlphaHolder(0.0f)));
                }
            }, new Runnable() {

                @Override
                public void run() {

                    if (magnifierView != null) {
                        magnifierView.setVisibility(View.INVISIBLE);
                        frameView.removeView(magnifierView);
                        magnifierView.release();
                        magnifierView = null;
                    }
                }
            });
        }
    }

    private void resetButton() {

        // Confirmation before clearing; the cancel button has no action.
        AlertDialog.Builder dialogBuilder = GlobalControl.createDialog(GlobalResource.getString("clear_title"),
                GlobalResource.getString("clear_message"),
                false,
                GlobalResource.getString("ok"),
                GlobalResource.getString("cancel"),
                new Runnable() {

                    @Override
                    public void run() {

                        // Begin ignoring all interactive events.
                        GlobalInteraction.beginIgnoringAllEvents();

                        // Remove all tracks.
                        paintManager.clearLastPathWithCompletion(new Runnable() {

                            @Override
                            public void run() {

                                // Refresh undo button state.
                                refreshUndoButton();

                                // Show notice message.
                                showNotice(GlobalResource.getString("clear"), getNoticeMargin(), true, true);

                                // End ignoring all interactive events.
                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                }
                , null);

        // The dialog can only be closed with one of its buttons.
        dialogBuilder.setCancelable(false);
        GlobalControl.showCapitalizedDialog(dialogBuilder);
    }

    //
    // @delegate : OnSeekBarEventListener
    //

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, the preview is rebuilt fully opaque with no fade.
        showBrushSizeViewWithAnimated(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        hideAllNotice();
        // Lifting the finger clears the size notice and lets the preview fade out.
        hideBrushSizeViewWithDelay(0.7f, true);
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        // Show notice with animated.
        showNotice(GlobalResource.getString("reset"), getNoticeMargin(), getNoticeInsets(), true, true);

        // Reset.
        seekBar.setValue(0.7f);
        // Brush is reapplied after the slider returns to the 0.7 default.
        refreshBrushSize();

        // Show brush size view with animated.
        showBrushSizeViewWithAnimated(true);
        hideBrushSizeViewWithDelay(0.7f, true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float progress, int value, boolean done) {

        // Show notice with animated.
        float sizeSliderValue = sizeSliderDisplayValue();
        // Percentage shown to the user, for example 0.7 becomes 70.
        int sizeIntValue = (int)(sizeSliderValue * 100);

        // The display value is never below 0.01, so the "+" is always added, giving "<size label>
        // +70".
        showNotice(String.format("%1$s " + (sizeSliderValue > 0 ? "+" : "") + "%2$s", GlobalResource.getString("size"), String.valueOf(sizeIntValue)));
        // Each slider step also resizes the brush.
        refreshBrushSize();
    }

    //
    // @delegate : PaintManagerListener
    //

    @Override
    public void paintManagerCanvasTouchBegan(PaintManager manager, MotionEvent event) {

    }

    @Override
    public void paintManagerCanvasTouchMoved(PaintManager manager, MotionEvent event) {
    }

    @Override
    public void paintManagerCanvasTouchDrawn(PaintManager manager, MotionEvent touchEvent, boolean isVerified) {

        // Unverified touches show or move the magnifier at the touch point, and a verified one
        // fades it out.
        if (isVerified == false) {
            showGuideViewWithPoint(new PointF(touchEvent.getX(), touchEvent.getY()));
        } else {
            hideGuideView();
        }
    }

    @Override
    public void paintManagerCanvasTouchFinalized(PaintManager manager, MotionEvent event, boolean isVerified) {
    }


    /**
     * Any path change refreshes the undo badge and flags the current brush for logging; ERASE sets
     * neither flag.
     */
    @Override
    public void paintManagerPathChanged(PaintManager manager) {

        // Refresh undo button.
        refreshUndoButton();

        // Log.
        if (mode == Mode.DEFAULT) {
            usedMosaic = true;
        }

        // Log.
        if (mode == Mode.BLUR) {
            usedBlur = true;
        }
    }

    //
    // @delegate : OnZoomLayoutContentEventListener
    //
    @Override
    public void onZoomLayoutContentRectChanged(AGRectF newRect) {
        // Zooming changes the clamped scale, so the brush size is recomputed.
        refreshBrushSize();
    }

}
