/*
 * Keeps a microsecond clock anchored to wall-clock time. sync records the current time shifted by
 * an offset, and the other methods measure against that anchor. Raw microsecond values are wrapped
 * in Time objects.
 */
package com.privodex.av.async.decoder.thread

import com.privodex.lang.time.Time

class AVADecoderSync {

    fun AVASync() {
        reset()
    }

    /**
     * Holds wall-clock milliseconds times 1000 at the last sync, plus that call's offset.
     */
    var systemTimeUs: Long  = 0

    fun sync(timeUs: Long) {
        systemTimeUs = System.currentTimeMillis() * 1000 + timeUs
    }

    fun reset() {
        this.sync(0)
    }

    fun nowTime(): Time {
        return Time(nowTimeUs(), Time.Type.U_MICRO)
    }

    /**
     * Returns elapsed microseconds since the anchor, minus its offset, in millisecond steps;
     * sync(0) followed by 1.5 s gives 1_500_000.
     */
    fun nowTimeUs(): Long {
        return System.currentTimeMillis() * 1000 - systemTimeUs
    }

    fun delayTime(timeUs: Long): Time {
        return Time(delayTimeUs(timeUs), Time.Type.U_MICRO)
    }

    fun delayTime(seconds: Double): Time {
        return Time(delayTimeUs(seconds), Time.Type.U_MICRO)
    }

    fun delayTime(time: Time): Time {
        return delayTime(time.getValue())
    }

    fun delayTimeUs(timeUs: Long): Long {
        return System.currentTimeMillis() * 1000 - systemTimeUs + timeUs
    }

    /**
     * Truncates seconds to microseconds, so 0.25 becomes 250_000.
     */
    fun delayTimeUs(seconds: Double): Long {
        return delayTimeUs((seconds * 1000000).toLong())
    }

    fun check(timeUs: Long): Time {
        return Time(systemTimeUs - System.currentTimeMillis() * 1000 - timeUs, Time.Type.U_MICRO)
    }

    fun check(time: Time): Time {
        return check(time.getValue())
    }
}
