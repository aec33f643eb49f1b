/*
 * Wraps one MediaStore image row. The constructor reads the cursor's current row, builds a
 * PictureInfo from the id, URI, orientation, bucket name and date taken, and keeps the bucket id,
 * thumbnail magic and size in its own fields. Most getters delegate to that PictureInfo. The
 * cursor must be positioned on a row and queried with COLUMNS so every getColumnIndex lookup finds
 * its column. A width or height of 0 marks the size as unknown until setSize supplies it.
 */
package com.privodex.gallery.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images.Media;

import com.privodex.engine.PictureInfo;

public class GalleryPictureInfo {

    /**
     * Projection for the MediaStore query whose cursor is passed to the constructor. If a column
     * is left out, getColumnIndex returns -1 for it.
     */
    public static final String[] COLUMNS = {
            Media.DATA,
            Media._ID,
            Media.BUCKET_DISPLAY_NAME,
            Media.BUCKET_ID,
            Media.DATE_TAKEN,
            Media.ORIENTATION,
            Media.WIDTH,
            Media.HEIGHT,
            Media.MINI_THUMB_MAGIC
    };

    private PictureInfo pictureInfo;

    private int bucketId;

    /**
     * Holds the MINI_THUMB_MAGIC column value read from the row.
     */
    private int pictureThumbnailId;

    private int width;
    private int height;
    private boolean sized;

    public GalleryPictureInfo(Cursor cursor, ContentResolver contentResolver) {

        int columnIndex1 = cursor.getColumnIndex(Media._ID);
        int columnIndex2 = cursor.getColumnIndex(Media.DATA);
        int columnIndex3 = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
        int columnIndex4  = cursor.getColumnIndex(Media.BUCKET_ID);
        int columnIndex5 = cursor.getColumnIndex(Media.DATE_TAKEN);
        int columnIndex6 = cursor.getColumnIndex(Media.ORIENTATION);
        int columnIndex7 = cursor.getColumnIndex(Media.WIDTH);
        int columnIndex8 = cursor.getColumnIndex(Media.HEIGHT);
        int columnIndex9 = cursor.getColumnIndex(Media.MINI_THUMB_MAGIC);

        String uriDataString = cursor.getString(columnIndex2); // Uri path

        Uri uri = null;
        // On Android 10 and later the URI is built from the row id, e.g. id 42 gives
        // EXTERNAL_CONTENT_URI + "/42". Before that the DATA file path is used as the URI path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, cursor.getString(columnIndex1));
        }
        else {
            uri = new Uri.Builder().path(uriDataString).build();
        }

        // DATE_TAKEN is read as a string and passed on unparsed, so getDate returns the raw column
        // text.
        pictureInfo = new PictureInfo(cursor.getInt(columnIndex1), // Id
                uri, // Uri path
                cursor.getInt(columnIndex6), // Orientation
                cursor.getString(columnIndex3), // Bucket name
                cursor.getString(columnIndex5)); // Date

        pictureThumbnailId = cursor.getInt(columnIndex9);
        bucketId = cursor.getInt(columnIndex4);

        width = cursor.getInt(columnIndex7);
        height = cursor.getInt(columnIndex8);
        // Either dimension being 0 leaves sized false. For example, 1080x0 gives sized false, and
        // 1080x720 gives true.
        sized = width == 0 || height == 0 ? false : true;
    }

    public String getBucket() {
        return pictureInfo.getBucket();
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getDate() {
        return pictureInfo.getDate();
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return pictureInfo.getId();
    }

    public String getImageFormat() {
        return pictureInfo.getImageFormat();
    }

    public int getOrientation() {
        return pictureInfo.getOrientationDegree();
    }

    public int getThumbnailId() {
        return pictureThumbnailId;
    }

    public Uri getUri() {
        return pictureInfo.getUri();
    }

    /**
     * On Android 10 and later this is the path of the content URI, such as
     * /external/images/media/42, rather than a file system path. Before that it is the DATA file
     * path.
     */
    public String getUriPath() {
        return pictureInfo.getUri().getPath();
    }

    public int getWidth() {
        return width;
    }

    public boolean isPNG() {
        return pictureInfo.isPNG();
    }

    public boolean isSized() {
        return sized;
    }

    /**
     * Unlike the constructor, this sets sized to true even when 0 is passed, and it always
     * overwrites both dimensions.
     */
    public void setSize(int width, int height) {

        if (!sized) {
            sized = true;
        }

        this.width = width;
        this.height = height;
    }
}
