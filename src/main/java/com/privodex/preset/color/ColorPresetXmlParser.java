/*
 * Builds ColorPresetData from XML. An element whose tag contains "group" opens a new
 * ColorPresetGroup named after the full tag, and each element whose tag contains "color" becomes a
 * ColorPresetItem added to that open group. The group is added to the data only after the base
 * class has handled its closing element.
 */
package com.privodex.preset.color;

import com.privodex.lang.OptionMap;
import com.privodex.preset.parser.PresetXmlParser;

public class ColorPresetXmlParser extends PresetXmlParser<ColorPresetData> {

    protected ColorPresetGroup mParsingGroup;
    protected ColorPresetItem mParsingItem;

    public ColorPresetXmlParser(OptionMap options) {
        super(options);
        setDataClass(ColorPresetData.class);
    }

    @Override
    protected void attachChildAttributes(String tag, OptionMap attributes) {
        // The base class sees the attributes before the item is built, which is the reverse of the
        // JSON parser's order.
        super.attachChildAttributes(tag, attributes);
        // A color element must sit inside a group element, because mParsingGroup is read here to
        // file the item.
        if (tag.contains("color")) {
            mParsingItem = new ColorPresetItem();
            mParsingItem.initAttributes(attributes);
            mParsingItem.initGroup(mParsingGroup);
            mParsingGroup.addItem(mParsingItem.getTag(), mParsingItem);
        }
    }

    @Override
    protected void attachChildElement(String tag) {
        if (tag.contains("group")) {
            mParsingGroup = new ColorPresetGroup();
            mParsingGroup.initAttributes(OptionMap.getMap("name", tag));
        }
        super.attachChildElement(tag);
    }

    @Override
    protected void detachChildElement(String tag) {
        super.detachChildElement(tag);
        if (tag.contains("group")) {
            mParsingData.addGroup(mParsingGroup.getName(), mParsingGroup);
        }
    }
}
