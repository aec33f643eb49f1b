/*
 * Package-private callback that takes an OptionMap and returns a T.
 */
package com.privodex.lang;

interface OptionRunnableTemplate<T> {

    T run(OptionMap option);

}
