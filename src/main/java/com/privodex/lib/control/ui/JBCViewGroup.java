package com.privodex.lib.control.ui;

import android.content.Context;

/**
 * The older library's name for ControlViewGroup.
 */
public class JBCViewGroup extends com.pelratec.control.ui.ControlViewGroup {
    public JBCViewGroup(Context context) {
        super(context);
    }
}
