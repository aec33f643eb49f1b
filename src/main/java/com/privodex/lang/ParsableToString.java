/*
 * Implemented by types that can export themselves as a string.
 */
package com.privodex.lang;

public interface ParsableToString {

    String toParsableString();

}
