/*
 * Maps five frame sub types to and from camelCase keys through toString and init, which invert
 * each other. Unknown text becomes BASIC.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameSubType {
    
    BASIC,
    COLOR,
    COLOR_BLEND,
    ALPHA_COLOR,
    MASK;

    /**
     * Because toString is overridden, string templates and logging print the key rather than the
     * constant name, for example COLOR_BLEND prints "colorBlend".
     */
    override fun toString(): String {
        return when (this) {
            COLOR -> "color"
            COLOR_BLEND -> "colorBlend"
            ALPHA_COLOR -> "alphaColor"
            MASK -> "mask"
            else -> "basic"
        }
    }

    companion object {
        fun init(string: String): MultiTrackFrameSubType {
            return when (string) {
                "color" -> COLOR
                "colorBlend" -> COLOR_BLEND
                "alphaColor" -> ALPHA_COLOR
                "mask" -> MASK
                else -> BASIC
            }
        }
    }
}
