/*
 * Maps blend modes to and from the integer codes 0 to 6 and the names "Normal", "Multiply",
 * "Screen", "ColorDodge", "Overlay", "SoftLight" and "Exclusion". asInt and fromInt are inverses,
 * as are asString and fromString. Each parser falls back to NORMAL for anything it does not
 * recognise.
 */
package com.pelratec.glio.model;

/**
 * GL/IO
 * @description Type of image blend mode.
 */
public enum GLIOBlendMode {

    NORMAL, MULTIPLY, SCREEN, COLOR_DODGE, OVERLAY, SOFT_LIGHT, EXCLUSION;

    /**
     * Any code outside 0 to 6, negative ones included, reaches the default label, which shares
     * NORMAL's return.
     */
    public static GLIOBlendMode fromInt(int intValue) {
        switch (intValue) {
            default:
            case 0: return NORMAL;
            case 1: return MULTIPLY;
            case 2: return SCREEN;
            case 3: return COLOR_DODGE;
            case 4: return OVERLAY;
            case 5: return SOFT_LIGHT;
            case 6: return EXCLUSION;
        }
    }

    /**
     * Matching ignores case, so "softlight" gives SOFT_LIGHT. "Normal" has no branch of its own
     * and lands in the final else. A null argument throws NullPointerException at the first
     * equalsIgnoreCase call.
     */
    public static GLIOBlendMode fromString(String stringValue) {

        if (stringValue.equalsIgnoreCase("Screen")) {
            return SCREEN;
        } else if (stringValue.equalsIgnoreCase("Exclusion")) {
            return EXCLUSION;
        } else if (stringValue.equalsIgnoreCase("Multiply")) {
            return MULTIPLY;
        } else if (stringValue.equalsIgnoreCase("SoftLight")) {
            return SOFT_LIGHT;
        } else if (stringValue.equalsIgnoreCase("ColorDodge")) {
            return COLOR_DODGE;
        } else if (stringValue.equalsIgnoreCase("Overlay")) {
            return OVERLAY;
        } else {
            return NORMAL;
        }
    }

    public int asInt() {
        switch (this) {
            default:
            case NORMAL: return 0;
            case MULTIPLY: return 1;
            case SCREEN: return 2;
            case COLOR_DODGE: return 3;
            case OVERLAY: return 4;
            case SOFT_LIGHT: return 5;
            case EXCLUSION: return 6;
        }
    }

    public String asString() {
        switch (this) {
            default:
            case NORMAL: return "Normal";
            case MULTIPLY: return "Multiply";
            case SCREEN: return "Screen";
            case COLOR_DODGE: return "ColorDodge";
            case OVERLAY: return "Overlay";
            case SOFT_LIGHT: return "SoftLight";
            case EXCLUSION: return "Exclusion";
        }
    }

}
