/*
 * Produces thumbnail bitmaps for asset clips and caches each one as a JPEG under the temp
 * directory, in a per-asset folder named by the asset's hash string. Asynchronous requests go into
 * a concurrent deque, which a single-thread executor drains; each result is posted back to the
 * main thread through the request's callback. Each load reuses an AssetFileRetrieverItem, which
 * pairs an open descriptor with a metadata retriever. These items sit in a most-recently-used-last
 * deque capped at ten. destroy() stops the drain loop and releases the cached retrievers on the
 * worker thread.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFile;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.app.AppThread;
import com.privodex.av.AVAssetMetadataRetriever;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.model.ThumbnailItem;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapKeyFrameLoader {

    public static final int DEFAULT_BITMAP_QUALITY = 75;
    public static final double DEFAULT_FRAME_COUNT = 30.0;
    public static final int DEFAULT_FPS = 15;
    public static final int DEFAULT_FREQUENCY = 2;
    public static final int DEFAULT_BITMAP_QUALITY_LOW = 30;

    /**
     * Thumbnail root shared by all assets; each asset gets its own subdirectory below it.
     */
    public static String getDirectoryPath() {
        return GlobalControl.getTempPath().concat("/thumb");
    }

    public static String getDirectoryPath(Asset asset) {
        // Generate the thumbnails directory path.
        return getDirectoryPath(asset.hashString());
    }


    public static String getDirectoryPath(String hashString) {
        return getDirectoryPath() + "/" + hashString;
    }

    /**
     * Zero-pads to nine digits so file names sort by frame, e.g. frameIndex 42 gives
     * "000000042.jpg".
     */
    public static String getFileName(int frameIndex) {
        return String.format("%09d.jpg", frameIndex);
    }

    public static String getFilePath(Asset asset, int frameIndex) {
        return getDirectoryPath(asset) + "/" + getFileName(frameIndex);
    }

    public static String getFilePath(String assetHash, int frameIndex) {
        return getDirectoryPath(assetHash) + "/" + getFileName(frameIndex);
    }

    /**
     * Converts a microsecond time to a frame index at DEFAULT_FPS (15); this index becomes the
     * cache file name of a video frame.
     */
    public static int getIndexFromTimeUs(long timeUs) {
        return Time.valueOf(timeUs).toIndex(DEFAULT_FPS);
    }


    public interface BitmapResultCallback {
        void onBitmapResult(BitmapResult bitmapResult);
    }

    /**
     * bitmap is null when no retriever could be opened; thumbnailItem carries the asset hash and
     * frame index so the caller can locate the cached file.
     */
    public class BitmapResult {
        public Bitmap bitmap;
        public ThumbnailItem thumbnailItem;
        public boolean completed;
    }

    public class AssetFileRetrieverItem {

        public Asset asset;
        public AssetFileDescriptor descriptor;
        public AVAssetMetadataRetriever retriever;

        /**
         * If opening through the context fails with FileNotFoundException, a direct open is tried
         * instead; a retriever is created only when one of the two opens yields a descriptor.
         */
        public AssetFileRetrieverItem(Asset asset, Context context) {

            this.asset = asset;

            try {
                // Simply open file descriptor.
                descriptor = asset.openDescriptor(context);
            } catch (FileNotFoundException e) {
                // Open file descriptor from direct.
                descriptor = asset.openDescriptorFromDirect();
            }

            // Open file descriptor and initialize retriever.
            if (descriptor != null) {
                retriever = new AVAssetMetadataRetriever();
                retriever.setDataSource(this.asset, descriptor);
            }

        }

        /**
         * The retriever is released before the descriptor it reads from; nulling both fields makes
         * a repeated call a no-op.
         */
        public void destroy() {

            if (retriever != null) {
                retriever.destroy();
                retriever = null;
            }

            try {
                if (descriptor != null) {
                    descriptor.close();
                    descriptor = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    public class LoadTask {

        public Asset asset;
        public int timeIndex;
        public BitmapResultCallback callback;
        /**
         * Set by cancel(false); the worker skips flagged tasks and threadProcessCancel purges
         * them.
         */
        public boolean cancel;

        public LoadTask(Asset asset, int timeIndex, BitmapResultCallback callback) {
            this.asset = asset;
            this.timeIndex = timeIndex;
            this.callback = callback;
        }
    }


    // Thread.
    private static int staticTaskThreadCount = 0;

    ExecutorService mTaskExecutor;
    ThreadMainFactory mTaskThreadFactory;

    /**
     * Concurrent because callers append on their own threads while the executor thread polls and
     * removes.
     */
    Deque<LoadTask> mLoadTaskDeque;
    /**
     * Ordered from least to most recently used; getRetrieverItem keeps at most ten and destroys
     * whatever falls off the front.
     */
    Deque<AssetFileRetrieverItem> mAssetFileRetrieverItemDeque;

    final int mAssetFileRetrieverItemDequeLimitCount = 10;

    /**
     * True only while a drain loop runs on the executor, so threadRunTask does not submit another
     * loop.
     */
    AtomicBoolean mTaskExecuting;
    AtomicBoolean mDestroyed;


    public BitmapKeyFrameLoader() {

        // init() must run first, because the deques it creates are read by every other method.
        init();

        mTaskThreadFactory = new ThreadMainFactory("com.privodex.av.asset." +
                BitmapKeyFrameLoader.class.getSimpleName());
        mTaskExecutor = Executors.newSingleThreadExecutor(mTaskThreadFactory);

        mTaskExecuting = new AtomicBoolean(false);
        mDestroyed = new AtomicBoolean(false);

    }

    /**
     * With remove false, tasks are only flagged and are discarded as the worker reaches them; with
     * remove true, they leave the deque at once. Either way a run is then triggered so the deque
     * gets drained.
     */
    public void cancel(boolean remove) {

        Iterator<LoadTask> iterator = mLoadTaskDeque.iterator();

        if (!remove) {
            while(iterator.hasNext()) {
                iterator.next().cancel = true;
            }
        } else {
            while(iterator.hasNext()) {
                LoadTask loaderTask = iterator.next();
                mLoadTaskDeque.remove(loaderTask);
            }
        }

        threadRunTask();
    }

    public void destroy() {

        mDestroyed.set(true);

        if (mTaskThreadFactory != null) {
            try {
                // The cleanup is submitted to the same single thread, so it runs after any loop
                // already in progress and never races it over the retrievers; shutdown() still
                // lets this queued job finish.
                mTaskExecutor.submit(() -> {
                    for (AssetFileRetrieverItem item : mAssetFileRetrieverItemDeque) {
                        item.destroy();
                    }
                });
                mTaskExecutor.shutdown();
                mTaskExecutor = null;
                mTaskThreadFactory = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * On a hit (Asset.equals), the item moves to the tail; on a miss, a new item is appended. For
     * example, an eleventh distinct asset evicts and destroys the item used longest ago. The
     * result is never null, but its retriever can be.
     */
    public AssetFileRetrieverItem getRetrieverItem(Asset asset, Context context) {

        AssetFileRetrieverItem item = null;

        Iterator<AssetFileRetrieverItem> iterator = mAssetFileRetrieverItemDeque.iterator();
        while(iterator.hasNext()) {
            AssetFileRetrieverItem candidate = iterator.next();

            if (candidate.asset.equals(asset)) {
                item = candidate;
                break;
            }
        }

        if (item == null) {
            // Create new item.
            item = new AssetFileRetrieverItem(asset, context);
            mAssetFileRetrieverItemDeque.addLast(item);

            // Need to remove exceed item.
            while(mAssetFileRetrieverItemDeque.size() > mAssetFileRetrieverItemDequeLimitCount) {
                mAssetFileRetrieverItemDeque.removeFirst().destroy();
            }

        } else {
            // Move last.
            mAssetFileRetrieverItemDeque.remove(item);
            mAssetFileRetrieverItemDeque.addLast(item);
        }

        return item;
    }


    // ----------------------------------------------------------------------------------------- //
    // Initialize.
    // ----------------------------------------------------------------------------------------- //

    protected void init() {

        // A subclass overriding this must still create both deques.
        mLoadTaskDeque = new ConcurrentLinkedDeque<>();
        mAssetFileRetrieverItemDeque = new ConcurrentLinkedDeque<>();

    }


    /**
     * Queues an asynchronous load for the given clip.
     */
    public Bitmap loadAsync(Clip clip, int timeIndex, BitmapResultCallback callback) {

        // Simply support asset clip.
        if (clip instanceof AssetClip) {

            AssetClip assetClip = (AssetClip)clip;

            mLoadTaskDeque.addLast(new LoadTask(assetClip.getAsset(), timeIndex, callback));

            threadRunTask();

        }

        // Always null: the bitmap arrives later through the callback, and clips other than
        // AssetClip are ignored without any callback.
        return null;
    }


    /**
     * Perform loading.
     */
    BitmapResult loadPerform(Asset asset, int timeIndex, boolean completed) {

        Bitmap bitmap = null;
        // Remains 0 for images and when no retriever exists, so an image's single thumbnail is
        // always file index 0.
        int frameIndex = 0;

        AssetFileRetrieverItem item = getRetrieverItem(asset, GlobalContext.context());

        if (item != null && item.retriever != null) {
            // Generate the thumbnails directory.

            File dir = new File(getDirectoryPath(asset));
            // Created before any JPEG write, since writeJpeg needs the folder to exist.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            if (asset.type.isImageType()) {
                // Get at least image file.

                String filePath = getFilePath(asset, frameIndex);
                // GlobalFile's cache flag, not the file system, decides whether the JPEG is
                // reused.
                if (!GlobalFile.cacheExists(filePath)) {
                    // Generate image frame.
                    bitmap = item.retriever.getImageFrame();

                    try {
                        // Save as jpg to cached file.
                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY_LOW, filePath, null);
                        // The flag is recorded only after a successful write, so a failed write
                        // leads to a new extraction on the next request; the extracted bitmap is
                        // still returned.
                        GlobalFile.cacheSet(filePath, true);
                    } catch (Exception e) {
                        // Ignore cache write failures.
                    }

                } else {
                    // Read from cached file.
                    bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
                }
            } else {
                // Get video frame images.

                Time time = asset.getFrameTime(Time.valueOf(Math.floor((double) timeIndex / ((double) BitmapKeyFrameLoader.DEFAULT_FREQUENCY)) / ((double) BitmapKeyFrameLoader.DEFAULT_FPS)));
                // timeIndex is halved (floored) by DEFAULT_FREQUENCY and divided by DEFAULT_FPS,
                // and getFrameTime maps the result to a frame time. For example, timeIndex 6 and 7
                // both give 3/15 = 0.2, so they share one frame and one cache file.
                frameIndex = BitmapKeyFrameLoader.getIndexFromTimeUs(time.value);

                String filePath = getFilePath(asset, frameIndex);
                if (!GlobalFile.cacheExists(filePath)) {
                    // Generate video frame.
                    bitmap = item.retriever.getFrameAtTime(time.value);

                    try {
                        // Save as jpg to cached file.
                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY_LOW, filePath, null);
                        GlobalFile.cacheSet(filePath, true);
                    } catch (Exception e) {
                        // Ignore cache write failures.
                    }

                } else {
                    // Read from cached file.
                    bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
                }
            }

        }

        BitmapResult res = new BitmapResult();

        res.bitmap = bitmap;
        // Built even when bitmap is null, so the callback still fires for assets that could not be
        // opened.
        res.thumbnailItem = new ThumbnailItem(item.asset.hashString(), frameIndex);
        res.completed = completed;

        return res;
    }

    /**
     * Perform loading.
     */
    BitmapResult loadPerform(AssetClip assetClip, int timeIndex, boolean completed) {
        return loadPerform(assetClip.getAsset(), timeIndex, completed);
    }

    /**
     * Loads the frame for the given clip on the calling thread.
     */
    public BitmapResult loadSync(Clip clip, int timeIndex) {

        // Simply support asset clip.
        if (clip instanceof AssetClip) {
            AssetClip assetClip = (AssetClip)clip;
            // Runs on the calling thread, bypassing the queue and the cancel flags; completed is
            // always true here.
            return loadPerform(assetClip, timeIndex, true);
        }

        return null;
    }



    // ----------------------------------------------------------------------------------------- //
    // Threading.
    // ----------------------------------------------------------------------------------------- //

    /**
     * Process cancel.
     */
    protected void threadProcessCancel() {

        // Removes flagged tasks through the deque, which a ConcurrentLinkedDeque iterator
        // tolerates without a concurrent modification error.
        Iterator<LoadTask> iterator = mLoadTaskDeque.iterator();
        while(iterator.hasNext()) {
            LoadTask loaderTask = iterator.next();
            if (loaderTask.cancel) {
                mLoadTaskDeque.remove(loaderTask);
            }
        }
    }

    /**
     * Process task.
     */
    protected void threadProcessTask() {

        // Polling removes the task before it is checked, so a cancelled head is simply dropped.
        LoadTask loaderTask = mLoadTaskDeque.pollFirst();
        if (loaderTask != null && !loaderTask.cancel) {

            BitmapResult res = loadPerform(loaderTask.asset, loaderTask.timeIndex, true);

            if (loaderTask.callback != null) {
                // Callbacks always run on the main thread, while the loading itself stays on the
                // executor thread.
                AppThread.runAsyncOnMain(() -> loaderTask.callback.onBitmapResult(res));
            }

        }

        // Clear cancel.
        threadProcessCancel();
    }



    /**
     * Proceed load task.
     */
    protected void threadRunTask() {

        ++staticTaskThreadCount;

        //If thread is not executing.
        if (!mTaskExecuting.get()) {

            // Set callback. (proceed.)
            mTaskExecutor.submit(() -> {

                // Set inside the job, so calls made before it starts may queue extra jobs; the
                // single thread runs them in turn, and a later job finds the deque empty and
                // exits.
                mTaskExecuting.set(true);

                while (mLoadTaskDeque.size() > 0 && !mDestroyed.get()) {

                    // Proceed queue.
                    threadProcessTask();

                }
                mTaskExecuting.set(false);

                // A task added after the loop's last size check but before the flag was cleared
                // saw the flag still true and submitted nothing, so this recheck starts a new run
                // for it.
                if (mLoadTaskDeque.size() > 0 && !mDestroyed.get()) {
                    threadRunTask();
                }

            });

        }
    }

}
