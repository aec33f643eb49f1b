/*
 * Watches a Looper's message queue for sync barriers that linger, and can route a Looper's message
 * logging to the app Log. checkBarrierLooperRepeat starts a named background thread. Every
 * repeatSeconds it asks MessageQueueExtension how far apart the first and last barriers are and
 * whether isWrongBarrier flags the front one, and removes the front barrier by its token when
 * either check fires. Both public methods call init first, which creates the shared flag list and
 * the printer once.
 */
package com.privodex.lang.extension;

import android.os.Looper;
import android.os.Message;
import android.util.Printer;

import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LooperExtension {

    /**
     * Forwards each line the Looper prints around message dispatch to Log.logInfo.
     */
    public static class LooperExtensionPrinter implements Printer {

        @Override
        public void println(String logString) {
            Log.logInfo(logString);
        }
    }

    static Class staticTargetClazz = null;
    static LooperExtensionPrinter staticTargetPrinter;

    /**
     * Holds one flag per started watcher thread; each thread keeps looping until its own flag
     * becomes true.
     */
    static List<AtomicBoolean> staticLoopDestroyedList = null;

    public static void checkBarrierLooperRepeat(Looper looper, double errorCheckSeconds, double repeatSeconds) {

        init();

        AtomicBoolean loopDestroyed = new AtomicBoolean(false);
        staticLoopDestroyedList.add(loopDestroyed);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!loopDestroyed.get()) {
                    try {
                        // Sleeps before each check, so the first check runs repeatSeconds after
                        // start; for example 0.5 becomes a 500 ms sleep.
                        Thread.sleep((long) (repeatSeconds * 1000.0));
                        try {

                            Time checkBarrierDuration = MessageQueueExtension.checkBarrierStartToEnd(looper.getQueue());
                            boolean isWrongBarrier = MessageQueueExtension.isWrongBarrier(looper.getQueue());

                            // Fires when the first-to-last barrier span is valid and exceeds
                            // errorCheckSeconds, or when isWrongBarrier is true; for example
                            // barriers due at uptime 1000 ms and 4000 ms give 3 s, which exceeds a
                            // limit of 2.
                            if (((checkBarrierDuration.isValid() && checkBarrierDuration.getSeconds() > errorCheckSeconds)) || isWrongBarrier) {
                                Message frontBarrier = MessageQueueExtension.getFrontBarrierMessage(looper.getQueue());
                                // The token comes from arg1, which isBarrier requires to be
                                // nonzero; when no front barrier is found this read throws
                                // NullPointerException, which the inner catch absorbs so the
                                // thread keeps looping.
                                int frontBarrierToken = frontBarrier.arg1;

                                if (frontBarrier != null && frontBarrierToken != 0) {
                                    MessageQueueExtension.removeSyncBarrier(looper.getQueue(), frontBarrierToken);
                                }
                            }

                        } catch (NullPointerException e) {
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, "com.privodex.lang.extension.CheckBarrier").start();
    }

    private static void init() {
        if (staticLoopDestroyedList == null) {

            staticLoopDestroyedList = new ArrayList<>();
            staticTargetClazz = Looper.class;
            staticTargetPrinter = new LooperExtensionPrinter();
        }
    }

    public static void logStart(Looper looper) {
        init();
        // Replaces any printer already set on the looper, so every dispatched message is then
        // logged through LooperExtensionPrinter.
        looper.setMessageLogging(LooperExtension.staticTargetPrinter);
    }
}
