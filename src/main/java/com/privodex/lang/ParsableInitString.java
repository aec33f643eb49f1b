/*
 * Implemented by types that initialise themselves from a string.
 */
package com.privodex.lang;

public interface ParsableInitString {

    void initParsable(String parsableString);

}
