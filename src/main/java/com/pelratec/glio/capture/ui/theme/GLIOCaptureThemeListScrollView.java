/*
 * Scroll container for the theme list layout that restores the highlighted theme and filter from
 * the manager's current filter. setSelectedItemInfo first runs the superclass logic, then finds
 * the theme by name and the filter button by filter name inside that group.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;

import com.privodex.ui.HorizontalExpandableListLayout;
import com.privodex.ui.HorizontalExpandableScrollView;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;

import java.util.ArrayList;

public class GLIOCaptureThemeListScrollView extends HorizontalExpandableScrollView implements HorizontalExpandableListLayout.OnListItemClickListener {

    protected final String TAG = "ThemeListScrollView";

    public GLIOCaptureThemeListScrollView(Context context, HorizontalExpandableListLayout listLayout) {
        super(context, listLayout);
    }

    /**
     * Only forwards the callback, so the hosted layout must be a GLIOCaptureThemeListLayout.
     */
    public void setOnListItemClickListener(GLIOCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback) {
        ((GLIOCaptureThemeListLayout)listLayout).setListLayoutCallback(listLayoutCallback);
    }

    @Override
    protected void setSelectedItemInfo() {
        super.setSelectedItemInfo();

        GLIOCaptureFilter selectedFilter = GLIOCaptureThemeManager.getManager().getCurrentFilter();

        if (selectedFilter != null) {

            ArrayList<GLIOCaptureTheme> themeArray = GLIOCaptureThemeManager.getManager().getThemes();
            for (int i = 0; i < themeArray.size(); i++) {

                GLIOCaptureTheme theme = themeArray.get(i);

                // Index i is used directly in groupDetailList, which assumes the groups were built
                // in the manager's theme order. If no theme or filter name matches, the selection
                // set by the superclass is kept.
                if (theme.name.equals(selectedFilter.theme.name)) {
                    listLayout.setSelectedGroupView(listLayout.groupDetailList.get(i).groupView);

                    for (int j = 0 ; j < listLayout.groupDetailList.get(i).childList.size(); j++) {

                        GLIOCaptureFilter filter = ((GLIOCaptureFilterButton)listLayout.groupDetailList.get(i).childList.get(j)).filter;
                        if (filter.name.equals(selectedFilter.name)) {
                            listLayout.setSelectedChildView(listLayout.groupDetailList.get(i).childList.get(j));

                            break;
                        }
                    }

                    break;
                }
            }
        }
    }
}
