/*
 * Holds the parsed music presets as one cached instance, fetched from the preset store. Its first
 * group is the one the preset parser fills with the music items.
 */
package com.privodex.preset.music.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.music.preset.MusicPresetGroup;

public class MusicPresetData extends PresetData<MusicPresetGroup> {

    public static final String KEY = "MusicPresetData";

    private static MusicPresetData sharedData;
    public static final MusicPresetData data() {
        if (sharedData == null) {
            // The instance is cached only once the store returns something, so a null result is
            // fetched again on the next call.
            sharedData = (MusicPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    public MusicPresetGroup getGlobalGroup() {
        return getGroups().get(0);
    }
}
