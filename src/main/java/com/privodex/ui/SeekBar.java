/*
 * Wraps the platform seek bar so that an integer progress from 0 to 65536 stands for a float value
 * between minValue and maxValue. It paints the track, progress, optional dot and thumb itself, and
 * sorts touches into drags, single taps and double taps. The bar is its own change listener:
 * onStartTrackingTouch, onProgressChanged and onStopTrackingTouch share counters and flags that
 * decide which OnEventListener calls go out. Delayed tasks posted through AppThread capture the
 * tap index and act only if no newer touch or drag has changed it. Static defaults are read once
 * per bar in init.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.ui.ref.RefSeekBar;

public class SeekBar extends RefSeekBar implements android.widget.SeekBar.OnSeekBarChangeListener {

    private final String TAG = "SeekBar";

    // default
    protected float minValue = 0;
    /**
     * The range ends; valueSection, the tolerances and every drawn position derive from their
     * difference.
     */
    protected float maxValue = 1;
    private float defaultValue = 0;
    private boolean verticalEnabled = false;
    private float mDotValue = 0;

    // static default
    private static DrawType staticDefaultDrawType = DrawType.DEFAULT;
    private static boolean staticDefaultVerticalEnabled = false;
    /**
     * The fraction of the value range used as the drag tolerance, and five times it as the tap
     * tolerance: for a 0..1 range these are 0.03 and 0.15.
     */
    private static float staticDefaultToleranceValueRatio = 0.03f;
    /**
     * A touch counts as a drag once it has produced more counted progress callbacks than this,
     * even if each step is small.
     */
    private static int staticDefaultToleranceCount = 3;
    /**
     * A tap needs both a press shorter than this and a gap shorter than this between the previous
     * release and the next press.
     */
    private static long staticDefaultToleranceTimeForTapDelayMillis = 250;
    /**
     * The wait after a first release before the final value and stop are reported; a new touch
     * within it cancels that report.
     */
    private static long staticDefaultToleranceTimeForStopTrackingDelayMillis = 200;
    /**
     * For this long after touch down, progress callbacks are counted but cannot start a drag or
     * reach the listener.
     */
    private static long staticDefaultToleranceTimeForProgressSkippingMillis = 100;

    public enum Type {
        DEFAULT, FILL, FROM_CENTER
    }

    protected Type type;

    public enum DrawType {
        DEFAULT, INSIDE
    }

    protected DrawType drawType;

    public enum TouchEventType {
        IDLE, TOUCH_DOWN, TOUCH_UP, CHANGED, RESET
    }

    protected TouchEventType touchEventType;

    /**
     * The multiplier used by getIntValue; for example, a value of 0.456 with 100 gives 45.
     */
    private int standardValue = 100;
    private float value = 0;
    private float valueSection = 0;
    /**
     * Handed to setMax as the progress range, so progress steps are 1/65536 of the value range.
     */
    private int valueStep = 65536;

    protected OnEventListener eventListener;
    protected Drawable progressDrawable;
    protected Drawable backgroundDrawable;
    protected Drawable thumbDrawable;
    private float touchDownValue;
    private float touchUpValue;
    private long touchDownTime;
    private long touchUpTime;
    /**
     * Starts at -1 so that the first touch makes it 0, which onStartTrackingTouch treats as a tap
     * by itself. Each touch down and each drag start add one.
     */
    public int calculatingTapCount = -1;
    /**
     * A copy of calculatingTapCount taken at the latest touch or drag start. Delayed tasks compare
     * their captured copy with it to tell whether they are stale.
     */
    public int calculatingTapIndex = -2;
    public int calculatingDragCount = 0;
    /**
     * True while a first tap has been released and its 200 ms report is pending; the next release
     * then takes the double-tap branch.
     */
    public boolean checkingTapSingleEnded = false;
    public boolean checkingDragStarted = false;
    public boolean checkingProgressSkipping = false;
    private float valueToleranceForTap;
    private float valueToleranceForDrag;
    private float countToleranceForDrag;

    protected int thumbWidth;
    protected int thumbHeight;

    protected boolean showDot = false;
    protected Drawable dotDrawable;
    protected int dotWidth = 0;
    protected int dotHeight = 0;

    private boolean release = false;

    protected boolean doubleTapEnabled = true;

    public SeekBar(Context context) {
        this(context, null, 0, null, 0, 1, 0);
    }

    public SeekBar(Context context, String styleName) {
        this(context, null, 0, styleName, 0, 1, 0);
    }

    public SeekBar(Context context, float minValue, float maxValue, float defaultValue) {
        this(context, null, 0, null, minValue, maxValue, defaultValue);
    }

    public SeekBar(Context context, String styleName, float minValue, float maxValue, float defaultValue) {
        this(context, null, 0, styleName, minValue, maxValue, defaultValue);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0, null, 0, 1, 0);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null, 0, 1, 0);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr, String styleName,
                   float minValue, float maxValue, float defaultValue) {
        // A non-null styleName is looked up through GlobalResource as an attr resource and
        // replaces defStyleAttr.
        super(context, attrs, styleName != null ?
                GlobalResource.getId("attr", styleName) : defStyleAttr);

        init(minValue, maxValue, defaultValue);
    }

    protected void init(float minValue, float maxValue, float defaultValue) {
        setIndeterminate(false);
        setMinimumHeight(4);
        setMax(valueStep);
        setSplitTrack(false);

        type = Type.DEFAULT;
        touchEventType = TouchEventType.IDLE;

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;

        drawType = defaultDrawType();
        verticalEnabled = defaultVerticalEnabled();

        // Only value is set here; the platform progress is not updated from it.
        value = this.defaultValue;

        valueSection = this.maxValue - this.minValue;
        valueToleranceForDrag = valueSection * staticDefaultToleranceValueRatio;
        valueToleranceForTap = valueSection * staticDefaultToleranceValueRatio * 5;
        // Set only here; updateSeekBarValue leaves it unchanged.
        countToleranceForDrag = staticDefaultToleranceCount;

        touchDownTime = System.currentTimeMillis();
        touchUpTime = System.currentTimeMillis();

        // Routes the platform's change callbacks into this class and so occupies that listener
        // slot; outside code receives events through setOnEventListener.
        setOnSeekBarChangeListener(this);
    }

    public static void registerDefaultDrawType(DrawType drawType) {
        // Read by init, so only bars initialized after this call pick it up.
        staticDefaultDrawType = drawType;
    }

    public static void registerDefaultVerticalEnabled(boolean verticalEnabled) {
        staticDefaultVerticalEnabled = verticalEnabled;
    }

    public void changeLimits(float minValue, float maxValue, float defaultValue) {
        updateSeekBarValue(minValue, maxValue, defaultValue, defaultValue);
    }

    public void changeLimits(float minValue, float maxValue, float defaultValue, float value) {
    }

    public void setOnEventListener(OnEventListener onSeekBarValueEventListener) {

        this.eventListener = onSeekBarValueEventListener;

    }

    public void setType(Type type) {

        this.type = type;

    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public DrawType defaultDrawType() {
        return staticDefaultDrawType;
    }

    public boolean defaultVerticalEnabled() {
        return staticDefaultVerticalEnabled;
    }

    public float getValue() {
        return value;
    }

    public int getIntValue() {
        return (int) (value * standardValue);
    }

    public TouchEventType getTouchEventType() {
        return touchEventType;
    }

    @Override
    public void setProgress(int progress) {

        // Converts first so that value follows the progress; superSetProgress then avoids
        // re-entering this override.
        value = getProgressValue(progress);

        superSetProgress(progress);

    }

    public void resetSeekBarValue() {
        updateSeekBarValue(minValue, maxValue, defaultValue);
    }

    public void updateSeekBarValue(float minValue, float maxValue, float defaultValue) {
        updateSeekBarValue(minValue, maxValue, defaultValue, defaultValue);
    }

    /**
     * The range and tolerances are recomputed before setValue so that the progress is derived from
     * the new range.
     */
    public void updateSeekBarValue(float minValue, float maxValue, float defaultValue, float value) {

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;

        valueSection = this.maxValue - this.minValue;
        valueToleranceForDrag = valueSection * staticDefaultToleranceValueRatio;
        valueToleranceForTap = valueSection * staticDefaultToleranceValueRatio * 5;

        setValue(value);
        invalidate();
    }

    public void setValue(float value) {

        this.value = value;

        // The stored value stays exact while the progress is truncated to whole steps; for
        // example, range 0..1 and value 0.3 give 19660.
        superSetProgress(getProgress(value));

    }

    public void setDotValue(float dotValue) {
        mDotValue = dotValue;
    }

    public void setStandardValue(int standardValue) {

        this.standardValue = standardValue;

    }

    @Override
    public void setThumb(Drawable thumbDrawable) {

        // super.setThumb is not called; the drawable and its intrinsic size are kept for onDraw.
        this.thumbDrawable = thumbDrawable;

        if (thumbDrawable != null) {
            thumbWidth = thumbDrawable.getIntrinsicWidth();
            thumbHeight = thumbDrawable.getIntrinsicHeight();
        }

    }

    public void setProgressDrawable(Drawable progressDrawable, Drawable backgroundDrawable) {

        this.progressDrawable = progressDrawable;
        this.backgroundDrawable = backgroundDrawable;

        invalidate();

    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void setDotDrawable(Drawable dotDrawable) {

        this.dotDrawable = dotDrawable;

        if (dotDrawable != null) {
            dotWidth = dotDrawable.getIntrinsicWidth();
            dotHeight = dotDrawable.getIntrinsicHeight();
        }

    }

    public void setDoubleTapEnabled(boolean doubleTapEnabled) {

        this.doubleTapEnabled = doubleTapEnabled;

    }

    protected float getProgressValue(int progress) {
        // Example: range -1..1 and progress 32768 give 0.5 * 2 - 1 = 0.
        return (progress / (float) valueStep) * valueSection + minValue;
    }

    private int getProgress(float value) {
        // The inverse of getProgressValue, truncated toward zero. When minValue equals maxValue,
        // the float division yields infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        return (int) (((value - minValue) / valueSection) * valueStep);
    }

    private void superSetProgress(int progress) {

        // Calls the platform method directly and leaves value untouched.
        super.setProgress(progress);

        invalidate();

    }

    public void destroy() {
        // With no listener, onProgressChanged returns early, and the pending tasks check for null
        // before calling.
        eventListener = null;
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // All drag bookkeeping sits inside this check, so without a listener nothing is counted.
        if (eventListener != null) {
            final float oldValue = value;
            final float newValue = getProgressValue(progress);

            // Programmatic progress changes do not overwrite value, which keeps the exact float
            // from setValue.
            if (fromUser) {
                value = newValue;
            }

            calculatingDragCount++;

            // Inside the 100 ms window after touch down, callbacks are only counted.
            if (!checkingProgressSkipping) {
                touchEventType = TouchEventType.CHANGED;

                boolean overValueToleranceForDrag = Math.abs(newValue - oldValue) > valueToleranceForDrag;
                // Example on a 0..1 range: a jump from 0.50 to 0.55 exceeds 0.03 and starts a drag
                // at once; smaller steps start one on the fourth counted callback.
                boolean overCountToleranceForDrag = calculatingDragCount > countToleranceForDrag;

                boolean checkStartDrag = overValueToleranceForDrag || overCountToleranceForDrag;

                if (!checkingDragStarted && checkStartDrag) {
                    // Starting a drag bumps the tap index, which makes any pending tap task stale.
                    // It also clears the pending first tap, so this release is handled as a fresh
                    // one.
                    checkingDragStarted = true;
                    calculatingTapCount++;
                    calculatingTapIndex = calculatingTapCount;
                    checkingTapSingleEnded = false;
                }

                if (checkingDragStarted && fromUser) {
                    // Intermediate values go out with done set to false; the final value follows
                    // from onStopTrackingTouch.
                    eventListener.onProgressChanged(this, value, getIntValue(), false);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

        // Calculating.
        calculatingTapCount++;
        // Every touch down moves the index on, so earlier delayed tasks become stale, including a
        // pending first tap's 200 ms report.
        calculatingTapIndex = calculatingTapCount;
        calculatingDragCount = 0;
        checkingDragStarted = false;
        checkingProgressSkipping = false;

        // Touched.
        touchEventType = TouchEventType.TOUCH_DOWN;
        touchDownTime = System.currentTimeMillis();
        touchDownValue = getProgressValue(seekBar.getProgress());

        // touchUpTime still holds the previous release, so this measures the gap between that
        // release and this press.
        boolean checkTapDelay = Math.abs(touchUpTime - touchDownTime) < staticDefaultToleranceTimeForTapDelayMillis;
        boolean checkTapValue = Math.abs(touchUpValue - touchDownValue) < valueToleranceForTap;

        final int finalTapIndex = calculatingTapIndex;

        // Index 0 means the first touch since construction.
        boolean touchTapped = finalTapIndex == 0 || (checkTapDelay && checkTapValue);

        // A press too late or too far from the previous release drops the pending first tap, so
        // this touch's release starts a new first tap instead of counting as a double tap.
        if (checkingTapSingleEnded && !touchTapped) {
            checkingTapSingleEnded = false;
        }

        checkingProgressSkipping = true;

        // Clears the skipping flag after 100 ms, unless another touch or a drag start has moved
        // the index on.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (finalTapIndex == calculatingTapIndex) {
                    checkingProgressSkipping = false;
                }
            }
        }, AppThread.Type.MAIN, staticDefaultToleranceTimeForProgressSkippingMillis);

        if (eventListener != null) {
            eventListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

        touchUpTime = System.currentTimeMillis();
        touchUpValue = getProgressValue(seekBar.getProgress());

        touchEventType = TouchEventType.TOUCH_UP;

        // Here touchDownTime is this touch's press, so this measures how long the finger stayed
        // down.
        boolean checkTapDelay = Math.abs(touchUpTime - touchDownTime) < staticDefaultToleranceTimeForTapDelayMillis;
        boolean checkTapValue = Math.abs(touchUpValue - touchDownValue) < valueToleranceForTap;

        final int finalTapIndex = calculatingTapIndex;

        // Example: a 120 ms press that moves 0.05 on a 0..1 range passes both checks (under 250 ms
        // and under 0.15).
        boolean touchTapped = checkTapDelay && checkTapValue;

        final float finalValue = value;
        final int finalIntValue = getIntValue();
        final SeekBar finalSeekBar = this;

        boolean stopTracking = true;
        boolean tapTracking = false;

        // On a first release with no tap pending, the value is reported now, then reported again
        // as done along with the stop after 200 ms, unless a new touch or drag makes the task
        // stale.
        if (!checkingTapSingleEnded) {

            checkingTapSingleEnded = true;

            if (eventListener != null) {
                eventListener.onProgressChanged(this, finalValue, finalIntValue, false);
            }
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (finalTapIndex == calculatingTapIndex && eventListener != null) {
                        eventListener.onProgressChanged(finalSeekBar, finalValue, finalIntValue, true);
                        // The flag is still true here, because any path that clears it also moves
                        // the index on.
                        eventListener.onStopTrackingTouch(finalSeekBar, checkingTapSingleEnded);
                    }
                }
            }, AppThread.Type.MAIN, staticDefaultToleranceTimeForStopTrackingDelayMillis);

            // The delayed task reports the stop, so the immediate stop below is skipped.
            stopTracking = false;

        } else if (checkingTapSingleEnded) {

            // A second release while a first tap is pending. Example: a tap released at 100 ms
            // posts a task for 300 ms; a press at 180 ms makes that task stale; a release at 260
            // ms after an 80 ms press sends the stop and then onSeekBarReset.
            checkingTapSingleEnded = false;

            if (touchTapped) {
                // The bar does not change its own value here; the listener decides what a reset
                // does.
                touchEventType = TouchEventType.RESET;
                tapTracking = true;
            }
        }

        if (eventListener != null) {
            if (stopTracking) {
                // The stop goes out before onSeekBarReset, with singleEnded false on this path.
                eventListener.onStopTrackingTouch(this, checkingTapSingleEnded);
            }

            if (tapTracking) {
                eventListener.onSeekBarReset(this);
            }
        }

        invalidate();

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        int drawWidth = getDrawWidth();
        int drawHeight = getDrawHeight();

        int centerX = drawWidth / 2 + getPaddingLeft(); // 중심
        int centerY = drawHeight / 2 + getPaddingTop(); // 중심

        // The pixel offset of the value across the track: width 200, range 0..1 and value 0.25
        // give 50.
        int horizontalProgress = (int) (drawWidth * (getValue() - minValue) / (maxValue - minValue));
        int defaultProgress = (int) (drawWidth * (defaultValue - minValue) / (maxValue - minValue));
        int verticalProgress = (int) (drawHeight * (getValue() - minValue) / (maxValue - minValue));

        // Offsets across the track minus the thumb size, so that an INSIDE thumb stays within the
        // ends; start and end are computed the same way.
        int horizontalThumbSt = (int) ((drawWidth - thumbWidth) * (getValue() - minValue) / (maxValue - minValue));
        int horizontalThumbEd = (int) ((drawWidth - thumbWidth) * (getValue() - minValue) / (maxValue - minValue));
        int verticalThumbSt = (int) ((drawHeight - thumbHeight) * (getValue() - minValue) / (maxValue - minValue));
        int verticalThumbEd = (int) ((drawHeight - thumbHeight) * (getValue() - minValue) / (maxValue - minValue));

        // Bars whose range dips below zero, or that are set to FROM_CENTER, fill from the
        // horizontal midpoint toward the value. The background and progress are always laid out
        // horizontally; only the thumb follows verticalEnabled.
        if ((type == Type.DEFAULT && (getMaxValue() < 0 || getMinValue() < 0)) || type == Type.FROM_CENTER) {

            float center = (getMaxValue() + getMinValue()) / 2;

            // 배경.
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(
                        getPaddingLeft(),
                        centerY - backgroundDrawable.getIntrinsicHeight() / 2,
                        getPaddingLeft() + drawWidth,
                        backgroundDrawable.getIntrinsicHeight() / 2 + centerY);
                backgroundDrawable.draw(canvas);
            }


            // Progressive.
            if (progressDrawable != null) {
                // Example: range -1..1, width 200 and value 0.5 give horizontalProgress 150 and a
                // fill from 100 to 150; a value equal to center draws no fill.
                if (getValue() > center) {
                    progressDrawable.setBounds(
                            drawWidth / 2 + getPaddingLeft(),
                            centerY - progressDrawable.getIntrinsicHeight() / 2,
                            getPaddingLeft() + horizontalProgress,
                            progressDrawable.getIntrinsicHeight() / 2 + centerY);
                    progressDrawable.draw(canvas);
                } else if (getValue() < center) {
                    progressDrawable.setBounds(
                            getPaddingLeft() + horizontalProgress,
                            centerY - progressDrawable.getIntrinsicHeight() / 2,
                            drawWidth / 2 + getPaddingLeft(),
                            progressDrawable.getIntrinsicHeight() / 2 + centerY);
                    progressDrawable.draw(canvas);
                }
            }
        } else {

            // 배경.
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(
                        getPaddingLeft(),
                        centerY - backgroundDrawable.getIntrinsicHeight() / 2,
                        getPaddingLeft() + drawWidth,
                        backgroundDrawable.getIntrinsicHeight() / 2 + centerY);
                backgroundDrawable.draw(canvas);
            }

            // Progressive.
            if (progressDrawable != null) {

                int right = getPaddingLeft() + horizontalProgress;
                // FILL paints the whole track regardless of the value.
                if (type == Type.FILL) {
                    right = getPaddingLeft() + drawWidth;
                }

                progressDrawable.setBounds(
                        getPaddingLeft(),
                        centerY - progressDrawable.getIntrinsicHeight() / 2,
                        right,
                        progressDrawable.getIntrinsicHeight() / 2 + centerY);
                progressDrawable.draw(canvas);
            }
        }

        // Dot.
        if (dotDrawable != null && showDot) {
            // Zero means no dot value was set, so the dot marks defaultValue.
            if (mDotValue != 0) {
                defaultProgress = (int) (drawWidth * (mDotValue - minValue) / (maxValue - minValue));
            }

            int dotLeftBound = getPaddingLeft() + defaultProgress - dotWidth / 2;
            int dotRightBound = getPaddingLeft() + defaultProgress + dotWidth / 2;
            // drawWidth is compared without the padding. Example: padding 0, width 200, a dot at
            // 200 with width 20 give a right edge of 210, an overflow of 10 and a shift of
            // (int)(70 / 27.0) = 2.
            if (dotRightBound > drawWidth) {
                int subX = (int) ((dotRightBound - drawWidth) * 7 / 27.0);
                dotLeftBound -= subX;
                dotRightBound -= subX;
            }
            dotDrawable.setBounds(dotLeftBound, centerY - dotHeight / 2, dotRightBound, centerY + dotHeight / 2);
            dotDrawable.draw(canvas);
        }

        // Thumb.
        if (thumbDrawable != null) {
            int thumbLeftBound = 0;
            int thumbTopBound = 0;
            int thumbRightBound = 0;
            int thumbBottomBound = 0;

            // DEFAULT centres the thumb on the value point, so half of it overhangs at either end;
            // vertical mode measures from the bottom.
            if (drawType == DrawType.DEFAULT) {
                if (verticalEnabled) {
                    thumbLeftBound = centerX - thumbWidth / 2;
                    thumbTopBound = drawHeight - verticalProgress - thumbHeight / 2 + getPaddingTop();
                    thumbRightBound = centerX + thumbWidth / 2;
                    thumbBottomBound = drawHeight - verticalProgress + thumbHeight / 2 + getPaddingTop();
                } else {
                    thumbLeftBound = getPaddingLeft() + horizontalProgress - thumbWidth / 2;
                    thumbTopBound = centerY - thumbHeight / 2;
                    thumbRightBound = getPaddingLeft() + horizontalProgress + thumbWidth / 2;
                    thumbBottomBound = centerY + thumbHeight / 2;
                }
            } else {
                // INSIDE keeps the thumb within the track: width 200, a thumb of 20 and a value at
                // max give left 180 and right 200.
                if (verticalEnabled) {
                    thumbLeftBound = centerX - thumbWidth / 2;
                    thumbTopBound = getPaddingTop() + drawHeight - verticalThumbSt - thumbHeight;
                    thumbRightBound = centerX + thumbWidth / 2;
                    thumbBottomBound = getPaddingTop() + drawHeight - verticalThumbEd;
                } else {
                    thumbLeftBound = getPaddingLeft() + horizontalThumbSt;
                    thumbTopBound = centerY - thumbHeight / 2;
                    thumbRightBound = getPaddingLeft() + horizontalThumbEd + thumbWidth;
                    thumbBottomBound = centerY + thumbHeight / 2;
                }
            }

            thumbDrawable.setBounds(thumbLeftBound, thumbTopBound, thumbRightBound, thumbBottomBound);
            thumbDrawable.draw(canvas);
        }

        // The platform drawing runs last, on top of the custom layers.
        super.onDraw(canvas);
    }

    protected int getDrawWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getDrawHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public interface OnEventListener {
        /**
         * done is true only in the delayed report after a first release.
         */
        void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean done);
        void onStartTrackingTouch(SeekBar seekBar);
        /**
         * singleEnded is true from the delayed report and false when the stop comes from a second
         * release.
         */
        void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded);
        void onSeekBarReset(SeekBar seekBar);
    }

}
