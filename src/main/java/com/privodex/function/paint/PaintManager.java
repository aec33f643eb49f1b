/*
 * Turns touch strokes on a PaintCanvas into a painted layer over a background image, with undo and
 * clear. initWithCanvasImageView must run first, then setBackgroundImage sizes the working layers,
 * and only after that can touches or setBrushSize work. Each touch sequence builds one PaintPath
 * that is redrawn on a single-thread draw queue; the redraw starts from the currentBitmap snapshot
 * and its result goes to the canvas on the main thread. When a stroke ends, the snapshot advances,
 * and every tenth path writes a PNG to the store queue. Undo uses the newest such PNG and replays
 * only the paths after it.
 */
package com.privodex.function.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalControl;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.app.AppThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * When view draw paint, image size related information is required.
 * Therefore, the image information to be used is organically set from the outside.
 *
 * #notice We can consider whether there is a need to reduce cache image size for reduce memory...
*/

public class PaintManager implements PaintCanvas.OnPaintCanvasListener {

    private static String TAG = "PaintManager";

    /**
     * Callbacks to the host; the touch callbacks run on the thread that delivers canvas touches,
     * while paintManagerCanvasTouchDrawn is posted to the main thread after a background draw
     * finishes.
     */
    public interface onPaintManagerListener {
        public void paintManagerCanvasTouchBegan(PaintManager paintManager, MotionEvent motionEvent);
        public void paintManagerCanvasTouchFinalized(PaintManager paintManager, MotionEvent motionEvent, boolean cancel);
        public void paintManagerCanvasTouchMoved(PaintManager paintManager, MotionEvent motionEvent);
        /**
         * isTouchFinalized is true only for the draw queued when a touch ends or is cancelled;
         * draws for touch-began and touch-moved pass false.
         */
        public void paintManagerCanvasTouchDrawn(PaintManager paintManager, MotionEvent motionEvent, boolean isTouchFinalized);
        public void paintManagerPathChanged(PaintManager paintManager);
    }

    /**
     * Receives the painted bitmap on the draw-queue thread, not the main thread.
     */
    public interface BitmapCompletion {
        public void completion(Bitmap bitmap);
    }

    // Paint image caches location path and paint count.
    public static final String PAINT_CACHE_DIR = GlobalControl.getTempPath() + "/paint2";
    /**
     * Path interval between stored PNG snapshots; the finalize save and the undo replay both
     * divide by it, so changing it changes both sides together.
     */
    public static final int PAINT_CACHE_COUNT = 10;


    private Context context;
    private PaintCanvas canvas;
    public onPaintManagerListener onPaintManagerListener;

    private PaintPreset currentPaint;
    public PaintPath currentPath;

    /**
     * Owned here: it is recycled when a new background replaces it.
     */
    private Bitmap backgroundBitmap;

    /**
     * Full painted result after the last finished stroke; a new draw starts from it, and undo and
     * clear recycle it and rebuild it.
     */
    private Bitmap currentImage;
    /**
     * Snapshot of the draw layer before the stroke in progress; each redraw copies it back into
     * drawBitmap so partial strokes do not pile up.
     */
    private Bitmap currentBitmap;
    /**
     * Working layer that PaintDrawer paints into; it is cleared and rewritten on the draw-queue
     * thread.
     */
    private Bitmap drawBitmap;
    private Canvas drawCanvas;
    private Rect drawBitmapRect;
    /**
     * Background size fitted within PAINT_CACHE_LIMIT on its longer side; touch distances and
     * painting both use it.
     */
    private AGSize drawBitmapSize;

    /**
     * Stays at 0.1 until setBrushSize changes it; each new PaintPath takes the value it has when
     * the touch begins.
     */
    private float lineWidthRatio;

    /**
     * Every path drawn since the last clear, oldest first; undo replays the tail of this list.
     */
    private ArrayList<PaintPath> mutablePaths;
    /**
     * Caps at 99 entries by dropping the oldest, so getUndoCount never goes above 99.
     */
    private ArrayList<String> mutableCaches;
    /**
     * Never trimmed, so index n-1 holds the name for path n; undo reads a stored PNG by that
     * index.
     */
    private ArrayList<String> mutableFullCaches;


    /**
     * One core thread plus a bounded queue of 100, so tasks run one at a time in submission order
     * until that queue fills.
     */
    private ThreadPoolExecutor drawQueue;
    private ThreadPoolExecutor storeQueue;

    /**
     * Rises once for each draw request; a queued draw runs only if its number is still the latest,
     * so quick moves collapse to the newest stroke state.
     */
    private int drawQueueCount;

    /**
     * Not used by this class except through getDefaultImageLimitLength.
     */
    private static final int PAINT_IMAGE_LIMIT = 1024;
    private static final int PAINT_CACHE_LIMIT = 1024;

    public PaintManager(Context context) {
        this.context = context;
    }

    public static PaintPreset defaultPaint() {
        return new PaintPreset(PaintPreset.PaintPresetType.PAINT_TYPE_IMAGE);
    }

    /**
     * First "PaintCanvas" required when starting "PaintManager".
     */
    public void initWithCanvasImageView(Rect canvasFrame) {

        // Settings CanvasView.
        canvas = new PaintCanvas(context,canvasFrame);
        // Zoom views must exist before setBrushSize reads canvas.zoomLayout.
        canvas.initImageZoomViews();
        canvas.setOnPaintCanvasListener(this);

        // Initialize line size, lists, paint, queue...
        lineWidthRatio = .1f;
        mutablePaths = new ArrayList<>();
        mutableCaches = new ArrayList<>(); // One cycle cache path. (0 ~ 9..)
        mutableFullCaches = new ArrayList<>(); // Full cache path.
        setCurrentPaint(defaultPaint()); // Paint settings.

        // Cannot draw another task in the drawing queue currently in progress.
        drawQueue = new ThreadPoolExecutor(1, 2,
                1, TimeUnit.MINUTES,
                new ArrayBlockingQueue<Runnable>(100));

        // Separate queue so PNG writes do not hold up stroke redraws; undo and clear wait for both
        // queues to drain.
        storeQueue = new ThreadPoolExecutor(1, 2,
                1, TimeUnit.MINUTES,
                new ArrayBlockingQueue<Runnable>(100));

    }

    public void setBackgroundImage(Bitmap image) {

        // Recycles the old layers before replacing them; currentImage is kept and redrawn into the
        // new layer further down.
        if(backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if(drawBitmap != null) {
            drawBitmap.recycle();
            drawBitmap = null;
        }

        if(currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        drawCanvas = null;

        // A null image leaves every layer null, and touches or setBrushSize would then have
        // nothing to draw on.
        backgroundBitmap = image;
        canvas.setBackgroundBitmap(backgroundBitmap);

        // Uses the cache limit, 1024, as the longest side of the working layers.
        float imageLimit = PaintManager.getDefaultCacheLimitLength();

        // Set image and all draw layers size.
        // Create an initial draw layer of small size for creating paints quickly.
        if(backgroundBitmap != null) {

            // Scales the longer side down to the limit and keeps the aspect ratio, flooring the
            // other side; 3000x2000 becomes 1024x682 and 2000x2000 becomes 1024x1024, while
            // 800x600 stays unchanged.
            if (backgroundBitmap.getWidth() > backgroundBitmap.getHeight()) {
                if (backgroundBitmap.getWidth() > imageLimit) {
                    drawBitmapSize = new AGSize( (int) imageLimit, (int) Math.floor((float) backgroundBitmap.getHeight() * imageLimit / (float) backgroundBitmap.getWidth()) );
                } else {
                    drawBitmapSize = new AGSize( backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                }
            } else {
                if (backgroundBitmap.getHeight() > imageLimit) {
                    drawBitmapSize = new AGSize( (int) Math.floor((float) backgroundBitmap.getWidth() * imageLimit / (float) backgroundBitmap.getHeight()), (int) imageLimit);
                } else {
                    drawBitmapSize = new AGSize( backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                }
            }
            // Destination rect that drawCurrentBitmap scales an existing currentImage into.
            drawBitmapRect = new Rect( 0, 0, drawBitmapSize.width, drawBitmapSize.height );

            int drawBitmapWidth  = drawBitmapSize.width;
            int drawBitmapHeight = drawBitmapSize.height;

            drawBitmap = Bitmap.createBitmap(drawBitmapWidth,
                                                    drawBitmapHeight,
                                                    Bitmap.Config.ARGB_8888);


            currentBitmap = Bitmap.createBitmap(drawBitmapWidth,
                                                        drawBitmapHeight,
                                                        Bitmap.Config.ARGB_8888);

            // drawCurrentBitmap draws through drawCanvas, so drawCanvas has to be created before
            // that call.
            drawCanvas = new Canvas(drawBitmap);

            // Draw image each layer.

            // Painted image.
            drawCurrentBitmap();

            // Current image.
            drawBitmapTo(currentBitmap, drawBitmap);

        }
        else {
            // Leaves the layers null, so any later touch or draw needs a non-null background set
            // first.
            drawBitmap = null;
            drawCanvas = null;
            currentBitmap = null;
        }

    }

    public void setCurrentPaint(PaintPreset currentPaint) {
        this.currentPaint = currentPaint;
    }

    public void setOnPaintManagerListener(PaintManager.onPaintManagerListener onPaintManagerListener) {
        this.onPaintManagerListener = onPaintManagerListener;
    }

    public PaintCanvas getCanvas() {
        return canvas;
    }

    public boolean hasPath() {
        return mutablePaths.size() > 0;
    }

    /**
     * Shallow copy: the list is new but the PaintPath objects are shared with the manager.
     */
    public ArrayList currentPaintPaths() {
        ArrayList<PaintPath> result = new ArrayList<>();
        result.addAll(mutablePaths);
        return result;
    }

    /**
     * Needs a background already set, because it reads drawCanvas; the result only affects paths
     * started afterwards.
     */
    public void setBrushSize (AGSizeF imageSize, float strength, View brushView) {

        RectF brushRect = new RectF(0, 0, imageSize.width, imageSize.height);
        // Reference width for the layer size; the ratio is stored relative to it so strokes look
        // the same on any layer size.
        float defaultLineWidth = PaintDrawer.PaintStandardLineWidth(new AGSizeF(drawCanvas.getWidth(), drawCanvas.getHeight()));
        float defaultScale = canvas.zoomLayout.getMinimumBasedScale();
        float maxScale = canvas.zoomLayout.getMaximumBasedScale();
        float nowScale = canvas.zoomLayout.getBasedScale();

        // Check for draw scale.
        if(nowScale < defaultScale) {
            // Clamps the zoom to the allowed range so an overscrolled zoom does not skew the brush
            // size.
            nowScale = defaultScale;
        }
        else if (nowScale > maxScale) {
            nowScale = maxScale;
        }

        int bigCanvasSize;
        int smallCanvasSize;

        // Chooses the axis on which the layer fills the view. Example: a 1080x1920 view with a
        // 1024x682 layer gives 1.78 > 0.67, so the widths are compared, 1080 against 1024.
        if(((float) canvas.getHeight() / (float) canvas.getWidth()) > ((float) drawCanvas.getHeight() / (float) drawCanvas.getWidth())) {
            bigCanvasSize = canvas.getWidth();
            smallCanvasSize = drawCanvas.getWidth();
        } else {
            bigCanvasSize = canvas.getHeight();
            smallCanvasSize = drawCanvas.getHeight();
        }

        // Screen pixels per layer pixel, after removing the part of brushView's scale that comes
        // from the zoom; with both scales at 1 this is 1080/1024, about 1.055.
        float scaleValue = bigCanvasSize/(smallCanvasSize * (brushView.getScaleX() / nowScale));

        // Converts the brush preview width to layer pixels, grows it by the square root of
        // strength, and divides by the standard width to give a ratio; a 50-wide preview at
        // strength 4 gives 50/1.055*2 ≈ 94.8 before that division.
        float lineWidth = (float)(brushRect.width() / scaleValue * Math.sqrt(strength) / defaultLineWidth);
        lineWidthRatio = lineWidth;

    }

    /**
     * Copies drawBitmap into currentBitmap; the first argument is the target and the second the
     * source, and callers use both orders.
     */
    private void drawBitmapTo(Bitmap currentBitmap, Bitmap drawBitmap) {

        Canvas currentCanvas = new Canvas(currentBitmap);
        Paint clearPaint = new Paint();
        // CLEAR empties the target first, so transparent pixels in the source do not keep old
        // content.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        currentCanvas.drawPaint(clearPaint);
        currentCanvas.drawBitmap(drawBitmap, 0, 0, null);

    }

    /**
     * No-op when nothing has been painted yet.
     */
    private void drawCurrentBitmap() {
        if(currentImage != null) {
            drawCanvas.save();
            // The source rect uses currentBitmap's size, so currentImage is expected to match the
            // layer size.
            drawCanvas.drawBitmap(currentImage,
                                new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),
                                    drawBitmapRect,
                                null);
            drawCanvas.restore();
        }
    }

    /**
     * Runs only when a stroke ends without cancel, after the path was added at touch-began, so
     * path n gets the name paint_n.png.
     */
    private void newCachePath () {

        // Builds the name from the path count; after a clear the count restarts, so names like
        // paint_1.png are reused and overwritten.
        String saveFileName = "" + mutablePaths.size();

        String cacheName = PAINT_CACHE_PATH(saveFileName);

        // Drops the oldest entry once 99 are held, so the list keeps at most the latest 99 names.
        if(mutableCaches.size() >= 99) {
            mutableCaches.remove(0);
        }

        mutableCaches.add(cacheName);
        mutableFullCaches.add(cacheName); // Full cache path.

    }

    /**
     * Redraws the path in progress against the current snapshot without waiting for queued work.
     */
    private void drawPaintAsync (BitmapCompletion completion) {
        drawPaintAsync(completion,false,currentBitmap, currentImage);
    }

    /**
     * Passes false in place of finished, so it behaves like the one-argument form.
     */
    private void drawPaintAsync (BitmapCompletion completion, boolean finished) {
        drawPaintAsync(completion,false,currentBitmap, currentImage);
    }

    /**
     * When finished is true, the caller's thread blocks, sleeping between checks, until both
     * queues have finished all earlier tasks; only then is the final draw queued.
     */
    private void drawPaintAsync (BitmapCompletion completion, boolean finished, Bitmap currentBitmap,  Bitmap currentPaintedBitmap) {

        PaintPath currentPath = this.currentPath;
        // Captured before queueing; a task compares it with the field when it runs to see whether
        // a newer draw has been requested.
        final int nowDrawQueueCount = ++this.drawQueueCount;

        // Draw layer last.
        if(finished) {
            while (drawQueue.getTaskCount() != drawQueue.getCompletedTaskCount()) {
                AppThread.sleepCurrentThreadUnException(.1f);
            }
            while (storeQueue.getTaskCount() != storeQueue.getCompletedTaskCount()) {
                AppThread.sleepCurrentThreadUnException(.1f);
            }
        }

        // Paint path last.
        this.drawQueue.execute(new Runnable() {
            @Override
            public void run() {

                // Skip outdated draws unless this is the final one.
                if(nowDrawQueueCount == drawQueueCount || finished) {

                    Bitmap paintedImage;
                    // Resets the layer to the pre-stroke snapshot, then paints the path on top.
                    // The result is copied so the bitmap shown on screen is not the layer the next
                    // draw clears.
                    if(currentBitmap != null) {
                        drawBitmapTo(drawBitmap, currentBitmap);
                        paintedImage = PaintDrawer.paintedBitmap(currentPath, drawBitmapSize, drawBitmap,null).copy(Bitmap.Config.ARGB_8888, true);
                    }
                    else {
                        paintedImage = PaintDrawer.paintedBitmap(currentPath, drawBitmapSize, drawBitmap,currentBitmap).copy(Bitmap.Config.ARGB_8888, true);
                    }

                    if(completion != null) {
                        completion.completion(paintedImage);
                    }

                    // On the final draw, the painted result becomes the new currentImage and the
                    // layer is copied into the manager's currentBitmap, so the next stroke starts
                    // on top of this one.
                    if(finished) {

                        if(currentImage != null) {
                            currentImage.recycle();
                        }

                        currentImage = paintedImage.copy(Bitmap.Config.ARGB_8888, true);
                        drawBitmapTo(PaintManager.this.currentBitmap, PaintManager.this.drawBitmap);
                    }

                    // Only the main thread updates the canvas; paintedImage is a separate copy, so
                    // later work on drawBitmap does not change what is shown.
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {

                            if(paintedImage != null) {
                                PaintManager.this.canvas.setContentBitmap(paintedImage);
                            }

                        }
                    });
                }

                // Runs whether or not the draw was skipped, and recycles the bitmap passed as the
                // last argument.
                if(currentPaintedBitmap != null) {
                    currentPaintedBitmap.recycle();
                }

            }
        });

    }

    @Override
    public void onPaintCanvasWhenTouchBegan(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF point) {

        // Initialize path.
        if(currentPath != null) {
            currentPath = null;
        }

        // Any earlier path reference is replaced; the finished path is already held in
        // mutablePaths.
        this.currentPath = new PaintPath(currentPaint, lineWidthRatio);

        // Start path point.
        this.currentPath.addPoint(point);

        PaintPath newPath = this.currentPath;
        // Added at touch start, so hasPath and the path count include a stroke still in progress;
        // a cancel removes it again.
        mutablePaths.add(newPath);

        // Draws at once so a single tap shows a dot without waiting for a move.
        this.drawPaintAsync(new BitmapCompletion() {
            @Override
            public void completion(Bitmap bitmap) {
                if(PaintManager.this.onPaintManagerListener != null) {
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            PaintManager.this.onPaintManagerListener.paintManagerCanvasTouchDrawn(PaintManager.this, motionEvent, false);
                        }
                    });
                }
            }
        });

        // Called synchronously, so it may run before the queued draw's
        // paintManagerCanvasTouchDrawn.
        if(this.onPaintManagerListener != null) {
            this.onPaintManagerListener.paintManagerCanvasTouchBegan(this, motionEvent);
        }
    }

    @Override
    public void onPaintCanvasWhenTouchMoved(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF point) {

        // Add coordinates for move path.

        PointF lastPoint = this.currentPath.lastPoint();
        // Multiplies coordinate differences by the layer size to get layer pixels. On a 1024x682
        // layer, dx 0.002 and dy 0.001 give about 2.05 and 0.68, a distance of about 2.16, so that
        // point is dropped.
        float distanceDp = (float) Math.sqrt(Math.pow(((lastPoint.x - point.x) * drawBitmapSize.width), 2d) + Math.pow(((lastPoint.y - point.y) * drawBitmapSize.height), 2d));

        // Points closer than 2.5 layer pixels are skipped, which limits both the path size and the
        // number of queued redraws.
        if(distanceDp > 2.5f) {
            this.currentPath.addPoint(point);
            this.drawPaintAsync(new BitmapCompletion() {
                @Override
                public void completion(Bitmap bitmap) {
                    if(PaintManager.this.onPaintManagerListener != null) {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                PaintManager.this.onPaintManagerListener.paintManagerCanvasTouchDrawn(PaintManager.this, motionEvent, false);
                            }
                        });
                    }
                }
            });
        }

        if(this.onPaintManagerListener != null) {
            this.onPaintManagerListener.paintManagerCanvasTouchMoved(this, motionEvent);
        }
    }

    @Override
    public void onPaintCanvasWhenTouchFinalized(PaintCanvas paintCanvas, MotionEvent motionEvent, PointF point, boolean cancel) {

        // Work by ending touch event.

        // End a path or cancel.
        if(!cancel) {

            // The release point is added even when it is within 2.5 pixels of the last point, so
            // the stroke ends exactly where the touch ended.
            this.currentPath.addPoint(point);

            // Records a cache name only for kept strokes; a cancelled stroke gets none, so name
            // indexes keep following path numbers.
            this.newCachePath();
        }
        else {
            // Removes the path added at touch-began, and its points are cleared as well.
            int lastPathIndex = mutablePaths.size() - 1;
            mutablePaths.remove(lastPathIndex);
            this.currentPath.removeAllPoints();
        }

        // Save last image for undo.
        {

            // Count after a cancel removal; the tenth, twentieth and later kept paths trigger a
            // PNG save.
            final int mutablePathsCount = mutablePaths.size();

            String nowCachePath = "";

            // The newest name, which after the tenth kept path is paint_10.png at index 9, the
            // index undo reads.
            if(mutableFullCaches.size() > 0) {
                nowCachePath = mutableFullCaches.get(mutableFullCaches.size() - 1);
            }

            Log.d(TAG, "nowCachePath : " + nowCachePath);

            final String nowCachePath2 = nowCachePath;

            this.drawPaintAsync(new BitmapCompletion() {
                @Override
                public void completion(Bitmap bitmap) {

                    // Example: at the tenth path the painted bitmap is written as paint_10.png on
                    // the store queue, which also contains paths 1 to 10.
                    if(mutablePathsCount % PaintManager.PAINT_CACHE_COUNT == 0) {
                        storeQueue.execute(new Runnable() {
                            @Override
                            public void run() {
                                PaintManager.savePaintCache(bitmap, nowCachePath2);
                            }
                        });
                    }

                    if(PaintManager.this.onPaintManagerListener != null) {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                PaintManager.this.onPaintManagerListener.paintManagerCanvasTouchDrawn(PaintManager.this, motionEvent, true);
                            }
                        });
                    }
                }
            }, true, currentBitmap, currentImage);
        }

        // The listener sees both callbacks after the finished draw is queued, but possibly before
        // it has run.
        if(this.onPaintManagerListener != null) {
            this.onPaintManagerListener.paintManagerCanvasTouchFinalized(this, motionEvent,cancel);
            this.onPaintManagerListener.paintManagerPathChanged(this);
        }

        // Finalize a path paint.
        if(currentPath != null) {
            currentPath = null;
        }

    }

    /**
     * Counts recorded stroke ends, capped at 99, and not the paths in mutablePaths.
     */
    public int getUndoCount() {
        return mutableCaches.size();
    }

    /**
     * Blocks the caller until both queues are idle, then rebuilds the image on the draw queue from
     * the newest stored PNG and the paths after it.
     */
    public void undoLastPathWithCompletion (final Runnable completion) {

        if(mutablePaths.size() > 0) {
            mutablePaths.remove(mutablePaths.size() - 1);
        }

        if(mutableCaches.size() > 0) {
            mutableCaches.remove(mutableCaches.size() - 1);
        }

        if(mutableFullCaches.size() > 0) {
            mutableFullCaches.remove(mutableFullCaches.size() - 1);
        }

        // Waits for pending PNG writes so the file read below is complete.
        while (storeQueue.getTaskCount() != storeQueue.getCompletedTaskCount()) {
            AppThread.sleepCurrentThreadUnException(.1f);
        }

        while (drawQueue.getTaskCount() != drawQueue.getCompletedTaskCount()) {
            AppThread.sleepCurrentThreadUnException(.1f);
        }

        // Copies taken here, so touches started while the rebuild runs do not change what it
        // replays.
        final ArrayList<PaintPath> undoPaths = new ArrayList<>(mutablePaths);
        final ArrayList<String> undoFullCaches = new ArrayList<>(mutableFullCaches);

        drawQueue.execute(new Runnable() {
            @Override
            public void run() {

                // Calculate path count and path cache count. (PaintManager.PAINT_CACHE_COUNT)
                int allPathCount, restPathCount, cacheCount;
                allPathCount  = (undoPaths.size());
                restPathCount = ( allPathCount % PAINT_CACHE_COUNT);
                // Index of the newest PNG to use. With 23 paths, the tail is 3 and the index is
                // 19, the file holding paths 1 to 20. With 7 paths the index is -1, so no file is
                // used and all 7 are replayed.
                cacheCount    = (int)( Math.floor( (double)allPathCount / (double)PAINT_CACHE_COUNT ) * (double)PAINT_CACHE_COUNT - 1 ); // 9, 19...

                // Recycle image for memory.
                if(currentImage != null) {
                    currentImage.recycle();
                    currentImage =  null;
                }

                // Undo case when it has to draw path.
                ArrayList<PaintPath> paths = new ArrayList<>();

                // Inserting at index 0 keeps the replayed tail in original order: for 23 paths,
                // paths 20, 21 and 22 in that order.
                for (int i = 1; i <= restPathCount; i++)
                {
                    paths.add(0, undoPaths.get(allPathCount - i));
                }

                // If caches exist, cache draw.
                Bitmap restBitmap = null;

                // With exactly 10 paths the tail is 0 and the index is 9, so the image comes from
                // the stored PNG alone.
                if(cacheCount > 0) {
                    String lastCachePath = undoFullCaches.get(cacheCount);
                    restBitmap = StoreManager.getManager().getBitmapWithPath(lastCachePath);
                }

                // Draw target canvas.
                Canvas canvas = new Canvas(drawBitmap);
                canvas.save();

                // Clear draw layer.
                Paint clearPaint = new Paint();
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(clearPaint);

                canvas.restore();

                // Paints the tail over the cleared layer, using restBitmap as the base when a
                // stored PNG was found.
                Bitmap paintedImage = PaintDrawer.paintedBitmap(paths, drawBitmapSize, drawBitmap, restBitmap).copy(Bitmap.Config.ARGB_8888, true);

                // The rebuilt image and layer become the new starting state for later strokes.
                currentImage = paintedImage.copy(Bitmap.Config.ARGB_8888, true);
                currentBitmap = drawBitmap.copy(Bitmap.Config.ARGB_8888, true);
                drawBitmapTo(currentBitmap, drawBitmap);

                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        PaintManager.this.canvas.setContentBitmap(paintedImage);
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });

            }
        });

    }

    /**
     * Drops all paths and cache names, waits for both queues, then clears the layer on the draw
     * queue.
     */
    public void clearLastPathWithCompletion (final Runnable completion) {

        mutablePaths.clear();
        mutableCaches.clear();
        mutableFullCaches.clear();

        while (storeQueue.getTaskCount() != storeQueue.getCompletedTaskCount()) {
            AppThread.sleepCurrentThreadUnException(.1f);
        }

        while (drawQueue.getTaskCount() != drawQueue.getCompletedTaskCount()) {
            AppThread.sleepCurrentThreadUnException(.1f);
        }

        drawQueue.execute(new Runnable() {
            @Override
            public void run() {

                Canvas canvas = new Canvas(drawBitmap);
                canvas.save();

                Paint clearPaint = new Paint();
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(clearPaint);

                canvas.restore();

                // The snapshot becomes an empty copy of the cleared layer, so the next stroke
                // starts on a blank layer.
                currentBitmap = drawBitmap.copy(Bitmap.Config.ARGB_8888, true);
                drawBitmapTo(currentBitmap, drawBitmap);

                if(currentImage != null) {
                    currentImage.recycle();
                    currentImage = null;
                }

                // currentImage was set to null just above, so the canvas receives null content.
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        PaintManager.this.canvas.setContentBitmap(currentImage);
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });

            }
        });
    }

    // Saving and file functions.

    public static void savePaintCache(Bitmap bitmap, String path){
        // Creates the cache folder on demand; the file name itself comes from PAINT_CACHE_PATH.
        File dir = new File(PAINT_CACHE_DIR);

        if(!dir.exists()){
            dir.mkdirs();
        }

        try{
            File fileCacheItem = new File(path);
            OutputStream out = new FileOutputStream(fileCacheItem);
            // PNG is lossless, so 85 has no effect; a null bitmap still leaves an empty file.
            if(bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);

            out.close();
            Log.e(TAG, "saveStampImage() saveFin path : " + PAINT_CACHE_DIR);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "saveStampImage() file not found");
        } catch (IOException e) {
            Log.e(TAG, "saveStampImage() IO exception");
        }
    }


    /**
     * Example: "12" maps to PAINT_CACHE_DIR + "/paint_12.png".
     */
    public static String PAINT_CACHE_PATH(String path){
        return PAINT_CACHE_DIR + "/" + String.format("paint_%s.png", path);
    }

    /**
     * Limits exposed as floats so they can be used directly in scaling math.
     */
    public static float getDefaultImageLimitLength() { return (float)PAINT_IMAGE_LIMIT; }
    public static float getDefaultCacheLimitLength() { return (float)PAINT_CACHE_LIMIT; }

}
