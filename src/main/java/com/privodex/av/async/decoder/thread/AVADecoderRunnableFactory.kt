/*
 * Adapts an Int-taking Kotlin lambda into an AVADecoderRunnable, creating a new wrapper on each
 * call.
 */
package com.privodex.av.async.decoder.thread

object AVADecoderRunnableFactory {

    fun get(runnable: ((Int) -> Unit)): AVADecoderRunnable {
        return object: AVADecoderRunnable {
            override fun run(value: Int) {
                runnable.invoke(value)
            }
        }
    }
}
