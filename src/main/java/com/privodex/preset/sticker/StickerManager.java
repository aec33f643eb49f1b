/*
 * Gives one entry point for sticker tags, presets, colors and animations, reading each from the
 * first group of its shared data object and then searching, filtering or reordering it. Tag
 * lookups either scan the whole tag list or ask the tag group by string id, so numeric tag
 * constants are turned into strings first. The theme list is sorted by index, then has the history
 * and new tags placed near its front. The GIF helpers only build names from an id, all sharing one
 * prefix.
 */
package com.privodex.preset.sticker;

import com.privodex.preset.PresetTagItem;
import com.privodex.preset.sticker.data.StickerAnimationData;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.preset.sticker.item.StickerColorItem;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagHistoryItem;
import com.privodex.preset.sticker.item.StickerTagItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StickerManager {

    private static StickerManager sharedInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static StickerManager manager() {
        if (sharedInstance == null) {
            sharedInstance = new StickerManager();
        }
        return sharedInstance;
    }

    //----------------------------------------------------------------------------------------
    //  Tag
    //----------------------------------------------------------------------------------------

    public StickerTagItem getNewTag() {
        // Scans by numeric id, unlike the history and all tags, which use the string lookup;
        // returns the first match, or null when no tag carries that id.
        for (StickerTagItem tag : getStickerTags()) {
            if (tag.getId() == StickerTagItem.NEW_TAG_ID) {
                return tag;
            }
        }
        return null;
    }

    public StickerTagItem getHistoryTag() {
        // Appending the numeric constant to an empty string turns it into the string key that the
        // tag group lookup takes.
        return getStickerTag(StickerTagItem.HISTORY_TAG_ID + "");
    }

    public StickerTagItem getAllTag() {
        return getStickerTag(StickerTagItem.ALL_TAG_ID + "");
    }

    public StickerTagItem getStickerTag(String id) {
        return StickerTagData.data().getGlobalGroup().getItem(id);
    }

    public StickerTagItem getStickerTagFromName(String name) {
        // Matching is exact and case-sensitive; the first tag with that name wins, and null is
        // returned when none match.
        for (StickerTagItem tag : getStickerTags()) {
            if (tag.getName().equals(name)) {
                return tag;
            }
        }
        return null;
    }

    public ArrayList<StickerTagItem> getStickerTags() {
        return (ArrayList<StickerTagItem>) StickerTagData.data().getGlobalGroup().getItems();
    }

    public ArrayList<StickerPresetItem> getStickerPresets(String tagId) {
        return (ArrayList) getStickerTag(tagId).getPresets();
    }

    /**
     * Theme tags in ascending index order, with the history and "New" tags moved to position 1.
     * When both exist, the new tag ends up before the history tag.
     */
    public ArrayList<StickerTagItem> getThemeTags() {
        ArrayList<StickerTagItem> themeTags = new ArrayList<StickerTagItem>();

        StickerTagItem historyTag = null;
        StickerTagItem newTag = null;
        // One pass both collects THEME tags and remembers the history and new tags; if several
        // tags qualify, the last one seen is kept, and either tag is found even when its type is
        // not THEME.
        for (StickerTagItem tag : getStickerTags()) {
            if (tag.getType() == PresetTagItem.Type.THEME) {
                themeTags.add(tag);
            }

            if (tag instanceof StickerTagHistoryItem) {
                historyTag = tag;
            }

            // Any name containing "New" counts, case-sensitively, so "Newest" qualifies while
            // "new" does not.
            if (tag.getName().contains("New")) {
                newTag = tag;
            }
        }

        // Orders by ascending getIndex; ties return 0, and List.sort is stable, so tags with equal
        // index keep their order from the tag group.
        themeTags.sort(new Comparator<StickerTagItem>() {
            @Override
            public int compare(StickerTagItem tag1, StickerTagItem tag2) {
                if (tag1.getIndex() < tag2.getIndex() ) return -1;
                else if (tag1.getIndex() > tag2.getIndex() ) return 1;
                else {
                    return 0;
                }

            }
        });

        // Removing first stops a THEME-typed special tag from appearing twice after insertion;
        // remove does nothing for a tag that was never added.
        if (historyTag != null) themeTags.remove(historyTag);
        if (newTag != null) themeTags.remove(newTag);

        // Inserted at index 1, or at index 0 when no other theme tag is left in the list.
        int insertIndex = Math.min(1, themeTags.size());
        // The new tag goes in at the same position after the history tag, pushing it one place
        // right. Example: sorted [A0, B1, N2, C3] with history tag H outside THEME becomes [A, B,
        // C], then [A, H, B, C], then [A, N, H, B, C].
        if (historyTag != null) themeTags.add(insertIndex, historyTag);
        if (newTag != null) themeTags.add(insertIndex, newTag);

        return themeTags;
    }

    public ArrayList<StickerTagItem> getStyleTags() {
        ArrayList<StickerTagItem> tags = new ArrayList<StickerTagItem>();

        for (StickerTagItem tag : getStickerTags()) {
            if (tag.getType() == PresetTagItem.Type.STYLE) {
                tags.add(tag);
            }
        }

        // Same ascending-index ordering as getThemeTags, but only STYLE tags are kept and none are
        // moved afterwards.
        tags.sort(new Comparator<StickerTagItem>() {
            @Override
            public int compare(StickerTagItem tag1, StickerTagItem tag2) {
                if (tag1.getIndex() < tag2.getIndex() ) return -1;
                else if (tag1.getIndex() > tag2.getIndex() ) return 1;
                else {
                    return 0;
                }

            }
        });

        return tags;
    }

    //----------------------------------------------------------------------------------------
    //  Preset
    //----------------------------------------------------------------------------------------

    public StickerPresetItem getStickerPreset(String key) {
        return StickerPresetData.data().getGlobalGroup().getItem(key);
    }

    public List<StickerPresetItem> getStickerPresets() {
        return StickerPresetData.data().getGlobalGroup().getItems();
    }

    //----------------------------------------------------------------------------------------
    //  Color
    //----------------------------------------------------------------------------------------

    public ArrayList<StickerColorItem> getColorItems() {
        return (ArrayList<StickerColorItem>) StickerColorData.data().getGlobalGroup().getItems();
    }

    //----------------------------------------------------------------------------------------
    //  Animation
    //----------------------------------------------------------------------------------------

    public ArrayList<StickerAnimationItem> getAnimationItems() {
        return (ArrayList<StickerAnimationItem>) StickerAnimationData.data().getGlobalGroup().getItems();
    }

    public StickerAnimationItem getAnimationItem(int identifier) {
        // Linear scan returning the first item whose identifier matches, or null; the Integer from
        // getIdentifier is unboxed against the int argument, so == compares values.
        for (StickerAnimationItem item : getAnimationItems()) {
            if (item.getIdentifier() == identifier) {
                return item;
            }
        }

        return null;
    }

    //----------------------------------------------------------------------------------------
    //  GIF
    //----------------------------------------------------------------------------------------

    public String getGifCoverFileName(String giftId) {
        return getGifCacheKey(giftId) + "_thumb.jpg";
    }

    public String getGifFileName(String giftId) {
        return getGifCacheKey(giftId) + ".gif";
    }

    /**
     * Every GIF name derives from this key: for id "abc" it is "giphy_abc", so the cover is
     * "giphy_abc_thumb.jpg" and the file "giphy_abc.gif".
     */
    public String getGifCacheKey(String giftId) {
        return "giphy_" + giftId;
    }

}
