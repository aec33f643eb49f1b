/*
 * Lists sixteen blend modes and converts each one between the constant, an integer code and a
 * CamelCase name. fromInt and asInt are inverse tables whose codes 0 to 15 follow declaration
 * order, and fromString and valueOf(int) are built by scanning those tables. Any lookup that finds
 * no match falls back to NORMAL instead of failing.
 */
package com.privodex.gl.model;

/**
 * Blend modes and their integer and string representations.
 *
 */
public enum GLBlendMode
{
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
    SUBSTRACT,
    OVERLAY_FIXED,
    HARD_LIGHT_FIXED,
    COLOR_BURN,
    DIFFERENCE;

    /**
     * The cases mirror asInt, so fromInt(m.asInt()) == m for every mode. Any code outside 0..15,
     * such as -1 or 16, yields NORMAL.
     */
    public static GLBlendMode fromInt(int index)
    {
        switch (index)
        {
            case 0:
                return GLBlendMode.NORMAL;
            case 1:
                return GLBlendMode.MULTIPLY;
            case 2:
                return GLBlendMode.SCREEN;
            case 3:
                return GLBlendMode.COLOR_DODGE;
            case 4:
                return GLBlendMode.OVERLAY;
            case 5:
                return GLBlendMode.SOFT_LIGHT;
            case 6:
                return GLBlendMode.EXCLUSION;
            case 7:
                return GLBlendMode.HARD_LIGHT;
            case 8:
                return GLBlendMode.LIGHTEN;
            case 9:
                return GLBlendMode.DARKEN;
            case 10:
                return GLBlendMode.ADD;
            case 11:
                return GLBlendMode.SUBSTRACT;
            case 12:
                return GLBlendMode.OVERLAY_FIXED;
            case 13:
                return GLBlendMode.HARD_LIGHT_FIXED;
            case 14:
                return GLBlendMode.COLOR_BURN;
            case 15:
                return GLBlendMode.DIFFERENCE;
            default:
                return GLBlendMode.NORMAL;
        }
    }

    /**
     * Walks codes 0 to size()-1 through fromInt and compares each asString case-insensitively, so
     * "colordodge" gives COLOR_DODGE. "COLOR_DODGE" with its underscore matches nothing and gives
     * NORMAL, and a null value throws NullPointerException.
     */
    public static GLBlendMode fromString(String value)
    {
        for (int i = 0; i < GLBlendMode.size(); i++)
        {
            GLBlendMode blendMode = GLBlendMode.fromInt(i);
            if (value.equalsIgnoreCase(GLBlendMode.fromInt(i).asString()))
                return blendMode;
        }

        return GLBlendMode.NORMAL;
    }

    /**
     * Must equal the number of constants, sixteen, because fromString only scans codes below this
     * value.
     */
    public static int size()
    {
        return 16;
    }

    /**
     * Overloads the generated valueOf(String). It scans values() for a matching asInt, so it
     * agrees with fromInt, including the NORMAL fallback.
     */
    public static GLBlendMode valueOf(int value)
    {
        for (GLBlendMode blendMode : GLBlendMode.values())
        {
            if (value == blendMode.asInt())
                return blendMode;
        }

        return GLBlendMode.NORMAL;
    }

    /**
     * Because the codes are written out explicitly, they stay fixed if the constants are
     * reordered, unlike ordinal().
     */
    public int asInt()
    {
        switch (this)
        {
            case NORMAL:
                return 0;

            case MULTIPLY:
                return 1;

            case SCREEN:
                return 2;

            case COLOR_DODGE:
                return 3;

            case OVERLAY:
                return 4;

            case SOFT_LIGHT:
                return 5;

            case EXCLUSION:
                return 6;

            case HARD_LIGHT:
                return 7;

            case LIGHTEN:
                return 8;

            case DARKEN:
                return 9;

            case ADD:
                return 10;

            case SUBSTRACT:
                return 11;

            case OVERLAY_FIXED:
                return 12;

            case HARD_LIGHT_FIXED:
                return 13;

            case COLOR_BURN:
                return 14;

            case DIFFERENCE:
                return 15;

            default:
                return GLBlendMode.NORMAL.asInt();
        }
    }

    /**
     * These are the names fromString accepts, e.g. HARD_LIGHT_FIXED gives "HardLightFixed";
     * editing one changes what parses.
     */
    public String asString()
    {
        switch (this)
        {
            case NORMAL:
                return "Normal";
            case MULTIPLY:
                return "Multiply";
            case SCREEN:
                return "Screen";
            case COLOR_DODGE:
                return "ColorDodge";
            case OVERLAY:
                return "Overlay";
            case SOFT_LIGHT:
                return "SoftLight";
            case EXCLUSION:
                return "Exclusion";
            case HARD_LIGHT:
                return "HardLight";
            case LIGHTEN:
                return "Lighten";
            case DARKEN:
                return "Darken";
            case ADD:
                return "Add";
            case SUBSTRACT:
                return "Substract";
            case OVERLAY_FIXED:
                return "OverlayFixed";
            case HARD_LIGHT_FIXED:
                return "HardLightFixed";
            case COLOR_BURN:
                return "ColorBurn";
            case DIFFERENCE:
                return "Difference";
            default:
                return "Normal";
        }
    }

}
