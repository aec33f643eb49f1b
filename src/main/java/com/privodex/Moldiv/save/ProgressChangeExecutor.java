/*
 * Contract for reporting an int status, with or without a completion Runnable.
 */
package com.privodex.Moldiv.save;

public interface ProgressChangeExecutor {
    void execute(int status);
    void executeWithCompletion(int status, Runnable runnable);
}
