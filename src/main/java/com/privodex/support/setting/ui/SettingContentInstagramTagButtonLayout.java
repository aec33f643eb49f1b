/*
 * Passes its three constructors straight through to SettingContentLayout, so it inherits the
 * parent's fields, background, outline clipping and click routing as they are.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentInstagramTagButtonLayout extends SettingContentLayout {

    public SettingContentInstagramTagButtonLayout(Context context) {
        super(context);
    }

    public SettingContentInstagramTagButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentInstagramTagButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
