package com.privodex.global;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs Runnables on the main thread, an AsyncTask pool, a new background thread or the caller's
 * Looper, with an optional delay.
 */
public class GlobalThread {

    /** logcat */
    @SuppressWarnings("unused")
    private static final String TAG = GlobalThread.class.getSimpleName();


    // types
    public enum Type {
        MAIN,
        CURRENT,
        TASK,
        BACK,
        NEW
    };




    /** 메인 스레드 핸들러 및 메인 스레드 */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Captured once at class load; isMainThread compares the current thread against it.
     */
    private static final Thread mainThread = Looper.getMainLooper().getThread();


    /** 공용 백그라운드 스레드 그룹 및 생성된 쓰레드 개수 */
    private static final ThreadGroup backThreadGroup = new ThreadGroup("com.privodex.global.GlobalThread.BACK");
    @SuppressWarnings("unused")
    private static int newThreadCount = 0;


    /**
     * 단일 스레드 풀 반환
     *
     * @param keepAliveTime 살아있는 동안 기다릴 시간(초)
     * @param capacity 전체 가능 작업 개수
     */
    public static ThreadPoolExecutor getSingleThreadPool(int keepAliveTime, int capacity) {
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(capacity);
        // Has one worker and a queue bounded by capacity. With the default policy, a submit made
        // while the worker is busy and the queue is full throws RejectedExecutionException.
        return new ThreadPoolExecutor(1, 1, keepAliveTime, TimeUnit.SECONDS, queue);
    }




    /**
     * @brief 현재 메인 스레드 인가?

     * @return 현재 스레드의 메인 스레드 여부
     */
    public static boolean isMainThread() {
        return Thread.currentThread().equals(mainThread);
    }



    /**
     * Runnable 예약 실행(메인 쓰레드)
     *
     * @param code 실행될 내용
     * @param delaySeconds 입력된 시간 이후 실행
     */
    public static void runAsync(final Runnable code, final float delaySeconds) {
        runAsync(code, Type.MAIN, delaySeconds);
    }

    public static void runAsync(final Runnable code, final long delayMilliseconds) {
        runAsync(code, Type.MAIN, delayMilliseconds);
    }


    /**
     * Runnable 예약 실행(지정된 타입)
     *
     * @param code 실행될 내용
     */
    public static void runAsync(final Runnable code, final Type type) {
        runAsync(code, type, 0L);
    }


    /**
     * Runnable 예약 실행(지정된 타입)
     *
     * @param code 실행될 내용
     * @param delaySeconds 입력된 시간 이후 실행
     */
    public static void runAsync(final Runnable code, final Type type, final float delaySeconds) {
        // Seconds become milliseconds: 0.25f gives 250.
        runAsync(code, type, (long) (delaySeconds * 1000));
    }

    /**
     * Runnable 예약 실행(지정된 타입)
     *
     * @param code 실행될 내용
     * @param delayMilliseconds 입력된 시간 이후 실행
     */
    public static void runAsync(final Runnable code, final Type type, final long delayMilliseconds) {

        try {
            if (type == Type.MAIN) {
                // With zero delay on the main thread, the code runs inline before returning rather
                // than being queued.
                if (delayMilliseconds == 0L) {
                    if (!isMainThread()) mainHandler.post(code);
                    else code.run();
                } else {
                    mainHandler.postDelayed(code, delayMilliseconds);
                }
            } else if (type == Type.TASK) {
                if (delayMilliseconds > 0L) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runAsync(code, Type.TASK, 0L);
                        }
                    }, delayMilliseconds);
                    return;
                }
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 대기
                        try {
                            // sleep(0) returns at once. An interrupt is swallowed, and the code
                            // still runs.
                            Thread.currentThread().sleep(delayMilliseconds);
                        } catch (Exception ex) {
                        }

                        // 작업
                        code.run();
                    }
                });
            } else if (type == Type.NEW || type == Type.BACK) {
                // NEW and BACK behave the same: each call starts a fresh thread in
                // backThreadGroup.
                new Thread(backThreadGroup, new Runnable() {
                    @Override
                    public void run() {
                        // 대기
                        try {
                            Thread.currentThread().sleep(delayMilliseconds);
                        } catch (Exception ex) {
                        }

                        // 작업
                        code.run();
                    }
                }).start();
            } else {
                // CURRENT posts to the calling thread's Looper. On a thread without one, Handler()
                // throws and the catch below takes over.
                new Handler().postDelayed(code, delayMilliseconds);
            }

        } catch (Exception ex) {
            // If scheduling fails, the code falls back to the main thread after the same delay.
            mainHandler.postDelayed(code, delayMilliseconds);
            ex.printStackTrace();
        }
    }


    /**
     * Runnable 예약 실행(메인 쓰레드)
     *
     * @param code 실행될 내용
     */
    public static void runAsyncOnMain(final Runnable code) {
        runAsync(code, Type.MAIN, 0L);
    }


    /**
     * 다른 스레드 등에서 메인쓰레드의 핸들러에 동기적으로 명령을 실행
     *
     * @param code 실행될 동작
     */
    public static void runSyncOnMain(final Runnable code) {

        if (isMainThread()) {
            code.run();
        } else {
            // The caller waits on a latch that the posted Runnable releases after the code finishes.
            // An interrupt during the wait is kept and restored once the code has run.
            final Thread currentThread = Thread.currentThread();
            final CountDownLatch done = new CountDownLatch(1);

            // 실행 완료 시 latch로 대기를 해제
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            code.run();
                        } finally {
                            done.countDown();
                        }
                    }
                });

                boolean interrupted = false;
                while (true) {
                    try {
                        done.await();
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) currentThread.interrupt();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * 현재 스레드 대기(초)
     *
     * @param seconds 대기시간(초)
     */
    public static void sleepCurrentThreadUnException(float seconds) {
        try {
            // The delay is truncated to whole milliseconds: 0.0015f gives 1.
            Thread.currentThread().sleep((int) (seconds * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
