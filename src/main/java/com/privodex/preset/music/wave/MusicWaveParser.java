/*
 * Declares a JSON preset parser over plain PresetData whose adapter callbacks all have empty
 * bodies. Its constructor only passes the options to the base parser and registers no adapter.
 */
package com.privodex.preset.music.wave;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.PresetData;
import com.privodex.preset.parser.PresetJsonParser;

public class MusicWaveParser extends PresetJsonParser<PresetData> implements PresetAdapter<PresetData> {

    public MusicWaveParser(OptionMap options) {
        super(options);
    }

    @Override
    public void attachChildElement(PresetData data, String elementName) {

    }

    @Override
    public void attachChildAttributes(PresetData data, String elementName, OptionMap options) {

    }

    @Override
    public void attachChildValue(PresetData data, String elementName, String elementValue) {

    }

    @Override
    public void detachChildElement(PresetData data, String elementName) {

    }
}
