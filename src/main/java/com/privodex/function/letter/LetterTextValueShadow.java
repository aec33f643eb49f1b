/*
 * Holds the drop shadow of letter text: a soft or solid type, a fill kind, a color, a strength and
 * a distance. editOptionMap applies UI edits, and isDrawing decides whether there is anything to
 * draw. getDistanceLetterTextValue turns the stored distance into pixels. toParsableString writes
 * the tag that initParsable reads back, saving the type as its int.
 */
package com.privodex.function.letter;

import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

public class LetterTextValueShadow implements LetterTextOption.Interface, ParsableInitMap, ParsableToString {

    /**
     * Types are saved by int, and from falls back to SOFT for any unknown int.
     */
    public enum Type {
        SOFT(0), SOLID(1);

        private int value;
        private Type(int val) { value = val; }

        public static Type from(int type) {
            for (Type t : Type.values()){
                if (type == t.asInt()) {
                    return t;
                }
            }

            return SOFT;
        }

        public int asInt() {
            return value;
        }
    }

    private Type mType;
    private LetterTextValue.Fill mFill;

    private float mStrength;
    private float mDistance;
    private GLColorComponents mColor;

    public LetterTextValueShadow() {

        // The default is solid at zero distance with zero color components, which isDrawing
        // reports as nothing to draw.
        mType = Type.SOLID;
        mFill = LetterTextValue.Fill.COLOR;
        mColor = GLColorComponents.color(0.0f, 0.0f, 0.0f);
        mStrength = 0.0f;
        mDistance = 0.0f;
    }

    public LetterTextValueShadow(LetterTextValueShadow value) {

        mType = value.mType;
        mFill = value.mFill;
        mColor = value.mColor.clone();
        mStrength = value.mStrength;
        mDistance = value.mDistance;
    }

    public LetterTextValueShadow(OptionMap optionMap) {
        initParsable(ParsableMap.getMap(optionMap));
    }

    @Override
    public Object clone() {
        return new LetterTextValueShadow(this);
    }

    @Override
    public int editOptionMap(OptionMap optionMap) {

        int editFlag = 0;

        // Type and distance set flag value 4095, while color and strength set only 0xF; the result
        // ORs together the values of the keys present.
        if (optionMap.containsKey("shadow-type")) {
            setType(Type.from(optionMap.getInt("shadow-type")));

            editFlag |= 4095;
        }

        if (optionMap.containsKey("shadow-distance")) {
            setDistance(optionMap.getFloat("shadow-distance"));

            editFlag |= 4095;
        }

        if (optionMap.containsKey("shadow-color")) {

            if (optionMap.containsKey("fill")) {
                mFill = LetterTextValue.Fill.from(optionMap.getString("fill", "none"));
            }

            // Unlike the outline, only an int color is accepted here, and it is written into the
            // existing color object.
            setColor(optionMap.getInt("shadow-color"));

            editFlag |= 0xF;
        }

        if (optionMap.containsKey("shadow-strength")) {
            setStrength(optionMap.getFloat("shadow-strength"));

            editFlag |= 0xF;
        }

        return editFlag;
    }

    public GLColorComponents getColor() {
        return mColor;
    }

    public float getDistance() {
        return mDistance;
    }

    public float getDistanceLetterTextValue(float run) {

        // Scales the stored distance by the pixel value of run; for example, distance 2 with
        // getStaticPx(run) of 3 gives 6.
        return mDistance * LetterTextValue.getStaticPx(run);
    }

    public LetterTextValue.Fill getFill() {
        return mFill;
    }

    public float getStrength() {
        return 1;
    }

    public Type getType() {
        return mType;
    }

    @Override
    public void initParsable(ParsableMap ps) {

        mType = Type.from(ps.getInt("type"));
        mFill = LetterTextValue.Fill.from(ps.getString("fill", "none"));
        mColor = GLColorComponents.color(ps.getString("color"));
        mStrength = ps.getFloat("strength");
        mDistance = ps.getFloat("distance");
    }

    public boolean isDrawing() {
        // A soft shadow always counts as drawn; a solid one counts only when the size of its
        // distance is at least 0.01. So SOLID at 0.005 is skipped, while SOLID at -0.02 is drawn.
        return mType != Type.SOLID || !(Math.abs(mDistance) < 0.01);
    }

    public void setColor(int color) {
        mColor.set(color);
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public void setStrength(float strength) {
        mStrength = strength;
    }

    public void setType(Type type) {
        mType = type;
    }

    @Override
    public String toParsableString() {

        // The type is written as its int, matching the getInt read in initParsable.
        String string = "<shadow-data type='" + (mType.asInt()) + "' ";
        string += "fill='" + (mFill.asKey()) + "' ";
        string += "distance='" + (mDistance) + "' ";
        string += "color='" + mColor.toHexString("#") + "' ";
        string += "strength='" + (mStrength) + "' ";
        string += "/>";

        return string;
    }

    @Override
    public String toString() {
        return "LetterTextValueShadow{" +
                "mType=" + mType +
                ", mFill=" + mFill +
                ", mStrength=" + mStrength +
                ", mDistance=" + mDistance +
                ", mColor=" + mColor.toHexString("#") +
                '}';
    }
}
