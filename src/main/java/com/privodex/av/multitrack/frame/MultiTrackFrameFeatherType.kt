/*
 * Converts frame feather shapes to and from lowercase snake_case keys, so stringValue output read
 * back through fromString returns the same constant.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameFeatherType {
    
    CIRCLE,
    NORMAL_SQUARE,
    ROUND_SQUARE;

    companion object {
        /**
         * Matching is case-sensitive, and any unrecognised text, including "Circle", becomes
         * ROUND_SQUARE.
         */
        fun fromString(value: String): MultiTrackFrameFeatherType {
            return when (value) {
                "circle" -> CIRCLE
                "normal_square" -> NORMAL_SQUARE
                else -> ROUND_SQUARE
            }
        }
    }

    fun stringValue(): String {
        return when (this) {
            CIRCLE -> "circle"
            NORMAL_SQUARE -> "normal_square"
            ROUND_SQUARE -> "round_square"
        }
    }

}
