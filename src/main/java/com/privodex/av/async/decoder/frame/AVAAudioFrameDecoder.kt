package com.privodex.av.async.decoder.frame

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import com.privodex.av.AVCodec
import com.privodex.av.AVSource
import com.privodex.av.async.decoder.AVADecoderCommand
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.av.engine.process.AVAudioResampler
import com.privodex.lang.OptionMap
import com.privodex.lang.time.Time
import java.nio.ByteBuffer

class AVAAudioFrameDecoder : AVAFrameDecoder {

    var sourceSampleRate: Int = 0
    var sourceChannelCount: Int = 0

    /**
     * Output is resampled to these values, 48000 Hz stereo by default, whatever the source uses.
     */
    var resultSampleRate: Int = 48000
    var resultChannelCount: Int = 2

    /**
     * frameIndexDouble is the running fractional total of output frames; frameIndexInt is the
     * whole-frame count already emitted.
     */
    var frameIndexDouble: Double = 0.0
    var frameIndexInt: Int = 0

    var resampler: AVAudioResampler? = null

    constructor(context: Context, source: AVSource, sync: AVADecoderSync) : super(context, source, sync) {
    }

    constructor(
        context: Context,
        source: AVSource,
        sync: AVADecoderSync,
        encodeEnabled: Boolean,
    ) : super(context, source, sync, encodeEnabled) {
    }

    /**
     * Passed to the AVExtractor built in createExtractor.
     */
    override fun defaultMimeType(): String = "audio/"

    override fun setup(optionMap: OptionMap) {

    }

    fun setup() {

        this.setup(OptionMap.getMap())
    }

    /**
     * Destroys front.
     */
    protected override fun destroyFront() {
    }

    /**
     * Destroys back.
     */
    protected override fun destroyBack() {

    }

    /**
     * Called when codec error occurred.
     *
     *
     * @param codec The current codec.
     * @param e     The exception.
     */
    protected override fun onCodecCallbackError(
        codec: AVCodec,
        mediaCodec: MediaCodec,
        e: MediaCodec.CodecException,
    ) {
    }

    /**
     * Called when codec received input frame.
     *
     *
     * @param codec      The current codec.
     * @param inputFrame The input frame.
     */
    protected override fun onCodecCallbackInputFrame(
        codec: AVCodec,
        mediaCodec: MediaCodec,
        inputFrame: AVAFrameInfo,
    ) {
    }

    /**
     * Called when codec received output frame.
     *
     *
     * @param codec       The current codec.
     * @param outputFrame The output frame.
     */
    protected override fun onCodecCallbackOutputFrame(
        codec: AVCodec,
        mediaCodec: MediaCodec,
        outputFrame: AVAFrameInfo,
    ) {

        // PLAY frames fire the interrupted event, then a render with an empty option map.
        if (outputFrame.command.state == AVADecoderCommand.State.PLAY) {

            refEventCallback.get()?.onDecoderEventInterrupted()
            refRenderCallback.get()?.onDecoderRender(OptionMap.getMap())

        } else if (outputFrame.command.state == AVADecoderCommand.State.SEEK) {


        }
    }

    /**
     * Called when codec output format changed.
     *
     *
     * @param codec  The current codec.
     * @param format The new format.
     */
    protected override fun onCodecCallbackOutputFormatChanged(
        codec: AVCodec,
        mediaCodec: MediaCodec,
        format: MediaFormat,
    ) {

        // Taken from the codec's output format; onCommandPlayOutput divides by both, so this must
        // arrive before output is consumed.
        sourceSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        sourceChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
    }

    /**
     * Called when play output command executed.
     *
     *
     * @param index The current sampling index.
     *
     * @return True if success to play.
     */
    override fun onCommandPlayOutput(index: Long): Boolean {

        if (operateFrameHasOutput()) {

            val info = operateFrameGetOutputFirst()
            val codecIndex = info.index
            val bufferTimeUs = info.bufferPresentationTimeUs

            // A buffer is consumed only when its time is before the sync delay time; otherwise it
            // stays queued and false is returned.
            if (bufferTimeUs < refSync.get().delayTime(0.01).value) {

                Time.now()

                val buffer = refCodec.get().getOutputBuffer(codecIndex)

                // 16-bit PCM: two bytes per sample.
                val setSampleCount: Int = info.bufferSize / 2

                // Example: a 4096-byte stereo buffer gives 2048 samples and 1024 frames; at 44100
                // to 48000 Hz that is about 1114.56 output frames.
                val frameCount = setSampleCount / sourceChannelCount
                val outputFrameCount = (1.0 * frameCount / sourceSampleRate * resultSampleRate)
                // The source byte count rounded down to whole frames, 4096 in the example above.
                val outputByteBufferSize = 2 * sourceChannelCount * frameCount

                // Fractional output frames are accumulated so the resampled length doesn't drift.
                frameIndexDouble += outputFrameCount
                val frameIndex = frameIndexDouble.toInt()
                // Only the whole frames newly reached are emitted: the first example buffer gives
                // 1114 frames, or 4456 bytes stereo, and the .56 carries over.
                val resultByteBufferSize = (frameIndex - frameIndexInt) * 2 * resultChannelCount

                if (resampler == null) {
                    // Built once on first output from the source rate and channel count known at
                    // that moment.
                    resampler = AVAudioResampler(
                        sourceChannelCount, sourceSampleRate,
                        resultChannelCount, resultSampleRate, 9216
                    )
                }

                val resampler = this.resampler

                // Empty buffers skip the resampler and callbacks but are still dequeued and
                // released below.
                if (info.bufferSize > 0 && resampler != null) {
                    resampler.appendByteBuffer(buffer, outputByteBufferSize)

                    val resultByteBuffer = ByteBuffer.allocateDirect(resultByteBufferSize)
                    // The resampler's return value is scaled by bytes per output frame, so it is
                    // read as a frame count.
                    val resamplerByteLength =
                        resampler.resampleByteBuffer(resultByteBuffer, resultByteBufferSize) * 2 * resultChannelCount

                    val optionMap = OptionMap.getMap(
                        "byte_buffer", resultByteBuffer,
                        "byte_length", resamplerByteLength,
                        "buffer_frame", info
                    )

                    refEventCallback.get()?.onDecoderEventUpdated(optionMap)
                    refRenderCallback.get()?.onDecoderRender(optionMap)

                    // Advanced only after the resampled data has been delivered.
                    frameIndexInt = frameIndex
                }

                this.operateFrameRemoveOutputFirst()
                refCurrentTimeUs.set(bufferTimeUs)
                // The codec buffer is released only after its bytes were appended to the
                // resampler; false means no surface rendering.
                refCodec.get().releaseOutputBuffer(codecIndex, false)

                return true
            }
            return false

        }

        return false
    }

    /**
     * Called when seek output command executed.
     *
     *
     * @param index The current sampling index.
     *
     * @return True if success to seek.
     */
    override fun onCommandSeekOutput(index: Long): Boolean {

        // Seek output never consumes frames and always returns false.
        return false
    }

    override fun seekToBegin(timeUs: Long): Boolean {

        val success = super.seekToBegin(timeUs)
        if (success) {
            // MediaCodec.flush drops buffers queued before the seek so old audio does not play at
            // the new position.
            refCodec.get().flush()
        }
        return success
    }
}
