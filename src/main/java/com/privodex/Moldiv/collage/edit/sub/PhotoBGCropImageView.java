/*
 * Shows one photo preview as a pannable, zoomable crop that is kept covering the view's own
 * bounds. Pan and zoom live in imageMatrix as a translation and a uniform scale. Flips and
 * rotation are kept in separate fields and applied around the image's centre only when drawing and
 * when measuring the fit. onTouchEvent handles pinch zoom itself and passes events to a
 * GestureDetector for single-finger panning and flinging, and dispatchDraw steps flings through a
 * Scroller. When a gesture ends or a fling uncovers an edge, fitToBoundary computes the extra
 * scale and shift needed and applies them at once or over five Handler steps.
 */
package com.privodex.Moldiv.collage.edit.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.layout.StitchDelegate;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.util.JBMath;
import com.privodex.util.PositionUtil;

public class PhotoBGCropImageView extends RelativeLayout {

    /**
     * Callbacks raised from onTouchEvent: onBeginTouch on each ACTION_DOWN before any gesture
     * handling, and onTouchEnd on ACTION_UP after the release fit has been started.
     */
    public interface CropImageViewActionDelegate {
        void onBeginTouch(PhotoBGCropImageView photoBGCropImageView, MotionEvent event);

        /**
         * touchPoint is the raw screen position of the release, with the top cutout inset
         * subtracted; originTouchPoint is the same kind of position stored at the last
         * ACTION_MOVE, or at ACTION_DOWN if there was none.
         */
        void onTouchEnd(PhotoBGCropImageView photoBGCropImageView, MotionEvent event, PointF touchPoint, PointF originTouchPoint);
    }

    private Paint normal_paint = new Paint();

    private CropImageViewActionDelegate actionDelegate = null;
    private StitchDelegate stitchDelegate = null;

    private ImageSet imageSet = null;
    /**
     * Set by refreshImage when it runs before the view has a size, so onSizeChanged reruns it once
     * a size exists.
     */
    boolean shouldCallDelayedRefreshImage = false;
    /**
     * Size of the area the image must cover, equal to the view size once laid out; it starts at 1
     * by 1 and is clamped to at least 1 in each dimension, so divisions by it stay nonzero.
     */
    AGSize imageAreaSize = new AGSize();

    /**
     * Holds only translation and uniform scale, since the code changes it just through
     * postTranslate, postScale and reset; this lets getZoomScale read MSCALE_X and getOffset read
     * the translation as the image's top-left corner in view coordinates.
     */
    private Matrix imageMatrix = new Matrix();
    /**
     * Cover scale: the smallest uniform scale at which the preview fills the area; e.g. a 1000 by
     * 500 preview in a 400 by 400 area gives max(0.4, 0.8) = 0.8.
     */
    private float defaultZoomScale = 1;
    /**
     * Multiplier on defaultZoomScale, not an absolute scale: zoomBy caps the matrix scale at
     * defaultZoomScale times this value.
     */
    private float maximumZoomScale = 3;
    public static final float MAXIMUM_ZOOM_SCALE = 3;

    /**
     * The two angles are summed and applied around the image rect's centre at draw and fit time,
     * never stored in imageMatrix.
     */
    private float innerDegree = 0;
    private float outerDegree = 0;

    private boolean horizontalFlipped = false;
    private boolean verticalFlipped = false;

    Bitmap viewDrawingCache = null;

    private GestureDetector gestureDetector = null;
    /**
     * Handles single-pointer pan and fling only, so both scroll and fling refuse events with more
     * than one pointer; pinch zoom is handled in onTouchEvent instead.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Touching during a fling stops it where it is, so the new gesture starts from the
            // current position.
            if (!scroller.isFinished()) {
                isFling = false;
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {

                if (e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {

                    PointF offset = getOffset();
                    // A zero-length scroll only syncs the scroller with the current offset, and
                    // the actual pan is the moveBy below; the distances are previous minus current
                    // position, so negating them moves the image with the finger.
                    scroller.startScroll((int) offset.x, (int) offset.y, (int) -distanceX, (int) -distanceY, 0);
                    moveBy(-distanceX, -distanceY);
                    invalidate();

                    return true;

                } else {
                    return false;
                }

            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {

                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                PointF offset = getOffset();
                RectF boundingRect = getCurrentImageRect();
                // The bounds limit the image's top-left offset, from minus its scaled size up to
                // the area size, which would let it leave the view entirely; dispatchDraw stops
                // the fling far earlier, as soon as any edge of the area is uncovered.
                scroller.fling((int) offset.x, (int) offset.y, (int) velocityX, (int) velocityY,
                        (int) -boundingRect.width(), imageAreaSize.width, (int) -boundingRect.height(), imageAreaSize.height);
                isFling = true;
                invalidate();

                return true;

            } else {
                return false;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    }
    private GestureListener gestureListener = null;
    private Scroller scroller = null;
    private boolean isMultiTouch = false;
    private boolean isLongTouch = false;
    private boolean isContainTouch = false;
    private boolean isFling = false;
    private float prevTouchX = 0, prevTouchY = 0;
    private float prevMultiTouchDistance = 0;
    private PointF prevMultiTouchCenter = null;

    float fitToBoundaryAnimateStartRatio = 1.0f;
    float fitToBoundaryAnimateEndRatio = 1.0f;
    PointF fitToBoundaryAnimatePosition = new PointF(0.0f, 0.0f);
    /**
     * Progress of the animated fit, stepped by 0.2 from 0.2: the values 0.2 through 1.0 give five
     * steps, and the next value, 1.2, passes the 1.1 stop test.
     */
    float fitToBoundaryAnimateCount = 0.2f;
    boolean forceFinishFitToBoundaryAnimation = false;
    /**
     * Animated fit: each message moves the image by a fifth of the stored gap, sets the zoom to
     * the interpolated ratio, then requeues itself 3 ms later; e.g. a start of 1.0 and an end of
     * 1.5 give zooms of 1.1, 1.2, 1.3, 1.4 and 1.5. The final message resets the counter and runs
     * an immediate fit to close any remaining gap.
     */
    private final Handler fitToBoundaryAnimation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // forceFinish is set on ACTION_DOWN while a message is pending, so a new touch jumps
            // straight to the fitted state.
            if (forceFinishFitToBoundaryAnimation || fitToBoundaryAnimateCount >= 1.1f) {
                fitToBoundaryAnimateCount = 0.2f;
                forceFinishFitToBoundaryAnimation = false;

                fitToBoundary(false);

                invalidate();

                return;
            }

            moveBy(fitToBoundaryAnimatePosition.x * 0.2f, fitToBoundaryAnimatePosition.y * 0.2f);

            RectF boundingRect = getCurrentImageRect();
            // zoomTo sets an absolute scale, linear between start and end by the counter, around
            // the centre of the image's unrotated bounding rect.
            zoomTo(fitToBoundaryAnimateStartRatio + (fitToBoundaryAnimateEndRatio - fitToBoundaryAnimateStartRatio) * fitToBoundaryAnimateCount, new Point((int) boundingRect.centerX(), (int) boundingRect.centerY()));

            fitToBoundaryAnimateCount += 0.2f;
            fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 3);

            invalidate();
        }
    };

    public PhotoBGCropImageView(Context context) {
        super(context);
        init(context);
    }

    public PhotoBGCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoBGCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Save Relative Position
    private PointF savedRelativeOffset = new PointF();
    /**
     * Zoom stored as a multiple of defaultZoomScale, so it survives a change of cover scale; it
     * stays 0 until saveRelativeOffsetAndZoom runs.
     */
    private float savedRelativeZoomScale = 0;


    /**
     * Fits against an explicit size without animation; setPosition uses it before the new layout
     * size reaches imageAreaSize.
     */
    private boolean fitToBoundary(int width, int height) {
        return fitToBoundary(width, height, false);
    }

    /**
     * Measures how far the flipped and rotated image falls short of covering a width by height
     * area at (0,0), then closes the gap. Returns true if any scale or shift was needed, and false
     * when the image already covers the area or none is set.
     */
    private boolean fitToBoundary(int width, int height, boolean appeared) {
        if (imageSet != null) {

            Bitmap previewImage = imageSet.getPreview();
            RectF imageRect = new RectF(0, 0, previewImage.getWidth(), previewImage.getHeight());
            Matrix fitToBoundaryMatrix = new Matrix(imageMatrix);

            // Get Transformed Rect
            fitToBoundaryMatrix.preScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, imageRect.centerX(), imageRect.centerY());
            // Flip and rotation are pre-applied around the preview centre, so the mapped rect is
            // the axis-aligned box of the image as drawn, which is larger than the raw rect once
            // rotated.
            fitToBoundaryMatrix.preRotate(outerDegree + innerDegree, imageRect.centerX(), imageRect.centerY());
            fitToBoundaryMatrix.mapRect(imageRect);

            float widthGapScale = 1.0f;
            float heightGapScale = 1.0f;
            float xGapTranslate = 0.0f;
            float yGapTranslate = 0.0f;

            // Scale
            if (imageRect.width() < width) {
                // Scales up so the width just covers the area; e.g. a 200 by 300 box in a 400 by
                // 400 area gives 2, making it 400 by 600, so the height test below then needs no
                // scale.
                widthGapScale = width / imageRect.width();
                fitToBoundaryMatrix.postScale(widthGapScale, widthGapScale, imageRect.centerX(), imageRect.centerY());
            }

            // The rect is remapped after each change, because mapRect overwrote it with the
            // previous result.
            imageRect = new RectF(0, 0, previewImage.getWidth(), previewImage.getHeight());
            fitToBoundaryMatrix.mapRect(imageRect);

            if (imageRect.height() < height) {
                heightGapScale = height / imageRect.height();
                fitToBoundaryMatrix.postScale(heightGapScale, heightGapScale, imageRect.centerX(), imageRect.centerY());
            }

            // Offset
            imageRect = new RectF(0, 0, previewImage.getWidth(), previewImage.getHeight());
            fitToBoundaryMatrix.mapRect(imageRect);

            // A positive left or top is a gap on that side, so the image shifts back by it; a
            // right or bottom short of the area is a gap on the far side, so it shifts forward.
            if (imageRect.left > 0) {
                xGapTranslate -= imageRect.left - 0;
            }

            if (imageRect.top > 0) {
                yGapTranslate -= imageRect.top - 0;
            }

            if (imageRect.right < width) {
                xGapTranslate += width - imageRect.right;
            }

            if (imageRect.bottom < height) {
                yGapTranslate += height - imageRect.bottom;
            }

            // The scales multiply because the height scale was measured after the width scale had
            // already been applied.
            float gapScale = widthGapScale * heightGapScale;
            if (gapScale != 1.0f || xGapTranslate != 0.0f || yGapTranslate != 0.0f) {

                if (appeared) {
                    // Start and end are absolute zoom values, because the handler applies them
                    // with zoomTo.
                    fitToBoundaryAnimateStartRatio = getZoomScale();
                    fitToBoundaryAnimateEndRatio = getZoomScale() * gapScale;
                    fitToBoundaryAnimatePosition.set(xGapTranslate, yGapTranslate);
                    // If an animation is already queued, only its targets are replaced, and it
                    // continues from its current step counter.
                    if (!fitToBoundaryAnimation.hasMessages(0)) {
                        fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 1);
                    }
                } else {

                    RectF boundingRect = getCurrentImageRect();
                    // The immediate path zooms around the untransformed bounding rect centre and
                    // then shifts; zoomBy may cap the scale at the maximum.
                    zoomBy(gapScale, new Point((int) boundingRect.centerX(), (int) boundingRect.centerY()));
                    moveBy(xGapTranslate, yGapTranslate);
                }
                return true;
            }

            return false;

        } else {

            return false;

        }
    }

    /**
     * Bounding box of the preview size through imageMatrix alone, without flip or rotation; it is
     * empty when no image is set.
     */
    private RectF getCurrentImageRect() {
        if (imageSet != null) {
            AGSize transSize = imageSet.getPreviewSize();
            RectF boundingRect = new RectF(0, 0, transSize.width, transSize.height);
            imageMatrix.mapRect(boundingRect);
            return boundingRect;
        } else {
            return new RectF();
        }
    }

    private void init(Context context) {
        normal_paint.setAntiAlias(true);
        normal_paint.setStyle(Paint.Style.FILL);
        normal_paint.setColor(Color.BLACK);

        gestureListener = new GestureListener();
        // Built with a null handler and with multitouch ignoring enabled.
        gestureDetector = new GestureDetector(context, gestureListener, null, true);
        scroller = new Scroller(context, new DecelerateInterpolator());

        imageAreaSize.set(1, 1);
        // All drawing of this view goes through a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Adds to the current angle rather than replacing it; nothing is redrawn until invalidate is
     * called.
     */
    public void addOuterDegree(float outerDegree) {
        this.outerDegree += outerDegree;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getWidth() >= 1 && getHeight() >= 1) {

            canvas.drawColor(Color.WHITE);

            if (imageSet != null) {

                RectF boundingRect = getCurrentImageRect();

                // Transformation Matrix
                Matrix transformMatrix = new Matrix();
                // Flip and rotation are built around the centre of imageMatrix's bounding rect,
                // and that same rect becomes the drawable's bounds, so the image turns in place.
                transformMatrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, boundingRect.centerX(), boundingRect.centerY());
                transformMatrix.postRotate(outerDegree + innerDegree, boundingRect.centerX(), boundingRect.centerY());

                canvas.save();
                // setMatrix replaces the canvas transform rather than concatenating with it; save
                // and restore bring the previous transform back afterwards.
                canvas.setMatrix(transformMatrix);
                BitmapDrawable bdDrawable = imageSet.getPreviewDrawable(getResources());
                if (bdDrawable != null) {
                    bdDrawable.setBounds((int)boundingRect.left, (int)boundingRect.top, (int)boundingRect.right, (int)boundingRect.bottom);
                    bdDrawable.draw(canvas);
                }
                canvas.restore();

            }

            if (isFling) {
                if (scroller.computeScrollOffset()) {
                    // The scroller position is the target top-left offset, and moveTo converts it
                    // into a translation relative to the current offset.
                    moveTo(scroller.getCurrX(), scroller.getCurrY());

                    RectF boundingRect = getCurrentImageRect();
                    boolean isOutOfBounds =
                            boundingRect.left > 0 || boundingRect.top > 0
                                    || boundingRect.right < imageAreaSize.width || boundingRect.bottom < imageAreaSize.height;

                    // As soon as any edge of the area is uncovered, the fling stops and the
                    // animated fit pulls the image back.
                    if (isOutOfBounds) {
                        isFling = false;
                        scroller.forceFinished(true);
                        fitToBoundary(true);
                    } else {
                        invalidate();
                    }

                } else {
                    isFling = false;
                    invalidate();
                }
            }

        }
    }

    /**
     * Fits against the laid-out area and does nothing before the view has a size; with appeared
     * true the fit is animated.
     */
    public boolean fitToBoundary(boolean appeared) {

        if (getWidth() >= 1 && getHeight() >= 1) {

            return fitToBoundary(imageAreaSize.width, imageAreaSize.height, appeared);

        } else {

            return false;

        }
    }

    public float getDefaultZoomScale() {
        return defaultZoomScale;
    }

    public boolean getHorizontalFlipped() {
        return horizontalFlipped;
    }

    /**
     * Position among the parent's children; the parent must be a ViewGroup.
     */
    public int getIndex() {
        ViewGroup parentView = (ViewGroup) getParent();
        return parentView.indexOfChild(this);
    }

    public float getInnerDegree() {
        return innerDegree;
    }

    public PointF getOffset() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    public float getOuterDegree() {
        return outerDegree;
    }

    public boolean getVerticalFlipped() {
        return verticalFlipped;
    }

    /**
     * Current uniform scale; a single value is enough because imageMatrix is never rotated or
     * skewed.
     */
    public float getZoomScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The translation is post-applied, so it is in view pixels whatever the current scale.
     */
    public void moveBy(float x, float y) {
        imageMatrix.postTranslate(x, y);
    }

    /**
     * Sets the image's top-left corner to an absolute view position.
     */
    public void moveTo(float x, float y) {
        PointF currentPosition = getOffset();
        moveBy(x - currentPosition.x, y - currentPosition.y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        int width = getWidth() < 1 ? 1 : getWidth();
        int height = getHeight() < 1 ? 1 : getHeight();

        width = width < 1 ? 1 : width;
        height = height < 1 ? 1 : height;

        imageAreaSize.set(width, height);

        if (shouldCallDelayedRefreshImage) {
            refreshImage();
        } else {
            if (imageSet != null) {
                Bitmap previewImage = imageSet.getPreview();
                defaultZoomScale = Math.max((float) imageAreaSize.width / previewImage.getWidth(), (float) imageAreaSize.height / previewImage.getHeight());
            }
        }

        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isContainTouch = true;
                if (actionDelegate != null) {
                    actionDelegate.onBeginTouch(this, motionEvent);
                }
                break;
        }

        AGRectF touchArea = new AGRectF(PositionUtil.getRectFInWindow(this));
        float screenX = motionEvent.getRawX();
        // Raw screen coordinates shifted up by the top cutout inset; they are used only for the
        // points passed to the delegate.
        float screenY = motionEvent.getRawY() - GlobalFeature.getCutoutInsetTop();

        if (isContainTouch) {
            int touchPointerCount = 0;
            int[] touchIndex = {-1, -1};
            PointF[] touchPoint = {new PointF(), new PointF()};
            PointF currentPoint = null;
            float currentDistance = 0;

            // Multi Touch Process
            for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                int pointerIndex = motionEvent.findPointerIndex(motionEvent.getPointerId(i));
                if (pointerIndex != -1) {
                    touchIndex[touchPointerCount] = pointerIndex;
                    touchPoint[touchPointerCount++].set(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex));
                }

                if (touchPointerCount == 2) {
                    currentDistance = (float) JBMath.getDistanceBetween(touchPoint[0], touchPoint[1]);
                    currentPoint = JBMath.getPointOnLine(touchPoint[0], touchPoint[1], 0.5f);
                    break;
                }
            }

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    isFling = false;
                    isMultiTouch = false;
                    isLongTouch = false;
                    // A new touch ends a running fit animation early, and its next message snaps
                    // to the final fit.
                    if (fitToBoundaryAnimation.hasMessages(0)) {
                        forceFinishFitToBoundaryAnimation = true;
                    }

                    prevTouchX = screenX;
                    prevTouchY = screenY;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isMultiTouch = true;
                    break;
                case MotionEvent.ACTION_MOVE:

                    prevTouchX = screenX;
                    prevTouchY = screenY;

                    // Pinch: the ratio of finger distances since the previous event zooms around
                    // the midpoint, e.g. 100 to 120 pixels zooms by 1.2, and the midpoint's
                    // movement pans. The previous values come from the two-pointer update below,
                    // which ACTION_POINTER_DOWN already triggers.
                    if (touchPointerCount == 2) {
                        float zoomSize = currentDistance / prevMultiTouchDistance;
                        zoomBy(zoomSize, new Point((int)currentPoint.x, (int)currentPoint.y));
                        moveBy(currentPoint.x - prevMultiTouchCenter.x, currentPoint.y - prevMultiTouchCenter.y);
                        invalidate();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    isContainTouch = false;

                    // With a stitch delegate, only a release after a pinch is fitted, and a
                    // single-finger pan is redrawn where it ends; without one, any release that is
                    // not in a fling is fitted.
                    if (stitchDelegate != null) {
                        if (!isMultiTouch) {
                            invalidate();
                        } else {

                            // Fit To Boundary
                            if (!fitToBoundary(true)) {
                                invalidate();
                            }
                        }
                    } else {
                        if (!isFling) {
                            // Normal
                            fitToBoundary(true);
                        }
                    }

                    if (actionDelegate != null) {
                        actionDelegate.onTouchEnd(this, motionEvent, new PointF(screenX, screenY), new PointF(prevTouchX, prevTouchY));
                    }

                    prevTouchX = 0;
                    prevTouchY = 0;

                    prevMultiTouchDistance = 0;
                    prevMultiTouchCenter = null;

                    break;
            }

            // Stored after the switch, so the next event compares against this one.
            if (touchPointerCount == 2) {
                prevMultiTouchDistance = currentDistance;
                prevMultiTouchCenter = currentPoint;
            }

            // Touch To Gesture
            if (!isLongTouch) {
                // The detector sees each event only after the switch above, so on ACTION_UP any
                // fling it starts begins after the release handling has run.
                gestureDetector.onTouchEvent(motionEvent);
            }

            return true;
        }

        return false;
    }

    /**
     * Resets to the centred cover fit, or only sets the deferred flag before the view has a size;
     * imageSet must be set.
     */
    public void refreshImage() {
        if (getWidth() >= 1 && getHeight() >= 1) {

            shouldCallDelayedRefreshImage = false;

            resetMatrix();
            Bitmap previewImage = imageSet.getPreview();
            float transImageWidth = previewImage.getWidth();
            float transImageHeight = previewImage.getHeight();
            float width = imageAreaSize.width;
            float height = imageAreaSize.height;
            defaultZoomScale = Math.max(width / transImageWidth, height/transImageHeight);
            // Centres the image at scale 1 and then zooms around the area centre, which keeps it
            // centred; e.g. 1000 by 500 in 400 by 400 moves to (-300, -50), and zooming by 0.8
            // around (200, 200) gives a rect from (-200, 0) to (600, 400).
            moveTo((width - transImageWidth) / 2.0f, (height - transImageHeight) / 2.0f);
            zoomBy(defaultZoomScale);

            // First Fit
            invalidate();

        } else {

            shouldCallDelayedRefreshImage = true;

        }
    }

    public void resetFlip() {
        horizontalFlipped = false;
        verticalFlipped = false;
    }

    /**
     * A fresh identity matrix: offset 0 and scale 1.
     */
    public void resetMatrix() {
        imageMatrix = new Matrix();
    }

    public void resetOuterDegree() {
        outerDegree = 0.0f;
    }

    /**
     * Same reset as refreshImage without the deferred path: before layout it does nothing.
     */
    public void resetZoomScale() {
        if (getWidth() >= 1 && getHeight() >= 1) {
            resetMatrix();
            Bitmap previewImage = imageSet.getPreview();
            float transImageWidth = previewImage.getWidth();
            float transImageHeight = previewImage.getHeight();
            float width = imageAreaSize.width;
            float height = imageAreaSize.height;
            defaultZoomScale = Math.max(width / transImageWidth, height/transImageHeight);
            moveTo((width - transImageWidth) / 2.0f, (height - transImageHeight) / 2.0f);
            zoomBy(defaultZoomScale);
            invalidate();
        }
    }

    /**
     * Zooms first, about (0,0), because zooming shifts the offset, and moveTo then sets the exact
     * saved offset; defaultZoomScale must already match the new area.
     */
    public void restoreRelativeOffsetAndZoom() {
        zoomTo(getDefaultZoomScale() * savedRelativeZoomScale, new Point(0, 0));
        moveTo(imageAreaSize.width * savedRelativeOffset.x, imageAreaSize.height * savedRelativeOffset.y);
    }

    /**
     * Saves the offset as a fraction of the area and the zoom as a multiple of the cover scale;
     * e.g. an offset of -100 in a 400-wide area is saved as -0.25 and restores to -200 in an
     * 800-wide area.
     */
    public void saveRelativeOffsetAndZoom() {
        PointF offset = getOffset();
        float relativeOffsetX = offset.x / imageAreaSize.width;
        float relativeOffsetY = offset.y / imageAreaSize.height;
        savedRelativeOffset.set(relativeOffsetX, relativeOffsetY);
        savedRelativeZoomScale = getZoomScale() / getDefaultZoomScale();
    }

    public void setActionDelegate(CropImageViewActionDelegate actionDelegate) {
        this.actionDelegate = actionDelegate;
    }

    /**
     * Refreshes at once, or defers the refresh until the view has a size.
     */
    public void setImageSet(ImageSet imageSet) {
        this.imageSet = imageSet;

        refreshImage();
    }

    public void setInnerDegree(float innerDegree) {
        this.innerDegree = innerDegree;
    }

    /**
     * Sizes and places the view to the rect, then fits against the rect size directly, since
     * imageAreaSize updates only in onSizeChanged after layout.
     */
    public void setPosition(RectF rect) {
        float width = rect.width();
        float height = rect.height();

        LayoutParams thisLayoutParams = new LayoutParams((int) width, (int) height);
        float left = rect.left;
        float top = rect.top;

        setLayoutParams(thisLayoutParams);

        setX(left);
        setY(top);

        fitToBoundary((int)rect.width(), (int)rect.height());
    }

    public void setStitchDelegate(StitchDelegate stitchDelegate) {
        this.stitchDelegate = stitchDelegate;
    }

    /**
     * Centres the current bounding rect in the area at its present scale.
     */
    public void toCenter() {
        RectF boundingRect = getCurrentImageRect();
        float width = imageAreaSize.width;
        float height = imageAreaSize.height;
        moveTo((width - boundingRect.width()) / 2.0f, (height - boundingRect.height()) / 2.0f);
        invalidate();
    }

    /**
     * Flip changes take effect on the next draw; no redraw is requested here.
     */
    public void toggleHorizontalFlipped() {
        horizontalFlipped = !horizontalFlipped;
    }

    public void toggleVerticalFlipped() {
        verticalFlipped = !verticalFlipped;
    }

    /**
     * Zooms around the area centre and is ignored before the view has a size.
     */
    public void zoomBy(float scale) {
        if (getWidth() >= 1 && getHeight() >= 1) {
            zoomBy(scale, new Point((int) (imageAreaSize.width / 2.0f), (int) (imageAreaSize.height / 2.0f)));
        }
    }

    /**
     * Only upward zoom is capped: with a default of 0.8 the cap is 2.4, so a request of 1.5 from
     * scale 2.0 becomes 1.2. Shrinking is not limited here.
     */
    public void zoomBy(float scale, Point scalePoint) {
        float currentScale = getZoomScale();
        if (currentScale * scale > defaultZoomScale * maximumZoomScale) {
            scale = (defaultZoomScale * maximumZoomScale) / currentScale;
        }
        imageMatrix.postScale(scale, scale, scalePoint.x, scalePoint.y);
    }

    /**
     * Converts an absolute target scale into a ratio for zoomBy, so the same cap applies.
     */
    public void zoomTo(float scale, Point scalePoint) {
        float newScale = scale / getZoomScale();
        zoomBy(newScale, scalePoint);
    }
}
