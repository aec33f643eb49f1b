/*
 * Category of letter-text animations whose name and premium flag come from the category element's
 * attributes. Items read the premium value through their group.
 */
package com.privodex.preset.letter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class LetterTextAnimationPresetGroup extends PresetGroup<LetterTextAnimationPresetItem> {

    protected String mName;
    /**
     * Kept as the raw attribute string. LetterTextAnimationPresetItem.isPremium parses it as an
     * integer.
     */
    protected String mPremium;

    public LetterTextAnimationPresetGroup() {
        super();
    }

    public String getName() {
        return mName;
    }

    public String getPremium() {
        return mPremium;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    /**
     * Only the two attributes are read. Any other option is ignored.
     */
    @Override
    public void initAttributes(OptionMap option) {

        mName = option.getString("name");
        mPremium = option.getString("premium");
    }
}
