/*
 * Gives each blend mode an integer code and a name, and converts both back to constants. asInt and
 * asString hold the only tables; fromInt and fromString scan the constants and compare against
 * them, so a new mode needs a case in both switches and a branch in both lookups. Codes are not
 * contiguous: 0 to 15, then 20 to 30, then 100 for ALPHA, so they differ from the ordinal values.
 */
package com.privodex.engine.model;

import java.util.List;

public enum BlendMode {
    NORMAL,
    MULTIPLY,
    SCREEN,
    COLOR_DODGE,
    OVERLAY,
    SOFT_LIGHT,
    EXCLUSION,
    HARD_LIGHT,
    LIGHTEN,
    DARKEN,
    ADD,
    SUBTRACT,
    OVERLAY_FIXED,
    HARD_LIGHT_FIXED,
    COLOR_BURN,
    DIFFERENCE,
    AVERAGE,
    NEGATION,
    LINEAR_DODGE,
    LINEAR_BURN,
    LINEAR_LIGHT,
    VIVID_LIGHT,
    PIN_LIGHT,
    HARD_MIX,
    REFLECT,
    GLOW,
    PHOENIX,
    ALPHA;

    // MARK: - Static Mehtod

    static public BlendMode fromInt(int value) {
        // Starts as NORMAL so that codes matching no mode, such as 16 through 19 or 99, come back
        // as NORMAL; 0 also maps to NORMAL through the first branch. Each branch calls asInt, so
        // one lookup may run up to 28 switch evaluations, e.g. 100 matches only on the last
        // branch.
        BlendMode returnValue = NORMAL;
        if (value == NORMAL.asInt()) { returnValue = NORMAL; }
        else if (value == MULTIPLY.asInt()) { returnValue = MULTIPLY; }
        else if (value == SCREEN.asInt()) { returnValue = SCREEN; }
        else if (value == COLOR_DODGE.asInt()) { returnValue = COLOR_DODGE; }
        else if (value == OVERLAY.asInt()) { returnValue = OVERLAY; }
        else if (value == SOFT_LIGHT.asInt()) { returnValue = SOFT_LIGHT; }
        else if (value == EXCLUSION.asInt()) { returnValue = EXCLUSION; }
        else if (value == HARD_LIGHT.asInt()) { returnValue = HARD_LIGHT; }
        else if (value == LIGHTEN.asInt()) { returnValue = LIGHTEN; }
        else if (value == DARKEN.asInt()) { returnValue = DARKEN; }
        else if (value == ADD.asInt()) { returnValue = ADD; }
        else if (value == SUBTRACT.asInt()) { returnValue = SUBTRACT; }
        else if (value == OVERLAY_FIXED.asInt()) { returnValue = OVERLAY_FIXED; }
        else if (value == HARD_LIGHT_FIXED.asInt()) { returnValue = HARD_LIGHT_FIXED; }
        else if (value == COLOR_BURN.asInt()) { returnValue = COLOR_BURN; }
        else if (value == DIFFERENCE.asInt()) { returnValue = DIFFERENCE; }
        else if (value == AVERAGE.asInt()) { returnValue = AVERAGE; }
        else if (value == NEGATION.asInt()) { returnValue = NEGATION; }
        else if (value == LINEAR_DODGE.asInt()) { returnValue = LINEAR_DODGE; }
        else if (value == LINEAR_BURN.asInt()) { returnValue = LINEAR_BURN; }
        else if (value == LINEAR_LIGHT.asInt()) { returnValue = LINEAR_LIGHT; }
        else if (value == VIVID_LIGHT.asInt()) { returnValue = VIVID_LIGHT; }
        else if (value == PIN_LIGHT.asInt()) { returnValue = PIN_LIGHT; }
        else if (value == HARD_MIX.asInt()) { returnValue = HARD_MIX; }
        else if (value == REFLECT.asInt()) { returnValue = REFLECT; }
        else if (value == GLOW.asInt()) { returnValue = GLOW; }
        else if (value == PHOENIX.asInt()) { returnValue = PHOENIX; }
        else if (value == ALPHA.asInt()) { returnValue = ALPHA; }
        return returnValue;

    }

    /**
     * Converts element by element through fromInt, so unknown codes become NORMAL in place and the
     * result has the input's length; a null array throws NullPointerException.
     */
    static public BlendMode[] fromIntArray(int[] values) {
        int valueCount = values.length;
        BlendMode[] blendModes = new BlendMode[valueCount];
        for (int i = 0; i < valueCount; i++) {
            blendModes[i] = fromInt(values[i]);
        }
        return blendModes;
    }

    static public BlendMode fromString(String value) {
        // Comparison is whole-string and case-insensitive, so "overlay" matches only OVERLAY and
        // never OVERLAY_FIXED, whatever the branch order. Accepted names are the CamelCase forms
        // from asString in any case, e.g. "ColorDodge" or "colordodge"; "Color Dodge" with a space
        // matches nothing. A null value throws NullPointerException here.
        if (value.equalsIgnoreCase(NORMAL.asString())) { return NORMAL; }
        else if (value.equalsIgnoreCase(MULTIPLY.asString())) { return MULTIPLY; }
        else if (value.equalsIgnoreCase(SCREEN.asString())) { return SCREEN; }
        else if (value.equalsIgnoreCase(COLOR_DODGE.asString())) { return COLOR_DODGE; }
        else if (value.equalsIgnoreCase(OVERLAY.asString())) { return OVERLAY; }
        else if (value.equalsIgnoreCase(SOFT_LIGHT.asString())) { return SOFT_LIGHT; }
        else if (value.equalsIgnoreCase(EXCLUSION.asString())) { return EXCLUSION; }
        else if (value.equalsIgnoreCase(HARD_LIGHT.asString())) { return HARD_LIGHT; }
        else if (value.equalsIgnoreCase(LIGHTEN.asString())) { return LIGHTEN; }
        else if (value.equalsIgnoreCase(DARKEN.asString())) { return DARKEN; }
        else if (value.equalsIgnoreCase(ADD.asString())) { return ADD; }
        else if (value.equalsIgnoreCase(SUBTRACT.asString())) { return SUBTRACT; }
        else if (value.equalsIgnoreCase(OVERLAY_FIXED.asString())) { return OVERLAY_FIXED; }
        else if (value.equalsIgnoreCase(HARD_LIGHT_FIXED.asString())) { return HARD_LIGHT_FIXED; }
        else if (value.equalsIgnoreCase(COLOR_BURN.asString())) { return COLOR_BURN; }
        else if (value.equalsIgnoreCase(DIFFERENCE.asString())) { return DIFFERENCE; }
        else if (value.equalsIgnoreCase(AVERAGE.asString())) { return AVERAGE; }
        else if (value.equalsIgnoreCase(NEGATION.asString())) { return NEGATION; }
        else if (value.equalsIgnoreCase(LINEAR_DODGE.asString())) { return LINEAR_DODGE; }
        else if (value.equalsIgnoreCase(LINEAR_BURN.asString())) { return LINEAR_BURN; }
        else if (value.equalsIgnoreCase(LINEAR_LIGHT.asString())) { return LINEAR_LIGHT; }
        else if (value.equalsIgnoreCase(VIVID_LIGHT.asString())) { return VIVID_LIGHT; }
        else if (value.equalsIgnoreCase(PIN_LIGHT.asString())) { return PIN_LIGHT; }
        else if (value.equalsIgnoreCase(HARD_MIX.asString())) { return HARD_MIX; }
        else if (value.equalsIgnoreCase(REFLECT.asString())) { return REFLECT; }
        else if (value.equalsIgnoreCase(GLOW.asString())) { return GLOW; }
        else if (value.equalsIgnoreCase(PHOENIX.asString())) { return PHOENIX; }
        else if (value.equalsIgnoreCase(ALPHA.asString())) { return ALPHA; }
        // Any unrecognised name returns NORMAL, the same result as "Normal" itself.
        return NORMAL;
    }

    static public int getCount() {
        // 28 is the number of constants, not the largest code: codes reach 100, so an array of
        // this length cannot be indexed by asInt values, e.g. PHOENIX's 30 or ALPHA's 100 would be
        // out of range. Adding a constant means updating this number by hand.
        return 28;
    }

    static public int[] toIntArray(List<BlendMode> blendModeList) {
        // Every list element must be non-null, since asInt is called on each; the output keeps
        // list order.
        int[] intArray = new int[blendModeList.size()];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = blendModeList.get(i).asInt();
        }

        return intArray;
    }

    static public int[] toIntArray(BlendMode[] blendModeArray) {
        // Same conversion for arrays; an empty array gives an empty result.
        int[] intArray = new int[blendModeArray.length];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = blendModeArray[i].asInt();
        }

        return intArray;
    }

    public int asInt() {
        // NORMAL has no case below and keeps this 0. Codes 16 to 19 belong to no mode, so AVERAGE
        // starts the second block at 20.
        int returnValue = 0;
        switch (this) {
            case MULTIPLY: returnValue = 1; break;
            case SCREEN: returnValue = 2; break;
            case COLOR_DODGE: returnValue = 3; break;
            case OVERLAY: returnValue = 4; break;
            case SOFT_LIGHT: returnValue = 5; break;
            case EXCLUSION: returnValue = 6; break;
            case HARD_LIGHT: returnValue = 7; break;
            case LIGHTEN: returnValue = 8; break;
            case DARKEN: returnValue = 9; break;
            case ADD: returnValue = 10; break;
            case SUBTRACT: returnValue = 11; break;
            case OVERLAY_FIXED: returnValue = 12; break;
            case HARD_LIGHT_FIXED: returnValue = 13; break;
            case COLOR_BURN: returnValue = 14; break;
            case DIFFERENCE: returnValue = 15; break;
            case AVERAGE: returnValue = 20; break;
            case NEGATION: returnValue = 21; break;
            case LINEAR_DODGE: returnValue = 22; break;
            case LINEAR_BURN: returnValue = 23; break;
            case LINEAR_LIGHT: returnValue = 24; break;
            case VIVID_LIGHT: returnValue = 25; break;
            case PIN_LIGHT: returnValue = 26; break;
            case HARD_MIX: returnValue = 27; break;
            case REFLECT: returnValue = 28; break;
            case GLOW: returnValue = 29; break;
            case PHOENIX: returnValue = 30; break;
            // fromInt(100) returns ALPHA only because this value and its lookup branch agree;
            // changing a code here changes which integer fromInt accepts for that mode.
            case ALPHA: returnValue = 100; break;
        }
        return returnValue;
    }

    public String asString() {
        // NORMAL keeps this default name. These names are exactly what fromString accepts, so
        // renaming one here changes which input strings parse to that mode.
        String returnValue = "Normal";
        switch (this) {
            case MULTIPLY: returnValue = "Multiply"; break;
            case SCREEN: returnValue = "Screen"; break;
            case COLOR_DODGE: returnValue = "ColorDodge"; break;
            case OVERLAY: returnValue = "Overlay"; break;
            case SOFT_LIGHT: returnValue = "SoftLight"; break;
            case EXCLUSION: returnValue = "Exclusion"; break;
            case HARD_LIGHT: returnValue = "HardLight"; break;
            case LIGHTEN: returnValue = "Lighten"; break;
            case DARKEN: returnValue = "Darken"; break;
            case ADD: returnValue = "Add"; break;
            case SUBTRACT: returnValue = "Subtract"; break;
            case OVERLAY_FIXED: returnValue = "OverlayFixed"; break;
            case HARD_LIGHT_FIXED: returnValue = "HardLightFixed"; break;
            case COLOR_BURN: returnValue = "ColorBurn"; break;
            case DIFFERENCE: returnValue = "Difference"; break;
            case AVERAGE: returnValue = "Average"; break;
            case NEGATION: returnValue = "Negation"; break;
            case LINEAR_DODGE: returnValue = "LinearDodge"; break;
            case LINEAR_BURN: returnValue = "LinearBurn"; break;
            case LINEAR_LIGHT: returnValue = "LinearLight"; break;
            case VIVID_LIGHT: returnValue = "VividLight"; break;
            case PIN_LIGHT: returnValue = "PinLight"; break;
            case HARD_MIX: returnValue = "HardMix"; break;
            case REFLECT: returnValue = "Reflect"; break;
            case GLOW: returnValue = "Glow"; break;
            case PHOENIX: returnValue = "Phoenix"; break;
            case ALPHA: returnValue = "Alpha"; break;
        }
        return returnValue;
    }

}
