/*
 * Fill preset group that takes no attributes, always reports itself obtained and never needs an
 * update check.
 */
package com.privodex.preset.letter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class LetterTextFillPresetGroup extends PresetGroup<LetterTextFillPresetItem> {

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public void initAttributes(OptionMap option) {

    }
}
