/*
 * GestureDetector calls the first when its long-press timer fires, the second on release.
 */
package com.privodex.ui.zoom.oldlistener;

public interface OnLongPressTouchListener {

    public void onLongPressed();
    public void onLongPressEnd();
}
