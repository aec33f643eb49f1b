/*
 * Gives the app one private preferences file with a fixed name, and on first registration fills it
 * from older stores. register checks whether that file is empty. If it is, register copies in the
 * default preferences and then a file named "pref", so a key found in both ends up with the "pref"
 * value. copyPreferences keeps each value's type by testing it against the supported preference
 * types, and it commits synchronously.
 */
package com.privodex.global;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class GlobalPreferences {

    private static final String TAG = "GlobalPreferences";

    private static String getDefaultName() {
       return "PrivoDexPrefs";
    }

    /**
     * Every caller shares this one file. GlobalNotification keeps its counters and enable flag
     * here.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(getDefaultName(), Context.MODE_PRIVATE);
    }


    private static void printPreferencesValue(SharedPreferences preferences) {

        Map<String, ?> keys = preferences.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            Log.i(TAG, "[ " + entry.getKey() + " ] value : " + entry.getValue());
        }
    }

    private static void copyPreferences(SharedPreferences readPrefs, SharedPreferences writePrefs) {

        SharedPreferences.Editor editor = writePrefs.edit();

        Map<String, ?> preferencesMap = readPrefs.getAll();
        for(Map.Entry<String, ?> entry : preferencesMap.entrySet()) {

            if (entry.getValue() instanceof Float) {

                editor.putFloat(entry.getKey(), (Float) entry.getValue());

            } else if (entry.getValue() instanceof Boolean) {

                editor.putBoolean(entry.getKey(), (Boolean)entry.getValue());

            } else if (entry.getValue() instanceof Integer) {

                editor.putInt(entry.getKey(), (Integer) entry.getValue());

            } else if (entry.getValue() instanceof Long) {

                editor.putLong(entry.getKey(), (Long) entry.getValue());

            } else if (entry.getValue() instanceof String) {

                editor.putString(entry.getKey(), (String) entry.getValue());

            } else if (entry.getValue() instanceof Set<?>) {

                @SuppressWarnings("unchecked")
                Set<String> stringSet = (Set<String>) entry.getValue();
                editor.putStringSet(entry.getKey(), stringSet);
            }
        }

        editor.commit();
    }

    public static void register(Application application) {

        SharedPreferences commonPreference = application.getSharedPreferences(getDefaultName(), Context.MODE_PRIVATE);
        // Migration runs only while the file has no entries. Once any key has been written, later
        // launches skip it, even if the old stores have changed.
        if (commonPreference.getAll().isEmpty()) {

            copyPreferences(PreferenceManager.getDefaultSharedPreferences(application), commonPreference);

            // try to load the previous shared preferences.
            copyPreferences(application.getSharedPreferences("pref", Context.MODE_PRIVATE), commonPreference);
        }

    }
}
