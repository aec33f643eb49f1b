/*
 * Nine-patch fill modes, encoded as 0 and 1 by asInt and decoded back by init(Int).
 */
package com.privodex.ui.drawable

enum class NinePatchType {
    TILE,
    STRETCH;

    fun asInt(): Int {
        return when (this) {
            TILE -> 0
            STRETCH -> 1
        }
    }

    companion object {
        fun init(i:Int): NinePatchType {
            // Any int other than 1, like any string other than "stretch" below, falls back to
            // TILE.
            return if(i == 1) STRETCH else TILE
        }

        fun init(string: String): NinePatchType {
            return if(string == "stretch") STRETCH else TILE
        }

    }
}
