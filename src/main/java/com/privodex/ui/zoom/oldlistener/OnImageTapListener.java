/*
 * Tap callbacks for an ImageView: inside with tap coordinates, or outside.
 */
package com.privodex.ui.zoom.oldlistener;

import android.widget.ImageView;

public interface OnImageTapListener {

    void onTapImageInside(ImageView photoView, float x, float y);
    void onTapOutside(ImageView photoView);
}
