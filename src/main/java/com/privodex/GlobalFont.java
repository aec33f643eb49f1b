/*
 * Maps a fixed set of weight and style combinations onto Android's system sans-serif typefaces and
 * matching style resources. A static initializer creates each Typeface once from a family name
 * plus a Typeface style constant. The Style enum and a set of lowercase string keys both select
 * among these shared instances, and getStyleResourceId maps each Style to an R.style id. String
 * lookups come in two forms: one returns null for an unknown key, and the other falls back to the
 * regular 400 face.
 */
package com.privodex;

import android.graphics.Typeface;
import android.widget.TextView;

public class GlobalFont {

    /**
     * Each suffix is a weight, from 100 (the thin family) to 900 (the black family). These
     * instances are created once and returned by every lookup, so all callers share them.
     */
    protected static Typeface staticTypefaceRegular100;
    protected static Typeface staticTypefaceRegular300;
    protected static Typeface staticTypefaceRegular400;
    protected static Typeface staticTypefaceRegular500;
    protected static Typeface staticTypefaceRegular700;
    protected static Typeface staticTypefaceRegular900;

    protected static Typeface staticTypefaceItalic100;
    protected static Typeface staticTypefaceItalic300;
    protected static Typeface staticTypefaceItalic400;
    protected static Typeface staticTypefaceItalic500;
    protected static Typeface staticTypefaceItalic700;
    protected static Typeface staticTypefaceItalic900;

    /**
     * Condensed faces exist only at 300, 400, 500 and 700, matching the condensed constants in
     * Style and the condensed string keys.
     */
    protected static Typeface staticTypefaceCondensedRegular300;
    protected static Typeface staticTypefaceCondensedRegular400;
    protected static Typeface staticTypefaceCondensedRegular500;
    protected static Typeface staticTypefaceCondensedRegular700;

    protected static Typeface staticTypefaceCondensedItalic300;
    protected static Typeface staticTypefaceCondensedItalic400;
    protected static Typeface staticTypefaceCondensedItalic500;
    protected static Typeface staticTypefaceCondensedItalic700;

    static {
        /* Regular */
        staticTypefaceRegular100    = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        staticTypefaceRegular300    = Typeface.create("sans-serif-light", Typeface.NORMAL);
        staticTypefaceRegular400    = Typeface.create("sans-serif", Typeface.NORMAL);
        staticTypefaceRegular500    = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // Weight 700 has no family of its own; it is the plain sans-serif family with
        // Typeface.BOLD.
        staticTypefaceRegular700    = Typeface.create("sans-serif", Typeface.BOLD);
        staticTypefaceRegular900    = Typeface.create("sans-serif-black", Typeface.NORMAL);

        /* Italic */
        staticTypefaceItalic100     = Typeface.create("sans-serif-thin", Typeface.ITALIC);
        staticTypefaceItalic300     = Typeface.create("sans-serif-light", Typeface.ITALIC);
        staticTypefaceItalic400     = Typeface.create("sans-serif", Typeface.ITALIC);
        staticTypefaceItalic500     = Typeface.create("sans-serif-medium", Typeface.ITALIC);
        // Italic 700 likewise uses BOLD_ITALIC on the plain family rather than a bold family name.
        staticTypefaceItalic700     = Typeface.create("sans-serif", Typeface.BOLD_ITALIC);
        staticTypefaceItalic900     = Typeface.create("sans-serif-black", Typeface.ITALIC);

        /* Condensed Regular */
        staticTypefaceCondensedRegular300    = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
        staticTypefaceCondensedRegular400    = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        staticTypefaceCondensedRegular500    = Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL);
        // Condensed 700 applies BOLD to the condensed family, as with the regular set.
        staticTypefaceCondensedRegular700    = Typeface.create("sans-serif-condensed", Typeface.BOLD);

        /* Condensed Italic */
        staticTypefaceCondensedItalic300     = Typeface.create("sans-serif-condensed-light", Typeface.ITALIC);
        staticTypefaceCondensedItalic400     = Typeface.create("sans-serif-condensed", Typeface.ITALIC);
        staticTypefaceCondensedItalic500     = Typeface.create("sans-serif-condensed-medium", Typeface.ITALIC);
        staticTypefaceCondensedItalic700     = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
    }

    /* Enums */
    public enum Style {
        /**
         * Each constant needs a case in both getStyleResourceId and getTypeface. A constant
         * missing from either switch silently gets the regular 400 result from its default branch.
         */
        REGULAR_100,
        REGULAR_300,
        REGULAR_400,
        REGULAR_500,
        REGULAR_700,
        REGULAR_900,

        ITALIC_100,
        ITALIC_300,
        ITALIC_400,
        ITALIC_500,
        ITALIC_700,
        ITALIC_900,

        CONDENSED_REGULAR_300,
        CONDENSED_REGULAR_400,
        CONDENSED_REGULAR_500,
        CONDENSED_REGULAR_700,

        CONDENSED_ITALIC_300,
        CONDENSED_ITALIC_400,
        CONDENSED_ITALIC_500,
        CONDENSED_ITALIC_700,

    }

    /* Functions */
    public static void applyFontStyle(TextView textView, Style style) {
        // Only the typeface changes. Size, colour and the text appearance from getStyleResourceId
        // are left as they are.
        textView.setTypeface(getTypeface(style));
    }

    public static int getStyleResourceId(Style style) {
        // Switching on a null Style throws NullPointerException before any case is tried.
        switch (style) {
            case REGULAR_100: return R.style.FontRegular_100;
            case REGULAR_300: return R.style.FontRegular_300;
            case REGULAR_400: return R.style.FontRegular_400;
            case REGULAR_500: return R.style.FontRegular_500;
            case REGULAR_700: return R.style.FontRegular_700;
            case REGULAR_900: return R.style.FontRegular_900;

            case ITALIC_100: return R.style.FontItalic_100;
            case ITALIC_300: return R.style.FontItalic_300;
            case ITALIC_400: return R.style.FontItalic_400;
            case ITALIC_500: return R.style.FontItalic_500;
            case ITALIC_700: return R.style.FontItalic_700;
            case ITALIC_900: return R.style.FontItalic_900;

            case CONDENSED_REGULAR_300: return R.style.FontCondensedRegular_300;
            case CONDENSED_REGULAR_400: return R.style.FontCondensedRegular_400;
            case CONDENSED_REGULAR_500: return R.style.FontCondensedRegular_500;
            case CONDENSED_REGULAR_700: return R.style.FontCondensedRegular_700;

            case CONDENSED_ITALIC_300: return R.style.FontCondensedItalic_300;
            case CONDENSED_ITALIC_400: return R.style.FontCondensedItalic_400;
            case CONDENSED_ITALIC_500: return R.style.FontCondensedItalic_500;
            case CONDENSED_ITALIC_700: return R.style.FontCondensedItalic_700;

            // All twenty constants have cases, so this branch is reached only by constants added
            // without a matching case.
            default: return R.style.FontRegular_400;
        }
    }

    public static Typeface getTypeface(Style style) {
        switch (style) {
            case REGULAR_100: return staticTypefaceRegular100;
            case REGULAR_300: return staticTypefaceRegular300;
            case REGULAR_400: return staticTypefaceRegular400;
            case REGULAR_500: return staticTypefaceRegular500;
            case REGULAR_700: return staticTypefaceRegular700;
            case REGULAR_900: return staticTypefaceRegular900;

            case ITALIC_100: return staticTypefaceItalic100;
            case ITALIC_300: return staticTypefaceItalic300;
            case ITALIC_400: return staticTypefaceItalic400;
            case ITALIC_500: return staticTypefaceItalic500;
            case ITALIC_700: return staticTypefaceItalic700;
            case ITALIC_900: return staticTypefaceItalic900;

            case CONDENSED_REGULAR_300: return staticTypefaceCondensedRegular300;
            case CONDENSED_REGULAR_400: return staticTypefaceCondensedRegular400;
            case CONDENSED_REGULAR_500: return staticTypefaceCondensedRegular500;
            case CONDENSED_REGULAR_700: return staticTypefaceCondensedRegular700;

            case CONDENSED_ITALIC_300: return staticTypefaceCondensedItalic300;
            case CONDENSED_ITALIC_400: return staticTypefaceCondensedItalic400;
            case CONDENSED_ITALIC_500: return staticTypefaceCondensedItalic500;
            case CONDENSED_ITALIC_700: return staticTypefaceCondensedItalic700;

            // Same fallback as getStyleResourceId, so both lookups agree on the regular 400
            // default.
            default: return staticTypefaceRegular400;
        }
    }

    /**
     * Returns null for any name not in the key list, so callers can tell an unknown name from a
     * known one.
     */
    public static Typeface getTypeface(String packFontName) {
        return getTypeface(packFontName, true);
    }

    /**
     * Never returns null for an unknown name; it falls back to the regular 400 face.
     */
    public static Typeface getTypefaceNotNull(String packFontName) {
        return getTypeface(packFontName, false);
    }

    private static Typeface getTypeface(String packFontName, boolean mayNull) {
        // Keys are matched exactly and case-sensitively, so "Regular_400" misses. A null name
        // throws NullPointerException, because a String switch calls hashCode.
        switch (packFontName) {
            case "regular_100": return staticTypefaceRegular100;
            case "regular_300": return staticTypefaceRegular300;
            case "regular_400": return staticTypefaceRegular400;
            case "regular_500": return staticTypefaceRegular500;
            case "regular_700": return staticTypefaceRegular700;
            case "regular_900": return staticTypefaceRegular900;

            case "italic_100": return staticTypefaceItalic100;
            case "italic_300": return staticTypefaceItalic300;
            case "italic_400": return staticTypefaceItalic400;
            case "italic_500": return staticTypefaceItalic500;
            // "italic_600" has no face of its own and returns the same italic 700 instance as the
            // next key. No other 600 key exists, nor any condensed 100 or 900 key, so those names
            // reach the default branch.
            case "italic_600": return staticTypefaceItalic700;
            case "italic_700": return staticTypefaceItalic700;
            case "italic_900": return staticTypefaceItalic900;

            case "condensed_regular_300": return staticTypefaceCondensedRegular300;
            case "condensed_regular_400": return staticTypefaceCondensedRegular400;
            case "condensed_regular_500": return staticTypefaceCondensedRegular500;
            case "condensed_regular_700": return staticTypefaceCondensedRegular700;

            case "condensed_italic_300": return staticTypefaceCondensedItalic300;
            case "condensed_italic_400": return staticTypefaceCondensedItalic400;
            case "condensed_italic_500": return staticTypefaceCondensedItalic500;
            case "condensed_italic_700": return staticTypefaceCondensedItalic700;

            default:
                // With mayNull set, an unknown name gives null; otherwise the code below returns
                // the regular 400 face.
                if (mayNull) return null;
                return staticTypefaceRegular400;
        }
    }

}
