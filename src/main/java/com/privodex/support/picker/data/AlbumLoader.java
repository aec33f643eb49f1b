/*
 * Builds the album list for a media picker from the MediaStore files table by querying image and
 * video rows whose size is above zero, newest first. loadInBackground copies the result into
 * MatrixCursors with a fixed six-column layout. It returns one synthetic "All Media" row followed
 * by one row per bucket, joined in a MergeCursor. beforeAndroidTen() picks between a grouped query
 * that counts rows in SQL and an ungrouped query whose rows are counted per bucket in Java. The
 * loader ignores content-change notifications, so the caller must restart it to see new media.
 */
package com.privodex.support.picker.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AlbumLoader extends CursorLoader {

    private static final String TAG = "AlbumLoader";

    public static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");

    /**
     * Newest-first order matters: the first row seen for each bucket becomes that album's
     * thumbnail, and the first row overall becomes the All Media thumbnail.
     */
    private static final String BUCKET_ORDER_BY = "date_added DESC";

    /**
     * Layout of every output row: the queried columns plus the item's content URI as a string and
     * the bucket's item count; each addRow below supplies exactly these six values in this order.
     */
    private static final String[] COLUMNS = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            "uri",
            "count"
    };

    /**
     * The COUNT(*) column only yields per-album counts together with the GROUP BY that SELECTION
     * splices in.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            "COUNT(*) AS count"
    };

    /**
     * No aggregate column here; per-bucket counts are derived from the returned rows in
     * loadInBackground instead.
     */
    private static final String[] PROJECTION_29 = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE
    };

    /**
     * The unbalanced ") GROUP BY (" closes the parentheses placed around the selection, so the
     * query groups by bucket id and returns one row per bucket.
     */
    private static final String SELECTION = "(" +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND "
            + MediaStore.MediaColumns.SIZE + ">0) GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID;

    private static final String SELECTION_29 = "(" +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND "
            + MediaStore.MediaColumns.SIZE + ">0";

    /**
     * Binds the image type to the first placeholder and the video type to the second.
     */
    private static final String[] SELECTION_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    private static final String SELECTION_FOR_SINGLE_MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND "
            + MediaStore.MediaColumns.SIZE + ">0) GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID;

    private static final String SELECTION_FOR_SINGLE_MEDIA_TYPE_29 = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND "
            + MediaStore.MediaColumns.SIZE + ">0";

    private static String[] getSelectionArgsForSingleMediaType(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    /**
     * Builds a content URI for the current row by appending its _ID to the external files URI; the
     * cursor must already be positioned on a row.
     */
    private static Uri getUri(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }

    /**
     * Selects the grouped query path when true and the ungrouped, Java-counted path when false,
     * for both the projection and the selection.
     */
    private static boolean beforeAndroidTen() {
        return false;
    }

    public static CursorLoader newInstance(Context context) {
        String selection = beforeAndroidTen() ? SELECTION : SELECTION_29;
        String[] selectionArgs = SELECTION_ARGS;
        return new AlbumLoader(context, selection, selectionArgs);
    }

    public AlbumLoader(Context context, String selection, String[] selectionArgs) {
        super(context, QUERY_URI,
                beforeAndroidTen() ? PROJECTION : PROJECTION_29,
                selection, selectionArgs, BUCKET_ORDER_BY);
    }

    /**
     * With no reload on MediaStore changes, a loaded album list stays as it is until the loader is
     * restarted.
     */
    @Override public void onContentChanged() {
        // Ignore content changed events. We will manually trigger loads when necessary.
    }

    @Override
    public Cursor loadInBackground() {
        // May be null, so each branch below guards every use of albums.
        final Cursor albums = super.loadInBackground();

        MatrixCursor allAlbum = new MatrixCursor(COLUMNS);

        // Grouped path: each source row already represents one bucket, with its total in the count
        // column.
        if (beforeAndroidTen()) {
            MatrixCursor matrixCursor = new MatrixCursor(COLUMNS);

            int totalCount = 0;
            Uri thumbnailUri = null;

            if (albums != null) {
                while (albums.moveToNext()) {
                    long id = albums.getLong(albums.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    long bucketId = albums.getLong(albums.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                    String albumName = albums.getString(albums.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                    String mediaType = albums.getString(albums.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                    Uri uri = getUri(albums);
                    int count = albums.getInt(albums.getColumnIndex("count"));
                    matrixCursor.addRow(new String[]{Long.toString(id), Long.toString(bucketId), albumName, mediaType,
                            uri.toString(), String.valueOf(count)});
                    totalCount += count;
                }

                // Rewinds after the copy loop so the newest grouped row supplies the All Media
                // thumbnail.
                if (albums.moveToFirst()) {
                    thumbnailUri = getUri(albums);
                }
            }

            // All_Type 앨범
            int albumId = -99;
            // The -99 id and bucket id mark the synthetic all-media album, and the null mime type
            // sets it apart from real buckets; its count is the sum of all bucket counts.
            allAlbum.addRow(new String[]{String.valueOf(albumId), String.valueOf(albumId),
                    "All Media", null,
                    thumbnailUri != null ? thumbnailUri.toString() : null,
                    String.valueOf(totalCount)});

            if (albums != null) albums.close();
            return new MergeCursor(new Cursor[]{allAlbum, matrixCursor});

        } else {
            // First pass: counts rows per bucket id. For rows in buckets A, B, A the map ends as
            // A=2, B=1.
            Map<Long, Long> counts = new HashMap<>();
            if (albums != null) {
                while (albums.moveToNext()) {
                    long bucketId = albums.getLong(albums.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                    Long count = counts.get(bucketId);
                    if (count == null) {
                        count = 1L;
                    } else {
                        count++;
                    }
                    counts.put(bucketId, count);
                }
            }

            MatrixCursor bucketCursor = new MatrixCursor(COLUMNS);
            Uri thumbnailUri = null;
            int totalCount = 0;

            // Second pass: rewinds to the newest row, which also becomes the All Media thumbnail.
            // It then emits one row per bucket, the first time that bucket appears.
            if (albums != null && albums.moveToFirst()) {
                thumbnailUri = getUri(albums);
                Set<Long> hasBucketIds = new HashSet<>();

                do {
                    long bucketId = albums.getLong(albums.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                    // A later, older row of a bucket that has already been emitted is skipped;
                    // continue still advances through the moveToNext condition.
                    if (hasBucketIds.contains(bucketId)) {
                        continue;
                    }

                    // 썸네일
                    long _id = albums.getLong(albums.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String albumName = albums.getString(albums.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                    String mimeType = albums.getString(albums.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                    Uri uri = getUri(albums);
                    // Never null, because counts was filled from the same cursor. With A, B, A the
                    // output is A with count 2, then B with count 1, and totalCount becomes 3.
                    long count = counts.get(bucketId);
                    bucketCursor.addRow(new String[]{Long.toString(_id), Long.toString(bucketId), albumName, mimeType,
                            uri.toString(), String.valueOf(count)});
                    hasBucketIds.add(bucketId);
                    totalCount += count;

                } while (albums.moveToNext());
            }

            // All_Type 앨범
            int albumId = -99;
            allAlbum.addRow(new String[]{String.valueOf(albumId), String.valueOf(albumId),
                    "All Media", null,
                    thumbnailUri != null ? thumbnailUri.toString() : null,
                    String.valueOf(totalCount)});

            // Every needed value has been copied into the MatrixCursors, so the source cursor can
            // be closed before returning.
            if (albums != null) albums.close();
            return new MergeCursor(new Cursor[]{allAlbum, bucketCursor});
        }
    }
}
