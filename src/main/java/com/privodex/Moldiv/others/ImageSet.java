/*
 * Holds one chosen picture's source info, its preview, filtered-preview and thumbnail bitmaps, and
 * the filter settings applied to it (index, category, name, opacity). Drawables wrapping the
 * previews are created lazily and dropped whenever their bitmap is recycled, so dispose,
 * disposePreview, reload and setFilteredPreview keep each bitmap and its drawable in step.
 * createSourceImage builds the image to save. At thumbnail quality it composites the cached
 * drawables. Otherwise it decodes the file, rotates it and blends in the selected preset filter at
 * the stored opacity. reload re-decodes the preview and rebuilds the filtered preview from the
 * current filter settings.
 */
package com.privodex.Moldiv.others;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.util.SupportUtil;

public class ImageSet {

    private static final String TAG = "ImageSet";

    /**
     * Supplies the file path, optional content id, orientation and sizes that the decoding code
     * reads.
     */
    private PictureInfo sourceInfo;
    /**
     * These bitmaps are recycled by dispose, disposePreview, reload and setFilteredPreview, so a
     * reference obtained from a getter is unusable after those calls.
     */
    private Bitmap preview, filteredPreview, thumbnail;
    /**
     * Built on demand by the drawable getters and set to null together with their bitmap, so a
     * cached drawable never outlives the bitmap it wraps.
     */
    private BitmapDrawable previewDrawable, filteredDrawable;

    // 필터값 관련
    private int filterNumber;
    /**
     * filterName "None" makes reload skip filtering; "ORIGINAL" (case-insensitive) makes
     * createSourceImage skip it.
     */
    private String filterCategoryName, filterName;
    /**
     * Opacity is a 0..1 fraction; the default 0.7 becomes drawable alpha (int)(0.7 * 255) = 178.
     */
    private float filterOpacity, filterOpacityDefaultValue;

    /**
     * Starts true and is cleared only by makeOld.
     */
    private boolean isNew;

    public ImageSet(PictureInfo sourceInfo) {

        this.preview = null;
        this.filteredPreview = null;
        this.thumbnail = null;
        this.previewDrawable = null;
        this.filteredDrawable = null;

        // -1 marks "no filter chosen"; getFilterNumber reports it as preset index 0.
        this.filterNumber = -1;
        this.filterCategoryName = null;
        this.filterName = "None";
        this.filterOpacity = 0.7f;
        this.filterOpacityDefaultValue = 0.7f;

        this.isNew = true;

        this.sourceInfo = sourceInfo;
    }

    /**
     * Same defaults as the other constructor, but the preview and thumbnail are supplied already
     * decoded.
     */
    public ImageSet(PictureInfo sourceInfo, Bitmap preview, Bitmap thumbnail) {

        this.filteredPreview = null;
        this.previewDrawable = null;
        this.filteredDrawable = null;

        this.filterNumber = -1;
        this.filterCategoryName = null;
        this.filterName = "None";
        this.filterOpacity = 0.7f;
        this.filterOpacityDefaultValue = 0.7f;

        this.isNew = true;

        this.sourceInfo = sourceInfo;

        this.preview = preview;
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the inSampleSize for full decoding; 2 halves each side and quarters the pixel count.
     * The limit is 4,200,000 pixels when Common.MAX_MEMORY is below 256, otherwise 5,250,000:
     * 4000x3000 = 12,000,000 gives 2, 2000x1500 = 3,000,000 gives 1, and 2400x2000 = 4,800,000
     * gives 2 only in the low-memory case.
     */
    private int getSampleSize(Context context) {

        int sampleSize = 1;

        int orientation = sourceInfo.orientation;

        AGSize size = sourceInfo.getOriginalSize(context, orientation);

        int pixels = size.width * size.height;

        if (Common.MAX_MEMORY < 256 && pixels > 4200000) {

            sampleSize = 2;

        } else if (pixels > 5250000) {

            sampleSize = 2;

        }

        return sampleSize;
    }

    public Image createSourceImage(LayoutSaveImageCreator.SaveQuality saveQuality, Context context) {

        Image sourceImage = null;

        // Thumbnail quality reuses the in-memory preview: previewDrawable must already have been
        // created by getPreviewDrawable, and the result has the preview's pixel size.
        if (saveQuality == LayoutSaveImageCreator.SaveQuality.Thumbnail) {

            Bitmap tempImageBitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas tempBitmapCanvas = new Canvas(tempImageBitmap);
            previewDrawable.setBounds(0, 0, tempImageBitmap.getWidth(), tempImageBitmap.getHeight());
            previewDrawable.draw(tempBitmapCanvas);

            if (!filterName.equalsIgnoreCase("ORIGINAL")) {

                if (filteredDrawable != null) {

                    // The filtered layer is drawn over the plain preview with alpha scaled from
                    // filterOpacity, giving the same mix the full-quality path makes with
                    // createBlend.
                    filteredDrawable.setAlpha((int) (filterOpacity * 255));
                    filteredDrawable.setBounds(0, 0, tempImageBitmap.getWidth(), tempImageBitmap.getHeight());
                    filteredDrawable.draw(tempBitmapCanvas);
                }
            }

            sourceImage = new Image(tempImageBitmap);

        } else {

            // Full quality decodes the source file again, downsampled only when getSampleSize asks
            // for it.
            BitmapFactory.Options tempBitmapOption = new BitmapFactory.Options();
            tempBitmapOption.inSampleSize = getSampleSize(context);

            // Load Bitmap
            String path = sourceInfo.path;

            // Pictures with a content id are first copied to a readable file path by
            // SupportUtil.copyLegacy, and that path is decoded instead.
            if (sourceInfo.hasId()) {

                path = SupportUtil.copyLegacy(context, sourceInfo.getIdUri(), path);
            }

            Bitmap tempBitmap = BitmapFactory.decodeFile(path, tempBitmapOption);

            int orientation = sourceInfo.orientation;
            // Orientation 0 needs no work; any other value rotates the decoded pixels so the saved
            // image matches the displayed one.
            if (orientation != 0) {
                tempBitmap = GalleryUtils.rotate(tempBitmap, orientation);
            }

            sourceImage = new Image(tempBitmap);

            if (!filterName.equalsIgnoreCase("ORIGINAL")) {

                // Uses getFilterNumber, so an unset index (-1) applies preset 0.
                Image tempFilteredImage = FilterService.getService().photoAndNormalPresetFilters.get(getFilterNumber()).createFiltered(sourceImage);

                // Blends the filtered copy over the source in NORMAL mode at filterOpacity.
                Image tempBlendedImage = ImageEngine.createBlend(sourceImage, tempFilteredImage, BlendMode.NORMAL, filterOpacity);

                // Both inputs are released once blended; only the blended image is returned, and
                // the caller owns it.
                sourceImage.release();
                tempFilteredImage.release();

                sourceImage = tempBlendedImage;

            }
        }

        return sourceImage;
    }

    /**
     * Releases all three bitmaps; disposePreview does the same but keeps the thumbnail.
     */
    public void dispose() {

        if (preview != null) {
            preview.recycle();
            preview = null;
            previewDrawable = null;
        }

        if (filteredPreview != null) {
            filteredPreview.recycle();
            filteredPreview = null;
            filteredDrawable = null;
        }

        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
    }

    public void disposePreview() {

        if (preview != null) {
            preview.recycle();
            preview = null;
            previewDrawable = null;
        }

        if (filteredPreview != null) {
            filteredPreview.recycle();
            filteredPreview = null;
            filteredDrawable = null;
        }
    }

    public String getFilterCategoryName() {
        return filterCategoryName;
    }

    public String getFilterName() {
        return filterName;
    }

    /**
     * For example, a stored -1 returns 0 and a stored 5 returns 5.
     */
    public int getFilterNumber() {

        if (filterNumber == -1) {
            return 0;
        }

        return filterNumber;
    }

    public float getFilterOpacity() {
        return filterOpacity;
    }

    public float getFilterOpacityDefaultValue() {
        return filterOpacityDefaultValue;
    }

    /**
     * Returns null while there is no filtered bitmap; otherwise the drawable is cached until
     * setFilteredPreview or a dispose call drops it.
     */
    public BitmapDrawable getFilteredDrawable(Resources resources) {

        if (filteredPreview == null) {
            return null;
        }

        if (filteredDrawable == null) {
            filteredDrawable = new BitmapDrawable(resources, filteredPreview);
        }

        return filteredDrawable;
    }

    public Bitmap getFilteredPreview() {
        return filteredPreview;
    }

    public AGSize getOriginalSize(Context context) {
        return sourceInfo.getOriginalSize(context, sourceInfo.orientation);
    }

    public Bitmap getPreview() {
        return preview;
    }

    public BitmapDrawable getPreviewDrawable(Resources resources) {

        if (preview == null) {
            return null;
        }

        if (previewDrawable == null) {
            previewDrawable = new BitmapDrawable(resources, preview);
        }

        return previewDrawable;
    }

    public AGSize getPreviewSize() {
        return sourceInfo.getPreviewSize();
    }

    public PictureInfo getSourceInfo() {
        return sourceInfo;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isPng() {
        return false;
    }

    public void makeOld() {
        isNew = false;
    }

    /**
     * Old previews are recycled before decoding, so both resolutions are never held at once; the
     * new preview is bounded by Common.getPreviewSize().
     */
    public void reload(Context context) {

        int maxSize = Common.getPreviewSize();

        disposePreview();

        preview = GalleryUtils.getPreviewFromPath(context, maxSize, sourceInfo);

        // The filtered preview is rebuilt only when the filter name is neither "None" nor preset
        // 0's name; otherwise filteredPreview stays null after disposePreview.
        if (!(filterName.equalsIgnoreCase("None") ||
                filterName.equalsIgnoreCase(FilterService.getService().photoAndNormalPresetFilters.get(0).name))) {

            Image tempImage = new Image(preview);

            Image tempFilteredImage = FilterService.getService().photoAndNormalPresetFilters.get(getFilterNumber()).createFiltered(tempImage);
            // The bitmap is taken out before both engine images are released.
            filteredPreview = tempFilteredImage.getBitmap(true);

            tempImage.release();
            tempFilteredImage.release();
        }
    }

    public void setFilterCategoryName(String filterCategoryName) {
        this.filterCategoryName = filterCategoryName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterNumber(int filterNumber) {
        this.filterNumber = filterNumber;
    }

    public void setFilterOpacity(float filterOpacity) {
        this.filterOpacity = filterOpacity;
    }

    public void setFilterOpacityDefaultValue(float filterOpacityDefaultValue) {
        this.filterOpacityDefaultValue = filterOpacityDefaultValue;
    }

    /**
     * The previous filtered bitmap is recycled and its drawable cleared, so the next
     * getFilteredDrawable call wraps the new bitmap.
     */
    public void setFilteredPreview(Bitmap filteredPreview) {

        if (this.filteredPreview != null) {
            this.filteredPreview.recycle();
            this.filteredPreview = null;
            this.filteredDrawable = null;
        }

        this.filteredPreview = filteredPreview;
    }
}
