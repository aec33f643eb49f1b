/*
 * Declares an action taking one value of type T, returning nothing.
 */
package com.privodex.lang;

public interface TemplateRunnableSingle<T> {
    void run(T value);
}
