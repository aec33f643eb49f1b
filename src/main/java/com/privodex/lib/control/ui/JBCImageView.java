package com.privodex.lib.control.ui;

import android.content.Context;

/**
 * The older library's name for ControlImageView.
 */
public class JBCImageView extends com.pelratec.control.ui.ControlImageView {
    public JBCImageView(Context context) {
        super(context);
    }
}
