/*
 * Sorts each added preset into a free or premium list and also keeps it in the base list. Once
 * presetShuffled has run, its natural presets are the shuffled ordering.
 */
package com.privodex.preset.frame.tag

import com.privodex.lang.OptionMap
import com.privodex.preset.frame.item.PresetFrameItem

class PresetFrameAllTag(optionMap: OptionMap) : PresetFrameTag(optionMap) {

    var freePresets: MutableList<PresetFrameItem> = mutableListOf()
    var premiumPresets: MutableList<PresetFrameItem> = mutableListOf()
    var nowPresets: MutableList<PresetFrameItem> = mutableListOf()

    override fun addPresetItem(preset: PresetFrameItem) {
        // Split is decided by isPremium, and the super call still appends every preset to the
        // shared presets list.
        if (preset.isPremium()) premiumPresets.add(preset) else freePresets.add(preset)
        super.addPresetItem(preset)
    }

    override fun naturalPresets(): MutableList<PresetFrameItem> {
        // Stays empty until presetShuffled assigns a list.
        return this.nowPresets
    }

    // Eight shuffled free presets go first, the remaining free ones are shuffled together with the premium ones.
    fun presetShuffled() {
        val freeShuffled: List<PresetFrameItem> = freePresets.shuffled()

        // Needs at least eight free presets or subList throws; with 20 free and 5 premium, 8 lead
        // and 17 follow in mixed order.
        val preloads: List<PresetFrameItem> = freeShuffled.subList(0, 8)
        val freeFollower = freeShuffled.subList(8, freeShuffled.size)
        val follower: MutableList<PresetFrameItem> = (freeFollower + premiumPresets).shuffled().toMutableList()
        val all: MutableList<PresetFrameItem> = (preloads + follower).toMutableList()
        nowPresets = all
    }
}
