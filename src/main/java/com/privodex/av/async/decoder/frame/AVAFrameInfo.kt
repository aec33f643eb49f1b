/*
 * Describes one MediaCodec buffer event: whether an input or output buffer index is ready, the
 * command it belongs to, and, for output buffers, the BufferInfo fields copied out. The
 * no-argument and three-argument constructors both chain to the four-argument one, and the
 * companion factories fix the type.
 */
package com.privodex.av.async.decoder.frame

import android.media.MediaCodec
import com.privodex.av.async.decoder.AVADecoderCommand

class AVAFrameInfo {

    lateinit var type: Type
    var index: Int = 0
    lateinit var command: AVADecoderCommand
    var bufferPresentationTimeUs: Long = 0L
    /**
     * Stored as a Long, widened from BufferInfo's Int flags.
     */
    var bufferFlags: Long = 0L
    var bufferSize: Int = 0
    var bufferOffset: Int = 0

    /**
     * An index of -1 marks a frame built without a buffer index.
     */
    constructor() : this(Type.INPUT, -1, AVADecoderCommand.getDefault())

    constructor(
        type: Type,
        index: Int,
        command: AVADecoderCommand
    ) : this(type, index, command, null)

    constructor(
        type: Type,
        index: Int,
        command: AVADecoderCommand,
        bufferInfo: MediaCodec.BufferInfo?
    ) {
        this.type = type
        this.index = index
        this.command = command

        // With no BufferInfo the four buffer fields keep their zero defaults. This is the case for
        // every frame made by getInput.
        bufferInfo?.let {
            this.bufferPresentationTimeUs = bufferInfo.presentationTimeUs
            this.bufferFlags = bufferInfo.flags.toLong()
            this.bufferSize = bufferInfo.size
            this.bufferOffset = bufferInfo.offset
        }

    }

    /**
     * Define type of index.
     *
     * @property INPUT
     * @property OUTPUT
     *
     */
    enum class Type {
        INPUT,
        OUTPUT,
    }

    companion object {

        fun getInput(index: Int, command: AVADecoderCommand): AVAFrameInfo {
            return AVAFrameInfo(Type.INPUT, index, command)
        }

        fun getOutput(index: Int, command: AVADecoderCommand, bufferInfo: MediaCodec.BufferInfo): AVAFrameInfo {
            return AVAFrameInfo(Type.OUTPUT, index, command, bufferInfo)
        }
    }
}
