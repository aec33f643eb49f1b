/*
 * Holds one mutable decoder command: a target state, a position in microseconds and a counter,
 * built through the companion factories and then updated in place.
 */
package com.privodex.av.async.decoder

import com.privodex.lang.time.Time

class AVADecoderCommand {

    var index = 0
    var timeUs = 0L // sec * 1_000_000
    var state = State.NONE
    var timestamp: Time = Time.invalid()

    companion object {

        @JvmStatic
        fun getDefault(): AVADecoderCommand {
            return get(State.NONE, 0)
        }

        @JvmStatic
        fun get(state: State, index: Int): AVADecoderCommand {
            return AVADecoderCommand().apply {
                this.state = state
                this.index = index
            }
        }
    }

    /**
     * Each call adds one to index, e.g. a command from get(State.PLAY, 3) reads index 4 after one
     * change.
     */
    fun change(state: State, timeUs: Long) {
        this.state = state
        index++
        this.timeUs = timeUs
        timestamp = Time.now()
    }

    enum class State {
        NONE,
        SEEK,
        PLAY,
    }
}
