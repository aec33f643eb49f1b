package com.privodex.ui.zoom;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view ImageZoomLayout puts in its content layout; zoom comes from the layout.
 */
public class ZoomImageView extends AppCompatImageView {

    public ZoomImageView(Context context) {
        super(context);
    }
}
