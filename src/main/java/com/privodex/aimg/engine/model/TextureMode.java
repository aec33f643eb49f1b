/*
 * Maps each texture mode to a fixed integer code (0 to 4) and a display name, and back again.
 * fromInt and asInt are inverses, as are fromString and asString, and the array helpers apply the
 * single-value conversions element by element.
 */
package com.privodex.aimg.engine.model;

import java.util.List;

public enum TextureMode {
    FILL,
    ASPECT_FIT,
    ASPECT_FILL,
    RESIZED_PATTERN,
    PATTERN;

    // MARK: - Static Mehtod

    static public TextureMode fromInt(int value) {
        // Codes follow declaration order; any value outside 0 to 4, such as -1 or 7, falls back to
        // FILL instead of throwing.
        switch (value) {
            case 0: return FILL;
            case 1: return ASPECT_FIT;
            case 2: return ASPECT_FILL;
            case 3: return RESIZED_PATTERN;
            case 4: return PATTERN;
            default:
                return FILL;
        }

    }

    static public TextureMode[] fromIntArray(int[] values) {
        int valueCount = values.length;
        TextureMode[] transformArray = new TextureMode[valueCount];
        for (int i = 0; i < valueCount; i++) {
            transformArray[i] = fromInt(values[i]);
        }
        return transformArray;
    }

    static public TextureMode fromString(String value) {
        // Matching is whole-string and case-insensitive, so "aspectfit" gives ASPECT_FIT, and
        // "fit" is an extra alias for it; any unrecognised name falls back to FILL. A null value
        // throws NullPointerException on this first comparison.
        if (value.equalsIgnoreCase(FILL.asString())) { return FILL; }
        else if (value.equalsIgnoreCase(ASPECT_FIT.asString()) ||
                value.equalsIgnoreCase("fit")) { return ASPECT_FIT; }
        else if (value.equalsIgnoreCase(ASPECT_FILL.asString())) { return ASPECT_FILL; }
        else if (value.equalsIgnoreCase(RESIZED_PATTERN.asString())) { return RESIZED_PATTERN; }
        else if (value.equalsIgnoreCase(PATTERN.asString())) { return PATTERN; }
        return FILL;
    }

    static public int[] toIntArray(List<TextureMode> sizeFitModeList) {
        // Each element must be non-null, since asInt is called on it; an empty list gives an empty
        // array, and the output keeps list order.
        int[] intArray = new int[sizeFitModeList.size()];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = sizeFitModeList.get(i).asInt();
        }

        return intArray;
    }

    static public int[] toIntArray(TextureMode[] sizeFitModeArray) {
        int[] intArray = new int[sizeFitModeArray.length];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = sizeFitModeArray[i].asInt();
        }

        return intArray;
    }

    public int asInt() {
        // FILL has no case below and keeps this initial 0, which is what fromInt maps back to
        // FILL.
        int returnValue = 0;
        switch (this) {
            case ASPECT_FIT: returnValue = 1; break;
            case ASPECT_FILL: returnValue = 2; break;
            case RESIZED_PATTERN: returnValue = 3; break;
            case PATTERN: returnValue = 4; break;
        }

        return returnValue;
    }

    public String asString() {
        String returnValue = "Fill";
        switch (this) {
            case ASPECT_FIT: returnValue = "AspectFit"; break;
            case ASPECT_FILL: returnValue = "AspectFill"; break;
            case RESIZED_PATTERN: returnValue = "ResizedPattern"; break;
            case PATTERN: returnValue = "Pattern"; break;
        }
        return returnValue;
    }

}
