/*
 * Text view that, when auto-resize is on, lets the platform shrink its text uniformly between a
 * minimum dimension and the size last set. initStyle reads the flag from the style, and each
 * text-size change rebuilds the autosize range from the new size.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.widget.TextViewCompat;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.lang.Log;
import com.privodex.ui.ref.RefTextView;

public class MultiLineTextView extends RefTextView {

    protected boolean mAutoResizeEnabled;

    public MultiLineTextView(Context context) {
        super(context, null);
    }

    public MultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float defaultMinTextSize() {
        return GR.dimen(R.dimen.ui_text_auto_resize_minimum_size);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        setAutoResizeEnabled(refStyle.enabled);
    }

    public boolean isAutoResizeEnabled() {
        return mAutoResizeEnabled;
    }

    protected void refreshAutoSize() {

        Log.a("REFRESH AUTO RESIZE");

        if (mAutoResizeEnabled) {
            // The range runs from the minimum dimension up to the current text size in px in 1px
            // steps, so text can shrink but never grow past its set size.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,
                    (int)defaultMinTextSize(),
                    (int)getTextSize() ,1, TypedValue.COMPLEX_UNIT_PX);
        } else {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        }
    }

    protected void setAutoResizeEnabled(boolean enabled) {
        mAutoResizeEnabled = enabled;
        refreshAutoSize();
    }

    /**
     * Both single-line setters are ignored, so callers cannot switch single-line mode through this
     * view.
     */
    @Override
    public void setSingleLine() {

    }

    @Override
    public void setSingleLine(boolean singleLine) {

    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        refreshAutoSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Autosizing is turned off first because TextView ignores explicit size changes while it
        // is on. refreshAutoSize then takes the new size as the upper bound.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        super.setTextSize(unit, size);
        refreshAutoSize();
    }
}
