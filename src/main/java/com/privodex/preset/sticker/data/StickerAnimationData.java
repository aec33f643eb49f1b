/*
 * Gives lazy, shared access to the animation preset data that PresetStore holds under this class's
 * simple name, exposing its first group as the global animation list.
 */
package com.privodex.preset.sticker.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.group.StickerAnimationGroup;

public class StickerAnimationData extends PresetData<StickerAnimationGroup> {

    // Const
    public static final String KEY = StickerAnimationData.class.getSimpleName();

    // Shared
    private static StickerAnimationData sharedData = null;
    public static final StickerAnimationData data() {
        // The store result is cached only when non-null; a null result is looked up again on the
        // next call.
        if (sharedData == null)
            sharedData = (StickerAnimationData) PresetStore.store().getData(StickerAnimationData.KEY);
        return sharedData;
    }

    public StickerAnimationGroup getGlobalGroup() {
        return getGroups().get(0);
    }

}
