/*
 * A RefConstraintLayout whose constructors only forward, with the one-argument form passing null
 * attributes. Its initStyle override just calls the superclass version, so its styling and layout
 * behavior are the parent's.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class SettingMainFragmentLayout extends RefConstraintLayout {

    public SettingMainFragmentLayout(Context context) {
        super(context, null);
    }

    public SettingMainFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMainFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);


    }
}
