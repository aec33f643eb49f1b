/*
 * Keeps one tag's list of preset names in order of last addition and stores it as JSON in the
 * app's default SharedPreferences. parse reads a stored string back with Gson. addPresetName moves
 * or appends a name to the end of the list and then writes the whole object through commit. commit
 * uses "history_data_key" unless another key is given.
 */
package com.privodex.preset.history;

import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.privodex.GlobalPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryData {

    protected int mTagId;
    protected String mTagName;
    protected List<String> mPresetNames;

    public HistoryData() {
        mTagId = -1;
        mTagName = "";
        mPresetNames = new ArrayList<>();
    }

    public HistoryData(int tagId, String tagName) {
        mTagId = tagId;
        mTagName = tagName;

        mPresetNames = new ArrayList<>();
    }

    public HistoryData(int tagId, String tagName, List<String> presetNames) {
        mTagId = tagId;
        mTagName = tagName;

        // The caller's list is kept as given, so addPresetName later changes that same list.
        mPresetNames = presetNames;
    }

    public static String getKey() {
        return "history_data_key";
    }

    /**
     * Returns null when the key is missing, when the JSON cannot be read, or when cls is not
     * HistoryData or a subclass, because the failed cast is caught with the other exceptions.
     */
    public static <T> HistoryData parse(String kay, Class<T> cls) {

        try {

            String resString = GlobalPreferences.getDefaultPreferences().getString(kay, null);
            if (resString != null) {
                return (HistoryData) new GsonBuilder().create().fromJson(resString, cls);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void addPresetName(String name) {

        // The list holds each name at most once. An existing entry is removed by position, using
        // the int overload, and the name is added again at the end. For example, [a, b, c] plus
        // "a" gives [b, c, a].
        int index = getIndexFromName(name);
        if (index >= 0) {
            mPresetNames.remove(index);
        }

        mPresetNames.add(name);

        // Always saves under the default key, even if this object was parsed from another key.
        commit();
    }

    public void commit() {
        commit(getKey());
    }

    public void commit(String key) {

        try {

            // Gson writes the fields by name (mTagId, mTagName, mPresetNames), so renaming a field
            // stops older stored strings from being read back into it.
            String save = new GsonBuilder().create().toJson(this);

            SharedPreferences.Editor editor
                    = GlobalPreferences.getDefaultPreferences().edit();

            editor.putString(key, save);
            // apply writes in the background. If serialization throws, the error is only printed
            // and the earlier stored value stays.
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans from the end and returns the last index whose entry equals name. Null entries are
     * skipped. Returns -1 for a null or empty list or when there is no match.
     */
    public int getIndexFromName(String name) {

        if (mPresetNames != null && mPresetNames.size() > 0) {
            for (int i = mPresetNames.size() - 1; i >= 0; i --) {
                String n = mPresetNames.get(i);
                Objects.nonNull(n);
                if (n != null) {
                    if (n.equals(name)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    public List<String> getPresetNames() {
        return mPresetNames;
    }


    public int getTagId() {
        return mTagId;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setPresetNames(List<String> presetNames) {
        mPresetNames = presetNames;
    }

    public void setTagId(int tagId) {
        mTagId = tagId;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }
}
