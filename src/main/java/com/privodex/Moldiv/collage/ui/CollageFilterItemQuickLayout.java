/*
 * Collage quick filter layout that points the inherited filter UI at the main FilterService: it
 * names that class, hands over the service's combined photo and normal preset themes, and reports
 * a fixed favorite category index and a 136-unit layout height.
 */
package com.privodex.Moldiv.collage.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.ui.filter.FilterItemQuickLayout;

import java.util.ArrayList;

public class CollageFilterItemQuickLayout extends FilterItemQuickLayout {

    public CollageFilterItemQuickLayout(Context context) {
        super(context);
    }

    public CollageFilterItemQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageFilterItemQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String className() {
        return "com.privodex.Moldiv.main.filter.FilterService";
    }

    @Override
    public ArrayList<PresetTheme> themes() {
        // The cast assumes the inherited filterService holds a FilterService, and the returned
        // list is that service's own field rather than a new list.
        return ((FilterService) filterService).photoAndNormalPresetThemes;
    }

    @Override
    public int favoriteCategoryIndex() {
        return 1;
    }

    public static int getFilterItemQuickLayoutHeight() { return GlobalResource.getPxInt(136.0f); }
}
