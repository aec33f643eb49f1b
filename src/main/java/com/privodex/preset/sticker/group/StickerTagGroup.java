/*
 * Groups sticker tags without reading any attribute from its option map, and always reports itself
 * as neither obtained nor update-checked. StickerTagData exposes the first such group as the
 * global tag list that StickerManager searches.
 */
package com.privodex.preset.sticker.group;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.sticker.item.StickerTagItem;

public class StickerTagGroup extends PresetGroup<StickerTagItem> {

    //----------------------------------------------------------------------------------------
    //  Initialize
    //----------------------------------------------------------------------------------------

    @Override
    public void initAttributes(OptionMap optionMap) {

    }

    //----------------------------------------------------------------------------------------
    //  Override
    //----------------------------------------------------------------------------------------

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        // Fixed false whatever items the group holds.
        return false;
    }

}
