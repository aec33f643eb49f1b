/*
 * Converts shadow styles to and from "solid" and "soft". Any other string, including one that
 * differs only in case, becomes SOLID.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameShadowType {
    
    SOLID,
    SOFT;

    companion object {
        fun from(value: String): MultiTrackFrameShadowType {
            return when (value) {
                "solid" -> SOLID
                "soft" -> SOFT
                else -> SOLID
            }
        }
    }

    fun stringValue(): String {
        return when (this) {
            SOLID -> "solid"
            else -> "soft"
        }
    }

}
