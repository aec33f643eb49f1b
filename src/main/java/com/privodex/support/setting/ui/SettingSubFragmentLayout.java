/*
 * Forwards its constructors to RefConstraintLayout, with the one-argument form passing null
 * attributes. Its initStyle override only calls the superclass version, so it behaves and is
 * styled exactly like the parent layout.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class SettingSubFragmentLayout extends RefConstraintLayout {

    public SettingSubFragmentLayout(Context context) {
        super(context, null);
    }

    public SettingSubFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSubFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);


    }
}
