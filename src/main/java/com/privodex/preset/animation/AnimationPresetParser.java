/*
 * Builds AnimationPresetData from PresetJsonParser events, acting as its own adapter. An element
 * whose name contains ':list' opens a group in mParsingGroup. Each attribute map then becomes an
 * item added to that group, and closing the element adds the group to the data under its name.
 */
package com.privodex.preset.animation;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetJsonParser;

public class AnimationPresetParser
        extends PresetJsonParser<AnimationPresetData>
        implements PresetAdapter<AnimationPresetData> {

    protected AnimationPresetItem mParsingPreset;
    protected AnimationPresetGroup mParsingGroup;

    public AnimationPresetParser(OptionMap inParams) {
        super(inParams);

        setAdapter(this);
        setDataClass(AnimationPresetData.class);
    }

    /**
     * A group must be open first; while mParsingGroup is null, addItem throws
     * NullPointerException. Items are keyed by their name.
     */
    public void attachChildAttributes(AnimationPresetData data, String elementName, OptionMap attributes) {

        mParsingPreset = new AnimationPresetItem(attributes);

        mParsingPreset.setGroup(mParsingGroup);

        mParsingGroup.addItem(mParsingPreset.getName(), mParsingPreset);
    }

    public void attachChildElement(AnimationPresetData data, String elementName) {
    }

    protected void attachChildElement(String elementName) {

        // Example: 'basic:list' opens a group named 'basic'.
        if (elementName.contains(":list")) {
            mParsingGroup = new AnimationPresetGroup();
            mParsingGroup.initAttributes(OptionMap.getMap("name", elementName.replace(":list", "")));
        }

        super.attachChildElement(elementName);
    }

    public void attachChildValue(AnimationPresetData data, String elementName, String value) {
    }

    public void detachChildElement(AnimationPresetData data, String elementName) {

        if (elementName.contains(":list")) {
            data.addGroup(mParsingGroup.getName(), mParsingGroup);
        }
    }
}
