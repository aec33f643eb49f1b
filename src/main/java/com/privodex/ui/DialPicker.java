/*
 * Draws a horizontal ruler of tick marks and degree labels that slides under a fixed center
 * marker, and turns drags, flings and a reset animation into a float value. Everything hinges on
 * offset. Ticks are drawn at halfWidth + offset + i * lineSpaceLength, and value is derived back
 * from it as minValue + |offset| / lineSpaceLength * intervalValue, after offset is clamped
 * between limitMaxOffset and limitMinOffset. onTouchEvent moves offset directly, computeScroll
 * replays a Scroller fling, and ResetRunnable animates toward defaultOffset, all through scrolling
 * and scrollEnd. Listener callbacks report a gesture or animation as a start, then value changes,
 * then a stop.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;

import java.util.Locale;

/**
 * Offsets are zero or negative: offset 0 puts minValue under the center, and more negative offsets
 * bring higher values there. For example, with range -45..45, step 1 and a spacing of 14 px, value
 * 0 gives offset -630 and maxValue gives -1260.
 */
public class DialPicker extends View {

    /*************************************************************************************************
     * Define
     *************************************************************************************************/

    public final int ORANGE_COLOR = Color.rgb(255, 133, 0);

    /**
     * Sentinel meaning a gradient range was never set; the gradient getters then fall back to
     * their built-in ranges.
     */
    private final float DEFAULT_NONE_VALUE = -1111;
    /**
     * Raw pixel distance, not density-scaled, that a finger must move from its down point before a
     * drag starts; smaller moves leave the touch eligible for a double-tap reset.
     */
    private final float TOUCH_TOLERANCE = 10;

    /**
     * Receives the tracking lifecycle, and every call passes this picker; a reset started with
     * resetValues(false) sends no calls at all.
     */
    public interface OnDialPickerChangeListener {

        /**
         * The picker passes fromReset as true only from the reset animation; drags and flings
         * report false.
         */
        void onValueChanged(DialPicker picker, float value, boolean fromReset);

        /**
         * Called when a drag first passes the touch tolerance, or when a reset animation is
         * constructed with updateValue true; it carries no value.
         */
        void onStartTrackingTouch(DialPicker picker, boolean fromReset);

        /**
         * value is the clamped value at the end: after a release too slow to fling, when a fling
         * settles or reaches a limit, or when a reset reaches its target.
         */
        void onStopTrackingTouch(DialPicker picker, float value, boolean fromReset);

    }

    /**
     * Chooses whether labels sit below the ticks, measured from the tick bottom, or at a fixed top
     * position.
     */
    public enum TextPositionType {
        TOP,
        BOTTOM
    }

    /*************************************************************************************************
     * Inner Classes
     *************************************************************************************************/

    private class ResetRunnable implements Runnable {

        /**
         * Animation start offset and total signed travel; each frame aims offset at startX +
         * distanceX * eased progress.
         */
        private float startX;
        private float distanceX;
        /**
         * When false, every listener callback from this animation is skipped, though offset and
         * value still move.
         */
        private boolean updateValue;

        /**
         * Wall-clock start used for progress; it is taken when the runnable is built, so any delay
         * before the first run counts toward the duration.
         */
        private long startTime;

        /**
         * processWorking becomes true once a frame runs and false on cancel; forceCancel makes any
         * frame already queued do nothing.
         */
        private boolean processWorking;
        private boolean forceCancel;

        public ResetRunnable(float startX, float endX, boolean updateValue) {
            this.updateValue = updateValue;
            init(startX, endX);
        }

        /**
         * Clears lastTouchedX and scrollDistanceX so leftovers from a drag cannot leak into the
         * animation, then reports the start; this runs inside the constructor, before the runnable
         * is posted.
         */
        private void init(float startX, float endX) {
            processWorking = false;
            forceCancel = false;

            this.startX = startX;
            this.distanceX = endX - startX;

            lastTouchedX = 0;
            scrollDistanceX = 0;

            startTime = System.currentTimeMillis();
            performOnStartTrackingTouch(true, updateValue);
        }

        /**
         * Elapsed milliseconds over getResetAnimateDuration, capped at 1, then eased by the
         * accelerate-decelerate interpolator. At 150 ms of 300 the raw 0.5 stays 0.5; from 300 ms
         * on it is exactly 1.
         */
        private float interpolate() {
            float temp = System.currentTimeMillis() - startTime;
            float interpolateValue = temp * 1.0f / getResetAnimateDuration();

            float temp2 = Math.min(1.0f, interpolateValue);

            return interpolator.getInterpolation(temp2);
        }

        /**
         * Only sets flags; a queued callback still runs once and exits at the forceCancel check.
         */
        public void cancel() {
            forceCancel = true;
            processWorking = false;
        }

        public boolean isProcessWorking() {
            return processWorking;
        }

        @Override
        public void run() {
            if (!forceCancel) {
                processWorking = true;

                float nowInterpolateValue = interpolate();
                if ( nowInterpolateValue < 1f && !forceCancel ) {

                    // Chosen so that scrolling's offset -= scrollDistanceX lands exactly on the
                    // eased target: from -1000 toward -630 at progress 0.5 the target is -815,
                    // unless the limit clamp overrides it.
                    scrollDistanceX = offset - (startX + distanceX * nowInterpolateValue);
                    scrolling(true, updateValue);

                    // Schedules the next frame on the display's animation timing; the chain ends
                    // on completion or cancel.
                    postOnAnimation(this);
                }
                else if ( nowInterpolateValue >= 1f && !forceCancel ) {
                    // The last frame snaps to defaultOffset through scrollEnd, which clamps and
                    // recomputes value but, unlike scrolling, sends no value-change callback.
                    scrollDistanceX = offset - defaultOffset;
                    scrollEnd();

                    performOnStopTrackingTouch(true, updateValue);
                }
            }
        }
    }

    /*************************************************************************************************
     * Member Variables
     *************************************************************************************************/

    // Touch event variables
    private OnDialPickerChangeListener listener;
    /**
     * Used only to detect double taps.
     */
    private GestureDetector gestureDetector;
    /**
     * Only onDoubleTap is overridden, and it resets only while no drag has started.
     */
    private GestureDetector.OnGestureListener doubleTapListener;
    /**
     * Created lazily on the first touch and recycled on detach; it collects movement for the
     * release velocity.
     */
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    /**
     * The pending reset animation, or null; it is cancelled before a new reset or a new touch.
     */
    private ResetRunnable resetRunnable;
    /**
     * Set when the gesture detector handles an event; it swallows the rest of that gesture until
     * up or cancel clears it.
     */
    private boolean doubleTapBegin;
    /**
     * True from ACTION_DOWN until a move passes TOUCH_TOLERANCE; while true the ticks have not
     * been dragged.
     */
    private boolean touchBegin;
    /**
     * Last x used for deltas: a screen x during drags, or a Scroller x starting from 0 during
     * flings.
     */
    private int lastTouchedX;
    private int firstTouchedX;
    /**
     * Pending delta subtracted from offset by scrolling or scrollEnd; positive values make offset
     * more negative and raise value.
     */
    private float scrollDistanceX;
    /**
     * Platform minimum fling speed in pixels per second; slower releases end without a fling.
     */
    private int minVelocity;
    private float scrollerFriction;

    // View size variables
    private int width;
    private int height;

    // View drawing variables
    private float offset;
    /**
     * Offset of the value last passed to setValue; reset animations return here.
     */
    private float defaultOffset;

    /**
     * Ascent-to-descent height of textPaint's font, used to drop label baselines below the ticks.
     */
    private float textHeight;
    private float textMarginTop;
    private float textSize;
    /**
     * Null selects the built-in integer-degree label; otherwise the format gets one float
     * argument.
     */
    private String textFormat;

    /**
     * Continuous, not snapped to ticks: offset -637 with spacing 14 and step 1 gives minValue +
     * 45.5.
     */
    private float value;
    private float defaultValue;
    private float minValue;
    private float maxValue;
    private float intervalValue;

    private int minOffset;
    private int maxOffset;

    private Paint linePaint;
    private float lineStrokeWidth;
    private float lineSpaceLength;
    private float lineMaxHeight;
    private float lineMinHeight;
    private float lineMarginTop;
    /**
     * Every lineScaleCount-th tick, counted from minValue, is long and labelled.
     */
    private float lineScaleCount;
    /**
     * Ticks across the range, steps + 1; recomputed only by setValue.
     */
    private int totalLineCount;

    private float centerLineHeight;
    private float centerLineStrokeWidth;
    private int centerLineStrokeColor;
    private Paint centerLinePaint;

    private boolean alphaEnabled = true;
    /**
     * Fraction of half the width over which ticks fade at each edge; the sentinel means 0.4.
     */
    private float lineGradientScaleRange = DEFAULT_NONE_VALUE;
    /**
     * Bounds for the alpha scale, which is squared before use: 0.9 gives alpha 206 of 255.
     */
    private float lineGradientMaxScale;
    private float lineGradientMinScale;
    private float textGradientScaleRange = DEFAULT_NONE_VALUE;
    private float textGradientMaxScale;
    private float textGradientMinScale;

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Affects only colouring of out-of-limit ticks and labels; the drag clamp uses the limit
     * offsets either way.
     */
    private boolean limitEnabled;
    private float limitMinValue;
    private float limitMaxValue;
    /**
     * Clamp bounds for offset, with limitMaxOffset the more negative one. setValue resets both to
     * the full range, so any setter that calls refreshValues undoes setLimitMinValue and
     * setLimitMaxValue.
     */
    private int limitMinOffset;
    private int limitMaxOffset;

    private Paint textPaint;
    private Paint limitTextPaint;
    private Paint limitLinePaint;
    private int textColor = Color.WHITE;
    private int lineColor = Color.WHITE;
    /**
     * Copied into the limit paints only by refreshValues.
     */
    private int limitAreaColor = Color.GRAY;
    private TextPositionType textPositionType;


    /*************************************************************************************************
     * Constructors
     *************************************************************************************************/

    public DialPicker(Context context) {
        // Every constructor runs init, which ends in refreshValues, so the paints exist before the
        // first draw.
        super(context);
        init(context);
    }

    public DialPicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public DialPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context);
    }

    /*************************************************************************************************
     * Helper Methods
     *************************************************************************************************/

    private void cancelResetRunnable() {
        if ( resetRunnable != null ) {
            resetRunnable.cancel();
            resetRunnable = null;
        }
    }

    /**
     * Decides what follows a release: above the fling threshold it starts an unbounded Scroller
     * fling from x 0 and leaves the clamping to scrolling; otherwise it reports the stop at once.
     * It must run after scrollEnd has zeroed lastTouchedX, because computeScroll measures fling
     * deltas from it.
     */
    private void computeVelocityTracker() {

        // Compute current velocity
        velocityTracker.computeCurrentVelocity(1000);
        // With units of 1000 the velocity is in pixels per second; rightward is positive, and the
        // resulting fling lowers value.
        float xVelocity = velocityTracker.getXVelocity();

        // Fling
        if (Math.abs(xVelocity) > minVelocity) {
            scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }

        // Reset and end scrolling
        else {
            performOnStopTrackingTouch(false);
        }

    }

    /**
     * Clamps alphaScale into [minAlphaScale, maxAlphaScale]; if min exceeds max, max wins.
     */
    private float getAdjustedAlphaScale(float alphaScale, float maxAlphaScale, float minAlphaScale) {
        return Math.min(Math.max(alphaScale, minAlphaScale), maxAlphaScale);
    }

    private float getFontHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * Sets defaults, converting pixel sizes through GlobalResource where it is called, and starts
     * with value 0 in -45..45 with step 1. refreshValues at the end derives offsets and paints
     * from these fields, so they must all be set before it.
     */
    private void init(Context context) {
        scroller = new Scroller(context);
        (this).scrollerFriction = 0.045f;
        minVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        // Line
        (this).lineMarginTop = GlobalResource.getPx(9.0f);
        (this).lineSpaceLength = GlobalResource.getPx(14.0f);
        (this).lineMaxHeight = GlobalResource.getPx(20.0f);
        (this).lineMinHeight = GlobalResource.getPx(15.0f);
        (this).lineStrokeWidth = 1;
        (this).lineScaleCount = 5;
        (this).centerLineHeight = lineMaxHeight;
        (this).centerLineStrokeColor = ORANGE_COLOR;
        (this).centerLineStrokeWidth = 4;
        (this).textFormat = null;
        (this).textMarginTop = 11;
        (this).textSize = GlobalResource.getPx(10.0f);
        (this).value = 0;
        (this).defaultValue = this.value;
        (this).maxValue = 45;
        (this).minValue = -this.maxValue;
        (this).intervalValue = 1;
        (this).minOffset = 0;
        (this).lineGradientMaxScale = 0.9f;
        (this).lineGradientMinScale = 0.3f;
        (this).textGradientMaxScale = 1.0f;
        (this).textGradientMinScale = 0.3f;
        (this).textPositionType = TextPositionType.BOTTOM;
        (this).doubleTapListener = new GestureDetector.SimpleOnGestureListener() {
            // Returns true only when it resets, which makes onTouchEvent treat the rest of the
            // gesture as a double tap.
            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // Activate reset
                if ( touchBegin ) {
                    resetValues();
                    return true;
                }

                return false;
            }
        };
        (this).gestureDetector = new GestureDetector(context, doubleTapListener);

        (this).limitEnabled = true;

        refreshValues();
    }

    /**
     * The one-argument overloads always report; the two-argument forms let a reset built with
     * updateValue false stay silent.
     */
    private void performOnStartTrackingTouch(boolean fromReset) {
        performOnStartTrackingTouch(fromReset, true);
    }

    private void performOnStartTrackingTouch(boolean fromReset, boolean valueChanged) {
        if ( listener != null && valueChanged ) {
            listener.onStartTrackingTouch(this, fromReset);
        }
    }

    private void performOnStopTrackingTouch(boolean fromReset) {
        performOnStopTrackingTouch(fromReset, true);
    }

    /**
     * Reports the value field as it stands, so value must be updated before the call.
     */
    private void performOnStopTrackingTouch(boolean fromReset, boolean valueChanged) {
        if  ( listener != null && valueChanged ) {
            listener.onStopTrackingTouch(this, value, fromReset);
        }
    }

    private void performOnValueChanged(boolean fromReset) {
        performOnValueChanged(fromReset, true);
    }

    private void performOnValueChanged(boolean fromReset, boolean valueChanged) {
        if ( listener != null && valueChanged ) {
            listener.onValueChanged(this, value, fromReset);
        }
    }

    /**
     * Applies the pending delta, clamps offset into the limit range, clears lastTouchedX and
     * scrollDistanceX and recomputes value, with no listener call. Zeroing lastTouchedX here is
     * what lets a following fling measure its deltas from Scroller x 0.
     */
    private void scrollEnd() {

        // Adjust offset if offset is over the range
        offset -= scrollDistanceX;
        // Because offsets are negative, <= limitMaxOffset means past the high-value end and >=
        // limitMinOffset means past the low-value end.
        if ( offset <= limitMaxOffset ) {
            offset = limitMaxOffset;
        }
        else if ( offset >= limitMinOffset) {
            offset = limitMinOffset;
        }

        // Reset variables
        lastTouchedX = 0;
        scrollDistanceX = 0;

        // Set value
        value = minValue + ((Math.abs(offset) * 1.0f / lineSpaceLength) * intervalValue);

        postInvalidate();
    }

    private void scrolling(boolean fromReset) {
        scrolling(fromReset, true);
    }

    /**
     * Per-frame form of scrollEnd used by drags, flings and reset frames; at a limit it also
     * zeroes the delta and stops the fling, and it reports the new value. Example: offset -630,
     * spacing 14, min -45, delta 28 gives offset -658 and value -45 + 47 = 2.
     */
    private void scrolling(boolean fromReset, boolean valueChanged) {

        // Adjust offset if offset is over the range
        offset -= scrollDistanceX;
        if ( offset <= limitMaxOffset ) {
            offset = limitMaxOffset;
            scrollDistanceX = 0;
            // A finished Scroller makes the next computeScrollOffset return false, so the fling
            // stops pushing against the limit.
            scroller.forceFinished(true);
        }
        else if ( offset >= limitMinOffset) {
            offset = limitMinOffset;
            scrollDistanceX = 0;
            scroller.forceFinished(true);
        }

        // Set value
        value = minValue + ((Math.abs(offset) * 1.0f / lineSpaceLength) * intervalValue);

        performOnValueChanged(fromReset, valueChanged);
        postInvalidate();
    }


    /*************************************************************************************************
     * Public Helper Methods
     *************************************************************************************************/

    protected int calculateOffset(float value) {
        // Truncates the step count toward zero: min -45, step 1 and value -29.6 give 15 steps and,
        // with spacing 14, offset -210.
        int valueCount = (int) ((value - minValue) / intervalValue);

        return (int) (-valueCount * lineSpaceLength);
    }

    /**
     * Drives a fling one step per draw, turning the Scroller's x advance since lastTouchedX into
     * scrollDistanceX. At the final x the last delta goes through scrollEnd and the stop is
     * reported; otherwise scrolling moves the ticks, and its postInvalidate brings the next step.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        if ( scroller.computeScrollOffset() ) {

            // Scroll End
            if ( scroller.getCurrX() == scroller.getFinalX() ) {

                // Adjust offset if offset is over the range
                scrollDistanceX = (lastTouchedX - scroller.getCurrX());
                scrollEnd();

                performOnStopTrackingTouch(false);
            }

            // Scrolling
            else {

                // New location
                int newX = scroller.getCurrX();

                // Set scroll offset
                scrollDistanceX = (lastTouchedX - newX);

                // Refresh current values
                scrolling(false);

                // Save current touched X
                lastTouchedX = newX;

                // Reports the stop as soon as a limit is reached; scrolling has already finished
                // the Scroller, so no later step sends a second stop.
                if ( offset == limitMinOffset || offset == limitMaxOffset ) {
                    performOnStopTrackingTouch(false);
                }
            }
        }
    }

    /**
     * The line fade range falls back to 0.4 of half the width, and the text range below to 0.35,
     * while the field holds the sentinel.
     */
    protected float getLineGradientScaleRange() {
        return (lineGradientScaleRange != DEFAULT_NONE_VALUE) ? lineGradientScaleRange : 0.4f;
    }

    /**
     * Reset animation length in milliseconds; subclasses may override it.
     */
    protected float getResetAnimateDuration() {
        return 300;
    }

    protected float getTextGradientScaleRange() {
        return (textGradientScaleRange != DEFAULT_NONE_VALUE) ? textGradientScaleRange : 0.35f;
    }

    public float getValue() {
        return value;
    }

    /**
     * Walks the tick indexes, skipping those outside the view, and for each visible one draws the
     * tick, a label on every lineScaleCount-th index, and the center marker.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer half of the width
        float halfWidth = width / 2;

        // Fade zones: ticks left of lineFirstGrandientWidth or right of lineMaxAlphaMinX fade out.
        // With width 1000 and range 0.4 the zones are x < 200 and x > 800, and a tick at x 900
        // scores 1 - 100/200 = 0.5, giving alpha 63.
        int lineFirstGrandientWidth = (int) (halfWidth * getLineGradientScaleRange());
        int lineMaxAlphaMinX = (int) (halfWidth + (halfWidth - lineFirstGrandientWidth));
        int textFirstGrandientWidth = (int) (halfWidth * getTextGradientScaleRange());
        int textMaxAlphaMinX = (int) (halfWidth + (halfWidth - textFirstGrandientWidth));

        // Draw each values
        float nowValue = 0;
        float nowX = 0;
        float nowHeight = 0;
        float nowTop = 0;

        // nowX uses the same spacing that value is derived from, so tick index |offset| /
        // lineSpaceLength sits exactly at the center.
        for ( int i = 0; i < totalLineCount; i++ ) {

            // Get value
            nowValue = (minValue + (intervalValue * i));

            // Calculate x
            nowX = halfWidth + offset + (i * lineSpaceLength);

            // Check visible
            if (nowX < 0 || nowX > width) {
                continue;
            }

            // The limit paint covers values strictly below limitMinValue, and values strictly above
            // limitMaxValue.
            Paint currentPaint = linePaint;
            if ( limitEnabled && (nowValue < limitMinValue || nowValue > limitMaxValue) ) {
                currentPaint = limitLinePaint;
            }

            // Calculate height
            nowHeight = ( i % lineScaleCount  == 0) ? lineMaxHeight : lineMinHeight;

            // Alpha
            if ( alphaEnabled ) {
                float finalAlphaValue = lineGradientMaxScale;

                // Ticks between the zones keep the max scale; a tick at x 50 scores 0.25, is
                // clamped up to 0.3 and gets alpha 22.
                if ( nowX > lineMaxAlphaMinX ) {
                    finalAlphaValue = getAdjustedAlphaScale(1 - (Math.abs(nowX - lineMaxAlphaMinX) / lineFirstGrandientWidth), lineGradientMaxScale, lineGradientMinScale);
                }
                else if ( nowX < lineFirstGrandientWidth ) {
                    finalAlphaValue = getAdjustedAlphaScale(1 - (Math.abs(nowX - lineFirstGrandientWidth) / lineFirstGrandientWidth), lineGradientMaxScale, lineGradientMinScale);
                }

                // Multiplying by the scale twice squares it, so alpha drops faster than the scale.
                currentPaint.setAlpha(Math.min((int) (finalAlphaValue * 255.f * finalAlphaValue), 255));
            }

            // Draw line
            canvas.drawLine(nowX, lineMaxHeight - nowHeight + lineMarginTop, nowX, lineMaxHeight + lineMarginTop, currentPaint);


            // Draw Text
            if (i % lineScaleCount == 0) {

                String nowText;

                // The built-in label drops the fraction toward zero and pads non-negative numbers
                // with a leading space; -12.7 shows as -12°.
                if (textFormat == null) {
                    if (nowValue >= 0) {
                        nowText = " " + String.valueOf((int) nowValue) + "°";
                    }
                    else {
                        nowText = String.valueOf((int) nowValue) + "°";
                    }
                }
                else {
                    // Locale.US keeps the decimal separator a period on every device locale.
                    nowText = String.format(Locale.US, textFormat, nowValue);
                }

                // Alpha
                if ( alphaEnabled ) {
                    float finalAlphaValue = textGradientMaxScale;

                    if ( nowX > textMaxAlphaMinX ) {
                        finalAlphaValue = getAdjustedAlphaScale(1 - (Math.abs(nowX - textMaxAlphaMinX) / textFirstGrandientWidth), textGradientMaxScale, textGradientMinScale);
                    }
                    else if ( nowX < textFirstGrandientWidth ) {
                        finalAlphaValue = getAdjustedAlphaScale(1 - (Math.abs(nowX - textFirstGrandientWidth) / textFirstGrandientWidth), textGradientMaxScale, textGradientMinScale);
                    }

                    float finalAlphaValue2 = 255.f * finalAlphaValue;
                    this.textPaint.setAlpha(Math.min(((int) (finalAlphaValue * finalAlphaValue2)), 255));
                }


                float textWidth = textPaint.measureText(nowText);
                float textLeft = nowX - textWidth / 2;
                // drawText takes a baseline, so BOTTOM places it one font height plus
                // textMarginTop below the tick bottom.
                float textTop = (textPositionType == TextPositionType.BOTTOM)
                        ? (lineMaxHeight + lineMarginTop + textMarginTop + textHeight)
                        : GR.pxInt(10.f);

                // The fade above only sets textPaint's alpha, so limit labels keep
                // limitTextPaint's alpha.
                Paint currentTextPaint = textPaint;
                if ( limitEnabled && (nowValue < limitMinValue || nowValue > limitMaxValue) ) {
                    currentTextPaint = limitTextPaint;
                }

                currentTextPaint.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                canvas.drawText(nowText, textLeft, textTop, currentTextPaint);
            }

            // Draw center line
            nowTop = lineMaxHeight + lineMarginTop;
            // The center marker rises centerLineHeight from the tick bottom at width / 2f, a float
            // midpoint, unlike the whole-number halfWidth used for ticks.
            canvas.drawLine(width / 2f, nowTop - centerLineHeight, width / 2f, nowTop, centerLinePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // It is obtained again on the next touch.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so drawing keeps the last real width.
        if (w > 0 && h > 0) {

            this.width = w;
            this.height = h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();

        final int nowX = (int) event.getX();
        int nowRawDistance;

        // Double Tap
        if ( gestureDetector != null && gestureDetector.onTouchEvent(event) ) {
            // The detector handles events only when a double tap resets; the rest of that gesture
            // is then swallowed until ACTION_UP or ACTION_CANCEL clears doubleTapBegin.
            doubleTapBegin = true;
            return true;
        }

        // Initialize VelocityTracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Each event the detector did not handle is added, so the release velocity reflects the
        // whole drag.
        velocityTracker.addMovement(event);

        switch (action) {

            // Touch began
            case MotionEvent.ACTION_DOWN: {

                if ( doubleTapBegin ) {
                    return true;
                }

                // Reset animation
                cancelResetRunnable();

                // Cancelling the reset and the fling first lets the touch take the ticks where
                // they are now.
                touchBegin = true;
                scroller.forceFinished(true);
                firstTouchedX = nowX;
                lastTouchedX = nowX;

                break;
            }

            // Touching
            case MotionEvent.ACTION_MOVE: {

                if ( doubleTapBegin ) {
                    return true;
                }

                // Scrolling did't start
                if ( touchBegin ) {

                    // Check moving distance
                    if ( Math.abs(firstTouchedX - nowX) > TOUCH_TOLERANCE ) {
                        // The move that crosses the tolerance starts tracking but does not scroll;
                        // with the delta zeroed and lastTouchedX reset, the travel up to here
                        // never moves the ticks.
                        performOnStartTrackingTouch(false);

                        // Scrolling began
                        touchBegin = false;
                        lastTouchedX = nowX;
                        scrollDistanceX = 0;
                    }

                    postInvalidate();
                }
                else {

                    // Calculate touched distance
                    nowRawDistance = (lastTouchedX - nowX);

                    // Set scroll offset
                    scrollDistanceX = nowRawDistance;

                    // Refresh current values
                    scrolling(false);
                }

                // Both branches end here, so the next move measures from this x.
                lastTouchedX = nowX;

                break;
            }

            // Cancel is treated like a release, so an interrupted drag can still fling.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                if ( doubleTapBegin ) {
                    doubleTapBegin = false;
                    return true;
                }

                // Touch end with scrolling
                if ( !touchBegin ) {

                    // Adjust offset if offset is over the range
                    scrollDistanceX = 0;
                    // Reached only after a real drag; a tap that never passed the tolerance
                    // reports nothing.
                    scrollEnd();

                    // Start scroll
                    computeVelocityTracker();
                }

                break;
            }

            // Other actions only update the last touched X
            default: {
                lastTouchedX = nowX;

                break;
            }
        }

        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Rebuilds derived state from the fields. setValue with defaultValue recentres the ticks on
     * it, recomputes the line count and offsets, and reopens the limit clamp; paints are created
     * once and then recoloured, except centerLinePaint, which is replaced each time.
     */
    public void refreshValues() {

        // Set value to default
        setValue(defaultValue, minValue, maxValue, intervalValue);
        scroller.setFriction(this.scrollerFriction);

        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        (this).textPaint.setTextSize(textSize);
        (this).textPaint.setColor(this.textColor);
        (this).textHeight = getFontHeight(textPaint);

        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        (this).linePaint.setStrokeWidth(lineStrokeWidth);
        (this).linePaint.setColor(this.lineColor);
        (this).centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.centerLinePaint.setStrokeWidth(centerLineStrokeWidth);
        this.centerLinePaint.setColor(centerLineStrokeColor);

        if (limitLinePaint == null) {
            limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        this.limitLinePaint.setStrokeWidth(lineStrokeWidth);
        this.limitLinePaint.setColor(limitAreaColor);

        if (limitTextPaint == null) {
            limitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        this.limitTextPaint.setTextSize(textSize);
        this.limitTextPaint.setColor(this.limitAreaColor);

        invalidate();
    }

    public void resetValues() {
        resetValues(true);
    }

    public void resetValues(boolean updateValue) {
        // Stops any fling and any earlier reset, then animates from the current offset back to
        // defaultOffset; the new runnable reports its start while it is being constructed.
        scroller.forceFinished(true);

        // Reset animation
        cancelResetRunnable();

        post(resetRunnable = new ResetRunnable(offset, defaultOffset, updateValue));
    }

    public void setAlphaEnabled(boolean alphaEnabled) {
        (this).alphaEnabled = alphaEnabled;
        refreshValues();
    }

    public void setCenterLineHeight(float centerLineHeight) {
        (this).centerLineHeight = centerLineHeight;
        refreshValues();
    }

    public void setCenterLineStrokeColor(int centerLineStrokeColor) {
        (this).centerLineStrokeColor = centerLineStrokeColor;
        refreshValues();
    }

    public void setCenterLineStrokeWidth(float centerLineStrokeWidth) {
        (this).centerLineStrokeWidth = centerLineStrokeWidth;
        refreshValues();
    }

    /**
     * Takes effect only at the next refreshValues, the one method that copies this colour into the
     * limit paints.
     */
    public void setLimitAreaColor(int limitAreaColor) {
        (this).limitAreaColor = limitAreaColor;
    }

    public void setLimitEnabled(boolean limitEnabled) {
        (this).limitEnabled = limitEnabled;
    }

    /**
     * Sets both the colour threshold and the clamp bound; call it after setValue or any refreshing
     * setter. Example: min -45, step 1, limit 30 and spacing 14 give offset -1050.
     */
    public void setLimitMaxValue(float limitMaxValue) {
        (this).limitMaxValue = limitMaxValue;
        (this).limitMaxOffset = calculateOffset(limitMaxValue);
    }

    public void setLimitMinValue(float limitMinValue) {
        (this).limitMinValue = limitMinValue;
        (this).limitMinOffset = calculateOffset(limitMinValue);
    }

    public void setLineColor(int lineColor) {
        (this).lineColor = lineColor;
        refreshValues();
    }

    public void setLineGradientMaxScale(float lineGradientMaxScale) {
        (this).lineGradientMaxScale = lineGradientMaxScale;
        refreshValues();
    }

    public void setLineGradientMinScale(float lineGradientMinScale) {
        (this).lineGradientMinScale = lineGradientMinScale;
        refreshValues();
    }

    public void setLineGradientScaleRange(float lineGradientScaleRange) {
        (this).lineGradientScaleRange = lineGradientScaleRange;
        refreshValues();
    }

    /**
     * Does not refresh; the new margin appears when the view next draws.
     */
    public void setLineMarginTop(float lineMarginTop) {
        (this).lineMarginTop = lineMarginTop;
    }

    public void setLineMaxHeight(float lineMaxHeight) {
        (this).lineMaxHeight = lineMaxHeight;
        refreshValues();
    }

    public void setLineMinHeight(float lineMinHeight) {
        (this).lineMinHeight = lineMinHeight;
        refreshValues();
    }

    /**
     * Used with % on tick indexes; 5 labels every fifth tick from minValue.
     */
    public void setLineScaleCont(float lineScaleCount) {
        (this).lineScaleCount = lineScaleCount;
        refreshValues();
    }

    /**
     * refreshValues recomputes offsets for the new spacing, which also recentres on defaultValue.
     */
    public void setLineSpaceLength(float lineSpaceLength) {
        (this).lineSpaceLength = lineSpaceLength;
        refreshValues();
    }

    public void setLineWidth(float lineStrokeWidth) {
        (this).lineStrokeWidth = lineStrokeWidth;
        refreshValues();
    }

    public void setOnValueChangeListener(OnDialPickerChangeListener listener) {
        (this).listener = listener;
    }

    /**
     * Applied to the Scroller directly, without recentring the ticks.
     */
    public void setScrollerFriction(float scrollerFriction) {
        (this).scrollerFriction = scrollerFriction;
        scroller.setFriction((this).scrollerFriction);
    }

    public void setTextColor(int textColor) {
        (this).textColor = textColor;
        refreshValues();
    }

    /**
     * Passed to String.format with one float argument, so it needs a floating-point conversion
     * such as %.1f.
     */
    public void setTextFormat(String textFormat) {
        (this).textFormat = textFormat;
        refreshValues();
    }

    public void setTextGradientMaxScale(float textGradientMaxScale) {
        (this).textGradientMaxScale = textGradientMaxScale;
        refreshValues();
    }

    public void setTextGradientMinScale(float textGradientMinScale) {
        (this).textGradientMinScale = textGradientMinScale;
        refreshValues();
    }

    public void setTextGradientScaleRange(float textGradientScaleRange){
        (this).textGradientScaleRange = textGradientScaleRange;
        refreshValues();
    }

    public void setTextMarginTop(float textMarginTop) {
        (this).textMarginTop = textMarginTop;
        refreshValues();
    }

    public void setTextPositionType(TextPositionType textPositionType) {
        (this).textPositionType = textPositionType;
        refreshValues();
    }

    public void setTextSize(float textSize) {
        (this).textSize = textSize;
        refreshValues();
    }

    /**
     * Makes value the reset target too and rebuilds the tick range. Example: min 0, max 10, step
     * 0.5 gives 20 steps and 21 ticks, and value 2.5 with spacing 14 gives offset -70.
     */
    public void setValue(float value, float minValue, float maxValue, float intervalValue) {

        // Value variables
        (this).value = value;
        (this).defaultValue = this.value;
        (this).minValue = minValue;
        (this).maxValue = maxValue;
        (this).intervalValue = intervalValue;
        int valueCount = (int) ((maxValue - minValue) / intervalValue);
        totalLineCount = valueCount + 1;

        // Offset variables
        this.maxOffset = (int) (-valueCount * lineSpaceLength);
        // Unlike calculateOffset this does not truncate, so a value between ticks is centred
        // between them.
        this.offset = ((this).minValue - this.value) / this.intervalValue * this.lineSpaceLength;
        this.defaultOffset = this.offset;

        // Limit variables
        this.limitMaxOffset = maxOffset;
        this.limitMinOffset = 0;
    }
}
