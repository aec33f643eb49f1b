/*
 * Loads preset filter themes from each XML asset named by presetThemeXMLNames and keeps them in
 * one process-wide instance reachable through getService. init parses each asset into themes,
 * records them per asset name in the two maps, and flattens them into the inherited themes list
 * and allPresetFilters. It then builds two theme lists that start with an extra theme named
 * ORIGINAL carrying an ORIGINAL default filter, plus flattened filter lists in the same order.
 * newService must run before getService returns anything, and releaseService only drops the shared
 * reference.
 */
package com.privodex.Moldiv.main.filter;

import com.privodex.aimg.edit.service.FilterBaseService;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.aimg.engine.preset.edit.PresetThemeParser;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterService extends FilterBaseService<PresetTheme> {

    private static final String TAG = "FilterService";

    /**
     * Set only by newService and cleared by releaseService; getService returns null outside that
     * window.
     */
    public static FilterService sharedInstance = null;

    private static boolean loggedEventFirstAction = false;

    /**
     * Filters of allAndNormalPresetThemes flattened in theme order, so the ORIGINAL filter comes
     * first.
     */
    public ArrayList<PresetFilter> allAndNormalPresetFilters;
    public ArrayList<PresetTheme> allAndNormalPresetThemes;
    public ArrayList<PresetFilter> allPresetFilters;
    public ArrayList<PresetFilter> photoAndNormalPresetFilters;
    public ArrayList<PresetTheme> photoAndNormalPresetThemes;
    /**
     * Keyed by asset name; each value is the ArrayList of themes or of filters parsed from that
     * asset, stored as Object, so callers must cast it back.
     */
    public HashMap<String, Object> presetFiltersMap;
    public HashMap<String, Object> presetThemesMap;


    public FilterService() {
        // When a shared instance already exists the new object skips init and its lists stay null;
        // the constructor never assigns sharedInstance itself.
        if (sharedInstance != null) return;
        init();
    }

    // # Control

    public static FilterService getService() {
        return sharedInstance;
    }

    private void init() {
        synchronized (this) {
            HashMap<String, ArrayList<PresetTheme>> presetThemesMap = new HashMap<String, ArrayList<PresetTheme>>();
            HashMap<String, ArrayList<PresetFilter>> presetFiltersMap = new HashMap<String, ArrayList<PresetFilter>>();

            ArrayList<PresetTheme> themes = new ArrayList<PresetTheme>();
            ArrayList<PresetFilter> filters = new ArrayList<PresetFilter>();

            // Photo 테마 추가 (xml)
            for (String xmlName : this.presetThemeXMLNames()) {

                ArrayList<PresetTheme> xmlThemes = PresetThemeParser.parseWithFileName(xmlName);
                ArrayList<PresetFilter> xmlFilters = new ArrayList<PresetFilter>();

                // Each theme's filters are collected twice: into the per-asset list for
                // presetFiltersMap and into the flat list behind allPresetFilters.
                for (PresetTheme xmlTheme : xmlThemes) {
                    for (PresetFilter filter : xmlTheme.getFilters()){
                        xmlFilters.add(filter);
                    }
                    themes.add(xmlTheme);
                    filters.addAll(xmlTheme.filters);
                }

                presetThemesMap.put(xmlName, xmlThemes);
                presetFiltersMap.put(xmlName, xmlFilters);
            }

            this.presetThemesMap = new HashMap<String, Object>(presetThemesMap);
            this.presetFiltersMap = new HashMap<String, Object>(presetFiltersMap);
            this.themes = new ArrayList<PresetTheme>();
            this.themes.addAll(themes);
            allPresetFilters = new ArrayList<PresetFilter>();
            allPresetFilters.addAll(filters);


            PresetFilter originalFilter = PresetFilter.getDefaultFilter();
            originalFilter.name = "ORIGINAL";
            originalFilter.filterName = "ORIGINAL";

            // 모든 테마 (original 추가)
            ArrayList<PresetTheme> allAndNormalThemesIncludingOriginal = new ArrayList<PresetTheme>();
            ArrayList<PresetFilter> allAndNormalFiltersIncludingOriginal;

            // A theme named basic in any letter case gets an empty copy renamed ORIGINAL pushed to
            // index 0 before its own copy is appended. Example: themes A, Basic, B yield ORIGINAL,
            // A, Basic, B; with two basic themes the later ORIGINAL ends up first.
            for (PresetTheme theme : themes) {
                if (theme.name.equalsIgnoreCase("basic")) {
                    PresetTheme originalTheme = theme.copy();
                    originalTheme.name = "ORIGINAL";
                    originalTheme.filters = new ArrayList<PresetFilter>();
                    allAndNormalThemesIncludingOriginal.add(0, originalTheme);
                }
                allAndNormalThemesIncludingOriginal.add(theme.copy());
            }

            {   // All : themes 의 첫 번째 basic 테마 (Original) 에 original 포함 필터 추가
                // Index 0 is the ORIGINAL theme when a basic theme exists, otherwise the copy of
                // the first parsed theme, and the ORIGINAL filter is inserted at the front of its
                // filters; with no parsed themes get(0) throws IndexOutOfBoundsException.
                PresetTheme originalTheme = allAndNormalThemesIncludingOriginal.get(0);
                ArrayList<PresetFilter> originalThemeFilters = originalTheme.filters;

                originalFilter.setTheme(originalTheme);
                originalThemeFilters.add(0, originalFilter);
            }

            allAndNormalFiltersIncludingOriginal = new ArrayList<PresetFilter>();

            for (PresetTheme theme : allAndNormalThemesIncludingOriginal) {
                for (PresetFilter filter : theme.filters) {
                    allAndNormalFiltersIncludingOriginal.add(filter);
                }
            }

            this.allAndNormalPresetThemes = new ArrayList<PresetTheme>();
            this.allAndNormalPresetThemes.addAll(allAndNormalThemesIncludingOriginal);

            this.allAndNormalPresetFilters = new ArrayList<PresetFilter>();
            this.allAndNormalPresetFilters.addAll(allAndNormalFiltersIncludingOriginal);


            // --------------------------------------------------------------

            PresetFilter originalFilterForPhoto = PresetFilter.getDefaultFilter();
            originalFilterForPhoto.name = "ORIGINAL";
            originalFilterForPhoto.filterName = "ORIGINAL";

            // 모든 테마 (original 추가)
            ArrayList<PresetTheme> photoAndNormalThemesIncludingOriginal = new ArrayList<PresetTheme>();
            ArrayList<PresetFilter> photoAndNormalFiltersIncludingOriginal;

            for (PresetTheme theme : themes) {
                if (theme.name.equalsIgnoreCase("basic")) {
                    PresetTheme originalTheme = theme.copy();
                    originalTheme.name = "ORIGINAL";
                    originalTheme.filters = new ArrayList<PresetFilter>();
                    // Here the ORIGINAL filter goes into the ORIGINAL theme as it is created, so
                    // it appears in the photo lists only when a basic theme exists.
                    originalTheme.filters.add(originalFilterForPhoto);
                    photoAndNormalThemesIncludingOriginal.add(0, originalTheme);
                }
                photoAndNormalThemesIncludingOriginal.add(theme.copy());
            }

            {   // Photo : 첫 번째 테마 (Original) 를 original 필터의 테마로 설정
                PresetTheme originalTheme = photoAndNormalThemesIncludingOriginal.get(0);

                // The filter's theme becomes whatever sits at index 0, which is the ORIGINAL theme
                // only when a basic theme was found.
                originalFilterForPhoto.setTheme(originalTheme);
            }

            photoAndNormalFiltersIncludingOriginal = new ArrayList<PresetFilter>();

            for (PresetTheme theme : photoAndNormalThemesIncludingOriginal) {
                for (PresetFilter filter : theme.filters) {
                    photoAndNormalFiltersIncludingOriginal.add(filter);
                }
            }

            this.photoAndNormalPresetThemes = new ArrayList<PresetTheme>();
            this.photoAndNormalPresetThemes.addAll(photoAndNormalThemesIncludingOriginal);

            this.photoAndNormalPresetFilters = new ArrayList<PresetFilter>();
            this.photoAndNormalPresetFilters.addAll(photoAndNormalFiltersIncludingOriginal);

        }
    }

    public static void newService() {
        if (sharedInstance == null) {
            sharedInstance = new FilterService();
        }
    }

    /**
     * Returns a new list on each call holding the single photo theme asset path, which init
     * iterates to parse and to key the maps.
     */
    public static ArrayList<String> presetThemeXMLNames() {
        ArrayList<String> assetNames = new ArrayList<String>();
        assetNames.add("xml/filter_themes_photo.xml");

        return assetNames;
    }

    /**
     * Empties every collection built by init; each field must be non-null, so this throws
     * NullPointerException on an instance whose constructor skipped init.
     */
    private void release() {
        presetThemesMap.clear();
        presetFiltersMap.clear();
        themes.clear();
        allPresetFilters.clear();
        allAndNormalPresetThemes.clear();
        allAndNormalPresetFilters.clear();
        photoAndNormalPresetThemes.clear();
        photoAndNormalPresetFilters.clear();
    }

    /**
     * Only clears the shared reference; the old instance's lists are left as they are, and the
     * next newService call builds a fresh instance.
     */
    public static void releaseService() {
        sharedInstance = null;
    }

}
