/*
 * String-valued ObjectMap built from alternating key and value arguments; clone returns an
 * OptionMap made from this map.
 */
package com.privodex.lang;

public class StringMap extends ObjectMap<String> {

    public StringMap() {}

    public StringMap(StringMap map) {
        if (map != null) putAll(map);
    }

    public StringMap(String... args) {
        // A trailing odd argument is ignored: five arguments give size 2, so only the pairs (0,1)
        // and (2,3) are stored.
        int size = (int)Math.floor(args.length / 2);
        for (int i = 0; i < size; i++) {
            put(args[i * 2], args[(i * 2) + 1]);
        }
    }

    public static OptionMap getMap() {
        return new OptionMap();
    }

    public static StringMap getMap(String... args) {
        return new StringMap(args);
    }

    @Override
    public OptionMap clone() {
        return new OptionMap(this);
    }
}
