/*
 * Frame modes with integer codes 0 to 2, parsed from exact-case names or from codes. Both lookups
 * default to FILL.
 */
package com.privodex.gl.model;

public enum GLFrameMode
{
    FIT(0),
    FRAME(1),
    FILL(2);

    private int value;

    GLFrameMode(int value)
    {
        this.value = value;
    }

    /**
     * Any string other than "Fit" or "Frame" gives FILL; null throws NullPointerException.
     */
    public static GLFrameMode fromString(String value)
    {
        if (value.equals("Fit"))
            return GLFrameMode.FIT;
        else if (value.equals("Frame"))
            return GLFrameMode.FRAME;
        else
            return GLFrameMode.FILL;
    }

    public int asInt()
    {
        return value;
    }

    public static GLFrameMode valueOf(int value)
    {
        for (GLFrameMode frameMode : GLFrameMode.values())
        {
            if (value == frameMode.asInt())
                return frameMode;
        }

        return GLFrameMode.FILL;
    }

}
