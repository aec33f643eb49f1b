/*
 * Shows one sticker: a DecoStickerItemView with a TransformLegacyBorderView above it, which the
 * user can drag, pinch to scale and rotate, or resize and rotate with a handle button. The gesture
 * code in onTouchEvent updates the model fields viewCenter, viewScale and viewAngle, and
 * refreshViewTransform copies them into the View's translation, scale and rotation. The border and
 * the control buttons appear and disappear together through setControl, which can also start a
 * keyed java.util.Timer that fades them out later. Taps, double taps and long presses go out
 * through TransformLegacyViewTouchDelegate, and animateWithType plays zoom and push-away effects
 * with GlobalAnimator.
 */
package com.pelratec.ui.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.function.deco.DecoStickerItemView;
import com.privodex.util.SVGUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Has two children, the sticker and the border, both sized to viewRect. The control buttons are
 * added to this view's parent, not to this group, so each transform setter below moves them by
 * hand.
 */
public class TransformLegacyView extends ControlViewGroup {

    private static final String TAG = "TransformView";

    ////
    ////////////////////////////
    ////// OVERRIDE

    @Override
    protected void finalize() throws Throwable {
        // bitmapAutoRecycle returns true unless a subclass overrides it, so a collected view
        // clears its sticker bitmap info and detaches its buttons from the parent.
        if (bitmapAutoRecycle()) {
            dismiss();
        }
        super.finalize();
    }


    ////
    ////////////////////////////
    ////// INTERFACE

    public PointF translateWithPoint(PointF point, PointF preivousPonint) {
        // Gives the delta from the previous point to the current one, which the drag code adds to
        // viewCenter. For example, point (120, 80) after (100, 90) gives (20, -10).
        return new PointF(point.x - preivousPonint.x, point.y - preivousPonint.y);
    }

    public float angleWithPoint(PointF point, PointF perviousPoint) {
        // Both angles are measured at viewCenter with atan2 of centre minus point and converted to
        // degrees, so the difference is how far the finger turned around the sticker. For example,
        // with centre (100, 100), previous (100, 0) gives 90° and point (200, 100) gives 180°, so
        // the result is +90, a clockwise quarter turn on screen.
        float beforeAngle = (float) ((float) Math.atan2(viewCenter.y - perviousPoint.y, viewCenter.x - perviousPoint.x) * 180.f / Math.PI);
        float angle = (float) ((float) Math.atan2(viewCenter.y - point.y, viewCenter.x - point.x) * 180.f / Math.PI);

        return angle - beforeAngle;
    }

    public PointF convertCenterToLeftTopPosition(float centerX, float centerY) {
        // Turns a centre position into the translation that refreshViewTransform applies.
        // Rect.centerX/centerY are integers. For example, viewRect (0, 0, 200, 100) has centre
        // (100, 50), so centre (300, 250) gives translation (200, 200).
        return new PointF(centerX - viewRect.centerX(), centerY - viewRect.centerY());
    }


    ////
    ////////////////////////////
    ////// PROPERTY

    protected boolean touchEventEnabled;
    /**
     * Kept for creating children and buttons after construction.
     */
    protected Context context;

    /**
     * A map for callers to attach data to this sticker. initWithDrawable creates it, but the copy
     * constructor does not, so it stays null there until setStore is called.
     */
    protected Map<Object, Object> store;

    /**
     * Unscaled base size of the sticker. onMeasure, hit testing and the bounding rect all use its
     * width and height.
     */
    protected Rect viewRect;
    /**
     * Centre of the sticker in the parent's coordinates. Drags and pinches change it, and
     * refreshViewTransform turns it into a translation.
     */
    protected PointF viewCenter;
    /**
     * Rotation in degrees, passed to setRotation and to the hit-test matrix.
     */
    protected float viewAngle;
    /**
     * Uniform scale factor. The gesture paths clamp it to [minimumViewScale, maximumViewScale]
     * with checkViewScale.
     */
    protected float viewScale;

    /**
     * The border and button fade that doControl is running. It is ended and dropped before a new
     * fade starts, so two fades never fight over alpha.
     */
    protected Animator cacheAnimator;
    /**
     * Snapshot taken by cacheViewValues. The PointF is made once and then reused, so a reference
     * from getCacheCenter sees later snapshots too.
     */
    protected PointF cacheCenter;
    protected float cacheViewAngle;
    protected float cacheViewScale;

    /**
     * The child that draws the sticker bitmap. It is added first, so the border draws above it.
     */
    protected DecoStickerItemView stickerItemView;
    /**
     * Only stored and returned here.
     */
    protected int categoryIndex, stickerIndex;

    /**
     * Child drawn over the sticker. Its alpha is what doControl checks to decide whether a fade is
     * needed.
     */
    protected TransformLegacyBorderView borderView;

    /**
     * Only stored and returned by setView/getView.
     */
    protected View view;

    /**
     * Limits that checkViewScale clamps to. initWithDrawable sets them from
     * GlobalResource.getPx(0.05f) and getPx(50.0f).
     */
    protected float minimumViewScale, maximumViewScale;
    /**
     * Buttons that follow the sticker. Their tag holds their TransformLegacyControlButtonPosition,
     * which checkTouchObject reads.
     */
    protected ArrayList<TransformLegacyControlButton> controlButtons;
    /**
     * Set by checkTouchObject when a top-left, bottom-right or bottom-left button is hit.
     * ACTION_UP then sends the tap to that button instead of the delegate, and clears the field.
     */
    private TransformLegacyControlButton touchedControlButton = null;

    /**
     * control records whether the border and buttons are meant to be visible. flip is only stored
     * and copied.
     */
    protected boolean control, flip;

    /**
     * The same string is written out as "hideTimer" in setControl, so both must change together.
     */
    private final String TransformViewHideTimerKey = "hideTimer";
    /**
     * In seconds. launchTimerWithKey multiplies it by 1000, so the hide fires after 1250 ms.
     */
    private final float CONTROL_HIDE_TIME = 1.25f;
    /**
     * The three maps share keys. A selector and an object are stored only when launchTimerWithKey
     * gets a non-null runnable, and every path that ends a timer removes all three entries.
     */
    protected Map<String, Timer> timers = new HashMap<>();
    protected Map<String, Runnable> timerSelectors = new HashMap<>();
    protected Map<String, Object> timerObjects = new HashMap<>();

    // multi touch
    protected boolean isMultiTouch = false;
    /**
     * Distance between the first two fingers when the second one lands. It is the denominator of
     * the pinch scale.
     */
    protected float doubleTouchDistance = 0f;
    /**
     * Latest two-finger distance, written on each multi-touch move.
     */
    protected float newDistance = 0f;
    /**
     * Despite its name, holds viewScale at the start of a pinch. The pinch multiplies it by the
     * distance ratio.
     */
    protected float distanceRatio = 1f;
    /**
     * Holds viewAngle at the start of a pinch. Each move adds the change in finger angle to it.
     */
    protected float degreeRatio = 1f;
    /**
     * Angle of the finger line, in degrees, when the second finger landed.
     */
    protected float beforeDegree = 0f;

    /**
     * Built in each full constructor. onTouchEvent here does not pass events to it; it is handed
     * out through getGestureDetector, and performDoubleTap calls its listener directly.
     */
    protected GestureDetector gestureDetector;
    protected GestureListener gestureListener;
    /**
     * Runs the runnables stored for timers off the main thread. Each full constructor makes its
     * own cached pool.
     */
    protected ExecutorService executor;

    /**
     * Last single-finger position, or the last two-finger focus point. Drag and pinch deltas are
     * measured from it.
     */
    protected PointF previousPoint;
    /**
     * Set when a finger lifts from a multi-touch. The next single-finger move then re-anchors
     * previousPoint on the remaining finger, instead of jumping from the old focus point.
     */
    protected boolean resetDragStartPosition = false;

    /**
     * touchDownTime and touchDownY are taken on ACTION_DOWN. The tap check on ACTION_UP needs less
     * than 200 ms, and scroll detection looks only at vertical travel from touchDownY.
     */
    protected long touchDownTime = -1;
    protected float touchDownY = 0;
    /**
     * Becomes true once a gesture moves vertically past the tolerance. It then suppresses the tap
     * on ACTION_UP and any long press, and ACTION_UP clears it.
     */
    protected boolean touchScrollConfirmed = false;

    /**
     * While true, onTouchEvent drops every event. Only setDoubleTapFlag changes it.
     */
    protected boolean isDoubleTapped = false;
    /**
     * Set by onLongPress so the following ACTION_UP does not also report a tap.
     */
    protected boolean isLongPressed = false;

    /**
     * Set from outside. The single-tap flag blocks the tap on ACTION_UP, and the double-tap flag
     * blocks long presses.
     */
    protected boolean isSingleTapAnimationWorking = false;
    protected boolean isDoubleTapAnimationWorking = false;

    /**
     * Gets tap, double-tap and long-press callbacks. ACTION_UP and the gesture listener call it
     * without a null check, so it must be set before touches arrive.
     */
    protected TransformLegacyViewTouchDelegate touchDelegate;
    /**
     * CONTROL_BUTTON is set by checkTouchObject when the top-right handle is hit, and it switches
     * single-finger moves to resize and rotate. ACTION_UP resets it to SINGLE.
     */
    protected TransformLegacyViewTouchState touchState;

    /**
     * Only stored and returned here.
     */
    protected int touchCount, touchMovedCount;

    /**
     * Only stored here.
     */
    public boolean isPremium = false;


    ////
    ////////////////////////////
    ////// ACCESSOR

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * Only records the indices; the sticker's look does not change.
     */
    public void setStickerIndex(int categoryIndex, int stickerIndex) {
        this.categoryIndex = categoryIndex;
        this.stickerIndex = stickerIndex;
    }

    /**
     * Replaces the PointF object. onTouchEvent later writes into whatever object is held here
     * through set().
     */
    public void setPreviousPoint(PointF point) {
        previousPoint = point;
    }

    public PointF getPreviousPoint() {
        return previousPoint;
    }

    public TransformLegacyViewTouchDelegate getJbTransformViewTouchDelegate() {
        return touchDelegate;
    }

    public void setTransformViewTouchDelegate(TransformLegacyViewTouchDelegate delegate) {
        touchDelegate = delegate;
    }

    public void setTouchCount(int count) {
        touchCount = count;
    }

    public int getTouchCount() {
        return touchCount;
    }

    public void setTouchMovedCount(int count) {
        touchMovedCount = count;
    }

    public int getTouchMovedCount() {
        return touchMovedCount;
    }

    /**
     * true makes the next single-finger ACTION_MOVE re-anchor previousPoint before it computes any
     * delta.
     */
    public void setResetDragStartPosition(boolean yn) {
        resetDragStartPosition = yn;
    }

    public boolean getResetDragStartPosition() {
        return resetDragStartPosition;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public int getStickerIndex() {
        return stickerIndex;
    }

    public void setTouchEventEnabled(boolean enabled) {
        touchEventEnabled = enabled;
    }

    public boolean getTouchEventEnabled() {
        return touchEventEnabled;
    }

    /**
     * Callers may set CONTROL_BUTTON here as well. onTouchEvent reads the state on each
     * single-finger move.
     */
    public void setTransformViewTouchState(TransformLegacyViewTouchState state) {
        touchState = state;
    }

    public TransformLegacyViewTouchState getTouchState() {
        return touchState;
    }

    public Map<Object, Object> getStore() {
        return store;
    }

    public void setStore(Map<Object, Object> store) {
        this.store = store;
    }

    /**
     * Each transform setter moves the buttons again. They live in the parent, so they do not
     * follow this view's own rotation, scale, translation or alpha.
     */
    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        refreshControlButtons();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        refreshControlButtons();
    }
    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        refreshControlButtons();
    }
    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        refreshControlButtons();
    }
    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        refreshControlButtons();
    }

    /**
     * Alpha does not change geometry, but the buttons are refreshed the same way as for the
     * transform setters.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        refreshControlButtons();
    }

    public Rect getViewRect() {
        return viewRect;
    }

    public float getMinimumViewScale() {
        return minimumViewScale;
    }

    public float getMaximumViewScale() {
        return maximumViewScale;
    }

    public void setMinimumViewScale(float minimumViewScale) {
        this.minimumViewScale = minimumViewScale;
    }

    public void setMaximumViewScale(float maximumViewScale) {
        this.maximumViewScale = maximumViewScale;
    }

    /**
     * Gives the live list as a raw ArrayList. Changes made through it affect hit testing and
     * button placement.
     */
    public ArrayList getControlButtons() {
        return controlButtons;
    }

    public DecoStickerItemView getStickerItemView() {
        return stickerItemView;
    }

    public PointF getViewCenter() {
        return viewCenter;
    }

    /**
     * Copies into the existing PointF, so references from getViewCenter keep working. Nothing is
     * redrawn until refreshViewTransform runs.
     */
    public void setViewCenter(PointF point) {
        viewCenter.set(point);
    }


    public float getViewAngle() {
        return viewAngle;
    }

    public float getViewScale() {
        return viewScale;
    }

    /**
     * Public setter with no clamping and no redraw, unlike the private two-argument version.
     */
    public void setViewScale(float scale) {
        viewScale = scale;
    }

    /**
     * Sets the model angle only. refreshViewTransform or a touch move applies it.
     */
    public void setViewAngle(float angle) {
        viewAngle = angle;
    }

    public boolean getControl() {
        return control;
    }

    public boolean getFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public float getDoubleTouchDistance() {
        return this.doubleTouchDistance;
    }

    public void setDoubleTouchDistance(float distance) {
        this.doubleTouchDistance = distance;
    }

    public float getNewDistance() {
        return this.newDistance;
    }

    public float getDistanceRatio() {
        return this.distanceRatio;
    }

    public float getDegreeRatio() {
        return this.degreeRatio;
    }

    public float getBeforeDegree() {
        return this.beforeDegree;
    }

    /**
     * onTouchEvent also sets and clears this flag on pointer down and up, so a value set here
     * lasts only until the next such event.
     */
    public void setIsMultiTouch(boolean yn) {
        this.isMultiTouch = yn;
    }

    public boolean getIsMultiTouch() {
        return this.isMultiTouch;
    }

    public void setView(View o) {
        view = o;
    }

    public View getView() {
        return view;
    }

    public void setControlButtons(ArrayList v) {
        controlButtons = v;
    }

    /**
     * Shared setup for the bitmap constructor. It needs context and viewRect already set. The
     * sticker is added before the border so the border draws above it, and the top-right
     * "preview_scale" button is the handle that checkTouchObject maps to CONTROL_BUTTON.
     */
    private void initWithDrawable(Bitmap itemBitmap, Bitmap glowBitmap, SVGUtil.DecoItemType type) {

        store = new HashMap<Object, Object>();

        controlButtons = new ArrayList<TransformLegacyControlButton>();

        minimumViewScale = GlobalResource.getPx(0.05f);
        maximumViewScale = GlobalResource.getPx(50.0f);

        viewScale = 1.0f;
        viewAngle = 0.0f;
        touchEventEnabled = true;

        setFlip(false);

        stickerItemView = new DecoStickerItemView(context, viewRect);

        stickerItemView.setBitmapAndBlurBitmap(itemBitmap, glowBitmap);
        stickerItemView.setItemType(type);

        addView(stickerItemView);

        borderView = new TransformLegacyBorderView(context);
        addView(borderView);

        addControlViewAtPosition(TransformLegacyControlButton.TransformLegacyControlButtonPosition.TOP_RIGHT, "preview_scale");
    }

    /**
     * Saved at pinch start as the base angle that finger rotation is added to.
     */
    public void setDegreeRatio(float ratio) {
        degreeRatio = ratio;
    }

    /**
     * Saved at pinch start as the base scale that the distance ratio multiplies.
     */
    public void setDistanceRatio(float ratio) {
        distanceRatio = ratio;
    }

    /**
     * Finger-line angle at pinch start, subtracted from the current one.
     */
    public void setBeforeDegree(float degree) {
        beforeDegree = degree;
    }

    /**
     * Only stores the value; the pinch code computes its own distance on each move.
     */
    public void setNewDistance(float distance) {
        newDistance = distance;
    }

    /**
     * Changes only the model angle; nothing is redrawn.
     */
    private void addViewAngle(float angle) {
        this.viewAngle += angle;
    }

    private void addViewAngle(float angle, float ratio) {
        float convert = this.viewAngle + angle;
        this.viewAngle = (1.0f - ratio) * convert + convert * ratio;
    }

    /**
     * Adds to the scale, then clamps it into range.
     */
    private void addViewScale(float scale) {
        this.viewScale += scale;
        checkViewScale();
    }

    /**
     * Multiplies, then clamps. For example, 2.0 times 1.5 gives 3.0 if that is within the limits.
     */
    private void multiplyViewScale(float ratio) {
        this.viewScale *= ratio;
        checkViewScale();
    }

    /**
     * Moves the scale linearly toward the target by ratio, then clamps. For example, current 1.0,
     * target 2.0 and ratio 0.25 give 0.75 × 1.0 + 2.0 × 0.25 = 1.25.
     */
    private void setViewScale(float scale, float ratio) {
        this.viewScale = (1.0f - ratio) * this.viewScale + scale * ratio;
        checkViewScale();
    }

    /**
     * Clamps viewScale into [minimumViewScale, maximumViewScale]. The maximum is checked first, so
     * if the minimum were set above the maximum, a too-large value would end at the maximum.
     */
    private void checkViewScale() {
        if(this.viewScale > maximumViewScale) {
            this.viewScale = maximumViewScale;
        } else if(this.viewScale < minimumViewScale) {
            this.viewScale = minimumViewScale;
        }
    }

    ////
    ////////////////////////////
    ////// CALCULATE

    private float scaleWithFirstPoint(PointF point, PointF beforeFirstPoint, PointF center, PointF beforeCenter) {

        float beforeLength = (float) Math.sqrt(Math.pow(beforeFirstPoint.y - (beforeCenter.y), 2)   + Math.pow(beforeFirstPoint.x - beforeCenter.x, 2));
        float scaleLength = (float) Math.sqrt(Math.pow(point.y - center.y, 2) + Math.pow(point.x - (center.y), 2));
        // A zero earlier length gives a ratio of 1, so a start point that sits on the centre never
        // divides by zero.
        float ratio = (beforeLength == 0.0) ? 1.0f : scaleLength / beforeLength;

        return ratio;
    }

    private float angleWithFirstPoint(PointF point, PointF beforeFirstPoint, PointF center, PointF beforeCenter) {
        // A zero offset on either axis, before or after, gives no rotation. The result is in
        // radians.
        if (beforeFirstPoint.x - beforeCenter.x != 0.0f &&
                beforeFirstPoint.y - beforeCenter.y != 0.0f &&
                point.x - center.x != 0.0f &&
                point.y - center.y != 0.0f){

            float beforeAngle = (float) Math.atan2(beforeFirstPoint.y - beforeCenter.y, beforeFirstPoint.x - beforeCenter.x);
            float angle = (float) Math.atan2(point.y - center.y, point.x - center.x) - beforeAngle;

            // A turn larger than 1 radian (about 57°) between two samples is treated as no turn.
            // For example, going from 3.1 to -3.1 across the ±π seam gives -6.2, and 0 is
            // returned.
            if (Math.abs(angle) > 1.0f) {
                return 0.0f;
            } else {
                return angle;
            }
        } else {
            return 0.0f;
        }
    }

    private PointF translateWithFirstPoint(PointF point, PointF beforeFirstPoint, PointF center, PointF beforeCenter) {
        PointF afterMidPoint = new PointF(beforeFirstPoint.x + beforeCenter.x / 2.0f, (beforeFirstPoint.y + beforeCenter.y) / 2.0f);
        PointF beforeMidPoint = new PointF(point.x + center.x / 2.0f, (point.y + center.y) / 2.0f);

        return new PointF(beforeMidPoint.x - afterMidPoint.x, beforeMidPoint.y - afterMidPoint.y);
    }

    /**
     * Midpoint of the first two pointers, worked out with min and max. For example, (100, 300) and
     * (300, 100) give start (100, 100), stop (300, 300) and focus (200, 200). The event needs at
     * least two pointers, which the callers check first.
     */
    public PointF getFocusPoint(MotionEvent me) {
        float startX, startY, stopX, stopY;
        startX = Math.min(me.getX(0), me.getX(1));
        startY = Math.min(me.getY(0), me.getY(1));
        stopX = Math.max(me.getX(0), me.getX(1));
        stopY = Math.max(me.getY(0), me.getY(1));
        float focusX = ((stopX - startX) / 2) + startX;
        float focusY = ((stopY - startY) / 2) + startY;

        return new PointF(focusX, focusY);
    }

    /**
     * Straight-line distance between pointers 0 and 1. For example, (0, 0) and (30, 40) give 50.
     */
    public float getTouchDistance(MotionEvent me) {
        float deltaX = me.getX(0) - me.getX(1);
        float deltaY = me.getY(0) - me.getY(1);

        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Overloads View.getRotation() rather than replacing it. Returns the direction from pointer 1
     * to pointer 0 in degrees, in (-180, 180]. For example, pointer 0 at (100, 100) and pointer 1
     * at (0, 0) give 45.
     */
    public float getRotation(MotionEvent me) {
        double delta_x = (me.getX(0) - me.getX(1));
        double delta_y = (me.getY(0) - me.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Same angle as the MotionEvent version, measured from prePt to currentPt.
     */
    public float getRotation(PointF currentPt, PointF prePt) {
        double delta_x = (currentPt.x - prePt.x);
        double delta_y = (currentPt.y - prePt.y);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public float scaleWithPoint(PointF currentPoint) {
        // The handle's scale is the finger's distance from viewCenter divided by half the base
        // diagonal, so the corner follows the finger. width()/2 and height()/2 use integer
        // division. For example, 200×100 gives sqrt(100² + 50²) ≈ 111.8, so a finger 223.6 px away
        // gives scale 2.0.
        float diagonal = (float) Math.sqrt(Math.pow(viewRect.width() / 2, 2) + Math.pow(viewRect.height() / 2, 2));
        float length = (float) Math.sqrt(Math.pow(viewCenter.x - currentPoint.x, 2) + Math.pow(viewCenter.y - currentPoint.y, 2));

        return length / diagonal;
    }

    private int getTouchScrollTolerance() {
        // Drags use the full value to confirm a scroll, and a touch on a corner button uses half
        // of it.
        return GlobalResource.getPxInt(7.0f);
    }

    /**
     * Resets the model angle and the View rotation together, then puts the buttons back at their
     * spots.
     */
    public void resetAngle() {
        this.viewAngle = 0f;
        setRotation(0f);
        for (TransformLegacyControlButton controller : controlButtons) {
            controller.moveCenterOnView(this);
        }
    }

    /**
     * Saves centre, angle and scale so they can be read back later through the cache getters.
     */
    public void cacheViewValues() {
        if(cacheCenter == null) {
            cacheCenter = new PointF();
        }

        cacheCenter.set(viewCenter.x, viewCenter.y);
        cacheViewAngle = viewAngle;
        cacheViewScale = viewScale;
    }

    public PointF getCacheCenter() {
        return cacheCenter;
    }

    public void setCacheCenter(PointF cacheCenter) {
        this.cacheCenter = cacheCenter;
    }

    public float getCacheViewAngle() {
        return cacheViewAngle;
    }

    public void setCacheViewAngle(float cacheViewAngle) {
        this.cacheViewAngle = cacheViewAngle;
    }

    public float getCacheViewScale() {
        return cacheViewScale;
    }

    public void setCacheViewScale(float cacheViewScale) {
        this.cacheViewScale = cacheViewScale;
    }


    ////
    ////////////////////////////
    ////// PUBLIC

    /**
     * 해당 비트맵 정보 삭제.
     */
    public void dismiss() {

        // Drops the sticker's bitmap and blur info and takes every control button out of its
        // parent. The buttons stay in controlButtons, so a later arrangeControlViews(true) can add
        // them again.
        stickerItemView.removeBitmapInfo();
        stickerItemView.removeBlurBitmapInfo();

        ViewParent superView;
        for (TransformLegacyControlButton transformButton : controlButtons) {

            // Detach
            superView = transformButton.getParent();

            if (superView != null && superView instanceof ViewGroup) {
                ((ViewGroup) superView).removeView(transformButton);
            }
        }
    }

    /**
     * true adds every button to this view's parent and places it; false removes each button from
     * whatever parent it has. Android throws IllegalStateException when a view that already has a
     * parent is added, so a detach has to come before each new attach. onDetachedFromWindow does
     * this.
     */
    public void arrangeControlViews(boolean attach) {
        ViewParent superView;

        if (attach == true) {
            superView = this.getParent();
            if (superView != null & superView instanceof ViewGroup) {
                ViewGroup selfParent = (ViewGroup) superView;

                for (TransformLegacyControlButton transformButton : controlButtons) {
                    selfParent.addView(transformButton);
                    transformButton.moveCenterOnView(this);
                }
            }
        } else {
            for (TransformLegacyControlButton transformButton : controlButtons) {
                superView = transformButton.getParent();

                if (superView != null && superView instanceof ViewGroup) {
                    ((ViewGroup) superView).removeView(transformButton);
                }
            }
        }

    }

    /**
     * Hit test in parent coordinates. Buttons are tested first against their own frame, grown by a
     * quarter of their size on each side. For example, x 100 and width 40 give a hit range of 90
     * to 150. A touch is mapped into the unrotated, unscaled sticker with the inverse of the
     * matrix built below, then tested against viewRect.
     */
    public boolean checkTouchObject(float x, float y) {

        float halfWidth = viewRect.width() / 2;
        float halfHeight = viewRect.height() / 2;
        RectF baseRect = new RectF(viewRect);
        Matrix invertTransform = new Matrix();
        Matrix sourceTransform = new Matrix();

        // The matrix moves the rect centre to the origin, rotates by viewAngle, scales, then moves
        // to viewCenter. With an odd width the integer halfWidth leaves a half-pixel offset: width
        // 101 gives 50 + cx - 50.5.
        sourceTransform.setTranslate(-halfWidth, -halfHeight);
        sourceTransform.postRotate(this.viewAngle, 0.0f, 0.0f);
        sourceTransform.postScale(this.viewScale, this.viewScale);
        sourceTransform.postTranslate(halfWidth + this.viewCenter.x - this.viewRect.width() / 2.0f, halfHeight + this.viewCenter.y - this.viewRect.height() / 2.0f);
        sourceTransform.invert(invertTransform);

        float[] pts = {x, y};
        invertTransform.mapPoints(pts);

        for(TransformLegacyControlButton button : controlButtons) {

            RectF rect = new RectF(button.getX() - button.getWidth() * 0.25f, button.getY() - button.getHeight() * 0.25f, button.getX() + button.getWidth() * 1.25f, button.getY() + button.getHeight() * 1.25f);

            // Buttons are compared with the raw x and y, because they sit in the same parent
            // coordinates as the touch.
            if (rect.contains(x, y) == true) {

                // The top-right handle switches moves to resize and rotate. The other three
                // corners are remembered so ACTION_UP can pass them a tap. A button with any other
                // tag falls through to the sticker-body test.
                if (button.getTag() == TransformLegacyControlButton.TransformLegacyControlButtonPosition.TOP_RIGHT) {
                    setTransformViewTouchState(TransformLegacyViewTouchState.CONTROL_BUTTON);
                    return true;

                } else if (button.getTag() == TransformLegacyControlButton.TransformLegacyControlButtonPosition.TOP_LEFT ||
                        button.getTag() == TransformLegacyControlButton.TransformLegacyControlButtonPosition.BOTTOM_RIGHT ||
                        button.getTag() == TransformLegacyControlButton.TransformLegacyControlButtonPosition.BOTTOM_LEFT) {
                    touchedControlButton = button;
                    return true;
                }
            }
        }
        // Uses the inverse-mapped point, so a touch on the rotated or scaled sticker body counts
        // as a hit.
        if (baseRect.contains(pts[0], pts[1])) {
            return true;
        }

        return false;
    }

    public void addControlViewAtPosition(TransformLegacyControlButton.TransformLegacyControlButtonPosition position, String resourceName) {
        // Looks up the drawable by resource name and uses the Drawable overload.
        addControlViewAtPosition(position, GlobalResource.getDrawable(resourceName));
    }

    public void addControlViewAtPosition(TransformLegacyControlButton.TransformLegacyControlButtonPosition position, Drawable drawable) {
        // The dimension is truncated to int before and after the 1.5× factor. For example, 40.7
        // gives 40, then 60.
        int size = (int) ((int) GlobalResource.getDimension("action_deco_sub_button_size") * 1.5f);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
        TransformLegacyControlButton transformButton = new TransformLegacyControlButton(context);
        transformButton.setLayoutParams(params);
        transformButton.initWithImage(drawable);
        // The position enum is stored as the tag, which checkTouchObject compares by identity.
        transformButton.setTag(position);
        transformButton.setScaleType(ImageView.ScaleType.CENTER);
        transformButton.moveCenterOnView(this);
        transformButton.bringToFront();

        // The button is only added to the list. It joins the parent on the next
        // arrangeControlViews(true), such as onAttachedToWindow, so a button added while already
        // attached stays off screen until then.
        controlButtons.add(transformButton);
    }

    public void launchHideTimer() {
        // Starts the auto-hide under its fixed key. When it fires, completeTimer fades the
        // controls out.
        this.launchTimerWithKey(TransformViewHideTimerKey, CONTROL_HIDE_TIME, null, null);
    }

    public void launchTimerWithKey(String key, float delay) {
        launchTimerWithKey(key, delay, null, null);
    }

    /**
     * A timer already running under the same key is cancelled and replaced, so at most one runs
     * per key. Each call creates its own java.util.Timer thread. The wrapper cancels that Timer
     * after the task runs, which lets the thread end.
     */
    public void launchTimerWithKey(String key, float delay, Runnable runnable, Object object) {
        if(this.timers.get(key) != null) {
            invalidateTimer(key);
        }

        // Seconds become milliseconds. For example, 1.25 gives 1250 ms.
        delay = delay * 1000.0f;

        final Timer timer = new Timer(key);
        final TimerTask task = completeTimer(key);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
                timer.cancel();
            }
        }, (long) delay);

        this.timers.put(key, timer);

        // Without a runnable the timer still fires, but only the built-in key behaviour in
        // completeTimer runs.
        if(runnable != null) {
            this.timerSelectors.put(key, runnable);
            this.timerObjects.put(key, object);
        }
    }

    /**
     * Cancels the timer and removes its entries from all three maps. A key that is not present
     * does nothing.
     */
    public void invalidateTimer(String key) {
        Timer timer = this.timers.get(key);

        if(timer != null) {
            synchronized (timer) {
                timer.cancel();

                this.timers.remove(key);
                this.timerSelectors.remove(key);
                this.timerObjects.remove(key);
            }
        }
    }

    public void invalidateAllTimer() {
        // Iterate over a copy, since invalidateTimer removes entries from the map.
        for(String key : new ArrayList<>(this.timers.keySet())) {
            invalidateTimer(key);
        }
    }

    /**
     * The Timer thread only posts the work to the main thread through AppThread.runAsyncOnMain.
     * The lookup, the hide and the map cleanup all run there, on the same thread that touch
     * handling uses.
     */
    public TimerTask completeTimer(final String key) {
        return new TimerTask() {
            @Override
            public void run() {

                // 여기서 수행한 작업들은 실제작업이 메인쓰레드에서 일어나기 떄문에,
                // 빠져나갈수 있음.
                // 따라서, 빠져나가기 전에는 모두 실행.
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        // The stored runnable runs on the executor, not on the main thread, so it
                        // must not touch views directly.
                        if(timerSelectors.get(key) != null) {
                            Runnable runnable = timerSelectors.get(key);
                            executor.execute(runnable);
                        }

                        // The hide fades out and does not schedule another hide.
                        if(key.equals(TransformViewHideTimerKey)) {
                            setControl(false, true, false);
                        }

                        timers.remove(key);
                        timerSelectors.remove(key);
                        timerObjects.remove(key);
                    }
                });
            }
        };
    }

    /**
     * Shows or hides the border and all control buttons. Without animation the alpha is set at
     * once. With animation, a 0.2 s fade starts only when the border is not already at the target,
     * so a repeat call does nothing.
     */
    public void doControl(boolean control, boolean animation) {

        this.control = control;

        // Listeners are removed first so the old animator's end callbacks do not run while it is
        // ended and cancelled.
        if(cacheAnimator != null) {
            cacheAnimator.removeAllListeners();
            cacheAnimator.end();
            cacheAnimator.cancel();
            cacheAnimator = null;
        }

        if(control) {

            if(animation == false) {

                for(TransformLegacyControlButton controlButton : controlButtons) {
                    controlButton.setAlpha(1.0f);
                }

                borderView.setAlpha(1.0f);

            } else {

                // The border fade always starts from 0, so a half-faded border jumps to 0 and then
                // rises. The buttons fade from their current alpha to 1.
                if(borderView.getAlpha() < 1.0f) {
                    cacheAnimator = GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                            viewValuesHolders.add(GlobalAnimator.ViewValuesHolder.get(borderView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ALPHA, 0.0f, 1.0f)));

                            for(TransformLegacyControlButton controlButton : controlButtons) {
                                viewValuesHolders.add(GlobalAnimator.ViewValuesHolder.get(controlButton, GlobalAnimator.getAlphaHolder(1.0f)));
                            }
                        }
                    });
                }

            }

        } else {

            if(animation == false) {
                for(TransformLegacyControlButton controlButton : controlButtons) {
                    controlButton.setAlpha(0.f);
                }

                borderView.setAlpha(0.0f);

            } else {

                // Mirrors the show case: the border starts from 1 and the buttons go from their
                // current alpha to 0.
                if(borderView.getAlpha() > 0.0f) {
                    cacheAnimator = GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                            viewValuesHolders.add(GlobalAnimator.ViewValuesHolder.get(borderView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ALPHA, 1.0f, 0.0f)));

                            for(TransformLegacyControlButton controlButton : controlButtons) {
                                viewValuesHolders.add(GlobalAnimator.ViewValuesHolder.get(controlButton, GlobalAnimator.getAlphaHolder(0.0f)));
                            }
                        }
                    });
                }
            }

        }
    }

    public void setControl(boolean control, boolean animation, boolean autoHide) {
        // The pending hide is cancelled first, so an earlier auto-hide cannot hide controls that
        // were just shown. A new one is started only when autoHide is true.
        this.invalidateTimer("hideTimer");

        doControl(control, animation);

        if(autoHide) {
            launchHideTimer();
        }
    }

    public void setControl(boolean control) {
        setControl(control, false, false);
    }

    /**
     * Switches controls, without animation, on every other TransformLegacyView that shares this
     * view's parent. ACTION_DOWN calls it with false, so only the touched sticker shows its
     * controls.
     */
    public void setOtherTransformViewsControl(boolean control) {

        ViewParent superView = this.getParent();

        if (superView == null || !(superView instanceof ViewGroup)) {
            return;
        }

        ViewGroup selfParent = (ViewGroup) superView;

        for (int i = 0; i < selfParent.getChildCount(); i++) {
            if (selfParent.getChildAt(i) instanceof TransformLegacyView) {
                TransformLegacyView v = (TransformLegacyView) selfParent.getChildAt(i);

                if (v != this) {
                    v.setControl(control);
                }
            }
        }
    }

    /**
     * Places every button against this view's current transform.
     */
    public void refreshControlButtons() {
        for (TransformLegacyControlButton controlButton : controlButtons) {
            controlButton.moveCenterOnView(TransformLegacyView.this);
        }
    }

    /**
     * Copies the model values into the View properties. Each setter also refreshes the buttons, so
     * the buttons are moved several times here.
     */
    public void refreshViewTransform() {

        this.setScaleX(viewScale);
        this.setScaleY(viewScale);
        this.setRotation(viewAngle);

        // Scale and rotation use the View's pivot, while the translation comes from viewCenter
        // through convertCenterToLeftTopPosition.
        PointF position = convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);

        this.setTranslationX(position.x);
        this.setTranslationY(position.y);

        refreshControlButtons();
    }

    /**
     * Runs the animation with no extra views and no completion callback.
     */
    public void animateWithType(TransformLegacyViewAnimationType type, final Runnable runnable) {
        animateWithType(type, null, null, runnable);
    }

    /**
     * Passes views on, which ZOOM_IN_OUT_WITHOUT_VIEWS and MOVE_CENTER read, with no completion
     * callback.
     */
    public void animateWithType(TransformLegacyViewAnimationType type, ArrayList views, final Runnable runnable) {
        animateWithType(type, views, null, runnable);
    }
    /**
     * runnable runs in the middle of the two-step animations, and completeRunnable runs at the
     * end. For ZOOM_IN_OUT, viewScale 2.0 animates to 2.4 over 0.25 s, then back to 2.0 over 0.25
     * s. viewScale itself never changes.
     */
    public void animateWithType(TransformLegacyViewAnimationType type, ArrayList views, final Runnable runnable, final Runnable completeRunnable) {
        if(type == TransformLegacyViewAnimationType.ZOOM_IN_OUT) {
            Animator zoomInAnimator = GlobalAnimator.animateView(this, 0.25f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                    List<PropertyValuesHolder> holders = GlobalAnimator.getScaleXYHolder(getViewScale() * 1.2f, getViewScale() * 1.2f);
                    propertyValuesHolders.add(holders.get(0));
                    propertyValuesHolders.add(holders.get(1));
                }
            });

            zoomInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(runnable != null) {
                        runnable.run();
                    }

                    Animator zoomOutAnimator = GlobalAnimator.animateView(TransformLegacyView.this, 0.25f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                            List<PropertyValuesHolder> holders = GlobalAnimator.getScaleXYHolder(getViewScale(), getViewScale());
                            propertyValuesHolders.add(holders.get(0));
                            propertyValuesHolders.add(holders.get(1));
                        }
                    });

                    zoomOutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(completeRunnable != null) {
                                completeRunnable.run();
                            }
                        }
                    });

                    zoomOutAnimator.start();
                }
            });

            zoomInAnimator.start();

        } else if(type == TransformLegacyViewAnimationType.ZOOM_IN_OUT_WITHOUT_VIEWS) {

            // This case needs views to be a non-null list of TransformLegacyView. It works on a
            // shallow clone of that list.
            ArrayList<TransformLegacyView> transformViews = (ArrayList<TransformLegacyView>) views.clone();
            final TransformLegacyView transformView = TransformLegacyView.this;

            ArrayList<TransformLegacyView> intersectedViews = new ArrayList<>();
            ArrayList<RectF> intersectedViewRects = new ArrayList<>();
            ArrayList<PointF> intersectedViewCenters = new ArrayList<>();
            // Every other sticker's axis-aligned bounding box is tested against this one. Only
            // overlapping views are pushed away.
            RectF myRect = transformView.getRectPosition(transformView);

            for(TransformLegacyView view : transformViews) {

                RectF rect = transformView.getRectPosition(view);

                if(RectF.intersects(myRect, rect)) {
                    intersectedViews.add(view);
                    intersectedViewRects.add(rect);
                    intersectedViewCenters.add(new PointF(rect.centerX(), rect.centerY()));
                }
            }

            for(int i = 0 ; i < intersectedViews.size() ; i++) {
                final TransformLegacyView view = intersectedViews.get(i);
                final PointF center = intersectedViewCenters.get(i);

                RectF rect = new RectF(intersectedViewRects.get(i));

                // Absolute slope of the line between the centres. A vertical line gives Infinity
                // and equal centres give NaN; both, and any slope above 60, are replaced with a
                // random value from 0 to 5.99. If the list holds this view, it overlaps itself and
                // gets the NaN case. For example, nextInt 250 gives 2.5.
                float slope = Math.abs((rect.centerY() - myRect.centerY()) / (rect.centerX() - myRect.centerX()));
                Random random = new Random();
                if(slope > 60.0f || Float.isNaN(slope)) {
                    slope = ((random.nextInt(600) % 600) * 0.01f);
                }

                // Push distance is half this sticker's diagonal minus half the distance between
                // the centres. For example, 300×400 gives a diagonal of 500, so 250; centres 100
                // apart give 50, so the push is 200.
                float diagonal = myRect.width() * myRect.width() + myRect.height() * myRect.height();
                float diagonal2 = (float) Math.sqrt(diagonal);
                diagonal = (diagonal2) / 2.0f;
                diagonal2 = (float) Math.sqrt(Math.pow(rect.centerY() - myRect.centerY(), 2) + Math.pow(rect.centerX() - myRect.centerX(), 2));
                diagonal2 = diagonal2 / 2.0f;
                diagonal = (diagonal - diagonal2);

                // Splits the distance along the slope so that (moveX, moveX × slope) has that
                // length, then overshoots by 15%. For example, distance 200 and slope 0.75 give
                // 200/1.25 = 160, then 184, and moveY = 138.
                float moveX = (float) Math.sqrt(Math.pow(diagonal, 2) / (Math.pow(slope, 2) + 1.0f));
                moveX *= 1.15f;
                float moveY = moveX * slope;

                // Centres within 2 px on an axis get a random direction on that axis. Otherwise
                // the neighbour moves away from this sticker.
                if(Math.abs(rect.centerX() - myRect.centerX()) <= 2.0f) {
                    moveX *= (random.nextInt(2) % 2 == 1) ? (-1.0f) : 1.0f;

                } else {
                    if(rect.centerX() < myRect.centerX()) {
                        moveX *= -1;
                    }
                }

                if(Math.abs(rect.centerY() - myRect.centerY()) <= 2.0f) {
                    moveY *= (random.nextInt(2) % 2 == 1) ? (-1.0f) : 1.0f;
                } else {
                    if(rect.centerY() <= myRect.centerY()) {
                        moveY *= -1;
                    }
                }

                // Each neighbour moves from its current translation to the pushed spot over 0.35
                // s, then back to the recorded translation over another 0.35 s.
                final float oldX = view.getTranslationX();
                final float oldY = view.getTranslationY();
                final float finalX = moveX;
                final float finalY = moveY;

                Animator animator = GlobalAnimator.animateView(view, 0.35f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View animateView, List<PropertyValuesHolder> propertyValuesHolders) {
                        List<PropertyValuesHolder> holders = GlobalAnimator.getTranslationXYHolder(finalX + oldX, finalY + oldY);
                        propertyValuesHolders.add(holders.get(0));
                        propertyValuesHolders.add(holders.get(1));
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Animator animator = GlobalAnimator.animateView(view, 0.35f, new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View animateView, List<PropertyValuesHolder> propertyValuesHolders) {
                                List<PropertyValuesHolder> holders = GlobalAnimator.getTranslationXYHolder(oldX, oldY);
                                propertyValuesHolders.add(holders.get(0));
                                propertyValuesHolders.add(holders.get(1));
                            }
                        });

                        animator.start();
                    }
                });

                animator.start();
            }

            // Meanwhile this sticker shrinks to half of viewScale over 0.35 s, runs runnable,
            // grows back over 0.35 s, then runs completeRunnable.
            Animator animator = GlobalAnimator.animateView(TransformLegacyView.this, 0.35f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View animateView, List<PropertyValuesHolder> propertyValuesHolders) {
                    propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(getViewScale() / 2.0f));
                    propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(getViewScale() / 2.0f));
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(runnable != null) {
                        runnable.run();
                    }

                    Animator zoomOutAnimator = GlobalAnimator.animateView(transformView, 0.35f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                            propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(getViewScale()));
                            propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(getViewScale()));
                        }
                    });

                    zoomOutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(completeRunnable != null) {
                                completeRunnable.run();
                            }
                        }
                    });

                    zoomOutAnimator.start();
                }
            });

            animator.start();
        } else if (type == TransformLegacyViewAnimationType.MOVE_CENTER) {

            // views.get(0) must be a PointF. It is used as the target translationX/Y, a left-top
            // offset like the one convertCenterToLeftTopPosition returns, and viewCenter is not
            // updated.
            final PointF center = (PointF) views.get(0);

            Animator animator = GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                    List<PropertyValuesHolder> holders = GlobalAnimator.getTranslationXYHolder(center.x, center.y);
                    propertyValuesHolders.add(holders.get(0));
                    propertyValuesHolders.add(holders.get(1));
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(completeRunnable != null) {
                        completeRunnable.run();
                    }
                }
            });

            animator.start();
        }
    }

    /**
     * Returns the axis-aligned bounds of a sticker after rotation, scale and centring, built with
     * the same steps as checkTouchObject. For example, a 200×100 rect turned 90° at scale 1 gives
     * a 100×200 box around viewCenter. The steps are written into the Matrix object that
     * view.getMatrix() returns.
     */
    public RectF getRectPosition(TransformLegacyView view) {
        float halfWidth = view.getViewRect().width() / 2;
        float halfHeight = view.getViewRect().height() / 2;
        RectF baseRect = new RectF(view.getViewRect());
        Matrix matrix = view.getMatrix();
        matrix.setTranslate(-halfWidth, -halfHeight);
        matrix.postRotate(view.getViewAngle(), 0.0f, 0.0f);
        matrix.postScale(view.getViewScale(), view.getViewScale());
        matrix.postTranslate(halfWidth + view.getViewCenter().x - view.getViewRect().width() / 2.0f, halfHeight + view.getViewCenter().y - view.getViewRect().height() / 2.0f);

        RectF transformRect = new RectF();
        matrix.mapRect(transformRect, baseRect);

        return transformRect;
    }

    public void performDoubleTap() {
        // Passes a null event, so onDoubleTap still disables touch for a second and calls the
        // delegate, but returns false without calling super.
        gestureListener.onDoubleTap(null);
    }


    ////
    ////////////////////////////
    ////// PROTECTED

    protected boolean bitmapAutoRecycle() {
        // Subclasses return false to keep the sticker bitmap info when the view is finalized.
        return true;
    }


    ////
    ////////////////////////////
    ////// MAIN

    public TransformLegacyView(Context context) {
        // Only calls super. viewRect, controlButtons, borderView, stickerItemView and the gesture
        // objects stay unset, and the measuring, layout and transform members read them.
        super(context);
    }

    /**
     * Builds a sticker from bitmaps. The geometry must exist before initWithDrawable, which uses
     * context and viewRect.
     */
    public TransformLegacyView(Context context, Rect viewRect, Bitmap itemBitmap, Bitmap glowBitmap, SVGUtil.DecoItemType type) {
        super(context);

        // Init
        this.context = context;

        // Values
        this.viewRect = new Rect(viewRect);
        // getX() is 0 on a fresh view, so the centre starts at half the rect size, using integer
        // division. For example, 201×100 gives (100, 50).
        this.viewCenter = new PointF(getX() + viewRect.width() / 2, getY() + viewRect.height() / 2);
        this.previousPoint = new PointF();

        // Lets the children draw past this group's bounds without clipping.
        setClipChildren(false);

        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        executor = Executors.newCachedThreadPool();

        initWithDrawable(itemBitmap, glowBitmap, type);
    }

    /**
     * Builds a new sticker from an existing one. It copies geometry, limits, flags, pinch state
     * and the sticker's look, and creates its own timers, executor and control button. store,
     * touchDelegate and touchState are not copied.
     */
    public TransformLegacyView(Context context, TransformLegacyView view) {
        super(context);
        this.context = context;
        initWithTransformView(context, view);
    }


    private void initWithTransformView(Context context, TransformLegacyView view) {
        viewRect = new Rect(view.getViewRect());
        viewCenter = new PointF(view.getViewCenter().x, view.getViewCenter().y);
        previousPoint = new PointF();
        controlButtons = new ArrayList<TransformLegacyControlButton>();
        minimumViewScale = view.getMinimumViewScale();
        maximumViewScale = view.getMaximumViewScale();
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        executor = Executors.newCachedThreadPool();
        viewAngle = view.getViewAngle();
        viewScale = view.getViewScale();
        touchEventEnabled = true;
        flip = view.getFlip();
        control = view.getControl();
        doubleTouchDistance = view.getDoubleTouchDistance();
        newDistance = view.getNewDistance();
        distanceRatio = view.getDistanceRatio();
        degreeRatio = view.getDegreeRatio();
        beforeDegree = view.getBeforeDegree();

        stickerItemView = new DecoStickerItemView(context, viewRect);
        stickerItemView.setBitmapInfo(view.getStickerItemView().getBitmapInfo());
        stickerItemView.setBlurBitmapInfo(view.getStickerItemView().getBlurBitmapInfo());
        stickerItemView.setItemType(view.getStickerItemView().getItemType());
        // SVG and GRAY_PNG stickers carry a colour; every other type carries a hue and its
        // progress value.
        if (view.getStickerItemView().getItemType() == SVGUtil.DecoItemType.SVG
                ||  view.getStickerItemView().getItemType() == SVGUtil.DecoItemType.GRAY_PNG) {
            stickerItemView.setColor(view.getStickerItemView().getColor());
        } else {
            stickerItemView.setHue(view.getStickerItemView().getHue(), view.getStickerItemView().getHueProgressValue());
        }
        stickerItemView.setAlpha(view.getStickerItemView().getAlpha(), false);
        stickerItemView.setShadowAlpha(view.getStickerItemView().getShadowAlpha());
        stickerItemView.setScaleX(view.getStickerItemView().getScaleX());
        addView(stickerItemView);

        borderView = new TransformLegacyBorderView(context);
        // The border line thickness is copied as well.
        borderView.setBorderLineSize(view.borderView.getBorderLineSize());
        addView(borderView);

        addControlViewAtPosition(TransformLegacyControlButton.TransformLegacyControlButtonPosition.TOP_RIGHT, "preview_scale");
    }


    ////
    ////////////////////////////
    ////// VIEW

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are not read. This view and both children are always exactly
        // viewRect's size, and scaling is left to the View transform.
        this.borderView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));
        this.stickerItemView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));
        setMeasuredDimension(viewRect.width(), viewRect.height());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass lays out first, then both children are placed at (0, 0) with their
        // measured size.
        super.onLayout(changed, l, t, r, b);

        this.borderView.layout(0, 0, this.borderView.getMeasuredWidth(), this.borderView.getMeasuredHeight());
        this.stickerItemView.layout(0, 0, this.stickerItemView.getMeasuredWidth(), this.stickerItemView.getMeasuredHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The buttons enter the parent when this view is attached and leave it when it is
        // detached, so they never outlive their sticker in the hierarchy.
        arrangeControlViews(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        arrangeControlViews(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view, an active double-tap flag, or the global ignore switches make the view
        // refuse the event before any state changes.
        if (touchEventEnabled == false) {
            return false;
        }

        if (isDoubleTapped == true) {
            return false;
        }

        if (GlobalInteraction.isIgnoringTouchEvents() || GlobalInteraction.isIgnoringOtherEvents()) {
            return false;
        }

        // Only pointer 0's position is read directly. Two-finger gestures use getFocusPoint
        // instead.
        float moveX = event.getX(0);
        float moveY = event.getY(0);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // 현재 View기준, 터치를 받는 View(Sticker 밖에서 터치시 Sticker를 찾을 수 있도록 영역확대)
                // 가 같지 않으면 View가 달라지도록 Control 신호(이벤트) 줌.
                setControl(true);
                // The touched sticker shows its controls without animation and without auto-hide,
                // and every sibling sticker hides its own.
                setOtherTransformViewsControl(false);

                // Sets the drag anchor and the tap and scroll baselines for this gesture.
                previousPoint.set(moveX, moveY);

                touchDownY = moveY;
                touchDownTime = System.currentTimeMillis();

                break;

            // When a second finger lands, the current scale, angle, finger angle, finger distance
            // and focus point are saved. Each pinch move is computed relative to these values, not
            // step by step.
            case MotionEvent.ACTION_POINTER_DOWN:
                // Check multi touch
                if (event.getPointerCount() >= 2) {
                    isMultiTouch = true;

                    float rotationDegree = this.getRotation(event);

                    setDistanceRatio(getViewScale());
                    setDegreeRatio(getViewAngle());
                    setBeforeDegree(rotationDegree);
                    setDoubleTouchDistance(getTouchDistance(event));
                    previousPoint.set(getFocusPoint(event));
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Check single touch
                if (isMultiTouch == false) {
                    // Re-anchors after a finger lifts so the first single-finger delta is not
                    // measured from the old focus point.
                    if (getResetDragStartPosition() == true) {
                        previousPoint.set(moveX, moveY);
                        setResetDragStartPosition(false);
                    }

                    if (touchState == TransformLegacyViewTouchState.CONTROL_BUTTON) {
                        // if user moved "resize & rotate" control button.

                        float scale = scaleWithPoint(new PointF(moveX, moveY));
                        // Scale is absolute (finger distance over half the diagonal), while the
                        // angle is added step by step. viewCenter stays fixed, so the sticker
                        // turns about its centre.
                        float angle = angleWithPoint(new PointF(moveX, moveY), previousPoint);

                        this.viewScale = scale;
                        this.viewAngle += angle;

                        checkViewScale();

                        this.setScaleX(this.viewScale);
                        this.setScaleY(this.viewScale);
                        this.setRotation(this.viewAngle);

                        previousPoint.set(moveX, moveY);
                    } else if (touchedControlButton != null && touchScrollConfirmed == false) {

                        // A corner button does not move the sticker. It only watches for a scroll,
                        // with half the tolerance; for example, a tolerance of 21 becomes 10, so
                        // 11 px of vertical travel cancels the tap.
                        if(Math.abs(touchDownY - moveY) > getTouchScrollTolerance() / 2) {
                            touchScrollConfirmed = true;
                        }

                    } else {

                        // A plain drag moves the centre by the finger delta.
                        PointF translate = translateWithPoint(new PointF(moveX, moveY), previousPoint);
                        this.viewCenter.set(this.viewCenter.x + translate.x, this.viewCenter.y + translate.y);

                        previousPoint.set(moveX, moveY);

                        // Only vertical travel from the touch-down point confirms a scroll, with
                        // the full tolerance.
                        if (touchScrollConfirmed == false && Math.abs(touchDownY - moveY) > getTouchScrollTolerance()) {
                            touchScrollConfirmed = true;
                        }

                    }
                    // Check multi touch
                } else {
                    // Scale is the start scale times the distance ratio, and the angle is the
                    // start angle plus the change in finger angle. For example, start scale 1.5
                    // with the distance growing from 200 to 300 gives 2.25, and start angle 10°
                    // with fingers turning from 30° to 45° gives 25°.
                    if (event.getPointerCount() >= 2) {
                        newDistance = getTouchDistance(event);
                        viewScale = newDistance / doubleTouchDistance * distanceRatio;
                        checkViewScale();

                        // Compute rotation
                        viewAngle = this.getRotation(event) - beforeDegree + degreeRatio;

                        // The whole pinch also moves by the change in the two-finger focus point.
                        PointF translate = translateWithPoint(getFocusPoint(event), previousPoint);
                        this.viewCenter.set(this.viewCenter.x + translate.x, this.viewCenter.y + translate.y);

                        previousPoint.set(getFocusPoint(event));
                    }
                }

                // Every move pushes the model onto the View, including corner-button moves where
                // nothing changed.
                refreshViewTransform();
                break;

            // When one finger lifts, the view goes back to single-finger mode, and the next move
            // re-anchors on whichever finger remains.
            case MotionEvent.ACTION_POINTER_UP:
                isMultiTouch = false;
                setResetDragStartPosition(true);
                break;

            case MotionEvent.ACTION_UP:
                isMultiTouch = false;
                // The handle mode lasts only for one gesture.
                touchState = TransformLegacyViewTouchState.SINGLE;

                long lastTouchTime = System.currentTimeMillis();

                // A tap needs no scroll, no running single-tap animation, no double tap, no long
                // press, and less than 200 ms between down and up. It goes to the corner button
                // that was hit, or else to the delegate.
                if (touchScrollConfirmed == false && isSingleTapAnimationWorking == false && isDoubleTapped == false && isLongPressed == false) {

                    if ((lastTouchTime - touchDownTime) < 200) {
                        if(touchedControlButton == null) {
                            touchDelegate.onTransformViewSingleTapConfirmed(this);
                        } else {
                            touchedControlButton.performSingleTap();
                        }
                    }

                }

                // Per-gesture flags are cleared so the next ACTION_DOWN starts fresh.
                touchedControlButton = null;
                isLongPressed = false;
                touchScrollConfirmed = false;
                break;
        }

        // Under Android's rules, returning false for ACTION_DOWN stops the rest of the gesture
        // from arriving, so the superclass result controls delivery.
        return super.onTouchEvent(event);
    }


    ////
    ////////////////////////////
    ////// INNER CLASS

    public interface TransformLegacyViewTouchDelegate {
        /**
         * Fired from ACTION_UP when the tap rules pass and no corner button was hit.
         */
        void onTransformViewSingleTapConfirmed(TransformLegacyView transformView);
        /**
         * Fired from GestureListener.onDoubleTap and from performDoubleTap.
         */
        void onTransformViewDoubleTap(TransformLegacyView transformView);
        /**
         * Fired from onLongPress unless a scroll was confirmed, touch is disabled, or a double-tap
         * animation is running.
         */
        void onTransformViewLongPress(TransformLegacyView transformView);
    }

    public enum TransformLegacyViewTouchState {
        /**
         * SINGLE is set on ACTION_UP and CONTROL_BUTTON by checkTouchObject. MULTI_TOUCH is not
         * assigned in this class.
         */
        SINGLE,
        MULTI_TOUCH,
        CONTROL_BUTTON
    }

    public enum TransformLegacyViewAnimationType {
        /**
         * The three cases that animateWithType handles. Any other value does nothing there.
         */
        ZOOM_IN_OUT,
        ZOOM_IN_OUT_WITHOUT_VIEWS,
        MOVE_CENTER
    }

    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Touch is turned off right away and turned back on after 1000 ms through postDelayed. A
         * null event, from performDoubleTap, returns false without calling super.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            TransformLegacyView.this.touchEventEnabled = false;
            TransformLegacyView.this.touchDelegate.onTransformViewDoubleTap(TransformLegacyView.this);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    TransformLegacyView.this.touchEventEnabled = true;
                }
            }, 1000);

            if(e != null) {
                return super.onDoubleTap(e);
            } else {
                return false;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // A long press is ignored while touch is disabled, after a scroll, or during a
            // double-tap animation. Otherwise isLongPressed is set so ACTION_UP skips the tap.
            if(touchEventEnabled == false) {
                return;
            }

            if(touchScrollConfirmed == true) {
                return;
            }

            if(isDoubleTapAnimationWorking == true) {
                return;
            }

            isLongPressed = true;
            touchDelegate.onTransformViewLongPress(TransformLegacyView.this);
            super.onLongPress(e);
        }
    }

    public boolean isTouchScrollConfirmed() {
        return touchScrollConfirmed;
    }

    /**
     * While true, onTouchEvent returns false at once, so the caller has to clear it again.
     */
    public void setDoubleTapFlag(boolean doubleTapped) {
        isDoubleTapped = doubleTapped;
    }

    public boolean isDoubleTapped() {
        return isDoubleTapped;
    }

    /**
     * While true, onLongPress does nothing.
     */
    public void setDoubleTapAnimationState(boolean doubleTapAnimatiorState) {
        this.isDoubleTapAnimationWorking = doubleTapAnimatiorState;
    }

    /**
     * While true, ACTION_UP does not report a tap.
     */
    public void setSingleTapAnimationState(boolean singleTapAnimationState) {
        this.isSingleTapAnimationWorking = singleTapAnimationState;
    }

    public boolean isSingleTapAnimationWorking() {
        return isSingleTapAnimationWorking;
    }

    public boolean isDoubleTapAnimationWorking() {
        return isDoubleTapAnimationWorking;
    }

}
