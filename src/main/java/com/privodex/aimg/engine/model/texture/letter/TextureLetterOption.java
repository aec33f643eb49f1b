/*
 * Holds texture-letter placement settings as public fields and exposes them through getters that
 * flatten everything to primitives: enum fields become ints through asInt, and the two AGSizeF
 * fields are split into separate width and height floats. Each nested enum pairs asInt with
 * fromInt, so every constant survives a round trip, and fromInt turns an unrecognised int into the
 * first constant. The getters read the fields directly, so an object field must be assigned before
 * its getter is called; a null one throws NullPointerException.
 */
package com.privodex.aimg.engine.model.texture.letter;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.model.BlendMode;

public class TextureLetterOption {

    public float positionPrimaryScale;

    public float positionSecondaryScale;

    public Standard sizeStandard;

    public AGSizeF sizeScale;

    public BlendMode blendMode;

    public Alignment alignment;

    public float letterSpacingWidthScale;

    public AGSizeF letterSize;

    public enum Alignment {

        LEFT_DOWN,
        RIGHT_DOWN;

        /**
         * Codes follow declaration order, LEFT_DOWN as 0 and RIGHT_DOWN as 1, which are exactly
         * the ints fromInt accepts.
         */
        public int asInt() {

            int value = 0;
            switch (this) {

                case LEFT_DOWN: {

                    value = 0;
                    break;
                }

                case RIGHT_DOWN: {

                    value = 1;
                    break;
                }

                default:
                    break;
            }

            return value;
        }

        /**
         * Any int other than 0 or 1 falls through to LEFT_DOWN, so fromInt(7) and fromInt(-1) both
         * give LEFT_DOWN rather than throwing.
         */
        public static Alignment fromInt(int value) {

            switch (value) {

                case 0: {

                    return LEFT_DOWN;
                }

                case 1: {

                    return RIGHT_DOWN;
                }
            }

            return LEFT_DOWN;
        }
    }

    public enum Standard {

        HORIZONTAL, VERTICAL, LONGER, SHORTER;

        /**
         * Codes 0 to 3 follow declaration order and are the exact inverse of fromInt.
         */
        public int asInt() {

            int value = 0;
            switch (this) {

                case HORIZONTAL: {

                    value = 0;
                    break;
                }

                case VERTICAL: {

                    value = 1;
                    break;
                }

                case LONGER: {

                    value = 2;
                    break;
                }

                case SHORTER: {

                    value = 3;
                    break;
                }

                default:
                    break;
            }

            return value;
        }

        /**
         * Out-of-range ints such as 4 or -1 fall back to HORIZONTAL instead of throwing.
         */
        public static Standard fromInt(int value) {

            switch (value) {

                case 0: {

                    return HORIZONTAL;
                }

                case 1: {

                    return VERTICAL;
                }

                case 2: {

                    return LONGER;
                }

                case 3: {

                    return SHORTER;
                }
            }

            return HORIZONTAL;
        }

    }

    public int getAlignment() {
        return alignment.asInt();
    }

    public int getBlendMode() {
        // The int coding comes from BlendMode itself, so this getter only forwards it.
        return blendMode.asInt();
    }

    /**
     * letterSize and sizeScale are each read through separate width and height getters; either
     * getter throws NullPointerException if its size object was never assigned.
     */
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

    public float getSizeScaleHeight() {
        return sizeScale.height;
    }

    public float getSizeScaleWidth() {
        return sizeScale.width;
    }

    public int getSizeStandard() {
        return sizeStandard.asInt();
    }
}
