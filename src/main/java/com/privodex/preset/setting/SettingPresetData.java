/*
 * Holds the setting groups read from a preset file, and data() returns the shared instance. The
 * instance is fetched from PresetStore under KEY on first use and cached in a static field.
 */
package com.privodex.preset.setting;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

public class SettingPresetData extends PresetData<SettingPresetGroup> {

    public static final String KEY = "SettingPresetData";

    private static SettingPresetData sharedData;
    public static final SettingPresetData data() {

        // Only a non-null result is cached, so while the store has no entry under KEY each call
        // looks it up again.
        if (sharedData == null) {
            sharedData = (SettingPresetData) PresetStore.store().getData(KEY);
        }

        return sharedData;

    }

}
