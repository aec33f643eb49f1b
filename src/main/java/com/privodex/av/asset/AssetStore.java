package com.privodex.av.asset;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class AssetStore {

    public enum Volume {
        DEFAULT, INTERNAL, EXTERNAL;

        @Override
        public String toString() {
            // DEFAULT and EXTERNAL both become "external", so URIs built for DEFAULT address the
            // external volume; only INTERNAL yields "internal".
            return (this == INTERNAL) ? "internal" : "external";
        }
    }

    public interface Columns extends BaseColumns {

        /**
         * SELECTION compares stored media_type values against these numbers, so they must keep the
         * platform's numbering.
         */
        int MEDIA_TYPE_NONE = 0;
        /**
         * Corresponds to the image file media type.
         */
        int MEDIA_TYPE_IMAGE = 1;
        /**
         * Corresponds to the audio file media type.
         */
        int MEDIA_TYPE_AUDIO = 2;
        /**
         * Corresponds to the video file media type.
         */
        int MEDIA_TYPE_VIDEO = 3;
        /**
         * Corresponds to the playlist file media type.
         */
        int MEDIA_TYPE_PLAYLIST = 4;

        /** Uri identifying the media item*/
        public static final String URI = "uri";

        public static final String RELATIVE_PATH = "relative_path";

        public static final String DATA = "_data";

        public static final String DATE_TAKEN = "datetaken";

        String WIDTH = "width";

        String HEIGHT = "height";

        public static final String DATE_ADDED = "date_added";

        public static final String MEDIA_TYPE = "media_type";

        public static final String MIME_TYPE = "mime_type";

        public static final String ORIENTATION = "orientation";

        public static final String SIZE = "_size";

        String DURATION = "duration";

        public static final String DISPLAY_NAME = "_display_name";

        String BUCKET_ID = "bucket_id";

        String BUCKET_DISPLAY_NAME = "bucket_display_name";

        /** Asset count*/
        public static final String COUNT = "count";

    }

    public static Uri AUTHORITY_URI = Uri.parse("content://" + AssetStore.AUTHORITY);

    // Returns the URI to access image media records for the default volume.
    public static Uri getImageUri() {
        return getImageUri(Volume.DEFAULT);
    }

    // Returns the URI to access an image media record on the default volume.
    public static Uri getImageUri(long imageId) {
        return getImageUri(Volume.DEFAULT, imageId);
    }

    // Returns the URI to access image media records for the specified volume.
    public static Uri getImageUri(Volume volume) {
        return AUTHORITY_URI.buildUpon().appendPath(volume.toString()).appendPath("images")
                .appendPath("media").build();
    }

    // Returns the URI to access a image media record for the specified media volume
    // and imageId.
    public static Uri getImageUri(Volume volume, long imageId) {
        return ContentUris.withAppendedId(getImageUri(volume), imageId);
    }

    // Returns the URI to access media records for the default volume.
    public static Uri getMediaUri() {
        return getMediaUri(Volume.DEFAULT);
    }

    // Returns the URI to access a media record on the default volume.
    public static Uri getMediaUri(long mediaId) {
        return getMediaUri(Volume.DEFAULT, mediaId);
    }

    // Returns the URI to access media records for the specified volume.
    public static Uri getMediaUri(Volume volume) {
        return AUTHORITY_URI.buildUpon().appendPath(volume.toString()).appendPath("file")
                .build();
    }

    // Returns the URI to access a media record for the specified media volume
    // and mediaId.
    public static Uri getMediaUri(Volume volume, long mediaId) {
        return ContentUris.withAppendedId(getMediaUri(volume), mediaId);
    }

    // Returns the URI to access video media records for the default volume.
    public static Uri getVideoUri() {
        return getVideoUri(Volume.DEFAULT);
    }

    // Returns the URI to access a video media record on the default volume.
    public static Uri getVideoUri(long videoId) {
        return getVideoUri(Volume.DEFAULT, videoId);
    }

    // Returns the URI to access video media records for the specified volume.
    public static Uri getVideoUri(Volume volume) {
        return AUTHORITY_URI.buildUpon().appendPath(volume.toString()).appendPath("video")
                .appendPath("media").build();
    }

    // Returns the URI to access a video media record for the specified media volume
    // and videoId.
    public static Uri getVideoUri(Volume volume, long videoId) {
        return ContentUris.withAppendedId(getVideoUri(volume), videoId);
    }


    /**
     * Any type other than VIDEO or IMAGE, including null, falls through to the media URI; the same
     * rule holds for every getUri overload.
     */
    public static Uri getUri(Asset.Type assetType) {
        if (assetType == Asset.Type.VIDEO) {
            return getVideoUri();
        } else if (assetType == Asset.Type.IMAGE) {
            return getImageUri();
        }
        return getMediaUri();
    }

    public static Uri getUri(Asset.Type assetType, long storeId) {
        if (assetType == Asset.Type.VIDEO) {
            return getVideoUri(storeId);
        } else if (assetType == Asset.Type.IMAGE) {
            return getImageUri(storeId);
        }
        return getMediaUri(storeId);
    }

    public static Uri getUri(Asset.Type assetType, Volume volume) {
        if (assetType == Asset.Type.VIDEO) {
            return getVideoUri(volume);
        } else if (assetType == Asset.Type.IMAGE) {
            return getImageUri(volume);
        }
        return getMediaUri(volume);
    }

    public static Uri getUri(Asset.Type assetType, Volume volume, long storeId) {
        if (assetType == Asset.Type.VIDEO) {
            return getVideoUri(volume, storeId);
        } else if (assetType == Asset.Type.IMAGE) {
            return getImageUri(volume, storeId);
        }
        return getMediaUri(volume, storeId);
    }


    /**
     * MediaStore query and etc.
     */
    public static final String AUTHORITY = "media";

    /**
     * The RELATIVE_PATH column only exists from Android 10 on. Older devices must use
     * PROJECTION_BEFORE_ANDROID_10, which differs only by leaving it out, and the two column
     * orders must stay otherwise identical.
     */
    public static String[] PROJECTION = new String[]{
            Columns._ID,
            Columns.DATA,
            Columns.RELATIVE_PATH,

            Columns.BUCKET_ID,
            Columns.DISPLAY_NAME,
            Columns.DATE_TAKEN,

            Columns.DATE_ADDED,
            Columns.WIDTH,
            Columns.HEIGHT,

            Columns.ORIENTATION,
            Columns.MIME_TYPE,
            Columns.SIZE,
            Columns.DURATION,
    };

    public static String[] PROJECTION_BEFORE_ANDROID_10 = new String[]{
            Columns._ID,
            Columns.DATA,

            Columns.BUCKET_ID,
            Columns.DISPLAY_NAME,
            Columns.DATE_TAKEN,

            Columns.DATE_ADDED,
            Columns.WIDTH,
            Columns.HEIGHT,

            Columns.ORIENTATION,
            Columns.MIME_TYPE,
            Columns.SIZE,
            Columns.DURATION,
    };

    /**
     * The parentheses only balance once the provider wraps the selection in its own pair. The
     * closing ")" ends the filter and "GROUP BY (bucket_id" is closed by the wrapper, so the query
     * returns one row per bucket instead of one per file.
     */
    public static final String SELECTION = "(" + AssetStore.Columns.MEDIA_TYPE + "=" +
        AssetStore.Columns.MEDIA_TYPE_IMAGE + " OR " +
        AssetStore.Columns.MEDIA_TYPE + "=" +
    AssetStore.Columns.MEDIA_TYPE_VIDEO + ") AND " +
    AssetStore.Columns.SIZE + ">" + 0 + ") GROUP BY (" + AssetStore.Columns.BUCKET_ID;

    /**
     * This keeps the same filter as SELECTION (images or videos with a size above zero), but it is
     * balanced and has no bucket grouping.
     */
    public static final String SELECTION_29 = "(" + AssetStore.Columns.MEDIA_TYPE + "=" +
        AssetStore.Columns.MEDIA_TYPE_IMAGE + " OR " +
        AssetStore.Columns.MEDIA_TYPE + "=" +
        AssetStore.Columns.MEDIA_TYPE_VIDEO + ") AND " +
        AssetStore.Columns.SIZE + "> 0";

}
