/*
 * Declares an option-map editing callback and a set of event bit flags. Each base flag fills its
 * own four-bit nibble, so flags can be ORed together and tested independently.
 */
package com.privodex.function.letter;

import com.privodex.lang.OptionMap;

public class LetterTextOption {

    ///////////////////////////////////////////////////////////////////////////////////////////
    // region - Interface
    ///////////////////////////////////////////////////////////////////////////////////////////

    public interface Interface {

        /** Edits option map of text. */
        public int editOptionMap(OptionMap optionMap);

    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    // region - Option
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static class Event {

        /**
         * Each base flag is 0xF shifted into a separate nibble: RENDERING uses bits 0–3,
         * POSITIONING 4–7, DRAWING 8–11 and PAINTING 12–15.
         */
        public static final int NONE = 0;
        public static final int DRAWING = (0xF << 8);
        public static final int PAINTING = (0xF << 12);
        public static final int POSITIONING = (0xF << 4);
        public static final int RENDERING = (0xF << 0);
        /**
         * RENDERING | POSITIONING gives 0x000F | 0x00F0 = 0x00FF.
         */
        public static final int RENDERING_POSITIONING = (RENDERING | POSITIONING);
        public static final int RENDERING_POSITIONING_DRAWING = (RENDERING | POSITIONING | DRAWING);
        /**
         * Sets all four nibbles, 0xFFFF, so it includes every base flag.
         */
        public static final int REPAINTING_RENDERING_POSITIONING_DRAWING = (PAINTING | RENDERING | POSITIONING | DRAWING);

    }

    //endregion - Option
    ///////////////////////////////////////////////////////////////////////////////////////////

}
