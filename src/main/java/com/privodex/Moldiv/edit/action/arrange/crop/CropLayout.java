/*
 * Draws an interactive crop frame over an image shown inside this view and edits the crop with
 * touch. The crop is kept in image pixels in originalRect, and every change goes through
 * setOriginalRect, which maps it into view coordinates (targetRect) with the per-axis factor
 * targetRatio and the image's offset parentContentRect. init must run before drawing or touch
 * handling, because it builds the paints, the scale detector and the ratio state that the other
 * methods read. The owner feeds events to onTouchAction: a down picks the interior or a handle,
 * moves drag it, and pinches go through ScaleListener to scaleRect. The ratio tag decides whether
 * only corners are active and whether drags and pinches are re-fitted to a fixed aspect ratio by
 * clippingRect.
 */
package com.privodex.Moldiv.edit.action.arrange.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

public class CropLayout extends View {

    private final String TAG = "CropImageView";

    private final int DEFAULT_STROKE_WIDTH = 2;
    private final int DEFAULT_ALPHA = 100;

    private ScaleListener mScaleListener;

    private ScaleGestureDetector mScaleDetector;

    private Paint viewPaint;
    private Paint edgePaint;
    private Paint maskPaint;

    private Paint cropPaint;
    private Paint cropInsidePaint;
    private Paint cropOutsidePaint;
    private Paint sizePaint;

    private Drawable corner;
    private Drawable vertical;
    private Drawable horizontal;

    private Paint bitmapPaint;

    private boolean release = false;

    /**
     * Handle grabbed on ACTION_DOWN, or null when none was hit; the switches in dragEdgeTo,
     * clippingMinimumSize and clippingRect branch on it, and it is cleared on up, cancel and pinch
     * start.
     */
    private EdgePosition selectedEdge = null;

    /**
     * True when the down landed inside the crop's interior; dragAction checks it before
     * selectedEdge, so moving the whole rect wins.
     */
    private boolean isTouchedRect = false;
    private boolean isTouchDown = false;
    /**
     * Set only by onScaleBegin so that onDraw keeps the grid and size text visible during a pinch,
     * when no edge or interior is selected.
     */
    private boolean isMultiTouchDown = false;

    /**
     * Offset from the touch point to the center of the grabbed area, added back on every move so
     * the rect or handle keeps its distance from the finger instead of jumping under it.
     */
    private float startCenterX;
    private float startCenterY;

    /**
     * Crop size in image pixels when the pinch began; scaleRect multiplies it by the accumulated
     * pinch factor.
     */
    private float scaleStartWidth;
    private float scaleStartHeight;

    /**
     * Crop in image pixels, the value that drags, pinches and ratio fits change; targetRect is
     * always derived from it.
     */
    private Rect originalRect = new Rect();
    private AGSize originalSize = new AGSize();
    /**
     * Size of the displayed image in view pixels, taken from the content rect passed to init.
     */
    private AGSize previewSize = new AGSize();

    /**
     * Crop in this view's coordinates, used for drawing and for hit testing touches.
     */
    private RectF targetRect = new RectF();
    /**
     * View pixels per image pixel on each axis; a 2000-wide image shown 1000 wide gives 0.5.
     */
    private AGSizeF targetRatio = new AGSizeF();

    private RectF parentLayoutRect = new RectF();
    /**
     * Where the image sits inside this view; its left and top are added when mapping image pixels
     * to view pixels and subtracted when mapping back.
     */
    private RectF parentContentRect = new RectF();

    private int defaultOutsideStrokeWidth;
    private int defaultInsideStrokeWidth;

    /**
     * Half-extents of the handle areas, used both to draw the handle drawables and to hit test
     * them; setDefaultValues replaces these defaults.
     */
    private int edgeRectSmallSize = 15;
    private int edgeRectLargeSize = 30;

    /**
     * Stays false until init finishes, so onDraw draws nothing before the paints and drawables
     * exist.
     */
    private boolean isViewSet = false;

    /**
     * Starts at -1 so the first setSelectedCropRatio(0) from init is not skipped by its same-tag
     * check.
     */
    private int tag = -1;
    /**
     * Width-to-height proportion of the crop; (0, 0) is stored for the free tag.
     */
    private PointF cropRatio;
    /**
     * Pinch factor accumulated since onScaleBegin, relative to scaleStartWidth and
     * scaleStartHeight.
     */
    private float cropScale = 1.0f;

    private Context context;

    /**
     * Corner handles LT, RT, LB, RB and side-midpoint handles TC, LC, RC, BC, placed as
     * setTouchedBounds builds their hit rects.
     */
    private enum EdgePosition {
        LT,
        TC,
        RT,
        LC,
        RC,
        LB,
        BC,
        RB,
    }

    /**
     * Turns a pinch into a resize of the crop around its current center.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // getScaleFactor is the change since the previous scale event, so multiplying it into
            // cropScale gives the total since the pinch began.
            float scale = cropScale * detector.getScaleFactor();

            scaleRect(scale);

            invalidate();

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Drop any single-finger selection so the pinch does not also drag the rect or a
            // handle.
            selectedEdge = null;
            isTouchedRect = false;
            isTouchDown = true;
            isMultiTouchDown = true;

            startCenterX = startCenterY = 0;
            cropScale = 1.0f;

            scaleStartWidth = originalRect.width();
            scaleStartHeight = originalRect.height();

            // Keeps the start size non-zero so scaling from it can still produce a size.
            if (scaleStartWidth == 0) {
                scaleStartWidth = 1;
            }

            if (scaleStartHeight == 0) {
                scaleStartHeight = 1;
            }

            return true;
        }
    }

    public CropLayout(Context context) {
        super(context);

        this.context = context;

        setDefaultValues(context);

        // Rendering into its own layer lets the CLEAR mask in onDraw erase only this view's dim
        // fill, so the image below shows through the crop area.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Takes the image's rect inside this view and its pixel size, builds paints, drawables and the
     * scale detector, then starts in free ratio with the default square crop.
     */
    public void init(RectF parentLayout, RectF parentContent,
                     int originalSizeWidth, int originalSizeHeight) {

        this.parentLayoutRect.set(parentLayout);
        this.parentContentRect.set(parentContent);

        this.originalSize.set(originalSizeWidth, originalSizeHeight);
        this.previewSize.set((int) parentContent.width(), (int) parentContent.height());
        // Example: a 2000 by 1000 image shown in a 1000 by 500 content rect gives 0.5 on both
        // axes.
        this.targetRatio.set((float) this.previewSize.width / originalSize.width, (float) this.previewSize.height / originalSize.height);

        viewPaint = new Paint();
        viewPaint.setAntiAlias(true);
        viewPaint.setStyle(Paint.Style.FILL);
        viewPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        viewPaint.setColor(Color.BLACK);
        viewPaint.setAlpha(DEFAULT_ALPHA);

        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        edgePaint.setStyle(Paint.Style.FILL);
        edgePaint.setColor(Color.WHITE);

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cropPaint = new Paint();
        cropPaint.setAntiAlias(true);
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        cropPaint.setColor(Color.WHITE);

        cropInsidePaint = new Paint();
        cropInsidePaint.setAntiAlias(true);
        cropInsidePaint.setStyle(Paint.Style.STROKE);
        // defaultInsideStrokeWidth and defaultOutsideStrokeWidth come from setDefaultValues, which
        // the constructor calls before init can run.
        cropInsidePaint.setStrokeWidth(defaultInsideStrokeWidth);
        cropInsidePaint.setColor(Color.WHITE);

        cropOutsidePaint = new Paint();
        cropOutsidePaint.setAntiAlias(true);
        cropOutsidePaint.setStyle(Paint.Style.STROKE);
        cropOutsidePaint.setStrokeWidth(defaultOutsideStrokeWidth);
        cropOutsidePaint.setColor(Color.WHITE);

        sizePaint = new Paint();
        sizePaint.setAntiAlias(true);

        float textSize = (int) context.getResources().getDimension(R.dimen.adjust_crop_value_text_size );
        // Converting from COMPLEX_UNIT_PX returns the value unchanged, so the size is the
        // dimension's pixel value truncated to an integer.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, context.getResources().getDisplayMetrics());
        sizePaint.setTextSize(textSize);
        sizePaint.setColor(Color.WHITE);

        // One corner drawable is reused for all four corners, vertical for the left and right side
        // handles and horizontal for the top and bottom ones.
        corner = GlobalResource.getDrawable("crop_button_corner");
        vertical = GlobalResource.getDrawable("crop_button_vertical");
        horizontal = GlobalResource.getDrawable("crop_button_horizon");

        bitmapPaint = new Paint();

        mScaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);

        this.isViewSet = true;

        // Order matters: this allocates cropRatio, which getLimitSize needs, before
        // setDefaultCropRect sets the first originalRect.
        setSelectedCropRatio(0);
        setDefaultCropRect();
        invalidate();

    }

    /**
     * Reads handle and stroke sizes from dimensions; handle sizes are halved because the handle
     * rects extend that far on each side of their anchor point.
     */
    public void setDefaultValues(Context context) {

        defaultOutsideStrokeWidth = (int) context.getResources().getDimension(R.dimen.adjust_crop_outside_stroke_width);
        defaultInsideStrokeWidth = (int) context.getResources().getDimension(R.dimen.adjust_crop_inside_stroke_width);
        edgeRectSmallSize = (int) context.getResources().getDimension(R.dimen.adjust_crop_button_edge_short) / 2;
        edgeRectLargeSize = (int) context.getResources().getDimension(R.dimen.adjust_crop_button_edge_long) / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isViewSet == false) {
            return;
        }

        canvas.save();
        // Dims the whole view with half-opaque black, then the CLEAR paint wipes the crop area
        // back to transparent.
        canvas.drawColor(Color.argb(127, 0, 0, 0));
        canvas.drawRect(targetRect, maskPaint);
        canvas.restore();

        canvas.save(); {

            float originalStrokeSize = cropOutsidePaint.getStrokeWidth();
            cropOutsidePaint.setStrokeWidth(cropOutsidePaint.getStrokeWidth());
            canvas.drawRect(targetRect, cropOutsidePaint);
            cropOutsidePaint.setStrokeWidth(originalStrokeSize);

            // Point
            drawEdgePoint(canvas, 1.0f);

            // The grid and the size label appear only while a touch is actively moving something;
            // a down that hit neither the interior nor a handle shows only the frame and handles.
            if (isTouchDown && (selectedEdge != null || isTouchedRect || isMultiTouchDown) ) {

                // GridLine
                drawGridLine(canvas, 1.0f);
                drawSizeText(canvas, 1.0f);
            }
        }
        canvas.restore();

    }

    /**
     * Entry point for the owner's touch events; it always consumes the event. While a pinch is in
     * progress, events go only to the scale detector, apart from resetting the touch state on up.
     */
    public boolean onTouchAction(View view, MotionEvent event) {

        if (mScaleDetector.isInProgress()) {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                selectedEdge = null;
                isTouchedRect = false;
                isTouchDown = false;
                isMultiTouchDown = false;
                startCenterX = startCenterY = 0;

                invalidate();
            }

            mScaleDetector.onTouchEvent(event);

            return true;

        } else {

            float posX = event.getX();
            float posY = event.getY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    isTouchDown = true;
                    setTouchedBounds(posX, posY);

                    break;
                }

                // Returns early so the detector is fed once for this event rather than again
                // below.
                case MotionEvent.ACTION_MOVE: {

                    dragAction(posX, posY);
                    invalidate();

                    mScaleDetector.onTouchEvent(event);

                    return true;
                }

                // Falls through to the cancel case, so up and cancel share the same reset.
                case MotionEvent.ACTION_UP: {
                }

                case MotionEvent.ACTION_CANCEL: {

                    selectedEdge = null;
                    isTouchedRect = false;
                    isTouchDown = false;
                    isMultiTouchDown = false;
                    startCenterX = startCenterY = 0;

                    invalidate();

                    break;
                }
            }

            // Down, up and cancel events also reach the detector here, since it needs the whole
            // event stream to recognise a pinch.
            mScaleDetector.onTouchEvent(event);

            return true;
        }
    }

    /**
     * Hit tests a down point against the interior and the handles and records what was hit plus
     * the offset used by later moves. The interior is checked first, then corners, then side
     * handles, and side handles only count in free ratio, matching what drawEdgePoint shows.
     */
    private void setTouchedBounds(float x, float y) {

        int edgePointSize = edgeRectSmallSize;

        // Layout: [0] left, [1] top, [2] right, [3] bottom, [4] center x, [5] center y.
        float points[] = {
                targetRect.left, targetRect.top,
                targetRect.right, targetRect.bottom,
                targetRect.centerX(), targetRect.centerY(),
        };

        Rect LTEdgeRect = new Rect((int) (points[0] - edgeRectSmallSize), (int) (points[1] - edgeRectSmallSize), (int) (points[0] + edgeRectSmallSize), (int) (points[1] + edgeRectSmallSize));
        Rect LCEdgeRect = new Rect((int) (points[0] - edgeRectSmallSize), (int) (points[5] - edgeRectLargeSize), (int) (points[0] + edgeRectSmallSize), (int) (points[5] + edgeRectLargeSize));
        Rect LBEdgeRect = new Rect((int) (points[0] - edgeRectSmallSize), (int) (points[3] - edgeRectSmallSize), (int) (points[0] + edgeRectSmallSize), (int) (points[3] + edgeRectSmallSize));

        Rect TCEdgeRect = new Rect((int) (points[4] - edgeRectLargeSize), (int) (points[1] - edgeRectSmallSize), (int) (points[4] + edgeRectLargeSize), (int) (points[1] + edgeRectSmallSize));

        Rect RTEdgeRect = new Rect((int) (points[2] - edgeRectSmallSize), (int) (points[1] - edgeRectSmallSize), (int) (points[2] + edgeRectSmallSize), (int) (points[1] + edgeRectSmallSize));
        Rect RCEdgeRect = new Rect((int) (points[2] - edgeRectSmallSize), (int) (points[5] - edgeRectLargeSize), (int) (points[2] + edgeRectSmallSize), (int) (points[5] + edgeRectLargeSize));
        Rect RBEdgeRect = new Rect((int) (points[2] - edgeRectSmallSize), (int) (points[3] - edgeRectSmallSize), (int) (points[2] + edgeRectSmallSize), (int) (points[3] + edgeRectSmallSize));

        Rect BCEdgeRect = new Rect((int) (points[4] - edgeRectLargeSize), (int) (points[3] - edgeRectSmallSize), (int) (points[4] + edgeRectLargeSize), (int) (points[3] + edgeRectSmallSize));

        RectF selectedRect;

        // The interior is inset by only half of edgeRectSmallSize, so the inner part of a corner's
        // hit square is claimed by the interior before the corner checks run.
        Rect rectEdgeRect = new Rect((int) points[0] + edgePointSize / 2, (int) points[1] + edgePointSize / 2, (int) points[2] - edgePointSize / 2, (int) points[3] - edgePointSize / 2);

        // When nothing is hit, the offset is taken from the whole rect, but dragAction then does
        // nothing because neither flag is set.
        selectedRect = new RectF(targetRect);

        if (rectEdgeRect.contains((int) x, (int) y)) {

            isTouchedRect = true;
            selectedRect.set(rectEdgeRect);

        } else if (LTEdgeRect.contains((int) x, (int) y)) {

            selectedEdge = EdgePosition.LT;
            selectedRect.set(LTEdgeRect);

        } else if (LBEdgeRect.contains((int) x, (int) y)) {

            selectedEdge = EdgePosition.LB;
            selectedRect.set(LBEdgeRect);

        } else if (RTEdgeRect.contains((int) x, (int) y)) {

            selectedEdge = EdgePosition.RT;
            selectedRect.set(RTEdgeRect);

        } else if (RBEdgeRect.contains((int) x, (int) y)) {

            selectedEdge = EdgePosition.RB;
            selectedRect.set(RBEdgeRect);

        } else if (isFreeRatio() && RCEdgeRect.contains((int) x, (int) y)) {

            selectedEdge = EdgePosition.RC;
            selectedRect.set(RCEdgeRect);

        } else if (isFreeRatio() && LCEdgeRect.contains((int) x, (int) y)) {

            selectedEdge = EdgePosition.LC;
            selectedRect.set(LCEdgeRect);

        } else if (isFreeRatio() && TCEdgeRect.contains((int) x, (int) y)) {

            selectedEdge = EdgePosition.TC;
            selectedRect.set(TCEdgeRect);

        } else if (isFreeRatio() && BCEdgeRect.contains((int) x, (int) y)) {

            selectedEdge = EdgePosition.BC;
            selectedRect.set(BCEdgeRect);
        }

        // Example: handle center (100, 200) and touch (104, 197) give offset (-4, 3); a later move
        // to (150, 250) drags to (146, 253).
        startCenterX = selectedRect.centerX() - x;
        startCenterY = selectedRect.centerY() - y;
    }

    /**
     * Routes a move either to translating the whole crop or to moving the grabbed handle, in both
     * cases at the finger position plus the stored offset.
     */
    private void dragAction(float x, float y) {

        if (isTouchedRect) {

            dragRectTo(x + startCenterX, y + startCenterY);

        } else if (!isTouchedRect && selectedEdge != null) {

            dragEdgeTo(x + startCenterX, y + startCenterY);
        }
    }

    /**
     * Draws the handle drawables around targetRect; scale shrinks their size, and onDraw passes
     * 1.0.
     */
    private void drawEdgePoint(Canvas canvas, float scale) {

        float left = targetRect.left;
        float top = targetRect.top;
        float right = targetRect.right;
        float bottom = targetRect.bottom;

        float halfWidth = targetRect.width() / 2;
        float halfHeight = targetRect.height() / 2;

        float edgeSmallSize = edgeRectSmallSize / scale;
        float edgeLargeSize = edgeRectLargeSize / scale;

        // Corner edge
        corner.setBounds((int) (left - edgeSmallSize), (int) (top - edgeSmallSize), (int) (left + edgeSmallSize), (int) (top + edgeSmallSize));
        corner.draw(canvas);

        corner.setBounds((int) (right - edgeSmallSize), (int) (top - edgeSmallSize), (int) (right + edgeSmallSize), (int) (top + edgeSmallSize));
        corner.draw(canvas);

        corner.setBounds((int) (left - edgeSmallSize), (int) (bottom - edgeSmallSize), (int) (left + edgeSmallSize), (int) (bottom + edgeSmallSize));
        corner.draw(canvas);

        corner.setBounds((int) (right - edgeSmallSize), (int) (bottom - edgeSmallSize), (int) (right + edgeSmallSize), (int) (bottom + edgeSmallSize));
        corner.draw(canvas);

        // Side handles are drawn only in free ratio, because fixed ratios allow resizing from
        // corners alone.
        if (isFreeRatio()) {

            // Side centre handles
            vertical.setBounds((int) (left - edgeSmallSize), (int) (top + halfHeight - edgeLargeSize), (int) (left + edgeSmallSize), (int) (top + halfHeight + edgeLargeSize));
            vertical.draw(canvas);

            vertical.setBounds((int) (right - edgeSmallSize), (int) (top + halfHeight - edgeLargeSize), (int) (right + edgeSmallSize), (int) (top + halfHeight + edgeLargeSize));
            vertical.draw(canvas);

            horizontal.setBounds((int) (left + halfWidth - edgeLargeSize), (int) (top - edgeSmallSize), (int) (left + halfWidth + edgeLargeSize), (int) (top + edgeSmallSize));
            horizontal.draw(canvas);

            horizontal.setBounds((int) (left + halfWidth - edgeLargeSize), (int) (bottom - edgeSmallSize), (int) (left + halfWidth + edgeLargeSize), (int) (bottom + edgeSmallSize));
            horizontal.draw(canvas);
        }
    }

    /**
     * Draws the two vertical and two horizontal lines that split the crop into thirds; the stroke
     * is divided by scale and restored afterwards so the shared paint keeps its width.
     */
    private void drawGridLine(Canvas canvas, float scale) {

        float widthTemp = targetRect.width();
        float heightTemp = targetRect.height();

        float left = targetRect.left;
        float top = targetRect.top;
        float right = targetRect.right;
        float bottom = targetRect.bottom;

        float originalStrokeSize = cropInsidePaint.getStrokeWidth();
        cropInsidePaint.setStrokeWidth(cropInsidePaint.getStrokeWidth() / scale);

        canvas.drawLine(left + widthTemp * 0.3333f, top, left + widthTemp * 0.3333f, bottom, cropInsidePaint);
        canvas.drawLine(left + widthTemp * 0.6666f, top, left + widthTemp * 0.6666f, bottom, cropInsidePaint);

        canvas.drawLine(left, top + heightTemp * 0.3333f, right, top + heightTemp * 0.3333f, cropInsidePaint);
        canvas.drawLine(left, top + heightTemp * 0.6666f, right, top + heightTemp * 0.6666f, cropInsidePaint);

        cropInsidePaint.setStrokeWidth(originalStrokeSize);
    }

    /**
     * Shows the crop's size in image pixels, such as 900x600, centered inside the crop; the text
     * size is temporarily divided by scale and restored after drawing.
     */
    private void drawSizeText(Canvas canvas, float scale) {

        int widthTemp = originalRect.width();
        int heightTemp = originalRect.height();

        float textSize = sizePaint.getTextSize();
        sizePaint.setTextSize(textSize / scale);

        String text = widthTemp + "x" + heightTemp;

        Rect bounds = new Rect();
        sizePaint.getTextBounds(text, 0, text.length(), bounds);

        // The black shadow stays set on sizePaint for later draws as well.
        sizePaint.setShadowLayer(1.5f / scale, 0, 0, Color.BLACK);

        canvas.drawText(text, targetRect.centerX() - bounds.width() / 2, targetRect.centerY() + bounds.height() / 2, sizePaint);
        sizePaint.setTextSize(textSize);

    }

    /**
     * Maps image pixels to view pixels; e.g. originalRect.left 400, ratio 0.5 and content left 20
     * give 220.
     */
    private RectF getTargetRectFromOriginalRect() {

        RectF rect = new RectF();

        rect.left = originalRect.left * targetRatio.width + this.parentContentRect.left;
        rect.top = originalRect.top * targetRatio.height + this.parentContentRect.top;
        rect.right = originalRect.right * targetRatio.width + this.parentContentRect.left;
        rect.bottom = originalRect.bottom * targetRatio.height + this.parentContentRect.top;

        return rect;
    }

    private void refreshTargetRectFromOriginalRect() {

        targetRect.set(getTargetRectFromOriginalRect());
    }

    /**
     * Each update of originalRect goes through one of these two setters, which keeps targetRect in
     * step for drawing and hit testing.
     */
    private void setOriginalRect(Rect rect) {

        originalRect.set(rect);
        refreshTargetRectFromOriginalRect();
    }

    private void setOriginalRect(int left, int top, int right, int bottom) {

        originalRect.set(left, top, right, bottom);
        refreshTargetRectFromOriginalRect();
    }

    /**
     * Moves the crop so its center is at a view point, converting the point to image pixels and
     * keeping the current width and height.
     */
    private void dragRectTo(float x, float y) {

        float posX = (x - parentContentRect.left) / targetRatio.width;
        float posY = (y - parentContentRect.top) / targetRatio.height;

        int widthTemp = originalRect.width();
        int heightTemp = originalRect.height();

        float leftTemp = posX - widthTemp / 2.0f;
        float topTemp = posY - heightTemp / 2.0f;
        float rightTemp = posX + widthTemp / 2.0f;
        float bottomTemp = posY + heightTemp / 2.0f;

        // Clamping shifts the rect back inside the image instead of shrinking it, so dragging
        // never changes the crop size; e.g. width 400 and center x 150 give left -50, so it
        // becomes 0 to 400.
        if (leftTemp < 0) {
            leftTemp = 0;
            rightTemp = leftTemp + widthTemp;

        }else if(rightTemp > originalSize.width) {
            rightTemp = originalSize.width;
            leftTemp = rightTemp - widthTemp;
        }

        if (topTemp < 0) {
            topTemp = 0;
            bottomTemp = topTemp + heightTemp;

        }else if(bottomTemp > originalSize.height) {
            bottomTemp = originalSize.height;
            topTemp = bottomTemp - heightTemp;
        }

        setOriginalRect((int) leftTemp, (int) topTemp, (int) rightTemp, (int) bottomTemp);
    }

    /**
     * Moves the grabbed handle to a view point: the point is converted to image pixels, clamped to
     * the image, held at the minimum size, written into the edges that handle owns, and re-fitted
     * to the ratio if one is set.
     */
    private void dragEdgeTo(float x, float y) {

        float posX = (x - parentContentRect.left) / targetRatio.width;
        float posY = (y - parentContentRect.top) / targetRatio.height;

        // Starts from the current crop so the edges the handle does not own stay where they are.
        RectF cropRect = new RectF(originalRect);

        if (posX < 0) {
            posX = 0;

        }else if (posX > originalSize.width) {
            posX = originalSize.width;
        }

        if (posY < 0) {
            posY = 0;

        }else if (posY > originalSize.height) {
            posY = originalSize.height;
        }

        // Example for RB with left 100 and a minimum width of 100: dragging to x 150 yields x 200,
        // so the crop stays at least 100 wide.
        Point point = clippingMinimumSize((int) posX, (int) posY, cropRect);

        posX = point.x;
        posY = point.y;

        switch (selectedEdge) {

            case LT: {
                cropRect.left = posX;
                cropRect.top = posY;
                break;
            }

            case TC: {
                cropRect.top = posY;
                break;
            }

            case RT: {
                cropRect.right = posX;
                cropRect.top = posY;
                break;
            }
            case LC: {
                cropRect.left = posX;
                break;
            }

            case RC: {
                cropRect.right = posX;
                break;
            }

            case LB: {
                cropRect.left = posX;
                cropRect.bottom = posY;
                break;
            }

            case BC: {
                cropRect.bottom = posY;
                break;
            }

            case RB: {
                cropRect.right = posX;
                cropRect.bottom = posY;
                break;
            }
        }

        if (isFreeRatio() == false) {
            // Fits the ratio by moving the edge on the dragged side, keeping the opposite edge
            // fixed.
            cropRect = clippingRect(cropRatio, cropRect, false);
        }

        setOriginalRect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /**
     * Pushes the proposed handle position away from the opposite edge until the crop keeps at
     * least getLimitSize; e.g. LT with right 500, minimum width 100 and x 450 returns x 400. Axes
     * a handle does not move are returned unchanged.
     */
    private Point clippingMinimumSize(int x, int y, RectF rectF) {

        int newX = x;
        int newY = y;

        AGSizeF limitSize = getLimitSize();

        float sizeWidth = limitSize.width;
        float sizeHeight = limitSize.height;

        switch (selectedEdge) {
            case LT: {

                if (sizeWidth > rectF.right - x) {
                    newX = (int) (rectF.right - sizeWidth);
                }

                if (sizeHeight > rectF.bottom - y) {
                    newY = (int) (rectF.bottom - sizeHeight);
                }

                break;
            }

            case TC: {

                if (sizeHeight > rectF.bottom - y) {
                    newY = (int) (rectF.bottom - sizeHeight);
                }

                break;
            }

            case RT: {


                if (sizeWidth > x - rectF.left) {
                    newX = (int) (rectF.left + sizeWidth);
                }

                if (sizeHeight > rectF.bottom - y) {
                    newY = (int) (rectF.bottom - sizeHeight);
                }

                break;
            }

            case LC: {


                if (sizeWidth > rectF.right - x) {
                    newX = (int) (rectF.right - sizeWidth);
                }

                break;
            }

            case RC: {


                if (sizeWidth > x - rectF.left) {
                    newX = (int) (rectF.left + sizeWidth);
                }

                break;
            }

            case LB: {


                if (sizeWidth > rectF.right - x) {
                    newX = (int) (rectF.right - sizeWidth);
                }

                if (sizeHeight > y - rectF.top) {
                    newY = (int) (rectF.top + sizeHeight);
                }

                break;
            }

            case BC: {


                if (sizeHeight > y - rectF.top) {
                    newY = (int) (rectF.top + sizeHeight);
                }

                break;
            }

            case RB: {


                if (sizeWidth > x - rectF.left) {
                    newX = (int) (rectF.left + sizeWidth);
                }

                if (sizeHeight > y - rectF.top) {
                    newY = (int) (rectF.top + sizeHeight);
                }

                break;
            }

            default:
                break;
            }

        return new Point(newX, newY);
    }

    /**
     * Crop in view pixels, relative to the top-left corner of the displayed image rather than of
     * this view.
     */
    public RectF getCropRect() {

        RectF rect = new RectF(targetRect);

        rect.offset(-this.parentContentRect.left, -this.parentContentRect.top);

        return rect;
    }

    /**
     * Returns a new Rect, so callers cannot change the stored crop through it.
     */
    public Rect getOriginalRect() {
        return new Rect(originalRect);
    }

    /**
     * Minimum crop size used by dragging, pinching and ratio fitting. The longer side is 20 view
     * pixels converted to image pixels; e.g. a ratio of 0.2 gives 100. cropRatio must already be set,
     * which init does through setSelectedCropRatio(0).
     */
    public AGSizeF getLimitSize() {

        AGSizeF size = new AGSizeF();

        // Free ratio gets a square minimum of 20 view pixels measured on the vertical scale.
        if (cropRatio.x != 0) {

            if (cropRatio.x > cropRatio.y) {

                // Example: ratio 3:2 with targetRatio.width 0.5 gives 40 by about 26.7 image
                // pixels.
                size.width = (float) 20 / targetRatio.width;
                size.height = size.width * cropRatio.y / cropRatio.x;

            } else {

                size.height = (float) 20 / targetRatio.height;
                size.width = size.height * cropRatio.x / cropRatio.y;
            }

        } else {

            size.width = (float) 20 / targetRatio.height;
            size.height = size.width;
        }

        return size;
    }

    /**
     * Selects an aspect ratio by tag: 0 is free, 1 to 10 are fixed proportions and 11 uses the
     * image's own proportions. Selecting the current tag again does nothing; any other fixed ratio
     * re-fits the current crop through setCropRatio.
     */
    public void setSelectedCropRatio(int tag) {

        if (this.tag == tag) {
            return;
        }

        // Created on the first call, which init makes, so getLimitSize can read it afterwards.
        if (cropRatio == null) {
            cropRatio = new PointF();
        }

        this.tag = tag;

        switch (tag) {

            case 1: {
                cropRatio.set(1, 1);
                break;
            }

            case 2: {
                cropRatio.set(2, 3);
                break;
            }

            case 3: {
                cropRatio.set(3, 2);
                break;
            }

            case 4: {
                cropRatio.set(3, 4);
                break;
            }

            case 5: {
                cropRatio.set(4, 3);
                break;
            }

            case 6: {
                cropRatio.set(4, 5);
                break;
            }

            case 7: {
                cropRatio.set(9, 16);
                break;
            }

            case 8: {
                cropRatio.set(16, 9);
                break;
            }

            case 9: {
                cropRatio.set(1, 1.618f);
                break;
            }

            case 10: {
                cropRatio.set(1.618f, 1);
                break;
            }

            case 11: {
                cropRatio.set(originalSize.width, originalSize.height);
                break;
            }

            case 0: {
                cropRatio.set(0, 0);
                break;
            }

            default: {
                break;
            }
        }

        if (isFreeRatio() == false) {
            setCropRatio();
        }

        invalidate();
    }

    /**
     * Trims a rect to cropRatio and returns the same object, changed. A rect taller than the ratio
     * loses height, otherwise it loses width. With isCenter false, the edge on the dragged
     * corner's side moves and the opposite edge stays; with isCenter true, both sides are trimmed
     * evenly around the center.
     */
    private RectF clippingRect(PointF cropRatio, RectF inputRect, boolean isCenter) {

        if (isFreeRatio()) {
            return inputRect;
        }

        // Example: a 300 by 400 rect with ratio 1:1 has 1.33 > 1, so its height becomes 300; for
        // LT, top becomes bottom minus 300.
        if (inputRect.height() / inputRect.width() > cropRatio.y / cropRatio.x) {

            float sizeWidth = inputRect.width();
            float sizeHeight = sizeWidth * cropRatio.y / cropRatio.x;

            if (!isCenter) {

                switch (selectedEdge) {

                    case LT:
                    case RT: {
                        inputRect.top = inputRect.bottom - sizeHeight;
                        break;
                    }

                    case LB:
                    case RB: {
                        inputRect.bottom = inputRect.top + sizeHeight;
                        break;
                    }
                }

                return inputRect;
            }

            float center = inputRect.centerY();

            inputRect.top = center - sizeHeight / 2;
            inputRect.bottom = center + sizeHeight / 2;

        } else {

            float sizeHeight = inputRect.height();
            float sizeWidth = sizeHeight * cropRatio.x / cropRatio.y;

            if (!isCenter) {

                switch (selectedEdge) {

                    case LT:
                    case LB: {
                        inputRect.left = inputRect.right - sizeWidth;
                        break;
                    }

                    case RT:
                    case RB: {
                        inputRect.right = inputRect.left + sizeWidth;
                        break;
                    }
                }

                return inputRect;
            }

            float center = inputRect.centerX();

            inputRect.left = center - sizeWidth / 2;
            inputRect.right = center + sizeWidth / 2;
        }

        return inputRect;
    }

    /**
     * Sets the crop to the pinch-start size times scale, centered on the current crop, then
     * enforces the minimum size, the image bounds and the ratio; e.g. a start width of 400 and
     * scale 1.5 give 600.
     */
    private void scaleRect(float scale) {

        int rectWidth = (int) (scaleStartWidth * scale);
        int rectHeight = (int) (scaleStartHeight * scale);

        int centerX = originalRect.centerX();
        int centerY = originalRect.centerY();

        AGSizeF limitSize = getLimitSize();

        if (rectWidth < limitSize.width) {
            rectWidth = (int) limitSize.width;
        }

        if (rectHeight < limitSize.height) {
            rectHeight = (int) limitSize.height;
        }

        RectF inputRect = new RectF(centerX - rectWidth / 2, centerY - rectHeight / 2, centerX + rectWidth / 2, centerY + rectHeight / 2);

        // Bounds are clipped rather than shifted, so near an image edge the rect shrinks and may
        // lose its proportions until clippingRect restores them.
        if (inputRect.left < 0) {
            inputRect.left = 0;
        }

        if (inputRect.right > originalSize.width) {
            inputRect.right = originalSize.width;
        }

        if (inputRect.top < 0) {
            inputRect.top = 0;
        }

        if (inputRect.bottom > originalSize.height) {
            inputRect.bottom = originalSize.height;
        }

        if (isFreeRatio() == false) {
            inputRect = clippingRect(cropRatio, inputRect, true);
        }

        // When the result fills the whole image, cropScale keeps its previous value, so continued
        // spreading does not keep raising the factor.
        if (inputRect.width() != originalSize.width || inputRect.height() != originalSize.height) {
            cropScale = scale;
        }

        setOriginalRect((int) inputRect.left, (int) inputRect.top, (int) inputRect.right, (int) inputRect.bottom);
    }

    /**
     * Only tag 0 counts as free; any other tag is treated as a fixed ratio.
     */
    public boolean isFreeRatio() {
        return tag == 0;
    }

    public int getSelectedCropRatioTag() {
        return tag;
    }

    /**
     * Fits the crop to cropRatio around the current crop's center, starting from its longer side
     * and shrinking by 10% per pass until the rect lies strictly inside the band from 10% to 90%
     * of the image on both axes.
     */
    private void setCropRatio() {

        if ((cropRatio.x == 0 && cropRatio.y == 0)) {
            return;
        }

        float centerX = originalRect.centerX();
        float centerY = originalRect.centerY();

        float fitBoundWidth, fitBoundHeight;

        // Example: a current crop of 800 by 600 with ratio 3:4 starts at width 800 and height
        // about 1066.7.
        if (originalRect.width() > originalRect.height()) {

            fitBoundWidth = originalRect.width();
            fitBoundHeight = fitBoundWidth * cropRatio.y / cropRatio.x;

        } else {

            fitBoundHeight = originalRect.height();
            fitBoundWidth = fitBoundHeight * cropRatio.x / cropRatio.y;
        }

        AGSizeF limitSize = getLimitSize();

        // Shrink the fitted bounds until they lie inside the 10%..90% band of the image
        while (true) {

            // If shrinking went below the minimum size, the fit restarts from the current rect's
            // size, centred on the image.
            if (fitBoundWidth < limitSize.width || fitBoundHeight < limitSize.height) {

                centerX = originalSize.width / 2.0f;
                centerY = originalSize.height / 2.0f;

                if (originalRect.width() > originalRect.height()) {

                    fitBoundWidth = originalRect.width();
                    fitBoundHeight = fitBoundWidth * cropRatio.y / cropRatio.x;

                } else {

                    fitBoundHeight = originalRect.height();
                    fitBoundWidth = fitBoundHeight * cropRatio.x / cropRatio.y;
                }
            }

            float top = centerY - fitBoundHeight / 2;
            float bottom = centerY + fitBoundHeight / 2;

            // Example on an image 1000 high: a 900-high fit centered at 500 has top 50, too low,
            // so it becomes 810 (top 95), then 729 (top 135.5, bottom 864.5), which passes.
            if (top + fitBoundHeight >= originalSize.height * 0.9f || top <= originalSize.height * 0.1f) {

                fitBoundHeight *= 0.9f;
                fitBoundWidth *= 0.9f;

                continue;
            }

            float left = centerX - fitBoundWidth / 2;
            float right = centerX + fitBoundWidth / 2;

            if (left + fitBoundWidth >= originalSize.width * 0.9f || left <= originalSize.width * 0.1f) {

                fitBoundWidth *= 0.9f;
                fitBoundHeight *= 0.9f;

                continue;
            }

            // left and right are computed only after the vertical check passes, so both use the
            // final fitted size.
            setOriginalRect((int) left, (int) top, (int) right, (int) bottom);
            return;
        }
    }

    /**
     * Sets a centered square crop with side 0.9 times originalSize.min(); e.g. a value of 1000 on
     * a 2000 by 1000 image gives 550, 50 to 1450, 950.
     */
    private void setDefaultCropRect() {

        float bound = originalSize.min() * 0.9f;

        int left = (int) (originalSize.width / 2.0f - bound / 2);
        int top = (int) (originalSize.height / 2.0f - bound / 2);
        int right = (int) (originalSize.width / 2.0f + bound / 2);
        int bottom = (int) (originalSize.height / 2.0f + bound / 2);

        setOriginalRect(left, top, right, bottom);

        invalidate();
    }
}
