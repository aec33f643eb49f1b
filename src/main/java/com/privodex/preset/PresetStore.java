/*
 * Process-wide registry of parsed preset data by key, created lazily through a holder class.
 */
package com.privodex.preset;

import java.util.LinkedHashMap;
import java.util.Map;

public class PresetStore {

    private Map<String, PresetData> dataMap;

    private static final class Holder {
        public static final PresetStore SINGLETON_INSTANCE = new PresetStore();
    }

    private PresetStore() {
        dataMap = new LinkedHashMap<String, PresetData>();
    }

    public static PresetStore store() {
        return Holder.SINGLETON_INSTANCE;
    }

    /**
     * Unknown keys return the shared PresetData.EMPTY instead of null, so callers can read groups
     * without a null check.
     */
    public PresetData getData(String key) {
        if (dataMap.containsKey(key)) {
            return dataMap.get(key);
        }

        return PresetData.EMPTY;
    }

    public void putData(String key, PresetData data) {
        dataMap.put(key, data);
    }
}
