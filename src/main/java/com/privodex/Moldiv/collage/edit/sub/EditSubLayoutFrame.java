/*
 * Builds and drives the frame-adjust sub-menu of the collage editor. It shows seekbars for aspect
 * ratio, roundness, margin, shadow and spacing, picks which of them exist from the current
 * layout's type and clipping, and pushes their values into the LayoutViewController. The
 * constructor creates the rows, adds them to the frame container and stretches the container to
 * fill the space below the controller's wrapped view. initWithCurrentLayout loads the current
 * layout's values into the bars, and setConfigurationChange reapplies the tablet side padding. One
 * shared listener records which bar is being dragged and runs a 100 ms Handler loop that applies
 * pending values and refreshes the layout view until the drag ends, asking the activity to block
 * touches meanwhile.
 */
package com.privodex.Moldiv.collage.edit.sub;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.util.OSVersionException;

import java.util.Locale;

public class EditSubLayoutFrame {

    //Frame
    private LinearLayout edit_sub_frame_frame;
    /**
     * Each sub row holds two seekbars with icons. sub1 is used in both modes, and sub2 only when
     * all four non-ratio sliders are shown.
     */
    private LinearLayout edit_sub_frame_sub1;
    private LinearLayout edit_sub_frame_sub2;
    private LinearLayout edit_sub_frame_ratio_layout;

    /**
     * seekbar_round and seekbar_spacing, with their icons, are set only when
     * hasOnlyShadowAndMargin is false and stay null otherwise. seekbar_ratio and ratio_icon stay
     * null when isRatioSliderHidden is true.
     */
    private SeekBar seekbar_ratio;
    private SeekBar seekbar_shadow;
    private SeekBar seekbar_margin;
    private SeekBar seekbar_round;
    private SeekBar seekbar_spacing;

    private TextView ratio_icon;
    private ImageView shadow_icon;
    private ImageView margin_icon;
    private ImageView round_icon;
    private ImageView spacing_icon;

    /**
     * Both flags are set once in setSeekbarByLayoutType and decide which views exist. Later
     * methods check them before using the optional seekbars.
     */
    private boolean isRatioSliderHidden = false;
    private boolean hasOnlyShadowAndMargin = false;

    private LayoutViewController controller;
    private Context context;
    private Layout.LayoutType type;
    private Layout.OutsideClippingType outsideClipType;

    private TextInfoDelegate textInfoDelegate;

    /**
     * Static, so it is shared across instances. It is true from the start of a drag until the
     * listener's polling loop finishes its last pass.
     */
    public static boolean isFrameAdjust = false;

    public EditSubLayoutFrame(Context context, LayoutViewController controller) {
        this.context = context;
        this.controller = controller;
        // The context must be the EditActivity hosting the frame container, because the cast fails
        // for any other context. Touches on the container are handed to Util.none_listener.
        edit_sub_frame_frame = (LinearLayout) ((EditActivity)this.context).findViewById(R.id.edit_sub_frame_frame);
        edit_sub_frame_frame.setOnTouchListener(Util.none_listener);

        // Type and clipping are read once here, so later layout changes do not alter which sliders
        // exist.
        type = controller.layout.getType();
        outsideClipType = controller.layout.getOutsideClipType();

        setSeekbarByLayoutType();
    }

    private void setSeekbarByLayoutType(){


        // Collage layouts, Shape layouts and Polygon layouts clipped to a shape keep only shadow
        // and margin besides ratio. Stitch keeps all four sub sliders but hides ratio. Every other
        // type keeps all five and gets 15 dp of bottom padding.
        if (type == Layout.LayoutType.Polygon && outsideClipType == Layout.OutsideClippingType.Shape){
            hasOnlyShadowAndMargin = true;
        } else if (type == Layout.LayoutType.Collage || type == Layout.LayoutType.Shape) {
            hasOnlyShadowAndMargin = true;
        } else if (type == Layout.LayoutType.Stitch) {
            isRatioSliderHidden = true;
        }
        else {
            edit_sub_frame_frame.setPadding(0, 0, 0, (int)Util.changeDipToPixels(context, 15));
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // One listener instance serves every bar, so its tracking state covers a single drag at a
        // time.
        LayoutOptionSeekBarChangeListener ro_listener = new LayoutOptionSeekBarChangeListener();

        // The ratio row is added first, so it sits above the sub rows in the container.
        setRatioSeekbar(inflater, ro_listener);
        setSubSeekbar(inflater, ro_listener);

        // Waits for a layout pass, since view heights and positions are zero before it.
        edit_sub_frame_frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the resize runs only one time.
                OSVersionException.removeOnGlobalLayoutListener(edit_sub_frame_frame,this);
                // Display height minus the bottom edge of controller.wrapView, e.g. 1920 - 1400 =
                // 520 px. The container grows to that height but is never shrunk.
                int subMenuAreaHeight =
                        context.getResources().getDisplayMetrics().heightPixels - controller.wrapView.getBottom();

                if (edit_sub_frame_frame.getHeight() < subMenuAreaHeight) {
                    edit_sub_frame_frame.getLayoutParams().height = subMenuAreaHeight;
                }
            }
        });
    }

    /**
     * Turns 0–100 progress into a 0–1 position and snaps it to the nearest eighth when within
     * 0.03, writing the snapped value back to the bar if one is given; it then updates the label
     * and returns the interpolated ratio. For 27, 0.27 snaps to 0.25, progress becomes 25, the
     * label is 2:3 and the result 1.5. For 31 nothing snaps, the index stays -1, the label is
     * 1.42:1 and the result about 1.42.
     */
    private float getClippedProgress(SeekBar ro_seekbar, int value) {
        float newValue = value / 100.f;
        float baseValue[] = {0.f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.f};

        int snappedIndex = -1;
        // The snap windows are 0.06 wide against a spacing of 0.125, so they never overlap and the
        // first match is the only one.
        for (int i = 0; i < 9; i++) {
            if ((newValue >= baseValue[i] - 0.03f) && (newValue <= baseValue[i] + 0.03f)) {

                snappedIndex = i;
                newValue = baseValue[i];
                if (ro_seekbar != null) {
                    // setProgress calls back into onProgressChanged with fromUser false, so the
                    // snap does not recurse. The cast truncates, so 0.125 gives 12 and 0.875 gives
                    // 87.
                    ro_seekbar.setProgress((int) (newValue * 100));
                }
                break;
            }
        }

        // ratio_icon is null when the ratio row is hidden, and callers may pass a null bar, so
        // both are checked.
        if (ratio_icon != null) {
            ratio_icon.setText(getRatioString(snappedIndex, newValue));
        }
        return getCurrentRatio(newValue);
    }

    /**
     * Piecewise-linear map from a 0–1 position to a ratio between 2 and 0.5, with an anchor at
     * each eighth. 0.3125, halfway between 0.25 and 0.375, gives 1.5 + (1.3333 - 1.5) × 0.5 ≈
     * 1.4167. At a shared anchor the lower segment matches first, with the same value. Positions
     * outside 0–1 return 0.
     */
    private float getCurrentRatio(float progress) {

        float baseValue[] = {0.f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.f};
        float baseRatioValue[] = {2.f, 1.7777778f, 1.5f, 1.3333334f, 1.f, 0.75f, 0.6666667f, 0.5625f, 0.5f};

        for (int i = 0; i < 8; i++) {
            if ((progress >= baseValue[i]) && (progress <= baseValue[i + 1])) {
                return baseRatioValue[i] + (baseRatioValue[i + 1] - baseRatioValue[i]) * ((progress - baseValue[i]) / (baseValue[i + 1] - baseValue[i]));
            }
        }
        return 0;
    }

    /**
     * Anchor indexes get fixed labels in the order of baseValue. Index -1 from an unsnapped
     * position falls to default, which formats the interpolated ratio of the position passed in
     * with two decimals and a US locale, so the decimal mark is always a dot, and then appends
     * ":1".
     */
    private String getRatioString(int idx, float ratio) {
        String ratioString;
        switch (idx) {
            case 0:
                ratioString = "1:2";
                break;
            case 1:
                ratioString = "9:16";
                break;
            case 2:
                ratioString = "2:3";
                break;
            case 3:
                ratioString = "3:4";
                break;
            case 4:
                ratioString = "1:1";
                break;
            case 5:
                ratioString = "4:3";
                break;
            case 6:
                ratioString = "3:2";
                break;
            case 7:
                ratioString = "16:9";
                break;
            case 8:
                ratioString = "2:1";
                break;
            default:
                ratioString = String.format(Locale.US, "%.2f", getCurrentRatio(ratio)) + ":1";

        }
        return ratioString;
    }

    /**
     * Tablet side padding as a share of screen width: 30% in landscape and 20% in portrait, so a
     * 1600 px landscape width gives 480 px on each side.
     */
    private int getSubMenuPadding() {
        int padding;
        float sidePaddingRatio;

        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sidePaddingRatio = 0.3f;
            padding =(int) (sidePaddingRatio * (float)context.getResources().getDisplayMetrics().widthPixels);
        } else {
            sidePaddingRatio = 0.2f;
            padding =(int) (sidePaddingRatio * (float)context.getResources().getDisplayMetrics().widthPixels);
        }
        return padding;
    }

    /**
     * Does nothing for Stitch layouts, which leaves seekbar_ratio, ratio_icon and
     * edit_sub_frame_ratio_layout null.
     */
    private void setRatioSeekbar(LayoutInflater inflater, LayoutOptionSeekBarChangeListener ro_listener){
        if(!isRatioSliderHidden) {
            edit_sub_frame_ratio_layout = (LinearLayout) inflater.inflate(R.layout.edit_sub_frame_ratio_seekbar, null);
            ratio_icon = (TextView) edit_sub_frame_ratio_layout.findViewById(R.id.edit_sub_frame_ratio_icon);
            seekbar_ratio = (SeekBar) edit_sub_frame_ratio_layout.findViewById(R.id.edit_sub_frame_ratio_seekbar);
            seekbar_ratio.setOnSeekBarChangeListener(ro_listener);

            // Weight 1 makes the rows share the container's space equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.gravity = Gravity.CENTER_VERTICAL;
            edit_sub_frame_ratio_layout.setLayoutParams(params);

            //tablet sidePadding
            if (GlobalFeature.getScreenType().isTablet()) {
                int mSubMenuPadding = getSubMenuPadding();
                edit_sub_frame_ratio_layout.setPadding(mSubMenuPadding,0,mSubMenuPadding,0);
            }

            // In shadow-and-margin mode the top padding is cleared, while left, right and bottom
            // are kept.
            if(hasOnlyShadowAndMargin){
                edit_sub_frame_ratio_layout.setPadding(edit_sub_frame_ratio_layout.getPaddingLeft(),0,edit_sub_frame_ratio_layout.getPaddingRight(),edit_sub_frame_ratio_layout.getPaddingBottom());
            }

            edit_sub_frame_frame.addView(edit_sub_frame_ratio_layout);
        }
    }

    private void setSubSeekbar(LayoutInflater inflater,LayoutOptionSeekBarChangeListener ro_listener) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.gravity = Gravity.CENTER_VERTICAL;

        // Two-slider mode uses a single row, with shadow in the first slot and margin in the
        // second.
        if (hasOnlyShadowAndMargin) {
            edit_sub_frame_sub1 = (LinearLayout) inflater.inflate(R.layout.edit_sub_frame_sub_seekbar, null);
            edit_sub_frame_sub1.setLayoutParams(params);

            //tablet sidePadding
            if (GlobalFeature.getScreenType().isTablet()) {
                int mSubMenuPadding = getSubMenuPadding();
                // The only row loses its bottom padding, and tablets also get the computed side
                // padding.
                edit_sub_frame_sub1.setPadding(mSubMenuPadding, edit_sub_frame_sub1.getPaddingTop(), mSubMenuPadding, 0);
            } else {
                edit_sub_frame_sub1.setPadding(edit_sub_frame_sub1.getPaddingLeft(),edit_sub_frame_sub1.getPaddingTop(),edit_sub_frame_sub1.getPaddingRight(),0);
            }

            seekbar_shadow = (SeekBar) edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_seekbar1);
            seekbar_margin = (SeekBar) edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_seekbar2);
            seekbar_shadow.setOnSeekBarChangeListener(ro_listener);
            seekbar_margin.setOnSeekBarChangeListener(ro_listener);

            shadow_icon = (ImageView) edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_icon1);
            margin_icon = (ImageView) edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_icon2);
            shadow_icon.setImageResource(R.drawable.frame_ad_shadow_switch);
            margin_icon.setImageResource(R.drawable.frame_ad_margin_switch);

            edit_sub_frame_frame.addView(edit_sub_frame_sub1);
        }
        else {
            // Four-slider mode inflates the same row layout twice. As the lookups below show, sub1
            // holds roundness and margin, and sub2 holds shadow and spacing.
            edit_sub_frame_sub1 = (LinearLayout) inflater.inflate(R.layout.edit_sub_frame_sub_seekbar, null);
            edit_sub_frame_sub2 = (LinearLayout) inflater.inflate(R.layout.edit_sub_frame_sub_seekbar, null);

            edit_sub_frame_sub1.setLayoutParams(params);
            edit_sub_frame_sub2.setLayoutParams(params);

            //tablet sidePadding
            if (GlobalFeature.getScreenType().isTablet()) {
                // The upper row loses its top padding and the lower row its bottom padding.
                int mSubMenuPadding = getSubMenuPadding();
                edit_sub_frame_sub1.setPadding(mSubMenuPadding, 0, mSubMenuPadding, edit_sub_frame_sub1.getPaddingBottom());
                edit_sub_frame_sub2.setPadding(mSubMenuPadding, edit_sub_frame_sub2.getPaddingTop(), mSubMenuPadding, 0);
            } else {
                edit_sub_frame_sub1.setPadding(edit_sub_frame_sub1.getPaddingLeft(),0,edit_sub_frame_sub1.getPaddingRight(),edit_sub_frame_sub1.getPaddingBottom());
                edit_sub_frame_sub2.setPadding(edit_sub_frame_sub2.getPaddingLeft(),edit_sub_frame_sub2.getPaddingTop(),edit_sub_frame_sub2.getPaddingRight(),0);
            }



            seekbar_round = (SeekBar) edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_seekbar1);
            seekbar_shadow = (SeekBar) edit_sub_frame_sub2.findViewById(R.id.edit_sub_frame_sub_seekbar1);
            seekbar_margin = (SeekBar) edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_seekbar2);
            seekbar_spacing = (SeekBar) edit_sub_frame_sub2.findViewById(R.id.edit_sub_frame_sub_seekbar2);
            seekbar_round.setOnSeekBarChangeListener(ro_listener);
            seekbar_shadow.setOnSeekBarChangeListener(ro_listener);
            seekbar_margin.setOnSeekBarChangeListener(ro_listener);
            seekbar_spacing.setOnSeekBarChangeListener(ro_listener);

            round_icon = (ImageView) edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_icon1);
            shadow_icon = (ImageView) edit_sub_frame_sub2.findViewById(R.id.edit_sub_frame_sub_icon1);
            margin_icon = (ImageView) edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_icon2);
            spacing_icon = (ImageView) edit_sub_frame_sub2.findViewById(R.id.edit_sub_frame_sub_icon2);
            round_icon.setImageResource(R.drawable.frame_ad_round_switch);
            shadow_icon.setImageResource(R.drawable.frame_ad_shadow_switch);
            margin_icon.setImageResource(R.drawable.frame_ad_margin_switch);
            spacing_icon.setImageResource(R.drawable.frame_ad_spacing_switch);

            edit_sub_frame_frame.addView(edit_sub_frame_sub1);
            edit_sub_frame_frame.addView(edit_sub_frame_sub2);
        }
    }

    /* user private method */
    private void setTextInfo(String text) {
        // Requires setTextInfoListener to have been called first, because the delegate is used
        // without a null check.
        textInfoDelegate.setTextInfo(text, TextInfoDelegate.TextPosition.Bottom);
    }

    /**
     * Selects or clears the icon beside the given bar. A non-null ratio bar matches no branch, so
     * it toggles no icon.
     */
    private void setToggleOn(SeekBar seekbar, boolean is) {
        if (seekbar == seekbar_round) {
            round_icon.setSelected(is);
        }
        else if (seekbar == seekbar_margin) {
            margin_icon.setSelected(is);
        }
        else if (seekbar == seekbar_shadow) {
            shadow_icon.setSelected(is);
        }
        else if (seekbar == seekbar_spacing) {
            spacing_icon.setSelected(is);
        }
    }

    /**
     * Reads the layout from LayoutManager rather than controller.layout and copies its values onto
     * the bars. Values in 0–1 become progress by multiplying by 100 and truncating, so 0.257 gives
     * 25.
     */
    public void initWithCurrentLayout() {

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        if (!isRatioSliderHidden) {
            // getClippedProgress refreshes the ratio label for this value before the bar is set to
            // it, e.g. ratio 1.5 gives 25 and the label 2:3.
            int current = convertRatioValueForUI(layout.getRatio());
            getClippedProgress(seekbar_ratio, current);
            seekbar_ratio.setProgress(current);
        }
        // The roundness and spacing bars exist only in four-slider mode.
        if(!hasOnlyShadowAndMargin){
            seekbar_round.setProgress((int)(layout.getRoundness() *100));
        }
        if(!hasOnlyShadowAndMargin){
            seekbar_spacing.setProgress((int)(layout.getBorderSpacing() * 100));
        }
        seekbar_margin.setProgress((int)(layout.getBorderMargin() *100));
        seekbar_shadow.setProgress((int)(layout.getShadowStrength() *100));
    }

    /**
     * Inverse of getCurrentRatio: it scans from the 0.5 end for the segment holding the ratio and
     * interpolates back to a 0–100 position. For 1.5 the first match is i = 3, with anchors 1.3333
     * and 1.5, giving 0.375 + (0.25 - 0.375) × 1 = 0.25 and so 25. Ratios outside 0.5–2 return 0.
     */
    private int convertRatioValueForUI(float ratio) {

        float baseRatioValue[] = {2.f, 1.7777778f, 1.5f, 1.3333334f, 1.f, 0.75f, 0.6666667f, 0.5625f, 0.5f};
        float baseValue[] = {0.f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.f};

        for (int i = 8; i > 0; i--) {
            if (ratio >= baseRatioValue[i] && ratio <= baseRatioValue[i-1]) {

                float uiValue = baseValue[i] + (baseValue[i-1] - baseValue[i]) * ((ratio - baseRatioValue[i]) / (baseRatioValue[i-1] - baseRatioValue[i]));
                return (int) (100 * uiValue);
            }
        }
        return 0;
    }

    public void setConfigurationChange() {

        // Only tablets carry computed side padding, so phones return at once. The rest reapplies
        // the setup padding pattern with the width for the new orientation, and here the ratio
        // row's bottom padding is also set to 0.
        if (!GlobalFeature.getScreenType().isTablet()) return;

        int padding = getSubMenuPadding();
        if (!isRatioSliderHidden) {
            edit_sub_frame_ratio_layout.setPadding(padding, 0 , padding, 0);
        }

        if (hasOnlyShadowAndMargin) {
            edit_sub_frame_sub1.setPadding(padding, edit_sub_frame_sub1.getPaddingTop(), padding, 0);
        } else {
            edit_sub_frame_sub1.setPadding(padding, 0, padding, edit_sub_frame_sub1.getPaddingBottom());
            edit_sub_frame_sub2.setPadding(padding, edit_sub_frame_sub2.getPaddingTop(), padding, 0);
        }
    }

    /* getter - setter method */
    public void setContext(Context context) {
        // Later calls, including the listener's cast to Activity, use the new context.
        this.context = context;
    }

    public void setController(LayoutViewController controller) {
        this.controller = controller;
    }

    public void setTextInfoListener(TextInfoDelegate delegate) {
        // Must be set before any non-ratio slider is touched, since the touch callbacks and the
        // polling loop call the delegate without a null check.
        this.textInfoDelegate = delegate;
    }

    /**
     * The touch callbacks record the dragged bar and set flags, and the Handler loop reads them
     * every 100 ms and applies pending values. The layout is therefore recomputed once per tick
     * rather than on every progress event.
     */
    class LayoutOptionSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * refreshViewWorking makes ticks wait while an apply runs. valueChanged marks a move not
         * yet applied. finishSeekBarThread tells the loop to apply once more and stop.
         * selectedSeekBar is the bar being dragged, or null between drags.
         */
        private boolean refreshViewWorking = false;
        private boolean valueChanged = false;
        private SeekBar selectedSeekBar = null;
        private boolean finishSeekBarThread = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every callback is ignored while Common.isAnimationWorking is set.
            if (Common.isAnimationWorking) return;

            if (fromUser) {
                valueChanged = true;
            }
            // Compares the tracked bar rather than the argument, so live snapping and the ratio
            // label follow only drags of the ratio bar.
            if (selectedSeekBar == seekbar_ratio) {
                if (fromUser) {
                    getClippedProgress(selectedSeekBar, progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (Common.isAnimationWorking) return;

            isFrameAdjust = true;
            // Slot shadows stay visible for the shadow bar and for the ratio bar on Collage
            // layouts, and are hidden for every other bar while dragging.
            if (seekBar == seekbar_shadow) {
                controller.setSlotShadowVisible(true);
            } else {
                if (seekBar == seekbar_ratio && controller.layout.getType() == Layout.LayoutType.Collage) {
                    controller.setSlotShadowVisible(true);
                } else {
                    controller.setSlotShadowVisible(false);
                }
            }

            setToggleOn(seekBar, true);

            // Dropping any queued tick keeps a single polling loop when a new drag starts before
            // the previous loop has ended.
            if (seekBarThreadHandler.hasMessages(0)) {
                seekBarThreadHandler.removeMessages(0);
            }
            selectedSeekBar = seekBar;
            finishSeekBarThread = false;
            // valueChanged starts false, so ticks apply nothing until the user moves the bar.
            valueChanged = false;

            // The first tick runs without delay.
            seekBarThreadHandler.sendEmptyMessage(0);

            // Ratio drags flag the deco layout instead of showing the text info, and the flag is
            // cleared when the loop ends.
            if (selectedSeekBar == seekbar_ratio) {
                DecoLayout.deco_item_layout.isFrameRatioChange = true;
            } else {
                textInfoDelegate.fadeInTextView();
            }

            if (EditActivity.globalAccess != null) {
                // Touches elsewhere in the activity are blocked for the length of the drag and
                // released in onStopTrackingTouch.
                EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (Common.isAnimationWorking) return;

            // Slot shadows are always shown again after a drag.
            controller.setSlotShadowVisible(true);
            setToggleOn(seekBar, false);
            // Forcing valueChanged makes the next tick apply the final value even if an earlier
            // tick already did, after which the loop ends.
            finishSeekBarThread = true;
            valueChanged = true;

            if (seekBar == seekbar_ratio) {
                DecoLayout.deco_item_layout.isFrameRatioChange = true;
            } else {
                textInfoDelegate.fadeOutTextView(400);
            }

            // The reset button is enabled after any completed drag.
            EditActivity.subviewController.setAdjustResetButtonEnabled(true);

            if (EditActivity.globalAccess != null) {
                EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
            }
        }

        // Polls every 100ms while a seekbar is tracked and applies pending value changes
        private final Handler seekBarThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // A tick goes ahead when no apply is running, the drag has ended or nothing is
                // tracked. Otherwise it only retries in 100 ms.
                if ((!refreshViewWorking || finishSeekBarThread || selectedSeekBar == null)) {
                    // runOnUiThread runs the work at once when called on the UI thread and posts
                    // it otherwise.
                    if (valueChanged) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared before applying, so a move that arrives during the apply
                                // is picked up by the next tick.
                                valueChanged = false;

                                refreshViewWorking = true;

                                int progress = (selectedSeekBar.getProgress());

                                boolean isRatio = false;

                                if (selectedSeekBar == seekbar_ratio) {
                                    isRatio = true;

                                    // The ratio is snapped and labelled before it reaches the
                                    // controller, so releasing near an anchor lands exactly on it.
                                    float ratio = getClippedProgress(selectedSeekBar, progress);

                                    controller.changeLayoutRatio(ratio);
                                } else {
                                    // The other bars pass progress / 100 to the matching setter
                                    // and show the localized label with the raw progress. For
                                    // example, margin at 40 sets 0.4 and shows the label followed
                                    // by " : 40".
                                    if (selectedSeekBar == seekbar_round) {

                                        controller.changeLayoutRoundness(progress / 100.0f);

                                        setTextInfo(GlobalResource.getString("collage_frame_adjust_roundness") + " : " + progress);
                                    } else if (selectedSeekBar == seekbar_margin) {
                                        controller.changeLayoutBorderMargin(progress / 100.f);

                                        setTextInfo(GlobalResource.getString("collage_frame_adjust_margin") + " : " + progress);
                                    } else if (selectedSeekBar == seekbar_shadow) {
                                        controller.changeLayoutShadow(progress / 100.f);

                                        setTextInfo(GlobalResource.getString("general_shadow1") + " : " + progress);
                                    } else if (selectedSeekBar == seekbar_spacing) {
                                        controller.changeLayoutBorderSpacing(progress / 100.f);

                                        setTextInfo(GlobalResource.getString("collage_frame_adjust_spacing")+ " : " + progress);
                                    }
                                }

                                // Ratio changes resize the view first. Collage layouts skip the
                                // full refreshView after a ratio change, and every other case
                                // refreshes it.
                                if (isRatio) {
                                    controller.refreshViewSize();
                                }
                                if (!(controller.layout.getType() == Layout.LayoutType.Collage && isRatio)) {
                                    controller.refreshView();
                                }
                                // Stitch layouts also flag SlotManager to refresh when shown,
                                // recompute the view's offsets and redraw it.
                                if(controller.layout.getType() == Layout.LayoutType.Stitch) {
                                    SlotManager.sharedInstance().setShouldRefreshIfShown(true);
                                    controller.view.refreshOffset();
                                    controller.view.invalidate();

                                }
                                // Cleared when done, so the next tick may apply again.
                                refreshViewWorking = false;
                            }
                        });
                    }

                    // Reschedules while the drag lasts. Once it has ended or nothing is selected,
                    // the loop stops and resets the shared state, clearing isFrameAdjust and the
                    // deco ratio flag set during a ratio drag.
                    if (!finishSeekBarThread && selectedSeekBar != null) {
                        seekBarThreadHandler.sendEmptyMessageDelayed(0, 100);
                    }
                    else {

                        if(selectedSeekBar == seekbar_ratio) {
                            DecoLayout.deco_item_layout.isFrameRatioChange = false;
                        }

                        isFrameAdjust = false;
                        selectedSeekBar = null;
                        finishSeekBarThread = false;
                    }
                } else { sendEmptyMessageDelayed(0, 100); }
            }
        };
    }
}
