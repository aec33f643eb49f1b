/*
 * Shows a drawable that the user can pan, pinch-zoom, fling and double-tap, and keeps the zoom
 * state as a scale plus a translation (the control matrix) applied after a base matrix that fits
 * the drawable to the view by scale type. Every touch goes through onTouch into two detectors: the
 * custom one drives the drag, fling and pinch callbacks, and the platform one handles taps, double
 * taps, long clicks and a single-finger fling. Animations are Runnables posted on the view: an
 * OverScroller fling, a restore that eases the scale back inside its limits and re-fits the edges,
 * and a resize that also changes the view's height. Almost every matrix change ends in
 * setImageViewMatrix, which notifies the matrix listeners. The edge flags written by
 * checkMatrixBounds are read by onDrag to decide whether the parent may take over the gesture.
 */
package com.privodex.ui.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ui.zoom.oldlistener.OnImageTapListener;
import com.privodex.ui.zoom.oldlistener.OnLongPressTouchListener;
import com.privodex.ui.zoom.oldlistener.OnMatrixChangedListener;
import com.privodex.ui.zoom.oldlistener.OnScaleChangeListener;
import com.privodex.ui.zoom.oldlistener.OnTouchGestureListener;

import java.util.ArrayList;

/**
 * In init the view registers itself as its own touch and layout-change listener, so a call to
 * setOnTouchListener from outside replaces all of the zoom handling.
 */
public class ImageZoomView extends AppCompatImageView
        implements View.OnTouchListener, View.OnLayoutChangeListener, OnLongPressTouchListener {

    /**
     * These codes say which side of the displayed image lies inside the view on one axis. BOTH
     * means the image fits on that axis and NONE means it overhangs both sides. checkMatrixBounds
     * writes them.
     */
    private final static int HORIZONTAL_EDGE_NONE = -1;
    private final static int HORIZONTAL_EDGE_LEFT = 0;
    private final static int HORIZONTAL_EDGE_RIGHT = 1;
    private final static int HORIZONTAL_EDGE_BOTH = 2;

    private final static int VERTICAL_EDGE_NONE = -1;
    private final static int VERTICAL_EDGE_TOP = 0;
    private final static int VERTICAL_EDGE_BOTTOM = 1;
    private final static int VERTICAL_EDGE_BOTH = 2;

    /**
     * This is the pixel tolerance for onLongPressed: a long press is rejected once any image edge
     * has moved inward from its base position by more than this amount.
     */
    private final static int LONG_PRESS_AVAILABLE_DISTANCE = 5;

    /**
     * This is the share of an over-limit pinch step that is cancelled. A factor f becomes f + (1 -
     * f) * 0.8, so 0.9 becomes 0.98, and pinching past a limit moves at one fifth of the normal
     * rate.
     */
    public static final float OVER_SCALE_WEIGHT = 0.8f;

    /**
     * zoomDuration sets the length of the restore animation and of the edge easing in a fling, and
     * resizeDuration sets the length of ResizeRunnable. init loads them from the overridable
     * defaults, 250 and 310 ms.
     */
    private int zoomDuration, resizeDuration;

    /**
     * All three runnables share this interpolator to turn elapsed time into progress, and
     * setZoomInterpolator replaces it.
     */
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * A pinch may push scale past these limits for a while; on finger up, onTouch animates it
     * back. The setters only store the new values, so the current matrix stays as it is until the
     * next gesture.
     */
    protected float maxScale;
    protected float minScale;

    /**
     * The list is created on the first setOnMatrixChangeListener call; null means no listener was
     * ever added.
     */
    private ArrayList<OnMatrixChangedListener> matrixChangedListeners;
    private OnImageTapListener imageTapListener;

    private View.OnLongClickListener longClickListener;
    private OnLongPressTouchListener longPressTouchListener;
    private OnScaleChangeListener scaleChangedListener;
    /**
     * onDrag lets the parent intercept only while enableParentInterceptOnEdge is true and
     * disableParentIntercept is false. onTouch sets disableParentIntercept again on each event.
     */
    private boolean enableParentInterceptOnEdge = true;
    private boolean disableParentIntercept = false;
    private boolean enableTapOutside = true;
    private boolean touchEnable = true;
    private boolean zoomEnabled = true;
    private boolean dragEnable = true;
    /**
     * The scale type the caller asked for is kept here, while the real ImageView scale type stays
     * MATRIX because init sets it through super. getScaleType reports this field.
     */
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private com.privodex.ui.zoom.oldlistener.GestureDetector imageZoomViewGestureDetector;
    private FlingRunnable flingRunnable;
    private RestoreRunnable restoreRunnable;
    /**
     * baseMatrix fits the drawable into the view. drawMatrix is one reused buffer holding
     * baseMatrix followed by the control matrix, and the next call to getDrawMatrix overwrites it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * This is a scratch array for reading the scale and the translation out of a matrix. Only
     * MSCALE_X is read as the scale, so X and Y are kept at the same scale.
     */
    private final float[] matrixValues = new float[9];
    /**
     * These three values make up the control matrix, x' = scale * x + transX. They are the only
     * user-transform state; the runnables and the gesture callbacks rewrite them and then rebuild
     * drawMatrix.
     */
    private float scale, transX, transY;
    /**
     * This holds the last pinch focus in view coordinates. onScale pans by how far it moved, the
     * restore on finger up pivots on it, and resetControlValues moves it to the base center.
     */
    private float cachedFocusX, cachedFocusY;
    /**
     * onLongPressed sets this flag and onLongPressEnd clears it, so the end callback reaches the
     * caller only after a press that was accepted.
     */
    private boolean longPressAvailable;

    private int horizontalScrollEdge = HORIZONTAL_EDGE_BOTH;
    private int verticalScrollEdge = VERTICAL_EDGE_BOTH;

    /**
     * These callbacks belong to the custom gesture detector built in init; they turn drags, flings
     * and pinches into changes of scale, transX and transY.
     */
    private OnTouchGestureListener onTouchGestureListener = new OnTouchGestureListener() {

        @Override
        public void onDrag(float dx, float dy) {
            // The test reduces to "not pinching and scale is not exactly minScale", so at the
            // resting zoom a drag does not pan the image.
            if (!imageZoomViewGestureDetector.isScaling()
                    && (imageZoomViewGestureDetector.isScaling()
                    || getScale() != minScale)) {
                // Drags are ignored while a restore animation runs, so the finger and the
                // animation do not both write transX and transY.
                if (restoreRunnable != null && restoreRunnable.isProcessWorking()) {
                    return;
                }

                if (dragEnable) {
                    // setDrag damps the move, applies it and refreshes the edge flags, so the
                    // check below sees the position after this drag.
                    setDrag(dx, dy);

                    ViewParent parent = getParent();

                    if (enableParentInterceptOnEdge && !imageZoomViewGestureDetector.isScaling() && !disableParentIntercept) {
                        // The parent gets the gesture back when the image fits horizontally, or
                        // when the drag pushes toward an edge that is already inside the view. For
                        // example, with LEFT (the image's left edge is right of the view's left)
                        // and dx >= 1 the parent takes over. Otherwise the view keeps the touch
                        // stream. Only the horizontal BOTH case gives the gesture back whatever
                        // the direction.
                        if ((horizontalScrollEdge == HORIZONTAL_EDGE_BOTH)
                                || ((horizontalScrollEdge == HORIZONTAL_EDGE_LEFT && dx >= 1f)
                                || (horizontalScrollEdge == HORIZONTAL_EDGE_RIGHT && dx <= -1f)
                                || (verticalScrollEdge == VERTICAL_EDGE_TOP && dy >= 1f)
                                || (verticalScrollEdge == VERTICAL_EDGE_BOTTOM && dy <= -1f))) {
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {
            // There is no fling while the scale is outside its limits, because the restore started
            // on finger up handles that case.
            if (getScale() > maxScale || getScale() < minScale) {
                return;
            }

            // At exactly minScale a fling does nothing, the same rule that blocks panning there.
            if (imageZoomViewGestureDetector.isScaling() || getScale() != minScale) {
                if (restoreRunnable != null && restoreRunnable.isProcessWorking()) {
                    return;
                }

                if (dragEnable) {
                    // A new runner is made for each fling, and ACTION_DOWN cancels the previous
                    // one. The velocities are cut to whole pixels per second for OverScroller.
                    flingRunnable = new FlingRunnable(getContext());
                    flingRunnable.fling(getImageViewWidth(), getImageViewHeight(),
                            (int) velocityX, (int) velocityY);
                    // The first frame runs through post; after that, run schedules itself with
                    // postOnAnimation until it finishes.
                    post(flingRunnable);
                }
            }
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            // Damping applies only when the scale is already past a limit and the pinch pushes
            // further; pinching back toward the range stays at full speed.
            if ((getScale() < minScale && scaleFactor < 1f)
                    || (getScale() > maxScale && scaleFactor > 1f)) {
                scaleFactor += (1 - scaleFactor) * OVER_SCALE_WEIGHT;
            }

            if (scaleChangedListener != null) {
                scaleChangedListener.onScaleChange(scaleFactor, focusX, focusY);
            }

            // These deltas are how far the pinch focus moved since the last event, so the image
            // follows the fingers as well as scaling under them.
            float dx = focusX - cachedFocusX;
            float dy = focusY - cachedFocusY;

            // The control matrix is scaled about the focus, shifted and read back. For example,
            // from scale 1 and zero translation, a factor of 2 at (100,100) with a still focus
            // gives scale 2 and translation -100, -100, which keeps (100,100) in place.
            Matrix tempMatrix = getControlMatrix();
            tempMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            tempMatrix.postTranslate(dx, dy);
            tempMatrix.getValues(matrixValues);
            scale = matrixValues[Matrix.MSCALE_X];
            transX = matrixValues[Matrix.MTRANS_X];
            transY = matrixValues[Matrix.MTRANS_Y];

            // updateImageViewMatrix also refreshes the edge flags that onDrag and the
            // parent-intercept logic use.
            updateImageViewMatrix();

            cachedFocusX = focusX;
            cachedFocusY = focusY;
        }

        @Override
        public void onScaleBegin(float focusX, float focusY) {
            // Setting the focus here makes the first onScale see a focus delta of zero, so the
            // image does not jump when the pinch starts.
            cachedFocusX = focusX;
            cachedFocusY = focusY;
        }
    };

    /**
     * These are the platform GestureDetector callbacks: a long click, plus a fling result that
     * onTouch adds to what it reports as consumed.
     */
    private GestureDetector.SimpleOnGestureListener gestureDetectorListener
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // A fling is claimed only when a click listener is set, the scale is at or below
            // minScale and both events have one pointer. Panning flings come from the custom
            // detector instead.
            if (clickListener != null) {
                if (getScale() > minScale) {
                    return false;
                }

                if (event1.getPointerCount() > 1 || event2.getPointerCount() > 1) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // View's own long-click handling is never used, because the override of
            // setOnLongClickListener only stores the listener here.
            if (longClickListener != null) {
                longClickListener.onLongClick(ImageZoomView.this);
            }
        }
    };

    /**
     * The overridden setOnClickListener stores the listener here instead of in View. It fires from
     * onSingleTapConfirmed, so the first tap of a double tap does not count as a click.
     */
    private View.OnClickListener clickListener;
    private GestureDetector gestureDetector;

    /**
     * setOnDoubleTapListener can replace this listener, which also removes the built-in double-tap
     * zoom and the click and image-tap dispatch.
     */
    private GestureDetector.OnDoubleTapListener gestureDoubleTapListener
            = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            try {
                float scale = getScale();
                float x = event.getX();
                float y = event.getY();

                // A tap inside the image is turned into its fraction across the image, times the
                // view size. For example, a rect from 0 to 2000 in a 1000 px view turns a tap at
                // 500 into 250. A tap outside the image keeps its raw position.
                RectF rect = getDisplayRect(getDrawMatrix());
                if (rect.contains(x, y)) {
                    x = ((x - rect.left) / rect.width()) * (float) getImageViewWidth();
                    y = ((y - rect.top) / rect.height()) * (float) getImageViewHeight();
                }

                // The double tap toggles the zoom. Any scale that is not exactly minScale animates
                // back to the minimum, and the minimum animates to the maximum.
                if (scale != getMinimumScale())
                    setScale(getMinimumScale(), x, y, true);
                else
                    setScale(getMaximumScale(), x, y, true);
            } catch (ArrayIndexOutOfBoundsException e) {

            }

            // The double tap is always reported as handled, even when the zoom was skipped.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // The click fires first; the image-tap callbacks follow, using the position of the
            // image after it has been re-applied.
            if (clickListener != null) {
                clickListener.onClick(ImageZoomView.this);
            }

            // The no-argument getDisplayRect also re-applies the matrix and refreshes the edge
            // flags before it maps the rect.
            RectF displayRect = getDisplayRect();
            float x = event.getX();
            float y = event.getY();

            if (null != displayRect) {
                if (displayRect.contains(x, y)) {
                    // These are fractions from 0 to 1 across the displayed image. For example, a
                    // tap at x 300 on an image spanning 100 to 500 gives 0.5.
                    float mXPercentage = (x - displayRect.left) / displayRect.width();
                    float mYPercentage = (y - displayRect.top) / displayRect.height();

                    if (null != imageTapListener) {
                        imageTapListener.onTapImageInside(ImageZoomView.this, mXPercentage, mYPercentage);
                    }

                } else {
                    if (enableTapOutside) {
                        if (null != imageTapListener) {
                            imageTapListener.onTapOutside(ImageZoomView.this);
                        }
                    }
                }

            }

            // Returning false leaves the single tap unclaimed, so onTouch's result depends on the
            // other detector and the other callbacks.
            return false;
        }
    };

    public ImageZoomView(Context context) {
        this(context, null);
    }

    public ImageZoomView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Every constructor ends here. init runs after the superclass constructor and switches the
     * real scale type to MATRIX.
     */
    public ImageZoomView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        init(context);
    }

    /**
     * Both cancel helpers only mark the runner and drop the reference; a frame already posted sees
     * the mark and stops on its next run.
     */
    private void cancelFlingRunnable() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    private void cancelRestoreRunnable() {
        if (restoreRunnable != null) {
            restoreRunnable.cancel();
            restoreRunnable = null;
        }
    }

    /**
     * This classifies each axis by where the displayed image sits in the view. For example, with a
     * view height of 1000, an image 1500 tall with its top at 20 gives TOP. The int casts
     * truncate, so a top of 0.7 does not count as a gap. It returns false only when there is no
     * drawable.
     */
    private boolean checkMatrixBounds() {
        final RectF rect = getDisplayRect(getDrawMatrix());

        if (null == rect)
            return false;

        final float height = rect.height(), width = rect.width();

        final int viewWidth = getImageViewWidth();
        final int viewHeight = getImageViewHeight();

        // Height
        if (height <= viewHeight) {
            verticalScrollEdge = VERTICAL_EDGE_BOTH;

        } else if ((int) rect.top > 0) {
            verticalScrollEdge = VERTICAL_EDGE_TOP;
        } else if ((int) rect.bottom < viewHeight) {
            verticalScrollEdge = VERTICAL_EDGE_BOTTOM;
        } else {
            verticalScrollEdge = VERTICAL_EDGE_NONE;
        }

        // Width
        if (width <= viewWidth) {
            horizontalScrollEdge = HORIZONTAL_EDGE_BOTH;

        } else if ((int) rect.left > 0) {
            horizontalScrollEdge = HORIZONTAL_EDGE_LEFT;

        } else if ((int) rect.right < viewWidth) {
            horizontalScrollEdge = HORIZONTAL_EDGE_RIGHT;

        } else {
            horizontalScrollEdge = HORIZONTAL_EDGE_NONE;
        }

        return true;
    }

    /**
     * This allows 65% of the view's shorter side. For a 1080 by 1920 content area that is 702 px,
     * and a fling may overscroll half of it.
     */
    private int getAvailableOverScrollDistance() {
        return (int) (Math.min(getImageViewWidth(), getImageViewHeight()) * 0.65f);
    }

    /**
     * The control matrix is built fresh on each call from scale, transX and transY, so callers may
     * change it freely.
     */
    private Matrix getControlMatrix() {
        Matrix tempMatrix = new Matrix();
        tempMatrix.postScale(scale, scale, 0f, 0f);
        tempMatrix.postTranslate(transX, transY);
        return tempMatrix;
    }

    /**
     * This maps the drawable's intrinsic bounds through the given matrix into view coordinates.
     * Without a drawable it returns null.
     */
    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = getDrawable();

        if (null != d) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(),
                    d.getIntrinsicHeight());
            matrix.mapRect(r);

            return r;
        }

        return null;
    }

    /**
     * The shared buffer is returned, so a caller that keeps or changes it sees it rewritten by the
     * next call.
     */
    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(getControlMatrix());
        return drawMatrix;
    }

    /**
     * These sizes measure the content area inside the padding; the fitting and the bounds checks
     * use them.
     */
    private int getImageViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getImageViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * This damps a drag by how far the moved image overshoots its base position at minScale. On an
     * axis where the image is wider than the base, the overshoot is the gap at the leading or
     * trailing edge; otherwise it is the offset between the two centers. The move is scaled by 1 -
     * overshoot / available distance. For example, 350 of 700 halves dx, and 700 or more stops it.
     */
    private AGPointF getOverScrollWeightedValue(float dx, float dy) {
        RectF baseRect = new RectF(getDisplayBaseRect());
        RectF resultRect = new RectF(getDisplayRect(getDrawMatrix()));

        resultRect.offset(dx, dy);
        float overDistanceX = 0, overDistanceY = 0;

        if (resultRect.width() > baseRect.width()) {
            if (resultRect.left > baseRect.left) {
                overDistanceX = resultRect.left;
            } else if (resultRect.right < baseRect.right) {
                overDistanceX = baseRect.right - resultRect.right;
            }
        } else {
            overDistanceX = resultRect.centerX() - baseRect.centerX();
        }

        if (resultRect.height() > baseRect.height()) {
            if (resultRect.top > 0) {
                overDistanceY = resultRect.top;
            } else if (resultRect.bottom < baseRect.bottom) {
                overDistanceY = baseRect.bottom - resultRect.bottom;
            }
        } else {
            overDistanceY = resultRect.centerY() - baseRect.centerY();
        }

        float absOverDistanceX = Math.abs(overDistanceX);
        float absOverDistanceY = Math.abs(overDistanceY);

        // A zero overshoot leaves the move undamped, so an image still inside its base bounds pans
        // at full speed.
        if (absOverDistanceX > 0) {
            float resultValue = dx * (1f - absOverDistanceX / getAvailableOverScrollDistance());

            // Don't let the weighting reverse the drag direction
            if ((resultValue < 0 && dx > 0) || (resultValue > 0 && dx < 0)) {
                resultValue = 0;
            }

            dx = resultValue;
        }

        if (absOverDistanceY > 0) {
            float resultValue = dy * (1f - absOverDistanceY / getAvailableOverScrollDistance());

            // Don't let the weighting reverse the drag direction
            if ((resultValue < 0 && dy > 0) || (resultValue > 0 && dy < 0)) {
                resultValue = 0;
            }

            dy = resultValue;
        }

        return new AGPointF(dx, dy);
    }

    /**
     * super.setScaleType is called here because the overridden setter rejects MATRIX. The
     * detectors are created last, once the listener fields they get are set.
     */
    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        maxScale = getDefaultMaxScale();
        minScale = getDefaultMinScale();

        zoomDuration = getDefaultZoomDuration();
        resizeDuration = getDefaultResizeDuration();

        setOnTouchListener(this);
        addOnLayoutChangeListener(this);

        imageZoomViewGestureDetector = new com.privodex.ui.zoom.oldlistener.GestureDetector(context, onTouchGestureListener);

        gestureDetector = new GestureDetector(context, gestureDetectorListener);
        gestureDetector.setOnDoubleTapListener(gestureDoubleTapListener);
    }

    /**
     * The pivot moves to the base center, or to half the view size when there is no drawable
     * (integer division, so odd sizes round down). Scaling by minScale about that pivot gives
     * translation = pivot * (1 - minScale), which is zero when minScale is 1.
     */
    private void resetControlValues() {
        RectF mDisplayRect = getDisplayBaseRect();

        if (mDisplayRect != null) {
            cachedFocusX = mDisplayRect.centerX();
            cachedFocusY = mDisplayRect.centerY();
        } else {
            cachedFocusX = getWidth() / 2;
            cachedFocusY = getHeight() / 2;
        }

        Matrix tempMatrix = new Matrix();
        tempMatrix.postScale(minScale, minScale, cachedFocusX, cachedFocusY);
        tempMatrix.getValues(matrixValues);
        scale = matrixValues[Matrix.MSCALE_X];
        transX = matrixValues[Matrix.MTRANS_X];
        transY = matrixValues[Matrix.MTRANS_Y];
    }

    /**
     * This returns the view to its resting zoom, applies it and refreshes the edge flags.
     */
    private void resetMatrix() {
        resetControlValues();

        setImageViewMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    /**
     * Dragging only changes the translation; the scale stays as it is.
     */
    private void setDrag(float dx, float dy) {
        AGPointF weightValue = getOverScrollWeightedValue(dx, dy);

        transX += weightValue.x;
        transY += weightValue.y;

        updateImageViewMatrix();
    }

    private void updateBaseMatrix(Drawable drawable) {
        updateBaseMatrix(drawable, false);
    }

    /**
     * This fits the drawable into the content area by scaleType. CENTER does not scale,
     * CENTER_CROP uses the larger ratio, CENTER_INSIDE uses the smaller ratio capped at 1, and the
     * FIT types use setRectToRect. For example, a view of 1000 by 500 with a 2000 by 2000 drawable
     * under CENTER_CROP gets scale 0.5 and translation (0, -250). Other types leave the identity.
     */
    private void updateBaseMatrix(Drawable drawable, boolean anyScaleType) {
        if (drawable == null) {
            return;
        }

        float viewWidth = (float) getImageViewWidth();
        float viewHeight = (float) getImageViewHeight();

        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();

        baseMatrix.reset();

        final float widthScale = viewWidth / intrinsicWidth;
        final float heightScale = viewHeight / intrinsicHeight;

        if (scaleType == ScaleType.CENTER) {
            baseMatrix.postTranslate((viewWidth - intrinsicWidth) / 2F,
                    (viewHeight - intrinsicHeight) / 2F);

        } else if (scaleType == ScaleType.CENTER_CROP) {
            float scale = Math.max(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - (intrinsicWidth * scale)) / 2F,
                    (viewHeight - (intrinsicHeight * scale)) / 2F);

        } else if (scaleType == ScaleType.CENTER_INSIDE) {
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - (intrinsicWidth * scale)) / 2F,
                    (viewHeight - (intrinsicHeight * scale)) / 2F);

        } else {
            RectF drawRect = new RectF(0, 0, intrinsicWidth, intrinsicHeight);
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);

            switch (scaleType) {
                case FIT_CENTER:
                    baseMatrix.setRectToRect(drawRect, viewRect,
                            Matrix.ScaleToFit.CENTER);
                    break;

                case FIT_START:
                    baseMatrix.setRectToRect(drawRect, viewRect,
                            Matrix.ScaleToFit.START);
                    break;

                case FIT_END:
                    baseMatrix.setRectToRect(drawRect, viewRect,
                            Matrix.ScaleToFit.END);
                    break;

                case FIT_XY:
                    baseMatrix.setRectToRect(drawRect, viewRect,
                            Matrix.ScaleToFit.FILL);
                    break;

                default:
                    break;
            }
        }

        // Layout changes pass true, which keeps the user's zoom and pan over the new base; other
        // callers reset to minScale.
        if (anyScaleType)
            setImageViewMatrix(getDrawMatrix());

        else
            resetMatrix();
    }

    /**
     * Without a drawable nothing is applied, because checkMatrixBounds returns false.
     */
    private void updateImageViewMatrix() {
        if (checkMatrixBounds()) {
            setImageViewMatrix(getDrawMatrix());
        }
    }

    /**
     * These defaults are read once in init, and subclasses may override them to change the
     * starting limits and durations.
     */
    public float getDefaultMaxScale() {
        return 3f;
    }

    public float getDefaultMinScale() {
        return 1f;
    }

    public int getDefaultResizeDuration() {
        return 310;
    }

    public int getDefaultZoomDuration() {
        return 250;
    }

    /**
     * This is the image's resting rect: the base matrix scaled by minScale about the content
     * center. The overscroll damping, long-press and fling code all measure against it.
     */
    public RectF getDisplayBaseRect() {
        Matrix tempMatrix = new Matrix(baseMatrix);
        tempMatrix.postScale(getMinimumScale(), getMinimumScale(), getImageViewWidth() / 2, getImageViewHeight() / 2);
        return getDisplayRect(tempMatrix);
    }

    /**
     * This is not a pure getter: it re-applies the matrix and updates the edge flags before it
     * maps the rect.
     */
    public RectF getDisplayRect() {
        updateImageViewMatrix();
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * This returns the shared draw buffer itself, base plus control, and not ImageView's own
     * matrix.
     */
    @Override
    public Matrix getImageMatrix() {
        return getDrawMatrix();
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public float getMinimumScale() {
        return minScale;
    }

    /**
     * This is only the user's zoom on top of the base fit; with the default limits, 1 means the
     * fitted size.
     */
    public float getScale() {
        return scale;
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    public boolean isScaling() {
        return imageZoomViewGestureDetector != null && imageZoomViewGestureDetector.isScaling();
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * On any change of bounds the base is fitted again and the current zoom and pan are kept on
     * top of it.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean changed = (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom);

        if (changed) {
            updateBaseMatrix(getDrawable(), true);
        }
    }

    /**
     * The end callback is forwarded only when the matching press passed onLongPressed's check; the
     * flag is then cleared.
     */
    @Override
    public void onLongPressEnd() {
        if (longPressTouchListener != null && longPressAvailable) {
            longPressTouchListener.onLongPressEnd();
        }

        longPressAvailable = false;
    }

    /**
     * The press is rejected when any edge of the image has moved inward from its resting rect by
     * more than 5 px. For example, a base of 0 to 1000 with the image at 8 to 1008 is rejected,
     * while a zoomed image at -500 to 1500 is accepted.
     */
    @Override
    public void onLongPressed() {
        RectF originRect = new RectF(getDisplayRect(getDrawMatrix()));
        RectF baseRect = new RectF(getDisplayBaseRect());

        if (originRect.left - LONG_PRESS_AVAILABLE_DISTANCE > baseRect.left
                || originRect.right + LONG_PRESS_AVAILABLE_DISTANCE < baseRect.right
                || originRect.top - LONG_PRESS_AVAILABLE_DISTANCE > baseRect.top
                || originRect.bottom + LONG_PRESS_AVAILABLE_DISTANCE < baseRect.bottom) {
            longPressAvailable = false;

        } else {
            longPressAvailable = true;

            if (longPressTouchListener != null) {
                longPressTouchListener.onLongPressed();
            }
        }
    }

    /**
     * This is the entry point for every touch. The touch goes through a state switch for restore
     * and cancel, then the custom detector, then the platform detector, and the results of both
     * detectors are combined.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!touchEnable) {
            return false;
        }

        if (zoomEnabled && ((ImageView) view).getDrawable() != null) {
            boolean consumed = false;

            switch (event.getActionMasked()) {
                // The view claims the gesture from its parent at once (onDrag may hand it back at
                // an edge) and stops running animations so the finger takes over.
                case MotionEvent.ACTION_DOWN:
                    ViewParent parent = view.getParent();

                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    cancelRestoreRunnable();
                    cancelFlingRunnable();

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // On release the restore target is chosen. A scale outside the limits is
                    // clamped to the nearest limit, and a scale in range with no drag animates to
                    // the same scale, which only re-fits the edges. A release during a drag in
                    // range starts no restore, so a fling can follow.
                    float currentScale = getScale();
                    float targetScale = currentScale;

                    if (restoreRunnable == null || !restoreRunnable.isProcessWorking()) {
                        if (getScale() < minScale) {
                            targetScale = minScale;
                            consumed = true;

                        } else if (getScale() > maxScale) {
                            targetScale = maxScale;
                            consumed = true;

                        } else if (!imageZoomViewGestureDetector.isDragging()) {
                            targetScale = getScale();
                            consumed = true;
                        }

                    } else {
                        // This break leaves only the switch; the detectors below still receive the
                        // event while a restore runs.
                        break;
                    }

                    if (consumed) {
                        cancelRestoreRunnable();
                        // The restore pivots on the last pinch focus, so the image settles around
                        // where the fingers were.
                        restoreRunnable = new RestoreRunnable(getScale(), targetScale, cachedFocusX, cachedFocusY);
                        view.post(restoreRunnable);
                    }

                    break;
            }

            if (imageZoomViewGestureDetector != null) {
                boolean beforeScaling = imageZoomViewGestureDetector.isScaling();
                boolean beforeDragging = imageZoomViewGestureDetector.isDragging();

                // The custom detector's result overwrites the value set in the switch.
                consumed = imageZoomViewGestureDetector.onTouchEvent(event);

                // The flag is true only when the detector was neither scaling nor dragging, both
                // before and after this event; onDrag then leaves the parent's intercept state
                // alone.
                boolean notScaling = !beforeScaling && !imageZoomViewGestureDetector.isScaling();
                boolean notDragging = !beforeDragging && !imageZoomViewGestureDetector.isDragging();

                if (notScaling && notDragging) {
                    disableParentIntercept = true;

                } else {
                    disableParentIntercept = false;
                }
            }

            // The platform detector sees every event, and a true result only adds to consumed.
            if (gestureDetector != null) {
                if (gestureDetector.onTouchEvent(event)) {
                    consumed = true;
                }
            }

            return consumed;
        }

        // The view returns false when touch is off, zoom is off or there is no drawable, so the
        // event falls back to normal View handling.
        return false;
    }

    public void removeOnMatrixChangeListener(OnMatrixChangedListener listener) {
        if (matrixChangedListeners != null) {
            if (matrixChangedListeners.contains(listener)) {
                matrixChangedListeners.remove(listener);
            }
        }
    }

    public void setDraggable(boolean draggable) {
        this.dragEnable = draggable;
    }

    public void setEnableParentInterceptOnEdge(boolean enable) {
        this.enableParentInterceptOnEdge = enable;
    }

    public void setEnableTapOutside(boolean enableTapOutside) {
        this.enableTapOutside = enableTapOutside;
    }

    /**
     * This applies the matrix, then gives each listener a rect mapped from that matrix. The rect
     * is built again for each listener, so no two listeners share one object. Nothing is sent when
     * there is no drawable.
     */
    public void setImageViewMatrix(Matrix matrix) {
        setImageMatrix(matrix);

        if (matrixChangedListeners != null) {
            for (int i = 0; i < matrixChangedListeners.size(); i++) {
                OnMatrixChangedListener listener = matrixChangedListeners.get(i);

                RectF displayRect = getDisplayRect(matrix);

                if (displayRect != null) {
                    listener.onMatrixChanged(displayRect);
                }
            }
        }
    }

    public void setMaximumScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinimumScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * This swaps the detector's double-tap listener. The built-in listener also handles clicks and
     * image taps, so those stop unless the new listener handles them.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener) {
        this.gestureDetector.setOnDoubleTapListener(newOnDoubleTapListener);
    }

    public void setOnImageTapListener(OnImageTapListener listener) {
        this.imageTapListener = listener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * The detector reports to this view, not to the caller's listener, so onLongPressed can filter
     * presses first. Passing null detaches it.
     */
    public void setOnLongPressTouchListener(OnLongPressTouchListener onLongPressTouchListener) {
        if (onLongPressTouchListener == null) {
            imageZoomViewGestureDetector.setOnLongPressTouchListener(null);

        } else {
            imageZoomViewGestureDetector.setOnLongPressTouchListener(this);
        }

        this.longPressTouchListener = onLongPressTouchListener;
    }

    /**
     * Listeners are added, not replaced, and adding one twice has no effect.
     */
    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        if (matrixChangedListeners == null) {
            matrixChangedListeners = new ArrayList<OnMatrixChangedListener>();
        }

        if (!matrixChangedListeners.contains(listener)) {
            matrixChangedListeners.add(listener);
        }
    }

    public void setOnScaleChangeListener(OnScaleChangeListener onScaleChangedListener) {
        this.scaleChangedListener = onScaleChangedListener;
    }

    /**
     * This animates from the current scale to minScale over resizeDuration. It moves the image
     * center to the center of (0, 0, mWidth, mHeight) and grows or shrinks the view height to
     * mHeight; the width only affects that center.
     */
    public void setResizeView(float mWidth, float mHeight) {
        post(new ResizeRunnable(getScale(), getMinimumScale(), new RectF(0, 0, mWidth, mHeight)));
    }

    public void setScale(float scale) {
        setScale(scale, false);
    }

    /**
     * With animation, running animations are stopped and the focus is kept inside the image. On an
     * axis where the image is smaller than the view, the base center is used. Otherwise a focus
     * outside the image is pulled 10% of the image size inside it, so -50 on an image spanning 0
     * to 2000 becomes 200.
     */
    public void setScale(float scale, float focusX, float focusY, float distanceX, float distanceY, boolean animate) {
        if (animate) {

            cancelRestoreRunnable();
            cancelFlingRunnable();

            RectF originRect = new RectF(getDisplayRect(getDrawMatrix()));
            RectF baseRect = new RectF(getDisplayRect(baseMatrix));

            float viewWidth = getImageViewWidth();
            float viewHeight = getImageViewHeight();

            float paddingX = originRect.width() * 0.1f;
            float paddingY = originRect.height() * 0.1f;

            if (originRect.width() < viewWidth) {
                focusX = baseRect.centerX();

            } else {
                if (focusX < originRect.left) focusX = originRect.left + paddingX;
                else if (focusX > originRect.right) focusX = originRect.right - paddingX;
            }

            if (originRect.height() < viewHeight) {
                focusY = baseRect.centerY();

            } else {
                if (focusY < originRect.top) focusY = originRect.top + paddingY;
                else if (focusY > originRect.bottom) focusY = originRect.bottom - paddingY;
            }

            post(restoreRunnable = new RestoreRunnable(getScale(), scale,
                    viewWidth + distanceX - focusX, viewHeight + distanceY - focusY));

        } else {
            // Without animation the argument is a factor applied to the current scale about the
            // focus, so passing 2 at scale 1.5 gives 3.
            Matrix tempMatrix = getControlMatrix();
            tempMatrix.postScale(scale, scale, focusX, focusY);
            tempMatrix.getValues(matrixValues);
            this.scale = matrixValues[Matrix.MSCALE_X];
            transX = matrixValues[Matrix.MTRANS_X];
            transY = matrixValues[Matrix.MTRANS_Y];

            updateImageViewMatrix();
        }
    }

    /**
     * With animation, the restore runner eases from the current scale to the given one and fits
     * the edges. Without it the argument multiplies the current scale about the focal point.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (animate) {
            post(restoreRunnable = new RestoreRunnable(getScale(), scale, focalX, focalY));

        } else {
            Matrix tempMatrix = getControlMatrix();
            tempMatrix.postScale(scale, scale, focalX, focalY);
            tempMatrix.getValues(matrixValues);
            this.scale = matrixValues[Matrix.MSCALE_X];
            transX = matrixValues[Matrix.MTRANS_X];
            transY = matrixValues[Matrix.MTRANS_Y];

            updateImageViewMatrix();
        }
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, getRight() / 2, getBottom() / 2, animate);
    }

    public void setScaleLevels(float min, float mid, float max) {
        this.minScale = min;
        this.maxScale = max;
    }

    /**
     * MATRIX is refused because this class owns the real image matrix. A real change calls
     * update(), which resets the zoom to minScale.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            throw new IllegalStateException("ScaleType NULL or MATRIX");
        }

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    /**
     * When touch is disabled, onTouch returns false at once, so no gesture reaches either
     * detector.
     */
    public void setTouchEnable(boolean allowTouch) {
        this.touchEnable = allowTouch;
    }

    public void setZoomInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setZoomTransitionDuration(int milliseconds) {
        this.zoomDuration = milliseconds;
    }

    /**
     * Turning zoom off makes onTouch skip all gestures; update() then resets the matrix either
     * way.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomEnabled = zoomable;
        update();
    }

    /**
     * This stops the restore and fling animations; a posted resize keeps running.
     */
    public void stopRunnable() {
        cancelRestoreRunnable();
        cancelFlingRunnable();
    }

    public void update() {
        update(false);
    }

    /**
     * With zoom on, the base is fitted again (and the zoom reset unless anyScaleType); with zoom
     * off, only the control values are reset over the existing base.
     */
    public void update(boolean anyScaleType) {
        if (zoomEnabled)
            updateBaseMatrix(getDrawable(), anyScaleType);

        else
            resetMatrix();
    }

    /**
     * This runs a fling in scroll coordinates where x = -rect.left, driven by an OverScroller with
     * linear timing. On an axis already past its bounds when the fling starts, the scroller range
     * is pinned to zero, and the image instead eases back to its bounds over zoomDuration.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller overScroller;

        private int flingStartX;
        private int flingStartY;

        private long startTime;

        private float overScrollDx;
        private float overScrollDy;

        private boolean isOverScrolledX;
        private boolean isOverScrolledLeftRight;
        private boolean isOverScrolledY;
        private boolean isOverScrolledTopBottom;

        private RectF viewBoundsRect;

        private boolean processWorking;
        private boolean forceCancel;

        public FlingRunnable(Context context) {
            overScroller = new OverScroller(context, new LinearInterpolator());
        }

        /**
         * This is the share of zoomDuration that has passed, clamped to 1 and shaped by the shared
         * interpolator; it drives the edge easing.
         */
        private float interpolate() {
            float interValue = (float)(System.currentTimeMillis() - startTime) * 1.0f / zoomDuration;

            return interpolator.getInterpolation(Math.min(1f, interValue));
        }

        /**
         * forceFinished makes computeScrollOffset return false, and forceCancel then ends run on
         * its next frame.
         */
        public void cancel() {
            overScroller.forceFinished(true);
            forceCancel = true;
            processWorking = false;
        }

        /**
         * This sets up the scroller from the current image rect. The bounds are the resting rect
         * when the image is smaller than the view on either axis, and the view otherwise. For
         * example, a rect with left -300 and width 3000 in a 1000 px view gives startX 300 and a
         * range of 0 to 2000.
         */
        public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            processWorking = false;
            startTime = System.currentTimeMillis();

            final RectF rect = getDisplayRect(getDrawMatrix());
            int startX = 0, startY = 0;

            if (rect.width() < viewWidth || rect.height() < viewHeight) {
                RectF temp = new RectF(getDisplayBaseRect());
                viewBoundsRect = new RectF(temp);

            } else {
                viewBoundsRect = new RectF(0, 0, viewWidth, viewHeight);
            }

            int minX, maxX, minY, maxY;

            startX = Math.round(-rect.left);

            // An edge is already inside the view. The scroller range is pinned to zero and
            // overScrollDx records the gap to close; for example, a left of 120 against bounds at
            // 0 gives 120.
            if (rect.left > 0 || rect.right < viewWidth) {
                isOverScrolledX = true;
                minX = maxX = 0;

                // An image wider than the view closes the gap at its leading or trailing edge; a
                // narrower one closes the offset between its center and the bounds center.
                if (rect.width() > viewWidth) {
                    isOverScrolledLeftRight = false;

                    if (rect.left > viewBoundsRect.left) {
                        overScrollDx = rect.left - viewBoundsRect.left;
                        startX = Math.round(-rect.left);
                    } else if (rect.right < viewBoundsRect.right) {
                        overScrollDx = rect.right - viewBoundsRect.right;
                        startX = Math.round(-rect.right);
                    }

                } else {
                    isOverScrolledLeftRight = true;
                    overScrollDx = rect.centerX() - viewBoundsRect.centerX();
                }

            } else {
                // With no overscroll, the whole overhang (image width minus view width) becomes
                // the scroll range.
                isOverScrolledX = false;
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            }

            startY = Math.round(-rect.top);

            if (rect.top > 0 || rect.bottom < viewHeight) {
                isOverScrolledY = true;
                minY = maxY = 0;

                if (rect.height() > viewHeight) {
                    isOverScrolledTopBottom = false;

                    if (rect.top > viewBoundsRect.top) {
                        overScrollDy = rect.top - viewBoundsRect.top;
                        startY = Math.round(-rect.top);

                    } else if (rect.bottom < viewBoundsRect.bottom) {
                        overScrollDy = rect.bottom - viewBoundsRect.bottom;
                        startY = Math.round(-rect.bottom);
                    }

                } else {
                    isOverScrolledTopBottom = true;
                    overScrollDy = rect.centerY() - viewBoundsRect.centerY();
                }

            } else {
                isOverScrolledY = false;
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            }

            flingStartX = startX;
            flingStartY = startY;

            // The scroller may overscroll up to half the available distance on each axis before it
            // springs back.
            int overXScroll = getAvailableOverScrollDistance() / 2;
            int overYScroll = getAvailableOverScrollDistance() / 2;
            overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overXScroll, overYScroll);
        }

        public boolean isProcessWorking() {
            return processWorking;
        }

        @Override
        public void run() {
            final float t = interpolate();

            // The runner stops only when the scroller has finished and either the easing time is
            // over or the fling was cancelled; the easing can outlast the scroller.
            if (!overScroller.computeScrollOffset() && (!(t < 1) || forceCancel)) {
                processWorking = false;
                return;

            } else {
                processWorking = true;
            }

            int newX = overScroller.getCurrX();
            int newY = overScroller.getCurrY();

            // The scroll position grows as the content moves left, so the change in translation is
            // the old position minus the new one.
            float dx = flingStartX - newX;
            float dy = flingStartY - newY;

            if (isOverScrolledX || isOverScrolledY) {
                RectF originRect = new RectF(getDisplayRect(getDrawMatrix()));

                if (isOverScrolledX) {

                    // On an axis that is past its bounds, the scroller is ignored and the edge is
                    // placed at bound + overScrollDx * (1 - t). For example, a gap of 120 at t =
                    // 0.5 puts the left edge 60 px inside the bounds.
                    dx = overScrollDx * t - overScrollDx;

                    if (isOverScrolledLeftRight) {
                        dx = viewBoundsRect.centerX() - originRect.centerX() - dx;

                    } else if (originRect.left > viewBoundsRect.left) {
                        dx = viewBoundsRect.left - originRect.left - dx;

                    } else if (originRect.right < viewBoundsRect.right) {
                        dx = viewBoundsRect.right - originRect.right - dx;
                    }
                }

                if (isOverScrolledY) {

                    dy = overScrollDy * t - overScrollDy;

                    if (isOverScrolledTopBottom) {
                        dy = viewBoundsRect.centerY() - originRect.centerY() - dy;

                    } else if (originRect.top > viewBoundsRect.top) {
                        dy = viewBoundsRect.top - originRect.top - dy;

                    } else if (originRect.bottom < viewBoundsRect.bottom) {
                        dy = viewBoundsRect.bottom - originRect.bottom  - dy;
                    }
                }
            }

            // The translation is applied directly, without checkMatrixBounds, so the edge flags
            // keep their values from before the fling.
            transX += dx;
            transY += dy;

            setImageViewMatrix(getDrawMatrix());

            flingStartX = newX;
            flingStartY = newY;
            // The runner schedules itself for the next frame until the stop test above passes.
            postOnAnimation(this);
        }
    }

    /**
     * This animates the scale from a start to an end value about the image center. At the same
     * time it moves the image center toward an end center chosen so that the final image fills the
     * view or sits centered in it.
     */
    private class RestoreRunnable implements Runnable {

        private final long startTime;

        private final float startScale;
        private final float endScale;

        private final float startCenterX;
        private final float startCenterY;

        private final float distanceX;
        private final float distanceY;

        private float transX;
        private float transY;

        private float cachedTransX;
        private float cachedTransY;

        private boolean processWorking = false;
        private boolean forceCancel = false;

        /**
         * This predicts the final rect by scaling the current draw matrix by endScale / startScale
         * about the focus. That briefly changes the shared draw buffer, which later calls rebuild.
         */
        public RestoreRunnable(final float startScale, final float endScale, final float mFocusX, final float mFocusY) {

            RectF originRect = new RectF(getDisplayRect(getDrawMatrix()));
            RectF baseRect = new RectF(getDisplayRect(baseMatrix));

            this.startScale = startScale;
            this.endScale = endScale;

            this.startCenterX = originRect.centerX();
            this.startCenterY = originRect.centerY();

            float endScaleRatio = endScale / startScale;

            Matrix tempMatrix = getDrawMatrix();
            tempMatrix.postScale(endScaleRatio, endScaleRatio, mFocusX, mFocusY);

            RectF resultRect = getDisplayRect(tempMatrix);

            float resultWidth = resultRect.width();
            float resultHeight = resultRect.height();

            final int viewWidth = getImageViewWidth();
            final int viewHeight = getImageViewHeight();

            // End center, kept inside the view bounds
            float mEndX, mEndY;

            // The end center places a fitting image at the base center and otherwise snaps a gap
            // shut. For example, a result 2000 wide with its left at 100 in a 1000 px view gets an
            // end center of 1000, which puts its left edge at 0.
            if (resultWidth <= viewWidth) {
                mEndX = baseRect.centerX();

            } else if (resultRect.left > 0) {
                mEndX = resultWidth / 2f;

            } else if (resultRect.right < viewWidth) {
                mEndX = viewWidth - resultWidth / 2f;

            } else {
                mEndX = resultRect.centerX();
            }

            if (resultHeight <= viewHeight) {
                mEndY = baseRect.centerY();

            } else if (resultRect.top > 0) {
                mEndY = resultHeight / 2f;

            } else if (resultRect.bottom < viewHeight) {
                mEndY = viewHeight - resultHeight / 2f;

            } else {
                mEndY = resultRect.centerY();
            }

            distanceX = mEndX - startCenterX;
            distanceY = mEndY - startCenterY;

            // These are the runner's own fields, which track the animated center; the view's
            // translation is reached through ImageZoomView.this.
            transX = startCenterX;
            transY = startCenterY;

            startTime = System.currentTimeMillis();
        }

        private float interpolate() {
            float interValue = (float)(System.currentTimeMillis() - startTime) * 1.0f / zoomDuration;
            return interpolator.getInterpolation(Math.min(1f, interValue));
        }

        public void cancel() {
            forceCancel = true;
            processWorking = false;
        }

        public boolean isProcessWorking() {
            return processWorking;
        }

        /**
         * Each frame turns the target scale at progress t into a step from the current scale and
         * applies it about the current image center, then shifts the image by how far the animated
         * center moved. For example, from 1 to 3 at t 0.5 the target is 2, which is a step of
         * about 1.333 when the current scale is 1.5.
         */
        @Override
        public void run() {
            if (forceCancel) {
                return;
            }

            processWorking = true;

            final float mInterpolate = interpolate();
            float tempScale = startScale + (endScale - startScale) * mInterpolate;
            tempScale = tempScale / getScale();

            cachedTransX = transX;
            cachedTransY = transY;
            transX = startCenterX + distanceX * mInterpolate;
            transY = startCenterY + distanceY * mInterpolate;

            RectF originRect = new RectF(getDisplayRect(getDrawMatrix()));
            Matrix tempMatrix = getControlMatrix();

            // On the last frame of a return to minScale the whole matrix is set to exactly
            // minScale, so frame-by-frame float steps cannot leave it slightly off.
            if (mInterpolate >= 1f && endScale == getMinimumScale()) {
                tempMatrix.setScale(getMinimumScale(), getMinimumScale(), originRect.centerX(), originRect.centerY());

            } else {
                tempMatrix.postScale(tempScale, tempScale, originRect.centerX(), originRect.centerY());
            }

            tempMatrix.postTranslate(transX - cachedTransX, transY - cachedTransY);

            tempMatrix.getValues(matrixValues);
            scale = matrixValues[Matrix.MSCALE_X];
            ImageZoomView.this.transX = matrixValues[Matrix.MTRANS_X];
            ImageZoomView.this.transY = matrixValues[Matrix.MTRANS_Y];

            setImageViewMatrix(getDrawMatrix());

            // Frames continue until progress reaches 1; a cancel stops at the check at the top of
            // run.
            if (mInterpolate < 1f && !forceCancel) {
                postOnAnimation(this);

            } else {
                processWorking = false;
            }
        }
    }

    /**
     * This animates the zoom to endScale over resizeDuration. It keeps the resting image centered
     * on a point that moves toward the end bounds' center, while the view's height is changed a
     * little on every frame.
     */
    private class ResizeRunnable implements Runnable {

        private float startScale;
        private float endScale;

        private float distanceX;
        private float distanceY;

        private float endCenterX;
        private float endCenterY;

        private float startHeight;
        private float endHeight;

        private long startTime;

        private boolean processWorking;
        private boolean forceCancel;

        public ResizeRunnable(final float startScale, final float endScale, final RectF endBounds) {
            init(startScale, endScale, endBounds);
        }

        private void init(float startScale, float endScale, RectF endBounds) {
            processWorking = false;
            forceCancel = false;

            this.startScale = startScale;
            this.endScale = endScale;

            RectF originRect = new RectF(getDisplayRect(getDrawMatrix()));

            float startCenterX = originRect.centerX();
            float startCenterY = originRect.centerY();
            endCenterX = endBounds.centerX();
            endCenterY = endBounds.centerY();

            distanceX = endCenterX - startCenterX;
            distanceY = endCenterY - startCenterY;

            // The start height is the full view height including padding, and the end height comes
            // from the requested bounds.
            startHeight = getHeight();
            endHeight = endBounds.height();

            startTime = System.currentTimeMillis();
        }

        private float interpolate() {
            float interValue = (float)(System.currentTimeMillis() - startTime) * 1.0f / resizeDuration;
            return interpolator.getInterpolation(Math.min(1f, interValue));
        }

        public void cancel() {
            forceCancel = true;
            processWorking = false;
        }

        public boolean isProcessWorking() {
            return processWorking;
        }

        @Override
        public void run() {
            if (forceCancel) {
                return;
            }

            processWorking = true;

            final float t = interpolate();
            float tempScale = startScale + (endScale - startScale) * t;
            tempScale = tempScale / getScale();
            final float dx = distanceX, dy = distanceY;

            // The scale step is applied about the origin, and the resting rect is mapped through
            // it to find where its center would land. The translation then moves that center to
            // endCenter + (t - 1) * distance, which is the start center at t 0 and the end center
            // at t 1.
            Matrix tempMatrix = getControlMatrix();
            tempMatrix.postScale(tempScale, tempScale, 0, 0);

            RectF baseBounts = new RectF(getDisplayBaseRect());
            RectF originRect = new RectF();

            tempMatrix.mapRect(originRect, baseBounts);

            tempMatrix.postTranslate(endCenterX - originRect.centerX() + (t * dx - dx),
                    endCenterY - originRect.centerY() + (t * dy - dy));

            tempMatrix.getValues(matrixValues);
            scale = matrixValues[Matrix.MSCALE_X];
            transX = matrixValues[Matrix.MTRANS_X];
            transY = matrixValues[Matrix.MTRANS_Y];

            setImageViewMatrix(getDrawMatrix());

            // The height goes into the layout params and is also applied at once with layout(), so
            // each frame shows the new size before the next layout pass.
            int tempResizeHeight = Math.round(startHeight + (endHeight - startHeight) * t);
            getLayoutParams().height = tempResizeHeight;
            layout(getLeft(), getTop(), getRight(), getTop() + tempResizeHeight);

            // The runner repeats each frame until progress reaches 1 or it is cancelled, then
            // clears processWorking.
            if (t < 1f && !forceCancel) {
                postOnAnimation(this);
            } else {
                processWorking = false;
            }
        }
    }
}
