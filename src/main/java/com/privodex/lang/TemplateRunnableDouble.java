/*
 * Declares an action taking values of types T and U, returning nothing.
 */
package com.privodex.lang;

public interface TemplateRunnableDouble<T, U> {
    void run(T value1, U value2);
}
