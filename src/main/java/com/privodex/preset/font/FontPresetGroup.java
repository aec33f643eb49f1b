/*
 * A preset group tagged with a font source type, which it always reports as obtained and never
 * checks for updates.
 */
package com.privodex.preset.font;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class FontPresetGroup extends PresetGroup<FontPresetItem> {

    private FontPreset.Type mType;

    public FontPreset.Type getType() {
        return mType;
    }

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public void initAttributes(OptionMap optionMap) {
        // NOTE: type
        if (optionMap.containsKey("type")) {
            // A Type value is used as is, a string goes through Type.from so unknown text becomes
            // SYSTEM, and any other value becomes ASSET; without a "type" key the type stays
            // unset.
            Object object = optionMap.get("type");
            FontPreset.Type type;
            if (object instanceof FontPreset.Type) {
                type = (FontPreset.Type) object;
            } else if (object instanceof String) {
                type = FontPreset.Type.from((String) object);
            } else {
                type = FontPreset.Type.ASSET;
            }
            initType(type);
        }
    }

    public void initType(FontPreset.Type type) {
        mType = type;
    }

}
