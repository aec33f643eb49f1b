/*
 * Maps a fixed set of named UI color roles to packed ARGB ints for drawing. The enum constants
 * carry no fields; asColor picks each color by comparing the constant against every role in turn.
 */
package com.privodex.Moldiv.main.util;

import android.graphics.Color;

public class UIColor {

    /**
     * @enum UIPointColorType
     * @description UI 위에 사용할 컬러 타입 enum
     */
    public enum UIPointColorType {

        /**
         * @description 포인트 컬러
         */
        TEXT_DEFAULT,                               // RGB (255, 255, 255)
        TEXT_HIGHLIGHTED_DARK,                      // RGB (153, 153, 153)

        ORANGE,                                     // RGB (255, 136, 35)
        PINK,                                       // RGB (255, 92, 214)
        SKY_BLUE,                                   // RGB (107, 214, 255)
        BANNER,                                     // RGB (64, 177, 221)

        MAIN_BACKGROUND,                            // RGB (28, 28, 28)
        ACTION_BACKGROUND,                          // RGB (18, 18, 18)

        OVERLAY,                                    // RGB (0, 0, 0) - alpha 0.6f
        GLASS_OVERLAY,                              // RGB (28, 28, 28) - alpha 0.898f
        GLASS_ACTION,                               // RGB (16, 17, 18) - alpha 0.847f
        MAIN_SIDE_VIEW_BACKGROUND,                  // RGB (35, 35, 35)

        BEAUTY_PINK,                                // RGB (255, 109, 156)

        COLLAGE_MAIN_BACKGROUND,                    // RGB (36, 36, 36)
        COLLAGE_EDIT_BACKGROUND,                    // RGB (18, 18, 18)
        COLLAGE_TOP_NOTICE_BACKGROUND,              // RGB (0, 0, 0) - alpha 0.5f
        COLLAGE_EDIT_BOTTOM_BACKGROUND,             // RGB (255, 255, 255)
        COLLAGE_ACTION_OVERLAY_BACKGROUND,          // RGB (26, 26, 26) - alpha 0.847f

        BAR_LINE_COLOR,                             // RGB (255, 255, 255) - alpha 0.1

        RED_BADGE,                                  // RGB (255, 73, 73)
        /**
         * The lone semicolon ends the constant list so the method can follow it.
         */
        ;

        /**
         * RGB 값으로 반환하는 메서드
         * @return int RGB 값
         */
        public int asColor() {

            // Stays 0, which is fully transparent black, for any constant without a branch below.
            // Every constant declared now has a branch, so a newly added constant needs one too.
            int value = 0;

            // Branch order does not matter, since each branch tests for exactly one constant.
            if (this == PINK) {
                value = Color.argb(255, 255, 92, 214);
            }
            else if (this == BEAUTY_PINK) {
                value = Color.argb(255, 255, 109, 156);
            }
            else if (this == SKY_BLUE) {
                value = Color.argb(255, 107, 214, 255);
            }
            else if (this == ORANGE) {
                value = Color.argb(255, 255, 136, 35);
            }
            else if (this == BANNER){
                value = Color.argb(255, 64, 177, 221);
            }
            else if (this == TEXT_DEFAULT) {
                value = Color.argb(255, 255, 255, 255);
            }
            else if (this == TEXT_HIGHLIGHTED_DARK) {
                value = Color.argb(255, 153, 153, 153);
            }
            else if (this == MAIN_BACKGROUND) {
                value = Color.argb(255, 28, 28, 28);
            }
            else if (this == ACTION_BACKGROUND) {
                value = Color.argb(255, 18, 18, 18);
            }
            else if (this == OVERLAY){
                // The 0.6 alpha from the note becomes 0.6 × 255 = 153, packed as 0x99000000.
                value = Color.argb(153, 0, 0, 0);
            }
            else if (this == GLASS_OVERLAY){
                // The 0.898 alpha gives 0.898 × 255 ≈ 229.
                value = Color.argb(229, 28, 28, 28);
            }
            else if (this == GLASS_ACTION){
                // The 0.847 alpha gives 0.847 × 255 ≈ 215.99, written as 216;
                // COLLAGE_ACTION_OVERLAY_BACKGROUND uses the same alpha byte.
                value = Color.argb(216, 16, 17, 18);
            }
            else if (this == MAIN_SIDE_VIEW_BACKGROUND){
                value = Color.argb(255, 35, 35, 35);
            }
            else if (this == COLLAGE_MAIN_BACKGROUND) {
                value = Color.argb(255, 36, 36, 36);
            }
            else if (this == COLLAGE_EDIT_BACKGROUND) {
                // Same value as ACTION_BACKGROUND.
                value = Color.argb(255, 18, 18, 18);
            }
            else if (this == COLLAGE_TOP_NOTICE_BACKGROUND) {
                // The 0.5 alpha gives 0.5 × 255 = 127.5, written as 127.
                value = Color.argb(127, 0, 0, 0);
            }
            else if (this == COLLAGE_EDIT_BOTTOM_BACKGROUND){
                value = Color.argb(255, 255, 255, 255);
            }
            else if (this == COLLAGE_ACTION_OVERLAY_BACKGROUND){
                value = Color.argb(216, 26, 26, 26);
            }
            else if (this == BAR_LINE_COLOR){
                // The 0.1 alpha gives 0.1 × 255 = 25.5, written as 25, so the line is a faint
                // white.
                value = Color.argb(25, 255, 255, 255);
            }
            else if (this == RED_BADGE){
                value = Color.argb(255, 255, 73, 73);
            }

            return value;
        }
    }


}
