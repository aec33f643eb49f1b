/*
 * A RoundedLinearLayout whose corner radius is set once, at construction, from the
 * setting_layout_round_radius dimension resource.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;

import com.privodex.GlobalResource;
import com.privodex.ui.RoundedLinearLayout;

public class SettingRoundedLayout extends RoundedLinearLayout {

    public SettingRoundedLayout(Context context) {
        super(context);

        // Set value
        setRoundRadius( GlobalResource.getDimension("setting_layout_round_radius") );
    }

}
