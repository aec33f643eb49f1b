/*
 * Keeps the layout collections loaded from one XML asset in a static map keyed by collection name,
 * and finds collections or layouts by name. setLayouts is static and replaces the whole map, so it
 * must run before the lookups return anything. getManager creates one shared instance on first
 * use, but the map is static, so every instance sees the same data.
 */
package com.privodex.function.layout;

import java.util.HashMap;
import java.util.Map;

/**
 * 레이아웃 관리 팩토리
 * */
public class LayoutManager {

    private static LayoutManager sharedInstance;
    private final String TAG = LayoutManager.class.getSimpleName();

    // collection list
    private static Map<String, LayoutCollection> collections = new HashMap<String, LayoutCollection>();

    public LayoutManager() {}

    /** Shared Instance */
    public static LayoutManager getManager() {
        // Factory 미생성시 생성
        if (sharedInstance == null) {
            sharedInstance = new LayoutManager();
        }

        return sharedInstance;
    }

    /** Layout XML Parser */
    public static void setLayouts(String parseFileName) {
        // Clearing first means collections from a previously loaded file do not stay behind. If
        // parsing fails part way, the map holds only what was built before the failure.
        collections.clear();
        collections.putAll(LayoutParser.parse(parseFileName));
    }

    /** Collection */
    public LayoutCollection getCollection(String name) {
        return collections.get(name);
    }

    /** Layout */
    public Layout getLayout(String name) {
        // This is a linear scan in HashMap order, which is unspecified. If two collections hold
        // layouts with the same name, either one may be returned. It returns null when no layout
        // matches.
        for (String collectionName : collections.keySet()) {
            LayoutCollection layoutCollection = collections.get(collectionName);

            for (Layout layout : layoutCollection.getLayouts()) {
                if (layout.name.equals(name)) {
                    return layout;
                }
            }
        }

        return null;
    }

}
