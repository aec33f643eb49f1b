/*
 * Declares a class that holds only a private ImageView field and has no methods.
 */
package com.pelratec.glio.capture.ui;

import android.widget.ImageView;

public class GLIOCaptureFlashLayout {
    private ImageView bgView;
}
