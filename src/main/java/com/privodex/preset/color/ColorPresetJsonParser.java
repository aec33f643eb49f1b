/*
 * Builds ColorPresetData from JSON. Each key containing ":list" opens a new ColorPresetGroup, and
 * each attribute set that follows becomes a ColorPresetItem filed under that group by its tag.
 * mParsingGroup is state shared across callbacks: it is created when a list element opens and
 * added to the data when that element closes, so items must arrive between those two calls.
 */
package com.privodex.preset.color;

import com.privodex.lang.OptionMap;
import com.privodex.preset.parser.PresetJsonParser;

public class ColorPresetJsonParser extends PresetJsonParser<ColorPresetData> {

    protected ColorPresetGroup mParsingGroup;
    protected ColorPresetItem mParsingItem;

    public ColorPresetJsonParser(OptionMap options) {
        super(options);
        setDataClass(ColorPresetData.class);
    }

    @Override
    protected void attachChildAttributes(String tag, OptionMap attributes) {
        // Marks the attribute map as JSON-sourced before the item reads it. The same map is then
        // handed on to the base class.
        attributes.put("json", true);
        mParsingItem = new ColorPresetItem();
        mParsingItem.initAttributes(attributes);
        mParsingItem.initGroup(mParsingGroup);
        mParsingGroup.addItem(mParsingItem.getTag(), mParsingItem);
        super.attachChildAttributes(tag, attributes);

    }

    @Override
    protected void attachChildElement(String tag) {
        if (tag.contains(":list")) {
            mParsingGroup = new ColorPresetGroup();
            // The group name is the key with ":list" removed, so "warm:list" yields a group named
            // "warm".
            mParsingGroup.initAttributes(OptionMap.getMap("name", tag.replace(":list", "")));
        }
        super.attachChildElement(tag);
    }

    @Override
    protected void detachChildElement(String tag) {
        super.detachChildElement(tag);
        if (tag.contains(":list")) {
            mParsingData.addGroup(mParsingGroup.getName(), mParsingGroup);
        }
    }
}
