/*
 * Implemented by types that can export themselves as an OptionMap.
 */
package com.privodex.lang;

public interface ParsableToOptionMap {

    OptionMap toParsableOptionMap();

}
