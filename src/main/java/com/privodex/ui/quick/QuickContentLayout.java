/*
 * Content cell that only records its category. Its setCategory stores the value directly, so
 * unlike QuickCategoryNameLayout it does no relabelling or measuring when the category changes.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

public class QuickContentLayout <C>
        extends QuickBaseLayout<C> {

    // Initial methods

    public QuickContentLayout(Context context) {
        super(context, null);
    }

    public QuickContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Getter & Setter

    @Override
    public void setCategory(C category) {
        mCategory = category;
    }

}
