/*
 * Static helpers that decode drawable resources into Bitmaps through a weakly held Context.
 * setContext or register must run first; if no Context is set, or the one set has been garbage
 * collected, every load throws NullPointerException. loadCachedBitmap keeps decoded bitmaps in a
 * static map keyed by resource id until removeBitmap or clean, while the other loads decode afresh
 * on each call. An instance method also turns a gallery pick result into a Bitmap via MediaStore.
 */
package com.privodex.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import com.privodex.GlobalContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapResourceManager {


    /**
     * Holds strong references to decoded bitmaps until removeBitmap or clean; clearing drops the
     * references without recycling the bitmaps.
     */
    private static HashMap<Integer, Bitmap> cachedBitmap = new HashMap<Integer, Bitmap>();
    private static WeakReference<Context> refContext;

    public static void setContext(Context context) {
        refContext = new WeakReference<Context>(context);
    }

    public static void clean() {

        cachedBitmap.clear();
    }

    public static Bitmap loadBitmap(int resourceId) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.ARGB_8888;

        Resources res = refContext.get().getResources();
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    public static Bitmap loadBitmap(String resourceName) {

        int resID = refContext.get().getResources().getIdentifier(resourceName, "drawable", refContext.get().getPackageName());
        return loadBitmap(resID);
    }

    public static Bitmap loadBitmapNonScale(int resourceId) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.ARGB_8888;
        // inScaled false skips density scaling, so the bitmap keeps the pixel size stored in the
        // resource.
        options.inScaled = false;

        Resources res = refContext.get().getResources();
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    public static Bitmap loadBitmapNonScale(String resourceName) {

        int resID = refContext.get().getResources().getIdentifier(resourceName, "drawable", refContext.get().getPackageName());
        return loadBitmapNonScale(resID);
    }

    public static Bitmap loadCachedBitmap(int resourceId) {

        // Decodes with default options on a miss and caches the result even when it is null, so a
        // failed id keeps returning null until removed.
        if (cachedBitmap.containsKey(resourceId)) {

            return cachedBitmap.get(resourceId);
        } else {

            Resources res = refContext.get().getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId);

            cachedBitmap.put(resourceId, bitmap);
            return bitmap;
        }
    }

    public static void register() {

        refContext = new WeakReference<Context>(GlobalContext.context());
    }

    public static void removeBitmap(int resourceId) {

        if (cachedBitmap.containsKey(resourceId)) {

            cachedBitmap.remove(resourceId);
        }
    }

    public Bitmap parseGalleryResultToBitmap(int requestCode, int resultCode, Intent data) {
        //	parse returned image

        Uri uri = data.getData();
        String[] projection = {MediaColumns.DATA};
        Cursor cursor = refContext.get().getContentResolver().query(uri, projection, null, null, null);
        String imagePath;
        try {
            // Takes the file path from the DATA column of the first row and decodes it at full
            // size in ARGB_8888; the cursor is closed even if reading it throws.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(projection[0]);
            imagePath = cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }

        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.ARGB_8888;
        options.inSampleSize = 1;
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        return bitmap;
    }
}
