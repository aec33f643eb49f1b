/*
 * Shows a square magnifier over touched image content. It draws, on a background thread, from
 * copies of the images in either two ImageZoomView sources or a ZoomLayout's two content
 * ImageViews. A caller picks the sources through one of the willShowInView overloads, then calls
 * showAtPoint as the touch moves. Each call snapshots the sources' display rects, matrices and
 * bitmaps on the calling thread and may queue a draw task. The task renders background then
 * foreground into one of two private bitmaps and hands it to the main thread, which shows it and
 * flips index so the next task draws into the other one.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.ui.zoom.ImageZoomView;
import com.privodex.ui.zoom.ZoomLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MagnifierView extends BorderedImageView {

    private static String TAG = "MagnifierView";

    private Context context;

    private ImageZoomView foregroundTargetView, backgroundTargetView;

    private ZoomLayout zoomLayout;
    private ImageView foregroundContentView, backgroundContentView;

    /**
     * Holds at most two pending foreground copies. drawInMagnifier adds to it on the calling
     * thread and the queued task removes from it on the worker, so the list is synchronized.
     */
    private List<Bitmap> foregroundBitmapList = Collections.synchronizedList(new ArrayList<Bitmap>());

    /**
     * Two off-screen bitmaps, each paired with the canvas at the same position in canvasArrayList;
     * one is on screen while the other is drawn into.
     */
    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<Bitmap>();
    private ArrayList<Canvas> canvasArrayList = new ArrayList<Canvas>();
    /**
     * Picks the bitmap and canvas pair for the next task; it is flipped only in the main-thread
     * callback, after setImageBitmap.
     */
    private int index = 0;

    /**
     * Core size 1 with a 100-slot queue: ThreadPoolExecutor adds its second thread only once the
     * queue is full, so draws normally run one at a time in submission order.
     */
    private ThreadPoolExecutor magnifierQueue;

    /**
     * Private copy of the background source, remade only when the source bitmap object changes.
     */
    private Bitmap backgroundBitmap;
    private RectF backgroundDisplayRect;
    /**
     * The source bitmap last copied, compared by reference to detect a new background image.
     */
    private Bitmap backgroundTargetBitmap;
    /**
     * Pixel size of the background source, used to turn display-rect offsets into bitmap offsets.
     */
    int secondaryBitmapWidth;
    int secondaryBitmapHeight;
    /**
     * Filled by Matrix.getValues; only the MSCALE_X entry is read, and it is used as a uniform
     * scale.
     */
    float[] backgroundMatrixValues = new float[9];

    private RectF foregroundDisplayRect;
    int primaryBitmapWidth;
    int primaryBitmapHeight;
    float[] foregroundMatrixValues = new float[9];

    /**
     * Snapshots of the ZoomLayout's content rect and base scale, refreshed on each ZoomLayout draw
     * request.
     */
    private RectF zoomContentRect;
    private float zoomContentScale;

    /**
     * Sides of the square from getStandardViewRect, fixed at construction and used for both the
     * layout size and the two buffers.
     */
    private int magnifierViewLength;
    private int magnifierViewHeight;

    public MagnifierView(Context context) {
        super(context);

        this.context = context;

        magnifierViewLength = getStandardViewRect().width();
        magnifierViewHeight = getStandardViewRect().height();

        // Background and layout setting.
        setBackgroundColor(Color.BLACK);
        setLayoutParams(new ViewGroup.LayoutParams(magnifierViewLength, magnifierViewHeight));

        // Border setting.
        int borderWidth = GlobalResource.getPxInt(1f);
        setBorderEnable(true);
        setBorderWidth(borderWidth);
        setBorderColor(Color.WHITE);

        // Two bitmaps and canvases, drawn into alternately.
        bitmapArrayList.add(Bitmap.createBitmap(magnifierViewLength, magnifierViewHeight, Bitmap.Config.ARGB_8888));
        bitmapArrayList.add(Bitmap.createBitmap(magnifierViewLength, magnifierViewHeight, Bitmap.Config.ARGB_8888));

        canvasArrayList.add(new Canvas(bitmapArrayList.get(0)));
        canvasArrayList.add(new Canvas(bitmapArrayList.get(1)));

        ArrayBlockingQueue<Runnable> runnableList = new ArrayBlockingQueue<Runnable>(100);

        if (magnifierQueue == null) {
            magnifierQueue = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, runnableList);
        }

    }

    /**
     * Snapshots source geometry and bitmaps, then queues drawRunnable once for each foreground
     * copy it adds; if no copy is added, nothing is drawn. Any early return also skips the later
     * ZoomLayout branch.
     */
    private void drawInMagnifier(final PointF pointF) {
        Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {

                // These empty checks also make any task that runs after release has cleared the
                // buffer lists do nothing.
                if (foregroundBitmapList.size() > 0 && canvasArrayList != null && canvasArrayList.size() != 0 && bitmapArrayList != null && bitmapArrayList.size() != 0) {
                    Canvas canvas = canvasArrayList.get(index);
                    final Bitmap magnifierBitmap = bitmapArrayList.get(index);
                    // Takes the oldest copy, so copies are drawn in the order they were added.
                    Bitmap scaledMagnifierSourceBitmap = foregroundBitmapList.remove(0);
                    Bitmap backBitmap = backgroundBitmap;

                    // Clears the reused buffer completely, since it still holds the frame from two
                    // draws ago.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    // For zoomLayout.
                    if (zoomLayout != null) {

                        // Distances from pointTouched to layout edge.
                        float targetLeft = ( pointF.x - zoomContentRect.left );
                        float targetTop = ( pointF.y - zoomContentRect.top) ;
                        // Shifts the content so the touch point lands at the buffer centre, using
                        // half of magnifierViewHeight on both axes of the square buffer. Example:
                        // content left 20, touch x 120 and height 100 give targetLeft 100 and
                        // tempLeft -50, so the touch sits at buffer x 50.
                        float tempLeft = -targetLeft + magnifierViewHeight / 2f;
                        float tempTop = -targetTop + magnifierViewHeight / 2f;
                        RectF contentRect = new RectF( tempLeft,
                                                           tempTop,
                                                               tempLeft + zoomContentRect.width(),
                                                               tempTop + zoomContentRect.height());

                        canvas.save();
                        // Both bitmaps are stretched into contentRect, which has the content
                        // rect's size, so they appear at on-screen scale with the foreground drawn
                        // over the background.
                        canvas.drawBitmap(backBitmap, new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight()), contentRect, null);

                        if (scaledMagnifierSourceBitmap != null)
                            canvas.drawBitmap(scaledMagnifierSourceBitmap, new Rect(0, 0, scaledMagnifierSourceBitmap.getWidth(), scaledMagnifierSourceBitmap.getHeight()), contentRect, null);

                        canvas.restore();

                    } else {

                        // For backgroundBitmap.
                        Matrix pureMatrix = new Matrix();
                        // Scales the canvas by the image view's own X scale, so the bitmap is
                        // drawn at its displayed size.
                        float paramScale = backgroundMatrixValues[Matrix.MSCALE_X];
                        pureMatrix.postScale(paramScale, paramScale);

                        int paramCanvasWidth = (int) backgroundDisplayRect.width();
                        int paramCanvasHeight = (int) backgroundDisplayRect.height();
                        // Gives the offset of the window's top-left corner from the displayed
                        // image, with magnifierViewLength used on both axes. It is turned into
                        // bitmap pixels by the ratio of bitmap size to displayed size. Example:
                        // display left 50 and width 500, bitmap width 1000, touch x 300 and length
                        // 100 give an interval of 200 and px 400.
                        float backgroundIntervalX = pointF.x - magnifierViewLength / 2f - backgroundDisplayRect.left;
                        float backgroundIntervalY = pointF.y - magnifierViewLength / 2f  - backgroundDisplayRect.top;
                        float backgroundPx = secondaryBitmapWidth * (backgroundIntervalX / paramCanvasWidth);
                        float backgroundPy = secondaryBitmapHeight * (backgroundIntervalY / paramCanvasHeight);

                        canvas.save();
                        canvas.setMatrix(pureMatrix);
                        // Drawing at the negated bitmap offset puts the window's top-left pixel at
                        // the buffer origin. In the example, scale 0.5 turns -400 into -200, so
                        // the touch falls at buffer x 50.
                        canvas.drawBitmap(backBitmap, -backgroundPx, -backgroundPy, null);
                        canvas.restore();

                        // For foregroundBitmap.
                        if (foregroundDisplayRect != null) {

                            Matrix magnifierMatrix = new Matrix();
                            float magnifierScale = foregroundMatrixValues[Matrix.MSCALE_X];
                            magnifierMatrix.postScale(magnifierScale, magnifierScale);

                            int paramSourceWidth = (int) foregroundDisplayRect.width();
                            int paramSourceHeight = (int) foregroundDisplayRect.height();
                            // Same mapping as the background, but with the foreground's own
                            // display rect, scale and bitmap size.
                            float magnifierIntervalX = pointF.x - magnifierViewLength / 2f  - foregroundDisplayRect.left;
                            float magnifierIntervalY = pointF.y - magnifierViewLength / 2f  - foregroundDisplayRect.top;
                            float magnifierPx = primaryBitmapWidth * (magnifierIntervalX / paramSourceWidth);
                            float magnifierPy = primaryBitmapHeight * (magnifierIntervalY / paramSourceHeight);

                            canvas.save();
                            canvas.setMatrix(magnifierMatrix);
                            canvas.drawBitmap(scaledMagnifierSourceBitmap, -magnifierPx, -magnifierPy, null);
                            canvas.restore();

                            // This task removed the copy from the list, so it is recycled once
                            // drawn.
                            scaledMagnifierSourceBitmap.recycle();
                        }

                    }
                    // The finished buffer is shown on the main thread, and index is flipped there
                    // so the next task draws into the other buffer.
                    AppThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(magnifierBitmap);

                            if (index == 0)
                                index = 1;
                            else
                                index = 0;
                        }
                    });
                }
            }

        };

        // Geometry is re-read on every call, even when the bitmap is unchanged, because zoom and
        // pan move the display rect and matrix.
        if (backgroundTargetView != null) {
            backgroundDisplayRect = backgroundTargetView.getDisplayRect();
            new Matrix(backgroundTargetView.getImageMatrix()).getValues(backgroundMatrixValues);

            // A missing drawable or bitmap returns before any foreground copy is queued, so
            // nothing is drawn for this point.
            BitmapDrawable backgroundDrawable = (BitmapDrawable)backgroundTargetView.getDrawable();
            if (backgroundDrawable == null)
                return;

            Bitmap bitmap = backgroundDrawable.getBitmap();
            if (bitmap == null)
                return;

            // Copies only when a different bitmap object appears, so repeated touches on the same
            // image reuse one copy.
            if (bitmap != backgroundTargetBitmap) {
                backgroundTargetBitmap = bitmap;
                backgroundBitmap = bitmap.copy(bitmap.getConfig(), false);
                secondaryBitmapWidth = bitmap.getWidth();
                secondaryBitmapHeight = bitmap.getHeight();
            }

            // Bitmap.copy returns null when it cannot make the copy; then nothing is drawn.
            if (backgroundBitmap == null)
	            return;
        }

        if (foregroundTargetView != null) {
            foregroundDisplayRect = foregroundTargetView.getDisplayRect();
            new Matrix(foregroundTargetView.getImageMatrix()).getValues(foregroundMatrixValues);

            BitmapDrawable foregroundDrawable = (BitmapDrawable)foregroundTargetView.getDrawable();
            if (foregroundDrawable != null) {

                Bitmap bitmap = foregroundDrawable.getBitmap();

                // Caps pending copies at two. When the list is full, or the bitmap is null, the
                // method returns and this touch draws nothing.
                if (foregroundBitmapList.size() < 2 && bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        // Each queued task removes one copy from the list, so the copies and tasks
                        // stay paired.
                        foregroundBitmapList.add(bitmap.copy(bitmap.getConfig(), false));

                        primaryBitmapWidth = bitmap.getWidth();
                        primaryBitmapHeight = bitmap.getHeight();

                        if (magnifierQueue != null)
                            magnifierQueue.execute(drawRunnable);
                    }
                } else {
                    return;
                }
            }

        }

        // ZoomLayout sources are read after the ImageZoomView sources; when both are set, each
        // branch may queue its own task.
        if (zoomLayout != null) {
            zoomContentRect = zoomLayout.getContentRect();
            zoomContentScale = zoomLayout.getBasedScale();

            if (backgroundContentView != null) {
                BitmapDrawable backgroundDrawable = (BitmapDrawable)backgroundContentView.getDrawable();
                if (backgroundDrawable == null)
	                return;

                Bitmap bitmap = backgroundDrawable.getBitmap();
                if (bitmap == null)
	                return;

                if (bitmap != backgroundTargetBitmap) {
                    backgroundTargetBitmap = bitmap;
                    backgroundBitmap = bitmap.copy(bitmap.getConfig(), false);
                    secondaryBitmapWidth = bitmap.getWidth();
                    secondaryBitmapHeight = bitmap.getHeight();
                }
            }

            if (foregroundContentView != null) {
                BitmapDrawable foregroundDrawable = (BitmapDrawable)foregroundContentView.getDrawable();

                if (foregroundDrawable != null) {
                    Bitmap bitmap = foregroundDrawable.getBitmap();

                    if (foregroundBitmapList.size() < 2 && bitmap != null) {
                        // A recycled bitmap cannot be copied, so the call ends here.
                        if (bitmap.isRecycled())
                            return;

                        foregroundBitmapList.add(bitmap.copy(bitmap.getConfig(), false));

                        primaryBitmapWidth = bitmap.getWidth();
                        primaryBitmapHeight = bitmap.getHeight();

                        if (magnifierQueue != null)
                            magnifierQueue.execute(drawRunnable);
                    } else {
                        return;
                    }


                }
            }
        }


    }

    private void drawInMagnifierWithPoint(final PointF pointF) {
        // A hidden magnifier neither draws nor moves.
        if (getVisibility() == VISIBLE) {
            drawInMagnifier(pointF);
            refreshPositionWithPoint(pointF);
        }
    }

    // Moves the magnifier to the opposite side when the touch point is under it.
    private void refreshPositionWithPoint(PointF pointTouched) {

        // Uses the layout params size set in the constructor, not the measured size.
        float selfWidth = getLayoutParams().width;
        float maxOriginX = GlobalFeature.getContentSize().width - selfWidth;
        float selfHeight = getLayoutParams().height;

        // Only the band from the top down to selfHeight is checked: a touch in the left-hand
        // square moves the view to the right edge, and a touch in the right-hand square moves it
        // back to x 0. Example: content width 1080 and side 300 give maxOriginX 780; touch (100,
        // 50) moves it to 780, and touch (900, 50) moves it to 0.
        if (pointTouched.x >= 0f
                && pointTouched.x <= selfWidth
                && pointTouched.y <= selfHeight) {
            setX(maxOriginX);
        } else if (pointTouched.x >= maxOriginX
                && pointTouched.y <= selfHeight) {
            setX(0f);
        }

    }

    /**
     * Get self shown bounds.
     *
     * @return the bounds of the magnifier view
     */
    public Rect getStandardViewRect() {

        // Tablets get a square of 30% of the content's shorter side, so 1200 gives 360 by 360.
        // Phones get a fixed square of GlobalResource.getPxInt(100f) on each side.
        if (GlobalFeature.getScreenType().isTablet()) {

            // isTablet
            int shortLength = (GlobalFeature.getContentSize().getShortLength());
            return new Rect(0, 0, (int) (shortLength * 0.3f), (int) (shortLength * 0.3f));

        } else {

            // isPhone
            return new Rect(0, 0, GlobalResource.getPxInt(100f), GlobalResource.getPxInt(100f));

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // release runs before shutdown. Tasks already queued still run, but they find the buffer
        // lists empty and draw nothing.
        release();

        if (magnifierQueue != null)
            magnifierQueue.shutdown();
    }

    /**
     * Emptying the buffer lists stops later draw tasks. Dropping the cached background source
     * makes the next draw copy it again.
     */
    public void release() {
        if (canvasArrayList != null)
            canvasArrayList.clear();

        if (bitmapArrayList != null)
            bitmapArrayList.clear();

        if (backgroundTargetBitmap != null)
            backgroundTargetBitmap = null;

    }

    /**
     * Redraws at a new point with whichever sources the last willShowInView call set.
     */
    public void showAtPoint(PointF pointTouched) {
        drawInMagnifierWithPoint(pointTouched);
    }

    /**
     * Sets the ImageZoomView sources; a null view skips that layer's snapshot.
     */
    public void willShowInView(ImageZoomView foregroundTargetView, ImageZoomView backgroundTargetView, PointF pointTouched) {

        this.foregroundTargetView = foregroundTargetView;
        this.backgroundTargetView = backgroundTargetView;

        drawInMagnifierWithPoint(pointTouched);
    }

    /**
     * A content view is taken only if it is a direct child of the layout's contentLayout;
     * otherwise the field keeps its previous value.
     */
    public void willShowInView(ZoomLayout zoomLayout, ImageView foregroundContentView, ImageView backgroundContentView, PointF pointTouched) {

        this.zoomLayout = zoomLayout;

        if (zoomLayout.contentLayout.indexOfChild(foregroundContentView) != -1)
            this.foregroundContentView = foregroundContentView;

        if (zoomLayout.contentLayout.indexOfChild(backgroundContentView) != -1)
            this.backgroundContentView = backgroundContentView;


        drawInMagnifierWithPoint(pointTouched);

    }
}
