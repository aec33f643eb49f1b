/*
 * Supplies QuickCategoryScrollView's categories by row and maps a category back to its row.
 */
package com.privodex.ui.quick;

public interface QuickCategoryAdapter<C> {
    int getCount();
    C getCategory(int row);
    int indexOf(C category);
}
