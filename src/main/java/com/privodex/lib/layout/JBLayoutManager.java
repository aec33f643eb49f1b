/*
 * Keeps parsed layout collections in a static map keyed by collection name, and looks them up by
 * collection or by layout name. setLayouts must run before lookups find anything, and because the
 * map is static every instance sees the same data.
 */
package com.privodex.lib.layout;

import java.util.HashMap;
import java.util.Map;

public class JBLayoutManager {

	private static JBLayoutManager sharedInstance;
	private static Map<String, JBLayoutCollection> collections = new HashMap<String, JBLayoutCollection>();

	private final String TAG = "JBLayoutManager";

	public static JBLayoutManager getManager() {
		if (sharedInstance == null) sharedInstance = new JBLayoutManager();
        return sharedInstance;
    }
	
	public static void setLayouts(String filePath) {
		collections.clear();
		collections.putAll(JBLayoutParser.parse(filePath));
	}

    public JBLayoutCollection getCollection(String name) {
        return collections.get(name);
    }

	public JBLayout getLayout(String name) {
		// A linear scan in HashMap order, so if two collections share a layout name, which one is
		// returned is unspecified; it returns null when no layout matches.
		for (String key : collections.keySet()) {
			for (JBLayout layout : collections.get(key).getLayouts()) {
				if (layout.name.equals(name)) {
					return layout;
				}
			}
		}
		return null;
	}
}
