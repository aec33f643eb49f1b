/*
 * Registers one FontPresetData in PresetStore and fills it on a new background thread from three
 * sources: font files listed under asset directories, font files in file-system directories, and a
 * JSON list of downloadable fonts. Each item goes into its per-type group and into the combined
 * group, keyed by its name. Two further JSON files then set display names and order the recommend
 * group, and finally the stored history moves used fonts to its front. Read and parse errors are
 * printed and skipped, and the following stage still runs.
 */
package com.privodex.preset.font;

import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.preset.PresetStore;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontPresetLoader {

    /**
     * Set on the first call, so later register calls keep the first FontPresetData instead of
     * replacing it.
     */
    static private boolean registered;

    static public void register() {
        if (!registered) {
            registered = true;

            FontPresetData data = new FontPresetData();
            PresetStore.store().putData(FontPresetData.KEY, data);
        }
    }

    static public void loadSystemFontAsync(final Context context, String dirPath[], String packagePath[], String onlineFontJsonPath, String fontNameJsonPath, String fontOrderJsonPath) {
        register();
        // register has just stored the data, so this lookup finds it.
        final FontPresetData data = FontPresetData.data();

        final Time timeStart = Time.now();
        // Callers may read these groups while the worker thread is still adding items.
        final FontPresetGroup totalGroup = data.getTotalGroup();
        final FontPresetGroup recommendGroup = data.getRecommendGroup();

        AppThread.runAsync(() -> {
            // NOTE: asset
            FontPreset.Type groupType = FontPreset.Type.ASSET;
            FontPresetGroup group = new FontPresetGroup();
            group.initType(groupType);
            // The group is added under its type key, e.g. "asset", before it is filled, so it
            // exists even when listing fails.
            data.addGroup(groupType.toKey(), group);

            try {

                for (String path : packagePath) {
                    // AssetManager.list returns names relative to path, hence path + "/" +
                    // filename, e.g. "fonts" and "A.ttf" give "fonts/A.ttf".
                    final String[] files = context.getAssets().list(path);

                    if (files.length > 0) {
                        for (String filename : files) {

                            try {
                                FontPresetItem item = new FontPresetItem();
                                item.init(groupType, path + "/" + filename);
                                group.addItem(item.getName(), item);
                                // The same item object is shared by its type group and the
                                // combined group.
                                totalGroup.addItem(item.getName(), item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // NOTE: system
            groupType = FontPreset.Type.SYSTEM;
            group = new FontPresetGroup();
            group.initType(groupType);
            data.addGroup(groupType.toKey(), group);

            for (String path : dirPath) {

                File dir = new File(path);

                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    // listFiles returns null for a path that is not a directory or cannot be read,
                    // so such paths are skipped.
                    if (files != null) {
                        for (File file : files) {

                            try {
                                FontPresetItem item = new FontPresetItem();
                                item.init(groupType, file.getAbsolutePath());
                                group.addItem(item.getName(), item);
                                totalGroup.addItem(item.getName(), item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // NOTE: download
            groupType = FontPreset.Type.DOWNLOAD;

            try {
                group = new FontPresetGroup();
                group.initType(groupType);
                data.addGroup(groupType.toKey(), group);

                String jsonString = AssetUtil.getJsonString(onlineFontJsonPath);
                JSONObject object = new JSONObject(jsonString);
                // Top-level keys are category names used only for iteration; every font of every
                // category goes into the one download group.
                for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
                    String groupName = iterator.next();
                    JSONArray array = object.getJSONArray(groupName);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject fontObject = array.getJSONObject(i);

                        FontPresetItem item = new FontPresetItem();
                        // An exception from any entry ends the whole download stage, so the
                        // remaining entries are not loaded.
                        item.init(groupType, fontObject);
                        group.addItem(item.getName(), item);
                        totalGroup.addItem(item.getName(), item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // NOTE: name
            try {
                // Maps a preset name either to a display name or to lang=name pairs split on |,
                // resolved like the thumbnail field. Names missing from the combined group are
                // ignored.
                String jsonString = AssetUtil.getJsonString(fontNameJsonPath);
                JSONObject object = new JSONObject(jsonString);

                HashMap<String, String> thumbnailMap;
                for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
                    String name = iterator.next();
                    String displayNames = object.getString(name);

                    if (displayNames.contains("|")) {
                        thumbnailMap = new HashMap<>();
                        String[] components = displayNames.split("\\|");
                        for (String component : components) {
                            String[] values = component.split("=");
                            thumbnailMap.put(values[0], values[1]);
                        }
                        String lang = GlobalFeature.getAppLanguageCode();
                        if (thumbnailMap.containsKey(lang)) {
                            displayNames = thumbnailMap.get(lang);
                        } else {
                            displayNames = thumbnailMap.get("base");
                        }
                    }

                    FontPresetItem item = totalGroup.getItem(name);
                    if (item != null) {
                        item.setDisplayName(displayNames);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // NOTE: order
            try {
                String jsonString = AssetUtil.getJsonString(fontOrderJsonPath);
                JSONObject object = new JSONObject(jsonString);
                // The "all" array is appended in its own order; names that were not loaded are
                // skipped.
                JSONArray array = object.getJSONArray("all");

                for (int index = 0; index < array.length(); index++) {
                    String name = array.getString(index);
                    FontPresetItem item = totalGroup.getItem(name);
                    if (item != null) {
                        recommendGroup.addItem(item.getName(), item);
                    }
                }
                // The language array, or "base" when it is absent, is walked from its end and each
                // item is moved to the front, so its own order ends up on top. For example, [X, Y]
                // moves Y and then X, giving X, Y, then the rest.
                array = object.optJSONArray(GlobalFeature.getAppLanguageCode());
                if (array == null) {
                    array = object.getJSONArray("base");
                }

                for (int idx = 0; idx < array.length(); idx++) {
                    int index = array.length() - idx - 1;
                    String name = array.getString(index);
                    FontPresetItem item = totalGroup.getItem(name);
                    if (item != null) {
                        recommendGroup.removeItem(item.getName());
                        recommendGroup.insertItem(0, name, item);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Timing stops before the history step, so the logged seconds leave it out.
            Time elapsedTime = Time.now().subtract(timeStart);

            // History names run from oldest to newest and each is moved to the front in turn, so
            // the most recently used font ends up first, ahead of the language order.
            FontPresetHistoryData historyData = FontPresetHistoryData.parse();
            data.setHistoryData(historyData);

            for (String string : historyData.getPresetNames()) {
                FontPresetItem item = totalGroup.getItem(string);
                if (item != null) {
                    recommendGroup.removeItem(item.getName());
                    recommendGroup.insertItem(0, string, item);
                }
            }

            Log.a("FONT PRESET LOADED | SEC:" + elapsedTime.getSeconds());

        }, AppThread.Type.NEW);
    }
}
