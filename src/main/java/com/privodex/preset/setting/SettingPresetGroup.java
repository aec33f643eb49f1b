/*
 * A named group of setting items, whose name, type and locale key come from the attributes of its
 * element. isObtained and isUpdatingChecked always return false.
 */
package com.privodex.preset.setting;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class SettingPresetGroup extends PresetGroup<SettingPresetItem> {

    protected String mName;
    protected String mType;
    protected String mLocaleKey;

    public String getLocaleKey() {
        return mLocaleKey;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    @Override
    public void initAttributes(OptionMap optionMap) {

        // Reads the attribute names "name", "type" and "localeKey"; each call overwrites all three
        // fields.
        mName = optionMap.getString("name");
        mType = optionMap.getString("type");
        mLocaleKey = optionMap.getString("localeKey");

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
     * Leaves out the locale key and the items.
     */
    @Override
    public String toString() {
        return "SettingPresetGroup{" +
                "mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
