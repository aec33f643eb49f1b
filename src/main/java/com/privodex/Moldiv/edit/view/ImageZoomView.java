/*
 * Zoom view whose default minimum scale is 0.95; all else comes from the shared zoom view.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;

public class ImageZoomView extends com.privodex.ui.zoom.ImageZoomView {

    public ImageZoomView(Context context) {
        super(context);
    }

    @Override
    public float getDefaultMinScale() {
        return 0.95f;
    }
}
