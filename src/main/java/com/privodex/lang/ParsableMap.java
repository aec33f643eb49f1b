/*
 * Subtype of OptionMap with a copying factory, and a null source gives an empty map through the
 * OptionMap constructor.
 */
package com.privodex.lang;

public class ParsableMap extends OptionMap {

    // MARK: - Constructor

    public ParsableMap() {

    }

    public ParsableMap(OptionMap source) {
        super(source);
    }

    // MARK: - Static Initialize

    public static ParsableMap getMap(OptionMap source) {
        return new ParsableMap(source);
    }

}
