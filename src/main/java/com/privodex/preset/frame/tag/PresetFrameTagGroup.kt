/*
 * Groups frame tags, reports itself as neither update-checked nor obtained, and ignores
 * attributes.
 */
package com.privodex.preset.frame.tag

import com.privodex.lang.OptionMap
import com.privodex.preset.PresetGroup

class PresetFrameTagGroup() : PresetGroup<PresetFrameTag>() {
    override fun isUpdatingChecked(): Boolean {
        return false
    }

    override fun isObtained(): Boolean {
        return false
    }

    override fun initAttributes(attributes: OptionMap) {
    }

    fun historyTag(): PresetFrameHistoryTag? {
        // as? yields null when the item is missing or of another type.
        return getItem("HISTORY") as? PresetFrameHistoryTag
    }

    fun allTag(): PresetFrameAllTag? {
        return getItem("ALL") as? PresetFrameAllTag
    }
}
