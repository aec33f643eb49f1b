/*
 * Tag of recently used presets: each added name is also recorded in the StickerHistoryData loaded
 * by parse(). A map keyed by preset name lets containsItem and removePresetItem match items by
 * name rather than by identity.
 */
package com.privodex.preset.sticker.item;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.sticker.data.StickerHistoryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerTagHistoryItem extends StickerTagItem {

    StickerHistoryData mHistoryData;

    HashMap<String, StickerPresetItem> mPresetItemHashMap = new HashMap<>();

    public StickerTagHistoryItem(OptionMap options) {

        super(options);

        mHistoryData = StickerHistoryData.parse();

    }

    /**
     * Removing an existing entry first moves a re-added preset to the end. Its name is moved to
     * the end of mPresetNames and of the history data, without a duplicate.
     */
    public void addPresetItem(StickerPresetItem presetItem) {
        if (containsItem(presetItem)) {
            removePresetItem(presetItem);
            mPresetNames.remove(presetItem.getName());
        }

        addPresetName(presetItem.getName());
        mPresets.add(presetItem);
        mPresetItemHashMap.put(presetItem.getName(), presetItem);
    }

    @Override
    public void addPresetName(String presetName) {
        super.addPresetName(presetName);
        // mHistoryData is still null while the superclass constructor runs, and stays null if
        // parse() returns null; in both cases the history is not updated.
        if(mHistoryData != null) {
            mHistoryData.addPresetName(presetName);
        }
    }

    public boolean containsItem(StickerPresetItem presetItem) {
        return mPresetItemHashMap.containsKey(presetItem.getName());
    }

    public StickerHistoryData getHistoryData() {
        return mHistoryData;
    }

    @Override
    public ArrayList<String> getPresetNames() {
        return mPresetNames;
    }

    public void removePresetItem(StickerPresetItem presetItem) {

        // Removes the first item with a matching name and breaks at once, because continuing to
        // iterate after the list changes can throw ConcurrentModificationException.
        for(StickerPresetItem item : mPresets) {
            if (item != null && item.getName().equals(presetItem.getName())) {
                mPresets.remove(item);
                break;
            }
        }

        mPresetItemHashMap.remove(presetItem.getName());

    }

    @Override
    public void setPresets(List<StickerPresetItem> presets) {

        // The map is only added to, so entries for presets missing from the new list remain. Null
        // entries are logged and skipped.
        super.setPresets(presets);
        for (StickerPresetItem presetItem : presets) {
            if(presetItem != null) {
                mPresetItemHashMap.put(presetItem.getName(), presetItem);
            } else {
                Log.a("ERROR SET STICKER PRESETS | PRESET IS NULL");
            }
        }

    }

}
