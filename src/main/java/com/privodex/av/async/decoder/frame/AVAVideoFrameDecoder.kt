package com.privodex.av.async.decoder.frame

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import com.privodex.ag.geometry.AGSize
import com.privodex.av.AVCodec
import com.privodex.av.AVSource
import com.privodex.av.AVUtil
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.gl.GLContext
import com.privodex.gl.GLSurface
import com.privodex.lang.OptionMap
import com.privodex.lang.time.Time

class AVAVideoFrameDecoder : AVAFrameDecoder {

    var frameSize: AGSize? = null
    var frameRate = 0
    var frameIntervalTimeUs: Long = 0

    constructor(context: Context, source: AVSource, sync: AVADecoderSync) : super(context, source, sync) {

    }

    constructor(
        context: Context,
        source: AVSource,
        sync: AVADecoderSync,
        encodeEnabled: Boolean,
    ) : super(context, source, sync, encodeEnabled) {

    }

    override fun defaultMimeType(): String = "video/"

    /**
     * Video overrides the base default to true.
     */
    override fun defaultGlobalCodecEnabled(): Boolean = true

    override fun setup(optionMap: OptionMap) {

        val mediaFormat = this.mediaFormat

        if (mediaFormat != null) {

            frameSize = AVUtil.getSize(
                mediaFormat.getInteger(MediaFormat.KEY_WIDTH),
                mediaFormat.getInteger(MediaFormat.KEY_HEIGHT)
            )

            // Example: 30 fps gives an interval of 1000000 / 30 = 33333 µs.
            frameRate = if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE) else 0

            // Set time property for frame synchronization.
            frameIntervalTimeUs = if (frameRate > 0) (1000000 / frameRate).toLong() else 0

            // The cast fails when "gl_context" is absent or not a GLContext.
            val glContext = optionMap.get("gl_context") as GLContext

            refGLContext.set(glContext)
            refGLContext.get().bindingSync(Runnable {
                // Recreate the GL surface for the current frame size.
                val surface = refGLSurface.get()
                if (surface != null) {
                    // The previous surface is destroyed first so a repeated setup does not keep it
                    // alive.
                    surface.destroy()
                    refGLSurface.set(null)
                }

                // Sized to frameSize taken from the track format.
                refGLSurface.set(GLSurface(refGLContext.get(), frameSize, false))
            })

        }
    }

    /**
     * Wraps the context under the "gl_context" key that setup(OptionMap) reads.
     */
    fun setup(context: GLContext) = this.setup(OptionMap.getMap("gl_context", context))

    /**
     * Destroys front.
     */
    override fun destroyFront() {

    }

    /**
     * Destroys back.
     */
    override fun destroyBack() {

    }

    /**
     * Called when codec error occurred.
     *
     *
     * @param codec The current codec.
     * @param e     The exception.
     */
    override fun onCodecCallbackError(
        codec: AVCodec,
        mediaCodec: MediaCodec,
        e: MediaCodec.CodecException,
    ) {
    }

    /**
     * Called when codec received input frame.
     *
     *
     * @param codec      The current codec video.
     * @param inputFrame The input frame.
     */
    override fun onCodecCallbackInputFrame(
        codec: AVCodec,
        mediaCodec: MediaCodec,
        inputFrame: AVAFrameInfo,
    ) {
    }

    /**
     * Called when codec received output frame.
     *
     *
     * @param codec       The current codec video.
     * @param outputFrame The output frame.
     */
    override fun onCodecCallbackOutputFrame(
        codec: AVCodec,
        mediaCodec: MediaCodec,
        outputFrame: AVAFrameInfo,
    ) {
    }

    /**
     * Called when codec output format changed.
     *
     *
     * @param codec  The current codec video.
     * @param format The new format.
     */
    override fun onCodecCallbackOutputFormatChanged(
        codec: AVCodec,
        mediaCodec: MediaCodec,
        format: MediaFormat,
    ) {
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

            // Present the frame only once the sync clock has reached it.
            if (bufferTimeUs < refSync.get().delayTimeUs(0.01)) {

                // Remove output first frame.
                operateFrameRemoveOutputFirst()

                refCurrentTimeUs.set(bufferTimeUs)
                // true renders the buffer to the codec's output surface before the texture update
                // is queued.
                refCodec.get().releaseOutputBuffer(codecIndex, true)

                Time.now()

                // Texture update and callbacks run inside the GL context binding, where the
                // texture id is meaningful.
                refGLContext.get().bindingAsync(Runnable {
                    val optionMap = OptionMap.getMap("texture_id", updateSurfaceTexture(), "size", frameSize)
                    refEventCallback.get()?.onDecoderEventUpdated(optionMap)
                    refRenderCallback.get()?.onDecoderRender(optionMap)
                })

                return true
            }
            // A frame not yet due stays queued for a later call.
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
}
