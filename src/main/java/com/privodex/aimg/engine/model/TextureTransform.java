/*
 * Converts texture transforms to and from integer codes 0 to 8 that follow declaration order, so
 * fromInt(t.asInt()) returns t for every constant, TOTAL included.
 */
package com.privodex.aimg.engine.model;

public enum TextureTransform {
    NONE,
    LEFT,
    DOWN,
    RIGHT,
    FLIP,
    FLIP_LEFT,
    FLIP_DOWN,
    FLIP_RIGHT,
    TOTAL;

    // MARK: - Static Mehtod

    static public TextureTransform fromInt(int value) {
        // Any value outside 0 to 8, such as 9 or -1, falls back to NONE instead of throwing.
        switch (value) {
            case 0: return NONE;
            case 1: return LEFT;
            case 2: return DOWN;
            case 3: return RIGHT;
            case 4: return FLIP;
            case 5: return FLIP_LEFT;
            case 6: return FLIP_DOWN;
            case 7: return FLIP_RIGHT;
            case 8: return TOTAL;
            default:
                return NONE;
        }
    }

    public int asInt() {
        // NONE has no case below and keeps this initial 0.
        int returnValue = 0;
        switch (this) {
            case LEFT: returnValue = 1; break;
            case DOWN: returnValue = 2; break;
            case RIGHT: returnValue = 3; break;
            case FLIP: returnValue = 4; break;
            case FLIP_LEFT: returnValue = 5; break;
            case FLIP_DOWN: returnValue = 6; break;
            case FLIP_RIGHT: returnValue = 7; break;
            case TOTAL: returnValue = 8; break;
        }
        return returnValue;
    }

}
