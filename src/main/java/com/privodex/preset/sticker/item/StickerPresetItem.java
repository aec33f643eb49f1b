/*
 * Holds one sticker preset parsed from an OptionMap of string values, and turns it back into the
 * map that sticker processing reads through getProcessInfo. The constructor must run
 * initAttributes before initTotalCount, because the saved frame count is looked up in the default
 * SharedPreferences under the preset name. A saved count then overrides the parsed one. Source and
 * thumbnail file paths are derived from the parsed names: the source name yields an extension and
 * an indexed name format, and thumbnails are numbered PNG frames padded to two digits. The nested
 * enums convert asset, color and loop types to and from their string and integer forms.
 */
package com.privodex.preset.sticker.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.addon.sticker.StickerParsableKey;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;
import com.privodex.support.store.StoreService;
import com.privodex.support.web.WebCacheString;

import java.util.ArrayList;

public class StickerPresetItem extends PresetItem {

    private AssetType mAssetType;
    private boolean mPremium;

    private String mName;
    private String mRepresentRange;
    private String mRatio;

    private String mBlendMode;
    private String mLoopType;
    private String mColorType;
    private String mColorDefault;
    private String mBackgroundColor;

    private boolean mSupportAlpha;

    private String mIntroRange;
    private String mLoopRange;
    private String mOutroRange;

    private String mSourceName;
    private String mSourceSubPath;
    /**
     * -1 marks an unknown count; availableSourceTotalCount treats both it and 0 as unavailable.
     */
    private int mSourceTotalCount = -1;

    private String mThumbName;
    private int mThumbCount;
    /**
     * Falls back to 10 in initAttributes; a parsed value must be a whole number.
     */
    private double mThumbPrefferedFPS;
    private int mThumbCoverIndex;

    private String mThumbSubPath;

    private ArrayList<StickerTagItem> mTags;

    public StickerPresetItem(OptionMap options) {

        super();
        // initAttributes sets mName, which initTotalCount needs as its preferences key, so these
        // two calls cannot be swapped.
        initAttributes(options);
        initTotalCount();
        mTags = new ArrayList<>();

    }

    public void addTag(StickerTagItem tagItem) {
        mTags.add(tagItem);
    }

    public boolean availableSourceTotalCount() {
        return mSourceTotalCount > 0;
    }

    protected boolean containsKey(OptionMap options, StickerParsableKey key) {
        return options.containsKey(key.toString());
    }

    public AssetType getAssetType() {
        return mAssetType;
    }

    public String getName() {
        return mName;
    }

    protected Object getObject(OptionMap options, StickerParsableKey key) {
        return options.get(key.toString());
    }

    /**
     * Name, ratio, source name, source count, blend mode, loop type, color type and cover path are
     * always written, even when null, and the count is -1 when unknown. Default color, background
     * color and the four ranges are written only when set. The color type read from the
     * COLOR_CHANGE key goes out under COLOR_TYPE.
     */
    public OptionMap getProcessInfo() {
        OptionMap options = new OptionMap();

        String name = mName;
        String ratio = mRatio;
        String sourceName = mSourceName;
        int sourceCount = mSourceTotalCount;
        String blendMode = mBlendMode;
        String loopType = mLoopType;
        String colorType = mColorType;
        String thumbCoverPath = getThumbImageCoverPath();

        putObject(options, name, StickerParsableKey.NAME);
        putObject(options, ratio, StickerParsableKey.RATIO);
        putObject(options, sourceName, StickerParsableKey.SOURCE_NAME);
        putObject(options, sourceCount, StickerParsableKey.SOURCE_COUNT);
        putObject(options, blendMode, StickerParsableKey.BLEND_MODE);
        putObject(options, loopType, StickerParsableKey.LOOP_TYPE);
        putObject(options, colorType, StickerParsableKey.COLOR_TYPE);
        putObject(options, thumbCoverPath, StickerParsableKey.THUMB_COVER_PATH);

        if (mColorDefault != null) {
            String defaultColor = mColorDefault;
            putObject(options, defaultColor, StickerParsableKey.DEFAULT_COLOR);
        }

        if (mBackgroundColor != null) {
            String backgroundColor2 = mBackgroundColor;
            putObject(options, backgroundColor2, StickerParsableKey.BACKGROUND_COLOR);
        }

        boolean supportsAlpha = mSupportAlpha;
        // Written as a Boolean, not as the string it was parsed from.
        putObject(options, supportsAlpha, StickerParsableKey.ALPHA_ENABLED);

        if (mIntroRange != null) {
            String introRange = mIntroRange;
            putObject(options, introRange, StickerParsableKey.INTRO_RANGE);
        }

        if (mLoopRange != null) {
            String loopRange = mLoopRange;
            putObject(options, loopRange, StickerParsableKey.LOOP_RANGE);
        }

        if (mOutroRange != null) {
            String outroRange = mOutroRange;
            putObject(options, outroRange, StickerParsableKey.OUTRO_RANGE);
        }

        if (mRepresentRange != null) {
            String representRange = mRepresentRange;
            putObject(options, representRange, StickerParsableKey.REPRESENT_RANGE);
        }

        return options;
    }

    public Asset getSequenceAsset(Context context, String fullPath) {

        // The joined path is used as a format string with 0 as the argument, so a %d in the source
        // name selects the first frame: "dir" with "heart_%d.png" gives "dir/heart_0.png". Any
        // other % in fullPath or the name is also read as format syntax.
        return Asset.valueOf(context, String.format(fullPath + "/" + getSourceName(), 0), Asset.Type.SEQUENCE);

    }

    /**
     * Returns the text after the last dot: "heart.webm" gives "webm". A name without a dot is
     * returned whole, and a null source name throws.
     */
    public String getSourceExtension() {

        Log.a("SOURCE NAME | " + mSourceName);

        String[] extensionSplit = mSourceName.split("\\.");
        return extensionSplit[extensionSplit.length - 1];

    }

    public String getSourceName() {
        return mSourceName;
    }

    /**
     * Keeps the text before the first dot and appends "_%d": "heart.png" gives "heart_%d", and
     * "a.b.png" gives "a_%d".
     */
    public String getSourceNameFormat() {

        String[] extensionSplit = mSourceName.split("\\.");
        return extensionSplit[0] + "_%d";

    }

    public String getSourceSubPath() {
        return mSourceSubPath;
    }

    public int getSourceTotalCount() {
        return mSourceTotalCount;
    }

    public ArrayList<StickerTagItem> getTags() {
        return mTags;
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12"; indexes of three digits are not
     * shortened.
     */
    private String getThumbImageIndexString(int index) {
        if(index < 10) {
            return "0" + index;
        }

        return "" + index;
    }

    /**
     * Adds mThumbCount frames, indexes 0 to count-1, each shown for a fixed 100 ms; a count of 0
     * yields an empty drawable. Every frame file is decoded synchronously on the calling thread.
     */
    public AnimationDrawable getThumbAnimationDrawable(Resources resources) {

        AnimationDrawable animationDrawable = new AnimationDrawable();
        int count = mThumbCount;
        for (int i = 0; i < count; i++) {
            animationDrawable.addFrame(getThumbImageSequenceDrawable(resources, getThumbImageSequencePath(i, "png")), 100);
        }

        return animationDrawable;

    }

    /**
     * Takes the last path segment of the thumb sub-path and drops everything from its first dot:
     * "thumbs/heart.zip" gives "heart". Throws if mThumbSubPath is null.
     */
    public String getThumbCacheKey() {
        String[] splitResult = mThumbSubPath.split("/");
        return splitResult[splitResult.length - 1].split("\\.")[0];
    }

    public String getThumbImageCoverPath() {
        return getThumbImageSequencePath(mThumbCoverIndex, "png");
    }

    private Drawable getThumbImageSequenceDrawable(Resources resources, String filePath) {

        // decodeFile returns null for a missing or undecodable file, which leaves this frame
        // without a bitmap instead of throwing.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
        return new BitmapDrawable(resources, bitmap);

    }

    /**
     * Appends "_", the padded index and the extension to the path that WebCacheString.filePath
     * builds from the thumb name, which is passed as both arguments: base B with index 3 gives
     * "B_03.png".
     */
    private String getThumbImageSequencePath(int index, String extension) {

        String indexString = getThumbImageIndexString(index);
        String resourceNamePath = WebCacheString.filePath(mThumbName, mThumbName);

        return resourceNamePath + "_" + indexString + "." + extension;

    }

    public String getThumbName() {
        return mThumbName;
    }

    public String getThumbSubPath() {
        return mThumbSubPath;
    }

    /**
     * The key embeds the app version name and the preset name, so a flag set under one app version
     * is not found after the version changes.
     */
    private String getUpdatingStoreKey() {
        return String.format("UpdateStickerPresetItem-%s-%s", GlobalFeature.getAppPackageVersionName(), getName());
    }

    public Asset getVideoAsset(Context context, String fullPath) {
        return Asset.valueOf(context, fullPath, Asset.Type.VIDEO);
    }

    @Override
    public void initAttributes(OptionMap options) {
        // A missing type defaults to "video", and any value other than "sequence" also becomes
        // VIDEO.
        mAssetType = AssetType.fromString(options.getString(StickerParsableKey.TYPE.toString(), "video"));

        // Each present value is cast to String, so a non-string value throws ClassCastException;
        // an absent key leaves its field at its previous value.
        if (containsKey(options, StickerParsableKey.NAME)) {
            mName = (String) getObject(options, StickerParsableKey.NAME);
        }

        if (containsKey(options, StickerParsableKey.RATIO)) {
            mRatio = (String) getObject(options, StickerParsableKey.RATIO);
        }

        if (containsKey(options, StickerParsableKey.BLEND_MODE)) {
            mBlendMode = (String) getObject(options, StickerParsableKey.BLEND_MODE);
        }

        if (containsKey(options, StickerParsableKey.LOOP_TYPE)) {
            mLoopType = (String) getObject(options, StickerParsableKey.LOOP_TYPE);
        }

        // Color type is read from the COLOR_CHANGE key.
        if (containsKey(options, StickerParsableKey.COLOR_CHANGE)) {
            mColorType = (String) getObject(options, StickerParsableKey.COLOR_CHANGE);
        }

        if (containsKey(options, StickerParsableKey.DEFAULT_COLOR)) {
            mColorDefault = (String) getObject(options, StickerParsableKey.DEFAULT_COLOR);
        }

        if (containsKey(options, StickerParsableKey.BACKGROUND_COLOR)) {
            mBackgroundColor = (String) getObject(options, StickerParsableKey.BACKGROUND_COLOR);
        }

        if (containsKey(options, StickerParsableKey.SUPPORT_ALPHA)) {
            // parseBoolean yields true only for "true" in any letter case; anything else,
            // including null, gives false.
            mSupportAlpha = Boolean.parseBoolean((String) getObject(options, StickerParsableKey.SUPPORT_ALPHA));
        }

        if (containsKey(options, StickerParsableKey.INTRO_RANGE)) {
            mIntroRange = (String) getObject(options, StickerParsableKey.INTRO_RANGE);
        }

        if (containsKey(options, StickerParsableKey.LOOP_RANGE)) {
            mLoopRange = (String) getObject(options, StickerParsableKey.LOOP_RANGE);
        }

        if (containsKey(options, StickerParsableKey.OUTRO_RANGE)) {
            mOutroRange = (String) getObject(options, StickerParsableKey.OUTRO_RANGE);
        }

        if (containsKey(options, StickerParsableKey.REPRESENT_RANGE)) {
            mRepresentRange = (String) getObject(options, StickerParsableKey.REPRESENT_RANGE);
        }

        if (containsKey(options, StickerParsableKey.SRC_NAME)) {
            mSourceName = (String) getObject(options, StickerParsableKey.SRC_NAME);
        }

        if (containsKey(options, StickerParsableKey.SRC_SUB_PATH)) {
            mSourceSubPath = (String) getObject(options, StickerParsableKey.SRC_SUB_PATH);
        }

        if (containsKey(options, StickerParsableKey.SRC_TOTAL_COUNT)) {
            // A present key replaces the -1 default, and getInt falls back to 0 rather than -1.
            mSourceTotalCount = options.getInt(StickerParsableKey.SRC_TOTAL_COUNT.toString(), 0);
        }

        if (containsKey(options, StickerParsableKey.THUMB_NAME)) {
            mThumbName = (String) getObject(options, StickerParsableKey.THUMB_NAME);
        }

        if (containsKey(options, StickerParsableKey.THUMB_COUNT)) {
            // Non-numeric text throws NumberFormatException here and in the two parses below.
            mThumbCount = Integer.parseInt((String) getObject(options, StickerParsableKey.THUMB_COUNT));
        }

        // 10 fps is the fallback, and the parsed value goes through parseInt, so "12.5" is
        // rejected.
        mThumbPrefferedFPS = 10.0d;
        if (containsKey(options, StickerParsableKey.THUMB_PREFFERED_FPS)) {
            mThumbPrefferedFPS = Integer.parseInt((String) getObject(options, StickerParsableKey.THUMB_PREFFERED_FPS));
        }

        if (containsKey(options, StickerParsableKey.THUMB_COVER_INDEX)) {
            mThumbCoverIndex = Integer.parseInt((String) getObject(options, StickerParsableKey.THUMB_COVER_INDEX));
        }

        if (containsKey(options, StickerParsableKey.THUMB_SUB_PATH)) {
            mThumbSubPath = (String) getObject(options, StickerParsableKey.THUMB_SUB_PATH);
        }

        // Only a present PREMIUM key sets the item type; without it, mItemType keeps whatever the
        // superclass set.
        if (containsKey(options, StickerParsableKey.PREMIUM)) {

            mPremium = Boolean.parseBoolean((String) getObject(options, StickerParsableKey.PREMIUM));
            if (mPremium) {
                mItemType = ItemType.PREMIUM;
            } else {
                mItemType = ItemType.NORMAL;
            }

        }
    }

    // 저장되있는 총 카운트 가져오기
    public void initTotalCount() {

        // A count saved by setSourceTotalCount takes priority over one parsed from the options.
        if (GlobalPreferences.getDefaultPreferences().contains(mName)) {
            mSourceTotalCount = GlobalPreferences.getDefaultPreferences().getInt(mName, 0);
        }

    }

    @Override
    public boolean isObtained() {

        // Always false for sticker presets.
        return false;

    }

    @Override
    public boolean isUpdatingChecked() {

        // Reads the flag stored by setUpdatingChecked under the same versioned key.
        return StoreService.service().getBoolean(getUpdatingStoreKey());

    }

    protected void putObject(OptionMap options, Object object, StickerParsableKey key) {
        options.put(key.toString(), object);
    }

    /**
     * Updates memory at once and saves under the bare preset name as key, so every item built
     * later with the same name starts with this count. apply() writes to disk asynchronously.
     */
    public void setSourceTotalCount(int sourceTotalCount) {
        mSourceTotalCount = sourceTotalCount;

        SharedPreferences.Editor editor = GlobalPreferences.getDefaultPreferences().edit();
        editor.putInt(mName, sourceTotalCount);
        editor.apply();
    }

    public void setUpdatingChecked(boolean enabled) {

        StoreService.service().setValue(getUpdatingStoreKey(), enabled);

    }

    /**
     * fromString and asString map "sequence" and "video" in both directions. Any other text reads
     * as VIDEO, and null throws.
     */
    public enum AssetType {

        VIDEO,
        SEQUENCE;

        public static AssetType fromString(String text) {
            if (text.equals("sequence")) {
                return SEQUENCE;
            }

            return VIDEO;
        }

        public String asString() {
            if (this == AssetType.SEQUENCE) {
                return "sequence";
            }

            return "video";
        }

    }

    /**
     * Integer codes are NONE 0, COLOR 1, COLOR_PALETTE 2 and HUE 3. Unknown codes and strings map
     * to NONE, and fromString throws on null.
     */
    public enum ColorType {

        NONE,
        COLOR,
        COLOR_PALETTE,
        HUE;

        public static ColorType fromInt(int value) {
            if (value == 1) {
                return COLOR;
            }
            if (value == 2) {
                return COLOR_PALETTE;
            }
            if (value == 3) {
                return HUE;
            }
            return NONE;
        }

        public static ColorType fromString(String text) {
            if (text.equals("color")) {
                return COLOR;
            }
            if (text.equals("color_palette")) {
                return COLOR_PALETTE;
            }
            if (text.equals("hue")) {
                return HUE;
            }
            return NONE;
        }

        public int toInt() {
            if (this != ColorType.NONE) {
                if (this == ColorType.COLOR) {
                    return 1;
                }
                if (this == ColorType.COLOR_PALETTE) {
                    return 2;
                }
                return 3;
            }
            return 0;
        }

        public String toString() {
            if (this == ColorType.COLOR) {
                return "color";
            }
            if (this == ColorType.COLOR_PALETTE) {
                return "color_palette";
            }
            if (this == ColorType.HUE) {
                return "hue";
            }
            return "none";
        }

    }

    /**
     * Codes are NONE 0, ALL 1, RANGE 2 and FREEZE 3, mirrored by fromInt and toInt. Unknown codes
     * or strings give NONE, and fromString throws on null.
     */
    public enum LoopType {

        NONE,
        ALL,
        RANGE,
        FREEZE;

        public static LoopType fromInt(int value) {
            if (value != 1) {
                if (value == 2) {
                    return RANGE;
                }
                if (value == 3) {
                    return FREEZE;
                }
                return NONE;
            }
            return ALL;
        }

        public static LoopType fromString(String text) {
            if (text.equals("all")) {
                return ALL;
            }
            if (text.equals("range")) {
                return RANGE;
            }
            if (text.equals("freeze")) {
                return FREEZE;
            }
            return NONE;
        }

        public int toInt() {
            if (this != LoopType.NONE) {
                if (this == LoopType.ALL) {
                    return 1;
                }
                return this == LoopType.RANGE ? 2 : 3;
            }
            return 0;
        }

        @Override
        public String toString() {
            if (this == LoopType.ALL) {
                return "all";
            }
            if (this == LoopType.RANGE) {
                return "range";
            }
            return this == LoopType.FREEZE ? "freeze" : "none";
        }

    }

}
