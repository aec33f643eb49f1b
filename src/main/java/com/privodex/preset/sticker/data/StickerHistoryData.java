/*
 * Loads and saves sticker history under one fixed key, so parse and commit read and write the same
 * stored record. When nothing is stored, parse returns a fresh history built with the class's
 * default ID and the key "HISTORY".
 */
package com.privodex.preset.sticker.data;

import com.privodex.preset.history.HistoryData;

public class StickerHistoryData extends HistoryData {

    // Const
    protected static int ID = 99997;

    public StickerHistoryData(int identifier, String key) {
        super(identifier, key);
    }

    public static String getKey() {
        return "sticker_history_data_key";
    }

    public static StickerHistoryData parse() {
        HistoryData data = HistoryData.parse(getKey(), StickerHistoryData.class);
        if (data != null) {
            return (StickerHistoryData) data;
        }
        return new StickerHistoryData(ID, "HISTORY");
    }

    @Override
    public void commit() {
        commit(getKey());
    }

}
