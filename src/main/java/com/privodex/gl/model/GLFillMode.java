/*
 * Fill modes with fixed integer codes, FILL 0 to PATTERN 3 and NONE -1, read from exact-case
 * strings or from codes.
 */
package com.privodex.gl.model;

public enum GLFillMode
{
    FILL(0),
    ASPECT_FIT(1),
    ASPECT_FILL(2),
    PATTERN(3),
    NONE(-1);

    int value;

    GLFillMode(int value)
    {
        this.value = value;
    }

    /**
     * Case-sensitive. Any other string, including "Fill" and "Pattern", gives FILL, and null
     * throws NullPointerException.
     */
    public static GLFillMode fromString(String value)
    {
        if (value.equals("AspectFit"))
            return GLFillMode.ASPECT_FIT;
        else if (value.equals("AspectFill"))
            return GLFillMode.ASPECT_FILL;
        else if (value.equals("None"))
            return GLFillMode.NONE;
        else
            return GLFillMode.FILL;
    }

    public int asInt()
    {
        return value;
    }

    /**
     * Unknown codes, e.g. 7, give NONE.
     */
    public static GLFillMode valueOf(int value)
    {
        for (GLFillMode fillMode : GLFillMode.values())
        {
            if (value == fillMode.asInt())
                return fillMode;
        }

        return GLFillMode.NONE;
    }

}
