/*
 * Enumerates the frame color modes and parses them from text keys.
 */
package com.privodex.preset.frame.item

enum class PresetFrameColorType() {

    NONE,
    COLOR,
    HUE,
    FEATHER;

    companion object {
        fun from(value: String): PresetFrameColorType {
            return when (value) {
                "color" -> {
                    COLOR
                }
                "hue" -> {
                    HUE
                }
                "feather" -> {
                    FEATHER
                }
                else -> {
                    NONE
                }
            }
        }
    }

}
