/*
 * Models a sticker whose frames come from a cached asset folder that holds an assetInfo.par parcel
 * describing the media. initParsable reads the source name, path, loop type and range strings, and
 * then loads the parcel to set size and default duration. The intro, loop, outro and represent
 * ranges, together with the loop type, decide the natural delay and loop ranges. They also go into
 * the option map that getImageSource hands to TrackStickerSource. appendExtraTo writes the same
 * state back as asset-data and loop-data tags.
 */
package com.privodex.av.multitrack.addon.sticker;

import android.graphics.Bitmap;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.av.multitrack.source.TrackStickerSource;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.support.web.WebCacheString;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.util.HashMap;

public class AssetStickerAddon extends StickerAddon implements Cloneable {

    // Basic
    protected Asset mAsset;
    /**
     * File-style name of the source; the cache key, cache directory and frame name format are all
     * derived from it.
     */
    protected String mSourceName;

    /**
     * Selects which of the ranges getNaturalLoopRange and getNaturalDelayRange use; a null value
     * makes toLoopDataParsableString throw.
     */
    protected StickerPresetItem.LoopType mLoopType;
    protected TimeRange mIntroRange, mLoopRange, mOutroRange;
    protected TimeRange mRepresentRange;

    protected String mAssetPath;

    /******************************************************
     * Init
     ******************************************************/

    public AssetStickerAddon() {
        super();
    }

    public AssetStickerAddon(OptionMap argument) {
        super(argument);
    }

    /******************************************************
     * Build
     ******************************************************/

    @Override
    public void appendExtraTo(Data data) {
        // The parent's extras are written first, then asset-data, then loop-data, each as its own
        // tab-indented line.
        super.appendExtraTo(data);
        String assetDataParsableString = toAssetDataParsableString();
        if (assetDataParsableString != null) {
            data.appendTabString(assetDataParsableString);
        }
        String loopDataParsableString = toLoopDataParsableString();
        if (loopDataParsableString != null) {
            data.appendTabString(loopDataParsableString);
        }
    }

    /*****************************************************************************************
     * Clone
     *****************************************************************************************/

    @Override
    public AssetStickerAddon clone() throws CloneNotSupportedException {

        // super.clone() makes a shallow copy. The ranges are then cloned so that edits to the
        // copy's ranges leave this sticker untouched. The asset object is still shared, and
        // strings can be shared because they are immutable. Any exception during copying is
        // printed, and the partly copied clone is still returned.
        AssetStickerAddon addon = (AssetStickerAddon) super.clone();

        try {

            // Basic
            addon.mSourceName = mSourceName;
            addon.mAsset = mAsset;

            addon.mLoopType = mLoopType;

            if (mAssetPath != null)
                addon.mAssetPath = mAssetPath;

            if (mIntroRange != null)
                addon.mIntroRange = mIntroRange.clone();
            if (mLoopRange != null)
                addon.mLoopRange = mLoopRange.clone();
            if (mOutroRange != null)
                addon.mOutroRange = mOutroRange.clone();

            if (mRepresentRange != null)
                addon.mRepresentRange = mRepresentRange.clone();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return addon;
    }

    /*****************************************************************************************
     * Get
     *****************************************************************************************/

    public Asset getAsset() {
        return mAsset;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    public TimeRange getIntroRange() {
        return mIntroRange;
    }

    public TimeRange getLoopRange() {
        return mLoopRange;
    }

    public TimeRange getOutroRange() {
        return mOutroRange;
    }

    public TimeRange getRepresentRange() {
        return mRepresentRange;
    }

    @Override
    public HashMap<String, Object> getParsableMap() {
        return super.getParsableMap();
    }

    /**
     * FREEZE gives an empty range. For any other type the range starts at the intro start and
     * lasts the full duration minus the intro duration. For example, a 5 s sticker with intro 0–1
     * s yields start 0 s and duration 4 s. mIntroRange must be set for non-FREEZE types, or this
     * throws.
     */
    public TimeRange getNaturalDelayRange() {

        if (mLoopType == StickerPresetItem.LoopType.FREEZE)
            return TimeRange.zero();

        Time delayDuration =
                mTimeRange.getDuration().subtract(mIntroRange.getDuration());

        Time delayRangeStart =
                mIntroRange.getStart();

        return new TimeRange(delayRangeStart, delayDuration);
    }

    /**
     * ALL loops the whole duration from zero. RANGE starts at the intro end and lasts the total
     * minus intro and outro: with 10 s total, intro 0–2 s and a 2 s outro, the result is start 2
     * s, duration 6 s. FREEZE starts at the outro start and lasts the total minus intro and loop
     * durations. A null or any other type yields an empty range. RANGE needs intro and outro set,
     * and FREEZE needs all three.
     */
    public TimeRange getNaturalLoopRange() {

        if (mLoopType == StickerPresetItem.LoopType.ALL) {
            return new TimeRange(Time.zero(), mTimeRange.getDuration());

        } else if (mLoopType == StickerPresetItem.LoopType.RANGE) {
            Time sum =
                    mIntroRange.getDuration().add(mOutroRange.getDuration());
            Time loopDuration =
                    mTimeRange.getDuration().subtract(sum);
            Time loopRangeStart =
                    mIntroRange.getEnd();

            return new TimeRange(loopRangeStart, loopDuration);

        } else if (mLoopType == StickerPresetItem.LoopType.FREEZE) {
            Time sum =
                    mIntroRange.getDuration().add(mLoopRange.getDuration());
            Time loopDuration =
                    mTimeRange.getDuration().subtract(sum);
            Time loopRangeStart =
                    mOutroRange.getStart();

            return new TimeRange(loopRangeStart, loopDuration);
        }

        return TimeRange.zero();
    }

    public String getSourceName() {
        return mSourceName;
    }

    /**
     * Keeps the text before the first dot and removes a literal "_%02d". For example,
     * "star_%02d.png" becomes "star". Throws if mSourceName is null.
     */
    public String getSourceCacheKey() {
        return mSourceName.split("\\.")[0].replace("_%02d", "");
    }

    @Override
    public String getSourceDirPath() {
        return WebCacheString.directoryPath(getSourceCacheKey());
    }

    /**
     * Continuing the example, the key "star" gives the frame format "star_%d".
     */
    public String getSourceFormat() {
        return (getSourceCacheKey() + "_%d");
    }

    protected String getBitmapConfigString(boolean isOutput) {

        return getBitmapConfig(isOutput).toString();
    }

    /**
     * Export always uses ARGB_8888. Preview uses RGB_565, which stores 2 bytes per pixel with no
     * alpha instead of 4, only when the colour type is HUE.
     */
    protected Bitmap.Config getBitmapConfig(boolean isOutput) {

        if (isOutput)
            return Bitmap.Config.ARGB_8888;

        if (mColorType != StickerPresetItem.ColorType.HUE)
            return Bitmap.Config.ARGB_8888;

        else
            return Bitmap.Config.RGB_565;
    }

    @Override
    public double defaultTextureScale(boolean isOutput) {

        // Export renders at full scale. Preview renders at a scale of 2.0 on HIGH or NORMAL
        // devices and 4.0 otherwise.
        if (isOutput)
            return 1.0;

        // Devices below normal performance sample the texture down further
        GlobalFeature.PerformanceType performanceType = GlobalFeature.getPerformanceType();

        if (performanceType != GlobalFeature.PerformanceType.HIGH
                && performanceType != GlobalFeature.PerformanceType.NORMAL)
            return 4.0;

        return 2.0;
    }

    @Override
    public TrackImageSource getImageSource(String outputCacheDir, boolean isExport) {

        // Reads the duration from the parcel inside the given cache directory, which can differ
        // from getSourceDirPath().
        Asset outputAsset =
                AssetUtil.assetFromParcelFile(outputCacheDir + "/assetInfo.par");

        OptionMap argument =
                new OptionMap();

        argument.put("id", getIdentifierString());
        argument.put("origin_duration", outputAsset.duration);
        argument.put("speed_rate", getSpeedRate());
        argument.put("loop_type", mLoopType);
        // isExport chooses both the sample size and the bitmap config, so preview and export
        // sources decode frames differently.
        argument.put("sample_size", defaultTextureScale(isExport));
        argument.put("bitmap_config", getBitmapConfigString(isExport));

        if (mIntroRange != null)
            argument.put("intro_range", mIntroRange);
        if (mLoopRange != null)
            argument.put("loop_range", mLoopRange);
        if (mOutroRange != null)
            argument.put("outro_range", mOutroRange);
        // The represent range is passed under the key "present_range", not "represent_range".
        if (mRepresentRange != null)
            argument.put("present_range", mRepresentRange);

        return new TrackStickerSource(getSourceFormat(),
                outputCacheDir,
                getTimeRange(),
                argument);
    }

    /*****************************************************************************************
     * Set
     *****************************************************************************************/

    public void setLoopType(StickerPresetItem.LoopType loopType) {
        mLoopType = loopType;
    }

    public void setAsset(Asset asset) {
        mAsset = asset;
    }

    public void setAssetPath(String assetPath) {
        mAssetPath = assetPath;
    }

    public void setIntroRange(TimeRange introRange) {
        mIntroRange = introRange;
    }

    public void setLoopRange(TimeRange loopRange) {
        mLoopRange = loopRange;
    }

    public void setOutroRange(TimeRange outroRange) {
        mOutroRange = outroRange;
    }

    public void setRepresentRange(TimeRange representRange) {
        mRepresentRange = representRange;
    }

    public void setSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    /*****************************************************************************************
     * Init
     *****************************************************************************************/

    @Override
    public void initParsable(ParsableMap data) {

        // The parent parses first, so mName, mCoverPath and the other inherited fields are set
        // before the preset lookup below. If a range key is present but its value is null, the
        // current range is left unchanged.
        super.initParsable(data);

        if (containsKey(data, StickerParsableKey.SOURCE_NAME))
            mSourceName = (String) getObject(data, StickerParsableKey.SOURCE_NAME);

        if (containsKey(data, StickerParsableKey.SOURCE_PATH))
            mAssetPath = (String) getObject(data, StickerParsableKey.SOURCE_PATH);

        if (containsKey(data, StickerParsableKey.LOOP_TYPE))
            mLoopType = StickerPresetItem.LoopType.fromString((String) getObject(data, StickerParsableKey.LOOP_TYPE));

        if (containsKey(data, StickerParsableKey.LOOP_RANGE)) {
            String stickerObject = (String) getObject(data, StickerParsableKey.LOOP_RANGE);
            if (stickerObject != null)
                mLoopRange = new TimeRange(stickerObject);
        }
        if (containsKey(data, StickerParsableKey.INTRO_RANGE)) {
            String stickerObject = (String) getObject(data, StickerParsableKey.INTRO_RANGE);
            if (stickerObject != null)
                mIntroRange = new TimeRange(stickerObject);
        }
        if (containsKey(data, StickerParsableKey.OUTRO_RANGE)) {
            String stickerObject = (String) getObject(data, StickerParsableKey.OUTRO_RANGE);
            if (stickerObject != null)
                mOutroRange = new TimeRange(stickerObject);
        }
        if (containsKey(data, StickerParsableKey.REPRESENT_RANGE)) {
            String stickerObject = (String) getObject(data, StickerParsableKey.REPRESENT_RANGE);
            if (stickerObject != null)
                mRepresentRange = new TimeRange(stickerObject);
        }

        // If no cover path was parsed, falls back to the thumbnail cover of the preset registered
        // under this sticker's name, if such a preset exists.
        if (mCoverPath == null) {
            StickerPresetItem stickerPresetItem =
                    StickerManager.manager().getStickerPreset(mName);
            if (stickerPresetItem != null)
                mCoverPath =
                        stickerPresetItem.getThumbImageCoverPath();
        }

        // Runs after mSourceName is parsed, because the parcel location is derived from it. When
        // the parcel is missing, mSize and mDefaultDuration keep their previous values.
        Asset asset = newAsset();
        if (asset != null) {
            mSize = new AGSize(asset.width, asset.height);
            mDefaultDuration = asset.duration;
        }

        // Set last and unconditionally, so whatever the parent parsed for the asset type is
        // replaced.
        mAssetType = Type.VIDEO;
    }

    protected Asset newAsset() {

        // Looks for assetInfo.par in the source's cache directory and returns null when it is
        // absent, so callers must check before reading dimensions.
        String outputCacheDir =
                getSourceDirPath();

        if (!(new File(outputCacheDir + "/assetInfo.par")).exists())
            return null;

        Asset asset =
                AssetUtil.assetFromParcelFile(outputCacheDir + "/assetInfo.par");

        return asset;
    }

    /*****************************************************************************************
     * Log
     *****************************************************************************************/

    @Override
    public void testLog() {

        Log.logInfo("===========================================");

        Log.logInfo("NAME: " + mName);
        if (mIntroRange != null)
            Log.logInfo("INTRO: " + mIntroRange.toString());
        if (mLoopRange != null)
            Log.logInfo("LOOP: " + mLoopRange.toString());
        // Unlike the other labels, this one has no colon and space before the range text.
        if (mOutroRange != null)
            Log.logInfo("OUTRO" + mOutroRange.toString());

        Log.logInfo("COLOR TYPE: " + mColorType + " COLOR: " + mColor + " BACK COLOR: " + mBackgroundColor);
        Log.logInfo("OPACITY: " + mOpacity + " HUE: " + mHue);

        Log.logInfo("===========================================");
    }

    /*****************************************************************************************
     * Parsable String
     *****************************************************************************************/

    protected String toAssetDataParsableString() {

        // Produces one self-closing tag, for example <asset-data source-name='star_%02d.png'/>. A
        // null name is written as the text "null".
        String assetData = "<asset-data ";

        assetData += "source-name='" + mSourceName + "'";

        // Out Bracket
        assetData += "/>";

        return assetData;
    }

    protected String toLoopDataParsableString() {

        // Always writes the loop type and adds only the ranges that are set, each followed by a
        // space before the closing "/>".
        String assetData = "<loop-data ";

        assetData += "loop-type='" + mLoopType.toString() + "' ";

        // Time Range - Intro
        if (mIntroRange != null)
            assetData += "intro-range='" + mIntroRange.toParsableString() + "' ";

        // Time Range - Loop
        if (mLoopRange != null)
            assetData += "loop-range='" + mLoopRange.toParsableString() + "' ";

        // Time Range - Outro
        if (mOutroRange != null)
            assetData += "outro-range='" + mOutroRange.toParsableString() + "' ";

        // Time Range - Represent
        if (mRepresentRange != null)
            assetData += "represent-range='" + mRepresentRange.toParsableString() + "' ";

        // Out Bracket
        assetData += "/>";

        return assetData;
    }

}
