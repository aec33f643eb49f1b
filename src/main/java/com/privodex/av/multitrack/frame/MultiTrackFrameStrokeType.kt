/*
 * Converts stroke styles to and from "line" and "dash". Any other string, including one that
 * differs only in case, becomes LINE.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameStrokeType {
    
    LINE,
    DASH;

    companion object {
        fun from(value: String): MultiTrackFrameStrokeType {
            return when (value) {
                "line" -> LINE
                "dash" -> DASH
                else -> LINE
            }
        }
    }

    fun stringValue(): String {
        return when (this) {
            LINE -> "line"
            else -> "dash"
        }
    }

}
