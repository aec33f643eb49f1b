/*
 * Groups sticker presets under a tag, holding the preset names and the preset items as separate
 * lists. Fixed ids mark the new, all and history tags. Both lists exist before initAttributes
 * runs, so that call, or an override of it, can fill them.
 */
package com.privodex.preset.sticker.item;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetTagItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerTagItem extends PresetTagItem {

    public static int NEW_TAG_ID = 2020025;
    public static int ALL_TAG_ID = 99999;
    public static int HISTORY_TAG_ID = 99997;

    protected List<StickerPresetItem> mPresets;
    protected ArrayList<String> mPresetNames;

    public StickerTagItem(OptionMap options) {

        super(options);

        mPresetNames = new ArrayList<>();
        mPresets = new ArrayList<>();

        initAttributes(options);

    }

    public void addPresetName(String presetName) {
        mPresetNames.add(presetName);
    }

    public void debugLog() {
        Log.d("JBTEST", "==============================");
        Log.d("JBTEST", "NAME: " + mName + " ID: " + mId + " TYPE: " + mType + " INDEX: " + mIndex);
        Log.d("JBTEST", "PRESET NAMES COUNT: " + mPresetNames.size());
    }

    /**
     * The getters and setters share live lists, so changes a caller makes show up here too.
     */
    public List<String> getPresetNames() {
        return mPresetNames;
    }

    public List<StickerPresetItem> getPresets() {
        return mPresets;
    }

    public List<StickerPresetItem> getShufflePresets() {

        // Shuffles a copy, which leaves the order of mPresets unchanged.
        List<StickerPresetItem> shuffleStickers = new ArrayList<>(mPresets);
        Collections.shuffle(shuffleStickers);
        return shuffleStickers;

    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setPresetNames(ArrayList<String> presetNames) {
        mPresetNames = presetNames;
    }

    public void setPresets(List<StickerPresetItem> presets) {
        mPresets = presets;
    }

}
