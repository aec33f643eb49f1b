/*
 * Holds one banner's display data, read from an OptionMap under the same keys that bannerOptionMap
 * writes.
 */
package com.privodex.Moldiv.main.home.content.top

import android.graphics.Color
import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap

class HomeTopBannerItem() {

    var bannerName = ""
    var bannerIndex = 0
    var imageName = ""
    var textImageName = ""
    var textImageSize = AGSizeF()
    var tryBackgroundColor = Color()
    var tryTextColor = Color()

    constructor(optionMap: OptionMap) : this() {
        initOptionMap(optionMap)
    }

    fun initOptionMap(optionMap: OptionMap) {
        bannerName = optionMap.getString("banner_name")
        bannerIndex = optionMap.getInt("banner_index")
        imageName = optionMap.getString("image_name")
        textImageName = optionMap.getString("text_image_name")

        // The size and the colors are copied only when the stored value has the expected type;
        // otherwise the defaults from the property initialisers remain.
        val size = optionMap.get("text_image_size")
        if (size is AGSizeF) {
            textImageSize = size
        }

        val tryBackgroundColor = optionMap.get("try_background_color")
        if (tryBackgroundColor is Color) {
            this.tryBackgroundColor = tryBackgroundColor
        }

        val tryTextColor = optionMap.get("try_text_color")
        if (tryTextColor is Color) {
            this.tryTextColor = tryTextColor
        }
    }
}
