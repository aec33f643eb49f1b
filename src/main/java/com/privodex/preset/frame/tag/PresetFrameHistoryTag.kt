/*
 * Keeps a most-recent-first list of up to 100 frame presets and indexes them by name for
 * membership checks. Each added name is mirrored into history data, which is parsed when the tag
 * is built.
 */
package com.privodex.preset.frame.tag

import com.privodex.lang.OptionMap
import com.privodex.preset.frame.data.PresetFrameHistoryData
import com.privodex.preset.frame.item.PresetFrameItem

class PresetFrameHistoryTag(optionMap: OptionMap) : PresetFrameTag(optionMap) {

    private var presetItemHashMap = HashMap<String, PresetFrameItem>()

    private var historyData: PresetFrameHistoryData? = null

    init {
        historyData = PresetFrameHistoryData.parse()
    }

    fun historyData(): PresetFrameHistoryData? {
        return this.historyData
    }

    fun presetNames(): MutableList<String> {
        return presetNames
    }

    /**
     * Replaces the list and indexes each item under its name, so later containsItem calls find
     * them.
     */
    fun presets(presets: MutableList<PresetFrameItem>) {
        super.presets = presets
        presets.forEach { presetItem ->
            if (presetItem != null) {
                presetItemHashMap[presetItem.name.toString()] = presetItem
            } else {
                println("ERROR SET STICKER PRESETS | PRESET IS NULL")
            }
        }
    }

    override fun addPresetItem(presetItem: PresetFrameItem) {
        // A name already present is removed first, so the item moves to the front instead of
        // appearing twice.
        if (containsItem(presetItem)) {
            removePresetItem(presetItem)
        }
        // A null name skips insertion, although any earlier removal has already happened.
        presetItem.name?.let {

            // History keeps at most 100 entries; the oldest one is dropped.
            if (presets.size == 100) {
                // New entries go to index 0, so index 99 is the oldest, and the history data drops
                // its last entry in step.
                historyData?.removeLast()
                removePresetItem(presets.get(99))
            }

            // A re-added name is moved, not listed twice.
            presetNames.remove(it)
            addPresetName(it)
            presets.add(0, presetItem)
            presetItemHashMap.set(it, presetItem)
        }
    }

    /**
     * Names are written both to the tag's own list and to the history data.
     */
    override fun addPresetName(name: String) {
        super.addPresetName(name)
        historyData?.addPresetName(name)
    }

    fun removePresetItem(presetItem: PresetFrameItem) {
        for (s in presets) {
            if (s.name == presetItem.name) {
                presets.remove(presetItem)
                break
            }
        }
        // The index entry is dropped by name even when no list element matched.
        presetItemHashMap.remove(presetItem.name)
    }

    /**
     * Checks by name through the index, not by object equality.
     */
    fun containsItem(presetItem: PresetFrameItem): Boolean =
        presetItemHashMap.containsKey(presetItem.name)
}
