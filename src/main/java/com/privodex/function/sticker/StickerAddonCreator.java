/*
 * Builds sticker addons of three kinds (asset, image and sequence) and fills in their timing and
 * layer fields. The shorter overloads each forward to the fullest form of their kind. They supply
 * TimeRange.zero() for the time range, 0 for layer tag and priority, and null for extra options.
 * createStickerAddon picks the kind from a preset item's asset type. defaultTimeRange gives a
 * starting range for an addon that has already been built.
 */
package com.privodex.function.sticker;

import com.privodex.av.multitrack.addon.sticker.AssetStickerAddon;
import com.privodex.av.multitrack.addon.sticker.ImageStickerAddon;
import com.privodex.av.multitrack.addon.sticker.SequenceStickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.item.StickerPresetItem;

public class StickerAddonCreator {

    public static StickerAddon createAssetStickerAddon(StickerPresetItem stickerPresetItem) {
        return StickerAddonCreator.createAssetStickerAddon(stickerPresetItem, 0);
    }

    public static StickerAddon createAssetStickerAddon(StickerPresetItem stickerPresetItem, int layerTag) {
        return StickerAddonCreator.createAssetStickerAddon(stickerPresetItem, TimeRange.zero(), layerTag);
    }

    public static StickerAddon createAssetStickerAddon(StickerPresetItem stickerPresetItem, TimeRange timeRange, int layerTag) {
        return StickerAddonCreator.createAssetStickerAddon(stickerPresetItem, timeRange, layerTag, 0);
    }

    /**
     * Hands the preset's process info straight to the AssetStickerAddon constructor, then sets
     * range, tag and priority. Unlike the image factory there is no null check, so a null
     * timeRange reaches setTimeRange as it is.
     */
    public static StickerAddon createAssetStickerAddon(StickerPresetItem stickerPresetItem, TimeRange timeRange, int layerTag, int layerPriority) {

        StickerAddon stickerAddon = new AssetStickerAddon(stickerPresetItem.getProcessInfo());

        stickerAddon.setTimeRange(timeRange);
        stickerAddon.setLayerTag(layerTag);
        stickerAddon.setLayerPriority(layerPriority);

        return stickerAddon;
    }

    public static StickerAddon createImageStickerAddon(String imagePath, String thumbPath) {
        return StickerAddonCreator.createImageStickerAddon(imagePath, thumbPath, 0, 0, null);
    }

    public static StickerAddon createImageStickerAddon(String imagePath, String thumbPath, int layerTag, int layerPriority, OptionMap optionMap) {
        return StickerAddonCreator.createImageStickerAddon(imagePath, thumbPath, TimeRange.zero(), layerTag, layerPriority, optionMap);
    }

    public static StickerAddon createImageStickerAddon(String imagePath, String thumbPath, OptionMap optionMap) {
        return StickerAddonCreator.createImageStickerAddon(imagePath, thumbPath, 0, 0, optionMap);
    }

    /**
     * The addon's options are assembled in a new OptionMap rather than in the caller's map, and
     * that one map is the only input the ImageStickerAddon constructor gets.
     */
    public static StickerAddon createImageStickerAddon(String imagePath, String thumbPath, TimeRange timeRange, int layerTag, int layerPriority, OptionMap optionMap) {

        OptionMap createOptionMap = new OptionMap();
        // The image path goes in first, and the thumb cover key is added only when thumbPath is
        // non-null. The caller's options are merged after both, so an entry under the same key in
        // optionMap is put after these.
        createOptionMap.put(StickerParsableKey.IMAGE_PATH.toString(), imagePath);
        if (thumbPath != null) {
            createOptionMap.put(StickerParsableKey.THUMB_COVER_PATH.toString(), thumbPath);
        }
        if (optionMap != null) {
            createOptionMap.putAll(optionMap);
        }

        StickerAddon stickerAddon = new ImageStickerAddon(createOptionMap);

        // A null timeRange leaves the addon's initial range untouched instead of passing null to
        // setTimeRange. The two-argument and five-argument overloads reach here with
        // TimeRange.zero(), not null.
        if (timeRange != null) {
            stickerAddon.setTimeRange(timeRange);
        }
        stickerAddon.setLayerTag(layerTag);
        stickerAddon.setLayerPriority(layerPriority);

        return stickerAddon;
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem stickerPresetItem) {
        return StickerAddonCreator.createSequenceStickerAddon(stickerPresetItem, TimeRange.zero(), 0, 0);
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem stickerPresetItem, int layerTag) {
        return StickerAddonCreator.createSequenceStickerAddon(stickerPresetItem, TimeRange.zero(), layerTag, 0);
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem stickerPresetItem, int layerTag, int layerPriority) {
        return StickerAddonCreator.createSequenceStickerAddon(stickerPresetItem, TimeRange.zero(), layerTag, layerPriority);
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem stickerPresetItem, TimeRange timeRange, int layerTag) {
        return StickerAddonCreator.createSequenceStickerAddon(stickerPresetItem, timeRange, layerTag, 0);
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem stickerPresetItem, TimeRange timeRange, int layerTag, int layerPriority) {

        // The preset's process info is put into a fresh ParsableMap, and the addon is initialised
        // from that map through initParsable rather than through a constructor argument.
        ParsableMap options = new ParsableMap();
        SequenceStickerAddon sequenceStickerAddon = new SequenceStickerAddon();

        options.putAll(stickerPresetItem.getProcessInfo());

        sequenceStickerAddon.initParsable(options);
        // Time range and layer fields are set after initParsable, so these arguments are the last
        // values written to them before the addon is returned.
        sequenceStickerAddon.setTimeRange(timeRange);
        sequenceStickerAddon.setLayerTag(layerTag);
        sequenceStickerAddon.setLayerPriority(layerPriority);

        return sequenceStickerAddon;
    }

    public static StickerAddon createStickerAddon(StickerPresetItem stickerPresetItem) {

        // Only the VIDEO asset type yields an AssetStickerAddon; every other asset type falls
        // through to a sequence sticker. Both paths end with a zero range, tag 0 and priority 0.
        if (stickerPresetItem.getAssetType() == StickerPresetItem.AssetType.VIDEO) {
            return StickerAddonCreator.createAssetStickerAddon(stickerPresetItem);
        }

        return StickerAddonCreator.createSequenceStickerAddon(stickerPresetItem);
    }

    public static TimeRange defaultTimeRange(StickerAddon addon, Time time) {

        // A null addon gets TimeRange.zero(). Otherwise the range is built from the given time and
        // the addon's own default duration, so the caller supplies only the start and the length
        // comes from the addon.
        if (addon == null) {
            return TimeRange.zero();
        }

        return new TimeRange(time, addon.getDefaultDuration());
    }
}
