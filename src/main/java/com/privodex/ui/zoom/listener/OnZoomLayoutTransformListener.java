/*
 * Lifecycle callbacks for a zoom transform; the changed and ended calls also receive the scale
 * ratio and a scroll-ratio center point.
 */
package com.privodex.ui.zoom.listener;

import com.privodex.ag.geometry.AGPointF;

public interface OnZoomLayoutTransformListener {

    public abstract void onZoomLayoutTransformBegan();
    public abstract void onZoomLayoutTransformChanged(float scaleRatio, AGPointF scrollRatioCenter);
    public abstract void onZoomLayoutTransformStayed();
    public abstract void onZoomLayoutTransformEnded(float scaleRatio, AGPointF scrollRatioCenter);
}
