/*
 * Holds ordered groups, each kept in a list for positional access and in a key map for lookup.
 * Items are reached either per group or by one flat index across all groups; refreshGroupIndex
 * stamps each group with its starting flat index, and that stamp is reused until
 * invalidateGroupIndex is called, so callers invalidate after changing groups or their items.
 * Enumeration walks groups in map order.
 */
package com.privodex.preset;

import com.privodex.lang.Enumerable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PresetData<G extends PresetGroup> {

    /**
     * One shared instance, returned by PresetStore for unknown keys.
     */
    public static final PresetData EMPTY = new PresetData();

    protected List<G> mGroups = new ArrayList<G>();
    /**
     * Keeps key insertion order, which can differ from mGroups order once insertGroup is used.
     */
    protected Map<String, G> mGroupMap = new LinkedHashMap<String, G>();

    protected boolean mGroupIndexed;

    public void addGroup(String key, G group) {
        mGroups.add(group);
        mGroupMap.put(key, group);
    }

    public boolean containKey(String key) {
        return mGroupMap.containsKey(key);
    }

    public void enumerateAllItem(Enumerable enumerable) {
        AtomicBoolean stop = new AtomicBoolean(false);
        enumerateAllItem(enumerable, stop);
    }

    public void enumerateAllItem(Enumerable enumerable, AtomicBoolean stop) {

        for (String groupKey : mGroupMap.keySet()) {
            G group = mGroupMap.get(groupKey);

            group.enumerateItem(enumerable, stop);

            if (stop.get()) {
                break;
            }
        }
    }

    public G getGroup(int index) {
        return mGroups.get(index);
    }

    public G getGroup(String key) {
        return mGroupMap.get(key);
    }

    /**
     * Returns the first group whose last flat index is at or beyond itemIndex. With group sizes 3,
     * 0, 2 the back indexes are 2, 2, 4, so itemIndex 3 gives group 2; an index past every group
     * gives the last group, and no groups gives -1.
     */
    public int getGroupIndex(int itemIndex) {
        refreshGroupIndex();

        for (int i = 0; i < mGroups.size(); i++) {
            if (itemIndex <= mGroups.get(i).getItemBackIndex()) {
                return i;
            }
        }

        return mGroups.size() - 1;
    }

    public Map<String, G> getGroupMap() {
        return mGroupMap;
    }

    public List<G> getGroups() {
        return mGroups;
    }

    public PresetItem getItem(int index) {
        PresetGroup group = mGroups.get(getGroupIndex(index));
        return group.getItem(index - group.mItemFrontIndex);
    }

    public PresetItem getItem(int groupIndex, int itemIndex) {
        if (mGroups.get(groupIndex) != null) {
            return mGroups.get(groupIndex).getItem(itemIndex);
        }
        else {
            return null;
        }
    }

    public int getTotalItemCount() {

        int itemCount = 0;

        for (PresetGroup group : mGroups) {
            itemCount += group.getItems().size();
        }

        return itemCount;
    }

    /**
     * Returns the item's position inside its own group, not its flat index; -1 when no group holds
     * it.
     */
    public int groupItemIndexOf(Object item) {

        refreshGroupIndex();

        int itemIndex = -1;
        for (PresetGroup group : mGroups) {
            itemIndex = group.mItems.indexOf(item);
            if (itemIndex != -1)
                break;
        }

        return itemIndex;
    }

    /**
     * The list takes the group at the given position while the map adds a new key at its end, so
     * index order and enumeration order can diverge.
     */
    public void insertGroup(int index, String key, G group) {
        mGroups.add(index, group);
        mGroupMap.put(key, group);
    }

    public void invalidateGroupIndex() {
        mGroupIndexed = false;
    }

    public void refreshGroupIndex() {

        if (!mGroupIndexed) {

            mGroupIndexed = true;

            int index = 0;
            for (PresetGroup group : mGroups) {
                group.setItemFrontIndex(index);
                index += group.getItemCount();
            }
        }
    }

    public int totalItemIndexOf(Object item) {

        refreshGroupIndex();

        int itemIndex = -1;
        for (PresetGroup group : mGroups) {
            itemIndex = group.mItems.indexOf(item);
            if (itemIndex != -1) {
                // Flat index is the group's front plus the local position, e.g. front 3 and local
                // 1 give 4.
                return group.mItemFrontIndex + itemIndex;
            }
        }

        return itemIndex;
    }
}
