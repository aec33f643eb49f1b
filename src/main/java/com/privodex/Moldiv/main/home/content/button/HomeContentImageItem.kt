/*
 * Describes a button whose image comes from a content URI or a bundled asset name. Each
 * constructor first runs HomeContentColorItem's constructor, then reads the optional "image_name"
 * and "uri" entries. It keeps the whole option map, and the button later reads the "info" entry
 * from it.
 */
package com.privodex.Moldiv.main.home.content.button

import android.graphics.Color
import android.net.Uri

import com.privodex.lang.OptionMap

class HomeContentImageItem: HomeContentColorItem {

    var uri: Uri? = null
    var imageName: String = ""
    var optionMap: OptionMap? = null

    constructor(optionMap: OptionMap): super(optionMap) {
        initOptionMapExtra(optionMap)
    }

    constructor(
        name: String,
        commandName: String,
        leftMargin: Float,
        cornerRadius: Float,
        color: Color?,
        optionMap: OptionMap
    ): super(name, commandName, leftMargin, cornerRadius, color, optionMap) {
        initOptionMapExtra(optionMap)
    }

    constructor(
        name: String,
        commandName: String,
        color: Color?,
        optionMap: OptionMap
    ): super(name, commandName, color, optionMap) {
        initOptionMapExtra(optionMap)
    }

    /**
     * An entry that is missing or of the wrong type is skipped, leaving imageName empty or uri
     * null.
     */
    private fun initOptionMapExtra(optionMap: OptionMap) {
        (optionMap.get("image_name") as? String)?.let {
            imageName = it
        }

        (optionMap.get("uri") as? Uri)?.let {
            uri = it
        }

        this.optionMap = optionMap
    }
}
