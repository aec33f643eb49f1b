/*
 * A container whose initStyle hook first runs the superclass styling and then turns on outline
 * clipping, so its children are drawn only inside the view's outline. The one-argument constructor
 * passes null attributes.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class SettingGroupLayout extends RefConstraintLayout {

    public SettingGroupLayout(Context context) {
        super(context, null);
    }

    public SettingGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        setClipToOutline(true);
    }
}
