/*
 * Feeds parsed XML elements into MusicPresetData, acting as its own adapter. Each element whose
 * name contains "music" becomes a MusicPresetItem, added under its name to one group. That group
 * is attached to the data as "global_group" when the data holds no groups yet.
 */
package com.privodex.preset.music.preset;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.parser.PresetXmlParser;

public class MusicPresetParser extends PresetXmlParser<MusicPresetData> implements PresetAdapter<MusicPresetData> {

    protected MusicPresetGroup parsingGroup;
    protected MusicPresetItem parsingPreset;

    public MusicPresetParser(OptionMap attr) {
        super(attr);

        // One group is created per parser and reused for every item it parses.
        parsingGroup = new MusicPresetGroup();

        setAdapter(this);
        setDataClass(MusicPresetData.class);
    }

    @Override
    public void attachChildAttributes(MusicPresetData fontData, String elementName, OptionMap attributes) {

        // Matches by substring, so any element name containing "music" counts, not only an exact
        // tag.
        if (elementName.contains("music")) {
            parsingPreset = new MusicPresetItem(attributes);
            parsingGroup.addItem(parsingPreset.getName(), parsingPreset);
        }

        // This check runs for every element, but the group is added only while the data holds
        // none, so it is added once.
        if (fontData.getGroups().size() <= 0) {
            fontData.addGroup("global_group", parsingGroup);
        }
    }

    @Override
    public void attachChildElement(MusicPresetData fontData, String elementName) {

    }

    @Override
    public void detachChildElement(MusicPresetData fontData, String elementName) { }

    @Override
    public void attachChildValue(MusicPresetData fontData, String elementName, String value) { }
}
