/*
 * Debugging helpers: a monotonic clock in seconds, error logging, and a per-window listener that
 * logs a running average of frame durations. The frame logger keeps a deque of recent durations
 * and a running sum, updated together on each frame callback.
 */
package com.pelratec;

import android.os.Handler;
import android.util.Log;
import android.view.FrameMetrics;
import android.view.Window;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicReference;

public class GlobalDebug {

    private static final String TAG = GlobalDebug.class.getSimpleName();

    /**
     * Based on System.nanoTime, so only the difference between two calls means anything.
     */
    public static double getCurrentSeconds() {
        return ((double) System.nanoTime()) / 1e9;
    }


    public static void logError(String error) {
        Log.e(TAG, error);
    }

    public static void logFramePerformance(Window window, int countToAverage) {
        Log.e(TAG, "logFramePerformance");

        final Deque<Long> frameDurations = new ConcurrentLinkedDeque<>();
        AtomicReference<Long> durationsAddup = new AtomicReference<>((long) 0);

        // new Handler() binds to the calling thread's Looper, so this needs a thread that has one,
        // and the listener runs on that thread.
        final Handler handler = new Handler();

        // Each call registers another listener, with its own deque and sum.
        window.addOnFrameMetricsAvailableListener((window1, frameMetrics, dropCountSinceLastInvocation) -> {

            // Trim to the averaging window
            while (frameDurations.size() > countToAverage) {
                // Remove first
                long duration = frameDurations.pollFirst();
                durationsAddup.set(durationsAddup.get() - duration);
            }

            // Trimming happens before the add, so after it the deque holds up to countToAverage +
            // 1 entries; with countToAverage 2 the average spans three frames.
            long duration = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION);
            frameDurations.addLast(duration);
            durationsAddup.set(durationsAddup.get() + duration);

            // TOTAL_DURATION is in nanoseconds, so this is the mean frame duration in seconds:
            // three frames of 16 ms give 48e6 / 3 / 1e9 = 0.016.
            double averageFps = ((double) durationsAddup.get()) / ((double) frameDurations.size()) / 1e9;

            Log.e(TAG, "FRAME AVERAGE FPS SEC:" + averageFps);

        }, handler);
    }
}
