/*
 * Holds the basic settings of a home content button: name, command, size, margin, corner radius,
 * colors and badge flag. The map constructor reads these under fixed keys. The three-argument
 * constructor applies the defaults of 8 for margin and 6 for radius, and the five-argument one
 * takes both values as given.
 */
package com.privodex.Moldiv.main.home.content.button

import android.graphics.Color

import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap

open class HomeContentItem {

    companion object {
        fun defaultLeftMargin(): Float {
            return 8f
        }

        fun defaultCornerRadius(): Float {
            return 6f
        }
    }

    var name: String = ""
    var commandName: String = ""

    /**
     * None of the constructors set size, focusedColor or badge, so they keep these defaults until
     * set elsewhere.
     */
    var size: AGSizeF = AGSizeF()

    var leftMargin: Float = 0f
    var cornerRadius: Float? = null

    var color: Color? = null
    var focusedColor: Color? = null

    var badge: Boolean = false


    constructor(optionMap: OptionMap) {
        name = optionMap.getString("name")
        commandName = optionMap.getString("command_name")

        leftMargin = optionMap.getFloat("left_margin")
        cornerRadius = optionMap.getFloat("corner_radius")

        // The color is null when the entry is missing or is not a Color.
        color = optionMap.get("color") as? Color
    }

    constructor(name: String, commandName: String, color: Color?) {
        this.name = name
        this.commandName = commandName

        this.color = color

        this.leftMargin = defaultLeftMargin()
        this.cornerRadius = defaultCornerRadius()
    }

    constructor(name: String, commandName: String, color: Color?, leftMargin: Float, cornerRadius: Float) {
        this.name = name
        this.commandName = commandName

        this.color = color

        this.leftMargin = leftMargin
        this.cornerRadius = cornerRadius
    }

}
