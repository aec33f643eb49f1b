/*
 * Applies a two-colour split effect: a slightly enlarged copy of the image is offset along a
 * gradient from a primary to a secondary colour and lightened onto the original. The strength is
 * set by horizontal, vertical and opacity seek bars. Values change through the bars, through
 * dragging on the image or through a double tap that resets them. Each change appends a snapshot
 * from getActionOptions to the shared tasks list under its lock. The colour pair comes from a
 * six-button function bar that selects a ColorShiftColorType, whose int value indexes the colors
 * list. initializedActionController must fill colors and set colorType before the first
 * getActionOptions call reads them.
 */
package com.privodex.Moldiv.edit.action.value;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.model.ActionInfo;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.ui.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;

public class ColorShiftController extends ValueController {

    public static String TAG = "ColorShiftController";

    public enum ColorShiftColorType {
        SKYBLUE_RED, BLUE_RED, GREEN_PURPLE, YELLOW_BLUE, GREEN_MAGENTA, ORANGE_BLUE;

        /**
         * These ints serve both as function-bar button ids and as indexes into colors, so the two
         * must stay in the same order.
         */
        public int asInt() {
            switch (this) {
                case SKYBLUE_RED:
                default:
                    return 0;
                case BLUE_RED:
                    return 1;
                case GREEN_PURPLE:
                    return 2;
                case YELLOW_BLUE:
                    return 3;
                case GREEN_MAGENTA:
                    return 4;
                case ORANGE_BLUE:
                    return 5;
            }
        }

        /**
         * An id outside 0 to 5 falls back to SKYBLUE_RED rather than failing.
         */
        public static ColorShiftColorType fromInt(int i) {
            if (i == SKYBLUE_RED.asInt()) return SKYBLUE_RED;
            else if (i == BLUE_RED.asInt()) return BLUE_RED;
            else if (i == GREEN_PURPLE.asInt()) return GREEN_PURPLE;
            else if (i == YELLOW_BLUE.asInt()) return YELLOW_BLUE;
            else if (i == GREEN_MAGENTA.asInt()) return GREEN_MAGENTA;
            else if (i == ORANGE_BLUE.asInt()) return ORANGE_BLUE;
            else return SKYBLUE_RED;
        }
    }

    ColorShiftColorType colorType;

    /**
     * Holds six entries, each an ArrayList of two RGBA float arrays: the primary colour at index 0
     * and the secondary at index 1.
     */
    ArrayList colors;

    float horizontalSliderValue;
    float verticalSliderValue;
    float opacitySliderValue;

    public ColorShiftController(Context context, ActionController.OnActionControllerListener onActionControllerListener, ActionController.Adapter adapter) {
        super(context, onActionControllerListener, adapter);
    }

    @Override
    protected void initSeekBarDetails() {
        ((SeekBar) seekBars.get(0)).updateSeekBarValue(-1.0f, 1.0f, -0.2f);
        ((SeekBar) seekBars.get(1)).updateSeekBarValue(-1.0f, 1.0f, 0.0f);
        ((SeekBar) seekBars.get(2)).updateSeekBarValue(0.0f, 1.0f, 1.0f);
    }

    @Override
    protected String[] seekBarNames() {
        return new String[]{"HORIZONTAL", "VERTICAL", "OPACITY"};
    }

    @Override
    protected float[] seekBarInitValues() {
        return new float[]{0.0f, 0.0f, 1.0f};
    }

    @Override
    protected String[] seekBarThumbImageNames() {
        return new String[]{"bar_but_leftright", "bar_but_updown", "bar_but_off"};
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        // Reset applies immediately. The opacity bar returns to 1 and the offset bars to 0,
        // matching the double-tap reset values.
        isApplied = true;
        if (seekBar.equals(seekBars.get(2))) {
            seekBar.setValue(1.0f);
        } else {
            seekBar.setValue(0.0f);
        }
        synchronized (tasks) {
            tasks.add(getActionOptions());
        }

        String resetText = GlobalResource.getString("reset").toUpperCase();
        AGSize noticeMargin = getNoticeMargin();
        Rect noticeInsets = getNoticeInsets();
        showNotice(resetText, noticeMargin, noticeInsets, true, true);
    }

    //제스쳐 처리
    private GestureDetector.SimpleOnGestureListener onDoubleTapListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Double tap resets the offsets to 0 and the opacity to 1, updates all three bars and
            // queues the new options at once.
            horizontalSliderValue = 0.0f;
            verticalSliderValue = 0.0f;
            opacitySliderValue = 1.0f;

            ((SeekBar) seekBars.get(0)).setValue(horizontalSliderValue);
            ((SeekBar) seekBars.get(1)).setValue(verticalSliderValue);
            ((SeekBar) seekBars.get(2)).setValue(opacitySliderValue);

            showNotice(GlobalResource.getString("reset").toUpperCase(), getNoticeMargin(), getNoticeInsets(), true, true);

            isApplied = true;
            synchronized (tasks) {
                tasks.add(getActionOptions());
            }

            return true;
        }
    };


    private GestureDetector gestureDetector;
    private boolean isDragging;
    private float prevPointX, prevPointY, nowPointX, nowPointY;
    private View.OnTouchListener externalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The gesture detector sees every event first so double taps are caught, while the
            // switch below handles dragging.
            gestureDetector.onTouchEvent(event);
            switch (event.getAction())
            {
                case MotionEvent.ACTION_MOVE: {

                    nowPointX = event.getX();
                    nowPointY = event.getY();

                    // The difference is previous minus current, so moving the finger left or up
                    // gives a positive value that raises the matching slider.
                    float diffX = GlobalResource.getDip(prevPointX - nowPointX), diffY = GlobalResource.getDip(prevPointY - nowPointY);
                    float mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

                    if (!isDragging) {
                        // Dragging starts only once the travelled distance reaches the system
                        // touch slop, so small jitters after a tap do not shift the sliders. Once
                        // started, it stays on until ACTION_UP.
                        isDragging = Math.sqrt(diffX * diffX + diffY * diffY) >= mTouchSlop;
                    }

                    if (isDragging) {
                        // Each unit of movement shifts the value by 0.01. For example, starting at
                        // 0, a 50-unit drag to the left gives 0.5. The result is clamped to -1 to
                        // 1.
                        horizontalSliderValue = (float)(((SeekBar)seekBars.get(0)).getValue() + diffX * 0.01);
                        if (horizontalSliderValue < -1.0f){
                            horizontalSliderValue = -1.0f;

                        } else if (horizontalSliderValue > 1.0f){
                            horizontalSliderValue = 1.0f;
                        }

                        verticalSliderValue = (float)(((SeekBar)seekBars.get(1)).getValue() + diffY * 0.01);
                        if (verticalSliderValue < -1.0f){
                            verticalSliderValue = -1.0f;

                        } else if (verticalSliderValue > 1.0f){
                            verticalSliderValue = 1.0f;
                        }

                        ((SeekBar)seekBars.get(0)).setValue(horizontalSliderValue);
                        ((SeekBar)seekBars.get(1)).setValue(verticalSliderValue);

                        // isApplied is false from ACTION_DOWN until ACTION_UP. During a drag, each
                        // move therefore queues options and resets the reference point, so the
                        // next difference is measured from here.
                        if (!isApplied) {
                            synchronized (tasks) {
                                tasks.add(getActionOptions());
                                prevPointX = event.getX();
                                prevPointY = event.getY();
                            }
                        }
                    }
                }
                break;

                case MotionEvent.ACTION_UP: {
                    // Lifting the finger ends the drag and queues a final snapshot, so the last
                    // values are always processed.
                    isDragging = false;

                    isApplied = true;
                    synchronized (tasks) {
                        tasks.add(getActionOptions());
                    }
                }
                break;

                case MotionEvent.ACTION_DOWN: {
                    // Marks a new gesture as not yet applied and records the start point for the
                    // first difference.
                    isApplied = false;
                    prevPointX = event.getX();
                    prevPointY = event.getY();
                }
                break;
            }

            return true;
        }
    };

    @Override
    public void didShow() {
        super.didShow();
        // Dragging on the image drives the sliders only while this controller is shown; willHide
        // removes the listener again.
        ColorShiftController.this.imageLayout.setOnTouchListener(externalTouchListener);
    }

    @Override
    public void willHide() {
        ColorShiftController.this.imageLayout.setOnTouchListener(null);
        super.willHide();
    }

    /**
     * FunctionBar 관련 Override
     */

    private void initBottomMenuButtons(Context context) {
    }

    private void initColors() {

        // Each colour is an RGBA array with the channels divided by 255, which keeps every
        // component between 0 and 1.
        colors = new ArrayList();

        ArrayList tmpColor = new ArrayList();
        tmpColor.add(0, new float[]{255/255.0f, 0/255.0f, 0/255.0f, 0.667f} );
        tmpColor.add(1, new float[]{0/255.0f, 255/255.0f, 255/255.0f, 0.667f} );
        colors.add(tmpColor);

        tmpColor = new ArrayList();
        tmpColor.add(0, new float[]{255/255.0f, 0/255.0f, 0/255.0f, 1} );
        tmpColor.add(1, new float[]{0/255.0f, 0/255.0f, 255/255.0f, 1} );
        colors.add(tmpColor);

        tmpColor = new ArrayList();
        tmpColor.add(0, new float[]{ 255/255.0f, 0/255.0f, 255/255.0f, 0.667f} );
        tmpColor.add(1, new float[]{ 0/255.0f, 255/255.0f, 0/255.0f, 0.667f} );
        colors.add(tmpColor);

        tmpColor = new ArrayList();
        tmpColor.add(0, new float[]{ 2/255.0f, 3/255.0f, 238/255.0f, 0.667f} );
        tmpColor.add(1, new float[]{ 253/255.0f, 222/255.0f, 17/255.0f, 0.667f} );
        colors.add(tmpColor);

        tmpColor = new ArrayList();
        tmpColor.add(0, new float[]{ 255/255.0f, 0/255.0f, 127/255.0f, 0.667f} );
        tmpColor.add(1, new float[]{ 0/255.0f, 255/255.0f, 127/255.0f, 0.667f} );
        colors.add(tmpColor);

        tmpColor = new ArrayList();
        tmpColor.add(0, new float[]{ 0/255.0f, 125/255.0f, 235/255.0f, 0.667f} );
        tmpColor.add(1, new float[]{ 255/255.0f, 130/255.0f, 20/255.0f, 0.667f} );
        colors.add(tmpColor);
    }

    @Override
    public boolean useFunctionBar() {
        return true;
    }

    @Override
    public int getFunctionBarViewButtonCount() {
        // One button per ColorShiftColorType value and per entry in colors.
        return 6;
    }

    @Override
    public AGSize getFunctionBarViewButtonSize() {
        int size = GlobalResource.getPxInt(24);
        return new AGSize(size, size);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 버튼 상태 변경
            colorType = ColorShiftController.ColorShiftColorType.fromInt(v.getId());
            // The tapped view's id selects the colour type. Its tag is then used to look up the
            // image view inside functionBarView.
            ImageView itemImageView = (ImageView)functionBarView.findViewWithTag(v.getTag());

            for (int i = 0; i < 6; i++) {
                ((RelativeLayout)itemImageView.getParent()).getChildAt(i).setSelected(false);
                if (itemImageView.getId() == colorType.asInt()) itemImageView.setSelected(true);
            }

            //당연히 적용하자
            isApplied = true;
            synchronized (tasks) {
                tasks.add(getActionOptions());
            }
        }
    };

    /**
     * Action override
     */
    @Override
    public ActionProcessingType getActionProcessingType() {
        return ActionProcessingType.NORMAL;
    }

    @Override
    public InitializeProcessingType getInitializeProcessingType() {
        return InitializeProcessingType.NORMAL;
    }

    @Override
    protected ActionInfo getAction() {

        return super.getAction();
    }

    @Override
    public HashMap<String, Object> getActionOptions() {

        HashMap<String, Object> actionOptions = new HashMap<>();

        // The values are read from the bars rather than from the fields, so a bar change made any
        // other way is also captured.
        actionOptions.put("HORIZONTAL", ((SeekBar)seekBars.get(0)).getValue());
        actionOptions.put("VERTICAL", ((SeekBar)seekBars.get(1)).getValue());
        actionOptions.put("OPACITY", ((SeekBar)seekBars.get(2)).getValue());

        // The colour pair is chosen by the current type's int, which relies on colors being filled
        // in that same order.
        ArrayList tempColor = (ArrayList)colors.get(colorType.asInt());
        float[] color1 = (float[])tempColor.get(0);
        float[] color2 = (float[])tempColor.get(1);

        actionOptions.put("PRIMARY_COLOR", color1);
        actionOptions.put("SECONDARY_COLOR", color2);

        return actionOptions;
    }

    @Override
    public boolean hasAction() {
        return true;
    }

    @Override
    public void destroy() {

        if (colors != null) {
            colors.clear();
        }

        super.destroy();
    }

    public static String getActionName() {
        return GlobalResource.getString("mosaic");
    }

    public static Image createProcessedImage(Context context, Image image, HashMap<String, Object> actionInformation, HashMap<String, Object> actionOptions) {

        float horizontalSliderValue = (float)actionOptions.get("HORIZONTAL");
        float verticalSliderValue = (float)actionOptions.get("VERTICAL");
        float opacitySliderValue = (float)actionOptions.get("OPACITY");
        float[] colorLt = (float[])actionOptions.get("PRIMARY_COLOR");
        float[] colorRb = (float[])actionOptions.get("SECONDARY_COLOR");

        int width = image.getSize().width;
        int height = image.getSize().height;

        float scaleValue = 0.078f;
        // The copy grows by up to 7.8% on each axis as the absolute slider value rises. For
        // example, width 1000 with horizontal -0.5 gives 1000 × 1.039 = 1039.
        float scaledWidth = width * (1.0f + Math.abs(horizontalSliderValue * scaleValue));
        float scaledHeight = height * (1.0f + Math.abs(verticalSliderValue * scaleValue));

        // The sign of each slider picks the gradient direction. A non-negative value runs from 0
        // to the scaled size; a negative one reverses it. For -0.5 horizontal, point1.x is 1039
        // and point2.x is 0.
        float[] point1 = new float[]{horizontalSliderValue >= 0 ? 0 : scaledWidth, verticalSliderValue >= 0 ? 0 : scaledHeight};
        float[] point2 = new float[]{horizontalSliderValue >= 0 ? scaledWidth : 0, verticalSliderValue >= 0 ? scaledHeight : 0};

        // Rounds up so the resized copy never comes out smaller than the scaled size.
        Image resizedImage = ImageEngine.createResize(image, (int) Math.ceil(scaledWidth), (int) Math.ceil(scaledHeight));
        return ImageEngine.createSplitColorLighten(image, resizedImage, colorLt, colorRb, point1, point2, opacitySliderValue);
    }

    @Override
    public void initializedActionController() {

        super.initializedActionController();

        // The fields start with the horizontal offset at -0.2, matching the default in
        // initSeekBarDetails.
        horizontalSliderValue   = -0.2f;
        verticalSliderValue     = 0.0f;
        opacitySliderValue      = 1.0f;
        this.colorType = ColorShiftController.ColorShiftColorType.fromInt(0);

        //색상 초기화
        initColors();

        //기능버튼 초기화
        initBottomMenuButtons(this.context);

        // Queues the starting options so the effect shows as soon as the controller is ready; this
        // is why colors and colorType are set above.
        isApplied = true;
        synchronized (tasks) {
            tasks.add(getActionOptions());
        }

        // Created here, before didShow installs the touch listener that passes events to it.
        gestureDetector = new GestureDetector(this.context, onDoubleTapListener);
    }

}
