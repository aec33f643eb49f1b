/*
 * Forwards its constructors to SettingContentLayout, with the one-argument form passing null
 * attributes. It overrides initStyle only to call the superclass version, so it is styled exactly
 * as the parent would style it.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SettingContentPremiumBannerLayout extends SettingContentLayout {

    public SettingContentPremiumBannerLayout(Context context) {
        super(context, null);
    }

    public SettingContentPremiumBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentPremiumBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);


    }
}
