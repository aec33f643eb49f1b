/*
 * Single callback forwarding raw MotionEvents from a zoom layout to a listener.
 */
package com.privodex.ui.zoom.listener;

import android.view.MotionEvent;

public interface OnZoomLayoutTouchListener {

    public void onZoomLayoutTouchEvent(MotionEvent e);
}
