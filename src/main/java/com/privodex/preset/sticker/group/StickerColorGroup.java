/*
 * Groups color items without reading any attribute from its option map, and always reports itself
 * as neither obtained nor update-checked. StickerColorData exposes the first such group as the
 * global color list that StickerManager returns.
 */
package com.privodex.preset.sticker.group;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.sticker.item.StickerColorItem;

public class StickerColorGroup extends PresetGroup<StickerColorItem> {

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
