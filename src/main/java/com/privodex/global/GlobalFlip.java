/*
 * An image flip stored as an integer (0 none, 1 vertical axis, 2 horizontal axis) that mirrors
 * normalized coordinates: VERTICAL_AXIS mirrors x and HORIZONTAL_AXIS mirrors y.
 */
package com.privodex.global;

public enum GlobalFlip {
    NONE,
    VERTICAL_AXIS,
    HORIZONTAL_AXIS;

    public static GlobalFlip fromInt(int flipInt) {
        // Any value other than 1 or 2 decodes as NONE, so fromInt(f.asInt()) returns f for every
        // constant.
        switch (flipInt) {
            case 1:
                return VERTICAL_AXIS;
            case 2:
                return HORIZONTAL_AXIS;
        }
        return NONE;
    }

    public int asInt() {
        switch (this) {
            case VERTICAL_AXIS:
                return 1;
            case HORIZONTAL_AXIS:
                return 2;
        }
        return 0;
    }

    public GlobalFlip exchangeAxis() {
        if (this == VERTICAL_AXIS) {
            return HORIZONTAL_AXIS;
        }
        if (this == HORIZONTAL_AXIS) {
            return VERTICAL_AXIS;
        }
        return NONE;
    }

    public float getX(float x, float y) {
        // Expects x in 0..1 and ignores y. Example: under VERTICAL_AXIS, x 0.25 becomes 0.75.
        if (this == VERTICAL_AXIS) {
            return 1f - x;
        }
        return x;
    }

    public float getY(float x, float y) {
        if (this == HORIZONTAL_AXIS) {
            return 1f - y;
        }
        return y;
    }

    public boolean isFlip() {
         return this != NONE;
    }
}
