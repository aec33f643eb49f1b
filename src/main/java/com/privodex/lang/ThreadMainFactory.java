/*
 * Creates threads in a thread group of its own, nested under the nearest ancestor group named
 * main. Each thread is named after the group plus a running number.
 */
package com.privodex.lang;

import java.util.concurrent.ThreadFactory;

public class ThreadMainFactory implements ThreadFactory {
    ThreadGroup mGroup;
    int mThreadCount;

    public ThreadMainFactory(String name) {
        mGroup = new ThreadGroup(getMainThreadGroup(), name);
        Log.a(":: THREAD NEW | MAIN FACTORY:" + name);
    }

    private ThreadMainFactory(ThreadGroup group) {
        mGroup = group;
    }

    private ThreadGroup getMainThreadGroup() {
        ThreadGroup group = Thread.currentThread().getThreadGroup();

        while (group != null) {
            if (group.getName().equals("main")) {
                return group;
            }

            group = group.getParent();
        }

        return null;
    }

    public ThreadGroup getGroup() {
        return mGroup;
    }

    public Thread newThread(Runnable runnable) {
        Thread t = new Thread(mGroup, runnable);
        // Numbers start at #0, so a group named workers yields workers #0, then workers #1.
        t.setName(mGroup.getName() + " #" + mThreadCount);
        Log.a(":: THREAD NEW | MAIN:" + t.getName());
        mThreadCount++;
        return t;
    }
}
