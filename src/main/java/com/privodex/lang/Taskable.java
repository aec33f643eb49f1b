/*
 * Handler for one task; TaskThread forwards each polled task here.
 */
package com.privodex.lang;

public interface Taskable<T extends Task> {
    public void tasking(T task);
}
