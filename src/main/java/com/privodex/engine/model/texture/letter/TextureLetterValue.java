/*
 * Turns a string into per-character rectangles looked up in a letter map, stored as parallel
 * arrays where index i of left, top, width and height belongs to text[i]. The getters hand out
 * those arrays directly.
 */
package com.privodex.engine.model.texture.letter;

import com.privodex.geometry.RectF;

import java.util.HashMap;

public class TextureLetterValue {

    public float[] left;
    public float[] top;
    public float[] width;
    public float[] height;
    public char[] text;


    //////////////////////////////////////////////////////////////////////////////////////////////
    // <editor-fold desc="Function">
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * TextureLetterValue를 생성한다.
     * HashMap<String, RectF>는 <key: 문자, value: RectF>로 구성되어 있다.
     * map에 없는 문자의 값은 0으로 남는다.
     *
     * @param text              : 문자열(e.g. "Skin Layer")
     * @param letterInfoMap     : 문자열 Texture에서의 정보 map
     * @return                  : 생성한 TextureLetterValue
     */
    public static TextureLetterValue createTextureLetterValue(String text, HashMap<String, RectF> letterInfoMap) {
        TextureLetterValue letterValue = new TextureLetterValue();

        // All four arrays are sized by text.length(), which counts UTF-16 chars, and they start
        // filled with 0.
        float[] tempLeft = new float[text.length()];
        float[] tempTop = new float[text.length()];
        float[] tempWidth = new float[text.length()];
        float[] tempHeight = new float[text.length()];

        for (int index = 0; index < text.length(); index++) {
            // Each lookup key is one char, so a character outside the Basic Multilingual Plane is
            // looked up as two separate halves.
            String token = text.substring(index, index + 1);
            // For "Ab" with only "A" in the map, left becomes {x of A's origin, 0}; a key present
            // with a null value makes the rect reads below throw NullPointerException.
            if (letterInfoMap.containsKey(token)) {
                RectF rect = letterInfoMap.get(token);
                tempLeft[index] = rect.origin.x;
                tempTop[index] = rect.origin.y;
                tempWidth[index] = rect.size.width;
                tempHeight[index] = rect.size.height;
            }
        }

        letterValue.left = tempLeft;
        letterValue.top = tempTop;
        letterValue.width = tempWidth;
        letterValue.height = tempHeight;
        letterValue.text = text.toCharArray();

        return letterValue;
    }
    //</editor-fold>


    //////////////////////////////////////////////////////////////////////////////////////////////
    // <editor-fold desc="Getter">
    //////////////////////////////////////////////////////////////////////////////////////////////

    public float[] getLeftArray() {
        // Returns the internal array itself, not a copy, so changes made by the caller alter this
        // object.
        return left;
    }

    public float[] getTopArray() {
        return top;
    }

    public float[] getWidthArray() {
        return width;
    }

    public float[] getHeightArray() {
        return height;
    }

    public char[] getTextArray() {
        return text;
    }
    //</editor-fold>
}
