/*
 * Declares a task that runs and returns a Boolean result.
 */
package com.privodex.lang;

public interface RunnableBoolean extends RunnableTemplate<Boolean> { }
