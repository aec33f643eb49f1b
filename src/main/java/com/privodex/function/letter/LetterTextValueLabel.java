/*
 * Holds the label drawn with letter text: a kind of box or line (Type), a fill taken from either a
 * color or a named pattern drawable, and shape values for opacity, roundness, thickness, position
 * and shadow. editOptionMap applies UI edits key by key. A color and a pattern replace each other,
 * and a missing color is restored for the fill, outline and line types. getBitmap turns the fill
 * into a bitmap, and getKey builds an identity string from the fill and the shape values.
 * toParsableString writes the tag that initParsable reads back.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;

import com.privodex.GlobalResource;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

public class LetterTextValueLabel implements LetterTextOption.Interface, Cloneable, ParsableInitMap, ParsableToString {

    private static final int STROKE_LENGTH = 100;

    /**
     * Each type has a string name used in saved tags and an int key; both lookups fall back to
     * NONE when nothing matches.
     */
    public enum Type {
        NONE("none", 0),
        FILL("fill", 1),
        OUTLINE("outline", 2),
        UNDERLINE("underline", 3),
        OVERLINE("over", 4),
        DOUBLELINE("double", 5);

        private String mName;
        private int mKey;

        Type(String name, int key) {
            mName = name;
            mKey = key;
        }

        public static Type from(int key) {
            for (Type type : Type.values()) {
                if (key == type.getKey()) {
                    return type;
                }
            }
            return Type.NONE;
        }

        public static Type from(String name) {
            for (Type type : Type.values()) {
                if (name.equals(type.getName())) {
                    return type;
                }
            }
            return Type.NONE;
        }

        public int asInt() {
            return mKey;
        }

        public int getKey() {
            return mKey;
        }

        public String getName() {
            return mName;
        }

        /**
         * The first two predicates split the types by drawing side: only OVERLINE draws behind the
         * text, and FILL, OUTLINE, UNDERLINE and DOUBLELINE draw in front. NONE answers false to
         * all four predicates.
         */
        public boolean isBackDrawing() {
            return this == OVERLINE;
        }

        public boolean isFrontDrawing() {
            return this == FILL || this == OUTLINE || this == UNDERLINE || this == DOUBLELINE;
        }

        /**
         * Only UNDERLINE and OVERLINE count as line types; DOUBLELINE is counted as text drawing
         * instead.
         */
        public boolean isLineDrawing() {
            return this == UNDERLINE || this == OVERLINE;
        }

        public boolean isTextDrawing() {
            return this == FILL || this == OUTLINE || this == DOUBLELINE;
        }
    }

    private Type mType;
    /**
     * PATTERN when the pattern drawable is the fill; the color is saved only for COLOR and
     * PALETTE.
     */
    private LetterTextValue.Fill mFill;

    private GLColorComponents mColor;
    /**
     * When non-null, getBitmap and getSourceString use this pattern in place of mColor.
     */
    private String mPatternValue;
    private float mOpacity;
    private float mRoundness;
    private float mThickness;
    private float mPosition;
    private float mShadowStrength;

    /**
     * The default label has type NONE but a color from color(0), so has() is already true.
     */
    public LetterTextValueLabel() {

        mType = Type.NONE;
        mFill = LetterTextValue.Fill.COLOR;
        mColor = GLColorComponents.color(0);
        mOpacity = defaultOpacity();
        mRoundness = defaultRoundness();
        mThickness = defaultThickness();
        mPosition = defaultPosition();
        mShadowStrength = 0;
    }

    public LetterTextValueLabel(LetterTextValueLabel value) {

        mType = value.mType;
        mFill = value.mFill;
        // A null source color is replaced with color(0), so a copy always has a color and has() is
        // true for it.
        if (value.mColor != null) {
            mColor = value.mColor.clone();
        }
        else {
            mColor = GLColorComponents.color(0);
        }
        mOpacity = value.mOpacity;
        mRoundness = value.mRoundness;
        mThickness = value.mThickness;
        mPosition = value.mPosition;
        mShadowStrength = value.mShadowStrength;

        mPatternValue = value.mPatternValue;
    }

    public LetterTextValueLabel(OptionMap optionMap) {
        initParsable(ParsableMap.getMap(optionMap));
    }

    public static float defaultOpacity() {
        return 1.0f;
    }

    public static float defaultPosition() {
        return 0.5f;
    }

    public static float defaultRoundness() {
        return 0.3f;
    }

    public static float defaultThickness() {
        return 0.1f;
    }

    @Override
    public LetterTextValueLabel clone() {
        return new LetterTextValueLabel(this);
    }

    @Override
    public int editOptionMap(OptionMap optionMap) {

        int editFlag = 0;

        // Keys are handled in a fixed order: type, pattern, color, then the numeric ones. So when
        // one map carries both a pattern and a color, the color wins and the pattern is cleared.
        if (optionMap.containsKey("label-type")) {

            Type curType = mType;
            // Unknown type names become NONE, which skips both branches below but still sets the
            // flag.
            mType = Type.from(optionMap.getString("label-type"));

            if (mType == Type.FILL || mType == Type.OUTLINE) {

                // make sure there is a color or pattern to fill with
                if (mPatternValue == null && mColor == null) {
                    mFill = LetterTextValue.Fill.COLOR;
                    mColor = GLColorComponents.color(0);
                }
            }
            else if (mType == Type.UNDERLINE || mType == Type.OVERLINE || mType == Type.DOUBLELINE) {

                // Position defaults are reset only when the type actually changes, so sending the
                // same line type again keeps an adjusted position. OVERLINE gets 0.5; UNDERLINE
                // and DOUBLELINE get 0.2.
                if (curType != mType) {

                    // position
                    if (mType == Type.OVERLINE) {
                        mPosition = 0.5f;
                    }
                    else if (mType == Type.UNDERLINE) {
                        mPosition = 0.2f;
                    }
                    else if (mType == Type.DOUBLELINE) {
                        mPosition = 0.2f;
                    }
                }

                // remove pattern
                if (mPatternValue != null) {
                    mPatternValue = null;
                }

                if (mColor == null) {
                    mFill = LetterTextValue.Fill.COLOR;
                    mColor = GLColorComponents.color(0);
                }
            }

            editFlag |= 15;
        }

        if (optionMap.containsKey("label-pattern")) {

            Object object = optionMap.get("label-pattern");

            // A non-string value changes nothing here but still sets the edit flag.
            if (object instanceof String) {

                String value = (String) object;

                mFill = LetterTextValue.Fill.PATTERN;
                mPatternValue = value;
                mColor = null;
            }

            editFlag |= 15;
        }

        if (optionMap.containsKey("label-color")) {

            // An explicit fill key wins; otherwise a pattern fill is switched to color, because
            // the pattern is cleared below.
            if (optionMap.containsKey("fill")) {
                mFill = LetterTextValue.Fill.from(optionMap.getString("fill", "color"));
            }
            else if (mFill == LetterTextValue.Fill.PATTERN) {
                mFill = LetterTextValue.Fill.COLOR;
            }

            Object object = optionMap.get("label-color");

            // Strings are parsed by GLUtilColor; any other value is read as an int color.
            if (object instanceof String) {
                String color = (String) object;
                mColor = GLUtilColor.getGLColorComponentsFromString(color);
            }
            else {
                mColor = GLColorComponents.color(optionMap.getInt("label-color"));
            }

            mPatternValue = null;

            editFlag |= 15;
        }

        if (optionMap.containsKey("label-thickness")) {

            Object object = optionMap.get("label-thickness");

            // This and each numeric key below accepts either text, parsed by Float.parseFloat,
            // which throws NumberFormatException on bad text, or a number read through the map.
            if (object instanceof String) {
                float value = Float.parseFloat((String) object);
                mThickness = value;
            }
            else {
                mThickness = optionMap.getFloat("label-thickness");
            }

            editFlag |= 15;
        }

        if (optionMap.containsKey("label-position")) {

            Object object = optionMap.get("label-position");

            if (object instanceof String) {
                float value = Float.parseFloat((String) object);
                mPosition = value;
            }
            else {
                mPosition = optionMap.getFloat("label-position");
            }

            editFlag |= 15;
        }

        if (optionMap.containsKey("label-roundness")) {

            Object object = optionMap.get("label-roundness");

            if (object instanceof String) {
                float value = Float.parseFloat((String) object);
                mRoundness = value;
            }
            else {
                mRoundness = optionMap.getFloat("label-roundness");
            }

            editFlag |= 15;
        }

        if (optionMap.containsKey("label-shadow")) {

            Object object = optionMap.get("label-shadow");

            if (object instanceof String) {
                float value = Float.parseFloat((String) object);
                mShadowStrength = value;
            }
            else {
                mShadowStrength = optionMap.getFloat("label-shadow");
            }

            editFlag |= 15;
        }

        if (optionMap.containsKey("label-opacity")) {

            Object object = optionMap.get("label-opacity");

            if (object instanceof String) {
                float value = Float.parseFloat((String) object);
                mOpacity = value;
            }
            else {
                mOpacity = optionMap.getFloat("label-opacity");
            }

            editFlag |= 15;
        }

        // Zero when no handled key was present; every handled key sets the same value, 15.
        return editFlag;
    }

    public Bitmap getBitmap() {

        // With a color fill, a 10 by 10 bitmap of that single color is made; otherwise the pattern
        // name is looked up as a drawable. Returns null when neither is set.
        if (has()) {

            if (mPatternValue == null) {
                return BitmapEngine.createColorBitmap(10, 10, mColor.getInt());
            }
            else {
                return GlobalResource.getBitmapFromDrawable(mPatternValue);
            }
        }

        return null;
    }

    public GLColorComponents getColor() {
        return mColor;
    }

    public LetterTextValue.Fill getFill() {

        return mFill;
    }

    public String getKey() {
        // For example, type fill with pattern p and default shape values gives
        // fill:p=1.0:0.3:0.1:0.0, and a label with no fill gives =1.0:0.3:0.1:0.0.
        return getSourceString() + "=" + getValueString();
    }

    public float getOpacity() {

        return mOpacity;
    }

    public String getPatternValue() {
        return mPatternValue;
    }

    public String getPatternValueForFlurry() {

        // Strips the matching prefix, parses the rest as an int and adds 41 for the m series. For
        // example, pattern_style_g_07 gives Style7, pattern_style_m_12 gives Style53, and a name
        // matching no prefix gives Style0. Any remainder that is not digits makes Integer.parseInt
        // throw NumberFormatException.
        int style = 0;
        String pattern = mPatternValue;

        if (pattern.contains("pattern_style_g_0")) {
            style = Integer.parseInt(pattern.replace("pattern_style_g_0", ""));
        }
        else if (pattern.contains("pattern_style_g_")) {
            style= Integer.parseInt(pattern.replace("pattern_style_g_", ""));
        }
        else if (pattern.contains("pattern_style_m_0")) {
            style = Integer.parseInt(pattern.replace("pattern_style_m_0", ""));
            style += 41;
        }
        else if (pattern.contains("pattern_style_m_")) {
            style = Integer.parseInt(pattern.replace("pattern_style_m_", ""));
            style += 41;
        }

        return "Style" + String.valueOf(style);
    }

    public float getPosition() {
        return mPosition;
    }

    public float getRoundness() {
        return mRoundness;
    }

    public float getShadowStrength() {
        return mShadowStrength;
    }
    public String getSourceString() {

        // Type name plus either the pattern name or the color's own string form; empty when has()
        // is false.
        if (has()) {
            if (mPatternValue == null) {
                return mType.getName() + ":" + mColor;
            }
            else {
                return mType.getName() + ":" + mPatternValue;
            }
        }
        else {
            return "";
        }
    }

    public float getThickness() {
        return mThickness;
    }

    public Type getType() {
        return mType;
    }

    public String getValueString() {

        // Position is not in this string, so two labels that differ only in position give the same
        // key.
        String string = "";

        string = string + String.valueOf(mOpacity) + ":";
        string = string + String.valueOf(mRoundness) + ":";
        string = string + String.valueOf(mThickness) + ":";
        string = string + String.valueOf(mShadowStrength);

        return string;
    }

    public boolean has() {
        // The type is not checked, so a NONE label that has a color still counts.
        return mPatternValue != null || mColor != null;
    }

    @Override
    public void initParsable(ParsableMap ps) {

        mType = LetterTextValueLabel.Type.from(ps.getString("type"));

        // Missing keys fall back to fill none, color #000000 and no pattern.
        mFill = LetterTextValue.Fill.from(ps.getString("fill", "none"));
        mOpacity = ps.getFloat("opacity");
        mRoundness = ps.getFloat("roundness");
        mThickness = ps.getFloat("thickness");
        mPosition = ps.getFloat("position");
        mShadowStrength = ps.getFloat("shadow-strength");

        mColor = GLColorComponents.color(ps.getString("color", "#000000"));
        mPatternValue = ps.getString("pattern", null);
    }

    @Override
    public String toParsableString() {

        String string = "<label-data type='" + mType.getName() + "' ";

        string += "fill='" + (mFill.asKey()) + "' ";
        string += "opacity='" + (mOpacity) + "' ";
        string += "roundness='" + mRoundness + "' ";
        string += "thickness='" + mThickness + "' ";
        string += "position='" + mPosition + "' ";
        string += "shadow-strength='" + mShadowStrength + "' ";

        // The color is written only for color and palette fills, so a pattern label's color is not
        // saved and reads back as #000000.
        if (mFill == LetterTextValue.Fill.COLOR || mFill == LetterTextValue.Fill.PALETTE) {
            string += "color='" + mColor.toHexString("#") + "' ";
        }

        if (mPatternValue != null) {
            string += "pattern='" + mPatternValue + "' ";
        }

        string += "/>";

        return string;
    }

}
