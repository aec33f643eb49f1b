/*
 * Draws the current ShapeDrawer into a view whose size is set by init. For an ellipse drawer,
 * onDraw shows the newest offscreen result and queues the next render on a single worker thread.
 * That worker alternates between two bitmaps and calls postInvalidate when it is done. Other
 * drawers paint straight onto the view canvas. The touch flag array, shared with the owning
 * layout, tells drawTo which corner point is being dragged, and bitmapLock guards the bitmaps,
 * canvases and focus fields across the UI and worker threads.
 */
package com.privodex.ui.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawer;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerEllipse;
import com.privodex.util.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShapeDrawerView extends View {

    //
    // 필드 변수
    //

    private static String TAG = "ShapeLayoutDrawerView";



    // 그리기 위한 쓰레드
    private ExecutorService drawingExecutorService = Executors.newFixedThreadPool(1);

    // Guards the bitmaps, canvases and focus fields shared by the worker and the UI thread
    private final Object bitmapLock = new Object();



    /**
     * Read by ShapeLayout before it hit-tests the control point; init resets it to false.
     */
    private boolean useDetailControl;

    /**
     * One flag per corner point of the drawer. setTouchFlag replaces this array with the layout's
     * own, so flags the layout sets are seen here directly.
     */
    private boolean[] touchFlag = new boolean[4];

    private ShapeDrawer shapeDrawer;

    /**
     * Holds two canvases, each backed by the bitmap at the same index in drawCanvasBitmaps. Both
     * lists are filled only for an ellipse drawer.
     */
    private List<Canvas> drawCanvases = new ArrayList<>();

    private List<Bitmap> drawCanvasBitmaps = new ArrayList<>();

    private Paint drawPaint = new Paint();

    /**
     * Newest bitmap the worker has finished but onDraw has not yet shown; it is set to null once
     * it is displayed.
     */
    private Bitmap focusingBitmap;
    /**
     * Bitmap last put on screen. It is repainted while the next render runs, so the previous frame
     * stays visible between renders.
     */
    private Bitmap focusedBitmap;

    // 최근 그려질 Bitmap Index
    private int focusingBitmapIndex = 0;

    /**
     * Size of the offscreen bitmaps; setShapeDrawer needs init to have set it first.
     */
    private AGRectF canvasSize = null;



    //
    // 메소드
    //

    // 초기화
    public void init(AGRectF rect) {

        // 레이아웃 파라메터 설정
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
        setLayoutParams(params);
        useDetailControl = false;

        canvasSize = rect;
    }

    // 생성자
    public ShapeDrawerView(Context context, AGRectF rect) {
        super(context);
        // init runs from the constructor, so canvasSize is set before any setShapeDrawer call can
        // build bitmaps from it.
        init(rect);
    }

    public void setShapeDrawer(ShapeDrawer shapeDrawer) {

        // ShapeDrawer 할당
        this.shapeDrawer = shapeDrawer;

        // Ellipse일 경우 Bitmap을 미리 생성하여 Canvas에 그려준다.
        if (shapeDrawer instanceof ShapeDrawerEllipse) {

            // The pair is built once. Later ellipse drawers reuse it, keeping the size canvasSize
            // had when the pair was created.
            if (drawCanvasBitmaps.isEmpty()) {
            // Bitmap 생성
            drawCanvasBitmaps.add(Bitmap.createBitmap((int)canvasSize.width(), (int)canvasSize.height(), Bitmap.Config.ARGB_8888));
            drawCanvasBitmaps.add(Bitmap.createBitmap((int)canvasSize.width(), (int)canvasSize.height(), Bitmap.Config.ARGB_8888));

            // Canvas 생성
            drawCanvases.add(new Canvas(drawCanvasBitmaps.get(0)));
            drawCanvases.add(new Canvas(drawCanvasBitmaps.get(1)));
            }

        }
        // 다른 모드일 경우, 기존에 존재한다면 Bitmap과 Canvas를 해제
        else {
            // Non-ellipse drawers paint directly in onDraw, so the offscreen pair is dropped.
            drawCanvases.clear();
            drawCanvasBitmaps.clear();
        }

    }

    public void release() {
        // A second call returns here. Submitting to an executor that has been shut down would be
        // rejected.
        if (drawingExecutorService.isShutdown()) {
            return;
        }
        // Runs after any queued drawing job, then the worker thread ends.
        drawingExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Holding the lock keeps onDraw from reading the bitmaps while they are recycled;
                // afterwards onDraw finds both focus fields null.
                synchronized (bitmapLock) {
                    focusingBitmap = null;
                    focusedBitmap = null;
                    for (Bitmap bitmap : drawCanvasBitmaps) {
                        bitmap.recycle();
                    }
                    drawCanvasBitmaps.clear();
                    drawCanvases.clear();
                }
            }
        });
        // shutdown lets the queued cleanup job finish but refuses new jobs, which onDraw checks
        // for before it submits.
        drawingExecutorService.shutdown();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 터치된 포인트의 Index를 찾는다. 없으면 4가 된다.
        int touchedPointIndex;
        // Takes the first set flag. With flags {false,true,false,false} the index is 1; with none
        // set the loop ends at 4.
        for (touchedPointIndex=0; touchedPointIndex<4; touchedPointIndex++) {
            if (touchFlag[touchedPointIndex]) {
                break;
            }
        }

        // SHape Drawer 가 Ellipse일 경우 백그라운드에서 실행 후 그리기
        if (shapeDrawer instanceof ShapeDrawerEllipse) {

            synchronized (bitmapLock) {
            // A pending render is shown and moved to focusedBitmap without queuing another job.
            // The postInvalidate from a job therefore leads to one display instead of an endless
            // render loop.
            if (focusingBitmap != null) {
                canvas.drawBitmap(focusingBitmap,
                        new Rect(0, 0, focusingBitmap.getWidth(), focusingBitmap.getHeight()),
                        new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), drawPaint);
                focusedBitmap = focusingBitmap;
                focusingBitmap = null;
            } else {

                // Otherwise the invalidate came from the layout: the previous result is repainted
                // and a fresh render is queued.
                if (focusedBitmap != null) {
                    canvas.drawBitmap(focusedBitmap,
                            new Rect(0, 0, focusedBitmap.getWidth(), focusedBitmap.getHeight()),
                            new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), drawPaint);
                }

                // Copied into a final local because the loop variable is not effectively final and
                // the job runs later.
                final int selectedPointIndex = touchedPointIndex;

                if (!drawingExecutorService.isShutdown()) drawingExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (bitmapLock) {
                        Canvas focusingCanvas = drawCanvases.get(focusingBitmapIndex);

                        // Clears the reused bitmap to transparent first, since it still holds the
                        // render from two rounds earlier.
                        focusingCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
                        shapeDrawer.drawTo(focusingCanvas, selectedPointIndex);

                        focusingBitmap = drawCanvasBitmaps.get(focusingBitmapIndex);

                        // Alternates between 0 and 1, so the next job writes the other bitmap
                        // rather than the one now on screen.
                        focusingBitmapIndex++;
                        if (focusingBitmapIndex == 2) {
                            focusingBitmapIndex = 0;
                        }
                        }

                        // Runs on the worker thread outside the lock, which is why postInvalidate
                        // is used rather than invalidate.
                        postInvalidate();

                    }
                });
            }
            }

        } else {
            shapeDrawer.drawTo(canvas, touchedPointIndex);
        }

    }

    public boolean getUseDetailControl() {
        return useDetailControl;
    }

    public void setUseDetailControl(boolean state) {
        useDetailControl = state;
    }

    public void setTouchFlag(boolean[] touchFlag) {
        this.touchFlag = touchFlag;
    }

    public boolean[] getTouchFlag() {
        return touchFlag;
    }

    public ShapeDrawer getShapeDrawer() {
        return shapeDrawer;
    }

    /**
     * Places the control handle on the ray from the center of points 0 and 2 toward points[0],
     * turned by toDegree(45). Example: points[0]=(0,0) and points[2]=(100,100) give center (50,50)
     * and half-distances of about 70.7 each. The diagonal is then 100, and the handle sits at 100
     * + distance * maximumDistance from the center.
     */
    public AGPointF getControlPoint() {

        AGPointF points[] = shapeDrawer.points;
        AGPointF center = new AGPointF((points[0].x + points[2].x)/ 2, (points[0].y + points[2].y)/ 2);

        double maxDiagonal = shapeDrawer.maximumDistance;
        double diagonal = Math.sqrt(
                Math.pow(AGPointF.getDistanceBetween(points[0], center), 2.0) +
                Math.pow(AGPointF.getDistanceBetween(points[2], center), 2.0));
        double degree = AGPointF.getDegreeBetween(center, points[0]);

        degree = degree + MathUtil.toDegree(45.0);

        return AGPointF.getPointFrom(center, diagonal + shapeDrawer.distance * maxDiagonal, degree);

    }

}
