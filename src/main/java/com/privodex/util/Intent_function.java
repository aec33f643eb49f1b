/*
 * Builds camera-capture and gallery-pick intents and turns their results into PictureInfo records
 * by querying MediaStore. For the camera path, getCameraIntent must run first: it stores a
 * timestamped file name, path and file Uri in static fields, which setCameraInfo and
 * setCameraInfoTempPath read later. Each reader takes orientation from the MediaStore column and,
 * when that is 0, from the file's EXIF tag. On a NullPointerException the two setCameraInfo
 * methods call each other, and the isNullPoint flags bound that recursion; resetValues re-arms
 * them. The Context is held per instance and cleared by cleanUp, so setContext is needed before
 * reuse.
 */
package com.privodex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.lib.others.JBFeature;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Intent_function {
	private static final String TAG = "Intent_function";
	/**
	 * An instance field holding the external images table, used by the gallery intent and by the
	 * fallback query that reads its last row.
	 */
	public final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	public static int slotNumberForCameraIntent;
	/**
	 * These three fields are static, so the capture target from the latest getCameraIntent call is
	 * shared by every instance and replaced by the next call.
	 */
	private static Uri pictureURI;
	private static String pictureName;
	private static String picturePath;
	/**
	 * [0] is set when a read throws NullPointerException. [1] is set when a later read completes,
	 * or the fallback read fails again, while [0] is set. Once both are set, the two setCameraInfo methods show a toast
	 * and return null until resetValues clears them.
	 */
	private boolean[] isNullPoint = { false, false };
	private Context context = null;

	public Intent_function(Context context) {
		this.context = context;
	}

	/**
	 * Maps the EXIF tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and ROTATE_270 gives
	 * 270. Any other value gives 0, including a missing tag (read as NORMAL), flip or transpose
	 * values, and a file that cannot be opened.
	 */
	private int getOrientationFromExif(String imagePath) {
		int orientation = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(imagePath);
		} catch (IOException e) {
			Log.e("test", "Error get exif data");
			return orientation;
		}
		int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			orientation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			orientation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			orientation = 270;
			break;
		}
		return orientation;
	}

	private String getTempCaptureImageFileName() {
		return JBFeature.getTimeStampName();
	}

	/**
	 * Drops the Context reference; call setContext before using this instance again.
	 */
	public void cleanUp() {
		context = null;
	}

	public Intent getCameraIntent() {
		// dont create intent if there is no suitable activity to perform
		PackageManager packageManager = context.getPackageManager();
		Intent checkIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list = packageManager.queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// Returns before touching pictureName, picturePath or pictureURI, so values from any
		// earlier call stay in place.
		if (list.size() <= 0)
			return null;

		// Temp file path
		pictureName = getTempCaptureImageFileName();
		// Example: a timestamp name N becomes <store path>/N.jpg, and the file Uri of that path is
		// passed as EXTRA_OUTPUT.
		picturePath = JBFeature.getStorePath() + "/" + pictureName + ".jpg";
		File tempFile = new File(picturePath);
		pictureURI = Uri.fromFile(tempFile);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureURI);
		intent.putExtra("return-data", true);
		return intent;
	}

	public Intent getGalleryIntent() {
		Intent gallery = new Intent(Intent.ACTION_PICK, STORAGE_URI);
		gallery.setType("image/*");
		return gallery;
	}

	/**
	 * True only when the manufacturer string is exactly "samsung" and the device is none of
	 * maguro, crespo or manta. Every other device gives false, and both comparisons are
	 * case-sensitive.
	 */
	public boolean isCameraException() {
		if (Build.MANUFACTURER.equals("samsung")) {
			boolean nexus = false;
			if (Build.DEVICE.equals("maguro") || Build.DEVICE.equals("crespo") || Build.DEVICE.equals("manta")) {
				nexus = true;
			}
			return nexus ? false : true;
		} else {
			return false;
		}
	}

	public void resetValues() {
		// Clearing both flags lets the setCameraInfo methods run their queries again instead of
		// showing the toast and returning null.
		if (isNullPoint != null) {
			isNullPoint[0] = false;
			isNullPoint[1] = false;
		}
	}

	public PictureInfo setCameraInfo() {

		if (isNullPoint[0] && isNullPoint[1]) {
			Toast.makeText(context, "Load fail. Plz try again. lol", Toast.LENGTH_SHORT).show();
			return null;
		}
		try {
			String[] projection = new String[] { MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
					MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
			// This queries the file Uri saved by getCameraIntent. A null cursor or a null context
			// makes a later call throw NullPointerException, and the catch below turns that into
			// the fallback read.
			Cursor cursor = context.getContentResolver().query(pictureURI, projection, // Which
																						// columns
																						// to
																						// return
					null, // Return all rows
					null, // Selection arguments (none)
					null // Ordering
					);

			cursor.moveToFirst();
			int dispColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
			int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

			String disp = cursor.getString(dispColumnIndex);
			String date = cursor.getString(dateColumnIndex);
			long id = cursor.getLong(idColumnIndex);
			String path = cursor.getString(pathColumnIndex);
			int orientation = cursor.getInt(orientationIndex);
			int exifOrientation = getOrientationFromExif(path);
			// The MediaStore column wins unless it is 0. For example, a column value of 0 with
			// EXIF ROTATE_90 yields 90, while a column value of 180 stays 180 whatever the EXIF
			// tag says.
			if (orientation == 0 && exifOrientation != 0) {
				orientation = exifOrientation;
			}
			// A success after an earlier failure sets [1], so the next call short-circuits until
			// resetValues.
			if (isNullPoint[0])
				isNullPoint[1] = true;
			cursor.close();
			return new PictureInfo(disp, date, id, path, orientation);

		} catch (NullPointerException e) {
			Log.i("test", "setCameraInfo fail");
			isNullPoint[0] = true;
			return setCameraInfoForException();
		}
	}

	public PictureInfo setCameraInfoForException() {

		if (isNullPoint[0] && isNullPoint[1]) {
			Toast.makeText(context, "Load fail. Plz try again. lol", Toast.LENGTH_SHORT).show();
			return null;
		}

		try {
			String[] projection = null;
			// A null projection returns every column. The last row in the provider's default order
			// is used as the captured picture.
			Cursor cursor = context.getContentResolver().query(STORAGE_URI, projection, null, null, null);
			// An empty table returns null and leaves the flags unchanged.
			if (!cursor.moveToLast()) {
				cursor.close();
				return null;
			}
			int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
			String path = cursor.getString(pathColumnIndex);
			int orientation = cursor.getInt(orientationIndex);
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
			int exifOrientation = getOrientationFromExif(path);
			if (orientation == 0 && exifOrientation != 0) {
				orientation = exifOrientation;
			}

			if (isNullPoint[0])
				isNullPoint[1] = true;
			cursor.close();
			// Bucket name and date are not read on this path, so both are passed as empty strings.
			return new PictureInfo("", "", id, path, orientation);
		} catch (NullPointerException e) {
			Log.i("test", "setCameraInfoForException fail");
			// Trace: setCameraInfo fails and sets [0]; this method then fails and sets [1] and
			// [0]. The next setCameraInfo call sees both flags set, shows the toast and returns
			// null, so the mutual recursion stops after two failures.
			if (isNullPoint[0])
				isNullPoint[1] = true;
			isNullPoint[0] = true;
			return setCameraInfo();
		}
	}

	/**
	 * Registers the captured file in MediaStore before querying the inserted row. Title and display name
	 * are the timestamp name, and DATA is its path. Any exception in that branch falls back to the
	 * last row of the external image table. If the file is absent, or the fallback also fails,
	 * control ends at setCameraInfoForException.
	 */
	public PictureInfo setCameraInfoTempPath(Intent data) {
		// If getCameraIntent has not yet stored a path, temp is null and temp.exists() throws
		// NullPointerException, which the catch below handles like any other failure.
		File temp = picturePath == null ? null : new File(picturePath);
		int orientation = 0;
		try {
			if (temp.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, pictureName);
				values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, pictureName);
				values.put(MediaStore.Images.Media.DATA, picturePath);
				ContentResolver resolver = context.getContentResolver();
				// The content Uri returned for the new row is queried next, so the id and bucket
				// come from the provider rather than from the file.
				Uri insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				String[] projection = new String[] { MediaStore.Images.ImageColumns._ID,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
						MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
				Cursor cursor = context.getContentResolver().query(insertedUri, projection, // Which
																							// columns
																							// to
																							// return
						null, // Return all rows
						null, // Selection arguments (none)
						null // Ordering
						);
				cursor.moveToFirst();

				int dispColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
				int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
				int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

				String disp = cursor.getString(dispColumnIndex);
				String date = cursor.getString(dateColumnIndex);
				long id = cursor.getLong(idColumnIndex);
				String path = cursor.getString(pathColumnIndex);
				orientation = cursor.getInt(orientationIndex);

				int exifOrientation = getOrientationFromExif(path);
				if (orientation == 0 && exifOrientation != 0) {
					orientation = exifOrientation;
				}
				cursor.close();
				return new PictureInfo(disp, date, id, path, orientation);
			} else {
				new Exception("");
			}
		} catch (Exception e) {
			// Unlike setCameraInfoForException, this fallback does not check the moveToLast
			// result. On an empty table getString throws, and control reaches the final call.
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
						null, null);
				cursor.moveToLast();
				int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
				String path = cursor.getString(pathColumnIndex);
				orientation = cursor.getInt(orientationIndex);
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
				int exifOrientation = getOrientationFromExif(path);
				if (orientation == 0 && exifOrientation != 0) {
					orientation = exifOrientation;
				}
				cursor.close();
				return new PictureInfo("", "", id, path, orientation);

			} catch (Exception e1) {
				// The cursor is declared outside the try so this handler can close it when a read
				// fails partway.
				e1.printStackTrace();
				if (cursor != null)
					cursor.close();
			}
		}
		// Unlike the branches above, this call is governed by the isNullPoint flags, so it may
		// show the toast and return null without querying.
		return setCameraInfoForException();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Reads only the path and orientation from the picked Uri, so PictureInfo gets 0 as id and
	 * empty strings as bucket and date. Returns null when the cursor has no row or no DATA column.
	 */
	public PictureInfo setGalleryInfo(Uri uri) {
		String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION };
		// A null cursor makes moveToFirst throw NullPointerException, which this method does not
		// catch.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			cursor.close();
			return null;
		}
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		int orientation = 0;
		try {
			// Only a NullPointerException from this read falls back to 0; the path is still read
			// afterwards.
			orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
		} catch (NullPointerException e) {
			orientation = 0;
		}
		String path = cursor.getString(columnIndex);

		cursor.close();
		return new PictureInfo("", "", 0, path, orientation);
	}
}
