/*
 * Declares the resampling contract the wrapper delegates to: an init call plus two conversions
 * that fill a caller's output array and return an Int.
 */
package com.privodex.av.engine.legacy.process

import com.privodex.av.engine.legacy.data.AudioBuffer

interface AVResampleInterface {
    fun resampleInit()
    fun resampleAudioBufferPerform(buffer: AudioBuffer, outputBuffer: ByteArray, destSampleRate: Int, sampleSize: Int): Int
    fun resampleAudioBytesPerform(inputBuffer: ByteArray, outputBuffer: ByteArray, srcChannelCount: Int, srcSampleRate: Int, destChannelCount: Int, destSampleRate: Int, sampleSize: Int): Int
}
