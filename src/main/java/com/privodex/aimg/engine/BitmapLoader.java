/*
 * Decodes images into Bitmaps from file paths, byte arrays, app assets, asset file descriptors and
 * MediaStore mini thumbnails, optionally downsampling and rotating them. Rotation goes through
 * BitmapEngine.createRotatedBitmap, and the unrotated input is recycled so callers hold only the
 * returned bitmap. Rotation degrees can come from a file's EXIF orientation through the nested
 * Exif class. Downsampling uses two decodes: a bounds-only pass that computes inSampleSize, then a
 * full decode with those options. Most overloads forward to a String-path or byte-array variant,
 * and the Uri overloads use only Uri.getPath().
 */
package com.privodex.aimg.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.privodex.lang.Log;
import com.privodex.util.AssetUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapLoader {

    static final String TAG = "BitmapLoader";

    /**
     * Chooses the decoder in getBitmap(String, int, Mode): BITMAP_FACTORY calls
     * BitmapFactory.decodeFile, and NATIVE calls BitmapIO.loadBitmapFrom.
     */
    public enum Mode {
        BITMAP_FACTORY, NATIVE;
    };

    /**################################################################################################
     * LOAD
     ##################################################################################################*/

    public static Bitmap getBitmap(Uri path, int degree) {
        // Only the Uri's path component is passed on, so the Uri must carry a file-system path;
        // its scheme and authority are ignored.
        return getBitmap(path.getPath(), degree, Mode.BITMAP_FACTORY);
    }

    public static Bitmap getBitmap(Uri path, int degree, Mode mode) {
        return getBitmap(path.getPath(), degree, mode);
    }

    public static Bitmap getBitmap(Uri path, Mode mode) {
        return getBitmap(path.getPath(), 0, mode);
    }

    public static Bitmap getBitmap(String path, int degree) {
        return getBitmap(path, degree, Mode.BITMAP_FACTORY);
    }

    /**
     * Returns null when decoding fails, because rotation is attempted only on a non-null bitmap.
     */
    public static Bitmap getBitmap(String path, int degree, Mode mode) {

        Bitmap bitmap;
        if (mode == Mode.BITMAP_FACTORY) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            bitmap = BitmapIO.loadBitmapFrom(path);
        }

        // With degree 0 the decoded bitmap is returned as is. Otherwise the decoded bitmap is
        // recycled after rotation, so only the returned bitmap may be used afterward.
        if (degree != 0 && bitmap != null) {

            Bitmap rotatedBitmap = BitmapEngine.createRotatedBitmap(bitmap, degree, false);
            bitmap.recycle();

            return rotatedBitmap;

        }

        return bitmap;

    }

    public static Bitmap getBitmap(String path, Mode mode) {
        return getBitmap(path, 0, mode);
    }

    public static Bitmap getBitmap(byte[] data, String type) {
        return getBitmap(data, type,0);
    }

    /**
     * Decodes in-memory bytes through BitmapIO with a format hint, as getBitmapFromAsset does with
     * "png" or "jpg", then rotates them the same way as the path variant.
     */
    public static Bitmap getBitmap(byte[] data, String type, int degree) {
        Bitmap bitmap = BitmapIO.loadBitmapFrom(data, type);

        if (degree != 0) {

            Bitmap rotatedBitmap = BitmapEngine.createRotatedBitmap(bitmap, degree, false);
            bitmap.recycle();

            return rotatedBitmap;
        }

        return bitmap;
    }

    /**################################################################################################
     * OPTIONS
     ##################################################################################################*/

    public static BitmapFactory.Options getBitmapFactoryOptions(Uri path) {
        return getBitmapFactoryOptions(path, 0);
    }

    public static BitmapFactory.Options getBitmapFactoryOptions(Uri path, int limitResolution) {
        return getBitmapFactoryOptions(path.getPath(), limitResolution);
    }

    public static BitmapFactory.Options getBitmapFactoryOptions(String path) {
        return getBitmapFactoryOptions(path, 0);
    }

    /**
     * Reads only dimensions, because inJustDecodeBounds stays true: the returned options carry
     * outWidth and outHeight, plus inSampleSize when limitResolution > 0. Callers must set
     * inJustDecodeBounds to false before reusing these options for a real decode.
     */
    public static BitmapFactory.Options getBitmapFactoryOptions(String path, int limitResolution) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        if (limitResolution > 0) {
            options.inSampleSize = getInSampleSize(options, limitResolution);
        }

        return options;
    }

    /**################################################################################################
     * ASSET
     ##################################################################################################*/

    public static Bitmap getBitmapFromAsset(String assetDirectoryPath, String assetFileName) throws IOException {

        InputStream inputStream;
        // A null directory opens the file name at the asset root; otherwise the directory and file
        // name are joined with "/".
        if (assetDirectoryPath == null) {
            inputStream = AssetUtil.open(assetFileName);
        } else {
            inputStream = AssetUtil.open(assetDirectoryPath + "/" + assetFileName);
        }

        Bitmap bitmap = null;
        try {

            int readSize;
            boolean hasNext = true;

            // The array that gets decoded below is the one backing byteBuffer, and its length
            // comes from inputStream.available().
            ByteBuffer byteBuffer = ByteBuffer.allocate(inputStream.available());
            byte[] buffer = byteBuffer.array();

            // Reads until read() returns -1, copying each chunk read into byteBuffer.
            while (hasNext) {
                readSize = inputStream.read(buffer);
                if (readSize != -1) {
                    hasNext = true;
                } else {
                    hasNext = false;
                }
                if (hasNext) {
                    byteBuffer.put(buffer, 0, readSize);
                }
            }


            // Only names containing "jmg" have their header bytes reordered. Names with "jmgp"
            // then decode as png and names with "jmgj" as jpg; any other "jmg" name leaves bitmap
            // null. All remaining names decode as png.
            if (assetFileName.contains("jmg")) {

                // The first 118 bytes are stored in reverse order
                byte[] temp = new byte[118];

                // Byte i moves to index 117 - i, so byte 0 lands at 117 and byte 117 at 0; bytes
                // from index 118 on are left as they are.
                for (int i = 0; i < 118; i++) {
                    temp[117 - i] = buffer[i];
                }
                for (int i = 0; i < 118; i++) {
                    buffer[i] = temp[i];
                }

                if (assetFileName.contains("jmgp")) {
                    bitmap = getBitmap(buffer, "png");
                } else if (assetFileName.contains("jmgj")) {
                    bitmap = getBitmap(buffer, "jpg");
                }

            }

            else {
                bitmap = getBitmap(buffer, "png");
            }


        } catch (IOException e) {
            // A read failure is logged and the method returns null, but an IOException from
            // AssetUtil.open above is not caught here and propagates to the caller.
            Log.logInfo("FILE NOT FOUND > getBitmapFromAsset");
        }

        finally {
            try {
                // Runs in finally, so the stream is closed whether the read and decode succeeded
                // or failed.
                inputStream.close();
            } catch (IOException e) {
                Log.logInfo("FILE NOT FOUND > getBitmapFromAsset");
            }
        }

        return bitmap;

    }

    /**
     * Same as getBitmapFromAsset, except that any exception, including a failure to open the
     * asset, is logged and becomes a null return.
     */
    public static Bitmap getBitmapFromAssetUnException(String assetDirectoryPath, String assetFileName) {
        try {
            return getBitmapFromAsset(assetDirectoryPath, assetFileName);
        } catch (Exception e) {
            Log.logInfo("FILE NOT FOUND > getBitmapFromAssetUnException");
            return null;
        }
    }

    /**################################################################################################
     * SAMPLE SIZE
     ##################################################################################################*/

    private static int getInSampleSize(BitmapFactory.Options options, int limitResolution) {

        int result;

        // Takes the longer side and tries divisors 2, 3, 4 and so on until longer / level no
        // longer exceeds limitResolution. Example: 4000 px with limit 1000 tests 2000 and 1333,
        // stops at 1000 with level 4, and yields 3. Any longer side up to twice the limit yields
        // 1.
        int maxResolution = 0;
        if (options.outWidth > options.outHeight) {
            maxResolution = options.outWidth;
        } else {
            maxResolution = options.outHeight;
        }

        int level = 1;
        while ((maxResolution / (++level)) > limitResolution);

        // The loop exits at the first divisor that fits the limit, so level - 1 is the last
        // divisor that still left the side above it.
        result = level-1;

        return result;

    }

    /**################################################################################################
     * THUMBNAIL
     ##################################################################################################*/

    public static Bitmap getThumbnailBitmap(AssetFileDescriptor assetFileDescriptor, int limitResolution, int degree) {

        Bitmap result = null;

        try {

            // Decodes the descriptor's stream and rotates the result. Returns null when decoding
            // fails or when the stream cannot be created.
            FileInputStream inputStream = assetFileDescriptor.createInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) return bitmap;
            result = BitmapEngine.createRotatedBitmap(bitmap, degree);
            // The identity check keeps the returned bitmap from being recycled when
            // createRotatedBitmap hands back its own input.
            if (result != bitmap)
                bitmap.recycle();

        } catch (IOException e) {
            Log.logInfo("FILE NOT FOUND > getThumbnailBitmap");
        }

        return result;

    }

    public static Bitmap getThumbnailBitmap(Uri path, int limitResolution, int degree) {

        Bitmap result = null;

        // 이미지 Resize
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // First pass reads only the bounds needed for inSampleSize; inJustDecodeBounds is then
        // cleared so the second decode, with the same options, allocates pixels.
        BitmapFactory.decodeFile(path.getPath(), options);
        options.inSampleSize = getInSampleSize(options, limitResolution);
        options.inJustDecodeBounds = false;

        // 일반 Bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(path.getPath(), options);
        if (bitmap != null) {
            result = BitmapEngine.createRotatedBitmap(bitmap,degree);
            if (result != bitmap)
                bitmap.recycle();
        }

        return result;
    }

    public static Bitmap getThumbnailBitmapFromAFD(AssetFileDescriptor assetFileDescriptor, int limitResolution, int degree) {

        Bitmap bitmap = null;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // A fresh Options object drops the bounds-only flag before the real decode.
            options = new BitmapFactory.Options();
            if (outWidth > limitResolution || outHeight > limitResolution) {
                int inSampleSize = 2;
                // Doubles the sample size while both sides divided by it stay at or above
                // limitResolution. Example: 4000x3000 with limit 1000 passes at 2 (2000x1500) and
                // fails at 4 (1000x750), so 4 is used. Images within the limit on both sides keep
                // the default sampling.
                while ((outHeight / inSampleSize) >= limitResolution && (outWidth / inSampleSize) >= limitResolution) {
                    inSampleSize *= 2;
                }
                options.inSampleSize = inSampleSize;
            }
            bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            if (bitmap == null)
                return bitmap;
            Bitmap result = BitmapEngine.createRotatedBitmap(bitmap, degree);
            if (result != bitmap)
                bitmap.recycle();
            return result;

        } catch (Exception e) {
            // Any exception is logged, and the method returns whatever bitmap was decoded before
            // the failure, which is null if decoding never finished.
            Log.logInfo("FILE NOT FOUND > getThumbnailBitmapFromAFD");
            return bitmap;
        }
    }

    /**
     * Fetches MediaStore's MINI_KIND thumbnail for the image id; an id of -1 skips the lookup and
     * the method returns null.
     */
    public static Bitmap getThumbnailMiniBitmap(long id, int degree, Context context) {

        Bitmap result = null;

        if (id != -1) {

            Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(),
                    id,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    null);

            // The cursor only confirms that a mini thumbnail exists before getThumbnail loads it;
            // the cursor is closed whether or not one was found.
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count > 0) {
                    result = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                            id,
                            MediaStore.Images.Thumbnails.MINI_KIND,
                            null);
                }
            }
            if (cursor != null) {
                cursor.close();
            }

        }

        // 일반 Bitmap
        Bitmap bitmap = result;
        // Rotates the thumbnail by degree, recycling the original only when a distinct rotated
        // bitmap was returned.
        if (bitmap != null) {
            result = BitmapEngine.createRotatedBitmap(bitmap,degree);
            if (result != bitmap)
                bitmap.recycle();
        }

        return result;

    }

    /**################################################################################################
     * GLIDE
     ##################################################################################################*/

    public static void init(Context context) {
        // Lowers Glide's memory category for the process-wide Glide instance tied to this context.
        Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
    }

    /**################################################################################################
     * EXIF
     ##################################################################################################*/

    public static class Exif {

        public static int getDegree(Uri uri) {
            return getDegree(uri.getPath());
        }

        /**
         * Maps the EXIF orientation tag to 90, 180 or 270. A missing file or tag, the normal
         * orientation and the mirrored orientations all return 0.
         */
        public static int getDegree(String path) {

            ExifInterface exifInterface = null;

            try {
                // If the file can't be read, the error is logged and exifInterface stays null, so
                // the method returns 0.
                exifInterface = new ExifInterface(path);
            } catch (IOException error) {
                Log.logInfo("EXIF NOT FOUND > getExifDegree");
            }

            if (exifInterface != null) {

                int orientationInfo = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

                if (orientationInfo != -1) {
                    if (orientationInfo == ExifInterface.ORIENTATION_ROTATE_90) {
                        return 90;
                    } else if (orientationInfo == ExifInterface.ORIENTATION_ROTATE_180) {
                        return 180;
                    } else if (orientationInfo == ExifInterface.ORIENTATION_ROTATE_270) {
                        return 270;
                    }
                }

            }

            return 0;
        }

    }

}
