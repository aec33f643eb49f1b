package com.privodex.av.async.decoder.thread

import com.privodex.av.async.decoder.AVADecoder
import com.privodex.lang.Log
import java.util.Deque
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Round-robin worker started on first access; it sleeps on refLock while no decoder is registered.
 */
object AVADecoderLoopThread : Thread() {

    init {
        start()
    }

    val decoders: Deque<AVADecoder> = ConcurrentLinkedDeque()

    val refRunning: AtomicBoolean = AtomicBoolean(true)
    val refLocked: AtomicBoolean = AtomicBoolean(false)
    val refLock: Object = Object()

    /**
     * The contains check keeps each decoder to one turn per cycle.
     */
    fun addDecoder(decoder: AVADecoder) {
        synchronized(decoders) {
            if (!decoders.contains(decoder)) {
                decoders.addLast(decoder)
            }
        }

        // Wakes the loop only when the list has just gone from empty to one entry and the loop is
        // parked.
        if (decoders.size == 1) {
            if (refLocked.get()) {
                Log.logInfo("UNLOCK COMMAND THREAD!")
                Log.logInfo("UNLOCK COMMAND NOTIFY START!")
                synchronized(refLock) {
                    refLock.notify()
                    refLocked.set(false)
                }
                Log.logInfo("UNLOCK COMMAND NOTIFY END!")
            }
        }
    }

    fun removeDecoder(decoder: AVADecoder) {
        synchronized(decoders) {
            if (decoders.contains(decoder)) {
                decoders.remove(decoder)
            }
        }
    }

    override fun run() {
        while (refRunning.get()) {
            if (decoders.size > 0) {
                // The decoder stays listed during its turn, so a remove or add made meanwhile sees
                // it. It then goes back to the tail, whether or not it performed, if it is still
                // listed, so every decoder keeps rotating.
                val decoder = decoders.peekFirst() ?: continue
                if (decoder.onCommandThreadAvailable()) {
                    decoder.onCommandThreadPerform()
                }
                synchronized(decoders) {
                    if (decoders.remove(decoder)) {
                        decoders.addLast(decoder)
                    }
                }
                // Pauses 500 nanoseconds between turns.
                sleep(0, 500)
            } else {
                if (!refLocked.get()) {
                    Log.logInfo("LOCK COMMAND THREAD!")
                    Log.logInfo("LOCK COMMAND WAIT START!")
                    // Set before waiting so addDecoder knows a notify is needed.
                    refLocked.set(true)

                    // Checked under the lock, so a decoder added before the wait is not missed;
                    // one added during it notifies once the wait has released the lock.
                    synchronized(refLock) {
                        if (decoders.isEmpty()) {
                            refLock.wait()
                        }
                    }
                    refLocked.set(false)

                    Log.logInfo("LOCK COMMAND WAIT END!")
                }
            }
        }
    }
}
