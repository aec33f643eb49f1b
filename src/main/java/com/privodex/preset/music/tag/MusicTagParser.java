/*
 * Builds music tag data from preset JSON. The base parser calls back into this adapter, and each
 * tag element becomes a MusicTagItem stored in one shared group. Each tag is filled with presets
 * whose names come from a separate tag list and are resolved through the global group of a given
 * preset data. parseData(presetData) is needed for that lookup, since it sets the preset data and
 * first inserts a history tag built from saved history. After parsing, during the Christmas event
 * period, Christmas presets move to the front of the All tag and tag indexes are reordered.
 */
package com.privodex.preset.music.tag;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.payment.inapp.InAppServiceEventPeriod;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.music.data.MusicHistoryData;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetGroup;
import com.privodex.preset.music.preset.MusicPresetItem;
import com.privodex.preset.parser.PresetJsonParser;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicTagParser extends PresetJsonParser<MusicTagData> implements PresetAdapter<MusicTagData> {

    /**
     * Preset data used to resolve preset names during a parse; it is set by parseData(presetData)
     * and cleared by parseData().
     */
    private MusicPresetData temporaryPresetData;
    /**
     * A single group that receives every tag, the history tag included, for the whole parse.
     */
    protected MusicTagGroup parsingGroup;
    protected MusicTagItem parsingTag;

    /**
     * Entries of "music-tag-list" from the list_input_stream option; stays null if the option is
     * absent, and getTagListObject needs it set. A read failure stops construction.
     */
    public List<Object> tagList;

    @SuppressWarnings("unchecked")
    public MusicTagParser(OptionMap options) {
        super(options);

        this.parsingGroup = new MusicTagGroup();

        // Registers this object as the callback target, so the attach and detach methods below run
        // during parsing.
        setAdapter(this);
        setDataClass(MusicTagData.class);

        if (options.containsKey("list_input_stream")) {
            try {
                String jsonString = getJsonString((InputStream) options.get("list_input_stream"));
                Map<String, Object> json = parseJsonString(jsonString);
                this.tagList = (ArrayList<Object>) json.get("music-tag-list");
            } catch (Exception e) {
                // A failure stops construction and carries the original cause.
                throw new IllegalArgumentException("Unable to read music tag list", e);
            }
        }

    }

    @Override
    public MusicTagData parseData() throws ParseException {
        MusicTagData rootData = super.parseData();
        // Cleared after parsing so no preset data is held between runs.
        this.temporaryPresetData = null;
        return rootData;
    }

    public MusicTagData parseData(MusicPresetData presetData) throws ParseException {
        this.temporaryPresetData = presetData;
        OptionMap tagOptionMap = new OptionMap();
        tagOptionMap.put("id", MusicTagItem.HISTORY_TAG_ID);
        tagOptionMap.put("index", 0);
        tagOptionMap.put("type", "style");
        tagOptionMap.put("name", "HISTORY");
        tagOptionMap.put("thumbnail", "sticker_list_history");
        // The history tag has a fixed id, index 0 and the name HISTORY, which isTagHistory matches
        // regardless of case.
        MusicTagHistoryItem tagHistoryItem = new MusicTagHistoryItem(tagOptionMap);
        List<MusicPresetItem> presetItems = new ArrayList<MusicPresetItem>();
        tagHistoryItem.setPresets(presetItems);

        MusicHistoryData historyData = tagHistoryItem.getHistoryData();
        if(historyData != null) {
            MusicPresetGroup musicPresetGroup = this.temporaryPresetData.getGlobalGroup();
            List<String> presetNames = historyData.getPresetNames();
            if(presetNames != null && presetNames.size() > 0) {
                // Copied so the tag's name list is separate from the list the history data
                // returned. An empty or null list leaves the tag with its initial empty names.
                ArrayList<String> mutablePresetNames = new ArrayList<String>(presetNames);
                tagHistoryItem.setPresetNames(mutablePresetNames);
            }
            ArrayList<MusicPresetItem> historyPresetItems = new ArrayList<MusicPresetItem>();
            for(String name : tagHistoryItem.getPresetNames()) {
                // Names with no preset in the global group are logged and skipped, so the history
                // tag may hold fewer presets than names.
                MusicPresetItem musicPresetItem = musicPresetGroup.getItem(name);
                if(musicPresetItem != null)
                    historyPresetItems.add(musicPresetItem);
                else
                    Log.logInfo("ERROR MUSIC PRESET ITEM IS NULL | KEY => " + name);
            }
            tagHistoryItem.setPresets(historyPresetItems);
        }

        // Unlike the other tags, this one is keyed by its id as a string rather than by its name.
        String tagKey = tagHistoryItem.getId() + "";
        this.parsingGroup.addItem(tagKey,tagHistoryItem);

        // Calls the base parse directly, so temporaryPresetData stays set after this returns.
        return super.parseData();
    }

    @Override
    public void attachChildElement(MusicTagData data, String elementName) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void attachChildAttributes(MusicTagData data, String elementName, OptionMap options) {

        // Each tag element is keyed by name, so a later tag with the same name shares that key in
        // the group.
        this.parsingTag = new MusicTagItem(options);
        this.parsingGroup.addItem(this.parsingTag.getName(), this.parsingTag);

        Map<String, Object> tagMap = getTagListObject(this.parsingTag.getId());

        List<MusicPresetItem> presetList = new ArrayList<MusicPresetItem>();

        // Without a matching tag-list entry, the tag gets no preset list here.
        if(tagMap != null) {
            List<String> presetNames = (List<String>) tagMap.get("preset-names");
            for(int index = 0; index < presetNames.size(); index++) {
                String name = presetNames.get(index);
                if(name != null) {
                    this.parsingTag.addPresetName(name);
                    MusicPresetItem musicPresetItem = this.temporaryPresetData.getGlobalGroup().getItem(name);
                    if (musicPresetItem != null) {
                        // Links the preset back to the tag, so each resolved preset knows the tags
                        // that list it.
                        musicPresetItem.addTag(this.parsingTag);
                        presetList.add(musicPresetItem);
                    } else
                        Log.logInfo("PRESET NAME: " + name + " IS NULL PRESET");
                } else
                    Log.logInfo("PRESET NAME IS NULL, INDEX: " + index);
            }
            this.parsingTag.setPresets(presetList);
        }

        // The first tag registers the shared group as global_group; detachChildElement later adds
        // the same group under the element name.
        if(data.getGroups().size() <= 0) {
            data.addGroup("global_group", this.parsingGroup);
        }

    }

    @Override
    public void attachChildValue(MusicTagData data, String elementName, String elementValue) {
    }

    @Override
    public void detachChildElement(MusicTagData data, String elementName) {
        data.addGroup(elementName, this.parsingGroup);
    }

    @SuppressWarnings("unchecked")
    public Map<String,Object> getTagListObject(int tagId) {
        // A linear scan that returns the first entry whose tag-id equals tagId; null entries are
        // skipped, and null is returned when none matches.
        for(int index = 0; index < this.tagList.size(); index++) {
            Map<String,Object> tagMap = (Map<String, Object>) this.tagList.get(index);
            if(tagMap != null) {
                int id = (Integer) tagMap.get("tag-id");
                if(tagId == id) {
                    return tagMap;
                }
            }
        }
        return null;
    }

    @Override
    protected void parseFinalized() throws ParseException {
        // Runs only during the Christmas event period; otherwise tags keep their parsed order and
        // contents.
        if(InAppServiceEventPeriod.checkEventPeriod() == InAppServiceEventPeriod.Type.CHRISTMAS) {
            MusicTagItem allTagItem = this.parsingGroup.getItem("All");
            MusicTagItem christmasTagItem = this.parsingGroup.getItem("Christmas");
            if(allTagItem != null && christmasTagItem != null) {
                List<MusicPresetItem> allPresetItems = allTagItem.getPresets();
                for(MusicPresetItem presetItem : christmasTagItem.getPresets()) {
                    // allPresetItems is a copy, so removals reach the All tag only through
                    // setPresets. With All a, b, c, d and Christmas c, x, the copy becomes a, b, d
                    // and then c, x, a, b, d.
                    allPresetItems.remove(presetItem);
                }

                if(christmasTagItem.getPresets().size() > 0) {
                    ArrayList<MusicPresetItem> mutablePresetItems = new ArrayList<MusicPresetItem>(christmasTagItem.getPresets());
                    mutablePresetItems.addAll(allPresetItems);
                    allTagItem.setPresets(mutablePresetItems);
                }
            }

            // Name matching here is case-sensitive. With All 0, Pop 1 and Christmas 5, the result
            // is All 0, Pop 2 and Christmas 1.
            for(MusicTagItem tagItem : this.parsingGroup.getItems()) {
                // Fix index to set Christmas first in the tag.
                if(tagItem.getName().contentEquals("Christmas")) {
                    tagItem.setIndex(1);
                } else if(!tagItem.getName().contentEquals("All")) {
                    tagItem.setIndex(tagItem.getIndex() + 1);
                }
                Log.logInfo("TAG @" + tagItem.getName() + " #" + tagItem.getIndex());
            }

        }
    }
}
