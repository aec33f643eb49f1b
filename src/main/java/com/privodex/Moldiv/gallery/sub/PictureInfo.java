/*
 * Record for one gallery image: folder, date, media id, file path and rotation, plus its original
 * and preview sizes. The parent folder path is split off the file path in the constructor.
 * Original size is read lazily through a bounds-only decode, and preview size is set by
 * GalleryUtils after building a preview.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.privodex.ag.geometry.AGSize;
import com.privodex.util.SupportUtil;

import java.io.File;

public class PictureInfo {

    public String bucket;
    public String date;
    public long id_long;
    public String path;
    public String folderPath;
    public int orientation;
    /**
     * Null until getOriginalSize or setOriginalSize first runs.
     */
    public AGSize originalSize = null;
    public AGSize previewSize = null;
    public boolean isBrokenImage;

    public PictureInfo(String bucket, String date, long id, String path, int orientation) {
        this.bucket = bucket;
        this.date = date;
        this.id_long = id;
        this.path = path;
        this.orientation = orientation;
        // The path must be non-null. For example, "/a/b/c.jpg" gives folderPath "/a/b", and a path
        // with no slash is used whole.
        int pos = this.path.lastIndexOf("/");
        if (pos != -1) {
            this.folderPath = path.substring(0, pos);
        } else {
            this.folderPath = path;
        }
    }

    public Uri getIdUri() {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id_long));
    }

    /**
     * Computed only on the first call, so the orientation passed on later calls has no effect.
     */
    public AGSize getOriginalSize(Context context, int orientation) {
        if (originalSize == null) {
            setOriginalSize(context, orientation);
        }
        return originalSize;
    }

    public AGSize getPreviewSize() {
        return previewSize;
    }

    /**
     * True only for ids above zero, whereas setOriginalSize treats every id except -1 as a media
     * id.
     */
    public boolean hasId() {
        return id_long > 0;
    }

    public AGSize setOriginalSize(Context context, int orientation) {
        Uri media_uri;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;

            String uri;
            if (id_long != -1) {
                media_uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id_long));
            } else {
                media_uri = Uri.fromFile(new File(path));
            }
            uri = SupportUtil.copyLegacy(context, media_uri);
            BitmapFactory.decodeFile(uri, opts);

            // Sizes are stored as displayed. A 4000×3000 image with orientation 90 becomes
            // 3000×4000.
            if (orientation == 90 || orientation == 270) {
                originalSize = new AGSize(opts.outHeight, opts.outWidth);
            } else {
                originalSize = new AGSize(opts.outWidth, opts.outHeight);
            }

            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } catch (Exception exception) {
            // Any exception while reading the bounds stores and returns a fixed 2500×2500 size.
            return originalSize = new AGSize(2500, 2500);
        }

        return originalSize;
    }

    public void setPreviewSize(int width, int height) {
        previewSize = new AGSize(width, height);
    }
}
