/*
 * Formats a float as display text in one of five styles chosen by Type.
 */
package com.privodex.util;

public class FormatUtil {

    public static String getStringForAdditionalFormat(float value, FormatUtil.Type type) {

        // The hundred-based types multiply by 100 and round to whole numbers: DEFAULT turns 0.256
        // into "26", and HUNDRED_PERCENT turns 0.5 into "50%".
        if (type == Type.DEFAULT) {

            return String.format("%01$.0f", value * 100f);

        } else if (type == Type.HUNDRED_NORMAL) {

            // Magnitudes under 0.01 print as "0"; otherwise the sign is explicit, so 0.25 gives
            // "+25" and -0.25 gives "-25". HUNDRED_NORMAL2 differs only by omitting the plus.
            if (value >= 0.01f) {
                return String.format("+%01$.0f", value * 100f);
            } else if (value <= -0.01f) {
                return String.format("-%01$.0f", Math.abs(value * 100f));
            } else {
                return ("0");
            }

        } else if (type == Type.HUNDRED_NORMAL2) {

            if (value >= 0.01f) {
                return String.format("%01$.0f", value * 100f);
            } else if (value <= -0.01f) {
                return String.format("-%01$.0f", Math.abs(value * 100f));
            } else {
                return ("0");
            }

        } else if (type == Type.HUNDRED_PERCENT) {

            return String.format("%01$.0f%%", value * 100f);

        } else if (type == Type.DEGREE) {

            // DEGREE does not scale the value, so 12.34 gives "+12.3°".
            if (value >= 0.01f) {
                return String.format("+%.1f°", value);
            } else if (value <= -0.01f) {
                return String.format("%.1f°", value);
            } else {
                return ("0°");
            }

        }

        // Reached only when type is null, since every Type value returns above.
        return null;

    }

    public enum Type {

        DEFAULT, HUNDRED_NORMAL, HUNDRED_NORMAL2, HUNDRED_PERCENT, DEGREE

    }

}
