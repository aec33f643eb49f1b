/*
 * Bundles a Runnable with a time delta, a type and an index. SEEK_PREV (0) and SEEK_NEXT (1) are
 * the two type values defined, and they are not final.
 */
package com.privodex.av.engine.legacy.data;

public class SeekRunnable {

    public static int SEEK_PREV = 0;
    public static int SEEK_NEXT = 1;

    public long deltaTime;
    public int type;
    public int index;
    public Runnable runnable;

    public SeekRunnable(Runnable runnable, long deltaTime, int type, int index) {
        this.runnable = runnable;
        this.deltaTime = deltaTime;
        this.type = type;
        this.index = index;
    }
}
