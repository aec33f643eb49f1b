/*
 * A preset item that itself holds named items, kept both in a list for order and in a map for name
 * lookup. PresetData assigns mItemFrontIndex so the group can translate between its local
 * positions and the flat index across all groups.
 */
package com.privodex.preset;

import com.privodex.lang.Enumerable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PresetGroup<T extends PresetItem> extends PresetItem {

    protected List<T> mItems = new ArrayList<T>();
    protected Map<String, T> mItemMap = new LinkedHashMap<String, T>();

    /**
     * Flat index of this group's first item, written by PresetData.refreshGroupIndex.
     */
    protected int mItemFrontIndex;

    public void addItem(String name, T item) {
        mItems.add(item);
        mItemMap.put(name, item);
    }

    public void enumerateItem(Enumerable<T> enumerable) {
        AtomicBoolean stop = new AtomicBoolean(false);
        enumerateItem(enumerable, stop);
    }

    /**
     * The stop flag is checked after each callback, so the enumerable sets it to end the walk; a
     * null enumerable visits nothing.
     */
    public void enumerateItem(Enumerable<T> enumerable, AtomicBoolean stop) {

        if (enumerable != null) {
            for (T item : mItems) {
                enumerable.enumerateObject(item);
                if (stop.get()) {
                    break;
                }
            }
        }
    }

    public T getItem(int index) {
        return mItems.get(index);
    }

    public T getItem(String name) {
        return mItemMap.get(name);
    }

    /**
     * Front 5 with 3 items gives 7; an empty group gives front minus one.
     */
    public int getItemBackIndex() {
        return mItemFrontIndex + mItems.size() - 1;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public int getItemFrontIndex() {
        return mItemFrontIndex;
    }

    public List<T> getItems() {
        return mItems;
    }

    public int indexOf(T t) {
        return mItems.indexOf(t);
    }

    public void insertItem(int index, String key, T item) {
        mItems.add(index, item);
        mItemMap.put(key, item);
    }

    /**
     * Matches by identity, scanning keys in order, and returns null when the item is absent.
     */
    public String keyOf(T item) {
        for (String key : mItemMap.keySet()) {
            if (mItemMap.get(key) == item) {
                return key;
            }
        }

        return null;
    }

    public void removeItem(T t) {
        String key = keyOf(t);

        mItems.remove(t);
        mItemMap.remove(key);
    }

    public void removeItem(String name) {
        T item = getItem(name);

        mItems.remove(item);
        // Removes the map entry only while the name still maps to that same item.
        mItemMap.remove(name, item);
    }

    public void setItemFrontIndex(int itemFrontIndex) {
        mItemFrontIndex = itemFrontIndex;
    }
}
