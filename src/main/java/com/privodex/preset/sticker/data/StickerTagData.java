/*
 * Gives lazy, shared access to the sticker tag data that PresetStore holds under this class's
 * simple name, exposing its first group as the global tag list.
 */
package com.privodex.preset.sticker.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.group.StickerTagGroup;

public class StickerTagData extends PresetData<StickerTagGroup> {

    // Const
    public static final String KEY = StickerTagData.class.getSimpleName();

    // Shared
    private static StickerTagData sharedData = null;
    public static final StickerTagData data() {
        // A null store result is not cached, so the lookup repeats on the next call.
        if (sharedData == null)
            sharedData = (StickerTagData) PresetStore.store().getData(StickerTagData.KEY);
        return sharedData;
    }

    public StickerTagGroup getGlobalGroup() {
        return getGroups().get(0);
    }

}
