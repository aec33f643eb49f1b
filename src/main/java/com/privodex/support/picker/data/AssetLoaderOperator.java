/*
 * Runs several asset loaders through one LoaderManager and caches each finished cursor in
 * PickerService before notifying a MediaCallbacks listener. Each loader id doubles as the
 * media-type flag passed to AssetLoader.newInstance, together with the album PickerService has
 * selected at creation time. loadMediaAssetLoader records each id in mLoaderIds, which the bulk
 * stop, cancel and destroy methods iterate. onDestroy cancels running loads, destroys recorded
 * loaders and nulls all state; callbacks return early while the weakly held context is gone.
 */
package com.privodex.support.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.privodex.av.asset.Album;
import com.privodex.support.picker.PickerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AssetLoaderOperator implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = AssetLoaderOperator.class.getSimpleName();

    private LoaderManager mLoaderManager;
    private MediaCallbacks mMediaCallbacks;

    /**
     * Every id ever passed to loadMediaAssetLoader, in call order. Duplicates are possible, and
     * the destroy loop tolerates them because destroyMediaAssetLoader checks that a loader still
     * exists.
     */
    private ArrayList<Integer> mLoaderIds;
    /**
     * Per id, false when the loader was started through loadMediaAssetLoader, and true once stop
     * or cancel was requested for it.
     */
    private HashMap<Integer, Boolean> mLoaderCancelMap;

    private WeakReference<Context> mContext;

    public AssetLoaderOperator(Context context, LoaderManager loaderManager) {
        mContext = new WeakReference<>(context);

        mLoaderManager = loaderManager;
        mLoaderIds = new ArrayList<>();
        mLoaderCancelMap = new HashMap<>();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            return null;
        }

        // The id is passed as mediaTypeFlag, so ids 4 and 3 produce image-only and video-only
        // loaders, and other ids produce loaders for both types.
        return AssetLoader.newInstance(
                PickerService.service().getSelectedAlbum(),
                context,
                id);
    }

    /**
     * Stopping only halts delivery from the loader; unlike cancelLoad, it does not abort a
     * background query already running.
     */
    public void stopLoading(int loaderId) {
        if (mLoaderManager != null) {
            Loader<?> loader = mLoaderManager.getLoader(loaderId);
            if (loader != null) {
                mLoaderCancelMap.put(loaderId, true);
                loader.stopLoading();
            }
        }
    }

    public void stopLoadingAll() {
        for (Integer loaderId : mLoaderIds) {
            stopLoading(loaderId);
        }
    }

    public void onDestroy() {
        if (mLoaderManager != null) {
            // Cancels in-flight queries first, so none finishes and delivers after the loaders are
            // destroyed.
            if (mLoaderManager.hasRunningLoaders()) {
                cancelLoadAll();
            }

            destroyMediaAssetLoaders();

            mLoaderManager = null;
        }

        mLoaderIds = null;
        mLoaderCancelMap = null;
        mMediaCallbacks = null;
        mContext = null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        // 로딩 끝났으니 여기서 캐시한다.
        if (cursor.isClosed()) {
            return;
        }

        PickerService service = PickerService.service();

        // The cache key uses the album selected when the result arrives, which need not be the
        // album the loader was created with if the selection changed meanwhile.
        Album album = service.getSelectedAlbum();
        int loaderId = loader.getId();
        // Positions the cursor on its first row, so both the cache and the listener receive it
        // there; an empty cursor just returns false here.
        cursor.moveToFirst();

        service.putCursor(album, loaderId, cursor);

        if (mMediaCallbacks != null) {
            mMediaCallbacks.onMediaLoaded(cursor, loaderId);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        if (mMediaCallbacks != null) {
            mMediaCallbacks.onMediaReset();
        }

    }

    /**
     * Creates a new loader for this id through onCreateLoader, picking up the currently selected
     * album. It does not add the id to mLoaderIds, so the bulk methods reach it only if it was
     * loaded before.
     */
    public void restartLoadMedias(int loaderId) {
        if (mLoaderManager != null) {
            mLoaderManager.restartLoader(loaderId, null, this);
        }
    }

    public boolean hasLoader(int loaderId) {
        return mLoaderManager != null && mLoaderManager.getLoader(loaderId) != null;
    }

    public boolean hasRunningLoaders() {
        if (mLoaderManager != null) {
            return mLoaderManager.hasRunningLoaders();
        }
        return false;
    }

    /**
     * Only registers and starts the loader while a manager is present. If a loader already exists
     * for the id, initLoader reuses it rather than building a new query.
     */
    public void loadMediaAssetLoader(int loaderId) {
        if (mLoaderManager != null) {
            mLoaderIds.add(loaderId);
            mLoaderCancelMap.put(loaderId, false);
            mLoaderManager.initLoader(loaderId, null, this);
        }
    }

    public void cancelLoad(int loaderId) {
        if (mLoaderManager != null) {
            Loader<?> loader = mLoaderManager.getLoader(loaderId);
            if (loader != null) {
                mLoaderCancelMap.put(loaderId, true);
                loader.cancelLoad();
            }
        }
    }

    public void cancelLoadAll() {
        for (Integer loaderId : mLoaderIds) {
            cancelLoad(loaderId);
        }
    }

    public void destroyMediaAssetLoader(int loaderId) {
        if (mLoaderManager != null && mLoaderManager.getLoader(loaderId) != null) {
            mLoaderManager.destroyLoader(loaderId);
        }
    }

    public void destroyMediaAssetLoaders() {
        if (mLoaderIds != null) {
            // Destroys each recorded loader that still exists; ids whose loader is already gone
            // are skipped.
            for (final Integer loaderId : Collections.synchronizedList(mLoaderIds)) {
                destroyMediaAssetLoader(loaderId);
            }
        }
    }

    public void setMediaCallbacks(MediaCallbacks assetCallback) {
        mMediaCallbacks = assetCallback;
    }

    public interface MediaCallbacks {
        void onMediaLoaded(Cursor cursor, int loaderId);
        void onMediaReset();
    }
}
