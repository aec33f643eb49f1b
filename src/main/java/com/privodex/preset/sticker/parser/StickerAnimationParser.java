/*
 * Builds sticker animation preset data from JSON through PresetJsonParser, acting as its own
 * adapter so the base parser calls back into it for each element. Each attribute callback turns
 * one entry into an item and files it in a single group, which is attached to the data as
 * "global_group" on the first callback.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.preset.sticker.data.StickerAnimationData;
import com.privodex.preset.sticker.group.StickerAnimationGroup;
import com.privodex.preset.sticker.item.StickerAnimationItem;

/**
 * Class           : StickerAnimationParser <br>
 * Description     : 스티커 애니메이션 프리셋 파서 클래스<br>
 */
public class StickerAnimationParser extends PresetJsonParser<StickerAnimationData> implements PresetAdapter<StickerAnimationData> {

    StickerAnimationItem parsingAnimationItem;
    /**
     * Created once per parser instance, so items from every parse run by this instance collect in
     * the same group.
     */
    StickerAnimationGroup parsingAnimationGroup = new StickerAnimationGroup();

    public StickerAnimationParser(OptionMap optionMap) {
        super(optionMap);

        setAdapter(this);
        setDataClass(StickerAnimationData.class);
    }

    @Override
    public void attachChildElement(StickerAnimationData presetData, String elementName) {

    }

    @Override
    public void attachChildAttributes(StickerAnimationData presetData, String elementName, OptionMap attributeMap) {

        // The numeric identifier is turned into a string key, so an item with identifier 7 is
        // stored under the key "7".
        parsingAnimationItem = new StickerAnimationItem(attributeMap);
        parsingAnimationGroup.addItem(parsingAnimationItem.getIdentifier() + "", parsingAnimationItem);

        // Only the first callback adds the group, but later items still reach the data because the
        // data holds a reference to this same group object.
        if (presetData.getGroups().size() <= 0)
            presetData.addGroup("global_group", parsingAnimationGroup);
    }

    @Override
    public void attachChildValue(StickerAnimationData presetData, String elementName, String value) {
    }

    @Override
    public void detachChildElement(StickerAnimationData presetData, String elementName) {
    }

}
