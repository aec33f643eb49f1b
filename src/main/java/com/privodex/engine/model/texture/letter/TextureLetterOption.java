/*
 * Holds the settings for placing letters from a letter texture: blend mode, alignment, size
 * standard, scales and letter size. The two nested enums convert to and from fixed integer codes.
 * The getters expose every setting as a primitive, turning the enum fields into those codes.
 */
package com.privodex.engine.model.texture.letter;

import com.privodex.engine.model.BlendMode;
import com.privodex.geometry.SizeF;

public class TextureLetterOption {

    public BlendMode blendMode;

    public Alignment alignment;
    public Standard sizeStandard;

    public SizeF sizeScale;
    public float letterSpacingWidthScale;
    public float positionPrimaryScale;
    public float positionSecondaryScale;

    public SizeF letterSize;


    public static enum Alignment {
        LEFT_DOWN, RIGHT_DOWN, ;

        /**
         * Unknown codes fall back to LEFT_DOWN, so fromInt(5) returns LEFT_DOWN and asInt then
         * gives 0, not 5.
         */
        public static Alignment fromInt(int enumInt) {
            switch (enumInt) {
                case 0: return LEFT_DOWN;
                case 1: return RIGHT_DOWN;
                default: return LEFT_DOWN;
            }
        }

        /**
         * Every constant has its own case, so no constant reaches the default branch.
         */
        public int asInt() {
            switch (this) {
                case LEFT_DOWN: return 0;
                case RIGHT_DOWN: return 1;
                default: return 0;
            }
        }
    }

    public static enum Standard {
        HORIZONTAL, VERTICAL, LONGER, SHORTER;

        /**
         * Codes 0 to 3 follow the declaration order; any other code, such as -1, becomes
         * HORIZONTAL.
         */
        public static Standard fromInt(int enumInt) {
            switch (enumInt) {
                case 0: return HORIZONTAL;
                case 1: return VERTICAL;
                case 2: return LONGER;
                case 3: return SHORTER;
                default: return HORIZONTAL;
            }
        }

        public int asInt() {
            switch (this) {
                case HORIZONTAL: return 0;
                case VERTICAL: return 1;
                case LONGER: return 2;
                case SHORTER: return 3;
                default: return 0;
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // <editor-fold desc="Getter">
    //////////////////////////////////////////////////////////////////////////////////////////////

    public int getAlignment() {
        // The enum getters dereference their fields, so each one throws NullPointerException while
        // its field is still unset.
        return alignment.asInt();
    }

    /**
     * Delegates to BlendMode's own asInt, so the code returned depends on that enum's mapping.
     */
    public int getBlendMode() {
        return blendMode.asInt();
    }

    public float getLetterSizeHeight() {
        return letterSize.height;
    }

    public float getLetterSizeWidth() {
        return letterSize.width;
    }

    public float getLetterSpacingWidthScale() {
        return letterSpacingWidthScale;
    }

    public float getPositionPrimaryScale() {
        return positionPrimaryScale;
    }

    public float getPositionSecondaryScale() {
        return positionSecondaryScale;
    }

    /**
     * Both size getters read through sizeScale and letterSize, which must be set before these are
     * called.
     */
    public float getSizeScaleHeight() {
        return sizeScale.height;
    }

    public float getSizeScaleWidth() {
        return sizeScale.width;
    }

    public int getSizeStandard() {
        return sizeStandard.asInt();
    }
    //</editor-fold>
}
