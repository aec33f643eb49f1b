/*
 * Maps one flat, zero-based filter index across all themes to and from a pair of theme index and
 * position within that theme, and looks filters up either way. Every flat-index method walks
 * `themes` in list order and sums each theme's `filters.size()`, so the flat order is theme order,
 * then filter order inside each theme. `themes` is a public field with no initializer and must be
 * assigned before any call.
 */
package com.privodex.aimg.edit.service;

import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;

import java.util.ArrayList;

public class FilterBaseService<T extends PresetTheme> {
    private static final String TAG = FilterBaseService.class.getSimpleName();

    public ArrayList<T> themes;



    /**
     * Finds the theme whose running range holds `index`. With theme sizes 3 and 2, index 4 falls
     * in 3..4 and returns the second theme's filter 1. A negative index, or one at or past the
     * total, returns null.
     */
    public PresetFilter getItem(int index) {

        int removeCount = 0;

        for(T theme : themes) {

            if(index >= removeCount && index < removeCount + theme.filters.size()) {
                return theme.filters.get(index - removeCount);
            }

            removeCount += theme.filters.size();
        }

        return null;
    }

    public PresetFilter getItem(int themeIndex, int itemIndex) {
        return themes.get(themeIndex).filters.get(itemIndex);
    }

    public PresetTheme getTheme(int themeIndex) {
        return themes.get(themeIndex);
    }

    public int themeCount() {
        return themes.size();
    }

    /**
     * Counts the themes whose ranges end at or before `itemIndex`. With sizes 3 and 2, itemIndex 3
     * gives 1. An index past the total gives themeCount().
     */
    public int themeIndex(int itemIndex) {

        int themeIndex = 0;

        int removeCount = 0;

        for(T theme : themes) {

            removeCount += theme.filters.size();

            if(itemIndex < removeCount) {
                break;
            }

            themeIndex++;

        }

        return themeIndex;
    }

    public int themeIndex(PresetTheme theme) {
        return themes.indexOf(theme);
    }

    public int themeItemCount(int themeIndex) {
        return themes.get(themeIndex).filters.size();
    }

    /**
     * Keeps the last non-negative remainder after subtracting each theme's size. With sizes 3 and
     * 2 and itemIndex 4: 4-3=1 is kept, 1-2=-1 is skipped, so the result is 1. Indexes in the
     * first theme come back unchanged.
     */
    public int themeItemIndex(int itemIndex) {

        int removeCount = itemIndex;

        for(T theme : themes) {
            removeCount -= theme.filters.size();

            if(removeCount >= 0) {
                itemIndex = removeCount;
            }
        }

        return itemIndex;
    }

    /**
     * Returns the position inside the first theme that contains the filter, or -1 if no theme
     * contains it.
     */
    public int themeItemIndexOf(PresetFilter filter) {

        int itemIndex = -1;

        for(T theme : themes) {

            itemIndex = theme.filters.indexOf(filter);

            if(itemIndex != -1) {
                break;
            }
        }

        return itemIndex;
    }

    public int totalItemCount() {
        int count = 0;
        for(T theme : themes) { count += theme.filters.size(); }
        return count;
    }

    /**
     * Sums the sizes of the themes before the match, then adds the position. A filter at position
     * 1 of the second theme, after a theme of 3, gives 4. If nothing matches, the result equals
     * totalItemCount().
     */
    public int totalItemIndexOf(PresetFilter filter) {

        int resultItemIndex = 0;

        for(T theme : themes) {

            int itemIndex = theme.filters.indexOf(filter);

            if(itemIndex == -1) {

                resultItemIndex += theme.filters.size();

            } else {

                resultItemIndex += itemIndex;
                break;
            }

        }

        return resultItemIndex;
    }

}
