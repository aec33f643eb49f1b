/*
 * Drives a MediaCodec-backed decoder in callback mode and keeps two queues of codec buffer indices
 * that are ready for use. configEnablePerform creates or resets the codec, installs a callback and
 * configures it. The codec is configured against the GL surface if one is set, and then started.
 * The callback appends each free input index and each filled output index to its deque, then hands
 * the frame to the subclass hooks. onCommandPlayInput takes the oldest free input index, fills it
 * from the extractor and queues it back. Lifecycle events are posted to the event callback on the
 * main thread, and refCommandInfo must be non-null whenever buffers arrive.
 */
package com.privodex.av.async.decoder.frame

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import com.privodex.GlobalCodec
import com.privodex.app.AppThread
import com.privodex.av.AVCodec
import com.privodex.av.AVCodecCallback
import com.privodex.av.AVSource
import com.privodex.av.async.decoder.AVADecoder
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.lang.Log
import com.privodex.lang.time.Time
import java.nio.ByteBuffer
import java.util.Deque
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

@SuppressLint("WrongConstant")
abstract class AVAFrameDecoder : AVADecoder {

    companion object {
        /**
         * Held in the companion object, so every decoder instance shares this one value; it is
         * initialised once, when the companion is first loaded.
         */
        var currentTime = Time.now()
    }

    constructor(context: Context, source: AVSource, sync: AVADecoderSync) : super(context, source, sync)
    constructor(context: Context, source: AVSource, sync: AVADecoderSync, encodeEnabled: Boolean) : super(context, source, sync, encodeEnabled)

    // Byte buffer
    var tempBuffer: ByteBuffer? = null

    // Queue
    var inputCodecFrames: Deque<AVAFrameInfo> = ConcurrentLinkedDeque()
    /**
     * Both deques hold codec buffer indices in arrival order, with the oldest first.
     * ConcurrentLinkedDeque lets adds and removes happen from different threads without external
     * locking.
     */
    var outputCodecFrames: Deque<AVAFrameInfo> = ConcurrentLinkedDeque()

    // Internal reference
    var refInputCodecReady: AtomicBoolean = AtomicBoolean(false)
    var refFlushed: AtomicBoolean = AtomicBoolean(false)

    var refInputCodecEndOfStream: AtomicBoolean = AtomicBoolean(false)
    var refInputCodecFinished: AtomicBoolean = AtomicBoolean(false)
    var refOutputCodecFinished: AtomicBoolean = AtomicBoolean(false)
    var refInputCodecFinishTimeUs: AtomicLong = AtomicLong(-1)
    var refInputCodecLastTimeUs: AtomicLong = AtomicLong(-2)
    var refOutputCodecLastTimeUs: AtomicLong = AtomicLong(-1)

    /**
     * When a subclass returns true, configEnablePerform gets its codec from
     * GlobalCodec.createCodec keyed by uniqueId instead of building a fresh AVCodec.
     */
    open fun defaultGlobalCodecEnabled() = false

    /**
     * The input and output hooks run inside the codec callback after the frame has been added to
     * its deque, so an implementation already finds the frame queued.
     */
    protected abstract fun onCodecCallbackInputFrame(codec: AVCodec, mediaCodec: MediaCodec, inputFrame: AVAFrameInfo)
    protected abstract fun onCodecCallbackOutputFrame(codec: AVCodec, mediaCodec: MediaCodec, outputFrame: AVAFrameInfo)
    protected abstract fun onCodecCallbackOutputFormatChanged(codec: AVCodec, mediaCodec: MediaCodec, format: MediaFormat)
    protected abstract fun onCodecCallbackError(codec: AVCodec, mediaCodec: MediaCodec, e: MediaCodec.CodecException)

    /**
     * Only the first call after refInputCodecReady is false raises the ready event; later input
     * buffers leave the flag set and post nothing.
     */
    protected fun onCodecCallbackReady(codec: AVCodec, mediaCodec: MediaCodec) {
        if (!refInputCodecReady.get()) {
            refInputCodecReady.set(true)

            if (refEventCallback.get() != null) {
                AppThread.runAsyncOnMain { refEventCallback.get()!!.onDecoderEventReady() }
            }
        }
    }

    /**
     * The started, stopped, flushed and reset handlers only forward to the event callback, always
     * posted to the main thread and skipped when no callback is registered.
     */
    protected fun onCodecCallbackStarted(codec: AVCodec, mediaCodec: MediaCodec) {
        if (refEventCallback.get() != null) {
            AppThread.runAsyncOnMain { refEventCallback.get()!!.onDecoderEventStarted() }
        }
    }

    protected fun onCodecCallbackStopped(codec: AVCodec, mediaCodec: MediaCodec) {
        if (refEventCallback.get() != null) {
            AppThread.runAsyncOnMain { refEventCallback.get()!!.onDecoderEventStopped() }
        }
    }

    protected fun onCodecCallbackFlushed(codec: AVCodec, mediaCodec: MediaCodec) {
        if (refEventCallback.get() != null) {
            AppThread.runAsyncOnMain { refEventCallback.get()!!.onDecoderEventFlushed() }
        }
    }

    protected fun onCodecCallbackReset(codec: AVCodec, mediaCodec: MediaCodec) {
        if (refEventCallback.get() != null) {
            AppThread.runAsyncOnMain { refEventCallback.get()!!.onDecoderEventReset() }
        }
    }

    /**
     * No extra set-up is needed here.
     */
    override fun initDetails() {}

    /**
     * Does its work only when the decoder is not yet enabled or force is true; otherwise it
     * returns true straight away.
     */
    override fun configEnablePerform(force: Boolean): Boolean {
        if (!refEnabled.get() || force) {
            refEnabled.set(true)
            logUnique("CONFIG ENABLE DO")

            // The first enable builds the codec, while a later forced enable reuses and resets the
            // existing one before the callback is installed again.
            if (refCodec.get() == null) {
                logUnique("MIME TYPE >> ${mediaMimeType}")
                refCodec.set(if (defaultGlobalCodecEnabled()) {
                    GlobalCodec.createCodec(mediaMimeType, uniqueId)
                } else {
                    AVCodec(mediaMimeType, false)
                })

            } else {
                refCodec.get()!!.reset(true)
            }

            // The callback is installed before the configure loop and the start call below.
            refCodec.get()!!.setCallback(object : AVCodecCallback {
                override fun onError(codec: AVCodec, mediaCodec: MediaCodec, e: MediaCodec.CodecException) {
                    Log.a("::::::::::::::::::::::: ON ERROR :::::::::::::::::::::::")
                    e.printStackTrace()

                    onCodecCallbackError(codec, mediaCodec, e)
                }

                override fun onReset(codec: AVCodec, mediaCodec: MediaCodec) {
                    this@AVAFrameDecoder.onCodecCallbackReset(codec, mediaCodec)
                }

                override fun onInputBufferAvailable(codec: AVCodec, mediaCodec: MediaCodec, index: Int) {

                    // refCommandInfo is dereferenced with !! on the codec's callback, so it must
                    // be set before the codec hands out buffers.
                    val codecFrameInfo = AVAFrameInfo.getInput(index, refCommandInfo.get()!!)
                    operateAddFrameInput(codecFrameInfo)

                    onCodecCallbackInputFrame(codec, mediaCodec, codecFrameInfo)
                    onCodecCallbackReady(codec, mediaCodec)
                }

                @SuppressLint("WrongConstant")
                override fun onOutputBufferAvailable(codec: AVCodec, mediaCodec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
                    // Tests the END_OF_STREAM bit, so any buffer carrying it is released
                    // unrendered. Any other buffer is queued as a
                    // frame.
                    when {
                        info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 -> {
                            // The end-of-stream buffer goes back to the codec unrendered and never
                            // enters outputCodecFrames, so subclasses get no output hook for it.
                            mediaCodec.releaseOutputBuffer(index, false)
                        }
                        else -> {

                            val codecFrameInfo = AVAFrameInfo.getOutput(index, refCommandInfo.get()!!, info)
                            operateAddFrameOutput(codecFrameInfo)

                            onCodecCallbackOutputFrame(codec, mediaCodec, codecFrameInfo)
                        }
                    }
                }

                override fun onOutputFormatChanged(codec: AVCodec, mediaCodec: MediaCodec, format: MediaFormat) {
                    // Overwrites mediaFormat, which the configure loop uses the next time the
                    // decoder is enabled.
                    mediaFormat = format

                    onCodecCallbackOutputFormatChanged(codec, mediaCodec, format)
                }

                override fun onStarted(codec: AVCodec, mediaCodec: MediaCodec) {
                    this@AVAFrameDecoder.onCodecCallbackStarted(codec, mediaCodec)
                }

                override fun onStopped(codec: AVCodec, mediaCodec: MediaCodec) {
                    this@AVAFrameDecoder.onCodecCallbackStopped(codec, mediaCodec)
                }

                override fun onFlushed(codec: AVCodec, mediaCodec: MediaCodec) {
                    this@AVAFrameDecoder.onCodecCallbackFlushed(codec, mediaCodec)
                }
            })

            // Retry configuring, resetting the codec after each failure
            val isConfigued = AtomicBoolean(false)
            // Retries for as long as configure throws a recoverable or transient CodecException,
            // resetting the codec after each failure. Any other CodecException leaves the decoder
            // disabled and fails the enable; any other exception propagates. The loop also ends if
            // refCodec becomes null, and then start is skipped.
            while (!isConfigued.get()) {

                if (refCodec.get() != null) {
                    try {
                        // With a GL surface, the codec renders output to that surface; without
                        // one, it is configured with no surface.
                        if (refGLSurface.get() != null) {
                            refCodec.get()!!.configure(mediaFormat, refGLSurface.get()!!.surface, null, 0)
                        } else {
                            refCodec.get()!!.configure(mediaFormat, null, null, 0)
                        }
                        isConfigued.set(true)

                        logUnique("CONFIGURED")
                    } catch (e: MediaCodec.CodecException) {
                        // The codec is reset before the next attempt, since configure is tried
                        // again on the same instance.
                        if (refCodec.get() != null) {
                            refCodec.get()!!.reset(true)
                        }
                        e.printStackTrace()
                        // A codec that cannot take this format fails the same way on every try.
                        if (!e.isRecoverable && !e.isTransient) {
                            refEnabled.set(false)
                            return false
                        }
                    }
                } else {
                    // A null codec ends the loop as if configured, so the start call below is
                    // skipped.
                    isConfigued.set(true)
                    logUnique("CODEC CONFIG OR RESET ERROR!!")
                }
            }
            if (refCodec.get() != null) {
                refCodec.get()!!.start()
                logUnique("CODEC START")
            } else {
                logUnique("CODEC CONFIG START ERROR!!")
            }
        }

        // Returns true even when no codec could be created, or when configure refused the format
        // without a CodecException.
        return true
    }

    /**
     * Disabling leaves refEnabled and the codec untouched and always reports success.
     */
    override fun configDisablePerform(force: Boolean): Boolean {
        return true
    }

    /**
     * Returns false when no input index is queued. Otherwise it returns true once an index has
     * been taken from the queue, whether or not getInputBuffer gave a buffer for it.
     */
    override fun onCommandPlayInput(index: Long): Boolean {
        if (operateFrameHasInput()) {

            // Operate input
            val inputIndex = operateFrameGetInputFirst().index
            operateFrameRemoveInputFirst()

            logUnique("ON CONTROL PLAY INPUT")

            val codecBuffer = refCodec.get()!!.getInputBuffer(inputIndex)

            // set presentation time
            if (codecBuffer != null) {
                // The sample time is read before readSampleData and advance, so it belongs to the
                // sample that is copied.
                val presentationTimeUs = refExtractor.get()!!.sampleTimeUs
                val length = refExtractor.get()!!.readSampleData(codecBuffer, codecBuffer.position())
                val isDataAfter = refExtractor.get()!!.advance()

                // Example: length 4096, time 33366 and advance false give size 4096 with
                // END_OF_STREAM. Length -1 with advance true gives size 0 and flags 0. Only a
                // false advance sets the end-of-stream flag.
                if (!isDataAfter || length <= 0 || presentationTimeUs < 0) {
                    refCodec.get()!!.queueInputBuffer(
                            inputIndex,
                            0,
                            if (length < 0) 0 else length,
                            presentationTimeUs,
                            if (isDataAfter) 0 else MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                } else {
                    refCodec.get()!!.queueInputBuffer(
                            inputIndex,
                            0,
                            length,
                            presentationTimeUs,
                            0)
                }
            }

            return true
        }

        return false
    }

    /**
     * Seeking is not handled at this level and always reports false.
     */
    override fun onCommandSeekInput(index: Long): Boolean {
        return false
    }

    /**
     * Operate
     */

    protected fun operateAddFrameInput(frame: AVAFrameInfo): Boolean {
        // Any entry with the same index is removed before the append, and the result is false.
        // Example: with queue [3,5], adding 3 gives [5,3] and returns false. Removing while
        // iterating is allowed on ConcurrentLinkedDeque.
        var result = true
        for (f in inputCodecFrames) { if (f.index == frame.index) { Log.a("OPERATE INPUT (ERROR) 중복된 아이템 제거 #${frame.index}"); inputCodecFrames.remove(f); result = false } }
        inputCodecFrames.add(frame)
        return result
    }

    /**
     * Same de-duplication as the input queue, applied to output indices.
     */
    protected fun operateAddFrameOutput(frame: AVAFrameInfo): Boolean {
        var result = true
        for (f in outputCodecFrames) { if (f.index == frame.index) { Log.a("OPERATE OUTPUT (ERROR) 중복된 아이템 제거 #${frame.index}"); outputCodecFrames.remove(f); result = false } }
        outputCodecFrames.add(frame)
        return result
    }

    /**
     * Deque.removeFirst throws NoSuchElementException on an empty deque, so callers check
     * operateFrameHasInput first.
     */
    protected fun operateFrameRemoveInputFirst() {
        inputCodecFrames.removeFirst()?.let {
            Log.a("OPERATE INPUT (REMOVE) FRAME #${it.index} FRAMES SIZE:${inputCodecFrames.size}")
        }
    }

    protected fun operateFrameRemoveOutputFirst() {
        outputCodecFrames.removeFirst()?.let {
            Log.a("OPERATE OUTPUT (REMOVE) FRAME #${it.index} FRAMES SIZE:${outputCodecFrames.size}")
        }
    }

    /**
     * Hands every queued output buffer back to the codec without rendering, oldest first, until
     * the queue is empty.
     */
    protected fun operateFrameRemoveOutputs() {
        Log.a("OPERATE FRAME REMOVE OUTPUTS")
        while (operateFrameHasOutput()) {
            val index = operateFrameGetOutputFirst().index
            operateFrameRemoveOutputFirst()
            refCodec.get()!!.releaseOutputBuffer(index, false)
        }
    }

    /**
     * Returns each held input buffer to the codec as an empty buffer with size 0, time 0 and no
     * flags, emptying the input queue.
     */
    protected fun operateFrameClearInputs() {
        while (operateFrameHasInput()) {
            val index = operateFrameGetInputFirst().index
            operateFrameRemoveInputFirst()
            refCodec.get()!!.queueInputBuffer(index, 0, 0, 0, 0)
        }
    }

    /**
     * Clears only the local queues; the codec is not told, and the buffers behind these indices
     * are not released or queued.
     */
    protected fun operateFrameClearAll() {
        inputCodecFrames.clear()
        outputCodecFrames.clear()
        Log.a("OPERATE INPUT (CLEAR) CODEC ITEMS:${inputCodecFrames.size}")
        Log.a("OPERATE OUTPUT (CLEAR) CODEC ITEMS:${outputCodecFrames.size}")
    }

    protected fun operateFrameHasInput(): Boolean { return operateFrameGetInputSize() > 0 }

    /**
     * getFirst throws NoSuchElementException when the deque is empty, so callers check
     * operateFrameHasInput first.
     */
    protected fun operateFrameGetInputFirst(): AVAFrameInfo { return inputCodecFrames.first }

    /**
     * ConcurrentLinkedDeque.size walks the whole deque, and with concurrent changes the count may
     * be inexact.
     */
    protected fun operateFrameGetInputSize(): Int { return inputCodecFrames.size }

    protected fun operateFrameHasOutput(): Boolean { return operateFrameGetOutputSize() > 0 }

    protected fun operateFrameGetOutputFirst(): AVAFrameInfo { return outputCodecFrames.first }

    protected fun operateFrameGetOutputSize(): Int { return outputCodecFrames.size }
}
