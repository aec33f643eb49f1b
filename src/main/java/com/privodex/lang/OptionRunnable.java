/*
 * Callback that receives an OptionMap and returns nothing.
 */
package com.privodex.lang;

public interface OptionRunnable {

    void run(OptionMap option);

}
