/*
 * Turns a settings XML document into SettingPresetData by acting as its own adapter for the XML
 * walk. Because the XML parser reports an element's attributes right after attaching it and before
 * its children, a group's attributes create parsingGroup before its item elements add to it. On
 * the group's detach, the finished group is stored in the target under the element name.
 * parsingGroup and parsingItem carry that state between callbacks.
 */
package com.privodex.preset.setting;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetXmlParser;

public class SettingPresetParser extends PresetXmlParser<SettingPresetData> implements PresetAdapter<SettingPresetData> {

    protected SettingPresetGroup parsingGroup;
    protected SettingPresetItem parsingItem;

    public SettingPresetParser(OptionMap optionMap) {
        super(optionMap);

        // Routes the base parser's callbacks to this object and names SettingPresetData as the
        // data class.
        setAdapter(this);
        setDataClass(SettingPresetData.class);

    }

    @Override
    public void attachChildAttributes(SettingPresetData target, String key, OptionMap optionMap) {

        // Matched by substring and case-sensitively, so "group" and "subgroup" both count as
        // groups. The group test comes first, so a key containing both words is a group.
        if (key.contains("group")) {

            parsingGroup = new SettingPresetGroup();
            parsingGroup.initAttributes(optionMap);

        } else if (key.contains("item")) {

            parsingItem = new SettingPresetItem();
            parsingItem.initAttributes(optionMap);
            // Items must be nested inside a group element; an item before any group finds
            // parsingGroup null. Items are added under their "name" attribute.
            parsingGroup.addItem(parsingItem.getName(), parsingItem);

        }

    }

    @Override
    public void attachChildElement(SettingPresetData target, String key) {

    }

    @Override
    public void attachChildValue(SettingPresetData target, String key, String value) {

    }

    @Override
    public void detachChildElement(SettingPresetData target, String key) {

        if (key.contains("group")) {
            // The group is keyed by its element name, e.g. "group", not by its "name" attribute.
            target.addGroup(key, parsingGroup);
        }

    }

}
