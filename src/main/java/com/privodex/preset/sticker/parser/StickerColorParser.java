/*
 * Builds sticker color preset data from JSON via PresetJsonParser, with itself as the adapter.
 * Each attribute callback creates a color item keyed by its value and places it in one shared
 * group, which is attached to the data as "global_group" when the data has no groups yet.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.group.StickerColorGroup;
import com.privodex.preset.sticker.item.StickerColorItem;

/**
 * Class           : StickerColorParser <br>
 * Description     : 스티커 색상 프리셋 파서 클래스<br>
 */
public class StickerColorParser extends PresetJsonParser<StickerColorData> implements PresetAdapter<StickerColorData> {

    StickerColorItem parsingColorItem;
    StickerColorGroup parsingColorGroup = new StickerColorGroup();

    public StickerColorParser(OptionMap optionMap) {
        super(optionMap);

        setAdapter(this);
        setDataClass(StickerColorData.class);
    }

    @Override
    public void attachChildElement(StickerColorData presetData, String elementName) {

    }

    @Override
    public void attachChildAttributes(StickerColorData presetData, String elementName, OptionMap attributeMap) {

        parsingColorItem = new StickerColorItem(attributeMap);
        // Items are keyed by their color value rather than by an identifier, so two entries with
        // the same value share one key.
        parsingColorGroup.addItem(parsingColorItem.getValue(), parsingColorItem);

        // The group object is added once, on the first item, and later additions reach the data
        // through that same reference.
        if (presetData.getGroups().size() <= 0)
            presetData.addGroup("global_group", parsingColorGroup);
    }

    @Override
    public void attachChildValue(StickerColorData presetData, String elementName, String value) {
    }

    @Override
    public void detachChildElement(StickerColorData presetData, String elementName) {

    }

}
