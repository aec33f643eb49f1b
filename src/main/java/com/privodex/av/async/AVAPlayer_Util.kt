/*
 * Extension on AVAPlayer mapping a playback Time to an index; it returns 0.
 */
package com.privodex.av.async

import com.privodex.lang.time.Time

fun AVAPlayer.findItemMainIndex(positionTime: Time) : Int {
    return 0
}
