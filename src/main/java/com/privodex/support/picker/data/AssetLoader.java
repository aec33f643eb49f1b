/*
 * Builds CursorLoaders over the MediaStore files table for the picker's media grid, returning rows
 * newest first with sizes above zero. newInstance chooses a selection and its arguments from two
 * inputs: whether a specific album is given, and a media-type flag. The flag narrows the result to
 * images only, videos only, or both. Only the selection strings differ between loaders; the
 * projection, URI and order are shared. Like the album loader, it ignores content-change
 * notifications and reloads only when restarted.
 */
package com.privodex.support.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import androidx.loader.content.CursorLoader;

import com.privodex.av.asset.Album;
import com.privodex.av.asset.AssetStore;

public class AssetLoader extends CursorLoader {

    private static final String TAG = "AssetLoader";

    /**
     * App-level flags compared against newInstance's mediaTypeFlag, which the asset operator
     * passes as the loader id. They are translated to FileColumns media types before querying; any
     * value other than 4 or 3 selects both images and videos.
     */
    public static final int MEDIA_TYPE_IMAGE = 4;
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final int MEDIA_TYPE_ALL = 2;

    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");

    private static final String ORDER_BY = "date_added DESC";

    /**
     * Fixed once at class initialisation from beforeAndroidTen(), so every AssetLoader uses the
     * same projection.
     */
    private static final String[] PROJECTION = beforeAndroidTen() ? AssetStore.PROJECTION_BEFORE_ANDROID_10 : AssetStore.PROJECTION;

    private static final String SELECTION_ALL =
            "(" + FileColumns.MEDIA_TYPE + "= ? OR "
            + FileColumns.MEDIA_TYPE + "= ?)"
            + " AND " + MediaStore.MediaColumns.SIZE + "> 0";

    private static final String SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE =
            FileColumns.MEDIA_TYPE + "=?"
            + " AND " + MediaStore.MediaColumns.SIZE + "> 0";

    private static final String[] SELECTION_ALL_ARGS = {
            String.valueOf(FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * Album-scoped variant: three placeholders, bound as image type, video type, then bucket id by
     * getSelectionAlbumArgs.
     */
    private static final String SELECTION_ALBUM =
            "(" + FileColumns.MEDIA_TYPE + "=?"
            + " OR " + FileColumns.MEDIA_TYPE + "=?)"
            + " AND "
            + " " + MediaStore.MediaColumns.BUCKET_ID + "=?"
            + " AND " + MediaStore.MediaColumns.SIZE + ">0";

    /**
     * Two placeholders, bound as the one media type followed by the bucket id.
     */
    private static final String SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE =
            FileColumns.MEDIA_TYPE + "=?"
            + " AND "
            + " " + MediaStore.MediaColumns.BUCKET_ID + "=?"
            + " AND " + MediaStore.MediaColumns.SIZE + ">0";

    private static String[] getSelectionArgsForSingleMediaType(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    private static String[] getSelectionAlbumArgs(int albumId) {
        return new String[]{
                String.valueOf(FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(FileColumns.MEDIA_TYPE_VIDEO),
                String.valueOf(albumId)
        };
    }

    private static String[] getSelectionAlbumArgsForSingleMediaType(int type, int albumId) {
        return new String[]{
                String.valueOf(type),
                String.valueOf(albumId)
        };
    }

    private static boolean beforeAndroidTen() {
        return false;
    }

    public static CursorLoader newInstance(Album album, Context context, int mediaTypeFlag) {
        String selection;
        String[] selectionArgs;

        // A null album or one whose isAll() is true queries the whole library; otherwise the query
        // is restricted to album.bucketId.
        if (album != null && !album.isAll()) {
            selection = SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE;
            // For example, flag 4 with a real album gives one media-type argument for images plus
            // the bucket id. Flag 2 falls to the else branch and uses SELECTION_ALBUM with both
            // types.
            if (mediaTypeFlag == MEDIA_TYPE_IMAGE) {
                selectionArgs = getSelectionAlbumArgsForSingleMediaType(FileColumns.MEDIA_TYPE_IMAGE, album.bucketId);
            } else if (mediaTypeFlag == MEDIA_TYPE_VIDEO) {
                selectionArgs = getSelectionAlbumArgsForSingleMediaType(FileColumns.MEDIA_TYPE_VIDEO, album.bucketId);
            } else {
                selection = SELECTION_ALBUM;
                selectionArgs = getSelectionAlbumArgs(album.bucketId);
            }

        } else {
            selection = SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE;
            if (mediaTypeFlag == MEDIA_TYPE_IMAGE) {
                selectionArgs = getSelectionArgsForSingleMediaType(FileColumns.MEDIA_TYPE_IMAGE);
            } else if (mediaTypeFlag == MEDIA_TYPE_VIDEO) {
                selectionArgs = getSelectionArgsForSingleMediaType(FileColumns.MEDIA_TYPE_VIDEO);
            } else {
                // Both-types case over the whole library uses the shared image/video argument
                // array.
                selection = SELECTION_ALL;
                selectionArgs = SELECTION_ALL_ARGS;
            }
        }

        return new AssetLoader(context, selection, selectionArgs);
    }

    public AssetLoader(Context context, String selection, String[] selectionArgs) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
    }

    /**
     * Loaded media stays unchanged after MediaStore changes until the loader is restarted.
     */
    @Override
    public void onContentChanged() {
        // Ignore content changed events. We will manually trigger loads when necessary.
    }

    @Override
    public Cursor loadInBackground() {
        return super.loadInBackground();
    }
}
