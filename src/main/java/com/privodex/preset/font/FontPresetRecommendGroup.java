/*
 * A group whose type is fixed to COMBINE: the constructor sets it, and initType ignores later
 * changes.
 */
package com.privodex.preset.font;

public class FontPresetRecommendGroup extends FontPresetGroup {

    public FontPresetRecommendGroup() {
        super.initType(FontPreset.Type.COMBINE);
    }

    @Override
    public void initType(FontPreset.Type type) {
        // The type stays COMBINE.
    }
}
