/*
 * Builds camera and gallery pick intents and turns their results into PictureInfo records. A
 * captured JPEG is copied to a path from SupportUtil.getLegacyPath, and a rotation is chosen from
 * the media store or the file's EXIF tag. getCameraIntent must run before setCameraInfoTempPath or
 * setCameraInfoForException, because it sets the static picture name, path and URIs they read;
 * being static, these are shared by all instances and outlive any one of them. The context is held
 * until cleanUp clears it and can be replaced with setContext; every method that queries the
 * content resolver needs it non-null.
 */
package com.privodex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.privodex.GlobalControl;
import com.privodex.GlobalFileProvider;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.lang.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class IntentUtil {
    private static final String TAG = "IntentUtil";

    private Context context = null;
    public final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Retry state for setCameraInfoForException: index 0 marks a failed first try, and index 1 a
     * later success after that failure. Once both are set, the method refuses until resetValues
     * clears them.
     */
    private boolean[] isNullPoint = {false, false};
    private static GlobalFileProvider.Uris pictureURIs = null;
    private static String pictureName = null;
    private static String picturePath = null;

    public static int slotNumberForCameraIntent = 0;

    public IntentUtil(Context context) {
        this.context = context;
    }

    // check image orientation
    private int getOrientationFromExif(String imagePath) {
        // Returns 90, 180 or 270 for the three rotation tags, and 0 for every other tag value, a
        // missing tag, or an unreadable file.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e("test", "Error get exif data");
            return 0;
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

            default:
                return 0;
        }
    }

    // image name
    private String getTempCaptureImageFileName() {
        return GlobalControl.getTimeStampName();
    }


    // 사용된 Context 해제
    public void cleanUp() {
        this.context = null;
    }

    public Intent getCameraIntent() {
        context.getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The timestamp name and its .jpg path are stored statically, so the result handlers can
        // find the file after the camera app returns.
        pictureName = getTempCaptureImageFileName();
        picturePath = GlobalFileProvider.getFilePath(pictureName + ".jpg");

        pictureURIs = GlobalFileProvider.getUrisFromFilePath(context, picturePath);

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full-size image to the provider URI that
        // maps to picturePath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureURIs.contentUri);
        intent.putExtra("return-data", true);

        return intent;
    }

    public Intent getGalleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, STORAGE_URI);
        galleryIntent.setType("image/*");

        return galleryIntent;
    }

    /**
     * True when Build.MANUFACTURER is exactly "samsung" (case-sensitive), except for the device
     * codes maguro, crespo and manta.
     */
    public boolean isCameraException() {
        return Build.MANUFACTURER.equals("samsung") && !Build.DEVICE.equals("maguro") &&
                !Build.DEVICE.equals("crespo") && !Build.DEVICE.equals("manta");
    }

    public void resetValues() {
        if (isNullPoint != null) {
            isNullPoint[0] = false;
            isNullPoint[1] = false;
        }
    }

    /** temp 파일을 copy 하고 media store 에서 다시 image 를 얻는 방법
     */
    public PictureInfo setCameraInfoForException() {
        // Both flags set means a first attempt threw and a later one already returned a result.
        // Further calls show a toast and return null until resetValues runs.
        if (isNullPoint[0] && isNullPoint[1]) {
            Toast.makeText(context, "Load fail. Plz try again.", Toast.LENGTH_SHORT).show();
            return null;
        }
        // A NullPointerException anywhere below, such as from a null cursor or context, marks the
        // first attempt as failed, and the method returns null.
        try {

            // The last row of the unfiltered, unsorted external images query is used as the
            // capture; an empty result returns null.
            Cursor cursor = context.getContentResolver().query(STORAGE_URI, null, null, null, null);
            if (!cursor.moveToLast()) {
                cursor.close();
                return null;
            }

            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            int topOrientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

            // legacy file path
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String legacyFilePath = SupportUtil.getLegacyPath(context, id, "jpg");

            // move and save
            try {
                Path sourcePath = Paths.get(picturePath);
                Path destinationPath = Paths.get(legacyFilePath);
                // A failed copy is only logged; the method goes on and returns the legacy path
                // anyway.
                Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);

            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            int orientation = getOrientationFromExif(legacyFilePath);

            // The media store's ORIENTATION column wins, and EXIF is used only when the store
            // reports 0. For example, store 0 and EXIF ROTATE_270 give 270, while store 90 and
            // EXIF 0 give 90.
            if (topOrientation == 0 && orientation != 0) {
                topOrientation = orientation;
            }

            // On success after an earlier failure, this marks the second attempt so the next call
            // is refused.
            if (isNullPoint[0]) {
                isNullPoint[1] = true;
            }

            cursor.close();


            // Name and date are left empty because only the id, path and orientation are read on
            // this path.
            return new PictureInfo("", "", id, legacyFilePath, topOrientation);

        } catch (NullPointerException e) {
            // 1st trial is failed.
            isNullPoint[0] = true;
        }

        return null;
    }

    /**
     * Registers the captured file under DCIM/Camera, reads its row back, and copies the file to
     * the legacy path. Any exception, including a null insert URI, falls back to the last media
     * store row. If that also fails, setCameraInfoForException is used. An unset picturePath
     * (e.g. the process was restarted) takes the same fallbacks.
     */
    public PictureInfo setCameraInfoTempPath(Intent data) {

        File sourceFile = picturePath == null ? null : new File(picturePath);

        try {
            // If the file is absent, the try block ends without an exception, and control goes
            // straight to setCameraInfoForException, skipping the last-row fallback.
            if (sourceFile.exists()) {
                // register the captured file in the media store
                ContentValues contentValue = new ContentValues();

                contentValue.put(MediaStore.Images.Media.TITLE, pictureName);
                contentValue.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName);
                contentValue.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                contentValue.put(MediaStore.Images.Media.IS_PENDING, 1);

                Uri uri = SupportUtil.insertContentValues(context, sourceFile, contentValue);

                // check if succeeded
                if (uri == null) {
                    throw new Exception();
                }

                String[] projection = {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.ORIENTATION
                };

                // retrieve data
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // The row for the inserted URI is read back for bucket name, date taken, id, data
                // path and orientation; the id determines the legacy path.
                cursor.moveToFirst();

                int nameNum = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dateNum = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int idNum = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int urlNum = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int orientationNum = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                String name = cursor.getString(nameNum);
                String adate = cursor.getString(dateNum);
                long aid = cursor.getLong(idNum);
                String url = cursor.getString(urlNum);
                int topOrientation = cursor.getInt(orientationNum);

                // legacy file path
                String legacyFilePath = SupportUtil.getLegacyPath(context, aid, "jpg");
                // move and save
                Path sourcePath = Paths.get(picturePath);
                Path destinationPath = Paths.get(legacyFilePath);
                // Unlike in setCameraInfoForException, a copy failure here throws IOException into
                // the catch fallback.
                Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);

                int orientation = getOrientationFromExif(legacyFilePath);

                if (topOrientation == 0 && orientation != 0) {
                    topOrientation = orientation;
                }

                cursor.close();

                return new PictureInfo(name, adate, aid, legacyFilePath, topOrientation);
            }
            new Exception("");
        } catch (Exception exception) {
            // 임시방편 - 마지막 이미지를 media store 에서 가져오는 방법.
            Cursor cursor = null;
            try {
                // Same last-row lookup and copy as setCameraInfoForException. Any exception here,
                // including a null picturePath reaching Paths.get, is logged and falls through to
                // setCameraInfoForException.
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                cursor.moveToLast();

                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int topOrientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

                // legacy file path
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String legacyFilePath = SupportUtil.getLegacyPath(context, id, "jpg");

                // move and save
                Path sourcePath = Paths.get(picturePath);
                Path destinationPath = Paths.get(legacyFilePath);
                Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);

                int orientation = getOrientationFromExif(legacyFilePath);

                if (topOrientation == 0 && orientation != 0) {
                    topOrientation = orientation;
                }

                cursor.close();

                return new PictureInfo("", "", id, legacyFilePath, topOrientation);
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null)
                    cursor.close();
            }
        }

        return setCameraInfoForException();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reads the DATA path and ORIENTATION of the picked row. Returns null when the query yields no
     * row or lacks a DATA column; otherwise the record carries id 0 and an empty name and date.
     */
    public PictureInfo setGalleryInfo(Uri resultUri) {

        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION
        };

        Cursor cursor = context.getContentResolver().query(resultUri, projection, null, null, null);
        if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
            cursor.close();
            return null;
        }

        int dataNum = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Stays 0 when reading the orientation column throws NullPointerException.
        int orientationNum = 0;

        // get orientation value
        try {
            orientationNum = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
        } catch (NullPointerException e) {
            // do nothing
        }

        String url = cursor.getString(dataNum);

        cursor.close();

        return new PictureInfo("", "", 0, url, orientationNum);
    }


}
