package com.privodex.lib.control.ui;

import android.content.Context;

/**
 * The older library's name for ControlBaseLayout.
 */
public class JBCBaseLayout extends com.pelratec.control.ui.ControlBaseLayout {
    public JBCBaseLayout(Context context) {
        super(context);
    }
}
