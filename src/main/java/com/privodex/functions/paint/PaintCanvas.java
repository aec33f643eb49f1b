/*
 * Hosts a ZoomLayout, built from a registered subclass when one is set, with a background
 * ImageView and a content ImageView stacked inside its content layout, and turns the zoom layout's
 * touches into paint-stroke callbacks. Each touch position is made relative to the zoomed content
 * rectangle and divided by its size, so listeners get coordinates where 0 to 1 spans the content.
 * One stroke is tracked from a down event until an up, a second pointer or a cancel.
 * initImageZoomViews must run before bitmaps are set or touches arrive, and the listener must be
 * set before touches arrive.
 */
package com.privodex.functions.paint;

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

    /**
     * Subclass of ZoomLayout to instantiate in place of the plain one; it is shared by every
     * PaintCanvas.
     */
    public static Class staticZoomLayoutClass;

    public ZoomLayout zoomLayout;

    public ImageView backgroundImageView;
    public ImageView contentImageView;

    private boolean isFirstSetBitmapBackground = true;
    private boolean isFirstSetBitmapContent = true;

    private Rect imageViewBounds;

    public MotionEvent trackingMotionEvent;

    private Context context;

    public OnPaintCanvasListener onPaintCanvasListener;


    public interface OnPaintCanvasListener {

        void onPaintCanvasWhenTouchBegan(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF locationPointF);
        void onPaintCanvasWhenTouchMoved(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF locationPointF);
        void onPaintCanvasWhenTouchFinalized(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF locationPointF, boolean isCanceld);
    }


    public PaintCanvas(Context context, Rect viewBounds) {
        super(context);

        this.context = context;
        this.imageViewBounds = viewBounds;
    }

    /**
     * Uses the registered class's (Context) constructor; if that lookup or call throws, the stack
     * trace is printed and a plain ZoomLayout is built instead.
     */
    public static ZoomLayout getImageZoomLayout(Context context){
        if (staticZoomLayoutClass != null) {
            try {
                Constructor constructor = staticZoomLayoutClass.getConstructor(Context.class);
                return (ZoomLayout) constructor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ZoomLayout(context);
    }

    public static void registerZoomLayoutClass(Class zoomLayoutClass){
        staticZoomLayoutClass = zoomLayoutClass;
    }


    public void initImageZoomViews() {

        // init zoom layout
        zoomLayout = getImageZoomLayout(context);
        zoomLayout.setSingleTouchEnabled(false);
        zoomLayout.addTouchListener(this);
        zoomLayout.setLayoutParams(ConstraintLayoutHelper.getParentSideParams(imageViewBounds.width(), imageViewBounds.height(), 4369));
        addView(zoomLayout);

        // background image view
        backgroundImageView = new ImageView(context);
        backgroundImageView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
        zoomLayout.contentLayout.addView(backgroundImageView);

        // content image view
        contentImageView = new ImageView(context);
        contentImageView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
        // Added after the background view, so the content view draws over it.
        zoomLayout.contentLayout.addView(contentImageView);
    }

    @Override
    public void onZoomLayoutTouchEvent(MotionEvent motionEvent) {

        // get location point at zoom layout
        RectF layoutAdjustedContentRectF = zoomLayout.getContentParentRect();

        float locationXAtLayout = motionEvent.getX();
        float locationYAtLayout = motionEvent.getY();

        float locationX = locationXAtLayout-layoutAdjustedContentRectF.left;
        float locationY = locationYAtLayout-layoutAdjustedContentRectF.top;

        // Example: with a content rect at left 100 and top 50, 400 wide and 200 high, a touch at
        // (300, 150) becomes (200, 100) and then (0.5, 0.5). Touches outside the content give
        // values below 0 or above 1.
        float lastLocationX = locationX / layoutAdjustedContentRectF.width();
        float lastLocationY = locationY / layoutAdjustedContentRectF.height();

        // getActionMasked() is the low byte of getAction(), so the AND yields the masked action
        // with no pointer index.
        switch (motionEvent.getAction() & motionEvent.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {

                // save motion event
                if (trackingMotionEvent == null) {
                    // The event is kept only while no stroke is tracked, so later down events are
                    // ignored until the stroke is finalized.
                    trackingMotionEvent = motionEvent;

                    // callback
                    onPaintCanvasListener.onPaintCanvasWhenTouchBegan(this, trackingMotionEvent, new PointF(lastLocationX, lastLocationY));
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Moves are forwarded only while a stroke is tracked.
                if( trackingMotionEvent != null && trackingMotionEvent.getPointerId(trackingMotionEvent.getPointerCount()-1) != -1 ) {
                    // callback
                    onPaintCanvasListener.onPaintCanvasWhenTouchMoved(this, motionEvent, new PointF(lastLocationX, lastLocationY));
                }
                break;
            }

            case MotionEvent.ACTION_UP: {

                if( trackingMotionEvent != null && trackingMotionEvent.getPointerCount() > 0 && trackingMotionEvent.getPointerId(trackingMotionEvent.getPointerCount()-1) != -1 ) {
                    // callback
                    onPaintCanvasListener.onPaintCanvasWhenTouchFinalized(this, motionEvent, new PointF(lastLocationX, lastLocationY), false);

                    // trackingMotionEvent recycle
                    trackingMotionEvent = null;
                }
                break;
            }

            // A second finger or a cancel ends the tracked stroke with isCanceld true, and moves
            // are then ignored until the next down event.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
            {
                // previous event finalize
                if( trackingMotionEvent != null && trackingMotionEvent.getPointerCount() > 0 ) {

                    // callback
                    onPaintCanvasListener.onPaintCanvasWhenTouchFinalized(this, motionEvent, new PointF(lastLocationX, lastLocationY), true);

                    // trackingMotionEvent recycle
                    trackingMotionEvent = null;
                }
                break;
            }
        }
    }

    public void setBackgroundBitmap(Bitmap bitmap){

        backgroundImageView.setImageBitmap(bitmap);

        if( bitmap != null ) {
            // The zoom layout is sized to the background bitmap; a null bitmap clears the view but
            // leaves the previous size.
            zoomLayout.setContentSize(bitmap.getWidth(), bitmap.getHeight());

            if( isFirstSetBitmapBackground ) {
                isFirstSetBitmapBackground = false;
            }
        }
    }

    public void setContentBitmap(Bitmap bitmap){

        contentImageView.setImageBitmap(bitmap);
        // Asks the zoom layout to lay out again, also when the bitmap is null.
        zoomLayout.requestLayouts();

        if( bitmap != null ) {
            if( isFirstSetBitmapContent ) {
                isFirstSetBitmapContent = false;
            }
        }
    }

    public void setOnPaintCanvasListener(OnPaintCanvasListener onPaintCanvasListener) {
        this.onPaintCanvasListener = onPaintCanvasListener;
    }
}
