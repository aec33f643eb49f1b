/*
 * Declares a no-argument task that returns a value of type T.
 */
package com.privodex.lang;

public interface RunnableTemplate<T> {
    T run();
}
