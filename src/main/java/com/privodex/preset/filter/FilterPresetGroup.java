/*
 * Describes one filter theme: its name, primary and thumbnail image names, item type, and whether
 * it contains a Normal filter. Its items are held by the base PresetGroup. mHasNormalFilter is not
 * set here; FilterPresetItem.initGroup sets it when an item whose name contains "Normal" joins the
 * group.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetItem;

public class FilterPresetGroup extends PresetGroup<FilterPresetItem> {

    protected String mName;
    protected String mPrimaryImageName;
    protected String mThumbnailImageName;
    protected boolean mHasNormalFilter;

    public String getImageName() {
        return mPrimaryImageName;
    }

    public void setImageName(String mImageName) {
        this.mPrimaryImageName = mImageName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getThumbnailName() {
        return mThumbnailImageName;
    }

    public void setThumbnailName(String mThumbnailImageName) {
        this.mThumbnailImageName = mThumbnailImageName;
    }

    public boolean hasNormalFilter() {
        return mHasNormalFilter;
    }

    @Override
    public void initAttributes(OptionMap attributes) {
        // The item type read here becomes the starting type for each filter in the group through
        // FilterPresetItem.initItemType.
        mName = attributes.getString("name");
        mPrimaryImageName = attributes.getString("image");
        mThumbnailImageName = attributes.getString("thumbnail");
        mItemType = PresetItem.ItemType.from(attributes);
    }

    @Override
    public boolean isUpdatingChecked() {
        return true;
    }

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public String toString() {
        return mName;
    }
}
