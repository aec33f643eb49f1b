/*
 * Copies gallery images into a "legacy" folder in the app cache and resolves paths, extensions and
 * content URIs for them. getLegacyPath names each copy by the MD5 of the source URI path plus its
 * extension, so one source and extension always map to one cached file, and copyLegacy skips the
 * copy when that file already exists. getLegacyExtension derives extensions and accepts a bare
 * extension, a MIME type or a file name. insertContentValues publishes a file to the MediaStore
 * image table as a pending row, streams the bytes in and then clears the pending flag.
 */
package com.privodex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class SupportUtil {

    static final String TAG = "SupportUtil";

    /**
     * JPG, PNG 이미지를 Legacy 변환후, 경로 리턴
     */
    public static String copyLegacy(Context context, long id, String mimeType) {
        // The id becomes an external-images content URI; mimeType is passed on as the extension
        // argument and normalized later by getLegacyExtension.
        return copyLegacy(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), mimeType);
    }
    
    public static String copyLegacy(Context context, Uri uri) {

        String mime;

        // The mime_type column of the first row picks the extension; a null cursor or a missing
        // column falls back to "jpg". getLegacyPath(Context, Uri) repeats the same lookup.
        Cursor c = context.getContentResolver().query(uri, null, null, null,null);
        if (c != null) {
            int columnIndex = c.getColumnIndex("mime_type");
            if (columnIndex != -1) {
                c.moveToFirst();
                mime = c.getString(columnIndex);
                c.close();
                return copyLegacy(context, uri, getLegacyExtension(mime));
            }
            c.close();
        }

        return copyLegacy(context, uri,"jpg");
    }

    /**
     * JPG, PNG 이미지를 Legacy 변환후, 경로 리턴
     */
    public static String copyLegacy(Context context, Uri uri, String legacyExtension) {

        // For a content URI this is the URI path segment, such as "/external/images/media/12", not
        // a filesystem path.
        String originalPath = uri.getPath();
        String legacyPath = getLegacyPath(context, uri, getLegacyExtension(legacyExtension));

        // 원래 이미지가 external 경로에 있을 경우만.
        if (!originalPath.contains(context.getCacheDir().getPath())) {
            // 파일이 이미 있는지 여부.
            if (!(new File(legacyPath).exists())) {
                // Reading through the ContentResolver works for both content and file URIs;
                // REPLACE_EXISTING only matters if the file appears between the existence check
                // and the copy.
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    Files.copy(inputStream, Paths.get(legacyPath), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy returns null instead of the legacy path.
                    return null;
                }
            }

            return legacyPath;
        }

        // A source already inside the cache directory is returned as its own path without copying.
        return originalPath;
    }

    public static String copyLegacy(Context context, Uri uri, boolean png) {
        return copyLegacy(context, uri, png ? "png" : "jpg");
    }
    
    public static String getContentPath(Context context, Uri contentUri) {

        if (contentUri.toString().contains("content://")) {
            try (Cursor cursor = context.getContentResolver().query(contentUri, null, null, null)) {
                cursor.moveToFirst();

                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);           		
            } catch (Exception e) {
                return contentUri.getPath();
            }

        } else {
            return contentUri.getPath();
        }
    }

    public static Uri getImageContentUri(Context context, String path) {
        final Uri uriExternal = MediaStore.Images.Media.getContentUri("external");
        final String[] PROJECTION_ID = {MediaStore.Images.Media._ID};

        // The path is bound as a LIKE argument, so any '%' or '_' in it acts as a wildcard.
        final String SELECTION = MediaStore.Images.Media.DATA + " LIKE ?";

        final String[] SELECTION_ARGS = {path};
        Cursor cursor = context.getContentResolver().query(uriExternal, PROJECTION_ID, SELECTION, SELECTION_ARGS, null);

        try {
            cursor.moveToFirst();
            long position = cursor.getLong(cursor.getColumnIndex(PROJECTION_ID[0]));
            return Uri.withAppendedPath(uriExternal, String.valueOf(position));
        } catch (Exception e) {
            File file = new File(path);
            return Uri.fromFile(file);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Examples: "png" and "jpeg" (4 chars or fewer) come back unchanged, "image/jpeg" gives "jpg"
     * and "image/webp" gives "webp". For file names, "photo.jpeg" gives "jpg" and "clip.heic"
     * gives "heic".
     */
    public static  String getLegacyExtension(String src) {

        // \ 확장자 비포함.
        if (src.length() <= 4){
            return src;
        }

        // \ MIME type 포맷일 경우,
        if (src.contains("/")) {

            if (src.contains("image/jpeg")) {
                return "jpg";
            }

            if (src.contains("image/png")) {
                return "png";
            }

            // \ 확장자만 리턴 (앞 .은 제외)
            return src.substring(src.lastIndexOf("/") + 1);
        }

        // \ 전체 포맷일 경우,
        if (src.contains(".png")) {
            return "png";
        }

        if (src.contains(".jpg")) {
            return "jpg";
        }

        // This check is needed because ".jpg" is not a substring of ".jpeg". ".png" is checked
        // first, so "a.png.jpg" gives "png".
        if (src.contains(".jpeg")) {
            return "jpg";
        }

        // \ 확장자만 리턴 (앞 .은 제외)
        return src.substring(src.lastIndexOf(".") + 1);
    }
    
    public static String getLegacyPath(Context context, long id, String mime) {
        return getLegacyPath(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), mime);
    }

    public static String getLegacyPath(Context context, Uri uri) {

        Cursor c = context.getContentResolver().query(uri, null, null, null,null);
        int columnIndex = c != null ? c.getColumnIndex("mime_type") : -1;
        if (columnIndex != -1) {
            c.moveToFirst();
            String mimeType = c.getString(columnIndex);
            c.close();
            return getLegacyPath(context, uri, getLegacyExtension(mimeType));
        }
        if (c != null) c.close();

        return getLegacyPath(context, uri,"jpg");
    }

    public static String getLegacyPath(Context context, Uri uri, String mime) {

        // copyLegacy checks against the whole cache directory, while this method checks only its
        // legacy subfolder.
        String legacyBasePath = context.getCacheDir().getPath() + "/legacy";
        String originalPath = uri.getPath();

        // 원래 이미지가 external 경로에 있을 경우만.
        if (!originalPath.contains(legacyBasePath)) {
            String extension = getLegacyExtension(mime);
            // The extension is part of the hashed input, so the same source saved as png and as
            // jpg gets two different files.
            return legacyBasePath + "/" + StringUtil.toMD5String(originalPath + extension) + "." + extension;
        }

        return originalPath;
    }

    public static String getLegacyPath(Context context, Uri uri, boolean png) {
        return getLegacyPath(context, uri, png ? "png" : "jpg");
    }
    
    public static Uri insertContentValues(Context context, String path, ContentValues contentValues) {
        return insertContentValues(context, new File(path), contentValues);
    }

    public static Uri insertContentValues(Context context, File file, ContentValues contentValues) {

        ContentResolver contentResolver =  context.getContentResolver();
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri imageUri = null;
        // The caller's ContentValues object is modified in place by the lines below.
        try {
            // DATA is dropped and IS_PENDING=1 is set, so the row stays hidden until the bytes are
            // written. MIME is image/jpeg unless the caller set one (a PNG collage).
            contentValues.remove(MediaStore.Images.Media.DATA);
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            if (!contentValues.containsKey(MediaStore.Images.Media.MIME_TYPE)) contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            //insert into the gallery
            imageUri = contentResolver.insert(mediaUri, contentValues);


            // The output stream is closed by try-with-resources after the input stream's own
            // finally block has run.
            try (OutputStream os = contentResolver.openOutputStream(imageUri)) {
                //copy inputStream to outputStream
                InputStream is = new FileInputStream(file);

                try{
                    byte[] buffer = new byte[1024];
                    int bytesLength = 0;

                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    while ((bytesLength = is.read(buffer)) > 0) {
                        os.write(buffer, 0, bytesLength);
                    }
                } catch(IOException e) {
                    // Read and write errors are printed and rethrown, so the row is removed below.
                    e.printStackTrace();
                    throw e;
                 } finally {
                    try {
                        is.close();  
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // IS_PENDING is cleared only after the full copy, so the image becomes visible with
            // complete bytes.
            ContentValues updateValues = new ContentValues();
            updateValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            contentResolver.update(imageUri, updateValues, null, null);

            return imageUri;

        } catch (IOException e) {
            e.printStackTrace();

            if(imageUri != null) {
                contentResolver.delete(imageUri, null, null);
            }
        }

        // Null is returned only when an IOException was caught.
        return null;

    }

}
