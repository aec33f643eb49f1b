/*
 * Checks whether a directory holds a complete numbered frame sequence. setDataSource stores the
 * directory, a format pattern and a frame count. The three-argument loadAsync then formats each
 * index from 0 to count minus 1 into a file name and requires every file to exist. The check runs
 * on the calling thread. Only the listener call (onCompleted with the frame count, or onFailed) is
 * posted to the main thread, and the same result is returned directly. The inherited loadAsync and
 * the URI and descriptor setters all return false.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.app.AppThread;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AssetFolderChecker extends AssetBaseLoader {
    String mDirectoryPath;
    String mSourceFormat;
    int mFrameTotalCount;

    /**
     * Held weakly, so this checker does not keep the Context alive.
     */
    WeakReference<Context> refContext;

    @Override
    public boolean loadAsync(Context context, Asset asset, String identifier, String format, String dirPath, OnCompletedListener completedListener, Runnable finishAction) {
        return false;
    }

    public boolean loadAsync(Context context, OnCompletedListener onCompletedListener, Runnable finishAction) {

        // A mutable holder is needed because the anonymous Runnable below can only capture
        // effectively final locals.
        AtomicBoolean refResult = new AtomicBoolean(false);

        if (mDirectoryPath != null) {

            int frameIndex;

            File frameFile;
            File directoryFile = new File(mDirectoryPath);

            if (directoryFile.isDirectory() && directoryFile.exists()) {

                // Success is assumed up front. With a frame count of 0 or less the loop never
                // runs, so any existing directory passes.
                refResult.set(true);

                for (frameIndex = 0; frameIndex < mFrameTotalCount; frameIndex++) {

                    // The directory path becomes part of the format string. For example, "/d" with
                    // "%03d.jpg" and index 7 gives "/d/007.jpg", and a '%' inside the directory
                    // would be read as a format specifier.
                    frameFile = new File(String.format(mDirectoryPath + "/" + mSourceFormat, frameIndex));

                    if (!frameFile.exists()) {

                        refResult.set(false);
                        // The first missing frame decides failure, so no further files are
                        // checked.
                        break;
                    }
                }
            }
        }

        // Inside the anonymous Runnable, 'this' means the Runnable, so the loader is captured here
        // for the callbacks.
        AssetFolderChecker blockThis = this;

        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {

                if (refResult.get()) {

                    if (onCompletedListener != null) {
                        onCompletedListener.onCompleted(blockThis, mFrameTotalCount);
                    }
                } else {

                    if (onCompletedListener != null) {
                        onCompletedListener.onFailed(blockThis);
                    }
                }
            }
        });

        // The check is already finished, so this return value matches what the posted callback
        // will report.
        return refResult.get();
    }

    @Override
    public boolean cancel() {
        return false;
    }

    // ##################################################
    // Set method - Data source
    // ##################################################

    @Override
    public boolean setDataSource(Context context, Uri uri) {
        return false;
    }

    /**
     * Must be called before loadAsync. A null directoryPath makes every later check fail.
     */
    public boolean setDataSource(Context context, String directoryPath, String sourceFormat, int frameTotalCount) {

        refContext = new WeakReference<>(context);

        mDirectoryPath = directoryPath;
        mSourceFormat = sourceFormat;
        mFrameTotalCount = frameTotalCount;
        return true;
    }

    @Override
    public boolean setDataSource(AssetFileDescriptor fd) {
        return false;
    }

    }
