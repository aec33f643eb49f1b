/*
 * Picks a thumbnail color for a filter from one of four fixed color tables, selected by theme name
 * and indexed by the filter's position in its theme.
 */
package com.pelratec.glio.capture.ui.theme;

import android.graphics.Color;

public class GLIOCaptureThemeThumbnailColor {

    private final static String TAG = "ThumbnailColor";

    /**
     * 12 entries, valid indices 0 to 11. This table is used for any theme name that none of the
     * specific names matches.
     */
    private static final int[] BASIC_FILTER_COLORS = {
            Color.rgb(255, 173, 10), Color.rgb(245, 148, 19),
            Color.rgb(143, 190, 29), Color.rgb(6, 119, 83),
            Color.rgb(38, 181, 173), Color.rgb(0, 103, 132),
            Color.rgb(228, 97, 56), Color.rgb(238, 64, 49),
            Color.rgb(109, 159, 243), Color.rgb(65, 112, 231),
            Color.rgb(70, 56, 45), Color.rgb(51, 51, 51) };

    /**
     * 13 entries, valid indices 0 to 12.
     */
    private static final int[] ORDINARY_FILTER_COLORS = {
            Color.rgb(41, 41, 41), Color.rgb(68, 59, 50),
            Color.rgb(85, 83, 80), Color.rgb(64, 60, 57),
            Color.rgb(75, 66, 57), Color.rgb(59, 51, 44),
            Color.rgb(37, 35, 34), Color.rgb(71, 71, 70),
            Color.rgb(52, 52, 52), Color.rgb(42, 42, 42),
            Color.rgb(43, 37, 34), Color.rgb(21, 21, 21), Color.rgb(13, 13, 13) };

    /**
     * 12 entries, valid indices 0 to 11, shared by two theme names.
     */
    private static final int[] FINE_ART_FILTER_COLORS = {
            Color.rgb(68, 59, 50),  Color.rgb(85, 83, 80),
            Color.rgb(64, 60, 57),Color.rgb(75, 66, 57),
            Color.rgb(59, 51, 44),Color.rgb(37, 35, 34),
            Color.rgb(71, 71, 70),Color.rgb(52, 52, 52),
            Color.rgb(42, 42, 42),Color.rgb(43, 37, 34),
            Color.rgb(21, 21, 21),Color.rgb(13, 13, 13) };

    /**
     * 10 entries, valid indices 0 to 9.
     */
    private static final int[] BEAUTY_FILTER_COLORS = {
            Color.rgb(254, 130, 133), Color.rgb(253, 99, 103),
            Color.rgb(254, 114, 136), Color.rgb(245, 63, 93),
            Color.rgb(227, 132, 217), Color.rgb(171, 75, 155),
            Color.rgb(195, 89, 136), Color.rgb(191, 38, 107),
            Color.rgb(182, 61, 86), Color.rgb(131, 31, 52) };

    /**
     * An index of -1 returns 0, the fully transparent color. Any other index must lie inside the
     * chosen table, or the array access throws. For example, index 10 works for every table except
     * the 10-entry one.
     */
    public static int getFilterColor(String themeName, int filterIndex) {

        if (filterIndex == -1) {
            return 0;
        }

        // Theme names are compared ignoring case, and the first match decides the table.
        if (themeName.equalsIgnoreCase("Natural Beauty")) {
            return BEAUTY_FILTER_COLORS[filterIndex];
        }
        else if (themeName.equalsIgnoreCase("Ordinary Moment")) {
            return ORDINARY_FILTER_COLORS[filterIndex];
        }
        else if (themeName.equalsIgnoreCase("Art Color") || themeName.equalsIgnoreCase("Fine Monotone")) {
            return FINE_ART_FILTER_COLORS[filterIndex];
        }
        else {
            return BASIC_FILTER_COLORS[filterIndex];
        }
    }

}
