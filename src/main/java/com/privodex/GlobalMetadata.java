/*
 * Holds one image's metadata: EXIF from a JPEG, rotation in degrees, location and creation time.
 * It writes that metadata back when a bitmap is saved. The constructor reads creation time, pixel
 * size and GPS from JpegImageMetadata and falls back to caller defaults. getTiffOutputSet copies
 * the source EXIF, or starts an empty set, and optimizeTiffOutputSet rewrites times, orientation,
 * software, comment, size and GPS in it. saveBitmapAndMetadata checks write permission, encodes
 * the bitmap to a temp JPEG, rewrites its EXIF into the target file, can insert the file into
 * MediaStore, and reports to OnSaveListener before running finalRunnable. MediaStore insertion
 * reads the Application stored by register, so register must be called before such saves.
 */
package com.privodex;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageIO;
import com.privodex.lang.Log;
import com.privodex.util.SupportUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class GlobalMetadata {
    private static String TAG = "GlobalMetadata";

    /**
     * How save outcomes are reported: OPEN_FILE for any failure while encoding or rewriting EXIF,
     * or for a NullPointerException outside those steps. CLOSE_FILE replaces it when closing the
     * streams after that failure also throws. INSERT_MEDIA replaces either when MediaStore
     * insertion fails. PERMISSION is reported when write permission is denied.
     */
    public enum SaveError {
        NONE,
        OPEN_FILE,
        CLOSE_FILE,
        INSERT_MEDIA,
        PERMISSION
    }

    /**
     * The save path calls one of these before running its final runnable. onSaveComplete gets null
     * when MediaStore insertion was not requested.
     */
    public interface OnSaveListener {
        void onSaveComplete(Uri uri);
        void onSaveError(SaveError error);
    }

    // Original
    private IImageMetadata metadata;
    /**
     * Clockwise degrees. Only 90, 180 and 270 map to their own EXIF orientation codes; any other
     * value is written as orientation 1.
     */
    private int rotation;
    private Location location;
    /**
     * -1 means no EXIF time has been parsed yet. The constructor replaces it with the caller's
     * default, so afterwards it holds either the EXIF time or that default, in epoch milliseconds.
     */
    private long imageCreationTime = -1;

    /**
     * These start from the EXIF pixel dimensions, or 0 when the tags are absent. setTempImageSize
     * overwrites them with the bitmap's real size during a save.
     */
    public int tempImageWidth;
    public int tempImageHeight;

    // Other
    public Map<String, String> options = new HashMap<String, String>();
    public boolean capturePreview = false;
    public boolean saveOriginal = false;
    public boolean saveAuto = false;

    /**
     * With no EXIF to read, the creation time becomes the default and the location stays as given.
     */
    public GlobalMetadata(long defaultImageCreationTime, int rotation, Location location) {
        this(null, defaultImageCreationTime, rotation, location);
    }

    public GlobalMetadata(IImageMetadata imageMetadata, long defaultImageCreationTime, int rotation, Location location) {

        metadata = imageMetadata;
        this.rotation = rotation;
        // A null location leaves the field null. GPS data in the EXIF, read below, takes
        // precedence over the location passed in.
        if(location != null)
            this.location = location;

        if( metadata != null && metadata instanceof JpegImageMetadata ) {
            JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) metadata;

            Log.i(TAG, "EXIF LOG");
            // Logs every EXIF item, one line each, for diagnosis.
            for( Object o : jpegImageMetadata.getItems() ) {
                Log.i(TAG, "> " + o.toString());
            }

            try {
                TiffField imageTimeTiff, originalTimeTiff;

                originalTimeTiff = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                imageTimeTiff = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_CREATE_DATE);

                // DateTimeOriginal is preferred over CreateDate. An unparsable string yields the
                // default time through getTimeStamp rather than an exception.
                if ( originalTimeTiff != null )
                    imageCreationTime = getTimeStamp(originalTimeTiff.getStringValue(), defaultImageCreationTime);
                else
                if ( imageTimeTiff != null )
                    imageCreationTime = getTimeStamp(imageTimeTiff.getStringValue(), defaultImageCreationTime);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                TiffField widthTiff, heightTiff;

                widthTiff = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH);
                heightTiff = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH);

                // When a tag is missing, its dimension keeps its current value, which is 0 at
                // construction.
                if( widthTiff != null ) {
                    tempImageWidth = widthTiff.getIntValue();
                }

                if( heightTiff != null ) {
                    tempImageHeight = heightTiff.getIntValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // getGPS is read three times; any exception from it is only logged, and the
                // constructor continues.
                if( jpegImageMetadata.getExif().getGPS() != null ) {
                    this.location = new Location("PrivoDex");
                    this.location.setLongitude(jpegImageMetadata.getExif().getGPS().getLongitudeAsDegreesEast());
                    this.location.setLatitude(jpegImageMetadata.getExif().getGPS().getLatitudeAsDegreesNorth());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Covers non-JPEG metadata, missing date tags, and an exception thrown before either time
        // was assigned.
        if( imageCreationTime == -1 )
            imageCreationTime = defaultImageCreationTime;
    }

    /**
     * Maps the EXIF orientation code to clockwise degrees: 6 gives 90, 3 gives 180 and 8 gives
     * 270. Code 1, any other code, a missing tag or non-JPEG metadata gives 0. For those three
     * values this is the inverse of getOrientationValue.
     */
    public static int getMetadataRotation(IImageMetadata imageMetadata) {
        int orientation = 0;

        if( imageMetadata instanceof JpegImageMetadata) {
            JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) imageMetadata;
            TiffField field = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_ORIENTATION);

            if(field == null)
                orientation = 0;
            else {
                try {
                    if (field.getIntValue() == 6)
                        orientation = 90;
                    else if (field.getIntValue() == 3)
                        orientation = 180;
                    else if (field.getIntValue() == 8)
                        orientation = 270;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return orientation;
    }

    /**
     * Inverse of getMetadataRotation: for example 180 gives 3, while 45 or -90 fall through to 1.
     */
    private static int getOrientationValue(int rotation) {
        if(rotation == 90)
            return 6;
        else
        if(rotation == 180)
            return 3;
        else
        if(rotation == 270)
            return 8;

        return 1;
    }

    private static String getDescription() {
        return "Processed with " + GlobalFeature.getAppName();
    }

    /**
     * Parses the EXIF "yyyy:MM:dd HH:mm:ss" form in the device's default time zone and returns
     * epoch milliseconds. A null or malformed string returns the supplied default instead.
     */
    private static long getTimeStamp(String timeString, long defaultImageCreationTime) {
        DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        long timestamp = 0;
        try {
            timestamp = formatter.parse(timeString).getTime();
        } catch (Exception e) {
            timestamp = defaultImageCreationTime;
        }

        return timestamp;
    }

    /**
     * Uses the same pattern and default time zone as getTimeStamp, so a value parsed there formats
     * back to the same text, at second precision.
     */
    private static String getTimeString(long timestamp) {
        Date imageTime = new Date(timestamp);
        DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

        return formatter.format(imageTime);
    }

    private static String getUserCommentString()
    {
        return "" + getDescription();
    }


    /**
     * Rewrites the set in place, in this order: drop fields with undefined tags, replace the
     * root-directory tags, replace the EXIF-directory tags, remove directory type 1, then replace
     * GPS. A null set is left untouched. Width and height are written as given, so callers pass
     * the real pixel size.
     */
    public static void optimizeTiffOutputSet(TiffOutputSet set, int rotation, int width, int height, long imageCreationTime, Location location) throws IOException, ImageWriteException, ImageReadException {
        if( set == null )
            return;

        TiffOutputDirectory tiffOutputDirectory;

        int orientationValue = getOrientationValue(rotation);
        String softwareValue = GlobalFeature.getAppName();
        String userComment = getUserCommentString();

        // A tagInfo.tag of -1 marks a field whose tag the library has no definition for. Such
        // fields are removed by their raw tag number.
        for(TiffOutputDirectory directory : (List<TiffOutputDirectory>) set.getDirectories()) {
            for (TiffOutputField tempTiffOutputField : (ArrayList<TiffOutputField>) directory.getFields()) {
                if( tempTiffOutputField.tagInfo.tag == -1 )
                    directory.removeField(tempTiffOutputField.tag);
            }
        }

        // DIRECTORY_TYPE_ROOT
        tiffOutputDirectory = set.getOrCreateRootDirectory();
        // DateTimeOriginal and CreateDate both receive the same string from imageCreationTime.
        // Each ASCII field uses the string's length as its count and its default-charset bytes as
        // its data.
        String creationTimeString = getTimeString(imageCreationTime);
        final TiffOutputField timeOriginalFieldRoot = new TiffOutputField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, ExifTagConstants.FIELD_TYPE_ASCII, creationTimeString.length(), creationTimeString.getBytes());
        // Every tag is removed before being added, so the directory ends up with one entry per tag
        // whether or not the source EXIF already had it.
        tiffOutputDirectory.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
        tiffOutputDirectory.add(timeOriginalFieldRoot);

        final TiffOutputField creationFieldRoot = new TiffOutputField(ExifTagConstants.EXIF_TAG_CREATE_DATE, ExifTagConstants.FIELD_TYPE_ASCII, creationTimeString.length(), creationTimeString.getBytes());
        tiffOutputDirectory.removeField(ExifTagConstants.EXIF_TAG_CREATE_DATE);
        tiffOutputDirectory.add(creationFieldRoot);

        // ModifyDate is stamped with the moment of saving, not with the image's creation time.
        String modificationTimeString = getTimeString(System.currentTimeMillis());
        final TiffOutputField modificationFieldRoot = new TiffOutputField(ExifTagConstants.EXIF_TAG_MODIFY_DATE, ExifTagConstants.FIELD_TYPE_ASCII, modificationTimeString.length(), modificationTimeString.getBytes());
        tiffOutputDirectory.removeField(ExifTagConstants.EXIF_TAG_MODIFY_DATE);
        tiffOutputDirectory.add(modificationFieldRoot);

        // Orientation comes from rotation through getOrientationValue; for example, rotation 270
        // is written as 8.
        final TiffOutputField orientationField = TiffOutputField.create(ExifTagConstants.EXIF_TAG_ORIENTATION, set.byteOrder, new Integer(orientationValue));
        tiffOutputDirectory.removeField(ExifTagConstants.EXIF_TAG_ORIENTATION);
        tiffOutputDirectory.add(orientationField);

        // Software is set to the app name, and the user comment below carries the "Processed with"
        // description.
        final TiffOutputField softwareField = new TiffOutputField(ExifTagConstants.EXIF_TAG_SOFTWARE, ExifTagConstants.FIELD_TYPE_ASCII, softwareValue.length(), softwareValue.getBytes());
        tiffOutputDirectory.removeField(ExifTagConstants.EXIF_TAG_SOFTWARE);
        tiffOutputDirectory.add(softwareField);

        // DIRECTORY_TYPE_EXIF
        tiffOutputDirectory = set.getOrCreateExifDirectory();

        final TiffOutputField userCommentField = new TiffOutputField(TiffConstants.EXIF_TAG_USER_COMMENT, TiffConstants.FIELD_TYPE_ASCII, userComment.length(), userComment.getBytes());
        tiffOutputDirectory.removeField(TiffConstants.EXIF_TAG_USER_COMMENT);
        tiffOutputDirectory.add(userCommentField);

        // These overwrite the source dimensions. The save path passes the bitmap's size, so the
        // tags describe the pixels actually written.
        final TiffOutputField imageWidthField = TiffOutputField.create(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH, set.byteOrder, new Integer(width));
        tiffOutputDirectory.removeField(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH);
        tiffOutputDirectory.add(imageWidthField);

        final TiffOutputField imageHeightField = TiffOutputField.create(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH, set.byteOrder, new Integer(height));
        tiffOutputDirectory.removeField(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH);
        tiffOutputDirectory.add(imageHeightField);

        // Remove directory 1
        removeDirectory(set, 1);

        // 위치정보 옵션
        if(location != null) {
            tiffOutputDirectory = set.getOrCreateGPSDirectory();

            ArrayList<TiffOutputField> tempFields = tiffOutputDirectory.getFields();
            Iterator<TiffOutputField> fields = tempFields.iterator();
            TiffOutputField field;

            while (fields.hasNext()) {
                field = fields.next();
                tiffOutputDirectory.removeField(field.tagInfo);
            }

            // setGPSInDegrees takes longitude first, then latitude, which is the reverse of the
            // order used in getContentValues.
            set.setGPSInDegrees(location.getLongitude(), location.getLatitude());
        }
    }

    /** TiffOutputSet has no public way to drop a directory, so its list is edited directly. */
    private static void removeDirectory(TiffOutputSet set, int type) throws ImageWriteException {
        // Any reflection failure is rethrown as ImageWriteException, which optimizeTiffOutputSet
        // declares, so callers handle one exception type.
        try {
            java.lang.reflect.Field field = TiffOutputSet.class.getDeclaredField("directories");
            field.setAccessible(true);
            ((List<?>) field.get(set)).remove(set.findDirectory(type));
        } catch (ReflectiveOperationException e) {
            throw new ImageWriteException(e.getMessage(), e);
        }
    }

    /**
     * Builds a MediaStore row for a JPEG file. Title and display name drop only the last
     * extension, so "photo.v2.jpg" gives "photo.v2" and a name with no dot stays unchanged. Added
     * and modified times are the current epoch milliseconds; the date taken is imageCreationTime.
     */
    public ContentValues getContentValues(File imageFile, int width, int height) {
        // Content values.
        ContentValues values = new ContentValues();
        String filename = imageFile.getName();
        int extension_index = filename.lastIndexOf(".");
        if( extension_index != -1 )
            filename = filename.substring(0, extension_index);

        values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION , rotation);
        values.put(MediaStore.Images.Media.DESCRIPTION , getDescription());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_TAKEN, imageCreationTime);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);

        // Coordinates go into the row only when a location exists, from either the caller or the
        // EXIF.
        if(location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        return values;
    }

    public long getImageCreationTimeStamp() {
        return imageCreationTime;
    }

    public String getImageCreationTimeString() {
        return getTimeString(imageCreationTime);
    }

    public Location getLocation() {
        return location;
    }

    public IImageMetadata getMetadata() {
        return metadata;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Starts from the source EXIF when it is JPEG metadata. Otherwise, or when reading the EXIF
     * throws, it starts from an empty set. Failures inside optimizeTiffOutputSet are only logged,
     * so the returned set may be partly updated.
     */
    public TiffOutputSet getTiffOutputSet(int width, int height)
    {
        TiffOutputSet outputSet = null;

        if( metadata != null && metadata instanceof JpegImageMetadata) {
            JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) metadata;

            try {
                outputSet = jpegImageMetadata.getExif().getOutputSet();
            } catch (Exception e) {
                e.printStackTrace();
                outputSet = new TiffOutputSet();
            }
        }
        else
            outputSet = new TiffOutputSet();

        try {
            GlobalMetadata.optimizeTiffOutputSet(outputSet, rotation, width, height, imageCreationTime, location);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return outputSet;
    }

    /**
     * Same as the full overload with insertMediaStore set to true.
     */
    public void saveBitmapAndMetadata(final Bitmap bitmap, final String filePath, final OnSaveListener onSaveListener, final Runnable finalRunnable) {
        saveBitmapAndMetadata(bitmap, filePath, true, onSaveListener, finalRunnable);
    }

    /**
     * Permissions are checked only when inserting into MediaStore and the platform lists write
     * permissions to request. Otherwise the save runs at once on the calling thread. On denial the
     * listener gets PERMISSION, and finalRunnable still runs.
     */
    public void saveBitmapAndMetadata(final Bitmap bitmap, final String filePath, final boolean insertMediaStore, final OnSaveListener onSaveListener, final Runnable finalRunnable) {
        final String[] permission = GlobalControl.getPermissionsForWrite();

        if( insertMediaStore && permission.length > 0 ) {
            GlobalControl.performCheckPermissionsFlow(permission, new Runnable() {
                @Override
                public void run() {
                    performSaveBitmapAndMetadata(bitmap, filePath, insertMediaStore, onSaveListener, finalRunnable);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if( onSaveListener != null )
                        onSaveListener.onSaveError(SaveError.PERMISSION);

                    if( finalRunnable != null )
                        finalRunnable.run();
                }
            });
        }
        else
            performSaveBitmapAndMetadata(bitmap, filePath, insertMediaStore, onSaveListener, finalRunnable);
    }

    /**
     * Steps: record the bitmap size, build EXIF, encode to a temp JPEG, copy it to filePath with
     * the new EXIF, optionally insert it into MediaStore, then notify the listener and run
     * finalRunnable.
     */
    private void performSaveBitmapAndMetadata(final Bitmap bitmap, final String filePath, final boolean insertMediaStore, final OnSaveListener onSaveListener, final Runnable finalRunnable) {

        try {
            // Must run before getTiffOutputSet so the width and height written to EXIF and
            // MediaStore match the bitmap.
            setTempImageSize(bitmap.getWidth(), bitmap.getHeight());

            final File imageFile = new File(filePath);
            // Every save uses the same temp file name. Any leftover file is deleted first.
            final String tempFilePath = GlobalControl.getTempPath() + "/saving_tmp.jpg";
            File tempFile = new File(tempFilePath);

            if (tempFile.exists())
                tempFile.delete();

            // Tiff output set
            TiffOutputSet tiffOutputSet;
            tiffOutputSet = getTiffOutputSet(tempImageWidth, tempImageHeight);

            // Creates any missing parent directories so the FileOutputStream below can open the
            // target path.
            if (!imageFile.getParentFile().exists())
                imageFile.getParentFile().mkdirs();

            SaveError saveError = SaveError.NONE;
            Uri savedUri = null;

            Image image = new Image(bitmap);
            try {
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;

                try {
                    // Encodes at quality 95. ExifRewriter then copies the JPEG data into the
                    // target file, replacing its EXIF with tiffOutputSet.
                    ImageIO.saveImageTo(image, tempFilePath, false, 95);
                    inputStream = new FileInputStream(tempFile);
                    outputStream = new FileOutputStream(imageFile);

                    new ExifRewriter().updateExifMetadataLossy(inputStream, outputStream, tiffOutputSet);

                    // On success the streams are closed here; on failure the catch block closes
                    // them.
                    inputStream.close();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    saveError = SaveError.OPEN_FILE;

                    try {
                        if (inputStream != null)
                            inputStream.close();

                        if (outputStream != null)
                            outputStream.close();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                        saveError = SaveError.CLOSE_FILE;
                    }
                }

            } finally {
                // Native image data is released whether encoding succeeded or not.
                image.release();
            }

            // Insertion is attempted even after a file error. An insertion failure overwrites that
            // earlier error with INSERT_MEDIA.
            if (insertMediaStore) {
                // Insert image media content.
                try {
                    ContentValues values = getContentValues(imageFile, tempImageWidth, tempImageHeight);

                    // Places the entry under Pictures/<app name> in shared storage.
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + GlobalFeature.getAppName());

                    // Uses the Application stored by register. If register was never called, this
                    // throws NullPointerException, which the catch below reports as INSERT_MEDIA.
                    savedUri = SupportUtil.insertContentValues(sharedApplication.get(), imageFile, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    saveError = SaveError.INSERT_MEDIA;
                }
            }

            if (onSaveListener != null) {
                if( saveError == SaveError.NONE )
                    onSaveListener.onSaveComplete(savedUri);
                else
                    onSaveListener.onSaveError(saveError);
            }

            if (finalRunnable != null)
                finalRunnable.run();
        } catch (NullPointerException e) {
            if( onSaveListener != null )
                onSaveListener.onSaveError(SaveError.OPEN_FILE);

            if( finalRunnable != null )
                finalRunnable.run();
        }
    }

    /**
     * Rotates the pixels by rotation degrees and writes a plain JPEG at quality 95. It writes no
     * EXIF and touches neither MediaStore nor the listener. On failure the stream is closed and
     * the exception is rethrown.
     */
    public void saveBitmapApplyRotation(Bitmap bitmap, String filePath) throws Exception {

        Bitmap compressBitmap = null;

        if( rotation != 0 ) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // Creates a new filtered bitmap rotated by the matrix. When rotation is 0, the
            // caller's bitmap is compressed as it is.
            compressBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        else
            compressBitmap = bitmap;

        File file = new File(filePath);

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            compressBitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            stream.close();
        } catch (Exception e) {
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception ce) {}
            throw e;
        }
    }

    /**
     * Overrides the EXIF-derived size. The save path calls this with the bitmap's dimensions.
     */
    public void setTempImageSize(int width, int height) {
        tempImageWidth = width;
        tempImageHeight = height;
    }

    public static void register(Application application) {
        // The weak reference does not keep the Application alive, so get() may return null.
        sharedApplication = new WeakReference<>(application);
    }

    private static WeakReference<Application> sharedApplication = null;

    /**
     * Delegates to the metadata's own text when it exists, otherwise uses the default Object form.
     */
    @Override
    public String toString() {
        if( metadata != null )
            return metadata.toString();
        else
            return super.toString();
    }
}
