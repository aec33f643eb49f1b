/*
 * Provides frame sizing helpers on the companion: a fixed 960×960 default size, five standard
 * aspect ratios, and a standard size for a clip taken from GlobalFeature.
 */
package com.privodex.av.multitrack.frame

import com.privodex.GlobalFeature
import com.privodex.ag.geometry.AGRatio
import com.privodex.ag.geometry.AGSizeF
import com.privodex.av.multitrack.Clip

/**
 * Return default size.
 */

fun MultiTrackFrame.Companion.defaultSize(): AGSizeF {
    return AGSizeF(960f, 960f)
}

fun MultiTrackFrame.Companion.standardRatios(): List<AGRatio> {
    return mutableListOf(
            AGRatio(1, 1),
            AGRatio(16, 9),
            AGRatio(9, 16),
            AGRatio(4, 5),
            AGRatio(4, 3)
    )
}

/**
 * Return standard size (require to add-on size)
 */
fun MultiTrackFrame.Companion.standardSize(clip: Clip): AGSizeF {
    val standardVideoLength = GlobalFeature.getStandardVideoLength()
    // The scaled add-on size for the clip's natural size and current size is limited by the
    // standard video length.
    return AGSizeF.getLimitedSize(GlobalFeature.getStandardAddonVideoScaledSize(clip.naturalSize, clip.size), standardVideoLength.toFloat())
}
