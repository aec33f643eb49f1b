/*
 * Two callbacks marking a long press going down and coming up, each receiving its MotionEvent.
 */
package com.privodex.ui.zoom.listener;

import android.view.MotionEvent;

public interface OnZoomLayoutLongPressListener {

    public void onZoomLayoutLongPressDown(MotionEvent e);
    public void onZoomLayoutLongPressUp(MotionEvent e);
}
