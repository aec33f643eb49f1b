package com.privodex.lib.control.ui;

import android.content.Context;

/**
 * The older library's name for ControlTextView.
 */
public class JBCTextView extends com.pelratec.control.ui.ControlTextView {
    public JBCTextView(Context context) {
        super(context);
    }
}
