/*
 * Describes one font preset: where its file lives, its names and thumbnail, and a lazily loaded
 * Typeface. Items are built either from a file path, for asset and system fonts, or from a JSON
 * entry, for downloadable fonts. After that, getPath resolves download items through the web cache
 * and returns the stored path for the others. getTypeface loads the font on first use, from assets
 * for ASSET items and from the file system otherwise, and keeps the result.
 */
package com.privodex.preset.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.privodex.GR;
import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;

import java.nio.file.Paths;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FontPresetItem extends PresetItem {

    private FontPreset.Type mType;

    private String mName;
    private String mDisplayName;
    private String mPath;
    private String mCacheKey, mCachePath, mSubPath;
    private String mThumbnailName;
    private int mThumbnailResourceId;

    private Typeface mTypeface;
    private boolean mTypefaceLoaded;

    public String getCacheKey() {
        return mCacheKey;
    }

    public String getCachePath() {
        return mCachePath;
    }

    public String getDisplayName() {
        return mDisplayName != null ? mDisplayName : mName;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        // Download items ignore mPath and point at the cached file built from the cache key and
        // file name that the JSON init sets.
        if (isDownloadType()) {
            return WebCacheString.filePath(getCacheKey(), getCachePath());
        }

        return mPath;
    }

    public String getSubPath() {
        return mSubPath;
    }

    public String getThumbnailName() {
        if (mThumbnailName != null) {
            // Returns the part before the first dot, so "thumb.png" gives "thumb", ".png" gives an
            // empty string and "." gives null.
            String[] strings = mThumbnailName.split("\\.");
            if (strings.length > 0) {
                return strings[0];
            }
        }

        return null;
    }

    public int getThumbnailResourceId() {
        return mThumbnailResourceId;

    }

    public FontPreset.Type getType() {
        return mType;
    }

    public Typeface getTypeface() {
        return getTypeface(GlobalContext.context().getAssets());
    }

    public Typeface getTypeface(AssetManager am) {
        // Load failures are swallowed, so this returns null while nothing has loaded, and each
        // such call tries again.
        if (!mTypefaceLoaded) {
            try {
                loadTypeface(am);
            } catch (Exception e) {
            }
        }

        return mTypeface;
    }

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public void initAttributes(OptionMap optionMap) {

        // NOTE: type
        if (optionMap.containsKey("type")) {
            Object object = optionMap.get("type");
            FontPreset.Type type;
            if (object instanceof FontPreset.Type) {
                type = (FontPreset.Type) object;
            } else if (object instanceof String) {
                type = FontPreset.Type.from((String) object);
            } else {
                type = FontPreset.Type.ASSET;
            }
            initType(type);
        }
    }

    public void init(FontPreset.Type type, String path) {
        mType = type;
        mPath = path;
        // The name is the file name with .otf and .ttf removed, e.g. "fonts/Roboto-Bold.ttf" gives
        // "Roboto-Bold". Groups and history use this name as the item's key.
        mName = Paths.get(path).getFileName().toString().replace(".otf", "").replace(".ttf", "");
    }

    public void init(FontPreset.Type type, JSONObject object) {
        try {
            mType = type;
            // "android-name" takes precedence over "name". A missing required key throws
            // JSONException, which ends init silently and leaves the later fields unset.
            if (object.has("android-name"))
                mName = object.getString("android-name");
            else
                mName = object.getString("name");

            mCacheKey = object.getString("cache-key");
            mCachePath = object.getString("file");
            mSubPath = object.getString("sub-path");

            String thumbnailNames = object.getString("thumbnail");
            if (thumbnailNames != null) {
                // A value containing | holds lang=name pairs, e.g. "en=thumb_en|base=thumb". The
                // app language's entry is chosen, else the base entry, and with neither the
                // thumbnail stays unset.
                if (thumbnailNames.contains("|")) {
                    HashMap<String, String> thumbnailMap = new HashMap<>();
                    String[] components = thumbnailNames.split("\\|");
                    for (String component : components) {
                        String[] values = component.split("=");
                        thumbnailMap.put(values[0], values[1]);
                    }
                    String lang = GlobalFeature.getAppLanguageCode();
                    if (thumbnailMap.containsKey(lang)) {
                        thumbnailNames = thumbnailMap.get(lang);
                    } else {
                        thumbnailNames = thumbnailMap.get("base");
                    }
                }

                if (thumbnailNames != null) {
                    mThumbnailName = thumbnailNames;
                    mThumbnailResourceId = GR.id("drawable", thumbnailNames);
                }
            }
        } catch (JSONException ignore) {
        }
    }

    public void initType(FontPreset.Type type) {
        mType = type;
    }

    public boolean isDownloadType() {
        return mType == FontPreset.Type.DOWNLOAD;
    }

    public boolean isDownloaded() {
        // Only download items can be missing; asset and system items always count as present.
        if (isDownloadType()) {
            return WebCache.existCacheKey(getCacheKey());
        }

        return true;
    }

    public void loadTypeface(AssetManager am) throws Exception {

        if (!mTypefaceLoaded) {
            String path = getPath();

            if (path != null) {
                // ASSET paths are relative to the asset manager, while SYSTEM and DOWNLOAD paths
                // are file-system paths.
                if (mType == FontPreset.Type.ASSET) {
                    mTypeface = Typeface.createFromAsset(am, path);
                } else {
                    mTypeface = Typeface.createFromFile(path);
                }

                // The loaded flag is set only for a non-null typeface, so a failed attempt is
                // retried by the next call. Exceptions propagate to the caller.
                if (mTypeface != null) {
                    mTypefaceLoaded = true;
                }
            }
        }
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }
}
