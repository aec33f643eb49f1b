/*
 * Counts references by hand. init starts an object at one and gives it a serial index, and retain
 * and release raise and lower the count. Reaching zero destroys the object once. A static map,
 * shared by all subclasses, counts live objects per simple class name; init raises that count and
 * destroy lowers it.
 */
package com.privodex.lang;

import java.util.HashMap;

/**
 * <pre>
 * Object Refer Counting
 * </pre>
 */
@SuppressWarnings("ALL")
public class ManagedObject {

    static final String TAG = ManagedObject.class.getSimpleName();

    /**
     * Keyed by simple class name, so classes with the same simple name in different packages share
     * one count.
     */
    final static HashMap<String, Integer> staticManagedObjectMap = new HashMap<>();
    static int staticManagedIndex = 0;

    protected int mRetainCount = 0;
    protected boolean mDestroyed;
    protected int mIndex;

    protected boolean defaultLogEnabled() {
        return true;
    }

    protected String defaultLogTitle() {
        return defaultObjectKey() + "{" + mIndex + "} ";
    }

    protected String defaultObjectKey() {
        return getClass().getSimpleName();
    }

    protected void destroy() {
        Integer objectCount = staticManagedObjectMap.get(defaultObjectKey());
        // Unboxing assumes init has already created this key; otherwise it throws
        // NullPointerException.
        objectCount = objectCount - 1;

        staticManagedObjectMap.put(defaultObjectKey(), objectCount);

        if (defaultLogEnabled()) {
            Log.a(defaultLogTitle() + "DESTROY | OBJECT COUNT:" + objectCount);
        }

        // A nonzero count means the object was destroyed while still held, for example through a
        // direct call to performDestroy. This error is logged whatever defaultLogEnabled returns.
        if (mRetainCount != 0) {
            Log.a(defaultLogTitle() + "ERROR | DESTROY WRONG RETAIN COUNT:" + mRetainCount);

            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (int i = 1; i < elements.length; i++) {
                StackTraceElement s = elements[i];
                Log.a("\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
            }
        }
    }

    public int getRetainCount() {
        return mRetainCount;
    }

    public void init() {
        Integer objectCount = staticManagedObjectMap.get(defaultObjectKey());
        objectCount = (objectCount == null) ? 1 : objectCount + 1;

        mIndex = staticManagedIndex;
        staticManagedIndex++;

        staticManagedObjectMap.put(defaultObjectKey(), objectCount);
        mRetainCount++;

        if (defaultLogEnabled()) {
            Log.a(defaultLogTitle() + "INIT | OBJECT COUNT:" + objectCount);
        }

        // A count other than 1 means init ran twice or ran after a retain. The stack trace is
        // printed even when routine logging is off.
        if (mRetainCount != 1) {

            if (defaultLogEnabled()) {
                Log.a(defaultLogTitle() + "ERROR | INIT WRONG RETAIN COUNT:" + mRetainCount);
            }

            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (int i = 1; i < elements.length; i++) {
                StackTraceElement s = elements[i];
                Log.a("\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
            }
        }
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void performDestroy() {
        // mDestroyed makes destruction happen only once, however often this is called.
        if (!mDestroyed) {
            mDestroyed = true;
            destroy();
        }
    }

    public void release() {
        // After init and one retain the count is 2: the first release logs 1, and the second
        // reaches 0 and destroys the object. Further releases drive the count negative without
        // destroying it again.
        if (--mRetainCount == 0) {
            performDestroy();
        } else {
            if (defaultLogEnabled()) {
                Log.a(defaultLogTitle() + "RELEASE | RETAIN COUNT:" + mRetainCount);
            }
        }
    }

    public ManagedObject retain() {
        mRetainCount++;
        if (defaultLogEnabled()) {
            Log.a(defaultLogTitle() + "RETAIN | RETAIN COUNT:" + mRetainCount);
        }
        return this;
    }

}
