/*
 * Holds the frame preset groups and caches the instance that PresetStore returns for KEY. data()
 * asks the store again on each call until it finds one, then keeps returning the cached instance.
 */
package com.privodex.preset.frame.data

import com.privodex.preset.PresetData
import com.privodex.preset.PresetStore
import com.privodex.preset.frame.group.PresetFrameGroup

class PresetFrameData :
    PresetData<PresetFrameGroup>() {

    fun globalGroup(): PresetFrameGroup {
        // first() throws when there are no groups, so this needs loaded data.
        return getGroups().first()
    }

    companion object {

        const val KEY = "PresetFrameData"

        @Volatile
        private var staticData: PresetFrameData? = null

        @JvmStatic
        fun data(): PresetFrameData? {
            if (staticData == null) {
                (PresetStore.store().getData(KEY) as? PresetFrameData)?.let {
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
