/*
 * Identifies one cached thumbnail frame by a clip's hash string and a time index, where index 0
 * names the clip's default frame. The on-disk path comes from BitmapKeyFrameLoader for that pair,
 * and equality, hashing and the string key all use both fields so items can serve as cache keys.
 */
package com.privodex.ui.timeline.model;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.asset.BitmapKeyFrameLoader;
import com.privodex.av.multitrack.Clip;

import java.io.File;
import java.util.Objects;

public class ThumbnailItem {

    // Key - Hash String
    private String mClipHash;

    // Key - Time Index
    private int mTimeIndex;

    // MARK: - Getter

    public static Bitmap getBitmap(ThumbnailItem item) {

        // Reads from the item's file path on each call; nothing is kept in memory here.
        return BitmapLoader.getBitmap(item.getFilePath(), BitmapLoader.Mode.BITMAP_FACTORY);
    }

    public static ThumbnailItem getItem(Clip clip) { return new ThumbnailItem(clip); }

    public static ThumbnailItem getItem(Clip clip, int timeIndex) { return new ThumbnailItem(clip, timeIndex); }

    public static ThumbnailItem getItem(String hashString) { return new ThumbnailItem(hashString); }

    public static ThumbnailItem getItem(String hashString, int timeIndex) { return new ThumbnailItem(hashString, timeIndex); }

    public static String getKey(String hashString, int timeIndex) {

        // Joins the two parts with a pipe, e.g. hash "abc" and index 3 give "abc|3".
        return hashString + "|" + timeIndex;
    }

    // MARK: - Constructor

    public ThumbnailItem(Clip clip) {

        // Index 0 selects the clip's default frame.
        this(clip, 0);
    }

    public ThumbnailItem(Clip clip, int timeIndex) {

        this(clip.hashString(), timeIndex);
    }

    public ThumbnailItem(String hashString) {

        this(hashString, 0);
    }

    public ThumbnailItem(String hashString, int timeIndex) {

        mClipHash = hashString;
        mTimeIndex = timeIndex;
    }

    // MARK: - Default Methods

    @Override
    public int hashCode() {

        return Objects.hash(mClipHash, mTimeIndex);
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) return true;
        // Requires the exact same class, so a subclass instance never equals a ThumbnailItem.
        if (object == null || getClass() != object.getClass()) return false;

        ThumbnailItem that = (ThumbnailItem) object;

        if ((mTimeIndex == that.mTimeIndex) && (Objects.equals(mClipHash, that.mClipHash))) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {

        return "ID:" + mClipHash + "|T-INDEX:" + mTimeIndex;
    }

    // MARK: - Only For Clip

    public ThumbnailItem getDefaultItem() {

        // Same clip at index 0, the entry ThumbnailItemManager keeps in its per-clip default map.
        return new ThumbnailItem(mClipHash, 0);
    }

    public boolean fileExists() {

        // Checks the file system on every call.
        return (new File(getFilePath())).exists();
    }

    // MARK: - Common

    public String getFilePath() {

        return BitmapKeyFrameLoader.getFilePath(mClipHash, mTimeIndex);
    }

    public String getHashString() { return mClipHash; }

    public String getKey() {

        return getKey(mClipHash, mTimeIndex);
    }

    public int getTimeIndex() { return mTimeIndex; }


}
