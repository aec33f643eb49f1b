/*
 * Frame preset group that reads no attributes from its options and always reports itself as
 * neither updating-checked nor obtained.
 */
package com.privodex.preset.frame.group

import com.privodex.lang.OptionMap
import com.privodex.preset.PresetGroup
import com.privodex.preset.frame.item.PresetFrameItem

class PresetFrameGroup :
    PresetGroup<PresetFrameItem>() {

    override fun initAttributes(attributes: OptionMap?) {
    }

    override fun isUpdatingChecked(): Boolean {
        return false
    }

    override fun isObtained(): Boolean {
        return false
    }
}
