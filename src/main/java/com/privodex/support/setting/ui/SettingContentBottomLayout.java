/*
 * Only passes the three view constructors through to SettingContentLayout, so its data fields,
 * background and click handling come unchanged from the parent.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentBottomLayout extends SettingContentLayout {

    public SettingContentBottomLayout(Context context) {
        super(context);
    }

    public SettingContentBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
