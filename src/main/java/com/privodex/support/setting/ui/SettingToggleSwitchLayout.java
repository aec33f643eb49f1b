/*
 * Passes its three constructors straight to RefConstraintLayout and adds no members, so it behaves
 * exactly like that parent layout.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class SettingToggleSwitchLayout extends RefConstraintLayout {

    public SettingToggleSwitchLayout(Context context) {
        super(context);
    }

    public SettingToggleSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingToggleSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
