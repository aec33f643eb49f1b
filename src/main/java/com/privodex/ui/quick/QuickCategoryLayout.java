/*
 * Category-strip cell type with no behaviour of its own beyond QuickBaseLayout;
 * QuickCategoryScrollView uses only inflated views of this type as cells.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

public class QuickCategoryLayout <C>
        extends QuickBaseLayout<C> {

    // Initial methods

    public QuickCategoryLayout(Context context) {
        super(context);
    }

    public QuickCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
