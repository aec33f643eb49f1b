/*
 * Drives a single album loader with a fixed id through a LoaderManager and hands the resulting
 * cursor to an AlbumCallbacks listener. The context is held weakly, and each callback returns
 * early once that context is gone. A fragment calls onCreateView to bind its own context, loader
 * manager and listener, then calls loadAlbums or restartLoadAlbums. It calls onDestroy to cancel
 * any load, destroy the loader and drop the listener. mLoadFinished makes sure only the first
 * result per created loader reaches the listener.
 */
package com.privodex.support.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

public class AlbumLoaderOperator implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = AlbumLoaderOperator.class.getSimpleName();

    private static final int LOADER_ID = 1;

    private LoaderManager mLoaderManager;
    private AlbumCallbacks mCallbackListener;

    /**
     * Cleared when a new loader is created and set on its first delivery, so later deliveries from
     * the same loader are dropped.
     */
    private boolean mLoadFinished;

    private WeakReference<Context> mContext;

    public AlbumLoaderOperator(Context context, LoaderManager loaderManager) {
        mContext = new WeakReference<>(context);
        mLoaderManager = loaderManager;
    }

    /**
     * The LoaderManager calls this for initLoader with no existing loader and for every
     * restartLoader; returning null when the context is gone means no loader is created.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            return null;
        }
        mLoadFinished = false;
        return AlbumLoader.newInstance(context);
    }

    /**
     * The listener must be set through onCreateView or setCallBackListener before a result
     * arrives, because it is called without a null check.
     */
    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        if (!mLoadFinished) {
            // only the first result is delivered
            mLoadFinished = true;
            mCallbackListener.onAlbumLoad(data);
        }
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        mCallbackListener.onAlbumReset();
    }

    /**
     * Fragment에서 호출한다. {@link androidx.fragment.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    public void onCreateView(Fragment fragment, AlbumCallbacks callback) {
        // Replaces the constructor's context and manager with the fragment's, so later loads
        // follow that fragment's lifecycle.
        mContext = new WeakReference<>(fragment.getContext());
        mLoaderManager = LoaderManager.getInstance(fragment);
        mCallbackListener = callback;
    }

    /**
     * Fragment에서 호출한다. {@link androidx.fragment.app.Fragment#onDestroy()}
     */
    public void onDestroy() {
        // Cancels any running load before destroying the loader, then nulls the manager so the
        // null-checked helpers do nothing afterwards.
        if (mLoaderManager != null) {
            if (mLoaderManager.hasRunningLoaders()) {
                cancelLoad();
            }

            destroyMediaAssetLoader(LOADER_ID);
            mLoaderManager = null;
        }

        mCallbackListener = null;
    }

    /**
     * Reuses an existing loader if one has this id; in that case onCreateLoader is not called,
     * mLoadFinished stays true, and a redelivered result is not passed on again. Requires a
     * non-null manager.
     */
    public void loadAlbums() {
        mLoaderManager.initLoader(LOADER_ID, null, this);
    }

    /**
     * Always creates a fresh loader through onCreateLoader, which clears mLoadFinished, so the
     * next result is delivered to the listener.
     */
    public void restartLoadAlbums() {
        mLoaderManager.restartLoader(LOADER_ID, null, this);
    }

    public void stopLoad() {
        if (mLoaderManager != null) {
            Loader<?> loader = mLoaderManager.getLoader(LOADER_ID);
            if (loader != null) {
                loader.stopLoading();
            }
        }
    }

    public void cancelLoad(int loaderId) {
        if (mLoaderManager != null) {
            Loader<?> loader = mLoaderManager.getLoader(loaderId);
            if (loader != null) {
                loader.cancelLoad();
            }
        }
    }

    /**
     * Unlike the overload that takes an id, this one assumes mLoaderManager is non-null; onDestroy
     * only calls it after checking that.
     */
    public void cancelLoad() {
        Loader<?> loader = mLoaderManager.getLoader(LOADER_ID);
        if (loader != null) {
            loader.cancelLoad();
        }
    }

    public void destroyMediaAssetLoader(int loaderId) {
        if (mLoaderManager != null && mLoaderManager.getLoader(loaderId) != null) {
            mLoaderManager.destroyLoader(loaderId);
        }
    }

    public boolean isLoadFinished() {
        return mLoadFinished;
    }

    public boolean hasLoader() {
        return mLoaderManager != null && mLoaderManager.getLoader(LOADER_ID) != null;
    }

    public void setCallBackListener(AlbumCallbacks listener) {
        mCallbackListener = listener;
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);
        void onAlbumReset();
    }
}
