/*
 * Holds the loaded font presets as one shared instance, fetched from PresetStore under KEY after
 * FontPresetLoader.register has stored it. Besides the per-type groups kept by the base class, it
 * keeps a COMBINE group of every loaded item and a recommend group ordered with recently used
 * fonts first. It also keeps the history of used preset names that the loader attaches.
 */
package com.privodex.preset.font;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

public class FontPresetData extends PresetData<FontPresetGroup> {

    static public final String KEY = "FontPresetData";

    private static FontPresetData sharedData;

    private FontPresetHistoryData mHistoryData;

    private FontPresetGroup mTotalGroup = new FontPresetGroup();
    private FontPresetRecommendGroup mRecommendGroup;

    /**
     * The store lookup runs only while the cache is null; after that every call returns the cached
     * instance, with no locking.
     */
    static public final FontPresetData data() {
        if (sharedData == null) {
            sharedData = (FontPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    public FontPresetData() {
        mTotalGroup.initType(FontPreset.Type.COMBINE);
        mRecommendGroup = new FontPresetRecommendGroup();
    }

    public FontPresetHistoryData getHistoryData() {
        return mHistoryData;
    }

    /**
     * Searches the per-type groups in order, so the first group holding a matching name wins.
     */
    public FontPresetItem getItem(String name) {
        for (FontPresetGroup group : mGroups) {
            for (FontPresetItem item : group.getItems()) {
                if (item.getName().equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    public FontPresetItem getRecentPresetItem() {
        if (mHistoryData != null) {
            // The newest name is last, because addPresetName appends new names and moves repeated
            // ones to the end.
            int index = mHistoryData.getPresetNames().size() - 1;
            if (index >= 0) {
                String presetName = mHistoryData.getPresetNames().get(index);
                return mTotalGroup.getItem(presetName);
            }
        }
        return null;
    }

    public FontPresetGroup getRecommendGroup() {
        return mRecommendGroup;
    }

    public FontPresetGroup getTotalGroup() {
        return mTotalGroup;
    }

    public void refreshRecommendGroup() {
        // Reads history from storage again rather than using mHistoryData, and moves each found
        // item to the front in list order. For example, history [A, B] leaves B first, then A,
        // then the rest.
        FontPresetHistoryData historyData = FontPresetHistoryData.parse();
        FontPresetGroup total = getTotalGroup();
        getRecommendGroup();

        for (String name : historyData.getPresetNames()) {
            FontPresetItem item = total.getItem(name);
            if (item != null) {
                mRecommendGroup.removeItem(item.getName());
                mRecommendGroup.insertItem(0, name, item);
            }
        }
    }

    public void setHistoryData(FontPresetHistoryData historyData) {
        mHistoryData = historyData;
    }
}
