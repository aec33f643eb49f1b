/*
 * Forwards only the three standard view constructors to SettingContentLayout, so it inherits the
 * preset fields, state-list background and click routing without change.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentAppLinkButtonLayout extends SettingContentLayout {

    public SettingContentAppLinkButtonLayout(Context context) {
        super(context);
    }

    public SettingContentAppLinkButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentAppLinkButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
