/*
 * Makes mirrored or rotated copies of bitmaps and writes bitmaps or ready-encoded bytes to image
 * files, optionally registering each file with the device media store. Default file names come
 * from getFilePath and media rows come from getContentValues. Every writer creates missing parent
 * directories, streams to the file, and inserts a media row only after the write succeeds and only
 * when a Context is given. The throwing writers close the stream and rethrow; the UnException
 * variants print the failure and return null, so callers must check for null.
 */
package com.privodex.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.privodex.GlobalControl;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.lang.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Mirrors first and then rotates, copying the whole bitmap through one matrix and leaving the
     * input untouched. HORIZONTAL negates the x scale, VERTICAL negates the y scale, and any other
     * flip keeps both at 1. The rotation is orientation.asInt() read as degrees, so a 100x50
     * bitmap turned by 90 comes back 50x100.
     */
    public static Bitmap getBitmap(Bitmap bitmap, AGFlip flip, AGOrientation orientation) {

        int sx = 1;
        int sy = 1;

        if (flip == AGFlip.HORIZONTAL) {
            sx = -1;
        } else if (flip == AGFlip.VERTICAL) {
            sy = -1;
        }

        Matrix matrix = new Matrix();
        // The scale must come before the rotation for quarter turns: swapping these two calls
        // moves a flip onto the other screen axis.
        matrix.postScale(sx, sy);
        matrix.postRotate(orientation.asInt());

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

    }

    /*********************************************************************************
     * Common
     *********************************************************************************/

    private static ContentValues getContentValues(File file, String mimetype, int width, int height) {

        // The title and display name are both the file name, and each of the three date columns
        // reads the clock separately, so their values can differ by a millisecond.
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimetype);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);

        return values;

    }

    /**
     * At clock 1000 with extension "jpg" the name ends in Temp_1000.jpg. Names depend only on the
     * millisecond clock, so two calls in the same millisecond give the same path and the later
     * write replaces the earlier file.
     */
    private static String getFilePath(String extension) {

        return GlobalControl.getTempPath() + "/Temp_" + System.currentTimeMillis() + "." + extension;

    }

    /**
     * Writes already encoded bytes as a .jpg under the temp path. Failures are printed, not
     * thrown. On failure null is returned and no media entry is inserted.
     */
    public static String writeDataUnException(byte[] data, Context context, int width, int height) {

        // The bytes are written as given, so they must already be JPEG data to match the .jpg name
        // and the image/jpeg row; width and height are used only for that row.
        String filePath = getFilePath("jpg");

        File file = new File(filePath);

        // A failed mkdirs is only logged; if the directory is still missing, opening the file
        // below fails and the catch returns null.
        if (!file.getParentFile().exists()) {
            boolean result = file.getParentFile().mkdirs();
            if (!result) {
                // if failed mkdirs
                Log.e(TAG, "File.mkdirs() ERROR");
            }
        }

        FileOutputStream fOut = null;

        try {

            fOut = new FileOutputStream(file);

            fOut.write(data);
            fOut.close();

        } catch (Exception e) {

            if (fOut != null) { try { fOut.close(); } catch (Exception ex) {} }

            e.printStackTrace();

            return null;

        }

        // Without a Context the file stays unregistered, but its path is still returned.
        if (context != null) {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getContentValues(file, "image/jpeg", width, height));
        }

        return filePath;

    }

    /*********************************************************************************
     ************************************ JPEG ***************************************
     *********************************************************************************/

    public static String writeJpeg(Bitmap bitmap, int quality) throws Exception {

        // Uses a fresh temp .jpg path and adds no media row; failures propagate as exceptions.
        return writeJpeg(bitmap, quality, getFilePath("jpg"), null);

    }

    public static String writeJpeg(Bitmap bitmap, int quality, Context context) throws Exception {

        return writeJpeg(bitmap, quality, getFilePath("jpg"), context);

    }

    public static String writeJpeg(Bitmap bitmap, int quality, String path) throws Exception {

        return writeJpeg(bitmap, quality, path, null);

    }

    /**
     * Performs the JPEG write for every overload: quality goes straight to Bitmap.compress, which
     * takes 0 to 100, and the media row uses the bitmap's own width and height.
     */
    public static String writeJpeg(Bitmap bitmap, int quality, String path, Context context) throws Exception {

        File file = new File(path);

        if (!file.getParentFile().exists()) {
            boolean result = file.getParentFile().mkdirs();
            if (!result) {
                // if failed mkdirs
                Log.e(TAG, "File.mkdirs() ERROR");
            }
        }

        FileOutputStream fOut = null;

        try {

            fOut = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.close();

        } catch (Exception e) {

            // The stream is closed if it was opened and the same exception is rethrown, so a
            // failed write never reaches the media insert.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception ex) {
                }
            }

            throw e;

        }

        if (context != null) {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getContentValues(file, "image/jpeg", bitmap.getWidth(), bitmap.getHeight()));
        }

        return path;

    }

    public static String writeJpegUnContent(Bitmap bitmap, int quality, String path) throws Exception {

        return writeJpeg(bitmap, quality, path, null);

    }

    /**
     * Does the same write as writeJpegUnContent but returns null instead of throwing.
     */
    public static String writeJpegUnContentUnException(Bitmap bitmap, int quality, String path) {

        try {
            return writeJpegUnContent(bitmap, quality, path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public static String writeJpegUnException(Bitmap bitmap, int quality) {

        try {
            return writeJpeg(bitmap, quality, getFilePath("jpg"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Registers the temp .jpg only when context is non-null; any failure yields null and no media
     * row.
     */
    public static String writeJpegUnException(Bitmap bitmap, int quality, Context context) {

        try {
            return writeJpeg(bitmap, quality, getFilePath("jpg"), context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /*********************************************************************************
     ************************************** PNG **************************************
     *********************************************************************************/

    public static String writePng(Bitmap bitmap) throws Exception {

        return writePng(bitmap, getFilePath("png"), null);

    }

    public static String writePng(Bitmap bitmap, Context context) throws Exception {

        return writePng(bitmap, getFilePath("png"), context);

    }

    public static String writePng(Bitmap bitmap, String path) throws Exception {

        return writePng(bitmap, path, null);

    }

    /**
     * Mirrors the four-argument writeJpeg with PNG encoding and an image/png row; the fixed
     * quality of 100 has no effect because PNG is lossless.
     */
    public static String writePng(Bitmap bitmap, String path, Context context) throws Exception {

        File file = new File(path);

        if (!file.getParentFile().exists()) {
            boolean result = file.getParentFile().mkdirs();
            if (!result) {
                // if failed mkdirs
                Log.e(TAG, "File.mkdirs() ERROR");
            }
        }

        FileOutputStream fOut = null;

        try {

            fOut = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();

        } catch (Exception e) {

            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception ex) {
                }
            }

            throw e;

        }

        if (context != null) {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getContentValues(file, "image/png", bitmap.getWidth(), bitmap.getHeight()));
        }

        return path;

    }

    /**
     * These temp-path PNG writers print failures and return null rather than throw.
     */
    public static String writePngUnException(Bitmap bitmap) {

        try {
            return writePng(bitmap, getFilePath("png"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public static String writePngUnException(Bitmap bitmap, Context context) {

        try {
            return writePng(bitmap, getFilePath("png"), context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

}
