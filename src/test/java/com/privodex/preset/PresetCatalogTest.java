/*
 * Checks the shipped preset catalogs under Robolectric against the code that reads them. The
 * editor's filter themes are matched against the filter engine's filter map, and the filter-preset
 * XML and the motion-sticker tag JSON are parsed from assets. It also checks that re-setting
 * PresetFunction's static name map keeps its names, and how PresetProcess turns a colon-separated
 * colour string into fractions. The tests read the FilterService and FilterEngineData singletons
 * and write PresetFunction's static name map.
 */
package com.privodex.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.aimg.engine.filter.FilterEngineData;
import com.privodex.aimg.engine.preset.PresetProcess;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetFunction;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.lang.OptionMap;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetParser;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.parser.StickerTagParser;
import com.privodex.util.AssetUtil;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shipped catalogs the editor's filter tool and the filter presets read (assets/xml, assets/data). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresetCatalogTest {

    @Test
    public void everyFilterOfTheEditorsThemesHasADefinitionAndTheToolsFunctions() {
        int filters = 0;
        for (PresetTheme theme : FilterService.getService().themes) {
            // The first default function of every theme must be the filter function.
            assertEquals(PresetFunction.FunctionType.FILTER.asString(), theme.copyFunctionsDefaultValue().get(0).functionType);
            for (PresetFilter filter : theme.filters) {
                filters++;
                // The filter's name is the failure message, so a failing run names the filter that
                // has no entry. Only the first map of filterMapList is searched.
                assertTrue(filter.filterName, FilterEngineData.getEngineData().filterMapList.get(0).containsKey(filter.filterName));
                // Each filter has to carry its theme's premium flag.
                assertEquals(theme.premium, filter.premium);
            }
        }
        // The total over all themes: adding or removing a filter in the catalog means changing
        // this count.
        assertEquals(4, filters);
    }

    @Test
    public void filterPresetsParseIntoTheirGroups() throws Exception {
        // The parser takes its input as an option map, with the asset stream under the key
        // "input_stream".
        FilterPresetData data = new FilterPresetParser(new OptionMap("input_stream", AssetUtil.open("data/filter-presets.xml"))).parseData();
        assertEquals("basic", data.getItem("LOVELY").getCategoryName());
        assertEquals("monotone", data.getItem("MONO").getCategoryName());
        assertNotNull(data.getItem("COOL"));
    }

    @Test
    public void settingTheSameNameMapAgainKeepsItsNames() {
        HashMap<String, String> names = new HashMap<>();
        names.put("exposure", "exposure");
        PresetFunction.setPresetFunctionLocalizableNames(names);
        // The second call gets the very map already set; the lookup below shows the names survive
        // it.
        PresetFunction.setPresetFunctionLocalizableNames(names);
        // The lookup goes by the type string, and the name set above comes back unchanged.
        assertEquals("exposure", PresetFunction.getFunctionWithType("exposure").localizableName);
    }

    @Test
    public void stickerTagsParseWithoutPresetData() throws Exception {
        // Both streams are given, the tags and the tag list, and no preset data, which the test
        // name says the parser must not need.
        StickerTagData data = new StickerTagParser(new OptionMap(
                "input_stream", AssetUtil.open("data/motion_sticker/motion-sticker-tags.json"),
                "list_input_stream", AssetUtil.open("data/motion_sticker/motion-sticker-tag-list.json"))).parseData();
        // The order counts: the "Basic" group of the global group must list HEART before STAR.
        assertEquals(Arrays.asList("HEART", "STAR"), data.getGlobalGroup().getItem("Basic").getPresetNames());
    }

    @Test
    public void processColourComponentsScaleToOne() {
        // The expected values are each component over 255: 255 gives 1, 51 gives 0.2 and 0 gives
        // 0.
        assertEquals(Arrays.asList(1f, 0.2f, 0f), new PresetProcess().getColorArray("255:51:0"));
    }
}
