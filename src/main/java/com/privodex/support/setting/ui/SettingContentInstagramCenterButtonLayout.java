/*
 * Declares just the three standard constructors and hands each to SettingContentLayout, so it
 * keeps the parent's preset data, outline clipping and click routing unchanged.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentInstagramCenterButtonLayout extends SettingContentLayout {

    public SettingContentInstagramCenterButtonLayout(Context context) {
        super(context);
    }

    public SettingContentInstagramCenterButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentInstagramCenterButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
