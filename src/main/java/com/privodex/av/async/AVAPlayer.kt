/*
 * Holds three fixed frame intervals in seconds, for 60, 45 and 40 fps.
 */
package com.privodex.av.async

class AVAPlayer {

    private val HIGH_FRAME_UPDATE_TIME = 1.0 / 60.0;    // 60 fps
    private val NORMAL_FRAME_UPDATE_TIME = 1.0 / 45.0;  // 45 fps
    private val LOW_FRAME_UPDATE_TIME = 1.0 / 40.0;     // 40 fps
}
