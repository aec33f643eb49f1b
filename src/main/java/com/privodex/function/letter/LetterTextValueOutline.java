/*
 * Holds the outline drawn around letter text: a fill kind, a color, a strength and a length.
 * editOptionMap applies UI edits for color, strength and length. toParsableString writes the tag
 * that initParsable reads back. The copy constructor takes its own clone of the color rather than
 * the source's object.
 */
package com.privodex.function.letter;

import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

public class LetterTextValueOutline implements LetterTextOption.Interface, Cloneable, ParsableInitMap, ParsableToString {

    /**
     * Length scale that getStaticPx turns into pixels for numeric outline-length values.
     */
    public static float MAX_LENGTH = 12.0f;

    private LetterTextValue.Fill mFill;
    private GLColorComponents mColor;
    private float mStrength;
    private float mLength;

    public LetterTextValueOutline() {

        mFill = LetterTextValue.Fill.NONE;
        mColor = GLColorComponents.color(0x01C3FF);
        mStrength = 0;
        mLength = 0;
    }

    public LetterTextValueOutline(LetterTextValueOutline value) {

        mFill = value.mFill;
        mColor = value.mColor.clone();
        mStrength = value.mStrength;
        mLength = value.mLength;
    }

    public LetterTextValueOutline(OptionMap optionMap) {
        initParsable(ParsableMap.getMap(optionMap));
    }

    @Override
    public LetterTextValueOutline clone() {
        return new LetterTextValueOutline(this);
    }

    @Override
    public int editOptionMap(OptionMap optionMap) {

        int editFlag = 0;

        if (optionMap.containsKey("outline-color")) {

            // The fill changes only when a fill key arrives together with the color.
            if (optionMap.containsKey("fill")) {
                mFill = LetterTextValue.Fill.from(optionMap.getString("fill", "none"));
            }

            Object object = optionMap.get("outline-color");

            // A string color replaces the color object, while an int color is written into the
            // existing object through set.
            if (object instanceof String) {
                String color = (String) object;
                setColor(GLUtilColor.getGLColorComponentsFromString(color));
            }
            else {
                setColor(optionMap.getInt("outline-color"));
            }

            editFlag |= 15;
        }

        if (optionMap.containsKey("outline-strength")) {

            Object object = optionMap.get("outline-strength");

            if (object instanceof String) {
                setStrength(Float.parseFloat((String) object));
            }
            else {
                setStrength(optionMap.getFloat("outline-strength"));
            }

            editFlag |= 15;
        }

        if (optionMap.containsKey("outline-length")) {

            Object object = optionMap.get("outline-length");

            // Text values are stored as given, while numeric values are scaled by
            // getStaticPx(MAX_LENGTH); for example, 0.5 becomes half of that pixel value.
            if (object instanceof String) {
                setLength(Float.parseFloat((String) object));
            }
            else {

                float value = optionMap.getFloat("outline-length");
                value = value * LetterTextValue.getStaticPx(MAX_LENGTH);

                setLength(value);
            }

            // Length sets the flag value 0xFFFF, while color and strength set 15.
            editFlag |= 0xFFFF;
        }

        return editFlag;
    }

    public GLColorComponents getColor() {
        return mColor;
    }

    public LetterTextValue.Fill getFill() {
        return mFill;
    }

    public float getLength() {
        return mLength;
    }

    public float getStrength() {
        return mStrength;
    }

    @Override
    public void initParsable(ParsableMap ps) {

        mFill = LetterTextValue.Fill.from(ps.getString("fill", "none"));
        // The color is read without a default value, unlike the fill.
        mColor = GLColorComponents.color(ps.getString("color"));
        mStrength = ps.getFloat("strength");
        mLength = ps.getFloat("length");
    }

    public void setColor(int color) {
        // Changes the held color object in place instead of replacing it.
        mColor.set(color);
    }

    public void setColor(GLColorComponents color) {
        mColor = color;
    }

    public void setLength(float length) {
        mLength = length;
    }

    public void setStrength(float strength) {
        mStrength = strength;
    }

    @Override
    public String toParsableString() {

        String string = "<outline-data fill='" + (mFill.asKey()) + "' ";
        string += "color='" + mColor.toHexString("#") + "' ";
        string += "strength='" + mStrength + "' ";
        string += "length='" + mLength + "' />";

        return string;
    }
}
