/*
 * Base for asset loaders. Each instance takes a sequential id from a static counter, which
 * logUnique puts in front of its log lines. Subclasses provide the two setDataSource variants, an
 * asynchronous load that reports through OnCompletedListener, and cancel. A thread factory shared
 * by all loaders is available to subclasses for their worker threads.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.lang.Log;
import com.privodex.lang.ThreadMainFactory;

abstract public class AssetBaseLoader {

    /**
     * Shared by every subclass instance. The constructor post-increments it, so the first loader
     * created is #0.
     */
    static int staticObjectTotalCount = 0;
    /**
     * A single factory for the whole class hierarchy. AssetMimeTypeLoader builds its executor
     * threads from it.
     */
    static final ThreadMainFactory staticThreadGroup = new ThreadMainFactory(AssetBaseLoader.class.getName());
    static ThreadMainFactory defaultThreadGroup() { return staticThreadGroup; }

    protected int mUniqueId;

    // ##################################################
    // Load method
    // ##################################################

    abstract public boolean loadAsync(Context context, Asset asset, String identifier, String format, String dirPath, AssetBaseLoader.OnCompletedListener completedListener, Runnable finishAction);
    abstract public boolean cancel();

    public void logUnique(String text) {
        Log.logInfo("LOADER #" + mUniqueId + " " + text);
    }

    // ##################################################
    // Set method - Data source
    // ##################################################

    abstract public boolean setDataSource(Context context, Uri uri);
    abstract public boolean setDataSource(AssetFileDescriptor fd);

    // ##################################################
    // Inner Interface
    // ##################################################

    public interface OnCompletedListener {
        /**
         * In the shown subclasses, onProgress values run up to 1.0, and onCompleted's index is the
         * number of frames found or written.
         */
        void onProgress(AssetBaseLoader assetBaseLoader, double value);
        void onCancelled(AssetBaseLoader assetBaseLoader);
        void onCompleted(AssetBaseLoader assetBaseLoader, int index);
        void onFailed(AssetBaseLoader assetBaseLoader);
    }

    // ##################################################
    // Constructor
    // ##################################################

    public AssetBaseLoader() {
        // Post-increment gives this instance the current count, then advances it for the next one.
        mUniqueId = staticObjectTotalCount++;
    }

}
