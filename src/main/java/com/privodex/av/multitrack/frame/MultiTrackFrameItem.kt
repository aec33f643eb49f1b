/*
 * Base for frame items: it holds an enabled flag, copies that flag in the copy constructor, and
 * gives subclasses empty initParsable and refreshEnabled hooks to override.
 */
package com.privodex.av.multitrack.frame

import com.privodex.av.multitrack.ObjectBase
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableInitMap
import com.privodex.lang.ParsableMap

open class MultiTrackFrameItem : ObjectBase, ParsableInitMap {

    // Enabled
    open var enabled: Boolean = false


    /* =========================== *
     *
     *          Override
     *
     * =========================== */

    constructor() {}
    constructor(item: MultiTrackFrameItem) : this() {

        this.enabled = item.enabled
    }

    constructor(dataOption: OptionMap) : this() {
        // Because initParsable is open, a subclass override runs here before that subclass's field
        // initializers.
        this.initParsable(ParsableMap.getMap(dataOption))
    }


    /* =========================== *
     *
     *          ParsableMap
     *
     * =========================== */

    override fun initParsable(parsableMap: ParsableMap) {

    }

    open fun refreshEnabled() {

    }
}
