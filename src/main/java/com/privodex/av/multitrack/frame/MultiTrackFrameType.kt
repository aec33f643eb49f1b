/*
 * Classifies a track frame as none, frame or mask. It offers checks for the two non-NONE kinds and
 * lowercase string conversion in which unknown text becomes NONE.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameType {
    
    NONE,
    FRAME,
    MASK;

    fun isFrame(): Boolean {
        return this == FRAME
    }

    fun isMask(): Boolean {
        return this == MASK
    }
    
    /**
     * Overriding toString makes "$type" produce "frame" rather than "FRAME".
     */
    override fun toString(): String {
        return when (this) {
            FRAME -> "frame"
            MASK -> "mask"
            else -> "none"
        }
    }
    
    companion object {
        fun init(string: String): MultiTrackFrameType {
            return when (string) {
                "frame" -> FRAME
                "mask" -> MASK
                else -> NONE
            }
        }
    }
}
