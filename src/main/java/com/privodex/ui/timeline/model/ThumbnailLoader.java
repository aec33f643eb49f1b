/*
 * Keeps a queue of thumbnail requests for clips and serves them on one background worker thread,
 * using a cache of bitmaps held by a ThumbnailItemManager and a key-frame loader to decode missing
 * frames. Callers add requests with loadAsync, and threadRunTask makes sure a worker is draining
 * the deque. The worker takes tasks in FIFO order and answers each listener at most once with a
 * completed or failed callback; a request that has to be decoded may first get an immediate
 * answer. cancel either marks queued tasks to fail or drops them. changeTrack and loadSync instead
 * decode on the caller's thread.
 */
package com.privodex.ui.timeline.model;

import com.privodex.av.asset.BitmapKeyFrameLoader;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;
import com.privodex.lang.ManagedBitmap;
import com.privodex.lang.ThreadMainFactory;

import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbnailLoader {

    /**
     * One queued request; the worker reads cancel when it takes the task, so setting it before
     * then makes the task end in onLoadFailed instead of a load.
     */
    public class LoadTask {
        public Clip clip;
        public int inputIndex;
        public OnLoadListener loadListener;
        public boolean cancel;
        public LoadTask(Clip clip, int inputIndex, OnLoadListener loadListener) {
            this.clip = clip;
            this.inputIndex = inputIndex;
            this.loadListener = loadListener;
        }
    }


    private static int staticTaskThreadCount = 0;

    private MultiTrack mMultiTrack;
    private int mLoadIndex;

    private BitmapKeyFrameLoader mKeyFrameLoader;
    private ThumbnailItemManager mManager;

    ThreadMainFactory mTaskThreadFactory;
    ExecutorService mTaskExecutor;
    AtomicBoolean mTaskExecuting;

    AtomicBoolean mDestroyed;
    Deque<LoadTask> mLoadTaskDeque = new ConcurrentLinkedDeque<>();



    public interface OnChangeTrackEventListener {
        void onLoaded(int maxCount, int loadedCount);
    }

    /**
     * onLoadImmediately carries a nearby cached frame as a placeholder, and onLoadCompleted
     * carries the exact frame, either from a cached result or after decoding; a task can get both,
     * in that order.
     */
    public interface OnLoadListener {
        void onLoadImmediately(ThumbnailItem resultItem, ManagedBitmap resultBitmap, ThumbnailItem requestItem);
        void onLoadCompleted(ThumbnailItem resultItem, ManagedBitmap resultBitmap, ThumbnailItem requestItem);
        void onLoadFailed();
    }


    public ThumbnailLoader() {
        Log.aInit();

        mKeyFrameLoader = new BitmapKeyFrameLoader();
        mManager = new ThumbnailItemManager();

        // A single-thread executor means only one worker loop runs at a time, so threadProcessTask
        // calls never overlap.
        mTaskExecutor = Executors.newSingleThreadExecutor(mTaskThreadFactory = new ThreadMainFactory("com.privodex.ui.timeline.model.ThumbnailLoader"));
        mTaskExecuting = new AtomicBoolean(false);
        mDestroyed = new AtomicBoolean(false);
    }

    /**
     * Goes through every clip in order, but only AssetClips are decoded, and only at input index 0
     * when no bitmap is cached. The count is read before it is incremented, so with three
     * AssetClips the listener gets (3,0), (3,1) and (3,2). Non-asset clips still raise the count
     * without calling the listener.
     */
    public void changeTrack(MultiTrack multiTrack, OnChangeTrackEventListener onChangeTrackListener) {
        mMultiTrack = multiTrack;

        int maxCount = mMultiTrack.getClips().size();
        int loadedCount = 0;

        for (Clip clip : mMultiTrack.getClips()) {
            if (clip instanceof AssetClip) {

                ThumbnailItem item = ThumbnailItem.getItem(clip);
                if (!mManager.existsCacheBitmap(item)) {
                    loadSync(clip, 0);
                }

                if (onChangeTrackListener != null) {
                    onChangeTrackListener.onLoaded(maxCount, loadedCount);
                }
            }
            loadedCount++;
        }
    }

    public void destroy() {
        Log.aDestroy();

        // Setting the flag first makes a running worker loop stop before its next task, and
        // shutdown then lets no new work start.
        mDestroyed.set(true);
        mTaskExecutor.shutdown();

        mKeyFrameLoader.destroy();
    }

    public void loadAsync(Clip clip, int index, OnLoadListener loadListener) {
        mLoadTaskDeque.add(new LoadTask(clip, index, loadListener));
        threadRunTask();
    }

    /**
     * Blocks the caller until the key frame is decoded, then stores it in the manager and returns
     * the stored bitmap.
     */
    public ManagedBitmap loadSync(Clip clip, int index) {
        BitmapKeyFrameLoader.BitmapResult keyFrameResult = mKeyFrameLoader.loadSync(clip, index);
        return mManager.putBitmap(keyFrameResult.thumbnailItem, keyFrameResult.bitmap);
    }

    /**
     * With background false, tasks stay queued but are flagged, so each listener still gets
     * onLoadFailed. With background true they are removed without any callback. Either way the
     * key-frame loader is cancelled too, and the worker is restarted so flagged tasks get drained.
     */
    public void cancel(boolean background) {

        mLoadIndex++;
        Iterator<LoadTask> it = mLoadTaskDeque.iterator();

        if (!background) {
            // 있는 작업에 대해서만 취소 처리.
            while (it.hasNext()) {
                LoadTask loadTask = it.next();
                loadTask.cancel = true;
            }

        } else {
            // 모두 초기화.
            while (it.hasNext()) {
                LoadTask loadTask = it.next();
                mLoadTaskDeque.remove(loadTask);
            }
        }

        mKeyFrameLoader.cancel(background);

        threadRunTask();
    }

    /**
     * Sweeps the whole deque after each task, so flagged tasks fail soon instead of waiting for
     * their turn.
     */
    protected void threadProcessCancel() {
        Iterator<LoadTask> it = mLoadTaskDeque.iterator();
        while (it.hasNext()) {
            LoadTask loadTask = it.next();
            if (loadTask.cancel) {
                // 작업을 취소한 경우 기존의 listener 에게 failed 시킨다.
                if (loadTask.loadListener != null) {
                    loadTask.loadListener.onLoadFailed();
                }
                mLoadTaskDeque.remove(loadTask);
            }
        }
    }

    protected void threadProcessTask() {

        LoadTask loadTask = mLoadTaskDeque.pollFirst();
        if (loadTask != null && !loadTask.cancel) {

            ThumbnailItem requestItem = ThumbnailItem.getItem(loadTask.clip, loadTask.inputIndex);
            OnLoadListener loadListener = loadTask.loadListener;

            // A recorded result means the frame was decoded before; its bitmap is reloaded if it
            // is no longer cached.
            if (mManager.existsResultItem(requestItem)) {

                ThumbnailItem thumbnailItem = mManager.getResultItem(requestItem);
                ManagedBitmap bitmap;

                if (mManager.existsCacheBitmap(thumbnailItem)) {
                    bitmap = mManager.getCacheBitmap(thumbnailItem);
                } else {
                    bitmap = mManager.loadCacheBitmap(thumbnailItem);
                }

                if (loadListener != null) {
                    loadListener.onLoadCompleted(thumbnailItem, bitmap, requestItem);
                }

            } else {
                // No result yet, so a nearby cached frame is shown right away when there is one,
                // and the exact frame is decoded in the background.
                ThumbnailItem nearItem = mManager.getNearItem(requestItem);

                if (mManager.existsCacheBitmap(nearItem)) {

                    ManagedBitmap nearBitmap = mManager.loadCacheBitmap(nearItem);
                    if (loadListener != null) {
                        loadListener.onLoadImmediately(nearItem, nearBitmap, requestItem);
                    }

                } else {
                    Log.a("IMMEDIATELY LOAD ERROR");
                }

                mKeyFrameLoader.loadAsync(loadTask.clip, loadTask.inputIndex, keyFrameResult -> {

                    ThumbnailItem thumbnailItem = keyFrameResult.thumbnailItem;

                    // Only completed results are recorded and reported, so an unfinished decode
                    // gives this listener no callback.
                    if (keyFrameResult.completed) {
                        mManager.putResultItem(thumbnailItem, requestItem);

                        ManagedBitmap bitmap = mManager.putBitmap(thumbnailItem, keyFrameResult.bitmap);
                        if (loadListener != null) {
                            loadListener.onLoadCompleted(thumbnailItem, bitmap, requestItem);
                        }
                    }
                });
            }
        } else if (loadTask != null && loadTask.loadListener != null) {
            loadTask.loadListener.onLoadFailed();
        }

        threadProcessCancel();
    }

    protected void threadRunTask() {

        staticTaskThreadCount++;

        // Nothing is submitted while a worker is already draining the deque.
        if (!mTaskExecuting.get()) {
            mTaskExecutor.submit(() -> {
                mTaskExecuting.set(true);
                while (mLoadTaskDeque.size() > 0 && !mDestroyed.get()) {
                    threadProcessTask();
                }
                mTaskExecuting.set(false);

                // Checks again after the flag is cleared, to pick up tasks added after the loop
                // ended.
                if (mLoadTaskDeque.size() > 0 && !mDestroyed.get()) {
                    threadRunTask();
                }
            });
        }
    }

    public boolean existsCacheBitmap(ThumbnailItem thumbnailItem) {
        return mManager.existsCacheBitmap(thumbnailItem);
    }

    public boolean existsResultItem(ThumbnailItem thumbnailItem) {
        return mManager.existsResultItem(thumbnailItem);
    }

    public ManagedBitmap getClipDefaultBitmap(Clip clip) {
        return mManager.getClipDefaultBitmap(clip.hashString());
    }

    public ThumbnailItem getResultItem(ThumbnailItem thumbnailItem) {
        return mManager.getResultItem(thumbnailItem);
    }

}
