/*
 * A SettingContentLayout subclass with only the three view constructors, so setup after inflation,
 * preset fields and the empty click hook all come from the parent.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentInstagramPhotoBannerLayout extends SettingContentLayout {

    public SettingContentInstagramPhotoBannerLayout(Context context) {
        super(context);
    }

    public SettingContentInstagramPhotoBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentInstagramPhotoBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
