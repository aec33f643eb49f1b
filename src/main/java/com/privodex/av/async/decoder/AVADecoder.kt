/*
 * Abstract base for an asynchronous media decoder that keeps its codec, extractor, GL surface,
 * timing and status flags in atomic holders, so work queued on commandHandler and the shared loop
 * thread can read and change them. Enabling and disabling are queued as runnables on
 * commandHandler, and each adds or removes the decoder from loopThread once its subclass perform
 * step ends. play and seekTo only record a target state and time in refCommandInfo, and only after
 * the matching playBegin or seekToBegin call. onCommandThreadAvailable and onCommandThreadPerform
 * read that command and dispatch to the subclass's input and output hooks.
 */
package com.privodex.av.async.decoder

import android.content.Context
import android.media.MediaFormat
import com.google.common.util.concurrent.AtomicDouble
import com.privodex.av.AVCodec
import com.privodex.av.AVExtractor
import com.privodex.av.AVSource
import com.privodex.av.async.decoder.thread.AVADecoderHandlerThread
import com.privodex.av.async.decoder.thread.AVADecoderLoopThread
import com.privodex.av.async.decoder.thread.AVADecoderRunnable
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.gl.GLContext
import com.privodex.gl.GLSurface
import com.privodex.lang.Log
import com.privodex.lang.OptionMap
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

abstract class AVADecoder
{
    // Shared by all instances: each new decoder copies the current value into uniqueId and then
    // increments it, so the first decoder gets 0 and the next gets 1; logUnique prints it.
    companion object {
        @JvmStatic
        protected var staticBasicUniqueId: Int = 0;
    }

    var NO_ID: Int = -1;

    // Thread, Sync

    protected var refCommandInfo: AtomicReference<AVADecoderCommand> = AtomicReference(AVADecoderCommand.getDefault());
    // refCommandInfo holds the current command state and time, which play and seekTo change.
    // refCommandCount counts passes of onCommandThreadPerform. The constructor resets both.
    protected var refCommandCount: AtomicLong = AtomicLong(0);

    // commandHandler runs enable, disable and teardown runnables. loopThread refers to the
    // AVADecoderLoopThread object itself, so every decoder shares that one instance.
    var commandHandler: AVADecoderHandlerThread.Handler = AVADecoderHandlerThread.Handler();
    var loopThread: AVADecoderLoopThread = AVADecoderLoopThread;

    // Media details
    var source: AVSource?;
    internal open var refCodec: AtomicReference<AVCodec> = AtomicReference(null);
    internal open var refExtractor: AtomicReference<AVExtractor> = AtomicReference(null);

    // The speed rate starts at 1.0; setSpeedRate stores any value without a range check.
    protected var refSpeedRate: AtomicDouble = AtomicDouble(1.0);
    // refEnabled backs isEnabled. The two configure flags mark an enable or disable that has been
    // queued but not finished; each is set before queuing and cleared at the end of its runnable.
    protected var refEnabled: AtomicBoolean = AtomicBoolean(false);
    protected var refConfigureEnabling: AtomicBoolean = AtomicBoolean(false);
    protected var refConfigureDisabling: AtomicBoolean = AtomicBoolean(false);

    // GL context and surface
    protected var refGLContext: AtomicReference<GLContext> = AtomicReference(null);
    // destroySurface clears the context and the surface together.
    protected var refGLSurface: AtomicReference<GLSurface> = AtomicReference(null);

    // Timing status
    protected var refSync: AtomicReference<AVADecoderSync> = AtomicReference(null);
    // refCurrentTimeUs starts at -1, and getCurrentTimeUs returns it unchanged. The callbacks are
    // held weakly, so the caller must keep its own reference to them.
    protected var refCurrentTimeUs: AtomicLong = AtomicLong(-1);
    protected var refEventCallback: WeakReference<AVADecoderCallbackEvent> = WeakReference(null);
    protected var refRenderCallback: WeakReference<AVADecoderCallbackRender> = WeakReference(null);

    // Status values
    protected var refSeeking: AtomicBoolean = AtomicBoolean(false);
    // seekTo and play check these flags. Only the Begin/End method pairs below toggle them.
    protected var refPlaying: AtomicBoolean = AtomicBoolean(false);

    // Media format details
    var mediaFormat: MediaFormat? = null;
    // The progress conversions below multiply by mediaDurationUs, so while it stays 0 they return
    // 0.
    var mediaDurationUs: Long = 0;
    var mediaMimeType: String? = null;

    // Basic values
    protected var uniqueId: Int = staticBasicUniqueId++;
    protected var context: Context?;

    ///////////////////////////////////
    //
    // Initialize
    //
    ///////////////////////////////////

    constructor(context: Context?, source: AVSource?, sync: AVADecoderSync): this(context, source, sync, false)
    // The three-argument constructor delegates here with encodeEnabled set to false. The abstract
    // initDetails is called during base construction, which follows Kotlin rules: subclass
    // overrides run before the subclass's own property initializers.
    constructor(context: Context?, source: AVSource?, sync: AVADecoderSync, encodeEnabled: Boolean)
    {
        this.context = context;
        this.source = source;

        this.refSync = AtomicReference(sync);
        this.refCommandInfo = AtomicReference(AVADecoderCommand.getDefault());
        this.refCommandCount = AtomicLong(0);

        // The order is fixed: state values first, then extractor creation, then subclass details.
        this.initStates();
        this.initExtractor();
        this.initDetails();
    }

    // Initialize state values.
    protected fun initStates() {

    }

    // Creates the media extractor.
    protected fun initExtractor() {
        this.createExtractor();
    }

    // destroyFront and destroyBack are subclass hooks that run before and after destroyPerform.
    protected fun destroy() {
        this.destroyFront();
        this.destroyPerform();
        this.destroyBack();
    }

    protected fun destroyPerform() {
        // An enabled decoder is first force-disabled with no listener. That disable runnable is
        // queued before the teardown runnable below.
        if (this.isEnabled) {
            this.configDisable(force = true, listener = null);
        }

        // Teardown is queued on the command handler so it runs after any pending disable work.
        commandHandler.sendRunnableForced {
            this.destroyExtractor();
            this.destroySurface();
        }
    }

    protected fun destroySurface() {
        // Teardown is keyed on the GL context; the surface is destroyed, then both references are
        // nulled.
        if (this.refGLContext.get() != null) {
            var context = refGLContext.get();
            this.refGLSurface.get().destroy()

            this.refGLSurface.set(null);
            this.refGLContext.set(null);
        }
    }

    protected abstract fun initDetails();
    protected abstract fun destroyFront();
    protected abstract fun destroyBack();

    ///////////////////////////////////
    //
    // Basic method API
    //
    ///////////////////////////////////

    /**
     * Configure decoder enable
     * @param force : Passed to configEnablePerform.
     * @param listener : Callback
     */
    open fun configEnable(force: Boolean, listener: AVADecoderListener?) : Boolean {
        // When current enabling not existed.
        if (!refConfigureEnabling.get()) {
            // The flag is set before queuing. A second call made while the first runnable is
            // pending takes the else branch: it returns false and calls onFailed with an empty
            // message. A true return means the work was queued, not that it succeeded.
            refConfigureEnabling.set(true);

            commandHandler.sendRunnableForced {
                // Only a successful perform notifies onCompleted (with -1 and a fresh OptionMap)
                // and then registers the decoder with loopThread. A failure calls onFailed and
                // skips registration.
                if (this.configEnablePerform(force)) {
                    if (listener != null) {
                        listener.onCompleted(this, -1, OptionMap.getMap());
                    }

                    loopThread.addDecoder(this);
                } else if (listener != null) {
                    listener.onFailed(this, "");
                }

                // The flag is cleared whether or not the perform step succeeded, so a later
                // configEnable can retry.
                refConfigureEnabling.set(false);
            }

            return true;
        } else {
            if (listener != null) {
                listener.onFailed(this, "")
            }

            return false;
        }
    }
    // Runs inside the queued runnable; its result chooses between onCompleted with loop
    // registration and onFailed.
    abstract fun configEnablePerform(force: Boolean) : Boolean

    /**
     * Configure decoder disable
     * @param force : Passed to configDisablePerform.
     * @param listener : Callback
     */
    open fun configDisable(force: Boolean, listener: AVADecoderListener?) : Boolean {
        // When current disabling not existed.
        if (!refConfigureDisabling.get()) {
            // Same guard as configEnable. A repeat call while a disable is pending returns false
            // and reports onFailed.
            refConfigureDisabling.set(true);

            commandHandler.sendRunnableForced {
                // The perform result is ignored here: the listener always gets onCompleted and the
                // decoder is always removed from loopThread.
                this.configDisablePerform(force);

                if (listener != null) {
                    listener.onCompleted(this, -1, OptionMap.getMap());
                }

                loopThread.removeDecoder(this);

                refConfigureDisabling.set(false);
            }

            return true;
        } else {
            if (listener != null) {
                listener.onFailed(this, "");
            }

            return false;
        }
    }
    abstract fun configDisablePerform(force: Boolean) : Boolean

    /**
     * Sets up the decoder with the given options.
     */
    abstract fun setup(optionMap: OptionMap);

    /**
     * Requests a seek command to the given time while seeking is active.
     * @param timeUs : Destination time in microsecond to seek.
     * @param force  : Not used here.
     * @param listener : callback listener.
     */
    open fun seekTo(timeUs: Long, force: Boolean, listener: AVADecoderListener?) : Boolean {
        // A seek is recorded only between seekToBegin and seekToEnd. change() updates the existing
        // command object in place rather than replacing it; force is not read.
        if (refSeeking.get()) {
            Log.a("command STATE.SEEK");

            refCommandInfo.get().change(AVADecoderCommand.State.SEEK, timeUs);

            return true;
        } else {
            if (listener != null) {
                listener.onFailed(this, "seek_to_not_available");
            }

            return false;
        }
    }

    // Marks seeking as started.
    open fun seekToBegin(timeUs: Long) : Boolean {
        // Returns true only when the flag goes from false to true; a repeat call returns false.
        // timeUs is not read.
        if (!refSeeking.get()) {
            refSeeking.set(true);

            return true;
        } else {
            return false;
        }
    }

    // Marks seeking as ended.
    open fun seekToEnd() : Boolean {
        // Returns true only when the flag goes from true to false.
        if (refSeeking.get()) {
            refSeeking.set(false);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests a play command from the given time while playing is active.
     * @param timeUs : Destination time in microsecond to play.
     * @param force  : Not used here.
     * @param playListener : callback listen state.
     */
    open fun play(timeUs: Long, force: Boolean, playListener: AVADecoderListener?) : Boolean {
        // Like seekTo, a play is recorded only between playBegin and playEnd; otherwise the
        // listener gets onFailed and the call returns false.
        if (refPlaying.get()) {
            Log.a("command STATE.PLAY");

            refCommandInfo.get().change(AVADecoderCommand.State.PLAY, timeUs);

            return true;
        } else {
            if (playListener != null) {
                playListener.onFailed(this, "play_not_available");
            }

            return false;
        }
    }

    // Marks playing as started.
    open fun playBegin(timeUs: Long) : Boolean {
        // Returns true only on the transition from not playing to playing.
        if (!refPlaying.get()) {
            this.refPlaying.set(true);

            return true;
        } else {
            return false;
        }
    }

    // Marks playing as ended.
    open fun playEnd() : Boolean {
        // Returns true only on the transition from playing to not playing.
        if (refPlaying.get()) {
            this.refPlaying.set(false);

            return true;
        } else {
            return false;
        }
    }

    open fun executorTask(task: AVADecoderRunnable, force: Boolean) : Boolean {
        // force is passed through, and the handler's result is returned.
        return this.commandHandler.sendRunnable(task, force);
    }

    ///////////////////////////////////
    //
    // Enabled state
    //
    ///////////////////////////////////

    var isEnabled: Boolean
        get() { return this.refEnabled.get(); }
        set(value) { this.refEnabled.set(value); }

    ///////////////////////////////////
    //
    // Surface
    //
    ///////////////////////////////////

    fun hasSurface() : Boolean {
        return this.refGLSurface.get() != null;
    }

    fun isValidSurface() : Boolean {
        // Returns false when there is no surface; otherwise it returns the surface's own validity.
        if (hasSurface()) {
            return this.refGLSurface.get().isValid();
        }

        return false;
    }

    fun resetSurfaceTexture() : Boolean {
        // Only logs; the result just reports whether a surface exists.
        if (hasSurface()) {
            Log.a("RESET SURFACE TEXTURE")
            return true;
        }

        return false;
    }

    ///////////////////////////////////
    //
    // Status
    //
    ///////////////////////////////////

    fun getCurrentTimeUs() : Long {
        return this.refCurrentTimeUs.get();
    }

    fun getSurface() : GLSurface? {
        return this.refGLSurface.get();
    }

    fun updateSurfaceTexture() : Int {
        if (hasSurface()) {
            Log.a("UPDATE SURFACE TEXTURE");
            // Returns the surface's updateTexture result, or -1 when there is no surface.
            return this.refGLSurface.get().updateTexture();
        }

        return -1;
    }

    fun getSpeedRate() : Double {
        return this.refSpeedRate.get();
    }

    fun setSpeedRate(speedRate: Double) {
        this.refSpeedRate.set(speedRate);
    }

    ///////////////////////////////////
    //
    // Thread Worker
    //
    ///////////////////////////////////

    open fun onCommandThreadAvailable() : Boolean {
        // True for any command state other than NONE. The !! throws if the holder is empty.
        return this.refCommandInfo.get()!!.state != AVADecoderCommand.State.NONE
    }

    // Runs the input and output steps of the current play or seek command.
    open fun onCommandThreadPerform() : Boolean {
        // Each pass uses the stored count plus one and passes that same value to both hooks. For
        // example, a stored 0 gives 1 for this pass, and 1 is then stored for the next pass.
        var commandCount: Long = refCommandCount.get() + 1;

        var command = this.refCommandInfo.get();
        var hasNext = false;

        if (command != null) {
            if (command.state == AVADecoderCommand.State.PLAY) {
                // The input and output steps both run on every pass, even when the first returns
                // true. The pass reports more work if either step returns true.
                var inputDone = onCommandPlayInput(commandCount);
                var outputDone = onCommandPlayOutput(commandCount);

                hasNext = inputDone || outputDone;
            } else if (command.state == AVADecoderCommand.State.SEEK) {
                var inputDone = onCommandSeekInput(commandCount);
                var outputDone = onCommandSeekOutput(commandCount);

                hasNext = inputDone || outputDone;
            }
        }

        // The count is stored even when the command is null or in another state; in that case
        // hasNext stays false.
        this.refCommandCount.set(commandCount);

        return hasNext;
    }

    // The results of these four subclass hooks are OR-combined into onCommandThreadPerform's
    // return value.
    abstract fun onCommandPlayInput(commandCount: Long) : Boolean

    abstract fun onCommandPlayOutput(commandCount: Long) : Boolean

    abstract fun onCommandSeekInput(commandCount: Long) : Boolean

    abstract fun onCommandSeekOutput(commandCount: Long) : Boolean

    ///////////////////////////////////
    //
    // Callback
    //
    ///////////////////////////////////

    fun setEventCallback(callback: AVADecoderCallbackEvent) {
        // Replaces any earlier callback, which is held only weakly.
        this.refEventCallback = WeakReference(callback);
    }

    fun setRenderCallback(callback: AVADecoderCallbackRender) {
        this.refRenderCallback = WeakReference(callback);
    }

    ///////////////////////////////////
    //
    // Other
    //
    ///////////////////////////////////

    // Time small function
    fun getTimeUsFromProgressFloat(progressFloat: Float) : Long {
        // Treats progressFloat as a fraction of the duration: 10_000_000 µs × 0.25 gives
        // 2_500_000.
        return (mediaDurationUs * progressFloat).toLong();
    }

    fun getTimeUsFromProgress(progress: Int) : Long {
        // Treats progress as a percent and multiplies before dividing: 10_000_000 × 50 / 100 gives
        // 5_000_000. Integer division truncates any remainder.
        return mediaDurationUs * progress / 100;
    }

    abstract fun defaultMimeType() : String;

    fun logUnique(string: String) {
        // Prefixes the message with the decoder number, for example "DECODER #3 >> text".
        Log.a("DECODER #${uniqueId} >> ${string}");
    }
}
