/*
 * Groups music tag items under the preset group base; it reports neither updating-checked nor
 * obtained and takes no attributes from options.
 */
package com.privodex.preset.music.tag;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class MusicTagGroup extends PresetGroup<MusicTagItem> {

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public void initAttributes(OptionMap options) {

    }

}
