/*
 * Parses sticker tag presets and links each tag to the preset items it names. The constructor
 * reads a separate JSON list from the "list_input_stream" option, whose "motion-sticker-tag-list"
 * entries map a tag id to its preset names. parseData(StickerPresetData) first adds two built-in
 * tags: ALL, holding every preset, and HISTORY, holding the saved history presets. It then runs
 * the base parse, during which each attribute callback creates a tag, finds its list entry by id
 * and links matching presets in both directions.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.preset.sticker.data.StickerHistoryData;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.group.StickerPresetGroup;
import com.privodex.preset.sticker.group.StickerTagGroup;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagHistoryItem;
import com.privodex.preset.sticker.item.StickerTagItem;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class           : StickerTagParser <br>
 * Description     : 스티커 태그 프리셋 파서 클래스<br>
 */
public class StickerTagParser extends PresetJsonParser<StickerTagData> implements PresetAdapter<StickerTagData> {

    /**
     * The built-in ALL and HISTORY tags are keyed by their id as text, while tags from the JSON
     * are keyed by name.
     */
    protected StickerTagGroup parsingGroup = new StickerTagGroup();
    protected StickerTagItem parsingTag;

    /**
     * Stays null when the option is missing or reading it throws; getTagListObject iterates over
     * it.
     */
    List<Object> tagList;

    /**
     * Set only by parseData(StickerPresetData) and cleared by the no-argument parseData.
     */
    private StickerPresetData temporaryPresetData;

    public StickerTagParser(OptionMap optionMap) {
        super(optionMap);

        setAdapter(this);
        setDataClass(StickerTagData.class);

        if (optionMap.containsKey("list_input_stream")) {
            try {
                String jsonString = getJsonString((InputStream) optionMap.get("list_input_stream"));
                tagList = (ArrayList<Object>) parseJsonString(jsonString).get("motion-sticker-tag-list");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void attachChildElement(StickerTagData presetData, String elementName) {

    }

    @Override
    public void attachChildAttributes(StickerTagData presetData, String elementName, OptionMap attributeMap) {

        parsingTag = new StickerTagItem(attributeMap);
        parsingGroup.addItem(parsingTag.getName(), parsingTag);

        // Finds the tag's entry in the separate list by id; with no entry the tag gets no preset
        // names and setPresets is not called.
        Map<String, Object> tagObject = getTagListObject(parsingTag.getId());

        List<StickerPresetItem> presetList = new ArrayList<>();

        if (tagObject != null) {

            List<String> presetNames = (List<String>)tagObject.get("preset-names");

            // For a tag whose preset-names are ["a", "b"] where only "a" exists in the preset
            // data, both names are added to the tag, but only "a" receives the tag and lands in
            // presetList.
            for (int i=0; i < presetNames.size(); i++) {
                String presetName = presetNames.get(i);

                if (presetName != null) {

                    parsingTag.addPresetName(presetName);

                    // Only parseData(StickerPresetData) sets temporaryPresetData. The no-argument
                    // parseData has no presets to link, so the tag keeps just the names.
                    StickerPresetItem preset = temporaryPresetData != null ? temporaryPresetData.getGlobalGroup().getItem(presetName) : null;

                    if (preset != null) {
                        // The link runs both ways: the preset records the tag here, and the tag
                        // receives the collected list after the loop.
                        preset.addTag(parsingTag);
                        presetList.add(preset);
                    } else {
                        Log.logInfo("PRESET NAME: " + presetName + " IS NULL PRESET");
                    }

                } else {
                    Log.logInfo("PRESET NAME IS NULL, INDEX: " + i);
                }

            }

            parsingTag.setPresets(presetList);

        }

        // The group is attached once; tags added later reach the data through the same group
        // reference.
        if (presetData.getGroups().size() <= 0)
            presetData.addGroup("global_group", parsingGroup);

    }

    @Override
    public void attachChildValue(StickerTagData presetData, String elementName, String value) {

    }

    @Override
    public void detachChildElement(StickerTagData presetData, String elementName) {

    }

    /**
     * Linear scan that skips null entries and returns the first entry whose "tag-id" equals tagId,
     * or null when none matches.
     */
    Map<String, Object> getTagListObject(int tagId) {

        for (int i=0 ; i < tagList.size() ; i++){

            Map<String,Object> object = (Map<String,Object>)tagList.get(i);

            if (object != null) {

                if (tagId == (int)object.get("tag-id")) { // 찾음
                    return object;
                }
            }
        }

        return null;
    }

    @Override
    public StickerTagData parseData() throws ParseException {

        StickerTagData tagData = super.parseData();

        // Clears the preset reference so a later parse without presets does not link tags to items
        // from an earlier run.
        temporaryPresetData = null;

        return tagData;
    }

    public StickerTagData parseData(StickerPresetData presetData) throws ParseException {

        // Kept for attachChildAttributes, which runs during the base parse at the end of this
        // method.
        temporaryPresetData = presetData;

        OptionMap optionMap;

        /* 전체 */

        optionMap = new OptionMap();
        optionMap.put("id", StickerTagItem.ALL_TAG_ID);
        optionMap.put("index", 0);
        optionMap.put("style", "theme");
        optionMap.put("name", "ALL");
        optionMap.put("language-key", "general_all");

        StickerPresetGroup presetGroup = presetData.getGlobalGroup();
        List<StickerPresetItem> presetList = presetGroup.getItems();

        // The ALL tag takes the full item list of the global preset group directly instead of
        // going through preset names.
        parsingTag = new StickerTagItem(optionMap);
        parsingTag.setPresets(presetList);
        parsingGroup.addItem("" + parsingTag.getId(), parsingTag);

        /* 전체 //// 히스토리 */

        optionMap = new OptionMap();

        optionMap.put("id", StickerTagItem.HISTORY_TAG_ID);
        optionMap.put("index", 0);
        optionMap.put("style", "theme");
        optionMap.put("name", "HISTORY");
        optionMap.put("normal_resource_name", "sticker_list_history");
        optionMap.put("selected_resource_name", "sticker_list_history");

        // The history item supplies its own history data; copying its names gives the tag its own
        // list rather than the history's.
        StickerTagHistoryItem tagHistoryItem = new StickerTagHistoryItem(optionMap);
        parsingGroup.addItem("" + tagHistoryItem.getId(), tagHistoryItem);

        /* 전체 //// 히스토리 // 프리셋 연결 */

        StickerHistoryData historyData = tagHistoryItem.getHistoryData();

        List<String> presetNames = historyData.getPresetNames();

        if(historyData != null) {

            if (presetNames != null && presetNames.size() > 0) {
                tagHistoryItem.setPresetNames(new ArrayList<String>(presetNames));
            }

            List<StickerPresetItem> items = new ArrayList<>();

            // Names with no matching preset are logged and skipped, so the tag's presets follow
            // history order with missing entries left out.
            for (String key : tagHistoryItem.getPresetNames()) {
                StickerPresetItem preset = presetGroup.getItem(key);
                if (preset != null) {
                    items.add(preset);
                }
                else {
                    Log.logInfo("ERROR STICKER PRESET ITEM IS NULL | KEY => " + key);
                }
            }

            tagHistoryItem.setPresets(items);
        }

        // Calls the base parseData directly rather than the override above, so temporaryPresetData
        // stays set after this returns.
        return super.parseData();
    }

}
