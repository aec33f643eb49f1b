/*
 * Holds the filter update groups as preset data and exposes them through a lazily loaded shared
 * instance. getData fetches that instance once from PresetStore under KEY. The item getters narrow
 * base-class results to FilterUpdateItem.
 */
package com.privodex.preset.filter;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

public class FilterUpdateData extends PresetData<FilterUpdateGroup> {

    /*
     *  Default
     */

    public static final String KEY;
    private static FilterUpdateData sharedData;

    static {
        KEY = "FilterUpdateData";
    }



    /*
     *  Shared
     */

    public static final FilterUpdateData data() {
        if (sharedData == null) {
            // Loaded on first access and cached; the cast assumes the store registered a
            // FilterUpdateData under KEY.
            sharedData = (FilterUpdateData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }


    /*
     * Override : PresetData
     */

    @Override
    public int getGroupIndex(int itemIndex) {

        // Returns the first group whose back index is at least itemIndex. With back indices 4 and
        // 9, item 6 gives group 1, and item 12 falls through to the last group, also 1. With no
        // groups the result is -1.
        for (int i = 0; i < mGroups.size(); ++i) {
            if (itemIndex <= mGroups.get(i).getItemBackIndex()) {
                return i;
            }
        }

        return mGroups.size() - 1;
    }

    @Override
    public FilterUpdateItem getItem(int index) {
        PresetItem item = super.getItem(index);
        // Items of any other class give null, as with the two-index getter below.
        if (item instanceof FilterUpdateItem) {
            return (FilterUpdateItem) item;
        } else {
            return null;
        }
    }

    @Override
    public FilterUpdateItem getItem(int groupIndex, int itemIndex) {
        PresetItem item = super.getItem(groupIndex, itemIndex);
        if (item instanceof FilterUpdateItem) {
            return (FilterUpdateItem) item;
        } else {
            return null;
        }
    }

    public FilterUpdateItem getItem(String groupName, String itemName) {

        // The group is looked up by name in mGroupMap; an unknown group name gives null.
        FilterUpdateGroup group = mGroupMap.get(groupName);
        if (group != null) {
            return group.getItem(itemName);
        }

        return null;
    }
}
