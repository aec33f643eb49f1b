/*
 * One setting entry within a group, filled from its element's attributes by initAttributes.
 * Getters expose the stored values. isObtained and isUpdatingChecked always return false.
 */
package com.privodex.preset.setting;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class SettingPresetItem extends PresetItem {

    protected String mType;
    protected String mName;
    protected String mAction;
    protected String mValue;
    protected String mStoreKey;
    protected String mLocaleKey;
    protected String mDescriptionKey;
    protected String mShortDescriptionKey;
    /**
     * Both flags come from the "update" and "enabled" attributes and are false when the attribute
     * is absent.
     */
    protected boolean mUpdate;
    protected boolean mEnabled;

    public String getAction() {
        return mAction;
    }

    public String getDescriptionKey() {
        return mDescriptionKey;
    }

    public String getLocaleKey() {
        return mLocaleKey;
    }

    public String getName() {
        return mName;
    }

    public String getShortDescriptionKey() {
        return mShortDescriptionKey;
    }

    public String getStoreKey() {
        return mStoreKey;
    }

    public String getType() {
        return mType;
    }

    public boolean getUpdate() {
        return mUpdate;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Overwrites every field on each call. An absent string attribute is set to whatever getString
     * returns for a missing key.
     */
    @Override
    public void initAttributes(OptionMap optionMap) {

        mType = optionMap.getString("type");
        mName = optionMap.getString("name");
        mAction = optionMap.getString("action");
        mValue = optionMap.getString("value");
        mStoreKey = optionMap.getString("storeKey");
        mLocaleKey = optionMap.getString("localeKey");
        // The attribute names are shortened: "descKey" and "shortDescKey" fill the description
        // fields.
        mDescriptionKey = optionMap.getString("descKey");
        mShortDescriptionKey = optionMap.getString("shortDescKey");
        mUpdate = optionMap.getBoolean("update", false);
        mEnabled = optionMap.getBoolean("enabled", false);

    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

}
