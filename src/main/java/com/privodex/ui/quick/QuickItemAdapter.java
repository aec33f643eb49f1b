/*
 * Addresses items both by one flat index over all groups and by group index plus position within
 * the group, with conversions between the two.
 */
package com.privodex.ui.quick;

public interface QuickItemAdapter<T> {
    int getTotalItemCount();
    int getGroupItemCount(int groupIndex);

    T getItem(int totalItemIndex);
    T getItem(int groupIndex, int groupItemIndex);

    int totalItemIndexOf(T item);
    int groupItemIndexOf(T item);

    int getGroupIndex(int totalItemIndex);
    int getGroupItemIndex(int totalItemIndex);
}
