/*
 * Implemented by types that initialise themselves from a ParsableMap.
 */
package com.privodex.lang;

public interface ParsableInitMap {

    void initParsable(ParsableMap parsableMap);

}
