/*
 * Keeps a history tag whose presets are ordered by when they were last added. Each add moves an
 * item to the end of both the preset list and the name list, and a name-keyed map answers
 * membership checks. Added names are also passed on to the history data loaded in the constructor.
 * The base getPresets reverses the list for a tag named History, so callers see the most recent
 * item first.
 */
package com.privodex.preset.music.tag;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.music.data.MusicHistoryData;
import com.privodex.preset.music.preset.MusicPresetItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicTagHistoryItem extends MusicTagItem {

    protected HashMap<String, MusicPresetItem> mPresetItemHashMap;
    protected MusicHistoryData mHistoryData;

    public MusicTagHistoryItem(OptionMap options) {
        super(options);
        this.mPresetItemHashMap = new HashMap<String, MusicPresetItem>();
        this.mHistoryData = MusicHistoryData.parse();
    }

    /**
     * An item already present is first removed by name, so with names a, b, c, adding b again
     * leaves a, c, b.
     */
    public void addPresetItem(MusicPresetItem presetItem) {
        if(containsItem(presetItem)) {
            removePresetItem(presetItem);
            this.mPresetNames.remove(presetItem.getName());
        }
        addPresetName(presetItem.getName());
        this.mPresets.add(presetItem);
        this.mPresetItemHashMap.put(presetItem.getName(),presetItem);
    }

    public void removePresetItem(MusicPresetItem presetItem) {
        for(MusicPresetItem presets : this.mPresets) {
            if(presets.getName().equals(presetItem.getName())) {
                this.mPresets.remove(presets);
                break;
            }
        }
        this.mPresetItemHashMap.remove(presetItem.getName());
    }

    @Override
    public void addPresetName(String presetName) {
        super.addPresetName(presetName);
        // When no history data was parsed, names are kept only in this item.
        if(this.mHistoryData != null) {
            this.mHistoryData.addPresetName(presetName);
        }
    }

    public boolean containsItem(MusicPresetItem presetItem) {
        return this.mPresetItemHashMap.containsKey(presetItem.getName());
    }

    public void setPresetNames(ArrayList<String> mPresetNames) {
        this.mPresetNames = mPresetNames;
    }

    public List<String> getPresetNames() {
        return this.mPresetNames;
    }

    public MusicHistoryData getHistoryData() {
        return this.mHistoryData;
    }

    @Override
    public void setPresets(List<MusicPresetItem> presets) {
        super.setPresets(presets);
        // Entries from earlier lists stay in the map, and a null entry is logged but stays in the
        // stored list.
        for (MusicPresetItem item : presets) {
            if (item != null) {
                this.mPresetItemHashMap.put(item.getName(),item);
            } else {
                Log.logInfo("ERROR SET MUSIC PRESETS | PRESET IS NULL");
            }
        }
    }

}
