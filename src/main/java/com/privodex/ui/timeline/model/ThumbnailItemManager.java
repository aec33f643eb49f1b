/*
 * Caches decoded thumbnail bitmaps in memory and records which item should stand in for another,
 * with one lock object guarding every collection. Default frames (time index 0) live in a map
 * keyed by clip hash with no size limit. Other frames live in a list ordered oldest first and
 * capped at LIMIT_BITMAP_SIZE, with the oldest released once the cap is passed. loadCacheBitmap
 * decodes frames already on disk, putBitmap stores a supplied bitmap and writes it as JPEG when
 * the file is missing, and getNearItem picks the best cached frame to show meanwhile.
 */
package com.privodex.ui.timeline.model;

import android.graphics.Bitmap;

import com.privodex.GlobalFile;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.lang.ManagedBitmap;
import com.privodex.util.BitmapUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailItemManager {

    /**
     * Caps only the non-default list; default bitmaps are never evicted.
     */
    private static final int LIMIT_BITMAP_SIZE = 40;

    // ---- //

    private static final int DEFAULT_BITMAP_QUALITY = 75;

    // ---- //

    // <ID, DEFAULT_ITEM_RESULT>
    Map<String, ManagedBitmap> mCacheDefaultBitmapMap;
    /**
     * Order doubles as recency: getCacheBitmap moves hits to the end and eviction removes from
     * index 0.
     */
    List<ManagedBitmap> mCacheBitmaps;

    // <NEW ITEM FILE PATH, RESULT ITEM>
    Map<String, ThumbnailItem> mResultItemMap;

    /**
     * Guards all three collections; Java monitors are reentrant, so methods that call
     * existsCacheBitmap or getCacheBitmap while already holding it do not deadlock.
     */
    Object mSyncObject;

    // MARK: - Constructor

    public ThumbnailItemManager() {

        mCacheDefaultBitmapMap = new LinkedHashMap<String, ManagedBitmap>();
        mCacheBitmaps = new ArrayList<ManagedBitmap>();
        mResultItemMap = new LinkedHashMap<String, ThumbnailItem>();

        mSyncObject = new Object();
    }

    // MARK: - Getter

    public boolean existsCacheBitmap(ThumbnailItem item) {

        // Index 0 is a map lookup by clip hash; other indexes need a linear scan comparing file
        // paths across the list.
        String newItemFilePath = item.getFilePath();
        int timeIndex = item.getTimeIndex();

        String hashString = item.getHashString();

        synchronized (mSyncObject) {

            if (timeIndex == 0) {
                return mCacheDefaultBitmapMap.containsKey(hashString);
            }

            boolean result = false;

            for (ManagedBitmap managedBitmap : mCacheBitmaps) {

                if (managedBitmap.getFilePath().contentEquals(newItemFilePath)) {
                    result = true;
                    break;
                }
            }

            return result;
        }
    }

    public boolean existsResultItem(ThumbnailItem keyItem) {

        synchronized (mSyncObject) {
            // Keyed by the key item's file path, so two items with the same hash and index reach
            // the same entry.
            return mResultItemMap.containsKey(keyItem.getFilePath());
        }

    }

    public ManagedBitmap getCacheBitmap(ThumbnailItem item) {

        String newItemFilePath = item.getFilePath();

        synchronized (mSyncObject) {

            ManagedBitmap bitmap = null;

            if (item.getTimeIndex() == 0) {
                bitmap = mCacheDefaultBitmapMap.get(item.getHashString());
            }
            else {
                for (ManagedBitmap managedBitmap : mCacheBitmaps) {

                    if (managedBitmap.getFilePath().contentEquals(newItemFilePath)) {
                        bitmap = managedBitmap;
                    }
                }

                // A hit is moved to the end of the list, marking it most recently used so eviction
                // reaches it last.
                if (bitmap != null) {
                    // Update To Bottom
                    mCacheBitmaps.remove(bitmap);
                    mCacheBitmaps.add(bitmap);
                }
            }

            return bitmap;
        }
    }

    public ManagedBitmap getClipDefaultBitmap(String hashString) {

        return mCacheDefaultBitmapMap.get(hashString);
    }

    /**
     * Picks the clip's cached index closest at or below the requested one. For example, cached 2, 5
     * and 9 with a request of 7 give 5. With no such index it falls back to 0, the default item.
     */
    public ThumbnailItem getNearItem(ThumbnailItem item) {

        synchronized (mSyncObject) {

            ManagedBitmap managedBitmap;

            int findTimeIndex = item.getTimeIndex();
            int nearTimeIndex = 0;
            int distance = Integer.MAX_VALUE;
            int timeIndex;
            int newDistance;

            // Bitmap Loop
            for (int i = 0; i < mCacheBitmaps.size(); i++) {

                managedBitmap = mCacheBitmaps.get(i);
                timeIndex = managedBitmap.getIndex();

                // Skips frames of other clips, matched by directory name against the hash, and
                // frames after the requested index. Default frames are not in this list, which is
                // why the fallback is index 0.
                if (timeIndex > findTimeIndex || !managedBitmap.getDirectoryName().equals(item.getHashString())) {
                    continue;
                }

                newDistance = Math.abs(timeIndex - findTimeIndex);

                if (newDistance < distance) {
                    nearTimeIndex = timeIndex;
                    distance = newDistance;
                }
            }

            return ThumbnailItem.getItem(item.getHashString(), nearTimeIndex);
        }
    }


    public ThumbnailItem getResultItem(ThumbnailItem keyItem) {

        synchronized (mSyncObject) {
            return mResultItemMap.get(keyItem.getFilePath());
        }
    }

    // MARK: - Loader

    public ManagedBitmap loadCacheBitmap(ThumbnailItem item) {

        // Decoding happens outside the lock so slow file reads do not hold up other callers; only
        // the insert is locked. If another thread stored the same item meanwhile, the new bitmap
        // is still returned but not cached. Returns null when GlobalFile does not report the file
        // as cached.
        String filePath = item.getFilePath();
        String hashString = item.getHashString();

        int timeIndex = item.getTimeIndex();

        Bitmap bitmap;

        if (timeIndex == 0) {
            if (GlobalFile.cacheExists(filePath)) {

                bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
                ManagedBitmap managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);

                synchronized (mSyncObject) {
                    if (!mCacheDefaultBitmapMap.containsKey(hashString)) {
                        mCacheDefaultBitmapMap.put(hashString, managedBitmap);
                    }
                }

                return managedBitmap;
            }
        }
        else {
            if (GlobalFile.cacheExists(filePath)) {

                bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
                ManagedBitmap managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);

                synchronized (mSyncObject) {
                    if (!existsCacheBitmap(item)) {
                        mCacheBitmaps.add(managedBitmap);
                    }

                    // Remove First Item
                    while (mCacheBitmaps.size() > LIMIT_BITMAP_SIZE) {
                        // Evicts from the front and releases each removed bitmap; with a cap of
                        // 40, adding a 41st entry pushes out the oldest.
                        mCacheBitmaps.remove(0).release();
                    }
                }

                return managedBitmap;
            }
        }

        return null;
    }

    public ManagedBitmap putBitmap(ThumbnailItem item, Bitmap bitmap) {

        // Returns the cached entry when one exists, ignoring the supplied bitmap. Otherwise it
        // wraps the bitmap, first writing it as JPEG at quality 75 and flagging the path in
        // GlobalFile when the file is not yet cached; a failed write is printed and the bitmap is
        // still cached in memory.
        String filePath = item.getFilePath();
        String hashString = item.getHashString();

        int timeIndex = item.getTimeIndex();

        synchronized (mSyncObject) {

            ManagedBitmap managedBitmap;

            if (timeIndex == 0) {

                if (mCacheDefaultBitmapMap.containsKey(hashString)) {
                    return mCacheDefaultBitmapMap.get(hashString);
                }

                if (GlobalFile.cacheExists(filePath)) {

                    managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);
                    if (!mCacheDefaultBitmapMap.containsKey(hashString)) {
                        mCacheDefaultBitmapMap.put(hashString, managedBitmap);
                    }
                }
                else {
                    try {
                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY, filePath, null);
                        GlobalFile.cacheSet(filePath, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);
                    mCacheDefaultBitmapMap.put(hashString, managedBitmap);
                }

            }
            else {

                // Reuses the existing entry through getCacheBitmap, which also moves it to the end
                // of the list.
                if (existsCacheBitmap(item)) {

                    managedBitmap = getCacheBitmap(item);
                }
                else {

                    if (GlobalFile.cacheExists(filePath)) {

                        managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);
                        if (!existsCacheBitmap(item)) {
                            mCacheBitmaps.add(managedBitmap);
                        }
                    }
                    else {
                        try {
                            BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY, filePath, null);
                            GlobalFile.cacheSet(filePath, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);
                        mCacheBitmaps.add(managedBitmap);
                    }
                }

                // Remove First Item
                while (mCacheBitmaps.size() > LIMIT_BITMAP_SIZE) {
                    mCacheBitmaps.remove(0).release();
                }
            }

            return managedBitmap;
        }
    }

    // MARK: - Putter

    public boolean putResultItem(ThumbnailItem resultItem, ThumbnailItem keyItem) {

        // First mapping wins: a later put for the same key file path keeps the old result and
        // returns false.
        String filePath = keyItem.getFilePath();
        boolean result = false;

        synchronized (mSyncObject) {

            if (!mResultItemMap.containsKey(filePath)) {
                mResultItemMap.put(filePath, resultItem);
                result = true;
            }

        }

        return result;
    }

    // MARK: - Release

    public void destroy() {

        // Empties all three collections under the lock; the collections themselves remain, so the
        // manager can be filled again afterwards.
        synchronized (mSyncObject) {

            mCacheDefaultBitmapMap.clear();

            mCacheBitmaps.clear();

            mResultItemMap.clear();
        }
    }
}
