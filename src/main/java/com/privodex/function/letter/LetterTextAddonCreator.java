/*
 * Builds TextAddon objects that carry a LetterText in their option map. All the shorter overloads
 * fill in defaults and pass down to the five-argument method, which does the only real work.
 */
package com.privodex.function.letter;

import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

public class LetterTextAddonCreator {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //region - Create
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static TextAddon createTextAddon(LetterText letterText) {
        // The null matches only the (LetterText, OptionMap) overload, so the chain ends up at a
        // zero time range, layer tag 0 and priority 0.
        return createTextAddon(letterText, null);
    }

    public static TextAddon createTextAddon(LetterText letterText, int layerTag, OptionMap optionMap) {
        return createTextAddon(letterText, TimeRange.zero(), layerTag, optionMap);
    }

    public static TextAddon createTextAddon(LetterText letterText, OptionMap optionMap) {
        return createTextAddon(letterText, 0, optionMap);
    }

    public static TextAddon createTextAddon(LetterText letterText, TimeRange timeRange, int layerTag, int layerPriority, OptionMap optionMap) {

        TextAddon textAddon;

        if (optionMap != null) {
            // Mutates the caller's map, and any existing "letter_text" entry is replaced. Passing
            // the same map to several calls therefore leaves it holding only the last LetterText.
            optionMap.put("letter_text", letterText);
        } else {
            // A null map is replaced by a new one holding only the letter text.
            optionMap = OptionMap.getMap("letter_text", letterText);
        }

        textAddon = new TextAddon(optionMap);
        textAddon.setTimeRange(timeRange);
        textAddon.setLayerTag(layerTag);
        textAddon.setLayerPriority(layerPriority);

        return textAddon;
    }

    public static TextAddon createTextAddon(LetterText letterText, TimeRange timeRange, int layerTag, OptionMap optionMap) {
        return createTextAddon(letterText, timeRange, layerTag, 0, optionMap);
    }

    //endregion - Create
    ///////////////////////////////////////////////////////////////////////////////////////////////

}
