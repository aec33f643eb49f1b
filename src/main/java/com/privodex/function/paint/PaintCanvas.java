/*
 * A canvas view that hosts a zoom layout holding a background image view with a content image view
 * stacked above it. It listens to the zoom layout's touch events, converts each position into a
 * ratio of the displayed content rectangle, and reports one stroke at a time to its listener as
 * begin, move and finalize. Callers must construct it, call initImageZoomViews, and set the
 * listener before touches arrive or bitmaps are set. The zoom layout class can be swapped for all
 * instances through a static registration that is instantiated by reflection.
 */
package com.privodex.function.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.zoom.ZoomLayout;
import com.privodex.ui.zoom.listener.OnZoomLayoutTouchListener;

import java.lang.reflect.Constructor;

public class PaintCanvas extends ConstraintLayout implements OnZoomLayoutTouchListener {

    public static String TAG = "PaintCanvas";

    public interface OnPaintCanvasListener {
        void onPaintCanvasWhenTouchBegan(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF touchedPoint);
        void onPaintCanvasWhenTouchMoved(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF touchedPoint);
        void onPaintCanvasWhenTouchFinalized(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF touchedPoint, boolean wasCanceled);
    }

    /**
     * Called without a null check for every tracked touch, so it must be set before the first
     * touch reaches the canvas.
     */
    public OnPaintCanvasListener onPaintCanvasListener;

    public void setOnPaintCanvasListener(OnPaintCanvasListener onPaintCanvasListener) {
        this.onPaintCanvasListener = onPaintCanvasListener;
    }

    // zoomLayout
    public static Class staticZoomLayoutClass;
    /**
     * Stays null until initImageZoomViews creates it, and the bitmap setters and touch handler all
     * use it.
     */
    public ZoomLayout zoomLayout;

    // backgroundImageView
    public ImageView backgroundImageView;
    private boolean isFirstSetBitmapBackground = true;

    // contentImageView
    public ImageView contentImageView;
    private boolean isFirstSetBitmapContent = true;

    // tracking
    public MotionEvent trackingMotionEvent;

    // constructor

    private Context context;
    /**
     * Only its width and height are used, to size the zoom layout.
     */
    private Rect imageViewBounds;

    public PaintCanvas(Context context, Rect rect) {
        super(context);

        this.context = context;
        this.imageViewBounds = rect;
    }

    /**
     * Static, so the registered class applies to every canvas created afterwards in the process.
     */
    public static void registerZoomLayoutClass(Class zoomLayoutClass) {
        staticZoomLayoutClass = zoomLayoutClass;
    }

    // MARK: - init

    public static ZoomLayout getImageZoomLayout(Context context) {

        if (staticZoomLayoutClass != null) {
            try {
                // The class needs a public constructor taking a Context and must be a ZoomLayout;
                // any failure, including a thrown constructor or a failed cast, prints the stack
                // trace and falls through to a plain ZoomLayout.
                Constructor<?> ctor = staticZoomLayoutClass.getConstructor(Context.class);
                return (ZoomLayout) ctor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new ZoomLayout(context);
    }

    public void initImageZoomViews() {

        zoomLayout = getImageZoomLayout(context);
        zoomLayout.setSingleTouchEnabled(false);
        // Routes the zoom layout's touches to onZoomLayoutTouchEvent on this canvas.
        zoomLayout.addTouchListener(this);
        zoomLayout.setLayoutParams(ConstraintLayoutHelper.getParentSideParams(imageViewBounds.width(), imageViewBounds.height(), 4369));
        addView(zoomLayout);

        {
            // backgroundImageView
            backgroundImageView = new ImageView(context);
            backgroundImageView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
            zoomLayout.contentLayout.addView(backgroundImageView);

            // contentImageView
            contentImageView = new ImageView(context);
            contentImageView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
            // Added after the background view, so it draws on top of it within the zoom layout's
            // content.
            zoomLayout.contentLayout.addView(contentImageView);
        }
    }

    // listener
    @Override
    public void onZoomLayoutTouchEvent(MotionEvent motionEvent) {

        // Positions become ratios of the content rectangle: with left 100 and width 800, a touch
        // at x 500 gives 400 / 800 = 0.5. Touches outside the content give values below 0 or above
        // 1.
        RectF imageRect = zoomLayout.getContentParentRect();
        float touchX = motionEvent.getX() - imageRect.left;
        float touchY = motionEvent.getY() - imageRect.top;
        float touchXRatio = touchX / imageRect.width();
        float touchYRatio = touchY / imageRect.height();

        // ANDing the raw action with its masked form leaves just the masked action, so
        // pointer-index bits are dropped and ACTION_POINTER_DOWN matches whichever extra finger
        // went down.
        switch (motionEvent.getAction() & motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down with no stroke in progress starts one, and the stored event is what
                // marks a stroke as being tracked.
                if (trackingMotionEvent == null) {
                    trackingMotionEvent = motionEvent;
                    onPaintCanvasListener.onPaintCanvasWhenTouchBegan(this, motionEvent, new PointF(touchXRatio, touchYRatio));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are reported only while a stroke is tracked, so moves after a cancel are
                // ignored until the next ACTION_DOWN.
                if (trackingMotionEvent != null && trackingMotionEvent.getPointerId(trackingMotionEvent.getPointerCount() - 1) != -1)
                    onPaintCanvasListener.onPaintCanvasWhenTouchMoved(this, motionEvent, new PointF(touchXRatio, touchYRatio));
                break;

            // a second finger touching down cancels the current stroke
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Finalizes with wasCanceled true and clears tracking, so the later ACTION_UP of
                // the same gesture reports nothing.
                if (trackingMotionEvent != null && trackingMotionEvent.getPointerCount() > 0) {
                    onPaintCanvasListener.onPaintCanvasWhenTouchFinalized(this, motionEvent, new PointF(touchXRatio, touchYRatio), true);
                    trackingMotionEvent = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A normal lift finalizes the stroke with wasCanceled false and clears tracking
                // for the next ACTION_DOWN.
                if (trackingMotionEvent != null && trackingMotionEvent.getPointerCount() > 0 && trackingMotionEvent.getPointerId(trackingMotionEvent.getPointerCount() - 1) != -1) {
                    onPaintCanvasListener.onPaintCanvasWhenTouchFinalized(this, motionEvent, new PointF(touchXRatio, touchYRatio), false);
                    trackingMotionEvent = null;
                }
                break;
        }
    }

    // other methods

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundImageView.setImageBitmap(bitmap);

        // Only a non-null bitmap resizes the zoom content, so clearing the background keeps the
        // previous content size.
        if (bitmap != null)
            zoomLayout.setContentSize(bitmap.getWidth(), bitmap.getHeight());

        if (bitmap != null && isFirstSetBitmapBackground) {
            isFirstSetBitmapBackground = false;
        }
    }

    public void setContentBitmap(Bitmap bitmap) {
        contentImageView.setImageBitmap(bitmap);
        // The content bitmap never changes the content size, which is set by the background
        // bitmap, so only a relayout is requested.
        zoomLayout.requestLayouts();

        if (bitmap != null && isFirstSetBitmapContent) {
            isFirstSetBitmapContent = false;
        }
    }
}
