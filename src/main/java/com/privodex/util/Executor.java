/*
 * A single-method callback: implementers put the action to run in execute().
 */
package com.privodex.util;

public interface Executor {
    public void execute();
}
