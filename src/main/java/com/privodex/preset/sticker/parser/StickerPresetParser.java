/*
 * Parses the sticker preset list and, when configured, the related tag, color and animation
 * presets, then hands all four results to PresetStore. The constructor builds a child parser for
 * each of the "tag", "color" and "animation" option maps it finds. parseData runs the preset parse
 * first and then the child parsers, passing the preset data to the tag parser so tags can link to
 * preset items. parseData must run before storePresetData or the getters, which otherwise see null
 * fields.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.PresetStore;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.preset.sticker.data.StickerAnimationData;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.group.StickerPresetGroup;
import com.privodex.preset.sticker.item.StickerPresetItem;

import java.text.ParseException;

/**
 * Class           : StickerPresetParser <br>
 * Description     : 스티커 프리셋 파서 클래스<br>
 */
public class StickerPresetParser extends PresetJsonParser<StickerPresetData> implements PresetAdapter<StickerPresetData> {

    /**
     * Holds the result of the most recent parseData call, which storePresetData writes to the
     * store.
     */
    protected StickerPresetData presetParseData;
    protected StickerTagData tagData;
    protected StickerAnimationData animationData;
    protected StickerColorData colorData;

    /**
     * One group per parser instance, keyed by preset name and attached to the data as
     * "global_group".
     */
    protected StickerPresetGroup parsingGroup = new StickerPresetGroup();
    protected StickerPresetItem parsingPreset;

    protected StickerTagParser tagParser;
    protected StickerColorParser colorParser;
    protected StickerAnimationParser animationParser;

    public StickerPresetParser(OptionMap optionMap) {
        super(optionMap);

        setAdapter(this);
        setDataClass(StickerPresetData.class);

        // A value under "tag" that is not an OptionMap throws ClassCastException, which is caught
        // and printed, leaving tagParser null so parseData skips tags; color and animation below
        // follow the same rule.
        if (optionMap.containsKey("tag")) {
            try {
                OptionMap tagOptionMap = (OptionMap) optionMap.get("tag");
                tagParser = new StickerTagParser(tagOptionMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (optionMap.containsKey("color")) {
            try {
                OptionMap colorOptionMap = (OptionMap) optionMap.get("color");
                colorParser = new StickerColorParser(colorOptionMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (optionMap.containsKey("animation")) {
            try {
                OptionMap animationOptionMap = (OptionMap) optionMap.get("animation");
                animationParser = new StickerAnimationParser(animationOptionMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void attachChildElement(StickerPresetData presetData, String elementName) {

    }

    @Override
    public void attachChildAttributes(StickerPresetData presetData, String elementName, OptionMap attributeMap) {

        parsingPreset = new StickerPresetItem(attributeMap);
        // Keyed by name, which is how StickerTagParser later finds these presets through
        // getItem(presetName).
        parsingGroup.addItem(parsingPreset.getName(), parsingPreset);

        if (presetData.getGroups().size() <= 0)
            presetData.addGroup("global_group", parsingGroup);

    }

    @Override
    public void attachChildValue(StickerPresetData presetData, String elementName, String value) {

    }

    @Override
    public void detachChildElement(StickerPresetData presetData, String elementName) {

    }

    public StickerAnimationData getAnimationData() {
        return animationData;
    }
    public StickerColorData getColorData() {
        return colorData;
    }
    public StickerTagData getTagData() {
        return tagData;
    }

    @Override
    public StickerPresetData parseData() throws ParseException {

        // Presets must be parsed first because the tag parser looks presets up by name in this
        // data.
        presetParseData = super.parseData();

        if (tagParser != null)
            tagData = tagParser.parseData(presetParseData);

        // Color and animation data do not depend on presets, so they use the no-argument parse.
        if (colorParser != null)
            colorData = colorParser.parseData();

        if (animationParser != null)
            animationData = animationParser.parseData();

        return presetParseData;
    }

    /**
     * Puts a null under a key whose child parser was never created, or under every key if
     * parseData has not yet run.
     */
    public void storePresetData() {
        PresetStore.store().putData(StickerPresetData.KEY, presetParseData);
        PresetStore.store().putData(StickerTagData.KEY, tagData);
        PresetStore.store().putData(StickerColorData.KEY, colorData);
        PresetStore.store().putData(StickerAnimationData.KEY, animationData);
    }

}
