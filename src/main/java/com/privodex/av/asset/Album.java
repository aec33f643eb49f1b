/*
 * Holds one media bucket: its id, cover URI, item count and editable display name. An instance
 * comes either from a grouped cursor row (valueOf) or from valueAll, a synthetic "all media" entry
 * marked by a sentinel bucket id. isAll compares against that sentinel, and getDisplayName then
 * returns a resource string instead of the stored name. assetList is a public field that only
 * toString reads here.
 */
package com.privodex.av.asset;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.privodex.GlobalResource;

import java.util.ArrayList;

public class Album {

    public static final String ALBUM_NAME_ALL = "All Media";
    /**
     * Sentinel bucket id. isAll matches on it, so a real bucket with this id would also be treated
     * as the all-media album.
     */
    public static final int ALBUM_ID_ALL = -99;

    public final int bucketId;
    public final Uri coverUri;
    public final long count;

    private String displayName;

    public ArrayList<Asset> assetList;

    public Album(int bucketId, Uri coverUri, String displayName, long count) {

        this.bucketId = bucketId;
        this.coverUri = coverUri;
        this.displayName = displayName;
        this.count = count;
    }

    // ##################################################
    // Get method - System
    // ##################################################

    public static Album valueAll(long count) {
        // The all-media album has no cover URI, so callers must handle a null coverUri.
        return new Album(ALBUM_ID_ALL, null, ALBUM_NAME_ALL, count);
    }

    @SuppressLint("Range")
    public static Album valueOf(Cursor cursor) {

        // The cursor must supply aliased "uri" and "count" columns alongside the bucket columns. A
        // null uri becomes an empty string so that Uri.parse is never given null.
        String uriStr = cursor.getString(cursor.getColumnIndex("uri"));

        // Album info
        Album album = new Album(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)),
                Uri.parse((uriStr == null) ? "" : uriStr),
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)),
                cursor.getLong(cursor.getColumnIndex("count")));

        return album;
    }

    // ##################################################
    // Get method
    // ##################################################

    public boolean isAll() {
        return (ALBUM_ID_ALL == bucketId);
    }

    public String getDisplayName() {
        if (isAll()) {
            // The stored name is ignored here, so setDisplayName has no visible effect on the
            // all-media album.
            return GlobalResource.getString("gallery_list_all");
        } else {
            return displayName;
        }
    }

    // ##################################################
    // Set method
    // ##################################################

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // ##################################################
    // Override
    // ##################################################

    @NonNull
    @Override
    public String toString() {
        return "Album{" +
                "bucketId='" + bucketId + '\'' +
                ", coverUri=" + coverUri +
                ", count=" + count +
                ", displayName='" + displayName + '\'' +
                ", assetList=" + assetList +
                '}';
    }


}
