/*
 * Holds the gallery's shared static state and turns MediaStore images into thumbnails and preview
 * bitmaps. Folder names in bucket_list are keys into picture_list, and selected_folder picks the
 * folder that every index-based picture getter reads. cell_list holds the slots being filled, and
 * selected_cell marks the active slot. Previews come from a path that is sampled on decode by
 * getSampleSize, downscaled by scaleBitmapForPreview, then rotated by rotate, and the final size
 * is written back to the PictureInfo. Thumbnails are requested from the ContentResolver by media
 * id.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Common;
import com.privodex.util.SupportUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryUtils {

    /**
     * Ordered folder names, each one a key into picture_list. The first getThumbFromPath overload
     * indexes this list directly, while the other getters go through selected_folder.
     */
    public static ArrayList<String> bucket_list = new ArrayList<>();
    public static HashMap<String, ArrayList<PictureInfo>> picture_list = new HashMap<>();
    /**
     * Starts at -1, so checkBrokenImage, the get*ForX getters and setBrokenImage throw until it is
     * set to a valid bucket_list index.
     */
    public static int selected_folder = -1;
    public static ArrayList<CellListUtils> cell_list = new ArrayList<>();
    /**
     * Index into cell_list of the active slot. countingSelectedCellPosition moves it, and the
     * adapter compares it to choose each row's look.
     */
    public static int selected_cell = 0;
    public static boolean cancelled = false;

    public static final int PREVIEW_MAX_SIZE_SMALL_HEAP = 640;
    public static final int PREVIEW_MAX_SIZE_LARGE_HEAP = 800;
    public static final int PREVIEW_MAX_SIZE_LARGE_FOR_SLOTVIEW = 700;
    public static final int PHOTOSTAMP_MAX_SIZE = 800;

    private static final String TAG = "GalleryUtils";


    public static boolean checkBrokenImage(int id) {
        return picture_list.get(bucket_list.get(selected_folder)).get(id).isBrokenImage;
    }
    /**
     * Calls clear on each cell before the list itself is emptied, so every cell's own cleanup
     * runs.
     */
    public static void clearCellList() {
        for (int i = 0; i < cell_list.size(); i++) {
            cell_list.get(i).clear();
        }
        cell_list.clear();
    }

    public static void clearPictureList() {
        bucket_list.clear();
        picture_list.clear();
    }

    /**
     * Moves selected_cell to the next slot without a picture, searching forward and then wrapping
     * from 0. For example, with 4 cells, selected 2 and only cells 0 and 2 empty, cell 3 is
     * skipped and selected becomes 0. If no other slot is empty, selected_cell stays unchanged.
     */
    public static void countingSelectedCellPosition() {
        for (int i = selected_cell + 1; i < cell_list.size(); i++) {
            if (cell_list.get(i).hasPicturePath() == false) {
                selected_cell = i;
                return;
            }
        }
        for (int i = 0; i < selected_cell; i++) {
            if (cell_list.get(i).hasPicturePath() == false) {
                selected_cell = i;
                return;
            }
        }
    }



    public static long getPictureIdForLong(int pic_id) {
        return picture_list.get(bucket_list.get(selected_folder)).get(pic_id).id_long;
    }


    public static PictureInfo getPictureInfo(int pic_id) {
        return picture_list.get(bucket_list.get(selected_folder)).get(pic_id);
    }

    public static int getPictureOrientationInt(int pic_id) {
        return picture_list.get(bucket_list.get(selected_folder)).get(pic_id).orientation;
    }


    public static String getPicturePathForString(int pic_id) {
        return picture_list.get(bucket_list.get(selected_folder)).get(pic_id).path;
    }


    /**
     * Builds the preview for a cell by decoding with a sample size, scaling down to the size from
     * Common.getPreviewSize() and applying the cell's orientation. Both helpers recycle the
     * bitmaps they replace.
     */
    public static Bitmap getPreviewFromPath(Context context, int list_position) {
        final int target_preview_size = Common.getPreviewSize();

        CellListUtils cell_info = cell_list.get(list_position);
        String path = cell_info.getPath();
        int orientation = cell_info.getOrientation();

        Bitmap retBmp, scaledBmp;
        BitmapFactory.Options opts;

        opts = new BitmapFactory.Options();

        // The string returned by copyLegacy is used as the file path for both the bounds probe and
        // the real decode.
        String uri = SupportUtil.copyLegacy(context, cell_info.getUri(), path);
        opts.inSampleSize = getSampleSize(uri, target_preview_size);
        retBmp = BitmapFactory.decodeFile(uri, opts);
        // On a failed decode the user sees a toast and the cell's stored preview size is left as
        // it was.
        if (retBmp == null) {
            Toast.makeText(context, context.getString(R.string.and_bitmap_create_error), Toast.LENGTH_SHORT).show();
            return null;
        }

        int bm_width = retBmp.getWidth();
        int bm_height = retBmp.getHeight();

        int picture_max_size = Math.max(bm_width, bm_height);

        // Only images larger than the target are scaled, so small images keep their decoded size.
        if (((float) picture_max_size) > target_preview_size) {
            scaledBmp = scaleBitmapForPreview(target_preview_size, retBmp, bm_width, bm_height);
            retBmp = scaledBmp;
        }

        if (orientation != 0) {
            scaledBmp = rotate(retBmp, orientation);
            retBmp = scaledBmp;
        }

        // The size is recorded after rotation, so a 90-degree turn stores the swapped width and
        // height.
        PictureInfo pictureInfo = cell_list.get(list_position).getPictureInfo();
        pictureInfo.setPreviewSize(retBmp.getWidth(), retBmp.getHeight());

        return retBmp;
    }

    /**
     * Same pipeline as the cell-based overload, but the target size comes from the caller. The
     * result is reported on the given PictureInfo.
     */
    public static Bitmap getPreviewFromPath(Context context, int target_preview_size, PictureInfo pictureInfo) {
        try {
            String path = pictureInfo.path;
            int orientation = pictureInfo.orientation;

            Bitmap retBmp, scaledBmp;
            BitmapFactory.Options opts;

            // Pictures with a positive media id are read through copyLegacy on their content URI
            // instead of the stored path.
            if (pictureInfo.hasId()) {
                path = SupportUtil.copyLegacy(context, pictureInfo.getIdUri(), "jpg");
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = getSampleSize(path, target_preview_size);
            retBmp = BitmapFactory.decodeFile(path, opts);

            // If decodeFile returned null, this line throws NullPointerException, which the catch
            // below turns into a toast and a null result.
            int bm_width = retBmp.getWidth();
            int bm_height = retBmp.getHeight();

            int picture_max_size = Math.max(bm_width, bm_height);

            if (picture_max_size > target_preview_size) {
                scaledBmp = scaleBitmapForPreview(target_preview_size, retBmp, bm_width, bm_height);
                retBmp = scaledBmp;
            }

            if (orientation != 0) {
                scaledBmp = rotate(retBmp, orientation);
                retBmp = scaledBmp;
            }

            pictureInfo.setPreviewSize(retBmp.getWidth(), retBmp.getHeight());

            return retBmp;
        } catch (NullPointerException e) {
            Toast.makeText(context, context.getString(R.string.and_bitmap_create_error), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Picks a power-of-two inSampleSize from the image's longer side. For example, with a target
     * of 800, a 4000-pixel side gives 4 (4000 ≥ 3200), a 2000-pixel side gives 2 (2000 ≥ 1600),
     * and a 1000-pixel side gives 1.
     */
    public static int getSampleSize(String path, int target_size) {
        try {
            BitmapFactory.Options opts_bounds = new BitmapFactory.Options();

            opts_bounds.inJustDecodeBounds = true;
            opts_bounds.inSampleSize = 1;

            // A bounds-only decode fills outWidth and outHeight without allocating pixels. On a
            // decode error BitmapFactory reports -1, which falls through to a sample size of 1.
            BitmapFactory.decodeFile(path, opts_bounds);

            int maxWH = Math.max(opts_bounds.outWidth, opts_bounds.outHeight);

            if (maxWH >= target_size * 4) {
                return 4;
            } else if (maxWH >= target_size * 2) {
                return 2;
            } else {
                return 1;
            }
        } catch (Exception exception) {
            return 1;
        }
    }

    /**
     * Here list_position indexes bucket_list, and the first picture of that folder supplies the
     * id. The result is a 256×256-bounded thumbnail from loadThumbnail, or null after the stack
     * trace is printed.
     */
    public static Bitmap getThumbFromPath(Context context, int list_position) {
        long id = picture_list.get(bucket_list.get(list_position)).get(0).id_long;
        int orientation = picture_list.get(bucket_list.get(list_position)).get(0).orientation;

        Bitmap retBmp = null;
        try {
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            retBmp = context.getContentResolver().loadThumbnail(uri, new Size(256, 256), new CancellationSignal());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retBmp;
    }

    /**
     * With isCellData the id comes from cell_list; otherwise it comes from the selected folder's
     * picture list, and a picture already marked broken returns null at once.
     */
    public static Bitmap getThumbFromPath(Context context, int list_position, boolean isCellData) {
        long id;
        if (isCellData) {
            id = cell_list.get(list_position).getIdLong();
        } else {
            if(checkBrokenImage(list_position)) {
                return null;
            }
            id = getPictureIdForLong(list_position);
        }

        int orientation;
        if (isCellData) {
            orientation = cell_list.get(list_position).getOrientation();
        } else {
            orientation = getPictureOrientationInt(list_position);
        }

        Bitmap retBmp = null;
        try {
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            retBmp = context.getContentResolver().loadThumbnail(uri, new Size(256, 256), new CancellationSignal());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only folder pictures are marked broken on failure, so later calls for that position
        // return null without asking the ContentResolver again.
        if (!isCellData && retBmp == null) {
            setBrokenImage(list_position);
        }
        return retBmp;
    }

    /**
     * Loads a 256×256-bounded thumbnail straight from the given picture's id and never sets its
     * broken flag.
     */
    public static Bitmap getThumbFromPath(Context context, PictureInfo pictureInfo) {
        long id = pictureInfo.id_long;
        int orientation = pictureInfo.orientation;

        Bitmap retBmp = null;
        try {
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            retBmp = context.getContentResolver().loadThumbnail(uri, new Size(256, 256), new CancellationSignal());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retBmp;
    }

    /**
     * Same as the PictureInfo overload, but asks for a smaller 96×96-bounded thumbnail and logs
     * the URI.
     */
    public static Bitmap getThumbFromPathForFilter(Context context, PictureInfo pictureInfo) {
        long id = pictureInfo.id_long;
        int orientation = pictureInfo.orientation;

        Bitmap retBmp = null;
        try {
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            Log.e(TAG, "URI:" + uri);
            retBmp = context.getContentResolver().loadThumbnail(uri, new Size(96, 96), new CancellationSignal());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retBmp;
    }

    /**
     * Returns the input unchanged when degrees is 0 or the bitmap is null. Otherwise it returns a
     * new bitmap and recycles the source, so callers must use only the returned one.
     */
    public static Bitmap rotate(Bitmap src_bitmap, int degrees) {
        Bitmap retBmp = src_bitmap;

        if (degrees != 0 && src_bitmap != null) {
            Matrix m = new Matrix();
            // Rotating about the center with createBitmap makes the output take the rotated
            // bounds, so a 90-degree turn of 800×600 gives 600×800.
            m.setRotate(degrees, (float) src_bitmap.getWidth() / 2, (float) src_bitmap.getHeight() / 2);

            final Bitmap bm = Bitmap.createBitmap(src_bitmap, 0, 0, src_bitmap.getWidth(), src_bitmap.getHeight(), m, true);
            src_bitmap.recycle();

            retBmp = bm;
        }

        return retBmp;
    }

    /**
     * Draws the bitmap onto a new ARGB_8888 canvas scaled so the longer side equals the target.
     * For example, 1000×750 with a target of 800 gives a scale of 0.8 and an 800×600 result,
     * truncated by the int cast.
     */
    private static Bitmap scaleBitmapForPreview(int target_preview_size, Bitmap zoomInitBmp, int bm_width, int bm_height) {
        Bitmap retBmp;

        int picture_max_size = Math.max(bm_width, bm_height);

        float scale = (float) target_preview_size / picture_max_size;

        int zoom_init_width = (int) (bm_width * scale);
        int zoom_init_height = (int) (bm_height * scale);

        retBmp = Bitmap.createBitmap(zoom_init_width, zoom_init_height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(retBmp);
        canvas.scale(scale, scale);
        Paint paint = new Paint();
        canvas.drawBitmap(zoomInitBmp, 0, 0, paint);

        // The source is recycled after drawing, so callers must not touch zoomInitBmp afterwards.
        zoomInitBmp.recycle();

        return retBmp;
    }

    /**
     * Marks the picture at this position in the selected folder, which makes later non-cell
     * thumbnail calls return null early.
     */
    public static void setBrokenImage(int id) {
        picture_list.get(bucket_list.get(selected_folder)).get(id).isBrokenImage = true;
    }
}
