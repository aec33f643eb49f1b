/*
 * Thin subclass of the shared quick filter layout that passes all three view constructors straight
 * to its parent and overrides className to return one fixed class-name string.
 */
package com.privodex.Moldiv.edit.action.filter.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FilterItemQuickLayout extends com.privodex.ui.filter.FilterItemQuickLayout {

    public FilterItemQuickLayout(Context context) {
        super(context);
    }

    public FilterItemQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String className() {
        return "com.privodex.Moldiv.main.filter.FilterService";
    }

}
