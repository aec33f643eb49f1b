/*
 * Base frame tag that holds a list of preset items and their names. Subclasses change how items
 * are added and which list counts as natural.
 */
package com.privodex.preset.frame.tag

import com.privodex.lang.OptionMap
import com.privodex.preset.PresetTagItem
import com.privodex.preset.frame.item.PresetFrameItem

open class PresetFrameTag(optionMap: OptionMap)
    : PresetTagItem(optionMap) {

    /**
     * Reading these before initAttributes assigns them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presets: MutableList<PresetFrameItem>
    lateinit var presetNames: MutableList<String>

    lateinit var thumbnailName: String

    fun debugLog() {
        println("JBTEST ==============================")
        println("JBTEST NAME: " + this.name + " ID: " + this.id + " TYPE: " + this.mType + " INDEX: " + this.mIndex)
        println("JBTEST PRESET NAMES COUNT: " + this.presetNames.size)
    }

    override fun initAttributes(attributes: OptionMap) {

        // Set before the super call, so the lists already exist while the parent initialization
        // runs.
        this.presets = mutableListOf()
        this.presetNames = mutableListOf()
        this.thumbnailName = ""

        super.initAttributes(attributes)
    }

    open fun addPresetName(presetName: String) {
        presetNames.add(presetName)
    }

    open fun addPresetItem(preset: PresetFrameItem) {
        presets.add(preset)
    }

    open fun naturalPresets(): MutableList<PresetFrameItem> {
        return presets
    }

    open fun isNone(): Boolean {
        // The names NONE and HISTORY mark special tags, and the group looks HISTORY up the same
        // way.
        return name == "NONE"
    }

    open fun isHistory(): Boolean {
        return name == "HISTORY"
    }
}
