/*
 * Parses frame tags and links each tag to the frame preset items it names. parseData(presetData)
 * is the entry point for tag parsing: it keeps the frame data for lookups, seeds the built-in
 * NONE, ALL and HISTORY tags, then runs the parent parse, which calls attachChildAttributes once
 * per tag. Each tag's preset names come from a separate list, read at construction from the
 * "list_input_stream" option and matched by tag id. Resolved items are collected on the tag and
 * also on the ALL tag, which parseFinalized shuffles at the end.
 */
package com.privodex.preset.frame.parser

import com.privodex.lang.Log
import com.privodex.lang.OptionMap
import com.privodex.preset.PresetAdapter
import com.privodex.preset.frame.data.PresetFrameData
import com.privodex.preset.frame.data.PresetFrameTagData
import com.privodex.preset.frame.item.PresetFrameItem
import com.privodex.preset.frame.tag.PresetFrameAllTag
import com.privodex.preset.frame.tag.PresetFrameHistoryTag
import com.privodex.preset.frame.tag.PresetFrameTag
import com.privodex.preset.frame.tag.PresetFrameTagGroup
import com.privodex.preset.parser.PresetJsonParser

import java.io.InputStream
import java.text.ParseException

class PresetFrameTagJsonParser(optionMap: OptionMap) : PresetJsonParser<PresetFrameTagData>(optionMap), PresetAdapter<PresetFrameTagData> {

    private var parsingTagGroup: PresetFrameTagGroup
    private lateinit var parsingTag: PresetFrameTag
    private var temporaryPresetData: PresetFrameData? = null
    /**
     * Assigned only when the list_input_stream option is present and reading it succeeds;
     * getTagListObject reads it unconditionally.
     */
    private lateinit var tagList: List<*>

    init {

        parsingTagGroup = PresetFrameTagGroup()

        setAdapter(this)
        setDataClass(PresetFrameTagData::class.java)

        if (optionMap.containsKey("list_input_stream")) {
            try {
                val inputStream = optionMap["list_input_stream"] as InputStream
                val jsonString = getJsonString(inputStream)
                val jsonTagMap = parseJsonString(jsonString)

                // Expects a top-level "frame-tags" array whose entries are maps carrying "tag-id"
                // and "preset-names".
                tagList = jsonTagMap["frame-tags"] as MutableList<*>
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun attachChildAttributes(data: PresetFrameTagData, name: String, attributes: OptionMap) {

        parsingTag = PresetFrameTag(attributes)
        // Parsed tags share one group keyed by name, alongside the built-in tags added in
        // parseData.
        parsingTagGroup.addItem(parsingTag.getName(), parsingTag)

        val tagListObject = getTagListObject(parsingTag.getId())

        val itemList = mutableListOf<PresetFrameItem>()

        // The ALL tag is added before parsing starts, so every tag's resolved items also
        // accumulate on it.
        val allTag = parsingTagGroup.allTag()
        if (tagListObject !== null) {

            val presetNameList = tagListObject["preset-names"] as List<*>

            var i = 0
            val length = presetNameList.size
            while (i < length) {
                val presetName = presetNameList[i] as String

                parsingTag.addPresetName(presetName)

                // temporaryPresetData is set only by parseData(presetData), so this lookup depends
                // on that entry point. Names missing from the global group are logged and left out
                // of presets, though the tag still records the name.
                val globalItem = temporaryPresetData!!.globalGroup().getItem(presetName)
                if (globalItem !== null) {
                    itemList.add(globalItem)
                    allTag?.addPresetItem(globalItem)
                } else {
                    Log.logInfo("PRESET NAME: " + presetName + " IS NULL PRESET")
                }

                i++
            }
            parsingTag.presets = itemList
        }

        // Add to global group if not exist group.
        if (data.getGroups().count() <= 0) {
            data.addGroup("global_group", parsingTagGroup)
        }

    }

    override fun attachChildElement(data: PresetFrameTagData?, name: String?) {}

    override fun attachChildElement(name: String?) {
        super.attachChildElement(name)
    }

    override fun attachChildValue(data: PresetFrameTagData?, name: String?, value: String?) {}
    override fun detachChildElement(data: PresetFrameTagData?, name: String?) {}

    /**
     * Linear scan that returns the first map whose "tag-id" equals identifier, or null; entries
     * that are not maps, or have no tag-id, are skipped. For example, with entries whose tag-id is
     * 3 and 7, identifier 7 returns the second map.
     */
    fun getTagListObject(identifier: Int): Map<String, Any>? {
        var i = 0
        val length = tagList.size
        while (i < length) {

            val tagMap = tagList[i] as? Map<String, Any>
            if (tagMap != null) {

                val tagIdentifer = tagMap["tag-id"] as Int?

                if (tagIdentifer != null && identifier == tagIdentifer) {
                    return tagMap
                }
            }

            i++
        }

        return null
    }

    @Throws(ParseException::class)
    override fun parseData(): PresetFrameTagData {
        val data = super.parseData()
        // Clears the frame-data reference after a plain parse.
        temporaryPresetData = null
        return data
    }

    @Throws(ParseException::class)
    fun parseData(presetData: PresetFrameData): PresetFrameTagData {
        temporaryPresetData = presetData
        val group = presetData.globalGroup()

        // --- Add none tag. --- //
        val none = OptionMap()
        none["id"] = 100000
        none["index"] = 0
        none["type"] = "function"
        none["name"] = "NONE"
        none["language-key"] = "general_none"

        val noneTag = PresetFrameTag(none)
        parsingTagGroup.addItem(noneTag.getName(), noneTag)

        // --- Add all tag. --- //
        val all = OptionMap()
        all["id"] = 99999
        all["index"] = 1
        all["type"] = "theme"
        all["name"] = "ALL"
        all["language-key"] = "general_all"

        // parsingTag starts as the ALL tag; each parsed tag then replaces it.
        parsingTag = PresetFrameAllTag(all)
        parsingTagGroup.addItem(parsingTag.getName(), parsingTag)

        // --- Add history tag. --- //
        val history = OptionMap()
        history["id"] = 99997
        history["index"] = 2
        history["type"] = "theme"
        history["name"] = "HISTORY"

        val historyTag = PresetFrameHistoryTag(history)
        parsingTagGroup.addItem(historyTag.getName(), historyTag)

        // Stored history names replace the tag's own list only when non-empty; the item list is
        // rebuilt whenever history output exists.
        val output = historyTag.historyData()

        var storePresetNames: List<String>? = null
        if (output != null) {
            storePresetNames = output.getPresetNames()
        }
        if (output != null) {
            if (storePresetNames != null && storePresetNames.count() > 0) {
                historyTag.presetNames = storePresetNames as MutableList<String>
            }

            val _presetList = mutableListOf<PresetFrameItem>()
            for (name in historyTag.presetNames()) {
                val item = group.getItem(name)
                // History names that no longer resolve in the global group are skipped.
                if (item != null) {
                    _presetList.add(item)
                }
            }

            historyTag.presets(_presetList)
        }

        // Calls the parent parse directly rather than the override above, so temporaryPresetData
        // remains set after this returns.
        return super.parseData()
    }

    override fun parseFinalized() {
        // Runs after parsing, when the ALL tag holds every resolved item.
        val _parsingTag = parsingTagGroup.allTag()
        _parsingTag?.presetShuffled()
    }
}
