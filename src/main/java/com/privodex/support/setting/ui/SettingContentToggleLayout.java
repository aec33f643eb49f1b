/*
 * Only forwards the three view constructors to SettingContentLayout, so it inherits the preset
 * fields, background and click routing with no toggle behavior of its own.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentToggleLayout extends SettingContentLayout {

    public SettingContentToggleLayout(Context context) {
        super(context);
    }

    public SettingContentToggleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentToggleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
