/*
 * Adds a 3D transform and a list of keyframe animations to a frame item. The copy constructor
 * builds a new Transform3D from the source's transform and a new keyframe list. Map parsing does
 * nothing here, so subclasses must read these fields themselves.
 */
package com.privodex.av.multitrack.frame

import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.lang.transform.Transform3DAnimation

open class MultiTrackFrameTransformItem : MultiTrackFrameItem {

    // Transform
    open var transform3D: Transform3D = Transform3D.identity()

    // KeyFrame
    open var keyFrames: MutableList<Transform3DAnimation> = mutableListOf()


    /* =========================== *
     *
     *          Override
     *
     * =========================== */

    constructor() {}
    constructor(transformItem: MultiTrackFrameTransformItem) : super(transformItem) {

        this.transform3D = Transform3D(transformItem.transform3D)
        // toMutableList gives this item its own list, so adding or removing keyframes leaves the
        // source list alone. The Transform3DAnimation elements themselves are shared.
        this.keyFrames = transformItem.keyFrames.toMutableList()
    }

    constructor(dataOption:OptionMap) : this() {
        this.initParsable(ParsableMap.getMap(dataOption))
    }


    /* =========================== *
     *
     *          ParsableMap
     *
     * =========================== */

    override fun initParsable(parsableMap: ParsableMap) {

    }
}
