/*
 * Gives access to the music tag list held in the preset store, cached as one shared instance, and
 * splits it into style tags and theme tags. Each split method reads the full list from the first
 * group of the shared instance, keeps one tag type, and returns a new list sorted by each tag's
 * index.
 */
package com.privodex.preset.music.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.music.tag.MusicTagGroup;
import com.privodex.preset.music.tag.MusicTagItem;

import java.util.ArrayList;

public class MusicTagData extends PresetData<MusicTagGroup> {

    public static final String KEY = "MusicTagData";

    private static MusicTagData sharedData;
    public static final MusicTagData data() {
        if (sharedData == null) {
            sharedData = (MusicTagData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    public MusicTagGroup getGlobalGroup() {
        return getGroups().get(0);
    }

    public ArrayList<MusicTagItem> getMusicTags() {
        // Reads through the shared data() instance rather than this object, and casts the group's
        // items to a MusicTagItem list without a check.
        return (ArrayList<MusicTagItem>) data().getGlobalGroup().getItems();
    }

    public ArrayList<MusicTagItem> getStyleTags() {
        // A fresh list is built, so sorting it leaves the group's own item order untouched.
        ArrayList<MusicTagItem> tagItems = new ArrayList<>();
        for (MusicTagItem tagItem : getMusicTags()) {
            if (tagItem.getType() == PresetTagItem.Type.STYLE) {
                tagItems.add(tagItem);
            }
        }
        // Sorts in ascending index order, so tags with indexes 3, 1, 2 come back as 1, 2, 3.
        tagItems.sort((item1, item2) -> Integer.compare(item1.getIndex(), item2.getIndex()));
        return tagItems;
    }

    public ArrayList<MusicTagItem> getThemeTags() {
        ArrayList<MusicTagItem> tagItems = new ArrayList<>();
        for (MusicTagItem tagItem : getMusicTags()) {
            if (tagItem.getType() == PresetTagItem.Type.THEME) {
                tagItems.add(tagItem);
            }
        }
        tagItems.sort((item1, item2) -> Integer.compare(item1.getIndex(), item2.getIndex()));
        return tagItems;
    }
}
