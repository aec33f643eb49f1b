/*
 * Queues frame-extraction requests on a background TaskThread and runs each one through an
 * I420AssetLoader, asynchronously or synchronously per Task. It registers itself as the loader's
 * I420Handler.Callback and relays those events to a single OnCompleteListener as progress, cancel,
 * completion or failure. The load overloads build a Task, defaulting the directory to
 * I420.getDirectoryPath() and async to true. addTask starts the thread on first use.
 * onI420FrameLoad does nothing, so a Task's OnLoadListener is not called from this class. After
 * destroy, mThread and mAssetLoader are null, so load and logUnique can no longer be used.
 */
package com.privodex.av.asset;

import android.graphics.Bitmap;

import com.privodex.lang.Log;
import com.privodex.lang.TaskThread;
import com.privodex.lang.time.Time;

public class AssetImageLoader  implements I420Handler.Callback {

    private I420AssetLoader mAssetLoader;
    private TaskThread<Task> mThread;

    public OnCompleteListener mCompleteListener;

    public AssetImageLoader(boolean isHardwareAccelated) {

        mAssetLoader = new I420AssetLoader(isHardwareAccelated);
        // Routes the loader's I420 events into the onI420 methods below.
        mAssetLoader.setCallback(this);

        // Each queued Task is handed to tasking on the TaskThread's own thread, not on the
        // caller's thread.
        mThread = new TaskThread<Task>() {

            @Override
            public void tasking(Task task) {
                AssetImageLoader.this.tasking(task);
            }
        };
    }

    // ##################################################
    // Task
    // ##################################################

    public class Task extends com.privodex.lang.Task {
        public Asset mAsset;
        /**
         * Placeholder values; the constructor always overwrites them.
         */
        String mIdentifier = "", mFormat = "";
        String mDirPath;
        boolean mAsync = false;

        public OnLoadListener mLoadListener;

        public Task(Asset asset, String identifier, String format, String dirPath, OnLoadListener listener, com.privodex.lang.Task.Priority priority, boolean async) {
            // init runs before the fields are set, and the priority is applied last.
            init();

            mAsset = asset;
            mIdentifier = identifier;
            mFormat = format;
            mDirPath = dirPath;
            mLoadListener = listener;
            mAsync = async;

            setPriority(priority);
        }
    }

    // ##################################################
    // Thread
    // ##################################################

    private void addTask(Task task) {

        Log.logTest("ADD TASK");

        // The task is queued before the thread is started, so the first pass of the thread finds
        // it.
        mThread.addTask(task);

        // Only the first call starts the thread. Later calls just enqueue.
        if (!mThread.isAlive()) {
            mThread.start();
        }
    }

    protected void tasking(Task task) {

        if (task.mAsync) {
            // Both branches pass the same arguments and differ only in the loader method used.
            mAssetLoader.loadAsync(task.mAsset, task.mIdentifier, task.mFormat, task.mDirPath, 0, false);
        } else {
            mAssetLoader.loadSync(task.mAsset, task.mIdentifier, task.mFormat, task.mDirPath, 0, false);
        }
    }

    // ##################################################
    // Getter
    // ##################################################

    public void logUnique(String text) {
        mAssetLoader.logUnique(text);
    }

    public boolean isLoading() {
        // Reports false after destroy has cleared the loader.
        return (mAssetLoader != null) ? mAssetLoader.isLoading() : false;
    }

    // ##################################################
    // Load method
    // ##################################################

    public boolean cancel() {

        if (mAssetLoader != null) {
            mAssetLoader.cancel();
        }

        // Returns true whether or not a loader existed to cancel.
        return true;
    }

    public void destroy() {

        if (mThread != null) {

            mThread.destroy();
            // Cleared so that destroy can be called again without acting twice.
            mThread = null;
        }

        if (mAssetLoader != null) {

            mAssetLoader.destroy();
            mAssetLoader = null;
        }

        // Dropping the listener means any callbacks that arrive after destroy are ignored.
        mCompleteListener = null;
    }

    // ##################################################
    // Load method
    // ##################################################

    public void load(Asset asset, String identifier, String format, OnLoadListener listener, com.privodex.lang.Task.Priority priority) {

        // With no directory given, frames go to I420's default directory and loading is
        // asynchronous.
        addTask(new Task(asset, identifier, format, I420.getDirectoryPath(), listener, priority, true));
    }

    public void load(Asset asset, String identifier, String format, OnLoadListener listener, com.privodex.lang.Task.Priority priority, boolean async) {

        addTask(new Task(asset, identifier, format, I420.getDirectoryPath(), listener, priority, async));
    }

    public void load(Asset asset, String identifier, String format, String dirPath, OnLoadListener listener, com.privodex.lang.Task.Priority priority) {

        addTask(new Task(asset, identifier, format, dirPath, listener, priority, true));
    }

    public void load(Asset asset, String identifier, String format, String dirPath, OnLoadListener listener, com.privodex.lang.Task.Priority priority, boolean async) {

        addTask(new Task(asset, identifier, format, dirPath, listener, priority, async));
    }

    // ##################################################
    // I420 load
    // ##################################################

    @Override
    public void onI420Canceled(String identifier) {

        if (mCompleteListener != null) {
            mCompleteListener.onCanceled();
        }
    }

    @Override
    public void onI420FrameLoad(String identifier, I420 i420, Time time, int frameIndex) {

    }

    @Override
    public void onI420FileLoad(String identifier, String path, Time time, int frameIndex) {

        // The cast keeps the division from being truncated. For example, frame 30 with an estimate
        // of 120 gives 0.25. An estimate of 0 yields Infinity or NaN.
        double progress = ((double) frameIndex / mAssetLoader.getEstimateFrameCount());

        if (mCompleteListener != null) {
            mCompleteListener.onProgress(progress);
        }
    }

    @Override
    public void onI420Finish(String identifier, boolean success) {

        Log.logInfo("onI420Finish :" + identifier);

        if (mCompleteListener != null) {

            if (success) {
                // The loader's index is passed on as the completed frame count.
                mCompleteListener.onComplete(mAssetLoader.getIndex());
            } else {
                mCompleteListener.onFailed();
            }
        }
    }

    // ##################################################
    // Listener
    // ##################################################

    public interface OnCompleteListener {
        void onProgress(double progress);
        void onCanceled();
        void onComplete(int frameTotalCount);
        void onFailed();
    }

    public void setCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    // ##################################################
    // Listener
    // ##################################################

    public interface OnLoadListener {
        void onLoaded(Bitmap bitmap, String identifier, int frameIndex);
    }
}
