/*
 * Describes one music tag. The constructor fills the id, index, type, name, language key and
 * thumbnail resource names from an option map, and the tag then holds a list of preset names and a
 * list of preset items. getPresets hands out a copy, reversed for the history tag, so callers can
 * change it without touching the stored list.
 */
package com.privodex.preset.music.tag;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.music.preset.MusicPresetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicTagItem extends PresetTagItem {

    public static int ALL_TAG_ID = 20201001;
    public static int HISTORY_TAG_ID = 20201013;

    protected List<MusicPresetItem> mPresets;

    protected String mThumbnailName;
    protected ArrayList<String> mPresetNames;

    public MusicTagItem(OptionMap options) {
        super(options);
        this.mPresetNames = new ArrayList<String>();
        initAttributes(options);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public void initAttributes(OptionMap options) {

        // Each key is optional: an absent key leaves the field at its prior value, and a present
        // key must hold the type it is cast to.
        if (options.containsKey("id"))
            mId = (Integer) options.get("id");

        if (options.containsKey("index"))
            mIndex = (Integer) options.get("index");

        if (options.containsKey("type"))
            mType = Type.fromString((String) options.get("type"));

        if (options.containsKey("name"))
            mName = (String) options.get("name");

        if (options.containsKey("language-key"))
            mLanguageKey = (String) options.get("language-key");

        if (options.containsKey("thumbnail")) {
            mThumbnailName = (String) options.get("thumbnail");

            // The type is read above from the same map. For a theme with thumbnail "star", the
            // names become "star_off" and "star_on"; other types use the thumbnail name for both
            // states.
            if(mType == Type.THEME) {
                mNormalResourceName = String.format("%s_off",mThumbnailName);
                mSelectedResourceName = String.format("%s_on",mThumbnailName);
            } else {
                mNormalResourceName = mThumbnailName;
                mSelectedResourceName = mThumbnailName;
            }
        }
    }

    public void addPresetName(String presetName) {
        this.mPresetNames.add(presetName);
    }

    public String getThumbnailName() {
        return mThumbnailName;
    }

    public boolean isTagAll() {
        return getName().equalsIgnoreCase("All");
    }

    public boolean isTagHistory() {
        // Matching ignores case, so a tag named HISTORY also counts.
        return getName().equalsIgnoreCase("History");
    }

    public void setPresets(List<MusicPresetItem> presets) {
        this.mPresets = presets;
    }

    public List<MusicPresetItem> getPresets() {
        // Copies into a new list so the reversal and any edits by the caller leave mPresets
        // unchanged.
        List<MusicPresetItem> presetItems = new ArrayList<MusicPresetItem>();
        presetItems.addAll(this.mPresets);
        if(isTagHistory()) {
            Collections.reverse(presetItems);
        }
        return presetItems;
    }

    public void debugLog() {
        Log.d("JBTEST","==============================");
        Log.d("JBTEST","NAME: " + this.mName + " ID: " + this.mId + " TYPE: " + this.mType + " INDEX: " + this.mIndex);
        Log.d("JBTEST","PRESET NAMES COUNT: " + this.mPresetNames.size());
    }

}
