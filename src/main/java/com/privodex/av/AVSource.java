/*
 * Wraps a media Uri with a numeric id and an AssetFileDescriptor that is opened once, at
 * construction time. Uris whose path contains "/android_asset/" are opened through the app's
 * AssetManager; any other uri goes through the content resolver and, if that cannot find it, is
 * opened as a plain file at the uri path. getPath resolves a content uri to its MediaStore DATA
 * column and returns the uri's own string form whenever the query or read fails.
 */
package com.privodex.av;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.privodex.lang.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class AVSource {

    /**
     * Caller-supplied id, or the construction time in milliseconds when the two-argument
     * constructor is used.
     */
    protected long mId;
    protected Uri mUri;
    protected AssetFileDescriptor mAssetFileDescriptor;


    public AVSource(Context context, Uri uri) {
        this(context, System.currentTimeMillis(), uri);
    }

    public AVSource(Context context, long id, Uri uri) {
        mId = id;
        mUri = uri;

        // Opened eagerly; stays null when no route in openAssetFileDescriptor succeeds.
        mAssetFileDescriptor = openAssetFileDescriptor(context, mUri);

        Log.logInfo("AVSource uri:" + mUri);
        Log.logInfo("AVSource uri.path:" + mUri.getPath());
        Log.logInfo("AVSource load:" + mAssetFileDescriptor);
    }

    public static String defaultBaseAssetPath() {
        return "/android_asset/";
    }

    /**
     * Only the first row is read. A null cursor, an empty result or a missing DATA column raises
     * an exception that is caught, so the caller gets the uri string instead.
     */
    public static String getPath(Context context, Uri contentUri) {
        String path = contentUri + "";
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            cursor.moveToNext();

            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            path = cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    public static Boolean isAssetUri(Uri uri) {
        return uri.getPath().contains(defaultBaseAssetPath());
    }

    public static AssetFileDescriptor openAssetFileDescriptor(Context context, Uri uri) {
        if (!isAssetUri(uri)) {
            try {
                return context.getContentResolver().openAssetFileDescriptor(uri, "r");
            } catch (FileNotFoundException exception) {
                // Fall back to opening the uri path as a plain file.
                File file = new File(uri.getPath());

                try {
                    AssetFileDescriptor assetFileDescriptor = null;

                    // A missing file yields null rather than an exception.
                    if (file.exists()) {
                        ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                        // Offset 0 with UNKNOWN_LENGTH exposes the whole file.
                        assetFileDescriptor = new AssetFileDescriptor(parcelFileDescriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                    }

                    return assetFileDescriptor;
                } catch (FileNotFoundException exception1) {
                    exception.printStackTrace();
                    exception1.printStackTrace();
                }
            }

            return null;

        } else {
            try {
                // The last split component is the asset-relative name, e.g.
                // "/android_asset/video/a.mp4" gives ["", "video/a.mp4"]. A path ending right at
                // the base drops the trailing empty string, leaves one component and returns null.
                String[] pathComponents = uri.getPath().split(defaultBaseAssetPath());

                if (pathComponents.length >= 2) {
                    String originalPath = pathComponents[pathComponents.length - 1];
                    // openFd only works for assets stored uncompressed; a failure is caught and
                    // null is returned.
                    return context.getAssets().openFd(originalPath);
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return null;
    }

    public AssetFileDescriptor getAssetFileDescriptor() {
        return mAssetFileDescriptor;
    }

    public long getId() {
        return mId;
    }

    public String getPath(Context context) {
        return getPath(context, mUri);
    }

    public Uri getUri() {
        return mUri;
    }
}
