/*
 * GestureDetector's output sink: drag deltas, fling start point with negated pixels-per-second
 * velocity, scale start and steps.
 */
package com.privodex.ui.zoom.oldlistener;

public interface OnTouchGestureListener {
    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
                        float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

    public void onScaleBegin(float focusX, float focusY);
}
