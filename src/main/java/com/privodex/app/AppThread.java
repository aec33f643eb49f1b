/*
 * Static scheduling helpers. runAsync sends a runnable to the main looper, AsyncTask's shared
 * executor, a fresh thread in its own group, or the calling thread's looper, with an optional
 * delay in seconds, milliseconds or Time; every overload ends in the Time version. Other helpers
 * run work on the main thread and block until it is done, sleep without throwing, build
 * single-thread executors, hook exceptions on the main loop, and post weakly held frame callbacks.
 * Shared state is two main-looper handlers and two plain static int counters.
 */
package com.privodex.app;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppThread {

    private static final String TAG = "AppThread";

    private static final String BACK_THREAD_NAME = "com.privodex.AppThread.Back";

    private static final Handler runHandler = new Handler(Looper.getMainLooper());
    private static final Handler frameCallbackHandler = new Handler(Looper.getMainLooper());

    /**
     * Captured when the class loads; isMainThread compares the current thread against it.
     */
    private static final Thread mainThread = Looper.getMainLooper().getThread();
    
    private static final ThreadGroup backThreadGroup = new ThreadGroup(BACK_THREAD_NAME);

    private static int staticThreadTotalCount = 0;
    private static int staticFrameCallbackTotalCount = 0;

    /**
     * Default delay for postFrameCallback, also used when postFrameCallbackDelayed gets a
     * non-positive time.
     */
    private static Time staticIntervalTime = Time.valueFrameOf(1L, 60L);

    public static boolean isMainThread() {

        return Thread.currentThread().equals(mainThread);
    }

    public static void registerThrowableCallback(ThrowableCallback callback) {

        // The posted runnable runs a nested Looper.loop, so each later main-thread message runs
        // inside it. A Throwable that escapes a message goes to the callback; if it returns true
        // the loop restarts, otherwise the Throwable is rethrown. The loop never returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    if (callback == null || !callback.onCatchThrows(e))
                        throw e;
                }
            }
        });
    }

    public static ExecutorService newSingleThreadExecutor(String key) {

        return Executors.newSingleThreadExecutor(new ThreadMainFactory(key));
    }

    /**
     * One worker with a bounded queue of the given capacity, which must be at least 1. With the
     * worker busy and the queue full, the default policy rejects new tasks with
     * RejectedExecutionException. keepAliveTime has no effect on the single core thread.
     */
    public static ThreadPoolExecutor getSingleThreadPool(int keepAliveTime, int capacity) {

        BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<>(capacity);
        ThreadPoolExecutor threadPoolExecutor =
                new ThreadPoolExecutor(1, 1, keepAliveTime, TimeUnit.SECONDS, blockingQueue);

        return threadPoolExecutor;
    }

    /**
     * Defaults to the main thread; 0.5f waits half a second.
     */
    public static void runAsync(Runnable runnable, float afterSecond) {

        runAsync(runnable, Type.MAIN, afterSecond);
    }

    public static void runAsync(Runnable runnable, long afterMilliSecond) {

        runAsync(runnable, Type.MAIN, afterMilliSecond);
    }

    public static void runAsync(Runnable runnable, Type type) {

        runAsync(runnable, type, 0L);
    }

    public static void runAsync(final Runnable runnable, Type type, float afterSecond) {

        runAsync(runnable, type, Time.valueOf(afterSecond));
    }

    public static void runAsync(final Runnable runnable, Type type, long afterMilliSecond) {

        runAsync(runnable, type, Time.valueOf(afterMilliSecond, Time.Type.M_MILLI));
    }

    public static void runAsync(final Runnable runnable, Type type, final Time time) {

        // Inline execution waits until after the try, so a throw from the runnable itself is not
        // caught by the fallback and posted a second time.
        boolean runInline = false;
        try {
            // run on main
            if (type == Type.MAIN) {

                // A zero delay on the main thread runs synchronously on the caller's stack; from
                // any other thread it is posted.
                if (time.isZero()) {
                    if (!isMainThread())
                        runHandler.post(runnable);
                    else
                        runInline = true;
                }
                else
                    runHandler.postDelayed(runnable, time.getMillis());

                // run on task
            } else if (type == Type.TASK || type == Type.NEW) {

                // TASK and NEW share AsyncTask's executor. A delay is waited out on the main looper
                // first, so it never holds that worker.
                if (!time.isZero()) {

                    runHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // After the delay it re-enters as TASK with zero delay, so NEW and
                            // TASK behave the same.
                            runAsync(runnable, Type.TASK, 0L);
                        }
                    }, time.getMillis());

                    return;
                }

                AsyncTask.execute(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // Reached only with zero delay, because a non-zero delay returned
                            // above, so this sleeps zero milliseconds.
                            Thread.currentThread().sleep(time.getMillis());

                        } catch (Exception e) {
                        }

                        runnable.run();
                    }
                });
                // run on back
            } else if (type == Type.BACK) {

                // BACK starts a new thread on each call, and that thread waits out the delay
                // itself.
                Thread thread = new Thread(backThreadGroup, new Runnable() {

                    @Override
                    public void run() {

                        try {

                            Thread thisThread = Thread.currentThread();
                            thisThread.sleep(time.getMillis());

                        } catch (Exception e) {
                        }

                        runnable.run();

                        // Sets the interrupt flag on this thread just before it ends.
                        Thread.currentThread().interrupt();
                    }
                });
                // Threads are named ".0", ".1" and so on; the counter goes up after start.
                thread.setName("." + staticThreadTotalCount);
                thread.start();

                staticThreadTotalCount++;
                // run on the current thread's looper
            } else {

                // CURRENT and any other type bind to the calling thread's Looper; without one, the
                // Handler constructor throws and the catch below posts to the main thread instead.
                Handler handler = new Handler();
                handler.postDelayed(runnable, time.getMillis());
            }
        } catch (Exception e) {

            // Fallback for any exception raised while scheduling: the runnable is posted to the
            // main looper with the same delay.
            runHandler.postDelayed(runnable, time.getMillis());

            e.printStackTrace();
        }

        if (runInline)
            runnable.run();
    }

    public static void runAsyncOnMain(Runnable runnable) {

        runAsync(runnable, Type.MAIN, 0L);
    }

    public static void runAsyncOnMain(final Runnable runnable, long afterMilliSecond) {

        // The delay is waited out on the main looper, and runAsyncOnMain then runs the runnable
        // inline, because by then it is already on the main thread.
        AppThread.runAsync(new Runnable() {

            @Override
            public void run() {

                AppThread.runAsyncOnMain(runnable);
            }
        }, afterMilliSecond);
    }

    /**
     * Off the main thread the caller polls every 10 ms until the main thread has run the runnable.
     * An interrupt ends the wait early without cancelling the post; if the runnable throws, the
     * flag is never set and the wait does not end.
     */
    public static void runSyncOnMain(final Runnable runnable) {

        if (isMainThread()) {

            runnable.run();

        } else {

            final AtomicBoolean ab = new AtomicBoolean(false);
            runHandler.post(() -> {

                runnable.run();

                ab.set(true);
            });

            while (!ab.get()) {

                try {

                    Thread.sleep(10L);

                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    public static void sleepCurrentThreadUnException(Time time) {

        try {

            // Interruption and other exceptions are printed, not thrown.
            Thread.currentThread().sleep(time.getMillis());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void sleepCurrentThreadUnException(long millisecondTime) {

        try {

            Thread.currentThread().sleep(millisecondTime);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void sleepCurrentThreadUnException(float secondTime) {

        sleepCurrentThreadUnException(Time.valueOf(secondTime));
    }

    public static int postFrameCallback(FrameCallback callback) {

        return postFrameCallbackDelayed(callback, staticIntervalTime);
    }

    public static int postFrameCallbackDelayed(FrameCallback callback, Time time) {

        // Numbers start at 1 and increase by one with each post.
        int callbackCount = ++staticFrameCallbackTotalCount;

        // Held only weakly: if the caller keeps no strong reference and the callback is collected
        // before the delay ends, nothing is called.
        WeakReference<FrameCallback> weakFrameCallback = new WeakReference<>(callback);
        // A zero or negative value falls back to a copy of the default interval.
        Time delayTime = time.value.longValue() > 0L ? time : staticIntervalTime.clone();

        frameCallbackHandler.postDelayed(() -> {

            // The callback gets the uptime at the moment it runs, not the time it was posted.
            Time nowTime = Time.nowUptime();
            if(weakFrameCallback.get() != null)
                weakFrameCallback.get().doFrameTime(nowTime);
        }, delayTime.getMillis());

        return callbackCount;
    }

    /**
     * 메인 루퍼에서 발생한 예외를 받아 처리하기 위한 콜백. true를 반환하면 예외를 다시 던지지 않는다.
     */
    public interface ThrowableCallback {

        boolean onCatchThrows(Throwable throwable);
    }

    /**
     * 지연 시간 후 메인 스레드에서 현재 시간과 함께 호출되는 콜백
     */
    public interface FrameCallback {

        void doFrameTime(Time time);
    }

    /**
     * MAIN uses the main looper, CURRENT the calling thread's looper, TASK and NEW AsyncTask's
     * executor, and BACK a new thread.
     */
    public enum Type {

        MAIN, CURRENT, TASK, BACK, NEW,
    }
}
