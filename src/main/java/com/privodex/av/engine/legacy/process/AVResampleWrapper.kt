/*
 * Routes audio resampling to one implementation registered in the companion, which every instance
 * shares. With nothing registered, both methods return 0 and leave the output array untouched.
 */
package com.privodex.av.engine.legacy.process

import com.privodex.av.engine.legacy.data.AudioBuffer

class AVResampleWrapper {
    companion object {
        var interfaceObject: AVResampleInterface? = null

        /**
         * Calls resampleInit on each newly registered implementation right away, so registration
         * must happen before any resampling.
         */
        fun registerResampleObject(resampleObject: AVResampleInterface) {
            interfaceObject = resampleObject
            interfaceObject?.resampleInit()
        }
    }

    fun resampleAudioBuffer(buffer: AudioBuffer, outputBuffer: ByteArray, destSampleRate: Int, sampleSize: Int): Int {
        interfaceObject?.let {
            return it.resampleAudioBufferPerform(buffer, outputBuffer, destSampleRate, sampleSize)
        }

        return 0
    }

    fun resampleAudioBytes(inputBuffer: ByteArray, outputBuffer: ByteArray, srcChannelCount: Int, srcSampleRate: Int, destChannelCount: Int, destSampleRate: Int, sampleSize: Int): Int {
        interfaceObject?.let {
            return it.resampleAudioBytesPerform(inputBuffer, outputBuffer, srcChannelCount, srcSampleRate, destChannelCount, destSampleRate, sampleSize)
        }

        return 0
    }
}
