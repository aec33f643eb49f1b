/*
 * Gives lazy, shared access to the sticker preset data that PresetStore holds under this class's
 * simple name, exposing its first group as the global preset list.
 */
package com.privodex.preset.sticker.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.group.StickerPresetGroup;

public class StickerPresetData extends PresetData<StickerPresetGroup> {

    // Const
    public static final String KEY = StickerPresetData.class.getSimpleName();

    // Shared
    private static StickerPresetData sharedData = null;
    public static final StickerPresetData data() {
        // A null store result is not cached, so the lookup repeats on the next call.
        if (sharedData == null)
            sharedData = (StickerPresetData) PresetStore.store().getData(StickerPresetData.KEY);
        return sharedData;
    }

    public StickerPresetGroup getGlobalGroup() {
        return getGroups().get(0);
    }

}
