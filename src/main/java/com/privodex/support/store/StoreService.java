/*
 * Keeps app state in the default preferences behind a single lazily built instance. Reads fall
 * back first to a value registered through registerOptions, then to false or 0. Lists are stored
 * as JSON array strings and parsed back into plain objects. Writes go through apply(), so later
 * reads on the same preferences see them at once.
 */
package com.privodex.support.store;

import android.content.SharedPreferences;

import com.privodex.GlobalPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persistent key-value store of app state (flags, counters, lists) in the app's preferences file.
 * Values registered with registerOptions answer for keys that were never set.
 */
public class StoreService {

    public enum Key {
        REMOVE_WATERMARK;

        /**
         * Prefixes the class name, so REMOVE_WATERMARK is stored as
         * "StoreService.REMOVE_WATERMARK".
         */
        public String toKey() {
            return "StoreService." + name();
        }
    }

    /**
     * Shared by all callers; putAll replaces an earlier option registered under the same key.
     */
    private static final Map<String, Object> staticOptions = new HashMap<String, Object>();

    private final SharedPreferences preferences;

    /**
     * The holder class is initialised on the first service() call, so the preferences are read
     * only then and only once.
     */
    private static class Holder {
        static final StoreService SINGLETON_INSTANCE = new StoreService();
    }

    private StoreService() {
        preferences = GlobalPreferences.getDefaultPreferences();
    }

    public static StoreService service() {
        return Holder.SINGLETON_INSTANCE;
    }

    public static void registerOptions(Map<String, Object> options) {
        staticOptions.putAll(options);
    }

    public boolean getBoolean(String key) {
        Object option = staticOptions.get(key);
        // A stored value wins; otherwise a registered Boolean; otherwise false, which is also the
        // result when the option is of another type.
        return preferences.getBoolean(key, option instanceof Boolean && (Boolean) option);
    }

    public int getInteger(String key) {
        Object option = staticOptions.get(key);
        // Same order as getBoolean, ending in 0 for a missing or non-Integer option.
        return preferences.getInt(key, option instanceof Integer ? (Integer) option : 0);
    }

    /**
     * Empty when nothing was stored under the key.
     */
    public ArrayList<Object> getArrayList(String key) {
        ArrayList<Object> list = new ArrayList<Object>();
        String json = preferences.getString(key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Takes a Boolean, an Integer or a List.
     */
    public void setValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof List) {
            editor.putString(key, new JSONArray((List<?>) value).toString());
        }
        editor.apply();
    }
}
