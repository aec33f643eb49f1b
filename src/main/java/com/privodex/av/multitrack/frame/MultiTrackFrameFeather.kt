/*
 * Describes a feather edge effect as a shape type plus a strength, and keeps the inherited enabled
 * flag true only when strength is above zero. A feather is built from defaults, copied from
 * another feather, or parsed from an option map. The strength setter and the end of parsing both
 * recompute enabled, and parsableDescription writes both values back as a feather element.
 */
package com.privodex.av.multitrack.frame

import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap

class MultiTrackFrameFeather : MultiTrackFrameItem, Cloneable {

    // Feather Type
    var type: MultiTrackFrameFeatherType = MultiTrackFrameFeatherType.CIRCLE

    // Feather Strength
    var strength: Float = 0.0f
        set(value) {
            field = value
            refreshEnabled()
        }


    /* =========================== *
     *
     *          Override
     *
     * =========================== */

    constructor() {}
    constructor(feather: MultiTrackFrameFeather) : super(feather) {

        strength = feather.strength
        type = feather.type
    }

    /**
     * Delegates to the no-argument base constructor, not the map one, so parsing runs once, after
     * this class's field defaults are set.
     */
    constructor(dataOption: OptionMap) {
        this.initParsable(ParsableMap.getMap(dataOption))
    }

    override fun clone(): Any {
        return MultiTrackFrameFeather(this)
    }


    /* =========================== *
     *
     *          ParsableMap
     *
     * =========================== */

    override fun initParsable(parsableMap: ParsableMap) {

        parsableMap.takeIf { it.containsKey("type") }?.let {
            (it["type"] as? String)?.let {
                type = MultiTrackFrameFeatherType.fromString(it)
            }
        }

        parsableMap.takeIf { it.containsKey("strength") }?.let {
            (it["strength"] as? String)?.let {
                // A string that is not a number makes toFloat throw NumberFormatException out of
                // parsing.
                strength = it.toFloat()
            }
        }

        refreshEnabled()
    }

    fun parsableDescription(): String {

        return "<feather type='${type.stringValue()}' strength='${strength}' />"
    }

    override fun refreshEnabled() {

        // For example, a strength of 0.0 or -0.5 disables the feather, and 0.3 enables it.
        enabled = strength > 0
    }
}
