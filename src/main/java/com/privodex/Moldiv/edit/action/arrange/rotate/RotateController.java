/*
 * Runs the rotate, straighten and flip editing step. initializedActionController builds a function
 * bar of five buttons and a dial picker. didShow lays a StraightenLayout over the stage, and the
 * buttons and dial feed their input to it. getActionOptions, hasAction and actionSendLog read its
 * applied values, so they and the listeners depend on didShow having run first.
 * createProcessedImage turns an options map into a new image: it straightens first, then rotates
 * by quarter turns, then flips, releasing each intermediate image as it goes.
 */
package com.privodex.Moldiv.edit.action.arrange.rotate;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.app.AppThread;
import com.privodex.ui.DialPicker;
import com.privodex.ui.Notice;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.straighten.StraightenLayout;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.FormatUtil;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RotateController extends ActionController {

    public static String TAG = "RotateController";

    /**
     * Created in didShow and null before it; released and removed from the stage in destroy.
     */
    private StraightenLayout straightenLayout;
    private DialPicker straightenDialPicker;

    /**
     * Pending delay that applies the dial value after a drag ends; a new touch cancels it.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Label inside the notice shown while the dial is dragged; null means the next value change
     * shows a new notice.
     */
    private TextLabel noticeTextLabel;

    public RotateController(Context context, OnActionControllerListener listener, Adapter actionListener) {
        super(context, listener, actionListener);
    }

    public static String getActionName() {
        return GlobalResource.getString("rotate");
    }


    /**
     * Searches the direct children and, one level down, the children of any RelativeLayout. It
     * compares exact classes, so a subclass of TextLabel or RelativeLayout is not matched; it
     * returns null when nothing matches.
     */
    private TextLabel getTextLabelFromNoticeView(ViewGroup noticeView) {
        for (int n = 0; n < noticeView.getChildCount(); n++) {
            View view = noticeView.getChildAt(n);
            if (view.getClass() == TextLabel.class) {
                if (view.getClass() == TextLabel.class) {
                    return (TextLabel) view;
                }
            } else if (view.getClass() == RelativeLayout.class) {
                ViewGroup subView = (RelativeLayout) view;
                for (int m = 0; m < subView.getChildCount(); m++) {
                    View subView2 = subView.getChildAt(m);
                    if (subView2.getClass() == TextLabel.class) {
                        return (TextLabel) subView2;
                    }
                }
            }
        }

        return null;
    }

    // MARK: - Get option value methods
    public static Image createProcessedImage(Context context, Image resourceImage, HashMap<String, Object> extraOption, HashMap<String, Object> options) {

        // Each key must be present with a Float, Integer or Boolean value as cast here; a missing
        // key fails on unboxing and a wrong type fails on the cast.
        float straightenDegree = (float) options.get("StraightenDegree");
        float straightenScale = (float) options.get("StraightenScale");

        int rotate = (int) options.get("Rotate");
        boolean flipH = (boolean) options.get("FlipH");
        boolean flipV = (boolean) options.get("FlipV");

        // The extra retain lets every step use the same release-previous pattern: the first
        // release drops only this extra reference and leaves the caller's hold on the source
        // untouched.
        resourceImage.retain();
        Image preImage = resourceImage;

        // Straighten image
        if (straightenDegree != 0f) {
            // The reciprocal of the stored scale is passed, so a scale of 1.25 becomes 0.8.
            Image straightenImage = ImageEngine.createStraighten(preImage, straightenDegree, 1f / straightenScale);
            preImage.release();
            preImage = straightenImage;
        }

        // Rotate image
        if (rotate != 0) {
            Image rotateImage = ImageEngine.createRotate(preImage, rotate);
            preImage.release();
            preImage = rotateImage;
        }

        // Flip image
        if (flipH || flipV) {
            Image flipImage = ImageEngine.createFlip(preImage, flipH, flipV);
            preImage.release();
            preImage = flipImage;
        }

        // No change was applied: return a copy instead of the retained source
        if (preImage == resourceImage) {
            preImage.release();
            preImage = resourceImage.copy();
        }

        return preImage;
    }


    @Override
    public HashMap<String, Object> getActionOptions() {

        float preStraightenDegree = straightenLayout.getApplyStraightenDegree();
        float preStraightenScale = straightenLayout.getApplyStraightenScale();
        int preRotate = straightenLayout.getApplyRotateValue();
        boolean preFlipH = straightenLayout.getApplyFlipH();
        boolean preFlipV = straightenLayout.getApplyFlipV();

        HashMap<String, Object> options = new HashMap<String, Object>();

        options.put("StraightenDegree", preStraightenDegree);
        options.put("StraightenScale", preStraightenScale);

        options.put("Rotate", preRotate);
        options.put("FlipH", preFlipH);
        options.put("FlipV", preFlipV);

        // For quarter turns the inherited bitmapSize is swapped, so 4000x3000 becomes 3000x4000.
        // The swap happens on every call with 90 or 270, and a second call returns it to the first
        // orientation.
        if (preRotate == 90 || preRotate == 270) {
            bitmapSize = new AGSize(bitmapSize.height, bitmapSize.width);
        }

        return options;
    }


    // MARK: - View methods
    @Override
    public void initializedActionController() {

        super.initializedActionController();

        // Initialize bottom menu UI
        initBottomMenuButtons(context);
        initDialPickerView(context);
    }

    private void initBottomMenuButtons(Context context) {

        // The array order matches the button index, which also selects the StraightenType in the
        // loop below, so reordering one without the other mislabels the buttons.
        Integer[] drawableArray = new Integer[] {
                R.drawable.rotate_reset_switch,             // Reset
                R.drawable.rotate_left_switch,         // Rotate Left
                R.drawable.rotate_right_switch,        // Rotate Right
                R.drawable.rotate_horizon_switch,           // Flip H
                R.drawable.rotate_vertical_switch,          // Flip V
        };

        // The count of 5 matches getFunctionBarViewButtonCount and the length of drawableArray.
        for (int n = 0; n < 5; n++) {

            Rect buttonRect = getFunctionBarViewButtonRectAt(n);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonRect.width(), buttonRect.height());
            layoutParams.setMargins(buttonRect.left, buttonRect.top, 0, 0);

            ImageView menuButton = new ImageView(context);
            // itemClickListener reads this tag to decide the action; the id is simply the index.
            menuButton.setTag(StraightenLayout.StraightenType.getStraightenType(n));
            menuButton.setId(n);
            menuButton.setLayoutParams(layoutParams);
            menuButton.setImageResource(drawableArray[n]);
            menuButton.setOnClickListener(itemClickListener);
            functionBarView.addView(menuButton);
        }
    }

    private void initDialPickerView(Context context) {

        // The dial fills the control bar's height and wraps its width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getControlBarHeight());

        straightenDialPicker = new DialPicker(context);
        straightenDialPicker.setLayoutParams(layoutParams);
        straightenDialPicker.setOnValueChangeListener(valueChangeListener);
        straightenDialPicker.setLimitEnabled(false);
        controlBar.addView(straightenDialPicker);
    }


    // MARK: - Override custom methods
    @Override
    public void didShow() {
        super.didShow();

        // The clip bounds start as imageLayout's rectangle in its parent and are shrunk by the
        // base padding on both sides. For example, a width of 1000 with a padding width of 20
        // leaves 960.
        RectF originRect = PositionUtil.getRectFOnParent(imageLayout);
        RectF clipBoundsRect = new RectF(originRect);

        RectF boundsRect = imageLayout.getContentParentRect();

        // inset clip bounds for straighten
        clipBoundsRect.inset(imageLayout.getBasePadding().width, imageLayout.getBasePadding().height);

        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentMarginParams(boundsRect);
        straightenLayout = new StraightenLayout(context, clipBoundsRect, boundsRect);
        straightenLayout.setLayoutParams(layoutParams);
        straightenLayout.setStraightenImageView(context, beforeImage.getBitmap(false));
        // Clipping uses the layout's own coordinates, starting at 0,0 and sized to boundsRect.
        straightenLayout.setClipBounds(new Rect(0, 0, (int) boundsRect.width(), (int) boundsRect.height()));
        // Inserted just above imageLayout so it draws over it; hiding the image view below leaves
        // only the overlay visible.
        stageLayout.addView(straightenLayout, stageLayout.indexOfChild(imageLayout) + 1);

        imageLayout.imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void willShow() {
        super.willShow();
    }

    @Override
    public void willHide() {
        super.willHide();

        // Only the visibility is swapped back; the overlay stays attached until destroy.
        straightenLayout.setVisibility(View.INVISIBLE);
        imageLayout.imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // The layout's resources are released before it leaves the stage.
        straightenLayout.release();
        stageLayout.removeView(straightenLayout);
        controlBar.removeView(straightenDialPicker);

        super.destroy();
    }

    @Override
    public int getFunctionBarViewButtonCount() {
        return 5;
    }

    @Override
    public AGSize getFunctionBarViewButtonSize() {
        return new AGSize(GlobalResource.getPxInt(45), GlobalResource.getPxInt(45));
    }

    @Override
    public int getControlBarHeight() {
        return GlobalResource.getPxInt(55);
    }

    @Override
    public int getSeekBarCount() {
        return 1;
    }

    @Override
    public boolean useControlBar() {
        return true;
    }

    @Override
    public boolean useFunctionBar() {
        return true;
    }


    @Override
    public boolean hasAction() {

        float straightenDegree = straightenLayout.getApplyStraightenDegree();
        int rotate = straightenLayout.getApplyRotateValue();
        boolean flipH = straightenLayout.getApplyFlipH();
        boolean flipV = straightenLayout.getApplyFlipV();

        // The straighten scale is not checked; only the degree, quarter-turn value and flips count
        // as a change.
        if (straightenDegree == 0 && rotate == 0 && !flipH && !flipV) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void actionDidOK() {
        if (hasAction()) {

            // For 90 and 270 the target size is swapped before the parent handles OK, so it sees
            // the rotated dimensions.
            if ((straightenLayout.getApplyRotateValue() % 180) == 90) {
                originalTargetSize = new AGSize(originalTargetSize.height, originalTargetSize.width);
            }

            super.actionDidOK();

        } else {
            // With nothing changed, OK behaves as cancel.
            actionDidCancel();
        }
    }

    @Override
    protected void actionDidCancel() {
        super.actionDidCancel();
    }

    @Override
    protected void actionDidOKSendEventWithOptions(HashMap options) {
        super.actionDidOKSendEventWithOptions(options);
    }

    @Override
    protected void actionSendLog() {

        // One event is logged for each kind of change, so a single confirm can log up to four
        // events.
        if (straightenLayout.getApplyStraightenDegree() != 0) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParam("Rotate", "Straighten"));
        }

        if (straightenLayout.getApplyRotateValue() != 0) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParam("Rotate", "Angle"));
        }

        if (straightenLayout.getApplyFlipH()) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParam("Rotate", "HorizontalFlip"));
        }

        if (straightenLayout.getApplyFlipV()) {
            GlobalLog.logEvent("Adjustment", GlobalLog.getParam("Rotate", "VerticalFlip"));
        }
    }

    // MARK: - Control bar touch event handle methods
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            StraightenLayout.StraightenType straightenType = (StraightenLayout.StraightenType) view.getTag();

            // Reset also zeroes the dial before the layout applies the reset itself.
            if (straightenType == StraightenLayout.StraightenType.Reset) {
                straightenDialPicker.resetValues(true);
            }

            straightenLayout.itemListClickAction(straightenType);
        }
    };

    private DialPicker.OnDialPickerChangeListener valueChangeListener = new DialPicker.OnDialPickerChangeListener() {

        @Override
        public void onStartTrackingTouch(DialPicker dialPicker, boolean isReset) {

            // A new touch cancels any pending delayed apply, so the value from an earlier release
            // is not applied after this drag has begun.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            straightenLayout.setValueChangeBegin(isReset);

            // Reset blocks all input until onStopTrackingTouch with isReset calls
            // endIgnoringAllEvents, so the two calls must stay paired.
            if (isReset) {
                GlobalInteraction.beginIgnoringAllEvents();

                final String noticeMessage = GlobalResource.getString("reset");

                showNotice(noticeMessage, getNoticeMargin(), getNoticeInsets(), true, true);
            }
        }

        @Override
        public void onStopTrackingTouch(DialPicker dialPicker, final float value, boolean isReset) {

            // A reset applies its value at once and drops the label reference, without any delay.
            if (isReset) {
                straightenLayout.setValueChangeEnd(value);
                noticeTextLabel = null;
                GlobalInteraction.endIgnoringAllEvents();

            } else {
                // Otherwise the final value is applied 180 ms later. The TimerTask runs on the
                // Timer's thread, so the work is posted to the main thread before any view is
                // touched.
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                straightenLayout.setValueChangeEnd(value);

                                String btnString = GlobalResource.getString("general_straighten");
                                // The plus flag always writes a sign, so 5 gives "+5.0" and -3
                                // gives "-3.0".
                                String valueString = String.format("%+.1f", value);
                                String unitString = "°";

                                String message = String.format("%s %s%s", btnString, valueString, unitString);

                                // The label gets the final text, then its reference is cleared so
                                // the next drag opens a fresh notice, and all notices are hidden.
                                if (noticeTextLabel != null) {
                                    noticeTextLabel.setText(message);
                                }

                                noticeTextLabel = null;

                                // Hide previous message
                                Notice.hideAllNotice();

                                // Cancelling after the task has run ends the Timer's thread;
                                // clearing the field tells onStartTrackingTouch that nothing is
                                // pending.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                        });
                    }
                };

                // The delay is 180 milliseconds.
                timer.schedule(timerTask, 180);

            }
        }

        @Override
        public void onValueChanged(DialPicker dialPicker, final float value, boolean isReset) {

            // The layout follows every value, reset or not; the notice text is updated only for
            // changes that are not resets.
            straightenLayout.setValueChange(value);

            if (!isReset) {

                final String btnString = GlobalResource.getString("general_straighten");
                String valueString = FormatUtil.getStringForAdditionalFormat(value, FormatUtil.Type.DEGREE);

                final String message = String.format("%s %s", btnString, valueString);

                // The first change of a drag shows a notice that does not hide itself and is not
                // animated, and keeps its label; later changes only rewrite that label's text.
                if (noticeTextLabel == null) {
                    HashMap<String, Object> noticeOptions = new HashMap<String, Object>();
                    noticeOptions.put("margin", getNoticeMargin());
                    noticeOptions.put("insets", getNoticeInsets());
                    noticeOptions.put("hide", false);
                    noticeOptions.put("animated", false);

                    ViewGroup noticeView = (ViewGroup) Notice.showNotice(stageLayout, imageLayout, message, noticeOptions);
                    noticeTextLabel = getTextLabelFromNoticeView(noticeView);

                } else {
                    noticeTextLabel.setText(message);
                }
            }
        }
    };

}
