/*
 * Runs decoder work on a single Android looper thread, which is started as soon as the object is
 * first touched. Callers hand a runnable or an Int lambda to a Handler, which wraps it in a
 * message tagged normal or forced. Every send passes through sendMessageAtTime, which stamps a
 * send number and may drop the message. handleMessage then runs the runnable on the looper thread
 * with that number.
 */
package com.privodex.av.async.decoder.thread

import android.os.HandlerThread

object AVADecoderHandlerThread : HandlerThread("com.privodex.av.AVADecoderHandlerThread") {

    init {
        start()
    }

    /**
     * Uses the looper of the enclosing thread, which init has already started, so work from
     * handlers created on any thread lands on that one thread.
     */
    class Handler : android.os.Handler(AVADecoderHandlerThread.looper) {

        /**
         * The what codes drive deduplication: only pending NORMAL messages block later non-forced
         * sends, while FORCED messages always bypass the check.
         */
        object Message {
            const val NORMAL: Int = 1000
            const val FORCED: Int = 1001

            fun getMessageNormal(that: Handler, runnable: AVADecoderRunnable): android.os.Message {
                return that.obtainMessage(NORMAL).apply {
                    obj = runnable
                }
            }

            fun getMessageForced(that: Handler, runnable: AVADecoderRunnable): android.os.Message {
                return that.obtainMessage(FORCED).apply {
                    obj = runnable
                }
            }
        }

        /**
         * Counts every runnable-carrying send, including ones that are then dropped, so the
         * numbers runnables receive can skip values; the first stamp is 1.
         */
        private var sendingCount = 0

        override fun handleMessage(msg: android.os.Message) {
            if (msg.obj is AVADecoderRunnable) {
                (msg.obj as AVADecoderRunnable).run(msg.arg1)
            }
        }

        /**
         * sendMessage and sendMessageDelayed both end here, so this is the single gate, and a
         * message without a runnable is refused with false.
         */
        override fun sendMessageAtTime(msg: android.os.Message, uptimeMillis: Long): Boolean {
            if (msg.obj is AVADecoderRunnable) {
                msg.arg1 = ++sendingCount
                // Non-forced messages are dropped while a normal message is still pending
                return if (msg.what != Message.FORCED && hasMessages(Message.NORMAL)) {
                    false
                } else {
                    super.sendMessageAtTime(msg, uptimeMillis)
                }
            }
            return false
        }

        fun sendRunnableForced(runnable: AVADecoderRunnable): Boolean {
            return sendRunnable(runnable, true)
        }

        fun sendRunnableForced(runnable: (Int) -> Unit): Boolean {
            return sendRunnable(AVADecoderRunnableFactory.get(runnable), true)
        }

        fun sendRunnableNormal(runnable: AVADecoderRunnable): Boolean {
            return sendRunnable(runnable, false)
        }

        fun sendRunnableNormal(runnable: (Int) -> Unit): Boolean {
            return sendRunnable(AVADecoderRunnableFactory.get(runnable), false)
        }

        fun sendRunnable(runnable: AVADecoderRunnable, force: Boolean): Boolean {
            return if (force) {
                sendMessage(Message.getMessageForced(this, runnable))
            } else {
                sendMessage(Message.getMessageNormal(this, runnable))
            }
        }
    }
}
