/*
 * An item model that extends HomeContentItem with icon, title, badge and pressed-colour settings
 * taken from an OptionMap. Each constructor hands its basic fields to the parent and then runs
 * initOptionMap. That method copies a key only when the stored value has the expected type.
 * Otherwise it uses a companion default, an empty value, or the declared initial value. The sizes
 * and margins are plain numbers that the button later converts through GlobalResource.
 */
package com.privodex.Moldiv.main.home.content.button

import android.graphics.Color
import com.privodex.GlobalResource
import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap

/**
 * Home new project item.
 */
open class HomeContentColorItem : HomeContentItem {

    var iconImageName: String = ""
    var iconImageSize: AGSizeF = AGSizeF()
    var iconImageTopMargin: Float = 0f
    var title = ""
    var fontType = "regular_500"
    var fontSize: Float = 0f
    var titleBottomMargin: Float = 0f
    var titleColor: Color? = null
    var badgeImageName: String? = null
    var badgeImageSize: AGSizeF = AGSizeF()

    companion object {

        // Defaults used when the map has no valid entry: a 28 by 28 icon, and 56 for both the icon
        // top margin and the title bottom margin.
        fun defaultIconImageSize(): AGSizeF {
            return AGSizeF(28f, 28f)
        }

        fun defaultIconTopMargin(): Float {
            return 56f
        }

        fun defaultTitleBottomMargin(): Float {
            return 56f
        }
    }

    constructor(optionMap: OptionMap) : super(optionMap) {
        initOptionMap(optionMap)
    }

    constructor(name: String, commandName: String, color: Color?, optionMap: OptionMap) : super(name, commandName, color) {
        initOptionMap(optionMap)
    }

    constructor(name: String, commandName: String, leftMargin: Float, cornerRadius: Float, color: Color?, optionMap: OptionMap) : super(name, commandName, color, leftMargin, cornerRadius) {
        initOptionMap(optionMap)
    }

    private fun initOptionMap(optionMap: OptionMap) {
        iconImageName = optionMap.getString("icon_name")

        // A value of the wrong type, such as an Int stored under "icon_size", is treated as absent
        // and the default is used.
        iconImageSize = if (optionMap.get("icon_size") is AGSizeF) {
            optionMap.get("icon_size") as AGSizeF
        } else {
            defaultIconImageSize()
        }

        iconImageTopMargin = if (optionMap.get("icon_top_margin") is Float) {
            optionMap.get("icon_top_margin") as Float
        } else {
            defaultIconTopMargin()
        }

        titleBottomMargin = if (optionMap.get("title_bottom_margin") is Float) {
            optionMap.get("title_bottom_margin") as Float
        } else {
            defaultTitleBottomMargin()
        }

        // The stored string is passed to GlobalResource.getString rather than shown directly.
        title = if (optionMap.get("title") is String) {
            GlobalResource.getString(optionMap.get("title") as String)
        } else {
            ""
        }

        // If this key is absent, fontSize stays 0, which the button turns into 14.
        if (optionMap.get("font_size") is Float) {
            fontSize = optionMap.get("font_size") as Float
        }

        if (optionMap.get("font_type") is String) {
            fontType = optionMap.get("font_type") as String
        }

        // This overwrites the size field inherited from the parent only when a valid size is
        // given.
        if (optionMap.get("size") is AGSizeF) {
            size = optionMap.get("size") as AGSizeF
        }

        if (optionMap.get("title_color") is Color) {
            titleColor = optionMap.get("title_color") as Color
        }

        if (optionMap.get("badge_image_name") is String) {
            badgeImageName = optionMap.get("badge_image_name") as String
        }

        if (optionMap.get("badge_image_size") is AGSizeF) {
            badgeImageSize = optionMap.get("badge_image_size") as AGSizeF
        }

        // Unlike the other optional keys, a missing focused colour sets the field to null,
        // replacing any value the parent constructor set.
        focusedColor = if (optionMap.get("focused_color") is Color) {
            optionMap.get("focused_color") as Color
        } else {
            null
        }
    }
}
