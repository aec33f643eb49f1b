package com.privodex.lib.control.ui;

import android.content.Context;

/**
 * The older library's name for ControlImageButton.
 */
public class JBCImageButton extends com.pelratec.control.ui.ControlImageButton {
    public JBCImageButton(Context context) {
        super(context);
    }
}
