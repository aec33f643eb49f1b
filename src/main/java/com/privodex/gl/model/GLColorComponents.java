/*
 * Holds one RGBA color as four public floats, normally 0 to 1, and converts it to and from Android
 * packed ARGB ints, hex strings and number lists. The static color factories build new instances
 * and the set overloads overwrite an existing one. The packed-int and gray/RGB forms force alpha
 * to 1, so only the four-float and list forms carry transparency.
 */
package com.privodex.gl.model;

import android.graphics.Color;

import java.util.List;

/**
 * GLColorComponents follows the standard of
 * an array that contains four separate component floats,
 * one each for the red, green, and blue color channels,
 * and one for the alpha value. Values range between 0.0 and 1.0.
 *
 */
public class GLColorComponents implements Cloneable
{
    /**
     * Protected, so instances come from the color factories or from subclasses.
     */
    protected GLColorComponents()
    {
    }

    public static GLColorComponents color()
    {
        GLColorComponents color = new GLColorComponents();
        color.red = 0.f;
        color.green = 0.f;
        color.blue = 0.f;
        color.alpha = 1.f;

        return color;
    }

    public static GLColorComponents color(float red, float green, float blue)
    {
        GLColorComponents color = new GLColorComponents();
        color.red = red;
        color.green = green;
        color.blue = blue;
        color.alpha = 1.f;

        return color;
    }

    public static GLColorComponents color(float red, float green, float blue, float alpha)
    {
        GLColorComponents color = new GLColorComponents();
        color.red = red;
        color.green = green;
        color.blue = blue;
        color.alpha = alpha;

        return color;
    }

    public static GLColorComponents color(int argb)
    {
        GLColorComponents color = new GLColorComponents();
        // Each 8-bit channel is scaled into 0..1. For example 0xFF8000 gives red 1.0, green
        // 128/255 ≈ 0.502 and blue 0.
        color.red = (float) Color.red(argb) / 255f;
        color.green = (float) Color.green(argb) / 255f;
        color.blue = (float) Color.blue(argb) / 255f;
        color.alpha = 1.f; // Unavailable alpha from int color.

        return color;
    }

    public static GLColorComponents color(String hexColorString)
    {
        return color(Color.parseColor(hexColorString));
    }

    /**
     * Delegates to set(List), so the list length picks gray, RGB or RGBA.
     */
    public static GLColorComponents color(List<Number> colorList)
    {
        GLColorComponents color = new GLColorComponents();
        color.set(colorList);

        return color;
    }

    public static GLColorComponents zero()
    {
        return color(0.f, 0.f, 0.f, 0.f);
    }

    @Override
    public GLColorComponents clone()
    {
        return color(this.red, this.green, this.blue, this.alpha);
    }

    /**
     * Uses exact float equality and takes this type rather than Object, so it overloads
     * Object.equals and collections still compare by identity. A null other throws
     * NullPointerException.
     */
    public Boolean equals(GLColorComponents other)
    {
        return ((red == other.red) && (green == other.green) && (blue == other.blue)
                && (alpha == other.alpha));
    }

    public float getAlpha()
    {
        return alpha;
    }

    /**
     * Returns eight lowercase hex digits with alpha first, e.g. opaque red gives "ffff0000".
     */
    public String getArgbString()
    {
        return String.format("%08x", getInt());
    }

    public float getBlue()
    {
        return blue;
    }

    public float[] getFloatColors()
    {
        return new float[] {red, green, blue, alpha};
    }

    public float getGreen()
    {
        return green;
    }

    public int getInt()
    {
        return Color.argb(alpha, red, green, blue);
    }

    public float getRed()
    {
        return red;
    }

    /**
     * Masks off the alpha byte, so opaque red gives "ff0000" at any alpha.
     */
    public String getRgbString()
    {
        return String.format("%06x", getInt() & 0x00FFFFFF);
    }

    /**
     * Compares packed hex with zero(), whose alpha is 0. Opaque black (alpha 1) is therefore not
     * zero, while channels as small as 0.001 pack to 0 and count as zero.
     */
    public boolean isZero()
    {
        return (this.toHexString().equalsIgnoreCase(GLColorComponents.zero().toHexString()));
    }

    public void set(float gray)
    {
        this.setRed(gray);
        this.setGreen(gray);
        this.setBlue(gray);
        this.setAlpha(1.f);
    }

    public void set(float red, float green, float blue)
    {
        this.setRed(red);
        this.setGreen(green);
        this.setBlue(blue);
        this.setAlpha(1.f);
    }

    public void set(float red, float green, float blue, float alpha)
    {
        this.setRed(red);
        this.setGreen(green);
        this.setBlue(blue);
        this.setAlpha(alpha);
    }

    public void set(int argb)
    {
        this.setRed((float) Color.red(argb) / 255f);
        this.setGreen((float) Color.green(argb) / 255f);
        this.setBlue((float) Color.blue(argb) / 255f);
        this.setAlpha(1.f);
    }

    /**
     * A null other leaves this color unchanged.
     */
    public void set(GLColorComponents other)
    {
        if (other != null)
        {
            this.red = other.red;
            this.green = other.green;
            this.blue = other.blue;
            this.alpha = other.alpha;
        }
    }

    /**
     * Reads by length. More than three elements give RGBA from the first four, exactly three give
     * RGB with alpha 1, and one gives gray. Zero or two elements give opaque black through set(0).
     * floatValue keeps numbers unscaled, so an integer 1 becomes 1.0, not 1/255.
     */
    public void set(List<Number> colorList)
    {
        if (colorList.size() > 3)
        {
            this.set(colorList.get(0).floatValue(), colorList.get(1).floatValue(),
                    colorList.get(2).floatValue(), colorList.get(3).floatValue());
        }
        else if (colorList.size() == 3)
        {
            this.set(colorList.get(0).floatValue(), colorList.get(1).floatValue(),
                    colorList.get(2).floatValue());
        }
        else if (colorList.size() == 1)
        {
            this.set(colorList.get(0).floatValue());
        }
        else
        {
            this.set(0.f);
        }
    }

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
    }

    public void setBlue(float blue)
    {
        this.blue = blue;
    }

    public void setGreen(float green)
    {
        this.green = green;
    }

    public void setRed(float red)
    {
        this.red = red;
    }

    public String toColorString()
    {
        return this.toColorString("");
    }

    public String toColorString(String prefix)
    {
        return prefix + this.getRgbString();
    }

    public String toHexString()
    {
        return this.toHexString("");
    }

    public String toHexString(String prefix)
    {
        return prefix + String.format("%08x", this.getInt());
    }

    /**
     * The fields are public and unchecked, so values outside 0..1 are stored as given. alpha
     * starts at 1, so a bare instance is opaque black.
     */
    public float     red = 0.f,
            green = 0.f,
            blue = 0.f,
            alpha = 1.f;

}
