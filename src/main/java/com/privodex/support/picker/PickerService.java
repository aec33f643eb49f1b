/*
 * Keeps process-wide state for a media picker: the album list, cursors cached per album and media
 * type, the user's selected assets with a running duration, and the listeners to notify. One
 * shared instance from service() is driven by two loader operators, which call back into
 * onAlbumLoad and onMediaLoaded, and those results are passed on to the registered listeners.
 * Cursors reach getCursor only through putCursor, keyed first by an album's bucketId and then by a
 * media type. setSelectedAlbum replays the open cached cursors to listeners, then reloads types 2,
 * 3 and 4 when any of them is missing or closed. Static helpers turn MediaStore file paths into
 * content URIs, and reset() closes every cached cursor, destroys both operators and restores the
 * defaults.
 */
package com.privodex.support.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;

import com.privodex.GlobalResource;
import com.privodex.av.asset.Album;
import com.privodex.av.asset.Asset;
import com.privodex.lang.time.Time;
import com.privodex.support.picker.data.AlbumLoaderOperator;
import com.privodex.support.picker.data.AssetLoaderOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements both operator callback interfaces; the operators receive this instance in
 * createAlbumLoaderOperator, createAssetLoaderOperator and the loadAssets overloads.
 */
public class PickerService implements AssetLoaderOperator.MediaCallbacks, AlbumLoaderOperator.AlbumCallbacks {

    private final static String TAG = "PickerService";

    /**
     * onAlbumLoad stores the latest album cursor under this key, and getAlbumListCursor reads it
     * back.
     */
    protected String ALBUM_LIST_CURSOR_KEY = "album_list_cursor_key";

    protected AssetLoaderOperator mAssetLoaderOperator;
    protected AlbumLoaderOperator mAlbumLoaderOperator;

    protected ArrayList<Album> mAlbumList = new ArrayList<Album>();

    /**
     * The outer key is an album's bucketId. Each value is a HashMap from media type to Cursor,
     * built by putCursor, and getCursor and reset cast the values back on that basis.
     */
    public HashMap<Integer, Object> mCursorMap = new HashMap<Integer, Object>();
    public HashMap<String, Object> mAlbumCursorMap = new HashMap<String, Object>();

    /**
     * totalDuration is kept in step with this list by addSelectedAsset, removeSelectedAsset and
     * resetSelectedAssetList; editing the public list directly leaves totalDuration unchanged.
     */
    public List<Asset> selectedItemList = new ArrayList<>();
    public Time totalDuration = Time.zero();

    private Album mSelectedAlbum;

    /**
     * reset() restores this same value of 4.
     */
    private int mSelectedType = 4;

    protected ArrayList<OnAssetLoadListener> mAssetLoadListeners = new ArrayList<OnAssetLoadListener>();
    protected OnAlbumLoadListener mAlbumLoadListener;

    /**
     * Only setFirstLoading and reset() write this flag.
     */
    protected boolean mIsFirstLoading = true;

    private OnChangeListener mListener;

    /**
     * The JVM initializes Holder on the first call to service(), which creates the single instance
     * then rather than when PickerService is loaded.
     */
    private static class Holder {
        public static final PickerService SINGLETON_INSTANCE = new PickerService();
    }

    private PickerService() {
    }

    public static PickerService service() {
        return Holder.SINGLETON_INSTANCE;
    }

    /**
     * Finds the image row whose DATA column equals absPath and builds a content URI from its _ID.
     * If several rows match, the first is used. For example, id 42 yields the images
     * EXTERNAL_CONTENT_URI with "42" appended as a path segment.
     */
    public static Uri getImageContentUriFromAbsolutePath(Context context, String absPath) {

        ContentResolver contentResolver = context.getContentResolver();

        Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = contentResolver.query(
                targetUri,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[] { absPath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The projection holds only _ID, so getColumnIndex resolves to the single column.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);

        } else {
            // Returns null when the query gives no cursor or no rows; the cursor is closed on both
            // paths.
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Both RELATIVE_PATH and DISPLAY_NAME must match, since the selection joins them with AND. It
     * returns the first match or null, like the absolute-path lookup.
     */
    public static Uri getImageContentUriFromRelativePath(Context context, String relativePath, String displayName) {

        ContentResolver contentResolver = context.getContentResolver();

        Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = contentResolver.query(
                targetUri,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?" ,
                new String[] { relativePath, displayName }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);

        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Same lookup as getImageContentUriFromAbsolutePath, but against the video table and its
     * EXTERNAL_CONTENT_URI.
     */
    public static Uri getVideoContentUriFromAbsolutePath(Context context, String absPath) {

        ContentResolver contentResolver = context.getContentResolver();

        Uri targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = contentResolver.query(
                targetUri,
                new String[] {MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[] { absPath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);

        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Same lookup as getImageContentUriFromRelativePath, against the video table.
     */
    public static Uri getVideoContentUriFromRelativePath(Context context, String relativePath, String displayName) {

        ContentResolver contentResolver = context.getContentResolver();

        Uri targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = contentResolver.query(
                targetUri,
                new String[] {MediaStore.Video.Media._ID},
                MediaStore.Video.Media.RELATIVE_PATH + "=? AND " + MediaStore.Video.Media.DISPLAY_NAME + "=?" ,
                new String[] { relativePath, displayName }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);

        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Drops the album-change listener and every asset listener; the album load listener is left
     * set.
     */
    public void clearListener() {
        mListener = null;
        mAssetLoadListeners.clear();
    }

    /**
     * Unlike createAssetLoaderOperator, this always builds a new operator and assigns it, whether
     * or not one exists.
     */
    public void createAlbumLoaderOperator(Context context, LoaderManager loaderManager) {
        mAlbumLoaderOperator = new AlbumLoaderOperator(context, loaderManager);
        mAlbumLoaderOperator.setCallBackListener(this);
    }

    /**
     * loader 생성
     *
     * @param context
     * @param loaderManager
     */
    public void createAssetLoaderOperator(Context context, LoaderManager loaderManager) {
        // A second call keeps the existing operator and its callbacks.
        if (mAssetLoaderOperator == null) {
            mAssetLoaderOperator = new AssetLoaderOperator(context, loaderManager);
            mAssetLoaderOperator.setMediaCallbacks(this);
        }
    }

    /**
     * Three seconds converted to milliseconds gives 3000. addSelectedAsset and removeSelectedAsset
     * count this as each image's length in totalDuration.
     */
    public long defaultDuration() {
        return TimeUnit.MILLISECONDS.convert(3, TimeUnit.SECONDS);
    }

    /**
     * Nulling the field lets a later loadAlbum create a fresh operator.
     */
    public void destroyAlbumLoaderOperator() {

        if (mAlbumLoaderOperator == null)
            return;

        mAlbumLoaderOperator.onDestroy();
        mAlbumLoaderOperator = null;
    }

    /**
     * After this, loadAssets or createAssetLoaderOperator builds a new operator; the restart
     * methods do nothing until then.
     */
    public void destroyLoaderOperator() {
        if (mAssetLoaderOperator != null) {
            mAssetLoaderOperator.onDestroy();
            mAssetLoaderOperator = null;
        }
    }

    /**
     * Clones each selected asset and reloads its extra values by id. An asset whose clone or load
     * throws is logged and left out, so the list passed to the callback can be shorter than
     * selectedItemList.
     */
    public void loadAssetItemList(final Context context, final OnAssetItemLoadCallback callback) {

        // start() loads on a thread of its own, so the callback fires there after this method returns
        new Thread(() -> {

            ArrayList<Asset> recentAssetList = new ArrayList<Asset>();

            long time = System.currentTimeMillis();

            for (Asset asset : selectedItemList) {
                
                try {

                    Asset recentAsset = asset.clone();
                    recentAsset.loadExtraValues(context, asset.id);

                    if (recentAsset != null) {
                        recentAssetList.add(recentAsset);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (callback != null) {
                callback.onAssetItemLoadCompleted(PickerService.this, recentAssetList);
            }
        }).start();

    }

    /**
     * Images add defaultDuration (3000) through addBy; every other type adds the asset's own
     * duration. For example, one image and one video add 3000 plus the video's duration.
     */
    public void addSelectedAsset(Asset asset) {

        if (asset.type == Asset.Type.IMAGE)
            totalDuration.addBy(defaultDuration());
        else
            totalDuration.add(asset.duration);

        selectedItemList.add(asset);
    }

    /**
     * Looks only at the selected album's cache. It returns false when no album is selected, no
     * cursor is cached for that type, or the cursor is closed.
     */
    public boolean availableCursor(int mediaType) {
        Cursor cursor = getCursor(mediaType);
        return cursor != null && !cursor.isClosed();
    }

    public Album getAlbum(int position) {

        // Only the upper bound is checked; a negative position reaches ArrayList.get, which throws
        // IndexOutOfBoundsException.
        if (position < mAlbumList.size()) {
            return mAlbumList.get(position);
        } else {
            return null;
        }
    }

    /**
     * find Cursor for AlbumList ArrayList<Album>
     */
    public Cursor getAlbumListCursor() {

        // Stays null until onAlbumLoad has seen at least one row.
        if (mAlbumCursorMap.containsKey(ALBUM_LIST_CURSOR_KEY)) {
            return (Cursor) mAlbumCursorMap.get(ALBUM_LIST_CURSOR_KEY);
        } else {
            return null;
        }
    }

    public Cursor getCursor(int mediaType) {
        return getCursor(mSelectedAlbum, mediaType);
    }

    public Cursor getCursor(Album album, int mediaType) {

        // Returns null for a null album or an uncached bucket. For a cached bucket without that
        // media type, the inner map lookup also yields null.
        if (album != null && mCursorMap.containsKey(album.bucketId)) {
            return (Cursor) ((HashMap) mCursorMap.get(album.bucketId)).get(mediaType);
        } else {
            return null;
        }
    }

    public Album getSelectedAlbum() {
        return mSelectedAlbum;
    }

    public int getSelectedAssetCount(Asset.Type type) {
        int count = 0;
        for (Asset asset : selectedItemList) {
            // Matches on the Asset.Type value, whereas removeSelectedAsset tests mimeType.
            if (asset.type == type)
                count++;
        }
        return count;
    }

    /**
     * Recomputes the total from the list instead of reading totalDuration. Videos add their
     * rounded duration and every other type adds Time(3d); for example, two images and one video
     * give Time(3d) twice plus the video's rounded duration.
     */
    public Time getSelectedAssetTime() {
        Time time = new Time();
        time.setZero();

        Time defaultTime = new Time(3d);
        for (Asset asset : selectedItemList) {
            if (asset.type == Asset.Type.VIDEO)
                time = time.add(asset.duration.round());
            else
                time = time.add(defaultTime);
        }
        return time;
    }

    public String getSelectedAssetTimeText() {
        // Hands Time.toTimeString two patterns, one with three numeric fields and one with two.
        return getSelectedAssetTime().toTimeString("%d:%02d:%02d", "%02d:%02d");
    }

    /**
     * Builds the video part, then the photo part. For example, 2 videos and 1 photo give the
     * plural video string for 2, then ", ", then the singular photo string for 1; with no
     * selection the result is "".
     */
    public String getSelectedAssetTitleText() {

        int videoCount = getSelectedAssetCount(Asset.Type.VIDEO);
        int photoCount = getSelectedAssetCount(Asset.Type.IMAGE);

        String titleText = "";
        if (videoCount > 1) {
            titleText += String.format(GlobalResource.getString("video_count_plural"), videoCount);

        } else if (videoCount == 1) {
            titleText += String.format(GlobalResource.getString("video_count_singular"), videoCount);
        }

        // The separator is added only when a video part already exists and at least one photo
        // follows.
        if (photoCount >= 1 && titleText.length() > 0) {
            titleText += ", ";
        }

        if (photoCount > 1) {
            titleText += String.format(GlobalResource.getString("photos_count_plural"), photoCount);

        } else if (photoCount == 1) {
            titleText += String.format(GlobalResource.getString("photos_count_singular"), photoCount);
        }

        return titleText;
    }

    public int getSelectedType() {
        return mSelectedType;
    }

    public boolean hasAlbumList() {

        if (mAlbumList != null && mAlbumList.size() > 0) {
            return true;
        }

        return false;
    }

    public boolean hasSelectedAlbum() {

        if (mSelectedAlbum != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFirstLoading() {

        return mIsFirstLoading;
    }

    /**
     * Creates the operator on demand, unlike restartLoadAlbum, which returns without one.
     */
    public void loadAlbum(Context context, LoaderManager loaderManager) {

        if (mAlbumLoaderOperator == null)
            createAlbumLoaderOperator(context, loaderManager);

        mAlbumLoaderOperator.loadAlbums();
    }

    /**
     * 전체 미디어 loader 를 load
     *
     * @param context
     * @param loaderManager
     */
    public void loadAssets(Context context, LoaderManager loaderManager) {

        // Same lazy creation as createAssetLoaderOperator, followed by loaders for types 2, 3 and
        // 4 in that order.
        if (mAssetLoaderOperator == null) {
            mAssetLoaderOperator = new AssetLoaderOperator(context, loaderManager);
            mAssetLoaderOperator.setMediaCallbacks(this);
        }

        mAssetLoaderOperator.loadMediaAssetLoader(2);
        mAssetLoaderOperator.loadMediaAssetLoader(3);
        mAssetLoaderOperator.loadMediaAssetLoader(4);
    }

    public void loadAssets(Context context, LoaderManager loaderManager, int[] mediaTypes) {

        if (mAssetLoaderOperator == null) {
            mAssetLoaderOperator = new AssetLoaderOperator(context, loaderManager);
            mAssetLoaderOperator.setMediaCallbacks(this);
        }

        // An empty array only ensures the operator exists.
        for (int mediaType : mediaTypes)
            mAssetLoaderOperator.loadMediaAssetLoader(mediaType);
    }

    @Override
    public void onAlbumLoad(Cursor cursor) {

        // Every row is turned into an Album, starting from before the first row. The cursor is
        // stored only when at least one row exists, so getAlbumListCursor() returns null for an
        // empty cursor.
        mAlbumList.clear();
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            Album album = Album.valueOf(cursor);
            mAlbumList.add(album);
            mAlbumCursorMap.put(ALBUM_LIST_CURSOR_KEY, cursor);
        }

        // After the loop the cursor sits past its last row, so a listener must move it before
        // reading rows.
        if (mAlbumLoadListener != null) {
            mAlbumLoadListener.onPickerServiceLoadAlbum(this, cursor);
        }
    }

    @Override
    public void onAlbumReset() {
    }

    /**
     * Listeners are called in registration order. This method does not store the cursor in
     * mCursorMap, so getCursor finds it only after someone calls putCursor.
     */
    @Override
    public void onMediaLoaded(Cursor cursor, int type) {

        if (mAssetLoadListeners != null) {
            for (OnAssetLoadListener onAssetLoadListener : mAssetLoadListeners) {
                onAssetLoadListener.onPickerServiceLoadAsset(this, cursor, type);
            }
        }
    }

    @Override
    public void onMediaReset() {

    }

    /**
     * Uses the selected album, so setSelectedAlbum must come first; a null album fails on bucketId
     * in the overload below.
     */
    public void putCursor(int mediaType, Cursor cursor) {
        putCursor(mSelectedAlbum, mediaType, cursor);
    }

    public void putCursor(Album album, int mediaType, Cursor cursor) {

        // Creates the inner map for a bucket on first use. A later put for the same bucket and
        // type replaces the earlier entry.
        if (!mCursorMap.containsKey(album.bucketId)) {
            HashMap<Integer, Object> cursorMap = new HashMap<Integer, Object>();
            mCursorMap.put(album.bucketId, cursorMap);
        }

        ((HashMap) mCursorMap.get(album.bucketId)).put(mediaType, cursor);
    }

    /**
     * Clears the selection and totalDuration, then routes each asset through addSelectedAsset so
     * the duration is rebuilt, for example to 6000 for two images.
     */
    public void refreshSelectedAssetList(List<Asset> assetList) {

        resetSelectedAssetList();

        for (Asset asset : assetList) {
            addSelectedAsset(asset);
        }
    }

    public void addLoadListener(OnAssetLoadListener onAssetLoadListener) {
        // Duplicates are judged by equals, so one listener is called once per load.
        if (!mAssetLoadListeners.contains(onAssetLoadListener)) {
            mAssetLoadListeners.add(onAssetLoadListener);
        }
    }

    public void removeAllLoadListener() {
        // Assigns a new list rather than clearing the old one.
        mAssetLoadListeners = new ArrayList<OnAssetLoadListener>();
    }

    public void removeLoadListener(OnAssetLoadListener onAssetLoadListener) {

        if (mAssetLoadListeners == null)
            return;

        if (mAssetLoadListeners.contains(onAssetLoadListener)) {
            mAssetLoadListeners.remove(onAssetLoadListener);
        }
    }

    /**
     * Images are recognized by a mimeType starting with "image" and subtract 3000; others subtract
     * their own duration. A position at or past the end only logs a stack trace and changes
     * nothing.
     */
    public void removeSelectedAsset(int position) {

        if (position < selectedItemList.size()) {

            if (selectedItemList.get(position).mimeType.startsWith("image"))
                totalDuration.subtractBy(defaultDuration());
            else
                totalDuration.subtract(selectedItemList.get(position).duration);

            selectedItemList.remove(position);

        } else {
            try {
                throw new Throwable("position is an invalid value");

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * closes all cursors, releases the loaders and clears listeners and selection
     */
    public void reset() {
        // Listeners and the selection are dropped first, so nothing is notified while cursors and
        // operators are torn down.
        setOnChangeListener(null);
        removeAllLoadListener();
        resetSelectedAssetList();
        setFirstLoading(true);

        if (mCursorMap != null) {

            Object o;
            for (Integer key : mCursorMap.keySet()) {
                o = mCursorMap.get(key);

                // Only inner maps built by putCursor are walked, and each non-null cursor in them
                // is closed.
                if (!(o instanceof HashMap)) {
                    continue;
                }

                HashMap map = (HashMap) o;
                Integer key2;
                Cursor mediaCursor;

                for (Object key2Object : map.keySet()) {
                    key2 = (Integer) key2Object;

                    mediaCursor = (Cursor) map.get(key2);

                    if (mediaCursor != null) {
                        mediaCursor.close();
                    }
                }
            }

            // The map is cleared only after every cached cursor is closed, so none remains
            // reachable through getCursor.
            mCursorMap.clear();
        }

        if (mAlbumCursorMap != null) {
            for (Object key : mAlbumCursorMap.keySet()) {
                Object object = mAlbumCursorMap.get(key);
                if (!(object instanceof Cursor)) {
                    continue;
                }

                Cursor albumListCursor = (Cursor) object;

                if (albumListCursor != null) {
                    albumListCursor.close();
                }
            }

            mAlbumCursorMap.clear();
        }

        // Both operators are destroyed after their cursors are closed, and their fields are nulled
        // for later recreation.
        destroyLoaderOperator();
        destroyAlbumLoaderOperator();

        mSelectedAlbum = null;
        clearListener();
        mSelectedType = 4;
    }

    public void resetSelectedAlbum() {
        mSelectedAlbum = null;
    }

    public void resetSelectedAssetList() {
        selectedItemList.clear();
        totalDuration = Time.zero();
    }

    /**
     * load 재시작
     */
    public void restartLoadAlbum() {

        if (mAlbumLoaderOperator == null)
            return;

        // Starts the loader when none exists, otherwise restarts it; with no operator the call
        // does nothing.
        if (!mAlbumLoaderOperator.hasLoader()) {
            mAlbumLoaderOperator.loadAlbums();
        } else {
            mAlbumLoaderOperator.restartLoadAlbums();
        }
    }

    /**
     * 미디어 type 되어 있는 loader 재시작
     *
     * @param mediaType
     */
    public void restartLoadMedia(int mediaType) {

        // Does nothing without an operator. Types other than 2, 3 and 4 are ignored; each of those
        // three is loaded if it has no loader, otherwise restarted.
        if (mAssetLoaderOperator == null)
            return;

        if (mediaType == 2) {
            if (!mAssetLoaderOperator.hasLoader(2)) {
                mAssetLoaderOperator.loadMediaAssetLoader(2);
            } else {
                mAssetLoaderOperator.restartLoadMedias(2);
            }
        } else if (mediaType == 3) {
            if (!mAssetLoaderOperator.hasLoader(3)) {
                mAssetLoaderOperator.loadMediaAssetLoader(3);
            } else {
                mAssetLoaderOperator.restartLoadMedias(3);
            }
        } else if (mediaType == 4) {
            if (!mAssetLoaderOperator.hasLoader(4)) {
                mAssetLoaderOperator.loadMediaAssetLoader(4);
            } else {
                mAssetLoaderOperator.restartLoadMedias(4);
            }
        }
    }

    /**
     * Applies the load-or-restart choice to all three types in turn, in the order 2, 3, 4.
     */
    public void restartLoadMedias() {

        if (mAssetLoaderOperator == null)
            return;

        if (!mAssetLoaderOperator.hasLoader(2)) {
            mAssetLoaderOperator.loadMediaAssetLoader(2);
        } else {
            mAssetLoaderOperator.restartLoadMedias(2);
        }

        if (!mAssetLoaderOperator.hasLoader(3)) {
            mAssetLoaderOperator.loadMediaAssetLoader(3);
        } else {
            mAssetLoaderOperator.restartLoadMedias(3);
        }

        if (!mAssetLoaderOperator.hasLoader(4)) {
            mAssetLoaderOperator.loadMediaAssetLoader(4);
        } else {
            mAssetLoaderOperator.restartLoadMedias(4);
        }
    }

    public void setAlbumLoadListener(OnAlbumLoadListener albumLoadListener) {
        mAlbumLoadListener = albumLoadListener;
    }

    public void setFirstLoading(boolean is) {

        mIsFirstLoading = is;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    /**
     * The change listener hears of the new album before any preload. For example, with types 2 and
     * 3 cached open and 4 absent, each asset listener gets preloads for 2 and 3, then
     * restartLoadMedias reloads all three types.
     */
    public void setSelectedAlbum(Album album) {

        mSelectedAlbum = album;

        if (mListener != null) {
            mListener.onPickerServiceChangeSelectedAlbum(this, album);
        }

        Cursor imageCursor = getCursor(album, 2);
        Cursor videoCursor = getCursor(album, 3);
        Cursor mixCursor = getCursor(album, 4);

        if (mAssetLoadListeners != null) {
            for (OnAssetLoadListener onAssetLoadListener : mAssetLoadListeners) {

                if (imageCursor != null && !imageCursor.isClosed()) {
                    onAssetLoadListener.onPickerServicePreloadAsset(
                            this, imageCursor, 2);
                }

                if (videoCursor != null && !videoCursor.isClosed()) {
                    onAssetLoadListener.onPickerServicePreloadAsset(
                            this, videoCursor, 3);
                }

                if (mixCursor != null && !mixCursor.isClosed()) {
                    onAssetLoadListener.onPickerServicePreloadAsset(
                            this, mixCursor, 4);
                }
            }
        }

        boolean isClosedImage = false;
        boolean isClosedVideo = false;
        boolean isClosedMix = false;

        if (imageCursor != null) {
            isClosedImage = imageCursor.isClosed();
        }
        if (videoCursor != null) {
            isClosedVideo = videoCursor.isClosed();
        }
        if (mixCursor != null) {
            isClosedMix = mixCursor.isClosed();
        }

        // A null album makes all three lookups null, so this branch always reloads in that case.
        if (imageCursor == null || videoCursor == null || mixCursor == null
                || isClosedImage || isClosedVideo || isClosedMix) {
            restartLoadMedias();
        }
    }


    public void setSelectedType(int mediaType) {
        mSelectedType = mediaType;
    }

    /**
     * Stops loading but keeps both operators, so the restart methods can resume them later.
     */
    public void stopLoaderOperators() {

        if (mAssetLoaderOperator != null) {
            mAssetLoaderOperator.stopLoadingAll();
        }

        if (mAlbumLoaderOperator != null) {
            mAlbumLoaderOperator.stopLoad();
        }
    }

    public interface OnAlbumLoadListener {
        void onPickerServiceLoadAlbum(PickerService pickerService, Cursor cursor);
    }

    public interface OnAssetItemLoadCallback {
        void onAssetItemLoadCompleted(PickerService pickerService, List<Asset> recentAssetList);
    }

    public interface OnAssetLoadListener {
        void onPickerServiceLoadAsset(PickerService pickerService, Cursor cursor, int mediaType);

        void onPickerServicePreloadAsset(PickerService pickerService, Cursor cursor, int mediaType);
    }

    public interface OnChangeListener {
        void onPickerServiceChangeSelectedAlbum(PickerService pickerService, Album album);
    }
}
