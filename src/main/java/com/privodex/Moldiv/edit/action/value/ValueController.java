/*
 * Base for single-purpose image adjustments driven by one or more sliders; subclasses supply the
 * slider names, thumb images, ranges and a static createProcessedImage.
 * initializedActionController builds one SeekBar per name, then takes one of two paths. By default
 * it starts a worker thread that re-renders from the current slider values; otherwise it builds a
 * pre-processed image once and shows it in an overlay whose alpha follows the slider. Slider
 * events feed a shared tasks list guarded by synchronized blocks, which the worker drains, posting
 * finished bitmaps to the main thread. Cancel, OK and willHide stop the worker, hide or remove the
 * overlay, and release images.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.ActionControllerInvoker;
import com.privodex.aimg.engine.Image;
import com.privodex.app.AppThread;
import com.privodex.ui.SeekBar;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ValueController extends ActionController implements SeekBar.OnEventListener {
    private static final String TAG = ValueController.class.getSimpleName();

    // Member Variables
    // ----------------------------------------------------------------------------
    protected Thread valueThread;
    /**
     * Queue of option snapshots added by slider callbacks and consumed by the worker; every access
     * goes through synchronized (tasks) except the size checks in the worker loop.
     */
    protected ArrayList<HashMap<String, Object>> tasks = new ArrayList<HashMap<String, Object>>();
    /**
     * Volatile so that a cancel from the main thread is seen at the worker loop's next check; once
     * set, nothing here clears it.
     */
    protected volatile boolean valueThreadCancelled;

    protected ImageView preProcessedImageView;
    protected Image preProcessedImage;

    protected ValueControllerType type;
    /**
     * False while the user drags a slider in worker mode, which makes the worker render from
     * beforeSmallImage; set to true on release or reset so the next render uses the full
     * beforeImage.
     */
    protected boolean isApplied = false;

    /**
     * True while the asynchronous pre-process build runs; SharpenController polls it from another
     * thread.
     */
    protected boolean preProcessing;

    /**
     * Chooses the rendering strategy: PreProcessAsync and PreProcessSync both build one overlay
     * image, the first on a background thread, while ValueThread re-renders on each change.
     */
    public enum ValueControllerType {
        ValueControllerTypePreProcessAsync,
        ValueControllerTypePreProcessSync,
        ValueControllerTypeValueThread,
    };

    // Class: Constructor & Override
    // ----------------------------------------------------------------------------
    public ValueController(Context context, OnActionControllerListener onActionControllerListener, Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    // Class: Static Methods
    // ----------------------------------------------------------------------------
    public static String getActionName() {
        return GlobalResource.getString("Adjustment");
    }

    // Instance: Member Methods
    // ----------------------------------------------------------------------------
    private String adjustSeekBarTitleWithTag(int tag) {
        // Tags are index + 20000, so tag 20001 maps back to seekBarNames()[1]; a tag outside the
        // name range throws ArrayIndexOutOfBoundsException.
        return seekBarNames()[tag - adjustmentSeekBarDefaultTag()];
    }

    private int adjustmentSeekBarDefaultTag() {
        return 20000;
    }

    private int adjustmentSeekBarTagWithInt(int i) {
        return i + adjustmentSeekBarDefaultTag();
    }

    private int seekBarCount() {
        return seekBarNames().length;
    }

    private String seekBarTitle(SeekBar seekBar) {
        String tag = adjustSeekBarTitleWithTag((Integer)seekBar.getTag());

        // Known names map to explicit resource keys; any other name is lowercased with the ENGLISH
        // locale, so VIBRANCE looks up vibrance and SHARPEN looks up sharpen.
        if (tag.equals("HUE")) {
            return GlobalResource.getString("color_hue");
        } else if (tag.equals("SATURATION")) {
            return GlobalResource.getString("color_saturation");
        } else if (tag.equals("BRIGHTNESS")) {
            return GlobalResource.getString("exposure_brightness");
        } else if (tag.equals("CONTRAST")) {
            return GlobalResource.getString("exposure_contrast");
        } else if (tag.equals("COLOR_TEMP")) {
            return GlobalResource.getString("white_balance_color_temp");
        } else if (tag.equals("TINT")) {
            return GlobalResource.getString("white_balance_tint");
        } else if (tag.equals("HIGHLIGHT_AREA")) {
            return GlobalResource.getString("highlights_shadows_highlights");
        } else if (tag.equals("SHADOW_AREA")) {
            return GlobalResource.getString("highlights_shadows_shadows");
        } else if (tag.equals("SMOOTH")) {
            return GlobalResource.getString("general_blur");
        } else {
            return GlobalResource.getString(tag.toLowerCase(Locale.ENGLISH));
        }
    }

    // Worker Thread Methods
    // ----------------------------------------------------------------------------
    private void valueThread() {
        // sleep 0.001sec
        try {
            // Each pass sleeps 0.001 seconds at the bottom, so an empty queue costs a short poll
            // rather than a blocking wait; an exception ends the loop and is only logged.
            while (!valueThreadCancelled) {

                if (tasks.size() != 0) {
                    HashMap<String, Object> task = new HashMap<>();
                    synchronized (tasks) {
                        if (tasks.size() != 0) {
                            // Trims entries from the front under the lock before taking the front
                            // entry, so a burst of queued changes leads to fewer renders.
                            for (int i = 0; i < tasks.size() - 1; i++) {
                                tasks.remove(0);
                            }
                            task = tasks.get(0);
                        }
                    }

                    if (task != null) {
                        Image processedImage = null;
                        // The render reads getActionOptions(), the slider values at this moment,
                        // rather than the queued map; during a drag it uses beforeSmallImage, and
                        // after release the full beforeImage.
                        if (isApplied) {
                            processedImage = ActionControllerInvoker.createProcessedImage(
                                    getClass(),
                                    context,
                                    beforeImage,
                                    getActionInformation(),
                                    getActionOptions());
                        } else {
                            processedImage = ActionControllerInvoker.createProcessedImage(
                                    getClass(),
                                    context,
                                    beforeSmallImage,
                                    getActionInformation(),
                                    getActionOptions());
                        }

                        // If the controller was destroyed or cancelled during the render, the
                        // image is released here instead of being shown.
                        if (destroyed || valueThreadCancelled) {
                            processedImage.release();
                        } else {
                            final Image targetImage = processedImage;
                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the main thread, because a cancel or
                                    // destroy can land between posting and running; the image is
                                    // released on every path.
                                    if (destroyed || valueThreadCancelled) {
                                        targetImage.release();
                                        return;
                                    }
                                    Bitmap preBitmap = targetImage.getBitmap(true);
                                    imageLayout.setImageBitmap(preBitmap);
                                    targetImage.release();
                                }
                            });
                        }
                    }

                    synchronized (tasks) {
                        // Removes the entry this pass handled in a second lock, so changes queued
                        // meanwhile wait for the next pass.
                        tasks.remove(0);
                    }

                }

                AppThread.sleepCurrentThreadUnException(0.001f);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e);
        } finally {
            Log.i(TAG, "Thread is dead");
        }
    }

    /**
     * The default pre-process render uses the current slider options on the full beforeImage;
     * SharpenController replaces it to render at full strength.
     */
    protected void initPreProcessedImage() {
        preProcessedImage = ActionControllerInvoker.createProcessedImage(getClass(), context, beforeImage, getActionInformation(), getActionOptions());
    }

    public void cancelValueThread() {
        valueThreadCancelled = true;
    }

    // Instance: Override Methods
    // -------------------------------------------------------------------------------
    @Override
    public void initializedActionController() {
        super.initializedActionController();

        // Runs first because type decides below whether a worker thread or an overlay view is set
        // up.
        initAdjustmentType();

        // Ready: Initializing
        topBar.setRightButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(39), GlobalResource.getPxInt(39)));
        // The top-right button becomes a press-and-hold compare control, handled by
        // topRightButtonTouchListener.
        topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
        topBar.rightButton.setOnTouchListener(topRightButtonTouchListener);
        for (int i = 0; i < seekBarCount(); i++) {
            Drawable progressDrawable = getSeekBarProgressDrawable(i);
            Drawable backgroundDrawable = getSeekBarBackgroundDrawable(i);
            // Each slider's rect comes from its index and the total count; the drawables are sized
            // to its height, and the thumb is a square of that height.
            Rect rect = getSeekBarRectWithSeekBarPosition(i, seekBarCount());

            if (progressDrawable != null) {
                progressDrawable.setBounds(0, 0, progressDrawable.getIntrinsicWidth(), rect.height());
            }

            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(0, 0, backgroundDrawable.getIntrinsicWidth(), rect.height());
            }

            Drawable thumbDrawable = GlobalResource.getDrawable(seekBarThumbImageNames()[i]);
            thumbDrawable.setBounds(0, 0, rect.height(), rect.height());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(rect.left, rect.top, 0, 0);

            // Created with range 0 to 1; initSeekBarDetails later resets range and value per
            // subclass, and the tag index + 20000 links the bar back to its name.
            SeekBar seekBar = new SeekBar(context, 0, 1, 0);
            addSeekBar(seekBar);
            seekBar.setThumb(thumbDrawable);
            seekBar.setThumbOffset(0);
            seekBar.setTag(adjustmentSeekBarTagWithInt(i));
            seekBar.setProgressDrawable(progressDrawable, backgroundDrawable);
            seekBar.setLayoutParams(params);
            seekBar.setOnEventListener(this);
        }

        // Check: Adjustment Type
        if (type == ValueControllerType.ValueControllerTypeValueThread) {

            // Worker mode: one thread runs valueThread() until cancelValueThread() or an exception
            // ends it.
            valueThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    valueThread();
                }
            });

            valueThread.start();

        } else {

            preProcessedImageView = new ImageView(context);
            imageLayout.contentLayout.addView(preProcessedImageView);

            if (type == ValueControllerType.ValueControllerTypePreProcessAsync) {

                // All input is ignored until the background build finishes and posts
                // endIgnoringAllEvents back to the main thread, so sliders cannot move before the
                // overlay image exists.
                GlobalInteraction.beginIgnoringAllEvents();

                preProcessing = true;
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        initPreProcessedImage();

                        preProcessing = false;
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                }, AppThread.Type.NEW);

            } else {
                // Sync mode builds the overlay image directly on the calling thread.
                initPreProcessedImage();
            }
        }

        shownBottomBar = true;
        // Must come after the loop above, since subclasses index into seekBars.
        initSeekBarDetails();
    }

    @Override
    public void didShow() {

        if (type == ValueControllerType.ValueControllerTypePreProcessAsync) {
            // Only the async mode stretches the overlay view to fill its parent before the base
            // class shows it.
            preProcessedImageView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
        }

        super.didShow();
    }

    @Override
    protected void actionDidCancel() {
        if (type == ValueControllerType.ValueControllerTypeValueThread) {
            cancelValueThread();
            // Cancelling in worker mode stops the thread and puts the untouched beforeImage back,
            // discarding any rendered preview.
            imageLayout.setImageBitmap(beforeImage.getBitmap(false));
        }

        super.actionDidCancel();
    }

    @Override
    protected void actionDidOK() {
        // With every slider at 0 nothing changed, so OK behaves exactly like cancel; for example,
        // FADE left at 0 makes hasAction false and actionDidCancel runs.
        if (hasAction()) {

            Log.e(TAG, "actionDidOK");

            if (type == ValueControllerType.ValueControllerTypeValueThread) {
                cancelValueThread();
            } else {
                // In pre-process modes the overlay is hidden before the base class finishes the
                // OK.
                preProcessedImageView.setVisibility(View.INVISIBLE);
            }

            super.actionDidOK();

        } else {
            actionDidCancel();
        }
    }

    @Override
    public void willHide() {
        super.willHide();

        // The null checks cover worker mode, where no overlay view or pre-processed image is ever
        // created.
        if (preProcessedImageView != null) {
            imageLayout.contentLayout.removeView(preProcessedImageView);
        }

        if (preProcessedImage != null) {
            preProcessedImage.release();
        }
    }

    @Override
    public boolean hasAction() {
        boolean hasAction = false;
        for (int i = 0; i < seekBars.size(); i++) {
            // Compares with 0 rather than with seekBarInitValues(); the subclasses shown all start
            // at 0.
            hasAction |= ((SeekBar)seekBars.get(i)).getValue() != 0;
        }
        return hasAction;
    }

    @Override
    public int getSeekBarCount() {
        return seekBarCount();
    }

    @Override
    public HashMap<String, Object> getActionOptions() {
        HashMap<String, Object> options = new HashMap<>();

        // Keys are the slider names, so for the highlights and shadows controller the map holds
        // HIGHLIGHT_AREA and SHADOW_AREA with their float values, which its createProcessedImage
        // reads back.
        for (int i = 0; i < seekBars.size(); i++) {
            SeekBar seekBar = (SeekBar)seekBars.get(i);
            int tag = (Integer)seekBar.getTag();
            options.put(adjustSeekBarTitleWithTag(tag), seekBar.getValue());
        }

        return options;
    }

    protected Drawable getSeekBarProgressDrawable(int index) {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable(int index) {
        return GlobalResource.getDrawable("bar_off");
    }

    private View.OnTouchListener topRightButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes ACTION_DOWN, so Android keeps delivering the matching UP or
            // CANCEL, which restores the edited view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setSelected(true);
                    showBeforeImage();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setSelected(false);
                    hideBeforeImage();
                    break;
            }

            return true;
        }
    };

    protected void showBeforeImage() {
        onBeforeShowBitmap();
        // In async mode the overlay sits above the base image, so it is hidden while the original
        // is shown and made visible again on release.
        if (type == ValueControllerType.ValueControllerTypePreProcessAsync) {
            preProcessedImageView.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideBeforeImage() {
        onBeforeHideBitmap();
        if (type == ValueControllerType.ValueControllerTypePreProcessAsync) {
            preProcessedImageView.setVisibility(View.VISIBLE);
        }
    }

    // Protected Override Methods
    // ----------------------------------------------------------------------------
    protected String[] seekBarNames() { return new String[]{"Adjustment"}; }
    protected String[] seekBarThumbImageNames() { return new String[]{"bar_but_off2"}; }
    protected float[] seekBarInitValues() { return new float[]{0.0f}; }

    /**
     * Worker mode is the default; SharpenController overrides this to choose PreProcessAsync.
     */
    protected void initAdjustmentType() {
        type = ValueControllerType.ValueControllerTypeValueThread;
    }

    protected void initSeekBarDetails() {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a drag switches the worker to renders from beforeSmallImage.
        if (type == ValueControllerType.ValueControllerTypeValueThread) {
            isApplied = false;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
        // Releasing the slider sets isApplied and queues one more task, so the worker does a final
        // render on the full beforeImage; in overlay modes the slider value becomes the alpha
        // directly.
        isApplied = true;

        if (type == ValueControllerType.ValueControllerTypeValueThread) {
            synchronized (tasks) {
                tasks.add(getActionOptions());
            }
        } else {
            preProcessedImageView.setAlpha(seekBar.getValue());
        }

        Notice.hideAllNotice();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float valueForActionController, int valueForView, boolean done) {
        if (type == ValueControllerType.ValueControllerTypeValueThread) {
            // During a drag each change queues a snapshot; after release or reset isApplied stays
            // true, so further progress events queue nothing until the next drag starts.
            if (!isApplied) {
                synchronized (tasks) {
                    tasks.add(getActionOptions());
                }
            }
        } else {
            preProcessedImageView.setAlpha(seekBar.getValue());
        }

        // Positive values get an explicit plus sign: 25 shows as the title then +25, -10 as the
        // title then -10, and 0 with no sign.
        showNotice(String.format("%1$s " + (valueForView > 0 ? "+" : "") + "%2$s", seekBarTitle(seekBar), String.valueOf(valueForView)));
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        isApplied = true;
        // Resets to this slider's entry in seekBarInitValues(), found by subtracting 20000 from
        // its tag; in worker mode a full-size render is then queued.
        seekBar.setValue(seekBarInitValues()[(Integer)seekBar.getTag() - adjustmentSeekBarDefaultTag()]);

        if (type == ValueControllerType.ValueControllerTypeValueThread) {
            synchronized (tasks) {
                tasks.add(getActionOptions());
            }
        } else {
            preProcessedImageView.setAlpha(seekBar.getValue());
        }

        showNotice(GlobalResource.getString("reset"), getNoticeMargin(), getNoticeInsets(), true, true);
    }
}
