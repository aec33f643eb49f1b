/*
 * Three tap callbacks (single-tap up, confirmed single tap, double tap), each receiving its
 * MotionEvent.
 */
package com.privodex.ui.zoom.listener;

import android.view.MotionEvent;

public interface OnZoomLayoutTapListener {

    public abstract void onZoomLayoutSingleTapUp(MotionEvent e);
    public abstract void onZoomLayoutSingleTapConfirmed(MotionEvent e);
    public abstract void onZoomLayoutDoubleTap(MotionEvent e);
}
