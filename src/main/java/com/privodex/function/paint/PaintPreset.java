/*
 * Describes a brush: whether it paints with images or erases, an integer subtype and a map of
 * named bitmaps, each set and read through plain accessors.
 */
package com.privodex.function.paint;

import android.graphics.Bitmap;

import java.util.HashMap;

public class PaintPreset {

    public static String TAG = "PaintPreset";

    public enum PaintPresetType {
        PAINT_TYPE_IMAGE,
        PAINT_TYPE_ERASE
    }

    public PaintPresetType type;

    /**
     * Null until setOptions is called.
     */
    private HashMap<String, Bitmap> options;

    private int subType;

	public PaintPreset(PaintPresetType type) {
        this.type = type;
	}

    /**
     * Drops only the map reference; type and subType are kept.
     */
    public void release() {
        options = null;
    }

    // MARK: - getters

    public HashMap<String, Bitmap> getOptions() {
        return options;
    }

    public int getSubType() {
        return subType;
    }

    // MARK: - setters


    public void setOptions(HashMap<String, Bitmap> options) {
        this.options = options;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
