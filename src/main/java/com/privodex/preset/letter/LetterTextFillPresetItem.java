/*
 * Fill preset item with no attributes of its own, always obtained and never update-checked.
 */
package com.privodex.preset.letter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class LetterTextFillPresetItem extends PresetItem {

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public void initAttributes(OptionMap option) {

    }
}
