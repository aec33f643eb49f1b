/*
 * Music preset group with no extra attributes; it reports itself as never obtained and never
 * checked for updates.
 */
package com.privodex.preset.music.preset;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class MusicPresetGroup extends PresetGroup<MusicPresetItem> {

    @Override
    public void initAttributes(OptionMap attributes) {

    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }
}
