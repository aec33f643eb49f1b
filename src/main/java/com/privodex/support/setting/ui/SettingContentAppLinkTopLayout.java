/*
 * Adds nothing but the three view constructors, so it behaves exactly like SettingContentLayout,
 * including its empty clickedContent and its setup after inflation.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentAppLinkTopLayout extends SettingContentLayout {

    public SettingContentAppLinkTopLayout(Context context) {
        super(context);
    }

    public SettingContentAppLinkTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentAppLinkTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
