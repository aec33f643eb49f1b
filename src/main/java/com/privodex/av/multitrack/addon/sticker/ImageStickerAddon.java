/*
 * Models a sticker backed by a single image or GIF file, identified by its path, file name and
 * URL. initParsable merges the nested image-data options into the map and reads the cover path
 * first. It then resolves the image path, either given directly or derived from the file name
 * inside the web cache. setPath opens a temporary TrackGifSource to learn the duration and size
 * and to write a missing cover image. getImageSource builds a fresh TrackGifSource over the same
 * path for playback.
 */
package com.privodex.av.multitrack.addon.sticker;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.source.TrackGifSource;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.support.web.WebCacheString;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ImageStickerAddon extends StickerAddon implements Cloneable {

    // Basic
    protected String mPath;
    protected String mFileName;

    protected String mURL;

    /******************************************************
     * Init
     ******************************************************/

    public ImageStickerAddon() {
        super();
    }

    public ImageStickerAddon(OptionMap argument) {
        super(argument);
    }

    /******************************************************
     * Build
     ******************************************************/

    @Override
    public void appendExtraTo(Data data) {
        super.appendExtraTo(data);
        // The parent's extras come first, followed by an image-data line that carries only the
        // file name.
        data.appendTabString(toImageDataParsableString());
    }

    /*****************************************************************************************
     * Clone
     *****************************************************************************************/

    @Override
    public ImageStickerAddon clone() throws CloneNotSupportedException {

        // The strings are copied, and alpha is always turned off on the clone whatever this
        // sticker had. Exceptions are printed, and the clone is still returned.
        ImageStickerAddon addon =
                (ImageStickerAddon) super.clone();
        try {

            if (mPath != null)
                addon.mPath = new String(mPath);
            if (mFileName != null)
                addon.mFileName = new String(mFileName);
            if (mURL != null)
                addon.mURL = new String(mURL);

            addon.mAlphaEnabled = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return addon;
    }

    /*****************************************************************************************
     * Get
     *****************************************************************************************/

    @Override
    public TrackImageSource getImageSource(String exportCacheDir, boolean isExport) {

        // Ignores both parameters and reads straight from mPath over the sticker's time range,
        // passing along the default duration and identifier.
        OptionMap argument =
                new OptionMap();

        argument.put("origin_duration", mDefaultDuration);
        argument.put("id", getIdentifierString());

        return new TrackGifSource(mPath, mTimeRange, argument);
    }

    @Override
    public HashMap<String, Object> getParsableMap() {
        return super.getParsableMap();
    }

    @Override
    public String getSourceDirPath() {
        // Returns the image file path itself rather than a directory.
        return mPath;
    }

    @Override
    public String getThumbCoverPath() {
        return super.getThumbCoverPath();
    }

    /*****************************************************************************************
     * Set
     *****************************************************************************************/

    private void setPath(String path) {

        // Probes the file with a temporary source to read its duration and size. If no size is
        // reported, it takes the size from the first frame. When a cover path is set but no file
        // exists there, it saves the frame at half the duration, so 4 s of GIF gives the frame at
        // 2 s. The cover path must therefore be set before this runs. Cover write errors are
        // printed, and the source is still destroyed.
        mPath = path;

        if (mPath != null) {

            TrackGifSource source = new TrackGifSource(mPath, TimeRange.zero(), null);

            mDefaultDuration = new Time(source.getOriginDuration());
            mSize = source.getSize();

            if (mSize == null) {
                Bitmap bitmap = source.getBitmap(Time.zero());
                if (bitmap != null)
                    mSize = new AGSize(bitmap.getWidth(), bitmap.getHeight());
            }

            if (mCoverPath != null) {
                if (!((new File(mCoverPath)).exists())) {
                    Bitmap bitmap = source.getBitmap(new Time(mDefaultDuration.getSeconds() / 2.0));
                    try (FileOutputStream out = new FileOutputStream(mCoverPath)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            source.destroy();
        }
    }

    /*****************************************************************************************
     * Init
     *****************************************************************************************/

    @Override
    public void initParsable(ParsableMap data) {

        super.initParsable(data);

        // Copies the nested image-data entries into the top-level map so that the key lookups
        // below can find them.
        if (data.containsKey("extra")) {

            OptionMap extraData =
                    (OptionMap) data.get("extra");

            if (extraData.containsKey("image-data"))
                data.putAll((OptionMap) extraData.get("image-data"));
        }

        // Read before the image path, because setPath uses mCoverPath to decide whether to write a
        // cover.
        if (containsKey(data, StickerParsableKey.THUMB_COVER_PATH))
            mCoverPath = (String) getObject(data, StickerParsableKey.THUMB_COVER_PATH);

        if (containsKey(data, StickerParsableKey.IMAGE_PATH))
            setPath((String) getObject(data, StickerParsableKey.IMAGE_PATH));

        if (containsKey(data, StickerParsableKey.IMAGE_FILE_NAME)) {

            mFileName = (String) getObject(data, StickerParsableKey.IMAGE_FILE_NAME);

            // This is only used when no explicit path was given. The text before the first dot
            // names the cache entry: "cat.gif" leads to the cover "cat_thumb.jpg" and the image
            // "cat.gif" under the cache location for "cat".
            if (mPath == null) {

                String[] fileNameTokens = mFileName.split("\\.");
                String identifierString = fileNameTokens[0];

                if (mCoverPath == null) {
                    mCoverPath =
                            WebCacheString.filePath(
                                    identifierString,
                                    identifierString + "_thumb.jpg");
                }

                setPath(WebCacheString.filePath(
                        identifierString,
                        mFileName));
            }
        }

        if (containsKey(data, StickerParsableKey.IMAGE_URL))
            mURL = (String) getObject(data, StickerParsableKey.IMAGE_URL);

        // These fixed values overwrite whatever the parent parsed for asset type, colour type,
        // blend mode and alpha.
        mAssetType = Type.GIF;
        mColorType = StickerPresetItem.ColorType.HUE;
        mBlendMode = BlendMode.NORMAL;
        mAlphaEnabled = false;
    }

    protected String toImageDataParsableString() {

        // Produces a self-closing tag such as <image-data file-name='cat.gif' />. A null name is
        // written as the text "null".
        String imageData = "<image-data ";

        imageData += "file-name='" + mFileName + "' ";

        // Out Bracket
        imageData += "/>";

        return imageData;
    }
}
