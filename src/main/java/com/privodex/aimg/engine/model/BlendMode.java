package com.privodex.aimg.engine.model;

import java.util.List;

/** Blend mode.
 */
public enum BlendMode {

    // Default Blend
    NORMAL(0, "Normal"),

    /**
     * Values skip 16 to 19 and 31 to 99, so ordinal() and asInt() differ from AVERAGE onward.
     */
    MULTIPLY(1, "Multiply"),
    SCREEN(2, "Screen"),
    COLOR_DODGE(3, "ColorDodge"),
    OVERLAY(4, "Overlay"),
    SOFT_LIGHT(5, "SoftLight"),
    EXCLUSION(6, "Exclusion"),
    HARD_LIGHT(7, "HardLight"),
    LIGHTEN(8, "Lighten"),
    DARKEN(9, "Darken"),
    ADD(10, "Add"),
    SUBTRACT(11, "Subtract"),

    OVERLAY_FIXED(12, "OverlayFixed"),
    HARD_LIGHT_FIXED(13, "HardLightFixed"),

    COLOR_BURN(14, "ColorBurn"),
    DIFFERENCE(15, "Difference"),
    AVERAGE(20, "Average"),
    NEGATION(21, "Negation"),
    LINEAR_DODGE(22, "LinearDodge"),
    LINEAR_BURN(23, "LinearBurn"),
    LINEAR_LIGHT(24, "LinearLight"),
    VIVID_LIGHT(25, "VividLight"),
    PIN_LIGHT(26, "PinLight"),
    HARD_MIX(27, "HardMix"),
    REFLECT(28, "Reflect"),
    GLOW(29, "Glow"),
    PHOENIX(30, "Phoenix"),
    ALPHA(100, "Alpha");

    // KernelBlendType Counts
    private static final int NORMAL_BLEND_TYPE_COUNT = 28;

    // Int value.
    private int value;
    private String text;

    /** Constructor.
     *
     */
    BlendMode(int value, String text) {
        this.value = value;
        this.text = text;
    }

    /** Return instance from int value.
     *
     * @param value int value.
     * @return Instance from int value.
     */
    public static BlendMode fromInt(int value) {
        // Linear scan. Any unlisted value, such as 16, yields NORMAL rather than an error.
        for (BlendMode blendMode : values()) {
            if (blendMode.asInt() == value) {
                return blendMode;
            }
        }
        return NORMAL;
    }

    /** Get instance array from int array.
     *
     * @param intArray int array for return.
     * @return Instance array.
     */
    public static BlendMode[] fromIntArray(int[] intArray) {

        int count = intArray.length;

        BlendMode[] blendModeArray = new BlendMode[count];
        for (int i = 0; i < count; i++) {
            // Each entry goes through fromInt, so unknown ints become NORMAL. An empty input gives
            // an empty array.
            blendModeArray[i] = fromInt(intArray[i]);
        }

        return blendModeArray;

    }

    /** Return instance from string.
     *
     * @param text String text.
     * @return Instance from string.
     */
    public static BlendMode fromString(String text) {
        for (BlendMode blendMode : values()) {
            // Matches case-insensitively, so "softlight" gives SOFT_LIGHT. A null or unknown text
            // gives NORMAL.
            if (blendMode.asString().equalsIgnoreCase(text)) {
                return blendMode;
            }
        }
        return NORMAL;
    }

    /** Return kernel blend type count.
     *
     * @return Kernel type count.
     */
    public static int getCount() {
        return NORMAL_BLEND_TYPE_COUNT;
    }

    /** Convert a list of blend modes to their int values.
     *
     * @param blendType Blend modes.
     * @return Int values.
     */
    public static int[] toIntArray(List<BlendMode> blendType) {

        int[] intArray = new int[blendType.size()];
        for (int i = 0; i < blendType.size(); i++) {
            // Order is kept. A null element throws NullPointerException.
            intArray[i] = blendType.get(i).asInt();
        }

        return intArray;

    }

    /** Convert an array of blend modes to their int values.
     *
     * @param blendType Blend modes.
     * @return Int values.
     */
    public static int[] toIntArray(BlendMode[] blendType) {

        int[] intArray = new int[blendType.length];
        for (int i = 0; i < blendType.length; i++) {
            intArray[i] = blendType[i].asInt();
        }

        return intArray;

    }

    /** Return int value.
     *
     * @return Int value.
     */
    public int asInt() {
        return this.value;
    }

    /** Return string text.
     *
     * @return String text.
     */
    public String asString() {
        return this.text;
    }

}
