/*
 * Helpers for reading layout sizes: they pick the default entry out of a size string and supply
 * the fixed scale factor of 2.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.geometry.JBSize;

public class JBLayoutUtil {
	
	public static JBSize<Float> getFloatSize(String sizeString) {
        int start = sizeString.indexOf("default:");
        if (start >= 0) {
            // The 8 skips the length of "default:". The text from there to the next "|" is parsed,
            // or to the end if there is no "|"; without "default:", the whole string is parsed.
            int end = sizeString.indexOf("|", start + 8);
            if (end >= 0) {
                return JBSize.getFloatSize(sizeString.substring(start + 8, end));
            } else {
                return JBSize.getFloatSize(sizeString.substring(start + 8));
            }
        } else {
            return JBSize.getFloatSize(sizeString);
        }
	}

    public static float getDefaultScale() {
        return 2f;
    }
}
