/*
 * Single callback with a scale factor and its focus point.
 */
package com.privodex.ui.zoom.oldlistener;

public interface OnScaleChangeListener {
    public void onScaleChange(float scaleFactor, float focusX, float focusY);
}
