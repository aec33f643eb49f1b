/*
 * Turns touch input into a position, scale and rotation for one sticker and draws it with a border
 * and corner control buttons. The state lives in viewCenter, viewScale and viewAngle. Touch
 * handlers change these values, and refreshViewTransform then applies them as View translation,
 * scale and rotation and re-places the buttons. A single finger drags the view, a drag that starts
 * on the scale button scales and rotates it about its center, and two fingers pinch, rotate and
 * move it together. When magnetic mode is on, the view snaps to multiples of MAGNETIC_ANGLE and to
 * the parent's center lines. Keyed timers hide the controls automatically, and a delegate receives
 * every gesture, tap and snap event.
 */
package com.privodex.ui.transform;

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

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.app.AppThread;
import com.privodex.function.deco.DecoStickerItemView;
import com.privodex.lang.OptionMap;
import com.privodex.ui.transform.TransformControlButton.TransformControlPosition;
import com.privodex.util.SVGUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the control-button delegate, so each button created by addControlViewAtPosition
 * reports taps back here through onControlButtonSingleTap.
 */
public class TransformView extends ControlViewGroup implements TransformControlButton.TransformControlButtonTouchDelegate {

    private static final String TAG = "TransformView";
    /**
     * Key shared by the three timer maps; completeTimer checks for it to decide that the controls
     * should fade out when the timer fires.
     */
    private final String JBTransformViewHideTimerKey = "hideTimer";
    /**
     * Given in seconds; launchTimerWithKey multiplies by 1000, so the hide timer fires after 1250
     * ms.
     */
    private final float CONTROL_HIDE_TIME = 1.25f;
    /**
     * Step in degrees for angle snapping: checkAngleMagneticBegin takes the IEEE remainder of
     * viewAngle by this value. It is static and not final, so a change affects every instance.
     */
    protected static double MAGNETIC_ANGLE = 45;
    /**
     * checkTouchObject sets CONTROL_BUTTON when the scale button is hit, onTouchMovedEvent reads
     * it to choose scale-and-rotate instead of drag, and onTouchUpEvent puts it back to SINGLE.
     * The field is null until one of those runs.
     */
    public enum TransformViewTouchState {
        SINGLE,
        MULTI_TOUCH,
        CONTROL_BUTTON,
    }
    /**
     * Selects the branch taken in animateWithType.
     */
    public enum TransformViewAnimationType {
        ZOOM_IN_OUT,
        ZOOM_IN_OUT_WITHOUT_VIEWS,
        MOVE_CENTER,
    }
    /**
     * NONE means no snap has happened since the last reset, BEGIN means the value is held at the
     * magnet, and END means it was just released. END also blocks an immediate re-snap until the
     * value moves far enough away.
     */
    public enum MagneticState {
        NONE,
        BEGIN,
        END,
    }
    public enum MagneticType {
        ANGLE,
        VERTICAL,
        HORIZONTAL,
    }

    /**
     * Receiver for gesture, tap and snap events. Most calls are null-checked, but onDoubleTap and
     * the single-tap branch of onTouchUpEvent call it directly, so a delegate must be set before
     * those gestures can happen.
     */
    public interface TransformViewTouchDelegate {
        void onTransformViewTouchBegin(TransformView transformView, MotionEvent event);
        void onTransformViewTouchMoved(TransformView transformView, MotionEvent event);
        void onTransformViewTouchEnded(TransformView transformView, MotionEvent event);
        void onTransformViewTouchCanceled(TransformView transformView, MotionEvent event);
        void onTransformViewClickControlButton(TransformView transformView, TransformControlButton controlButton);
        void onTransformViewAngleMagneticState(TransformView transformView, MagneticState transformViewMagneticState);
        void onTransformViewTranslateMagneticState(TransformView transformView, MagneticState transformViewMagneticState, MagneticType transformViewMagneticType);
        void onTransformViewSingleTapConfirmed(TransformView transformView);
        void onTransformViewDoubleTap(TransformView transformView);
        void onTransformViewLongPress(TransformView transformView);
    }

    /**
     * Handles gestures for the detector returned by getGestureDetector. onTouchEvent does not pass
     * events to that detector itself, so whoever feeds it decides when these callbacks run.
     */
    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Turns off all touch handling before the delegate runs, so the second tap and any
            // movement after it cannot drag the view. The posted runnable turns it back on one
            // second later.
            touchEventEnabled = false;
            touchDelegate.onTransformViewDoubleTap(TransformView.this);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    touchEventEnabled = true;
                }
            }, 1000);
            return super.onDoubleTap(event);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // A long press counts only when touch is enabled, the finger has not scrolled and no
            // double-tap animation is running. Setting isLongPressed stops onTouchUpEvent from
            // also reporting a single tap.
            if (touchEventEnabled
                    && !touchScrollConfirmed
                    && !isDoubleTapAnimationWorking) {
                isLongPressed = true;
                touchDelegate.onTransformViewLongPress(TransformView.this);
                super.onLongPress(event);
            }
        }
    }

    /**
     * viewAngle is in degrees and viewScale is a multiplier. Both are the authoritative values;
     * changing them shows nothing until refreshViewTransform pushes them to the View.
     */
    protected float viewAngle = 0;
    protected float viewScale = 1;
    /**
     * True while the border and buttons are shown for this view. doControl updates it before any
     * fade starts.
     */
    protected boolean control;
    protected boolean flip;
    /**
     * onTouchMovedEvent sets this when viewScale differs from cacheViewScale; the main constructor
     * clears it at the end.
     */
    protected boolean resized;

    /**
     * Snapshot written by setCacheValues or cacheViewValues. cacheViewScale starts at 0, so until
     * a snapshot is taken any move marks the view as resized.
     */
    protected PointF cacheCenter;
    protected float cacheViewAngle;
    protected float cacheViewScale;

    protected int touchCount;
    protected int touchMovedCount;
    /**
     * Set by checkTouchObject when a corner button other than the scale button is hit. While it is
     * set, dragging is suppressed, and a quick release clicks that button instead of reporting a
     * tap. onTouchUpEvent clears it.
     */
    private TransformControlButton mTouchedControlButton = null;

    protected int categoryIndex;
    protected int stickerIndex;

    /**
     * Together with editingFunctionPositions and functionPositions, decides which buttons
     * getCurrentControlButtons and controlButtonsShown affect.
     */
    protected boolean isEditMode = false;

    // 자동 사라짐 타이머 관련 변수
    protected Map<String, Timer> timers = new HashMap();
    /**
     * These three maps always share keys with timers; completeTimer and invalidateTimer remove the
     * key from all three together.
     */
    protected Map<String, Runnable> timerSelectors = new HashMap<>();
    protected Map<String, Object> timerObjects = new HashMap<>();

    // Multi Touch Delegate 연결 변수
    protected boolean isMultiTouch = false;
    /**
     * Snapshots taken when the second finger lands. doubleTouchDistance is the finger spacing,
     * distanceRatio holds the viewScale and degreeRatio the viewAngle at that moment, and
     * beforeDegree is the angle of the line between the fingers. Pinch values are computed from
     * these, not added step by step.
     */
    protected float doubleTouchDistance = 0;
    protected float newDistance = 0;
    protected float distanceRatio = 1;
    protected float degreeRatio = 1;
    protected float beforeDegree = 0;

    // 손가락 떼짐 현상 관련 변수
    protected boolean resetDragStartPosition = false;

    // 탭 판정 변수
    protected long touchDownTime = -1;
    protected float touchDownY = 0;
    /**
     * Becomes true once the vertical distance from touchDownY passes the scroll tolerance, which
     * stops taps, long presses and button clicks for the rest of the gesture.
     */
    protected boolean touchScrollConfirmed = false;
    protected boolean isDoubleTapped = false;
    protected boolean isLongPressed = false;
    protected boolean isSingleTapAnimationWorking = false;
    protected boolean isDoubleTapAnimationWorking = false;

    protected int mIdentifier;

    protected Context context;
    protected View view;
    /**
     * Unscaled size of the content. onMeasure uses its width and height, and
     * convertCenterToLeftTopPosition uses its center as the origin for translation.
     */
    protected Rect viewRect;
    /**
     * Center of the view in parent coordinates. The constructor's halves use integer division, so
     * a 101-pixel-wide rect gives 50, not 50.5.
     */
    protected PointF viewCenter;
    /**
     * Last single touch point, or during a pinch the last two-finger focus point; each move takes
     * its delta from here and then overwrites it.
     */
    protected PointF previousPoint;
    protected boolean touchEventEnabled;
    protected TransformViewTouchState touchState;
    protected TransformViewTouchDelegate touchDelegate;

    /**
     * Both limits go through GlobalResource.getPx, so the clamp range in checkViewScale is
     * whatever that conversion returns for 0.05 and 50.
     */
    protected float minimumViewScale;
    protected float maximumViewScale;

    /**
     * Each button's tag is its TransformControlPosition; every lookup compares tags by identity
     * against enum constants.
     */
    protected ArrayList<TransformControlButton>controlButtons;

    protected Map<Object, Object>store;

    protected GestureDetector gestureDetector;
    protected GestureListener gestureListener;
    /**
     * Cached thread pool that runs timer selectors off the main thread when their timer fires.
     */
    protected ExecutorService executor;

    //group
    protected TransformBorderView borderView;
    protected DecoStickerItemView stickerItemView;
    /**
     * checkTouchObject is not involved; getBorderLineSize divides this by viewScale so the drawn
     * border keeps its on-screen width at any scale.
     */
    protected int borderWidth;

    /**
     * Magnetic Settings
     */

    protected TransformControlPosition functionPositions[];
    protected TransformControlPosition editingFunctionPositions[];

    /**
     * Fade started by doControl. It is ended and dropped before a new fade starts, so a show and a
     * hide never run at the same time.
     */
    protected Animator cacheAnimator;

    protected MagneticState verticalMagState = MagneticState.NONE;
    protected MagneticState horizontalMagState = MagneticState.NONE;
    protected MagneticState angleMagState = MagneticState.NONE;

    protected boolean magneticEnabled = false;

    /**
     * magCacheCenter stays null until cacheViewValuesForMagnetic runs, and the translate snap
     * checks read it directly, so it must be cached before a magnetic drag starts.
     */
    protected PointF magCacheCenter;
    protected float magCacheAngle;
    protected float magCacheFirstAngle;
    /**
     * Movement added up while a snap is held; once a total passes its threshold, that snap is
     * released.
     */
    protected float magVerticalStrength;
    protected float magHorizontalStrength;
    protected float magAngleStrength;

    // Control Position
    protected TransformControlPosition scalePosition;

    /**
     * 객체 설정 함수
     */

    public TransformView(Context context) {
        super(context);
    }

    public TransformView(Context context, Rect viewRect) {
        this(context, viewRect, null, null);
    }

    public TransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap) {
        this(context, viewRect, bitmap, blurBitmap, (OptionMap) null);
    }

    public TransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap, OptionMap options) {
        this(context, viewRect, bitmap, blurBitmap, null, options);
    }

    public TransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap, SVGUtil.DecoItemType itemType) {
        this(context, viewRect, bitmap, blurBitmap, itemType, null);
    }

    /**
     * Builds the children in drawing order: the border first, then the sticker over it, then the
     * scale button on top. It reads options only after the sticker exists and resets resized last.
     */
    public TransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap, SVGUtil.DecoItemType itemType, OptionMap options) {
        super(context);
        this.context = context;
        // Copies the rect, so later changes to the caller's Rect do not resize this view.
        this.viewRect = new Rect(viewRect);
        // A freshly created view has getX and getY at 0, so the center starts at half the rect
        // size; a 200x100 rect gives (100, 50).
        viewCenter = new PointF(getX() + viewRect.width() / 2, getY() + viewRect.height() / 2);
        viewScale = 1;
        viewAngle = 0;

        this.previousPoint = new PointF();
        this.touchEventEnabled = true;

        this.minimumViewScale = GlobalResource.getPx(0.05f);
        this.maximumViewScale = GlobalResource.getPx(50.0f);

        controlButtons = new ArrayList<>();

        store = new HashMap<>();

        // Lets children that reach past this view's bounds still draw.
        setClipChildren(false);

        gestureListener = new TransformView.GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);

        executor = Executors.newCachedThreadPool();

        setFlip(false);

        // Border View 초기화
        borderView = new TransformBorderView(context);
        addView(borderView);

        initWithDrawable(bitmap, blurBitmap, itemType);

        scalePosition = TransformControlPosition.TOP_RIGHT;
        // The option value is cast without a check, so it must be a TransformControlPosition; the
        // border width must be an Integer for the int cast to unbox.
        if(options != null && options.containsKey("scale_position")) {
            scalePosition = (TransformControlPosition) options.get("scale_position");
        }

        borderWidth = TransformBorderView.DEFAULT_BORDER_SIZE;
        if(options != null && options.containsKey("border_width")) {
            borderWidth = (int) options.get("border_width");
        }

        addControlViewAtPosition(scalePosition, GR.drawable("preview_scale"));

        setResized(false);
    }

    public TransformView(Context context, Rect viewRect, OptionMap options) {
        this(context, viewRect, null, null, options);
    }

    /**
     * Copy constructor: it clones geometry, gesture snapshots, border width, scale position and
     * sticker appearance from another view. The store, identifier, timers and touch delegate are
     * not copied.
     */
    public TransformView(Context context, TransformView transformView) {
        super(context);
        this.context = context;
        initWithTransformView(context, transformView);
    }

    /**
     * The shorter constructors pass null bitmaps and a null item type straight through to the
     * sticker view.
     */
    private void initWithDrawable(Bitmap bitmap, Bitmap blurBitmap, SVGUtil.DecoItemType itemType) {

        // 비트맵을 가지고 있는 ItemView 초기화
        stickerItemView = new DecoStickerItemView(context, viewRect);
        stickerItemView.setBitmapAndBlurBitmap(bitmap, blurBitmap);
        stickerItemView.setItemType(itemType);
        addView(stickerItemView);
    }

    private void initWithTransformView(Context context, TransformView transformView) {
        viewRect = new Rect(transformView.getViewRect());
        viewCenter = new PointF(transformView.getViewCenter().x, transformView.getViewCenter().y);
        previousPoint = new PointF();
        controlButtons = new ArrayList<>();

        minimumViewScale = transformView.getMinimumViewScale();
        maximumViewScale = transformView.getMaximumViewScale();

        gestureListener = new TransformView.GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);

        executor = Executors.newCachedThreadPool();

        viewAngle = transformView.getViewAngle();
        viewScale = transformView.getViewScale();
        touchEventEnabled = true;
        flip = transformView.getFlip();
        control = transformView.getControl();

        doubleTouchDistance = transformView.getDoubleTouchDistance();
        newDistance = transformView.getNewDistance();
        distanceRatio = transformView.getDistanceRatio();
        degreeRatio = transformView.getDegreeRatio();
        beforeDegree = transformView.getBeforeDegree();

        // 스티커 ItemView 초기화
        stickerItemView = new DecoStickerItemView(context, viewRect);
        stickerItemView.setBitmapInfo(transformView.getStickerItemView().getBitmapInfo());
        stickerItemView.setBlurBitmapInfo(transformView.getStickerItemView().getBlurBitmapInfo());
        stickerItemView.setItemType(transformView.getStickerItemView().getItemType());
        // SVG and GRAY_PNG stickers carry a color; every other type carries a hue and its progress
        // value instead.
        if (transformView.getStickerItemView().getItemType() == SVGUtil.DecoItemType.SVG || transformView.getStickerItemView().getItemType() == SVGUtil.DecoItemType.GRAY_PNG) {
            stickerItemView.setColor(transformView.getStickerItemView().getColor());
        } else {
            stickerItemView.setHue(transformView.getStickerItemView().getHue(), transformView.getStickerItemView().getHueProgressValue());
        }
        stickerItemView.setAlpha(transformView.getStickerItemView().getAlpha(), false);
        stickerItemView.setShadowAlpha(transformView.getStickerItemView().getShadowAlpha());
        stickerItemView.setScaleX(transformView.getStickerItemView().getScaleX());
        addView(stickerItemView);

        // Border View 초기화
        borderView = new TransformBorderView(context);
        borderView.setBorderLineSize(transformView.borderView.getBorderLineSize());
        borderWidth = transformView.borderWidth;
        addView(borderView);

        scalePosition = transformView.getScalePosition();
        addControlViewAtPosition(scalePosition, "preview_scale");
    }

    /**
     * Sizes the button from the action_deco_sub_button_size dimension and tags it with its
     * position, which later lookups use as the key. It sets this view as the button's delegate and
     * target and places it on this view before adding it to both the child list and
     * controlButtons.
     */
    public void addControlViewAtPosition(TransformControlPosition position, Drawable drawable) {
        int buttonSize = (int) GlobalResource.getDimension("action_deco_sub_button_size");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(buttonSize, buttonSize);

        TransformControlButton controlButton = new TransformControlButton(context);
        controlButton.setDelegate(this);
        controlButton.setLayoutParams(params);
        controlButton.initWithImage(drawable);
        controlButton.setTag(position);
        controlButton.setScaleType(ImageView.ScaleType.CENTER);
        controlButton.moveCenterOnView(this);
        controlButton.setTargetView(this);
        controlButton.bringToFront();

        addView(controlButton);
        controlButtons.add(controlButton);
    }

    public void addControlViewAtPosition(TransformControlPosition position, String imageName) {
        addControlViewAtPosition(position, GlobalResource.getDrawable(imageName));
    }

    /**
     * get set 함수
     */
    public View getView() {
        return view;
    }
    public void setView(View view) {
        this.view = view;
    }

    /**
     * Transform View와 관련된 각종 get 함수
     */

    public float getViewAngle() {
        return viewAngle;
    }
    public PointF getCacheCenter() {
        return cacheCenter;
    }
    public void setCacheCenter(PointF cacheCenter) {
        this.cacheCenter = cacheCenter;
    }
    public float getViewScale() {
        return viewScale;
    }
    /**
     * True only when visible and fully opaque, so a view in the middle of a fade counts as not
     * shown; onTouchDownEvent uses this to decide whether buttons can be hit.
     */
    public boolean getShown() {
        return getVisibility() == View.VISIBLE && getAlpha() == 1;
    }
    public int getIdentifier() {return mIdentifier;}
    public float getDoubleTouchDistance() {
        return doubleTouchDistance;
    }
    public float getNewDistance() {
        return newDistance;
    }
    public float getDistanceRatio() {
        return distanceRatio;
    }
    public float getDegreeRatio() {
        return degreeRatio;
    }
    public float getBeforeDegree() {
        return beforeDegree;
    }
    public int getTouchMovedCount() {
        return touchMovedCount;
    }
    public int getTouchCount() {
        return touchCount;
    }
    public PointF getViewCenter() {
        return viewCenter;
    }
    public ArrayList getControlButtons() {
        return controlButtons;
    }
    /**
     * Returns the first button whose tag is the given position, or null when none matches.
     */
    public TransformControlButton getControlButton(TransformControlPosition position) {
        for (TransformControlButton controlButton : controlButtons) {
            if (controlButton.getTag() == position) {
                return controlButton;
            }
        }
        return null;
    }
    public Rect getViewRect() {
        return viewRect;
    }
    public boolean getFlip() {
        return flip;
    }
    public boolean getControl() {return control;}
    public float getCacheViewAngle() {
        return cacheViewAngle;
    }
    public float getCacheViewScale() {
        return cacheViewScale;
    }
    public boolean getResized() {
        return resized;
    }
    public boolean getIsMultiTouch() {
        return isMultiTouch;
    }
    public boolean getResetDragStartPosition() {
        return resetDragStartPosition;
    }
    /**
     * Same offset that refreshCenter applies as translation.
     */
    public PointF getTranslate() {
        return convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);
    }

    public Map<Object, Object> getStore() {
        return store;
    }

    public TransformViewTouchState getTouchState() {
        return touchState;
    }
    public TransformViewTouchDelegate getJbTransformViewTouchDelegate() {
        return touchDelegate;
    }
    public boolean getTouchEventEnabled() {
        return touchEventEnabled;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }
    public int getCategoryIndex() {
        return categoryIndex;
    }

    public TransformControlPosition getScalePosition() {
        return scalePosition;
    }

    public int getStickerIndex() {
        return stickerIndex;
    }
    public PointF getPreviousPoint() {
        return previousPoint;
    }

    public boolean isTouchScrollConfirmed() {
        return touchScrollConfirmed;
    }
    public boolean isDoubleTapped() {
        return isDoubleTapped;
    }
    public boolean isSingleTapAnimationWorking() {
        return isSingleTapAnimationWorking;
    }
    public boolean isDoubleTapAnimationWorking() {
        return isDoubleTapAnimationWorking;
    }


    public void setControl(boolean control) {
        this.setControl(control, false, false);
    }
    public void setControl(boolean control, boolean animated) {
        this.setControl(control, animated, false);
    }
    /**
     * Cancels any pending hide timer first, so an older timer cannot hide controls that were just
     * shown again; the new timer starts only after the state change.
     */
    public void setControl(boolean control, boolean animated, boolean startAutoHide) {
        invalidateTimer(JBTransformViewHideTimerKey);

        doControl(control, animated);

        if (startAutoHide) {
            launchHideTimer();
        }
    }
    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }
    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);

        for (TransformControlButton controlButton : controlButtons) {
            controlButton.setVisibility(visibility);
        }
    }
    public void setControlButtons(ArrayList buttons) {
        controlButtons = buttons;
    }
    public void setControlViewTarget(View targetView) {
        for (TransformControlButton controlButton : controlButtons) {
            controlButton.setTargetView(targetView);
        }
    }
    /**
     * Copies into the existing PointF, so the caller keeps its own point. Nothing moves on screen
     * until refreshCenter or refreshViewTransform runs.
     */
    public void setViewCenter(PointF point) {
        viewCenter.set(point.x, point.y);
    }
    public void setViewRect(Rect rect) {
        // Keeps the caller's Rect itself rather than a copy, and requests layout so onMeasure
        // picks up the new size.
        viewRect = rect;
        requestLayout();
    }
    /**
     * These setters only store values; call refreshViewTransform to apply them to the View.
     */
    public void setViewScale(float scale) {
        viewScale = scale;
    }
    public void setViewAngle(float angle) {
        viewAngle = angle;
    }
    public void setFlip(boolean flip) {
        this.flip = flip;
    }
    public void setTouchEventEnabled(boolean touchEventEnabled) {
        this.touchEventEnabled = touchEventEnabled;
    }
    public void setTransformViewTouchDelegate(TransformViewTouchDelegate transformViewTouchDelegate) {
        touchDelegate = transformViewTouchDelegate;
    }
    public void setTransformViewTouchState(TransformViewTouchState transformViewTouchState) {
        touchState = transformViewTouchState;
    }
    public void setIsMultiTouch(boolean isMultiTouch) {
        this.isMultiTouch = isMultiTouch;
    }
    public void setDoubleTouchDistance(float distance) {
        this.doubleTouchDistance = distance;
    }
    public void setNewDistance(float newDistance) {
        this.newDistance = newDistance;
    }
    public void setDistanceRatio(float distanceRatio) {
        this.distanceRatio = distanceRatio;
    }
    public void setDegreeRatio(float degreeRatio) {
        this.degreeRatio = degreeRatio;
    }
    public void setBeforeDegree(float beforeDegree) {
        this.beforeDegree = beforeDegree;
    }
    public void setPreviousPoint(PointF point) {
        previousPoint = point;
    }
    public void setResized(boolean resized) {this.resized = resized;}
    public void setCacheViewAngle(float angle) {
        cacheViewAngle = angle;
    }
    public void setCacheViewScale(float scale) {
        cacheViewScale = scale;
    }
    public void setStore(Map<Object, Object> _store) {
        store = _store;
    }
    public void setResetDragStartPosition(boolean _resetDragStartPosition) {
        resetDragStartPosition = _resetDragStartPosition;
    }
    public void setMinimumViewScale(float minimumScale) {
        minimumViewScale = minimumScale;
    }
    public void setMaximumViewScale(float maximumScale) {
        maximumViewScale = maximumScale;
    }
    public void setMagneticEnabled(boolean magneticEnabled) {
        this.magneticEnabled = magneticEnabled;
    }

    public void setStickerIndex(int _categoryIndex, int _stickerIndex) {
        categoryIndex = _categoryIndex;
        stickerIndex = _stickerIndex;
    }
    public void setTouchMovedCount(int _touchMovedCount) {
        touchMovedCount = _touchMovedCount;
    }
    public void setTouchCount(int _touchCount) {touchCount = _touchCount;}
    public void setSingleTapAnimationState(boolean _isSingleTapAnimationWorking) {
        isSingleTapAnimationWorking = _isSingleTapAnimationWorking;
    }
    public void setDoubleTapAnimationState(boolean _isDoubleTapAnimationWorking) {
        isDoubleTapAnimationWorking = _isDoubleTapAnimationWorking;
    }
    public void setDoubleTapFlag(boolean _isDoubleTapped) {
        isDoubleTapped = _isDoubleTapped;
    }

    // Animation Easier 초기값 취득
    public void setCacheValues() {
        setCacheCenter(getCenter());
        setCacheViewAngle(getViewAngle());
        setCacheViewScale(getViewScale());
    }

    /**
     * Reuses one PointF, so a reference from getCacheCenter sees each new snapshot.
     */
    public void cacheViewValues() {
        if (cacheCenter == null) {
            cacheCenter = new PointF();
        }
        cacheCenter.set(viewCenter.x, viewCenter.y);
        cacheViewAngle = viewAngle;
        cacheViewScale = viewScale;
    }

    /**
     * Needs at least two pointers. Pointers at (0, 0) and (30, 40) give 50.
     */
    public float getTouchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Checks only the direct children of this view's parent, and switches control without
     * animation on every other TransformView among them.
     */
    public void setOtherTransformViewsControl(boolean enabled) {

        ViewParent parent = this.getParent();
        if(parent != null && parent instanceof ViewGroup) {
            // 뷰 그룹

            ViewGroup parentViewGroup = (ViewGroup) parent;
            for(int index=0; index < parentViewGroup.getChildCount(); index++) {
                View childView = parentViewGroup.getChildAt(index);

                if(childView instanceof TransformView) {
                    TransformView transformView = (TransformView) childView;

                    // 본인이 아닌
                    if(transformView != this) {
                        transformView.setControl(enabled);
                    }
                }

            }

        }


    }

    /**
     * Midpoint of the first two pointers, built from the minimum plus half the gap. (10, 50) and
     * (30, 20) give minimum (10, 20), gap (20, 30) and focus (20, 35).
     */
    public PointF getFocusPoint(MotionEvent event) {
        float x = Math.min(event.getX(0), event.getX(1));
        float y = Math.min(event.getY(0), event.getY(1));

        float gapX = Math.max(event.getX(0), event.getX(1)) - x;
        float gapY = Math.max(event.getY(0), event.getY(1)) - y;

        return new PointF(x + (gapX / 2), y + (gapY / 2));
    }

    /**
     * Also writes the View rotation directly and re-places the buttons so they follow the
     * unrotated corners.
     */
    public void resetAngle() {
        setViewAngle(0);
        setRotation(0);
        for (TransformControlButton controlButton : controlButtons) {
            controlButton.moveCenterOnView(this);
        }
    }

    /**
     * Translation needed to move the rect's center to the given center. A rect of 0,0,200,100 and
     * a center of (300, 200) give (200, 150).
     */
    public PointF convertCenterToLeftTopPosition(float centerX, float centerY) {
        return new PointF(centerX - viewRect.centerX(), centerY - viewRect.centerY());
    }
    /**
     * getX and getY include translation, and the default scale and rotation pivot is the View's
     * center, so this is the visual center whatever the scale or rotation.
     */
    protected PointF getCenter() {
        double cX = getX() + getWidth() / 2.0;
        double cY = getY() + getHeight() / 2.0;
        return new PointF((float) cX, (float) cY);
    }

    /**
     * Angle in degrees, from -180 to 180, of the vector from currentPoint to startPoint.
     */
    public float getRotation(PointF startPoint, PointF currentPoint) {
        double delta_x = startPoint.x - currentPoint.x;
        double delta_y = startPoint.y - currentPoint.y;
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0. Pointer 0 at (10, 10) and pointer 1 at (0, 0)
     * give atan2(10, 10), which is 45 degrees.
     */
    public float getRotation(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);

        return (float) Math.toDegrees(radians);
    }


    /**
     * Distance of the point from viewCenter divided by half the rect's diagonal. A 60x80 rect has
     * radius 50, so a point 100 away gives 2.
     */
    public float scaleWithPoint(PointF point) {
        float radius = (float) Math.sqrt(Math.pow(viewRect.width() / 2, 2) + Math.pow(viewRect.height() / 2, 2));
        float distance = (float) Math.sqrt(Math.pow(viewCenter.x - point.x, 2) + Math.pow(viewCenter.y - point.y, 2));
        return distance / radius;
    }

    /**
     * Ratio of the new to the old distance from the visual center, used as a multiplier while
     * dragging the scale button. Going from 50 to 60 pixels away gives 1.2.
     */
    public float scaleWithPoint(PointF newPoint, PointF oldPoint) {
        PointF center = getCenter();
        float oldDistance = (float) Math.sqrt(Math.pow(center.x - oldPoint.x, 2) + Math.pow(center.y - oldPoint.y, 2));
        float newDistance = (float) Math.sqrt(Math.pow(center.x - newPoint.x, 2) + Math.pow(center.y - newPoint.y, 2));
        return newDistance / oldDistance;
    }

    /**
     * Change in degrees of the finger's direction seen from viewCenter. Crossing the ±180 seam
     * gives a jump of about 360, which leaves the drawn rotation and the remainder by
     * MAGNETIC_ANGLE unchanged.
     */
    public float angleWithPoint(PointF newPoint, PointF oldPoint) {
        float oldAngle = (float) (180f * Math.atan2(viewCenter.y - oldPoint.y, viewCenter.x - oldPoint.x) / Math.PI);
        float newAngle = (float) (180f * Math.atan2(viewCenter.y - newPoint.y, viewCenter.x - newPoint.x) / Math.PI);
        return newAngle - oldAngle;
    }

    public PointF translateWithPoint(PointF newPoint, PointF oldPoint) {
        return new PointF(newPoint.x - oldPoint.x, newPoint.y - oldPoint.y);
    }

    private float scaleWithFirstPoint(PointF currPoint, PointF prevPoint, PointF currCenterPoint, PointF prevCenterPoint) {

        float prevTouchMidLegnth = (float) Math.sqrt(Math.pow(prevPoint.y - prevCenterPoint.y, 2) + Math.pow(prevPoint.x - prevCenterPoint.x, 2));
        float currTouchMidLegnth = (float) Math.sqrt(Math.pow(currPoint.y - currCenterPoint.y, 2) + Math.pow(currPoint.x - currCenterPoint.y, 2));

        if(prevTouchMidLegnth == 0)
            return 1f;


        return currTouchMidLegnth / prevTouchMidLegnth;
    }

    /**
     * Works in radians, unlike the degree-based helpers. Any zero component gives 0, and a step
     * over 1 radian is discarded as a jump.
     */
    private float angleWithFirstPoint(PointF currPoint, PointF prevPoint, PointF currCenterPoint, PointF prevCenterPoint) {

        // 0. 좌표 차이가 하나라도 0 이면 리턴
        if (prevPoint.x - prevCenterPoint.x == 0 || prevPoint.y - prevCenterPoint.y == 0
                || currPoint.x - currCenterPoint.x == 0 || currPoint.y - currCenterPoint.y == 0) {
            return 0f;
        }

        float prevTouchAngle = (float) Math.atan2(prevPoint.y - prevCenterPoint.y, prevPoint.x - prevCenterPoint.x);
        float currTouchAngle = (float) Math.atan2(currPoint.y - currCenterPoint.y, currPoint.x - currCenterPoint.x);

        float radianAngle = currTouchAngle - prevTouchAngle;

        // 터치 두개가 계속 대측하는 것을 방지하기 위해 1 라디안 이상 차이가 날 경우 0처리
        if (Math.abs(radianAngle) > 1) {
            radianAngle = 0.0f;
        }

        return radianAngle;
    }

    private PointF translateWithFirstPoint(PointF currPoint, PointF prevPoint, PointF currCenterPoint, PointF prevCenterPoint) {

        PointF prevMidPoint = new PointF(prevPoint.x + prevCenterPoint.x / 2.0f, (prevPoint.y + prevCenterPoint.y) / 2.0f);
        PointF currMidPoint = new PointF(currPoint.x + currCenterPoint.x / 2.0f, (currPoint.y + currCenterPoint.y) / 2.0f);

        return new PointF(currMidPoint.x - prevMidPoint.x, currMidPoint.y - prevMidPoint.y);
    }

    /**
     * Clamps viewScale into the range set by minimumViewScale and maximumViewScale. Every scale
     * change below passes through here, while the pinch path calls it directly.
     */
    private void checkViewScale() {
        if (viewScale > maximumViewScale) {
            viewScale = maximumViewScale;
        } else if (viewScale < minimumViewScale) {
            viewScale = minimumViewScale;
        }
    }

    private void multiplyViewScale(float scale_delta) {

        viewScale = viewScale * scale_delta;
        checkViewScale();
    }

    private void addViewScale(float scale_delta) {

        viewScale = viewScale + scale_delta;
        checkViewScale();
    }

    /**
     * Moves viewScale toward the given target by the easing fraction: scale 1, target 2 and easing
     * 0.25 give 1.25 before clamping.
     */
    private void setViewScale(float scale_delta, float easing) {

        viewScale = (viewScale * (1.0f - easing)) + (scale_delta * easing);
        checkViewScale();
    }

    /**
     * The angle is never wrapped, so viewAngle can grow past 360 over many turns.
     */
    private void addViewAngle(float angle_delta) {
        viewAngle = viewAngle + angle_delta;
    }

    private void addViewAngle(float angle_delta, float easing) {
        float temp_viewAngle = viewAngle + angle_delta;
        viewAngle = (temp_viewAngle * (1.0f - easing)) + (temp_viewAngle * easing);
    }

    public boolean containsPoint(AGPoint point) {
        return checkTouchObject(point.x, point.y);
    }

    /**
     * Hit test with side effects. Buttons are checked first against the raw touch, with a margin
     * of about 5 pixels. The scale button sets CONTROL_BUTTON, and any other corner button is
     * stored in mTouchedControlButton. Otherwise the touch is mapped back through the inverse of
     * the view's transform and tested against the rect.
     */
    public boolean checkTouchObject(float x, float y) {
        float cX = viewRect.width() / 2;
        float cY = viewRect.height() / 2;

        RectF compareRect = new RectF(viewRect);
        Matrix invertMatrix = new Matrix();
        Matrix transformMatrix = new Matrix();
        // The forward matrix moves the rect center to the origin, rotates and scales there, then
        // moves it to viewCenter. For a rect of 0,0,200,100 with center (300, 200) and scale 2, a
        // touch at (400, 240) maps back to (150, 70), which is inside.
        transformMatrix.setTranslate(-cX, -cY);
        transformMatrix.postRotate(viewAngle, 0, 0);
        transformMatrix.postScale(viewScale, viewScale);
        transformMatrix.postTranslate(cX + viewCenter.x - viewRect.width() / 2.0f,
                cY + viewCenter.y - viewRect.height() / 2.0f);
        transformMatrix.invert(invertMatrix);

        float[] point = {x, y};
        invertMatrix.mapPoints(point);

        for (TransformControlButton ctrButton : controlButtons) {
            if(ctrButton.isShown() && ctrButton.containsPoint(new AGPoint((int)x, (int)y), new Rect(GlobalResource.getPxInt(-5), GlobalResource.getPxInt(-5), GlobalResource.getPxInt(5), GlobalResource.getPxInt(5)))) {
                // Identity comparison works because tags are enum constants. A button tagged with
                // some other, non-corner position falls through to the rect test.
                if(ctrButton.getTag() == scalePosition) {
                    setTransformViewTouchState(TransformViewTouchState.CONTROL_BUTTON);
                    return true;
                }else if((ctrButton.getTag() == TransformControlPosition.TOP_LEFT
                        || ctrButton.getTag() == TransformControlPosition.TOP_RIGHT
                        || ctrButton.getTag() == TransformControlPosition.BOTTOM_RIGHT
                        || ctrButton.getTag() == TransformControlPosition.BOTTOM_LEFT)
                    && ctrButton.getTag() != scalePosition) {
                    mTouchedControlButton = ctrButton;
                    return true;
                }
            }
        }

        // compareRect keeps viewRect's own left and top, so the inverse-mapped point is tested in
        // those coordinates.
        if (compareRect.contains(point[0], point[1])) {
            return true;
        }

        return false;
    }


    /**
     * Reads functionPositions without a null check, so callers reach it only after
     * functionButtonShown has set them.
     */
    public boolean containsFunctionButton(TransformControlButton controlButton) {

        TransformControlPosition pos = (TransformControlPosition) controlButton.getTag();

        for (TransformControlPosition functionPos: functionPositions) {

            if (pos == functionPos) return true;
        }

        return false;
    }

    /**
     * Stores the flag and stops any running fade. It then either sets the alpha at once or fades
     * over 0.13 when the border is not already at the target alpha. The show fade covers only
     * getCurrentControlButtons, while the hide fade covers every button.
     */
    public void doControl(boolean control, boolean animated) {
        this.control = control;

        // 컨트롤 Cache 변수 초기화
        if (cacheAnimator != null) {
            // Listeners go first, so ending the old fade does not run its completion callbacks.
            cacheAnimator.removeAllListeners();
            cacheAnimator.end();
            cacheAnimator.cancel();
            cacheAnimator = null;
        }

        if (control) {
            if (!animated) {
                // Without animation, visibility goes through controlButtonsShown, which in edit
                // mode leaves the function buttons as they are.
                controlButtonsShown(true);
                borderView.setAlpha(1);
            } else if (borderView.getAlpha() < 1) {
                cacheAnimator = GlobalAnimator.animateViews(0.13f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorList, List<Animator> objectAnimatorList) {
                        animatorList.add(GlobalAnimator.ViewValuesHolder.get(borderView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ALPHA, 0, 1)));
                        for (TransformControlButton controlButton : getCurrentControlButtons()) {
                            animatorList.add(GlobalAnimator.ViewValuesHolder.get(controlButton, GlobalAnimator.getAlphaHolder(1)));
                        }
                    }
                });
            }
        } else {
            if (!animated) {
                controlButtonsShown(false);
                borderView.setAlpha(0);
            } else if (borderView.getAlpha() > 0) {
                cacheAnimator = GlobalAnimator.animateViews(0.13f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorList, List<Animator> objectAnimatorList) {
                        animatorList.add(GlobalAnimator.ViewValuesHolder.get(borderView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ALPHA, 1, 0)));
                        for (TransformControlButton controlButton: controlButtons) {
                            animatorList.add(GlobalAnimator.ViewValuesHolder.get(controlButton, GlobalAnimator.getAlphaHolder(0)));
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the timer's own thread and posts the real work to the main thread. There, a stored
     * selector is handed to the executor, the hide key fades the controls out, and the key is
     * dropped from all three maps. setControl also invalidates the hide timer, so the removals
     * after it find nothing left for that key.
     */
    public TimerTask completeTimer(final String key) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (timerSelectors.get(key) != null) {
                            Runnable selector = timerSelectors.get(key);
                            executor.execute(selector);
                        }

                        // hideTimer의 경우
                        if (key.equals(JBTransformViewHideTimerKey)) {
                            // UI 조절
                            setControl(false, true);
                        }

                        timers.remove(key);
                        timerSelectors.remove(key);
                        timerObjects.remove(key);
                    }
                });
            }
        };

        return timerTask;
    }

    public void launchHideTimer() {
        launchTimerWithKey(JBTransformViewHideTimerKey, CONTROL_HIDE_TIME);
    }

    public void launchTimerWithKey(String key, float time) {
        launchTimerWithKey(key, time, null, null);
    }

    /**
     * Replaces any timer under the same key. Each launch creates a new named Timer thread and
     * wraps the task so the Timer is cancelled after its single run. userInfo is stored only when
     * a selector is given.
     */
    public void launchTimerWithKey(String key, float time, Runnable selector, Object userInfo) {

        // 기존의 타이머가 있다면 해제
        if (timers.get(key) != null) {
            invalidateTimer(key);
        }

        // Seconds to milliseconds: 1.25 becomes 1250.
        long delay = (long) (time * 1000);
        final Timer timer = new Timer(key);
        final TimerTask task = completeTimer(key);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
                timer.cancel();
            }
        }, delay);
        timers.put(key, timer);

        if (selector != null) {
            timerSelectors.put(key, selector);
            timerObjects.put(key, userInfo);
        }
    }

    /**
     * Cancelling the Timer stops a run that has not started yet; the key is then cleared from all
     * three maps together.
     */
    public void invalidateTimer(String key) {

        Timer timer = timers.get(key);
        if (timer != null) {
            synchronized (timer) {
                timer.cancel();
                timers.remove(key);
                timerSelectors.remove(key);
                timerObjects.remove(key);
            }
        }
    }

    public void invalidateAllTimer() {

        Set<String> keys = timers.keySet();

        // invalidateTimer가 맵에서 키를 지우므로 복사본을 순회
        for (String key: new ArrayList<>(keys)) {

            invalidateTimer(key);
        }
    }

    /**
     * Changes alpha only; the button's visibility and place in the layout stay as they are.
     */
    public void controlButtonShown(TransformControlButton.TransformControlPosition position, boolean shown) {

        TransformControlButton controlButton = getControlButton(position);

        if (controlButton != null) {

            float controlAlpha = shown ? 1: 0;
            controlButton.setAlpha(controlAlpha);
        }
    }

    public void controlButtonsShown(boolean shown) {

        float controlAlpha = shown ? 1: 0;

        // Outside edit mode, or before any function positions are set, every button follows the
        // flag. In edit mode the function buttons keep the state functionButtonShown gave them.
        if (functionPositions == null || !isEditMode) {
            for (TransformControlButton controlButton: controlButtons) {
                controlButton.setAlpha(controlAlpha);
            }

        } else {

            for (TransformControlButton controlButton: controlButtons) {

                if (!containsFunctionButton(controlButton)) {

                    controlButton.setAlpha(controlAlpha);
                }
            }
        }
    }

    /**
     * Stores the positions for later controlButtonsShown calls and sets each button's alpha; the
     * array must be non-null.
     */
    public void functionButtonShown(TransformControlButton.TransformControlPosition[] positions, boolean shown) {

        functionPositions = positions;

        for (TransformControlButton.TransformControlPosition position: positions) {

            controlButtonShown(position, shown);
        }
    }

    //////////////////////////////////////////////////////////////
    //
    // TransformControlButton 관련 함수
    //
    //////////////////////////////////////////////////////////////

    public void refreshControlButtons() {
        for (TransformControlButton controlButton : controlButtons) {
            controlButton.moveCenterOnView(this);
        }
    }

    /**
     * Pushes scale, rotation and center onto the View and then re-sizes the border line. Each
     * overridden setter also re-places the buttons, so they follow every step. Example: a border
     * width of 4 at scale 2 draws a 2-unit line, which appears 4 pixels wide after scaling.
     */
    public void refreshViewTransform() {
        setScaleX(viewScale);
        setScaleY(viewScale);
        setRotation(viewAngle);
        refreshCenter();

        float borderLineSize = getBorderLineSize();
        borderView.setBorderLineSize(borderLineSize);
        borderView.invalidate();

        refreshControlButtons();
    }

    /**
     * Applies viewCenter as translation relative to viewRect's center and re-places the buttons.
     */
    public void refreshCenter() {
        PointF leftTopPoint = convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);
        setTranslationX(leftTopPoint.x);
        setTranslationY(leftTopPoint.y);
        refreshControlButtons();
    }

    /**
     * Animate 함수
     */

    public void animateWithType(final TransformViewAnimationType transformViewAnimationType, final Runnable completion) {
        animateWithType(transformViewAnimationType, null, null, completion);
    }
    public void animateWithType(final TransformViewAnimationType transformViewAnimationType, final ArrayList transformViews, final Runnable completion) {
        animateWithType(transformViewAnimationType, transformViews, null, completion);
    }

    /**
     * Animates only View properties, so viewScale, viewAngle and viewCenter stay unchanged.
     * ZOOM_IN_OUT grows to 1.15 times the scale over 0.18, runs halfCompletion, then returns.
     * ZOOM_IN_OUT_WITHOUT_VIEWS needs a non-null list of TransformViews, and MOVE_CENTER needs a
     * PointF as its first element.
     */
    public void animateWithType(final TransformViewAnimationType transformViewAnimationType, final ArrayList transformViews, final Runnable halfCompletion, final Runnable completion) {
        if (transformViewAnimationType == TransformViewAnimationType.ZOOM_IN_OUT) {

            // 앞뒤로 움직임
            Animator animator = GlobalAnimator.animateView(this, 0.18f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View v, List<PropertyValuesHolder> holderList) {
                    List<PropertyValuesHolder> holders = GlobalAnimator.getScaleXYHolder(1.15f * getViewScale(), 1.15f * getViewScale());
                    holderList.add(holders.get(0));
                    holderList.add(holders.get(1));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(halfCompletion != null) {
                        halfCompletion.run();
                    }

                    Animator zoomOutAnimator = GlobalAnimator.animateView(TransformView.this, 0.18f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View v, List<PropertyValuesHolder> holderList) {
                            List<PropertyValuesHolder> holders = GlobalAnimator.getScaleXYHolder(1 * getViewScale(), 1 * getViewScale());
                            holderList.add(holders.get(0));
                            holderList.add(holders.get(1));
                        }
                    });
                    zoomOutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(completion != null) {
                                completion.run();
                            }
                        }
                    });
                    zoomOutAnimator.start();
                }
            });
            animator.start();

        } else if (transformViewAnimationType == TransformViewAnimationType.ZOOM_IN_OUT_WITHOUT_VIEWS) {

            // 앞뒤로 움직임
            // - 겹치는 다른 뷰들은 밀려났다가 돌아옴

            // 일단 다른 객체들 가져와보고
            ArrayList<TransformView> overlappingTransformViews = (ArrayList<TransformView>) transformViews.clone();

            // 띄워야할 값들을 보여요
            ArrayList<TransformView> willIndicate = new ArrayList<>();
            ArrayList<RectF> willIndicateRect = new ArrayList<>();
            ArrayList<PointF> willIndicatePoint = new ArrayList<>();
            RectF currentRect = getRectPosition(TransformView.this);

            for (TransformView overlappingTransformView : overlappingTransformViews) {
                RectF originRect = getRectPosition(overlappingTransformView);

                // Bounding boxes come from getRectPosition, so overlap is judged on axis-aligned
                // boxes around the rotated, scaled content.
                if (RectF.intersects(currentRect, originRect)) {
                    // 이미 겹치는 곳이 있을 때 뷰 애니메이션을 넣기 위해 가져와요
                    willIndicate.add(overlappingTransformView);
                    willIndicateRect.add(originRect);
                    willIndicatePoint.add(new PointF(originRect.centerX(), originRect.centerY()));
                }
            }

            for (int i = 0; i < willIndicate.size(); i++) {
                TransformView etcTransformView = willIndicate.get(i);
                PointF originPint = willIndicatePoint.get(i);
                RectF originRect = new RectF(willIndicateRect.get(i));

                // Y축 계산
                float a = Math.abs((originRect.centerY() - currentRect.centerY()) / (originRect.centerX() - currentRect.centerX()));

                // X 범위 정하기
                Random random = new Random();
                int ran = 0;
                // A nearly vertical or undefined slope is replaced by a random slope from 0 to
                // 5.99, since nextInt(600) already lies in 0 to 599.
                if (a > 60 || Float.isNaN(a)) {
                    ran = random.nextInt(600) % 600;
                    a = ran * 0.01f;
                }

                // 1. 대각선 길이의 절반을 애니메이션 할 Radius로 사용
                float rectWidth = currentRect.width();
                float rectHeight = currentRect.height();
                // Half this view's box diagonal is the reach used for the push.
                float radius = (float) Math.sqrt(rectWidth * rectWidth + rectHeight * rectHeight) / 2f;

                // 2. TransformView의 Center Point와 등장한 TransformView의 Center Point가 마주보면서 둘 다 애니메이션 하루면
                // 마주보는 사이의 거리를 줄여요 -> centerDist
                RectF entireRect = new RectF(currentRect);
                float centerDist = (float) Math.sqrt(Math.pow(entireRect.centerY() - originRect.centerY(), 2) + Math.pow(entireRect.centerX() - originRect.centerX(), 2));
                // Overlap is the reach minus half the center distance. Dividing by sqrt(a² + 1)
                // gives the x part of a vector with slope a and that length, then it is enlarged
                // by 15 percent. Radius 100, distance 80 and a = 0.75 give 60, then 48, then 55.2,
                // so x = 55.2 and y = 41.4. Squaring drops the sign when the centers are farther
                // apart than that.
                float overlapDist = (radius - (centerDist / 2.0f));
                overlapDist = (float) Math.sqrt(Math.pow(overlapDist, 2) / (Math.pow(a, 2) + 1));
                overlapDist *= 1.15f;


                float x = overlapDist;
                float y = overlapDist * a;

                // 해당 방향 뒤집기
                // x축이 가까우면 랜덤방향으로 -> 0 ~ 2 만 허용
                float deltaX = Math.abs(originRect.centerX() - currentRect.centerX());
                // Pushes x away from this view. When the centers are within 2 pixels horizontally,
                // the direction is picked at random.
                if (deltaX <= 2) {
                    x = x * (random.nextInt(2) % 2 == 1 ? -1 : 1);
                } else {
                    if (originRect.centerX() < currentRect.centerX()) {
                        x = x * -1;
                    }
                }

                // Y축이 가까우면 랜덤방향으로 -> 0 ~ 2 만 허용
                float deltaY = Math.abs(originRect.centerY() - currentRect.centerY());
                if (deltaY <= 2) {
                    y = y * (random.nextInt(2) % 2 == 1 ? -1 : 1);
                } else {
                    if (originRect.centerY() <= currentRect.centerY()) {
                        y = y * -1;
                    }
                }

                // Translation is read before animating, so the return animation lands exactly
                // where the view started.
                float originTranslationX = etcTransformView.getTranslationX();
                float originTranslationY = etcTransformView.getTranslationY();
                float finalX = x;
                float finalY = y;
                Animator upAnimator = GlobalAnimator.animateView(etcTransformView, 0.35f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View v, List<PropertyValuesHolder> holderList) {
                        List<PropertyValuesHolder> holders = GlobalAnimator.getTranslationXYHolder(finalX + originTranslationX, finalY + originTranslationY);
                        holderList.add(holders.get(0));
                        holderList.add(holders.get(1));
                    }
                });
                upAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Animator returnAnimator = GlobalAnimator.animateView(etcTransformView, 0.35f, new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View v, List<PropertyValuesHolder> holderList) {
                                List<PropertyValuesHolder> holders = GlobalAnimator.getTranslationXYHolder(originTranslationX, originTranslationY);
                                holderList.add(holders.get(0));
                                holderList.add(holders.get(1));
                            }
                        });
                        returnAnimator.start();
                    }
                });
                upAnimator.start();
            }

            Animator animator = GlobalAnimator.animateView(this, 0.35f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View v, List<PropertyValuesHolder> holderList) {
                    // Shrinks this view to half its current scale while the others move aside. The
                    // zoom-out returns to whatever getViewScale gives when that second animation
                    // is built.
                    holderList.add(GlobalAnimator.getScaleXHolder(getViewScale() / 2f));
                    holderList.add(GlobalAnimator.getScaleYHolder(getViewScale() / 2f));
                }
            });
            TransformView transformView = this;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(halfCompletion != null) {
                        halfCompletion.run();
                    }

                    Animator zoomOutAnimator = GlobalAnimator.animateView(transformView, 0.35f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View v, List<PropertyValuesHolder> holderList) {
                            holderList.add(GlobalAnimator.getScaleXHolder(getViewScale()));
                            holderList.add(GlobalAnimator.getScaleYHolder(getViewScale()));
                        }
                    });
                    zoomOutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(completion != null) {
                                completion.run();
                            }
                        }
                    });
                    zoomOutAnimator.start();
                }
            });
            animator.start();

        } else if (transformViewAnimationType == TransformViewAnimationType.MOVE_CENTER) {

            // 센터로 옮김
            PointF center = (PointF) transformViews.get(0);
            Animator animator = GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View v, List<PropertyValuesHolder> holderList) {
                    List<PropertyValuesHolder> holders = GlobalAnimator.getTranslationXYHolder(center.x, center.y);
                    holderList.add(holders.get(0));
                    holderList.add(holders.get(1));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(completion != null) {
                        completion.run();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Returns the axis-aligned bounding box, in parent coordinates, of the view's rect after
     * rotation and scale about viewCenter. A 100x100 rect at 45 degrees gives a box about 141
     * wide.
     */
    public RectF getRectPosition(TransformView _transformView) {

        float cX = _transformView.getViewRect().width() / 2;
        float cY = _transformView.getViewRect().height() / 2;

        RectF compareRect = new RectF(_transformView.getViewRect());
        Matrix transformMatrix = _transformView.getMatrix();
        transformMatrix.setTranslate(-cX, -cY);
        transformMatrix.postRotate(_transformView.getViewAngle(), 0, 0);
        transformMatrix.postScale(_transformView.getViewScale(), _transformView.getViewScale());
        transformMatrix.postTranslate(cX + _transformView.getViewCenter().x - _transformView.getViewRect().width() / 2.0f,
                cY + _transformView.getViewCenter().y - _transformView.getViewRect().height() / 2.0f);

        RectF resultRect = new RectF();
        transformMatrix.mapRect(resultRect, compareRect);

        return resultRect;
    }

    /**
     * 터치 관련 함수
     */
    public void onTouchDownEvent(MotionEvent event) {

        float touchX = event.getX(0);
        float touchY = event.getY(0);

        boolean wasControl = getControl();
        boolean shown = getShown();

        setControl(true);

        // 본인 (TransformView) 에 터치 된 경우 다른 쪽의 컨트롤 해제
        setOtherTransformViewsControl(false);

        previousPoint.set(touchX, touchY);

        touchDownY = touchY;

        // 터치 시작 시간
        touchDownTime = System.currentTimeMillis();

        // 컨트롤 버튼 선택했는지 확인하기 위해 checkTouchObject 작동
        if (wasControl && shown) {
            checkTouchObject(touchX, touchY);
        }

        if (magneticEnabled) {
            verticalMagState = MagneticState.NONE;
            angleMagState = MagneticState.NONE;
        }

        if (touchDelegate != null) {
            touchDelegate.onTransformViewTouchBegin(this, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view or a pending double-tap flag leaves the event unconsumed, so it reaches
        // the views behind this one.
        if (!touchEventEnabled) return false;

        if (isDoubleTapped) return false;

        if (!GlobalInteraction.isIgnoringTouchEvents() && !GlobalInteraction.isIgnoringOtherEvents()) {
            // Masking removes the pointer index, so a second finger arrives as
            // ACTION_POINTER_DOWN.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: onTouchDownEvent(event); break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    // Takes the pinch baselines. If the spacing later goes from 100 to 150 with a
                    // start scale of 1.5, the pinch gives a scale of 2.25.
                    if (event.getPointerCount() >= 2) {
                        isMultiTouch = true;

                        // 멀티터치 지점 거리 초기화
                        // 이미 있던 크기에서 대한 비율을 구해야하기 때문에 start 변수를 부여함
                        setDistanceRatio(getViewScale());

                        // 멀티터치 지점 각도 초기화
                        // 이미 있던 각도에서 대한 비율을 구해야하기 때문에 start 변수를 부여함
                        setDegreeRatio(getViewAngle());
                        setBeforeDegree(getRotation(event));

                        setDoubleTouchDistance(getTouchDistance(event));

                        // Later pinch moves start from the fingers' midpoint, so adding the second
                        // finger does not make the view jump.
                        previousPoint.set(getFocusPoint(event));
                    } break;
                case MotionEvent.ACTION_MOVE: onTouchMovedEvent(event); break;
                // The next single-finger move resets previousPoint to the remaining finger, which
                // stops a jump from the old focus point.
                case MotionEvent.ACTION_POINTER_UP: isMultiTouch = false; setResetDragStartPosition(true); break;
                case MotionEvent.ACTION_CANCEL: // 부모 뷰에서 가로채는 경우 CANCEL
                case MotionEvent.ACTION_UP: onTouchUpEvent(event); break;
            }
            // Returns true for every action while events are not being ignored, so this view keeps
            // the whole gesture.
            return true;
        }
        return false;
    }

    /**
     * Chooses one of three single-finger modes (scale button, holding another button, drag) or the
     * pinch mode. It then marks a resize and tells the delegate only when something actually
     * changed.
     */
    public void onTouchMovedEvent(MotionEvent event) {

        float touchX = event.getX(0);
        float touchY = event.getY(0);

        boolean touched = false;

        if (!isMultiTouch) {

            // Multi Touch에서 변경됨(손가락을 둘 다 떼지 않고 하나만 뗌)
            // 다른 손가락을 붙잡고 있는 상태에서 남은 손가락을 기준으로 금방 선택할 수 있도록 previous point 값을 이때 설정
            if (getResetDragStartPosition()) {

                previousPoint.set(touchX, touchY);
                setResetDragStartPosition(false);
            }

            if (touchState == TransformViewTouchState.CONTROL_BUTTON) {
                // Scale multiplies by the change in distance from the center, and the angle adds
                // the change in direction, both measured from the last point.
                float delta_scale = scaleWithPoint(new PointF(touchX, touchY), previousPoint);
                float delta_angle = angleWithPoint(new PointF(touchX, touchY), previousPoint);

                multiplyViewScale(delta_scale);
                addViewAngle(delta_angle);

                // 0. 자동 각도 조절
                if(magneticEnabled) {
                    refreshTransformAfterCheckAngleMagnetic();
                } else {
                    refreshViewTransform();
                }


                previousPoint.set(touchX, touchY);
                touched = true;

            } else if (mTouchedControlButton != null && !touchScrollConfirmed) {
                // 컨트롤 버튼을 누른 상태에서는 이동하지 않고 스크롤 여부만 판정
                if (Math.abs(touchDownY - touchY) > getTouchScrollTolerance() / 2) {
                    touchScrollConfirmed = true;
                }
            } else {
                // 이동 좌표 구현
                PointF translatedPoint = translateWithPoint(new PointF(touchX, touchY), previousPoint);
                // Moves the center by the finger's delta since the last event.
                viewCenter.set(viewCenter.x + translatedPoint.x, viewCenter.y + translatedPoint.y);
                previousPoint.set(touchX, touchY);

                if(magneticEnabled) {
                    refreshViewCenterAfterCheckTranslateMagnetic();
                } else {
                    refreshViewTransform();
                }

                if(touchScrollConfirmed == false) {
                    // Only vertical distance from the touch-down point counts toward the scroll
                    // decision.
                    if (Math.abs(touchDownY - touchY) > getTouchScrollTolerance()) {
                        touchScrollConfirmed = true;
                    }
                }

                touched = true;
            }
        }
        else {
            if (event.getPointerCount() >= 2) {
                newDistance = getTouchDistance(event);
                // Scale and angle are rebuilt from the baselines rather than added step by step.
                // With a start angle of 10, a start finger line at 30 and a current line at 50,
                // the angle becomes 30.
                viewScale = (newDistance/doubleTouchDistance) * distanceRatio;

                checkViewScale();

                viewAngle = getRotation(event) - beforeDegree + degreeRatio;

                PointF translatePoint = translateWithPoint(getFocusPoint(event), previousPoint);
                viewCenter.set(viewCenter.x + translatePoint.x, viewCenter.y + translatePoint.y);

                previousPoint.set(getFocusPoint(event));
                touched = true;

                // The translate snap refreshes only the center; the angle check then runs
                // refreshViewTransform, which applies the new scale and rotation.
                if(magneticEnabled) {
                    refreshViewCenterAfterCheckTranslateMagnetic();
                    refreshTransformAfterCheckAngleMagnetic();
                } else {
                    refreshViewTransform();
                }
            }
        }

        if(getCacheViewScale() != viewScale) {
            setResized(true);
        }

        if (touchDelegate != null) {

            // 실제로 변형이 일어난 경우에만 touchMoved Delegate 기능을 작동한다.
            if (touched) {
                touchDelegate.onTransformViewTouchMoved(this, event);
            }
        }
    }

    /**
     * A release within 200 ms, with no scroll, long press, double tap or running tap animation,
     * counts as a tap. The tap goes to the held button if there is one, otherwise to the delegate.
     * A held button also turns the end report into a cancel. The per-gesture flags are cleared
     * last, ready for the next touch.
     */
    public void onTouchUpEvent(MotionEvent event) {
        isMultiTouch = false;
        touchState = TransformViewTouchState.SINGLE;

        // SingleTap 처리
        long touchUpCurrentTime = System.currentTimeMillis();

        if (!touchScrollConfirmed && !isSingleTapAnimationWorking && !isDoubleTapped && !isLongPressed) {
            if ((touchUpCurrentTime - touchDownTime) < 200L) {
                if(mTouchedControlButton == null) {
                    touchDelegate.onTransformViewSingleTapConfirmed(this);
                }
                else {
                    mTouchedControlButton.onControlButtonClick();
                }
            }
        }

        // Releases any snap still held, so the view stays at the snapped values when the finger
        // lifts.
        if (magneticEnabled) {
            magneticStateFinalized();
        }

        if (touchDelegate != null) {
            if(mTouchedControlButton == null)
                touchDelegate.onTransformViewTouchEnded(this, event);
            else
                touchDelegate.onTransformViewTouchCanceled(this, event);
        }

        mTouchedControlButton = null;
        isLongPressed = false;
        touchScrollConfirmed = false;
    }

    /**
     * Scroll threshold used by onTouchMovedEvent, converted through GlobalResource.getPxInt.
     */
    private int getTouchScrollTolerance() {
        return GlobalResource.getPxInt(7);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        arrangeControlViews(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        arrangeControlViews(false);
    }

    /**
     * On attach, re-places every button on this view once there is a parent. On detach, removes
     * each button from whatever ViewGroup currently holds it, while controlButtons still lists
     * them.
     */
    public void arrangeControlViews(boolean attach) {

        if (attach) {
            ViewParent parent = getParent();
            if (parent != null & parent instanceof ViewGroup) {
                ViewGroup parentViewGroup = (ViewGroup) parent;
                for (TransformControlButton button : controlButtons) {
                    button.moveCenterOnView(this);
                }
            }
        }
        else {
            for (TransformControlButton button: controlButtons) {
                ViewParent parent = button.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ViewGroup parentViewGroup = (ViewGroup) parent;
                    parentViewGroup.removeView(button);
                }
            }
        }
    }

    /**
     * Subclasses can return false to keep their bitmaps when the object is finalized.
     */
    protected boolean bitmapAutoRecycle() {
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        if(bitmapAutoRecycle()) {
            dismiss();
        }

        super.finalize();
    }

    /**
     * Frees the sticker's bitmap and blur data and takes the buttons out of their parent; the
     * buttons stay in controlButtons.
     */
    public void dismiss() {
        if (stickerItemView != null) {
            stickerItemView.removeBitmapInfo();
            stickerItemView.removeBlurBitmapInfo();
        }
        for (TransformControlButton button : controlButtons) {
            ViewParent parent = button.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup parentViewGroup = (ViewGroup) parent;
                parentViewGroup.removeView(button);
            }
        }
    }

    public float getMinimumViewScale() {
        return minimumViewScale;
    }
    public float getMaximumViewScale() {
        return maximumViewScale;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Children sit at this view's local origin at their measured size; placement comes from
        // translation, not from layout.
        borderView.layout(0, 0, borderView.getMeasuredWidth(), borderView.getMeasuredHeight());

        if (stickerItemView != null) {
            stickerItemView.layout(0, 0, stickerItemView.getMeasuredWidth(), stickerItemView.getMeasuredHeight());
        }

        // Re-applies the transform only when the bounds changed, since layout resets nothing that
        // the View properties hold.
        if (changed) {
            refreshViewTransform();
            refreshControlButtons();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: the border, the sticker and this view all take
        // exactly viewRect's size.
        borderView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));

        if (stickerItemView != null) {
            stickerItemView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));
        }

        this.setMeasuredDimension(viewRect.width(), viewRect.height());
    }

    /**
     * While an angle snap is held, checkAngleMagneticEnd holds or releases it. Otherwise the
     * transform is applied as is. Either way, a new snap is then tried unless a release just
     * happened.
     */
    protected void refreshTransformAfterCheckAngleMagnetic() {
        boolean didMagnetic = false;

        if(angleMagState == MagneticState.BEGIN) {
            didMagnetic = checkAngleMagneticEnd();
        } else {
            refreshViewTransform();
        }

        checkAngleMagneticBegin(didMagnetic);
    }

    /**
     * After a release, the angle must move at least the lower threshold from magCacheAngle before
     * snapping is tried again, and past the upper one the state goes back to NONE. The thresholds
     * are passed through GlobalResource.getPx like the distances.
     */
    protected void checkAngleMagneticBegin(boolean didMagnetic) {
        if(didMagnetic == false &&  angleMagState != MagneticState.BEGIN) {
            // 0. 현재 각도와 이전 캐시 각도를 비교하여 자동 체크 시작
            double angleDelta = Math.abs(magCacheAngle - viewAngle);
            if(angleDelta < GlobalResource.getPx(0.45f) && angleMagState == MagneticState.END) {
                // 각도가 크게 변하기 전에는 각도 자석 작동을 막기 위함
                return;
            } else if(angleDelta > GlobalResource.getPx(0.65f) && angleMagState == MagneticState.END) {
                // 자리 이동 후 자석을 다시 돌릴 때 ( 좌표가 멀어졌을 때 )
                // 끊어줬던 걸 다시 잇기 위해 END 상태가 지속될 경우 상태 한번 초기화
                angleMagState = MagneticState.NONE;
            }

            double vAngle = viewAngle;
            // IEEEremainder gives the signed distance to the nearest multiple: 44.8 gives -0.2 and
            // snaps to 45, and 91 gives 1, which is the offset from 90.
            double remainAngle = Math.IEEEremainder(vAngle, MAGNETIC_ANGLE);

            if(Math.abs(remainAngle) < GlobalResource.getPx(0.32f)) {
                // 각도 자석에 따로 뷰가 붙는 기능이 없으므로 MAGNETIC_ANGLE 배수 각도에 떨림이 멈출때까지 viewAngle을 그 각도로 고정
                angleMagState = MagneticState.BEGIN;

                // 자석이 붙은 각도를 저장해뒀다가 자석 끊을 때 그 각도로 맞춤
                magCacheFirstAngle = (float) (vAngle - remainAngle);

                // 이후 캐시 각도와 비교하기 위해 초기화
                cacheViewValuesForMagnetic();

                if(touchDelegate != null) {
                    touchDelegate.onTransformViewAngleMagneticState(this, angleMagState);
                }
            }
        }
    }

    protected boolean checkAngleMagneticEnd() { return checkAngleMagneticEnd(false); }
    /**
     * Adds up the change since the last call. Until the total passes the threshold, viewAngle is
     * held at the snapped angle. On release or when forced, the angle ends exactly at the snap and
     * the caches reset, so the rotation gathered while held is dropped once. Returns true only on
     * release.
     */
    protected boolean checkAngleMagneticEnd(boolean forceClear) {
        float changedAngle = Math.abs(viewAngle - magCacheAngle);
        magCacheAngle = viewAngle;
        magAngleStrength += changedAngle;

        if(magAngleStrength < GlobalResource.getPx(1) && forceClear == false) {
            viewAngle = magCacheFirstAngle;
            refreshViewTransform();
        } else {
            angleMagState = MagneticState.END;
            magAngleStrength = 0;
            magCacheAngle = viewAngle = magCacheFirstAngle;

            refreshViewTransform();

            if(touchDelegate != null) {
                touchDelegate.onTransformViewAngleMagneticState(this, angleMagState);
            }
            return true;
        }

        return false;
    }

    /**
     * Copies into a new PointF, so later changes to viewCenter do not change the cached point.
     */
    public void cacheViewValuesForMagnetic() {
        PointF currentCenterPoint = getViewCenter();

        magCacheAngle = viewAngle;
        magCacheCenter = new PointF(currentCenterPoint.x, currentCenterPoint.y);
    }

    /**
     * Passing true skips the whole check, which keeps it disabled right after a release. Otherwise
     * the x movement since the cache must pass a small threshold, then x snaps to the parent's
     * horizontal middle when close enough. viewCenter is replaced by a new PointF, so a point
     * taken earlier from getViewCenter stops tracking the view.
     */
    protected void checkVerticalMagneticBegin(boolean forceBegin) {
        if(forceBegin == false && verticalMagState != MagneticState.BEGIN) {
            PointF changedPoint = new PointF(Math.abs(viewCenter.x - magCacheCenter.x), Math.abs(viewCenter.y - magCacheCenter.y));

            if(changedPoint.x < GlobalResource.getPx(0.4f)) {
                // 벗어나자마자 바로 체크되는 걸 방지
                return;
            } else {
                View transformViewBase = (View) getParent();
                if(transformViewBase != null) {
                    PointF centerPoint = new PointF(transformViewBase.getWidth() / 2.0f, transformViewBase.getHeight() / 2.0f);

                    PointF distPoint = new PointF(Math.abs(viewCenter.x - centerPoint.x), Math.abs(viewCenter.y - centerPoint.y));

                    if(distPoint.x == 0 || distPoint.x < GlobalResource.getPx(0.6f)) {
                        verticalMagState = MagneticState.BEGIN;

                        viewCenter = new PointF(centerPoint.x, viewCenter.y);
                        cacheViewValuesForMagnetic();
                        refreshCenter();
                        if(touchDelegate != null) {
                            touchDelegate.onTransformViewTranslateMagneticState(this, verticalMagState, MagneticType.VERTICAL);
                        }
                    }
                }
            }
        }
    }

    protected boolean checkVerticalMagneticEnd() { return checkVerticalMagneticEnd(false); }
    /**
     * Releases when x has moved more than the 20-pixel threshold from the cached snap point, or
     * when forced. x returns to the snap line, and the view itself is not refreshed here.
     */
    protected boolean checkVerticalMagneticEnd(boolean forceEnd) {
        PointF changedPoint = new PointF(Math.abs(viewCenter.x - magCacheCenter.x), Math.abs(viewCenter.y - magCacheCenter.y));

        if(changedPoint.x > GlobalResource.getPxInt(20) || forceEnd == true) {
            verticalMagState = MagneticState.END;

            viewCenter = new PointF(magCacheCenter.x, viewCenter.y);
            cacheViewValuesForMagnetic();

            if(touchDelegate != null) {
                touchDelegate.onTransformViewTranslateMagneticState(this, verticalMagState, MagneticType.VERTICAL);
            }

            return true;
        }

        return false;
    }

    // Horizontal Magnetic
    protected void checkHorizontalMagneticBegin(boolean forceBegin) {
        if(forceBegin == false && horizontalMagState != MagneticState.BEGIN) {
            PointF changedPoint = new PointF(Math.abs(viewCenter.x - magCacheCenter.x), Math.abs(viewCenter.y - magCacheCenter.y));

            if(changedPoint.y < GlobalResource.getPx(0.4f)) {
                // 벗어나자마자 바로 체크되는 걸 방지
                return;
            } else {
                View transformViewBase = (View) getParent();
                if(transformViewBase != null) {
                    PointF centerPoint = new PointF(transformViewBase.getWidth() / 2.0f, transformViewBase.getHeight() / 2.0f);

                    PointF distPoint = new PointF(Math.abs(viewCenter.x - centerPoint.x), Math.abs(viewCenter.y - centerPoint.y));

                    if(distPoint.y == 0 || distPoint.y < GlobalResource.getPx(0.6f)) {
                        horizontalMagState = MagneticState.BEGIN;

                        viewCenter = new PointF(viewCenter.x, centerPoint.y);
                        cacheViewValuesForMagnetic();
                        refreshCenter();
                        if(touchDelegate != null) {
                            touchDelegate.onTransformViewTranslateMagneticState(this, horizontalMagState, MagneticType.HORIZONTAL);
                        }
                    }
                }
            }
        }
    }

    protected boolean checkHorizontalMagneticEnd() { return checkHorizontalMagneticEnd(false); }
    /**
     * Mirrors the vertical release on the y axis, keeping y on the snap line.
     */
    protected boolean checkHorizontalMagneticEnd(boolean forceEnd) {
        PointF changedPoint = new PointF(Math.abs(viewCenter.x - magCacheCenter.x), Math.abs(viewCenter.y - magCacheCenter.y));

        if(changedPoint.y > GlobalResource.getPxInt(20) || forceEnd == true) {
            horizontalMagState = MagneticState.END;

            viewCenter = new PointF(viewCenter.x, magCacheCenter.y);
            cacheViewValuesForMagnetic();

            if(touchDelegate != null) {
                touchDelegate.onTransformViewTranslateMagneticState(this, horizontalMagState, MagneticType.HORIZONTAL);
            }

            return true;
        }

        return false;
    }

    /**
     * While a snap is held, each move's push along that axis is added to its strength and the axis
     * is put back on the snap line. Once the total passes the threshold, for example three 4-pixel
     * pushes against a threshold of 10, the snap is released. Then the center is applied, and new
     * snaps are tried except on an axis that was just released.
     */
    protected void refreshViewCenterAfterCheckTranslateMagnetic() {
        // 원점 교차 자석은 어느 정도 멀어졌다가 다시 붙는 경우를 대비하여
        // 시작 / 끝 상태를 구분하여 작동매, 각 상태별로 끌리는 힘 ( Strength )를 두어 조절할 수 있도록 한다
        boolean verticalMagneticKeepDisable = false;
        boolean horizontalMagneticKeepDisable = false;


        PointF changedPoint = new PointF(Math.abs(viewCenter.x - magCacheCenter.x), Math.abs(viewCenter.y - magCacheCenter.y));

        if(verticalMagState == MagneticState.BEGIN) {
            magVerticalStrength += changedPoint.x;

            viewCenter = new PointF(magCacheCenter.x, viewCenter.y);

            if(magVerticalStrength > GlobalResource.getPx(10)) {
                verticalMagState = MagneticState.END;
                magVerticalStrength = 0;
                verticalMagneticKeepDisable = true;

                if(touchDelegate != null) {
                    touchDelegate.onTransformViewTranslateMagneticState(this, verticalMagState, MagneticType.VERTICAL);
                }
            }
        }
        if(horizontalMagState == MagneticState.BEGIN) {
            magHorizontalStrength += changedPoint.y;

            viewCenter = new PointF(viewCenter.x, magCacheCenter.y);
            if(magHorizontalStrength > GlobalResource.getPx(10)) {
                horizontalMagState = MagneticState.END;
                magHorizontalStrength = 0;
                horizontalMagneticKeepDisable = true;

                if(touchDelegate != null) {
                    touchDelegate.onTransformViewTranslateMagneticState(this, horizontalMagState, MagneticType.HORIZONTAL);
                }
            }
        }

        // 자석 매직 초기화 후에 이동할 view 좌표를 refresh 한다
        refreshCenter();

        // 이동 좌표가 실제 물리 거리보다 좀 더 멀어져야 자석이 풀림
        checkVerticalMagneticBegin(verticalMagneticKeepDisable);
        checkHorizontalMagneticBegin(horizontalMagneticKeepDisable);
    }

    /**
     * Called on touch up. Each held snap is released by force, so the state ends as END. Only the
     * angle release refreshes the view itself.
     */
    protected void magneticStateFinalized() {
        if(angleMagState == MagneticState.BEGIN) {
            checkAngleMagneticEnd(true);
        }
        if(verticalMagState == MagneticState.BEGIN) {
            checkVerticalMagneticEnd(true);
        }
        if(horizontalMagState == MagneticState.BEGIN) {
            checkHorizontalMagneticEnd(true);
        }
    }

    public MagneticState getAngleMagState() {
        return angleMagState;
    }

    public float getMagCacheFirstAngle() {
        return magCacheFirstAngle;
    }

    /**
     * Each of these overrides re-places the buttons after the View property changes, so the
     * buttons follow any direct change as well as refreshViewTransform.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        refreshControlButtons();
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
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

    /**
     * A scale of 0 is treated as 1 so the division stays finite. A border width of 6 at scale 3
     * gives 2.
     */
    public float getBorderLineSize(float currentViewScale) {
        if (currentViewScale == 0) {
            currentViewScale = 1;
        }

        return (borderWidth / currentViewScale);
    }

    public float getBorderLineSize() {
        return getBorderLineSize(viewScale);
    }

    public DecoStickerItemView getStickerItemView() {
        return stickerItemView;
    }

    /**
     * Forwards a button's tap to the view's delegate, if one is set.
     */
    @Override
    public void onControlButtonSingleTap(TransformControlButton transformControlButton) {
        if(touchDelegate != null) {
            touchDelegate.onTransformViewClickControlButton(this, transformControlButton);
        }
    }

    /**
     * In edit mode with editing positions set, returns a new list in the order of those positions,
     * taking the first button found for each. Otherwise it returns the live controlButtons list
     * itself.
     */
    public ArrayList<TransformControlButton> getCurrentControlButtons() {
        if (isEditMode && editingFunctionPositions != null) {
            ArrayList<TransformControlButton> currentButtons = new ArrayList<>();
            for (TransformControlPosition position : editingFunctionPositions) {
                for (TransformControlButton controlButton : controlButtons) {
                    if (controlButton.getTag() == position) {
                        currentButtons.add(controlButton);
                        break;
                    }
                }
            }
            return currentButtons;
        }
        return controlButtons;
    }
    /**
     * Only stores the flag; the button alpha changes on the next controlButtonsShown or doControl
     * call.
     */
    public void setEditMode(boolean enabled) {
        this.isEditMode = enabled;
    }
    public void setEditingFunctionPositions(TransformControlPosition[] functionPositions){
        this.editingFunctionPositions = functionPositions;
    }

}
