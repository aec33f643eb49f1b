/*
 * Migrates a parsed multi-track option tree to a target version and records which fixes were
 * applied. When the stored version differs from the target, it runs three rewrite steps in a fixed
 * order: canvas background presets, a music title correction, and removal of certain music addons.
 * Each step takes the properties from the previous step, works on a new OptionMap built from its
 * `processing`, and writes the result back. Matching rewrites call `addEvent`, and the caller
 * reads those events back. The map shapes walked here are the ones `MultiTrackParser.setNodeList`
 * builds.
 */
package com.privodex.av.multitrack;

import com.privodex.lang.OptionMap;
import com.privodex.lang.StringMap;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Multi Track Migrator</p>
 */
public class MultiTrackMigrator {
    /**
     * Event recorded each time a music addon's title is corrected by
     * `migrateDataMusicSpellCheckItems`.
     */
    public static final String NAME_CHANGED_EVENT_MUSIC_LOVELY_RUSSIAN_BLUE_CATS = "name_changed_music_lovely_russian_blue_cats";
    /**
     * Event recorded each time a music addon is dropped by `migrateDataMusicDeleteJKyunItems`.
     */
    public static final String REMOVED_EVENT_MUSIC_J_KYUN = "removed_music_j_kyun";


    /**
     * Returns properties whose `output` is the data to load. Rewrites run only when the stored
     * "version" differs from `to`.
     */
    public static MultiTrackProperties migrateDataFromTo(String to, OptionMap data, StringMap interFormatSupportedFontLocaleMap){

        MultiTrackProperties output;

        String dataVersion = data.getString("version");

        // `contentEquals` is an exact, case-sensitive comparison, so any textual difference from
        // `to` triggers the whole migration chain.
        if(!dataVersion.contentEquals(to)){

            // The version is set on a new OptionMap rather than on `data`. The constructor still
            // receives the old version as its first argument.
            OptionMap migrationData = new OptionMap(data);
            migrationData.put("version", to);

            output = new MultiTrackProperties(dataVersion, to, migrationData);

            // Each step takes the previous step's result, so its `processing` and events carry
            // forward. The events of all three steps end up on the returned object.
            output = migrateDataCanvasMovingBackgroundWebPToImageSequence(output, interFormatSupportedFontLocaleMap);
            output = migrateDataMusicSpellCheckItems(output, interFormatSupportedFontLocaleMap);
            output = migrateDataMusicDeleteJKyunItems(output, interFormatSupportedFontLocaleMap);

            // Only the migration branch publishes the final `processing` as `output` here.
            output.output = new OptionMap(output.processing);
        } else {
            // When the versions already match, no rewrite step runs and `data` goes to the
            // constructor unchanged.
            output = new MultiTrackProperties(dataVersion, to, data);
        }

        return output;
    }

    /**
     * Renames moving-background canvas presets from a webm video to a numbered JPEG image sequence
     * in every clip's operation layer.
     */
    public static MultiTrackProperties migrateDataCanvasMovingBackgroundWebPToImageSequence(MultiTrackProperties input, StringMap interFormatSupportedFontLocaleMap){

        MultiTrackProperties output = MultiTrackProperties.get(input);

        OptionMap processing;
        processing = new OptionMap(output.processing);

        // clips
        {
            // Follows the parser's shape, in which a list container holds its own name as the key
            // of the list: video → clips → "clips" list. Entries that are not OptionMaps are
            // skipped.
            List<Object> clipList = processing.getOptionMap("video").getOptionMap("clips").getList("clips");
            for(Object object : clipList) {
                if(object instanceof OptionMap) {
                    OptionMap clipOptionMap = (OptionMap) object;

                    OptionMap layerOptionMap = clipOptionMap.getOptionMap("operation-layer").getOptionMap("layer");
                    OptionMap layerDataOptionMap = layerOptionMap.getOptionMap("options").getOptionMap("options");
                    String canvasPreset = layerDataOptionMap.getString("canvas-preset");

                    // Both substrings must be present. For example, "video|bg_m_sky.webm" becomes
                    // "video|bg_m_img_sky_##.jpg". `replace` rewrites every occurrence of each
                    // substring.
                    if (canvasPreset.contains("video|bg_m_") && canvasPreset.contains(".webm")) {
                        layerDataOptionMap.put("canvas-preset", canvasPreset.replace("video|bg_m_", "video|bg_m_img_").replace(".webm", "_##.jpg"));
                    }
                }
            }
        }

        output.processing = processing;

        return output;
    }

    /**
     * Corrects a misspelled music title in audio addon tracks and points the addon at the matching
     * asset file names.
     */
    public static MultiTrackProperties migrateDataMusicSpellCheckItems(MultiTrackProperties input, StringMap interFormatSupportedFontLocaleMap){

        MultiTrackProperties output = MultiTrackProperties.get(input);

        OptionMap processing;
        processing = new OptionMap(output.processing);

        // addon-tracks
        {
            List<Object> addonTrackList = processing.getOptionMap("addon-tracks").getList("addon-tracks");
            for(Object addonTrackObject : addonTrackList){
                if(addonTrackObject instanceof OptionMap){
                    OptionMap addonTrackOptionMap = ((OptionMap) addonTrackObject);
                    // Only tracks whose type is exactly "audio" are rebuilt; other tracks keep
                    // their addons untouched.
                    if(addonTrackOptionMap.getString("type").contentEquals("audio")){
                        List<Object> addonList = addonTrackOptionMap.getOptionMap("addons").getList("addons");
                        // The addons list is rebuilt from copies, so entries that are not
                        // OptionMaps do not appear in the rebuilt list.
                        List<Object> newAddonList = new ArrayList<>();
                        for(Object addonObject : addonList) {
                            if (addonObject instanceof OptionMap) {
                                OptionMap addonOptionMap = ((OptionMap) addonObject);
                                OptionMap newAddonOptionMap = new OptionMap(addonOptionMap);
                                if (addonOptionMap.getString("type").contains("MusicAddon")) {

                                    OptionMap extraOptionMap = addonOptionMap.getOptionMap("extra");
                                    OptionMap newExtraOptionMap = new OptionMap(extraOptionMap);

                                    // The title sits three levels deep because a CDATA title under
                                    // `<name>` is parsed into name → name → name.
                                    String name = extraOptionMap.getOptionMap("name").getOptionMap("name").getString("name");
                                    
                                    // This is a substring match on the misspelled "Lovley" form. A
                                    // title already spelled "Lovely" does not match, so a second
                                    // run adds no event.
                                    if (name.contains("Lovley Russian Blue Cats")) {

                                        newExtraOptionMap.put("name", OptionMap.getMap("name", OptionMap.getMap("name", "Lovely Russian Blue Cats")));
                                        newExtraOptionMap.put("primary-asset", OptionMap.getMap("data", "lovely_russian_blue_cats_pop_funny_intro.m4a"));
                                        newExtraOptionMap.put("secondary-asset", OptionMap.getMap("data", "lovely_russian_blue_cats_pop_funny_repeat.m4a"));
                                        newExtraOptionMap.put("intro-file-name", OptionMap.getMap("data", "lovely_russian_blue_cats_pop_funny_intro.json"));
                                        newExtraOptionMap.put("loop-file-name", OptionMap.getMap("data", "lovely_russian_blue_cats_pop_funny_repeat.json"));

                                        newAddonOptionMap.put("extra", newExtraOptionMap);
                                        // Called once per matching addon, so a track with two such
                                        // addons adds the event twice.
                                        output.addEvent(NAME_CHANGED_EVENT_MUSIC_LOVELY_RUSSIAN_BLUE_CATS);
                                    }
                                }
                                newAddonList.add(newAddonOptionMap);
                            }
                        }
                        // The list is wrapped back in a map under "addons" so that it keeps the
                        // addons → "addons" shape read above.
                        addonTrackOptionMap.put("addons", OptionMap.getMap("addons", newAddonList));
                    }
                }
            }
        }

        output.processing = processing;

        return output;
    }

    /**
     * Removes music addons whose title contains any of three listed titles from audio tracks, and
     * records an event per removal.
     */
    public static MultiTrackProperties migrateDataMusicDeleteJKyunItems(MultiTrackProperties input, StringMap interFormatSupportedFontLocaleMap){

        MultiTrackProperties output = MultiTrackProperties.get(input);

        OptionMap processing;
        processing = new OptionMap(output.processing);

        // addon-tracks
        {
            List<Object> addonTrackList = processing.getOptionMap("addon-tracks").getList("addon-tracks");
            for (Object addonTrackObject : addonTrackList) {
                if (addonTrackObject instanceof OptionMap) {
                    OptionMap addonTrackOptionMap = ((OptionMap) addonTrackObject);
                    if (addonTrackOptionMap.getString("type").contentEquals("audio")) {
                        List<Object> addonList = addonTrackOptionMap.getOptionMap("addons").getList("addons");
                        List<Object> newAddonList = new ArrayList<>();
                        for (Object addonObject : addonList) {
                            if (addonObject instanceof OptionMap) {
                                OptionMap addonOptionMap = ((OptionMap) addonObject);
                                OptionMap newAddonOptionMap = new OptionMap(addonOptionMap);
                                if (addonOptionMap.getString("type").contains("MusicAddon")) {

                                    OptionMap extraOptionMap = addonOptionMap.getOptionMap("extra");
                                    String name = extraOptionMap.getOptionMap("name").getOptionMap("name").getString("name");

                                    // The first two titles are matched with the typographic
                                    // apostrophe U+2019 and the third with the ASCII apostrophe. A
                                    // title spelled with the other apostrophe form does not match.
                                    if (name.contains("Al Capone Flow Rap Ver. by J\u2019Kyun") ||
                                            name.contains("Al Capone Flow by J\u2019Kyun") ||
                                            name.contains("BLUE ADE by J'Kyun")) {
                                        // Setting the copy to null marks it for exclusion by the
                                        // check below, so the removed addon is not added to the
                                        // rebuilt list.
                                        newAddonOptionMap = null;
                                        output.addEvent(REMOVED_EVENT_MUSIC_J_KYUN);
                                    }
                                }
                                if (newAddonOptionMap != null) {
                                    newAddonList.add(newAddonOptionMap);
                                }
                            }
                        }

                        addonTrackOptionMap.put("addons", OptionMap.getMap("addons", newAddonList));
                    }
                }
            }
        }

        output.processing = processing;

        return output;
    }
}
