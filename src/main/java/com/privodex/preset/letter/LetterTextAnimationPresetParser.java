/*
 * Builds LetterTextAnimationPresetData from XML parse callbacks. A category element creates the
 * current group, each animation element inside it creates an item filed under that group by name,
 * and closing the category adds the finished group to the data. The constructor registers the
 * parser as its own adapter and sets the data class for PresetXmlParser.
 */
package com.privodex.preset.letter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetXmlParser;

public class LetterTextAnimationPresetParser extends PresetXmlParser<LetterTextAnimationPresetData>
        implements PresetAdapter<LetterTextAnimationPresetData> {

    protected LetterTextAnimationPresetGroup mParsingGroup;
    protected LetterTextAnimationPresetItem mParsingItem;

    public LetterTextAnimationPresetParser(OptionMap option) {
        super(option);

        setAdapter(this);
        setDataClass(LetterTextAnimationPresetData.class);
    }

    /**
     * Left empty because every value is read from element attributes.
     */
    @Override
    public void attachChildElement(LetterTextAnimationPresetData data, String elementName) {

    }

    @Override
    public void attachChildAttributes(LetterTextAnimationPresetData data, String elementName, OptionMap option) {

        // The category test comes first because "animation-category" also contains "animation". An
        // animation element that appears before any category finds no current group.
        if (elementName.contains("animation-category")) {
            mParsingGroup = new LetterTextAnimationPresetGroup();
            mParsingGroup.initAttributes(option);

        } else if (elementName.contains("animation")) {
            mParsingItem = new LetterTextAnimationPresetItem();
            mParsingItem.initAttributes(option);
            mParsingItem.initGroup(mParsingGroup);
            // Items are keyed by name, so the group's addItem decides what happens to a repeated
            // name.
            mParsingGroup.addItem(mParsingItem.getName(), mParsingItem);
        }

    }

    @Override
    public void attachChildValue(LetterTextAnimationPresetData data, String elementName, String value) {

    }

    /**
     * A group reaches the data only when its end element is seen, after all its items are
     * attached.
     */
    @Override
    public void detachChildElement(LetterTextAnimationPresetData data, String elementName) {
        if (elementName.contains("animation-category")) {
            data.addGroup(mParsingGroup.getName(), mParsingGroup);
        }
    }
}
