/*
 * Gives lazy, shared access to the color preset data that PresetStore holds under this class's
 * simple name, exposing its first group as the global color list.
 */
package com.privodex.preset.sticker.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.group.StickerColorGroup;

public class StickerColorData extends PresetData<StickerColorGroup> {

    // Const
    public static final String KEY = StickerColorData.class.getSimpleName();

    // Shared
    private static StickerColorData sharedData = null;
    public static final StickerColorData data() {
        // A null store result is not cached, so the lookup repeats on the next call.
        if (sharedData == null)
            sharedData = (StickerColorData) PresetStore.store().getData(StickerColorData.KEY);
        return sharedData;
    }

    public StickerColorGroup getGlobalGroup() {
        return getGroups().get(0);
    }

}
