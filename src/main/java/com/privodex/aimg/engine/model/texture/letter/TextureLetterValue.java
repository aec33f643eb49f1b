package com.privodex.aimg.engine.model.texture.letter;

import com.privodex.ag.geometry.AGRectF;

import java.util.HashMap;

/**
 * The Class TextureLetterValue.
 */
public class TextureLetterValue {

    /** The text. */
    public char[] text;

    /** The left. */
    public float[] left;

    /** The top. */
    public float[] top;

    /** The width. */
    public float[] width;

    /** The height. */
    public float[] height;

    /**
     * Creates the texture letter value.
     *
     * @param drawString
     *            the draw string
     * @param rect
     *            the rect
     * @return the texture letter value
     */
    public static TextureLetterValue createTextureLetterValue(String drawString, HashMap<String, AGRectF> rect) {

        TextureLetterValue retValue = new TextureLetterValue();

        float[] left = new float[drawString.length()];
        float[] top = new float[drawString.length()];
        float[] width = new float[drawString.length()];
        float[] height = new float[drawString.length()];

        // Each UTF-16 char is looked up as a one-character key. A surrogate pair therefore becomes
        // two separate lookups.
        for (int i = 0; i < drawString.length(); i++) {

            String key = drawString.substring(i, i + 1);

            // A character missing from the map keeps 0 in all four arrays, so every array stays
            // index-aligned with text.
            if (rect.containsKey(key)) {

                AGRectF rectValue = rect.get(key);

                left[i] = rectValue.origin.x;
                top[i] = rectValue.origin.y;
                width[i] = rectValue.size.width;
                height[i] = rectValue.size.height;
            }
        }

        retValue.left = left;
        retValue.top = top;
        retValue.width = width;
        retValue.height = height;

        // toCharArray gives the same length as drawString.length(), so text matches the four
        // coordinate arrays entry for entry.
        retValue.text = drawString.toCharArray();

        return retValue;
    }

    /**
     * Gets the char array.
     *
     * @return the char array
     */
    public char[] getTextArray() {
        // These getters return the internal arrays themselves, so writes by callers change this
        // value.
        return this.text;
    }

    /**
     * Gets the left array.
     *
     * @return the left array
     */
    public float[] getLeftArray() {
        return this.left;
    }

    /**
     * Gets the top array.
     *
     * @return the top array
     */
    public float[] getTopArray() {
        return this.top;
    }

    /**
     * Gets the width array.
     *
     * @return the width array
     */
    public float[] getWidthArray() {
        return this.width;
    }

    /**
     * Gets the height array.
     *
     * @return the height array
     */
    public float[] getHeightArray() {
        return this.height;
    }
}
