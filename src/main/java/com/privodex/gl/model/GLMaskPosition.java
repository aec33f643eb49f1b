/*
 * Mask positions with integer codes where NONE is -1 and LEFT through CENTER are 0 to 4, one less
 * than each ordinal. Parsing from exact-case names or from codes falls back to NONE.
 */
package com.privodex.gl.model;

/**
 * GLMaskPosition define position of mask.
 *
 */
public enum GLMaskPosition
{
    NONE,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    CENTER;

    /**
     * Case-sensitive, so "left" or an unknown name gives NONE, the same as "None". Null throws
     * NullPointerException.
     */
    public static GLMaskPosition fromString(String value)
    {
        if (value.equals("Left"))
            return GLMaskPosition.LEFT;
        else if (value.equals("Right"))
            return GLMaskPosition.RIGHT;
        else if (value.equals("Top"))
            return GLMaskPosition.TOP;
        else if (value.equals("Bottom"))
            return GLMaskPosition.BOTTOM;
        else if (value.equals("Center"))
            return GLMaskPosition.CENTER;
        else if (value.equals("None"))
            return GLMaskPosition.NONE;
        else
            return GLMaskPosition.NONE;
    }

    /**
     * Scans asInt, so -1 and any code outside 0..4 give NONE.
     */
    public static GLMaskPosition valueOf(int value)
    {
        for (GLMaskPosition maskPosition : GLMaskPosition.values())
        {
            if (value == maskPosition.asInt())
                return maskPosition;
        }

        return GLMaskPosition.NONE;
    }

    public int asInt()
    {
        if (this == NONE)
            return -1;
        else if (this == LEFT)
            return 0;
        else if (this == RIGHT)
            return 1;
        else if (this == TOP)
            return 2;
        else if (this == BOTTOM)
            return 3;
        else if (this == CENTER)
            return 4;

        return -1;
    }

}
