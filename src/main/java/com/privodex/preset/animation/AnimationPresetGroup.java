/*
 * Named group of animation preset items. The name comes from the 'name' attribute in
 * initAttributes or from setName, and it is also what toString shows. The group never reports
 * itself as obtained or as checked for updating.
 */
package com.privodex.preset.animation;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class AnimationPresetGroup extends PresetGroup<AnimationPresetItem> {
    protected String mName;

    public String getName() {
        return mName;
    }

    @Override
    public void initAttributes(OptionMap attributes) {
        mName = attributes.getString("name");
    }

    @Override
    public boolean isObtained() {
        boolean obtained = false;
        return obtained;
    }

    @Override
    public boolean isUpdatingChecked() {
        boolean updatingChecked = false;
        return updatingChecked;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
