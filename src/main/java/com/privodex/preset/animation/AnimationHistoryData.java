package com.privodex.preset.animation;

import com.privodex.preset.history.HistoryData;

public class AnimationHistoryData extends HistoryData
{
    protected static int ID = 99993;

    public AnimationHistoryData(int id, String name)
    {
        super(id, name);
    }

    public static String getKey() {
        return "AnimationHistory";
    }

    /**
     * Falls back to a new, empty history with ID and the name "HISTORY" when nothing is stored
     * under getKey().
     */
    public static AnimationHistoryData parse()
    {
        HistoryData historyData = HistoryData.parse(getKey(), AnimationHistoryData.class);

        if (historyData != null) {
            return (AnimationHistoryData) historyData;
        }
        else {
            return new AnimationHistoryData(ID, "HISTORY");
        }
    }

    /**
     * Index 0 is never moved or removed; each name goes to index 1, so a repeated name moves to 1.
     * A name already at index 0 is left there. On an empty list the name becomes the only entry
     * and nothing is committed.
     */
    @Override
    public void addPresetName(String presetName) {

        int nameIndex = getIndexFromName(presetName);

        if (mPresetNames.size() == 0) {
            mPresetNames.add(presetName);
            return;
        }

        if (nameIndex == 0) {
            return;
        }

        if (nameIndex >= 1) {
            mPresetNames.remove(nameIndex);
        }

        mPresetNames.add(1, presetName);

        commit();
    }

    @Override
    public void commit() {
        commit(getKey());
    }
}
