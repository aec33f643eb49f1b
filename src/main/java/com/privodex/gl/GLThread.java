/*
 * Runs OpenGL work on one dedicated executor thread, either queued without waiting or run
 * synchronously. addSync queues a GLThreadRunnable whose completion releases a semaphore the
 * caller waits on. The caller runs the task inline when it is already on a GL thread. destroy
 * stops the executor and runs the completions of tasks that never started.
 */
package com.privodex.gl;

import com.privodex.lang.ThreadMainFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;

/**
 * @desc GL 쓰레드 정보를 관리합니다. OpenGL 처리를 위한 전용 단일 쓰레드를 지닙니다.
 */
public class GLThread {

    /**
     * Shared by every instance, so equalsThread matches a thread started for any GLThread, not
     * only this one.
     */
    private static ThreadMainFactory staticThreadMainFactory = new ThreadMainFactory(GLThread.class.getName());
    private static int staticRenderThreadCount;

    /**
     * One worker thread, so queued tasks run one at a time in submission order.
     */
    ExecutorService mThreadPoolExecutor = Executors.newSingleThreadExecutor(staticThreadMainFactory);
    ThreadFactory mThreadFactory;

    Object mRenderThreadSync = new Object();

    /**
     * Runs the completion in a finally block so it fires even when the task throws; with a null
     * task neither runs.
     */
    class GLThreadRunnable implements Runnable {

        private Runnable mRunnable;
        private Runnable mCompletion;

        public GLThreadRunnable(Runnable runnable) {
            this(runnable, null);
        }

        public GLThreadRunnable(Runnable runnable, Runnable completion) {

            mRunnable = runnable;
            mCompletion = completion;
        }

        @Override
        public void run() {

            if (mRunnable != null) {
                try {
                    mRunnable.run();
                } finally {
                    if (mCompletion != null) {
                        mCompletion.run();
                    }
                }
            }

            mRunnable = null;
            mCompletion = null;
        }
    }

    public GLThread() {
    }

    public void start() {
    }

    /**
     * Returns at once with no completion hook; a failure surfaces only on the worker thread.
     */
    public void addAsync(Runnable runnable) {

        mThreadPoolExecutor.execute(runnable);
    }

    public void addSync(Runnable runnable) {

        // Running inline is required here: waiting on the single worker from the worker itself
        // would block forever, since the queued task could never start.
        if (equalsThread(Thread.currentThread())) {

            runnable.run();
        } else {

            // Zero permits, so acquire blocks until the completion releases one after the task
            // finishes or throws.
            Semaphore sema = new Semaphore(0);
            GLThreadRunnable gltRunnable = new GLThreadRunnable(runnable, () -> sema.release());

            mThreadPoolExecutor.execute(gltRunnable);

            sema.acquireUninterruptibly();
        }
    }

    public boolean equalsThread(Thread thread) {

        return ((thread != null) && (thread.getThreadGroup() == staticThreadMainFactory.getGroup()));
    }

    public void destroy() {
        // shutdownNow interrupts the worker and returns tasks that never started; running their
        // completions frees callers blocked in addSync, though those task bodies never run.
        for (Runnable queued : mThreadPoolExecutor.shutdownNow()) {
            if ((queued instanceof GLThreadRunnable) && (((GLThreadRunnable) queued).mCompletion != null)) {
                ((GLThreadRunnable) queued).mCompletion.run();
            }
        }
    }
}
