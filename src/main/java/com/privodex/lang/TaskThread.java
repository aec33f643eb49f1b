/*
 * Worker thread that drains a deque of tasks and passes each to tasking, which forwards it to the
 * Taskable given at construction. Producers queue tasks and, if the thread is idle, set mRunning
 * and interrupt its long sleep. The loop polls from the head, drops later entries equal to the
 * polled task, runs it and pauses for defaultDelaySeconds. rearrangeTask thins an over-long queue
 * and reports dropped tasks through Failure, while destroy sets a flag and interrupts.
 */
package com.privodex.lang;

import com.privodex.app.AppThread;

import java.util.concurrent.ConcurrentLinkedDeque;

public class TaskThread<T extends Task> extends Thread implements Taskable<T> {
    private final String TAG = "TaskThread";

    private static int staticThreadIndex = 0;

    private int mTag;

    private Taskable<T> mTaskable;

    private volatile ConcurrentLinkedDeque<T> mTaskDeque;
    /**
     * addTask and rearrangeTask interrupt the thread only when this is false, which is how a
     * sleeping loop gets woken.
     */
    private volatile boolean mRunning;
    private volatile boolean mDestroyed;
    private int mTaskLimitCount;

    public enum AddMode {
        ADD_LAST,
        ADD_LAST_CHECK_DUPLICATION,
        ADD_FIRST,
        ADD_FIRST_CHECK_DUPLICATION;

        public boolean isFirst() {
            return (this == ADD_FIRST || this == ADD_FIRST_CHECK_DUPLICATION);
        }

        public boolean isLast() {
            return (this == ADD_LAST || this == ADD_LAST_CHECK_DUPLICATION);
        }

        public boolean isCheckDuplication() {
            return (this == ADD_LAST_CHECK_DUPLICATION || this == ADD_FIRST_CHECK_DUPLICATION);
        }
    }

    public TaskThread() {
        this(20, null);
    }

    /**
     * Only rearrangeTask reads the limit; addTask never refuses a task.
     */
    public TaskThread(int taskLimitCount, Taskable<T> taskable) {
        mTaskLimitCount = taskLimitCount;
        mTaskable = taskable;
        init();
    }

    public TaskThread(Taskable<T> taskable) {
        this(20, taskable);
    }

    public void addTask(T task) {
        addTask(task, AddMode.ADD_LAST);
    }

    public void addTask(T task, AddMode addMode) {
        addTask(task, addMode.isFirst(), addMode.isCheckDuplication());
    }

    /**
     * Checks for duplicates by default, unlike addTask(task), which uses ADD_LAST without a check.
     */
    public void addTask(T task, boolean add_first) {
        addTask(task, add_first, true);
    }

    public void addTask(T task, boolean add_first, boolean check_duplication) {
        // The duplicate check uses Task.equals, which is identity, so only the same instance
        // counts as a duplicate.
        if (!check_duplication || !mTaskDeque.contains(task)) {
            if (add_first) mTaskDeque.addFirst(task);
            else mTaskDeque.addLast(task);
        }

        if (!mRunning) {
            mRunning = true;
            interrupt();
        }
    }

    public boolean cancelTask(int taskIndex) {
        Task task = null;
        for (Task t : mTaskDeque) {
            if (t.index == taskIndex) {
                task = t;
                break;
            }
        }

        if (task != null) {
            mTaskDeque.remove(task);
            return true;
        }
        return false;
    }

    public void clearTask() {
        mTaskDeque.clear();
    }

    public float defaultDelaySeconds() {
        return 0;
    }

    public void destroy() {
        mDestroyed = true;
        interrupt();
        Log.aDestroy();
    }

    public boolean getRunning() {
        return mRunning;
    }

    public int getTag() {
        return mTag;
    }

    public ConcurrentLinkedDeque<T> getTaskDeque() {
        return mTaskDeque;
    }

    public void init() {
        Log.aInit();
        mTaskDeque = new ConcurrentLinkedDeque<T>();
    }

    /**
     * Rearrange the task queue.
     * If the count of tasks is larger than the limit count, tasks are dropped from the queue,
     * except tasks with the same priority, the first quarter of the limit count and every even position.
     */
    public void rearrangeTask(Task.Priority priority, Failure<T> failure) {
        // With a limit of 20 and more than 20 queued, skipCount is 5. Positions 0 to 4 stay, and
        // even positions stay. An odd later position is removed and passed to failure unless both
        // priorities are set, are not NONE and are equal.
        if (mTaskDeque.size() > mTaskLimitCount) {
            int skipCount = (mTaskLimitCount / 4);
            int count = 0;
            for (T task : mTaskDeque) {
                if (!(((!task.isPriorityNone() && !priority.isNone()) && task.equalsPriority(priority))
                        || count < skipCount || count % 2 == 0) && mTaskDeque.remove(task)) {
                    if (failure != null) {
                        failure.fail(task);
                    }
                }
                count++;
            }
        }

        if (!mRunning) {
            mRunning = true;
            interrupt();
        }
    }

    public void run() {
        // The name's number comes from the static counter when the thread starts, not when it is
        // constructed.
        setName("TaskThread-" + staticThreadIndex);
        staticThreadIndex++;

        while (!mDestroyed) {
            if (mRunning) {
                // mDestroyed is not checked here, so destroy takes effect only once the deque is
                // empty.
                while (mTaskDeque.size() > 0) {
                    Task taskFirst = mTaskDeque.pollFirst();

                    // Remove remaining queue entries equal to the polled task.
                    for (T task : mTaskDeque) {
                        // Because equals is identity, this removes extra entries of the same
                        // instance, for example ones added with the duplicate check off.
                        if (task != null && taskFirst != null) {
                            if (taskFirst.equals(task)) {
                                mTaskDeque.remove(task);
                            }
                        }
                    }

                    tasking((T)taskFirst);

                    AppThread.sleepCurrentThreadUnException(defaultDelaySeconds());
                }
                // Rechecking after clearing the flag catches a task added meanwhile. Its addTask
                // saw mRunning true and did not interrupt, so without the recheck that task would
                // wait for the next wake-up.
                mRunning = false;
                if (mTaskDeque.size() > 0) {
                    mRunning = true;
                    continue;
                }
            }

            try {
                // Sleep current thread until interruption.
                sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // Thread sleep has been interrupted.
            }
        }
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public int size() {
        return mTaskDeque.size();
    }

    @Override
    public void tasking(T task) {
        if (mTaskable != null) {
            mTaskable.tasking(task);
        }
    }

    /***
     * Callback when task is failed by rearranging task queue.
     */
    public interface Failure<T> {
        public void fail(T task);
    }
}
