/*
 * Same bar as SeekBar, but with the thumb kept inside the track ends. It overrides
 * defaultDrawType, which SeekBar.init calls during construction, so each instance gets
 * DrawType.INSIDE whatever static default is registered. Every constructor forwards its arguments
 * unchanged.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SeekInsideBar extends SeekBar {

    public SeekInsideBar(Context context) {
        super(context);
    }

    public SeekInsideBar(Context context, float minValue, float maxValue, float defaultValue) {
        super(context, minValue, maxValue, defaultValue);
    }

    public SeekInsideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekInsideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeekInsideBar(Context context, AttributeSet attrs, int defStyleAttr, String styleName, float minValue, float maxValue, float defaultValue) {
        super(context, attrs, defStyleAttr, styleName, minValue, maxValue, defaultValue);
    }

    public SeekInsideBar(Context context, String styleName) {
        super(context, styleName);
    }

    public SeekInsideBar(Context context, String styleName, float minValue, float maxValue, float defaultValue) {
        super(context, styleName, minValue, maxValue, defaultValue);
    }

    /**
     * Runs from the superclass constructor before this class's own initialization, so it must not
     * read instance state; a constant needs none.
     */
    @Override
    public DrawType defaultDrawType() {
        return DrawType.INSIDE;
    }
}
