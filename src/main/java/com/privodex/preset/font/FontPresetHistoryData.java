/*
 * Keeps the list of used font preset names in history storage under one fixed key, ordered from
 * oldest to most recent use.
 */
package com.privodex.preset.font;

import com.privodex.preset.history.HistoryData;

public class FontPresetHistoryData extends HistoryData {
    protected static int ID = 99990;


    public FontPresetHistoryData(int id, String name) {
        super(id, name);
    }

    public static String getKey() {
        return "font_history_data_key";
    }

    public static FontPresetHistoryData parse() {
        // When nothing is stored yet, a new record with the fixed ID is returned; it is not saved
        // until commit.
        HistoryData data = HistoryData.parse(getKey(), FontPresetHistoryData.class);
        if (data != null)
            return (FontPresetHistoryData) data;
        else
            return new FontPresetHistoryData(ID, "HISTORY");
    }

    @Override
    public void addPresetName(String presetName) {
        // A repeated name is moved to the end instead of being duplicated, and every call persists
        // the list at once.
        if (!mPresetNames.contains(presetName)) {
            mPresetNames.add(presetName);
        } else {
            mPresetNames.remove(presetName);
            mPresetNames.add(presetName);
        }
        commit();
    }

    @Override
    public void commit() {
        commit(getKey());
    }
}
