/*
 * Typed getters over the app's preference file that return the caller's default when a key holds a
 * value of another type, instead of throwing ClassCastException. Writes go through an Editable
 * callback whose changes are committed synchronously. register copies values from the legacy
 * "pref" file into the current file on first use.
 */
package com.privodex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privodex.lang.time.Time;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every accessor reads and writes the single private file "PrivoDexPrefs".
 */
public class GlobalPreferences {
    private final static String TAG = "GlobalPreferences";

    public static void editPreferences(Editable editable) {
        editPreferences(getDefaultPreferences(), editable);
    }
    /**
     * Nothing is committed when either argument is null; with both present, the edit is committed
     * synchronously after the callback returns.
     */
    public static void editPreferences(SharedPreferences pref, Editable editable) {
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editable != null) {
                editable.edit(editor);
                editor.commit();
            }
        }
    }

    /**
     * The returned map comes straight from SharedPreferences and must not be modified.
     */
    public static Map<String, ?> getAll() {
        SharedPreferences pref = getSharedPreferences(GlobalContext.context());
        return pref.getAll();
    }

    public static boolean contains(String key) {
        SharedPreferences pref = getDefaultPreferences();
        return pref.contains(key);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.contains(key);
    }

    public static SharedPreferences getDefaultPreferences() {
        return getSharedPreferences(GlobalContext.context());
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * A key stored as another type, such as a long, yields defValue rather than an exception.
     */
    public static int getInt(String key, int defValue) {
        SharedPreferences pref = getSharedPreferences(GlobalContext.context());

        try {
            return pref.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences pref = getSharedPreferences(GlobalContext.context());

        try {
            return pref.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static float getFloat(String key) {
        return getFloat(key, 0);
    }

    public static float getFloat(String key, float defValue) {
        SharedPreferences pref = getSharedPreferences(GlobalContext.context());

        try {
            return pref.getFloat(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences pref = getSharedPreferences(GlobalContext.context());

        try {
            return pref.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    /**
     * A missing key yields an empty string, not null.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        SharedPreferences pref = getSharedPreferences(GlobalContext.context());

        try {
            return pref.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    /**
     * A new empty set is made as the default on each call. A returned stored set must not be
     * modified.
     */
    public static Set<String> getStringSet(String key) {
        return getStringSet(key, new HashSet<String>());
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        SharedPreferences pref = getSharedPreferences(GlobalContext.context());

        try {
            return pref.getStringSet(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static Time getTime(String key) {
        return getTime(key, 0);
    }

    /**
     * On a type mismatch the result is Time.zero() regardless of defValue.
     */
    public static Time getTime(String key, long defValue) {
        SharedPreferences pref = getSharedPreferences(GlobalContext.context());

        try {
            return Time.valueOf(pref.getLong(key, defValue));
        } catch (ClassCastException e) {
            return Time.zero();
        }
    }

    /**
     * Copies each entry by its runtime type into the second file in one commit, overwriting keys
     * already there. Set values are written as string sets.
     */
    private static void copyPreferences(SharedPreferences preferences1, SharedPreferences preferences2) {
        SharedPreferences.Editor editor = preferences2.edit();
        for (Map.Entry<String, ?> entry : preferences1.getAll().entrySet()) {
            if (entry.getValue() instanceof Float) {
                editor.putFloat(entry.getKey(), (float)entry.getValue());
            }
            else if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (boolean)entry.getValue());
            }
            else if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (int)entry.getValue());
            }
            else if (entry.getValue() instanceof Long) {
                editor.putLong(entry.getKey(), (long)entry.getValue());
            }
            else if (entry.getValue() instanceof String) {
                editor.putString(entry.getKey(), (String)entry.getValue());
            }
            else if (entry.getValue() instanceof Set<?>) {
                editor.putStringSet(entry.getKey(), (Set<String>)entry.getValue());
            }
        }
        editor.commit();
    }

    /**
     * Logs each key and value at info level.
     */
    private static void printPreferencesValue(SharedPreferences pref) {
        Map<String, ?> allEntries = pref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.i(TAG, "[ " + entry.getKey() + " ] value : " + entry.getValue());
        }
    }

    /**
     * The copy runs only while PrivoDexPrefs is empty, so values are taken from the legacy "pref"
     * file at most once. Later launches keep whatever PrivoDexPrefs holds.
     */
    protected static void register() {
        Application application = GlobalContext.context().getApplication();
        SharedPreferences preferences = application.getSharedPreferences(getDefaultName(), application.MODE_PRIVATE);

        if (preferences.getAll().isEmpty()) {
            // getSharedPreferences(application) opens this same empty file, so the values come
            // from "pref" on the next line. If "pref" is also empty, the copy is attempted again
            // on the next call.
            copyPreferences(getSharedPreferences(application), preferences);
            copyPreferences(application.getSharedPreferences("pref", application.MODE_PRIVATE), preferences);
        }
    }

    private static String getDefaultName() {
        return "PrivoDexPrefs";
    }

    /**
     * Every Context yields the same private file, since the name is fixed.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(getDefaultName(), context.MODE_PRIVATE);
    }

    /**
     * Receives the editor from editPreferences, which commits after edit returns.
     */
    public interface Editable {
        void edit(SharedPreferences.Editor editor);
    }
}
