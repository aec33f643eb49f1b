/*
 * Supplies the fixed scale factor applied to parsed layout sizes, and pulls a size out of a string
 * that may hold a "default:" section ending at "|".
 */
package com.privodex.function.layout;

import com.privodex.ag.geometry.AGSizeF;

public class LayoutUtil {

    public static float getDefaultScale() {
        return 2.0f;
    }

    /**
     * For "small:A|default:B|large:C", only "B" is parsed. Without a later "|", everything after
     * "default:" is used, and without "default:" the whole string is parsed.
     */
    public static AGSizeF getFloatSize(String sizeString) {
        String typeTarget = "default:";
        int typeStartIndex = sizeString.indexOf(typeTarget);

        if (typeStartIndex >= 0) {
            String result;
            int typeEndIndex = sizeString.indexOf("|", typeStartIndex + typeTarget.length());

            if (typeEndIndex >= 0) {
                result = sizeString.substring(typeStartIndex + typeTarget.length(), typeEndIndex);
            } else {
                result = sizeString.substring(typeStartIndex + typeTarget.length());
            }

            return AGSizeF.fromString(result);
        } else {
            return AGSizeF.fromString(sizeString);
        }
    }

}
