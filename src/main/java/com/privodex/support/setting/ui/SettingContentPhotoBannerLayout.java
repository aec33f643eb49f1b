/*
 * Forwards the three view constructors to SettingContentLayout, with the one-argument form passing
 * null attributes, so it inherits all of the parent's data and click behavior.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentPhotoBannerLayout extends SettingContentLayout {

    public SettingContentPhotoBannerLayout(Context context) {
        super(context, null);
    }

    public SettingContentPhotoBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentPhotoBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
