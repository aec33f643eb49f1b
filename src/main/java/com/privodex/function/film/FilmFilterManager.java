/*
 * Keeps one shared manager that holds a flat list of preset filters parsed from the theme XML
 * files named by presetThemeXMLNames. newManager creates it once; getManager returns null before
 * that and after releaseManager, which also clears the list. Lookups match filters by name, and
 * findNextFilter and findPreviousFilter step through the list with wrap-around.
 */
package com.privodex.function.film;

import com.privodex.aimg.engine.preset.PresetFilter;
import com.privodex.aimg.engine.preset.PresetTheme;
import com.privodex.aimg.engine.preset.PresetThemeParser;

import java.util.ArrayList;

public class FilmFilterManager {

    private static FilmFilterManager sharedManager;
    public static ArrayList<String> presetThemeXMLNames() {
        ArrayList<String> names = new ArrayList<String>();
        names.add("xml/film_presets.xml");
        return names;
    }

    public static FilmFilterManager getManager() {
        return sharedManager;
    }
    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two managers.
     */
    public static void newManager() {
        if (sharedManager == null) {
            synchronized (FilmFilterManager.class) {
                if (sharedManager == null) {
                    sharedManager = new FilmFilterManager();
                }
            }
        }
    }
    public static void releaseManager() {
        if (sharedManager != null) {
            // 클래스 해제
            sharedManager.release();
            sharedManager = null;
        }
    }

    public ArrayList<PresetFilter> filters = null;

    public FilmFilterManager() {
        registerXmlPaths(FilmFilterManager.presetThemeXMLNames());
    }

    /**
     * Parses every path into a new list and only then assigns it, so a repeated call replaces the
     * filters rather than appending. Order follows the file order, then the theme order within
     * each file.
     */
    public void registerXmlPaths(ArrayList<String> xmlNames) {
        ArrayList<PresetFilter> tempFilters = new ArrayList<PresetFilter>();
        // 파일 파싱
        for (String xmlName : xmlNames) {
            // 테마 리스트 가져오기.
            ArrayList<PresetTheme> presetThemes = PresetThemeParser.parseWithFilePath(xmlName);

            // 전체 필터 가져오고 통합
            for (PresetTheme theme : presetThemes) {
                // 필터 설정.
                tempFilters.addAll(theme.filters);
            }
        }

        // 최종 적용
        filters = tempFilters;
    }

    public void release() {
        if (filters != null) {
            filters.clear();
            filters = null;
        }
    }

    /**
     * Returns the first filter whose name equals the argument. It returns null for a null name,
     * after release, or when no filter matches.
     */
    public PresetFilter findFilter(String name) {

        if (name == null || filters == null) {
            return null;
        }

        // 필터 반복
        for (PresetFilter filter : filters) {
            // 존재 유무 확인
            if (filter.name.equals(name)) {
                return filter;
            }
        }

        return null;
    }

//    region (Processing)

    public PresetFilter findNextFilter(PresetFilter filter) {

        // 현재 필터 인덱스 탐색
        int currIndex = -1;

        // Matching is by name, so a different instance with an equal name is still found.
        for (int i = 0; filters != null && i < filters.size(); i++) {
            if (filters.get(i).name.equals(filter.name)) {
                currIndex = i;
                break;
            }
        }

        // 적합한 필터 인덱스가 없으면 입력 필터 반환
        if (currIndex != -1) {
            int nextIndex = currIndex + 1;

            // 리스트 범위 초과 방지
            if (nextIndex >= filters.size()) {
                // Wraps to the start: with three filters, index 2 moves to 0.
                nextIndex = 0;
            }

            // 필터 반환
            return filters.get(nextIndex);
        }

        // An unknown name or a released manager returns the input filter itself.
        return filter;
    }

    public PresetFilter findPreviousFilter(PresetFilter filter) {

        // 현재 필터 인덱스 탐색
        int currIndex = -1;

        for (int i = 0; filters != null && i < filters.size(); i++) {
            if (filters.get(i).name.equals(filter.name)) {
                currIndex = i;
                break;
            }
        }

        // 적합한 필터 인덱스가 없으면 입력 필터 반환
        if (currIndex != -1) {
            int prevIndex = currIndex - 1;

            // 리스트 범위 초과 방지
            if (prevIndex < 0) {
                // Wraps to the end: with three filters, index 0 moves to 2.
                prevIndex = filters.size() - 1;
            }

            // 필터 반환
            return filters.get(prevIndex);
        }

        return filter;
    }

//    endregion
}
