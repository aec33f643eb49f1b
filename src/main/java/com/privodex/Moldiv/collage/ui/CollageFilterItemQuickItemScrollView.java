/*
 * Collage variant of the filter quick-item scroll view; it passes all three constructor forms
 * straight to the base view and only overrides the favorite category index.
 */
package com.privodex.Moldiv.collage.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.filter.FilterItemQuickItemScrollView;

public class CollageFilterItemQuickItemScrollView extends FilterItemQuickItemScrollView {

    public CollageFilterItemQuickItemScrollView(Context context) {
        super(context);
    }

    public CollageFilterItemQuickItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageFilterItemQuickItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getFavoriteCategoryIndex() {
        // Constant on every call, the same value CollageFilterItemQuickLayout returns from
        // favoriteCategoryIndex.
        return 1;
    }
}
