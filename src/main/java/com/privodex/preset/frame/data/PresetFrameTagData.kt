/*
 * Holds frame tag groups and caches the instance that PresetStore returns for "frame-tag-data".
 * data() asks the store on each call until one is found, then returns the cached one.
 */
package com.privodex.preset.frame.data

import com.privodex.preset.PresetData
import com.privodex.preset.PresetStore
import com.privodex.preset.frame.tag.PresetFrameTagGroup

class PresetFrameTagData :
    PresetData<PresetFrameTagGroup>() {

    fun globalGroup(): PresetFrameTagGroup? {
        // The safe cast turns only a first group of another type into null; it does not guard an
        // empty list.
        return getGroups()[0] as? PresetFrameTagGroup
    }

    companion object {

        const val KEY = "frame-tag-data"

        @Volatile
        private var staticData: PresetFrameTagData? = null

        @JvmStatic
        fun data(): PresetFrameTagData? {
            if (staticData == null) {
                (PresetStore.store().getData(KEY) as? PresetFrameTagData)?.let {
                    staticData = it
                }
            }

            return staticData
        }

        @JvmStatic
        fun key(): String {
            return KEY
        }
    }
}
