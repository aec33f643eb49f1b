/*
 * Holds the filter theme groups and finds items by flat index, by group and index, or by name. It
 * also marks filters as updating from an update list keyed by app version. One shared instance is
 * fetched lazily from PresetStore under KEY and reused on later calls.
 */
package com.privodex.preset.filter;

import com.privodex.GlobalFeature;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

import java.util.List;
import java.util.Map;

public class FilterPresetData extends PresetData<FilterPresetGroup> {

    public static final String KEY = "FilterPresetData";

    private static FilterPresetData sharedData;

    /**
     * Reads the store only while the cached instance is still null, so a null result is retried on
     * the next call.
     */
    public static final FilterPresetData data() {
        if (sharedData == null) {
            sharedData = (FilterPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    @Override
    public int getGroupIndex(int filterIndex) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (filterIndex <= mGroups.get(i).getItemBackIndex()) {
                return i;
            }
        }
        return mGroups.size() - 1;
    }

    @Override
    public FilterPresetItem getItem(int itemIndex) {
        PresetItem item = super.getItem(itemIndex);
        // Returns null rather than throwing when the stored item is not a FilterPresetItem.
        if (item instanceof FilterPresetItem) return (FilterPresetItem) item;
        return null;
    }

    @Override
    public FilterPresetItem getItem(int groupIndex, int itemIndex) {
        PresetItem item = super.getItem(groupIndex, itemIndex);
        if (item instanceof FilterPresetItem) return (FilterPresetItem) item;
        return null;
    }

    public FilterPresetItem getItem(String filterName) {
        // Searches the groups in list order, skipping null groups, and returns the first item with
        // that name.
        for (FilterPresetGroup group : mGroups) {
            if (group != null) {
                FilterPresetItem item = group.getItem(filterName);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    public FilterPresetItem getItem(String groupName, String filterName) {
        FilterPresetGroup group = mGroupMap.get(groupName);
        if (group != null) {
            return group.getItem(filterName);
        }
        return null;
    }

    public void updateFilters(Map<String, FilterUpdateGroup> filterGroupMap) {
        // Only the update group registered under the running app's version name is applied; every
        // other entry in the map is ignored.
        FilterUpdateGroup updateGroup = filterGroupMap.get(GlobalFeature.getAppPackageVersionName());

        if (updateGroup != null) {
            List<FilterUpdateItem> updateItems = updateGroup.getItems();
            for (int i = 0; i < updateItems.size(); i++) {

                FilterUpdateItem updateItem = updateItems.get(i);

                for (int j = 0; j < mGroups.size(); j++) {
                    FilterPresetGroup group = mGroups.get(j);
                    // Theme names match ignoring case. The break stops at the first matching group
                    // that holds the filter, so each update item marks at most one filter.
                    if (group.getName().equalsIgnoreCase(updateItem.getTheme())) {
                        FilterPresetItem filterItem = group.getItem(updateItem.getName());
                        if (filterItem != null) {
                            filterItem.setUpdating(true);
                            break;
                        }
                    }
                }
            }
        }
    }
}
