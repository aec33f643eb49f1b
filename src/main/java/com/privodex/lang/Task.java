/*
 * Base type for queued work, carrying an optional Priority and an index. init assigns each task
 * the next value of a shared static counter. Equality is identity only, while the hash mixes index
 * and priority.
 */
package com.privodex.lang;

import java.util.Objects;

public abstract class Task {

    protected Priority mPriority;

    public static final int NO_INDEX = -1;

    /**
     * Each init call reads this value and then advances it by one; a task that never calls init
     * keeps index 0.
     */
    public static int staticTaskIndex = 0;
    public int index;

    protected void init() {
        index = staticTaskIndex;
        staticTaskIndex++;
    }

    public enum Priority {
        PRIMARY,
        SECONDARY,
        NONE;

        public boolean isNone() {
            return this == NONE;
        }
    }

    public Priority getPriority() {
        return mPriority;
    }

    /**
     * A null priority counts as not NONE.
     */
    public boolean isPriorityNone() {
        if (mPriority != null) {
            return mPriority.isNone();
        }
        return false;
    }

    public boolean equalsPriority(Priority priority) {
        if (mPriority != null && priority != null) {
            return mPriority.equals(priority);
        }
        return false;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, mPriority);
    }
}
