/*
 * Holds one color's hue, saturation and lightness as public floats, with static helpers that copy
 * one component out of a list into a float array.
 */
package com.privodex.aimg.engine.model;

import java.util.List;

/** ColorHSL class for RGB to HSL.
 */
public class ColorHSL {

    public float hueValue;
    public float saturationValue;
    public float lightValue;

    /**
     * Each helper walks the list once and keeps its order, so index i in the hue, saturation and
     * lightness arrays refers to the same element. An empty list yields an empty array, and a null
     * element throws NullPointerException.
     */
    public static float[] toFloatHueValueArray(List<ColorHSL> colorHSLList) {

        float[] floatArray = new float[colorHSLList.size()];
        for (int i = 0; i < colorHSLList.size(); i++) {
            floatArray[i] = colorHSLList.get(i).hueValue;
        }

        return floatArray;

    }

    public static float[] toFloatSaturationValueArray(List<ColorHSL> colorHSLList) {

        float[] floatArray = new float[colorHSLList.size()];
        for (int i = 0; i < colorHSLList.size(); i++) {
            floatArray[i] = colorHSLList.get(i).saturationValue;
        }

        return floatArray;

    }

    public static float[] toFloatLightValueArray(List<ColorHSL> colorHSLList) {

        float[] floatArray = new float[colorHSLList.size()];
        for (int i = 0; i < colorHSLList.size(); i++) {
            floatArray[i] = colorHSLList.get(i).lightValue;
        }

        return floatArray;

    }

}
