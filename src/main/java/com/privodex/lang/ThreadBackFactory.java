package com.privodex.lang;

import java.util.concurrent.ThreadFactory;

/**
 * Back thread factory which is used to produce back thread.
 */
public class ThreadBackFactory implements ThreadFactory {
    /**
     * Created by the first constructor call and shared by every back factory.
     */
    private static ThreadGroup staticBackThreadGroup = null;
    private static String staticBackThreadGroupName;

    String mThreadPrefix;
    int mThreadCount;

    /**
     * Initialize the back thread factory with thread prefix string.
     * The prefix string will be used to construct thread name.
     *
     * @param prefix Thread prefix string.
     */
    public ThreadBackFactory(String prefix) {
        if (staticBackThreadGroup == null) {
            staticBackThreadGroupName = "com.privodex.lang.ThreadGroup.Back";
            staticBackThreadGroup = new ThreadGroup(staticBackThreadGroupName);
        }

        mThreadPrefix = prefix;
        mThreadCount = 0;

        Log.a(":: THREAD NEW | BACK FACTORY:" + prefix);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Counters are per factory: prefix "io" gives "io #0", then "io #1".
        Thread t = new Thread(staticBackThreadGroup, runnable, mThreadPrefix + " #" + mThreadCount);
        Log.a(":: THREAD NEW | BACK:" + t.getName());
        mThreadCount++;
        return t;
    }
}
