/*
 * Loads and saves the music history record under one fixed storage key. Because parse and commit
 * share that key, a committed record is the one parse reads back.
 */
package com.privodex.preset.music.data;

import com.privodex.preset.history.HistoryData;
import com.privodex.preset.music.tag.MusicTagItem;

public class MusicHistoryData extends HistoryData {

    public static String getKey() { return "music_history_data_key"; }

    public MusicHistoryData(int tagId, String tagName) {
        super(tagId, tagName);
    }

    public static MusicHistoryData parse() {
        HistoryData data = HistoryData.parse(getKey(), MusicHistoryData.class);
        if (data != null) {
            return (MusicHistoryData) data;
        }
        // When nothing is stored, a fresh record with the history tag id and the name "HISTORY" is
        // returned. It is not saved until commit is called.
        return new MusicHistoryData(MusicTagItem.HISTORY_TAG_ID, "HISTORY");
    }

    @Override
    public void commit() {
        commit(getKey());
    }
}
