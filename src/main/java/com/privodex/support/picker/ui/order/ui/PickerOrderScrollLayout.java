/*
 * Picker variant of OrderScrollLayout that adds nothing and only forwards both constructors to the
 * base class.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;

import com.privodex.ui.order.ui.OrderScrollLayout;

public class PickerOrderScrollLayout extends OrderScrollLayout {

    /*
    Constructure and init
     */
    public PickerOrderScrollLayout(Context context) {
        super(context);
    }

    public PickerOrderScrollLayout(Context context, String styleName) {
        super(context, styleName);
    }
}
