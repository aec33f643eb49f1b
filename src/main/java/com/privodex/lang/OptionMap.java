/*
 * Specialises ObjectMap to Object values and adds static factories and a getter for nested option
 * maps, and its copies share values with their source.
 */
package com.privodex.lang;

public class OptionMap extends ObjectMap<Object> {

    // MARK: - Constructor

    public OptionMap() {

    }

    /**
     * A null source gives an empty map instead of failing inside putAll.
     */
    public OptionMap(OptionMap source) {
        if (source != null) {
            this.putAll(source);
        }
    }

    public OptionMap(Object... keyValues) {
        for (int i = 0; i < Math.floor(keyValues.length / 2); i++) {
            if (keyValues[i * 2] instanceof String) {
                put(((String) keyValues[i * 2]), keyValues[(i * 2) + 1]);
            }
        }
    }

    // MARK: - Static Initialize

    public static OptionMap getMap() {
        return new OptionMap();
    }

    public static OptionMap getMap(Object... keyValues) {
        return new OptionMap(keyValues);
    }

    // MARK: - Override Method

    @Override
    public OptionMap clone() {
        // Returns an OptionMap instead of the plain ObjectMap that the superclass clone builds.
        return new OptionMap(this);
    }

    // MARK: - Public Method

    public OptionMap getOptionMap(String key) {

        // A missing key or a value that is not an OptionMap gives a fresh empty map, which is not
        // stored in this one.
        if(containsKey(key)) {

            Object value = get(key);
            if(value instanceof OptionMap) {
                return (OptionMap) value;
            }

        }

        return getMap();

    }

}
