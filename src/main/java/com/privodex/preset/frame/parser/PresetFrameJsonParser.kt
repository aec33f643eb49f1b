/*
 * Parses frame presets: each child element's attributes become a PresetFrameItem, and all of them
 * are collected into one shared group that is registered on the parsed data as its global group.
 * When the options hold a nested "tag" map, a PresetFrameTagJsonParser is built up front. After
 * the frame data is parsed, that tag parser is given the data so tags can resolve preset names
 * against it. storePresetData then publishes the results to PresetStore, so it should follow
 * parseData.
 */
package com.privodex.preset.frame.parser

import com.privodex.lang.OptionMap
import com.privodex.preset.PresetAdapter
import com.privodex.preset.PresetStore
import com.privodex.preset.frame.data.PresetFrameData
import com.privodex.preset.frame.data.PresetFrameTagData
import com.privodex.preset.frame.group.PresetFrameGroup
import com.privodex.preset.frame.item.PresetFrameItem
import com.privodex.preset.parser.PresetJsonParser

import java.text.ParseException

class PresetFrameJsonParser(optionMap: OptionMap) : PresetJsonParser<PresetFrameData>(optionMap), PresetAdapter<PresetFrameData> {

    lateinit var parsingTagData: PresetFrameTagData
    var parsingData: PresetFrameData
    var parsingGroup: PresetFrameGroup

    /**
     * Stays null when there is no "tag" option or when building the tag parser throws; parseData
     * then skips tag parsing.
     */
    private var tagJsonParser: PresetFrameTagJsonParser? = null

    init {

        parsingData = PresetFrameData()
        parsingGroup = PresetFrameGroup()

        setAdapter(this)
        setDataClass(PresetFrameData::class.java)

        if (optionMap.containsKey("tag")) {
            try {
                tagJsonParser = PresetFrameTagJsonParser(optionMap["tag"] as OptionMap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun attachChildAttributes(data: PresetFrameData?, name: String?, attributes: OptionMap?) {

        // Create preset item.
        var item = PresetFrameItem(attributes)
        item.group = parsingGroup
        parsingGroup.addItem(item.name, item)

        // Add to global group if not exist group.
        if (data != null && data.getGroups().count() <= 0) {
            data.addGroup("global_group", parsingGroup)
        }

    }

    override fun attachChildValue(data: PresetFrameData?, name: String?, value: String?) {}
    override fun attachChildElement(data: PresetFrameData, name: String) {}
    override fun detachChildElement(data: PresetFrameData?, name: String?) {}

    @Throws(ParseException::class)
    override fun parseData(): PresetFrameData {
        // The parent parse drives the attach callbacks above, filling parsingGroup before the tag
        // parser reads the result.
        parsingData = super.parseData()

        tagJsonParser?.let {
            parsingTagData = it.parseData(parsingData)
        }

        return parsingData
    }

    fun storePresetData() {
        PresetStore.store().putData("PresetFrameData", parsingData)
        // Tag data is stored only when parseData ran with a tag parser present; otherwise the
        // lateinit parsingTagData is left unset.
        if (::parsingTagData.isInitialized) PresetStore.store().putData("frame-tag-data", parsingTagData)
    }

}
